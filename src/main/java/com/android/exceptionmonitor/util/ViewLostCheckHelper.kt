/*
 * Finds launcher apps whose icons have gone missing and puts them back. It compares four sources:
 * the apps the package manager reports, a fixed list of top packages from resources, the favorites
 * database, and the in-memory model (BgDataModel and the all-apps list). Each lost app is sorted
 * by which of these still holds it. The restore work is queued as a model update task, and view
 * work is posted to the main executor. The object keeps a weak Launcher reference and the
 * top-package array, both set in onCreate and cleared in onDestroy, so every entry point quietly
 * does nothing or returns empty until onCreate has run. Every recovery is also reported as an
 * "app_recover" statistics event.
 */
package com.android.exceptionmonitor.util

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Process
import android.os.UserHandle
import android.os.UserManager
import android.text.TextUtils
import android.util.SparseArray
import android.view.View
import androidx.lifecycle.LifecycleOwner
import com.android.common.LauncherApplication
import com.android.common.debug.DebugLog2
import com.android.common.multiapp.MultiAppManager
import com.android.common.rus.CanAddIconToLauncherManager
import com.android.common.util.AppFeatureUtils
import com.android.common.util.CallerLogUtils
import com.android.common.util.GenericUtils
import com.android.common.util.IconUtils
import com.android.common.util.LauncherSharedPrefs
import com.android.exceptionmonitor.iconlost.IconLostDetector
import com.android.launcher.ILauncherLifecycleObserver
import com.android.launcher.Launcher
import com.android.launcher.NewUpdatedAppsManager
import com.android.launcher.OplusLauncherAppsCompat
import com.android.launcher.backup.mode.BackupRestoreContract
import com.android.launcher.backup.util.LauncherDBUtils
import com.android.launcher.backup.util.RestoreStateHelper
import com.android.launcher.db.LayoutDataLoaderCursor
import com.android.launcher.filter.DeepProtectedAppsManager
import com.android.launcher.locateaction.FindItemInfo
import com.android.launcher.mode.LauncherModeManager
import com.android.launcher3.LauncherAppState
import com.android.launcher3.LauncherSettings
import com.android.launcher3.OplusAppFilter
import com.android.launcher3.OplusLauncherModel
import com.android.launcher3.R
import com.android.launcher3.Utilities
import com.android.launcher3.model.AllAppsList
import com.android.launcher3.model.BaseModelUpdateTask
import com.android.launcher3.model.BgDataModel
import com.android.launcher3.model.OplusBaseLoaderTask
import com.android.launcher3.model.OplusModelWriter
import com.android.launcher3.model.OplusPackageUpdatedTask
import com.android.launcher3.model.data.AppInfo
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.model.data.WorkspaceItemInfo
import com.android.launcher3.stack.mode.IGroupInfo
import com.android.launcher3.stack.utils.StackUtils
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.basecommon.thread.OplusExecutors
import com.oplus.launchercommon.statistics.StatisticsHelper
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.Arrays
import java.util.HashMap
import java.util.LinkedHashMap
import logging.DebugLogHelper

/**
 * Holds process-wide state as an object. Because the Launcher is held weakly, a destroyed Launcher
 * is never kept alive here.
 */
object ViewLostCheckHelper : ILauncherLifecycleObserver {
    /**
     * Set only through setLauncher, and read through getLauncher, which yields null before
     * onCreate and after onDestroy.
     */
    private var mLauncherRef: WeakReference<Launcher>? = null
    /**
     * Package names loaded from R.array.top_apps_for_icon_lost in onCreate. While it is null,
     * getAllTopApps returns an empty list.
     */
    private var mTopApps: Array<String>? = null

    /**
     * Key for every lookup map in this object, such as allDbItems. Two App values match only when
     * both the component and the user match, so the same activity under a clone user is a separate
     * key.
     */
    data class App(val componentName: ComponentName, val user: UserHandle) {
        /**
         * Spelled out by hand, but it compares exactly the two constructor fields, which agrees
         * with the generated data-class equality.
         */
        override fun equals(other: Any?): Boolean {
            if (other !is App) return false
            return other.componentName == this.componentName && other.user == this.user
        }

        override fun hashCode(): Int {
            // Combines the two field hashes, for example cn.hashCode()=7 and user.hashCode()=0
            // give 7*31+0 = 217. It stays consistent with equals, which a HashMap or LinkedHashMap
            // key needs.
            return componentName.hashCode() * 31 + user.hashCode()
        }

        override fun toString(): String {
            // This text is what ends up in the statistics event, because statsAppRecover formats
            // the list with Arrays.toString.
            return "App{cn=$componentName, user='$user}"
        }
    }

    /**
     * Reports and force-reloads instead of repairing item by item. It returns false when no
     * Launcher is registered, when the lost check is unavailable at any checkpoint, or on any
     * thrown error. It returns true once the scan finishes, whether or not anything was lost.
     */
    @JvmStatic
    fun detectLostAppsAndForceReload(): Boolean {
        val launcher = getLauncher() ?: return false
        // isLostCheckAvailable is checked again before each costly phase, so the scan stops as
        // soon as the workspace is no longer in a checkable state partway through.
        if (!IconLostDetector.isLostCheckAvailable(launcher, "ViewLostCheck")) {
            LogUtils.i("ViewLostCheck", "detectLostAppsAndForceReload isLostCheckAvailable false, return")
            return false
        }
        LauncherAppState.getInstance(launcher)
        try {
            val lostBgAllAppsMemAppPkgs = ArrayList<Pair<String, UserHandle>>()
            val lostDesktopMemItems = ArrayList<App>()
            if (!IconLostDetector.isLostCheckAvailable(launcher, "ViewLostCheck")) {
                LogUtils.i("ViewLostCheck", "detectLostAppsAndForceReload isLostCheckAvailable false, getAllPmsApps return")
                return false
            }
            // Both lists are computed once and shared by the all-apps check and the desktop check
            // below, so the two checks see the same snapshot.
            val allPmsApps = getAllPmsApps(launcher)
            val allTopApps = getAllTopApps(launcher)
            lostBgAllAppsMemAppPkgs.addAll(getAllPkgsLostInBgAllAppsList(launcher, allPmsApps, allTopApps))
            if (!IconLostDetector.isLostCheckAvailable(launcher, "ViewLostCheck")) {
                LogUtils.i("ViewLostCheck", "detectLostAppsAndForceReload isLostCheckAvailable false, getAllDbAppsIncludeLost return")
                return false
            }
            // This phase also writes items that are only in memory back to the database (see
            // getAllDbAppsIncludeLost), so the scan itself can change storage even before any
            // reload.
            val allDbItems = getAllDbAppsIncludeLost(launcher)
            lostDesktopMemItems.addAll(getAllAppsLostInDesktop(launcher, allPmsApps, allTopApps, allDbItems))
            if (!IconLostDetector.isLostCheckAvailable(launcher, "ViewLostCheck")) {
                LogUtils.i("ViewLostCheck", "detectLostAppsAndForceReload isLostCheckAvailable false, recoverdatas return")
                return false
            }
            // A single lost entry in either list triggers a full reload of the model instead of a
            // targeted restore.
            if (lostBgAllAppsMemAppPkgs.isNotEmpty() || lostDesktopMemItems.isNotEmpty()) {
                LogUtils.i(
                    "ViewLostCheck",
                    "detectLostAppsAndForceReload forceReload! lostBgAllAppsMemAppPkgs:" + lostBgAllAppsMemAppPkgs
                            + ", lostDesktop View AppItems:" + lostDesktopMemItems
                )
                // RestoreStateHelper is told right after the reload is requested, so its recover
                // state matches the reload that has just started.
                LauncherAppState.INSTANCE.get(launcher).getModel().forceReload()
                RestoreStateHelper.onLayoutLoadStartFromRecover()
            }
            // The event uses the backup-restore means and counts only the desktop list.
            // statsAppRecover sends nothing when that list is empty.
            statsAppRecover(launcher, RECOVER_MEANS_LOST_DETECT_BACKUP_RESTORE, lostDesktopMemItems)
            return true
        } catch (e: Throwable) {
            CallerLogUtils.logError("detectLostAppsAndForceReload e:", "ViewLostCheck", e)
        }
        return false
    }

