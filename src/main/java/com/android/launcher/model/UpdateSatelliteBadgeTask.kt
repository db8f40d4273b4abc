/*
 * Runs on the launcher model to refresh icons and badges of the satellite packages listed in the
 * satellite_app_array resource. Under the data model lock, execute looks for each package first in
 * the hidden apps folder, then among workspace items only if the folder gave no match, and
 * collects matches into two lists. A shared AtomicInteger counts the packages still to be found
 * and stops collection when it reaches zero. Each package also gets an icon cache and all apps
 * list update. After the lock is released, the task binds workspace items, refreshes the hidden
 * folder cache, rebinds apps in drawer mode and notifies the super power saving screens.
 */
package com.android.launcher.model

import android.content.Context
import android.content.pm.LauncherActivityInfo
import android.os.UserHandle
import com.android.common.LauncherApplication
import com.android.launcher.filter.DeepProtectedAppsManager
import com.android.launcher.mode.LauncherMode
import com.android.launcher.mode.LauncherModeManager
import com.android.launcher.powersave.SuperPowerModeManager
import com.android.launcher3.LauncherAppState
import com.android.launcher3.R
import com.android.launcher3.folder.Folder
import com.android.launcher3.folder.FolderPagedView
import com.android.launcher3.folder.hiddenfolder.AppHiddenFolder
import com.android.launcher3.model.AllAppsList
import com.android.launcher3.model.BaseModelUpdateTask
import com.android.launcher3.model.BgDataModel
import com.android.launcher3.model.data.WorkspaceItemInfo
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.events.EventBus
import java.util.ArrayList
import java.util.HashMap
import java.util.HashSet
import java.util.concurrent.atomic.AtomicInteger
import java.util.function.Consumer

/**
 * 用于更新卫星徽章的任务类。
 */
