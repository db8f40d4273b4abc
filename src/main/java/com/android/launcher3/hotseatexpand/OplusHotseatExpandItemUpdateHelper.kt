/*
 * Keeps the hotseat's expand items in step with a new ordered list of package keys, where a key is
 * a package name with "_999" appended when the item's user identifier is 999. updateExpandItems
 * checks the data manager's flags, then on the model executor compares the new keys with the
 * current expand items by position. The result is three groups: tail items to add, tail items to
 * remove, and shared positions to replace. Views for each group are built from WorkspaceItemInfo
 * objects made by createExpandItemInfo. They go either to the folded-screen helper or, on the main
 * executor, to the hotseat's update animation. buildLoadProcessHotseatExpandItems separately
 * builds a divider-first item list from the last shown expand list for loading.
 */
package com.android.launcher3.hotseatexpand

import android.content.Intent
import android.content.pm.LauncherActivityInfo
import android.content.pm.LauncherApps
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Process
import android.os.UserHandle
import android.text.TextUtils
import android.view.View
import com.android.common.debug.LogUtils
import com.android.common.util.ScreenUtils
import com.android.launcher.Launcher
import com.android.launcher3.LauncherAppState
import com.android.launcher3.icons.BitmapInfo
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.model.data.WorkspaceItemInfo
import com.android.launcher3.util.Executors
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.jvm.JvmStatic

object OplusHotseatExpandItemUpdateHelper {

    private const val TAG = "OplusHotseatExpandItemUpdateHelper"

    /**
     * Entry point for a new expand list. Unless updates are enabled or the call comes from a
     * switch, it resets the manager's update state and returns. Otherwise the comparison runs on
     * MODEL_EXECUTOR, and the views it builds are animated later on the main executor.
     */
    @JvmStatic
    fun updateExpandItems(
        launcher: Launcher,
        newExpandPackages: List<String>,
        isUpdateFromSwitch: Boolean
    ) {
        LogUtils.d(
            TAG,
            "updateExpandItems, enableUpdateExpandFlag=${OplusHotseatExpandDataManager.enableUpdateExpandFlag}" +
                    ", isUpdateFromSwitch=$isUpdateFromSwitch" +
                    ", launcherFinishBindFlag=${OplusHotseatExpandDataManager.launcherFinishBindFlag}"
        )
        // Only when both values are false does the request get dropped; a switch-triggered update
        // passes even while enableUpdateExpandFlag is false.
        if (!OplusHotseatExpandDataManager.enableUpdateExpandFlag && !isUpdateFromSwitch) {
            LogUtils.d("Hotseat_expand", TAG, "launcher is not finish bind, return")
            OplusHotseatExpandDataManager.resetStateForUpdateExceptionReturn()
            return
        }

        // update current data in background
        Executors.MODEL_EXECUTOR.post {
            doUpdateExpandItems(
                newExpandPackages, launcher,
                isUpdateFromSwitch
            )
        }
    }

