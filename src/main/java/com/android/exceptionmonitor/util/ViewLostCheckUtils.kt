/*
 * Checks whether a launcher icon for a given component and user still exists, and removes it when
 * asked. It can look in the workspace and hotseat views, in groups, in the all-apps adapter, in
 * the background data model and all-apps list, and in a map of database entries. Lookups that read
 * views are posted to Executors.MAIN_EXECUTOR, and the caller waits in CompletableFuture.get() for
 * the result, so they are meant to be called from a thread other than the one that executor runs
 * on. Removals take views out on that executor, then enqueue a BaseModelUpdateTask that changes
 * the app list, the data model and the database. Most matching goes through isAppEquals, which
 * also treats an entry with class name "downloadAppClassName" as equal to any class of the same
 * package and user.
 */
package com.android.exceptionmonitor.util

import android.content.ComponentName
import android.content.Context
import android.os.UserHandle
import android.util.Log
import android.view.View
import android.view.ViewGroup

import androidx.compose.ui.platform.SettingsLogger

import com.android.common.LauncherApplication
import com.android.common.config.LogMessageBuilder
import com.android.common.util.IconUtils
import com.android.common.util.SplitScreenUtils
import com.android.launcher.Launcher
import com.android.launcher.backup.statistics.BRShortStatistics
import com.android.launcher.backup.util.LauncherDBUtils
import com.android.launcher.mode.LauncherModeManager
import com.android.launcher3.LauncherAppState
import com.android.launcher3.OplusAppFilter
import com.android.launcher3.ShortcutAndWidgetContainer
import com.android.launcher3.allapps.AllAppsRecyclerView
import com.android.launcher3.allapps.BaseAllAppsAdapter
import com.android.launcher3.model.AllAppsList
import com.android.launcher3.model.BaseModelUpdateTask
import com.android.launcher3.model.BgDataModel
import com.android.launcher3.model.data.AppInfo
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.model.data.ItemInfoWithIcon
import com.android.launcher3.model.data.WorkspaceItemInfo
import com.android.launcher3.shortcuts.ShortcutKey
import com.android.launcher3.stack.mode.IGroupInfo
import com.android.launcher3.stack.view.IGroupView
import com.android.launcher3.util.IntSparseArrayMap
import com.android.launcher3.util.ItemInfoMatcher
import com.android.launcher3.util.PackageManagerHelper
import com.android.statistics.AppIconShortcutStatisticsManager
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors

import java.util.ArrayList
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutionException

import logutil.TagLogHelper
import sparsearray.SparseArrayUtils

object ViewLostCheckUtils {
    /**
     * Every log line written here uses this tag, except logAndStatist in findAppInDesktop, which
     * uses the tag passed in by the caller.
     */
    const val TAG = "ViewLostCheck"

    /**
     * 根据cn,user,item从本地db里查找该应用是否存在
     * @param launcher 桌面
     * @param itemInfo 检测的应用
     * @param allDbAppItems 全量数据库中的应用
     * @return 检测的应用如果在allDbAppItems中则返回名称相同的应用，否则返回null
     */
    @JvmStatic
    private fun findAppInDatabase(
        launcher: Launcher?,
        itemInfo: ItemInfo?,
        allDbAppItems: Map<ViewLostCheckHelper.App, ItemInfo>?
    ): ItemInfo? {
        // Null is returned both for bad input and for an empty map, so a caller cannot tell
        // "nothing to search" from "not found"; findLostDbAppsInBgDataModel checks for an empty
        // map before calling, so inside it null always means not found.
        if (launcher == null || itemInfo == null || allDbAppItems == null || allDbAppItems.isEmpty()) {
            return null
        }
        // The item's component and user form the key that is compared against the componentName
        // and user of each App key in the map.
        val targetCn = ItemInfoMatcher.getNonNullComponent(itemInfo)
        val targetUser = itemInfo.user
        if (targetCn.packageName == null || targetCn.className == null) {
            SettingsLogger.logFields(
                "findAppInDatabase, can't find pkg:", targetCn.packageName, "; cls:",
                targetCn.className, TAG
            )
            return null
        }
        // Every key is scanned instead of calling get(), because isAppEquals also accepts a key
        // whose class is "downloadAppClassName" for the same package and user, and only an exact
        // key would be found through get().
        for (appData in allDbAppItems.keys) {
            val currentAppCn = appData.componentName
            val currentAppUser = appData.user
            if (isAppEquals(currentAppCn, currentAppUser, targetCn!!, targetUser!!)) {
                // The value of the first matching key in the map's iteration order is returned,
                // even if later keys would also match.
                return allDbAppItems[appData]
            }
        }
        return null
    }

