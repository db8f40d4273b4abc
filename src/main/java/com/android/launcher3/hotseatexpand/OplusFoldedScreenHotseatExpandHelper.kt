/*
 * Keeps the launcher's background data model in step with the hotseat expand items and the divider
 * item while the fold screen is folded, working only on model data and not on views.
 * updateBgDataExpandItemInFoldedScreen reads the normal hotseat children from a
 * ShortcutAndWidgetContainer. It drops model items that duplicate those children, then moves the
 * divider and expand items so they start right after the normal area.
 * updateExpandItemsInFoldedScreen applies a batch of additions, replacements and removals to the
 * model and then resets the update flags in OplusHotseatExpandDataManager.
 */
package com.android.launcher3.hotseatexpand

import android.view.View
import com.android.common.LauncherApplication
import com.android.common.config.FeatureOption
import com.android.common.debug.LogUtils
import com.android.common.util.ScreenUtils
import com.android.launcher3.Launcher
import com.android.launcher3.ShortcutAndWidgetContainer
import com.android.launcher3.model.data.ItemInfo

object OplusFoldedScreenHotseatExpandHelper {

    /**
     * Every log call in this object uses this tag, not only the method it is named after.
     */
    private const val TAG = "updateBgDataExpandItemInFoldedScreen"

    @JvmStatic
    fun addBgDataDividerItemInFoldedScreen(launcher: Launcher, cellX: Int) {
        // Only one divider item may exist in the background data, so repeated calls add nothing
        // once a divider is present.
        val hasDividerView = OplusHotseatExpandUtils.hasDividerItemInBgData(launcher)
        if (!hasDividerView) {
            val dividerItem = OplusHotseatDividerHelper.buildHotseatDividerItem(cellX)
            // buildHotseatDividerItem uses cellX unchanged as the divider's cellX, screenId and
            // rank.
            launcher.model.mBgDataModel.addItem(launcher.applicationContext, dividerItem, true)
            LogUtils.d(
                "Hotseat_expand",
                TAG,
                "addBgDataDividerItem in folded screen:$dividerItem"
            )
        }
    }

    // 负责折叠屏模式，检查 hotseat 拓展应用数据错误，并更新数据库中的 divider 数据
    @JvmStatic
    fun updateBgDataExpandItemInFoldedScreen(
        launcher: Launcher,
        container: ShortcutAndWidgetContainer
    ) {
        // Runs only on expand-capable devices, only while folded and only after the workspace has
        // loaded, so it never edits model items that are still being bound.
        if (FeatureOption.sIsSupportDockerExpandDevice && ScreenUtils.isFoldScreenFolded() && !launcher.isWorkspaceLoading) {
            // The container's child count is taken as the first free column after the normal
            // icons, so 3 normal icons give expandStartX = 3.
            val expandStartX = container.childCount
            val curHotseatNormalAreaPkgs =
                OplusHotseatExpandUtils.getHotseatNormalItemPackages(container)

            // 先获取 bgData 中，expand 和 divider 类型的 items
            val expandAndDividerItems =
                OplusHotseatExpandUtils.getBgDataHotseatExpandAndDividerItems(launcher)
            LogUtils.d(
                "Hotseat_expand", TAG,
                "checkHotseatItemDataAndUpdateDB,expandStartX:$expandStartX," +
                        "curHotseatNormalAreaPkgs.size:${curHotseatNormalAreaPkgs.size}," +
                        "expandAndDividerItems.size:${expandAndDividerItems.size}"
            )

            // 检查重复的 item，如果重复，则删掉数据库该item
            val repeatItems: MutableList<ItemInfo> = ArrayList()
            // A model item whose package key matches a normal hotseat icon is removed from the
            // model and collected, so the position logic below sees only the items that remain.
            expandAndDividerItems.forEach { item ->
                var pkg = item.targetPackage
                // 用户 999 的应用，包名带上 "_999" 后缀
                if (item.user.identifier == 999) {
                    pkg = "${pkg}_999"
                }
                if (curHotseatNormalAreaPkgs.contains(pkg)) {
                    repeatItems.add(item)
                    launcher.model.mBgDataModel.removeItem(launcher.applicationContext, item)
                }
            }
            // The items are removed after the loop because changing an ArrayList while forEach
            // iterates it would throw ConcurrentModificationException.
            expandAndDividerItems.removeAll(repeatItems)

            LogUtils.d(
                "Hotseat_expand",
                TAG,
                "repeatItems.size:${repeatItems.size}," +
                        "expandAndDividerItems.size:${expandAndDividerItems.size}"
            )

            // 只有分割线的情况，需要删除分割线（201 为分割线类型）
            if (expandAndDividerItems.size == 1 && expandAndDividerItems[0].itemType == 201) {
                launcher.model.mBgDataModel.removeItem(
                    launcher.applicationContext, expandAndDividerItems[0]
                )
                // Clearing the reference makes hasDividerView return false, so a later
                // addDividerViewIfNecessary can create a new divider.
                OplusHotseatDividerHelper.setDividerView(null)
                expandAndDividerItems.clear()
                LogUtils.d(
                    "Hotseat_expand", TAG,
                    "checkHotseatItemDataAndUpdateDB,only divider,return"
                )
                return
            }

            // 对于发生了 hotseat 布局变化的情况，需要更新 expand 应用的位置
            if (expandAndDividerItems.isNotEmpty()) {
                // Only the first item's type decides whether a divider is present, so this relies
                // on getBgDataHotseatExpandAndDividerItems placing the divider first.
                val firstItem = expandAndDividerItems[0]
                val hasDividerItem = firstItem.itemType == 201
                LogUtils.d(
                    "Hotseat_expand", TAG,
                    "checkHotseatItemDataAndUpdateDB,firstItem:$firstItem,hasDividerItem:$hasDividerItem"
                )
                if (hasDividerItem) {
                    // The divider already sits right after the normal icons, so no position
                    // changes and the method returns before the final logging.
                    if (expandStartX == firstItem.cellX) {
                        return
                    } else {
                        // Example: expandStartX 3 with the list [divider at 4, A, B] takes the
                        // else branch and renumbers the whole list, divider included, to 3, 4, 5.
                        // With expandStartX 0 the divider is dropped first, and A and B become 0
                        // and 1.
                        if (expandStartX == 0) {
                            // 起始位置是 0 的情况下，可以删掉 divider 数据
                            launcher.model.mBgDataModel.removeItem(
                                launcher.applicationContext, firstItem
                            )
                            expandAndDividerItems.remove(firstItem)
                            // 左侧没有常规应用了，也要删除 divider view
                            OplusHotseatDividerHelper.setDividerView(null)
                            updateExpandItemCellX(expandAndDividerItems, expandStartX)
                        } else {
                            // 不在同一个位置，更新右侧拓展应用
                            updateExpandItemCellX(expandAndDividerItems, expandStartX)
                        }
                    }
                } else {
                    if (expandStartX == 0) {
                        // 起始位置是 0 的情况下，不可以有 divider 数据
                    } else {
                        // Example: expandStartX 3 with the list [A, B] adds a divider at column 3
                        // and moves A and B to 4 and 5.
                        val dividerItem =
                            OplusHotseatDividerHelper.buildHotseatDividerItem(expandStartX)
                        launcher.model.mBgDataModel.addItem(
                            launcher.applicationContext, dividerItem, true
                        )
                        updateExpandItemCellX(expandAndDividerItems, expandStartX + 1)
                    }
                }
            }

            // The items are read again from the model, not taken from the local list, so the log
            // also shows a divider added above.
            val finalExpandAndDividerItems =
                OplusHotseatExpandUtils.getBgDataHotseatExpandAndDividerItems(launcher)
            LogUtils.d(
                "Hotseat_expand", TAG,
                "finalExpandAndDividerItems.size:${finalExpandAndDividerItems.size}"
            )
            finalExpandAndDividerItems.forEach { item ->
                LogUtils.d(
                    "Hotseat_expand", TAG,
                    "finalExpandAndDividerItems.info:$item"
                )
            }
        }
    }

