/*
 * Converts a result into a thrown exception on the calling thread. The origin id from
 * EventIdHelper selects ClickNotResponseException for 1, or SlideNotResponseException for 2, 4, 8
 * or 16, and either one carries the result message. Any other origin is only logged, and handle
 * returns normally.
 */
package com.android.launcher.monitor.event.result.handler

import com.android.exceptionmonitor.ClickNotResponseException
import com.android.exceptionmonitor.SlideNotResponseException
import com.android.launcher.monitor.event.data.EventIdHelper
import com.android.launcher.monitor.event.result.Result
import com.oplus.basecommon.log.LogUtils

/**
 * 得到Result后抛出对应异常
 */
class ThrowExceptionHandler : IEventResultHandler {
    override fun handle(result: Result) {
        val originId = EventIdHelper.getOriginEventId(result.id)
        LogUtils.e(TAG, "handle result: $result")
        // 1 is the click origin, 2/4/8/16 are the slide origins
        when (originId) {
            // The exception leaves handle, so the caller must expect handle to throw for known
            // origins.
            1 -> throw ClickNotResponseException(result.message)
            2,
            4,
            8,
            16 -> throw SlideNotResponseException(result.message)
            else -> LogUtils.e(TAG, "unknown originId$originId, ignore! ")
        }
    }

    companion object {
        private const val TAG = "EventMonitor::ThrowExceptionHandler"
    }
}
