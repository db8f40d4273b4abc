/*
 * Creates, inflates and breaks up stack group views on the launcher workspace. addStack turns a
 * dropped-on item into a new StackInfo and StackGroupView, takes the place of the destination view
 * and marks the stack's cells occupied. disbandStack does the reverse. It collects the page's
 * empty cells and uses filterEmptyCell and findEmptyCell to reserve one free block per content
 * item. It then takes one of three paths: it batch-adds the items to the model when blocks run
 * short, binds them straight into the reserved cells for a dock stack, or moves existing items
 * first and binds after a delay. The inflate helpers pass the stack_group layout to
 * StackGroupView.
 */
package com.android.launcher3.stack.view

import android.graphics.Point
import android.util.Pair
import android.view.View
import android.view.ViewGroup
import com.android.launcher.Launcher
import com.android.launcher.folder.DisbandFolderHelper
import com.android.launcher.layout.LayoutUtilsManager
import com.android.launcher3.CellLayout
import com.android.launcher3.OplusCellLayout
import com.android.launcher3.OplusWorkspace
import com.android.launcher3.R
import com.android.launcher3.celllayout.CellLayoutLayoutParams
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.popup.PopupBlurHelper
import com.android.launcher3.stack.mode.StackInfo
import com.android.launcher3.stack.utils.CommonUtils
import com.android.launcher3.stack.utils.DropToCreateUtils
import com.android.launcher3.stack.utils.StackCacheManager
import com.android.launcher3.stack.utils.StackUtils
import com.android.launcher3.stack.utils.StackViewHelper
import com.oplus.basecommon.log.LogUtils

object StackCreator {
    private const val TAG = "STACK-StackCreator"

    /**
     * Walks the items in order and, for each, takes the first empty cell from which the item's
     * whole spanX by spanY block is empty. It records that top-left cell, then drops every empty
     * cell listed before it and the block's own cells, so later items can only go further along
     * the list. It returns early with a shorter list as soon as an item cannot fit, and it mutates
     * emptyCells. Example: empty (0,0),(1,0),(2,0) and items 2x1 then 1x1 give [(0,0),(2,0)], with
     * emptyCells ending empty.
     */
    private fun filterEmptyCell(
        targetItemList: List<ItemInfo>,
        emptyCells: MutableList<Point>?
    ): List<Point> {
        val emptyCellMax = mutableListOf<Point>()

        if (emptyCells.isNullOrEmpty()) {
            return emptyCellMax
        }

        for (targetItem in targetItemList) {
            if (emptyCells.isEmpty()) {
                return emptyCellMax
            }

            var arrayPosition: List<Point>? = null

            for (targetPoint in emptyCells) {
                arrayPosition = findEmptyCell(targetItem, targetPoint, emptyCells)

                if (arrayPosition != null) {
                    break
                }
            }

            if (arrayPosition.isNullOrEmpty()) {
                return emptyCellMax
            }

            val targetPoint = arrayPosition[0]

            // The start point comes from emptyCells itself, so indexOf finds it and the prefix
            // cleared below is exactly the cells before it.
            val index = emptyCells.indexOf(targetPoint)

            emptyCells.subList(0, index).clear()

            emptyCells.removeAll(arrayPosition)

            emptyCellMax.add(targetPoint)
        }

        return emptyCellMax
    }

    /**
     * Builds the block row by row with targetPoint as its top-left corner and stops at the first
     * cell missing from emptyCells. Null means the block does not fit, and the partial list is
     * dropped. A 1x1 item always fits at a point taken from emptyCells.
     */
    private fun findEmptyCell(targetItem: ItemInfo, targetPoint: Point, emptyCells: List<Point>): List<Point>? {
        val emptyGroupPoint = ArrayList<Point>()

        var isFindAll = true

        for (y in 0 until targetItem.spanY) {
            for (x in 0 until targetItem.spanX) {
                val pos = Point(targetPoint.x + x, targetPoint.y + y)

                emptyGroupPoint.add(pos)

                if (!emptyCells.contains(pos)) {
                    isFindAll = false
                    break
                }
            }

            if (!isFindAll) {
                break
            }
        }

        return if (isFindAll) emptyGroupPoint else null
    }

    @JvmStatic
    fun inflateStackFromXml(viewGroup: ViewGroup): StackGroupView {
        return StackGroupView.inflateStackGroupView(R.layout.stack_group, viewGroup)
    }

    @JvmStatic
    fun inflateStackGroupWithInfo(launcher: com.android.launcher3.Launcher, viewGroup: ViewGroup, stackInfo: StackInfo, isFromDragCreate: Boolean = false): StackGroupView {
        return StackGroupView.inflateStackGroup(R.layout.stack_group, launcher, viewGroup, stackInfo, isFromDragCreate)
    }

