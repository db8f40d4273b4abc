/*
 * Lays out the hotseat as one vertical column of icons centered in a landscape hotseat, and
 * animates that column as items are dragged in, out or back in. The icon container is sized to
 * cellHeight times the number of rows, and equal top and bottom hotseat padding keeps it centered;
 * resizes go through updateGridSize for the cell grid and
 * updateShortcutsAndWidgetsHeightAndHotSeatPadding for the padding. Drag callbacks pick one of
 * four modes (1 foreign item entering, 2 foreign item leaving, 3 hotseat item leaving, 4 hotseat
 * item returning), each driving a lazily built AnimPositionCallBacks whose update step
 * interpolates padding and per-view animY and whose end step rewrites cellY values and the grid.
 * After a drag, dealErrorState rederives rows from view positions and resizes the column, with
 * mWillEndDrag, mIsDragging and the callbacks' moving flags deciding whether work runs now, jumps
 * to its end or waits.
 */
package com.android.launcher.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.Pair;
import android.view.View;

import com.android.launcher.layout.LayoutUtilsManager;
import com.android.launcher3.DropTarget;
import com.android.launcher3.InvariantDeviceProfile;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.OplusHotseat;
import com.android.launcher3.ShortcutAndWidgetContainer;
import com.android.launcher3.celllayout.CellLayoutLayoutParams;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.util.GridOccupancy;
import com.oplus.basecommon.log.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds drag state and one callback object per animation kind; the callbacks are created on first
 * use and then reused, each keeping the AnimObject last given to it, so a new animation of the
 * same kind replaces the data of the previous one.
 */
public class HotseatLandscapeCenterLayoutHelper extends HotseatCenterLayoutHelper {

    private static final String TAG = "HotseatLandscapeCenterLayoutHelper";
    /**
     * Set by finishAnimation and cleared by onDragEnd or initDragState; while true, entering drags
     * apply their end state at once instead of animating, the folder-distance shortcut is skipped,
     * and a hotseat item leaving is ignored.
     */
    private boolean mWillEndDrag = false;
    /**
     * True from initDragState or any drag-over event until onDragEnd gets past its deferral check;
     * canCheckErrorState refuses repairs while it is set.
     */
    private boolean mIsDragging = false;
    /**
     * Records whether the current drag reached the hotseat; onDragEnd skips the repair pass when
     * it is false.
     */
    private boolean mHasDragOverHotseat = false;
    /**
     * Reused buffer for the drag view's visual center, x at index 0 and y at index 1, overwritten
     * by each getDragViewVisualCenterY call.
     */
    private float[] mDragViewVisualCenter = new float[2];
    /**
     * Horizontal hotseat padding reapplied whenever the vertical padding changes; starts from the
     * hotseat's own padding and is replaced by updateCommonPadding.
     */
    private int mCommonLeft;
    private int mCommonRight;
    /**
     * Cached occupancy grids, one per row count: entry k is a 1 by k+1 grid, so a grid of n rows
     * sits at index n-1.
     */
    private GridOccupancy[] mOccupieds;
    private GridOccupancy[] mTmpOccupieds;
    /**
     * Shown icon count the caches were built for; initGridOccupancyArray rebuilds only when the
     * profile's count differs from it.
     */
    private int mPreNumHotseatIcons;

    /**
     * One callback per drag mode: ToIn (mode 1) opens a gap for an item from outside, InToOut
     * (mode 2) closes that gap when the item leaves, ToOut (mode 3) closes the slot of a hotseat
     * item dragged out, and OutToIn (mode 4) reopens a slot when it comes back.
     */
    private AnimPositionCallBacks mTypeToInAnimPositionCallBacks;
    private AnimPositionCallBacks mTypeToInToOutAnimPositionCallBacks;
    private AnimPositionCallBacks mTypeToOutAnimPositionCallBacks;
    private AnimPositionCallBacks mTypeToOutToInAnimPositionCallBacks;

    /**
     * Captures the hotseat's horizontal padding before any vertical padding is changed and fills
     * the occupancy caches from the device profile.
     */
    public HotseatLandscapeCenterLayoutHelper(Context context, OplusHotseat hotseat) {
        super(context, hotseat);
        mCommonLeft = mHotseat.getPaddingLeft();
        mCommonRight = mHotseat.getPaddingRight();
        initGridOccupancyArray();
    }


    /**
     * Returns the left padding last captured in the constructor or set by updateCommonPadding.
     */
    public static int getCommonLeft(HotseatLandscapeCenterLayoutHelper center) {
        return center.mCommonLeft;
    }

    public static int getCommonRight(HotseatLandscapeCenterLayoutHelper center) {
        return center.mCommonRight;
    }


    /**
     * Applies a row count without forcing, so nothing happens when the count is unchanged or zero;
     * the drag callbacks call it after rewriting cellY values.
     */
    public static void applyGridSize(HotseatLandscapeCenterLayoutHelper instance,
                                     View[] v, int newGridSizeY) {
        instance.updateGridSize(v, newGridSizeY);
    }

    private boolean updateGridSize(View[] originalViews, int newCountY) {
        return updateGridSize(originalViews, newCountY, false);
    }

    /**
     * Rebuilds the single-column grid for newCountY rows from the given views and hands it to the
     * hotseat without a layout pass. Returns false with nothing changed when not forced and the
     * count is unchanged or zero; force lets the size check reapply the same count after
     * renumbering cells. For example, views at cellY 0, 2 and 3 with newCountY 4 mark rows 0, 2
     * and 3 of a 1 by 4 grid.
     */
    @Override
    public boolean updateGridSize(View[] views, int newCountY, boolean force) {

        if (!force && (mHotseat.getCountY() == newCountY || newCountY == 0)) {
            return false;
        }
        GridOccupancy occupied;
        GridOccupancy tmpOccupied;
        // Counts below the cache size reuse a cached pair after clearing it, so the grids handed
        // over are shared across calls; a count equal to or above the cache size gets fresh grids.
        if (newCountY >= mOccupieds.length) {
            occupied = new GridOccupancy(1, newCountY);
            tmpOccupied = new GridOccupancy(1, newCountY);
        } else {
            occupied = mOccupieds[newCountY - 1];
            tmpOccupied = mTmpOccupieds[newCountY - 1];
            occupied.clear();
            tmpOccupied.clear();
        }

        if (views != null) {
            for (int i = 0; i < views.length; i++) {
                View child = views[i];
                if (child != null) {
                    // Each non-null view is expected to carry an ItemInfo tag; any other tag type
                    // fails this cast.
                    final ItemInfo itemInfo = (ItemInfo) child.getTag();
                    int cellX = itemInfo.cellX;
                    // Clamps cellX to the hotseat's last column, so a larger cellX is still marked
                    // inside the grid.
                    cellX = Math.min(cellX, mHotseat.getCountX() - 1);
                    // The live and the temporary occupancy start with the same marks.
                    occupied.markCells(cellX, itemInfo.cellY,
                            itemInfo.spanX, itemInfo.spanY, true);
                    tmpOccupied.markCells(cellX, itemInfo.cellY, itemInfo.spanX,
                            itemInfo.spanY, true);
                }
            }
        }
        printHotseatDataState(views);
        printGridOccupancy(occupied);
        printGridOccupancy(tmpOccupied);
        updateScreenState(newCountY);
        // Always one column: the landscape hotseat changes only its row count.
        mHotseat.updateGridSizeWithoutRequestLayout(1, newCountY, occupied, tmpOccupied);
        return true;
    }


    /**
     * Resizes the icon container by setting its bounds directly rather than requesting a layout
     * pass.
     */
    public static void updateShortcutsHeightPadding(HotseatLandscapeCenterLayoutHelper instance,
                                                    int childsHeightNoPadding) {
        instance.updateShortcutsAndWidgetsHeightAndHotSeatPadding(childsHeightNoPadding);
    }

    public static void updateShortcutsHeightPaddingAndRequestLayout(HotseatLandscapeCenterLayoutHelper instance,
                                                                    int childsHeightNoPadding) {
        instance.updateShortcutsAndWidgetsHeightAndHotSeatPadding(childsHeightNoPadding, true);
    }

    private void updateShortcutsAndWidgetsHeightAndHotSeatPadding(int childsHeightNoPadding) {
        updateShortcutsAndWidgetsHeightAndHotSeatPadding(childsHeightNoPadding, false);
    }

