/*
 * Compacts a home-screen cell layout by moving icons, cards and the dragged item forward in row
 * order into earlier vacant cells, both during a drag and when positions are saved. apply works on
 * a copy of the layout's temporary occupancy: it marks intersecting cards, shifts icons with
 * applyIcons, then cards with applyCards, then the dragged item with applyDragView, and copies the
 * grid back, so each step sees the cells claimed by the step before it. Shifts change the
 * CellAndSpan entries of the solution in place. applyAndCommit moves icons against the committed
 * occupancy, saves them to the database and records their previous cells so a later call with
 * revert set can restore them. apply and applyAndCommit do nothing unless compact arrangement is
 * enabled.
 */
package com.android.launcher3.card.reorder

import android.view.View
import com.android.launcher.layout.LayoutUtilsManager
import com.android.launcher3.Launcher
import com.android.launcher3.LauncherSettings
import com.android.launcher3.OplusCellLayout
import com.android.launcher3.celllayout.CellLayoutLayoutParams
import com.android.launcher3.celllayout.ItemConfiguration
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.util.CellAndSpan
import com.android.launcher3.util.GridOccupancy
import com.oplus.basecommon.log.LogUtils
import java.util.ArrayList
import java.util.Arrays

object CardCompactArrangement {
    private const val TAG = "LCR_CardCompactArrangement"

    @Synchronized
    private fun shiftAndMarkCells(
        cellLayout: OplusCellLayout,
        info: ItemInfo,
        c: CellAndSpan,
        result: IntArray,
        resultSpan: IntArray,
        occupied: GridOccupancy
    ): Boolean {
        val rows: Int = cellLayout.countY
        for (y in 0 until rows) {
            val cols: Int = cellLayout.countX
            for (x in 0 until cols) {
                // A negative result, as passed by applyAndCommit, turns off the drop-area
                // exclusion so every cell is a candidate; with result (1, 0) and span (2, 1),
                // cells (1, 0) and (2, 0) are skipped.
                val resultX: Int = result[0]
                val resultY: Int = result[1]
                // Skip the area reserved for the dragged view.
                if (resultX < 0 || resultY < 0 || x < resultX || x >= resultX + resultSpan[0]
                    || y < resultY || y >= resultY + resultSpan[1]
                ) {
                    if (LogUtils.isLoggableVerbose()) {
                        LogUtils.v(
                            "Card", TAG, "shiftAndMarkCells(), [" + x + ", " + y + "]" +
                                    " in occupied: " + occupied.cells[x][y]
                        )
                    }
                    // A free cell qualifies only if it precedes c in row order: with c at (2, 1),
                    // cell (3, 0) qualifies because its row is earlier, while (3, 1) does not.
                    if (!occupied.cells[x][y] && isBehind(c.cellX, c.cellY, x, y)
                    ) {
                        if (LogUtils.isLoggableDebug()) {
                            LogUtils.d(
                                "Card", TAG, "shiftAndMarkCells() " + info.title
                                        + ":shift " + "[" + c.cellX + ", " + c.cellY + "]"
                                        + " --> [" + info.cellX + ", " + info.cellY + "]"
                                        + " --> [" + x + ", " + y + "]"
                            )
                        }
                        // The old cells are cleared before the new ones are set so the icon is
                        // never counted twice in the grid.
                        occupied.markCells(c, false)
                        c.cellX = x
                        c.cellY = y
                        occupied.markCells(c, true)
                        // Returning at the first match moves the icon once, to the earliest
                        // qualifying cell.
                        return true
                    }
                }
            }
        }
        return false
    }

    /**
     * Shift the icon behind the drop position.
     */
    private fun applyIcons(
        cellLayout: OplusCellLayout,
        solution: ItemConfiguration,
        dragView: View?,
        result: IntArray,
        resultSpan: IntArray,
        occupied: GridOccupancy
    ): Boolean {
        val rows: Int = cellLayout.countY
        var ret = false
        for (y in 0 until rows) {
            val cols: Int = cellLayout.countX
            for (x in 0 until cols) {
                val view: View =
                    cellLayout.shortcutsAndWidgets.getChildAt(x, y) ?: continue
                // Cards and the dragged view are handled later by applyCards and applyDragView.
                if (view == dragView || CardReorderInject.isBigItems(view)) {
                    continue
                }
                val info = view.tag as ItemInfo
                // Views with no solution entry keep their place; a found entry is changed in
                // place, so the solution itself records the shift.
                val c = solution.map[view] ?: continue
                ret = shiftAndMarkCells(cellLayout, info, c, result, resultSpan, occupied)
            }
        }
        return ret
    }

