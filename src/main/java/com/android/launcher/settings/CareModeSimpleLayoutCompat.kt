/*
 * Works out whether the care-mode simple layout is on, and shows a care-mode introduction screen
 * from the settings package once. resolveSimpleLayoutEnabled reads a per-user secure setting and
 * falls back to simple_mode_enabled. tryCallCareModeGuideIfNeeded checks care-mode support, simple
 * mode and an OTA or restore trigger, and defers to the side-gesture guide while that guide is
 * pending. Otherwise callCareModePage posts one delayed runnable on the main executor. That
 * runnable checks the launcher activity and a preference flag before starting the screen.
 */
package com.android.launcher.settings

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.provider.Settings

import androidx.core.content.edit

import com.android.common.util.AppFeatureUtils
import com.android.common.util.LauncherSharedPrefs
import com.android.launcher.Launcher
import com.android.launcher.LauncherSimpleModeHelper
import com.android.launcher.guide.side.SideSlipGesturesGuideHelper
import com.android.launcher.mode.LauncherModeManager
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors

import kotlin.jvm.JvmStatic

/**
 * Care Mode simple layout state and the care mode introduction guide.
 */
object CareModeSimpleLayoutCompat {
    private const val TAG = "CareModeSimpleLayoutCompat"

    /**
     * Any other non-negative care state counts as off.
     */
    const val CARE_LAYOUT_SIMPLE_ON = 1

    // for care layout settings
    const val SIMPLE_MODE_PROVIDER_URI_CARE =
        "content://com.oplus.settings.feature.accessibility.CareModeLayoutSatesProvider"

    const val KEY_CARE_LAYOUT_STATE = "system_layout_care_mode_states"

    const val ACTION_CARE_MODE_OTA_INTRODUCTION =
        "oplus.intent.action.settings.CARE_MODE_OTA_INTRODUCTION"

    private const val PKG_SETTINGS = "com.android.settings"
    /**
     * Set to true only after startActivity succeeds. Once it is true, the intro never starts
     * again.
     */
    private const val PREF_CARE_MODE_UPDATE_GUIDE_SHOWN = "care_mode_intro_shown"
    private const val CARE_MODE_GUIDE_DELAY_MS = 1500L

    /**
     * Holds at most one pending runnable so it can be removed. It is cleared by the runnable
     * itself or by cancelPendingCareModeGuideShow.
     */
    private var careModeGuideShowRunnable: Runnable? = null

    @JvmStatic
    fun resolveSimpleLayoutEnabled(context: Context): Boolean {
        // The default of -1 marks the care state as unset. A stored 1 gives true and a stored 0
        // gives false, without consulting the fallback. An unset value falls through to
        // simple_mode_enabled, where only 1 means enabled.
        val result = Settings.Secure.getIntForUser(
            context.contentResolver,
            KEY_CARE_LAYOUT_STATE,
            -1,
            android.os.Process.myUserHandle().hashCode()
        )
        if (result >= 0) {
            LogUtils.i(
                TAG,
                "resolveSimpleLayoutEnabled: careState=$result"
            )
            return result == CARE_LAYOUT_SIMPLE_ON
        }

        val localSimpleMode = Settings.Secure.getIntForUser(
            context.contentResolver,
            "simple_mode_enabled",
            0,
            android.os.Process.myUserHandle().hashCode()
        )
        return localSimpleMode == 1
    }

