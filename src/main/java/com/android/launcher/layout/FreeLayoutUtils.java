/*
 * Implements the layout-utils contract for a free grid, where cells are handled as one row-major
 * sequence of indices (y * countX + x). A lazily created singleton supplies empty-cell searches
 * that walk that sequence forward or backward past occupied cells. It also builds
 * FreeLayoutViewCluster objects, whose region is the run of cells between an empty cell and the
 * drop target. Searches read occupancy from the CellLayout passed in and report results through
 * returned or caller-supplied int arrays; each cluster computes its region as soon as it is
 * constructed.
 */
package com.android.launcher.layout;

import android.graphics.Rect;
import android.graphics.Region;
import android.view.View;

import com.android.launcher3.CellLayout;
import com.android.launcher3.OplusCellLayout;
import com.android.launcher3.celllayout.ItemConfiguration;
import com.android.launcher3.model.data.ItemInfo;
import com.oplus.basecommon.log.LogUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class FreeLayoutUtils implements LayoutUtilsInterface {
    private static final String TAG = "FreeLayoutUtils";
    /**
     * Scratch rectangle reset to one cell before each union into a Region; it is overwritten on
     * every use, so its contents matter only between set and union.
     */
    private Rect mRegionRect = new Rect();
    /**
     * Volatile so that a thread passing the unlocked null check in getInstance sees a fully
     * constructed object.
     */
    private static volatile FreeLayoutUtils sInstance;

    private FreeLayoutUtils() {
    }

    public static FreeLayoutUtils getInstance() {
        // Double-checked locking: the outer check skips the lock once the instance exists, and the
        // inner check stops two threads that both passed the outer check from each creating one.
        if (sInstance == null) {
            synchronized (FreeLayoutUtils.class) {
                if (sInstance == null) {
                    sInstance = new FreeLayoutUtils();
                }
            }
        }
        return sInstance;
    }

    @Override
    public void checkLayoutForScreen(CellLayout cellLayout, boolean alwaysMove) {
    }
    /**
     * 从目标位置起逐行查找空位，返回第 occupieds.size() 个空位
     * 
     * @param cellLayout
     * @param targetCell 起始坐标点
     * @param spanX      x轴上占的间隔数
     * @param spanY      y轴上占的间隔数
     * @param reverse    是否反向查找
     * @param occupieds  需要重新放置的视图
     */
    @Override
    public int[] findEmptyCellForReorder(CellLayout cellLayout, int[] targetCell, int spanX, int spanY,
            boolean reverse, ArrayList<View> occupieds) {
        if (cellLayout != null) {
            OplusCellLayout pagedView = (OplusCellLayout) cellLayout;
            pagedView.printCellOccupy(false);
        }
        // Stays {-1, -1} when the scan runs out of cells before finding needCount empty ones,
        // including when cellLayout is null and both bounds are 0.
        int[] finalEmptyCell = new int[] { -1, -1 };
        int findCount = 0;
        int needCount = occupieds != null ? occupieds.size() : 0;
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d("Drag", TAG, "findEmptyCellForReorder -- count=" + needCount
                    + ", targetCell=" + Arrays.toString(targetCell) + ", spanXY=(" + spanX + "," + spanY + "), reverse=" + reverse);
        }
        // With nothing to displace, the target itself is returned as a new array rather than the
        // caller's.
        if (needCount == 0) {
            finalEmptyCell[0] = targetCell[0];
            finalEmptyCell[1] = targetCell[1];
            return finalEmptyCell;
        }
        int maxX = cellLayout != null ? cellLayout.getCountX() : 0;
        int maxY = cellLayout != null ? cellLayout.getCountY() : 0;
        int startX = targetCell[0];
        int startY = targetCell[1];
        int operator = reverse ? -1 : 1;
        // Cells covered by the dragged item's own span are never counted as empty, even if
        // unoccupied; Rect.contains includes left/top and excludes right/bottom.
        Rect uncheckedRange = new Rect(targetCell[0], targetCell[1], targetCell[0] + spanX, targetCell[1] + spanY);
        // Example, forward, 4 columns, target (2,1) spanning 1x1, two occupieds, all else empty:
        // x=2 is skipped as inside the span, (3,1) counts 1, (0,2) counts 2 and is returned.
        search:
        for (int y = startY; y >= 0 && y < maxY; y += operator) {
            for (int x = startX; x >= 0 && x < maxX; x += operator) {
                boolean occupied = cellLayout != null && cellLayout.isOccupied(x, y);
                if (!occupied && !uncheckedRange.contains(x, y)) {
                    findCount++;
                    if (LogUtils.isLoggableDebug()) {
                        LogUtils.d("Drag", TAG,
                                "findEmptyCellForReorder -- find [" + x + ", " + y + "]");
                    }
                    if (findCount == needCount) {
                        finalEmptyCell[0] = x;
                        finalEmptyCell[1] = y;
                        break search;
                    }
                }
            }
            // Only the first row starts at the target column; later rows start at the row's first
            // cell for forward scans or its last cell for reverse scans.
            startX = reverse ? maxX - 1 : 0;
        }
        return finalEmptyCell;
    }

    @Override
    public OplusAbstractViewCluster getViewCluster(CellLayout layout, ArrayList<View> reorderViews, ItemConfiguration items,
            int[] emptyCell, int[] solvedTargetCell, int[] target, int[] indexRange) {
        return new FreeLayoutViewCluster(layout, reorderViews, items, emptyCell, solvedTargetCell, target, indexRange);
    }

    @Override
    public boolean orderIconsFree() {
        return true;
    }

    @Override
    public boolean shallReorderWhenTargetNotOccupied(CellLayout layout, int[] targetCell,
            boolean shouldOriginalReorder,
            ItemInfo dragInfo) {
        return false;
    }

    @Override
    public OplusAbstractViewCluster getViewCluster(CellLayout layout, ArrayList<View> reorderViews, ItemConfiguration items,
            int[] emptyCell,
            int[] solvedTargetCell, int spanX, int spanY, boolean reverse, int[] targetCell) {
        return new FreeLayoutViewCluster(layout, reorderViews, items, spanX, spanY, emptyCell, solvedTargetCell, reverse, targetCell);
    }

    /**
     * 先向前找一个空位，再向后查找，最后从前面的空位继续向前查找，直到找够 spanX 个空位
     */
    @Override
    public boolean findEmptyCells(CellLayout layout, int[] cell, int[] count, int spanX, int[] emptyCell1,
            int[] emptyCell2) {
        int maxX = layout != null ? layout.getCountX() : 0;
        // Despite its name, this is the total cell count (countY * countX), the exclusive upper
        // bound for a linear index.
        int maxY = layout != null ? layout.getCountY() * maxX : 0;
        int searchIndex = cell[1] * maxX + cell[0];
        if (0 <= searchIndex && searchIndex < maxY) {
            int findCount = 0;
            // A negative count[0] enables a backward pass from the start index itself; it stops at
            // the first empty cell, so it contributes at most one cell and stores it in
            // emptyCell1.
            if (count[0] < 0) {
                int index = searchIndex;
                while (index >= 0) {
                    int x = index % maxX;
                    int y = index / maxX;
                    boolean occupied = layout != null && layout.isOccupied(x, y);
                    if (!occupied) {
                        emptyCell1[0] = x;
                        emptyCell1[1] = y;
                        findCount++;
                        if (LogUtils.isLoggableDebug()) {
                            LogUtils.d(TAG, "findEmptyCells -- 11 find empty: [" + x + ", " + y + "]");
                        }
                        if (findCount == spanX) {
                            return true;
                        }
                        // The forward pass then begins one past the original index; that cell was
                        // either the one just found or occupied, so nothing is counted twice.
                        searchIndex = searchIndex + 1;
                        break;
                    }
                    index--;
                }
            }
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "findEmptyCells 11 -- searchIndex = " + searchIndex);
            }
            // emptyCell2 ends up holding the last empty cell this pass found, and it is left that
            // way even when the method later returns false.
            int i = searchIndex;
            while (i < maxY) {
                int x = i % maxX;
                int y = i / maxX;
                boolean occupied = layout != null && layout.isOccupied(x, y);
                if (!occupied) {
                    findCount++;
                    emptyCell2[0] = x;
                    emptyCell2[1] = y;
                    if (LogUtils.isLoggableDebug()) {
                        LogUtils.d(TAG, "findEmptyCells -- 22 find empty: [" + x + ", " + y + "]");
                    }
                    // Example, 4 columns, cell (1,1) = index 5, spanX 3, negative count[0]: index
                    // 5 is occupied and 4 is empty, so emptyCell1 = (0,1) and the count is 1;
                    // forward, 6 is empty (count 2), 7 is occupied, 8 is empty (count 3),
                    // returning true with emptyCell2 = (0,2).
                    if (findCount == spanX) {
                        return true;
                    }
                }
                i++;
            }
            // The last pass continues backward from just before emptyCell1 when it holds a cell,
            // whether set above or passed in by the caller; otherwise it starts just before
            // searchIndex.
            if (emptyCell1[0] >= 0 && emptyCell1[1] >= 0) {
                searchIndex = emptyCell1[1] * maxX + emptyCell1[0] - 1;
            } else {
                searchIndex = searchIndex - 1;
            }
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "findEmptyCells 22 -- searchIndex = " + searchIndex);
            }
            // This pass records a cell into emptyCell1 only when it completes the count, so
            // intermediate finds here are tallied but not stored.
            for (int i2 = searchIndex; i2 >= 0; i2--) {
                int x = i2 % maxX;
                int y = i2 / maxX;
                boolean occupied= layout != null && layout.isOccupied(x, y);
                if (!occupied) {
                    findCount++;
                    if (LogUtils.isLoggableDebug()) {
                        LogUtils.d(TAG, "findEmptyCells -- 33 find empty: [" + x + ", " + y + "]");
                    }
                    if (findCount == spanX) {
                        emptyCell1[0] = x;
                        emptyCell1[1] = y;
                        return true;
                    }
                }
            }
            return false;
        }
        // Also reached when layout is null, because the total count is 0, which keeps the later
        // modulo by maxX from dividing by zero.
        LogUtils.w(TAG, "findEmptyCells -- invalid param!!, searchIndex = " + searchIndex + ", maxIndex = " + maxY);
        return false;
    }

    public class FreeLayoutViewCluster extends OplusAbstractViewCluster {

        public FreeLayoutViewCluster(CellLayout layout, ArrayList<View> reorderViews, ItemConfiguration items,
                int[] emptyCell,
                int[] targetCell, int[] target, int[] indexRange) {
            super(layout, reorderViews, items, emptyCell, targetCell, target, indexRange);
            // The region is built right away from the arrays given, with the superclass's
            // mTargetCell passed as the target argument.
            this.mIntersectedViewRegion = resetViewClusterRegion(emptyCell, targetCell, mTargetCell, indexRange);
        }

        public FreeLayoutViewCluster(CellLayout layout, ArrayList<View> reorderViews, ItemConfiguration items,
                int spanX, int spanY,
                int[] emptyCell, int[] targetCell, boolean reverse, int[] target) {
            super(layout, reorderViews, items, emptyCell, targetCell, target);
            this.mSpanX = spanX;
            this.mSpanY = spanY;
            // The reverse argument is passed on, but that overload works out the direction from
            // the two cells' positions.
            this.mIntersectedViewRegion = resetViewClusterRegion(emptyCell, mTargetCell, target, reverse);

        }

        /**
         * 根据左侧空位、右侧空位和目标位置计算需要移动的区域
         *
         * @param emptyCell  左侧空位
         * @param targetCell 右侧空位
         * @param target     目标位置
         * @param indexRange 大于0表示目标已右移一格
         * @return 需要移动的区域
         */
        @Override
        public Region resetViewClusterRegion(int[] emptyCell, int[] targetCell, int[] target, int[] indexRange) {
            Region region = new Region();
            // Computed before any in-place shift of target below, so it always refers to the
            // target as first passed in.
            int targetIndex = target[1] * mCellCountX + target[0];
            if (emptyCell[0] >= 0 && emptyCell[1] >= 0) {
                int lastIndex = targetIndex;
                if (indexRange[0] > 0) {
                    lastIndex -= 1;
                }
                // Cells from the left empty cell up to the target inclusive, or up to the cell
                // before it when indexRange[0] > 0 marks the target as already shifted right.
                for (int index = emptyCell[1] * mCellCountX + emptyCell[0]; index <= lastIndex; index++) {
                    int x = index % mCellCountX;
                    int y = index / mCellCountX;
                    mRegionRect.set(x, y, x + 1, y + 1);
                    region.union(mRegionRect);
                }
                LogUtils.d(TAG, "resetViewClusterRegion -- left region = " + region);
            } else if (mTargetLayout.isOccupied(target[0], target[1])) {
                if (indexRange[0] < 0 && target[0] != mCellCountX - 1) {
                    target[0] = target[0] + 1;
                    indexRange[0] = 1;
                }
            }
            if (targetCell[0] >= 0 && targetCell[1] >= 0) {
                int searchIndex = targetIndex;
                // If the target was never shifted, the target cell is left out and the run begins
                // at the next index; after a shift, the run begins at the original target index.
                if (indexRange[0] < 0 && target[0] != mCellCountX - 1) {
                    searchIndex = targetIndex + 1;
                }
                int index = targetCell[1] * mCellCountX + targetCell[0];
                for (int i = searchIndex; i <= index; i++) {
                    int x = i % mCellCountX;
                    int y = i / mCellCountX;
                    mRegionRect.set(x, y, x + 1, y + 1);
                    region.union(mRegionRect);
                    LogUtils.d(TAG, "resetViewClusterRegion -- right region = " + region);
                }
            } else if (mTargetLayout.isOccupied(target[0], target[1])) {
                if (indexRange[0] < 0 && target[0] != mCellCountX - 1) {
                    target[0] = target[0] + 1;
                    indexRange[0] = 1;
                }
            }
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG,
                        "target = " + Arrays.toString(target)
                                + ", leftEmptyCell = " + Arrays.toString(emptyCell)
                                + ", rightEmptyCell = " + Arrays.toString(targetCell)
                                + ", region = " + region);
            }
            return region;
        }

        /**
         * 计算空位与目标位置之间（不含空位）的区域
         */
        @Override
        public Region resetViewClusterRegion(int[] emptyCell, int[] targetCell, int[] target, boolean reverse) {
            Region region = new Region();
            int startX = targetCell[0];
            int startY = targetCell[1];
            int endX = emptyCell[0];
            int endY = emptyCell[1];
            // True when targetCell comes after emptyCell in row-major order; the run then starts
            // just after the empty cell and ends at targetCell inclusive.
            boolean reverse2 = startY > endY || (startY == endY && startX > endX);
            if (reverse2) {
                // An empty cell in the last column wraps the start to column 0 of the next row,
                // clamped to the last row.
                if (endX >= mCellCountX - 1) {
                    startY = Math.min(endY + 1, mCellCountY - 1);
                    startX = 0;
                } else {
                    startX = endX + 1;
                    startY = endY;
                }
                endX = targetCell[0];
                endY = targetCell[1];
            } else {
                // Otherwise the run is targetCell through the cell before emptyCell, wrapping to
                // the previous row's last column when emptyCell is in column 0; if both are (0,0),
                // endY becomes -1 and the region stays empty.
                if (endX == 0) {
                    endX = mCellCountX - 1;
                    endY = endY - 1;
                } else {
                    endX = endX - 1;
                }
            }
            // Example, 4 columns, empty (3,0), target (1,2): the start wraps to (0,1), so the
            // region is all of row 1 plus (0,2) and (1,2); rows between start and end are filled
            // across their full width.
            for (int y = startY; y <= endY; y++) {
                int lastX = y != endY ? mCellCountX - 1 : endX;
                for (int x = startX; x <= lastX; x++) {
                    mRegionRect.set(x, y, x + 1, y + 1);
                    region.union(mRegionRect);
                }
                startX = 0;
            }
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG,
                        "target = " + Arrays.toString(targetCell)
                                + ", empty = " + Arrays.toString(emptyCell));
            }
            LogUtils.d(TAG, "region = " + region);
            return region;
        }
    }

}