    /**
     * Centers a container of childsHeightNoPadding pixels by giving the hotseat equal top and
     * bottom padding, reserving two extra pixels in the content height. For example, a 600 px
     * hotseat and 300 px of icons give (600 - 302) / 2 = 149 px above and below. With
     * needRequestLayout the container is relaid out on the next pass; otherwise its top and bottom
     * are set at once from the hotseat's Y plus the padding, keeping its left and right.
     */
    private void updateShortcutsAndWidgetsHeightAndHotSeatPadding(int childsHeightNoPadding,
                                                                  boolean needRequestLayout) {
        int hotseatHeight = mHotseat.getBottom() - mHotseat.getTop();
        int padding = (hotseatHeight - (childsHeightNoPadding + 2)) / 2;
        mHotseat.setPadding(mCommonLeft, padding, mCommonRight, padding);
        if (needRequestLayout) {
            mShortcutsAndWidgets.requestLayout();
        } else {
            mShortcutsAndWidgets.layout(mShortcutsAndWidgets.getLeft(),
                    (int)mHotseat.getY() + padding,
                    mShortcutsAndWidgets.getRight(),
                    (int)mHotseat.getY() + padding + childsHeightNoPadding);
        }

    }

    /**
     * Returns the first non-null view whose item has the given cellY, or null; later views on the
     * same row are never reached.
     */
    private View getChildeViewByCellY(int cellY, View[] originalViews) {
        for (int i = 0; i < originalViews.length; i++) {
            if (originalViews[i] == null) continue;
            ItemInfo itemInfo = (ItemInfo) originalViews[i].getTag();
            if (itemInfo.cellY == cellY) {
                return originalViews[i];
            }
        }
        return null;
    }

    /**
     * Same lookup but skips the item being dragged, so a dragged hotseat icon does not claim its
     * old row.
     */
    private View getChildeViewByCellYFilterDragobject(int cellY, View[] originalViews,
                                                      DropTarget.DragObject o) {
        for (int i = 0; i < originalViews.length; i++) {
            if (originalViews[i] == null) continue;
            ItemInfo itemInfo = (ItemInfo) originalViews[i].getTag();
            if (itemInfo.cellY == cellY && o.dragInfo != itemInfo) {
                return originalViews[i];
            }
        }
        return null;
    }

    /**
     * Packs views into ascending cellY order with no gaps: for each row 0..maxCellY the first view
     * found there is appended, so extra views on the same row are dropped and unused trailing
     * entries stay null. For example, cellYs 3, 0 and 2 yield the row 0 view, then row 2, then row
     * 3, then nulls.
     */
    private View[] getViewsOrderByCellY(View[] originalViews, int childCount,
                                        ShortcutAndWidgetContainer container) {
        int maxCellY = getMaxCellY(container);
        View[] sortedViews = new View[childCount];
        int count = 0;
        for (int j = 0; j <= maxCellY; j++) {
            View v = getChildeViewByCellY(j, originalViews);
            if (v != null) {
                sortedViews[count++] = v;
            }
        }
        return sortedViews;
    }

    /**
     * Like getViewsOrderByCellY but leaves out the dragged item, so the remaining views pack into
     * consecutive indexes.
     */
    private View[] getViewsOrderByCellYWithoutDragObject(View[] originalViews, int childCount,
                                                         ShortcutAndWidgetContainer container,
                                                         DropTarget.DragObject o) {
        int maxCellY = getMaxCellY(container);
        View[] sortedViews = new View[childCount];
        int count = 0;
        for (int j = 0; j <= maxCellY; j++) {
            View v = getChildeViewByCellYFilterDragobject(j, originalViews, o);
            if (v != null) {
                sortedViews[count++] = v;
            }
        }
        return sortedViews;
    }