    // 根据左侧常规应用数量，更新右侧拓展应用坐标
    @JvmStatic
    private fun updateExpandItemCellX(expandItems: ArrayList<ItemInfo>, startX: Int) {
        // Each item gets the same running index for cellX, screenId and rank, and list order
        // decides the columns. The fields are set on the objects in place, and no model call is
        // made here.
        var nowX = startX
        expandItems.forEach {
            it.cellX = nowX
            it.screenId = nowX
            it.rank = nowX
            nowX++
        }
    }


    @JvmStatic
    fun updateExpandItemsInFoldedScreen(
        launcher: Launcher, toBeExpandViews: ArrayList<View>,
        toReplaceViews: ArrayList<View>, replaceOldItems: List<ItemInfo>,
        toBeRemovedPackages: List<String>
    ) {
        // Every view's tag must be an ItemInfo, because any other tag makes the cast throw
        // ClassCastException.
        toBeExpandViews.forEach {
            launcher.model.mBgDataModel.addItem(
                LauncherApplication.getAppContext(), it.tag as ItemInfo,
                true
            )
        }
        toReplaceViews.forEach {
            launcher.model.mBgDataModel.addItem(
                LauncherApplication.getAppContext(), it.tag as ItemInfo,
                true
            )
        }
        // Old items are removed only after their replacements have been added.
        replaceOldItems.forEach {
            launcher.model.mBgDataModel.removeItem(LauncherApplication.getAppContext(), it)
        }

        val expandAndDividerItems =
            OplusHotseatExpandUtils.getBgDataHotseatExpandAndDividerItems(launcher)
        val toBeRemovedItems: MutableList<ItemInfo> = mutableListOf()
        // Matches on the plain targetPackage, without the user 999 suffix that
        // updateBgDataExpandItemInFoldedScreen adds, and removes each match from the model.
        expandAndDividerItems.forEach {
            if (toBeRemovedPackages.contains(it.targetPackage)) {
                launcher.model.mBgDataModel.removeItem(LauncherApplication.getAppContext(), it)
                toBeRemovedItems.add(it)
            }
        }
        expandAndDividerItems.removeAll(toBeRemovedItems)
        // 只有分割线的情况，需要删除分割线
        if (expandAndDividerItems.size == 1 && expandAndDividerItems[0].itemType == 201) {
            // Unlike the folded check above, this path neither clears the list nor returns, so the
            // flag updates below still run.
            launcher.model.mBgDataModel.removeItem(
                LauncherApplication.getAppContext(), expandAndDividerItems[0]
            )
            OplusHotseatDividerHelper.setDividerView(null)
        }

        // Both flags are set on every call, even when all input lists were empty.
        OplusHotseatExpandDataManager.finishedUpdateExpandFlag = true
        OplusHotseatExpandDataManager.expandUpdatingFlag = false
        LogUtils.d(
            "Hotseat_expand",
            TAG,
            "isFoldScreenFolded,updateExpandItems just for bgData!!!"
        )
    }

}