    /**
     * Repairs item by item. Detection runs on the calling thread, then restoreLostApps is run on
     * MODEL_EXECUTOR while the caller waits. It returns true once that hand-off finishes without
     * throwing, and false for a null launcher or any error.
     */
    @JvmStatic
    fun detectLostAppsAndRestore(launcher: Launcher?): Boolean {
        if (launcher == null) {
            return false
        }
        try {
            val lostBgAllAppsMemAppPkgs = ArrayList<Pair<String, UserHandle>>()
            val lostDesktopMemAppPkgs = LinkedHashMap<UserHandle, MutableList<String>>()
            val lostDesktopMemAppItems = ArrayList<ItemInfo>()
            val lostDesktopDbAppItems = ArrayList<ItemInfo>()
            val lostDesktopViewAppItems = ArrayList<ItemInfo>()
            val lostGroupMemAppItems = ArrayList<ItemInfo>()

            // step 1 : getAllPmsApps
            val allPmsApps = getAllPmsApps(launcher)

            // step 1 : getAllTopApps
            val allTopApps = getAllTopApps(launcher)

            // step 2 : get all packages that lost in bg all apps list
            lostBgAllAppsMemAppPkgs.addAll(getAllPkgsLostInBgAllAppsList(launcher, allPmsApps, allTopApps))

            // step 3.1 : query all item in database
            val allDbItems = getAllDbAppsIncludeLost(launcher)

            // step 3.2 : get all apps lost in desktop
            val lostApps = getAllAppsLostInDesktop(launcher, allPmsApps, allTopApps, allDbItems)

            // step 4 : classify each lost apps
            lostApps.forEach { app ->
                detectLostApp(
                    launcher,
                    RECOVER_MEANS_LOST_DETECT_NORMAL,
                    lostDesktopMemAppPkgs,
                    lostDesktopMemAppItems,
                    lostDesktopDbAppItems,
                    lostDesktopViewAppItems,
                    lostGroupMemAppItems,
                    allDbItems,
                    app
                )
            }

            // step 5 : do restore
            val restoreRunnable = Runnable {
                // The lists are captured by the runnable, so they must not be changed after this
                // point. restoreLostApps reads them again later inside its model update task.
                restoreLostApps(
                    launcher,
                    lostBgAllAppsMemAppPkgs,
                    lostDesktopMemAppPkgs,
                    lostDesktopMemAppItems,
                    lostDesktopDbAppItems,
                    lostDesktopViewAppItems,
                    lostGroupMemAppItems
                )
            }
            // Blocks the caller until the executor has run the runnable or the wait ends. The wait
            // result is not checked, and true is returned either way.
            OplusExecutors.MODEL_EXECUTOR.executeBlockWait(restoreRunnable, 30)

            return true
        } catch (e: Throwable) {
            CallerLogUtils.logError("detectLostAppsAndRestore e:", "ViewLostCheck", e)
        }
        return false
    }

    /**
     * Sorts one lost app by where it still exists. Not in memory and not in the database: its
     * package goes into the per-user package map. Only in the database: the database item goes
     * into the in-memory list. Only in memory: the memory item goes into the database list. In
     * memory and also in the database, or with no database map given: only the view is missing.
     * The statistics event for this app is sent at the end, even if a step threw.
     */
    private fun detectLostApp(
        launcher: Launcher,
        recoverMeans: String,
        lostDesktopMemAppPkgs: MutableMap<UserHandle, MutableList<String>>,
        lostDesktopMemAppItems: MutableList<ItemInfo>,
        lostDesktopDbAppItems: MutableList<ItemInfo>,
        lostDesktopViewAppItems: MutableList<ItemInfo>,
        lostGroupMemAppItems: MutableList<ItemInfo>,
        allDbItems: Map<App, ItemInfo>?,
        app: App
    ) {
        // Usually holds one entry. It holds two when an app is both sorted above and found missing
        // from its folder or stack.
        val allRecoverApps = ArrayList<App>()
        try {
            // step 1 : if found app in mem
            var itemInfo: ItemInfo? = ViewLostCheckUtils.findAppInBgDataModel(launcher, app.componentName, app.user)
            // When allDbItems is null, as it is from getSearchAppList, the first three branches
            // can never match. Only the in-memory case can apply, and an app found nowhere is left
            // out.
            if (itemInfo == null && allDbItems != null && !allDbItems.contains(app)) {
                // step 2 : if not found it in BgDataModel, add to lostDesktopMemAppPkgs
                val pkg = app.componentName.packageName
                if (pkg != null) {
                    // A package is recorded once per user even when several of its activities are
                    // lost. For example, two lost activities of one package for user 0 give one
                    // entry and one recovered app, because the second is skipped by the contains
                    // check.
                    if (lostDesktopMemAppPkgs[app.user] == null) {
                        lostDesktopMemAppPkgs[app.user] = ArrayList()
                    }
                    if (!lostDesktopMemAppPkgs[app.user]!!.contains(pkg)) {
                        lostDesktopMemAppPkgs[app.user]!!.add(pkg)
                        allRecoverApps.add(app)
                    }
                }
            } else if (itemInfo == null && allDbItems != null && allDbItems.contains(app)) {
                // step 3 : if found it in db but not in BgDataModel
                itemInfo = allDbItems[app]
                itemInfo?.let {
                    // step 3.1 : add to lostDesktopMemAppItems
                    lostDesktopMemAppItems.add(it)
                    allRecoverApps.add(app)
                }
            } else if (itemInfo != null && allDbItems != null && !allDbItems.contains(app)) {
                // step 4 : if found it in BgDataModel but not in db
                // step 4.1 : add to lostDesktopDbAppItems
                lostDesktopDbAppItems.add(itemInfo)
                allRecoverApps.add(app)
            } else if (itemInfo != null) {
                // step 5 : if found it in BgDataModel and db
                // step 5.1 : add to lostDesktopViewAppItems
                lostDesktopViewAppItems.add(itemInfo)
                allRecoverApps.add(app)
            }
            try {
                // check whether the item is missing from its group
                itemInfo?.let {
                    // Any container other than the desktop or hotseat is treated as a group id (a
                    // folder or stack) and looked up in BgDataModel.
                    if (it.container != LauncherSettings.Favorites.CONTAINER_DESKTOP &&
                        it.container != LauncherSettings.Favorites.CONTAINER_HOTSEAT
                    ) {
                        val groupInfo = ViewLostCheckUtils.findGroupInBgDataModel(launcher, it.container)
                        if (ViewLostCheckUtils.findItemFromGroup(it, groupInfo) == null) {
                            // item not found in its group
                            lostGroupMemAppItems.add(it)
                            allRecoverApps.add(app)
                        }
                    }
                }
            } catch (e: Throwable) {
                LogUtils.e("ViewLostCheck", "detectLostGroupApp e:$e")
            }
        } catch (e: Throwable) {
            DebugLog2.logError("detectLostApp e:", "ViewLostCheck", e)
        }
        // Runs even when nothing matched, but statsAppRecover sends nothing for an empty list.
        statsAppRecover(launcher, recoverMeans, allRecoverApps)
    }

