/*
 * Moves the grid items that a dropped item overlaps into free cells, treating the grid as one
 * row-major sequence where a cell's index is cellX + cellY * countX. Subclasses build the region
 * of overlapped cells through resetViewClusterRegion. This base keeps the overlapping views, the
 * ItemConfiguration whose CellAndSpan entries are edited in place, and the empty-cell cursors.
 * Three shiftAndMarkCells overloads move views: one fills around the target from a left and a
 * right empty cell, one walks toward a single empty cell, and one steps each view by a fixed
 * column count. Each marks new positions in an optional GridOccupancy so that later moves skip
 * them.
 */
package com.android.launcher.layout;

import android.graphics.Rect;
import android.graphics.Region;
import android.view.View;

import com.android.common.config.ConfigLogUtils;
import com.android.common.util.IntArrayLogHelper;
import com.android.launcher3.CellLayout;
import com.android.launcher3.celllayout.ItemConfiguration;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.util.CellAndSpan;
import com.android.launcher3.util.GridOccupancy;
import com.oplus.basecommon.log.LogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class OplusAbstractViewCluster {
    private static final String TAG = "OplusAbstractViewCluster";
    /**
     * Stored as passed, not copied, so adds, removes and the in-place sort in
     * shiftAndMarkCells(GridOccupancy, int, int) are visible to whoever owns the list.
     */
    public final ArrayList<View> mIntersectingViews;
    protected int mSpanX;
    protected int mSpanY;
    protected int[] mEmptyCell;
    /**
     * Top-left cell of the dropped item, as {cellX, cellY}.
     */
    protected int[] mTargetCell;
    protected CellLayout mTargetLayout;
    protected final ItemConfiguration mConfig;
    protected final int mCellCountX;
    protected final int mCellCountY;
    /**
     * mLeftEmptyCell and mRightEmptyCell are only used by shiftAndMarkCells(GridOccupancy), which
     * treats -1 in either coordinate as no empty cell on that side.
     */
    protected int[] mDirection = null;
    protected int[] mLeftEmptyCell = null;
    protected int[] mRightEmptyCell = null;
    /**
     * Stays null until a subclass assigns it; isIntersectedView returns false while it is null.
     */
    protected Region mIntersectedViewRegion = null;

    public OplusAbstractViewCluster(CellLayout targetLayout,
                                    ArrayList<View> intersectingViews,
                                    ItemConfiguration itemConfiguration,
                                    int[] targetCell) {
        mTargetLayout = targetLayout;
        mIntersectingViews = intersectingViews;
        mConfig = itemConfiguration;
        // Grid size is read once here, so every index and wrap computed later uses these counts.
        mCellCountX = mTargetLayout.getCountX();
        mCellCountY = mTargetLayout.getCountY();
        mTargetCell = targetCell;
    }

    public OplusAbstractViewCluster(CellLayout targetLayout,
                                    ArrayList<View> intersectingViews,
                                    ItemConfiguration itemConfiguration,
                                    int[] emptyCell,
                                    int[] targetCell,
                                    int[] direction) {
        this(targetLayout, intersectingViews, itemConfiguration, targetCell);
        mEmptyCell = emptyCell;
        mDirection = direction;
        // The comparator reads mConfig.map, which the delegated constructor has already set, so
        // every view in sortedViews needs an entry there.
        sortConfigurationByCellXY();
    }

    public OplusAbstractViewCluster(CellLayout targetLayout,
                                    ArrayList<View> intersectingViews,
                                    ItemConfiguration itemConfiguration,
                                    int[] leftEmptyCell,
                                    int[] rightEmptyCell,
                                    int[] targetCell,
                                    int[] direction) {
        this(targetLayout, intersectingViews, itemConfiguration, targetCell);
        mLeftEmptyCell = leftEmptyCell;
        mRightEmptyCell = rightEmptyCell;
        mDirection = direction;
        sortConfigurationByCellXY();
    }

    public void addView(View overlapChild) {
        if (mIntersectingViews != null) {
            mIntersectingViews.add(overlapChild);
        }
    }

    /**
     * Returns the cursor array itself, not a copy; after a shift it points at the next cell the
     * cursor moved to. In the left/right overload it is the same array as mLeftEmptyCell.
     */
    public int[] getEmptyCellOverShift() {
        return mEmptyCell;
    }

    /**
     * Tests only the view's top-left cell against the region, so a multi-cell view whose other
     * cells lie in the region still counts as outside. The view must have an entry in mConfig.map.
     */
    public boolean isIntersectedView(View view) {
        if (mIntersectedViewRegion == null) {
            LogUtils.i(TAG, "mIntersectedViewRegion not initial!");
            return false;
        }
        if (mIntersectedViewRegion.isEmpty()) {
            return false;
        }
        CellAndSpan cellAndSpan = mConfig.map.get(view);
        return mIntersectedViewRegion.contains(cellAndSpan.cellX, cellAndSpan.cellY);
    }

    public abstract Region resetViewClusterRegion(int[] targetCell, int[] emptyCell, int[] direction, boolean zoneAnimationFlag);

    public abstract Region resetViewClusterRegion(int[] targetCell, int[] leftEmptyCell, int[] rightEmptyCell, int[] direction);

    /**
     * List.remove(Object) drops only the first match, so a view listed twice keeps one entry after
     * a single call.
     */
    public void removeInterestsViews(List<View> interestingViews) {
        if (mIntersectingViews != null && mIntersectingViews.size() > 0) {
            for (View view : interestingViews) {
                mIntersectingViews.remove(view);
            }
        }
    }

    public void removeView(View overViews) {
        if (mIntersectingViews != null) {
            mIntersectingViews.remove(overViews);
        }
    }

    /**
     * Example of the start index: 4 columns and target (1,2) give 1 + 2 * 4 = 9.
     */
    public void shiftAndMarkCells(GridOccupancy occupied) {
        int occStartCell = mTargetCell[0] + mTargetCell[1] * mCellCountX;

        int[] leftEmpty = mLeftEmptyCell;
        // mEmptyCell becomes the same array as mLeftEmptyCell, so advancing the cursor below also
        // advances mLeftEmptyCell.
        mEmptyCell = leftEmpty;
        // Adjust left empty point
        if (leftEmpty[0] != -1 && leftEmpty[1] != -1) {
            // With a leftward direction the view sitting at the target index also moves left.
            // Example: target index 9 and direction x of -1 move views at index 9 or less; any
            // other direction moves views at 8 or less.
            int leftShiftStart = mDirection[0] < 0 ? occStartCell : occStartCell - 1;

            if (LogUtils.isLoggableDebug()) {
                ConfigLogUtils.logValue(leftShiftStart, "shiftAndMarkCells -- move left, endIndex = ", TAG);
            }

            // Relies on mIntersectingViews being in ascending row-major order; the first view past
            // the limit ends the left pass.
            for (View v : mIntersectingViews) {
                CellAndSpan pos = mConfig.map.get(v);
                int cellIndex = pos.cellX + pos.cellY * mCellCountX;
                if (cellIndex > leftShiftStart) {
                    break;
                }
                if (LogUtils.isLoggableDebug()) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("shiftAndMarkCells -- shift ").append(((ItemInfo) v.getTag()).title).append(", from [")
                            .append(pos.cellX).append(", ").append(pos.cellY).append("], left to ");
                    IntArrayLogHelper.logArray(mEmptyCell, sb, TAG);
                }
                pos.cellX = mEmptyCell[0];
                pos.cellY = mEmptyCell[1];
                // A cursor that has run past the last row is still written into the view, but it
                // is only marked when its row lies inside the grid.
                if (occupied != null && pos.cellY >= 0 && pos.cellY <= mCellCountY - 1) {
                    occupied.markCells(pos, true);
                }
                // Steps the cursor forward one cell at a time, wrapping to column 0 of the next
                // row, until it finds a vacant single cell. The view just marked makes its own
                // cell occupied, so the cursor always moves past it. The loop stops once the row
                // passes the last one, leaving the cursor out of range.
                while (occupied != null && !occupied.isRegionVacant(mEmptyCell[0], mEmptyCell[1], 1, 1)) {
                    if (++mEmptyCell[0] >= mCellCountX) {
                        mEmptyCell[0] = 0;
                        mEmptyCell[1]++;
                    }
                    if (mEmptyCell[1] > mCellCountY - 1) {
                        if (LogUtils.isLoggableInfo()) {
                            LogUtils.i(TAG, "shiftAndMarkCells empty will out of range! empty = " + Arrays.toString(mEmptyCell));
                        }
                        break;
                    }
                }
            }
            if (LogUtils.isLoggableDebug()) {
                StringBuilder tag = new StringBuilder();
                tag.append("shiftAndMarkCells -- move left end, mEmptyCell=");
                IntArrayLogHelper.logArray(mEmptyCell, tag, TAG);
            }
        }

        int[] rightEmptyCell = mRightEmptyCell;
        // Adjust right empty point
        if (rightEmptyCell[0] != -1 && rightEmptyCell[1] != -1) {
            // Work on a copy so the right empty cell itself stays unchanged
            int[] rightEmpty = {rightEmptyCell[0], rightEmptyCell[1]};
            // Example: 4 columns, target (1,2) at index 9. With direction x of -1, views at index
            // 10 or more move right. With any other direction, or with the target in column 3,
            // views at index 9 or more move right.
            int rightShiftStart = mDirection[0] < 0 && mTargetCell[0] != mCellCountX - 1 ? occStartCell + 1 : occStartCell;

            if (LogUtils.isLoggableDebug()) {
                ConfigLogUtils.logValue(rightShiftStart, "shiftAndMarkCells -- move right, endIndex = ", TAG);
            }

            // Walks from the end of the sorted list, so the right pass stops at the first view
            // before the start index.
            for (int i = mIntersectingViews.size() - 1; i >= 0; i--) {
                final View v = mIntersectingViews.get(i);
                CellAndSpan pos = mConfig.map.get(v);
                int cellIndex = pos.cellX + pos.cellY * mCellCountX;
                if (cellIndex < rightShiftStart) {
                    break;
                }
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "shiftAndMarkCells -- shift " + ((ItemInfo) v.getTag()).title
                            + ", from [" + pos.cellX + ", " + pos.cellY + "], right to "
                            + Arrays.toString(rightEmpty));
                }
                pos.cellX = rightEmpty[0];
                pos.cellY = rightEmpty[1];
                if (occupied != null && pos.cellY >= 0 && pos.cellY <= mCellCountY - 1) {
                    occupied.markCells(pos, true);
                }
                // Mirrors the left pass: the cursor moves backward, wrapping to the last column of
                // the previous row, and gives up above row 0.
                while (occupied != null && !occupied.isRegionVacant(rightEmpty[0], rightEmpty[1], 1, 1)) {
                    if (--rightEmpty[0] < 0) {
                        rightEmpty[0] = mCellCountX - 1;
                        rightEmpty[1]--;
                    }
                    if (rightEmpty[1] < 0) {
                        if (LogUtils.isLoggableInfo()) {
                            LogUtils.i(TAG, "shiftAndMarkCells empty will out of range! empty = " + Arrays.toString(rightEmpty));
                        }
                        break;
                    }
                }
            }

            if (LogUtils.isLoggableDebug()) {
                StringBuilder tag = new StringBuilder();
                tag.append("shiftAndMarkCells -- move right end, mEmptyCell=");
                IntArrayLogHelper.logArray(rightEmpty, tag, TAG);
            }
        }
    }

    public void sortConfigurationByCellXY() {
        // Sorts mConfig.sortedViews row by row, then by column, in place.
        Collections.sort(mConfig.sortedViews, new CellXYPositionComparator());
    }

    /**
     * Unlike the left/right overload, this one sorts mIntersectingViews itself before shifting and
     * uses mEmptyCell as its only cursor.
     */
    public void shiftAndMarkCells(GridOccupancy gridOccupancy, int spanX, int spanY) {
        if (mIntersectingViews.isEmpty()) {
            return;
        }
        Collections.sort(mIntersectingViews, new CellXYPositionComparator());
        // Rect.contains includes left and top but excludes right and bottom, so r covers exactly
        // spanX by spanY cells. Example: target (1,1) with span 2x1 gives (1,1,3,2), which
        // contains (1,1) and (2,1) but not (3,1).
        Rect r = new Rect(mTargetCell[0], mTargetCell[1], mTargetCell[0] + spanX, mTargetCell[1] + spanY);
        // If the target comes no later than the empty cell in row-major order, views move forward.
        // The last view goes into the empty cell first and the cursor steps backward. Otherwise
        // the first view goes first and the cursor steps forward. Example: 4 columns, target
        // (1,0), empty (3,0) takes the backward walk.
        if (mTargetCell[1] < mEmptyCell[1] || (mTargetCell[1] == mEmptyCell[1] && mTargetCell[0] <= mEmptyCell[0])) {//逆向遍历
            for (int i = mIntersectingViews.size() - 1; i >= 0; i--) {
                View v = mIntersectingViews.get(i);
                CellAndSpan pos = mConfig.map.get(v);
                if (LogUtils.isLoggableDebug()) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("shiftAndMarkCells -- shift ").append(((ItemInfo) v.getTag()).title).append(", from [")
                            .append(pos.cellX).append(", ").append(pos.cellY).append("], right to ");
                    IntArrayLogHelper.logArray(mEmptyCell, sb, TAG);
                }
                pos.cellX = mEmptyCell[0];
                pos.cellY = mEmptyCell[1];
                if (gridOccupancy != null) {
                    gridOccupancy.markCells(pos, true);
                }
                // Besides occupied cells, the cursor also skips every cell of the dropped item's
                // footprint, so no view lands under it.
                while (r.contains(mEmptyCell[0], mEmptyCell[1]) || (gridOccupancy != null && !gridOccupancy.isRegionVacant(mEmptyCell[0], mEmptyCell[1], 1, 1))) {
                    if (--mEmptyCell[0] < 0) {
                        mEmptyCell[0] = mCellCountX - 1;
                        mEmptyCell[1]--;
                    }
                    if (mEmptyCell[1] < 0) {
                        if (LogUtils.isLoggableInfo()) {
                            LogUtils.i(TAG, "shiftAndMarkCells empty will out of range! empty = " + Arrays.toString(mEmptyCell));
                        }
                        break;
                    }
                }
            }
        } else {//顺向遍历
            for (View v : mIntersectingViews) {
                CellAndSpan pos = mConfig.map.get(v);
                if (LogUtils.isLoggableDebug()) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("shiftAndMarkCells -- shift ").append(((ItemInfo) v.getTag()).title).append(", from [")
                            .append(pos.cellX).append(", ").append(pos.cellY).append("], left to ");
                    IntArrayLogHelper.logArray(mEmptyCell, sb, TAG);
                }
                pos.cellX = mEmptyCell[0];
                pos.cellY = mEmptyCell[1];
                if (gridOccupancy != null) {
                    gridOccupancy.markCells(pos, true);
                }
                // Forward counterpart of the walk above: it wraps to column 0 of the next row and
                // stops past the last row.
                while (r.contains(mEmptyCell[0], mEmptyCell[1]) || (gridOccupancy != null && !gridOccupancy.isRegionVacant(mEmptyCell[0], mEmptyCell[1], 1, 1))) {
                    if (++mEmptyCell[0] >= mCellCountX) {
                        mEmptyCell[0] = 0;
                        mEmptyCell[1]++;
                    }
                    if (mEmptyCell[1] > mCellCountY - 1) {
                        if (LogUtils.isLoggableInfo()) {
                            LogUtils.i(TAG, "shiftAndMarkCells empty will out of range! empty = " + Arrays.toString(mEmptyCell));
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Orders views by row, then by column, which is ascending row-major index. Both views must be
     * present in mConfig.map.
     */
    public class CellXYPositionComparator implements Comparator<View> {
        @Override
        public int compare(final View a, final View b) {
            CellAndSpan pa = mConfig.map.get(a);
            CellAndSpan pb = mConfig.map.get(b);
            return pa.cellY == pb.cellY ? pa.cellX - pb.cellX : pa.cellY - pb.cellY;
        }
    }

    /**
     * Moves each view on its own from its current cell: true steps it backward by movedSpanX
     * columns, false forward. It keeps stepping until its full span is vacant or it leaves the
     * grid. A zero step returns at once.
     */
    public void shiftAndMarkCells(boolean direction, int movedSpanX, GridOccupancy gridOccupancy) {
        if (movedSpanX == 0) {
            return;
        }
        for (View v : mIntersectingViews) {
            CellAndSpan pos = mConfig.map.get(v);
            if (direction) {
                while (true) {
                    // On wrap the column is set to the last one rather than carrying the leftover
                    // offset. Example: 4 columns, view at (1,2), step 2: cellX becomes -1, so it
                    // is reset to 3 and the row to 1, and (3,1) is tested.
                    if ((pos.cellX -= movedSpanX) < 0) {
                        pos.cellX = mCellCountX - 1;
                        // Leaving row 0 breaks with cellY at -1; the row check before markCells
                        // keeps such a view unmarked.
                        if (--pos.cellY < 0) {
                            if (LogUtils.isLoggableInfo()) {
                                LogUtils.i(TAG, "shiftAndMarkCells cellY will out of range! c = " + pos);
                            }
                            break;
                        }
                    }
                    // Without an occupancy grid the first step is accepted as it is.
                    if (gridOccupancy == null || gridOccupancy.isRegionVacant(pos.cellX, pos.cellY, pos.spanX, pos.spanY)) {
                        break;
                    }
                }
            } else {
                while (true) {
                    // Moving past the last column wraps to column 0 of the next row, so the
                    // leftover offset is dropped here as well.
                    if ((pos.cellX += movedSpanX) > mCellCountX - 1) {
                        pos.cellX = 0;
                        if (++pos.cellY > mCellCountY - 1) {
                            if (LogUtils.isLoggableInfo()) {
                                LogUtils.i(TAG, "shiftAndMarkCells cellY will out of range! c = " + pos);
                            }
                            break;
                        }
                    }
                    if (gridOccupancy == null || gridOccupancy.isRegionVacant(pos.cellX, pos.cellY, pos.spanX, pos.spanY)) {
                        break;
                    }
                }
            }
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d("Drag", TAG, "shiftAndMarkCells -- end. shift " + ((ItemInfo) v.getTag()).title + ", from " + pos + ", to " + pos);
            }
            // Marking each placed view here makes the vacancy tests of the views after it in the
            // loop avoid that view.
            if (gridOccupancy != null && pos.cellY >= 0 && pos.cellY <= mCellCountY - 1) {
                gridOccupancy.markCells(pos, true);
            }
        }
    }
}