    /**
     * Compares lists position by position. Example: old [a,b,c] and new [a,d] give allDataSize 3
     * and commonDataSize 2, so c is queued for removal. At index 0, a is replaced only if it needs
     * an app-connect refresh. At index 1, b differs from d, so b's item is paired with d for
     * replacement.
     */
    private fun doUpdateExpandItems(
        newExpandPackages: List<String>,
        launcher: Launcher,
        isUpdateFromSwitch: Boolean
    ) {
        val currentHotseatExpandItem = OplusHotseatExpandUtils.getCurrentHotseatExpandItem()
        val oldExpandPackages = mutableListOf<String>()

        // get all old expand item packages
        for (itemInfo in currentHotseatExpandItem) {
            val targetPackage = itemInfo.targetPackage
            if (targetPackage == null) {
                continue
            }

            // The suffix makes the same package under user 999 and under another user compare as
            // different keys. It matches the key built in buildToBeRemovedViews and the suffix
            // check in createExpandItemInfo.
            if (itemInfo.user.identifier == 999) {
                oldExpandPackages.add(targetPackage + "_999")
            } else {
                oldExpandPackages.add(targetPackage)
            }
        }
        var toBeExpandPackages = mutableListOf<String>()
        var toBeRemovedPackages = mutableListOf<String>()
        var replaceNewPackages = mutableListOf<String>()
        var replaceOldItems = mutableListOf<ItemInfo>()

        var allDataSize = 0

        LogUtils.d(
            "Hotseat_expand",
            TAG,
            "updateExpandItems,newExpandPackages.size:${newExpandPackages.size},oldExpandPackages.size:${oldExpandPackages.size}"
        )
        OplusHotseatExpandUtils.printHotseatExpandData(
            "updateExpandItems,new pkg:",
            newExpandPackages
        )
        OplusHotseatExpandUtils.printHotseatExpandData(
            "updateExpandItems,old pkg:",
            oldExpandPackages
        )

        // number of positions present in both the old and the new list
        var commonDataSize: Int
        // Only the longer list's tail beyond commonDataSize produces adds (new is longer) or
        // removals (old is longer); the shared prefix is handled by the replace loop below.
        if (newExpandPackages.size > oldExpandPackages.size) {
            allDataSize = newExpandPackages.size
            commonDataSize = oldExpandPackages.size
            if (commonDataSize < allDataSize) {
                // old size is less than new, need to expand in the tail
                for (index in commonDataSize..<allDataSize) {
                    toBeExpandPackages.add(newExpandPackages[index])
                }
            }
        } else if (oldExpandPackages.size > newExpandPackages.size) {
            allDataSize = oldExpandPackages.size
            commonDataSize = newExpandPackages.size
            if (commonDataSize < allDataSize) {
                // old size is bigger than new, need to shrink in the tail
                for (index in commonDataSize..<allDataSize) {
                    toBeRemovedPackages.add(oldExpandPackages[index])
                }
            }
        } else {
            // With equal sizes allDataSize stays 0, so nothing is added or removed and only
            // replacements can happen.
            commonDataSize = newExpandPackages.size
        }

        // More than three expand positions is treated as an error, and no views are built. If the
        // current hotseat already holds more than three expand items, the model is force-reloaded
        // so the layout can recover.
        if (allDataSize > 3
            || commonDataSize > 3
        ) {
            LogUtils.w("Hotseat_expand", TAG, "updateExpandItems data size error,return")
            OplusHotseatExpandDataManager.resetStateForUpdateExceptionReturn()
            if (oldExpandPackages.size > 3) {
                LogUtils.w(
                    "Hotseat_expand",
                    TAG,
                    "updateExpandItems hotseat expand layout error forceReload to recover!"
                )
                launcher.model.forceReload()
            }
            return
        }

        // Guarded by commonDataSize > 0, so the do-while never reads index 0 of an empty list.
        var index = 0
        if (commonDataSize > 0) {
            do {
                // A position is replaced when its keys differ, or when the keys match but the
                // package's app-connect item needs updating. replaceOldItems and
                // replaceNewPackages therefore grow together and stay index-aligned.
                if (!TextUtils.equals(oldExpandPackages[index], newExpandPackages[index]) ||
                    (TextUtils.equals(oldExpandPackages[index], newExpandPackages[index])
                            && OplusHotseatExpandUtils.isNeedUpdateAppConnectExpandItem(
                        newExpandPackages[index]
                    ))
                ) {
                    // have element changes, need to replace
                    replaceOldItems.add(currentHotseatExpandItem[index])
                    replaceNewPackages.add(newExpandPackages[index])
                }
                index++
            } while (index < commonDataSize)
        }

        LogUtils.d(
            "Hotseat_expand",
            TAG,
            "toBeExpandPackages.size:${toBeExpandPackages.size}" +
                    ",toBeRemovedPackages.size:${toBeRemovedPackages.size}" +
                    ",replaceNewPackages.size:${replaceNewPackages.size}" +
                    ",replaceOldItems.size:${replaceOldItems.size}"
        )

        // All three view lists are built here, before any thread switch. They are then handed over
        // whole to one of the two paths below.
        val toBeExpandViews = buildToBeExpandInViews(launcher, toBeExpandPackages)
        val toReplaceViews =
            buildReplaceExpandViews(launcher, replaceOldItems, replaceNewPackages)
        val toBeRemovedViews = buildToBeRemovedViews(launcher, toBeRemovedPackages)

        // The folded-screen path takes the removed package keys instead of the removal views and
        // returns without posting the main-thread animation.
        if (ScreenUtils.isFoldScreenFolded()) {
            OplusFoldedScreenHotseatExpandHelper.updateExpandItemsInFoldedScreen(
                launcher, toBeExpandViews,
                toReplaceViews,
                replaceOldItems, toBeRemovedPackages
            )
            return
        }

        // 运行于主线程
        Executors.MAIN_EXECUTOR.post {
            doStartUpdateAnimation(
                launcher, toBeExpandViews,
                toBeRemovedViews, toReplaceViews, isUpdateFromSwitch
            )
        }
    }