    /**
     * Does all changes inside one model update task, so they run in order with other model work.
     * It handles all-apps packages, per-user packages, memory items, database items and group
     * items, in that order. A rebind is requested only when some item list, rather than only a
     * package list, is non-empty.
     */
    private fun restoreLostApps(
        launcher: Launcher,
        lostBgAllAppsMemAppPkgs: List<Pair<String, UserHandle>>,
        lostDesktopMemAppPkgs: MutableMap<UserHandle, MutableList<String>>,
        lostDesktopMemAppItems: List<ItemInfo>,
        lostDesktopDbAppItems: List<ItemInfo>,
        lostDesktopViewAppItems: List<ItemInfo>,
        lostGroupMemAppItems: List<ItemInfo>
    ) {
        launcher.getModel().enqueueModelUpdateTask(object : BaseModelUpdateTask() {
            override fun execute(app: LauncherAppState, dataModel: BgDataModel, apps: AllAppsList) {
                try {
                    // Snapshot of apps.added taken before any package is added, so the entries
                    // this pass creates can be separated out afterwards.
                    val allAppsLists = ArrayList<AppInfo>(apps.added)

                    // add new apps into allAppsList
                    lostBgAllAppsMemAppPkgs.forEach { (pkg, user) ->
                        LogUtils.d(
                            "ViewLostCheck", "restoreLostApps, bgAllAppsMemPkgs lost user:$user; pkg:$pkg"
                        )
                        // Called once per pair. When several activities of one package are lost,
                        // the same package can be added more than once.
                        apps.addPackage(launcher, pkg, user)
                    }

                    // calculate newAdds
                    val newAdds = ArrayList<AppInfo>(apps.added)
                    // newAdds keeps only the entries that were not in the snapshot. For example,
                    // if added held [A] and addPackage added B and C, added is [A,B,C] and newAdds
                    // is [B,C].
                    newAdds.removeAll(allAppsLists.toSet())

                    // load icons and bind the newly added apps
                    if (lostBgAllAppsMemAppPkgs.isNotEmpty() && newAdds.isNotEmpty()) {
                        // restore the added list
                        apps.added.clear()
                        apps.added.addAll(allAppsLists)

                        OplusPackageUpdatedTask.loadTitleAndIconIfNeeded(launcher, newAdds)
                        scheduleCallbackTask { callbacks -> callbacks.bindAppsAddedOrUpdated(newAdds) }
                    }

                    // step 2 : restore lost apps into BgDataModel
                    if (lostDesktopMemAppPkgs.isNotEmpty()) {
                        lostDesktopMemAppPkgs.forEach { (user, pkgs) ->
                            if (pkgs.isNotEmpty()) {
                                // step 2.1 : bind lostDesktopMemPkgs
                                LogUtils.d(
                                    "ViewLostCheck", "restoreLostApps, desktopMemPkgs lost user:$user; pkgs:$pkgs"
                                )
                                // Each user gets its own package task, queued behind the current
                                // one, so these packages are processed after this task returns.
                                launcher.getModel().enqueueModelUpdateTask(
                                    OplusPackageUpdatedTask(
                                        1,
                                        user, *pkgs.toTypedArray()
                                    )
                                )
                            }
                        }
                    }
                    if (lostDesktopMemAppItems.isNotEmpty()) {
                        // step 2.2 : bind lostDesktopMemItems
                        lostDesktopMemAppItems.forEach {
                            LogUtils.d(
                                "ViewLostCheck", "restoreLostApps, desktopMemItems lost mem:$it"
                            )
                            // Only WorkspaceItemInfo items have their title and icon loaded before
                            // they are added. Other item types are added as they are.
                            if (it is WorkspaceItemInfo) {
                                // load title and icon for the restored item
                                LauncherAppState.getInstance(launcher).iconCache.getTitleAndIcon(
                                    it, false
                                )
                            }
                            dataModel.addItem(launcher, it, true)
                        }
                    }
                    // Writing to the database needs the Oplus writer. If modelWriter is any other
                    // type, these items are silently not written back.
                    if (lostDesktopDbAppItems.isNotEmpty() && GenericUtils.isInstanceof(
                            modelWriter, OplusModelWriter::class.java
                        )
                    ) {
                        // step 2.3 : bind lostDesktopDbItems
                        LogUtils.d(
                            "ViewLostCheck", "restoreLostApps, desktopDbItems lost dbs.size:" + lostDesktopDbAppItems.size + ", " + lostDesktopDbAppItems
                        )
                        (modelWriter as OplusModelWriter).addItems(
                            launcher, lostDesktopDbAppItems, true
                        )
                    }
                    if (lostGroupMemAppItems.isNotEmpty()) {
                        // step 2.5 : bind lostGroupMemItems
                        addGroupContentRunInMain(dataModel, lostGroupMemAppItems)
                    }
                    // The package lists are not part of this test. They are bound through
                    // bindAppsAddedOrUpdated and the package tasks, while the item lists need a
                    // full rebind of callbacks to show up.
                    if (lostDesktopMemAppItems.isNotEmpty() || lostDesktopDbAppItems.isNotEmpty()
                                || lostDesktopViewAppItems.isNotEmpty() || lostGroupMemAppItems.isNotEmpty()) {
                        rebindCallbacksRunInMain(launcher)
                        RestoreStateHelper.onRebindStartFromRecover()
                    }
                } catch (e: Throwable) {
                    DebugLog2.logError("restoreLostApps e:", "ViewLostCheck", e)
                }
            }
        })
    }

    /**
     * Puts each item back into its folder or stack in BgDataModel on the main thread. The item's
     * container id chooses the group, and StackUtils decides whether it is a stack or a folder.
     * The try only covers the posting of the block, because the block itself runs later on the
     * main thread.
     */
    internal fun addGroupContentRunInMain(
        dataModel: BgDataModel,
        lostGroupMemAppItems: List<ItemInfo>
    ) {
        try {
            Executors.MAIN_EXECUTOR.execute {
                lostGroupMemAppItems.forEach {
                    val isStackItem = StackUtils.Views.isStackItem(it)
                    LogUtils.d(
                        "ViewLostCheck",
                        "restoreLostApps, isStackItem:" + isStackItem + ", groupMemItems lost mem:$it"
                    )
                    val container: IGroupInfo = if (isStackItem) {
                        // findOrMake returns the existing group for that container id, or makes a
                        // new one. The !! assumes it never returns null.
                        dataModel.findOrMakeStack(it.container)!!
                    } else {
                        dataModel.findOrMakeFolder(it.container)!!
                    }
                    container.add(it, false, true)
                }
            }
        } catch (e: Throwable) {
            DebugLog2.logError("addGroupContentRunInMain e:", "ViewLostCheck", e)
        }
    }

    /**
     * Posts a full rebindCallbacks to the main thread. It runs after any group changes already
     * posted by addGroupContentRunInMain, because both go through the same executor.
     */
    internal fun rebindCallbacksRunInMain(launcher: Launcher) {
        try {
            Executors.MAIN_EXECUTOR.execute {
                LogUtils.d("ViewLostCheck", "restoreLostApps, desktopViewItems lost items")
                launcher.getModel().rebindCallbacks()
            }
        } catch (e: Throwable) {
            DebugLog2.logError("rebindCallbacksRunInMain e:", "ViewLostCheck", e)
        }
    }

    /**
     * Looks up the desktop view for a component and user in the current Launcher. The Launcher may
     * be null here, and that is passed on to findAppInDesktop as is.
     */
    @JvmStatic
    fun detectLostView(cn: ComponentName?, user: UserHandle?, tag: String): View? {
        return ViewLostCheckUtils.findAppInDesktop(getLauncher(), cn, user, tag)
    }

    private fun bindItemsRunInMain(
        launcher: Launcher,
        tag: String,
        desktopViewItems: List<ItemInfo>
    ) {
        try {
            Executors.MAIN_EXECUTOR.execute {
                LogUtils.d(
                    "ViewLostCheck",
                    "restoreLostApps, desktopViewItems lost $tag:size:${desktopViewItems.size}, $desktopViewItems"
                )
                launcher.bindItems(desktopViewItems, false)
            }
        } catch (e: Throwable) {
            DebugLog2.logError("bindItemsRunInMain e:", "ViewLostCheck", e)
        }
    }

    private fun getLauncher(): Launcher? {
        return mLauncherRef?.get()
    }

    /**
     * Forces a full model reload as soon as the backup-restore check reports at least one lost
     * view. A null or empty SparseArray does nothing.
     */
    @JvmStatic
    fun forceReloadIfViewLost(
        context: Context,
        lostViewItemList: SparseArray<BackupRestoreContract.BackupItemInfo>?
    ) {
        if (lostViewItemList != null && lostViewItemList.size() != 0) {
            LogUtils.d("ViewLostCheck", "forceReloadIfViewLost forceReload!")
            LauncherAppState.INSTANCE.get(context).getModel().forceReload()
            RestoreStateHelper.onLayoutLoadStartFromRecover()
        }
    }

