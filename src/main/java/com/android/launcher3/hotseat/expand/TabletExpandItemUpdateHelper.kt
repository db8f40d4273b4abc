/*
 * Maintains the hotseat's expand area: a run of item type 202 entries placed after the other
 * hotseat items, sometimes preceded by a divider entry. createExpandItemInfo turns a package key
 * into a WorkspaceItemInfo with an intent, a title and an icon. The build methods give each new
 * item consecutive cellX slots and either return ItemInfos or shortcut views tagged with the
 * matching bg data entry. updateExpandItems diffs a new package list against the shown items on
 * the model executor, then hands the views to the hotseat animation on the main executor, or to
 * the folded-screen helper. refreshExapandBgData applies the same kind of diff to the bg data
 * model, and drag-end hooks share flags and runnables to run those updates now or later.
 */
package com.android.launcher3.hotseat.expand

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.LauncherActivityInfo
import android.content.pm.LauncherApps
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.UserHandle
import android.text.TextUtils
import android.view.View
import com.android.common.LauncherApplication
import com.android.common.config.FeatureOption
import com.android.common.util.ScreenUtils
import com.android.common.util.SplitScreenUtils
import com.android.launcher.Launcher
import com.android.launcher.OplusLauncherAppsCompat
import com.android.launcher3.CellLayout
import com.android.launcher3.DropTarget
import com.android.launcher3.LauncherAppState
import com.android.launcher3.aer.ProvisionManager
import com.android.launcher3.hotseat.HotseatDividerHelper
import com.android.launcher3.hotseat.HotseatItemUtils
import com.android.launcher3.hotseat.subscribe.SubscribeDataManager
import com.android.launcher3.hotseat.subscribe.SubscribeUtils
import com.android.launcher3.icons.BitmapInfo
import com.android.launcher3.model.data.AppInfo
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.model.data.WorkspaceItemInfo
import com.android.launcher3.taskbar.TaskbarSettingsConfig
import com.android.launcher3.util.PackageUserKey
import com.android.quickstep.OplusTaskIconCacheImpl
import com.android.quickstep.RecentsModel
import com.android.quickstep.util.GroupTask
import com.android.systemui.shared.system.PackageManagerWrapper
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.basecommon.thread.OplusExecutors
import com.oplus.basecommon.util.BitmapUtils
import com.oplus.quickstep.multiwindow.pocketstudio.PocketStudioLocal
import com.oplus.quickstep.utils.OplusTaskUtils
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Every state field below is a plain var or list on this singleton. updateExpandItems writes
 * dockerToOutUpdateExpandDate on the model executor, and the drag-out runnable writes it on the
 * docker task executor's handler.
 */
object TabletExpandItemUpdateHelper {
    private const val TAG = "TabletExpandItemUpdateHelper"

    /**
     * Delay in milliseconds. It is used both as the postDelayed delay for the drag-out runnable
     * and as the argument handed to ExpandDataManager.updateExpandItemDelay.
     */
    const val EXPAND_UPDATING_DELAY_SHORT = 550L
    /**
     * Holds the update that updateExpandChangeRunnable stores while the docker is full.
     * updateExpandItemWhenDragEnd runs it once and then clears it.
     */
    private var checkExpandChangeUpdataRunnable: Runnable? = null

    /**
     * A snapshot of the bg data type 202 items, sorted by cellX, taken at the start of each
     * refreshExapandBgData. resetToLastExpandBgData re-adds these same instances when newly built
     * views fail the effectiveness check.
     */
    private val lastExpandItemCache = arrayListOf<ItemInfo>()

    /**
     * Set to the delayed runnable built in checkDragToOutAddExpandItemRunnable and cleared right
     * after it is posted.
     */
    private var dragToOutAddExpandRunnable: Runnable? = null

    //标识拖到dock内到外部更新数据运行
    var dockerToOutUpdateExpandDate = false

    //标识dock内部拉起数据更新流程，用于数据恢复
    var isDragingUpdateExpandDataToInEnd = false

    /**
     * Builds the expand entries used while loading. A null launcher, or an empty last-shown list,
     * gives an empty list. The start slot is the count from
     * getBgDataHotseatExceptExpandItemsCount. A divider takes that slot only when the count is
     * above 0 and normal items exist. Example: a count of 4, normal items present and two packages
     * give a divider at cellX 4 and items at 5 and 6. With a count of 0, the packages start at
     * cellX 0 and no divider is made.
     */
    @JvmStatic
    fun buildLoadProcessHotseatExpandItems(launcher: Launcher?): CopyOnWriteArrayList<ItemInfo> {
        val expandItems = CopyOnWriteArrayList<ItemInfo>()
        if (launcher == null) {
            return expandItems
        }
        // Copies the shared list, so changes to ExpandDataManager.lastFinalShownExpandDataList
        // during the loop do not affect it.
        val lastFinalShownExpandList = ArrayList(ExpandDataManager.lastFinalShownExpandDataList)
        LogUtils.d(
            "Hotseat_expand", TAG,
            "buildLoadProcessHotseatExpandItems,lastFinalShownExpandList: ${lastFinalShownExpandList.size}"
        )
        if (lastFinalShownExpandList.isNotEmpty()) {
            var expandItemStartCellX = ExpandUtils.getBgDataHotseatExceptExpandItemsCount(launcher)
            LogUtils.d("Hotseat_expand", TAG, "buildLoadProcessHotseatExpandItems,expendItemStartCellX: $expandItemStartCellX")
            // Both conditions are needed: a positive start slot alone does not add the divider
            // unless normal bg data items exist.
            if (expandItemStartCellX > 0 && HotseatItemUtils.getBgDataNormalItems(launcher).size > 0) {
                expandItems.add(HotseatDividerHelper.buildExpandDividerItem(expandItemStartCellX))
                expandItemStartCellX++
            }
            for (pkgName in lastFinalShownExpandList) {
                val itemInfo = createExpandItemInfo(launcher, pkgName)
                val cellX = expandItemStartCellX
                itemInfo.cellX = cellX
                // For expand items in this object, cellX, screenId and rank are always written
                // with the same value. The same three-field assignment repeats in every builder
                // below.
                itemInfo.screenId = cellX
                itemInfo.rank = cellX
                expandItemStartCellX++
                expandItems.add(itemInfo)
            }
        }
        LogUtils.d("Hotseat_expand", TAG, "buildLoadProcessHotseatExpandItems,expandItems: ${expandItems.size}")
        expandItems.forEach {
            LogUtils.d("Hotseat_expand", TAG, "buildLoadProcessHotseatExpandItems,item: $it")
        }
        return expandItems
    }

    /**
     * Pairs the lists by index: the new item for replaceNewPackages[i] takes the cellX of
     * replaceOldItems[i], so it lands in the old item's slot. replaceOldItems must have at least
     * as many entries as replaceNewPackages, or the index lookup throws. Nothing is written to bg
     * data here.
     */
    @JvmStatic
    fun buildReplaceExpandItemInfo(
        launcher: Launcher,
        replaceOldItems: List<ItemInfo>,
        replaceNewPackages: List<String>
    ): ArrayList<ItemInfo> {
        val replaceItems = arrayListOf<ItemInfo>()
        for (index in replaceNewPackages.indices) {
            val itemInfo = createExpandItemInfo(launcher, replaceNewPackages[index])
            val focusCellX = replaceOldItems[index].cellX
            itemInfo.cellX = focusCellX
            itemInfo.screenId = focusCellX
            itemInfo.rank = focusCellX
            replaceItems.add(itemInfo)
            LogUtils.d("Hotseat_expand", TAG, "buildReplaceExpandItem:$itemInfo")
        }
        return replaceItems
    }

    /**
     * Looks for a bg data entry of type 202 with the same target package and user id, ignoring
     * cellX. It returns the first match in workspaceItems order, or addItem itself when nothing
     * matches.
     */
    @JvmStatic
    fun getComparedExpandViewTagAndBgdataItemInfo(
        launcher: Launcher,
        addItem: ItemInfo
    ): ItemInfo {
        val items = launcher.model.mBgDataModel.workspaceItems
        for (itemInfo in items) {
            // 202: 展开区域item类型
            if (itemInfo.itemType == 202
                && addItem.targetPackage == itemInfo.targetPackage
                && addItem.user.identifier == itemInfo.user.identifier
            ) {
                LogUtils.d(
                    "Hotseat_expand", TAG,
                    "getComparedExpandViewTagAndBgdataItemInfo: package:${itemInfo.targetPackage},CellX: ${itemInfo.cellX}"
                )
                return itemInfo
            }
        }
        return addItem
    }

