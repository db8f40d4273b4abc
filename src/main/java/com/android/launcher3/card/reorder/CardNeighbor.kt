/*
 * Finds the cards that must shift together with a dragged card during reorder and works out where
 * they go. collectAllNeighborViews picks the drag origin and has calculateRowOrColumn decide
 * whether neighbors are gathered along a row or a column. It then has loopNeighborViews scan a
 * strip of cells, widening the strip around big items and clearing each found item's cells in
 * mOccupied. The found views leave the candidate solution for neighborMaps, which keeps copies of
 * their old positions. updateWillGoLocation later shifts those copies by the drag offset, and
 * restoreNeighborViews writes them back and re-marks their cells. The drag origin, the
 * row-or-column choice and perfectDragResult persist between these calls, so
 * collectAllNeighborViews must run before the others.
 */
package com.android.launcher3.card.reorder

import android.graphics.Rect
import android.util.ArrayMap
import android.view.View

import com.android.launcher3.util.CellAndSpan
import com.oplus.basecommon.log.LogUtils

import java.util.Arrays

import kotlin.math.abs

/**
 * find neighbor; calculate line and neighbor's direction
 */
@Suppress("kotlin:S1820")
class CardNeighbor(private var mInspector: ReorderLayoutInspector) {

    /**
     * Cell the drag is measured from, set by collectAllNeighborViews from preValidResult or else
     * dragViewLocation; updateWillGoLocation and isOverlapping compare performResult against it.
     */
    private var dragViewCellX = 0
    private var dragViewCellY = 0

    private val neighborBounding = Rect()
    /**
     * Set by calculateRowOrColumn; when true neighbors shift along X and the scanned strip covers
     * the drag's columns over all rows, otherwise they shift along Y and the strip covers the
     * drag's rows over all columns.
     */
    private var mCollectInRow = false // true: collect row neighbor
    private val neighborViews = ArrayList<View>() // neighbors that need to move together
    /**
     * Values are copies taken at collection time, so updateWillGoLocation always shifts from the
     * original cell and offsets never pile up across calls.
     */
    private val neighborMaps = ArrayMap<View, CellAndSpan>() // -> used by updateWillGoLocation(), modify CellAndSpan to new location

    /**
     * drag view perfect location
     */
    private val perfectDragResult = intArrayOf(-1, -1)

    /**
     * calculate whether collect row or column by direction and contains big items
     */
    private fun calculateRowOrColumn(solution: CardConfiguration) {
        // The drag's target rectangle (performResult plus span) is tested against every other
        // item; the first intersecting item that fills the whole grid width forces column
        // collection, and one that fills the whole height forces row collection, since shifting it
        // along that axis would leave the grid.
        val startCellX = mInspector.performResult[0]
        val startCellY = mInspector.performResult[1]
        val dragViewRect = Rect(startCellX, startCellY, startCellX + mInspector.span[0], startCellY + mInspector.span[1])
        val tempRect = Rect()
        for ((child, lp) in solution.map) {
            if (child == mInspector.dragView) {
                continue
            }

            val cellX = lp.cellX
            val cellY = lp.cellY
            // The indexed set is Rect.set(left, top, right, bottom), giving the child's cell
            // rectangle with exclusive right and bottom.
            tempRect[cellX, cellY, lp.spanX + cellX] = cellY + lp.spanY
            if (Rect.intersects(dragViewRect, tempRect)) {
                when {
                    lp.spanX == mInspector.cellLayout.countX -> {
                        if (LogUtils.isLoggableDebug()) {
                            LogUtils.d("Card", TAG,
                                "calculateRowOrColumn(), mCollectInRow false, child=${CardReorderInject.getViewMsg(child)}")
                        }
                        mCollectInRow = false
                        return
                    }
                    lp.spanY == mInspector.cellLayout.countY -> {
                        if (LogUtils.isLoggableDebug()) {
                            LogUtils.d("Card", TAG,
                                "calculateRowOrColumn(), mCollectInRow true, child=${CardReorderInject.getViewMsg(child)}")
                        }
                        mCollectInRow = true
                        return
                    }
                }
            }
        }

        // direction to find neighbor
        val dirX = mInspector.directionVector[0]
        // With no such item, horizontal movement (dirX of -1 or 1) selects row collection; zero or
        // purely vertical movement selects column collection.
        mCollectInRow = dirX == -1 || dirX == 1
    }