    /**
     * 根据cn从桌面找该应用
     * @param launcher 桌面
     * @param cn       应用名称
     * @param user     uid
     * @param tag      记录log使用的tag
     * @return 如果workspace和hotseat不存在该应用，则返回null.
     */
    @JvmStatic
    fun findAppInDesktop(launcher: Launcher?, cn: ComponentName?, user: UserHandle?, tag: String): View? {
        // Null input returns null without any statistics; only a real miss further down is
        // reported as lost.
        if (launcher == null || cn == null || user == null) {
            return null
        }
        if (cn.packageName == null || cn.className == null) {
            SettingsLogger.logFields(
                "findAppInDesktop, can't find pkg:", cn.packageName, "; cls:",
                cn.className, TAG
            )
            return null
        }
        // Carries the result of the view search from the main executor back to this calling
        // thread.
        val appView = CompletableFuture<View?>()

        // 在MainThread读取界面数据
        Executors.MAIN_EXECUTOR.execute { appView.complete(findViewInDesktop(launcher, cn, user)) }
        // Starts as null so that an interrupted or failed wait is treated the same as a miss and
        // is reported below.
        var view: View? = null
        try {
            // Blocks with no timeout until the posted search has completed the future.
            view = appView.get()
        } catch (e: InterruptedException) {
            Log.e(TAG, "findAppInDesktop Error, $e")
        } catch (e: ExecutionException) {
            Log.e(TAG, "findAppInDesktop Error, $e")
        }

        // Every null result, including one caused by interruption, is counted with reason
        // "hidden_by_bug" and written to both the file log and the restore log through
        // logAndStatist.
        if (view == null) {
            val reason = "hidden_by_bug"
            AppIconShortcutStatisticsManager.getInstance().statsAppLostDetect(cn.flattenToString(), reason, user)
            val logMsg = "view lost in desktop, can't find user:$user; cn:$cn; reason:$reason"
            logAndStatist(tag, logMsg)
        }
        return view
    }

    /**
     * 根据container id从dataModel查找该Group
     * @param launcher  桌面
     * @param container group的id
     * @return 如果dataModel中没有，则返回为null.
     */
    @JvmStatic
    fun findGroupInBgDataModel(launcher: Launcher?, container: Int): IGroupInfo? {
        if (launcher == null) {
            return null
        }
        // -100和-101不是group的id
        if (container == -100 || container == -101) {
            return null
        }
        // A launcher without a model yields null, the same as a missing group.
        val model = launcher.model ?: return null
        // Iterates over a copy of workspaceItems instead of the live collection. Only the
        // top-level entries are checked; the contents of a group are not searched here.
        val items = ArrayList(model.mBgDataModel.workspaceItems)
        for (item in items) {
            // The first IGroupInfo whose id equals container is returned. Non-group items with
            // that id are ignored.
            if (item is IGroupInfo
                && item.id == container
            ) {
                return item
            }
        }
        return null
    }

    /**
     * 遍历group，查找findItem是否在group中
     * @param itemInfo item信息
     * @param igi      groupInfo信息
     * @return 如果group中存在item，则返回该item信息
     */
    @JvmStatic
    fun findItemFromGroup(itemInfo: ItemInfo?, igi: IGroupInfo?): WorkspaceItemInfo? {
        if (itemInfo == null || igi == null) {
            return null
        }
        val findCn = ItemInfoMatcher.getNonNullComponent(itemInfo)
        val findUser = itemInfo.user
        // Calls the private overload with checkValid false, so this public form needs exact
        // equality of component and user, applies no shortcut filtering, gives no
        // "downloadAppClassName" leniency and never removes anything.
        return findItemFromGroup(findCn!!, findUser!!, igi, false)
    }

    /**
     * 根据componentName,userHandle从allapps_list查找该应用是否存在
     * @param launcher 桌面
     * @param cn       要检测的ComponentName
     * @param user     要检测的UserHandle
     * @return 检测的应用如果在allapps_list中则返回名称相同的应用，否则返回null
     */
    @JvmStatic
    private fun findItemInAllAppsAdapter(
        launcher: Launcher?,
        cn: ComponentName?,
        user: UserHandle?
    ): BaseAllAppsAdapter.AdapterItem? {
        if (launcher == null || cn == null || user == null) {
            return null
        }

        // Reads adapterItems of the all-apps view; if appsView or its apps is null, the function
        // returns null.
        val currentAllAppsList = launcher.appsView?.apps?.adapterItems ?: return null
        val size = currentAllAppsList.size
        // Returns the first adapter item in list order. This uses plain == on component and user,
        // so a "downloadAppClassName" entry does not match a real class here.
        for (i in 0 until size) {
            val item = currentAllAppsList[i].itemInfo
            if (item != null && ItemInfoMatcher.getNonNullComponent(item) == cn && item.user == user) {
                return currentAllAppsList[i]
            }
        }
        return null
    }