    /**
     * Same lookup as above, but cellX must also match. The view builders use it so a view's tag is
     * the very bg data instance already stored in that slot, when one exists, and otherwise the
     * freshly built item.
     */
    fun getComparedExpandViewTagAndBgdataCellXItemInfo(
        launcher: Launcher,
        addItem: ItemInfo
    ): ItemInfo {
        val items = launcher.model.mBgDataModel.workspaceItems
        for (itemInfo in items) {
            if (itemInfo.itemType == 202
                && addItem.cellX == itemInfo.cellX
                && addItem.targetPackage == itemInfo.targetPackage
                && addItem.user.identifier == itemInfo.user.identifier
            ) {
                LogUtils.d(
                    "Hotseat_expand", TAG,
                    "getComparedExpandViewTagAndBgdataCellXItemInfo: package:${itemInfo.targetPackage},CellX: ${itemInfo.cellX}"
                )
                return itemInfo
            }
        }
        return addItem
    }

    /**
     * View counterpart of buildReplaceExpandItemInfo. It follows the same index pairing and slot
     * reuse, and additionally inflates a hotseat shortcut for each new item. It has the same size
     * precondition on replaceOldItems.
     */
    @JvmStatic
    fun buildReplaceExpandViews(
        launcher: Launcher,
        replaceOldItems: List<ItemInfo>,
        replaceNewPackages: List<String>
    ): ArrayList<View> {
        val mutableList = arrayListOf<View>()
        for (index in replaceNewPackages.indices) {
            val itemInfo = createExpandItemInfo(launcher, replaceNewPackages[index])
            val focusCellX = replaceOldItems[index].cellX
            itemInfo.cellX = focusCellX
            itemInfo.screenId = focusCellX
            itemInfo.rank = focusCellX
            LogUtils.d("Hotseat_expand", TAG, "buildReplaceExpandItem:$itemInfo")
            val shortcutView = launcher.createShortcut(launcher.hotseat, itemInfo)
            //设置tag，后续判断需要 用这里的ItemInfo与bgData里的ItemInfo比较
            shortcutView.tag = getComparedExpandViewTagAndBgdataCellXItemInfo(launcher, itemInfo)
            mutableList.add(shortcutView)
        }
        return mutableList
    }

    /**
     * A startCellX of 0 or below falls back to the current hotseat child count, so slot 0 cannot
     * be requested explicitly. Example: startCellX 0, five children and packages [a, b] give cellX
     * 5 and 6. startCellX 8 gives 8 and 9. An empty package list returns an empty list.
     */
    @JvmStatic
    fun buildToBeExpandInItemInfos(
        launcher: Launcher,
        expandInPackages: List<String>,
        startCellX: Int = 0
    ): ArrayList<ItemInfo> {
        val items = arrayListOf<ItemInfo>()

        if (expandInPackages.isNotEmpty()) {
            var newAddCellX = if (startCellX > 0) startCellX else {
                launcher.hotseat.mShortcutsAndWidgets.childCount
            }

            for (packageName in expandInPackages) {
                val itemInfo = createExpandItemInfo(launcher, packageName)
                itemInfo.cellX = newAddCellX
                itemInfo.screenId = newAddCellX
                itemInfo.rank = newAddCellX
                newAddCellX++
                LogUtils.d("Hotseat_expand", TAG, "buildToBeExpandInItem:$itemInfo")

                items.add(itemInfo)
            }
        }
        return items
    }

    /**
     * Every entry of expandItems whose package and user id match info is removed from the bg data
     * model. The expandItems list itself is not changed. Callers run this before adding info, so
     * bg data does not end up with two entries for the same app and user.
     */
    @JvmStatic
    fun checkExpandDataRepeat(launcher: Launcher, expandItems: ArrayList<ItemInfo>, info: ItemInfo) {
        //取出与 info 包名和用户都相同的项，从bgData中移除
        val removeItemInfos = expandItems.filter {
            it.targetPackage == info.targetPackage
                    && it.user.identifier == info.user.identifier
        }
        for (removeItem in removeItemInfos) {
            LogUtils.d(
                "Hotseat_expand", TAG,
                "checkExpandDataRepeat,removeItem: package:${removeItem.targetPackage},CellX: ${removeItem.cellX}"
            )
            launcher.model.mBgDataModel.removeItem(
                launcher.applicationContext,
                removeItem
            )
        }
    }

    /**
     * Builds views for newly added expand items, starting at the hotseat child count. When needed
     * it also creates a divider first. An empty package list returns an empty list, without any
     * divider work.
     */
    @JvmStatic
    fun buildToBeExpandInViews(launcher: Launcher, expandInPackages: List<String>): ArrayList<View> {
        val views = arrayListOf<View>()

        if (expandInPackages.isNotEmpty()) {
            var newAddCellX = launcher.hotseat.mShortcutsAndWidgets.childCount

            var bgDataItems = launcher.model.mBgDataModel.workspaceItems
            // 需要时先创建divider
            if (ScreenUtils.isFoldScreenFolded()) {
                // Folded screen: any divider is added to bg data only, through
                // FoldedScreenExpandHelper. No divider view is put in the returned list.
                val subscribeAndDividerItemCount =
                    SubscribeDataManager.getBgDataSubscribeAndDividerItemCount(launcher)
                // The folded divider slot is the child count plus the subscribe and divider
                // entries already in bg data.
                val startCellX = newAddCellX + subscribeAndDividerItemCount
                // The expand divider is preferred. A subscribe divider is added only when the
                // expand divider is not needed, none exists yet and subscribe items exist.
                if (!HotseatDividerHelper.hasExpandDividerInBgData() && ExpandUtils.hasNormalItemInLeftArea()) {
                    FoldedScreenExpandHelper.addBgDataExpandDividerItemInFoldedScreen(launcher, startCellX)
                } else if (!HotseatDividerHelper.hasSubscribeDividerInBgData()
                    && SubscribeUtils.getBgDataSubscribeItemCount(launcher) > 0
                ) {
                    FoldedScreenExpandHelper.addBgDataSubscribeDividerItemInFoldedScreen(launcher, startCellX)
                }
                // On a folded screen the item slots come from the bg data hotseat count, not from
                // the view count, so they follow whatever divider was just added.
                newAddCellX = ExpandUtils.getBgDataHotseatItemsCount(launcher)
            } else if (!HotseatDividerHelper.hasExpandDividerView(true) && ExpandUtils.hasNormalItemInLeftArea()) {
                //创建divider
                HotseatDividerHelper.createExpandDividerView(launcher)
                // Each bg data item of type 201 sets this view's tag and adds the view to the
                // list. The view therefore carries the model's divider entry.
                HotseatDividerHelper.getExpandDividerView()?.let {
                    for (itemInfo in bgDataItems) {
                        // 201: 展开区域分割线类型
                        if (itemInfo.itemType == 201) {
                            it.tag = itemInfo
                            views.add(it)
                        }
                    }
                    LogUtils.d("Hotseat_expand", TAG, "buildToBeExpandInItem,add divider:${it.tag}")
                }
                // The divider takes one slot, so expand items start one cell later.
                newAddCellX++
            } else if (!HotseatDividerHelper.hasSubscribeDividerView(true)
                && SubscribeUtils.hasSubscribeItemInContainer()
            ) {
                //创建divider
                HotseatDividerHelper.createSubscribeDividerView(launcher)
                // Same pattern for the subscribe divider, matched against bg data items of type
                // 203.
                HotseatDividerHelper.getSubscribeDividerView()?.let {
                    for (itemInfo in bgDataItems) {
                        // 203: 订阅区域分割线类型
                        if (itemInfo.itemType == 203) {
                            it.tag = itemInfo
                            views.add(it)
                        }
                    }
                    LogUtils.d("Hotseat_expand", TAG, "buildToBeExpandInItem,add divider:${it.tag}")
                }
                newAddCellX++
            }


            // Each package gets the next slot and a shortcut view tagged with the bg data entry
            // for that slot, when one exists. The tag is what
            // ExpandUtils.checkItemInfoEffectiveness later inspects.
            for (packageName in expandInPackages) {
                val itemInfo = createExpandItemInfo(launcher, packageName)
                itemInfo.cellX = newAddCellX
                itemInfo.screenId = newAddCellX
                itemInfo.rank = newAddCellX
                newAddCellX++
                LogUtils.d("Hotseat_expand", TAG, "buildToBeExpandInItem:$itemInfo")
                val shortcutView = launcher.createShortcut(launcher.hotseat, itemInfo)
                //设置tag，后续判断需要 用这里的ItemInfo与bgData里的ItemInfo比较
                shortcutView.tag = getComparedExpandViewTagAndBgdataCellXItemInfo(launcher, itemInfo)
                views.add(shortcutView)
            }
        }
        return views
    }

