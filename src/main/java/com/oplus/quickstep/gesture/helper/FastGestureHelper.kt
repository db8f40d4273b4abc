/*
 * Records when apps were last started, in uptime milliseconds, so gesture code can ask whether a
 * new gesture follows a launch closely. updateStartAppsTimeMillis stamps a launch only when
 * OplusAnimManager reports interruption support, while updateNormalStartAppsTimeMillis stamps one
 * every time. isFastGesture checks the first stamp against a two-second window, and isJustStartApp
 * checks either stamp against a much shorter threshold.
 */
package com.oplus.quickstep.gesture.helper

import android.os.SystemClock

import com.android.common.util.LauncherAnimConfig
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.utils.OplusAnimManager

import kotlin.jvm.JvmStatic

object FastGestureHelper {
    private const val TAG = "FastGestureHelper"
    private const val SECONDS = 2.0f
    private var lastStartAppsTimeMillis: Long = 0
    private var lastNormalStartAppsTimeMillis: Long = 0
    /**
     * Short window used by isJustStartApp: 200 ms when adaptive animation is enabled, otherwise
     * 100 ms.
     */
    private var JUST_START_APP_THRESHOLD = if (LauncherAnimConfig.isAdaptiveAnimation()) 200 else 100
    /**
     * SECONDS * 1000 gives 2000 ms.
     */
    const val FAST_GESTURE_TIME_OUT: Long = (SECONDS * 1000).toLong()

    @JvmStatic
    fun isFastGesture(): Boolean {
        if (!supportFastGesture()) {
            return false
        }
        val now: Long = SystemClock.uptimeMillis()
        // Before any launch is stamped, lastStartAppsTimeMillis is 0, so diff equals the whole
        // uptime and the check below fails once uptime passes 2000 ms.
        val diff: Long = now - lastStartAppsTimeMillis
        LogUtils.d(
            "",
            TAG,
            "isFastGesture: delta = $diff, currentMillis = $now, lastStartAppsTimeMillis = $lastStartAppsTimeMillis"
        )
        return diff <= FAST_GESTURE_TIME_OUT
    }


    @JvmStatic
    fun isJustStartApp(): Boolean {
        val now: Long = SystemClock.uptimeMillis()
        val startAppTimeDiff: Long = now - lastStartAppsTimeMillis
        val normalStartAppTimeDiff: Long = now - lastNormalStartAppsTimeMillis
        LogUtils.d(
            "",
            TAG,
            "isJustStartApp: delta1 = $startAppTimeDiff, delta2 = $normalStartAppTimeDiff, currentMillis = $now"
        )
        // Either stamp is enough: with a launch stamped at 10000 and now at 10150, the delta is
        // 150, which is true under the 200 ms threshold but false under 100 ms.
        return startAppTimeDiff <= JUST_START_APP_THRESHOLD
                || normalStartAppTimeDiff <= JUST_START_APP_THRESHOLD
    }

    @JvmStatic
    fun supportFastGesture(): Boolean {
        return OplusAnimManager.supportInterruption()
    }

    @JvmStatic
    fun updateNormalStartAppsTimeMillis() {
        lastNormalStartAppsTimeMillis = SystemClock.uptimeMillis()
        LogUtils.d("", TAG, "updateNormalStartAppsTimeMillis: TimeMillis = $lastNormalStartAppsTimeMillis")
    }

    @JvmStatic
    fun updateStartAppsTimeMillis() {
        if (!supportFastGesture()) {
            return
        }
        lastStartAppsTimeMillis = SystemClock.uptimeMillis()
        LogUtils.d("", TAG, "updateStartAppsTimeMillis: TimeMillis = $lastStartAppsTimeMillis")
    }
}