    /**
     * 根据cn从widget view列表中找该应用
     * @param views view列表
     * @param cn    findApp
     * @return 如果找到返回该item
     */
    @JvmStatic
    private fun findViewFromAppWidgetViewList(views: List<View>, cn: ComponentName, user: UserHandle): View? {
        // Views whose tag is not an ItemInfo are skipped. Among matching views, the first is kept
        // unless a later one lies at or before it by the rule below.
        val size = views.size
        var hotSeat: ItemInfo? = null // 当前选中的view对应的item
        var appView: View? = null // 当前选中的view
        for (i in 0 until size) {
            val targetView = views[i]
            val item = targetView.tag
            if (item is ItemInfo) {
                if (ItemInfoMatcher.getNonNullComponent(item) != cn || item.user != user) {
                    continue
                }

                // 找到这个target应用所在的view
                if (null == appView) {
                    hotSeat = item
                    appView = targetView
                    continue
                }

                // A later match replaces the current one only when its screenId, cellX and cellY
                // are all less than or equal. Example: current at screen 1 (2,3); a candidate at
                // screen 1 (1,3) replaces it, while one at screen 0 (4,0) does not, because 4 > 2.
                // An identical position also replaces, so among duplicates the last one in the
                // list wins.
                if (item.screenId <= hotSeat!!.screenId && item.cellX <= hotSeat.cellX && item.cellY <= hotSeat.cellY) {
                    // 同一个应用存在多个view时，取位置靠前的那个
                    hotSeat = item
                    appView = targetView
                }
            }
        }
        return appView
    }

    /**
     * 根据cn从group中找该应用
     * @param groupView groupView
     * @param cn     findApp
     * @return 如果找到返回该item
     */
    @JvmStatic
    private fun findViewFromGroup(
        groupView: View,
        cn: ComponentName,
        user: UserHandle,
        removeItem: Boolean = false
    ): WorkspaceItemInfo? {
        // Searches only when the view is an IGroupView tagged with an IGroupInfo. The search runs
        // with checkValid true, so shortcut filters and "downloadAppClassName" matching apply.
        // With removeItem true, the matched item is taken out of the group's contents; the view
        // itself is not touched here.
        if (groupView is IGroupView && groupView.getTag() is IGroupInfo) {
            val groupItem = groupView.getTag()
            return findItemFromGroup(cn, user, groupItem as IGroupInfo, true, removeItem)
        }
        return null
    }

    /**
     * 根据cn从group view中找该应用
     * @param views group view列表
     * @param cn     findApp
     * @return 如果找到返回该item
     */
    @JvmStatic
    private fun findViewFromGroupList(views: List<View>, cn: ComponentName, user: UserHandle): View? {
        // Returns the first view in list order whose group holds a match. This call never removes
        // anything, because removeItem keeps its default of false.
        val size = views.size
        for (i in 0 until size) {
            val targetView = views[i]
            if (findViewFromGroup(targetView, cn, user) != null) {
                return targetView
            }
        }
        return null
    }

    /**
     * 根据cn从桌面找该应用
     * @param views 桌面
     * @param cn     findApp
     * @return 如果找到返回该item
     */
    @JvmStatic
    private fun findViewFromViewList(views: List<View>, cn: ComponentName, user: UserHandle): View? {
        // A new filter instance is created on each call. It decides which tagged items with
        // itemType 1 take part in matching.
        val appFilter = OplusAppFilter.newInstance(LauncherApplication.getAppContext())
        val size = views.size
        var hotSeat: ItemInfo? = null // 当前选中的view对应的item
        var appView: View? = null // 当前选中的view
        for (i in 0 until size) {
            val targetView = views[i]
            val item = targetView.tag
            if (item is ItemInfo) {
                // For an item with itemType 1 that is not a WorkspaceItemInfo, null is passed to
                // isShortcutWithoutBadge, and its result decides whether the item is skipped.
                if (item.itemType == 1) {
                    // 带角标的快捷方式不参与匹配
                    if (!appFilter.isShortcutWithoutBadge((item as? WorkspaceItemInfo)?.shortcutInfo)) {
                        continue
                    }
                }
                if (ItemInfoMatcher.getNonNullComponent(item) != cn || item.user != user) {
                    continue
                }

                // 找到这个target应用所在的view
                if (null == appView) {
                    hotSeat = item
                    appView = targetView
                    continue
                }

                // 同一个应用存在多个view时，取位置靠前的那个
                if (item.screenId <= hotSeat!!.screenId && (item.cellY < hotSeat.cellY || item.cellY == hotSeat.cellY && item.cellX < hotSeat.cellX)
                ) {
                    hotSeat = item
                    appView = targetView
                }
            }
        }
        return appView
    }

    /**
     * 根据cn从allApp列表中找对应的应用信息
     * @param launcher 桌面
     * @param cn     findApp
     * @return 如果找到返回该item
     */
    @JvmStatic
    private fun findViewInAllAppsView(
        launcher: Launcher?, cn: ComponentName?,
        user: UserHandle?
    ): AppInfo? {
        if (launcher == null || cn == null || user == null) {
            return null
        }
        // Reuses the adapter search, so the same exact-equality rule applies, and returns the
        // adapter item's itemInfo.
        val result = findItemInAllAppsAdapter(launcher, cn, user)
            ?: return null
        return result.itemInfo
    }