    /**
     * hotseat界面删除数据，滤出bgData无用数据，bgData是ItemInfo类型，hotSeat界面是View类型
     */
    @JvmStatic
    fun buildToBeRemovedViews(launcher: Launcher, removePackages: List<String>): ArrayList<View> {
        // Only views whose tag is an expand item are considered. A view is collected when its
        // compact package is in removePackages. Any expand view that is kept blocks removal of the
        // divider.
        val views = arrayListOf<View>()
        // Stays true only when every expand view on screen is being removed. Example: shown [a, b]
        // with removePackages [a] returns only a's view; with [a, b], the divider is added as
        // well.
        var isNeedRemoveDividerView = true

        val shortcutContainer = launcher.hotseat.mShortcutsAndWidgets
        val count = shortcutContainer.childCount
        for (index in 0 until count) {
            val child = shortcutContainer.getChildAt(index) ?: continue
            if (child.tag == null || child.tag !is ItemInfo) continue
            val itemInfo = child.tag as ItemInfo
            //还有保留的展开项时，分割线不移除
            if (HotseatItemUtils.isExpandItem(itemInfo)) {
                val pkgName = HotseatItemUtils.getCompactTargetPackage(itemInfo)
                if (removePackages.contains(pkgName)) {
                    views.add(child)
                } else {
                    isNeedRemoveDividerView = false
                }
            }
        }
        // The divider is added only when at least one view is removed and no expand item survives.
        // The expand divider wins. The subscribe divider is taken only if there is no expand
        // divider view and the hotseat has no normal items.
        val size = views.size
        val expandDividerView = HotseatDividerHelper.getExpandDividerView()
        LogUtils.d(
            "Hotseat_expand",
            "toBeRemovedViews.size:$size,isNeedRemoveDividerView:$isNeedRemoveDividerView,hasExpandDividerView:$expandDividerView"
        )
        if (views.isNotEmpty() && isNeedRemoveDividerView) {
            if (expandDividerView != null) {
                views.add(expandDividerView)
            } else if (HotseatDividerHelper.getSubscribeDividerView() != null
                && HotseatItemUtils.getNormalItemCount(launcher.hotseat) == 0
            ) {
                HotseatDividerHelper.getSubscribeDividerView()?.let {
                    views.add(it)
                }
            }
        }

        return views
    }

    /**
     * hotseat界面删除数据，滤出bgData无用数据，bgData是ItemInfo类型，hotSeat界面是View类型
     */
    @JvmStatic
    fun buildToBeRemovedItemInfos(launcher: Launcher, removePackages: List<String>): ArrayList<ItemInfo> {
        // Same scan as buildToBeRemovedViews, but it returns the tags instead of the views and
        // never adds a divider entry. refreshExapandBgData uses it to find the bg data entries to
        // drop.
        val items = arrayListOf<ItemInfo>()

        val shortcutContainer = launcher.hotseat.mShortcutsAndWidgets
        val count = shortcutContainer.childCount
        for (index in 0 until count) {
            val child = shortcutContainer.getChildAt(index) ?: continue
            if (child.tag == null || child.tag !is ItemInfo) continue
            val itemInfo = child.tag as ItemInfo
            if (HotseatItemUtils.isExpandItem(itemInfo)) {
                val pkgName = HotseatItemUtils.getCompactTargetPackage(itemInfo)
                if (removePackages.contains(pkgName)) {
                    items.add(child.tag as ItemInfo)
                }
            }
        }

        val size = items.size
        val expandDividerView = HotseatDividerHelper.getExpandDividerView()
        LogUtils.d("Hotseat_expand", "toBeRemovedViews.size:$size,hasExpandDividerView:$expandDividerView")

        return items
    }

    /**
     * Prefers the launcher activity found for this package and user and builds its launch intent.
     * Otherwise it falls back to the package manager's launch intent for the package, which may be
     * null when the app has no launcher entry.
     */
    private fun makeExpandLaunchIntent(packageName: String, user: UserHandle): Intent? {
        val info = OplusLauncherAppsCompat.getInstance(LauncherApplication.getAppContext())
            .getLauncherActivityForPackage(packageName, user)
        return if (info != null) {
            AppInfo.makeLaunchIntent(info.componentName)
        } else LauncherApplication.getAppContext().packageManager.getLaunchIntentForPackage(
            packageName
        )
    }