    @JvmStatic
    fun initStackViewWithInfo(icon: StackGroupView, launcher: com.android.launcher3.Launcher, stackInfo: StackInfo) {
        StackGroupView.initStackGroupView(icon, launcher, stackInfo, false)
    }

    @JvmStatic
    fun disbandStack(launcher: Launcher, v: View?, itemInfo: ItemInfo) {
        if (itemInfo.itemType != 105) {
            LogUtils.i(
                TAG,
                "disbandStack: the item to disband is not a stack, ignore !"
            )
            return
        }
        // The cast relies on the item type check above.
        val stackInfo = itemInfo as StackInfo
        if (stackInfo.mContents.isEmpty()) {
            LogUtils.i(
                TAG,
                "disbandStack: stackInfo.contents to disband is empty, ignore !"
            )
            return
        }

        // -101: 位于 Dock 栏
        if (itemInfo.container == -101) {
            PopupBlurHelper.executePopupDeferredImmediately(launcher)
        }
        val view = v as? StackGroupView
        val workspace: OplusWorkspace = launcher.workspace
        // A dock stack is laid out on the page now shown, and any other stack on its own screen.
        val currentPage =
            if (itemInfo.container == -101) workspace.getPageAt(workspace.getCurrentPage()) as OplusCellLayout else workspace.getScreenWithId(itemInfo.screenId) as OplusCellLayout
        val targetItemList: List<ItemInfo> = ArrayList(stackInfo.mContents)
        // Frees all the view's cells and then re-marks only the top-left cell, so the rest of the
        // stack's area counts as empty during the search below.
        if (CommonUtils.isBigItemFroSqueeze(stackInfo)) {
            currentPage.markCellsAsUnoccupiedForView(v)
            currentPage.mOccupied.markCells(stackInfo.cellX, stackInfo.cellY, 1, 1, true)
        }
        val pair =
            DisbandFolderHelper.getEmptyCellsAndGroupPointFromCellLayout(stackInfo, currentPage)
        // filterEmptyCell consumes this list, so only copyEmptyCells is used from here on.
        val emptyCells = pair.first as MutableList<Point>?
        val copyEmptyCells = filterEmptyCell(targetItemList, emptyCells)
        val groupPoint = pair.second
        // A null group point is read as the stack sitting in the dock.
        val isGroupViewInDocker = groupPoint == null
        //空位不足，触发批量添加的情况
        if (targetItemList.size > copyEmptyCells.size) {
            LogUtils.i(
                TAG,
                "disbandStack: batchAndBindAddedWorkspaceItems, emptyCells.size:${copyEmptyCells.size}"
            )
            DisbandFolderHelper.removeGroupContent(
                launcher,
                stackInfo,
                view,
                false,
                true
            )
            // Empty screens are stripped only when the reserved blocks number as many as the
            // page's cells.
            if (copyEmptyCells.size == currentPage.getCountX() * currentPage.getCountY()) {
                workspace.stripEmptyScreens()
            }
            val intArray = IntArray(1)
            // The batch add is given the last page index.
            intArray[0] = workspace.getPageCount() - 1
            val selectWorkspaceItemList = ArrayList<Pair<ItemInfo, Any?>>()
            targetItemList.forEach { targetItemInfo ->
                selectWorkspaceItemList.add(Pair(targetItemInfo, null))
            }
            launcher.model.batchAndBindAddedWorkspaceItems(
                selectWorkspaceItemList,
                { _ ->
                    if (v != null && LayoutUtilsManager.isCompactArrangement()) {
                        LogUtils.d(TAG, "disbandStack: fillUpEmptyCell")
                        val cells = intArrayOf(
                            (v.layoutParams as CellLayoutLayoutParams).cellX,
                            (v.layoutParams as CellLayoutLayoutParams).cellY
                        )
                        currentPage.fillUpEmptyCell(cells, null, true, false)
                    }
                },
                intArray
            )
        } else if (isGroupViewInDocker) {
            // These two screen ids are the ones the log reports as an empty screen, which is
            // committed before items are bound onto it.
            if (currentPage.getScreenId() == -201 || currentPage.getScreenId() == -200) {
                LogUtils.w(
                    TAG,
                    "disbandStack: currentPage is EMPTY_SCREEN, commitExtraEmptyScreens."
                )
                workspace.commitExtraEmptyScreens()
            }
            LogUtils.d(TAG, "disbandStack: isGroupViewInDocker = true")
            DisbandFolderHelper.removeGroupContent(
                launcher,
                stackInfo,
                view,
                true,
                false
            )
            DisbandFolderHelper.batchBindItemToEmptyPoint(
                launcher,
                currentPage,
                targetItemList,
                copyEmptyCells
            )
        } else {
            LogUtils.d(TAG, "disbandStack: isGroupViewInDocker = false")
            val allCellLayoutItems: MutableList<ItemInfo> =
                currentPage.getItemInfoList() as MutableList<ItemInfo>
            // The stack is taken out of the page's items so its own cells are not treated as held
            // by an item that must move.
            allCellLayoutItems.remove(stackInfo)
            // The result's first part is the cells for the new items, and the second is the moves
            // for items already on the page.
            val emptyCellsAndItems = DisbandFolderHelper.computeEmptyCellsAndItemCells(
                groupPoint, targetItemList.size, copyEmptyCells, allCellLayoutItems
            )
            DisbandFolderHelper.removeGroupContent(
                launcher,
                stackInfo,
                view,
                true,
                false
            )
            DisbandFolderHelper.animateExistItemsToPosition(
                launcher,
                currentPage,
                emptyCellsAndItems.second
            )
            // Binding waits 450 ms, after the move animation for the existing items has started,
            // so the new items are placed into the freed cells.
            workspace.postDelayed(
                {
                    DisbandFolderHelper.batchBindItemToEmptyPoint(
                        launcher,
                        currentPage,
                        targetItemList,
                        emptyCellsAndItems.first as List<Point>
                    )
                    if (v != null && LayoutUtilsManager.isCompactArrangement()) {
                        currentPage.fillEmptyAfterCreateOrAddToFolder(true)
                    }
                },
                450L
            )
        }
    }

