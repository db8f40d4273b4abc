/*
 * Keeps a one-column, vertical hotseat centred while icons are dragged into it, out of it or back
 * into it. It does this by animating equal top and bottom padding so the icon container is as tall
 * as its rows. Drag callbacks choose one of four reset paths: an outside item entering or leaving,
 * or a hotseat item leaving or returning. Each path records a drag mode, builds an AnimObject
 * (sorted views, a target row, old and new padding) and hands it to a lazily created listener.
 * Listener updates interpolate the padding and slide rows past the target; listener ends renumber
 * cellY, resize the occupancy grid and set the final padding. After a drag, dealErrorState repairs
 * inconsistent rows and settles the height.
 */
package com.android.launcher3.hotseat;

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

public class HotseatLandscapeCenterLayoutHelper extends HotseatCenterLayoutHelper {
    private static final String TAG = "HotseatLandscapeCenterLayoutHelper";
    /**
     * Left and right padding reapplied on every padding change, since only top and bottom are
     * animated; they start as the hotseat's own padding and are replaced by updateCommonPadding.
     */
    private int mCommonLeft;
    private int mCommonRight;

    /**
     * Reused two-element buffer for the drag view's visual centre, overwritten on every call to
     * getDragViewVisualCenterY.
     */
    private float[] mDragViewVisualCenter;
    /**
     * Set when a drag starts or passes over the hotseat; onDragEnd runs the repair pass only when
     * it is set, and clears it afterwards.
     */
    private boolean mHasDragOverHotseat;
    /**
     * True from initDragState or onDragOver until onDragEnd completes; canCheckErrorState refuses
     * to run error checks while it is set.
     */
    private boolean mIsDragging;
    /**
     * Cache of occupancy grids where index n-1 holds a grid one column wide and n rows tall;
     * rebuilt only when the shown icon count changes. mTmpOccupieds mirrors it with a second,
     * separate grid per size.
     */
    private GridOccupancy[] mOccupieds;
    /**
     * Shown icon count the caches were built for; it starts at 0, so the first
     * initGridOccupancyArray call builds the caches whenever the configured count is non-zero.
     */
    private int mPreNumHotseatIcons;
    private GridOccupancy[] mTmpOccupieds;
    /**
     * Lazily created listeners, one per drag mode. Each keeps its own AnimObject and moving flag,
     * which isMoving, finishAnimation and the reset methods consult.
     */
    private AnimPositionCallBacks mTypeToInAnimPositionCallBacks;
    private AnimPositionCallBacks mTypeToInToOutAnimPositionCallBacks;
    private AnimPositionCallBacks mTypeToOutAnimPositionCallBacks;
    private AnimPositionCallBacks mTypeToOutToInAnimPositionCallBacks;
    /**
     * Set by finishAnimation. While set, the to-in and out-to-in resets open their slot even near
     * a folder target and apply the end state at once instead of animating, and the to-out reset
     * does nothing. Cleared by onDragEnd and initDragState.
     */
    private boolean mWillEndDrag;

    /**
     * Captures the hotseat's current left and right padding for later padding updates and builds
     * the occupancy caches; mPreNumHotseatIcons is still 0 here, so the caches are built for any
     * non-zero shown count.
     */
    public HotseatLandscapeCenterLayoutHelper(Context launcher, OplusHotseat hotseat) {
        super(launcher, hotseat);
        this.mWillEndDrag = false;
        this.mIsDragging = false;
        this.mHasDragOverHotseat = false;
        this.mDragViewVisualCenter = new float[2];
        this.mCommonLeft = this.mHotseat.getPaddingLeft();
        this.mCommonRight = this.mHotseat.getPaddingRight();
        initGridOccupancyArray();
    }

    /**
     * Rebuilds both caches only when the shown icon count differs from mPreNumHotseatIcons, so
     * repeated calls from resetLayout cost nothing otherwise. Each slot i gets fresh grids of i +
     * 1 rows; a count of 4 gives grids of 1, 2, 3 and 4 rows.
     */
    private void initGridOccupancyArray() {
        InvariantDeviceProfile idp = this.mLauncher.getDeviceProfile().config().getInv();
        int currentNumHotseatIcons = this.mPreNumHotseatIcons;
        int numShownHotseatIcons = idp.numShownHotseatIcons;
        if (currentNumHotseatIcons != numShownHotseatIcons) {
            this.mPreNumHotseatIcons = numShownHotseatIcons;
            this.mOccupieds = new GridOccupancy[this.mPreNumHotseatIcons];
            this.mTmpOccupieds = new GridOccupancy[this.mPreNumHotseatIcons];
            int numHotseatIcons = this.mOccupieds.length;
            for (int i = 0; i < idp.numShownHotseatIcons && i < numHotseatIcons; i++) {
                this.mOccupieds[i] = new GridOccupancy(1, i + 1);
                this.mTmpOccupieds[i] = new GridOccupancy(1, i + 1);
            }
        }
    }

    /**
     * Resizes the hotseat to one column of newNumHotseatIcons rows, marking every given view's
     * cells in both occupancy grids, and returns true when it did. The grid is applied without a
     * layout request, so callers that need a relayout request it themselves, as
     * resetShortCutsLayoutHeightTypeToIn does on a true result.
     */
    @Override // com.android.launcher3.hotseat.HotseatCenterLayoutHelper
    public boolean updateGridSize(View[] originalView, int newNumHotseatIcons, boolean forceUpdate) {
        // Unless forced, an unchanged row count or a count of zero leaves the grid alone and
        // returns false.
        if (!forceUpdate && (this.mHotseat.getCountY() == newNumHotseatIcons || newNumHotseatIcons == 0)) {
            return false;
        }
        GridOccupancy occupied = null;
        GridOccupancy tmpOccupied = null;
        // Counts below the cache length reuse and clear the cached grids; for 3 rows and a cache
        // of 5, index 2 is used. Counts at or above the cache length get newly allocated grids.
        if (newNumHotseatIcons >= this.mOccupieds.length) {
            occupied = new GridOccupancy(1, newNumHotseatIcons);
            tmpOccupied = new GridOccupancy(1, newNumHotseatIcons);
        } else {
            occupied = this.mOccupieds[newNumHotseatIcons - 1];
            tmpOccupied = this.mTmpOccupieds[newNumHotseatIcons - 1];
            occupied.clear();
            tmpOccupied.clear();
        }
        // A null view array yields empty grids, as used for the single row opened in an empty
        // hotseat.
        if (originalView != null) {
            for (int i = 0; i < originalView.length; i++) {
                if (originalView[i] != null) {
                    ItemInfo info = (ItemInfo) originalView[i].getTag();
                    // Clamps cellX into the grid width so an item with a stale column still marks
                    // a cell; with one column every item is marked in column 0.
                    int cellX = Math.min(info.getCellX(), this.mHotseat.getCountX() - 1);
                    occupied.markCells(cellX, info.getCellY(), info.getSpanX(), info.getSpanY(), true);
                    tmpOccupied.markCells(cellX, info.getCellY(), info.getSpanX(), info.getSpanY(), true);
                }
            }
        }
        printHotseatDataState(originalView);
        printGridOccupancy(occupied);
        printGridOccupancy(tmpOccupied);
        updateScreenState(newNumHotseatIcons);
        this.mHotseat.updateGridSizeWithoutRequestLayout(1, newNumHotseatIcons, occupied, tmpOccupied);
        return true;
    }

    /**
     * Returns the base animator, but keeps it in mValueAnimator only for the to-in listener in
     * mode 1 and the out-to-in listener in mode 4. Those are the two animations finishAnimation
     * can cancel through that field.
     */
    @Override // com.android.launcher3.hotseat.HotseatCenterLayoutHelper
    public ValueAnimator animateHotseatPadding(AnimPositionCallBacks animPositionCallBacks) {
        ValueAnimator valueAnimator = super.animateHotseatPadding(animPositionCallBacks);
        if (animPositionCallBacks == this.mTypeToInAnimPositionCallBacks && this.mDragModeType == 1) {
            this.mValueAnimator = valueAnimator;
        }
        if (animPositionCallBacks == this.mTypeToOutToInAnimPositionCallBacks && this.mDragModeType == 4) {
            this.mValueAnimator = valueAnimator;
        }
        return valueAnimator;
    }

    /**
     * Gives each non-null view the row equal to its array index, so null entries leave empty rows;
     * the size-check listener calls it on a compacted array, which numbers rows from 0 without
     * gaps.
     */
    private void updateViewCellYIncrease(View[] views) {
        for (int i = 0; i < views.length; i++) {
            View view = views[i];
            if (view != null) {
                updateCellXYState(view, i);
            }
        }
    }

    /**
     * Applies the new padding and places the container directly instead of requesting a layout.
     */
    private void updateShortcutsAndWidgetsHeightAndHotSeatPadding(int targetHeight) {
        updateShortcutsAndWidgetsHeightAndHotSeatPadding(targetHeight, false);
    }

    /**
     * Centres a container of height targetHeight by splitting the leftover hotseat height into
     * equal top and bottom padding, holding 2 pixels back. For a 1000 pixel hotseat and 3 rows of
     * 200, the padding is (1000 - 602) / 2 = 199. Left and right keep the common values.
     */
    private void updateShortcutsAndWidgetsHeightAndHotSeatPadding(int targetHeight, boolean update) {
        int maxHeight = this.mHotseat.getBottom() - this.mHotseat.getTop();
        int padding = (maxHeight - (targetHeight + 2)) / 2;
        this.mHotseat.setPadding(this.mCommonLeft, padding, this.mCommonRight, padding);
        if (update) {
            // With update set, the container is remeasured through a normal layout pass; the
            // to-out listener and checkCellYAndPos use this form.
            this.mShortcutsAndWidgets.requestLayout();
        } else {
            // Without requesting a layout, the container is placed directly at the hotseat's y
            // plus the new top padding, with height targetHeight, so the change shows in the same
            // frame.
            this.mShortcutsAndWidgets.layout(this.mShortcutsAndWidgets.getLeft(), ((int) this.mHotseat.getY()) + padding, this.mShortcutsAndWidgets.getRight(), ((int) this.mHotseat.getY()) + padding + targetHeight);
        }
    }