    /**
     * packageName is a key. ExpandUtils derives the real package name and the user id from it. The
     * key is also used for the ExpandDataManager lookups. The work runs in two passes: first
     * intent and title, chosen by expand type, then the icon, chosen again by expand type.
     */
    @JvmStatic
    fun createExpandItemInfo(srcContext: Context, packageName: String): WorkspaceItemInfo {
        // Uses the application context, so the returned item holds no activity context.
        val context: Context = srcContext.applicationContext
        val realPackageName = ExpandUtils.getRealPkgName(packageName)
        val userId = ExpandUtils.getUserId(packageName)
        val itemInfo = WorkspaceItemInfo()
        itemInfo.user = UserHandle(userId)
        // 202: 展开区域item类型；-101: hotseat容器
        itemInfo.itemType = 202
        // These fields fix the item as a single 1x1 cell in the hotseat row. Callers set cellX,
        // screenId and rank afterwards.
        itemInfo.container = -101
        itemInfo.cellY = 0
        itemInfo.spanX = 1
        itemInfo.spanY = 1

        // Type 4 items carry task data instead of a launch intent. If no GroupTask is found, or
        // the task is neither multi-task nor an accepted pocket studio task, the item is flagged
        // with mInvalidForCombineIcon.
        if (ExpandDataManager.findExpandItemByExpandType(packageName, 4)) {
            // 分屏/口袋工作室任务，记录任务信息
            val groupTask = ExpandDataManager.getGroupTaskByPkgNames(packageName)
            if (groupTask != null && groupTask is GroupTask) {
                // With two tasks, the key takes the form "id_pkg|id_pkg|_splitScreen/index".
                // Example: task ids 12 and 34 with packages a.b and c.d at index 1 give
                // "12_a.b|34_c.d|_splitScreen/1".
                if (groupTask.hasMultipleTasks()) {
                    itemInfo.task1 = groupTask.task1
                    itemInfo.task2 = groupTask.task2
                    itemInfo.mIsMultipleTasks = true
                    itemInfo.mPkgNamesForExpandItem =
                        "${groupTask.task1.key?.id}_${groupTask.task1.key?.packageName}" +
                                "|${groupTask.task2?.key?.id}_${groupTask.task2?.key?.packageName}" +
                                "|_splitScreen/${ExpandDataManager.getIndexFromPkg(packageName)}"
                    itemInfo.title = ""
                    LogUtils.d(
                        TAG,
                        "createExpandItemInfo--hasMultipleTasks:mPkgNamesForExpandItem is ${itemInfo.mPkgNamesForExpandItem}"
                    )
                } else if (FeatureOption.sIsSupportTaskBar
                    && PocketStudioLocal.hasFeature
                    && ExpandDataManager.isPocketStudioTask(groupTask)
                ) {
                    // Used only when the taskbar feature, the PocketStudioLocal feature and
                    // isPocketStudioTask all hold. The item launches task1's base intent.
                    val task1 = groupTask.task1
                    itemInfo.intent = task1.key.baseIntent
                    itemInfo.task1 = task1
                    itemInfo.title = ""
                    itemInfo.mIsPocketStudioVersion = true
                    // Embedded package names are joined with no separator and appended right after
                    // task1's package. Example: id 7, package p and embedded [x, y] give
                    // "7_pxy|_splitScreen/index".
                    val embeddedPackages = task1.embeddedTasks.map { it.packageName }.toTypedArray()
                    val builder = StringBuilder()
                    for (embeddedPackage in embeddedPackages) {
                        builder.append(embeddedPackage)
                    }
                    itemInfo.mPkgNamesForExpandItem =
                        "${groupTask.task1.key?.id}_${groupTask.task1.key?.packageName}$builder" +
                                "|_splitScreen/${ExpandDataManager.getIndexFromPkg(packageName)}"
                    LogUtils.d(
                        TAG,
                        "createExpandItemInfo--hasEmbedded:init mPkgNamesForExpandItem ${itemInfo.mPkgNamesForExpandItem}"
                    )
                } else {
                    LogUtils.d(TAG, "createExpandItemInfo--error: not hasEmbedded and not hasMultipleTasks!!")
                    itemInfo.mInvalidForCombineIcon = true
                }
            } else {
                LogUtils.d(TAG, "createExpandItemInfo--error: can't find group task!!")
                itemInfo.mInvalidForCombineIcon = true
            }
        } else {
            // Plain app path: the intent comes from makeExpandLaunchIntent, and the title comes
            // from the package label.
            itemInfo.intent = makeExpandLaunchIntent(realPackageName, itemInfo.user)
            // Any Throwable, such as the package not being found, turns into an empty title
            // instead of failing item creation.
            val title = try {
                @Suppress("DEPRECATION") val applicationInfo =
                    context.packageManager.getPackageInfo(realPackageName, PackageManager.GET_ACTIVITIES).applicationInfo
                applicationInfo?.loadLabel(context.packageManager).toString()
            } catch (e: Throwable) {
                LogUtils.d(TAG, "get package info failure, e=$e")
                ""
            }
            itemInfo.title = title
        }

        LogUtils.d("Hotseat_expand", TAG, "createExpendItemInfo,packageName:$packageName,itemInfo:$itemInfo")

        // 获取bitmap
        if (ExpandDataManager.findExpandItemByExpandType(packageName, 2)) {
            //应用衔接
            val expandBean = ExpandDataManager.appConnectDataItemMap[packageName]
            // Type 2 items take their bitmap and intent from appConnectDataItemMap. This
            // overwrites the intent set in the first pass, with null when no entry exists for the
            // key.
            itemInfo.bitmap = expandBean?.bitmap?.let { BitmapInfo.fromBitmap(it) }
            val intent = expandBean?.intent
            itemInfo.intent = intent
            LogUtils.d(
                "Hotseat_expand", TAG,
                "createExpendItemInfo use app connect bitmap=${itemInfo.bitmap?.icon}, intent=$intent"
            )
        } else if (ExpandDataManager.findExpandItemByExpandType(packageName, 4)) {
            // 分屏/口袋工作室任务，获取合并icon
            val groupTask = ExpandDataManager.getGroupTaskByPkgNames(packageName)
            if (groupTask != null && groupTask is GroupTask) {
                // The device profile is read here, but the icon code that follows does not use it.
                val idp = LauncherAppState.getIDP(context)
                val deviceProfile = idp.getDeviceProfile(context)

                // Split pair: the combined icon is built from both tasks' package and user pairs.
                // task2 is dereferenced with !!, so this branch depends on hasMultipleTasks()
                // meaning task2 is present.
                if (groupTask.hasMultipleTasks()) {
                    val allAppPair = arrayListOf<PackageUserKey>()
                    allAppPair.add(
                        PackageUserKey(
                            groupTask.task1.key.packageName, UserHandle(groupTask.task1.key.userId)
                        )
                    )
                    allAppPair.add(
                        PackageUserKey
                            (groupTask.task2!!.key.packageName, UserHandle(groupTask.task2!!.key.userId))
                    )
                    val splitIconBitmap = SplitScreenUtils.getCombinationBitmapOriginal(
                        context,
                        allAppPair.toTypedArray(), true
                    )
                    if (splitIconBitmap != null) {
                        itemInfo.bitmap = BitmapInfo.fromBitmap(splitIconBitmap)
                    }
                    // When no combined bitmap was assigned, the bitmap compared here is still
                    // BitmapInfo.LOW_RES_INFO, and the item is flagged so a later pass can rebuild
                    // it.
                    if (itemInfo.bitmap == BitmapInfo.LOW_RES_INFO) {
                        // 图标为空，标志无效，下次计算更新
                        LogUtils.d(TAG, "createExpandItemInfo-icon--hasMultipleTasks:  icon null !!")
                        itemInfo.mInvalidForCombineIcon = true
                    }
                    LogUtils.d(
                        TAG,
                        "createExpandItemInfo-icon--hasMultipleTasks: " +
                                "taskId=${groupTask.task1.key.id} " +
                                ", mInvalidForCombineIcon ? ${itemInfo.mInvalidForCombineIcon}"
                    )
                } else if (FeatureOption.sIsSupportTaskBar
                    && PocketStudioLocal.hasFeature
                    && ExpandDataManager.isPocketStudioTask(groupTask)
                ) {
                    // 口袋工作室类型
                    val combinationBitmap: Bitmap? =
                        if (groupTask.task1.embeddedTasks.size > 1) {
                            // 合并失败时使用主题转换后的任务图标
                            SplitScreenUtils.getCombinationBitmapOriginal(
                                context,
                                groupTask.task1.embeddedTasks.map { PackageUserKey(it.packageName, UserHandle(it.userId)) }
                                    .toTypedArray(), true
                            )
                                ?: OplusTaskUtils.convertIconByThemeSafely(
                                    context,
                                    null,
                                    groupTask.task1
                                )
                        } else {
                            // With one embedded task or fewer, no combination is tried, and the
                            // themed icon of task1 is used directly.
                            OplusTaskUtils.convertIconByThemeSafely(context, null, groupTask.task1)
                        }

                    LogUtils.d(
                        TAG,
                        "createExpandItemInfo-icon--isPocketStudioTask: " +
                                "taskId=${groupTask.task1.key.id} " +
                                ", icon null ? ${combinationBitmap == null}}"
                    )
                    // 若包含已卸载的应用，使用默认icon
                    val shouldForceUpdateWhenPackageUninstall =
                        ExpandDataManager.groupTaskContainUninstallApp(groupTask, context)
                    // If any app in the group is uninstalled, the combined bitmap is discarded and
                    // the default icon path below is taken instead.
                    LogUtils.d(
                        TAG,
                        "shouldForceUpdateWhenPackageUninstall includeUninstallPackage is $shouldForceUpdateWhenPackageUninstall"
                    )
                    if (combinationBitmap != null && !shouldForceUpdateWhenPackageUninstall) {
                        itemInfo.bitmap = BitmapInfo.fromBitmap(combinationBitmap)
                    } else {
                        LogUtils.d(TAG, "createExpandItemInfo--isPocketStudioTask: icon is null, get default!")
                        // Default icon: the task icon cache is used only when it is the subclass
                        // checked on the next line. Otherwise oplusCache is null and the resulting
                        // bitmap is null.
                        val iCache = RecentsModel.INSTANCE.get(context).iconCache
                        val oplusCache = if (iCache is OplusTaskIconCacheImpl) iCache else null
                        var drawableBitmap: Bitmap? = null
                        val info: ActivityInfo? = PackageManagerWrapper.getInstance()
                            .getActivityInfo(groupTask.task1.key.component, groupTask.task1.key.userId)
                        // When task1's component resolves to an ActivityInfo, the cache builds a
                        // bitmap from that activity's default drawable with the task's primary
                        // color. Otherwise it falls back to the cache's default icon for the user.
                        if (info != null) {
                            val infoCache =
                                oplusCache?.getBitmapInfo(
                                    oplusCache.getDefaultDrawable(info),
                                    groupTask.task1.key.userId,
                                    groupTask.task1.taskDescription.primaryColor,
                                    info.applicationInfo.isInstantApp
                                )
                            drawableBitmap = infoCache?.icon
                            LogUtils.internal(TAG, "get default, task=${groupTask.task1}, info=$infoCache")
                        } else {
                            drawableBitmap = BitmapUtils.drawable2Bitmap(
                                oplusCache?.getDefaultIcon(groupTask.task1.key.userId)
                            )
                        }
                        // A null bitmap clears itemInfo.bitmap, so the LOW_RES_INFO check below
                        // then does not match and no invalid flag is set.
                        itemInfo.bitmap = if (drawableBitmap != null) BitmapInfo.fromBitmap(
                            drawableBitmap
                        ) else null
                    }
                    if (itemInfo.bitmap == BitmapInfo.LOW_RES_INFO) {
                        // 图标为空，标志无效，下次计算更新
                        LogUtils.d(TAG, "createExpandItemInfo-isPocketStudioTask:  no icon return!")
                        itemInfo.mInvalidForCombineIcon = true
                    }
                } else {
                    // 获取不到分屏图标标志无效
                    LogUtils.d(TAG, "createExpandItemInfo-icon: neither hasEmbedded or hasMultipleTasks ")
                    itemInfo.mInvalidForCombineIcon = true
                }
            } else {
                // 找不到task,标志无效
                LogUtils.d(TAG, "createExpandItemInfo-icon: error: can't find group task!! ")
                itemInfo.mInvalidForCombineIcon = true
            }
        } else {
            // 获取icon
            val launcherIntent = Intent(Intent.ACTION_MAIN, null).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(itemInfo.intent?.component)
            // Resolves a launcher activity for the intent's component and the item's user. This
            // can be null, for example when the intent is null, and then the component is null
            // too.
            val launcherActivityInfoCompat: LauncherActivityInfo? =
                context.getSystemService(LauncherApps::class.java)?.resolveActivity(
                    launcherIntent,
                    itemInfo.user
                )
            // getTitleAndIcon may replace the title set in the first pass with the cache's title.
            if (itemInfo.targetComponent != null) {
                // component不为空时再获取title和icon
                LauncherAppState.getInstance(context).iconCache
                    .getTitleAndIcon(itemInfo, launcherActivityInfoCompat, false)
            }
            // Work-profile fallback: runs only when nothing resolved and the derived user equals
            // ProvisionManager's work profile.
            if (launcherActivityInfoCompat == null && UserHandle(userId) == ProvisionManager.getInstance().workProfile) {
                LogUtils.d(TAG, "createExpandItemInfo-icon: Unable to obtain Google Workspace ActivityInfo")
                setWorkIconBitmap(launcherIntent, context, userId, itemInfo)
            }
        }

        return itemInfo
    }