class UpdateSatelliteBadgeTask(
    user: UserHandle?,
    context: Context?
) : BaseModelUpdateTask() {

    /**
     * Both may be null; with a null context, execute reads no package names and collects nothing.
     */
    private var mUser: UserHandle? = user
    private var mContext: Context? = context

    /**
     *  查找不在抽屉和桌面 在隐藏应用文件夹中的 可显示的应用componentName,如果找到了，就对componentName相交的set数组添加hiddenFolderSatelliteAppList
     */
    private fun findIconFromHiddenFolder(
        componentName: String,
        hiddenFolderSatelliteAppList: ArrayList<WorkspaceItemInfo>,
        componentNames: AtomicInteger
    ) {
        // Uses the application context, not mContext, to reach the hidden apps folder manager.
        val context = LauncherApplication.getAppContext()
        val deepProtectedAppsManager = DeepProtectedAppsManager.getInstance(context)
        val virtualFolderIcon = deepProtectedAppsManager.virtualFolderIcon
        var folder: Folder? = null
        if (virtualFolderIcon != null) {
            folder = virtualFolderIcon.folder
        }
        // Only an AppHiddenFolder behind the virtual folder icon is searched, and only while the
        // hidden switch is on. Otherwise nothing is added and the counter is untouched, so execute
        // falls back to workspace items.
        if (deepProtectedAppsManager.isHiddenSwitchOn && folder is AppHiddenFolder) {
            val workspaceItemInfos = folder.mInfo.contents
            for (workspaceItemInfo in workspaceItemInfos) {
                val targetComponent = workspaceItemInfo.targetComponent
                // A match needs item type 0, the same target package and a class other than
                // PHONE_BOOK_CLASS_NAME. The first match is added and decrements the counter once,
                // then the loop stops.
                if (workspaceItemInfo.itemType == 0) {
                    if (targetComponent != null && componentName == targetComponent.packageName) {
                        if (PHONE_BOOK_CLASS_NAME != targetComponent.className) {
                            hiddenFolderSatelliteAppList.add(workspaceItemInfo)
                            componentNames.decrementAndGet()
                            //仅在虚拟文件夹中添加指定应用图标
                            break
                        }
                    }
                }
            }
        }
    }

    /**
     * 仅更新隐藏文件夹预览图，如果有满足条件的卫星应用，将更新该卫星应用的预览图。
     * 随后的卫星徽章更新时将过滤掉隐藏文件夹中已经更新过的包名。
     */
    private fun updateHiddenFolderSatelliteBadge(hiddenFolderSatelliteAppList: ArrayList<WorkspaceItemInfo>) {
        val context = mContext
        if (context != null) {
            // The list is copied into a HashSet before it goes to the folder page view cache;
            // nothing happens if the context, virtual folder icon, folder or its content is
            // missing.
            var infos = HashSet<WorkspaceItemInfo>(hiddenFolderSatelliteAppList)
            var deepProtectedAppsManager = DeepProtectedAppsManager.getInstance(context)
            val virtualFolderIcon = deepProtectedAppsManager.virtualFolderIcon
            if (virtualFolderIcon != null) {
                val folder = virtualFolderIcon.folder
                if (folder != null) {
                    var content: FolderPagedView? = folder.getContent()
                    if (content != null) {
                        content.updateFolderPageViewCache(infos)
                    }
                }
            }
        }
    }

    /**
     * 执行更新卫星徽章时使用的任务
     */
    public override fun execute(
        app: LauncherAppState,
        dataModel: BgDataModel,
        appsList: AllAppsList
    ) {
        val updatedSatelliteBadge = ArrayList<WorkspaceItemInfo>()
        val hiddenFolderSatelliteAppList = ArrayList<WorkspaceItemInfo>()
        val iconCache = app.iconCache
        val shouldLoadPkgs: MutableMap<String, List<LauncherActivityInfo>> =
            HashMap<String, List<LauncherActivityInfo>>()
        // The scan and the per-package model updates run while the data model lock is held; the
        // binding and refresh steps below run after it is released.
        synchronized(dataModel) {
            val resources = if (mContext != null) mContext!!.resources else null
            val satelliteAppNames = if (resources != null) resources
                .getStringArray(R.array.satellite_app_array) else null
            if (satelliteAppNames != null) {
                // 初始化 卫星包名的数量
                val componentNameOfSatelliteApp = AtomicInteger(satelliteAppNames.size)
                // 1.图标缓存更新卫星应用程序更新的程序包集
                for (componentName in satelliteAppNames) {
                    // Comparing against this value shows whether the hidden folder search matched;
                    // if the count dropped, the workspace scan for this package is skipped. For
                    // example, with three names, a hidden folder hit on the first moves the count
                    // from 3 to 2, so that package's workspace items are not collected.
                    val pre = componentNameOfSatelliteApp.get()
                    //在隐藏文件夹中查找符合卫星条件的应用,如果找到了就加入hiddenFolderSatelliteAppList数组
                    findIconFromHiddenFolder(
                        componentName,
                        hiddenFolderSatelliteAppList,
                        componentNameOfSatelliteApp
                    )
                    //如果隐藏文件夹还没找完,才去查抽屉和桌面是否找到了可添加的卫星应用
                    if (componentNameOfSatelliteApp.get() == pre) {
                        //更新workspaceItems
                        dataModel.forAllWorkspaceItemInfos(
                            mUser,
                            SatelliteBadgeConsumer(
                                componentName,
                                updatedSatelliteBadge,
                                componentNameOfSatelliteApp
                            )
                        )
                    }
                    // 更新当前工作区列表中的卫星图标
                    iconCache.updateIconsForPkg(componentName, mUser)
                    var ai = appsList.updatePackage(
                        mContext,
                        componentName,
                        mUser
                    )
                    shouldLoadPkgs[componentName] = ai
                }
            }
        }

        // 2.仅绑定桌面上有待刷新的卫星logo,走这个逻辑 进行刷新
        bindUpdatedWorkspaceItems(updatedSatelliteBadge)

       // 3.仅绑定App 预览图隐藏文件夹有待刷新的卫星logo，走这个逻辑 进行刷新
        updateHiddenFolderSatelliteBadge(hiddenFolderSatelliteAppList)

        // 4.仅绑定有待刷新的卫星数据，走这个逻辑 进行刷新
        val curLauncherMode = LauncherModeManager.getInstance()
            .curLauncherMode
        // Apps are rebound only in drawer mode; in any other launcher mode this step is skipped.
        if (curLauncherMode == LauncherMode.Drawer) {
            bindApplicationsIfNeeded()
        }

        // 5.超级省电模式下，通知刷新卫星图标
        if (SuperPowerModeManager.getInstance(mContext).isInSuperPowerMode) {
            val launcherAppState = LauncherAppState.getInstance(mContext)
            val model = launcherAppState.getModel()
            if (model != null && model.getSuperPowerSaveModeLauncher() != null) {
                val superPowerSaveModeLauncher = model.getSuperPowerSaveModeLauncher()
                superPowerSaveModeLauncher?.refreshSatelliteBadge()
                LogUtils.i(
                    TAG,
                    " Refresh SuperPowerSaveModeLauncher's data to display or hide satellite badge."
                )
            } else {
                LogUtils.i(TAG, " SuperPowerSaveModeLauncher is null!")
            }
            //通知超级省电选择应用界面刷新卫星图标
            EventBus.getDefault().post(
                UpdateSatelliteBadgeEvent("updateSuperPowerSaveSelectAppActivitySatelliteBadge")
            )
            LogUtils.i(
                TAG,
                " The event of the super power saving interface refreshing the satellite icon has been sent."
            )
        }
    }

    companion object {
        private const val TAG = "UpdateSatelliteBadgeTask"
        private const val PHONE_BOOK_CLASS_NAME = "com.android.contacts.PeopleActivityAlias"

        // 剩余待查找的卫星应用数量不为0时，收集包名匹配的桌面应用图标
        private fun collectSatelliteBadgeItem(
            satelliteAppCount: AtomicInteger,
            packageName: String?,
            updatedSatelliteBadge: ArrayList<WorkspaceItemInfo>,
            workspaceItemInfo: WorkspaceItemInfo
        ) {
            val targetComponent = workspaceItemInfo.targetComponent
            // Returns early once the shared count is 0, so no later package gets items collected.
            // Otherwise matching follows the hidden folder rules, but does not stop after the
            // first item.
            if (satelliteAppCount.get() == 0) {
                return
            }
            if (workspaceItemInfo.itemType == 0 && targetComponent != null &&
                packageName == targetComponent.packageName &&
                PHONE_BOOK_CLASS_NAME != targetComponent.className
            ) {
                updatedSatelliteBadge.add(workspaceItemInfo)
                satelliteAppCount.decrementAndGet()
            }
        }
    }

    /**
     * The same logic as [.findIconFromHiddenFolder].
     */
    private class SatelliteBadgeConsumer(
        val mPackageName: String?,
        pendingUpdateSatelliteBadge: ArrayList<WorkspaceItemInfo>,
        componentNames: AtomicInteger
    ) : Consumer<WorkspaceItemInfo> {
        private val pendingUpdateSatelliteBadge: ArrayList<WorkspaceItemInfo>
        private val satelliteAppCount: AtomicInteger

        /**
         * Forwards each workspace item to collectSatelliteBadgeItem with this package and the
         * shared list and counter, so every consumer and the hidden folder search work on one
         * count.
         */
        override fun accept(info: WorkspaceItemInfo) {
            collectSatelliteBadgeItem(
                satelliteAppCount,
                mPackageName,
                pendingUpdateSatelliteBadge,
                info
            )
        }

        init {
            this.pendingUpdateSatelliteBadge = pendingUpdateSatelliteBadge
            this.satelliteAppCount = componentNames
        }
    }
}
