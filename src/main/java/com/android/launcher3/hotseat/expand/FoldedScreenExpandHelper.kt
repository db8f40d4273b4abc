/*
 * Keeps the background data model's hotseat expand icons, expand divider and subscribe divider
 * consistent while a foldable device is folded, editing only model data and never laying out
 * views. updateBgDataExpandItemInFoldedScreen drops expand entries that duplicate apps already in
 * the normal hotseat area. It then adds or removes dividers and renumbers cellX so expand entries
 * follow the normal and subscribe columns. updateExpandItemsInFoldedScreen applies a batch of
 * removals, additions and replacements, then sets ExpandDataManager's finished flag and clears its
 * updating flag. Whenever a divider item leaves the model, HotseatDividerHelper's matching divider
 * view reference is set to null.
 */
package com.android.launcher3.hotseat.expand

import android.view.View
import com.android.common.LauncherApplication
import com.android.common.config.FeatureOption
import com.android.common.util.AppFeatureUtils
import com.android.common.util.OplusFoldStateHelper
import com.android.launcher3.Launcher
import com.android.launcher3.LauncherSettings
import com.android.launcher3.ShortcutAndWidgetContainer
import com.android.launcher3.hotseat.HotseatDividerHelper
import com.android.launcher3.hotseat.HotseatItemUtils
import com.android.launcher3.hotseat.subscribe.SubscribeUtils
import com.android.launcher3.model.data.ItemInfo
import com.oplus.basecommon.log.LogUtils
import java.util.ConcurrentModificationException

/**
 * 折叠屏折叠态下，仅更新BgDataModel中Hotseat展开图标及分割线数据
 */
object FoldedScreenExpandHelper {

    private const val TAG = "FoldedScreenExpandHelper"

    /**
     * Builds an expand divider at column expandStartX and adds it to the background model; nothing
     * here looks for an existing divider, so the caller decides whether one is needed.
     */
    @JvmStatic
    fun addBgDataExpandDividerItemInFoldedScreen(launcher: Launcher, expandStartX: Int) {
        val expandDividerItem: ItemInfo = HotseatDividerHelper.buildExpandDividerItem(expandStartX)
        launcher.model.mBgDataModel.addItem(launcher.applicationContext, expandDividerItem, true)
        LogUtils.d(
            "Hotseat_expand",
            TAG,
            "addBgDataExpandDividerItemInFoldedScreen:$expandDividerItem"
        )
    }

    /**
     * Same as the expand divider helper above, but builds and adds a subscribe divider at
     * expandStartX.
     */
    @JvmStatic
    fun addBgDataSubscribeDividerItemInFoldedScreen(launcher: Launcher, expandStartX: Int) {
        val subscribeDividerItem = HotseatDividerHelper.buildSubscribeDividerItem(expandStartX)
        launcher.model.mBgDataModel.addItem(
            launcher.applicationContext,
            subscribeDividerItem,
            true
        )
        LogUtils.d(
            "Hotseat_expand",
            TAG,
            "addBgDataSubscribeDividerItemInFoldedScreen:$subscribeDividerItem"
        )
    }

    /**
     * Removes every expand divider from workspaceItems in one removeIf pass, and clears the cached
     * divider view only when at least one item was actually removed; a
     * ConcurrentModificationException is logged and the removal is abandoned.
     */
    @JvmStatic
    fun checkAndRemoveExpandDivider(launcher: Launcher) {
        try {
            // Safe calls on model and mBgDataModel route a missing model to the error log instead
            // of throwing.
            val workItems = launcher.model?.mBgDataModel?.workspaceItems
            if (workItems != null) {
                if (workItems.removeIf { info -> HotseatItemUtils.isExpandDividerItem(info) }) {
                    HotseatDividerHelper.setExpandDividerView(null)
                    if (LogUtils.isLoggableDebug()) {
                        LogUtils.d("Hotseat_expand", TAG, "checkAndRemoveExpandDivider remove expand divider")
                    }
                }
            } else {
                LogUtils.e(TAG, "checkAndRemoveExpandDivider workItems is null")
            }
        } catch (e: ConcurrentModificationException) {
            LogUtils.e(TAG, "checkAndRemoveExpandDivider e:$e")
        }
    }

