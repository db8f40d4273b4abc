/*
 * Tablet variant of the default device profile extension. It reports a tablet whenever the
 * app-level feature check says so, ignoring the display info and window bounds, and turns off
 * folder cell-size updates. The taskbar shows when it is supported, enabled in settings and super
 * power mode is off; unlike the fold-screen variant, no fold state is checked.
 */
package com.android.launcher3

import android.content.Context
import com.android.common.config.FeatureOption
import com.android.common.util.AppFeatureUtils
import com.android.launcher.powersave.SuperPowerModeManager
import com.android.launcher3.taskbar.TaskbarSettingsConfig
import com.android.launcher3.util.DisplayController
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.util.WindowBounds

class DeviceProfileExtTabletImpl : DeviceProfileExtOplusImpl(), IDeviceProfileExt {
    override fun isTablet(info: DisplayController.Info, windowBounds: WindowBounds): Boolean {
        return AppFeatureUtils.isTablet()
    }

    override fun isTaskbarPresent(context: Context): Boolean {
        val settingEnable = TaskbarSettingsConfig.get(context).isTaskbarSettingEnable()
        LogUtils.d("Taskbar", "isTaskbarPresent---->settingEnable:$settingEnable")
        // Take into consideration the Taskbar setting.
        return FeatureOption.sIsSupportTaskBar && settingEnable && !SuperPowerModeManager.getInstance(context).isInSuperPowerMode
    }

    override fun needUpdateFolderCellSize(): Boolean {
        return false
    }

    override fun shouldScale(scaleY: Float): Boolean {
        return false
    }

}
