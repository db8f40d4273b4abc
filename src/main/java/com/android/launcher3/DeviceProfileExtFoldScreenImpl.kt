/*
 * Fold-screen variant of the default device profile extension. It never reports a tablet. It
 * reports a two-panel layout only when the old layout is off and the window bounds count as a
 * large screen. It shows the taskbar only while the fold is expanded. For portrait multi-window it
 * swaps the folder margin and padding resources, which changes the bottom panel size that the base
 * class sums.
 */
package com.android.launcher3

import android.content.Context
import androidx.annotation.DimenRes
import com.android.common.config.FeatureOption
import com.android.common.util.OplusFoldStateHelper
import com.android.common.util.ScreenUtils
import com.android.launcher.guide.layoutupgrade.LayoutUpgradeSwitchManager
import com.android.launcher.powersave.SuperPowerModeManager
import com.android.launcher3.taskbar.TaskbarSettingsConfig
import com.android.launcher3.util.DisplayController
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.util.WindowBounds

class DeviceProfileExtFoldScreenImpl : DeviceProfileExtOplusImpl(), IDeviceProfileExt {

    override fun isTablet(info: DisplayController.Info, windowBounds: WindowBounds): Boolean {
        return false
    }

    override fun isTwoPanel(windowBounds: WindowBounds): Boolean {
        // When the old layout is in use, two-panel mode is refused before the window size is
        // checked at all.
        if (LayoutUpgradeSwitchManager.isUsingOldLayout()) {
            LogUtils.d("LayoutUpgrade", "support layout upgrade but has no config, use old layout")
            return false
        }
        // The decision rests only on the current window width and height, so the same device can
        // switch between one and two panels as its bounds change.
        return OplusFoldStateHelper.isLargeScreen(windowBounds.bounds.width(), windowBounds.bounds.height())
    }

    override fun isTaskbarPresent(context: Context): Boolean {
        val settingEnable = TaskbarSettingsConfig.get(context).isTaskbarSettingEnable()
        LogUtils.d("Taskbar", "isTaskbarPresent---->settingEnable:$settingEnable")
        // All four conditions must hold, so super power mode hides the taskbar even when the
        // setting is on and the fold is expanded.
        return FeatureOption.sIsSupportTaskBar && ScreenUtils.isFoldScreenExpanded()
                && settingEnable && !SuperPowerModeManager.getInstance(context).isInSuperPowerMode
    }

    @DimenRes
    override fun getMarginTopResId(isMultiWindow: Boolean, isLandscape: Boolean): Int {
        // Only portrait multi-window picks the fold-screen dimension; every other combination
        // falls back to the base resource.
        return if (isMultiWindow && !isLandscape)
            R.dimen.folder_content_wrapper_margin_top_multiWindow_foldscreen else super.getMarginTopResId(isMultiWindow, isLandscape)
    }

    @DimenRes
    override fun getPaddingBottomResId(isMultiWindow: Boolean, isLandscape: Boolean): Int {
        return if (isMultiWindow && !isLandscape)
            R.dimen.folder_pageview_padding_bottom_multiWindow_foldscreen else super.getPaddingBottomResId(isMultiWindow, isLandscape)
    }

    override fun needUpdateFolderCellSize(): Boolean {
        return false
    }

    override fun shouldScale(scaleY: Float): Boolean {
        return false
    }
}