    /**
     * use to get views in top-left location
     */
    private fun getViewFromSolution(solution: CardConfiguration, cellX: Int, cellY: Int): View? {
        // Matches only an item's top-left cell, so a cell inside the body of a multi-cell item
        // yields null; the first match in map order wins.
        for ((child, lp) in solution.map) {
            if (cellX == lp.cellX && cellY == lp.cellY) {
                return child
            }
        }
        return null
    }

    /**
     * actual drag view has full occupy collect direction? eg: column-4 and drag view is column-span-4
     * then, we should not find line and neighbor neither
     */
    private fun isDragViewFullInRow(): Boolean {
        // True when the drag moves vertically while spanning every column, or horizontally while
        // spanning every row; e.g. countX 4, span 4x1 and directionVector [0, 1] returns true.
        return (abs(mInspector.directionVector[1]) > 0 && mInspector.span[0] == mInspector.cellLayout.countX)
            || (abs(mInspector.directionVector[0]) > 0 && mInspector.span[1] == mInspector.cellLayout.countY)
    }

    fun getDragViewCellX(): Int {
        return dragViewCellX
    }

    fun getDragViewCellY(): Int {
        return dragViewCellY
    }

    fun getNeighborBounding(): Rect {
        return neighborBounding
    }

    fun getNeighborMaps(): ArrayMap<View, CellAndSpan> {
        return neighborMaps
    }

    fun getNeighborViews(): ArrayList<View> {
        return neighborViews
    }

    fun getPerfectDragResult(): IntArray {
        return perfectDragResult
    }

    fun hasPerfectDragResult(): Boolean {
        // Both entries start at -1, so this reports false until collectAllNeighborViews has stored
        // a result.
        return perfectDragResult[0] >= 0 && perfectDragResult[1] >= 0
    }

    fun isOverlapping(): Boolean {
        // True when the target leaves the drag's origin row in row mode or its origin column in
        // column mode, so the move is not purely along the collection axis.
        return (mCollectInRow && dragViewCellY != mInspector.performResult[1])
            || (!mCollectInRow && dragViewCellX != mInspector.performResult[0])
    }

