/*
 * Shows or hides the on-screen fingerprint icon through an OplusFingerprintManager that init must
 * create first. Until init runs, every request falls through the null-safe call and does nothing.
 * The public entry points run on the caller's thread. They return early when the on-screen
 * fingerprint feature is off, when the keyguard is showing, or when the special-list helper
 * force-excludes the top activity. Otherwise they hand the manager call to the background
 * executor, where any failure is caught and logged rather than rethrown.
 */
package com.oplus.quickstep.utils

import android.content.Context
import android.hardware.fingerprint.OplusFingerprintManager
import com.android.common.config.FeatureOption
import com.android.common.debug.DebugLog2
import com.android.common.util.CallerLogUtils
import com.android.quickstep.RecentsAnimationDeviceState
import com.android.quickstep.TopTaskTracker
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.OplusExecutors
import com.oplus.quickstep.memory.OplusSpecialListHelper
import kotlin.jvm.JvmStatic

object FingerPrintUtils {

    private const val TAG = "FingerPrintUtil"

    /**
     * Null until init runs; init writes it and the background executor reads it.
     */
    private var fingerprintManager: OplusFingerprintManager? = null

    private fun runHideFingerPrintIcon(
        deviceState: RecentsAnimationDeviceState
    ) {
        LogUtils.d("", TAG, "hideFingerPrintIcon")
        try {
            // Re-reads the flags from deviceState when the task actually runs, so a keyguard that
            // appeared after hideFingerPrintIcon queued this task still blocks hiding.
            if (isKeyguardShowing(deviceState.systemUiStateFlags)) {
                LogUtils.i("", TAG, "hideFingerPrintIcon keyguard showing, do nothing, in background")
                return
            }
            fingerprintManager?.hideFingerprintIcon()
        } catch (e: Throwable) {
            DebugLog2.logError("hideFingerPrintIcon(), e=", TAG, e)
        }
    }

    private fun runShowFingerPrintIcon() {
        LogUtils.d("", TAG, "showFingerPrintIcon")
        try {
            fingerprintManager?.showFingerprintIcon()
        } catch (e: Throwable) {
            CallerLogUtils.logError("showFingerprintIcon(), e=", TAG, e)
        }
    }

    @JvmStatic
    fun hideFingerPrintIcon(
        context: Context,
        deviceState: RecentsAnimationDeviceState
    ) {
        if (!FeatureOption.sIsOnScreenFingerPrintSupport) {
            return
        }
        if (isKeyguardShowing(deviceState.systemUiStateFlags)) {
            LogUtils.i("", TAG, "hideFingerPrintIcon keyguard showing, do nothing")
            return
        }
        // Reads the top task from TopTaskTracker's cache; a null tracker or task passes a null
        // activity to the exclusion check.
        val topTask = TopTaskTracker.INSTANCE.get(context)?.getCachedTopTask(false)
        if (OplusSpecialListHelper.getInstance()
                .isForceExcludedFingerPrintActivity(topTask?.topTaskActivity)
        ) {
            LogUtils.i("FingerPrintUtil", "hideFingerPrintIcon, is ForceExcluded Activity.")
        } else {
            // Only deviceState is captured, so the keyguard check inside the task sees the flags
            // as they are when it executes.
            OplusExecutors.BACKGROUND_EXECUTOR.submit(Runnable { runHideFingerPrintIcon(deviceState) })
        }
    }

    /** Checks the keyguard-showing bit (0x40) of the system UI state flags. */
    @JvmStatic
    private fun isKeyguardShowing(systemUiStateFlags: Long): Boolean {
        return (systemUiStateFlags and 0x40L) != 0L
    }

    @JvmStatic
    fun showFingerPrintIcon(context: Context, systemUiStateFlags: Long) {
        if (!FeatureOption.sIsOnScreenFingerPrintSupport) {
            return
        }
        // Unlike hiding, the keyguard is checked only here, with the flags passed in at call time,
        // and not again on the background thread.
        if (isKeyguardShowing(systemUiStateFlags)) {
            LogUtils.d("", TAG, "showFingerPrintIcon: keyguard showing, do nothing")
            return
        }
        val topTask = TopTaskTracker.INSTANCE.get(context)?.getCachedTopTask(false)
        if (OplusSpecialListHelper.getInstance()
                .isForceExcludedFingerPrintActivity(topTask?.topTaskActivity)
        ) {
            LogUtils.d("FingerPrintUtil", "showFingerprintIcon, is ForceExcluded Activity.")
        } else {
            OplusExecutors.BACKGROUND_EXECUTOR.submit(Runnable { runShowFingerPrintIcon() })
        }
    }

    fun init(context: Context) {
        // Show and hide calls have no effect until this runs; calling it again replaces the
        // manager.
        fingerprintManager = OplusFingerprintManager(context)
    }

}