    /**
     * Largest cellY among the container's children, or 0 when there are none or all sit on row 0.
     */
    private int getMaxCellY(ShortcutAndWidgetContainer container) {
        int maxCellY = 0;
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child != null) {
                ItemInfo itemInfo = (ItemInfo) child.getTag();
                maxCellY = maxCellY < itemInfo.cellY ? itemInfo.cellY : maxCellY;
            }
        }
        return maxCellY;
    }

    /**
     * Builds both cache arrays with one grid per possible row count; returns early when the shown
     * icon count is unchanged, so repeated resetLayout calls keep the existing grids.
     */
    private void initGridOccupancyArray() {
        final InvariantDeviceProfile inv =
                mLauncher.getDeviceProfile().config().getInv();
        if (mPreNumHotseatIcons == inv.numShownHotseatIcons) {
            return;
        }
        mPreNumHotseatIcons = inv.numShownHotseatIcons;
        mOccupieds = new GridOccupancy[inv.numShownHotseatIcons];
        mTmpOccupieds = new GridOccupancy[inv.numShownHotseatIcons];
        final int length = mOccupieds.length;
        for (int i = 0; inv.numShownHotseatIcons > i && i < length; i++) {
            mOccupieds[i] = new GridOccupancy(1, i + 1);
            mTmpOccupieds[i] = new GridOccupancy(1, i + 1);
        }
    }

    // True when some cellY is at least the child count, i.e. the cells have a gap.
    private boolean checkSameSizeButNoIncrease(ShortcutAndWidgetContainer shortcutsAndWidgets) {
        // For example, three children on cellY 0, 1 and 3 give a maximum of 3, which is not below
        // the count of 3.
        return getMaxCellY(shortcutsAndWidgets) >= shortcutsAndWidgets.getChildCount();
    }

    /**
     * Creates once the callback shared by checkSize; it slides the column closed at the empty row
     * and then renumbers cells and sets the grid to the child count.
     */
    private void commonAnimPositionCallBacks() {
        if (mCheckSizeAnimCallBacks == null) {
            mCheckSizeAnimCallBacks = new AnimPositionCallBacks() {

                // Holds the data from the latest setAnimObjectData; every other callback method
                // reads it, so that call must come before the animation starts.
                AnimObject mAnimObjectData;

                @Override
                public void onAnimationStart() {
                    mAnimObjectData.mIsMoving = true;
                }

                @Override
                public boolean isMoving() {
                    return mAnimObjectData.mIsMoving;
                }

                @Override
                public void setAnimObjectData(AnimObject animObject) {
                    mAnimObjectData = animObject;
                    printAnimData(mAnimObjectData);
                }

                @Override
                public void onAnimationCancel() {
                    mAnimObjectData.mIsMoving = false;
                }


                @Override
                public void onAnimationEnd() {
                    // Final step of a size check: records the child count as the current hotseat
                    // icon count, both here and in the invariant device profile, renumbers the
                    // packed views to rows 0..n-1, sets the grid to n rows and recenters the
                    // container, and only then clears the moving flag.
                    int childCount = mAnimObjectData.mChildCount;
                    // A zero child count leaves the recorded icon count as it was.
                    if (childCount > 0) {
                        mCurrentNumHotseatIcons = childCount;
                        LauncherAppState.getIDP(mContext).currentStandardModeNumHotseatIcons =
                                childCount;
                    }
                    increaseViewCellY(HotseatLandscapeCenterLayoutHelper.this,
                            mAnimObjectData.mViews);
                    // Forced because the row count may already equal the child count when only
                    // gaps between cellY values needed closing.
                    HotseatLandscapeCenterLayoutHelper.this.updateGridSize(mAnimObjectData.mViews,
                            mAnimObjectData.mChildCount, true);
                    updateShortcutsHeightPadding(HotseatLandscapeCenterLayoutHelper.this,
                            mAnimObjectData.mShortWidgetTagetHeight);
                    mAnimObjectData.mIsMoving = false;
                    // The database is checked only after cells and grid have settled, and only
                    // when the size check was asked to update it.
                    if (mAnimObjectData.mNeedUpdateDB) {
                        checkHotseatItemDataAndUpdateDB();
                    }
                }

                @Override
                public void onAnimationUpdate(float fraction, ValueAnimator animation) {
                    // Padding moves linearly from oldDistance to newDistance, and the empty-slot
                    // offset is twice the padding change so far; when the height changes by one
                    // cell the padding changes by half a cell, so the offset reaches about one
                    // cell. For example, old 150, new 100 and fraction 0.5 give padding 125 and
                    // offset |(-25) * 2| = 50.
                    int oldDistance = mAnimObjectData.mOldDistance;
                    int newDistance = mAnimObjectData.mNewDistance;
                    int padding = (int) ((1 - fraction) * oldDistance + fraction * newDistance);
                    int emptyPostionDistance =
                            Math.abs((int) ((newDistance - oldDistance) * fraction) * 2);
                    for (int i = 0; i < mAnimObjectData.mViews.length; i++) {
                        View child = mAnimObjectData.mViews[i];
                        if (child == null) continue;
                        CellLayoutLayoutParams lp =
                                (CellLayoutLayoutParams) child.getLayoutParams();
                        // Views at or after the empty row start one cell lower and rise by the
                        // offset, closing the gap; earlier views stay on their row.
                        if (i >= mAnimObjectData.mTargetCellY) {
                            lp.animY = mHotseat.getCellHeight() * (i + 1)
                                    - emptyPostionDistance;
                        } else {
                            lp.animY = mHotseat.getCellHeight() * i;
                        }
                    }
                    mAnimObjectData.mIsMoving = true;
                    mHotseat.setPadding(mCommonLeft, padding, mCommonRight, padding);
                }
            };
        }
    }

    /**
     * Resolves overlapping rows found by checkCellYAndPos, where posState marks rows taken. When
     * as many rows are taken as there are children nothing is done. With exactly one child short
     * of a row, the first free row is used: if it is not the last child row, sameView moves there;
     * otherwise every other view on or below sameView's row moves down one. With more than one
     * short, all children are renumbered in reverse child order.
     */
    private void dealHappenSameView(View sameView, boolean[] posState) {
        if (sameView == null) return;
        int posError = 0;
        for (int i = 0; i < posState.length; i++) {
            if (posState[i]) {
                posError++;
            }
        }

        if (posError == mShortcutsAndWidgets.getChildCount()) {
            return;
        }

        // For example, four children on rows 0, 1, 1 and 2 mark three rows and 4 - 3 = 1, so this
        // path runs; the first free row is 3, the last, so the view on row 2 moves to 3 and the
        // other view on row 1 moves to 2.
        boolean isLpError = mShortcutsAndWidgets.getChildCount() - posError == 1;
        if (isLpError) {
            ItemInfo itemInfo = (ItemInfo) sameView.getTag();
            int cellY = itemInfo.cellY;
            if (cellY >= 0) {
                int errorIndex = -1;
                int i = 0;
                for (; i < posState.length; i++) {
                    if (!posState[i]) {
                        errorIndex = i;
                        break;
                    }
                }
                if (errorIndex != mShortcutsAndWidgets.getChildCount() - 1) {
                    updateCellXYState(sameView, errorIndex);
                } else {
                    for (i = 0; i < mShortcutsAndWidgets.getChildCount(); i++) {
                        View v = mShortcutsAndWidgets.getChildAt(i);
                        if (v != null) {
                            ItemInfo childItemInfo = (ItemInfo) v.getTag();
                            if (childItemInfo != null) {
                                int viewY = childItemInfo.cellY;
                                if (viewY > cellY) {
                                    updateCellXYState(v, viewY + 1);
                                } else if (viewY == cellY && v != sameView) {
                                    updateCellXYState(v, viewY + 1);
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // Renumbers by child index in reverse: with three children, children 0, 1 and 2 get
            // rows 2, 1 and 0.
            int childCount = mShortcutsAndWidgets.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View v = mShortcutsAndWidgets.getChildAt(i);
                if (v != null) {
                    ItemInfo itemInfo = (ItemInfo) v.getTag();
                    if (itemInfo != null) {
                        updateCellXYState(v, childCount - i - 1);
                    }
                }
            }
        }

    }

    /**
     * Gives each non-null view its array index as cellY, so a packed array gets rows 0, 1, 2 and
     * so on.
     */
    public static void increaseViewCellY(HotseatLandscapeCenterLayoutHelper instance,
                                         View[] vies) {
        instance.updateViewCellYIncrease(vies);
    }

    private void updateViewCellYIncrease(View[] cellYs) {
        for (int count = 0; count < cellYs.length; count++) {
            View child = cellYs[count];
            if (child == null) continue;
            updateCellXYState(child, count);
        }
    }


    /**
     * Finds where a drag would land among childCount slots and whether it is close enough to an
     * icon to make a folder. Slot centers are the container's Y plus half-cell steps; the drag's Y
     * is added to the sorted list and its index, the number of centers above it, is the target
     * row. For example, 100 px cells, container Y 200 and three slots give centers 250, 350 and
     * 450; a drag at 380 lands at index 2.
     */
    private Pair<Boolean, Integer> getTargetCellYAndCanMergeFold(ShortcutAndWidgetContainer shortcutsAndWidgets,
                                                                 int childCount, DropTarget.DragObject d) {
        final float maxDistanceForFolderCreation =
                mLauncher.getWorkspace().getMaxDistanceForFolderCreation(null, null, null, true);
        final float dragViewY = getDragViewVisualCenterY(d);
        float[] hotseatIconsPos = new float[childCount];
        boolean canMergeFold = false;
        int targetIndex;
        List<Float> yPosition = new ArrayList<>();
        for (int i = 0; i < hotseatIconsPos.length; i++) {
            hotseatIconsPos[i] =
                    shortcutsAndWidgets.getY() +
                            mHotseat.getCellHeight() * (i * 2 + 1) / 2;
            yPosition.add(hotseatIconsPos[i]);
        }
        // The merge flag is set when the drag lies within the folder-creation distance of any slot
        // center.
        for (int i = 0; i < hotseatIconsPos.length; i++) {
            float position = hotseatIconsPos[i];
            if (position + maxDistanceForFolderCreation >= dragViewY &&
                    position - maxDistanceForFolderCreation <= dragViewY) {
                canMergeFold = true;
            }
        }
        yPosition.add(dragViewY);
        Collections.sort(yPosition);
        targetIndex = yPosition.indexOf(dragViewY);
        return new Pair<>(canMergeFold, targetIndex);
    }

    /**
     * Converts the drag view's visual center from the drop layout into hotseat coordinates, then
     * offsets the y value by the hotseat's Y.
     */
    private float getDragViewVisualCenterY(DropTarget.DragObject dragObject) {
        mDragViewVisualCenter = dragObject.getVisualCenter(mDragViewVisualCenter);
        mHotseat.mapPointFromDropLayout(mLauncher.getWorkspace(), mHotseat, mDragViewVisualCenter,
                mLauncher.getWorkspace().getTempXY());
        return mDragViewVisualCenter[1] + mHotseat.getY();
    }

    /**
     * Creates once the mode 3 callback, which closes the row left by a hotseat item dragged out
     * and shrinks the grid by one.
     */
    private void initTypeToOutAnimListener() {
        if (mTypeToOutAnimPositionCallBacks == null) {
            mTypeToOutAnimPositionCallBacks = new AnimPositionCallBacks() {

                AnimObject mAnimObjectData;

                @Override
                public void onAnimationStart() {
                    mAnimObjectData.mIsMoving = true;
                }

                @Override
                public boolean isMoving() {
                    return mAnimObjectData.mIsMoving;
                }

                @Override
                public void setAnimObjectData(AnimObject animObject) {
                    mAnimObjectData = animObject;
                    printAnimData(mAnimObjectData);
                }

                @Override
                public void onAnimationCancel() {
                    mAnimObjectData.mIsMoving = false;
                }

                @Override
                public void onAnimationEnd() {
                    // Gives consecutive rows to the remaining views in array order, puts the
                    // dragged item, if it is in the array, in the last slot, then shrinks the grid
                    // and recenters the container with a layout request.
                    int count = 0;
                    for (int i = 0; i < mAnimObjectData.mViews.length; i++) {
                        View child = mAnimObjectData.mViews[i];
                        if (child != null) {
                            ItemInfo info = (ItemInfo) child.getTag();
                            // Only first-column items are renumbered; views whose tag has no item
                            // info still pass this check.
                            if (info != null && info.cellX != 0) {
                                continue;
                            }
                            if (mAnimObjectData.mDragObject.dragInfo != info) {
                                updateCellYState(child, count);
                                count++;
                            } else {
                                updateCellYState(child, mAnimObjectData.mViews.length - 1);
                            }
                        }
                    }
                    // mChildCount still counts the dragged view, so the grid ends one row shorter.
                    applyGridSize(HotseatLandscapeCenterLayoutHelper.this, mAnimObjectData.mViews,
                            mAnimObjectData.mChildCount - 1);
                    updateShortcutsHeightPaddingAndRequestLayout(HotseatLandscapeCenterLayoutHelper.this,
                            mAnimObjectData.mShortWidgetTagetHeight);
                    mAnimObjectData.mIsMoving = false;
                }

                @Override
                public void onAnimationUpdate(float fraction, ValueAnimator animation) {
                    int oldDistance = mAnimObjectData.mOldDistance;
                    int newDistance = mAnimObjectData.mNewDistance;
                    int padding = (int) ((1 - fraction) * oldDistance + fraction * newDistance);
                    int emptyPostionDistance =
                            Math.abs((int) ((newDistance - oldDistance) * fraction) * 2);
                    for (int i = 0; i < mAnimObjectData.mViews.length; i++) {
                        View child = mAnimObjectData.mViews[i];
                        if (child == null) continue;
                        CellLayoutLayoutParams lp =
                                (CellLayoutLayoutParams) child.getLayoutParams();
                        // Views after the empty row rise by the offset to close it, views before
                        // it stay, and the empty row itself holds no view.
                        if (i > mAnimObjectData.mTargetCellY) {
                            lp.animY = mHotseat.getCellHeight() * i - emptyPostionDistance;
                        } else if (i < mAnimObjectData.mTargetCellY) {
                            lp.animY = mHotseat.getCellHeight() * i;
                        }
                    }
                    mAnimObjectData.mIsMoving = true;
                    mHotseat.setPadding(mCommonLeft, padding, mCommonRight, padding);
                    if (LogUtils.isLogOpen()) {
                        LogUtils.d("Hotseat", TAG, "onAnimationUpdate -- mDragModeType:"
                                + mDragModeType + ",emptyPostionDistance:" + emptyPostionDistance);
                    }
                }
            };
        }
    }

    /**
     * Creates once the mode 1 callback, which pushes views at or after the target row down one
     * cell to open a slot for an item from outside the hotseat.
     */
    private void initTypeToInAnimListener() {
        if (mTypeToInAnimPositionCallBacks == null) {
            mTypeToInAnimPositionCallBacks = new AnimPositionCallBacks() {

                AnimObject mAnimObjectData;

                @Override
                public void onAnimationStart() {
                    // Starting clears the done-end flag, so the end step below runs at most once
                    // per animation.
                    mAnimObjectData.mIsMoving = true;
                    mAnimObjectData.mIsCancel = false;
                    mAnimObjectData.mIsHasDoneEnd = false;
                }

                @Override
                public boolean isMoving() {
                    return mAnimObjectData.mIsMoving;
                }

                @Override
                public void setAnimObjectData(AnimObject animObject) {
                    mAnimObjectData = animObject;
                    printAnimData(mAnimObjectData);
                }

                // Does nothing, so the moving flag stays set after a cancel until onAnimationEnd
                // runs.
                @Override
                public void onAnimationCancel() {

                }

                @Override
                public void onAnimationEnd() {
                    // A second call before the next onAnimationStart returns here without touching
                    // cells.
                    if (mAnimObjectData.mIsHasDoneEnd) {
                        return;
                    }
                    mAnimObjectData.mIsHasDoneEnd = true;
                    // Walks rows 0..numHotseatIcons-1 skipping the target and hands them to the
                    // packed views in order, leaving the target row free. For example, target 1
                    // and views A, B, C give A row 0, B row 2 and C row 3.
                    int newViewsIndex = 0;
                    for (int i = 0; i < getNumHotseatIcons(); i++) {
                        if (i == mAnimObjectData.mTargetCellY) {
                            continue;
                        }
                        if (newViewsIndex >= mAnimObjectData.mViews.length) {
                            break;
                        }
                        View child = mAnimObjectData.mViews[newViewsIndex];
                        if (child != null) {
                            updateCellYState(child, i);
                        }
                        newViewsIndex++;
                    }
                    // One more row than the current children, for the incoming item.
                    applyGridSize(HotseatLandscapeCenterLayoutHelper.this, mAnimObjectData.mViews,
                            mAnimObjectData.mChildCount + 1);
                    updateShortcutsHeightPadding(HotseatLandscapeCenterLayoutHelper.this,
                            mAnimObjectData.mShortWidgetTagetHeight);
                    mAnimObjectData.mIsMoving = false;
                }

                @Override
                public void onAnimationUpdate(float fraction, ValueAnimator animation) {
                    int oldDistance = mAnimObjectData.mOldDistance;
                    int newDistance = mAnimObjectData.mNewDistance;
                    int padding = (int) ((1 - fraction) * oldDistance + fraction * newDistance);
                    int emptyPostionDistance =
                            Math.abs((int) ((newDistance - oldDistance) * fraction) * 2);
                    View child;
                    CellLayoutLayoutParams lp;
                    for (int i = 0; i < mAnimObjectData.mViews.length; i++) {
                        child = mAnimObjectData.mViews[i];
                        if (child == null) continue;
                        lp = (CellLayoutLayoutParams) child.getLayoutParams();
                        // Views at or after the target slide down by the growing offset, opening a
                        // one-cell gap at the target.
                        if (i >= mAnimObjectData.mTargetCellY) {
                            lp.animY = mHotseat.getCellHeight() * i + emptyPostionDistance;
                        } else {
                            lp.animY = mHotseat.getCellHeight() * i;
                        }
                    }
                    mHotseat.setPadding(mCommonLeft, padding, mCommonRight, padding);
                    mAnimObjectData.mIsMoving = true;
                    if (LogUtils.isLogOpen()) {
                        LogUtils.d("Hotseat", TAG, "onAnimationUpdate -- mDragModeType:" + mDragModeType + ",emptyPostionDistance:" + emptyPostionDistance);
                    }
                }
            };
        }
    }

    /**
     * Creates once the mode 2 callback, which closes the gap left when a foreign item leaves.
     */
    private void initTypeToInToOutAnimListener() {
        if (mTypeToInToOutAnimPositionCallBacks == null) {
            mTypeToInToOutAnimPositionCallBacks = new AnimPositionCallBacks() {

                AnimObject mAnimObjectData;

                @Override
                public void onAnimationStart() {
                    mAnimObjectData.mIsMoving = true;
                }

                @Override
                public boolean isMoving() {
                    return mAnimObjectData.mIsMoving;
                }

                @Override
                public void setAnimObjectData(AnimObject animObject) {
                    mAnimObjectData = animObject;
                    printAnimData(mAnimObjectData);
                }

                @Override
                public void onAnimationCancel() {

                }

                @Override
                public void onAnimationEnd() {
                    // Renumbers first-column views, and views without item info, to consecutive
                    // rows in array order, which is row order because the array is indexed by
                    // cellY, then sets the grid to the child count.
                    int lowPos = 0;
                    for (int i = 0; i < mAnimObjectData.mViews.length; i++) {
                        View child = mAnimObjectData.mViews[i];
                        if (child != null) {
                            ItemInfo info = (ItemInfo) child.getTag();
                            if (info == null || info.cellX == 0) {
                                updateCellYState(child, lowPos);
                                lowPos++;
                            }
                        }
                    }
                    applyGridSize(HotseatLandscapeCenterLayoutHelper.this, mAnimObjectData.mViews,
                            mAnimObjectData.mChildCount);
                    updateShortcutsHeightPadding(HotseatLandscapeCenterLayoutHelper.this,
                            mAnimObjectData.mShortWidgetTagetHeight);
                    mAnimObjectData.mIsMoving = false;
                }

                @Override
                public void onAnimationUpdate(float fraction, ValueAnimator animation) {
                    int oldDistance = mAnimObjectData.mOldDistance;
                    int newDistance = mAnimObjectData.mNewDistance;
                    int padding = (int) ((1 - fraction) * oldDistance + fraction * newDistance);
                    int emptyPostionDistance =
                            Math.abs((int) ((newDistance - oldDistance) * fraction) * 2);
                    for (int i = 0; i < mAnimObjectData.mViews.length; i++) {
                        View child = mAnimObjectData.mViews[i];
                        if (child == null) continue;
                        CellLayoutLayoutParams lp =
                                (CellLayoutLayoutParams) child.getLayoutParams();
                        // The array is indexed by row, so views at or after the gap slide up by
                        // the offset; empty rows are skipped.
                        if (i >= mAnimObjectData.mTargetCellY) {
                            lp.animY = mHotseat.getCellHeight() * i - emptyPostionDistance;
                        } else {
                            lp.animY = mHotseat.getCellHeight() * i;
                        }
                    }
                    mAnimObjectData.mIsMoving = true;
                    mHotseat.setPadding(mCommonLeft, padding, mCommonRight, padding);
                    if (LogUtils.isLogOpen()) {
                        LogUtils.d("Hotseat", TAG, "onAnimationUpdate -- mDragModeType:" + mDragModeType + ",emptyPostionDistance:" + emptyPostionDistance);
                    }
                }
            };
        }
    }

    /**
     * Creates once the mode 4 callback, which reopens a slot for a hotseat item dragged back in
     * and puts that item there when the animation ends.
     */
    private void initTypeToOutToInAnimListener() {
        if (mTypeToOutToInAnimPositionCallBacks == null) {
            mTypeToOutToInAnimPositionCallBacks = new AnimPositionCallBacks() {

                AnimObject mAnimObjectData;

                @Override
                public void onAnimationStart() {
                    mAnimObjectData.mIsMoving = true;
                    mAnimObjectData.mIsCancel = false;
                    mAnimObjectData.mIsHasDoneEnd = false;
                }

                @Override
                public boolean isMoving() {
                    return mAnimObjectData.mIsMoving;
                }

                @Override
                public void setAnimObjectData(AnimObject animObject) {
                    mAnimObjectData = animObject;
                    printAnimData(mAnimObjectData);
                }

                @Override
                public void onAnimationCancel() {

                }

                @Override
                public void onAnimationEnd() {
                    if (mAnimObjectData.mIsHasDoneEnd) {
                        return;
                    }
                    mAnimObjectData.mIsHasDoneEnd = true;
                    // Walks rows skipping the target and assigns them to the packed non-dragged
                    // views; the dragged view from the original array then gets the target row,
                    // and the dragged item's cellY is also set directly. For example, target 0 and
                    // other views A and B give A row 1 and B row 2, with the dragged item on row
                    // 0.
                    int newVieswIndex = 0;
                    for (int i = 0; i < mAnimObjectData.mViews.length; i++) {
                        if (i == mAnimObjectData.mTargetCellY) {
                            continue;
                        }
                        View child = mAnimObjectData.mViews[newVieswIndex];
                        if (child != null) {
                            ItemInfo info = (ItemInfo) child.getTag();
                            if (info != null && info.cellX != 0) {
                                continue;
                            }
                            if (info != mAnimObjectData.mDragObject.dragInfo) {
                                updateCellYState(child, i);
                                newVieswIndex++;
                            }
                        }
                    }
                    if (mAnimObjectData.mTargetCellY >= 0) {
                        ItemInfo dragInfo = mAnimObjectData.mDragObject.dragInfo;
                        for (int i = 0; i < mAnimObjectData.mOriginalView.length; i++) {
                            View child = mAnimObjectData.mOriginalView[i];
                            if (child == null) continue;
                            final ItemInfo info = (ItemInfo) child.getTag();
                            if (info != null && info.cellX != 0) {
                                continue;
                            }
                            if (dragInfo != null && info == dragInfo) {
                                updateCellYState(child, mAnimObjectData.mTargetCellY);
                                break;
                            }

                        }
                        if (dragInfo != null) {
                            dragInfo.cellY = mAnimObjectData.mTargetCellY;
                        }
                    }
                    applyGridSize(HotseatLandscapeCenterLayoutHelper.this, mAnimObjectData.mViews,
                            mAnimObjectData.mChildCount);
                    updateShortcutsHeightPadding(HotseatLandscapeCenterLayoutHelper.this,
                            mAnimObjectData.mShortWidgetTagetHeight);
                    mAnimObjectData.mIsMoving = false;
                }

                @Override
                public void onAnimationUpdate(float fraction, ValueAnimator animation) {
                    mAnimObjectData.mIsMoving = true;
                    int oldDistance = mAnimObjectData.mOldDistance;
                    int newDistance = mAnimObjectData.mNewDistance;
                    int padding = (int) ((1 - fraction) * oldDistance + fraction * newDistance);
                    int emptyPostionDistance =
                            Math.abs((int) ((newDistance - oldDistance) * fraction) * 2);
                    for (int i = 0; i < mAnimObjectData.mViews.length; i++) {
                        View child = mAnimObjectData.mViews[i];
                        if (child == null) continue;
                        // The dragged view is left where it is; only the others move to open its
                        // slot.
                        if ((ItemInfo) child.getTag() == mAnimObjectData.mDragObject.dragInfo) {
                            continue;
                        }
                        CellLayoutLayoutParams lp =
                                (CellLayoutLayoutParams) child.getLayoutParams();
                        // Views at or after the target slide down by the offset.
                        if (i >= mAnimObjectData.mTargetCellY) {
                            lp.animY = mHotseat.getCellHeight() * i + emptyPostionDistance;
                        } else {
                            lp.animY = mHotseat.getCellHeight() * i;
                        }
                    }
                    mHotseat.setPadding(mCommonLeft, padding, mCommonRight, padding);
                    if (LogUtils.isLogOpen()) {
                        LogUtils.d("Hotseat", TAG, "onAnimationUpdate -- mDragModeType:" + mDragModeType + ",emptyPostionDistance:" + emptyPostionDistance);
                    }
                }
            };
        }
    }

    /**
     * Handles a foreign item over the hotseat. Returns true while its animation runs or once a
     * resize has started. Returns false when nothing needs to change: the hotseat is already full,
     * the container is already within 6 px of one extra row, or the drag is within folder-creation
     * distance of an icon, in which case the grid is set back to the child count so no gap shows.
     */
    private boolean resetShortCutsLayoutHeightTypeToIn(DropTarget.DragObject d) {

        if (mTypeToInAnimPositionCallBacks != null && mTypeToInAnimPositionCallBacks.isMoving()) {
            return true;
        }

        int childCount = mShortcutsAndWidgets.getChildCount();
        int numShownHotseatIcons = getNumHotseatIcons();
        LogUtils.d(TAG, "resetShortCutsLayoutHeightTypeToIn -- mDragModeType" + mDragModeType + " numShownHotseatIcons: " + numShownHotseatIcons);

        // A full hotseat has no slot to open.
        if (numShownHotseatIcons == childCount) {
            return false;
        }

        // One row more than the current children, e.g. 3 children and 100 px cells give 400 px.
        int targetHeight = mHotseat.getCellHeight() * (childCount + 1);

        if (LogUtils.isLogOpen()) {
            LogUtils.d(TAG, "resetShortCutsLayoutHeightTypeToIn -- mDragModeType" + mDragModeType + " targetHeight: " + targetHeight + " ShortcutAndWidgetContainerHeight: " + mShortcutsAndWidgets.getHeight() + "getCellHeight: " + mHotseat.getCellHeight() + "childCount: " + childCount);
        }

        // An empty hotseat skips the animation: the container is resized to one cell at once when
        // off by 6 px or more, and the grid becomes one row.
        if (childCount == 0) {
            if (Math.abs(mShortcutsAndWidgets.getHeight() - targetHeight) >= 6) {
                updateShortcutsAndWidgetsHeightAndHotSeatPadding(targetHeight);
            }
            updateGridSize(null, 1);
            return true;
        }

        // With the gap already open, repeated drag-over events stop here.
        if (Math.abs(mShortcutsAndWidgets.getHeight() - targetHeight) < 6) {
            return false;
        }
        View[] originalViews = getOriginalViews(mShortcutsAndWidgets);
        printHotseatDataState(originalViews);

        Pair<Boolean, Integer> dd = getTargetCellYAndCanMergeFold(mShortcutsAndWidgets, childCount, d);
        boolean canMergeFold = dd.first;
        int targetCellY = dd.second;
        // Near an existing icon the gap is closed by setting the grid back to the child count, and
        // layout is requested only if the count changed.
        if (canMergeFold && !mWillEndDrag) {
            if (updateGridSize(originalViews, childCount)) {
                mHotseat.requestLayout();
            }
            return false;
        }
        if (targetCellY == -1) {
            return false;
        }
        View[] newViews = getViewsOrderByCellY(originalViews, numShownHotseatIcons, mShortcutsAndWidgets);
        printHotseatDataState(newViews);
        initTypeToInAnimListener();

        int hotSeatHeight = mHotseat.getBottom() - mHotseat.getTop();
        // Half the space left around the container, new from the target height and old from its
        // current height.
        int newDistance = (hotSeatHeight - targetHeight) / 2;
        int oldDistance = (hotSeatHeight - mShortcutsAndWidgets.getHeight()) / 2;
        mDragModeType = 1;

        if (mTypeToInAnimPositionCallBacks != null) {
            mTypeToInAnimPositionCallBacks.setAnimObjectData(buildAnimObject(childCount, originalViews, newViews, targetCellY, d, hotSeatHeight, newDistance, oldDistance, targetHeight));
        }
        // A completed or ending drag jumps straight to the end state instead of animating.
        if (d.dragComplete || mWillEndDrag) {
            if (mTypeToInAnimPositionCallBacks != null) {
                mTypeToInAnimPositionCallBacks.onAnimationEnd();
            }
        } else {
            animateHotseatPadding(mTypeToInAnimPositionCallBacks);
        }

        return true;
    }

    /**
     * Closes the gap opened for a foreign item that leaves. The empty row is searched in rows
     * 0..maxCellY, the last one if several; when rows are already packed the slot to close is the
     * row after the last child. Returns false when the container already matches the child count
     * or no gap is found, and true when empty, already animating or started.
     */
    private boolean resetShortCutsLayoutHeightTypeToInToOut(DropTarget.DragObject d) {

        if (mTypeToInToOutAnimPositionCallBacks != null && mTypeToInToOutAnimPositionCallBacks.isMoving()) {
            return true;
        }
        int childCount = mShortcutsAndWidgets.getChildCount();
        // Normal case.
        if (childCount == 0) {
            return true;
        }

        int hotseatCounts = getNumHotseatIcons();

        // Exactly the current children, without the slot that was opened for the item.
        int targetHeight = childCount * mHotseat.getCellHeight();
        LogUtils.d(TAG, "resetShortCutsLayoutHeightTypeToInToOut -- mDragModeType" + mDragModeType + " numShownHotseatIcons: " + hotseatCounts);

        if (Math.abs(mShortcutsAndWidgets.getHeight() - targetHeight) < 6) {
            return false;
        }
        View[] originalViews = getOriginalViews(mShortcutsAndWidgets);
        printHotseatDataState(originalViews);
        View[] sortedViews = new View[hotseatCounts];
        int maxCellY = getMaxCellY(mShortcutsAndWidgets);
        int insertCellYPosition = -1;
        for (int j = 0; j <= maxCellY; j++) {
            View v = getChildeViewByCellY(j, originalViews);
            if (v != null) {
                sortedViews[j] = v;
            } else {
                sortedViews[j] = null;
                insertCellYPosition = j;
            }
        }
        printHotseatDataState(sortedViews);

        // For example, 3 children on rows 0, 1 and 2 give maxCellY 2 = childCount - 1, so the slot
        // to close is row 3 below them.
        if (maxCellY == childCount - 1) {
            insertCellYPosition = childCount;
        }

        if (LogUtils.isLogOpen()) {
            LogUtils.d(TAG, "resetShortCutsLayoutHeightTypeToInToOut -- mDragModeType" + mDragModeType + " targetHeight: " + targetHeight + " ShortcutAndWidgetContainerHeight: " + mShortcutsAndWidgets.getHeight() + "getCellHeight: " + mHotseat.getCellHeight() + "childCount: " + childCount);
        }
        if (insertCellYPosition == -1) {
            return false;
        }
        initTypeToInToOutAnimListener();
        int hotSeatHeight = mHotseat.getBottom() - mHotseat.getTop();
        int newDistance = (hotSeatHeight - targetHeight) / 2;
        int oldDistance = (hotSeatHeight - mShortcutsAndWidgets.getHeight()) / 2;
        mDragModeType = 2;
        if (mTypeToInToOutAnimPositionCallBacks != null) {
            mTypeToInToOutAnimPositionCallBacks.setAnimObjectData(buildAnimObject(childCount, originalViews,
                    sortedViews, insertCellYPosition, d, hotSeatHeight, newDistance, oldDistance, targetHeight));
        }
        // Always animated, unlike the entering modes, and its animator is not kept for
        // finishAnimation.
        animateHotseatPadding(mTypeToInToOutAnimPositionCallBacks);
        return true;
    }

    /**
     * Shrinks the column by one when a hotseat item is dragged out. Does nothing once the drag is
     * ending or when the dragged item is the only child. The other views' rows are read from their
     * layout positions, the highest empty row below the child count becomes the slot to close, and
     * the grid ends one row shorter.
     */
    private boolean resetShortCutsLayoutHeightTypeToOut(DropTarget.DragObject d) {
        if (mTypeToOutAnimPositionCallBacks != null && mTypeToOutAnimPositionCallBacks.isMoving()) {
            return true;
        }
        if (mWillEndDrag) {
            return true;
        }
        int childCount = mShortcutsAndWidgets.getChildCount();
        if (childCount == 1) {
            return true;
        }
        int targetHeight = mHotseat.getCellHeight() * (childCount - 1);
        if (Math.abs(mShortcutsAndWidgets.getHeight() - targetHeight) < 6) {
            return false;
        }
        View[] originalViews = getOriginalViews(mShortcutsAndWidgets);
        printHotseatDataState(originalViews);
        Map<Integer, View> positionMaps = new HashMap<>();
        // The loop index is a child index; each view's row comes from rounding its layout y to
        // whole cells, e.g. y 160 with 100 px cells gives (160 + 50) / 100 = 2. The dragged item
        // is left out, so its row shows as empty.
        for (int cellY = 0; cellY < mShortcutsAndWidgets.getChildCount(); cellY++) {

            View child = mShortcutsAndWidgets.getChildAt(cellY);
            if (child == null) continue;
            if (child.getTag() != d.dragInfo) {
                CellLayoutLayoutParams lp = (CellLayoutLayoutParams) child.getLayoutParams();
                int newCellStartY = lp.y;
                int newCellY = (newCellStartY + mHotseat.getCellHeight() / 2) / mHotseat.getCellHeight();
                positionMaps.put(newCellY, child);
            }
        }
        int maxFillCellY = 0;
        for (int i = 0; i < childCount; i++) {
            View view = positionMaps.get(i);
            if (view != null) {
                maxFillCellY = i;
            }
        }
        // Sized to the shown icon count and indexed by row, with null where no view sits.
        View[] newViews = new View[getNumHotseatIcons()];

        for (int i = 0; i <= maxFillCellY; i++) {
            View view = positionMaps.get(i);
            if (view != null) {
                newViews[i] = positionMaps.get(i);
            }
        }
        int emptyHotSeatPosition = -1;
        for (int i = 0; i < childCount; i++) {
            if (positionMaps.get(i) == null) {
                emptyHotSeatPosition = i;
            }
        }
        // Without an empty row there is nothing to close.
        if (emptyHotSeatPosition == -1) {
            return false;
        }

        if (LogUtils.isLogOpen()) {
            LogUtils.d(TAG,
                    "resetShortCutsLayoutHeightTypeToOut -- mDragModeType"
                            + mDragModeType
                            + " targetHeight: "
                            + targetHeight
                            + " ShortcutAndWidgetContainerHeight: "
                            + mShortcutsAndWidgets.getHeight()
                            + "getCellHeight: "
                            + mHotseat.getCellHeight()
                            + "childCount: "
                            + childCount);
        }
        printHotseatDataState(newViews);
        initTypeToOutAnimListener();
        int hotSeatHeight = mHotseat.getBottom() - mHotseat.getTop();
        int newDistance = (hotSeatHeight - targetHeight) / 2;
        int oldDistance = (hotSeatHeight - mShortcutsAndWidgets.getHeight()) / 2;
        mDragModeType = 3;
        if (mTypeToOutAnimPositionCallBacks != null) {
            mTypeToOutAnimPositionCallBacks.setAnimObjectData(buildAnimObject(childCount, originalViews,
                    newViews, emptyHotSeatPosition, d, hotSeatHeight, newDistance, oldDistance, targetHeight));
        }
        animateHotseatPadding(mTypeToOutAnimPositionCallBacks);
        return true;
    }

    /**
     * Reopens a slot when a hotseat item dragged out comes back over the hotseat. childCount still
     * includes the dragged view, so the target height covers every child while the drop row is
     * chosen among the childCount - 1 slots of the others. As in mode 1, folder-distance drags and
     * heights already within 6 px return false, and completed or ending drags apply the end state
     * at once.
     */
    private boolean resetShortCutsLayoutHeightTypeToOutToIn(DropTarget.DragObject d) {

        if (mTypeToOutToInAnimPositionCallBacks != null && mTypeToOutToInAnimPositionCallBacks.isMoving()) {
            return true;
        }
        int childCount = mShortcutsAndWidgets.getChildCount();

        int targetHeight = childCount * mHotseat.getCellHeight();
        LogUtils.d(TAG, "resetShortCutsLayoutHeightTypeToOutToIn -- mDragModeType" + mDragModeType);

        if (Math.abs(mShortcutsAndWidgets.getHeight() - targetHeight) < 6) {
            return false;
        }

        View[] originalViews = getOriginalViews(mShortcutsAndWidgets);
        printHotseatDataState(originalViews);

        Pair<Boolean, Integer> dd =
                getTargetCellYAndCanMergeFold(mShortcutsAndWidgets, childCount - 1, d);
        boolean canMergeFold = dd.first;
        int targetCellY = dd.second;
        if (canMergeFold && !mWillEndDrag) {
            return false;
        }
        if (targetCellY == -1) {
            return false;
        }
        if (LogUtils.isLogOpen()) {
            LogUtils.d(TAG, "resetShortCutsLayoutHeightTypeToOutToIn -- mDragModeType" + mDragModeType + " targetHeight: " + targetHeight + " ShortcutAndWidgetContainerHeight: " + mShortcutsAndWidgets.getHeight() + "getCellHeight: " + mHotseat.getCellHeight() + "childCount: " + childCount);
        }
        // Packs the other views in row order; the callback reinserts the dragged view at the
        // target row.
        View[] newViews = getViewsOrderByCellYWithoutDragObject(originalViews, childCount, mShortcutsAndWidgets, d);
        printHotseatDataState(newViews);

        initTypeToOutToInAnimListener();
        int hotSeatHeight = mHotseat.getBottom() - mHotseat.getTop();
        int newDistance = (hotSeatHeight - targetHeight) / 2;
        int oldDistance = (hotSeatHeight - mShortcutsAndWidgets.getHeight()) / 2;
        mDragModeType = 4;
        if (mTypeToOutToInAnimPositionCallBacks != null) {
            mTypeToOutToInAnimPositionCallBacks.setAnimObjectData(buildAnimObject(childCount, originalViews,
                    newViews, targetCellY, d, hotSeatHeight, newDistance, oldDistance, targetHeight));
        }
        if (d.dragComplete || mWillEndDrag) {
            if (mTypeToOutToInAnimPositionCallBacks != null) {
                mTypeToOutToInAnimPositionCallBacks.onAnimationEnd();
            }
        } else {
            animateHotseatPadding(mTypeToOutToInAnimPositionCallBacks);
        }
        return true;
    }

    /**
     * Bundles what a callback needs: mTargetCellY is the row being opened or closed, the two
     * distances are the start and end vertical padding, and shortcutAndWidgetContainerHeight is
     * the container height applied at the end.
     */
    private AnimPositionCallBacks.AnimObject buildAnimObject(int childCount,
                                                             View[] originalView, View[] views,
                                                             int targetCellY,
                                                             DropTarget.DragObject d,
                                                             int hotSeatHeight, int newDistance,
                                                             int oldDistance,
                                                             int shortcutAndWidgetContainerHeight,
                                                             boolean needUpdateDB) {
        return new AnimPositionCallBacks.AnimObject.BuildAttributes()
                .setChildCount(childCount)
                .setOriginalView(originalView)
                .setViews(views)
                .setTargetCellY(targetCellY)
                .setDragObject(d)
                .setHotseatHeight(hotSeatHeight)
                .setNewDistance(newDistance)
                .setOldDistance(oldDistance)
                .setUpdateDB(needUpdateDB)
                .setShortWidgetTagetHeight(shortcutAndWidgetContainerHeight)
                .build();
    }
    /**
     * Same without a database update; only checkSize passes updateDB through.
     */
    private AnimPositionCallBacks.AnimObject buildAnimObject(int childCount,
                                                             View[] originalView, View[] views,
                                                             int targetCellY,
                                                             DropTarget.DragObject d,
                                                             int hotSeatHeight, int newDistance,
                                                             int oldDistance,
                                                             int shortcutAndWidgetContainerHeight) {
        return buildAnimObject(childCount, originalView, views, targetCellY,
                d, hotSeatHeight, newDistance, oldDistance,
                shortcutAndWidgetContainerHeight, false);
    }

    /*
     * Callbacks from {@link DropTarget}
     */
    @Override
    public void onDragExit(DropTarget.DragObject d) {
        // The collapse depends on the item's origin: a foreign item leaving ends any entering
        // animation and closes its gap, a hotseat item leaving closes its own slot, and nothing
        // changes when isPointInSelfOverHotseat reports true.
        boolean isHotseat = isPointInSelfOverHotseat(d);
        boolean isHoseatView = isDragViewOfHotseat(d);
        if (LogUtils.isLogOpen()) {
            LogUtils.d(TAG, "onDragExit,isHotSeat=" + isHotseat + ", isHotSeatView=" + isHoseatView);
        }
        if (!isHoseatView && !isHotseat) {
            // finishAnimation sets mWillEndDrag and stops a running mode 1 or mode 4 animation
            // before the collapse is computed.
            finishAnimation();
            resetShortCutsLayoutHeightTypeToInToOut(d);
        } else if (isHoseatView && !isHotseat) {
            resetShortCutsLayoutHeightTypeToOut(d);
        }
    }

    @Override
    public boolean onDragEnter(DropTarget.DragObject d) {
        LogUtils.d(TAG, "onDragEnter");
        // Entering is handled as the first drag-over event, after span sizes are reset.
        resetSpanXYForVariableSizeHostView(d);
        return onDragOver(d);
    }

    @Override
    public boolean onDragOver(DropTarget.DragObject d) {
        LogUtils.d(TAG, "onDragOver");
        // Both flags are set on every event, so a drag that only hovered still gets the repair
        // pass in onDragEnd.
        mIsDragging = true;
        mHasDragOverHotseat = true;
        // Foreign items open a new slot (mode 1); hotseat items reopen their own (mode 4).
        if (!isDragViewOfHotseat(d)) {
            return resetShortCutsLayoutHeightTypeToIn(d);
        }
        return resetShortCutsLayoutHeightTypeToOutToIn(d);
    }

    @Override
    public void onDragEnd(boolean forceEnd) {
        // Force run onDragEnd action.
        if (isMoving() && !forceEnd) {
            // While an animation runs, ending is deferred by setting mNeedForceRunOnDragEnd; a
            // later call with forceEnd true gets past this check.
            mNeedForceRunOnDragEnd = true;
            LogUtils.d("Drag", TAG, "onDragEnd : return!");
            return;
        }

        // The end flag and the stored animator are cleared before deciding whether any repair is
        // needed.
        mWillEndDrag = false;
        mValueAnimator = null;
        mNeedForceRunOnDragEnd = false;
        if (!mHasDragOverHotseat) {
            mIsDragging = false;
            return;
        }
        LogUtils.d("Drag", TAG, "onDragEnd -- orderIconsFree:  " + LayoutUtilsManager.getLayoutUtils().orderIconsFree());

        mHasDragOverHotseat = false;
        printDBHotseatData();
        // Rederives rows and size with animation and has the result checked against the database.
        dealErrorState(true, true);
        mDragModeType = -1;
        mIsDragging = false;
        mDropTarget = null;

    }

    public boolean isDragging() {
        return mIsDragging;
    }

    @Override
    public void initDragState(DropTarget.DragObject d) {
        if (d != null) {
            LogUtils.d("Drag", TAG, "initDragState: " + d.dragInfo);
        }
        // Starts the drag as if it had already passed over the hotseat, so onDragEnd runs the
        // repair pass even without a drag-over event.
        mIsDragging = true;
        mWillEndDrag = false;
        mDragModeType = -1;
        mHasDragOverHotseat = true;
        mDropTarget = d;
        checkHotseatHeightAndWidth();
        printHotseatDataState(mShortcutsAndWidgets);
    }

    @Override
    public boolean canCheckErrorState() {
        // Repairs wait until no animation, drag or workspace load is in progress.
        if (isMoving() || mIsDragging || mLauncher.isWorkspaceLoading()) {
            return false;
        }
        return true;
    }

    /**
     * Takes each child's row from its layout y, rounded to the nearest cell: mismatched cellY
     * values are rewritten, rows at or beyond the shown icon count are moved to the first free
     * rows, and a second view on an already taken row is recorded for dealHappenSameView. Returns
     * true when anything changed, after setting the grid and padding to the child count.
     */
    public boolean checkCellYAndPos() {
        if (mShortcutsAndWidgets == null) return false;
        int childCount = mShortcutsAndWidgets.getChildCount();
        // Normal case.
        if (childCount == 0) {
            return false;
        }

        int cellHeight = mHotseat.getCellHeight();

        // A zero cell height would divide by zero in the row rounding below.
        if (cellHeight == 0) {
            return false;
        }
        int targetHeight = cellHeight * childCount;
        int numHotseatIcons = getNumHotseatIcons();
        boolean[] posState = new boolean[numHotseatIcons];
        printHotseatDataState(mShortcutsAndWidgets, "checkCellYAndPos");
        boolean isHappenNoEquals;

        isHappenNoEquals = false;
        // Check cellY and sortedViews
        View sameViewPos = null;
        List<View> lpError = new ArrayList<>();

        for (int i = 0; i < childCount; i++) {
            View child = mShortcutsAndWidgets.getChildAt(i);
            if (child == null) {
                continue;
            }
            ItemInfo itemInfo = (ItemInfo) child.getTag();
            CellLayoutLayoutParams lp2 = (CellLayoutLayoutParams) child.getLayoutParams();
            int newCellStartY = lp2.y;
            // For example, y 240 with 100 px cells gives (240 + 50) / 100 = row 2.
            int newCellY = (newCellStartY + cellHeight / 2) / cellHeight;
            if (newCellY >= numHotseatIcons) {
                lpError.add(child);
                continue;
            }
            if (newCellY != lp2.cellY ||
                    newCellY != itemInfo.cellY) {
                updateCellXYState(child, newCellY);
                isHappenNoEquals = true;
            }
            // Only the last duplicate found is kept for dealHappenSameView.
            if (posState[newCellY]) {
                sameViewPos = child;
            }
            posState[newCellY] = true;
        }
        boolean happenLpError = false;
        if (lpError.size() > 0) {
            // Out-of-range views fill free rows from the top in the order found; any left over
            // once free rows run out keep their cellY.
            for (int i = 0, lpIndex = 0; i < posState.length && lpIndex < lpError.size(); i++) {
                if (!posState[i]) {
                    posState[i] = true;
                    updateCellXYState(lpError.get(lpIndex), i);
                    LogUtils.d(TAG, "checkCellYAndPos lpError: " + lpError.get(lpIndex));
                    lpIndex++;
                }
            }
            happenLpError = true;
        }

        StringBuilder posStateStr = new StringBuilder();
        for (int i = 0; i < posState.length; i++) {
            posStateStr.append(" ");
            posStateStr.append(posState[i]);
        }
        LogUtils.d(TAG, "checkCellYAndPos -- isHappenNoEquals: " + isHappenNoEquals + " sameView is null: " + (sameViewPos == null) + " getChildCount: " + mShortcutsAndWidgets.getChildCount() + "posState: " + posStateStr);

        if (sameViewPos != null) {
            ItemInfo itemInfo = (ItemInfo) sameViewPos.getTag();
            if (itemInfo != null) {
                LogUtils.d(TAG, "checkCellYAndPos -- isHappenNoEquals:" + "title: " + itemInfo.title + " container: " + itemInfo.container + " id: " + " " + itemInfo.id + "screenId: " + itemInfo.screenId + " XY: " + itemInfo.cellX + itemInfo.cellY + " happenLpError: " + happenLpError);
            }
        }

        // Any change ends with the grid set to the child count and the container recentered on the
        // next layout pass.
        if (isHappenNoEquals || sameViewPos != null || happenLpError) {
            printHotseatDataState(mShortcutsAndWidgets, "checkCellYAndPos - dealHappenSameView - start.");
            dealHappenSameView(sameViewPos, posState);
            printHotseatDataState(mShortcutsAndWidgets, "checkCellYAndPos - dealHappenSameView - end.");
            updateGridSize(getOriginalViews(mShortcutsAndWidgets), childCount);
            updateShortcutsAndWidgetsHeightAndHotSeatPadding(targetHeight, true);
            return true;
        }

        return false;
    }

    /**
     * Brings container height and rows in line with the child count. A matching height with a gap
     * between rows is applied without animation; a matching height without a gap changes nothing
     * and returns false. The shared callback is loaded with the views packed by row and the empty
     * row from getEmptyCellXYInShortcutsAndWidgets, then animated or ended at once. Returns true
     * when a change was started or applied.
     */
    public boolean checkSize(boolean animate, boolean updateDB) {
        if (mShortcutsAndWidgets == null) return false;
        ShortcutAndWidgetContainer shortcutsAndWidgets = mShortcutsAndWidgets;
        int childCount = shortcutsAndWidgets.getChildCount();
        // Normal case.
        if (childCount == 0) {
            return false;
        }
        // For example, 4 children and 100 px cells give 400 px.
        int targetHeight = childCount * mHotseat.getCellHeight();
        // Heights within 6 are treated as equal.
        if (Math.abs(shortcutsAndWidgets.getHeight() - targetHeight) < 6) {
            if (checkSameSizeButNoIncrease(mShortcutsAndWidgets)) {
                animate = false;
            } else {
                return false;
            }
        }
        LogUtils.d(TAG, "checkSize : ShortcutAndWidgetContainer Height: " + shortcutsAndWidgets.getHeight() + " targetHeight: " + targetHeight + " childCount: " + childCount + " needAnim: " + animate);
        View[] originalViews = getOriginalViews(shortcutsAndWidgets);
        View[] sortedViews = getViewsOrderByCellY(originalViews, getNumHotseatIcons(), shortcutsAndWidgets);
        commonAnimPositionCallBacks();
        int hotSeatHeight = mHotseat.getBottom() - mHotseat.getTop();
        int newDistance = (hotSeatHeight - targetHeight) / 2;
        int oldDistance = (hotSeatHeight - shortcutsAndWidgets.getHeight()) / 2;
        int emptyCellYPos = getEmptyCellXYInShortcutsAndWidgets(mShortcutsAndWidgets);
        // No drag object is passed; updateDB decides whether the callback's end step checks the
        // database.
        mCheckSizeAnimCallBacks.setAnimObjectData(buildAnimObject(childCount, originalViews, sortedViews,
                emptyCellYPos, null, hotSeatHeight, newDistance, oldDistance,
                targetHeight, updateDB));
        if (animate) {
            animateHotseatPadding(mCheckSizeAnimCallBacks);
        } else {
            mCheckSizeAnimCallBacks.onAnimationEnd();
        }
        return true;
    }

    public void dealErrorState(boolean animate, boolean updateDB) {
        // Row repair runs before the size check. When a database update is wanted but checkSize
        // changed nothing, the database is checked here; otherwise the size callback's end step
        // does it.
        checkCellYAndPos();
        boolean result = checkSize(animate, updateDB);
        if (updateDB && !result) {
            checkHotseatItemDataAndUpdateDB();
        }
    }

    @Override
    public ValueAnimator animateHotseatPadding(AnimPositionCallBacks animObject) {
        // Keeps the animator only for mode 1 and mode 4 animations, the two finishAnimation can
        // cancel; other animators are returned but not stored.
        ValueAnimator valueAnimator = super.animateHotseatPadding(animObject);
        if (animObject == mTypeToInAnimPositionCallBacks
                && mDragModeType == 1) {
            mValueAnimator = valueAnimator;
        }

        if (animObject == mTypeToOutToInAnimPositionCallBacks
                && mDragModeType == 4) {
            mValueAnimator = valueAnimator;
        }
        return valueAnimator;
    }

    @Override
    public void updateCommonPadding(Rect workspacePadding) {
        if (workspacePadding == null) return;
        if (LogUtils.isLogOpen()) {
            LogUtils.d(TAG, "updateCommonPadding -- mDragModeType: " + mDragModeType + " mCommonLeft: " + mCommonLeft + " mCommonRight: " + mCommonRight + " rect.left: " + workspacePadding.left + " rect.right: " + workspacePadding.right);
        }
        // The new values take effect from the next padding change; current padding is not
        // reapplied here.
        mCommonLeft = workspacePadding.left;
        mCommonRight = workspacePadding.right;
    }

    public void finishAnimation() {
        // Marks the drag as ending and stops a running mode 1 or mode 4 animation: the stored
        // animator is cancelled if there is one, otherwise the end step runs directly so cells and
        // grid still reach their final state. Other modes are left running.
        mWillEndDrag = true;

        if (mTypeToInAnimPositionCallBacks != null &&
                mTypeToInAnimPositionCallBacks.isMoving()) {

            if (mValueAnimator != null) {
                mValueAnimator.cancel();
                mValueAnimator = null;
            } else {
                mTypeToInAnimPositionCallBacks.onAnimationEnd();
            }
        }

        if (mTypeToOutToInAnimPositionCallBacks != null &&
                mTypeToOutToInAnimPositionCallBacks.isMoving()) {

            if (mValueAnimator != null) {
                mValueAnimator.cancel();
                mValueAnimator = null;
            } else {
                mTypeToOutToInAnimPositionCallBacks.onAnimationEnd();
            }
        }
    }

    @Override
    public void resetLayout() {
        LogUtils.d(TAG, "resetLayout");
        // Only the occupancy caches are refreshed, and only if the shown icon count changed.
        initGridOccupancyArray();
    }

    public boolean isMoving() {

        // True while any of the five callbacks is mid-animation; callbacks not yet created count
        // as idle.
        if (mTypeToInAnimPositionCallBacks != null && mTypeToInAnimPositionCallBacks.isMoving()) {
            LogUtils.d(TAG, "mTypeToInAnimPositionCallBacks isMoving");
            return true;
        }
        if (mTypeToInToOutAnimPositionCallBacks != null && mTypeToInToOutAnimPositionCallBacks.isMoving()) {
            LogUtils.d(TAG, "mTypeToInToOutAnimPositionCallBacks isMoving");
            return true;
        }
        if (mTypeToOutAnimPositionCallBacks != null && mTypeToOutAnimPositionCallBacks.isMoving()) {
            LogUtils.d(TAG, "mTypeToOutAnimPositionCallBacks isMoving");
            return true;
        }
        if (mTypeToOutToInAnimPositionCallBacks != null && mTypeToOutToInAnimPositionCallBacks.isMoving()) {
            LogUtils.d(TAG, "mTypeToOutToInAnimPositionCallBacks isMoving");
            return true;
        }
        if (mCheckSizeAnimCallBacks != null && mCheckSizeAnimCallBacks.isMoving()) {
            LogUtils.d(TAG, "mCheckSizeAnimCallBacks isMoving");
            return true;
        }
        LogUtils.d(TAG, "isMoving : false");
        return false;
    }
}
