/*
 * Computes where launcher grid items move when a drag reorders a compact grid, treating cells as
 * one row-major sequence (index = row * column count + column). The search methods find the
 * vacancies that displaced neighbours can move into and write their results into caller-owned
 * arrays such as firstEmptyCell and curntCell. The getViewCluster overloads pass those same arrays
 * to a CompactLayoutViewCluster, whose constructor computes the region of cells to move at once.
 * Its shiftAndMarkCells then relocates each intersecting view's CellAndSpan and marks the new cell
 * in the given occupancy grid. Both region methods can rewrite the target column in the array they
 * receive.
 */
package com.android.launcher.layout;

import android.graphics.Rect;
import android.graphics.Region;
import android.view.View;

import com.android.common.config.ConfigLogger;
import com.android.common.util.IndexLogger;
import com.android.launcher3.CellLayout;
import com.android.launcher3.OplusCellLayout;
import com.android.launcher3.card.IAreaWidget;
import com.android.launcher3.celllayout.ItemConfiguration;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.util.CellAndSpan;
import com.android.launcher3.util.GridOccupancy;
import com.oplus.basecommon.log.LogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class CompactLayoutUtils implements LayoutUtilsInterface {
    private static final String TAG = "CompactLayoutUtils";

    /**
     * Double-checked locking: volatile makes the fully built instance visible to threads that skip
     * the synchronized block.
     */
    private static volatile CompactLayoutUtils sInstance;

    /**
     * Scratch rect reused by the inner cluster's four-array resetViewClusterRegion; because the
     * singleton is shared, every cluster shares this rect, so concurrent calls would overwrite
     * each other's cell.
     */
    private Rect mTmpRect = new Rect();

    private CompactLayoutUtils() {
    }

    public static CompactLayoutUtils getInstance() {
        if (sInstance == null) {
            synchronized (CompactLayoutUtils.class) {
                if (sInstance == null) {
                    sInstance = new CompactLayoutUtils();
                }
            }
        }
        return sInstance;
    }

    /**
     * Fills up the first empty cell of the given layout.
     */
    @Override
    public void checkLayoutForScreen(final CellLayout targetLayout, final boolean oneScreenDrag) {
        // instanceof is false for null, so both a null layout and a non-Oplus layout end here,
        // although the log message mentions only null.
        if (!(targetLayout instanceof OplusCellLayout)) {
            LogUtils.i(TAG, "checkLayoutForScreen targetLayout is null!");
            return;
        }

        int[] emptyCell = targetLayout.findFirstEmptyCell(false);
        if (emptyCell == null) {
            LogUtils.i(TAG, "checkLayoutForScreen emptyCell is null!");
            return;
        }

        // Only the first vacancy is passed on; the layout does the actual filling, using the drag
        // flag it is given.
        targetLayout.fillUpEmptyCell(emptyCell, null, oneScreenDrag, false);
    }

    /**
     * Finds the cell that can hold the dragged view, then walks from the target cell
     * counting vacant cells until one for each intersecting view is found.
     */
    @Override
    public int[] findEmptyCellForReorder(CellLayout targetLayout, int[] targetCell, int spanX,
            int spanY, boolean onlyReorderOneStep, ArrayList<View> intersectingViews) {
        // Stays {-1, -1} when the layout is null; when findCellForSpan reports no fit, the array
        // is returned as that call left it.
        int[] emptyCellForReorder = new int[]{-1, -1};
        boolean reorder;
        boolean findCellForSpan = targetLayout != null
                && targetLayout.findCellForSpan(emptyCellForReorder, spanX, spanY);
        reorder = !findCellForSpan;
        if (reorder) {
            return emptyCellForReorder;
        }
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d("Drag", TAG, "findEmptyCellForReorder -- cell = ["
                    + emptyCellForReorder[0] + ", " + emptyCellForReorder[1]
                    + "], targetCell = [" + targetCell[0] + ", " + targetCell[1] + "]");
        }
        // If the target comes after the found cell in row-major order, the found cell is used
        // directly; e.g. found (0,1) and target (2,1) returns (0,1).
        if (targetCell[1] > emptyCellForReorder[1] || (targetCell[1] == emptyCellForReorder[1]
                && targetCell[0] > emptyCellForReorder[0])) {
            return emptyCellForReorder;
        }
        // Each intersecting view needs one vacancy, so the number of views is how many vacancies
        // the scan must count.
        int spanedCellCount = intersectingViews != null ? intersectingViews.size() : 0;
        ConfigLogger.logWithValue("findEmptyCellForReorder -- count = ", spanedCellCount, "Drag", TAG);

        // With no views to displace, the target cell itself is the answer.
        if (spanedCellCount == 0) {
            emptyCellForReorder[0] = targetCell[0];
            emptyCellForReorder[1] = targetCell[1];
            return emptyCellForReorder;
        }

        int x = 0;
        int y = 0;
        int cellX = -1;
        int cellY = -1;
        int count = 0;
        int step = 1;

        int xCount = targetLayout.getCountX();
        int yCount = targetLayout.getCountY();

        x = targetCell[0];
        // One-step reorders scan backward (right to left, rows upward); otherwise the scan runs
        // forward (left to right, rows downward).
        step = onlyReorderOneStep ? -1 : 1;

        // The first row starts at the target column; each later row starts at the edge set at the
        // end of the loop body.
        for (y = targetCell[1]; y >= 0 && y < yCount; y = y + step) {
            while (x >= 0 && x < xCount) {
                // A vacancy is not counted when it lies within the dragged span's columns on a row
                // before targetCell[1] + spanY.
                if (!targetLayout.isOccupied(x, y)) {
                    // When the vacant is under dragged icon
                    if (y < (targetCell[1] + spanY) && x >= targetCell[0]
                            && x < (targetCell[0] + spanX)) {
                        // do nothing
                    } else {
                        // count the cells which has no icons
                        count = count + 1;
                        if (LogUtils.isLoggableDebug()) {
                            LogUtils.d("Drag", TAG,
                                    "findEmptyCellForReorder -- find [" + x + ", " + y + "]");
                        }
                        // The Nth counted vacancy is the result, where N is the number of views;
                        // e.g. with two views, a forward scan from (1,2) in a 4-column grid with
                        // (3,2) and (0,3) free returns (0,3).
                        if (count >= spanedCellCount) {
                            cellX = x;
                            cellY = y;

                            emptyCellForReorder[0] = cellX;
                            emptyCellForReorder[1] = cellY;
                            return emptyCellForReorder;
                        }
                    }
                }
                x += step;
            }

            // The next row resumes at the last column for a backward scan, or at column 0 for a
            // forward one.
            x = onlyReorderOneStep ? (xCount - 1) : 0;
        }
        // If the grid held too few vacancies, the cell found by findCellForSpan is returned.
        return emptyCellForReorder;
    }

    /**
     * Counts vacancies in row-major order, from the target cell or from the layout's first empty
     * cell if that comes earlier, and returns true once spannedCellCount are found. firstEmptyCell
     * is written only when the search starts at the first empty cell, and curntCell only when the
     * final vacancy lies past the target; otherwise both keep the caller's values.
     * intersectingCells is not read.
     */
    @Override
    public boolean findEmptyCells(final CellLayout targetLayout,
                                      final int[] targetCellXY,
                                          final int[] intersectingCells, final int spannedCellCount,
                                          int[] firstEmptyCell, int[] curntCell) {
        int xCount = 0;
        int totalCellCount = 0;

        if (targetLayout != null) {
            xCount = targetLayout.getCountX();
            int yCount = targetLayout.getCountY();

            totalCellCount = xCount * yCount;
        }

        // Linear index of the target; e.g. (2,1) in a 4-column grid is 6. With a null layout,
        // xCount and totalCellCount stay 0, so any index fails the range check and the method
        // returns false.
        int searchCellInd = targetCellXY[1] * xCount + targetCellXY[0];

        if (searchCellInd < 0 || searchCellInd >= totalCellCount) {
            if (LogUtils.isLoggableInfo()) {
                IndexLogger.logValues(searchCellInd, totalCellCount,
                        "findEmptyCells -- invalid param!!, searchIndex = ", ", maxIndex = ",
                        TAG);
            }
            return false;
        }

        int[] firstEmptyCellXYTmp;
        if (targetLayout == null) {
            firstEmptyCellXYTmp = new int[]{0, 0};
        } else {
            firstEmptyCellXYTmp = targetLayout.findFirstEmptyCell(false);
        }
        // A missing or negative first empty cell leaves nothing to search from.
        if (firstEmptyCellXYTmp == null || firstEmptyCellXYTmp[0] < 0 || firstEmptyCellXYTmp[1] < 0) {
            return false;
        }
        // True when the target comes after the first empty cell in row-major order.
        boolean targetRightOfFirstEmpty = targetCellXY[1] > firstEmptyCellXYTmp[1]
                || (targetCellXY[1] == firstEmptyCellXYTmp[1] &&
                targetCellXY[0] > firstEmptyCellXYTmp[0]);

        // Search starts at the first empty cell when the target lies behind it
        int startCellInd = searchCellInd;
        if (targetRightOfFirstEmpty) {
            firstEmptyCell[0] = firstEmptyCellXYTmp[0];
            firstEmptyCell[1] = firstEmptyCellXYTmp[1];
            startCellInd = firstEmptyCellXYTmp[1] * xCount
                    + firstEmptyCellXYTmp[0];
        }
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG, "findEmptyCells -- targetRightOfEmpty = " +
                    targetRightOfFirstEmpty + ", firstEmpty = "
                    + Arrays.toString(firstEmptyCell));
        }
        int findCount = 0;
        int cellX = 0;
        int cellY = 0;

        // Counting begins at startCellInd, so vacancies before it are never counted; occupied
        // cells are skipped.
        for (int i = startCellInd; i < totalCellCount; i++) {
            if (xCount != 0) {
                cellX = i % xCount;
                cellY = i / xCount;
            }

            if (targetLayout != null && !targetLayout.isOccupied(cellX, cellY)) {
                findCount += 1;
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "findEmptyCells -- 11 find empty: [" + cellX + ", " + cellY + "]");
                }
                // findCount is incremented before this check, so a spannedCellCount of 0 never
                // matches and the method returns false.
                if (findCount == spannedCellCount) {
                    // e.g. target index 6 and a match at index 9 in a 4-column grid writes (1,2)
                    // into curntCell; a match at or before index 6 leaves curntCell unchanged.
                    if (i > searchCellInd) {
                        curntCell[0] = cellX;
                        curntCell[1] = cellY;
                    }
                    return true;
                }
            }
        }
        // Fewer than spannedCellCount vacancies remain after the start index.
        return false;
    }

    @Override
    public OplusAbstractViewCluster getViewCluster(CellLayout targetLayout,
                                           ArrayList<View> intersectingViews,
                                           ItemConfiguration itemConfig,
                                           int[] intersectingCells, int[] targetCellXY,
                                           int[] firstEmptyCell, int[] curntCell) {
        // Cluster for the findEmptyCells path, built with the curntCell that search may have
        // filled.
        return new CompactLayoutViewCluster(targetLayout, intersectingViews,
                itemConfig, intersectingCells, targetCellXY, firstEmptyCell, curntCell);
    }

    @Override
    public boolean orderIconsFree() {
        return false;
    }

    /**
     * Reorders only when the target cell lies behind all icons and there is an
     * empty cell ahead of the last icon.
     */
    @Override
    public boolean shallReorderWhenTargetNotOccupied(CellLayout targetLayout, int[] targetCell,
                                                 boolean reorderOneStep, ItemInfo origTag)
    {
        // Null and non-Oplus layouts never reorder, because the behind-all-icons check is only
        // available on OplusCellLayout.
        if (!(targetLayout instanceof OplusCellLayout)) {
            LogUtils.e(TAG, "shallReorderWhenTargetNotOccupied targetLayout is null!");
            return false;
        }

        boolean behindAllIcons = ((OplusCellLayout)targetLayout)
                .isTargetCellBehindAllIcons(targetCell, reorderOneStep, origTag);
        if (behindAllIcons) {
            // findLastIconView receives this array to fill with the last icon's cell; it starts as
            // (0,0).
            int[] lastCurntCell = new int[2];
            targetLayout.findLastIconView(lastCurntCell);
            // Reorder only when hasEmptyCellAhead reports a vacancy relative to that last icon's
            // cell.
            if (targetLayout.hasEmptyCellAhead(lastCurntCell[0], lastCurntCell[1]))
            {
                return true;
            }
            return false;
        }

        return false;
    }

    @Override
    public OplusAbstractViewCluster getViewCluster(CellLayout targetLayout,
                                           ArrayList<View> intersectingViews,
                                           ItemConfiguration itemConfig, int[] intersectingCells,
                                           int[] targetCellXY, int spanX, int spanY,
                                           boolean onlyReorderOneStep, int[] firstEmptyCell) {
        // Cluster for the findEmptyCellForReorder path, which also needs the drag span and the
        // scan direction.
        return new CompactLayoutViewCluster(targetLayout, intersectingViews,
                itemConfig, spanX, spanY, intersectingCells, targetCellXY,
                onlyReorderOneStep, firstEmptyCell);
    }

    /**
     * Non-static inner class, so its four-array region method can use the singleton's mTmpRect.
     * Each constructor computes mIntersectedViewRegion immediately, so the region reflects the
     * cells passed in at construction.
     */
    public class CompactLayoutViewCluster extends OplusAbstractViewCluster {

        public CompactLayoutViewCluster(CellLayout targetLayout,
                                ArrayList<View> intersectingViews,
                                ItemConfiguration itemConfig,
                                int[] intersectingCells, int[] targetCellXY,
                                int[] firstEmptyCell, int[] curntCell) {
            super(targetLayout, intersectingViews, itemConfig,
                    intersectingCells, targetCellXY, firstEmptyCell, curntCell);

            // The four-array overload receives intersectingCells as its left empty cell,
            // targetCellXY as its right empty cell and mTargetCell as the target, which it may
            // shift by one column.
            mIntersectedViewRegion = resetViewClusterRegion(intersectingCells, targetCellXY,
                    mTargetCell, curntCell);
        }

        public CompactLayoutViewCluster(CellLayout targetLayout,
                                ArrayList<View> intersectingViews,
                                ItemConfiguration itemConfig,
                                int spanX, int spanY,
                                int[] intersectingCells, int[] targetCellXY,
                                boolean onlyReorderOneStep, int[] firstEmptyCell) {
            super(targetLayout, intersectingViews, itemConfig,
                    intersectingCells, targetCellXY, firstEmptyCell);
            // The spans must be set before the region call below, because the one-step overload
            // reads mSpanX and mSpanY to find the dragged item's bottom row and right edge.
            mSpanX = spanX;
            mSpanY = spanY;

            // Passing mTargetCell means any column adjustment made by the region method lands in
            // the cluster's own target.
            mIntersectedViewRegion = resetViewClusterRegion(intersectingCells, mTargetCell,
                    firstEmptyCell, onlyReorderOneStep);
        }

        /**
         * Collects the occupied cells between the intersecting cell and the target cell,
         * walking forward when the target is behind it and backward otherwise.
         */
        @Override
        public Region resetViewClusterRegion(int[] intersectingCells, int[] targetCellXY,
                                             int[] firstEmptyCell, boolean onlyReorderOneStep) {
            Region intersectedViewRegion = new Region();

            // A negative column in firstEmptyCell means the caller found no first empty cell.
            boolean emptyFirst = firstEmptyCell[0] < 0;

            // True when the target comes after intersectingCells in row-major order; this chooses
            // between a forward and a backward walk.
            boolean targetRightOfFirstEmpty = targetCellXY[1] > intersectingCells[1] || (targetCellXY[1] == intersectingCells[1] &&
                    targetCellXY[0] > intersectingCells[0]);
            Rect r = new Rect();

            // Forward walk: outside one-step mode, when a first empty cell exists and the target
            // column is not 0, the column moves left by one, written into the caller's array.
            if (targetRightOfFirstEmpty) {
                if (!onlyReorderOneStep) {
                    if (targetCellXY[0] != 0) {
                        if (!emptyFirst) {
                            targetCellXY[0] -= 1;
                        }
                    }
                }
                // An intersecting cell in the last column has nothing after it on its row, so the
                // walk starts on the next row.
                int startY = intersectingCells[0] >= (mCellCountX - 1) ?
                        intersectingCells[1] + 1 : intersectingCells[1];
                // Rows run through the bottom row of the dragged span. The intersecting row starts
                // just after its column, and the last row ends at the span's right edge. E.g. 4
                // columns, intersecting (3,0), target (1,1), 1x1 span: only (0,1) and (1,1) are
                // visited.
                for (int y = startY; y <= targetCellXY[1] + mSpanY - 1; y++) {
                    int startX = 0;
                    if (y == intersectingCells[1]) {
                        startX = intersectingCells[0] + 1;
                    }
                    int endX = mCellCountX;
                    if (y == targetCellXY[1] + mSpanY - 1) {
                        endX = targetCellXY[0] + mSpanX;
                    }
                    for (int x = startX; x <= endX - 1; x++) {
                        View cellView = mTargetLayout.getChildAt(x, y);
                        // Only cells holding a view that does not cover more than one grid join
                        // the region; empty cells and multi-grid widgets are left out.
                        if (cellView != null && !IAreaWidget.hasOneMoreGrids(cellView)) {
                            r.set(x, y, x + 1, y + 1);

                            intersectedViewRegion.union(r);
                        }
                    }
                }
            } else {
                // Backward walk: outside one-step mode, when no first empty cell exists and the
                // target differs from intersectingCells, the column moves right by one unless it
                // is already the last.
                if (!onlyReorderOneStep) {
                    if (targetCellXY[0] != mCellCountX - 1) {
                        if (emptyFirst && (intersectingCells[0] != targetCellXY[0] ||
                                intersectingCells[1] != targetCellXY[1])) {
                            targetCellXY[0] += 1;
                        }
                    }
                }

                // An intersecting cell in column 0 has nothing before it on its row, so the walk
                // starts on the previous row.
                int startY = intersectingCells[0] == 0 ? intersectingCells[1] - 1 : intersectingCells[1];
                // Each row runs right to left. The intersecting row starts just before its column
                // and other rows at the last column; the target row stops at the target column and
                // other rows at 0. E.g. 4 columns, intersecting (0,2), target (2,1): visits (3,1)
                // then (2,1).
                for (int y = startY; y >= targetCellXY[1]; y--) {
                    int startX = mCellCountX;
                    if (y == intersectingCells[1]) {
                        startX = intersectingCells[0];
                    }
                    startX = startX - 1;

                    int endX = y > targetCellXY[1] ? 0 : targetCellXY[0];

                    for (int x = startX; x >= endX; x--) {
                        View cellView = mTargetLayout.getChildAt(x, y);
                        if (cellView != null && !IAreaWidget.hasOneMoreGrids(cellView)) {
                            r.set(x, y, x + 1, y + 1);

                            intersectedViewRegion.union(r);
                        }
                    }
                }
            }

            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "target = " + Arrays.toString(targetCellXY) +
                          ", empty = " + Arrays.toString(intersectingCells) +
                          "\nregion = " + intersectedViewRegion);
            }
            return intersectedViewRegion;
        }

        /**
         * Collects the cells between the left empty cell and the target cell and between
         * the target cell and the right empty cell.
         */
        @Override
        public Region resetViewClusterRegion(int[] leftEmptyCell, int[] rightEmptyCell,
                                             int[] targetCellXY, int[] curntCell) {
            // Unlike the one-step overload, every cell in the index ranges joins the region
            // whether or not it holds a view. curntCell[0] acts as a side marker: a positive value
            // keeps the target index out of the left range, and a negative one keeps it out of the
            // right range unless the target is in the last column.
            Region intersectedViewRegion = new Region();

                // Computed before any column shift below, so both ranges use the original target
                // index.
                int startCellInd = targetCellXY[1] * mCellCountX + targetCellXY[0];
                int endCellInd;
                int xInd = 0;
                int yInd = 0;

                if (leftEmptyCell[0] >= 0 && leftEmptyCell[1] >= 0) {
                    // E.g. 4 columns, left empty (1,0), target (3,0), curntCell[0] = -1: indices 1
                    // to 3 give cells (1,0) to (3,0); with curntCell[0] = 1 the range stops at
                    // (2,0).
                    endCellInd = curntCell[0] > 0 ? (startCellInd - 1) : startCellInd;
                    for (int i = leftEmptyCell[1] * mCellCountX + leftEmptyCell[0]; i <= endCellInd; i++) {
                        xInd = i % mCellCountX;
                        yInd = i / mCellCountX;
                        mTmpRect.set(xInd, yInd, xInd + 1, yInd + 1);

                        intersectedViewRegion.union(mTmpRect);
                    }
                    if (LogUtils.isLoggableDebug()) {
                        LogUtils.d(TAG, "resetViewClusterRegion" +
                                " -- left region = " + intersectedViewRegion
                        );
                    }
                }
                // 如果左边没有空洞，就更新目标格
                else if (mTargetLayout.isOccupied(targetCellXY[0], targetCellXY[1]) &&
                        curntCell[0] < 0) {
                    // The target moves right only when it is not already in the last column, and
                    // curntCell[0] = 1 records that move.
                    if (targetCellXY[0] != mCellCountX - 1) {
                        targetCellXY[0] += 1;
                        curntCell[0] = 1;
                    }
                }

                if (rightEmptyCell[0] >= 0 && rightEmptyCell[1] >= 0) {
                    // When the target is in the last column, its index stays in the right range
                    // even with a negative marker.
                    if (curntCell[0] < 0 && targetCellXY[0] != (mCellCountX - 1)) {
                        startCellInd += 1;
                    }
                    // Indices run from the target through the right empty cell; if that cell comes
                    // before the target, nothing is added.
                    endCellInd = rightEmptyCell[1] * mCellCountX + rightEmptyCell[0];
                    for (int i = startCellInd; i <= endCellInd; i++) {
                        xInd = i % mCellCountX;
                        yInd = i / mCellCountX;
                        mTmpRect.set(xInd, yInd, xInd + 1, yInd + 1);

                        intersectedViewRegion.union(mTmpRect);
                        if (LogUtils.isLoggableDebug()) {
                            LogUtils.d(TAG, "resetViewClusterRegion" +
                                    " -- right region = " + intersectedViewRegion);
                        }
                    }
                }
                // 如果右边没有空洞，就更新目标格
                else if (mTargetLayout.isOccupied(targetCellXY[0], targetCellXY[1]) &&
                        curntCell[0] > 0) {
                    // This branch reads curntCell after the left-hand branch may have set it to 1,
                    // so a right shift made there is undone here when the shifted target is also
                    // occupied.
                    if (targetCellXY[0] > 0) {
                        targetCellXY[0] -= 1;
                        curntCell[0] = -1;
                    }
                }

            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "target = " + Arrays.toString(targetCellXY) +
                                ", leftEmptyCell = " + Arrays.toString(leftEmptyCell) +
                                ", rightEmptyCell = " + Arrays.toString(rightEmptyCell) +
                                ", region = " + intersectedViewRegion
                );
            }
            return intersectedViewRegion;
        }

        @Override
        public void shiftAndMarkCells(boolean closeEnough, int horizontalOffset, GridOccupancy occupied) {
            // Moves each intersecting view into the nearest free cell from mEmptyCell, skipping
            // the dragged footprint and cells occupied in the grid; with no views there is nothing
            // to shift.
            if (mIntersectingViews.isEmpty()) return;
            // Sorting with CellXYPositionComparator fixes the placement order: the forward walk
            // takes the list front to back, and the backward walk back to front.
            Collections.sort(mIntersectingViews, new CellXYPositionComparator());
            // True when the target comes after mEmptyCell in row-major order.
            boolean targetLeftOfEmpty = mTargetCell[1] > mEmptyCell[1] ||
                    (mTargetCell[1] == mEmptyCell[1] &&
                    mTargetCell[0] > mEmptyCell[0]);
            // Footprint of the dragged item in cell units; no shifted view may land inside it.
            Rect targetR = new Rect(mTargetCell[0], mTargetCell[1], mTargetCell[0] + mSpanX,
                    mTargetCell[1] + mSpanY);
            // The cursor starts at the empty cell and is never reset between views, so each view
            // lands at or beyond the previous view's cell.
            int x = mEmptyCell[0];
            int y = mEmptyCell[1];

            if (closeEnough || targetLeftOfEmpty) {
                for (View v : mIntersectingViews) {
                    // markCells at the end of each iteration makes the just-filled cell
                    // non-vacant, and that is what moves the cursor on for the next view; with a
                    // null occupancy grid only the footprint is skipped.
                    while (targetR.contains(x, y) || (occupied != null && !occupied.isRegionVacant(x, y, 1, 1))) {
                        x++;
                        if (x >= mCellCountX) {
                            x = 0;
                            y++;
                        }
                        // Running past the last row sets mTargetCell to (-1,-1) to report that no
                        // room remained, and the search stops.
                        if (y > mCellCountY - 1) {
                            mTargetCell[0] = -1;
                            mTargetCell[1] = -1;
                            break;
                        }
                    }

                    CellAndSpan c = mConfig.map.get(v);
                    if (LogUtils.isLoggableDebug()) {
                        LogUtils.d(TAG, "shiftAndMarkCells -- shift "
                                + ((ItemInfo) v.getTag()).title
                                + ", from [" + c.cellX + ", " + c.cellY
                                + "], left to [" + x + ", " + y
                                + "]"
                        );
                    }
                    // mEmptyCell follows the vacancy each moved view leaves behind, so after the
                    // loop it holds the last moved view's old cell; the CellAndSpan in mConfig.map
                    // is changed in place.
                    mEmptyCell[0] = c.cellX;
                    mEmptyCell[1] = c.cellY;
                    c.cellX = x;
                    c.cellY = y;

                    if (occupied != null) occupied.markCells(c, true);
                }
            } else {
                // Views are placed from the end of the sorted list, with the cursor moving right
                // to left and wrapping to the previous row's last column.
                for (int i = mIntersectingViews.size() - 1; i >= 0; i--) {
                    View v = mIntersectingViews.get(i);
                    CellAndSpan c = mConfig.map.get(v);

                    if (LogUtils.isLoggableDebug()) {
                        LogUtils.d(TAG, "shiftAndMarkCells -- shift "
                                + ((ItemInfo) v.getTag()).title
                                + ", from [" + c.cellX + ", " + c.cellY
                                + "], right to [" + x + ", " + y
                                + "]"
                        );
                    }
                    while (targetR.contains(x, y) || (occupied != null && !occupied.isRegionVacant(x, y, 1, 1))) {
                        x--;
                        if (x < 0) {
                            x = mCellCountX - 1;
                            y--;
                        }
                        // Passing above row 0 marks the reorder as failed in the same way as the
                        // forward walk.
                        if (y < 0) {
                            mTargetCell[0] = -1;
                            mTargetCell[1] = -1;
                            break;
                        }
                    }

                    mEmptyCell[0] = c.cellX;
                    mEmptyCell[1] = c.cellY;
                    c.cellX = x;
                    c.cellY = y;

                    if (occupied != null) occupied.markCells(c, true);
                }
            }
        }
    }
}
