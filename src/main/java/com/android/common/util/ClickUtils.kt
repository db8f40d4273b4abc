/*
 * Throttles repeated clicks by comparing the current wall-clock time in milliseconds with the last
 * accepted click. Two separate timestamps are kept: one shared by clickable and
 * continuousClickable, one for clickableIconFallen. The state is process-wide, and reset() zeroes
 * both so the next check passes.
 */
package com.android.common.util

object ClickUtils {
    private const val SHORT_DURATION = 250L
    private const val DURATION = 500L
    private var sLastTime: Long = 0
    private var sLastTimeIconFallen: Long = 0

    /**
     * @param time 与上次点击的间隔
     * @return 是否间隔大于{@param time}
     */
    @JvmStatic
    fun clickable(time: Long = DURATION): Boolean {
        val currentTime = System.currentTimeMillis()
        // abs keeps a backward clock jump from blocking clicks; e.g. last at 1000, now 1400 and
        // time 500 gives 400, so the click is rejected and the time stays 1000.
        return if (Math.abs(currentTime - sLastTime) > time) {
            sLastTime = currentTime
            true
        } else {
            false
        }
    }


    /**
     * 无论结果如何都记录本次点击时间
     *
     * @param time 与上次点击的间隔
     * @return 与上次点击的间隔是否大于time
     */
    @JvmStatic
    fun continuousClickable(time: Long = DURATION): Boolean {
        val currentTime = System.currentTimeMillis()
        val interval = Math.abs(currentTime - sLastTime)
        // Recorded even when rejected, so steady taps closer than the interval keep being
        // rejected.
        sLastTime = currentTime
        return interval > time
    }

    fun clickableIconFallen(time: Long): Boolean {
        val currentTime = System.currentTimeMillis()
        return if (Math.abs(currentTime - sLastTimeIconFallen) > time) {
            sLastTimeIconFallen = currentTime
            true
        } else {
            false
        }
    }

    fun reset() {
        sLastTime = 0
        sLastTimeIconFallen = 0
    }

    fun shortClickable(): Boolean {
        return clickable(SHORT_DURATION)
    }

    /**
     * Kotlin callers of clickable() bind to this overload rather than the defaulted one, so the
     * interval is 250 ms, not 500.
     */
    fun clickable(): Boolean {
        return clickable(SHORT_DURATION)
    }
}
