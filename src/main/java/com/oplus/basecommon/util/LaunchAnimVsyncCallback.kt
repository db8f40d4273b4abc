/*
 * Reports the first vsync after a launch animation starts. onVsync formats the SurfaceFlinger
 * vsync time, the animation start time, the current nanoTime, the vsync id and the total latency
 * divided by 1e6, and logs the text when debug logging is on. It then hands the text, id and
 * timestamp to the booster's SurfaceFlingerBoostEx.
 */
package com.oplus.basecommon.util

import android.os.Trace
import android.view.Choreographer
import com.oplus.basecommon.log.LogUtils
import com.oplus.view.OplusChoreographerHelper

class LaunchAnimVsyncCallback(
    private val sTime: Long, private val sTotalLatency: Long, private val curLaunchAppName: String,
    private val oPlusChoreographerHelper: OplusChoreographerHelper, private val choreographer: Choreographer,
    private val sfEx: LauncherBooster.SurfaceFlingerBoostEx
) : OplusChoreographerHelper.IOplusVsyncCallback {
    override fun onVsync(timestampNanos: Long, vsyncId: Long) {
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "_____cmz_onVsync____" + vsyncId)
        var outputLog = String.format(
            "cmz_trace_appStart_p0.anim:LAUNCH_APP.first.onSync, timeSFVsync=%s, timeOnAnimStart=%s" +
                    ", timeAppRecvVsync=%s, vsyncId=%s, totalLatency=%.3f, app = %s",
            timestampNanos, sTime,
            System.nanoTime(), vsyncId,
            sTotalLatency / 1e6, curLaunchAppName
        )
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d("LauncherBooster", outputLog)
        }
        // Unregistering here makes the callback fire for one vsync only; it must be the same
        // helper and choreographer that the callback was registered with.
        oPlusChoreographerHelper.removeVsyncDataCallback(choreographer, this)
        sfEx.callGetLaunchAnimInfo(outputLog, vsyncId, timestampNanos)
        Trace.traceEnd(Trace.TRACE_TAG_VIEW)
    }
}
