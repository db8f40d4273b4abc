/*
 * Supplies the popup shortcut that opens the browser's widget setting screen for the bottom search
 * widget. isEnabled decides, for each long-pressed item, whether the shortcut is offered. onClick
 * closes the popup and launches the intent from BottomSearchManager.getBrowserSettingIntent,
 * showing a toast if the launch throws.
 */
package com.android.launcher3.bottomsearch

import android.view.View
import android.widget.Toast

import com.android.launcher.Launcher
import com.android.launcher.bottomsearch.BottomSearchManager
import com.android.launcher.layout.WrapMultiSizeViewContainer
import com.android.launcher.mode.LauncherModeManager
import com.android.launcher3.BaseDraggingActivity
import com.android.launcher3.LauncherState
import com.android.launcher3.R
import com.android.launcher3.card.IAreaWidget
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.popup.OplusPopupContainerWithArrow
import com.android.launcher3.popup.SystemShortcut
import com.android.launcher3.shortcuts.DeepShortcutManager
import com.android.statistics.WidgetCardStatisticsManager
import com.oplus.basecommon.log.LogUtils

import kotlin.jvm.JvmField

class IconWidgetSettings<T : BaseDraggingActivity>(target: T, itemInfo: ItemInfo, originalView: View) :
        SystemShortcut<T>(ICON, SHORT_TITLE, target, itemInfo, originalView) {
    companion object {
        /**
         * Icon and title resources handed to the SystemShortcut constructor.
         */
        @JvmField
        val ICON = R.drawable.ic_bottom_search_widget_setting
        @JvmField
        val SHORT_TITLE = R.string.bottom_search_setting
        private const val TAG = "IconWidgetSettings"
    }

    override fun isEnabled(): Boolean {
        // Offered only in a Launcher in NORMAL state, for items that support deep shortcuts or
        // have them disabled. Even then it needs item type 5, no simple mode, and a target
        // component that is the bottom search widget.
        if (mTarget is Launcher && (mTarget as Launcher).isInState(LauncherState.NORMAL) && (DeepShortcutManager.supportsShortcuts(mItemInfo, mTarget)
                        || DeepShortcutManager.isDisabledDeepshortcut(mItemInfo))) {
            if (mItemInfo.itemType == 5 && !LauncherModeManager.getInstance().isInSimpleMode &&
                    BottomSearchManager.isBottomSearchWidget(mItemInfo.targetComponent)) {
                // A long-click statistic is recorded each time the shortcut is found enabled.
                WidgetCardStatisticsManager.getInstance().statsWidgetLongClick(false)
                return true
            }
        }
        return false
    }

    override fun onClick(v: View?) {
        val launcher = mTarget as Launcher

        // Ignore the click while a drag is in progress
        if (launcher.dragController.isDragging) {
            return
        }

        // Close the open popup before launching the settings
        OplusPopupContainerWithArrow.closeOpenContainer(launcher)
        OplusPopupContainerWithArrow.setLongClickViewVisible(launcher, mOriginalView)

        if (mOriginalView is IAreaWidget) {
            // For area widgets only type 1 opens the settings; other types just close the popup.
            if ((mOriginalView as IAreaWidget).isOfAreaWidgetType(1)) {
                try {
                    mTarget.startActivity(BottomSearchManager.getBrowserSettingIntent(false, launcher))
                } catch (tr: Throwable) {
                    // Any Throwable from the launch, not only a missing activity, ends in the
                    // toast and the log line.
                    Toast.makeText(mTarget, R.string.activity_not_found, Toast.LENGTH_SHORT).show()
                    LogUtils.e(TAG, "startActivitySafely:Unable to launch. ActivityNotFoundException")
                }
            }
        } else if (mOriginalView is WrapMultiSizeViewContainer) {
            // Multi-size containers open the settings without a type check; any other view only
            // closes the popup.
            try {
                mTarget.startActivity(BottomSearchManager.getBrowserSettingIntent(false, launcher))
            } catch (tr: Throwable) {
                Toast.makeText(mTarget, R.string.activity_not_found, Toast.LENGTH_SHORT).show()
                LogUtils.e(TAG, "startActivitySafely:Unable to launch. ActivityNotFoundException")
            }
        }
    }
}