    /**
     * Listener for mode 2, where an outside item leaves after a slot was opened for it. The
     * padding grows towards the new value while rows at or after the empty slot move up, closing
     * the gap. Unlike the to-in and out-to-in listeners it has no once-only end guard, and its
     * cancel does nothing.
     */
    private class TypeToInToOutAnimatorListener implements AnimPositionCallBacks {
        AnimPositionCallBacks.AnimObject mAnimObjectData;

        private TypeToInToOutAnimatorListener() {
        }

        @Override // com.android.launcher3.hotseat.HotseatCenterLayoutHelper.AnimPositionCallBacks
        public void setAnimObjectData(AnimPositionCallBacks.AnimObject animObjectData) {
            this.mAnimObjectData = animObjectData;
            HotseatLandscapeCenterLayoutHelper.this.printAnimData(this.mAnimObjectData);
        }

        @Override // com.android.launcher3.hotseat.HotseatCenterLayoutHelper.AnimPositionCallBacks
        public void onAnimationStart() {
            this.mAnimObjectData.mIsMoving = true;
        }

        @Override // com.android.launcher3.hotseat.HotseatCenterLayoutHelper.AnimPositionCallBacks
        public void onAnimationUpdate(float fraction, ValueAnimator valueAnimator) {
            // Padding moves linearly from mOldDistance to mNewDistance. The container height
            // changes by twice the padding change, so emptyPostionDistance doubles it: for old
            // 300, new 400 and fraction 0.5, the padding is 350 and rows shift by 100. When the
            // heights differ by one cell, the shift ends near one cell height.
            int newHotseatPadding = (int) ((((float) this.mAnimObjectData.mOldDistance) * (1.0f - fraction)) + (((float) this.mAnimObjectData.mNewDistance) * fraction));
            int emptyPostionDistance = Math.abs(((int) (((float) (this.mAnimObjectData.mNewDistance - this.mAnimObjectData.mOldDistance)) * fraction)) * 2);
            for (int i = 0; i < this.mAnimObjectData.mViews.length; i++) {
                View view = this.mAnimObjectData.mViews[i];
                if (view != null) {
                    CellLayoutLayoutParams lp = (CellLayoutLayoutParams) view.getLayoutParams();
                    // Only animY is written during the animation; cellY is renumbered in
                    // onAnimationEnd. Rows before the target stay at their plain cell position.
                    if (i >= this.mAnimObjectData.mTargetCellY) {
                        lp.animY = (HotseatLandscapeCenterLayoutHelper.this.mHotseat.getCellHeight() * i) - emptyPostionDistance;
                    } else {
                        lp.animY = HotseatLandscapeCenterLayoutHelper.this.mHotseat.getCellHeight() * i;
                    }
                }
            }
            this.mAnimObjectData.mIsMoving = true;
            HotseatLandscapeCenterLayoutHelper.this.mHotseat.setPadding(HotseatLandscapeCenterLayoutHelper.this.mCommonLeft, newHotseatPadding, HotseatLandscapeCenterLayoutHelper.this.mCommonRight, newHotseatPadding);
            if (LogUtils.isLoggableDebug()) {
                StringBuilder sb = new StringBuilder();
                sb.append("onAnimationUpdate -- mDragModeType:");
                sb.append(HotseatLandscapeCenterLayoutHelper.this.mDragModeType);
                sb.append(",emptyPostionDistance:");
                sb.append(emptyPostionDistance);
                LogUtils.d("Hotseat", HotseatLandscapeCenterLayoutHelper.TAG, sb.toString());
            }
        }

        @Override // com.android.launcher3.hotseat.HotseatCenterLayoutHelper.AnimPositionCallBacks
        public void onAnimationEnd() {
            // Packs items in column 0, or items with no info, into rows 0, 1, 2 in array order,
            // which drops the empty slot; views at rows 0, 2 and 3 end at 0, 1 and 2. The grid is
            // then resized to the child count and the padding set by direct layout.
            int lastEmptyCellPosition = 0;
            View[] viewArr = this.mAnimObjectData.mViews;
            for (int i = 0; i < viewArr.length; i++) {
                View mView = viewArr[i];
                if (mView != null) {
                    ItemInfo itemInfo = (ItemInfo) mView.getTag();
                    if (itemInfo == null || itemInfo.getCellX() == 0) {
                        HotseatLandscapeCenterLayoutHelper.this.updateCellYState(mView, lastEmptyCellPosition);
                        lastEmptyCellPosition++;
                    }
                }
            }
            HotseatLandscapeCenterLayoutHelper.this.updateGridSize(viewArr, this.mAnimObjectData.mChildCount);
            HotseatLandscapeCenterLayoutHelper.this.updateShortcutsAndWidgetsHeightAndHotSeatPadding(this.mAnimObjectData.mShortWidgetTagetHeight, false);
            this.mAnimObjectData.mIsMoving = false;
        }

        @Override // com.android.launcher3.hotseat.HotseatCenterLayoutHelper.AnimPositionCallBacks
        public void onAnimationCancel() {
        }

        @Override // com.android.launcher3.hotseat.HotseatCenterLayoutHelper.AnimPositionCallBacks
        public boolean isMoving() {
            return this.mAnimObjectData.mIsMoving;
        }
    }

    /**
     * Listener for mode 4, where an item taken from the hotseat comes back. The padding shrinks
     * while rows at or after the target slot move down to open a gap. The dragged item's own view
     * is not moved during updates; it is given its row only at the end.
     */
    private class TypeToOutToInAnimListener implements AnimPositionCallBacks {
        AnimPositionCallBacks.AnimObject mAnimObjectData;

        private TypeToOutToInAnimListener() {
        }

        @Override // com.android.launcher3.hotseat.HotseatCenterLayoutHelper.AnimPositionCallBacks
        public void setAnimObjectData(AnimPositionCallBacks.AnimObject animObjectData) {
            this.mAnimObjectData = animObjectData;
            HotseatLandscapeCenterLayoutHelper.this.printAnimData(this.mAnimObjectData);
        }

        @Override // com.android.launcher3.hotseat.HotseatCenterLayoutHelper.AnimPositionCallBacks
        public void onAnimationStart() {
            AnimPositionCallBacks.AnimObject animObject = this.mAnimObjectData;
            animObject.mIsMoving = true;
            // Resets the once-only end guard so each new run ends exactly once, whether it ends
            // through the animator or through a direct call from finishAnimation or a completed
            // drop.
            animObject.mIsCancel = false;
            animObject.mIsHasDoneEnd = false;
        }

        @Override // com.android.launcher3.hotseat.HotseatCenterLayoutHelper.AnimPositionCallBacks
        public void onAnimationUpdate(float fraction, ValueAnimator valueAnimator) {
            this.mAnimObjectData.mIsMoving = true;
            int newHotseatPadding = (int) ((((float) this.mAnimObjectData.mOldDistance) * (1.0f - fraction)) + (((float) this.mAnimObjectData.mNewDistance) * fraction));
            int emptyPostionDistance = Math.abs(((int) (((float) (this.mAnimObjectData.mNewDistance - this.mAnimObjectData.mOldDistance)) * fraction)) * 2);
            for (int i = 0; i < this.mAnimObjectData.mViews.length; i++) {
                View view = this.mAnimObjectData.mViews[i];
                // The dragged item's own view is skipped, so only the other items slide.
                if (!(view == null || (ItemInfo) view.getTag() == this.mAnimObjectData.mDragObject.dragInfo)) {
                    CellLayoutLayoutParams lp = (CellLayoutLayoutParams) view.getLayoutParams();
                    if (i >= this.mAnimObjectData.mTargetCellY) {
                        lp.animY = (HotseatLandscapeCenterLayoutHelper.this.mHotseat.getCellHeight() * i) + emptyPostionDistance;
                    } else {
                        lp.animY = HotseatLandscapeCenterLayoutHelper.this.mHotseat.getCellHeight() * i;
                    }
                }
            }
            HotseatLandscapeCenterLayoutHelper.this.mHotseat.setPadding(HotseatLandscapeCenterLayoutHelper.this.mCommonLeft, newHotseatPadding, HotseatLandscapeCenterLayoutHelper.this.mCommonRight, newHotseatPadding);
            if (LogUtils.isLoggableDebug()) {
                StringBuilder sb = new StringBuilder();
                sb.append("onAnimationUpdate -- mDragModeType:");
                sb.append(HotseatLandscapeCenterLayoutHelper.this.mDragModeType);
                sb.append(",emptyPostionDistance:");
                sb.append(emptyPostionDistance);
                LogUtils.d("Hotseat", HotseatLandscapeCenterLayoutHelper.TAG, sb.toString());
            }
        }

