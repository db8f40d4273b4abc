/*
 * Finds the icon views that belong to apps being uninstalled and appends them to a list the caller
 * supplies, so the caller can animate them. Each method picks one container: the active all-apps
 * list, or else the open folder's current page, or else the current workspace page. It then checks
 * each direct child against every item. A view matches on package name. When the item's user is a
 * multi-app user, the user handles must also be equal. A view is added once for each item it
 * matches. When a container is missing, the method returns and leaves the list unchanged.
 */
package com.android.launcher

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import com.android.common.multiapp.MultiAppManager
import com.android.launcher3.CellLayout
import com.android.launcher3.OplusBubbleTextView
import com.android.launcher3.OplusWorkspace
import com.android.launcher3.folder.Folder
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.model.data.ItemInfoWithIcon
import com.android.launcher3.viewcontainer.ShortcutContainer
import com.oplus.basecommon.log.LogUtils
import java.util.ArrayList

object AppPanelHelper {
    private const val TAG = "AppPanelHelper"

    /**
     * 收集应用列表中与待卸载应用匹配的图标视图
     */
    fun animAllAppsBubbleTextViewIconForUninstall(itemInfos: ArrayList<ItemInfoWithIcon>,
                                                  list: MutableList<View>, context: Context) {
        val appsView = com.android.launcher3.Launcher.getLauncher(context).appsView
        if (appsView == null) {
            LogUtils.i("UnInstallApp", TAG, "getAppsView null view while uninstall app.")
            return
        }
        // Only the views that are children of the active list at this moment are checked.
        val container: ViewGroup? = appsView.activeRecyclerView
        if (container == null) {
            LogUtils.i("UnInstallApp", TAG, "getActiveRecyclerView null view while uninstall app.")
            return
        }
        for (i in 0 until (container.childCount)) {
            val child = container.getChildAt(i)
            // In this list only `OplusBubbleTextView` children are considered, and their tag is
            // read as an `ItemInfo`.
            if (child is OplusBubbleTextView) {
                val info: ItemInfo = child.tag as ItemInfo
                if (info.targetComponent != null) {
                    val packageName: String = info.targetComponent!!.packageName
                    for (itemInfo in itemInfos) {
                        val unInstallPackageName: String = itemInfo.getTargetComponent()!!.packageName
                        // An item with an empty package name is skipped, so it can never match a
                        // view.
                        if (TextUtils.isEmpty(unInstallPackageName)) {
                            continue
                        }
                        // For a multi-app user item, both the package and the user must match. The
                        // `continue` stops it from falling through to the package-only check. For
                        // example, a clone of package X under a multi-app user will not match the
                        // icon of X for the main user.
                        if (MultiAppManager.getInstance().isMultiAppUserEquals(itemInfo.user)) {
                            if (unInstallPackageName == packageName
                                && itemInfo.user == info.user) {
                                LogUtils.d("UnInstallApp", TAG,
                                    "animAllAppsBubbleTextViewIcon -- multi_user_handle -- hit")
                                list.add(child)
                            }
                            continue
                        }
                        // For any other item the package name alone decides a match, whatever the
                        // view's user is.
                        if (unInstallPackageName == packageName) {
                            LogUtils.d("UnInstallApp", TAG,
                                "animAllAppsBubbleTextViewIcon -- double package -- hit")
                            list.add(child)
                        }
                    }
                }
            }
        }
    }
    /**
     * 收集当前页（或已打开文件夹当前页）中与待卸载应用匹配的图标视图
     */
    fun animAppIconBubbleTextViewForUninstall(itemInfos: ArrayList<ItemInfoWithIcon>?,
                                              list: MutableList<View>, context: Context) {
        // A null or empty item list returns at once and adds nothing.
        if (itemInfos == null || itemInfos.size == 0) {
            LogUtils.i("UnInstallApp", TAG,
                "animUnvisiableBubbleTextView -- itemInfos: null or size is 0.")
            return
        }
        val launcher: com.android.launcher3.Launcher = com.android.launcher3.Launcher.getLauncher(context)
        val currentCellLayout: CellLayout
        // An open folder takes priority over the workspace, so only the folder's visible page is
        // scanned.
        val folder: Folder? = Folder.getOpen(launcher)
        val container: ViewGroup
        if (folder != null) {
            // If the folder has no content or no current page, the method returns silently.
            currentCellLayout = folder.content?.currentCellLayout ?: return
        } else {
            val workspace: OplusWorkspace = launcher.workspace
            val cellLayoutCount: Int = workspace.childCount
            LogUtils.d("UnInstallApp", TAG,
                    "animUnvisiableBubbleTextView -- cellLayoutCount: $cellLayoutCount")
            if (cellLayoutCount == 0) {
                return
            }
            val currPage: Int = workspace.currentPage
            LogUtils.d("UnInstallApp", TAG,
                    "animUnvisiableBubbleTextView -- currPage: $currPage")
            // A negative current page returns without scanning.
            if (currPage < 0) {
                return
            }
            // The current page number is used directly as the child index into the workspace.
            currentCellLayout = workspace.getChildAt(currPage) as CellLayout
        }
        container = currentCellLayout.shortcutsAndWidgets ?: run {
            LogUtils.i("UnInstallApp", TAG, "animUnvisiableBubbleTextView -- container: null")
            return
        }
        for (i in 0 until (container.childCount)) {
            val child = container.getChildAt(i)
            // Unlike the all-apps scan, this one also accepts `ShortcutContainer` children.
            if (child is OplusBubbleTextView || child is ShortcutContainer) {
                val info: ItemInfo = child.tag as ItemInfo
                if (info.targetComponent != null) {
                    val packageName: String = info.targetComponent!!.packageName
                    for (itemInfo in itemInfos) {
                        val unInstallPackageName: String = itemInfo.getTargetComponent()!!.packageName
                        if (TextUtils.isEmpty(unInstallPackageName)) {
                            continue
                        }
                        if (MultiAppManager.getInstance().isMultiAppUserEquals(itemInfo.user)) {
                            if (unInstallPackageName == packageName
                                    && itemInfo.user == info.user) {
                                LogUtils.d("UnInstallApp", TAG,
                                    "animUnvisiableBubbleTextView -- multi_user_handle -- hit")
                                list.add(child)
                            }
                            continue
                        }
                        if (unInstallPackageName == packageName) {
                            LogUtils.d("UnInstallApp", TAG,
                                "animUnvisiableBubbleTextView -- double package - hit")
                            list.add(child)
                        }
                    }
                }
            }
        }
    }
}