    /**
     * 根据cn从桌面找该应用
     * @param launcher 桌面
     * @param cn     findApp
     * @return 如果找到返回该item
     */
    @JvmStatic
    private fun findViewInDesktop(launcher: Launcher?, cn: ComponentName?, user: UserHandle?): View? {
        if (launcher == null || cn == null || user == null) {
            return null
        }
        // Layouts are searched in the order the workspace returns them, and the first hit wins.
        // Because findViewInContainer checks groups first, the returned view may be a group's view
        // rather than the icon itself.
        val workspaceScreens = launcher.workspace.workspaceAndHotseatCellLayouts!!
        for (screen in workspaceScreens) {
            val appView = findViewInContainer(screen.shortcutsAndWidgets, cn, user)
            if (appView != null) {
                return appView
            }
        }
        return null
    }

    /**
     * 根据cn从group view中找该应用
     * @param groupList group view列表
     * @param cn     findApp
     * @return 如果找到返回该item
     */
    @JvmStatic
    fun findViewInGroupList(groupList: List<View>, cn: ComponentName, user: UserHandle): View? {
        // Uses the same blocking hand-off to the main executor as findAppInDesktop, but a miss
        // here is neither logged as lost nor counted.
        val colNameView = CompletableFuture<View?>()

        // 在MainThread读取界面数据
        Executors.MAIN_EXECUTOR.execute { colNameView.complete(findViewFromGroupList(groupList, cn, user)) }
        try {
            return colNameView.get()
        } catch (e: InterruptedException) {
            Log.e(TAG, "findViewInGroupList Error, $e")
        } catch (e: ExecutionException) {
            Log.e(TAG, "findViewInGroupList Error, $e")
        }
        return null
    }

    /**
     * 根据cn从桌面找该应用
     * @param viewList 桌面
     * @param cn     findApp
     * @return 如果找到返回该item
     */
    @JvmStatic
    fun findViewInViewList(
        viewList: List<View>,
        cn: ComponentName,
        user: UserHandle,
        itemType: String
    ): View? {
        val colNameView = CompletableFuture<View?>()

        // 在MainThread读取界面数据
        Executors.MAIN_EXECUTOR.execute {
            // Only the exact, case-sensitive string "widget" selects the widget position rule. Any
            // other value uses the view-list rule, which also filters items with itemType 1.
            if (itemType == "widget") {
                colNameView.complete(findViewFromAppWidgetViewList(viewList, cn, user))
            } else {
                colNameView.complete(findViewFromViewList(viewList, cn, user))
            }
        }
        try {
            return colNameView.get()
        } catch (e: InterruptedException) {
            Log.e(TAG, "findViewInViewList Error, $e")
        } catch (e: ExecutionException) {
            Log.e(TAG, "findViewInViewList Error, $e")
        }
        return null
    }

    /**
     * 根据componentName 从dataModel里查找是否有桌面快捷方式是这个componentName
     * @param launcher      桌面
     * @param componentName 检查快捷方式的componentName
     * @param user          检查快捷方式的uer
     * @return 如果存在，则返回true
     */
    @JvmStatic
    fun findWorkspaceShortcutSupportLocate(
        launcher: Launcher?, componentName: ComponentName,
        user: UserHandle
    ): Boolean {
        // The package must pass isShortcutSupportLocate first; if it does not, the result is false
        // without reading the model.
        val appFilter = OplusAppFilter.newInstance(LauncherApplication.getAppContext())
        if (!appFilter.isShortcutSupportLocate(componentName.packageName)) {
            return false
        }
        // A null launcher or a null model gives false.
        val model = launcher?.model ?: return false
        // Iterates itemsIdMap directly, unlike the other model searches, which iterate a copy.
        for (item in model.mBgDataModel.itemsIdMap) {
            if (item.itemType == 1) {
                val shortcutItem = item as WorkspaceItemInfo
                // Split-screen combinations are never counted as shortcuts for this check.
                if (!SplitScreenUtils.isCombination(shortcutItem)) {
                    val key = ShortcutKey.fromItemInfo(item)
                    // The match uses the shortcut key's package and user only, so a shortcut for
                    // any class of that package counts. It must also pass isShortcutWithoutBadge.
                    if (key != null
                        && (key.packageName == componentName.packageName && key.user == user
                                && appFilter.isShortcutWithoutBadge(shortcutItem.shortcutInfo))
                    ) {
                        return true
                    }
                }
            }
        }
        return false
    }

