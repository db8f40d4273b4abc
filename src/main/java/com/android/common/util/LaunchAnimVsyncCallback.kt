/*
 * Logs the timing of the first vsync after a launch animation starts and passes it on to
 * SurfaceFlingerBoostEx. onVsync builds one line from the SurfaceFlinger vsync time, the stored
 * start time, the current System.nanoTime, the vsync id and the latency. It then removes itself
 * from the choreographer helper, so each registration produces one report.
 */
package com.android.common.util

import android.os.Trace
import android.view.Choreographer

import com.android.common.debug.LogUtils
import com.android.launcher3.touch.OplusItemClickHandler
import com.oplus.view.OplusChoreographerHelper

/**
 * vsync 回调：打印启动动画首帧时间信息并上报给 SurfaceFlinger
 */
class LaunchAnimVsyncCallback(
    private val sTime: Long,
    private val totalLatency: Long,
    private val helper: OplusChoreographerHelper,
    private val choreographer: Choreographer,
    private val boostEx: LauncherBooster.SurfaceFlingerBoostEx,
) : OplusChoreographerHelper.IOplusVsyncCallback {

    override fun onVsync(timeSFVsync: Long, vsyncId: Long) {
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "_____anim_onVsync____$vsyncId")
        // totalLatency is divided by 1,000,000 and printed with three decimals, so 16600000
        // appears as 16.600.
        val info = String.format(
            "anim_trace_appStart_p0.anim:LAUNCH_APP.first.onSync, timeSFVsync=%s, timeOnAnimStart=%s, "
                    + "timeAppRecvVsync=%s, vsyncId=%s, totalLatency=%.3f, app = %s",
            timeSFVsync,
            sTime,
            System.nanoTime(),
            vsyncId,
            totalLatency / LauncherBooster.SurfaceFlingerBoostEx.NANO_SECOND_UNIT,
            OplusItemClickHandler.getCurLaunchAppName(),
        )
        if (LogUtils.isLogOpen()) {
            LogUtils.d("LauncherBooster", info)
        }
        helper.removeVsyncDataCallback(choreographer, this)
        boostEx.callGetLaunchAnimInfo(info, vsyncId, timeSFVsync)
        Trace.traceEnd(Trace.TRACE_TAG_VIEW)
    }
}
