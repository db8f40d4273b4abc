/*
 * Rearranges the home screen by icon color. dataPrepare takes each widget, card and icon from the
 * arrange model, works out a dominant color from a bitmap snapshot, and files a copy into one
 * color bucket in mColorMaps. Clock, search and matched-card items are held back in mFirstView and
 * later put at the front of the BLUE bucket. Each non-empty bucket is then laid out by
 * updateItemPosition, starting on a fresh screen in mScreenOccupancy; apps that do not fit go into
 * a color folder. The placed items are collected per screen in mWorkSpaceScreenData and passed to
 * setScreenData. mMaxId supplies ids for created folders and widgets and is written back to the
 * settings provider in applyForDataBase.
 */
package com.android.launcher.togglebar.arrange.color

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import com.android.common.config.FeatureOption
import com.android.common.util.AppFeatureUtils
import com.android.common.util.LauncherLayoutUtils
import com.android.launcher.Launcher
import com.android.launcher.UiConfig
import com.android.launcher.bean.WorkSpaceScreenData
import com.android.launcher.folder.download.FolderRecommendUtils
import com.android.launcher.layout.LayoutUtilsManager
import com.android.launcher.rotation.ScreenRotationHelper
import com.android.launcher.togglebar.arrange.ArrangeManagerCommon
import com.android.launcher.togglebar.arrange.category.utils.ArrangeCommonUtils
import com.android.launcher.togglebar.arrange.category.utils.PreviewDrawableHelper
import com.android.launcher.togglebar.controller.ToggleBarArrangeUIController
import com.android.launcher3.LauncherSettings
import com.android.launcher3.R
import com.android.launcher3.card.LauncherCardView
import com.android.launcher3.card.TitleCardView
import com.android.launcher3.card.groupcard.GroupCardView
import com.android.launcher3.model.BgDataModel
import com.android.launcher3.model.data.FolderInfo
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.model.data.ItemInfoWithIcon
import com.android.launcher3.model.data.ShortcutContainerInfo
import com.android.launcher3.model.data.WorkspaceItemInfo
import com.android.launcher3.stack.view.StackGroupView
import com.android.launcher3.util.GridOccupancy
import com.oplus.basecommon.util.BitmapUtils
import com.oplus.basecommon.log.LogUtils
import com.oplus.icons.OplusFastBitmapDrawable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive
import kotlin.math.max

/**
 * Keeps its working state in instance fields for one arrange pass. mScreenOccupancy is treated as
 * a dense map from 0 to n-1, so keys.size is always the index of the next screen to create.
 */