    /**
     * 折叠态下根据Hotseat常规区域的图标，校验并更新BgDataModel中的展开图标及分割线
     */
    @JvmStatic
    fun updateBgDataExpandItemInFoldedScreen(launcher: Launcher, container: ShortcutAndWidgetContainer) {
        // 仅在折叠屏折叠态、桌面加载完成且允许更新时处理
        if (AppFeatureUtils.isFoldScreen() && !OplusFoldStateHelper.isFoldScreenExpandedFromDisplay()
            && !launcher.isWorkspaceLoading && ExpandDataManager.enableUpdateExpandFlag
        ) {
            // 获取当前常规区域的应用包名列表
            val curHotseatNormalAreaPkgs = HotseatItemUtils.getNormalApplicationItemPackages(container)
            // 获取当前常规应用图标个数
            val curHotseatNormalItemCount = HotseatItemUtils.getNormalItemCount(launcher.hotseat)
            // 获取当前的展开图标列表（含展开图标、展开分割线）
            val expandAndDividerItems = ExpandUtils.getBgDataHotseatExpandAndDividerItems(launcher)

            // 设置展开图标起始位置
            var subscribeStartX = curHotseatNormalItemCount
            // dividerXInDock counts the columns taken by subscribe items plus their divider.
            // Example: 3 normal icons and 2 subscribe-plus-divider items give dividerXInDock 2 and
            // subscribeStartX 5. Without taskbar subscribe support, the values stay 0 and 3.
            var dividerXInDock = 0
            if (FeatureOption.sIsSupportTaskBar && !AppFeatureUtils.isTaskbarSubscribeDisable) {
                // 获取切换图标+分割线个数
                val curSubscribeAndDividerItemCount = SubscribeUtils.getBgDataSubscribeAndDividerItemCount(launcher)
                dividerXInDock = curSubscribeAndDividerItemCount
                // 展开图标起始位置
                subscribeStartX = curHotseatNormalItemCount + curSubscribeAndDividerItemCount
            }

            LogUtils.d(
                "Hotseat_expand",
                TAG,
                "checkHotseatItemDataAndUpdateDB," +
                        "expandStartX:$subscribeStartX" +
                        ",curHotseatNormalAreaPkgs.size:${curHotseatNormalAreaPkgs.size}" +
                        ",curHotseatNormalItemCount:${curHotseatNormalItemCount}"+
                        ",expandAndDividerItems.size:${expandAndDividerItems.size}"
            )

            // 清理掉那些在常规应用图标区域已经存在的展开应用图标
            val repeatItems = ArrayList<ItemInfo>()
            // Combination entries (expand type 4) are dropped only when ExpandDataManager says to
            // filter them. Other entries are dropped when their package already appears among the
            // normal-area packages. Model removal happens at once.
            for (item in expandAndDividerItems) {
                val key = HotseatItemUtils.getCompactTargetPackage(item)
                // 展开类型4为组合图标
                val findExpandItemByExpandType = ExpandDataManager.findExpandItemByExpandType(key, 4)
                if (findExpandItemByExpandType) {
                    // 组合应用移除重复逻辑
                    if (ExpandDataManager.shouldFilterOutCombinationItem(key!!)) {
                        LogUtils.d(TAG, "Duplicate Check item: $key")
                        repeatItems.add(item)
                        // 从BgDataModel中移除重复的展开图标
                        launcher.model.mBgDataModel.removeItem(launcher.applicationContext, item)
                    }
                } else {
                    if (curHotseatNormalAreaPkgs.contains(key)) {
                        repeatItems.add(item)
                        // 从BgDataModel中移除重复的展开图标
                        launcher.model.mBgDataModel.removeItem(launcher.applicationContext, item)
                    }
                }
            }
            // The local list is pruned after the loop, because removing from expandAndDividerItems
            // while the for loop iterates it would throw ConcurrentModificationException.
            expandAndDividerItems.removeAll(repeatItems)

            // 任务栏支持组合图标时，通知Hotseat中展开图标的数据变化
            if (FeatureOption.sIsSupportTaskBar && !AppFeatureUtils.isTaskbarCombineIconDisable) {
                val removeItems: MutableList<ItemInfo> = ArrayList()
                val updatePackageList: MutableList<String> = ArrayList()

                // 筛选出Hotseat中的展开图标
                val picksNeedRemoveExpandItems = expandAndDividerItems.filter { info ->
                    info.container == LauncherSettings.Favorites.CONTAINER_HOTSEAT && HotseatItemUtils.isExpandItem(info)
                }

                // Only surviving expand items whose container is the hotseat are collected. Their
                // non-null packages are passed to notifyExpandDataChange; entries without a
                // package are skipped.
                removeItems.addAll(picksNeedRemoveExpandItems)

                // 收集展开图标的包名
                for (itemInfo in removeItems) {
                    val packageName = HotseatItemUtils.getCompactTargetPackage(itemInfo)
                    if (packageName != null) {
                        updatePackageList.add(packageName)
                    }
                }

                val model = launcher.model
                ExpandDataManager.notifyExpandDataChange(model, updatePackageList)
            }

            LogUtils.d(
                "Hotseat_expand",
                TAG,
                "repeatItems.size:${repeatItems.size}" +
                        ",expandAndDividerItems.size:${expandAndDividerItems.size}"
            )
            // 若最终集合只有展开分割线，那就移除
            if (expandAndDividerItems.size == 1 && HotseatItemUtils.isExpandDividerItem(expandAndDividerItems[0])) {
                // A lone divider has nothing to separate, so it is removed from both model and
                // list, and the method returns early, skipping subscribe-divider handling and
                // cellX renumbering.
                launcher.model.mBgDataModel.removeItem(launcher.applicationContext, expandAndDividerItems[0])
                HotseatDividerHelper.setExpandDividerView(null)
                expandAndDividerItems.clear()
                LogUtils.d("Hotseat_expand", TAG, "checkHotseatItemDataAndUpdateDB,only divider,return")
                return
            }

            if (FeatureOption.sIsSupportTaskBar) {

                // 过滤后既没有常规应用图标，也没有展开图标，那就移除订阅分割线
                if ((curHotseatNormalItemCount == 0 && expandAndDividerItems.isEmpty())) {
                    // With no normal icons and no expand items left, the subscribe divider is
                    // removed. Both counters drop by one because the divider was counted in them,
                    // e.g. dividerXInDock 2 becomes 1.
                    val subDividerItem = HotseatDividerHelper.getSubscribeDividerInBgData()
                    if (subDividerItem != null) {
                        launcher.model.mBgDataModel.removeItem(launcher.applicationContext, subDividerItem)
                        HotseatDividerHelper.setSubscribeDividerView(null)
                        subscribeStartX--
                        dividerXInDock--
                        LogUtils.d("Hotseat_expand", TAG, "remove subscribe divider")
                    }
                }

                // 有常规图标和切换图标，但缺少订阅分割线时，添加分割线
                if (curHotseatNormalItemCount > 0 && dividerXInDock > 0 && !HotseatDividerHelper.hasSubscribeDividerInBgData()) {
                    // The subscribe divider goes right after the subscribe items, then both
                    // counters grow by one. Example: 3 normal icons and 2 subscribe items give a
                    // divider at cellX 2, dividerXInDock 3 and subscribeStartX 6.
                    val divider = HotseatDividerHelper.buildSubscribeDividerItem(dividerXInDock)
                    launcher.model.mBgDataModel.addItem(launcher.applicationContext, divider, true)
                    dividerXInDock++
                    subscribeStartX++
                    LogUtils.d("Hotseat_expand", TAG, "add subscribe divider")
                }
            }

            if (expandAndDividerItems.isNotEmpty()) {
                // Only the first entry is tested, so the expand divider is expected to lead the
                // list returned by getBgDataHotseatExpandAndDividerItems.
                val expandItem = expandAndDividerItems[0]
                val hasExpandDividerItem = HotseatItemUtils.isExpandDividerItem(expandItem)
                LogUtils.d(
                    "Hotseat_expand",
                    TAG,
                    "checkHotseatItemDataAndUpdateDB,firstItem:$expandItem,hasExpandDividerItem:$hasExpandDividerItem"
                )
                if (hasExpandDividerItem) {
                    // A divider already at subscribeStartX is taken to mean the layout is correct;
                    // the method returns without renumbering or the final logging.
                    if (subscribeStartX == expandItem.cellX) {
                        return
                    } else if (subscribeStartX == dividerXInDock || subscribeStartX == 0) {
                        // subscribeStartX equal to dividerXInDock or to 0 means no normal icons
                        // precede the expand area. The divider is therefore removed and the
                        // remaining expand items are renumbered from subscribeStartX.
                        launcher.model.mBgDataModel.removeItem(launcher.applicationContext, expandItem)
                        expandAndDividerItems.remove(expandItem)
                        HotseatDividerHelper.setExpandDividerView(null)
                        LogUtils.d("Hotseat_expand", TAG, "remove expand divider")
                        updateExpandItemCellX(expandAndDividerItems, subscribeStartX)
                    } else {
                        // The divider is still first in the list, so it takes subscribeStartX and
                        // the expand items follow it.
                        updateExpandItemCellX(expandAndDividerItems, subscribeStartX)
                    }
                } else {
                    // A divider is added only when normal icons exist. Example: start 5 puts the
                    // new divider at 5 and the expand items at 6, 7 and so on. With no normal
                    // icons, nothing is renumbered.
                    if (curHotseatNormalItemCount > 0) {
                        val expandDividerItem = HotseatDividerHelper.buildExpandDividerItem(subscribeStartX)
                        launcher.model.mBgDataModel.addItem(launcher.applicationContext, expandDividerItem, true)
                        LogUtils.d("Hotseat_expand", TAG, "add expand divider")
                        updateExpandItemCellX(expandAndDividerItems, subscribeStartX + 1)
                    }
                }
            }

            // The model is read again here only so that the final state can be logged.
            val finalExpandItems = ExpandUtils.getBgDataHotseatExpandAndDividerItems(launcher)
            LogUtils.d("Hotseat_expand", TAG, "finalExpandAndDividerItems.size:${finalExpandItems.size}")
            for (info in finalExpandItems) {
                LogUtils.d("Hotseat_expand", TAG, "finalExpandAndDividerItems.info:$info")
            }
        } else {
            // Reached when the device is not a folded foldable, the workspace is still loading, or
            // enableUpdateExpandFlag is off.
            LogUtils.d("Hotseat_expand", TAG, "checkHotseatItemDataAndUpdateDB,no need update,return")
        }
    }