    fun restoreNeighborViews(solution: CardConfiguration) {
        for ((child, original) in neighborMaps) {
            // A fresh copy of each saved position goes back into the solution and its cells are
            // re-marked, undoing the clearing done in loopNeighborViews; the map is emptied so a
            // second call does nothing.
            solution.map[child] = CellAndSpan(original.cellX, original.cellY, original.spanX, original.spanY)
            // restore mOccupied to original state
            mInspector.cellLayout.mOccupied.markCells(original, true)
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d("Card", TAG, "restoreNeighborViews(), ${CardReorderInject.getViewMsg(child)}")
            }
        }
        neighborMaps.clear()
    }

    /**
     * find candidate's neighbors
     *
     * @param collectSolution candidate result
     */
    fun collectAllNeighborViews(collectSolution: CardConfiguration) {

        // A drag that fills the whole collection axis leaves no neighbors to gather, so the
        // solution is left untouched.
        if (isDragViewFullInRow()) {
            return
        }

        // The solution is rebuilt from the layout's current state, passing whether preValidResult
        // holds a position.
        collectSolution.clear()
        CardCellsMeasurer.copyStateToSolution(
            collectSolution, mInspector.preValidResult[0] != -1 && mInspector.preValidResult[1] != -1,
            false, mInspector.dragView, mInspector.cellLayout)
        // The origin prefers the last valid result, then the drag view's own location; with
        // neither, the method returns after the solution was already cleared and refilled.
        val dragSpan = if (mInspector.preValidResult[0] != -1 && mInspector.preValidResult[1] != -1) {
            CellAndSpan(mInspector.preValidResult[0], mInspector.preValidResult[1], mInspector.span[0], mInspector.span[1])
        } else if (mInspector.dragViewLocation[0] != -1 && mInspector.dragViewLocation[1] != -1) {
            CellAndSpan(mInspector.dragViewLocation[0], mInspector.dragViewLocation[1], mInspector.span[0], mInspector.span[1])
        } else {
            return
        }

        calculateRowOrColumn(collectSolution)

        dragViewCellX = dragSpan.cellX
        dragViewCellY = dragSpan.cellY

        // Row mode scans the drag's columns over every row, and column mode scans the drag's rows
        // over every column; e.g. row mode with dragSpan at (1, 2), size 2x1 and countY 5 scans x
        // 1..2 and y 0..4.
        val startX = if (mCollectInRow) dragViewCellX else 0
        val endX = if (mCollectInRow) dragSpan.cellX + dragSpan.spanX else mInspector.cellLayout.countX

        val startY = if (mCollectInRow) 0 else dragViewCellY
        val endY = if (mCollectInRow) mInspector.cellLayout.countY else dragSpan.cellY + dragSpan.spanY

        if (LogUtils.isLoggableDebug()) {
            LogUtils.d("Card", TAG, "collectAllNeighborViews(), start, collectSolution=${collectSolution.print()}")
        }
        loopNeighborViews(collectSolution, startX, endX, startY, endY)

        // Neighbors are taken out of the candidate solution so the drag can be placed without
        // them; their positions are kept as copies in neighborMaps.
        for (neighId in neighborViews) {
            val span = collectSolution.map[neighId] ?: continue
            neighborMaps[neighId] = CellAndSpan(span.cellX, span.cellY, span.spanX, span.spanY)
            collectSolution.remove(neighId)
        }

        // In row mode the drag keeps its origin row and takes the target column, and in column
        // mode the reverse.
        perfectDragResult[0] = if (mCollectInRow) mInspector.performResult[0] else dragViewCellX
        perfectDragResult[1] = if (mCollectInRow) dragViewCellY else mInspector.performResult[1]

        if (LogUtils.isLoggableDebug()) {
            val sb = StringBuilder("collectAllNeighborViews(), end, mCollectInRow=").append(mCollectInRow)
                .append(", preValidResult=").append(Arrays.toString(mInspector.preValidResult)).append(", dragViewLocation=")
                .append(Arrays.toString(mInspector.dragViewLocation)).append(", dragSpan=").append(dragSpan)
                .append(", startX=").append(startX).append(", endX=").append(endX)
                .append(", startY=").append(startY).append(", endY=").append(endY)
                .append(", size=").append(neighborViews.size).append(", perfectDragResult=").append(Arrays.toString(perfectDragResult))
                .append(", mOccupied=")
                .append(mInspector.cellLayout.mOccupied).append(", collectSolution=").append(collectSolution.print()).toString()
            LogUtils.d("Card", TAG, sb)
        }
    }

    fun updateWillGoLocation(solution: CardConfiguration) {
        // Offset along the collection axis from drag origin to target; e.g. in row mode,
        // performResult[0] 3 and dragViewCellX 1 give 2.
        val diffStart = (if (mCollectInRow) {
            mInspector.performResult[0] - dragViewCellX
        } else {
            mInspector.performResult[1] - dragViewCellY
        })

        val countX = mInspector.cellLayout.countX
        val countY = mInspector.cellLayout.countY

        for ((child, lp) in neighborMaps) {
            var cellX = lp.cellX
            var cellY = lp.cellY
            if (mCollectInRow) {
                cellX += diffStart
            } else {
                cellY += diffStart
            }

            // A position that would leave the grid is skipped and nothing is written to solution
            // for that neighbor; e.g. with countX 4, a 2-wide neighbor at cellX 1 shifted by 2
            // reaches 3, and 3 + 2 > 4 rejects it.
            if (cellX < 0 || cellX > countX || ((cellX + lp.spanX) > countX) ||
                cellY < 0 || cellY > countY || ((cellY + lp.spanY) > countY)) {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d("Card", TAG, "updateWillGoLocation(), diff=$diffStart, " +
                        "${CardReorderInject.getViewMsg(child)} to [$cellX, $cellY], invalid.")
                }
                continue
            }

            solution.map[child] = CellAndSpan(cellX, cellY, lp.spanX, lp.spanY)
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d("Card", TAG, "updateWillGoLocation(), animate, diff=$diffStart, " +
                    "${CardReorderInject.getViewMsg(child)} to [$cellX, $cellY]")
            }
        }
    }

    private fun loopNeighborViews(solution: CardConfiguration, inputStartX: Int, inputEndX: Int, inputStartY: Int, inputEndY: Int) {
        var startX = inputStartX
        var endX = inputEndX
        var startY = inputStartY
        var endY = inputEndY

        for (x in startX until endX) { // col pos
            for (y in startY until endY) { // row pos
                // Only items whose top-left cell lies inside the current range are found.
                val child = getViewFromSolution(solution, x, y) ?: continue
                if (child == mInspector.dragView) {
                    continue
                }

                val lp = solution.map[child] ?: continue
                // A big item sticking out of the strip along the collection axis widens the strip
                // to cover it, and the scan restarts with neighborViews cleared; e.g. in row mode,
                // range x [1, 3) with a big item at cellX 2 and spanX 2 becomes [1, 4). Each
                // restart strictly widens the range, so the recursion stops once every big item in
                // range fits.
                if (CardReorderInject.isBigItems(child)) {
                    // keep align with drag view
                    val newStartX: Int
                    val newEndX: Int
                    val newStartY: Int
                    val newEndY: Int
                    if (mCollectInRow) {
                        newStartX = if (lp.cellX < startX) lp.cellX else startX
                        newEndX = if (lp.cellX + lp.spanX > endX) lp.cellX + lp.spanX else endX
                        newStartY = startY
                        newEndY = endY
                    } else {
                        newStartY = if (lp.cellY < startY) lp.cellY else startY
                        newEndY = if (lp.cellY + lp.spanY > endY) lp.cellY + lp.spanY else endY
                        newStartX = startX
                        newEndX = endX
                    }

                    if (newStartX != startX || newEndX != endX || newStartY != startY || newEndY != endY) {
                        if (LogUtils.isLoggableDebug()) {
                            LogUtils.d("Card", TAG, "loopTogetherViews(), old=[ $startX, $endX, $startY, $endY" +
                                " ], new=[ $newStartX, $newEndX, $newStartY, $newEndY ]")
                        }
                        startX = newStartX
                        endX = newEndX

                        startY = newStartY
                        endY = newEndY

                        neighborViews.clear()
                        loopNeighborViews(solution, startX, endX, startY, endY)
                        return
                    }
                }

                // Skips items already collected and any item whose top-left lies outside the
                // current strip.
                if (lp.cellX !in startX..(endX - 1) || lp.cellY !in startY..(endY - 1) || neighborViews.contains(child)) {
                    continue
                }

                // Frees the neighbor's cells so the drag can later be placed there;
                // restoreNeighborViews marks them again.
                mInspector.cellLayout.mOccupied.markCells(lp, false) // temporary clear occupied for next step
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d("Card", TAG, "loopNeighborViews(), add ${CardReorderInject.getViewMsg(child)}, c=$lp")
                }
                neighborViews.add(child)
            }
        }
    }

    companion object {
        private const val TAG = "LCR_CardNeighbor"
    }
}
