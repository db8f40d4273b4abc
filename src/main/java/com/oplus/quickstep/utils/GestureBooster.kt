/*
 * Asks the SF booster from LauncherBooster to open for a duration and, unless told not to, keeps
 * the boost alive with a main-thread callback posted just before it ends. The callback reopens for
 * 100 ms and re-posts itself. The boost therefore keeps renewing until removeExtendTimeCallbacks,
 * or an openSf call with forceNotExtend, removes the pending callback.
 */
package com.oplus.quickstep.utils

import android.os.Debug
import android.os.Handler
import android.os.Looper
import com.android.common.logcontroller.LogControllerWriter
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.util.LauncherBooster

object GestureBooster {
    private const val SF_GESTURE_LITTLE_TIME = 100
    const val SF_GESTURE_SHORT_TIME = 600
    private const val TAG = "GestureBooster"
    /**
     * Subtracted from the duration so the extension fires just before the boost lapses: 600 gives
     * a 590 ms delay, 100 gives 90 ms.
     */
    private const val TIME_OFFSET = 10L
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * One shared instance, so hasCallbacks and removeCallbacks can find the pending post.
     */
    private val extendSFAnimatingTime = Runnable { runExtendSFAnimatingTime() }
    private fun runExtendSFAnimatingTime() {
        openSfLittleTime()
    }

    private fun openSfLittleTime(duration: Int = SF_GESTURE_LITTLE_TIME) {
        openSf(duration, false, false)
    }

    fun removeExtendTimeCallbacks() {
        val hasCallbacks = mainHandler.hasCallbacks(extendSFAnimatingTime)
        LogControllerWriter.log(
            "removeExtendTimeCallbacks: hasCallbacks = ",
            "",
            TAG,
            hasCallbacks
        )
        if (hasCallbacks) {
            mainHandler.removeCallbacks(extendSFAnimatingTime)
        }
    }

    fun openSf(
        duration: Int = SF_GESTURE_SHORT_TIME,
        forceNotExtend: Boolean = false,
        printLog: Boolean = true
    ) {
        val delay = duration - TIME_OFFSET
        LauncherBooster.getSf().open(duration)
        // The hasCallbacks check keeps at most one extension pending; when the callback itself
        // runs it is no longer queued, so it posts its next renewal.
        if (!forceNotExtend && !mainHandler.hasCallbacks(extendSFAnimatingTime)) {
            mainHandler.postDelayed(extendSFAnimatingTime, delay)
        }

        // Cancels any extension queued by earlier calls, ending the renewal chain after this
        // boost.
        if (forceNotExtend) {
            mainHandler.removeCallbacks(extendSFAnimatingTime)
        }
        if (!printLog) {
            return
        }
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                "",
                TAG,
                "openSf: notify sf animating and the duration is $duration, caller = ${
                    Debug.getCallers(15)
                }"
            )
        }
    }
}