    /**
     * check两个cn，user是否相等，由于存在“正在安装中”的应用，所以需要兼容下该处理
     * @param cn       检查快捷方式的componentName
     */
    @JvmStatic
    private fun isAppEquals(
        appCn: ComponentName,
        appUser: UserHandle,
        cn: ComponentName,
        user: UserHandle
    ): Boolean {
        // Exactly one side must carry the class "downloadAppClassName", with equal package and
        // user. Example: (com.a/downloadAppClassName) against (com.a/.Main) for the same user is
        // true. If both sides carry it, the exact check below decides, and for the same package it
        // also gives true. A different user is always false.
        if ((("downloadAppClassName" == appCn.className
                    && "downloadAppClassName" != cn.className)
                    || ("downloadAppClassName" != appCn.className
                    && "downloadAppClassName" == cn.className))
            && appCn.packageName == cn.packageName && appUser == user
        ) {
            LogUtils.d(TAG, "isAppEquals true, downloading appCn:$appCn, cn:$cn")
            return true
        }

        // Otherwise both package and class of the ComponentName must be equal, as well as the
        // user.
        if (appCn == cn && appUser == user) {
            return true
        }

        return false
    }

    /**
     * 记录本地log，并且statist埋点
     * @param tag       logTag
     * @param logMsg    log
     */
    @JvmStatic
    fun logAndStatist(tag: String, logMsg: String) {
        // The same text goes to the file log and to the restore statistics.
        LogUtils.toFile(tag, logMsg)
        BRShortStatistics.recordRestoreLog(tag, logMsg)
    }

    /**
     * 根据cn,user从allAppsList里移除该应用
     * @param launcher 桌面
     * @param cn       检查快捷方式的componentName
     * @param user     检查快捷方式的user
     * @param onlyRemoveView    是否需要移除View
     * @param onlyRemoveApp     是否需要移除App
     * @param removeFromDb      是否需要移除Db
     */
    @JvmStatic
    fun removeViewInAllAppsView(
        launcher: Launcher?, cn: ComponentName?,
        user: UserHandle?, onlyRemoveView: Boolean = false,
        onlyRemoveApp: Boolean = false, removeFromDb: Boolean? = null
    ) {
        // Null input does nothing. All other work is posted to the main executor, so this returns
        // before anything is removed.
        if (launcher == null || cn == null || user == null) {
            return
        }
        Executors.MAIN_EXECUTOR.execute(Runnable {
            // If the adapter does not hold the item, the task ends here, and no model update is
            // enqueued even when onlyRemoveApp is set.
            val currentAdapterItem = findItemInAllAppsAdapter(launcher, cn, user) ?: return@Runnable
            // A non-null removeFromDb, whether true or false, acts like onlyRemoveView here.
            if (removeFromDb != null || onlyRemoveView) {
                // 直接移除View和AdapterItem
                val view: AllAppsRecyclerView? = launcher.appsView.activeRecyclerView
                // The view is searched in the active recycler view. removeViewInLayout detaches it
                // without requesting a layout pass; the adapter rebinds afterwards through
                // notifyDataSetChanged.
                val removeView = findViewInContainer(view, cn, user)
                if (removeView != null) {
                    view?.removeViewInLayout(removeView)
                }
                // Removes the same adapter item found above from the live adapterItems list before
                // the adapter is notified.
                launcher.appsView.apps.adapterItems.remove(currentAdapterItem)
                val adapter = view?.adapter
                adapter?.notifyDataSetChanged()
                LogUtils.d(
                    TAG, "removeViewInAllAppsView view&adapterItem:" +
                            currentAdapterItem
                )
            }


            // 放在BgThread的queue里更新allapps_list列表数据
            launcher.model.enqueueModelUpdateTask(object : BaseModelUpdateTask() {
                // Runs later, from the model's update queue, on the thread that processes model
                // tasks.
                override fun execute(
                    app: LauncherAppState, dataModel: BgDataModel,
                    apps: AllAppsList
                ) {
                    // The app list is changed only when isInDrawerMode is exactly true; false or
                    // null skip it. removePackage gets only the package and user, so the class of
                    // cn plays no part in this step.
                    if (removeFromDb != null || onlyRemoveApp) {
                        if (LauncherModeManager.getInstance()
                                .isInDrawerMode == true
                        ) {
                            apps.removePackage(cn.packageName, user)
                            TagLogHelper.logJoined("removeViewInAllAppsView app:", cn.packageName, TAG)
                        }
                    }
                }
            })
        })
    }