    /**
     * Builds a WorkspaceItemInfo from raw database column values. If any setter throws, the error
     * is logged and the partly filled item is still returned, never null.
     */
    @JvmStatic
    fun generateDbAppInfo(
        id: Int,
        title: String?,
        intent: Intent?,
        container: Int,
        screenId: Int,
        cellX: Int,
        cellY: Int,
        vCellX: Int,
        vCellY: Int,
        itemType: Int,
        iconPackage: String?,
        iconResource: String?,
        restored: Int,
        user: UserHandle?,
        rank: Int
    ): WorkspaceItemInfo {
        val info = WorkspaceItemInfo()
        try {
            // An empty or null title becomes "" instead of being trimmed.
            info.title = if (TextUtils.isEmpty(title)) "" else Utilities.trim(title)
            info.itemType = itemType
            // A null user means the user of the current process.
            info.user = user ?: Process.myUserHandle()
            info.intent = intent
            // The icon resource is set only when at least one of the package or the resource name
            // is non-empty. Otherwise it is left at its default.
            if (!TextUtils.isEmpty(iconPackage) || !TextUtils.isEmpty(iconResource)) {
                info.iconResource = Intent.ShortcutIconResource().also {
                    it.packageName = iconPackage
                    it.resourceName = iconResource
                }
            }
            info.status = restored
            info.rank = rank
            info.id = id
            info.container = container
            info.screenId = screenId
            info.setCellXYAndAnother(cellX, cellY, vCellX, vCellY)
        } catch (e: Throwable) {
            CallerLogUtils.logError("generateDbAppInfo e:", "ViewLostCheck", e)
        }
        return info
    }

    /**
     * Returns apps that should be on the workspace but have no view there. The rule depends on the
     * launcher mode. In the normal mode, every app from the package manager and every top app is
     * checked with checkAndAddApps. In drawer mode, only database entries that the package manager
     * also knows are checked. Errors leave the list with whatever it held at that point.
     */
    private fun getAllAppsLostInDesktop(
        launcher: Launcher,
        allPmsApps: List<AppInfo>,
        allTopApps: List<App>,
        allDbItems: Map<App, ItemInfo>?
    ): List<App> {
        val allLostApp = ArrayList<App>()
        val iconToLauncherManager = CanAddIconToLauncherManager.getInstance()
        try {
            if (!LauncherModeManager.getInstance().isInDrawerMode) {
                // normal mode
                // step 1 : check all pms apps
                allPmsApps.forEach {
                    val app = App(it.componentName, it.user)
                    checkAndAddApps(
                        launcher,
                        app,
                        allLostApp,
                        allDbItems,
                        iconToLauncherManager
                    )
                }
                // step 2 : check all top apps
                allTopApps.forEach {
                    val app = it
                    checkAndAddApps(
                        launcher,
                        app,
                        allLostApp,
                        allDbItems,
                        iconToLauncherManager
                    )
                }
            } else {
                // drawer mode
                // trans pms apps to Map
                val pmsMap: MutableMap<Pair<ComponentName?, UserHandle?>, AppInfo> =
                    LinkedHashMap()
                allPmsApps.forEach { pmsMap[Pair(it.componentName, it.user)] = it }
                // db apps known to pms but missing from desktop are lost
                allDbItems!!.keys.forEach {
                    val cn = it.componentName
                    val user = it.user
                    if (pmsMap.contains(Pair(cn, user))) {
                        val app = ViewLostCheckUtils.findAppInDesktop(
                            launcher,
                            it.componentName,
                            it.user,
                            "ViewLostCheck"
                        )
                        if (app == null) {
                            allLostApp.add(it)
                        }
                    }
                }
            }
        } catch (e: Throwable) {
            CallerLogUtils.logError("getAllAppsLostInDesktop e:", "ViewLostCheck", e)
        }
        LogUtils.toFile(
            "ViewLostCheck", "getAllAppsLostInDesktop lostDesktopApps.size:"
                    + allLostApp.size + ", " + allLostApp
        )
        return allLostApp
    }

    /**
     * Adds the app to allLostApp when it has no view on the desktop. Packages that may add icons
     * to the launcher count as lost only when the database holds them, and every other package
     * counts as lost as soon as its view is missing. For example, with no view and a null
     * allDbItems, a package on the can-add list is skipped, while any other package is added.
     */
    private fun checkAndAddApps(
        launcher: Launcher,
        app: App,
        allLostApp: ArrayList<App>,
        allDbItems: Map<App, ItemInfo>?,
        iconToLauncherManager: CanAddIconToLauncherManager
    ) {
        val view = ViewLostCheckUtils.findAppInDesktop(
            launcher,
            app.componentName,
            app.user,
            "ViewLostCheck"
        )
        if (view != null) {
            // this app exist in desktop
            return
        }
        // step 1 : judge whether this package's icon can be added to launcher
        val pkg = app.componentName?.packageName
        if (iconToLauncherManager.isCanAddIconToLauncherPkg(pkg)) {
            // step 1.1 : only treat it as lost when the db contains it
            if (allDbItems?.contains(app) == true) {
                LogUtils.i("ViewLostCheck", "checkAndAddApps, pkg=$pkg")
                allLostApp.add(app)
            }
        } else {
            // step 2 : other apps missing from desktop are lost
            allLostApp.add(app)
        }
    }

    /**
     * Reads what is in the favorites database now, keyed by App.
     */
    private fun getAllDbApps(launcher: Launcher): Map<App, ItemInfo> {
        return LauncherDBUtils.queryDbExistItemApps(launcher)
    }

    /**
     * Returns the union of the items in the database and the items that only existed in
     * BgDataModel and were written back during this call. If something throws before the merge, it
     * returns an empty map.
     */
    private fun getAllDbAppsIncludeLost(launcher: Launcher): Map<App, ItemInfo> {
        val allDbItems: MutableMap<App, ItemInfo> = LinkedHashMap()
        try {
            // step 1 : all items in db
            val allDbExitedApps: MutableMap<App, ItemInfo> = LinkedHashMap()
            allDbExitedApps.putAll(getAllDbApps(launcher))

            // step 2 : find items in BgDataModel lost from db and write them back
            val allDbLostApps: MutableMap<App, ItemInfo> = LinkedHashMap()
            // Runs on MODEL_EXECUTOR, the thread that owns BgDataModel, and the caller waits for
            // it below.
            val restoreLostDbRunnable = Runnable {
                try {
                    val lostDbs = ViewLostCheckUtils.findLostDbAppsInBgDataModel(launcher, allDbExitedApps)
                    lostDbs?.let { lostDbApps ->
                        val modelWriter = LauncherAppState.getInstance(launcher).model.getWriter(
                            false,
                            false,
                            null
                        )
                        if (GenericUtils.isInstanceof(modelWriter, OplusModelWriter::class.java)) {
                            // 1. write lost items back to db
                            val lostAppList = ArrayList<ItemInfo>()
                            lostAppList.addAll(lostDbApps)
                            val currLauncherMode = LauncherModeManager.getInstance().curLauncherMode
                            // These are ids of lost items that already exist in storage for the
                            // current launcher mode. Those items are left out of the write so that
                            // an id is not inserted twice.
                            val existIds = LauncherDBUtils.getLostAppItemIds(
                                launcher,
                                lostDbApps,
                                currLauncherMode
                            )
                            existIds?.let {
                                lostAppList.removeIf { lostDbItem ->
                                    // skip items whose ids already exist
                                    existIds.contains(lostDbItem.id)
                                }
                            }
                            LogUtils.toFile(
                                "ViewLostCheck",
                                "getAllDbAppsIncludeLost restoreLostDbApps, lost dbs.size:"
                                        + lostDbApps.size + ", " + lostDbApps + ", existIds.size:" + existIds?.size + ", existIds:" + Arrays.toString(
                                    existIds
                                )
                            )
                            (modelWriter as OplusModelWriter).addItems(
                                launcher,
                                lostAppList,
                                true
                            )

                            // 2. remember restored items
                            lostDbApps.forEach {
                                it.targetComponent?.let { cn ->
                                    allDbLostApps[App(cn, it.user)] = it
                                }
                            }
                        }
                    }
                } catch (e: Throwable) {
                    DebugLog2.logError("getAllDbAppsIncludeLost findLostDbAppsInBgDataModel e:", "ViewLostCheck", e)
                }
            }
            // allDbLostApps is filled on the executor thread and read here only after the wait
            // returns.
            val executeResult = OplusExecutors.MODEL_EXECUTOR.executeBlockWait(restoreLostDbRunnable, 15)
            LogUtils.d("ViewLostCheck", "getAllDbAppsIncludeLost findLostDbAppsInBgDataModel result: " + executeResult + ", size: " + allDbLostApps.size)
            allDbItems.let {
                // Database entries go in first and restored entries second, so on a matching App
                // key the value from BgDataModel replaces the database one.
                it.putAll(allDbExitedApps)
                it.putAll(allDbLostApps)
            }
        } catch (e: Throwable) {
            DebugLog2.logError("getAllDbAppsIncludeLost e:", "ViewLostCheck", e)
        }
        LogUtils.toFile(
            "ViewLostCheck",
            "getAllDbAppsIncludeLost: allDbAppItems.size:" + allDbItems.size + ", allBgDataModel.size:" + launcher.model?.mBgDataModel?.itemsIdMap?.size()
        )
        return allDbItems
    }

