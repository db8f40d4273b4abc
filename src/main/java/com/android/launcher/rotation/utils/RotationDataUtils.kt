/*
 * Collects launcher items grouped by screen, either from the live workspace views or from the
 * background data model, and checks whether a screen's top rows hold nothing but one default clock
 * widget. getAllCellLayoutItems walks every CellLayout of the workspace and uses the private
 * getTargetScreenWorkspaceItems to read the ItemInfo tag of each child view.
 * getTargetScreenWorkspaceItems(Context, Int) and getAllItems read the model's workspace items,
 * app widgets and cards instead. getCurrentDropLayoutItemList merges a layout's current items with
 * a list of dragged items, keyed by item id. The update methods write new cell positions back into
 * model items or wrapped views, and the printItemInfo overloads only build log text.
 */
package com.android.launcher.rotation.utils

import android.content.Context
import android.view.View

import com.android.common.util.ScreenUtils
import com.android.launcher.layout.WrapMultiSizeViewContainer
import com.android.launcher3.CellLayout
import com.android.launcher3.Launcher
import com.android.launcher3.LauncherAppState
import com.android.launcher3.LauncherSettings
import com.android.launcher3.OplusCellLayout
import com.android.launcher3.card.LauncherCardInfo
import com.android.launcher3.model.BgDataModel
import com.android.launcher3.model.OplusBaseLoaderResults
import com.android.launcher3.model.data.FolderInfo
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.model.data.LauncherAppWidgetInfo
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.log.config.LogUtilsConfig

object RotationDataUtils {
    /**
     * Span of the default clock widget. isDefaultClock requires exactly 4 by 2, and
     * hasOnlyOneDefaultClockOnTop uses the span Y of 2 as the number of top rows it checks.
     */
    const val DEFAULT_CLOCK_SPAN_X: Int = 4

    const val DEFAULT_CLOCK_SPAN_Y: Int = 2

    /**
     * Number of top rows scanned by hasOnlyOneDefaultClockOnCenterTop when cellCountY is larger
     * than cellCountX. Otherwise DEFAULT_CLOCK_NEW_VER_SPAN_Y, 5 rows, is used.
     */
    private const val DEFAULT_CLOCK_NEW_HOR_SPAN_Y = 3

    private const val DEFAULT_CLOCK_NEW_VER_SPAN_Y = 5

    /**
     * 根据launcher对象, 拿到workspace, 在拿到所有的cellLayout, 再拿到所有的itemInfo.
     *
     * @param launcher launcher对象
     * @return 所有ItemInfo. key: screenId, value: 每个screen上的ItemInfo集合
     */
    @JvmStatic
    fun getAllCellLayoutItems(launcher: Launcher?): HashMap<Int, ArrayList<ItemInfo>> {
        // A screen that yields no items gets no key, so callers see a missing entry rather than an
        // empty list. A null launcher or workspace gives an empty map.
        val itemInfos = HashMap<Int, ArrayList<ItemInfo>>()
        val workspace = launcher?.workspace
        if (workspace == null) {
            LogUtils.w("LauncherRotation", "RotationDataUtils#getAllCellLayoutItemInfos fail, workspace is null")
            return itemInfos
        }
        val count = workspace.childCount
        for (i in 0 until count) {
            val view = workspace.getChildAt(i)
            // Workspace children that are not CellLayouts are skipped and logged, so only layout
            // pages add items.
            val cellLayout = view as? CellLayout
            if (cellLayout == null) {
                LogUtils.w(
                    "LauncherRotation",
                    "RotationDataUtils#getAllCellLayoutItemInfos cellLayout is null, workspace index=$i"
                )
                continue
            }
            //遍历该layout的所有的children, 拿到每个View的ItemInfo
            val screenItems = getTargetScreenWorkspaceItems(cellLayout)
            if (screenItems.isNotEmpty()) {
                // The map is keyed by the layout's screenId, not by its child index in the
                // workspace.
                itemInfos[cellLayout.screenId] = screenItems
            } else {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.toFile(
                        "LauncherRotation",
                        "RotationDataUtils#getAllCellLayoutItemInfos, no views in current cellLayout. screenId="
                                + cellLayout.screenId
                    )
                }
            }
        }
        // Debug-only dump of every screen's list; it does not change the result.
        if (LogUtilsConfig.DEBUG_PAD_ROTATION) {
            for (key in itemInfos.keys) {
                val value = itemInfos[key]
                val valueString = printItemInfo(value)

                LogUtils.d(
                    "LauncherRotation",
                    "RotationDataUtils#getAllCellLayoutItemInfos screenId=" + key + "\n items=" + valueString
                )
            }
        }