    /**
     * Shift the card behind the drop position.
     */
    private fun applyCards(
        cellLayout: OplusCellLayout,
        solution: ItemConfiguration,
        dragView: View?,
        result: IntArray,
        resultSpan: IntArray,
        occupied: GridOccupancy
    ) {
        // Reserve the drop cells while shifting the cards.
        occupied.markCells(result[0], result[1], resultSpan[0], resultSpan[1], true)
        val rows: Int = cellLayout.countY
        for (y in 0 until rows) {
            val cols: Int = cellLayout.countX
            for (x in 0 until cols) {
                val view: View =
                    cellLayout.shortcutsAndWidgets.getChildAtForAnchors(x, y) ?: continue
                // Only cards other than the dragged view are shifted, each against a grid where
                // the drop cells count as occupied, so no card can move into them.
                if (view != dragView && CardReorderInject.isBigItems(view)) {
                    val c = solution.map[view] ?: continue
                    val info = view.tag as ItemInfo
                    shiftAndMarkCard(occupied, info, c)
                }
            }
        }
        // Clearing the drop cells afterwards leaves them free for applyDragView.
        occupied.markCells(result[0], result[1], resultSpan[0], resultSpan[1], false)
    }

    /**
     * Whether the cell (x1, y1) comes after the cell (x2, y2) in row order.
     */
    private fun isBehind(x1: Int, y1: Int, x2: Int, y2: Int) = y1 > y2 || (y1 == y2 && x1 > x2)