    /**
     * 为异步加载构建程序坞区域内展开项的ItemInfo列表
     */
    @JvmStatic
    fun buildLoadProcessHotseatExpandItems(launcher: Launcher): CopyOnWriteArrayList<ItemInfo> {
        // Positions continue after the normal items. Example: with three normal items and a last
        // shown list [x,y], the divider takes cell 3, x takes 4 and y takes 5. With no normal
        // items there is no divider and x starts at 0. An empty last shown list returns an empty
        // list.
        val expandItems = CopyOnWriteArrayList<ItemInfo>()
        val lastFinalShownExpandList =
            OplusHotseatExpandDataManager.lastFinalShownExpandDataList
        val startCellX: Int
        LogUtils.d(
            "Hotseat_expand",
            TAG,
            "buildLoadProcessHotseatExpandItems,lastFinalShownExpandList: " + "${lastFinalShownExpandList.size}"
        )

        if (lastFinalShownExpandList.isNotEmpty()) {
            startCellX = OplusHotseatExpandUtils.getBgDataHotseatNormalItemsCount(launcher)
            var itemCellX = startCellX
            LogUtils.d(
                "Hotseat_expand",
                TAG,
                "buildLoadProcessHotseatExpandItems,expendItemStartCellX: $startCellX"
            )
            if (startCellX > 0) {
                // add expand divider item info
                val hotseatDividerItemInfo = OplusHotseatDividerHelper.buildHotseatDividerItem(startCellX)
                expandItems.add(hotseatDividerItemInfo)
                itemCellX++
            }
            for (pkg in lastFinalShownExpandList) {
                val itemInfo = createExpandItemInfo(launcher, pkg)
                // cellX, screenId and rank all carry the same position value, as in the expand-in
                // and replace builders.
                itemInfo.cellX = itemCellX
                itemInfo.screenId = itemCellX
                itemInfo.rank = itemCellX
                itemCellX++
                expandItems.add(itemInfo)
            }
        }

        LogUtils.d(
            "Hotseat_expand",
            TAG,
            "buildLoadProcessHotseatExpandItems,expandItems: " + "${expandItems.size}"
        )
        expandItems.forEach {
            LogUtils.d("Hotseat_expand", TAG, "buildLoadProcessHotseatExpandItems,item: $it")
        }
        return expandItems
    }

    @JvmStatic
    fun buildReplaceExpandViews(
        launcher: Launcher,
        replaceOldItems: List<ItemInfo>,
        replaceNewPackages: List<String>
    ): ArrayList<View> {
        val toReplaceViews = ArrayList<View>()
        // Pairs replaceNewPackages[index] with replaceOldItems[index], so both lists must be the
        // same length and in the same order. doUpdateExpandItems builds them together to keep that
        // true.
        for (index in 0..replaceNewPackages.size - 1) {
            val newItemInfo = createExpandItemInfo(launcher, replaceNewPackages[index])
            // The new item takes the old item's cellX so the replacement occupies the same hotseat
            // slot.
            val cellX = replaceOldItems[index].cellX
            newItemInfo.cellX = cellX
            newItemInfo.screenId = cellX
            newItemInfo.rank = cellX
            LogUtils.d("Hotseat_expand", TAG, "buildReplaceExpandItem:${newItemInfo}")
            val newExpand = launcher.createShortcut(launcher.hotseat, newItemInfo)
            // The tag holds the ItemInfo so buildToBeRemovedViews can later read its item type,
            // package and user from the view.
            newExpand.tag = newItemInfo
            toReplaceViews.add(newExpand)
        }
        return toReplaceViews
    }

