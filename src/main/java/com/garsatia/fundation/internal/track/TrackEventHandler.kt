/*
 * For one entrance type, collects timings and messages through a card config delivery.
 * logTimeConsumeStart clears old data and restarts the clock. The log calls add entries to two
 * concurrent collections, so they may come from different threads. reportEvent turns everything
 * into string params, uploads them as one tech track event and clears again.
 */
package com.garsatia.fundation.internal.track

import android.content.Context
import com.oplus.seedling.sdk.statistics.StatisticsTrackUtil
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The card config delivery of one entrance as it is tracked: the stages it went through, each
 * with the ms since the delivery started, and the messages recorded on the way. reportEvent
 * uploads them and starts afresh.
 */
class TrackEventHandler(val entranceType: Int) {
    /**
     * Each pair is a stage number and the ms elapsed since startTime, in the order logged; a stage
     * logged twice appears twice.
     */
    val timeConsumeLogs = CopyOnWriteArrayList<Pair<Int, Long>>()
    /**
     * A later put with the same key replaces the earlier value.
     */
    val logMsgMap: MutableMap<String, Any>? = ConcurrentHashMap()
    @Volatile
    private var startTime = System.currentTimeMillis()

    /** Starts timing a delivery that [from] set off (an unlock, a notify of the card service). */
    fun logTimeConsumeStart(from: String) {
        // Flushing first drops the entries of a delivery that was started but never reported.
        flush()
        startTime = System.currentTimeMillis()
        logMsgMap?.put("from", from)
    }

    fun logTimeConsume(stage: Int) {
        // Example: started at 1000 ms, logTimeConsume(3) at 1250 ms adds (3, 250).
        timeConsumeLogs += stage to System.currentTimeMillis() - startTime
    }

    fun registerCardConfigCallback(action: String) {
        logMsgMap?.put("callback_action", action)
    }

    fun logConfigReply(configSize: Int) {
        logMsgMap?.put("reply_config_size", configSize)
    }

    fun logCallbackRemoved(remainSize: Int) {
        logMsgMap?.put("callback_size", remainSize)
    }

    fun reportEvent(context: Context) {
        val params = HashMap<String, String>()
        logMsgMap?.forEach { (key, value) -> params[key] = value.toString() }
        // Set after the map copy, so it overrides any "entrance_type" key in logMsgMap.
        params["entrance_type"] = entranceType.toString()
        // Joins the pairs as stage:ms, e.g. "1:40,3:250"; gives an empty string when nothing was
        // timed.
        params["time_consume"] = timeConsumeLogs.joinToString(",") { "${it.first}:${it.second}" }
        StatisticsTrackUtil.uploadTechTrack(context, "card_config_time_consume", params)
        // Clearing after the upload keeps this event's entries out of the next one; the clock
        // keeps running until the next logTimeConsumeStart.
        flush()
    }

    fun flush() {
        timeConsumeLogs.clear()
        logMsgMap?.clear()
    }
}