    /**
     * Assigns consecutive cellX values in list order starting at expandStartX, and copies each
     * value into screenId and rank. Example: start 4 with three items gives 4, 5 and 6. Only the
     * in-memory ItemInfo objects change; no model call is made here.
     */
    @JvmStatic
    private fun updateExpandItemCellX(expandItems: ArrayList<ItemInfo>, expandStartX: Int) {
        var temp = expandStartX
        for (count in 0 until expandItems.size) {
            val info = expandItems[count]
            info.cellX = temp
            // screenId和rank与cellX保持一致
            info.screenId = info.cellX
            info.rank = info.cellX
            temp++
        }
    }


    /**
     * 仅处理展开数据更新
     */
    @JvmStatic
    fun updateExpandItemsInFoldedScreen(
        launcher: Launcher,
        toBeExpandViews: ArrayList<View>,
        toReplaceViews: ArrayList<View>,
        replaceOldItems: ArrayList<ItemInfo>,
        toBeRemovedPackages: ArrayList<String>
    ) {

        // The fetched list is kept as a local mirror of the model's expand entries, so that
        // divider cleanup at the end sees the state after all edits.
        val mOldExpandItems = ExpandUtils.getBgDataHotseatExpandAndDividerItems(launcher)
        // 处理需要移除的
        val needRemoveItems = ArrayList<ItemInfo>()
        for (oldItem in mOldExpandItems) {
            val key = HotseatItemUtils.getCompactTargetPackage(oldItem)
            if (toBeRemovedPackages.contains(key)) {
                launcher.model.mBgDataModel.removeItem(LauncherApplication.getAppContext(), oldItem)
                needRemoveItems.add(oldItem)
            }
        }
        // Pruned after the loop for the same iteration reason as in the other update method.
        mOldExpandItems.removeAll(needRemoveItems)
        // 处理新增的
        for (view in toBeExpandViews) {
            // Each view's tag must be an ItemInfo, otherwise the cast throws ClassCastException.
            launcher.model.mBgDataModel.addItem(
                LauncherApplication.getAppContext(), view.tag as
                        ItemInfo, true
            )
            mOldExpandItems.add(view.tag as ItemInfo)
        }
        for (view in toReplaceViews) {
            launcher.model.mBgDataModel.addItem(
                LauncherApplication.getAppContext(), view.tag as
                        ItemInfo, true
            )
            mOldExpandItems.add(view.tag as ItemInfo)
        }
        //移除旧的展开态图标
        for (replaceOldItem in replaceOldItems) {
            // Replaced items are removed only after their replacements are added, so the mirror
            // list never loses the replacement entries.
            launcher.model.mBgDataModel.removeItem(LauncherApplication.getAppContext(), replaceOldItem)
            mOldExpandItems.remove(replaceOldItem)
        }
        // 只剩展开分割线时移除；没有展开图标且没有常规图标时移除订阅分割线
        if (mOldExpandItems.size == 1 && HotseatItemUtils.isExpandDividerItem(mOldExpandItems[0])) {
            // Same lone-divider rule as in updateBgDataExpandItemInFoldedScreen.
            launcher.model.mBgDataModel.removeItem(LauncherApplication.getAppContext(), mOldExpandItems[0])
            HotseatDividerHelper.setExpandDividerView(null)
        } else if (mOldExpandItems.size == 0 && SubscribeUtils.getBgDataNormalItemCount(launcher) == 0) {
            // The subscribe divider is removed only when there are no expand entries and no normal
            // hotseat items, and only if the lookup finds it.
            val subscribeDivider = SubscribeUtils.getBgDataSubscribeItem(203)
            if (subscribeDivider != null) {
                launcher.model.mBgDataModel.removeItem(LauncherApplication.getAppContext(), subscribeDivider)
                HotseatDividerHelper.setSubscribeDividerView(null)
            }
        }
        // Both flags are set after all model edits, whichever cleanup branch ran.
        ExpandDataManager.finishedUpdateExpandFlag = true
        ExpandDataManager.expandUpdatingFlag = false
        LogUtils.d("Hotseat_expand", TAG, "isFoldScreenFolded,updateExpandItems just for bgData!!!,bgDataExpandItems.size:" + mOldExpandItems.size)
    }
}