    /**
     * Same default-icon logic as the default branch for task items, but the activity is resolved
     * from the intent for the given user id, and the color argument is -1 instead of a task color.
     * A failed cache type check or failed resolution leaves bitmap null.
     */
    private fun setWorkIconBitmap(
        intent: Intent,
        context: Context,
        identifier: Int,
        itemInfo: WorkspaceItemInfo
    ) {
        LogUtils.d(TAG, "setWorkIconBitmap: itemInfo = $itemInfo")
        val info = intent.resolveActivityInfo(context.packageManager, identifier)
        val iCache = RecentsModel.INSTANCE.get(context).iconCache
        val oplusCache = if (iCache is OplusTaskIconCacheImpl) iCache else null
        val drawableBitmap = if (info != null) {
            val infoCache =
                oplusCache?.getBitmapInfo(
                    oplusCache.getDefaultDrawable(info),
                    identifier,
                    -1,
                    info.applicationInfo.isInstantApp
                )
            infoCache?.icon
        } else {
            BitmapUtils.drawable2Bitmap(oplusCache?.getDefaultIcon(identifier))
        }

        itemInfo.bitmap = if (drawableBitmap != null) BitmapInfo.fromBitmap(
            drawableBitmap
        ) else null
    }

    /**
     * 更新展开区域的item
     * @param newExpandPackages 展开区域包名，最多3个
     */
    @JvmStatic
    fun updateExpandItems(launcher: Launcher, newExpandPackages: List<String>, isUpdateFromSwitch: Boolean) {
        // Updates are rejected, with a state reset, unless enableUpdateExpandFlag is set or the
        // call comes from a switch. All diff work then runs on MODEL_EXECUTOR.
        if (com.android.common.debug.LogUtils.isLogOpen()) {
            LogUtils.d(
                "Hotseat_expand", TAG,
                "updateExpandItems, enableUpdateExpandFlag=${ExpandDataManager.enableUpdateExpandFlag}, " +
                        "isUpdateFromSwitch=$isUpdateFromSwitch, " +
                        "launcherFinishBindFlag=${ExpandDataManager.launcherFinishBindFlag}"
            )
        }
        if (!ExpandDataManager.enableUpdateExpandFlag && !isUpdateFromSwitch) {
            LogUtils.d("Hotseat_expand", TAG, "launcher is not finish bind, return")
            ExpandDataManager.resetStateForUpdateExceptionReturn()
            return
        }
        Executors.MODEL_EXECUTOR.post {
            // Current expand items come from ExpandUtils. mapNotNull drops items without a compact
            // package, and oldItems is later indexed by the same positions.
            val oldItems = ExpandUtils.getCurrentExpandItem()
            val oldExpandPackages = oldItems
                .mapNotNull { itemInfo -> HotseatItemUtils.getCompactTargetPackage(itemInfo) }

            val toBeExpandPackages = arrayListOf<String>()
            val toBeRemovedPackages = arrayListOf<String>()
            ExpandUtils.printExpandData("updateExpandItems,new pkg:", newExpandPackages)
            ExpandUtils.printExpandData("updateExpandItems,old pkg:", oldExpandPackages)
            val maxCount : Int
            val minCount : Int

            // Only the tail beyond the shorter list is added or removed. The shared prefix is
            // compared slot by slot below. Example: old [a, b] and new [a, c, d] give max 3 and
            // min 2, add [d], and replace b with c. When the sizes are equal, maxCount is 0 and
            // only replacements happen.
            if (newExpandPackages.size > oldExpandPackages.size) {
                maxCount = newExpandPackages.size
                minCount = oldExpandPackages.size
                for (index in minCount until maxCount) {
                    toBeExpandPackages.add(newExpandPackages[index])
                }
            } else if (oldExpandPackages.size > newExpandPackages.size) {
                maxCount = oldExpandPackages.size
                minCount = newExpandPackages.size
                for (index in minCount until maxCount) {
                    toBeRemovedPackages.add(oldExpandPackages[index])
                }
            } else {
                minCount = newExpandPackages.size
                maxCount = 0
            }

            // More than three on either side aborts. If the old list itself has more than three
            // items and no expand animation is running, the model is force-reloaded to rebuild a
            // consistent layout.
            if (maxCount > 3 || minCount > 3) {
                LogUtils.w(
                    "Hotseat_expand", TAG,
                    "updateExpandItems data size error,return." +
                            "hotseatExpandAnimating=${launcher.hotseat?.isHotseatExpandAnimating}"
                )
                ExpandDataManager.resetStateForUpdateExceptionReturn()
                if (oldExpandPackages.size > 3) {
                    val hotseatExpandAnimating = launcher.hotseat?.isHotseatExpandAnimating
                    if (hotseatExpandAnimating != true) {
                        LogUtils.w(
                            "Hotseat_expand", TAG,
                            "updateExpandItems hotseat expand layout error forceReload to recover!"
                        )
                        launcher.model.forceReload()
                    }
                }
                return@post
            }

            val toBeReplacedOldItems = arrayListOf<ItemInfo>()
            val replaceNewPackages = arrayListOf<String>()

            for (i in 0 until minCount) {
                // trimIDOut strips an id part from the key. When it returns empty, the raw key is
                // compared. An equal package is still replaced when
                // isNeedUpdateAppConnectExpandItem asks for it.
                val srcId = ExpandDataManager.trimIDOut(oldExpandPackages[i])
                val oldPkg = if (srcId.isNotEmpty()) srcId else oldExpandPackages[i]
                val targetId = ExpandDataManager.trimIDOut(newExpandPackages[i])
                val newPkg = if (targetId.isNotEmpty()) targetId else newExpandPackages[i]
                if (!TextUtils.equals(oldPkg, newPkg) ||
                    TextUtils.equals(oldPkg, newPkg) &&
                    ExpandUtils.isNeedUpdateAppConnectExpandItem(newExpandPackages[i])
                ) {
                    toBeReplacedOldItems.add(oldItems[i])
                    replaceNewPackages.add(newExpandPackages[i])
                }
            }

            if (com.android.common.debug.LogUtils.isLogOpen()) {
                LogUtils.d(
                    "Hotseat_expand", TAG,
                    "updateExpandItems : minCount = $minCount, maxCount = $maxCount, " +
                            "toBeExpandPackages.size:$toBeExpandPackages, toBeRemovedPackages.size:$toBeRemovedPackages, " +
                            "replaceNewPackages.size:$replaceNewPackages, replaceOldItems.size:$toBeReplacedOldItems"
                )
            }

            // Views are built here on the model executor. They are attached later on the main
            // thread by the hotseat animation.
            val toBeExpandViews = buildToBeExpandInViews(launcher, toBeExpandPackages)
            val replaceExpandViews = buildReplaceExpandViews(launcher, toBeReplacedOldItems, replaceNewPackages)

            // A drag-out update that would both add and replace is abandoned.
            // updateExpandChangeRunnable(true) only stores a new update, which runs when
            // updateExpandItemWhenDragEnd is called.
            if (dockerToOutUpdateExpandDate && toBeExpandViews.isNotEmpty() && replaceExpandViews.isNotEmpty()) {
                dockerToOutUpdateExpandDate = false
                updateExpandChangeRunnable(true)
                return@post
            }

            // The drag-out flag applies to one pass only, so it is cleared on every path that gets
            // past the abort above.
            dockerToOutUpdateExpandDate = false
            val toBeRemovedViews = buildToBeRemovedViews(launcher, toBeRemovedPackages)

            val allToBeAssembledViews = arrayListOf<View>()
            allToBeAssembledViews.addAll(toBeExpandViews)
            allToBeAssembledViews.addAll(replaceExpandViews)
            //检测新建的view对应的ItemInfo是否有效
            val checkItemInfoEffectiveness = ExpandUtils.checkItemInfoEffectiveness(allToBeAssembledViews)
            if (!checkItemInfoEffectiveness) {
                //无效时恢复上次的展开区域数据
                LogUtils.d("Hotseat_expand", TAG, "updateExpandItems,checkItemInfoEffectiveness:Error")
                resetToLastExpandBgData(launcher)
                ExpandDataManager.resetStateForUpdateExceptionReturn()
                return@post
            }

            // The folded path passes the removed package names instead of toBeRemovedViews, and
            // returns without posting the hotseat animation.
            if (ScreenUtils.isFoldScreenFolded()) {
                FoldedScreenExpandHelper.updateExpandItemsInFoldedScreen(
                    launcher,
                    toBeExpandViews, replaceExpandViews, toBeReplacedOldItems, toBeRemovedPackages
                )
                return@post
            } else {
                Executors.MAIN_EXECUTOR.post {
                    launcher.hotseat.startUpdateExpandItemAnimation(
                        toBeExpandViews, toBeRemovedViews, replaceExpandViews,
                        isUpdateFromSwitch,
                    )
                }
            }
        }
    }

