/*
 * Asks LauncherBooster.getSf() to open for a given duration and, unless told not to, posts a
 * main-thread runnable that reopens it for 100 ms just before each window ends. Each run of that
 * runnable calls openSf again, which posts it again, so the window keeps renewing until
 * removeExtendTimeCallbacks or a forceNotExtend call removes the pending post.
 */
package com.oplus.quickstep.utils

import android.os.Debug
import android.os.Handler
import android.os.Looper

import android.os.Trace
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.util.LauncherBooster
import com.oplus.basecommon.util.TraceHelper

object PanoramaBooster {
    private const val TAG = "PanoramaBooster"
    private const val SF_PANORAMA_LITTLE_TIME = 100

    const val SF_PANORAMA_SHORT_TIME = 600
    private const val TIME_OFFSET = 10L
    private val mainHandler: Handler = Handler(Looper.getMainLooper())

    // Extends the SF animating window once the previous one is about to end
    private val extendSFAnimatingTime: Runnable = Runnable { openSfLittleTime() }

    private fun openSfLittleTime(timeDuration: Int = SF_PANORAMA_LITTLE_TIME) {
        openSf(timeDuration, false, false)
    }

    /**
     * Breaks the renewal loop; the window already opened is not shortened.
     */
    fun removeExtendTimeCallbacks() {
        val hasCallbacks = mainHandler.hasCallbacks(extendSFAnimatingTime)
        if (LogUtils.isLoggableDebug()) LogUtils.d("", TAG, "removeExtendTimeCallbacks: hasCallbacks = $hasCallbacks")
        if (hasCallbacks) {
            TraceHelper.traceBegin(Trace.TRACE_TAG_VIEW, "panorama_remove_extend_time")
            mainHandler.removeCallbacks(extendSFAnimatingTime)
            TraceHelper.traceEnd(Trace.TRACE_TAG_VIEW)
        }
    }

    fun openSf(
        duration: Int = SF_PANORAMA_SHORT_TIME,
        forceNotExtend: Boolean = false,
        printLog: Boolean = true,
    ) {
        // Fires the extension 10 ms before the window ends, e.g. 600 gives 590 ms and 100 gives 90
        // ms.
        val delay: Long = duration - TIME_OFFSET
        TraceHelper.traceBegin(Trace.TRACE_TAG_VIEW,
            "panorama_openSf_" + duration + "_" + forceNotExtend
        )
        LauncherBooster.getSf().open(duration)

        if (!forceNotExtend) {
            // Skipping when one is pending avoids stacked posts; the earlier post keeps its
            // original time.
            if (!mainHandler.hasCallbacks(extendSFAnimatingTime)) {
                mainHandler.postDelayed(extendSFAnimatingTime, delay)
            }
        }
        if (forceNotExtend) {
            // Cancels any pending extension, so this window is the last one.
            mainHandler.removeCallbacks(extendSFAnimatingTime)
        }
        TraceHelper.traceEnd(Trace.TRACE_TAG_VIEW)

        if (!printLog) {
            return
        }
    
        if (LogUtils.isLoggableDebug()) LogUtils.d("", TAG,
            "openSf: notify sf animating and the duration is $duration, caller = ${Debug.getCallers(15)}"
        )
    }
}
