/*
 * Counts the selected icons for the page preview remove button, split into apps to uninstall and
 * icons to only remove, and sends both counts to PagePreviewButtonContainer. Each icon is
 * classified in a fixed order. Packages accepted by CanAddIconToLauncherManager count as removals;
 * otherwise uninstallable items count as uninstalls, deletable icons as removals, and the rest are
 * logged and skipped. The single-item path adjusts the stored counts by one and must run once per
 * selection toggle, after the selection list changes. The full path recounts the whole selection
 * and overwrites the counts. Both do nothing in drawer mode.
 */
package com.android.launcher.pagepreview

import android.view.View
import com.android.common.rus.CanAddIconToLauncherManager
import com.android.common.util.PackageUtils
import com.android.launcher.Launcher
import com.android.launcher.mode.LauncherModeManager
import com.android.launcher3.iconrender.impl.ISelectable
import com.android.launcher3.model.data.ItemInfoWithIcon
import com.oplus.basecommon.log.LogUtils

class RemoveBtnTextHelper (val mPagePreviewButtonContainer: PagePreviewButtonContainer) {
    /**
     * Running totals kept between single-item updates; they stay correct only if each start from
     * resetRemoveType or a full recount.
     */
    private var mRemoveShortcutCount = 0
    private var mUnInstallCount = 0

    /**
     * Zeroes the counts without updating the button; the text changes on the next update call.
     */
    fun resetRemoveType() {
        mRemoveShortcutCount = 0
        mUnInstallCount = 0
    }

    /**
     * When the icon is selected or the selected icon is removed, the number of icons to be deleted needs to be updated.
     * @param view Icon that needs to update the number of delete icons
     */
    fun updateRemoveBtnTextForSingleItem(launcher: Launcher, view: ISelectable<View>) {
        if (LauncherModeManager.getInstance().isInDrawerMode) return
        // Read after the selection change: present means the icon was just selected, so it adds
        // one; absent means deselected, so it subtracts one. Example: select an uninstallable app
        // gives 1,0, and deselecting it gives 0,0.
        val contains = launcher.batchDragViewManager.selectedViewList.contains(view)
        // Views whose tag is not an ItemInfoWithIcon leave the counts unchanged, but the button is
        // still updated below.
        if (view.getOriginalView().tag is ItemInfoWithIcon) {
            val itemInfoWithIcon = view.getOriginalView().tag as ItemInfoWithIcon
            // This check comes before the uninstall check, so a package it accepts counts as a
            // removal even if it could be uninstalled.
            if (CanAddIconToLauncherManager.getInstance().isCanAddIconToLauncherPkg(itemInfoWithIcon.targetPackage)) {
                if (contains) {
                    mRemoveShortcutCount++
                } else {
                    mRemoveShortcutCount--
                }
            } else {
                if (PackageUtils.isCanUninstall(itemInfoWithIcon, launcher)) {
                    if (contains) {
                        mUnInstallCount++
                    } else {
                        mUnInstallCount--
                    }
                } else if (PackageUtils.isCanDeleteIcon(itemInfoWithIcon)) {
                    if (contains) {
                        mRemoveShortcutCount++
                    } else {
                        mRemoveShortcutCount--
                    }
                } else {
                    LogUtils.w(TAG,"updateRemoveBtnTextForSingleItem: itemInfoWithIcon is not uninstall or remove icon: $itemInfoWithIcon ")
                }
            }
        }
        // Sent on every call, including calls where no count changed.
        mPagePreviewButtonContainer.updateRemoveBtnText(mUnInstallCount, mRemoveShortcutCount)
    }

    /**
     * Recount all selected items and update the delete button text
     */
    fun updateRemoveBtnTextForAllSelectedItems(launcher: Launcher) {
        val batchDragViewManager = launcher.batchDragViewManager
        // On this early return the stored counts and the button text stay as they were; an empty
        // selection does not zero them.
        if (batchDragViewManager == null || batchDragViewManager.selectedViewList.isEmpty() || LauncherModeManager.getInstance().isInDrawerMode) {
            return
        }
        var uninstallCount = 0
        var removeShortcutCount = 0
        for (view in batchDragViewManager.selectedViewList) {
            val tag = view.getOriginalView().tag
            if (tag is ItemInfoWithIcon) {
                val itemInfoWithIcon = tag
                if (CanAddIconToLauncherManager.getInstance().isCanAddIconToLauncherPkg(itemInfoWithIcon.targetPackage)) {
                    removeShortcutCount++
                } else {
                    if (PackageUtils.isCanUninstall(itemInfoWithIcon, launcher)) {
                        uninstallCount++
                    } else if (PackageUtils.isCanDeleteIcon(itemInfoWithIcon)) {
                        removeShortcutCount++
                    } else {
                        LogUtils.w(TAG,"updateRemoveBtnTextForAllSelectedItems: itemInfoWithIcon is not uninstall or remove icon: $itemInfoWithIcon ")
                    }
                }
            }
        }
        // Saving the recount here gives later single-item updates the right starting totals.
        mUnInstallCount = uninstallCount
        mRemoveShortcutCount = removeShortcutCount
        mPagePreviewButtonContainer.updateRemoveBtnText(uninstallCount, removeShortcutCount)
    }

    companion object {
        private const val TAG = "RemoveBtnTextHelper"
    }
}