    /**
     * 根据cn,user从desktop中移除该应用
     * @param launcher 桌面
     * @param cn       检查快捷方式的componentName
     * @param user     检查快捷方式的user
     * @param onlyRemoveView    是否需要移除View
     * @param onlyRemoveApp     是否需要移除App
     * @param onlyRemoveItem    是否需要移除Item
     * @param onlyRemoveDb      是否需要移除Db
     * @param removeFromDb      非null时移除View、App和Item，为true时还移除Db
     */
    @JvmStatic
    fun removeViewInDesktop(
        launcher: Launcher?,
        cn: ComponentName?,
        user: UserHandle?,
        onlyRemoveView: Boolean = false,
        onlyRemoveApp: Boolean = false,
        onlyRemoveItem: Boolean = false,
        onlyRemoveDb: Boolean = false,
        removeFromDb: Boolean? = null
    ) {
        // Null input does nothing. The rest runs later on the main executor, and the model and
        // database updates run even later from the model queue.
        if (launcher == null || cn == null || user == null) {
            return
        }
        Executors.MAIN_EXECUTOR.execute {
            val workspaceScreens = launcher.workspace.workspaceAndHotseatCellLayouts!!
            for (workspaceScreen in workspaceScreens) {
                val cellLayoutChildren: ShortcutAndWidgetContainer = workspaceScreen.shortcutsAndWidgets
                // Layouts without a match are skipped. Only the first layout with a match is
                // handled, because of the break at the end of the loop body.
                val appView = findViewInContainer(cellLayoutChildren, cn, user)
                    ?: continue
                // A non-null removeFromDb, whether true or false, acts like onlyRemoveView.
                if (removeFromDb != null || onlyRemoveView) {
                    // For a group, only the matching entry is taken out of the group's contents
                    // through findViewFromGroup with removeItem true; the group view stays in the
                    // layout.
                    if (appView is IGroupView && appView.getTag() is IGroupInfo && appView.getTag() is ItemInfo) {
                        val targetItem = findViewFromGroup(appView, cn, user, true)
                        LogUtils.d(TAG, "removeViewInDesktop item$targetItem")
                    } else {
                        // 直接移除View
                        workspaceScreen.markCellsAsUnoccupiedForView(appView)
                        // The cells are freed first, while appView is still a child, and then the
                        // view is detached without a layout pass.
                        cellLayoutChildren.removeViewInLayout(appView)
                        LogUtils.d(TAG, "removeViewInDesktop view:$appView")
                    }
                }

                // 放在BgThread的queue里更新数据
                launcher.model.enqueueModelUpdateTask(object : BaseModelUpdateTask() {
                    // Captures appView and reads only its tag, so it still works after the view
                    // was detached on the main executor.
                    override fun execute(
                        app: LauncherAppState, dataModel: BgDataModel,
                        apps: AllAppsList
                    ) {
                        if (removeFromDb != null || onlyRemoveApp) {
                            // This condition is the reverse of the all-apps removal: the app list
                            // is changed only when isInDrawerMode is exactly false, so a null
                            // value skips it.
                            if (LauncherModeManager.getInstance().isInDrawerMode == false) {
                                apps.removePackage(cn.packageName, user)
                                TagLogHelper.logJoined("removeViewInDesktop app:", cn.packageName, TAG)
                            }
                        }
                        if (removeFromDb != null || onlyRemoveItem) {
                            // For a group view nothing is removed from dataModel here; its entry,
                            // if removed at all, was taken out of the group's contents earlier.
                            if (appView !is IGroupView) {
                                // 更新dataModel缓存数据
                                dataModel.removeItem(launcher, appView.tag as ItemInfo)
                                LogMessageBuilder.logValue(appView.tag, "removeViewInDesktop item:", TAG)
                            }
                        }
                        // The database is touched only when removeFromDb is true or onlyRemoveDb
                        // is set. A false removeFromDb still removes the view, app and item.
                        if (removeFromDb == true || onlyRemoveDb) {
                            // 更新数据库
                            val intent = PackageManagerHelper(launcher).getAppLaunchIntent(cn.packageName, user)
                            // Deletes with the selection "intent = ?" bound to the launch intent's
                            // toUri(0) form for this package and user, so only rows whose intent
                            // column equals that string are hit.
                            LauncherDBUtils.deleteItem(launcher, "intent = ?", arrayOf(intent.toUri(0)))
                            TagLogHelper.logJoined("removeViewInDesktop db:", cn.packageName, TAG)
                        }
                    }
                })
                // Stops after the first layout that matched; copies of the app on later layouts
                // stay in place.
                break
            }
        }
    }