    /**
     * Takes com.android.launcher3.Launcher, unlike the other methods, which use the imported
     * Launcher. Renumbers bg data expand entries, plus the divider when a divider view is shown,
     * into consecutive slots that end at the hotseat child count. Only the ItemInfo fields are
     * changed; no model write call is made.
     */
    @JvmStatic
    fun refreshExpandNotShowCellX(launcher: com.android.launcher3.Launcher) {
        var bgItems = launcher.model.mBgDataModel.workspaceItems
        var showExpandItems = CopyOnWriteArrayList<ItemInfo>()
        var notShowExpandBgDataItems = CopyOnWriteArrayList<ItemInfo>()
        var finalNotShowExpandBgDataItems = arrayListOf<ItemInfo>()
        bgItems?.let {
            finalNotShowExpandBgDataItems.addAll(it)
        }
        var isHaveExpandDivider = false
        // Each view tag is cast to ItemInfo. Views with a null tag are skipped.
        var shortcutContainer = launcher.hotseat.shortcutsAndWidgets
        var count = shortcutContainer.childCount
        for (index in 0 until count) {
            val child = shortcutContainer.getChildAt(index) ?: continue
            if (child.tag == null) continue
            val itemTag = child.tag as ItemInfo
            if (itemTag.itemType == 202) {
                showExpandItems.add(itemTag)
            } else if (itemTag.itemType == 201) {
                isHaveExpandDivider = true
                showExpandItems.add(itemTag)
            }
        }
        // All bg data items of type 202 are collected, together with type 201 items when a divider
        // view is shown.
        for (itemInfo in finalNotShowExpandBgDataItems) {
            if (itemInfo.itemType == 202) {
                notShowExpandBgDataItems.add(itemInfo)
            } else if (isHaveExpandDivider && itemInfo.itemType == 201) {
                notShowExpandBgDataItems.add(itemInfo)
            }
        }
        // Nothing is renumbered when the hotseat shows no expand item or divider.
        if (showExpandItems.size > 0) {
            // The first slot is the child count minus the shown expand entries. Example: 7
            // children with a divider and 2 items shown start at 4, so bg entries at cellX 5, 6
            // and 7 become 4, 5 and 6 after sorting.
            val updataCellXIndex =
                shortcutContainer.childCount - showExpandItems.size
            if (notShowExpandBgDataItems.size > 1) {
                //按cellX排序
                notShowExpandBgDataItems.sortBy { it.cellX }
            }
            for (index in 0 until notShowExpandBgDataItems.size) {
                val updataItemInfo = notShowExpandBgDataItems[index]
                val cellX = index + updataCellXIndex
                updataItemInfo.cellX = cellX
                updataItemInfo.screenId = cellX
                updataItemInfo.rank = cellX
                LogUtils.d(
                    "Hotseat_expand", TAG,
                    "refreshNotShowExpandBgData,updataItemInfo: package:${updataItemInfo.targetPackage},CellX: ${updataItemInfo.cellX}"
                )
            }
        }
    }

