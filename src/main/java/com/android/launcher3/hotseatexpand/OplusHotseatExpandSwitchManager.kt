/*
 * Tracks the dock-expand switch stored in the launcher's shared preferences and applies its
 * changes. Once registered, the listener applies a change at once, or only marks it as pending
 * while a fold screen is folded. switchExpandHotseatIfNeeded later applies a pending change once
 * the screen is expanded. Applying a change either refreshes recent-task data (switch on) or
 * passes an empty list of expand items to the launcher (switch off), then clears the pending mark.
 */
package com.android.launcher3.hotseatexpand

import android.content.SharedPreferences
import com.android.common.LauncherApplication
import com.android.common.config.ScreenInfo
import com.android.common.debug.LogUtils
import com.android.common.util.DisplayUtils
import com.android.common.util.LauncherSharedPrefs
import com.android.common.util.ScreenUtils
import com.android.launcher.Launcher
import com.android.launcher.settings.LauncherDockExpandFragment
import com.android.launcher3.LauncherAppState
import java.util.ArrayList
import kotlin.jvm.JvmStatic

// dock expand 设置开关管理类
object OplusHotseatExpandSwitchManager {
    private const val TAG = "OplusHotseatExpandSwitchManager"

    @JvmStatic
    var foldedScreenSwitchStateChanged = false

    /**
     * If this is null, registering and unregistering do nothing. isSwitchOn fetches the
     * preferences itself instead of using this field.
     */
    private val mSharePf: SharedPreferences? by lazy {
        LauncherSharedPrefs.getLauncherPrefs(LauncherApplication.getAppContext())
    }

    /**
     * The listener is kept in a field so the same instance goes to both register and unregister.
     * Keys other than the switch key are ignored.
     */
    private val mOnSharedPreferenceChangeListener = SharedPreferences.OnSharedPreferenceChangeListener { sharedPreferences, key ->
        if ("sp_key_dock_expand_switch" == key) {
            if (ScreenUtils.isFoldScreenFolded()) {
                LogUtils.d(
                    "Hotseat_expand",
                    TAG,
                    "mark to switch expand dock on/off when back to large screen mode"
                )
                foldedScreenSwitchStateChanged = true
            } else {
                onExpandSwitchStateChange()
            }
        }
    }

    @JvmStatic
    fun onExpandSwitchStateChange() {
        val switchOn = isSwitchOn()
        LogUtils.d(
            "Hotseat_expand",
            TAG,
            "onChange->dock expand switch change,switchOn:$switchOn"
        )
        if (switchOn) {
            OplusHotseatExpandDataManager.updateDockerRecentTaskData(
                LauncherApplication.getAppContext(),
                true
            )
        } else {
            val launcher = LauncherAppState.getInstanceNoCreate().model?.launcher
            if (launcher != null) {
                // The empty ArrayList is passed as the new set of expand items.
                OplusHotseatExpandItemUpdateHelper.updateExpandItems(launcher, ArrayList(), true)
            } else {
                LogUtils.d(
                    "Hotseat_expand",
                    TAG,
                    "switch off failed, get launcher is null"
                )
            }
        }

        // The pending mark is cleared even when the launcher was null, so a failed switch-off is
        // not retried by switchExpandHotseatIfNeeded.
        foldedScreenSwitchStateChanged = false
        LogUtils.d(
            "Hotseat_expand",
            TAG,
            "reset isNeedUpdateSwitch to false"
        )
    }

    @JvmStatic
    fun isSwitchOn(): Boolean {
        // When the key has never been written, the default comes from
        // LauncherDockExpandFragment.DOCK_EXPAND_DEFAULT_VALUE.
        return LauncherSharedPrefs.getLauncherPrefs(LauncherApplication.getAppContext()).getBoolean(
            "sp_key_dock_expand_switch",
            LauncherDockExpandFragment.DOCK_EXPAND_DEFAULT_VALUE
        )
    }

    @JvmStatic
    fun registerSpChangeListener() {
        mSharePf?.registerOnSharedPreferenceChangeListener(mOnSharedPreferenceChangeListener)
    }

    @JvmStatic
    fun unregisterSpChangeListener() {
        mSharePf?.unregisterOnSharedPreferenceChangeListener(mOnSharedPreferenceChangeListener)
    }

    @JvmStatic
    fun switchExpandHotseatIfNeeded(launcher: Launcher) {
        // The pending change is applied only when the screen is expanded, a change is pending, and
        // DisplayUtils.checkIfNeedUpdate returns false for the real screen size.
        if (ScreenUtils.isFoldScreenExpanded() &&
            foldedScreenSwitchStateChanged &&
            !DisplayUtils.checkIfNeedUpdate(launcher, ScreenInfo.realScreenWidth, ScreenInfo.realScreenHeight)
        ) {
            LogUtils.d(
                "Hotseat_expand",
                "start to switch expand dock on/off when back to large screen mode"
            )
            onExpandSwitchStateChange()
        }
    }
}