    /**
     * Expands each configured top package into its launchable activities for the current user and
     * for every clone user in MultiAppManager. Activities filtered out by isPackageShouldShow are
     * dropped, and a package with no activities adds nothing.
     */
    private fun getAllTopApps(context: Context): List<App> {
        val allTopApps = ArrayList<App>()
        try {
            if (mTopApps != null) {
                mTopApps!!.forEach { pkg ->
                    // for current user
                    val currUserTopApps =
                        getPackageAppList(context, pkg, Process.myUserHandle())
                    allTopApps.addAll(currUserTopApps)

                    // for added multi user
                    MultiAppManager.getInstance()?.addedMultiAppMap?.keys?.forEach {
                        val multiAppUserHandle =
                            MultiAppManager.getInstance().getUserHandleById(it)
                        val multiUserTopApps = getPackageAppList(context, pkg, multiAppUserHandle)
                        allTopApps.addAll(multiUserTopApps)
                    }
                }
            }
        } catch (e: Throwable) {
            CallerLogUtils.logError("getAllTopApps e:", "ViewLostCheck", e)
        }
        LogUtils.toFile("ViewLostCheck", "getAllTopApps: allTopAppList.size:" + allTopApps.size)
        return allTopApps
    }

    /**
     * Loads all launchable activities the way the loader task does, then keeps only those that
     * isPackageShouldShow accepts. Any failure gives an empty or partial list instead of an
     * exception.
     */
    @JvmStatic
    fun getAllPmsApps(context: Context): List<AppInfo> {
        val allPmsApps = ArrayList<AppInfo>()
        try {
            val appState = LauncherAppState.getInstance(context)
            val userManager = appState.context.getSystemService(
                UserManager::class.java
            )
            val appFilter = OplusAppFilter.newInstance(context)
            val rdm = DeepProtectedAppsManager.getInstance(context)
            val launcherAppsCompat = OplusLauncherAppsCompat.getInstance(context)
            val launcherModel = appState.model as OplusLauncherModel
            val manager: NewUpdatedAppsManager = launcherModel.getNewUpdatedAppsManager()
            // The new or updated package names are loaded first because the manager is handed to
            // loadAllAppsInner, which runs right after.
            manager.loadNewUpdatedAppPkgNames()
            val iconCache = appState.iconCache
            val loadAllAppsInner = OplusBaseLoaderTask.loadAllAppsInner(
                context,
                userManager,
                appFilter,
                launcherAppsCompat,
                null,
                manager,
                null
            )
            loadAllAppsInner.forEach {
                // loadAllAppsInner returns pairs, and only the AppInfo lists in second are used,
                // flattened into one list.
                it.second.forEach { info ->
                    if (ViewLostCheckUtils.isPackageShouldShow(
                            context,
                            info.componentName,
                            info.user
                        )
                    ) {
                        allPmsApps.add(info)
                    }
                }
            }
        } catch (e: Throwable) {
            CallerLogUtils.logError("getAllPmsApps e:", "ViewLostCheck", e)
        }
        return allPmsApps
    }

    /**
     * Returns (package, user) pairs for apps that the package manager or the top list knows but
     * that are missing from the in-memory all-apps list. Packages hidden only in the drawer are
     * not counted.
     */
    private fun getAllPkgsLostInBgAllAppsList(
        launcher: Launcher,
        allPmsApps: List<AppInfo>,
        allTopApps: List<App>
    ): MutableList<Pair<String, UserHandle>> {
        val lostBgAllAppsPkgs = ArrayList<Pair<String, UserHandle>>()
        val isFirstLoadWithBackupRestore = LauncherSharedPrefs.getLauncherPrefs(launcher)
            .getBoolean("not_reload_extra_flag", false)
        // When isNotDetectLostApps is true and the pref is still false, this call sets the pref
        // and returns empty without checking. Every later call finds the pref set and runs the
        // full check.
        if (AppFeatureUtils.isNotDetectLostApps() && !isFirstLoadWithBackupRestore) {
            // lost detection is disabled: skip this check once and set the flag
            LogUtils.toFile(
                "ViewLostCheck",
                "getAllPkgsLostInBgAllAppsList lostBgAllAppsPkgs failed, because is load extra workspace xml!"
            )
            LauncherSharedPrefs.getLauncherPrefs(launcher).edit().putBoolean(
                "not_reload_extra_flag",
                true
            ).apply()
            return lostBgAllAppsPkgs
        }
        val allBgAllAppsList = launcher.model?.mBgAllAppsList?.data?.size
        LogUtils.toFile("ViewLostCheck", "getAllBgAllAppsList: allBgAllAppsList.size:$allBgAllAppsList")
        try {
            val appFilter =
                OplusAppFilter.getInstanceNoCreate() ?: OplusAppFilter.newInstance(launcher)
            allPmsApps.forEach {
                val pkg = it.componentName?.packageName
                // A package shown on the workspace but hidden in the drawer is expected to be
                // absent from the all-apps list, so it is not reported.
                val isExpectedLost = isExpectedAbsentFromBgAllAppsList(appFilter, pkg)
                if (!isExpectedLost) {
                    val inBgAllApps =
                        ViewLostCheckUtils.findAppInBgAllAppsList(
                            launcher,
                            it.componentName,
                            it.user
                        )
                    // One pair is added per activity, so a package with two missing activities
                    // shows up twice.
                    if (inBgAllApps == null && pkg != null) {
                        lostBgAllAppsPkgs.add(Pair(pkg, it.user))
                    }
                }
            }
            allTopApps.forEach {
                val pkg = it.componentName.packageName
                val isExpectedLost = isExpectedAbsentFromBgAllAppsList(appFilter, pkg)
                if (!isExpectedLost) {
                    val inBgAllApps =
                        ViewLostCheckUtils.findAppInBgAllAppsList(launcher, it.componentName, it.user)
                    if (inBgAllApps == null && pkg != null) {
                        lostBgAllAppsPkgs.add(Pair(pkg, it.user))
                    }
                }
            }
        } catch (e: Throwable) {
            CallerLogUtils.logError("getAllPkgsLostInBgAllAppsList e:", "ViewLostCheck", e)
        }
        LogUtils.toFile(
            "ViewLostCheck", "getAllPkgsLostInBgAllAppsList lostBgAllAppsPkgs.size:"
                    + lostBgAllAppsPkgs.size + ", " + lostBgAllAppsPkgs
        )
        return lostBgAllAppsPkgs
    }

