package com.android.launcher.monitor.event.data

import kotlin.random.Random

/**
 * description: When several tasks have same desktop triggered event ID, we need
 * execute them serially and report time consume.
 */
object EventIdHelper {
    /**
     * [ORIGIN_ID_BENCH_MARK] is the multiplier of the random part in a wrapper event Id.
     * An event id equal to or greater than [ORIGIN_ID_BENCH_MARK] is treated as a wrapper id.
     */
    private const val ORIGIN_ID_BENCH_MARK = 1000

    /**
     * [ROUND_UP_FIVE] is the radix in [Random.nextInt].
     * @see [generateWrapperEventId].
     */
    private const val ROUND_UP_FIVE = 10000

    private const val ROUND_UP_SIX = 100000

    /**
     * simply generate random ID for [originId].
     * e.g. 1 with random 123 will create wrapper ID as 123001.
     * @param originId is the origin id in [Event.Companion].
     */
    fun generateWrapperEventId(originId: Int): Int {
        // The random part is in 0..9999, so the result reaches at most 9999001 plus the origin id.
        // A random value of 0 leaves the origin id unchanged, so that id is then read back as
        // unwrapped.
        return originId + ORIGIN_ID_BENCH_MARK * Random.nextInt(ROUND_UP_FIVE)
    }

    /**
     * get origin event id to generate time log statistic from [eventId].
     * e.g. 1 will get origin id as 1 .
     * e.g. 123001 will get origin id as 1.
     */
    fun getOriginEventId(eventId: Int): Int {
        // Ids below the bench mark are returned unchanged. Otherwise the last three digits are
        // kept: 123001 % 1000 gives 1. This only holds while every origin id stays below 1000.
        return if (eventId >= ORIGIN_ID_BENCH_MARK) eventId % ORIGIN_ID_BENCH_MARK else eventId
    }
}