    /**
     * Builds the StackInfo from the destination item, inflates its view, puts it in the
     * destination's place and returns it. The caller must pass a Launcher of the
     * com.android.launcher subtype because of the cast below.
     */
    @JvmStatic
    fun addStack(launcher: com.android.launcher3.Launcher, layout: CellLayout, container: Int, screenId: Int, cellX: Int, cellY: Int,
        destInfo: ItemInfo, destView: View?, sourceInfo: ItemInfo, isFromDragCreate: Boolean
    ): StackGroupView {
        val item = StackInfo()
        val ints = DropToCreateUtils.getCreateSpanXY(destInfo)
        // Unless stacks require equal sizes, the position is copied from destInfo and the cellX
        // and cellY arguments are ignored, as the log line records.
        if (!StackUtils.Func.isStackOnlySupportSameSize()) {
            item.setCellXYAndAnother(destInfo)
            val createX = item.getCellX()
            val createY = item.getCellY()
            LogUtils.i(TAG,
                "addStack change target position from $cellX-$cellY to $createX-$createY")
        } else {
            item.setCellXY(cellX, cellY)
            item.setAnotherCellXY(destInfo.getAnotherCellX(), destInfo.getAnotherCellY())
        }
        // Span and minimum span are both set to the creation size from getCreateSpanXY.
        item.setSpanXY(ints[0], ints[1])
        item.minSpanX = ints[0]
        item.minSpanY = ints[1]
        item.title = destInfo.title
        item.container = container
        item.screenId = screenId
        item.mIsOnTmpCreate = true
        val stackView = inflateStackGroupWithInfo(launcher, layout, item, isFromDragCreate)
        StackViewHelper.updateSwitchStateDrawParam(destView, stackView, false)
        stackView.placeGroupName(launcher as Launcher, launcher.getDeviceProfile())
        // The destination card is flagged before removal so its cached state survives the view
        // leaving the layout.
        StackCacheManager.markUnbindCard(destView, false)
        StackCacheManager.markKeepCard(destView)
        layout.removeView(destView)
        //TODO STACK成立未插入数据库
        launcher.getWorkspace().addInScreen(stackView, item)
        // A failure while marking cells or setting layout params is only logged, and the stack
        // view is still returned.
        try {
            layout.mOccupied.markCells(item, true)
            if (stackView.getLayoutParams() is CellLayoutLayoutParams) {
                (stackView.getLayoutParams() as CellLayoutLayoutParams).setAllCellAndSpan(
                    item.cellX,
                    item.cellY,
                    item.spanX,
                    item.spanY
                )
                (stackView.getLayoutParams() as CellLayoutLayoutParams).isLockedToGrid = true
            }
        } catch (e: Throwable) {
            LogUtils.e(TAG, "addStack e:", e)
        }
        // 总是提前测量
        val parent = launcher.getWorkspace().getParentCellLayoutForView(stackView)
        // When the view has no parent cell layout, the measuring step is skipped.
        parent?.shortcutsAndWidgets?.measureChild(stackView)
        return stackView
    }
}
