/*
 * Collects items that must be pushed off a card layout page to make room for a drag, and checks
 * whether they fit on later pages. build checks the vacant cell count and the page limit, then
 * attemptReorder repeatedly gathers items from the bottom-right via addExtrusionItems, frees their
 * cells, runs a reorder pass and re-marks the cells on failure, asking for one more cell each
 * retry. Each successful set is snapshotted into extrusionList, while extrusionItems holds the
 * current candidates. The public attemptExtrusion then simulates placing extrusionItems on copies
 * of the following pages' grids, and clear empties both lists.
 */
package com.android.launcher3.card.reorder

import com.android.launcher3.card.reorder.CardCellsMeasurer.vacantCellsCount
import android.view.View

import com.android.launcher.Launcher
import com.android.launcher.mode.LauncherModeManager
import com.android.launcher3.CellLayout
import com.android.launcher3.OplusCellLayout
import com.android.launcher3.OplusWorkspace
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.util.GridOccupancy
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.log.config.LogUtilsConfig

import java.util.Arrays

class ExtrusionItemBuilder {
    private companion object {
        private const val TAG: String = "LCR_ExtrusionItemBuilder"
    }

    /**
     * Set to true by attemptReorder once it has freed cells; nothing in this class sets it back to
     * false.
     */
    var isAttemptReorder = false
    /**
     * Current candidate set built by addExtrusionItems; markOccupied and markUnoccupied toggle
     * exactly these items' cells.
     */
    val extrusionItems = ArrayList<ExtrusionItem>()
    /**
     * One snapshot of extrusionItems per successful attemptReorder pass.
     */
    val extrusionList = ArrayList<List<ExtrusionItem>>()
    /**
     * Read after performRealReorder; a false value stops attemptReorder without any retry.
     */
    var canExtrusion = true