    @JvmStatic
    fun tryCallCareModeGuideIfNeeded(fromOta: Boolean, fromRestore: Boolean) {
        if (!AppFeatureUtils.isSupportCareMode()) {
            LogUtils.i(TAG, "tryCallCareModeGuideIfNeeded: unsupported care mode, skip")
            return
        }
        if (!LauncherModeManager.getInstance().isInSimpleMode) {
            LogUtils.i(TAG, "tryCallCareModeGuideIfNeeded: launcher is not simpleMode, skip")
            return
        }
        if (!fromOta && !fromRestore) {
            LogUtils.i(
                TAG,
                "tryCallCareModeGuideIfNeeded: not ota and not restore pending, skip"
            )
            return
        }

        // The side-gesture helper is given the guide to run later, and nothing is posted here.
        if (SideSlipGesturesGuideHelper.shouldDeferCareModeGuide()) {
            SideSlipGesturesGuideHelper.postCareModeGuideRunnable()
            LogUtils.i(
                TAG,
                "tryCallCareModeGuideIfNeeded: side gesture guide pending/running, delay show"
            )
            return
        }

        callCareModePage()
    }

    @JvmStatic
    fun callCareModePage() {
        // Cancelling first means repeated calls restart the delay instead of stacking. Calls at 0
        // ms and 1000 ms give a single show at 2500 ms.
        cancelPendingCareModeGuideShow()
        val runnable = Runnable {
            // Cleared before showing, so a later cancel does not try to remove a runnable that has
            // already run.
            careModeGuideShowRunnable = null
            showCareModePage()
        }
        careModeGuideShowRunnable = runnable
        LogUtils.i(TAG, "callCareModePage: delay " + CARE_MODE_GUIDE_DELAY_MS + "ms")
        Executors.MAIN_EXECUTOR.postDelayed(runnable, CARE_MODE_GUIDE_DELAY_MS)
    }

    private fun showCareModePage() {
        val launcher: Launcher? =
            com.android.launcher3.Launcher.ACTIVITY_TRACKER.createdActivity as Launcher?
        if (launcher == null || launcher.isFinishing || launcher.isDestroyed || launcher.isStoped()) {
            // This skip leaves the restore-pending mark and the shown flag untouched, and nothing
            // re-posts the runnable.
            LogUtils.i(TAG, "callCareModePage: launcher is null or finishing, skip")
            return
        }

        val prefs: SharedPreferences = LauncherSharedPrefs.getLauncherPrefs(
            launcher.applicationContext
        )
        // An intro that was already shown still clears the restore-pending mark, so a restore does
        // not keep requesting it.
        if (prefs.getBoolean(PREF_CARE_MODE_UPDATE_GUIDE_SHOWN, false)) {
            clearCareModeGuidePendingAfterRestore()
            LogUtils.i(TAG, "callCareModePage: already shown for update, skip")
            return
        }

        val introIntent = Intent(ACTION_CARE_MODE_OTA_INTRODUCTION)
        introIntent.addCategory(Intent.CATEGORY_DEFAULT)
        introIntent.setPackage(PKG_SETTINGS)
        introIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        try {
            launcher.startActivity(introIntent)
            clearCareModeGuidePendingAfterRestore()
            prefs.edit { putBoolean(PREF_CARE_MODE_UPDATE_GUIDE_SHOWN, true) }
            LogUtils.d(TAG, "callCareModePage: startActivity")
        } catch (e: Exception) {
            // A failed start clears the pending mark but leaves the shown flag false, so a later
            // OTA or restore trigger tries again.
            clearCareModeGuidePendingAfterRestore()
            LogUtils.w(TAG, "callCareModePage: Exception $e")
        }
    }

    /**
     * 仅清理重启恢复后的延迟引导标记。
     */
    @JvmStatic
    fun clearCareModeGuidePendingAfterRestore() {
        // Resets only the restore-pending mark and does not cancel a posted runnable.
        LauncherSimpleModeHelper.getInstance()
            .markCareModeGuidePendingAfterRestore(false)
    }

    @JvmStatic
    fun cancelPendingCareModeGuideShow() {
        // Does nothing when no runnable is pending.
        careModeGuideShowRunnable?.let { runnable ->
            Executors.MAIN_EXECUTOR.removeCallbacks(runnable)
            careModeGuideShowRunnable = null
            LogUtils.i(TAG, "cancelPendingCareModeGuideShow")
        }
    }
}