    @JvmStatic
    fun buildToBeExpandInViews(
        launcher: Launcher,
        expandInPackages: List<String>,
    ): ArrayList<View> {
        val toBeExpandViews = ArrayList<View>()
        if (expandInPackages.isNotEmpty()) {
            // New items start right after the hotseat's current children, so they follow any
            // existing normal items and divider.
            var expandItemStartCellX =
                launcher.hotseat.mShortcutsAndWidgets.childCount
            LogUtils.d(
                "Hotseat_expand",
                TAG,
                "buildToBeExpandInViews,expandItemStartCellX," + ":$expandItemStartCellX,"
                        + "hasDividerView:${OplusHotseatDividerHelper.hasDividerView()}"
            )

            // The divider state is checked first, because the branches below decide from
            // hasDividerView whether a divider must be added.
            OplusHotseatDividerHelper.dividerViewStateCheck(launcher)
            // When folded, a divider is added to the background data instead of being returned as
            // a view. The start position is then recomputed from the background data count.
            if (ScreenUtils.isFoldScreenFolded()) {
                if (OplusHotseatExpandUtils.hasNormalItemInLeftArea()) {
                    // folded screen add divider for bg data
                    OplusFoldedScreenHotseatExpandHelper.addBgDataDividerItemInFoldedScreen(
                        launcher,
                        expandItemStartCellX
                    )
                }

                // reset start position for bg data position
                expandItemStartCellX =
                    OplusHotseatExpandUtils.getBgDataHotseatItemsCount(launcher)
            } else if (!OplusHotseatDividerHelper.hasDividerView() && OplusHotseatExpandUtils.hasNormalItemInLeftArea()
            ) {
                // normal items on the left need a divider before the expand items
                OplusHotseatDividerHelper.creatHotseatDivider(launcher)
                // A newly created divider is returned first in the list, ahead of the expand
                // items. The start position moves up by one, so with four children the first new
                // item goes to cell 5.
                val dividerView = OplusHotseatDividerHelper.getDividerView()
                if (dividerView != null) {
                    toBeExpandViews.add(dividerView)
                    LogUtils.d(
                        "Hotseat_expand",
                        TAG,
                        "buildToBeExpandInItem,add divider:${dividerView.tag}"
                    )
                }
                expandItemStartCellX++
            }

            // Each package takes the next cell in order, so the new items sit in consecutive
            // slots.
            for (pkg in expandInPackages) {
                val itemInfo = createExpandItemInfo(launcher, pkg)
                itemInfo.cellX = expandItemStartCellX
                itemInfo.screenId = expandItemStartCellX
                itemInfo.rank = expandItemStartCellX
                expandItemStartCellX++
                LogUtils.d("Hotseat_expand", TAG, "buildToBeExpandInItem:${itemInfo}")
                val newExpand = launcher.createShortcut(launcher.hotseat, itemInfo)
                newExpand.tag = itemInfo
                toBeExpandViews.add(newExpand)
            }
        }
        return toBeExpandViews
    }

    /**
     * 根据当前的状态构建将要被移除的View列表
     */
    @JvmStatic
    fun buildToBeRemovedViews(
        launcher: Launcher,
        removePackages: List<String>
    ): ArrayList<View> {
        // Scans every hotseat child but considers only views whose tag is an ItemInfo of itemType
        // 202. It matches them against removePackages using the same "_999" key rule as
        // doUpdateExpandItems.
        val toBeRemovedViews = ArrayList<View>()
        val shortcutsAndWidgets = launcher.hotseat.mShortcutsAndWidgets

        val childCount = shortcutsAndWidgets.childCount
        // Cleared as soon as any type-202 item is kept, so the divider is removed only when every
        // remaining expand item is being removed. If no type-202 item is found, the flag stays
        // true but the list is empty, so the divider is still kept.
        var isNeedRemoveDividerView = true

        if (childCount > 0) {
            var viewIndex = 0
            do {
                val view = shortcutsAndWidgets.getChildAt(viewIndex)
                if (view != null && view.tag != null) {
                    if (view.tag is ItemInfo) {
                        val itemInfo = view.tag as ItemInfo
                        if (itemInfo.itemType == 202) {
                            var pkgName = itemInfo.targetPackage
                            val user = itemInfo.user
                            if (user.identifier == 999) {
                                pkgName += "_999"
                            }
                            val containPkg = removePackages.contains(pkgName)
                            if (containPkg) {
                                toBeRemovedViews.add(view)
                            } else {
                                isNeedRemoveDividerView = false
                            }
                        }
                    }
                }
                viewIndex++
            } while (viewIndex < childCount)
        }

        LogUtils.d(
            "Hotseat_expand",
            "toBeRemovedViews.size:${toBeRemovedViews.size}"
                    + ",isNeedRemoveDividerView:${isNeedRemoveDividerView}"
                    + ",hasDividerView:${OplusHotseatDividerHelper.getDividerView()}"
        )
        if (toBeRemovedViews.isNotEmpty() && isNeedRemoveDividerView
            && OplusHotseatDividerHelper.hasDividerView()
        ) {
            val dividerView = OplusHotseatDividerHelper.getDividerView()
            if (dividerView != null) {
                // The divider is inserted at index 0 so it heads the removal list, before the
                // expand item views.
                toBeRemovedViews.add(0, dividerView)
            }
        }
        return toBeRemovedViews
    }