        @Override // com.android.launcher3.hotseat.HotseatCenterLayoutHelper.AnimPositionCallBacks
        public void onAnimationEnd() {
            AnimPositionCallBacks.AnimObject animObject = this.mAnimObjectData;
            // The guard turns a repeated end call within the same run into a no-op.
            if (!animObject.mIsHasDoneEnd) {
                animObject.mIsHasDoneEnd = true;
                // Walks rows in order, skipping mTargetCellY, and gives each row the next
                // non-dragged view from the compacted array; the counter advances only when a view
                // is placed. For views [A, B, null] and target 1, A gets row 0 and B row 2,
                // leaving row 1 for the returning item.
                int mLastRightSmallCellPostion = 0;
                for (int i = 0; i < this.mAnimObjectData.mViews.length; i++) {
                    if (i != this.mAnimObjectData.mTargetCellY) {
                        View mTmpChildView = this.mAnimObjectData.mViews[mLastRightSmallCellPostion];
                        if (mTmpChildView != null) {
                            ItemInfo itemInfo = (ItemInfo) mTmpChildView.getTag();
                            if ((itemInfo == null || itemInfo.getCellX() == 0) && itemInfo != this.mAnimObjectData.mDragObject.dragInfo) {
                                HotseatLandscapeCenterLayoutHelper.this.updateCellYState(mTmpChildView, i);
                                mLastRightSmallCellPostion++;
                            }
                        }
                    }
                }
                int targetCell = this.mAnimObjectData.mTargetCellY;
                // With a valid target, finds the dragged item's view among the original children,
                // requiring column 0, and gives it the target row. The target row is also written
                // into the drag info itself, even when no matching view was found.
                if (targetCell >= 0) {
                    ItemInfo fillInfo = this.mAnimObjectData.mDragObject.dragInfo;
                    int i = 0;
                    while (true) {
                        View[] viewArr = this.mAnimObjectData.mOriginalView;
                        if (i >= viewArr.length) {
                            break;
                        }
                        View mView = viewArr[i];
                        if (mView != null) {
                            ItemInfo itemInfo = (ItemInfo) mView.getTag();
                            if (itemInfo == null || itemInfo.getCellX() == 0) {
                                if (fillInfo != null && itemInfo == fillInfo) {
                                    HotseatLandscapeCenterLayoutHelper.this.updateCellYState(mView, this.mAnimObjectData.mTargetCellY);
                                    break;
                                }
                                i++;
                            } else {
                                i++;
                            }
                        } else {
                            i++;
                        }
                    }
                    if (fillInfo != null) {
                        fillInfo.setCellY(targetCell);
                    }
                }
                // The grid is sized to mChildCount rows but marked only from mViews, which leave
                // out the dragged item; the padding is then set by direct layout.
                HotseatLandscapeCenterLayoutHelper.this.updateGridSize(this.mAnimObjectData.mViews, this.mAnimObjectData.mChildCount);
                HotseatLandscapeCenterLayoutHelper.this.updateShortcutsAndWidgetsHeightAndHotSeatPadding(this.mAnimObjectData.mShortWidgetTagetHeight, false);
                this.mAnimObjectData.mIsMoving = false;
            }
        }

        @Override // com.android.launcher3.hotseat.HotseatCenterLayoutHelper.AnimPositionCallBacks
        public void onAnimationCancel() {
        }

        @Override // com.android.launcher3.hotseat.HotseatCenterLayoutHelper.AnimPositionCallBacks
        public boolean isMoving() {
            return this.mAnimObjectData.mIsMoving;
        }
    }

    /**
     * Listener for mode 1, where an outside item hovers over the hotseat. The padding shrinks
     * while rows at or after the target slot slide down by the doubled padding change, making room
     * for one more icon.
     */
    private class TypeToInAnimatorListener implements AnimPositionCallBacks {
        AnimPositionCallBacks.AnimObject mAnimObjectData;

        private TypeToInAnimatorListener() {
        }

        @Override // com.android.launcher3.hotseat.HotseatCenterLayoutHelper.AnimPositionCallBacks
        public void setAnimObjectData(AnimPositionCallBacks.AnimObject animObjectData) {
            this.mAnimObjectData = animObjectData;
            HotseatLandscapeCenterLayoutHelper.this.printAnimData(this.mAnimObjectData);
        }

        @Override // com.android.launcher3.hotseat.HotseatCenterLayoutHelper.AnimPositionCallBacks
        public void onAnimationStart() {
            AnimPositionCallBacks.AnimObject animObject = this.mAnimObjectData;
            animObject.mIsMoving = true;
            animObject.mIsCancel = false;
            animObject.mIsHasDoneEnd = false;
        }

        @Override // com.android.launcher3.hotseat.HotseatCenterLayoutHelper.AnimPositionCallBacks
        public void onAnimationUpdate(float fraction, ValueAnimator valueAnimator) {
            AnimPositionCallBacks.AnimObject animObject = this.mAnimObjectData;
            int newHotseatPadding = (int) ((((float) animObject.mOldDistance) * (1.0f - fraction)) + (((float) animObject.mNewDistance) * fraction));
            int emptyPostionDistance = Math.abs(((int) (((float) (this.mAnimObjectData.mNewDistance - this.mAnimObjectData.mOldDistance)) * fraction)) * 2);
            for (int i = 0; i < this.mAnimObjectData.mViews.length; i++) {
                View view = this.mAnimObjectData.mViews[i];
                if (view != null) {
                    CellLayoutLayoutParams lp = (CellLayoutLayoutParams) view.getLayoutParams();
                    if (i >= this.mAnimObjectData.mTargetCellY) {
                        lp.animY = (HotseatLandscapeCenterLayoutHelper.this.mHotseat.getCellHeight() * i) + emptyPostionDistance;
                    } else {
                        lp.animY = HotseatLandscapeCenterLayoutHelper.this.mHotseat.getCellHeight() * i;
                    }
                }
            }
            HotseatLandscapeCenterLayoutHelper.this.mHotseat.setPadding(HotseatLandscapeCenterLayoutHelper.this.mCommonLeft, newHotseatPadding, HotseatLandscapeCenterLayoutHelper.this.mCommonRight, newHotseatPadding);
            this.mAnimObjectData.mIsMoving = true;
            if (LogUtils.isLoggableDebug()) {
                StringBuilder sb = new StringBuilder();
                sb.append("onAnimationUpdate -- mDragModeType:");
                sb.append(HotseatLandscapeCenterLayoutHelper.this.mDragModeType);
                sb.append(",emptyPostionDistance:");
                sb.append(emptyPostionDistance);
                LogUtils.d("Hotseat", HotseatLandscapeCenterLayoutHelper.TAG, sb.toString());
            }
        }

        @Override // com.android.launcher3.hotseat.HotseatCenterLayoutHelper.AnimPositionCallBacks
        public void onAnimationEnd() {
            AnimPositionCallBacks.AnimObject animObject = this.mAnimObjectData;
            if (!animObject.mIsHasDoneEnd) {
                animObject.mIsHasDoneEnd = true;
                int lastEmptyCellPosition = 0;
                // Walks every shown row, skipping the target, and assigns the compacted views to
                // the rows in order. For target 1, views [A, B, C, null, null] and 5 rows, A goes
                // to 0, B to 2 and C to 3. A null entry still uses up its array index.
                for (int i = 0; i < HotseatLandscapeCenterLayoutHelper.this.getNumHotseatIcons(); i++) {
                    if (i != this.mAnimObjectData.mTargetCellY) {
                        View[] viewArr = this.mAnimObjectData.mViews;
                        if (lastEmptyCellPosition < viewArr.length) {
                            View mView = viewArr[lastEmptyCellPosition];
                            if (mView != null) {
                                HotseatLandscapeCenterLayoutHelper.this.updateCellYState(mView, i);
                            }
                            lastEmptyCellPosition++;
                        }
                    }
                }
                // The grid gets one row more than the current children, to hold the incoming item.
                HotseatLandscapeCenterLayoutHelper.this.updateGridSize(this.mAnimObjectData.mViews, this.mAnimObjectData.mChildCount + 1);
                HotseatLandscapeCenterLayoutHelper.this.updateShortcutsAndWidgetsHeightAndHotSeatPadding(this.mAnimObjectData.mShortWidgetTagetHeight, false);
                this.mAnimObjectData.mIsMoving = false;
            }
        }

        @Override // com.android.launcher3.hotseat.HotseatCenterLayoutHelper.AnimPositionCallBacks
        public void onAnimationCancel() {
        }

        @Override // com.android.launcher3.hotseat.HotseatCenterLayoutHelper.AnimPositionCallBacks
        public boolean isMoving() {
            return this.mAnimObjectData.mIsMoving;
        }
    }

    /**
     * Listener for mode 3, where a hotseat item is dragged out. The padding grows while rows after
     * the empty slot move up; the slot's own index is left alone, and rows before it stay put.
     */
    private class TypeToOutAnimatorListener implements AnimPositionCallBacks {
        AnimPositionCallBacks.AnimObject mAnimObjectData;

        private TypeToOutAnimatorListener() {
        }

        @Override // com.android.launcher3.hotseat.HotseatCenterLayoutHelper.AnimPositionCallBacks
        public void setAnimObjectData(AnimPositionCallBacks.AnimObject animObjectData) {
            this.mAnimObjectData = animObjectData;
            HotseatLandscapeCenterLayoutHelper.this.printAnimData(this.mAnimObjectData);
        }

        @Override // com.android.launcher3.hotseat.HotseatCenterLayoutHelper.AnimPositionCallBacks
        public void onAnimationStart() {
            this.mAnimObjectData.mIsMoving = true;
        }

        @Override // com.android.launcher3.hotseat.HotseatCenterLayoutHelper.AnimPositionCallBacks
        public void onAnimationUpdate(float fraction, ValueAnimator valueAnimator) {
            AnimPositionCallBacks.AnimObject animObject = this.mAnimObjectData;
            int newHotseatPadding = (int) ((((float) animObject.mOldDistance) * (1.0f - fraction)) + (((float) animObject.mNewDistance) * fraction));
            int emptyPostionDistance = Math.abs(((int) (((float) (this.mAnimObjectData.mNewDistance - this.mAnimObjectData.mOldDistance)) * fraction)) * 2);
            for (int i = 0; i < this.mAnimObjectData.mViews.length; i++) {
                View view = this.mAnimObjectData.mViews[i];
                if (view != null) {
                    CellLayoutLayoutParams lp = (CellLayoutLayoutParams) view.getLayoutParams();
                    if (i > this.mAnimObjectData.mTargetCellY) {
                        lp.animY = (HotseatLandscapeCenterLayoutHelper.this.mHotseat.getCellHeight() * i) - emptyPostionDistance;
                    } else if (i < this.mAnimObjectData.mTargetCellY) {
                        lp.animY = HotseatLandscapeCenterLayoutHelper.this.mHotseat.getCellHeight() * i;
                    }
                }
            }
            this.mAnimObjectData.mIsMoving = true;
            HotseatLandscapeCenterLayoutHelper.this.mHotseat.setPadding(HotseatLandscapeCenterLayoutHelper.this.mCommonLeft, newHotseatPadding, HotseatLandscapeCenterLayoutHelper.this.mCommonRight, newHotseatPadding);
            if (LogUtils.isLoggableDebug()) {
                StringBuilder sb = new StringBuilder();
                sb.append("onAnimationUpdate -- mDragModeType:");
                sb.append(HotseatLandscapeCenterLayoutHelper.this.mDragModeType);
                sb.append(",emptyPostionDistance:");
                sb.append(emptyPostionDistance);
                LogUtils.d("Hotseat", HotseatLandscapeCenterLayoutHelper.TAG, sb.toString());
            }
        }