    /**
     * Must run before the detection entry points are used, because it sets both the Launcher
     * reference and the top-package list. The owner is cast to Launcher, so this observer may only
     * be registered on a Launcher.
     */
    override fun onCreate(owner: LifecycleOwner) {
        val launcher = owner as Launcher
        setLauncher(launcher)
        mTopApps = launcher.resources.getStringArray(R.array.top_apps_for_icon_lost)
    }

    /**
     * Clearing the reference makes later calls return early with false, null or an empty list.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        setLauncher(null)
    }

    private fun setLauncher(launcher: Launcher?) {
        mLauncherRef = if (launcher == null) null else WeakReference(launcher)
    }

    /**
     * Resolves a package's launchable activities for one user and keeps those that
     * isPackageShouldShow accepts. On error it returns the entries collected so far.
     */
    private fun getPackageAppList(
        context: Context,
        pkgName: String,
        user: UserHandle
    ): List<App> {
        val packageAppList = ArrayList<App>()
        try {
            val oplusLauncherAppsCompat = OplusLauncherAppsCompat.getInstance(context)
            val list = oplusLauncherAppsCompat.getLauncherAppsActivityList(pkgName, user)
            list.forEach {
                if (ViewLostCheckUtils.isPackageShouldShow(context, it.componentName, user)) {
                    packageAppList.add(App(it.componentName, user))
                }
            }
        } catch (e: Throwable) {
            CallerLogUtils.logError("getPackageAppList e:", "ViewLostCheck", e)
        }
        return packageAppList
    }

    /**
     * Filters search results down to apps that can be located. For packages with icons added by
     * the user, an icon or shortcut container, or being in a folder, is enough.
     */
    private fun getSearchApps(launcher: Launcher, searchItemInfoList: List<FindItemInfo>): List<FindItemInfo> {
        val searchAppList = ArrayList<FindItemInfo>()
        try {
            for (item in searchItemInfoList) {
                val cn = ComponentName(item.mPackageName, item.mClassName)
                val user = UserHandle(item.mUserId)
                if (IconUtils.isUserAddedIcon(launcher, item.mPackageName)) {
                    if (IconUtils.hasIconOrShortcutContainer(item.mPackageName) ||
                        IconUtils.isPackageInAnyFolder(item.mPackageName)
                    ) {
                        searchAppList.add(item)
                    }
                } else if (ViewLostCheckUtils.isPackageShouldShow(launcher, cn, user) &&
                    ViewLostCheckUtils.findAppInBgAllAppsList(launcher, cn, user) != null
                    || ViewLostCheckUtils.findWorkspaceShortcutSupportLocate(launcher, cn, user)
                ) {
                    searchAppList.add(item)
                }
            }
        } catch (e: Throwable) {
            CallerLogUtils.logError("getSearchApps e:", "ViewLostCheck", e)
        }
        LogUtils.toFile("ViewLostCheck", "getSearchApps: searchAppList.size:" + searchAppList.size)
        return searchAppList
    }

    /**
     * Applies the desktop-loss rules to search results for a single user. With a null allDbItems,
     * as from getSearchAppList, the drawer branch finds nothing. The normal branch then reports
     * only packages outside the can-add-icon list, since checkAndAddApps needs a database hit for
     * the others.
     */
    private fun getSearchAppsLostInDesktop(
        launcher: Launcher,
        searchAppList: List<FindItemInfo>,
        allDbItems: Map<App, ItemInfo>?,
        user: UserHandle
    ): List<App> {
        val allLostApp = ArrayList<App>()
        val iconToLauncherManager = CanAddIconToLauncherManager.getInstance()
        try {
            if (!LauncherModeManager.getInstance().isInDrawerMode) {
                // normal mode
                // step 1 : check all search apps
                searchAppList.forEach {
                    val pkg = it.mPackageName
                    val className = it.mClassName
                    // Search items without a package or class name are skipped, since no
                    // ComponentName can be built from them.
                    if (pkg != null && className != null) {
                        val app = App(ComponentName(pkg, className), user)
                        checkAndAddApps(
                            launcher,
                            app,
                            allLostApp,
                            allDbItems,
                            iconToLauncherManager
                        )
                    }
                }
            } else {
                // drawer mode
                searchAppList.forEach {
                    val pkg = it.mPackageName
                    val className = it.mClassName
                    if (pkg != null && className != null) {
                        val app = App(ComponentName(pkg, className), user)
                        allDbItems?.keys?.let { all ->
                            if (all.contains(app)) {
                                // step 2.1 : if found it in db but not in desktop
                                val desktopApp = ViewLostCheckUtils.findAppInDesktop(
                                    launcher,
                                    app.componentName,
                                    app.user,
                                    "ViewLostCheck"
                                )
                                if (desktopApp == null) {
                                    // step 2.2 : this icon is lost in desktop
                                    allLostApp.add(app)
                                }
                            }
                        }
                    }
                }
            }
        } catch (e: Throwable) {
            CallerLogUtils.logError("getSearchAppsLostInDesktop e:", "ViewLostCheck", e)
        }
        LogUtils.toFile(
            "ViewLostCheck", "getSearchAppsLostInDesktop lostDesktopApps.size:"
                    + allLostApp.size + ", " + allLostApp
        )
        return allLostApp
    }

    /**
     * Same check as getAllPkgsLostInBgAllAppsList, but run over search results, with every result
     * given the one user passed in.
     */
    private fun getSearchPkgsLostInBgAllAppsList(
        launcher: Launcher,
        searchAppList: List<FindItemInfo>,
        user: UserHandle
    ): MutableList<Pair<String, UserHandle>> {
        val lostBgAllAppsPkgs = ArrayList<Pair<String, UserHandle>>()
        try {
            val appFilter =
                OplusAppFilter.getInstanceNoCreate() ?: OplusAppFilter.newInstance(launcher)
            searchAppList.forEach {
                val pkg = it.mPackageName
                val isExpectedLost = isExpectedAbsentFromBgAllAppsList(appFilter, pkg)
                if (!isExpectedLost) {
                    val inBgAllApps =
                        ViewLostCheckUtils.findAppInBgAllAppsList(
                            launcher,
                            ComponentName(it.mPackageName, it.mClassName),
                            user
                        )
                    if (inBgAllApps == null && pkg != null) {
                        lostBgAllAppsPkgs.add(Pair(pkg, user))
                    }
                }
            }
        } catch (e: Throwable) {
            CallerLogUtils.logError("getSearchPkgsLostInBgAllAppsList e:", "ViewLostCheck", e)
        }
        LogUtils.toFile(
            "ViewLostCheck", "getSearchPkgsLostInBgAllAppsList lostBgAllAppsPkgs.size:"
                    + lostBgAllAppsPkgs.size + ", " + lostBgAllAppsPkgs
        )
        return lostBgAllAppsPkgs
    }