    /**
     * Applies a target package list to bg data: entries are removed first, then added, so a
     * replaced slot is freed before its new entry arrives. The current type 202 entries, sorted by
     * cellX, are the old state and are also saved as the rollback snapshot.
     */
    @JvmStatic
    fun refreshExapandBgData(launcher: Launcher, finalToShowExpandPackages: List<String>, isUpdateFromSwitch: Boolean) {
        var bgItems = launcher.model.mBgDataModel.workspaceItems
        var showExpandItems = arrayListOf<ItemInfo>()
        var notShowExpandBgDataItems = arrayListOf<ItemInfo>()
        var removeBgDataItems = arrayListOf<ItemInfo>()
        for (itemInfo in bgItems) {
            if (itemInfo.itemType == 202) {
                showExpandItems.add(itemInfo)
            }
        }
        //按cellX排序
        if (showExpandItems.size > 1) {
            showExpandItems.sortBy { it.cellX }
        }
        lastExpandItemCache.clear()
        lastExpandItemCache.addAll(showExpandItems)
        // After a drag-in that updated expand data, and outside a switch, the only action is
        // dropping the last expand entry when the counts differ. The flag is consumed here.
        // Nothing is added.
        if (isDragingUpdateExpandDataToInEnd && !isUpdateFromSwitch) {
            isDragingUpdateExpandDataToInEnd = false
            if (showExpandItems.size != finalToShowExpandPackages.size) {
                val lastExpandItem = showExpandItems[showExpandItems.size - 1]
                launcher.model.mBgDataModel.removeItem(
                    launcher.applicationContext, lastExpandItem
                )
            }
            return
        }
        var addItems = arrayListOf<ItemInfo>()
        var replaceItems = arrayListOf<ItemInfo>()
        var replaceNewPackages = arrayListOf<String>()
        val maxCount : Int
        val minCount : Int

        // When the counts are equal, both values are the shared size, and only the prefix
        // comparison below applies.
        if (finalToShowExpandPackages.size <= showExpandItems.size) {
            maxCount = showExpandItems.size
            minCount = finalToShowExpandPackages.size
        } else {
            maxCount = finalToShowExpandPackages.size
            minCount = showExpandItems.size
        }

        // Unlike updateExpandItems, packages are compared here without trimIDOut. A same-package
        // slot is still replaced when isNeedUpdateAppConnectExpandItem says so.
        for (index in 0 until minCount) {
            val oldItem = showExpandItems[index]
            val oldPkg = HotseatItemUtils.getCompactTargetPackage(oldItem)
            if (!TextUtils.equals(oldPkg, finalToShowExpandPackages[index]) ||
                TextUtils.equals(oldPkg, finalToShowExpandPackages[index]) &&
                ExpandUtils.isNeedUpdateAppConnectExpandItem(finalToShowExpandPackages[index])
            ) {
                replaceItems.add(showExpandItems[index])
                replaceNewPackages.add(finalToShowExpandPackages[index])
            }
        }
        // Replacement items take the cellX of the old entries they replace.
        val replaceExpandItems = buildReplaceExpandItemInfo(launcher, replaceItems, replaceNewPackages)
        if (finalToShowExpandPackages.size > showExpandItems.size) {
            // With no existing expand entries, a divider entry is built first, preferring the
            // expand divider over the subscribe one, as in the view path. Example: 4 children, a
            // normal item in the left area and two packages give a divider at 4 and items at 5 and
            // 6.
            if (showExpandItems.size == 0) {
                var addItemCellX = launcher.hotseat.mShortcutsAndWidgets.childCount
                if (!HotseatDividerHelper.hasExpandDividerView() && ExpandUtils.hasNormalItemInLeftArea()) {
                    addItems.add(HotseatDividerHelper.buildExpandDividerItem(addItemCellX))
                    addItemCellX++
                } else if (!HotseatDividerHelper.hasSubscribeDividerView()
                    && SubscribeUtils.hasSubscribeItemInContainer()
                ) {
                    addItems.add(HotseatDividerHelper.buildSubscribeDividerItem(addItemCellX))
                    addItemCellX++
                }
                for (pkg in finalToShowExpandPackages) {
                    val itemInfo = createExpandItemInfo(launcher, pkg)
                    itemInfo.cellX = addItemCellX
                    itemInfo.screenId = addItemCellX
                    itemInfo.rank = addItemCellX
                    addItemCellX++
                    addItems.add(itemInfo)
                }
            } else {
                // Growing an existing list: packages beyond the old count are appended.
                val toBeExpandPackages = arrayListOf<String>()
                for (index in minCount until maxCount) {
                    toBeExpandPackages.add(finalToShowExpandPackages[index])
                }
                // With replacements, appended items follow the last old expand slot. With no
                // replacements, 0 makes buildToBeExpandInItemInfos fall back to the child count.
                val newAddCellX = if (replaceExpandItems.size > 0) {
                    showExpandItems.last().cellX + 1
                } else {
                    0
                }
                var toBeInItem = buildToBeExpandInItemInfos(launcher, toBeExpandPackages,
                    newAddCellX
                )
                // Each new entry first clears any bg data entries for the same app and user among
                // the old expand items, so no duplicate remains when it is added. The replaced old
                // entries are queued for removal below.
                for (itemInfo in replaceExpandItems) {
                    checkExpandDataRepeat(
                        launcher, showExpandItems, itemInfo
                    )
                    addItems.add(itemInfo)
                }
                for (itemInfo in toBeInItem) {
                    checkExpandDataRepeat(launcher, showExpandItems, itemInfo)
                    addItems.add(itemInfo)
                }
                replaceItems.forEach {
                    removeBgDataItems.add(it)
                }
            }
        } else if (finalToShowExpandPackages.size < showExpandItems.size) {
            // Shrinking with packages left: the surplus old packages are mapped to hotseat view
            // tags, and their bg data entries are removed at once through checkExpandDataRepeat.
            val needRemovePkg = arrayListOf<String>()
            if (finalToShowExpandPackages.isNotEmpty()) {
                for (index in minCount until maxCount) {
                    val oldPkg = HotseatItemUtils.getCompactTargetPackage(showExpandItems[index])
                    if (oldPkg != null) {
                        needRemovePkg.add(oldPkg)
                    }
                }
                var toBeRemovedItems = buildToBeRemovedItemInfos(launcher, needRemovePkg)
                for (itemInfo in toBeRemovedItems) {
                    checkExpandDataRepeat(launcher, showExpandItems, itemInfo)
                }
                for (itemInfo in replaceExpandItems) {
                    checkExpandDataRepeat(
                        launcher, showExpandItems, itemInfo
                    )
                    addItems.add(itemInfo)
                }
                replaceItems.forEach {
                    removeBgDataItems.add(it)
                }
            } else {
                // Shrinking to empty: the divider view's tag and all old expand entries are queued
                // for removal. The subscribe divider is chosen only when there is no expand
                // divider and the hotseat has no normal items.
                if (HotseatDividerHelper.getExpandDividerView() != null) {
                    HotseatDividerHelper.getExpandDividerView()?.let {
                        removeBgDataItems.add(it.tag as ItemInfo)
                    }
                } else if (HotseatDividerHelper.getSubscribeDividerView() != null
                    && HotseatItemUtils.getNormalItemCount(launcher.hotseat) == 0
                ) {
                    HotseatDividerHelper.getSubscribeDividerView()?.let {
                        removeBgDataItems.add(it.tag as ItemInfo)
                    }
                }
                removeBgDataItems.addAll(showExpandItems)
            }
        } else {
            // Same count: only slot replacements are applied.
            for (itemInfo in replaceExpandItems) {
                checkExpandDataRepeat(
                    launcher, showExpandItems, itemInfo
                )
                addItems.add(itemInfo)
            }
            replaceItems.forEach {
                removeBgDataItems.add(it)
            }
        }
        // Removals run before additions, so an entry replaced in the same slot is gone before its
        // successor is added.
        for (removeItem in removeBgDataItems) {
            LogUtils.d(
                "Hotseat_expand", TAG,
                "refreshExapandBgData,removeItem: package:${removeItem.targetPackage},CellX: ${removeItem.cellX}"
            )
            launcher.model.mBgDataModel.removeItem(
                launcher.applicationContext, removeItem
            )
        }
        for (addItem in addItems) {
            LogUtils.d(
                "Hotseat_expand", TAG,
                "refreshExapandBgData,addItems: package:${addItem.targetPackage},CellX: ${addItem.cellX}"
            )
            launcher.model.mBgDataModel.addItem(launcher.applicationContext, addItem, true)
        }
    }

    /**
     * Removes every type 202 entry from bg data, then re-adds the cached snapshot. Divider entries
     * are left untouched. An empty cache simply leaves the area empty.
     */
    private fun resetToLastExpandBgData(launcher: Launcher) {
        val items = launcher.model.mBgDataModel.workspaceItems
        val bgItems = arrayListOf<ItemInfo>()
        for (item in items) {
            if (item.itemType == 202) {
                bgItems.add(item)
            }
        }
        for (itemInfo in bgItems) {
            LogUtils.d(
                "Hotseat_expand", TAG,
                "resetToLastExpandBgData,removeItem: package:${itemInfo.targetPackage},CellX: ${itemInfo.cellX}"
            )
            launcher.model.mBgDataModel
                .removeItem(launcher.applicationContext, itemInfo)
        }
        // These are the same instances captured in refreshExapandBgData, with the cellX values
        // they had then.
        for (item in lastExpandItemCache) {
            LogUtils.d(
                "Hotseat_expand", TAG,
                "resetToLastExpandBgData,addItem: package:${item.targetPackage},CellX: ${item.cellX}"
            )
            launcher.model.mBgDataModel
                .addItem(launcher.applicationContext, item, true)
        }
    }

    @JvmStatic
    fun updateExpandItemWhenDragEnd() {
        // Runs the pending update at most once; without a pending update this does nothing.
        checkExpandChangeUpdataRunnable?.run()
        checkExpandChangeUpdataRunnable = null
    }

    @JvmStatic
    fun checkDragToOutAddExpandItemRunnable(itemInfo: ItemInfo) {
        // No scheduling happens while expand updates are disabled.
        if (!ExpandDataManager.enableUpdateExpandFlag) {
            LogUtils.d("Hotseat_expand", TAG, "checkDragToOutAddExpandItemRunnable enableUpdateExpandFlag false return")
            return
        }
        if (dragToOutAddExpandRunnable != null) {
            OplusExecutors.DOCKER_TASK_EXECUTOR.handler.removeCallbacks(dragToOutAddExpandRunnable!!)
        }
        // After the delay, it marks the coming update as a drag-out one and asks ExpandDataManager
        // to rebuild the shown data. Items without a compact package do nothing.
        dragToOutAddExpandRunnable = Runnable {
            val pkg = HotseatItemUtils.getCompactTargetPackage(itemInfo)
            if (!TextUtils.isEmpty(pkg)) {
                dockerToOutUpdateExpandDate = true
                LogUtils.d("Hotseat_expand", TAG, "checkDragToOutAddExpandItemRunnable update pkg:$pkg")
                ExpandDataManager.assembleDockerExpandDataToShow(true, false)
            }
        }
        // Posted on the docker task executor's handler with the 550 ms delay.
        OplusExecutors.DOCKER_TASK_EXECUTOR.handler.postDelayed(dragToOutAddExpandRunnable!!, EXPAND_UPDATING_DELAY_SHORT)
        dragToOutAddExpandRunnable = null
    }

    /**
     * Chooses which check to run when a drag ends. For a drop outside the hotseat: an item from
     * the hotseat (container -101) is always checked; another item is checked only while the drag
     * is updating expand data. For a drop inside: the updating state is recorded, and a full
     * docker defers the update.
     */
    @JvmStatic
    fun checkDragWhenDrop(
        launcher: Launcher,
        mDropToLayout: CellLayout,
        d: DropTarget.DragObject,
        dockerCountIsFull: Boolean
    ) {
        val hotseat = launcher.hotseat
        //拖到dock外部
        if (!launcher.isHotseatLayout(mDropToLayout)) {
            // -101: 从hotseat拖出
            if (d.dragInfo.container == -101) {
                // Once the in-to-out drag has finished, an item from the hotseat is treated as a
                // non-full drag-out. Otherwise, a deferred update is stored.
                if (hotseat.isFinishDragToInToOut) {
                    checkDragToOutExpandChangeWhenDrop(d.originalDragInfo, false)
                } else {
                    checkfinishDragToInToOutExpandChangeWhenDrop(true)
                }
            } else {
                if (hotseat.isDragingUpdateExpandData) {
                    if (hotseat.isFinishDragToInToOut) {
                        checkDragToOutExpandChangeWhenDrop(d.originalDragInfo, true)
                    } else {
                        checkfinishDragToInToOutExpandChangeWhenDrop(true)
                    }
                }
            }
        } else {
            //拖到dock内部，记录展开区域是否在拖拽中更新
            isDragingUpdateExpandDataToInEnd = hotseat.isDragingUpdateExpandData
            // A full docker stores the update instead of running it; updateExpandItemWhenDragEnd
            // runs it later.
            if (hotseat.isDragingUpdateExpandData && dockerCountIsFull) {
                checkfinishDragToInToOutExpandChangeWhenDrop(true)
            }
        }
    }

