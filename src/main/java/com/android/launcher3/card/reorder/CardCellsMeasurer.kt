package com.android.launcher3.card.reorder

import android.view.View
import androidx.compose.runtime.ListFromEnd
import com.android.launcher.layout.LayoutUtilsInterface
import com.android.launcher.mode.LauncherModeManager
import com.android.launcher3.CellLayout
import com.android.launcher3.OplusCellLayout
import com.android.launcher3.OplusWorkspace
import com.android.launcher3.celllayout.CellLayoutLayoutParams
import com.android.launcher3.celllayout.ItemConfiguration
import com.android.launcher3.util.CellAndSpan
import com.android.launcher3.util.GridOccupancy
import com.oplus.basecommon.log.LogUtils
import java.util.Arrays

/**
 * Cell measuring helpers used when reordering cards on the workspace.
 */
object CardCellsMeasurer {
    private const val TAG = "LCR_CardCellsMeasurer"

    @JvmStatic
    fun OplusWorkspace.canAfterPageAccept(currentPage: CellLayout, spanX: Int, spanY: Int): Boolean {
        val maxWorkspace = LauncherModeManager.getInstance()
            .maxWorkspacePages

        // With fewer pages than the maximum a new page can still be added, so the span always fits
        // somewhere.
        if (childCount < maxWorkspace) {
            return true
        }
        val index = indexOfChild(currentPage)
        // Only pages from the current one onward are checked; non-OplusCellLayout children are
        // skipped.
        for (i in index until maxWorkspace) {
            val tempCellLayout = this.getChildAt(i) as? OplusCellLayout?:continue
            // Counts total vacant cells only, so a page passes even when those cells are not
            // contiguous.
            if (tempCellLayout.mOccupied.needVacantCells(spanX, spanY) <= 0) {
                return true
            }
        }

        return false
    }

    @JvmStatic
    fun copyStateToSolution(solution: ItemConfiguration, tempCell: Boolean, tempOccupy: Boolean, dragView: View?, cellLayout: CellLayout) {
        val shortcutsAndWidgets = cellLayout.shortcutsAndWidgets
        val cell: GridOccupancy = if (tempOccupy) {
            cellLayout.mTmpOccupied
        } else {
            cellLayout.mOccupied
        }

        val count = shortcutsAndWidgets.childCount
        for (i in 0 until count) {
            val child = shortcutsAndWidgets.getChildAt(i)
            val params = child.layoutParams as CellLayoutLayoutParams
            // Bounds are checked first so a view whose stored cell lies outside the grid is kept
            // instead of throwing.
            if (cellLayout is OplusCellLayout
                && !tempCell) {

                // Skip views whose cell is not marked as occupied, unless it is the dragged view
                if(params.cellX in cell.cells.indices
                    && params.cellY in 0 until cell.cells[0].size
                    && !cell.cells[params.cellX][params.cellY]
                    && (child !== dragView || dragView == null)
                ) {
                    continue
                }
            }
            // Temp positions come from tmpCellX/tmpCellY when tempCell is set; spans always come
            // from the params.
            val item = CellAndSpan(
                if (tempCell) params.tmpCellX else params.cellX,
                if (tempCell) params.tmpCellY else params.cellY,
                params.cellHSpan, params.cellVSpan
            )
            solution.add(child, item)
        }
    }

    @JvmStatic
    fun OplusCellLayout.isCellsEmpty(): Boolean {
        for (y in 0 until countY) {
            for (x in 0 until countX) {
                if (mOccupied.cells[x][y]) {
                    return false
                }
            }
        }
        return true
    }

    @JvmStatic
    fun findEmptyCellForReorder(
        isDragWidget: Boolean,
        cellLayout: OplusCellLayout,
        layoutUtils: LayoutUtilsInterface,
        targetCell: IntArray,
        spanX: Int,
        spanY: Int,
        intersectingViews: ArrayList<View>
    ): IntArray {
        // Only widget drags take this path; other items go straight to the layout's own search.
        if (isDragWidget && !cellLayout.findCellForSpan(null, spanX, spanY)) {
            // No room for the whole span: keep the target cell or fall back to a vacant cell
            if (intersectingViews.isEmpty()) {
                // Nothing is in the way, so the original target is reused.
                return intArrayOf(targetCell[0], targetCell[1])
            } else {
                return cellLayout.mOccupied.hasIrregularVacantCells(spanX, spanY)?.let { array ->
                    ListFromEnd.getFromEnd(1, array) as IntArray?
                }?: intArrayOf(-1, -1)
            }
        }
        return layoutUtils.findEmptyCellForReorder(cellLayout, targetCell, spanX, spanY, false, intersectingViews)
    }


    /**
     * Counts how many more vacant cells are needed to place the given span.
     *
     * @return Cells still missing (spanX * spanY minus vacant cells, 0 or less if there are enough),
     *          or -1 if a span is not positive.
     */
    @JvmStatic
    fun GridOccupancy.needVacantCells(spanX: Int, spanY: Int): Int {
        // Example: a 2x2 span on a grid with 3 free cells returns 1; a result of 0 or less means
        // enough free cells exist.
        if (spanX <= 0 || spanY <= 0) {
            return -1
        }

        return spanX * spanY - vacantCellsCount()
    }


    /**
     * Find the all vacant cells from all grid cells.
     *
     * @return Vacant cell indexes (cellX, cellY) in row order, or null if a span is not positive.
     */
    @JvmStatic
    fun GridOccupancy.hasIrregularVacantCells(spanX: Int, spanY: Int): ArrayList<IntArray>? {
        if (spanX <= 0 || spanY <= 0) {
            return null
        }

        // cellRequiredSize is never decreased, so for any positive span the loop scans the whole
        // grid.
        var cellRequiredSize = spanX * spanY
        val array = arrayListOf<IntArray>()

        // Rows are scanned outer, so results come in row order: all of y=0, then y=1.
        for (y in 0 until countY) {
            for (x in 0 until countX) {
                if (cellRequiredSize > 0) {
                    if (!cells[x][y]) {
                        array.add(intArrayOf(x, y))
                    }
                } else {
                    return array
                }
            }
        }

        // print always returns an empty string, so the log shows no coordinates.
        LogUtils.d(TAG, "hasIrregularVacantCells(), array=${print(array)}")
        return array
    }

    @JvmStatic
    fun GridOccupancy.vacantCellsCount(): Int {
        var vacantCellsCount = 0
        // Counts every free cell in countX by countY, with no regard for adjacency.
        for (y in 0 until countY) {
            for (x in 0 until countX) {
                if (!cells[x][y]) {
                    vacantCellsCount++
                }
            }
        }
        return vacantCellsCount
    }

    // Walks the cells but always returns an empty string
    private fun print(list: ArrayList<IntArray>): String {
        list.forEachIndexed { _, arr ->
            Arrays.toString(arr)
        }

        return ""
    }

}