    /**
     * 根据包名构建源数据ItemInfo
     */
    @JvmStatic
    fun createExpandItemInfo(launcher: Launcher, packageName: String): WorkspaceItemInfo {
        // Builds a hotseat item for a package key. The key is stripped to the real package name
        // for package manager lookups, while the "_999" suffix decides the user. The launch intent
        // may be null when the package has no launcher activity.
        val context = launcher.applicationContext
        val userHandle: UserHandle
        var iconBitmap: Bitmap? = null
        val realPackageName = OplusHotseatExpandUtils.getRealPkgName(packageName)
        val itemInfo =
            WorkspaceItemInfo().apply {
                this.itemType = 202
                this.container = -101
                cellY = 0
                spanX = 1
                spanY = 1
                intent = context.packageManager.getLaunchIntentForPackage(realPackageName)
            }
        // If the package info lookup throws, the error is logged and the title falls back to empty
        // rather than failing the whole build.
        itemInfo.title = kotlin.runCatching {
            context.packageManager.getPackageInfo(realPackageName, PackageManager.GET_ACTIVITIES)
                .applicationInfo.loadLabel(context.packageManager).toString()
        }.getOrElse {
            LogUtils.e(TAG, "get package info failure, e=$it")
            ""
        }
        if (packageName.endsWith("_999")) {
            userHandle = UserHandle(999)
        } else {
            userHandle = Process.myUserHandle()
        }
        itemInfo.user = userHandle
        LogUtils.d(
            "Hotseat_expand",
            TAG,
            "createExpendItemInfo,packageName:$packageName,itemInfo:$itemInfo"
        )
        // Packages listed under expand type 2 take their icon and intent from
        // appConnectDataItemMap rather than from the icon cache.
        val isExpandByAppConnect = OplusHotseatExpandDataManager
            .findExpandItemByExpandType(
                realPackageName,
                2
            )

        if (isExpandByAppConnect) {
            val dataItem =
                OplusHotseatExpandDataManager.appConnectDataItemMap[realPackageName]
            // With no map entry or no bitmap, both bitmap and intent end up null. The intent here
            // replaces the launch intent set above.
            val itemBitmap = dataItem?.bitmap
            if (itemBitmap != null) {
                iconBitmap = itemBitmap
            }

            val bitmapInfo = iconBitmap?.let {
                BitmapInfo.fromBitmap(it)
            }

            itemInfo.bitmap = bitmapInfo

            itemInfo.intent = dataItem?.intent

            LogUtils.d("Hotseat_expand", TAG, "createExpendItemInfo use app connect bitmap=${itemInfo.bitmap?.icon}, intent=${itemInfo.intent}")
        } else {
            // Resolves the launcher activity for the launch intent's component under the item's
            // user. activityInfo may be null when nothing resolves.
            val intent = Intent(Intent.ACTION_MAIN, null)
            intent.addCategory(Intent.CATEGORY_LAUNCHER)
            intent.component = itemInfo.intent?.component
            val launcherApps = context.getSystemService(LauncherApps::class.java)
            val activityInfo: LauncherActivityInfo? =
                launcherApps.resolveActivity(intent, itemInfo.user)
            // The icon cache fills in title and icon only when the item has a target component, so
            // items without a launch intent keep the title set above.
            if (itemInfo.targetComponent != null) {
                val iconCache = LauncherAppState.getInstance(context).iconCache
                iconCache.getTitleAndIcon(itemInfo, activityInfo, false)
            }
        }
        return itemInfo
    }

    /**
     * Runs on the main executor and hands the three prepared view lists and the switch flag to the
     * hotseat animation unchanged.
     */
    private fun doStartUpdateAnimation(
        launcher: Launcher,
        toBeExpandViews: ArrayList<View>,
        toBeRemovedViews: ArrayList<View>,
        toReplaceViews: ArrayList<View>,
        isUpdateFromSwitch: Boolean
    ) {
        launcher.hotseat.startUpdateExpandItemAnimation(
            toBeExpandViews,
            toBeRemovedViews,
            toReplaceViews,
            isUpdateFromSwitch
        )
    }
}