    /**
     * Skips only when the current expand count is exactly the max plus one. Example: max 3 with 3
     * current items gives 3 != 2 and schedules an update; with 4 items, it skips.
     */
    @JvmStatic
    fun checkDragToInFolderExpandChangeWhenDrop(dockerCountIsFull: Boolean) {
        if (!TaskbarSettingsConfig.get(LauncherApplication.getAppContext())
                .isTaskbarExpandAreaSettingEnable()) {
            LogUtils.d(
                "Hotseat_expand", TAG,
                "checkDragToInFolderExpandChangeWhenDrop,isTaskbarExpandAreaSettingEnable: false"
            )
            return
        }
        if (HotseatItemUtils.getExpandItemMaxCount() != ExpandUtils.getCurrentExpandItem().size - 1) {
            updateExpandChangeRunnable(dockerCountIsFull)
        }
    }

    /**
     * Same settings gate and count rule as checkDragToInFolderExpandChangeWhenDrop.
     */
    @JvmStatic
    fun checkfinishDragToInToOutExpandChangeWhenDrop(dockerCountIsFull: Boolean) {
        if (!TaskbarSettingsConfig.get(LauncherApplication.getAppContext())
                .isTaskbarExpandAreaSettingEnable()) {
            LogUtils.d(
                "Hotseat_expand", TAG,
                "checkfinishDragToInToOutExpandChangeWhenDrop,isTaskbarExpandAreaSettingEnable: false"
            )
            return
        }
        if (HotseatItemUtils.getExpandItemMaxCount() != ExpandUtils.getCurrentExpandItem().size - 1) {
            updateExpandChangeRunnable(dockerCountIsFull)
        }
    }

    fun checkDragToOutExpandChangeWhenDrop(itemInfo: ItemInfo, dockerCountIsFull : Boolean) {
        if (!TaskbarSettingsConfig.get(LauncherApplication.getAppContext())
                .isTaskbarExpandAreaSettingEnable()) {
            LogUtils.d(
                "Hotseat_expand", TAG,
                "checkDragToOutExpandChangeWhenDrop,isTaskbarExpandAreaSettingEnable: false"
            )
            return
        }
        // Full docker: an add is scheduled only while there is room below the max. Not full: it
        // needs fewer than 3 current items and a max of at least the current count. Example: 2
        // current items and max 2 give 2 > 1, so an add is scheduled.
        if (dockerCountIsFull) {
            if (HotseatItemUtils.getExpandItemMaxCount() > ExpandUtils.getCurrentExpandItem().size) {
                checkDragToOutAddExpandItemRunnable(itemInfo)
            }
        } else {
            val currentExpandCount = ExpandUtils.getCurrentExpandItem().size
            if (currentExpandCount < 3 && HotseatItemUtils.getExpandItemMaxCount() > (currentExpandCount - 1)) {
                checkDragToOutAddExpandItemRunnable(itemInfo)
            }
        }
    }

    /**
     * After the settings gate, an update is always requested, either run now or stored, depending
     * on dockerCountIsFull.
     */
    @JvmStatic
    fun checkExpandChangeIsUpdate(dockerCountIsFull: Boolean) {
        if (!TaskbarSettingsConfig.get(LauncherApplication.getAppContext())
                .isTaskbarExpandAreaSettingEnable()) {
            LogUtils.d("Hotseat_expand", TAG, "checkExpandChangeIsUpdate,isTaskbarExpandAreaSettingEnable: false")
            return
        }
        // Only the stored-or-run choice depends on dockerCountIsFull.
        updateExpandChangeRunnable(dockerCountIsFull)
    }

    @JvmStatic
    fun updateExpandChangeRunnable(dockerCountIsFull: Boolean) {
        if (!ExpandDataManager.enableUpdateExpandFlag) {
            LogUtils.d("Hotseat_expand", TAG, "checkRemoveNormalItemAddExpandRunnable enableUpdateExpandFlag false return")
            return
        }
        // The runnable only asks ExpandDataManager for a delayed update, with the 550 ms delay.
        val runnable = Runnable {
            LogUtils.d("Hotseat_expand", TAG, "checkRemoveNormalItemAddExpandRunnable updateChange")
            ExpandDataManager.updateExpandItemDelay(EXPAND_UPDATING_DELAY_SHORT)
        }
        checkExpandChangeUpdataRunnable = runnable
        // When the docker is not full the update runs at once and nothing stays pending. When it
        // is full, the runnable waits in the field for drag end, replacing any earlier one.
        if (!dockerCountIsFull) {
            runnable.run()
            checkExpandChangeUpdataRunnable = null
        }
    }

    /**
     * 截取不超过展开区域最大数量的包名
     */
    fun checkFinalToShowExpandPackages(finalToShowExpandPackages: ArrayList<String>): ArrayList<String> {
        // Keeps the first entries in order, up to the max count. Example: max 2 and [a, b, c] give
        // [a, b]; max 0 gives an empty list.
        val checkedPackages = arrayListOf<String>()
        val expandItemMaxCount = HotseatItemUtils.getExpandItemMaxCount()
        for (pkg in finalToShowExpandPackages) {
            if (checkedPackages.size < expandItemMaxCount) {
                checkedPackages.add(pkg)
            }
        }
        return checkedPackages
    }

    /**
     * Defaults to true. Below the max: only equal-size lists are compared, and different sizes
     * always update. At or above the max with different lists: compared only when the old list
     * fills the max. Equal lists skip the update only when the old list fills the max.
     */
    fun checkNeedUpdateExpandItem(
        finalToShowExpandPackages: ArrayList<String>,
        oldExpandPackages: ArrayList<String>
    ): Boolean {
        val expandItemMaxCount = HotseatItemUtils.getExpandItemMaxCount()
        var needUpdate = true
        if (expandItemMaxCount > finalToShowExpandPackages.size) {
            if (finalToShowExpandPackages.size == oldExpandPackages.size) {
                needUpdate = isCompareExpandDataChangedToUpdate(
                    checkFinalToShowExpandPackages(finalToShowExpandPackages),
                    oldExpandPackages
                )
            }
        } else if (finalToShowExpandPackages != oldExpandPackages) {
            // Example: max 3, target [a, b, c, d] and old [a, b, c]: the target is cut to [a, b,
            // c], which matches, so no update is needed.
            if (HotseatItemUtils.getExpandItemMaxCount() == oldExpandPackages.size) {
                needUpdate = isCompareExpandDataChangedToUpdate(
                    checkFinalToShowExpandPackages(finalToShowExpandPackages),
                    oldExpandPackages
                )
            }
        } else if (HotseatItemUtils.getExpandItemMaxCount() == oldExpandPackages.size) {
            needUpdate = false
        }
        return needUpdate
    }

    /**
     * 比较两组展开区域包名是否有变化；支持taskbar时不考虑顺序
     */
    @JvmStatic
    fun isCompareExpandDataChangedToUpdate(
        finalToShowExpandPackages: ArrayList<String>,
        compareList: ArrayList<String>
    ): Boolean {
        // With taskbar support, order is ignored: the sizes must match and each target entry must
        // appear in compareList. Example: [a, b] against [b, a] gives false. Duplicates are not
        // counted, so [a, a] against [a, b] also gives false.
        return if (FeatureOption.sIsSupportTaskBar) {
            if (finalToShowExpandPackages.size != compareList.size) {
                return true
            }
            finalToShowExpandPackages.forEach {
                if (!compareList.contains(it)) {
                    return true
                }
            }
            return false
        } else {
            // Without taskbar support, list equality is order-sensitive, so [a, b] against [b, a]
            // gives true.
            finalToShowExpandPackages != compareList
        }
    }
}
