/*
 * Turns an event result into a stats log record, throttled so that at most one handle call in any
 * five-minute window gets past the gate. handle stamps currentTimeMils for each call it accepts,
 * then maps the result id to its origin id through EventIdHelper. It picks the click or the
 * workspace-slide EventType from that origin, and reportThisEvent writes it to
 * OplusFrameworkStatsLog.
 */
package com.android.launcher.monitor.event.result.handler

import com.android.launcher.monitor.event.data.EventIdHelper
import com.android.launcher.monitor.event.result.Result
import com.oplus.basecommon.log.LogUtils
import com.oplus.ocenter.util.OplusFrameworkStatsLog
import com.oplus.quickstep.utils.noresoponsemonitor.EventType
import kotlin.math.abs

class ReportResultHandler : IEventResultHandler {

    /**
     * Time of the last accepted handle call; starting at 0 lets the first call through.
     */
    private var currentTimeMils = 0L

    private fun reportThisEvent(type: EventType) {
        // Any failure from the stats write is caught and logged, so handle never propagates it.
        try {
            OplusFrameworkStatsLog.write(
                type.eventID,
                type.obusType.appId, type.obusType.logTag, type.obusType.eventID, System.currentTimeMillis()
            )
        } catch (e : Throwable) {
            LogUtils.e(TAG, "report result has error", e)
        }
    }

    override fun handle(result: Result) {
        LogUtils.e(TAG, "handle result: $result")
        // abs also throttles if the clock moved backwards; e.g. last accepted at T, a call at
        // T+200000 ms (under 300000) is dropped.
        if (abs(System.currentTimeMillis() - currentTimeMils) < REQUEST_FREQUENCY_LIMIT) {
            LogUtils.w(TAG, "no need to report result frequently")
            return
        }
        // Stamped before the origin check, so even a result with an unknown origin uses up the
        // window.
        currentTimeMils = System.currentTimeMillis()
        val originId = EventIdHelper.getOriginEventId(result.id)
        // 1 is the click origin, 2/4/8/16 are the slide origins
        when (originId) {
            1 -> reportThisEvent(EventType.NORESOPONSE_CLICK_ICON_TO_START_APP)
            2,
            4,
            8,
            16 -> reportThisEvent(EventType.NORESOPONSE_SLIDE_ON_WORKSPACE)
            else -> LogUtils.e(TAG, "unknown originId$originId, ignore! ")
        }
    }

    companion object {
        private const val TAG = "EventMonitor::ReportResultHandler"
        /**
         * 1000 * 60 * 5 = 300000 ms, i.e. five minutes.
         */
        private const val REQUEST_FREQUENCY_LIMIT = 1000 * 60 * 5
    }


}