    // 尝试重排序以确定是否可以进行挤出
    private fun attemptReorder(dragInfo: ReorderLayoutInspector, extrusionCount: Int): Boolean {
        val cellLayout = dragInfo.cellLayout
        // 如果挤出操作的数量超过了当前布局的总单元格数，则直接返回 false
        if (extrusionCount > cellLayout.countX * cellLayout.countY) {
            return false
        }

        // 收集需要挤出的元素
        addExtrusionItems(
            dragInfo.launcher,
            dragInfo.cellLayout,
            extrusionCount,
            dragInfo.span[0],
            dragInfo.span[1],
            dragInfo.dragView
        )

        // 将待挤出元素所在的单元格标记为未占用
        markUnoccupied(dragInfo.cellLayout)
        isAttemptReorder = true

        // 重置 canExtrusion 标志
        canExtrusion = true

        (dragInfo.cellLayout as OplusCellLayout).cardDragReorder.performRealReorder(false)

        // 检查重排序结果中是否有负数，负数表示不能进行挤出
        var result = dragInfo.dragResult[0] >= 0 && dragInfo.dragResult[1] >= 0 && canExtrusion
        if (!result) {
            // Puts the freed cells back so a failed attempt leaves the layout's occupancy as it
            // was.
            markOccupied(dragInfo.cellLayout)
        }
        // 根据 canExtrusion 标志的值决定是否递归尝试
        if (!canExtrusion) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(
                    TAG,
                    "attemptReorder()," +
                            "can not extrusion,count=${extrusionCount},result=${
                                Arrays.toString(
                                    dragInfo.dragResult
                                )
                            }"
                )
            }
            return false
        }

        if (result) {
            // Stored as a copy because extrusionItems may be cleared right below or refilled by
            // the next attempt.
            extrusionList.add(ArrayList(extrusionItems))
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(
                    TAG,
                    "attemptReorder(), " +
                            "add items,items size: ${extrusionItems.size}, list size: ${extrusionList.size}"
                )
            }
        }

        // 拖拽模式 4 下保留已收集的挤出元素
        if (dragInfo.dragMode != 4) {
            // Clearing lets the next, larger attempt collect from scratch; in mode 4 the items
            // carry over, and hasExtrusionItemsContains keeps them from being added twice.
            extrusionItems.clear()
        }

        return if (result) {
            true
        } else {
            // Retries with one more cell, e.g. 3 fails, then 4 is tried, until a pass succeeds,
            // canExtrusion turns false or the count exceeds the grid size.
            attemptReorder(dragInfo, extrusionCount + 1)
        }
    }

    // 标记列表中所有项目将要占用的单元格
    private fun markOccupied(
        cellLayout: CellLayout,
    ) {
        for (extrusionItem in extrusionItems) {
            cellLayout.markCellsAsOccupiedForView(extrusionItem.extrusionView)
            (cellLayout as OplusCellLayout).markCellsForView(extrusionItem.extrusionView, true, true)
        }
    }

    // 将列表中所有项目占用的单元格标记为未占用
    private fun markUnoccupied(
        cellLayout: CellLayout,
    ) {
        for (extrusionItem in extrusionItems) {
            cellLayout.markCellsAsUnoccupiedForView(extrusionItem.extrusionView)
            (cellLayout as OplusCellLayout).markCellsForView(extrusionItem.extrusionView, true, false)
        }
    }

    /**
     * 尝试挤出指定布局中的元素，并检查是否有足够的空间容纳待挤出的元素。
     *
     * @param workspace 当前工作区，用于获取页面信息
     * @param cellLayout 指定的单元格布局，表示待挤出的元素所在的位置
     * @return 如果可以挤出则返回 true，否则返回 false
     */
    fun attemptExtrusion(
        workspace: OplusWorkspace,
        cellLayout: CellLayout
    ): Boolean {
        val maxPageCount = LauncherModeManager.getInstance().maxWorkspacePages
        val result =
            attemptExtrusion(
                workspace,
                workspace.indexOfChild(cellLayout),
                workspace.childCount,
                maxPageCount
            )
        // Undoes the markUnoccupied done in attemptReorder and drops the candidates; extrusionList
        // keeps its snapshots.
        if (!result) {
            LogUtils.d(
                TAG,
                "attemptExtrusion(), can not extrusion to after pages."
            )
            markOccupied(cellLayout)
            extrusionItems.clear()
        }
        return result
    }

    /**
     * 构建待挤出的元素集合，并根据给定的条件进行筛选。
     *
     * @param dragInfo 包含拖拽信息的对象，用于获取当前工作区和单元格布局信息
     * @param extrusionCount 需要挤出的元素数量
     * @return 如果可以挤出则返回 true，否则返回 false
     */
    fun build(
        dragInfo: ReorderLayoutInspector,
        extrusionCount: Int
    ): Boolean {
        val curPageIndex = dragInfo.launcher.workspace.indexOfChild(dragInfo.cellLayout)
        val maxPageCount = LauncherModeManager.getInstance().maxWorkspacePages
        val pageCount = dragInfo.launcher.workspace.childCount

        val mOccupied =
            dragInfo.cellLayout.mOccupied
        // 获取当前页面的空缺单元格数量
        val count: Int = mOccupied.vacantCellsCount()
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                TAG,
                "build(), dragInfo: span=${Arrays.toString(dragInfo.span)}, extrusionCount=$extrusionCount, " +
                        "vacantCellsCount=$count, curPageIndex=$curPageIndex, pageCount=$pageCount, maxPageCount=$maxPageCount"
            )
        }

        // 判断是否可以重新排序
        val dragInfoCellLayoutCountX = dragInfo.cellLayout.countX
        val dragInfoCellLayoutCountY = dragInfo.cellLayout.countY
        // The vacant cells plus the requested ones must fit in the grid, e.g. on 4x5 with 3 vacant
        // and 2 requested, 5 <= 20 passes.
        val canReorder =
            (count + extrusionCount) <= (dragInfoCellLayoutCountX * dragInfoCellLayoutCountY)

        // 判断当前页面之后是否还允许有页面用于挤出
        val canExtrusionToAfterPage = curPageIndex < (maxPageCount - 1)
        return if (canReorder && canExtrusionToAfterPage) {
            if (!attemptReorder(dragInfo, extrusionCount)) {
                LogUtils.d(TAG, "build(), cant reorder.")
                // Leaves no half-built candidate set behind when no attempt succeeded.
                extrusionItems.clear()
                false
            } else {
                true
            }
        } else {
            false
        }
    }

    fun clear() {
        extrusionList.clear()
        extrusionItems.clear()
    }

    /**
     * Matches by reference identity against the current candidates and every stored snapshot.
     */
    fun hasExtrusionItemsContains(view: View?): Boolean {
        // 检查第一个列表
        for (item in extrusionItems) {
            if (item.extrusionView === view) {
                return true
            }
        }

        // 检查第二个列表（列表的列表）
        for (nestedList in extrusionList) {
            for (item in nestedList) {
                if (item.extrusionView === view) {
                    return true
                }
            }
        }

        return false
    }

    /**
     * 检查位置信息列表里是否有元素
     * 检查挤出信息列表二维数组里是否有数据
     */
    fun hasExtrusionItemsOrInAnimationItems(): Boolean {
        return extrusionList.isNotEmpty() || extrusionItems.isNotEmpty()
    }

    /**
     * 尝试挤出元素至后续页面，检查空间是否允许将元素项挤压到指定页面中。
     *
     * @param workspace 当前工作区，包含所有页面布局
     * @param curPageIndex 当前操作的页面索引
     * @param pageCount 总页面数量
     * @param maxPageCount 最大允许页面数量
     * @return 返回布尔值，表示是否可以成功挤出元素
     */
    private fun attemptExtrusion(
        workspace: OplusWorkspace,
        curPageIndex: Int,
        pageCount: Int,
        maxPageCount: Int
    ): Boolean {

        // Works on copies of each later page's grid, so the simulated placements never change the
        // real layouts.
        val occupancies = ArrayList<GridOccupancy>()
        // Reused as the output slot for findVacantCell across all items and pages.
        val cell = intArrayOf(-1, -1)

        for (i in curPageIndex + 1 until pageCount) {
            val view = workspace.getChildAt(i)
            val cellLayout = view as? OplusCellLayout
            cellLayout?.let {
                val gridOccupancy = GridOccupancy(cellLayout.countX, cellLayout.countY)
                cellLayout.mOccupied.copyTo(gridOccupancy)
                occupancies.add(gridOccupancy)
            }
        }

        // 尝试挤出元素项
        for (extrusionItem in extrusionItems) {
            // Each item takes the first later page with room, and its cells are marked in the copy
            // so later items see them as taken.
            var index = 0
            for (gridOccupancy in occupancies) {
                val pageIndex = index + curPageIndex + 1
                val findVacantCell = gridOccupancy.findVacantCell(
                    cell, extrusionItem.info.spanX, extrusionItem.info.spanY
                )
                if (findVacantCell) {
                    // 成功挤压，标记单元格为已占用状态
                    gridOccupancy.markCells(
                        cell[0], cell[1], extrusionItem.info.spanX, extrusionItem.info.spanY, true
                    )
                    break
                }
                // 页码超出边界检查
                if (pageIndex >= (pageCount - 1)) {
                    if (LogUtils.isLoggableDebug()) {
                        LogUtils.d(
                            TAG, "attemptExtrusion(), " +
                                    "item=${extrusionItem}, curIndex=$pageIndex out pagecount."
                        )
                    }
                    // 判断是否超过最大页面数
                    return pageIndex < (maxPageCount - 1)
                }
                index++
            }
        }
        // Also reached when there are no later pages, or when extrusionItems is empty, since the
        // loops then do nothing.
        return true
    }

    private fun addExtrusionItems(
        launcher: Launcher,
        cellLayout: CellLayout,
        extrusionCount: Int,
        spanX: Int,
        spanY: Int,
        dragView: View?
    ) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "addExtrusionItems(), extrusionCount=$extrusionCount start")
        }
        var localExtrusionCount = extrusionCount
        // Scans rows from bottom to top and columns right to left, so items nearest the
        // bottom-right corner are taken first.
        for (y in cellLayout.mOccupied.countY - 1 downTo 0 ) {
            for (x in cellLayout.mOccupied.countX - 1 downTo 0 ) {
                // Only leaves the inner loop, but every later row breaks at once too, so the scan
                // effectively ends.
                if (localExtrusionCount <= 0) {
                    break
                }
                // A multi-cell child is found at each of its cells; the duplicate check below
                // keeps it from being added more than once.
                val childAt = cellLayout.shortcutsAndWidgets.getChildAt(x, y)
                if (childAt != null) {
                    if (LogUtilsConfig.DEBUG_STACK) {
                        LogUtils.d(
                            TAG,
                            "addExtrusionItems() child:" +
                                    "$childAt, position:$x-$y"
                        )
                    }
                    if (childAt != dragView && !hasExtrusionItemsContains(childAt)) {
                        val item = ExtrusionItem(
                            launcher,
                            cellLayout,
                            childAt
                        )
                        val itemInfo = childAt.tag as ItemInfo
                        cellLayout.cancelViewReorderAnimator(childAt)
                        // A big item at least as wide and tall as the dragged span frees enough
                        // room on its own, so it replaces the whole list and the scan stops.
                        if (CardReorderInject.isBigItems(childAt)
                            && !CardReorderInject.canResizeFolderToBig(dragView)
                            && (itemInfo.spanX >= spanX
                                    && itemInfo.spanY >= spanY)
                        ) {
                            extrusionItems.clear()
                            extrusionItems.add(item)
                            if (LogUtils.isLoggableDebug()) {
                                LogUtils.d(
                                    TAG,
                                    "addExtrusionItems(), extrusionCount=$extrusionCount, " +
                                            "only need add: ${item}"
                                )
                            }
                            return
                        } else {
                            // Counts cells rather than items, so a 2x2 widget takes a request for
                            // 3 cells down to -1.
                            localExtrusionCount -= (itemInfo.spanX * itemInfo.spanY)
                            if (LogUtils.isLoggableDebug()) {
                                LogUtils.d(
                                    TAG,
                                    "addExtrusionItems(), " +
                                            "extrusionCount=$localExtrusionCount/$extrusionCount, add: ${item}"
                                )
                            }
                            extrusionItems.add(item)
                        }
                        continue
                    }

                }
            }
        }
    }

}