    /**
     * 遍历group，查找findItem是否在group中
     * @param findCn    检查快捷方式的componentName
     * @param findUser  检查快捷方式的user
     * @param groupInfo groupInfo信息
     * @param checkValid 是否需要检测数据的有效性
     * @param removeItem 是否移除掉该图标的数据
     * @return 如果group中存在item，则返回该item信息
     */
    @JvmStatic
    private fun findItemFromGroup(
        findCn: ComponentName,
        findUser: UserHandle,
        groupInfo: IGroupInfo?,
        checkValid: Boolean,
        removeItem: Boolean = false
    ): WorkspaceItemInfo? {
        if (groupInfo == null) {
            return null
        }
        val appFilter = OplusAppFilter.newInstance(LauncherApplication.getAppContext())
        // The iterator of a CopyOnWriteArrayList does not support remove(), so removal for that
        // type goes through the collection's remove; other lists remove through the iterator to
        // avoid changing the list underneath it.
        val isCopyOnWriteArrayList = groupInfo.contents is CopyOnWriteArrayList<*>
        val iterator = groupInfo.contents.iterator()
        while (iterator.hasNext()) {
            val item = iterator.next()
            // With checkValid, an item must be a WorkspaceItemInfo. If its itemType is 1, the
            // package must also support locating and the shortcut must be without a badge. The
            // item is then compared through isAppEquals, so "downloadAppClassName" entries match
            // too.
            val isEquals = if (checkValid) {
                !(item !is WorkspaceItemInfo
                        || (item.itemType == 1
                        // 带角标或不支持定位的快捷方式不参与匹配
                        && (!appFilter.isShortcutSupportLocate(findCn.packageName)
                        || !appFilter.isShortcutWithoutBadge(item.shortcutInfo))))
                        && isAppEquals(ItemInfoMatcher.getNonNullComponent(item), item.user, findCn, findUser)
            } else {
                // Without checkValid, only exact equality of component and user counts.
                item is WorkspaceItemInfo
                        && ItemInfoMatcher.getNonNullComponent(item) == findCn && item.user == findUser
            }
            //比较的两个target一致
            if (isEquals) {
                // The search returns right after any removal, so iteration never continues over
                // changed contents.
                if (removeItem) {
                    if (isCopyOnWriteArrayList) {
                        (groupInfo.contents as MutableCollection<ItemInfo>).remove(item)
                    } else {
                        iterator.remove()
                    }
                }
                return item as WorkspaceItemInfo
            }

            //递归遍历该item，比较deep的group
            if  (item is IGroupInfo
            ) {
                // Searches depth-first in pre-order with the same flags, so a removal happens in
                // the nested group's own contents. The first match found at any depth is returned.
                val targetItem = findItemFromGroup(findCn, findUser, item, checkValid, removeItem)
                if (null != targetItem) {
                    return targetItem
                }
            }
        }
        return null
    }

    /**
     * 根据shortcutKey从dataModel查找对应的桌面快捷方式
     * @param launcher     桌面
     * @param shortcutKey  快捷方式的key
     * @return 返回对应的快捷方式，找不到则返回null
     */
    @JvmStatic
    fun findWorkspaceShortcut(
        launcher: Launcher?,
        shortcutKey: String?
    ): ItemInfoWithIcon? {
        // A null launcher or a null model gives null.
        val model = launcher?.model ?: return null

        // 从dataModel中获取桌面条目
        val workspaceItemsList = ArrayList(model.mBgDataModel.workspaceItems)
        // Iterates a copy of workspaceItems. Only items with itemType 1 that are not split-screen
        // combinations are compared.
        for (item in workspaceItemsList) {
            if (item.itemType != 1) {
                continue
            }
            if (SplitScreenUtils.isCombination(item as WorkspaceItemInfo)) {
                continue
            }
            val key = ShortcutKey.fromItemInfo(item)
            // Compares the key's string form with shortcutKey exactly and case-sensitively; the
            // first equal item is returned.
            if (key?.toString().equals(shortcutKey, false)) {
                return item as ItemInfoWithIcon
            }
        }
        return null
    }

    /**
     * 查找dataModel中存在而allDbAppItems中缺失的应用
     * @param launcher       桌面
     * @param allDbAppItems  db信息
     * @return 缺失的应用列表
     */
    @JvmStatic
    fun findLostDbAppsInBgDataModel(launcher: Launcher?, allDbAppItems: Map<ViewLostCheckHelper.App, ItemInfo>?): List<ItemInfo>? {
        // Returns null for missing input, but an empty list when nothing is lost, so callers can
        // tell those cases apart.
        if (launcher == null || allDbAppItems == null || allDbAppItems.isEmpty()) {
            return null
        }
        val model = launcher.model ?: return null
        val lostApps = mutableListOf<ItemInfo>()
        val workspaceItemSparseArray = IntSparseArrayMap<ItemInfo>()
        // 从dataModel中获取桌面条目
        val itemsIdMap = model.mBgDataModel.itemsIdMap
        // Copies itemsIdMap into a new IntSparseArrayMap and iterates that copy instead of the
        // live map.
        SparseArrayUtils.copyAll(workspaceItemSparseArray, itemsIdMap)
        for (item in workspaceItemSparseArray) {
            // Only items with itemType 0 and a non-null targetComponent are checked.
            if (item.itemType == 0 && item.targetComponent != null) {

                // db中缺失该应用
                if (findAppInDatabase(launcher, item, allDbAppItems) == null) {
                    val targetComponent = item.targetComponent
                    // 下载中的应用不算缺失
                    if ("downloadAppClassName" != targetComponent?.className) {
                        lostApps.add(item)
                    } else {
                        LogUtils.toFile(TAG, "findLostDbAppsInBgDataModel failed item:$item; reason:isDownloadingApp")
                    }
                }
            }
        }
        return lostApps
    }