        @Override // com.android.launcher3.hotseat.HotseatCenterLayoutHelper.AnimPositionCallBacks
        public void onAnimationEnd() {
            // Packs the remaining column-0 items into rows 0, 1, 2 in array order; if the dragged
            // item's view is in the array, it is parked at the last index instead. The grid
            // shrinks to one row fewer than the child count, and this path requests a layout
            // rather than placing the container directly.
            int lastEmptyPosition = 0;
            int i = 0;
            while (true) {
                AnimPositionCallBacks.AnimObject animObject = this.mAnimObjectData;
                View[] viewArr = animObject.mViews;
                if (i < viewArr.length) {
                    View mView = viewArr[i];
                    if (mView != null) {
                        ItemInfo itemInfo = (ItemInfo) mView.getTag();
                        if (itemInfo == null || itemInfo.getCellX() == 0) {
                            if (this.mAnimObjectData.mDragObject.dragInfo != itemInfo) {
                                HotseatLandscapeCenterLayoutHelper.this.updateCellYState(mView, lastEmptyPosition);
                                lastEmptyPosition++;
                            } else {
                                HotseatLandscapeCenterLayoutHelper.this.updateCellYState(mView, viewArr.length - 1);
                            }
                        }
                    }
                    i++;
                } else {
                    HotseatLandscapeCenterLayoutHelper.this.updateGridSize(viewArr, animObject.mChildCount - 1);
                    HotseatLandscapeCenterLayoutHelper.this.updateShortcutsAndWidgetsHeightAndHotSeatPadding(this.mAnimObjectData.mShortWidgetTagetHeight, true);
                    this.mAnimObjectData.mIsMoving = false;
                    return;
                }
            }
        }

        @Override // com.android.launcher3.hotseat.HotseatCenterLayoutHelper.AnimPositionCallBacks
        public void onAnimationCancel() {
            this.mAnimObjectData.mIsMoving = false;
        }

        @Override // com.android.launcher3.hotseat.HotseatCenterLayoutHelper.AnimPositionCallBacks
        public boolean isMoving() {
            return this.mAnimObjectData.mIsMoving;
        }
    }

    /**
     * Rebuilds the occupancy caches if the shown icon count has changed since they were made.
     */
    @Override // com.android.launcher3.hotseat.HotseatCenterLayoutHelper
    public void resetLayout() {
        LogUtils.d(this.TAG, "resetLayout");
        initGridOccupancyArray();
    }

    /**
     * Every drag move marks the drag as active and over the hotseat. An item not taken from the
     * hotseat opens a new slot; one taken from it reopens the slot it left. Returns the chosen
     * reset's result.
     */
    @Override // com.android.launcher3.hotseat.HotseatCenterLayoutHelper
    public boolean onDragOver(DropTarget.DragObject d) {
        LogUtils.d(this.TAG, "onDragOver");
        this.mIsDragging = true;
        this.mHasDragOverHotseat = true;
        if (!isDragViewOfHotseat(d)) {
            return resetShortCutsLayoutHeightTypeToIn(d);
        }
        return resetShortCutsLayoutHeightTypeToOutToIn(d);
    }