    /**
     * Returns the locatable subset of the search results, and along the way detects and queues the
     * restore of lost icons for the current user. A null input, no registered Launcher, or an
     * error gives an empty list. When the lost check is unavailable, the filtered list comes back
     * with no restore.
     */
    @JvmStatic
    fun getSearchAppList(searchItemInfoList: List<FindItemInfo>?): List<FindItemInfo> {
        if (searchItemInfoList == null) {
            return emptyList()
        }
        val launcher = getLauncher() ?: return emptyList()
        try {
            val user = android.os.Process.myUserHandle()
            val searchAppList = getSearchApps(launcher, searchItemInfoList)
            if (!IconLostDetector.isLostCheckAvailable(launcher, "ViewLostCheck")) {
                LogUtils.i("ViewLostCheck", "getSearchAppList workspace not ready ，" + " return!")
                return searchAppList
            }
            val lostBgAllAppsMemAppPkgs = ArrayList<Pair<String, UserHandle>>()
            val lostDesktopMemAppPkgs = LinkedHashMap<UserHandle, MutableList<String>>()
            val lostDesktopMemAppItems = ArrayList<ItemInfo>()
            val lostDesktopDbAppItems = ArrayList<ItemInfo>()
            val lostDesktopViewAppItems = ArrayList<ItemInfo>()
            val lostGroupMemAppItems = ArrayList<ItemInfo>()
            lostBgAllAppsMemAppPkgs.addAll(
                getSearchPkgsLostInBgAllAppsList(
                    launcher,
                    searchAppList,
                    user
                )
            )
            // A null database map is passed, so no database query is made on this path.
            // detectLostApp can then only mark items that are still in memory.
            val searchLostApps =
                getSearchAppsLostInDesktop(launcher, searchAppList, null, user)
            searchLostApps.forEach {
                detectLostApp(
                    launcher,
                    RECOVER_MEANS_ICON_LOCATION,
                    lostDesktopMemAppPkgs,
                    lostDesktopMemAppItems,
                    lostDesktopDbAppItems,
                    lostDesktopViewAppItems,
                    lostGroupMemAppItems,
                    null,
                    it
                )
            }
            // Called directly on the caller's thread. It only queues a model update task, so the
            // results may not be restored yet when this returns.
            restoreLostApps(
                launcher,
                lostBgAllAppsMemAppPkgs,
                lostDesktopMemAppPkgs,
                lostDesktopMemAppItems,
                lostDesktopDbAppItems,
                lostDesktopViewAppItems,
                lostGroupMemAppItems
            )
            return searchAppList
        } catch (e: Throwable) {
            CallerLogUtils.logError("getSearchAppList e:", "ViewLostCheck", e)
        }
        return emptyList()
    }

    /**
     * Turns restored backup items into App keys for the statistics event. Items whose intent gives
     * no component are dropped.
     */
    @JvmStatic
    fun statsAppRecoverWhenBackupRestore(
        context: Context,
        recoverItemInfos: MutableList<BackupRestoreContract.BackupItemInfo>
    ) {
        try {
            val recoverApps = ArrayList<App>()
            recoverItemInfos.forEach { item ->
                val componentName =
                    LayoutDataLoaderCursor.parseIntentDescription(item.intent)?.component
                val user = UserHandle.of(item.userId)
                if (componentName != null && user != null) {
                    recoverApps.add(App(componentName, user))
                }
            }
            statsAppRecover(context, RECOVER_MEANS_LOST_DETECT_BACKUP_RESTORE, recoverApps)
        } catch (e: Throwable) {
            CallerLogUtils.logError("statsAppRecoverWhenBackupRestore e:", "ViewLostCheck", e)
        }
    }

    /**
     * Skips empty lists, so no event is ever sent with a count of zero.
     */
    private fun statsAppRecover(
        context: Context,
        recoverMeans: String,
        recoverApps: MutableList<App>
    ) {
        try {
            if (recoverApps.isNotEmpty()) {
                statsAppRecover(
                    recoverMeans,
                    recoverApps.size,
                    recoverApps
                )
            }
        } catch (e: Throwable) {
            CallerLogUtils.logError("statsAppRecover e:", "ViewLostCheck", e)
        }
    }

    /**
     * True only when a filter exists, the package name is non-empty, and the filter hides that
     * package in the drawer only. A null filter or a null package gives false.
     */
    private fun isExpectedAbsentFromBgAllAppsList(
        appFilter: OplusAppFilter?,
        pkg: String?
    ): Boolean {
        return appFilter?.let { !pkg.isNullOrEmpty() && it.isHideInDrawerOnly(pkg) } ?: false
    }

    private fun isLostCheckUseDbGuardForPkg(pkg: String?): Boolean {
        return CanAddIconToLauncherManager.getInstance().isCanAddIconToLauncherPkg(pkg)
    }

    /**
     * Debug helper that removes a package's entries so that the detection can be exercised. The
     * flags are passed straight to ViewLostCheckUtils. In drawer mode the all-apps view is cleared
     * first, and the desktop is cleared in every mode.
     */
    private fun testRemoveAppsInfo(
        pkgName: String,
        user: UserHandle,
        onlyRemoveView: Boolean = false,
        onlyRemoveApp: Boolean = false,
        onlyRemoveItem: Boolean = false,
        onlyRemoveDb: Boolean = false,
        removeFromDb: Boolean? = null
    ) {
        try {
            val launcher = getLauncher() ?: return
            val list = getPackageAppList(launcher, pkgName, user)
            list.forEach {
                LogUtils.d("ViewLostCheck", "testRemoveAppsInfo, user:" + it.user + "; cn:" + it.componentName)
                if (LauncherModeManager.getInstance().isInDrawerMode) {
                    ViewLostCheckUtils.removeViewInAllAppsView(
                        launcher,
                        it.componentName,
                        it.user,
                        onlyRemoveView,
                        onlyRemoveApp,
                        removeFromDb
                    )
                }
                ViewLostCheckUtils.removeViewInDesktop(
                    launcher,
                    it.componentName,
                    it.user,
                    onlyRemoveView,
                    onlyRemoveApp,
                    onlyRemoveItem,
                    onlyRemoveDb,
                    removeFromDb
                )
            }
        } catch (e: Throwable) {
            CallerLogUtils.logError("testRemoveAppsInfo e:", "ViewLostCheck", e)
        }
    }

    private fun testRemoveCardsInfo(
        pkgName: String,
        clsName: String,
        user: UserHandle,
        onlyRemoveView: Boolean = false,
        onlyRemoveApp: Boolean = false,
        onlyRemoveItem: Boolean = false,
        onlyRemoveDb: Boolean = false,
        removeFromDb: Boolean? = null
    ) {
        try {
            val launcher = getLauncher() ?: return
            val cards = getPackageCardList(launcher, pkgName, clsName, user)
            cards.forEach {
                LogUtils.d("ViewLostCheck", "testRemoveCardsInfo, user:" + it.user + "; cn:" + it.componentName)
                if (LauncherModeManager.getInstance().isInDrawerMode) {
                    ViewLostCheckUtils.removeViewInAllAppsView(
                        launcher,
                        it.componentName,
                        it.user,
                        onlyRemoveView,
                        onlyRemoveApp,
                        removeFromDb
                    )
                }
                ViewLostCheckUtils.removeViewInDesktop(
                    launcher,
                    it.componentName,
                    it.user,
                    onlyRemoveView,
                    onlyRemoveApp,
                    onlyRemoveItem,
                    onlyRemoveDb,
                    removeFromDb
                )
            }
        } catch (e: Throwable) {
            CallerLogUtils.logError("testRemoveCardsInfo e:", "ViewLostCheck", e)
        }
    }

    /**
     * The first two arguments are skipped (index 0 and 1), and every later argument is a package
     * name removed for the given user with removeFromDb set.
     */
    @Suppress("WeakerAccess")
    @JvmStatic
    fun testRemovePackage(args: Array<String>, user: UserHandle) {
        args.forEachIndexed { index, pkg ->
            if (index > 1) {
                testRemoveAppsInfo(pkg, user, removeFromDb = true)
            }
        }
    }

    /**
     * Positional flags: only onlyRemoveApp is true, for the current user.
     */
    @Suppress("WeakerAccess")
    @JvmStatic
    fun testRemovePackageApp(args: Array<String>) {
        args.forEachIndexed { index, pkg ->
            val user = Process.myUserHandle()
            if (index > 1) {
                testRemoveAppsInfo(pkg, user, false, true, false, false, null)
            }
        }
    }

    /**
     * Positional flags: only onlyRemoveDb is true.
     */
    @Suppress("WeakerAccess")
    @JvmStatic
    fun testRemovePackageDb(args: Array<String>) {
        args.forEachIndexed { index, pkg ->
            val user = Process.myUserHandle()
            if (index > 1) {
                testRemoveAppsInfo(pkg, user, false, false, false, true, null)
            }
        }
    }

    /**
     * No flag is set and removeFromDb is false, so the entries are removed while the database rows
     * are left in place.
     */
    @Suppress("WeakerAccess")
    @JvmStatic
    fun testRemovePackageExceptDb(args: Array<String>) {
        args.forEachIndexed { index, pkg ->
            val user = Process.myUserHandle()
            if (index > 1) {
                testRemoveAppsInfo(pkg, user, false, false, false, false, false)
            }
        }
    }