class IconColorArrangeManager(launcher: Launcher, job: CoroutineScope, uiController: ToggleBarArrangeUIController) :
    ArrangeManagerCommon(launcher, job, uiController) {
    /**
     * Placed items grouped by screenId. Key -1 holds items whose container is -101; those items
     * are copied unchanged and never colored.
     */
    private var mWorkSpaceScreenData: MutableMap<Int, WorkSpaceScreenData> = mutableMapOf()
    /**
     * Filled with empty lists by initColorMaps. buildColorArray adds through `?.add`, so anything
     * colored before initColorMaps runs is silently dropped.
     */
    private val mColorMaps = HashMap<ArrangeColor, ArrayList<ItemInfo>>()
    /**
     * Grid occupancy per target screen, sized by getTargetCellXY. A new screen is always added at
     * key keys.size.
     */
    private var mScreenOccupancy = HashMap<Int, GridOccupancy>()
    /**
     * Items that are placed ahead of every colored item. The value is the live workspace view, or
     * null for widgets created by buildFirstItem.
     */
    private val mFirstView: MutableMap<ItemInfo, View?> = mutableMapOf()
    /**
     * Next free item id. Each created folder or widget takes ++mMaxId, so ids keep rising past the
     * provider's current maximum.
     */
    private var mMaxId = -1

    init {
        // Falls back to -1 when the bundle has no "value" entry.
        mMaxId = LauncherSettings.Settings.call(
            mLauncher.getContentResolver(), "get_max_item_id"
        )
            .getInt("value", -1)
    }

    /**
     * Sends the final mMaxId to the provider before the base class applies the arranged data, so
     * the provider's maximum covers ids handed out during the pass.
     */
    override fun applyForDataBase() {
        convertVirtualIdToReally()
        super.applyForDataBase()
    }

    /**
     * Despite the name, only stores mMaxId through the "set_max_item_id" call; item ids themselves
     * are not rewritten here.
     */
    private fun convertVirtualIdToReally() {
        val bundle = Bundle()
        bundle.putInt("setItemId", mMaxId)
        LauncherSettings.Settings.call(
            mLauncher.getContentResolver(),
            "set_max_item_id",
            bundle
        )
    }

    /**
     * Steps run in a fixed order: collect and color items, sort each bucket, add missing first
     * items, prepend first items to BLUE, place each bucket, then build screen data. If the cloned
     * model is null, only the first-item and layout steps run.
     */
    override fun dataPrepare() {
        // Throws CancellationException if the scope was cancelled, which ends the pass before any
        // state is built.
        mJob.ensureActive()
        initColorMaps()
        val currentCellXY = UiConfig.getCurrentLayoutSettings(mLauncher)
        val arrangeCellXY = ArrangeCommonUtils.getArrangeCellXY()
        val arrangeBgDataModel: BgDataModel? = cloneArrangeBgDataModel()
        arrangeBgDataModel?.run {
            for (widget in appWidgets) {
                // Widget spans are rescaled only when the grids differ, for example from a 4x6
                // current layout to a 5x6 arrange layout.
                if (currentCellXY[0] != arrangeCellXY[0] || currentCellXY[1] != arrangeCellXY[1]) {
                    LauncherLayoutUtils.resizeWidgetSpanXY(
                        mLauncher,
                        widget,
                        currentCellXY[0],
                        currentCellXY[1],
                        arrangeCellXY[0],
                        arrangeCellXY[1],
                        false,
                        false,
                        null
                    )
                }
                // A widget with no live view on any workspace screen is skipped entirely; it is
                // neither colored nor placed.
                val view = getViewForInfo(widget)
                view?.let { itView ->
                    if (!buildFirstItem(widget, itView)) {
                        val bitmap = BitmapUtils.getSoftBitmapOfView(itView)
                        buildColorArray(widget, bitmap)
                        if (bitmap != null && !bitmap.isRecycled) {
                            bitmap.recycle()
                        }
                    }
                }
            }
            for (card in cards) {
                // Cards are always resized to the arrange grid, unlike widgets, which are resized
                // only when the grid changes.
                card.resizeSpanXY(mLauncher, arrangeCellXY[0], arrangeCellXY[1])
                val viewForInfo = getViewForInfo(card)
                viewForInfo?.let { itView ->
                    if (!buildFirstItem(card, itView)) {
                        // Drag-picture drawing is switched on only around the snapshot and
                        // switched off afterwards, so the live group card is left as it was.
                        val groupCardView = itView as? GroupCardView
                        groupCardView?.setDrawPicForDrag(true)
                        // Uses the card's own bitmap when it provides one, and falls back to a
                        // software snapshot of the view.
                        val cardBitmap = (itView as? LauncherCardView)?.cardViewBitmap
                            ?: BitmapUtils.getSoftBitmapOfView(itView)
                        buildColorArray(card, cardBitmap)
                        if (cardBitmap != null && !cardBitmap.isRecycled) {
                            cardBitmap.recycle()
                        }
                        groupCardView?.setDrawPicForDrag(false)
                    }
                }
            }
            // Copies the model list so that removeSameAppItemInfo can prune duplicate apps without
            // changing the model's own list.
            val items = ArrayList<ItemInfo>(workspaceItems)
            ArrangeCommonUtils.removeSameAppItemInfo(items)
            for (itemInfo in items) {
                when (itemInfo.container) {
                    -101 -> {
                        // These items skip coloring and keep their cells under screen key -1.
                        buildScreenDatas(itemInfo.obtain(), -1)
                    }

                    else -> {
                        when (itemInfo.itemType) {
                            // Plain icon items are colored from their icon bitmap.
                            0, 1, 6 -> {
                                buildColorArray(itemInfo)
                            }

                            // 文件夹
                            3 -> {
                                (itemInfo as? FolderInfo)?.let { folderInfo ->
                                    if (ArrangeCommonUtils.isWorkFolder(folderInfo)) {
                                        // A work folder is kept whole in mLastView instead of
                                        // joining a color bucket.
                                        mLastView.add(folderInfo.obtain())
                                    } else {
                                        // Any other folder is broken up: each app inside is
                                        // colored and placed on its own, and recommended entries
                                        // are left out.
                                        for (shortcutInfo in folderInfo.contents) {
                                            if (FolderRecommendUtils.isRecommendItemInfo(shortcutInfo)) {
                                                LogUtils.d(
                                                    "Arrange_Layout",
                                                    TAG,
                                                    "itemInfo is recommend info!"
                                                )
                                                continue
                                            }
                                            buildColorArray(shortcutInfo)
                                        }
                                    }
                                }
                            }

                            // Colored from the background of the cached cluster icon at the item's
                            // own span.
                            225 -> {
                                (itemInfo as? ShortcutContainerInfo)?.let { containerInfo ->
                                    val clusterIcon = containerInfo.loadClusterIconFromCache(
                                        containerInfo.spanX,
                                        containerInfo.spanY
                                    )
                                    val bitmap =
                                        BitmapUtils.drawable2Bitmap(clusterIcon?.background)
                                    buildColorArray(itemInfo, bitmap)
                                    if (bitmap != null && !bitmap.isRecycled) {
                                        bitmap.recycle()
                                    }
                                }
                            }

                            // 堆叠
                            105 -> {
                                // A stack with no live view is skipped.
                                getViewForInfo(itemInfo)?.let { view ->
                                    val stackViewBitmap = getStackViewBitmap(view)
                                    buildColorArray(itemInfo, stackViewBitmap)
                                    if (stackViewBitmap != null && !stackViewBitmap.isRecycled) {
                                        stackViewBitmap.recycle()
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Sorts by type priority first, so stacks and big items lead each bucket before the first
        // items are put in front.
        for (entry: MutableList<ItemInfo> in mColorMaps.values) {
            entry.sortWith(mColorComparator)
        }
        // With null arguments, buildFirstItem creates any clock, search or card widget that is
        // still missing.
        buildFirstItem(null, null, arrangeCellXY)
        val itemInfos: MutableList<ItemInfo> = mFirstView.keys.toMutableList()
        // Orders first items as clock, then search, then the rest.
        itemInfos.sortWith(mFirstViewComparator)
        // Putting the first items at index 0 of BLUE places them at the start of screen 0.
        mColorMaps[ArrangeColor.BLUE]?.addAll(0, itemInfos)
        // Buckets are laid out in ArrangeColor's natural order, and this order fixes which color
        // comes first on the home screen.
        val colorInfos = mColorMaps.entries
            .sortedBy { entry -> entry.key }
            .map { entry -> entry.value }
        for (colorInfo in colorInfos) {
            if (colorInfo.isNotEmpty()) {
                // Each non-empty bucket starts at index keys.size, which is a new screen. For
                // example, if BLUE fills screens 0 and 1, RED starts on screen 2. The list is
                // passed as both arguments because updateItemPosition adds the color folder to it
                // and removes the apps moved into that folder.
                updateItemPosition(colorInfo, colorInfo, mScreenOccupancy.keys.size)
                for (info in colorInfo) {
                    // Reads the screenId that updateItemPosition just assigned. Apps moved into a
                    // folder are no longer in the list, so they are not added here.
                    buildScreenDatas(info, info.screenId)
                }
            }
        }

        for (screenData in colorInfos) {
            // Reorders each bucket by flat grid position (see getItemInfoRank).
            screenData.sortWith { info1, info2 -> getItemInfoRank(info1) - getItemInfoRank(info2) }
        }
        for ((key, value) in mWorkSpaceScreenData) {
            LogUtils.d(TAG, "arrangeApps: screenId = $key, screenData = $value")
        }
        for ((key, value) in mWorkSpaceScreenData) {
            LogUtils.d(TAG, "arrangeApps: screenId = $key, screenData = $value")
        }
        // Screens are sorted by key, so the -1 group, if present, comes first.
        val screens = mWorkSpaceScreenData.entries
            .sortedBy { e -> e.key }
            .map { e -> e.value }.toMutableList()
        setScreenData(ArrayList(screens), true)
        // Marks the prepared data as ready for the base class.
        mArrangeDataFinish = true
    }

    /**
     * 调整桌面位置
     *
     * @param colorItems       指定颜色App
     * @param allColorItems    全部颜色App
     * @param arrangeScreenIdx 需要安置的screenId
     */
    private fun updateItemPosition(
        colorItems: MutableList<ItemInfo>,
        allColorItems: MutableList<ItemInfo>,
        arrangeScreenIdx: Int
    ) {
        // Called recursively for overflow, so cancellation is checked again at every level.
        mJob.ensureActive()
        val cellXY = getTargetCellXY()
        //扩充页格子
        if (arrangeScreenIdx > (mScreenOccupancy.keys.size - 1)) {
            mScreenOccupancy[arrangeScreenIdx] = GridOccupancy(cellXY[0], cellXY[1])
            if (arrangeScreenIdx == 0 && ArrangeCommonUtils.isExpTablet() && !LayoutUtilsManager.isCompactArrangement()) {
                if (ArrangeCommonUtils.isTablet10X6(cellXY)) {
                    mScreenOccupancy[arrangeScreenIdx]?.markCells(0, 0, cellXY[0], 3, true)
                } else {
                    mScreenOccupancy[arrangeScreenIdx]?.markCells(0, 0, cellXY[0], 1, true)
                }
            }
        }
        // Big means item type 5, 99 or 100, or any span above 1x1. Everything else is 1x1 and goes
        // through the slot-counting path below.
        val bigItem: MutableList<ItemInfo> = colorItems.filter { itemInfo: ItemInfo ->
            isBigItem(itemInfo)
        }.toMutableList()
        val smallItem: MutableList<ItemInfo> =
            colorItems.filter { itemInfo: ItemInfo -> !isBigItem(itemInfo) }.toMutableList()

        val occupancy = mScreenOccupancy[arrangeScreenIdx] ?: GridOccupancy(cellXY[0], cellXY[1])
        val iterator = bigItem.iterator()
        val tempAppList = ArrayList<ItemInfo>()
        while (iterator.hasNext()) {
            val itemInfo = iterator.next()
            val emptyCell = IntArray(2)
            val exist = occupancy.findVacantCell(emptyCell, itemInfo.getSpanX(), itemInfo.getSpanY())
            // tempAppList holds every big item tried on this screen so far, including the current
            // one, and the rotation check tests the whole set for bounds.
            tempAppList.add(itemInfo)
            //如果存在空位&&且不超过界限，则将 bigItem 塞入位置
            if (exist && !ScreenRotationHelper.getInstance()
                    .isOutOfBoundsAfterScreenRotation(occupancy, arrangeScreenIdx, tempAppList)
            ) {
                // makeBigItemOccupied can change emptyCell[0] for a centered clock, so setCellXY
                // must come after it.
                makeBigItemOccupied(arrangeScreenIdx, occupancy, itemInfo, emptyCell, cellXY)
                itemInfo.setCellXY(emptyCell[0], emptyCell[1])
                itemInfo.container = -100
                itemInfo.screenId = arrangeScreenIdx
                // Removing placed items leaves bigItem holding only the items that the recursive
                // call below still has to place.
                iterator.remove()
            } else {
                // The first big item that does not fit opens a new screen, and it and all later
                // big items are placed there recursively. Small items still continue from
                // arrangeScreenIdx, since break only leaves the big-item loop.
                mScreenOccupancy[mScreenOccupancy.keys.size] =
                    GridOccupancy(cellXY[0], cellXY[1])
                updateItemPosition(bigItem, allColorItems, mScreenOccupancy.keys.size - 1)
                break
            }
        }
        if (smallItem.isEmpty()) {
            return
        }
        //计算从当前屏到最后一屏的剩余空格数
        val availableSlots = (arrangeScreenIdx until mScreenOccupancy.keys.size)
            .sumOf { key ->
                mScreenOccupancy[key]?.let { countVacantCells(it, cellXY[0], cellXY[1]) } ?: 0
            }
        LogUtils.i(
            "Arrange_Layout",
            TAG,
            "updateItemPosition: availableSlots = " + availableSlots + ", smallItems.size = " + smallItem.size
        )

        //1、放不下：放不下的App放入最后一屏的颜色文件夹
        if (availableSlots < smallItem.size) {
            val index = mScreenOccupancy.keys.size - 1
            val lastScreenOccupancy = mScreenOccupancy[index] ?: GridOccupancy(cellXY[0], cellXY[1])
            val emptyCell = IntArray(2)
            // A 2x2 folder is preferred, then 1x1. The marker -1 means the last screen has no
            // room, which leads to the new-screen fallback further down.
            val folderSpanXY = when {
                lastScreenOccupancy.findVacantCell(emptyCell, 2, 2) -> intArrayOf(2, 2)
                lastScreenOccupancy.findVacantCell(emptyCell, 1, 1) -> intArrayOf(1, 1)
                else -> intArrayOf(-1, -1)
            }
            if (folderSpanXY[0] > -1 && folderSpanXY[1] > -1) {
                // The folder's cells are marked before the recount, so the recount already
                // excludes them.
                lastScreenOccupancy.markCells(emptyCell[0], emptyCell[1], folderSpanXY[0], folderSpanXY[1], true)
                //2、根据点击次数/激活的顺序对 小格子 itemInfo 排序
                val sortedComparator = Comparator<ItemInfo> { info1, info2 ->
                    compareValues(
                        ArrangeCommonUtils.getItemInfoClicks(mLauncher, info2),
                        ArrangeCommonUtils.getItemInfoClicks(mLauncher, info1)
                    )
                }
                // Ties on click count are broken by the active value; both are sorted in
                // descending order.
                val lastComparator = sortedComparator.thenComparator { info1, info2 ->
                    compareValues(
                        ArrangeCommonUtils.getInfoActive(mLauncher, info2),
                        ArrangeCommonUtils.getInfoActive(mLauncher, info1)
                    )
                }
                val sorteditemList = smallItem.sortedWith(lastComparator)
                // 3、计算 目标页到最后一屏的剩余格子数
                val availableSlotsAfter = (arrangeScreenIdx..index)
                    .sumOf { key ->
                        mScreenOccupancy[key]?.let { countVacantCells(it, cellXY[0], cellXY[1]) } ?: 0
                    }
                // 4、将 小格子 itemInfo 按照申明的数量分组（放的下、放不下），然后从最初的目标页放至最后一页，对于放不下的文件夹加到最后一页下面
                val sortedItems = sorteditemList.subList(0, availableSlotsAfter.coerceAtMost(sorteditemList.size))
                val folderItems = sorteditemList.subList(sortedItems.size, sorteditemList.size)
                val allScreenItems = sortedItems.toMutableList()
                val allFolderItems = folderItems.toMutableList()

                // After choosing which apps stay on screen by usage, both groups are put back in
                // color order for placement.
                allScreenItems.sortWith(mColorComparator)
                allFolderItems.sortWith(mColorComparator)
                var innerIndex = arrangeScreenIdx
                // innerIndex is never reset, so screens fill in order. Each item takes the first
                // free cell on the current screen and moves on only when that screen is full.
                for (itemInfo in allScreenItems) {
                    var found = false
                    while (!found && innerIndex <= index) {
                        val occupiedMap = mScreenOccupancy[innerIndex]
                        val pair = IntArray(2)
                        if (occupiedMap!!.findVacantCell(pair, 1, 1)) {
                            itemInfo.setCellXY(pair[0], pair[1])
                            itemInfo.screenId = innerIndex
                            itemInfo.container = -100
                            LogUtils.i(
                                "Arrange_Layout",
                                TAG,
                                "updateItemPosition: itemInfo = $itemInfo"
                            )
                            occupiedMap.markCells(pair[0], pair[1], 1, 1, true)
                            found = true
                        } else {
                            innerIndex++
                        }
                    }
                }
                if (allFolderItems.isNotEmpty()) {
                    // The folder takes a new id from mMaxId and is titled after the color of its
                    // first app.
                    val folderInfo = FolderInfo()
                    folderInfo.id = ++mMaxId
                    val colorType = allFolderItems.firstOrNull()?.mColor?.colorType
                    folderInfo.title = getFolderNameByColor(mLauncher, colorType)
                    folderInfo.setCellAndSpan(emptyCell[0], emptyCell[1], folderSpanXY[0], folderSpanXY[1])
                    folderInfo.itemType = 3
                    folderInfo.container = -100
                    folderInfo.screenId = index
                    var rank = 0
                    for (itemInfo in allFolderItems) {
                        // Only WorkspaceItemInfo entries are moved in. Each gets a rank starting
                        // at 0 and the folder as its container, and is removed from allColorItems
                        // so the caller does not also place it on a screen.
                        if (itemInfo is WorkspaceItemInfo) {
                            itemInfo.rank = rank
                            itemInfo.container = folderInfo.id
                            itemInfo.screenId = -1
                            allColorItems.remove(itemInfo)
                            folderInfo.add(itemInfo, false)
                            rank++
                        }
                    }
                    // A folder that hasGrid2x2 is converted to the big folder type.
                    if (folderInfo.hasGrid2x2()) {
                        ArrangeCommonUtils.covertBigFolderType(folderInfo)
                    }
                    // Added to the caller's list so that the dataPrepare loop registers it on
                    // screen `index`.
                    allColorItems.add(folderInfo)
                    LogUtils.i(
                        "Arrange_Layout",
                        TAG,
                        "updateItemPosition: folderInfo = $folderInfo"
                    )
                } else {
                    LogUtils.i(
                        "Arrange_Layout",
                        TAG,
                        "updateItemPosition: folderItems is empty!!!"
                    )
                }
                return
            }
            // No room for even a 1x1 folder: all small items move to a newly appended screen.
            mScreenOccupancy[mScreenOccupancy.keys.size] = GridOccupancy(cellXY[0], cellXY[1])
            updateItemPosition(smallItem, allColorItems, mScreenOccupancy.keys.size - 1)
            return
        }

        //2、放得下：依次放置
        val currentOccupancy = occupancy
        // Fits path: items are placed one by one on the current screen, and each placed item is
        // removed so that a recursive call gets only the rest.
        val smallItemIterator = smallItem.iterator()
        while (smallItemIterator.hasNext()) {
            val itemInfo = smallItemIterator.next()
            val emptyCell = IntArray(2)
            val exist =
                currentOccupancy.findVacantCell(emptyCell, itemInfo.getSpanX(), itemInfo.getSpanY())
            if (exist) {
                itemInfo.setCellXY(emptyCell[0], emptyCell[1])
                itemInfo.container = -100
                itemInfo.screenId = arrangeScreenIdx
                currentOccupancy.markCells(
                    emptyCell[0],
                    emptyCell[1],
                    itemInfo.getSpanX(),
                    itemInfo.getSpanY(),
                    true
                )
                LogUtils.i(
                    "Arrange_Layout",
                    TAG,
                    "updateItemPosition: itemInfo = $itemInfo"
                )
                smallItemIterator.remove()
            } else {
                //从安置页开始安置，放完当前颜色App放不下，再新增一屏重新安置
                if (arrangeScreenIdx != (mScreenOccupancy.keys.size - 1)) {
                    updateItemPosition(smallItem, allColorItems, arrangeScreenIdx + 1)
                    break
                }
                mScreenOccupancy[mScreenOccupancy.keys.size] =
                    GridOccupancy(cellXY[0], cellXY[1])
                updateItemPosition(smallItem, allColorItems, mScreenOccupancy.keys.size - 1)
                break
            }
        }
    }

    private fun removeItemFromSource(item: ItemInfo, allColorItems: MutableList<ItemInfo>) {
        if (allColorItems.remove(item)) {
            return
        }
        mWorkSpaceScreenData[item.screenId]?.removeItem(item)
    }

    private fun isBigItem(itemInfo: ItemInfo): Boolean {
        val itemType = itemInfo.itemType
        return (itemType == 5 ||
                itemType == 99 ||
                itemType == 100 ||
                itemInfo.getSpanX() > 1 || itemInfo.getSpanY() > 1)
    }

    /**
     * Counts free single cells over the whole grid. For example, a 4x6 grid with one 2x2 block
     * marked gives 24 - 4 = 20.
     */
    private fun countVacantCells(
        occupancy: GridOccupancy,
        cellX: Int,
        cellY: Int
    ): Int {
        var count = 0
        for (x in 0..<cellX) {
            for (y in 0..<cellY) {
                if (occupancy.isRegionVacant(x, y, 1, 1)) {
                    count++
                }
            }
        }
        return count
    }

    /**
     * Looks up the live view by item id across all workspace screens; the lambda returns true once
     * a match is found.
     */
    private fun getViewForInfo(itemInfo: ItemInfo): View? {
        var view: View? = null
        mLauncher.getWorkspace().mapOverScreens { info, child ->
            if (itemInfo.id == info.id) {
                view = child
                return@mapOverScreens true
            }
            return@mapOverScreens false
        }
        return view
    }

    /**
     * Only ItemInfoWithIcon items are handled; any other item is not colored here. An item with no
     * cached color is colored from an IconPalette bitmap. That bitmap is recycled only when it is
     * a fancy icon with a negative container, which is when a temporary bitmap was generated.
     */
    private fun buildColorArray(itemInfo: ItemInfo) {
        (itemInfo as? ItemInfoWithIcon)?.let { iconInfo ->
            if (itemInfo.mColor == null) {
                val iconBitmap = IconPalette.getIconBitmap(iconInfo)
                buildColorArray(itemInfo, iconBitmap)
                // 临时生成的图标用完即回收
                if (iconInfo.mIsFancyIcon && itemInfo.container < 0 && iconBitmap != null &&
                    !iconBitmap.isRecycled
                ) {
                    iconBitmap.recycle()
                }
            } else {
                // With a cached color, the overload below reuses mColor unless the item type is
                // 105 or 100.
                buildColorArray(itemInfo, iconInfo.bitmap?.icon)
            }
        }
    }

    /**
     * With no bitmap, an uncolored copy goes to BLACK_GREY. Otherwise a copy carrying the color is
     * filed under its color type.
     */
    private fun buildColorArray(itemInfo: ItemInfo, bitmap: Bitmap?) {
        if (bitmap == null) {
            LogUtils.e(
                TAG,
                "buildColorArray: bitmap = null, item = $itemInfo"
            )
            mColorMaps[ArrangeColor.BLACK_GREY]?.add(itemInfo.obtain())
            return
        }
        var color = itemInfo.mColor
        val itemType = itemInfo.itemType
        // Stacks (105) and type 100 are always recolored, since their snapshot can change; every
        // other type reuses a cached mColor.
        if (itemType == 105 ||
            itemType == 100 ||
            color == null
        ) {
            val isHardwareBitmap = (bitmap.config == Bitmap.Config.HARDWARE)
            // Pixels of a HARDWARE bitmap cannot be read directly, so a temporary ARGB_8888 copy
            // is analyzed and recycled straight away.
            if (isHardwareBitmap) {
                val tempBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false) ?: return
                color = IconPalette.getIconColors(itemInfo, tempBitmap)
                tempBitmap.recycle()
            } else {
                color = IconPalette.getIconColors(itemInfo, bitmap)
            }
        }
        val iterator = itemInfo.obtain()
        // The color is written back to the source item as well, so a later call for the same item
        // can reuse it.
        itemInfo.mColor = color
        iterator.mColor = color
        LogUtils.d(
            TAG,
            "buildColorArray: color = $color, item = $iterator"
        )
        if (itemInfo is WorkspaceItemInfo) {
            // WorkspaceItemInfo copies also take the icon cache, so placed copies keep their icon.
            iterator.copyIconCache(itemInfo, false)
        }
        mColorMaps[color.colorType]?.add(iterator)
    }

    private fun drawableToSoftBitmap(drawable: Drawable?): Bitmap? {
        if (drawable is OplusFastBitmapDrawable) {
            return if (drawable.bitmap.config == Bitmap.Config.HARDWARE) {
                drawable.bitmap.copy(Bitmap.Config.ARGB_8888, false)
            } else {
                drawable.bitmap
            }
        }
        return null
    }

    /**
     * Creates the screen entry on first use. screenRank is set equal to screenId, which makes
     * screen order follow the ids.
     */
    private fun buildScreenDatas(itemInfo: ItemInfo, screenId: Int) {
        if (mWorkSpaceScreenData[screenId] == null) {
            mWorkSpaceScreenData[screenId] = WorkSpaceScreenData()
        }
        mWorkSpaceScreenData[screenId]?.run {
            this.screenId = screenId
            this.screenRank = screenId
            addItem(itemInfo, true)
        }
    }

    /**
     * 找出需要优先放置的项
     *
     * @param itemInfo 需要被匹配的itemInfo{@link ItemInfo}
     * @param itemView {@link View} 控件
     * @return true，匹配完成；false，匹配失败
     */
    private fun buildFirstItem(
        itemInfo: ItemInfo?,
        itemView: View?,
        arrangeCellXYForResize: IntArray? = null
    ): Boolean {
        // First mode, with an item and a view: returns true when the item is claimed as a first
        // item, and the caller then skips coloring it. Second mode, with nulls: creates any
        // missing first widgets and always returns true.
        if (itemInfo != null && itemView != null) {
            //1、时钟类优先放置当前arrange页面上
            when {
                itemInfo != null && ArrangeCommonUtils.isClockWidget(itemInfo) -> {
                    //精简版逻辑
                    if (ArrangeCommonUtils.isExpTablet()) {
                        val existFirstView =
                            mFirstView.keys.firstOrNull { key -> ArrangeCommonUtils.isClockWidget(key) && key.getSpanY() == 1 }
                        if (existFirstView != null) {
                            return false
                        }
                        if (itemInfo.spanY == 1) {
                            mFirstView[itemInfo.obtain()] = itemView
                            return true
                        }
                        return false
                    }
                    val existFirstView = mFirstView.keys.firstOrNull { key -> ArrangeCommonUtils.isClockWidget(key) }
                    // The smaller clock wins. A new clock that is as tall or taller than the held
                    // one is rejected and colored as usual.
                    if (existFirstView != null && itemInfo.spanY >= existFirstView.spanY) {
                        return false
                    }
                    //小时钟替换大时钟
                    existFirstView?.run {
                        // The displaced clock is snapshotted from its stored view and colored. For
                        // example, with a held 4x2 clock, a 4x1 clock arriving pushes the 4x2 into
                        // a color bucket.
                        val itemView = mFirstView.remove(this)
                        val bitmap = itemView?.run { BitmapUtils.getSoftBitmapOfView(this) }
                        buildColorArray(existFirstView, bitmap)
                        if (bitmap != null && !bitmap.isRecycled) {
                            bitmap.recycle()
                        }
                    }
                    mFirstView[itemInfo.obtain()] = itemView
                    return true
                }
                // On exp builds, only the first search widget is claimed; later ones are colored.
                FeatureOption.isExp && ArrangeCommonUtils.isGoogleSearch(itemInfo) &&
                        mFirstView.keys.firstOrNull { key -> ArrangeCommonUtils.isGoogleSearch(key) } == null -> {
                    mFirstView[itemInfo.obtain()] = itemView
                    return true
                }
                // Every card that matches isUsCard is claimed; there is no check for one already
                // held.
                ArrangeCommonUtils.isUsCard(itemInfo) -> {
                    mFirstView[itemInfo.obtain()] = itemView
                    return true
                }
            }
            return false
        }
        //1、时钟类
        if (!FeatureOption.isExp || ArrangeCommonUtils.isExpTablet()) {
            val existFirstView = mFirstView.keys.firstOrNull { key -> ArrangeCommonUtils.isClockWidget(key) }
            if (existFirstView == null) {
                val clockWidget = ArrangeCommonUtils.createClockWidget(mLauncher, ++mMaxId)
                clockWidget?.run { mFirstView[this] = null }
            }
        }
        //2、搜索类
        if (ArrangeCommonUtils.isExpTablet()) {
            val existGoogleItem = mFirstView.keys.firstOrNull { key -> ArrangeCommonUtils.isGoogleSearch(key) }
            if (existGoogleItem == null) {
                val googleSearchWidget =
                    ArrangeCommonUtils.createGoogleSearchWidget(mLauncher, ++mMaxId)
                googleSearchWidget?.run { mFirstView[this] = null }
            }
        }
        //3、卡片类
        val existExpUsCard = mFirstView.keys.firstOrNull { key -> ArrangeCommonUtils.isUsCard(key) }
        if (existExpUsCard == null) {
            val expUsCardItemInfo = ArrangeCommonUtils.createBreenoUsCard(mLauncher, ++mMaxId)
            expUsCardItemInfo?.run {
                arrangeCellXYForResize?.let {
                    expUsCardItemInfo.resizeSpanXY(
                        mLauncher,
                        arrangeCellXYForResize[0],
                        arrangeCellXYForResize[1]
                    )
                }

                mCreateBreenoCard = true
                mFirstView[this] = null
            }
        }
        return true
    }

    /**
     * arrange初始化颜色列表
     */
    private fun initColorMaps() {
        // Resets every bucket to an empty list. All six colors get a key, so buildColorArray never
        // adds to a missing bucket.
        mColorMaps[ArrangeColor.BLUE] = ArrayList()
        mColorMaps[ArrangeColor.RED] = ArrayList()
        mColorMaps[ArrangeColor.YELLOW] = ArrayList()
        mColorMaps[ArrangeColor.GREEN] = ArrayList()
        mColorMaps[ArrangeColor.WHITE] = ArrayList()
        mColorMaps[ArrangeColor.BLACK_GREY] = ArrayList()
    }

    /**
     * Orders by type priority (descending), then cell area (descending), then spanX (descending),
     * then color count (ascending). For example, with equal priority, a 4x2 item (area 8) comes
     * before a 2x2 item (area 4).
     */
    private val mColorComparator: Comparator<ItemInfo> =
        Comparator { info1: ItemInfo, info2: ItemInfo ->
            val xCount1 = info1.spanX
            val yCount1 = info1.spanY
            val xCount2 = info2.spanX
            val yCount2 = info2.spanY
            val count1 = xCount1 * yCount1
            val count2 = xCount2 * yCount2
            val colorCount1 = if (info1.mColor != null) info1.mColor.colorCount else 0
            val colorCount2 = if (info2.mColor != null) info2.mColor.colorCount else 0
            val typePriority1 = getTypePriority(info1.itemType)
            val typePriority2 = getTypePriority(info2.itemType)

            when {
                //1、按类型优先级排序
                typePriority1 != typePriority2 -> Integer.compare(typePriority2, typePriority1)
                //2、其他按占格子数量排序
                (count1 != count2) -> Integer.compare(count2, count1)
                //3、尽量保证横向占位降序排列
                (xCount1 != xCount2) -> Integer.compare(xCount2, xCount1)
                //4、比较颜色数量
                else -> Integer.compare(colorCount1, colorCount2)
            }
        }

    /**
     * Sorts in descending priority. A null entry gets priority 1, the same as a card.
     */
    private val mFirstViewComparator: Comparator<ItemInfo?> =
        Comparator { info1: ItemInfo?, info2: ItemInfo? ->
            getFirstViewPriority(info2).compareTo(
                getFirstViewPriority(info1)
            )
        }

    /**
     * 根据itemInfo类型获取优先级：类型相同的itemInfo，不同屏幕间顺序不能乱
     *
     * @param type itemInfo类型{@link ItemInfo#getItemType()}
     * @return 大优先级
     */
    private fun getTypePriority(type: Int): Int {
        // Stacks rank above other big items, and big items rank above icons. Because
        // mColorComparator sorts these first, they are placed before any 1x1 app.
        return when (type) {
            5, 99, 100 -> {
                1
            }

            105 -> {
                2
            }

            else -> {
                0
            }
        }
    }

    private fun getFirstViewPriority(itemInfo: ItemInfo?): Int {
        return when {
            itemInfo != null && ArrangeCommonUtils.isClockWidget(itemInfo) -> {
                3
            }

            itemInfo != null && ArrangeCommonUtils.isGoogleSearch(itemInfo) -> {
                2
            }

            else -> {
                1
            }
        }
    }

    /**
     * 根据颜色获取颜色文件夹名称
     *
     * @param context {@link Context}
     * @param color   {@link ArrangeColor}颜色列表
     * @return 名称
     */
    private fun getFolderNameByColor(context: Context, color: ArrangeColor?): String {
        // The string array must hold exactly six entries, in the order given by
        // COLOR_TO_ARRAY_INDEX_MAP. A wrong size or a null color gives an empty name.
        val colorTypes = context.resources
            .getStringArray(R.array.app_arrange_color_types_res_id)

        if (colorTypes.size != 6) {
            LogUtils.w(
                "Arrange_Layout",
                TAG,
                "app_arrange_color_types_res_id size error"
            )
            return ""
        }

        var name = ""
        if (color == null) {
            LogUtils.w("Arrange_Layout", TAG, "color == null")
            return name
        }

        // 使用Map将颜色映射到对应的数组索引
        val index = COLOR_TO_ARRAY_INDEX_MAP[color]
        if (index != null && index in colorTypes.indices) {
            name = colorTypes[index]
        } else {
            LogUtils.w(
                "Arrange_Layout",
                TAG,
                "Color $color not found in array index map"
            )
        }
        return name
    }

    /**
     * 获取指定位置上的item
     *
     * @param arrangeScreenIdx 指定位置
     * @param cellX            横
     * @param cellY            竖
     * @param allItems         所有App
     * @return 当前位置上的item
     */
    private fun getItemAt(arrangeScreenIdx: Int, cellX: Int, cellY: Int, allItems: List<ItemInfo>): ItemInfo? {
        val firstOrNull = allItems.firstOrNull {
            it.screenId == arrangeScreenIdx && it.cellX == cellX && it.cellY == cellY
        }
        if (firstOrNull != null) {
            return firstOrNull
        }
        val workSpaceScreenData = mWorkSpaceScreenData[arrangeScreenIdx]
        if (workSpaceScreenData != null) {
            for (itemInfo in workSpaceScreenData.workspaceItems) {
                if (itemInfo.cellX == cellX && itemInfo.cellY == cellY) {
                    return itemInfo
                }
            }
        }
        return null
    }

    private fun makeBigItemOccupied(
        arrangeScreenIdx: Int, occupancy: GridOccupancy,
        itemInfo: ItemInfo, emptyCell: IntArray,
        cellXY: IntArray
    ) {
        // On screens other than 0, only the item's own span is marked.
        if (arrangeScreenIdx != 0) {
            occupancy.markCells(
                emptyCell[0], emptyCell[1], itemInfo.getSpanX(),
                itemInfo.getSpanY(), true
            )
            return
        }

        if (!FeatureOption.isExp) {
            if (ArrangeCommonUtils.isClockWidget(itemInfo)) {
                // On non-exp builds, a clock on screen 0 is centered: with a grid width of 4 and
                // spanX 2, the column is (4-2)/2 = 1. Its rows are marked across the full width.
                emptyCell[0] = (cellXY[0] - itemInfo.spanX) / 2
                //时钟横向占满
                occupancy.markCells(0, emptyCell[1], cellXY[0], itemInfo.spanY, true)
                //时钟+搜索栏动态占位
                if (!LayoutUtilsManager.isCompactArrangement()) {
                    // Outside compact layout, the top rows across the full width are also
                    // reserved: at least 3 rows on a 10x6 tablet grid, otherwise at least 2, and
                    // never fewer than the clock's spanY.
                    val displayedRows = if (AppFeatureUtils.isTablet() && ArrangeCommonUtils.isTablet10X6(cellXY)) {
                        max(NUMBER_THREE, itemInfo.spanY)
                    } else {
                        max(2, itemInfo.spanY)
                    }
                    occupancy.markCells(0, 0, cellXY[0], displayedRows, true)
                }
            } else {
                occupancy.markCells(
                    emptyCell[0],
                    emptyCell[1],
                    itemInfo.spanX,
                    itemInfo.spanY,
                    true
                )
            }
        } else {
            if (!AppFeatureUtils.isTablet()) {
                // On exp phones, a clock or search widget placed at the origin reserves the full
                // width for max(2, spanY) rows, unless the layout is compact.
                if (emptyCell[0] == 0 && emptyCell[1] == 0 && (ArrangeCommonUtils.isClockWidget(itemInfo) ||
                            ArrangeCommonUtils.isGoogleSearch(itemInfo)) && !LayoutUtilsManager.isCompactArrangement()
                ) {
                    val displayedRows = max(2, itemInfo.spanY)
                    occupancy.markCells(0, 0, cellXY[0], displayedRows, true)
                } else {
                    occupancy.markCells(
                        emptyCell[0],
                        emptyCell[1],
                        itemInfo.spanX,
                        itemInfo.spanY,
                        true
                    )
                }
            } else {
                //精简版Pad
                occupancy.markCells(
                    emptyCell[0],
                    emptyCell[1],
                    itemInfo.spanX,
                    itemInfo.spanY,
                    true
                )
            }
        }
    }

    override fun getTile(context: Context): String {
        return context.getString(R.string.app_color_arrange)
    }

    override fun getCustomMessage(context: Context): String {
        // The message depends on whether buildFirstItem created a card, and on isExp.
        return if (mCreateBreenoCard) {
            if (!FeatureOption.isExp) {
                context.getString(R.string.apply_color_secondary_content_breeno)
            } else {
                context.getString(R.string.apply_color_secondary_content_ai)
            }
        } else {
            context.getString(R.string.apply_color_secondary_content)
        }
    }

    /**
     * Flat position, row by row. For example, on a 4x6 grid, screen 1 at cell (2,3) gives 1*24 +
     * 3*4 + 2 = 38.
     */
    private fun getItemInfoRank(itemInfo: ItemInfo): Int {
        val cellXY = getTargetCellXY()
        val screenIdMulti = cellXY[0] * cellXY[1]
        val cellId = itemInfo.cellY * cellXY[0] + itemInfo.cellX
        // 按照先水平方向，再垂直方向的顺序获取id
        return itemInfo.screenId * screenIdMulti + cellId
    }

    /**
     * A seed-card top view gets its shot set before the snapshot. The top view is fetched again
     * afterwards so the reset is applied to whichever view is current.
     */
    private fun getStackViewBitmap(view: View): Bitmap? {
        val stackView = view as? StackGroupView
        var topView = stackView?.getCurrentCardViewFromCaches()
        if (topView is TitleCardView && topView.engine?.isSeedCardEngine == true) {
            PreviewDrawableHelper.setShotForSeedCard(topView)
        }
        val bitmap = BitmapUtils.getSoftBitmapOfView(view)
        topView = stackView?.getCurrentCardViewFromCaches()
        if (topView is TitleCardView && topView.engine?.isSeedCardEngine == true) {
            PreviewDrawableHelper.resetShotForSeedCard(topView)
        }
        return bitmap
    }

    companion object {
        const val TAG = "IconColorArrangeManager"

        const val CELL_COUNT_THRESHOLD = 8
        const val NUMBER_THREE = 3
        const val NUMBER_FOUR = 4
        const val NUMBER_FIVE = 5
        const val NUMBER_SIX = 6

        /**
         * Gives each color its index in R.array.app_arrange_color_types_res_id;
         * getFolderNameByColor requires that array to have six entries.
         */
        private val COLOR_TO_ARRAY_INDEX_MAP: Map<ArrangeColor, Int> = mapOf(
            ArrangeColor.BLUE to 0,
            ArrangeColor.RED to 1,
            ArrangeColor.YELLOW to 2,
            ArrangeColor.GREEN to 3,
            ArrangeColor.WHITE to 4,
            ArrangeColor.BLACK_GREY to 5
        )
    }
}