    /**
     * Acts only once the drag point has left the hotseat. An outside item first ends any to-in or
     * out-to-in animation and then closes its slot; a hotseat item closes the slot it left. An
     * outside item whose point is still inside does nothing here.
     */
    @Override // com.android.launcher3.hotseat.HotseatCenterLayoutHelper
    public void onDragExit(DropTarget.DragObject di) {
        boolean isHotSeat = isPointInSelfOverHotseat(di);
        boolean isHotSeatView = isDragViewOfHotseat(di);
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(this.TAG, "onDragExit,isHotSeat=" + isHotSeat + ", isHotSeatView=" + isHotSeatView);
        }
        if (!isHotSeatView && !isHotSeat) {
            finishAnimation();
            resetShortCutsLayoutHeightTypeToInToOut(di);
        } else if (isHotSeatView && !isHotSeat) {
            resetShortCutsLayoutHeightTypeToOut(di);
        }
    }

    /**
     * Shrinks the hotseat back to fit its real children after an outside item leaves. Returns true
     * without work while this animation runs or when there are no children. Returns false when the
     * container is already within 6 pixels of the target height or when no empty row can be found.
     */
    private boolean resetShortCutsLayoutHeightTypeToInToOut(DropTarget.DragObject di) {
        AnimPositionCallBacks animPositionCallBacks = this.mTypeToInToOutAnimPositionCallBacks;
        if (animPositionCallBacks == null || !animPositionCallBacks.isMoving()) {
            ShortcutAndWidgetContainer mContainer = this.mShortcutsAndWidgets;
            int childCount = mContainer.getChildCount();
            if (childCount == 0) {
                return true;
            }
            int numShownHotseatIcons = getNumHotseatIcons();
            int targetHeight = this.mHotseat.getCellHeight() * childCount;
            LogUtils.d(this.TAG, "resetShortCutsLayoutHeightTypeToInToOut -- mDragModeType" + this.mDragModeType + " numShownHotseatIcons: " + numShownHotseatIcons);
            if (Math.abs(mContainer.getHeight() - targetHeight) < 6) {
                return false;
            }
            View[] originalViews = getOriginalViews(mContainer);
            printHotseatDataState(originalViews);
            // sortViews keeps each child at the index of its row, with null marking gaps, and
            // emptyIndex ends as the highest missing row up to maxCellY.
            View[] sortViews = new View[numShownHotseatIcons];
            int maxCellY = getMaxCellY(mContainer);
            int emptyIndex = -1;
            int i = 0;
            while (i <= maxCellY) {
                View targetChildView = getChildeViewByCellY(i, originalViews);
                if (targetChildView != null) {
                    sortViews[i] = targetChildView;
                } else {
                    sortViews[i] = null;
                    emptyIndex = i;
                }
                i++;
            }
            printHotseatDataState(sortViews);
            // When the highest row is childCount - 1, the slot to close is taken as the one just
            // after the last child. With 3 children at rows 0, 1, 2 emptyIndex becomes 3, while
            // rows 0, 2, 3 give 1.
            if (maxCellY == childCount - 1) {
                emptyIndex = childCount;
            }
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(this.TAG, "resetShortCutsLayoutHeightTypeToInToOut -- mDragModeType" + this.mDragModeType + " targetHeight: " + targetHeight + " ShortcutAndWidgetContainerHeight: " + mContainer.getHeight() + "getCellHeight: " + this.mHotseat.getCellHeight() + "childCount: " + childCount);
            }
            if (emptyIndex == -1) {
                return false;
            }
            initTypeToInToOutAnimListener();
            int maxHeight = this.mHotseat.getBottom() - this.mHotseat.getTop();
            // These are the paddings that centre the target and the current container heights; the
            // listener interpolates from the second to the first.
            int targetDistance = (maxHeight - targetHeight) / 2;
            int distance = (maxHeight - mContainer.getHeight()) / 2;
            // Mode 2 is not kept in mValueAnimator by animateHotseatPadding, so finishAnimation
            // does not cancel this animation.
            this.mDragModeType = 2;
            AnimPositionCallBacks callBacks = this.mTypeToInToOutAnimPositionCallBacks;
            if (callBacks != null) {
                callBacks.setAnimObjectData(buildAnimObject(childCount, originalViews, sortViews, emptyIndex, di, maxHeight, targetDistance, distance, targetHeight));
            }
            animateHotseatPadding(this.mTypeToInToOutAnimPositionCallBacks);
            return true;
        }
        return true;
    }

    /**
     * Defers the end while any listener is moving, unless forced, by setting
     * mNeedForceRunOnDragEnd. Otherwise it clears the ending flags and the kept animator. A drag
     * that never reached the hotseat stops after clearing mIsDragging. One that did runs
     * dealErrorState with animation and data update, then resets the mode to -1 and drops the drop
     * target.
     */
    @Override // com.android.launcher3.hotseat.HotseatCenterLayoutHelper
    public void onDragEnd(boolean forceEnd) {
        if (isMoving() && !forceEnd) {
            this.mNeedForceRunOnDragEnd = true;
            LogUtils.d("Drag", this.TAG, "onDragEnd : return!");
            return;
        }
        this.mWillEndDrag = false;
        this.mValueAnimator = null;
        this.mNeedForceRunOnDragEnd = false;
        if (!this.mHasDragOverHotseat) {
            this.mIsDragging = false;
            return;
        }
        LogUtils.d("Drag", this.TAG, "onDragEnd -- orderIconsFree:  " + LayoutUtilsManager.getLayoutUtils().orderIconsFree());
        this.mHasDragOverHotseat = false;
        printDBHotseatData();
        dealErrorState(true, true);
        this.mDragModeType = -1;
        this.mIsDragging = false;
        this.mDropTarget = null;
    }

    /**
     * Sets mWillEndDrag so later resets finish at once, then ends the to-in and out-to-in
     * animations. A kept animator is cancelled; with none kept, the listener's end is called
     * directly. Both branches share mValueAnimator, so once the first has cancelled it, the second
     * falls through to the direct call.
     */
    public void finishAnimation() {
        this.mWillEndDrag = true;
        AnimPositionCallBacks toInCallBacks = this.mTypeToInAnimPositionCallBacks;
        if (toInCallBacks != null && toInCallBacks.isMoving()) {
            ValueAnimator valueAnimator = this.mValueAnimator;
            if (valueAnimator != null) {
                valueAnimator.cancel();
                this.mValueAnimator = null;
            } else {
                this.mTypeToInAnimPositionCallBacks.onAnimationEnd();
            }
        }
        AnimPositionCallBacks toOutToInCallBacks = this.mTypeToOutToInAnimPositionCallBacks;
        if (toOutToInCallBacks != null && toOutToInCallBacks.isMoving()) {
            ValueAnimator valueAnimator = this.mValueAnimator;
            if (valueAnimator != null) {
                valueAnimator.cancel();
                this.mValueAnimator = null;
            } else {
                this.mTypeToOutToInAnimPositionCallBacks.onAnimationEnd();
            }
        }
    }

    /**
     * True when any of the four drag listeners or the size-check listener is moving. They are
     * checked in a fixed order, and the first one found moving is logged.
     */
    public boolean isMoving() {
        AnimPositionCallBacks toInCallBacks = this.mTypeToInAnimPositionCallBacks;
        if (toInCallBacks != null && toInCallBacks.isMoving()) {
            LogUtils.d(this.TAG, "mTypeToInAnimPositionCallBacks isMoving");
            return true;
        }
        AnimPositionCallBacks toInToOutCallBacks = this.mTypeToInToOutAnimPositionCallBacks;
        if (toInToOutCallBacks != null && toInToOutCallBacks.isMoving()) {
            LogUtils.d(this.TAG, "mTypeToInToOutAnimPositionCallBacks isMoving");
            return true;
        }
        AnimPositionCallBacks toOutCallBacks = this.mTypeToOutAnimPositionCallBacks;
        if (toOutCallBacks != null && toOutCallBacks.isMoving()) {
            LogUtils.d(this.TAG, "mTypeToOutAnimPositionCallBacks isMoving");
            return true;
        }
        AnimPositionCallBacks toOutToInCallBacks = this.mTypeToOutToInAnimPositionCallBacks;
        if (toOutToInCallBacks != null && toOutToInCallBacks.isMoving()) {
            LogUtils.d(this.TAG, "mTypeToOutToInAnimPositionCallBacks isMoving");
            return true;
        }
        AnimPositionCallBacks checkSizeCallBacks = this.mCheckSizeAnimCallBacks;
        if (checkSizeCallBacks != null && checkSizeCallBacks.isMoving()) {
            LogUtils.d(this.TAG, "mCheckSizeAnimCallBacks isMoving");
            return true;
        }
        LogUtils.d(this.TAG, "isMoving : false");
        return false;
    }

    /**
     * Replaces the left and right padding used by every later padding update with the inset's
     * sides; a null rect keeps the old values.
     */
    @Override // com.android.launcher3.hotseat.HotseatCenterLayoutHelper
    public void updateCommonPadding(Rect hotseatInset) {
        if (hotseatInset != null) {
            if (LogUtils.isLoggableDebug()) {
                StringBuilder sb = new StringBuilder();
                sb.append("updateCommonPadding -- mDragModeType: ");
                sb.append(this.mDragModeType);
                sb.append(" mCommonLeft: ");
                sb.append(this.mCommonLeft);
                sb.append(" mCommonRight: ");
                sb.append(this.mCommonRight);
                sb.append(" rect.left: ");
                sb.append(hotseatInset.left);
                sb.append(" rect.right: ");
                sb.append(hotseatInset.right);
                LogUtils.d(this.TAG, sb.toString());
            }
            this.mCommonLeft = hotseatInset.left;
            this.mCommonRight = hotseatInset.right;
        }
    }

    /**
     * Calls resetSpanXYForVariableSizeHostView, then handles the entry exactly like a drag over.
     */
    @Override // com.android.launcher3.hotseat.HotseatCenterLayoutHelper
    public boolean onDragEnter(DropTarget.DragObject d) {
        LogUtils.d(this.TAG, "onDragEnter");
        resetSpanXYForVariableSizeHostView(d);
        return onDragOver(d);
    }

    /**
     * Starts a drag: marks it active and over the hotseat, clears mWillEndDrag, resets the mode to
     * -1 and keeps the drag object as the drop target before the hotseat size check.
     */
    @Override // com.android.launcher3.hotseat.HotseatCenterLayoutHelper
    public void initDragState(DropTarget.DragObject dragObject) {
        if (dragObject != null) {
            LogUtils.d("Drag", this.TAG, "initDragState: " + dragObject.dragInfo);
        }
        this.mIsDragging = true;
        this.mWillEndDrag = false;
        this.mDragModeType = -1;
        this.mHasDragOverHotseat = true;
        this.mDropTarget = dragObject;
        checkHotseatHeightAndWidth();
        printHotseatDataState(this.mShortcutsAndWidgets);
    }

    /**
     * Settles the container height to one cell per child and returns true when it scheduled or
     * applied that. Returns false for a missing or empty container, or when the height is within 6
     * pixels and the rows are packed. When the height matches but some row is at or past the child
     * count, it still renumbers, but without animation.
     */
    public boolean checkSize(boolean needAnim, boolean needUpdateDB) {
        ShortcutAndWidgetContainer container = this.mShortcutsAndWidgets;
        if (container == null) {
            return false;
        }
        int childCount = container.getChildCount();
        if (childCount == 0) {
            return false;
        }
        int targetHeight = this.mHotseat.getCellHeight() * childCount;
        if (Math.abs(container.getHeight() - targetHeight) < 6) {
            if (!checkSameSizeButNoIncrease(this.mShortcutsAndWidgets)) {
                return false;
            }
            needAnim = false;
        }
        LogUtils.d(this.TAG, "checkSize : ShortcutAndWidgetContainer Height: " + container.getHeight() + " targetHeight: " + targetHeight + " childCount: " + childCount + " needAnim: " + needAnim);
        View[] originalViews = getOriginalViews(container);
        View[] sortViews = getViewsOrderByCellY(originalViews, getNumHotseatIcons(), container);
        commonAnimPositionCallBacks();
        int maxHeight = this.mHotseat.getBottom() - this.mHotseat.getTop();
        int targetDistance = (maxHeight - targetHeight) / 2;
        int distance = (maxHeight - container.getHeight()) / 2;
        int emptyCellXY = getEmptyCellXYInShortcutsAndWidgets(this.mShortcutsAndWidgets);
        // The size-check listener receives compacted views and the first empty row as target, and
        // either animates or applies its end immediately.
        this.mCheckSizeAnimCallBacks.setAnimObjectData(buildAnimObject(childCount, originalViews, sortViews, emptyCellXY, null, maxHeight, targetDistance, distance, targetHeight, needUpdateDB));
        if (needAnim) {
            animateHotseatPadding(this.mCheckSizeAnimCallBacks);
        } else {
            this.mCheckSizeAnimCallBacks.onAnimationEnd();
        }
        return true;
    }

    /**
     * Repairs row numbers first, then the height. When a data update is wanted but checkSize did
     * nothing, the data check runs here; otherwise the size-check listener's end runs it.
     */
    public void dealErrorState(boolean forceUpdate, boolean needUpdateDB) {
        checkCellYAndPos();
        boolean result = checkSize(forceUpdate, needUpdateDB);
        if (needUpdateDB && !result) {
            checkHotseatItemDataAndUpdateDB();
        }
    }

    /**
     * Reopens a slot for an item taken from the hotseat as it returns. Returns true without work
     * while this animation runs, and false when the height already fits. It also returns false
     * when the drag centre is near an icon for folder creation and the drag is not ending. The
     * target row comes from the drag centre among the other childCount - 1 row centres.
     */
    private boolean resetShortCutsLayoutHeightTypeToOutToIn(DropTarget.DragObject d) {
        AnimPositionCallBacks animPositionCallBacks = this.mTypeToOutToInAnimPositionCallBacks;
        if (animPositionCallBacks == null || !animPositionCallBacks.isMoving()) {
            ShortcutAndWidgetContainer mContainer = this.mShortcutsAndWidgets;
            int childCount = mContainer.getChildCount();
            int targetHeight = this.mHotseat.getCellHeight() * childCount;
            LogUtils.d(this.TAG, "resetShortCutsLayoutHeightTypeToOutToIn -- mDragModeType" + this.mDragModeType);
            if (Math.abs(mContainer.getHeight() - targetHeight) < 6) {
                return false;
            }
            View[] originalViews = getOriginalViews(mContainer);
            printHotseatDataState(originalViews);
            Pair<Boolean, Integer> checkResult = getTargetCellYAndCanMergeFold(mContainer, childCount - 1, d);
            if (!checkResult.first.booleanValue() || this.mWillEndDrag) {
                int maxCellY = checkResult.second.intValue();
                if (maxCellY == -1) {
                    return false;
                }
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(this.TAG, "resetShortCutsLayoutHeightTypeToOutToIn -- mDragModeType" + this.mDragModeType + " targetHeight: " + targetHeight + " ShortcutAndWidgetContainerHeight: " + mContainer.getHeight() + "getCellHeight: " + this.mHotseat.getCellHeight() + "childCount: " + childCount);
                }
                View[] sortViews = getViewsOrderByCellYWithoutDragObject(originalViews, childCount, mContainer, d);
                printHotseatDataState(sortViews);
                initTypeToOutToInAnimListener();
                int maxHeight = this.mHotseat.getBottom() - this.mHotseat.getTop();
                int targetDistance = (maxHeight - targetHeight) / 2;
                int distance = (maxHeight - mContainer.getHeight()) / 2;
                this.mDragModeType = 4;
                AnimPositionCallBacks callBacks = this.mTypeToOutToInAnimPositionCallBacks;
                if (callBacks != null) {
                    callBacks.setAnimObjectData(buildAnimObject(childCount, originalViews, sortViews, checkResult.second.intValue(), d, maxHeight, targetDistance, distance, targetHeight));
                }
                // A finished drop or an ending drag applies the end state at once, so the final
                // rows are set before the drop is handled.
                if (d.dragComplete || this.mWillEndDrag) {
                    AnimPositionCallBacks endingCallBacks = this.mTypeToOutToInAnimPositionCallBacks;
                    if (endingCallBacks != null) {
                        endingCallBacks.onAnimationEnd();
                    }
                } else {
                    animateHotseatPadding(this.mTypeToOutToInAnimPositionCallBacks);
                }
                return true;
            }
            return false;
        }
        return true;
    }

    /**
     * Closes the slot left by a hotseat item being dragged out. It does nothing while this
     * animation runs or the drag is ending, and returns true when there is only one child. The
     * target height counts one row fewer than the children, and a height already within 6 pixels
     * of it returns false.
     */
    private boolean resetShortCutsLayoutHeightTypeToOut(DropTarget.DragObject d) {
        AnimPositionCallBacks animPositionCallBacks = this.mTypeToOutAnimPositionCallBacks;
        if (animPositionCallBacks != null && animPositionCallBacks.isMoving()) {
            return true;
        }
        if (this.mWillEndDrag) {
            return true;
        }
        ShortcutAndWidgetContainer mContainer = this.mShortcutsAndWidgets;
        int childCount = mContainer.getChildCount();
        if (childCount == 1) {
            return true;
        }
        int targetHeight = this.mHotseat.getCellHeight() * (childCount - 1);
        if (Math.abs(mContainer.getHeight() - targetHeight) < 6) {
            return false;
        }
        View[] originalViews = getOriginalViews(mContainer);
        printHotseatDataState(originalViews);
        // Map each remaining child (except the dragged one) to the row its layout position rounds to.
        HashMap<Integer, View> map = new HashMap<>();
        for (int i = 0; i < mContainer.getChildCount(); i++) {
            View view = mContainer.getChildAt(i);
            if (!(view == null || view.getTag() == d.dragInfo)) {
                int layoutY = ((CellLayoutLayoutParams) view.getLayoutParams()).y;
                // Rounding by half a cell maps a layout y of 310 with 200-pixel cells to row (310
                // + 100) / 200 = 2. A later child on the same row replaces the earlier one in the
                // map.
                map.put(Integer.valueOf(((this.mHotseat.getCellHeight() / 2) + layoutY) / this.mHotseat.getCellHeight()), view);
            }
        }
        // Highest row below childCount that still holds a child; sortViews keeps each child at its
        // row index up to that row.
        int maxLeftCellY = 0;
        for (int cellY = 0; cellY < childCount; cellY++) {
            if (map.get(Integer.valueOf(cellY)) != null) {
                maxLeftCellY = cellY;
            }
        }
        View[] sortViews = new View[getNumHotseatIcons()];
        int cellY = 0;
        while (cellY <= maxLeftCellY) {
            if (map.get(Integer.valueOf(cellY)) != null) {
                sortViews[cellY] = map.get(Integer.valueOf(cellY));
            }
            cellY++;
        }
        // emptyIndex is the highest row below childCount with no remaining child. For 4 children
        // with the dragged one at row 1 and the others at 0, 2 and 3, it is 1; with no gap the
        // method returns false.
        int emptyIndex = -1;
        for (int i = 0; i < childCount; i++) {
            if (map.get(Integer.valueOf(i)) == null) {
                emptyIndex = i;
            }
        }
        if (emptyIndex == -1) {
            return false;
        }
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(this.TAG, "resetShortCutsLayoutHeightTypeToOut -- mDragModeType" + this.mDragModeType + " targetHeight: " + targetHeight + " ShortcutAndWidgetContainerHeight: " + mContainer.getHeight() + "getCellHeight: " + this.mHotseat.getCellHeight() + "childCount: " + childCount);
        }
        printHotseatDataState(sortViews);
        initTypeToOutAnimListener();
        int maxHeight = this.mHotseat.getBottom() - this.mHotseat.getTop();
        int targetDistance = (maxHeight - targetHeight) / 2;
        int distance = (maxHeight - mContainer.getHeight()) / 2;
        this.mDragModeType = 3;
        AnimPositionCallBacks callBacks = this.mTypeToOutAnimPositionCallBacks;
        if (callBacks != null) {
            callBacks.setAnimObjectData(buildAnimObject(childCount, originalViews, sortViews, emptyIndex, d, maxHeight, targetDistance, distance, targetHeight));
        }
        animateHotseatPadding(this.mTypeToOutAnimPositionCallBacks);
        return true;
    }

    /**
     * Opens a slot for an outside item over the hotseat. Returns true without work while this
     * animation runs, and false when the hotseat is full or the height already fits one extra row.
     * Near an existing icon, with the drag not ending, no slot opens: the grid is reset to the
     * child count, with a layout request if it changed, and false is returned.
     */
    private boolean resetShortCutsLayoutHeightTypeToIn(DropTarget.DragObject di) {
        AnimPositionCallBacks animPositionCallBacks = this.mTypeToInAnimPositionCallBacks;
        if (animPositionCallBacks != null && animPositionCallBacks.isMoving()) {
            return true;
        }
        ShortcutAndWidgetContainer mContainer = this.mShortcutsAndWidgets;
        int childCount = mContainer.getChildCount();
        int numShownHotseatIcons = getNumHotseatIcons();
        LogUtils.d(this.TAG, "resetShortCutsLayoutHeightTypeToIn -- mDragModeType" + this.mDragModeType + " numShownHotseatIcons: " + numShownHotseatIcons);
        if (numShownHotseatIcons == childCount) {
            return false;
        }
        // One row more than the children, to hold the incoming item; for 3 children and 200-pixel
        // cells the target is 800.
        int targetHeight = (childCount + 1) * this.mHotseat.getCellHeight();
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(this.TAG, "resetShortCutsLayoutHeightTypeToIn -- mDragModeType" + this.mDragModeType + " targetHeight: " + targetHeight + " ShortcutAndWidgetContainerHeight: " + mContainer.getHeight() + "getCellHeight: " + this.mHotseat.getCellHeight() + "childCount: " + childCount);
        }
        // With no children there is nothing to slide, so the padding and a one-row grid are
        // applied immediately and true is returned.
        if (childCount == 0) {
            if (Math.abs(mContainer.getHeight() - targetHeight) >= 6) {
                updateShortcutsAndWidgetsHeightAndHotSeatPadding(targetHeight);
            }
            updateGridSize(null, 1);
            return true;
        } else if (Math.abs(mContainer.getHeight() - targetHeight) < 6) {
            return false;
        } else {
            View[] originalViews = getOriginalViews(mContainer);
            printHotseatDataState(originalViews);
            Pair<Boolean, Integer> checkResult = getTargetCellYAndCanMergeFold(mContainer, childCount, di);
            if (!checkResult.first.booleanValue() || this.mWillEndDrag) {
                int mergeFoldCellY = checkResult.second.intValue();
                if (mergeFoldCellY == -1) {
                    return false;
                }
                View[] sortViews = getViewsOrderByCellY(originalViews, numShownHotseatIcons, mContainer);
                printHotseatDataState(sortViews);
                initTypeToInAnimListener();
                int maxHeight = this.mHotseat.getBottom() - this.mHotseat.getTop();
                int targetDistance = (maxHeight - targetHeight) / 2;
                int distance = (maxHeight - mContainer.getHeight()) / 2;
                this.mDragModeType = 1;
                AnimPositionCallBacks callBacks = this.mTypeToInAnimPositionCallBacks;
                if (callBacks != null) {
                    callBacks.setAnimObjectData(buildAnimObject(childCount, originalViews, sortViews, mergeFoldCellY, di, maxHeight, targetDistance, distance, targetHeight));
                }
                if (di.dragComplete || this.mWillEndDrag) {
                    AnimPositionCallBacks endingCallBacks = this.mTypeToInAnimPositionCallBacks;
                    if (endingCallBacks != null) {
                        endingCallBacks.onAnimationEnd();
                    }
                } else {
                    animateHotseatPadding(this.mTypeToInAnimPositionCallBacks);
                }
                return true;
            }
            if (updateGridSize(originalViews, childCount)) {
                this.mHotseat.requestLayout();
            }
            return false;
        }
    }

    /**
     * True when the highest row is at or beyond the child count, meaning rows are not packed from
     * 0; for 3 children whose highest row is 3 this is true.
     */
    private boolean checkSameSizeButNoIncrease(ShortcutAndWidgetContainer mShortcutsAndWidgets) {
        return getMaxCellY(mShortcutsAndWidgets) >= mShortcutsAndWidgets.getChildCount();
    }

    /**
     * Returns whether the drag centre is within folder-creation distance of any of the first
     * numIcon row centres, and the index the drop would take among those centres. Centres are
     * container.getY() plus half-cell steps: 200, 400, 600 for 200-pixel cells at y 100. A centre
     * of 450 sorts to index 2; a value equal to a centre gets that centre's index, since indexOf
     * finds the stably sorted centre first.
     */
    private Pair<Boolean, Integer> getTargetCellYAndCanMergeFold(ShortcutAndWidgetContainer container, int numIcon, DropTarget.DragObject di) {
        float threshold = this.mHotseat.getMaxDistanceForFolderCreation(null, null, null);
        float y = getDragViewVisualCenterY(di);
        float[] inDrawWaveTable = new float[numIcon];
        ArrayList<Float> seekCenterTable = new ArrayList<>();
        for (int i = 0; i < numIcon; i++) {
            inDrawWaveTable[i] = container.getY() + this.mHotseat.getCellHeight() * (i * 2 + 1) / 2;
            seekCenterTable.add(Float.valueOf(inDrawWaveTable[i]));
        }
        boolean mCanMergeFold = false;
        for (int i = 0; i < numIcon; i++) {
            float center = inDrawWaveTable[i];
            if (center + threshold >= y && center - threshold <= y) {
                mCanMergeFold = true;
            }
        }
        // The drop row is the position of the drag center among the sorted cell centers.
        seekCenterTable.add(Float.valueOf(y));
        Collections.sort(seekCenterTable);
        return new Pair<>(Boolean.valueOf(mCanMergeFold), Integer.valueOf(seekCenterTable.indexOf(Float.valueOf(y))));
    }

    /**
     * Maps the drag view's visual centre from workspace coordinates into the hotseat, then returns
     * its y plus the hotseat's own y.
     */
    private float getDragViewVisualCenterY(DropTarget.DragObject dragObject) {
        this.mDragViewVisualCenter = dragObject.getVisualCenter(this.mDragViewVisualCenter);
        this.mHotseat.mapPointFromDropLayout(this.mLauncher.getWorkspace(), this.mHotseat, this.mDragViewVisualCenter, this.mLauncher.getWorkspace().getTempXY());
        return this.mDragViewVisualCenter[1] + this.mHotseat.getY();
    }

    /**
     * Highest cellY among the children's infos, or 0 when there are none, so an empty container
     * and one with a single item at row 0 give the same result.
     */
    private int getMaxCellY(ShortcutAndWidgetContainer container) {
        int maxLeftCellY = 0;
        for (int i = 0; i < container.getChildCount(); i++) {
            View targetChildView = container.getChildAt(i);
            if (targetChildView != null) {
                ItemInfo itemInfo = (ItemInfo) targetChildView.getTag();
                if (maxLeftCellY < itemInfo.getCellY()) {
                    maxLeftCellY = itemInfo.getCellY();
                }
            }
        }
        return maxLeftCellY;
    }

    /**
     * Compacts views in row order into an array of numShownHotseatIcons slots. Gaps are removed,
     * and when two views share a row, only the first one found is kept.
     */
    private View[] getViewsOrderByCellY(View[] originalViews, int numShownHotseatIcons, ShortcutAndWidgetContainer container) {
        int maxCellY = getMaxCellY(container);
        View[] sortViews = new View[numShownHotseatIcons];
        int k = 0;
        for (int i = 0; i <= maxCellY; i++) {
            View targetChildView = getChildeViewByCellY(i, originalViews);
            if (targetChildView != null) {
                sortViews[k] = targetChildView;
                k++;
            }
        }
        return sortViews;
    }

    /**
     * Derives each child's row from its layout y, rounded to the nearest cell, and makes cellY
     * agree with it. Rows at or beyond the shown icon count are moved into the first free rows in
     * order. When two children share a row, the later one is kept as sameView. If anything
     * changed, shared rows are resolved, the grid rebuilt and the height re-centred with a layout
     * request; returns true only then.
     */
    public boolean checkCellYAndPos() {
        ShortcutAndWidgetContainer container = this.mShortcutsAndWidgets;
        if (container == null) {
            return false;
        }
        int childCount = container.getChildCount();
        if (childCount == 0) {
            return false;
        }
        int cellHeight = this.mHotseat.getCellHeight();
        // A zero cell height would divide by zero in the row calculation, so nothing is checked.
        if (cellHeight == 0) {
            return false;
        }
        int targetHeight = cellHeight * childCount;
        int numShownHotseatIcons = getNumHotseatIcons();
        boolean[] posState = new boolean[numShownHotseatIcons];
        boolean isHappenNoEquals = false;
        printHotseatDataState(container, "checkCellYAndPos");
        ArrayList<View> lpError = new ArrayList<>();
        boolean happenLpError = false;
        View sameView = null;
        for (int i = 0; i < childCount; i++) {
            View p = container.getChildAt(i);
            if (p != null) {
                ItemInfo lp = (ItemInfo) p.getTag();
                CellLayoutLayoutParams containerlp = (CellLayoutLayoutParams) p.getLayoutParams();
                // For 200-pixel cells, a layout y of 390 gives row (390 + 100) / 200 = 2.
                int cellYByContainerLp = (containerlp.y + (cellHeight / 2)) / cellHeight;
                if (cellYByContainerLp >= numShownHotseatIcons) {
                    lpError.add(p);
                } else {
                    if (!(cellYByContainerLp == containerlp.cellY && cellYByContainerLp == lp.getCellY())) {
                        updateCellXYState(p, cellYByContainerLp);
                        isHappenNoEquals = true;
                    }
                    // Only the last duplicate seen is remembered.
                    if (posState[cellYByContainerLp]) {
                        sameView = p;
                    }
                    posState[cellYByContainerLp] = true;
                }
            }
        }
        // Out-of-range children fill free rows from the top; any left over once free rows run out
        // keep their row.
        if (lpError.size() > 0) {
            int j = 0;
            for (int cellY = 0; cellY < numShownHotseatIcons; cellY++) {
                if (!posState[cellY] && j < lpError.size()) {
                    posState[cellY] = true;
                    updateCellXYState(lpError.get(j), cellY);
                    LogUtils.d(this.TAG, "checkCellYAndPos lpError: " + lpError.get(j));
                    j++;
                }
            }
            happenLpError = true;
        }
        StringBuilder posStateString = new StringBuilder();
        for (int i = 0; i < numShownHotseatIcons; i++) {
            posStateString.append(" ");
            posStateString.append(posState[i]);
        }
        StringBuilder sb = new StringBuilder();
        sb.append("checkCellYAndPos -- isHappenNoEquals: ");
        sb.append(isHappenNoEquals);
        sb.append(" sameView is null: ");
        sb.append(sameView == null);
        sb.append(" getChildCount: ");
        sb.append(container.getChildCount());
        sb.append("posState: ");
        sb.append((Object) posStateString);
        LogUtils.d(this.TAG, sb.toString());
        if (sameView != null) {
            ItemInfo info = (ItemInfo) sameView.getTag();
            if (info != null) {
                StringBuilder sameViewLog = new StringBuilder();
                sameViewLog.append("checkCellYAndPos -- isHappenNoEquals:title: ");
                sameViewLog.append((Object) info.title);
                sameViewLog.append(", container: ");
                sameViewLog.append(info.container);
                sameViewLog.append(", id:  ");
                sameViewLog.append(info.id);
                sameViewLog.append(", screenId: ");
                sameViewLog.append(info.screenId);
                sameViewLog.append(", XY: ");
                sameViewLog.append(info.getCellX());
                sameViewLog.append("-");
                sameViewLog.append(info.getCellY());
                sameViewLog.append(", happenLpError: ");
                sameViewLog.append(happenLpError);
                LogUtils.d(this.TAG, sameViewLog.toString());
            }
        }
        if (!isHappenNoEquals && sameView == null && !happenLpError) {
            return false;
        }
        printHotseatDataState(this.mShortcutsAndWidgets, "checkCellYAndPos - dealHappenSameView - start.");
        dealHappenSameView(sameView, posState);
        printHotseatDataState(this.mShortcutsAndWidgets, "checkCellYAndPos - dealHappenSameView - end.");
        updateGridSize(getOriginalViews(container), childCount);
        updateShortcutsAndWidgetsHeightAndHotSeatPadding(targetHeight, true);
        return true;
    }

    /**
     * Resolves a shared row using the occupied-row table, and does nothing when the occupied row
     * count equals the child count. With exactly one row missing, the duplicate moves to the first
     * free row, unless that row is the last one. In that case every item below the duplicate's
     * row, and its partner on the same row, shifts down one.
     */
    private void dealHappenSameView(View sameView, boolean[] posState) {
        if (sameView == null) {
            return;
        }
        int occupiedCount = 0;
        for (int i = 0; i < posState.length; i++) {
            if (posState[i]) {
                occupiedCount++;
            }
        }
        if (occupiedCount == this.mShortcutsAndWidgets.getChildCount()) {
            return;
        }
        if (this.mShortcutsAndWidgets.getChildCount() - occupiedCount == 1) {
            // One slot is free: move the duplicate there, or shift the items from its row down by one.
            int sameViewCellY = ((ItemInfo) sameView.getTag()).getCellY();
            if (sameViewCellY >= 0) {
                int mEmptyCellXY = -1;
                for (int i = 0; i < posState.length; i++) {
                    if (!posState[i]) {
                        mEmptyCellXY = i;
                        break;
                    }
                }
                // For 3 children at rows 0, 0 and 1, the free row is 2, which is the last, so the
                // row-1 item moves to 2 and the other row-0 item to 1, leaving the duplicate at 0.
                if (mEmptyCellXY != this.mShortcutsAndWidgets.getChildCount() - 1) {
                    updateCellXYState(sameView, mEmptyCellXY);
                    return;
                }
                for (int i = 0; i < this.mShortcutsAndWidgets.getChildCount(); i++) {
                    View p = this.mShortcutsAndWidgets.getChildAt(i);
                    if (p != null) {
                        ItemInfo lp = (ItemInfo) p.getTag();
                        if (lp != null) {
                            if (lp.getCellY() > sameViewCellY) {
                                updateCellXYState(p, lp.getCellY() + 1);
                            } else if (lp.getCellY() == sameViewCellY && p != sameView) {
                                updateCellXYState(p, lp.getCellY() + 1);
                            }
                        }
                    }
                }
            }
        } else {
            // With two or more rows missing, rows are reassigned in reverse child order: for 3
            // children, child 0 gets row 2, child 1 row 1 and child 2 row 0.
            int mNumHotseatIcons = this.mShortcutsAndWidgets.getChildCount();
            for (int i = 0; i < mNumHotseatIcons; i++) {
                View p = this.mShortcutsAndWidgets.getChildAt(i);
                if (p != null && (ItemInfo) p.getTag() != null) {
                    updateCellXYState(p, (mNumHotseatIcons - i) - 1);
                }
            }
        }
    }

    /**
     * Error checks may run only when no listener is moving, no drag is active and the workspace is
     * not loading.
     */
    @Override // com.android.launcher3.hotseat.HotseatCenterLayoutHelper
    public boolean canCheckErrorState() {
        return !isMoving() && !this.mIsDragging && !this.mLauncher.isWorkspaceLoading();
    }

    /**
     * Same compaction as getViewsOrderByCellY, but leaving out the dragged item; when it is among
     * the children, at least one trailing slot stays null.
     */
    private View[] getViewsOrderByCellYWithoutDragObject(View[] originalViews, int numShownHotseatIcons, ShortcutAndWidgetContainer container, DropTarget.DragObject d) {
        int maxCellY = getMaxCellY(container);
        View[] sortViews = new View[numShownHotseatIcons];
        int k = 0;
        for (int i = 0; i <= maxCellY; i++) {
            View targetChildView = getChildeViewByCellYFilterDragobject(i, originalViews, d);
            if (targetChildView != null) {
                sortViews[k] = targetChildView;
                k++;
            }
        }
        return sortViews;
    }

    /**
     * Returns the first view on the row whose info is not the drag info, or null.
     */
    private View getChildeViewByCellYFilterDragobject(int cellY, View[] viewOfHotSeat, DropTarget.DragObject d) {
        for (int i = 0; i < viewOfHotSeat.length; i++) {
            View child = viewOfHotSeat[i];
            if (child != null) {
                ItemInfo ii = (ItemInfo) child.getTag();
                if (ii.getCellY() == cellY && d.dragInfo != ii) {
                    return child;
                }
            }
        }
        return null;
    }

    /**
     * Listener used by checkSize. Views arrive compacted, so items from the target on start one
     * cell lower, at cellHeight * (i + 1), and move up by the doubled padding change to close the
     * empty row. Unlike the drag listeners it writes no debug log during updates.
     */
    private class TypeToInAnimatorListeners implements AnimPositionCallBacks {
        AnimPositionCallBacks.AnimObject mAnimObjectData;

        private TypeToInAnimatorListeners() {
        }

        @Override // com.android.launcher3.hotseat.HotseatCenterLayoutHelper.AnimPositionCallBacks
        public void setAnimObjectData(AnimPositionCallBacks.AnimObject animObjectData) {
            this.mAnimObjectData = animObjectData;
            HotseatLandscapeCenterLayoutHelper.this.printAnimData(this.mAnimObjectData);
        }

        @Override // com.android.launcher3.hotseat.HotseatCenterLayoutHelper.AnimPositionCallBacks
        public void onAnimationStart() {
            this.mAnimObjectData.mIsMoving = true;
        }

        @Override // com.android.launcher3.hotseat.HotseatCenterLayoutHelper.AnimPositionCallBacks
        public void onAnimationUpdate(float fraction, ValueAnimator valueAnimator) {
            int newHotseatPadding = (int) ((((float) this.mAnimObjectData.mOldDistance) * (1.0f - fraction)) + (((float) this.mAnimObjectData.mNewDistance) * fraction));
            int emptyPostionDistance = Math.abs(((int) (((float) (this.mAnimObjectData.mNewDistance - this.mAnimObjectData.mOldDistance)) * fraction)) * 2);
            for (int i = 0; i < this.mAnimObjectData.mViews.length; i++) {
                View view = this.mAnimObjectData.mViews[i];
                if (view != null) {
                    CellLayoutLayoutParams lp = (CellLayoutLayoutParams) view.getLayoutParams();
                    if (i >= this.mAnimObjectData.mTargetCellY) {
                        lp.animY = (HotseatLandscapeCenterLayoutHelper.this.mHotseat.getCellHeight() * (i + 1)) - emptyPostionDistance;
                    } else {
                        lp.animY = HotseatLandscapeCenterLayoutHelper.this.mHotseat.getCellHeight() * i;
                    }
                }
            }
            this.mAnimObjectData.mIsMoving = true;
            HotseatLandscapeCenterLayoutHelper.this.mHotseat.setPadding(HotseatLandscapeCenterLayoutHelper.this.mCommonLeft, newHotseatPadding, HotseatLandscapeCenterLayoutHelper.this.mCommonRight, newHotseatPadding);
        }

        @Override // com.android.launcher3.hotseat.HotseatCenterLayoutHelper.AnimPositionCallBacks
        public void onAnimationEnd() {
            // A positive child count is recorded both here and in the device profile as the
            // current icon count; zero leaves both values unchanged.
            if (this.mAnimObjectData.mChildCount > 0) {
                HotseatLandscapeCenterLayoutHelper.this.mCurrentNumHotseatIcons = this.mAnimObjectData.mChildCount;
                LauncherAppState.getIDP(HotseatLandscapeCenterLayoutHelper.this.mContext).currentStandardModeNumHotseatIcons = this.mAnimObjectData.mChildCount;
            }
            // Views take their array index as row, then the grid is resized and the padding set
            // directly. The moving flag is cleared before the optional data check runs.
            HotseatLandscapeCenterLayoutHelper.this.updateViewCellYIncrease(this.mAnimObjectData.mViews);
            AnimPositionCallBacks.AnimObject animObject = this.mAnimObjectData;
            HotseatLandscapeCenterLayoutHelper.this.updateGridSize(animObject.mViews, animObject.mChildCount);
            HotseatLandscapeCenterLayoutHelper.this.updateShortcutsAndWidgetsHeightAndHotSeatPadding(this.mAnimObjectData.mShortWidgetTagetHeight, false);
            this.mAnimObjectData.mIsMoving = false;
            if (this.mAnimObjectData.mNeedUpdateDB) {
                HotseatLandscapeCenterLayoutHelper.this.checkHotseatItemDataAndUpdateDB();
            }
        }

        @Override // com.android.launcher3.hotseat.HotseatCenterLayoutHelper.AnimPositionCallBacks
        public void onAnimationCancel() {
            this.mAnimObjectData.mIsMoving = false;
        }

        @Override // com.android.launcher3.hotseat.HotseatCenterLayoutHelper.AnimPositionCallBacks
        public boolean isMoving() {
            return this.mAnimObjectData.mIsMoving;
        }
    }

    /**
     * Creates the size-check listener once and reuses it for every later check.
     */
    private void commonAnimPositionCallBacks() {
        if (this.mCheckSizeAnimCallBacks == null) {
            this.mCheckSizeAnimCallBacks = new TypeToInAnimatorListeners();
        }
    }

    /**
     * Packs the layout state for a listener. The current padding becomes mOldDistance, the padding
     * that centres the target height becomes mNewDistance, and targetHeight is the container
     * height applied at the end.
     */
    private AnimPositionCallBacks.AnimObject buildAnimObject(int childCount, View[] originalViews, View[] views, int targetCellY, DropTarget.DragObject di, int maxHeight, int targetDistance, int distance, int targetHeight, boolean needUpdateDB) {
        return new AnimPositionCallBacks.AnimObject.BuildAttributes().setChildCount(childCount).setOriginalView(originalViews).setViews(views).setTargetCellY(targetCellY).setDragObject(di).setHotseatHeight(maxHeight).setNewDistance(targetDistance).setOldDistance(distance).setUpdateDB(needUpdateDB).setShortWidgetTagetHeight(targetHeight).build();
    }

    /**
     * Variant for the drag paths, which never request a data update.
     */
    private AnimPositionCallBacks.AnimObject buildAnimObject(int childCount, View[] originalViews, View[] views, int targetCellY, DropTarget.DragObject di, int maxHeight, int targetDistance, int distance, int targetHeight) {
        return buildAnimObject(childCount, originalViews, views, targetCellY, di, maxHeight, targetDistance, distance, targetHeight, false);
    }

    /**
     * The four drag listeners are created on first use and then reused, so each one's AnimObject
     * and moving flag persist until replaced by the next setAnimObjectData.
     */
    private void initTypeToInAnimListener() {
        if (this.mTypeToInAnimPositionCallBacks == null) {
            this.mTypeToInAnimPositionCallBacks = new TypeToInAnimatorListener();
        }
    }

    private void initTypeToInToOutAnimListener() {
        if (this.mTypeToInToOutAnimPositionCallBacks == null) {
            this.mTypeToInToOutAnimPositionCallBacks = new TypeToInToOutAnimatorListener();
        }
    }

    private void initTypeToOutAnimListener() {
        if (this.mTypeToOutAnimPositionCallBacks == null) {
            this.mTypeToOutAnimPositionCallBacks = new TypeToOutAnimatorListener();
        }
    }

    private void initTypeToOutToInAnimListener() {
        if (this.mTypeToOutToInAnimPositionCallBacks == null) {
            this.mTypeToOutToInAnimPositionCallBacks = new TypeToOutToInAnimListener();
        }
    }

    /**
     * Non-forced resize, so an unchanged row count or zero rows return false without touching the
     * grid.
     */
    private boolean updateGridSize(View[] originalView, int newNumHotseatIcons) {
        return updateGridSize(originalView, newNumHotseatIcons, false);
    }

    /**
     * First non-null view whose info is on the given row, or null; callers treat null as an empty
     * row.
     */
    private View getChildeViewByCellY(int cellY, View[] viewOfHotSeat) {
        for (int i = 0; i < viewOfHotSeat.length; i++) {
            View child = viewOfHotSeat[i];
            if (child != null && ((ItemInfo) child.getTag()).getCellY() == cellY) {
                return child;
            }
        }
        return null;
    }

    /**
     * True from drag start until onDragEnd runs past its deferral check.
     */
    public boolean isDragging() {
        return this.mIsDragging;
    }
}