    /**
     * Positional flags: only onlyRemoveItem is true.
     */
    @Suppress("WeakerAccess")
    @JvmStatic
    fun testRemovePackageItem(args: Array<String>) {
        args.forEachIndexed { index, pkg ->
            val user = Process.myUserHandle()
            if (index > 1) {
                testRemoveAppsInfo(pkg, user, false, false, true, false, null)
            }
        }
    }

    /**
     * Positional flags: only onlyRemoveView is true.
     */
    @Suppress("WeakerAccess")
    @JvmStatic
    fun testRemovePackageView(args: Array<String>) {
        args.forEachIndexed { index, pkg ->
            val user = Process.myUserHandle()
            if (index > 1) {
                testRemoveAppsInfo(pkg, user, true, false, false, false, null)
            }
        }
    }

    /**
     * Each argument after the first two is read as "package/class", for example "a.b/a.b.Card"
     * gives package "a.b" and class "a.b.Card". Only the view is removed.
     */
    @Suppress("WeakerAccess")
    @JvmStatic
    fun testRemoveCardView(args: Array<String>) {
        args.forEachIndexed { index, cn ->
            if (index <= 1) {
                return@forEachIndexed
            }
            DebugLogHelper.log("testRemoveCardView, componentName:", cn, "ViewLostCheck")
            val componentNames = cn.split('/')
            val pkg = componentNames[0]
            val cls = componentNames[1]
            val user = Process.myUserHandle()
            testRemoveCardsInfo(pkg, cls, user, true, false, false, false, null)
        }
    }

    /**
     * Finds the workspace or hotseat view for a search result. Views are sorted into four buckets,
     * which locateSearchViewInContainer then searches in a fixed order. It returns null for null
     * input, for no Launcher, for any child view that is missing, or for any error.
     */
    @Suppress("WeakerAccess")
    @JvmStatic
    fun locateSearchItemInWorkspace(
        cn: ComponentName?,
        user: UserHandle?,
        itemType: String
    ): View? {
        if (cn == null || user == null) {
            return null
        }
        val launcher = getLauncher() ?: return null
        try {
            val cellLayouts = launcher.workspace.workspaceAndHotseatCellLayouts
            val shortcutSupportLocate =
                OplusAppFilter.newInstance(LauncherApplication.getAppContext())
                    .isShortcutSupportLocate(cn.packageName)
            val itemInfoView = ArrayList<View>()
            val groupInfoView = ArrayList<View>()
            val dockerInfoView = ArrayList<View>()
            val dockerGroupInfoView = ArrayList<View>()
            cellLayouts!!.forEach { cl ->
                val count = cl.shortcutsAndWidgets
                for (i in 0 until count.childCount) {
                    // get view of itemInfo
                    if (count.getChildAt(i) == null) {
                        // stop when a child view is missing
                        return null
                    }
                    val itemInfo = count.getChildAt(i).tag as ItemInfo
                    if (itemInfo.container == LauncherSettings.Favorites.CONTAINER_HOTSEAT) {
                        // && binds tighter than ||, so items of type 202 or 201 are always
                        // skipped, while shortcuts are skipped only when locating them is not
                        // supported.
                        if (itemInfo.itemType == 202
                            || itemInfo.itemType == 201
                            || itemInfo.itemType == LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT
                            && !shortcutSupportLocate
                        ) {
                            // skip card items and unsupported shortcuts in hotseat
                            Unit
                        } else if (itemInfo is IGroupInfo) {
                            // docker groups
                            dockerGroupInfoView.add(count.getChildAt(i))
                        } else {
                            // docker items
                            dockerInfoView.add(count.getChildAt(i))
                        }
                    } else if (itemInfo is IGroupInfo) {
                        // workspace groups
                        groupInfoView.add(count.getChildAt(i))
                    } else if (itemInfo.itemType != LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT ||
                        shortcutSupportLocate) {
                        // workspace items
                        itemInfoView.add(count.getChildAt(i))
                    }
                }
            }
            return locateSearchViewInContainer(
                itemInfoView,
                dockerInfoView,
                dockerGroupInfoView,
                groupInfoView,
                cn,
                user,
                itemType
            )
        } catch (e: Throwable) {
            if (LogUtils.isLoggableDebug()) {
                CallerLogUtils.logError("locateSearchItemInWorkspace e:", "ViewLostCheck", e)
            }
        }
        return null
    }

    /**
     * Search priority: single workspace items first, then single hotseat items, then hotseat
     * groups, then workspace groups. The first match wins, so a loose icon is preferred over a
     * copy inside a group.
     */
    private fun locateSearchViewInContainer(
        itemInfoView: List<View>,
        dockerInfoView: List<View>,
        dockerGroupInfoView: List<View>,
        groupInfoView: List<View>,
        cn: ComponentName,
        user: UserHandle,
        itemType: String
    ): View? {
        var view: View?
        try {
            view = ViewLostCheckUtils.findViewInViewList(itemInfoView, cn, user, itemType)
            if (view != null) {
                return view
            }
            view = ViewLostCheckUtils.findViewInViewList(dockerInfoView, cn, user, itemType)
            if (view != null) {
                return view
            }
            view = ViewLostCheckUtils.findViewInGroupList(
                dockerGroupInfoView,
                cn,
                user
            )
            if (view != null) {
                return view
            }
            view = ViewLostCheckUtils.findViewInGroupList(
                groupInfoView,
                cn,
                user
            )
            if (view != null) {
                return view
            }
        } catch (e: Throwable) {
            if (LogUtils.isLoggableDebug()) {
                CallerLogUtils.logError("locateSearchViewInContainer e:", "ViewLostCheck", e)
            }
        }
        return null
    }

    /**
     * Wraps a package and class in a single App entry. If the ComponentName cannot be built, the
     * list comes back empty.
     */
    private fun getPackageCardList(
        context: Context,
        pkgName: String,
        clsName: String,
        user: UserHandle
    ): List<App> {
        val packageCardList = ArrayList<App>()
        try {
            val cn = ComponentName(pkgName, clsName)
            packageCardList.add(App(cn, user))
        } catch (e: Throwable) {
            CallerLogUtils.logError("getPackageCardList e:", "ViewLostCheck", e)
        }
        return packageCardList
    }

    /**
     * Sends one "app_recover" event with the means, the count, and the App list formatted by
     * App.toString. count is passed separately but is always the list size at the one call site.
     */
    private fun statsAppRecover(
        means: String,
        count: Int,
        packages: List<App>
    ) {
        val map = HashMap<String, String>()
        map.put(ViewLostCheckHelper.KEY_APP_RECOVER_MEANS, means)
        map.put(ViewLostCheckHelper.KEY_APP_RECOVER_COUNT, count.toString())
        map.put(ViewLostCheckHelper.KEY_APP_RECOVER_PACKAGES, Arrays.toString(packages.toTypedArray()))
        StatisticsHelper.getInstance(getLauncher()).onEvent("app_recover", map, true)
    }

    /**
     * Event keys. They are read by whatever consumes the statistics, so renaming them changes the
     * data that is reported.
     */
    private const val KEY_APP_RECOVER_MEANS: String = "app_recover_means"

    private const val KEY_APP_RECOVER_COUNT: String = "app_recover_count"

    private const val KEY_APP_RECOVER_PACKAGES: String = "app_recover_packages"

    /**
     * Recovery means recorded by detectLostAppsAndRestore, through detectLostApp.
     */
    private const val RECOVER_MEANS_LOST_DETECT_NORMAL: String = "LOST_DETECT_NORMAL"

    /**
     * Used both by the force-reload scan and by the backup-restore statistics.
     */
    private const val RECOVER_MEANS_LOST_DETECT_BACKUP_RESTORE: String =
        "LOST_DETECT_BACKUP_RESTORE"

    /**
     * Recorded when the recovery comes from the search and locate path in getSearchAppList.
     */
    private const val RECOVER_MEANS_ICON_LOCATION: String = "ICON_LOCATION"
}
