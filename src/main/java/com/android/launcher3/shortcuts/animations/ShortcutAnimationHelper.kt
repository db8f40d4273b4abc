/*
 * Holds static checks that decide whether a workspace shortcut gets the replace animation, plus
 * queries for navigation mode and file-manager drag state. The WorkspaceItemInfo overloads pull
 * out shortcutInfo and pass it to the ShortcutInfo overloads. Any null input at either level gives
 * false and writes an info log. isSupportShortcutReplaceAnimation combines the device form factor,
 * the shortcut kind, the item type and a package allow list read from resources.
 */
package com.android.launcher3.shortcuts.animations

import android.content.pm.ShortcutInfo
import com.android.common.LauncherApplication
import com.android.common.config.FeatureOption
import com.android.common.util.AppFeatureUtils
import com.android.launcher3.Launcher
import com.android.launcher3.R
import com.android.launcher3.model.data.WorkspaceItemInfo
import com.android.launcher3.taskbar.TaskbarStateUtils
import com.android.launcher3.util.DisplayController
import com.oplus.basecommon.log.LogUtils

object ShortcutAnimationHelper {

    private const val TAG = "ShortcutAnimationHelper"

    /**
     * Read once, when the object is first used, from the support_shortcut_replace_animation array.
     * targetPackage must equal one of its entries exactly.
     */
    val mPackageSupportAddShortcut: Array<String> =
        LauncherApplication.getAppContext().resources.getStringArray(R.array.support_shortcut_replace_animation)

    /**
     * 快捷方式类型分为清单中声明的静态快捷方式和动态快捷方式
     */
    @JvmStatic
    fun isShortcutDeclaredInManifest(shortcutInfo: ShortcutInfo?): Boolean {
        if (shortcutInfo == null) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "isShortcutDeclaredInManifest : not a shortcut declared " +
                        "in manifest, shortcutInfo is null")
            }
            return false
        }
        return shortcutInfo.isDeclaredInManifest
    }

    @JvmStatic
    fun isDynamicShortcut(shortcutInfo: ShortcutInfo?): Boolean {
        if (shortcutInfo == null) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "isShortcutDeclaredInManifest : not a dynamic shortcut, shortcutInfo is null")
            }
            return false
        }
        return shortcutInfo.isDynamic
    }

    @JvmStatic
    fun isGestureNavBar(): Boolean {
        // A null navigation mode counts as no gestures.
        return DisplayController.getNavigationMode(LauncherApplication.getAppContext())?.run {
            hasGestures
        } ?: false
    }

    @JvmStatic
    fun isSupportShortcutReplaceAnimation(itemInfo: WorkspaceItemInfo?): Boolean {
        if (itemInfo == null) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "isSupportShortcutReplaceAnimation : no support animation, " +
                        "iteminfo is null")
            }
            return false
        }
        // Every condition must hold. Example: on a tablet, an itemType 6 item from a listed
        // package whose shortcutInfo is null passes both kind checks, because each returns false,
        // so the result is true. The same item on a phone-sized device, or with itemType 2, gives
        // false.
        return (AppFeatureUtils.isTablet() || AppFeatureUtils.isFoldScreen())
                && !isShortcutDeclaredInManifest(itemInfo)
                && !isDynamicShortcut(itemInfo)
                && (itemInfo.itemType == 1
                || itemInfo.itemType == 6)
                && mPackageSupportAddShortcut.contains(itemInfo.targetPackage)
    }

    @JvmStatic
    fun isShortcutDeclaredInManifest(itemInfo: WorkspaceItemInfo?): Boolean {
        if (itemInfo == null) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "isShortcutDeclaredInManifest : not a shortcut declared " +
                        "in manifest, iteminfo is null")
            }
            return false
        }
        // An item without a ShortcutInfo is treated as not declared in the manifest.
        return isShortcutDeclaredInManifest(itemInfo.shortcutInfo)
    }

    @JvmStatic
    fun isDynamicShortcut(itemInfo: WorkspaceItemInfo?): Boolean {
        if (itemInfo == null) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "isShortcutDeclaredInManifest : not a dynamic shortcut, " +
                        "iteminfo is null")
            }
            return false
        }
        return isDynamicShortcut(itemInfo.shortcutInfo)
    }

    @JvmStatic
    fun isSystemThreeNavBar(): Boolean {
        // True only when no taskbar is present and the navigation mode is THREE_BUTTONS. With a
        // taskbar present it is false whatever the mode.
        return !TaskbarStateUtils.isTaskbarPresent()
                && DisplayController.getNavigationMode(LauncherApplication.getAppContext()) ==
                DisplayController.NavigationMode.THREE_BUTTONS
    }

    @JvmStatic
    fun isNeedForceSetGlobalDragListener(): Boolean {
        // All four flags must be set: fold screen, isExp, no card support, and
        // sFilemanagerMateData.
        return AppFeatureUtils.isFoldScreen() && FeatureOption.isExp
                && !FeatureOption.isSupportCard()
                && FeatureOption.sFilemanagerMateData
    }

    @JvmStatic
    fun isFileManagerGlobalDragging(): Boolean {
        // The created activity must be a com.android.launcher.Launcher. If there is none, or it is
        // another type, or its dragController is null, the result is false.
        val launcher = Launcher.ACTIVITY_TRACKER.getCreatedActivity() as? com.android.launcher.Launcher
        return launcher != null && launcher.dragController?.isFileManagerGlobalDragging == true
    }
}