        return itemInfos
    }

    /**
     * 拿到cellLayout上所有桌面的ItemInfo, 排除正在拖拽到该cellLayout上的item
     */
    @JvmStatic
    private fun getTargetScreenWorkspaceItems(cellLayout: CellLayout): ArrayList<ItemInfo> {
        val results = ArrayList<ItemInfo>()
        val shortcutsAndWidgets = cellLayout.shortcutsAndWidgets
        // The currently created activity is used to find views being dragged onto this screen. If
        // it is null or not this launcher subclass, no item is excluded.
        val launcher = Launcher.ACTIVITY_TRACKER.getCreatedActivity() as? com.android.launcher.Launcher
        val dragViewOnCellLayout = launcher?.getDragViewOnCellLayout(cellLayout.screenId)
        if (shortcutsAndWidgets != null) {
            for (i in 0 until shortcutsAndWidgets.childCount) {
                val itemInfo = shortcutsAndWidgets.getChildAt(i).tag as? ItemInfo
                // An item is kept only if its container is the desktop and no view in the drag
                // list has a tag equal to this ItemInfo.
                if (itemInfo != null && isDesktopItem(itemInfo)
                    && (dragViewOnCellLayout == null || dragViewOnCellLayout.none { it.tag == itemInfo })
                ) {
                    results.add(itemInfo)
                }
            }
        }
        return results
    }

    /**
     * 根据screenId, 拿到当前screenId上所有的ItemInfo. 包括Shortcut, Folder, Widget
     *
     * @param screenId   screen id
     * @param appContext appContext
     * @return 所有的ItemInfo
     */
    @JvmStatic
    fun getTargetScreenWorkspaceItems(appContext: Context?, screenId: Int): ArrayList<ItemInfo> {
        // Reads the model rather than views, so the result reflects stored positions even when the
        // page has no views.
        val launcherModel = LauncherAppState.getInstance(appContext).model
        val bgDataModel = launcherModel?.mBgDataModel
        val results = ArrayList<ItemInfo>()
        val allItemInfo = ArrayList<ItemInfo>()
        if (bgDataModel != null) {
            // Only workspace items go through the desktop-container filter. All app widgets and
            // cards are added unfiltered and left to filterCurrentWorkspaceItems.
            for (item in bgDataModel.workspaceItems) {
                if (!isDesktopItem(item)) {
                    continue
                }
                allItemInfo.add(item)
            }
            allItemInfo.addAll(bgDataModel.appWidgets)
            allItemInfo.addAll(bgDataModel.cards)
        }

        // The per-screen selection is delegated here, and it writes into results. With a null
        // model it receives an empty list.
        OplusBaseLoaderResults.filterCurrentWorkspaceItems(
            screenId,
            allItemInfo, results, false
        )
        return results
    }

    /**
     * Returns true only when the items in rows 0 and 1 are exactly one default clock starting at
     * row 0. Any other item in those rows, a clock starting at row 1, or a second clock at row 0
     * returns false. A list with nothing in rows 0 and 1, including an empty list, also returns
     * false. Items from row 2 down are ignored.
     */
    @JvmStatic
    fun hasOnlyOneDefaultClockOnTop(currentScreenItems: ArrayList<ItemInfo>): Boolean {
        var hasOnlyOneDefaultClock = false
        for (itemInfo in currentScreenItems) {
            if (itemInfo.cellY < DEFAULT_CLOCK_SPAN_Y) {
                if (!isDefaultClock(itemInfo)) {
                    return false
                }

                if (itemInfo.cellY == 0 && !hasOnlyOneDefaultClock) {
                    hasOnlyOneDefaultClock = true
                } else {
                    return false
                }
            }
        }
        return hasOnlyOneDefaultClock
    }

    /**
     * Returns the single default clock that starts at row 0 in the expected centre column when it
     * is the only item in the top rows, else null. Example: cellCountX 6 and cellCountY 8 give
     * expected column (8 - 4) / 2 = 2 and scan rows 0 to 2. A clock at (2,0) alone there is
     * returned, while a clock at (1,0) or any other widget in rows 0 to 2 gives null.
     */
    @JvmStatic
    fun hasOnlyOneDefaultClockOnCenterTop(
        currentScreenItems: ArrayList<ItemInfo>,
        cellCountX: Int, cellCountY: Int
    ): ItemInfo? {
        var clock: ItemInfo? = null
        val defaultHorSpanX: Int = (cellCountY - RotationDataUtils.DEFAULT_CLOCK_SPAN_X) / 2
        val maxRowCount: Int =
            if (cellCountY > cellCountX) DEFAULT_CLOCK_NEW_HOR_SPAN_Y else DEFAULT_CLOCK_NEW_VER_SPAN_Y
        //条件判断:顶部几行只有在[屏幕中心列的第一行]有时钟
        for (itemInfo in currentScreenItems) {
            // Items starting at or below maxRowCount are outside the checked band and are ignored.
            if (itemInfo.cellY >= maxRowCount) {
                continue
            }
            if (!isDefaultClock(itemInfo)) {
                return null
            }

            // The clock == null check rejects a second qualifying clock, so duplicates yield null.
            if (itemInfo.cellY == 0 && itemInfo.cellX == defaultHorSpanX && clock == null) {
                clock = itemInfo
            } else {
                return null
            }
        }
        return clock
    }

    /**
     * Matches the item's flattened target component against two fixed component names. It also
     * requires a span of exactly DEFAULT_CLOCK_SPAN_X by DEFAULT_CLOCK_SPAN_Y. Items without a
     * target component are never clocks.
     */
    @JvmStatic
    fun isDefaultClock(info: ItemInfo): Boolean {
        val targetComponent = info.targetComponent ?: return false
        val componentName: String = targetComponent.flattenToString()
        return ("com.coloros.alarmclock/com.coloros.widget.smallweather.OppoWeatherMultiVertical" == componentName
                || "com.oneplus.deskclock/com.coloros.widget.smallweather.OppoWeatherMultiVertical" == componentName) && info.spanX == DEFAULT_CLOCK_SPAN_X && info.spanY == DEFAULT_CLOCK_SPAN_Y
    }

    /**
     * Null-tolerant: a null item is not a desktop item. Items in any container other than
     * CONTAINER_DESKTOP also fail.
     */
    @JvmStatic
    fun isDesktopItem(itemInfo: ItemInfo?): Boolean {
        return itemInfo != null && itemInfo.container == LauncherSettings.Favorites.CONTAINER_DESKTOP
    }

    @JvmStatic
    fun printItemInfo(itemInfos: Collection<ItemInfo>?): String {
        return printItemInfo(itemInfos, false)
    }

    /**
     * Builds one line per item after a leading newline. With isPrintHVCellXY true it also prints
     * the horizontal and vertical cell pairs. A null collection gives a fixed message instead.
     */
    @JvmStatic
    fun printItemInfo(itemInfos: Collection<ItemInfo>?, isPrintHVCellXY: Boolean): String {
        if (itemInfos == null) {
            return "itemInfos is null"
        }
        val sb = StringBuilder("\n")
        for (itemInfo in itemInfos) {
            val sbCells = if (isPrintHVCellXY) {
                val hCell =
                    "hCell(" + itemInfo.horizontalCellX + "," + itemInfo.horizontalCellY + ")"
                val vCell =
                    "vCell(" + itemInfo.verticalCellX + "," + itemInfo.verticalCellY + ")"
                ", $hCell, $vCell"
            } else {
                ""
            }
            // The hash is padded to width 10 so columns line up across lines.
            val hashCode: String = String.format("%10s", itemInfo.hashCode())
            // isVertical reports the device's orientation at print time, not a property of the
            // item.
            sb.append(
                "${itemInfo::class.java.simpleName}" +
                        "(hash=$hashCode, id=${itemInfo.id}, title=${itemInfo.title}, " +
                        "isVertical=${ScreenUtils.isDeviceInPortrait()}" +
                        ", cell(${itemInfo.cellX},${itemInfo.cellY})" +
                        ", anotherCell(${itemInfo.anotherCellX},${itemInfo.anotherCellY})" +
                        ")$sbCells" +
                        ", span(${itemInfo.spanX},${itemInfo.spanY}), screen=${itemInfo.screenId}, " +
                        "type=${LauncherSettings.Favorites.itemTypeToString(itemInfo.itemType)}, " +
                        "container=${LauncherSettings.Favorites.containerToString(itemInfo.container)}" +
                        ", hashCode=${itemInfo.hashCode()})"
            )
            sb.append("\n")
        }

        return sb.toString()
    }

    /**
     * Wraps a single item in a list so the output format matches the collection overload.
     */
    @JvmStatic
    fun printItemInfo(itemInfo: ItemInfo?): String {
        return itemInfo?.let {
            val itemInfoList = listOf(it)
            return printItemInfo(itemInfoList)
        } ?: "itemInfo is null"
    }

    /**
     * Groups desktop workspace items, all app widgets and all cards by screenId, creating each
     * list on first use. Within a screen, entries follow those three sources in turn. With copy
     * true, each entry is the result of item.obtain() rather than the model's own item.
     */
    @JvmStatic
    fun getAllItems(bgDataModel: BgDataModel, copy: Boolean): HashMap<Int, ArrayList<ItemInfo>> {
        val itemInfos = HashMap<Int, ArrayList<ItemInfo>>()
        for (item in bgDataModel.workspaceItems) {
            // Only workspace items are filtered by container. The widgets and cards below are
            // grouped without that check.
            if (!isDesktopItem(item)) {
                continue
            }

            val screenId = item.screenId
            var container = itemInfos[screenId]
            if (container == null) {
                container = ArrayList()
                itemInfos[screenId] = container
            }
            var targetItem = item;
            if (copy) {
                targetItem = item.obtain()
            }
            container.add(targetItem)
        }
        for (item in bgDataModel.appWidgets) {
            val screenId = item.screenId
            var container = itemInfos[screenId]
            if (container == null) {
                container = ArrayList()
                itemInfos[screenId] = container
            }
            var targetItem = item;
            if (copy) {
                targetItem = item.obtain()
            }
            container.add(targetItem)
        }
        for (item in bgDataModel.cards) {
            val screenId = item.screenId
            var container = itemInfos[screenId]
            if (container == null) {
                container = ArrayList()
                itemInfos[screenId] = container
            }
            var targetItem = item;
            if (copy) {
                targetItem = item.obtain()
            }
            container.add(targetItem)
        }
        return itemInfos
    }

    /**
     * 更新 BgDataModel 里的 Item 的坐标
     */
    @JvmStatic
    fun updateBgDateModelItemCellXY(context: Context?, info: ItemInfo) {
        val launcherModel = LauncherAppState.getInstance(context).model
        val dataModel = launcherModel?.mBgDataModel
        // The model item is looked up by id, so info may be a separate object. Its cell, span and
        // another-orientation values are copied onto the model's item. A missing id is only
        // logged.
        val item: ItemInfo? =
            dataModel?.itemsIdMap?.get(info.id)
        if (item != null) {
            item.setCellAndSpanAndAnother(info)
        } else {
            LogUtils.e(
                "LauncherRotation",
                "RotationDataUtils#updateBgDateModelItemCellXY error, item not exist in BgDataModel."
            )
        }
    }

    /**
     * 更新 WrapMultiSizeViewContainer 包装的itemInfo 和 坐标
     */
    @JvmStatic
    fun updateWrapMultiSizeViewCellXY(view: View?, cellX: Int, cellY: Int) {
        // Only wrapper containers are handled. For any other view, or a wrapper without a target
        // view, nothing changes. The new position goes to the ItemInfo tagged on the inner target
        // view, not to the wrapper.
        if (view is WrapMultiSizeViewContainer) {
            val targetView = view.targetView
            if (targetView != null) {
                val itemInfo = targetView.tag as? ItemInfo
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(
                        "LauncherRotation",
                        "RotationDataUtils#updateWrapMultiSizeViewCellXY " +
                                "targetView's itemInfo=${printItemInfo(itemInfo)}" +
                                ", new cellXY=($cellX,$cellY)"
                    )
                }
                itemInfo?.setCellXY(cellX, cellY)
            }
        }
    }

    /**
     * Appends each screen's list to sb, labelled before or after by the before flag. A null or
     * empty map appends nothing.
     */
    @JvmStatic
    fun printItemInfo(
        sb: StringBuilder,
        currentScreenItemMap: HashMap<Int, ArrayList<ItemInfo>>?,
        before: Boolean,
        isPrintHVCellXY: Boolean = false
    ) {
        if (currentScreenItemMap.isNullOrEmpty()) {
            return
        }
        for (screenId in currentScreenItemMap.keys) {
            val list = currentScreenItemMap[screenId]
            sb.append(" screenId=").append(screenId)
                .append(if (before) ", beforeItemInfoList=" else ", afterItemInfoList=")
                .append(
                    printItemInfo(list, isPrintHVCellXY)
                )
        }
    }

    /**
     * Builds the item list that a drop on this layout would produce. cellLayout must be an
     * OplusCellLayout, since it is cast without a check. The result keeps the insertion order of a
     * LinkedHashMap keyed by item id, so each id appears once.
     */
    @JvmStatic
    fun getCurrentDropLayoutItemList(
        cellLayout: CellLayout,
        dragItemList: ArrayList<ItemInfo>?
    ): ArrayList<ItemInfo> {
        val allElements = LinkedHashMap<Int, ItemInfo>()

        //需要过滤掉ExtrusionGroup的view
        val shortcutsAndWidgets = cellLayout.shortcutsAndWidgets

        if (shortcutsAndWidgets != null) {
            for (i in 0 until shortcutsAndWidgets.childCount) {
                val child = shortcutsAndWidgets.getChildAt(i)
                val itemInfo = child.tag as? ItemInfo
                // Views in the card reorder's extrusion list are left out, as are children without
                // an ItemInfo tag.
                if (itemInfo != null && !(cellLayout as OplusCellLayout).cardDragReorder.isInExtrusionList(
                        child
                    )
                ) {
                    allElements[itemInfo.id] = itemInfo
                } else {
                    if (LogUtilsConfig.DEBUG_PAD_ROTATION) {
                        LogUtils.d(
                            "LauncherRotation", "getCurrentDropLayoutItemList"
                                    + ", screenId=" + cellLayout.screenId
                                    + ", extrusionItemInfo=" + itemInfo
                        )
                    }
                }
            }
        }

        // Items whose views the layout's last-child helper still reports are removed by id, so
        // they do not appear in the result.
        val lastChildren = cellLayout.lastChildHelper.getLastChildren()
        for (v in lastChildren) {
            val lastChildrenItemInfo = v?.tag as? ItemInfo
            if (lastChildrenItemInfo != null && allElements.contains(lastChildrenItemInfo.id)) {
                allElements.remove(lastChildrenItemInfo.id)
            }
            if (LogUtilsConfig.DEBUG_PAD_ROTATION) {
                LogUtils.d(
                    "LauncherRotation",
                    "getCurrentDropLayoutItemList, lastChildrenItemInfo=" + lastChildrenItemInfo
                )
            }
        }

        // A dragged item missing from the layout is added as a copy placed in the desktop
        // container. One already present is kept unless the dragged version is larger.
        if (dragItemList != null) {
            for (info in dragItemList) {
                val destInfo = allElements[info.id]
                if (destInfo == null) {
                    // Items of at most 1 by 1 are copied with obtain(), and a null copy skips the
                    // item. Anything larger becomes a new LauncherCardInfo filled by copyFrom,
                    // whatever its original class.
                    val obtain = if (info.spanX <= 1 && info.spanY <= 1) {
                        info.obtain() ?: continue
                    } else {
                        LauncherCardInfo().apply {
                            this.copyFrom(info)
                        }
                    }
                    obtain.apply {
                        container = LauncherSettings.Favorites.CONTAINER_DESKTOP
                    }
                    obtain.let { allElements[it.id] = it }
                } else {
                    // The dragged item replaces the layout's entry when it is a folder with
                    // extended grids and the entry has none. It also replaces it when it is a card
                    // or widget with a bigger span in either direction. For example, a dragged 4
                    // by 4 card replaces a 2 by 2 entry with the same id.
                    if ((info is FolderInfo && info.hasExtendedGrids() && !destInfo.hasExtendedGrids()) ||
                        ((info is LauncherCardInfo || info is LauncherAppWidgetInfo) && (info.spanX > destInfo.spanX || info.spanY > destInfo.spanY))
                    ) {
                        // Removing before putting moves the id to the end of the insertion order,
                        // where a plain put would keep its old position. The dragged object itself
                        // is stored, not a copy.
                        allElements.remove(info.id)
                        allElements[info.id] = info
                        if (LogUtils.isLoggableInfo()) {
                            LogUtils.i(
                                "LauncherRotation",
                                "getCurrentDropLayoutItemList, to big item info=$info, originalInfo=$destInfo"
                            )
                        }
                        continue
                    }
                    if (LogUtilsConfig.DEBUG_PAD_ROTATION) {
                        LogUtils.d(
                            "LauncherRotation",
                            "getCurrentDropLayoutItemList, DragItem is already in currentScreenItemInfoMap, ignore it. info="
                                    + info
                        )
                    }
                }
            }
        }
        // The map's values are returned as a new ArrayList.
        return ArrayList(allElements.values)
    }
}