    /**
     * 根据查找dataModel，查找allAppsList中是否存在cn,user的应用信息
     * @param launcher      桌面
     * @param cn       检查快捷方式的componentName
     * @param user     检查快捷方式的user
     * @return 返回对应的应用信息
     */
    @JvmStatic
    fun findAppInBgAllAppsList(launcher: Launcher?, cn: ComponentName?, user: UserHandle?): AppInfo? {
        if (launcher == null || cn == null || user == null) {
            return null
        }
        if (cn.packageName == null || cn.className == null) {
            SettingsLogger.logFields(
                "findAppInBgAllAppsList, can't find pkg:", cn.packageName, "; cls:",
                cn.className, TAG
            )
            return null
        }
        // Scans a copy of mBgAllAppsList.data and returns the first entry that isAppEquals
        // accepts.
        val model = launcher.model ?: return null
        val allAppsList = ArrayList(model.mBgAllAppsList.data)
        for (item in allAppsList) {
            if (isAppEquals(ItemInfoMatcher.getNonNullComponent(item), item.user, cn, user)) {
                return item
            }
        }
        return null
    }

    /**
     * 根据查找dataModel，查找DataModel中是否存在cn, user的应用信息
     * @param launcher      桌面
     * @param cn       检查快捷方式的componentName
     * @param user     检查快捷方式的user
     * @return 返回对应的应用信息
     */
    @JvmStatic
    fun findAppInBgDataModel(launcher: Launcher?, cn: ComponentName?, user: UserHandle?): ItemInfo? {
        if (launcher == null || cn == null || user == null) {
            return null
        }
        if (cn.packageName == null || cn.className == null) {
            SettingsLogger.logFields(
                "findAppInBgDataModel, can't find pkg:", cn.packageName, "; cls:",
                cn.className, TAG
            )
            return null
        }
        val model = launcher.model ?: return null
        val workspaceItemSparseArray = IntSparseArrayMap<ItemInfo>()
        // 从dataModel中获取桌面条目
        val itemsIdMap = model.mBgDataModel.itemsIdMap
        SparseArrayUtils.copyAll(workspaceItemSparseArray, itemsIdMap)
        // Searches a copy of itemsIdMap. Only items with itemType 0 can match, and the first one
        // in iteration order is returned.
        for (item in workspaceItemSparseArray) {
            if (item.itemType == 0
                && isAppEquals(
                    ItemInfoMatcher.getNonNullComponent(item),
                    item.user, cn, user
                )
            ) {
                return item
            }
        }
        return null
    }

    /**
     * 根据cn从container中找该应用
     * @param container 桌面
     * @param cn     findApp
     * @return 如果找到返回该item
     */
    @JvmStatic
    private fun findViewInContainer(
        container: ViewGroup?,
        cn: ComponentName?,
        user: UserHandle?
    ): View? {
        // A null container, such as a missing recycler view in removeViewInAllAppsView, is logged
        // at info level and returns null.
        if (container == null || cn == null || user == null) {
            LogUtils.i(TAG, "findViewInContainer return null. cn:$cn user:$user container:$container")
            return null
        }
        val viewCount = container.childCount
        for (j in 0 until viewCount) {
            val appView = container.getChildAt(j)
            val tag = appView.getTag()

            // case1: 优先判断是否存在于GroupView
            if (findViewFromGroup(appView, cn, user) != null) {
                // Group contents are checked before the view's own tag, so a group whose contents
                // hold the app is returned as the group view.
                return appView
            }

            // case2: 如果是普通View，直接比较component是否相等
            if (tag is ItemInfo && tag.itemType != 202) {
                val key = ItemInfoMatcher.getNonNullComponent(tag)
                if (isAppEquals(key, tag.user, cn, user)) {
                    return appView
                }
            }
        }
        return null
    }

    /**
     * 检测item是否应该显示在桌面
     * @param context       上下文
     * @param cn       检查快捷方式的componentName
     * @param user     检查快捷方式的user
     * @return 如果应该显示，则返回true
     */
    @JvmStatic
    fun isPackageShouldShow(context: Context?, cn: ComponentName?, user: UserHandle?): Boolean {
        // Null input means the package is not shown.
        if (context == null || cn == null || user == null) {
            return false
        }
        if (cn.packageName == null || cn.className == null) {
            SettingsLogger.logFields(
                "isPackageShouldShow, can't show pkg:", cn.packageName, "; cls:",
                cn.className, TAG
            )
            return false
        }
        // Returns false only when the filter says not to show the package in the layout and the
        // icon was also not added by the user. Example: a package the filter hides but the user
        // added as an icon gives true.
        if (OplusAppFilter.newInstance(context)
                .shouldShowInLayout(cn, user) == false && IconUtils.isUserAddedIcon(context, cn.packageName) == false
        ) {
            // A second filter instance supplies the reason. It is counted as an app-lost event and
            // written to the file log before false is returned.
            val reason = OplusAppFilter.newInstance(context).getNotShowReason(cn, user)
            AppIconShortcutStatisticsManager.getInstance().statsAppLostDetect(cn.flattenToString(), reason, user)
            LogUtils.toFile(TAG, "isPackageShouldShow, can't show user:$user; cn:$cn; reason:$reason")
            return false
        }
        return true
    }
}