    /**
     * Frees the card's own cells first so its current spot counts as vacant, then asks
     * findVacantCell for a region of the card's span; the card moves only if that region starts
     * before its current anchor in row order, otherwise it is marked back where it was.
     */
    private fun shiftAndMarkCard(occupied: GridOccupancy, info: ItemInfo, cellAndSpan: CellAndSpan) {
        val vacant = intArrayOf(-1, -1)
        occupied.markCells(cellAndSpan, false)
        if (occupied.findVacantCell(vacant, info.spanX, info.spanY) &&
            isBehind(cellAndSpan.cellX, cellAndSpan.cellY, vacant[0], vacant[1])
        ) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(
                    "Card", TAG, "shiftAndMarkCard(), shift from " +
                            "[" + cellAndSpan.cellX + ", " + cellAndSpan.cellY + "], to " + Arrays.toString(vacant)
                )
            }
            cellAndSpan.cellX = vacant[0]
            cellAndSpan.cellY = vacant[1]
            occupied.markCells(cellAndSpan, true)
        } else {
            occupied.markCells(cellAndSpan, true)
        }
    }

    /**
     * Mark the dragged item back to occupied, shifting it forward to a vacant cell if there is one.
     */
    private fun applyDragView(
        solution: ItemConfiguration,
        dragView: View?,
        result: IntArray,
        resultSpan: IntArray,
        shiftOccupied: GridOccupancy
    ) {
        val vacant = intArrayOf(-1, -1)
        // Nothing happens unless the dragged view carries an ItemInfo.
        val info = dragView?.tag as? ItemInfo ?: return
        // With no solution entry, the drop position from result and the item's own span are used;
        // an existing entry is updated in place.
        val old = solution.map[dragView] ?: CellAndSpan(result[0], result[1], info.spanX, info.spanY)
        shiftOccupied.markCells(old, false)
        // The return value is ignored; the -1 checks below treat an unchanged vacant array as no
        // vacant region found.
        shiftOccupied.findVacantCell(vacant, resultSpan[0], resultSpan[1])
        // Example: drop at (3, 2) and a free region at (0, 2): (3, 2) is behind (0, 2), so the
        // item moves there and result becomes [0, 2].
        if (vacant[0] != -1 && vacant[1] != -1 && isBehind(old.cellX, old.cellY, vacant[0], vacant[1])) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(
                    "Card", TAG, "applyDragView(), shift from " +
                            "[" + old.cellX + ", " + old.cellY + "], to " + Arrays.toString(vacant) +
                            ", shiftOccupied = $shiftOccupied"
                )
            }
            shiftOccupied.markCells(old, false)
            old.cellX = vacant[0]
            old.cellY = vacant[1]
            // Writing back into result hands the compacted drop cell to the caller.
            result[0] = old.cellX
            result[1] = old.cellY
            shiftOccupied.markCells(old, true)
        } else {
            // if there is no vacant cell before it, mark the dragged item back
            shiftOccupied.markCells(old, true)
        }
    }

    /**
     * For compact arrangement, shifts the views of [solution] forward into vacant cells, working on
     * a copy of the temporary occupancy:
     * 1. First mark the intersecting cards;
     * 2. Shift the icons, then the cards, behind the drop cells;
     * 3. Shift the dragged view and update [result] (see [applyDragView]).
     */
    fun apply(
        cellLayout: OplusCellLayout,
        solution: ItemConfiguration,
        intersectingViews: ArrayList<View>?,
        dragView: View?,
        result: IntArray,
        resultSpan: IntArray,
        isCommit: Boolean
    ) {
        if (isCommit) {
            // With isCommit false or compact arrangement off, solution, result and the temporary
            // occupancy are left untouched.
            if (!LayoutUtilsManager.isCompactArrangement()) return
            val shiftOccupied = GridOccupancy(cellLayout.countX, cellLayout.countY)
            // All work happens on this copy; mTmpOccupied is overwritten only after all three
            // steps finish.
            cellLayout.mTmpOccupied.copyTo(shiftOccupied)
            intersectingViews?.apply {
                for (view in this) {
                    // Views that are not cards are skipped. Cards after them are still marked.
                    if (!CardReorderInject.isBigItems(view)) {
                        continue
                    }
                    val c = solution.map[view] ?: continue
                    if (LogUtils.isLoggableDebug()) {
                        LogUtils.d(
                            "Card", TAG, "apply(), set intersecting card [" +
                                    c.cellX + ", " + c.cellY + "] to occupe in shiftOccupied."
                        )
                    }
                    // Marking the cards' solution cells first keeps shifted icons out of them.
                    shiftOccupied.markCells(c, true)
                }
            }
            // Order matters: icons move while the drop cells are only skipped, cards then see the
            // cells the icons just took, and the dragged item fills any gap left before its drop
            // cell.
            val shift = applyIcons(cellLayout, solution, dragView, result, resultSpan, shiftOccupied)
            applyCards(cellLayout, solution, dragView, result, resultSpan, shiftOccupied)
            applyDragView(solution, dragView, result, resultSpan, shiftOccupied)
            shiftOccupied.copyTo(cellLayout.mTmpOccupied)
            // shift only decides whether the debug log is written.
            if (shift && LogUtils.isLoggableDebug()) {
                LogUtils.d(
                    "Card", TAG, "apply(), screenId=" + cellLayout.screenId +
                            ", result=" + result.contentToString() + ", resultSpan=" + resultSpan.contentToString()
                )
            }
        }
    }

    /**
     * Move the shifted icons back to their cells.
     */
    fun revertShift(cellLayout: OplusCellLayout) {
        val lastChildIndex: Int = cellLayout.shortcutsAndWidgets.childCount
        for (i in 0..lastChildIndex) {
            val child: View = cellLayout.shortcutsAndWidgets.getChildAt(i) ?: continue
            val lp = child.layoutParams as? CellLayoutLayoutParams ?: continue
            // Only children whose temporary cell differs from the committed cell are touched, and
            // cards stay where they are.
            if (lp.tmpCellX != lp.cellX || lp.tmpCellY != lp.cellY) {
                if (!CardReorderInject.isBigItems(child)) {
                    // The temporary cell is set back to the committed cell, and the view is then
                    // animated there.
                    lp.setTmpCellXY(lp.cellX, lp.cellY)
                    cellLayout.animateChildToPositionBySpring(
                        child, lp.cellX, lp.cellY, 0f, 0.3f,
                        shouldRemoveXY = false,
                        shouldAccelerate = false,
                        shouldOverShoot = false,
                        onEndAction = null
                    )
                }
            }
        }
    }

    /**
     * Apply the shift to the icons of the cell layout and save their positions, or move them back
     * to their last positions when [revert] is set.
     */
    fun applyAndCommit(launcher: Launcher, cellLayout: OplusCellLayout, dragView: View?, revert: Boolean) {
        if (!LayoutUtilsManager.isCompactArrangement()) return
        // The layout is flagged dirty for the whole update; the flag is cleared at the end, and a
        // layout pass is then requested.
        cellLayout.setItemPlacementDirty(true)
        val solution = ItemConfiguration()
        val shiftOccupied = GridOccupancy(cellLayout.countX, cellLayout.countY)
        // Works from the committed occupancy, not the temporary one used by apply.
        cellLayout.mOccupied.copyTo(shiftOccupied)
        if (!revert) {
            // Not reverting: the solution is filled by copyStateToSolution, the dragged item's
            // cells are freed, and applyIcons runs with result [-1, -1] so no cell is excluded as
            // a drop area.
            CardCellsMeasurer.copyStateToSolution(solution, false, false, dragView, cellLayout)
            val info = dragView?.tag as? ItemInfo
            if (info != null) {
                shiftOccupied.markCells(info, false)
            }
            applyIcons(cellLayout, solution, dragView, intArrayOf(-1, -1), intArrayOf(-1, -1), shiftOccupied)
        }
        // 遍历所有元素，更新配置，已确保与solution一致
        val lastChildIndex: Int = cellLayout.shortcutsAndWidgets.childCount
        var cellX = 0
        var cellY = 0
        // Children are walked in forward order when applying and in reverse order when reverting;
        // cards and the dragged view are skipped, so only icons are moved or saved.
        for (j in 0 until lastChildIndex) {
            val child = cellLayout.shortcutsAndWidgets.getChildAt(
                if (revert) lastChildIndex - j - 1 else j
            )
            // Cards are skipped here.
            if (child == dragView || CardReorderInject.isBigItems(child)) continue
            val lp = child.layoutParams as? CellLayoutLayoutParams ?: continue
            if (!revert) {
                // An icon missing from the solution has its saved last cell cleared and gets the
                // target (-1, -1), which the check below turns into no move.
                val cellAndSpan = solution.map[child]
                if (cellAndSpan != null) {
                    cellX = cellAndSpan.cellX
                    cellY = cellAndSpan.cellY
                } else {
                    lp.lastCellX = -1
                    lp.lastCellY = -1
                    cellX = -1
                    cellY = -1
                }
            } else {
                // Reverting targets the cell recorded by an earlier apply; icons never moved have
                // last (-1, -1) and are skipped.
                cellX = lp.lastCellX
                cellY = lp.lastCellY
            }
            val info = child.tag as ItemInfo
            if (info.cellX != cellX || info.cellY != cellY) {
                // no position to move to
                if (cellX == -1 && cellY == -1) continue
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(
                        "Card", TAG, "applyAndCommit(), revert=$revert, " + info.title + ", " +
                                "[" + info.cellX + ", " + info.cellY + "]" +
                                " to: [" + cellX + ", " + cellY + "]" +
                                ", last: [" + lp.lastCellX + ", " + lp.lastCellY + "]"
                    )
                }
                // Example: an icon shifted from (3, 0) to (2, 0) stores last (3, 0); reverting
                // moves it back to (3, 0) and resets last to (-1, -1), so a second revert does
                // nothing.
                lp.lastCellX = if (revert) -1 else info.cellX
                lp.lastCellY = if (revert) -1 else info.cellY
                // The old cells are cleared with lp.cellX before setCellXY and the new ones are
                // marked with it afterwards, keeping the grid in step with the icon.
                shiftOccupied.markCells(lp.cellX, lp.cellY, info.spanX, info.spanY, false)
                lp.setCellXY(cellX, cellY)
                info.setCellXY(cellX, cellY)
                shiftOccupied.markCells(lp.cellX, lp.cellY, info.spanX, info.spanY, true)
                // persist the new position
                launcher.modelWriter.modifyItemInDatabase(
                    info, LauncherSettings.Favorites.CONTAINER_DESKTOP,
                    cellLayout.screenId, info.cellX, info.cellY,
                    info.spanX, info.spanY
                )
            }
        }
        // in revert case, mark the dragged item back.
        if (revert) {
            val info = dragView?.tag as? ItemInfo
            if (info != null) {
                shiftOccupied.markCells(info, true)
            }
        }
        // The committed occupancy changes only here, after all icons have been placed.
        shiftOccupied.copyTo(cellLayout.mOccupied)
        // 进行重绘
        cellLayout.setItemPlacementDirty(false)
        cellLayout.shortcutsAndWidgets.requestLayout()
    }
}
