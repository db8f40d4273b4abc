/*
 * Animates a centered portrait hotseat as items are dragged into it, out of it, back into it or
 * across it. onDragEnter, onDragOver and onDragExit choose one of the reset* paths, depending on
 * whether the dragged item came from the hotseat and whether the pointer is over it. Each path
 * works out a target container width, a target column and an AnimObject, then hands that object to
 * its own AnimPositionCallBacks set, which is created on first use. Each frame, a callback set
 * blends the side padding and each view's animX; its end step writes the final columns and the
 * grid size. mIsDragging, mWillEndDrag, mDragModeType and the animator recorded by
 * animateHotseatPadding are shared across the paths, so finishAnimation and resetDragDuringAnim
 * can stop whichever animation is running. onDragEnd then runs checkCellXAndPos and checkSize to
 * resolve clashing or out-of-range columns and to settle the width, padding and database.
 */
package com.android.launcher.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import com.android.common.LauncherApplication;
import com.android.common.config.AnimationConstant;
import com.android.common.config.FeatureOption;
import com.android.common.util.AppFeatureUtils;
import com.android.common.util.FoldStateMonitor;
import com.android.common.util.ScreenUtils;
import com.android.launcher.bottomsearch.BottomSearchCommonUtils;
import com.android.launcher.bottomsearch.BottomSearchManager;
import com.android.launcher.settings.LauncherSettingsUtils;
import com.android.launcher3.DropTarget;
import com.android.launcher3.OplusHotseat;
import com.android.launcher3.ShortcutAndWidgetContainer;
import com.android.launcher3.celllayout.CellLayoutLayoutParams;
import com.android.launcher3.folder.FlexibleFolderIcon;
import com.android.launcher3.hotseat.HotseatDividerHelper;
import com.android.launcher3.hotseat.HotseatDragController;
import com.android.launcher3.hotseat.HotseatItemUtils;
import com.android.launcher3.hotseat.HotseatLayoutParamsInject;
import com.android.launcher3.hotseat.expand.ExpandDataManager;
import com.android.launcher3.hotseat.expand.ExpandUtils;
import com.android.launcher3.hotseat.expand.TabletExpandItemUpdateHelper;
import com.android.launcher3.hotseat.subscribe.SubscribeUtils;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.stack.view.MultipleSizeGroup;
import com.android.launcher3.util.GridOccupancy;
import com.garberex.appcompat.animation.COUIMoveEaseInterpolator;
import com.oplus.basecommon.log.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * mHotseat, mShortcutsAndWidgets, mDragModeType, mValueAnimator and mCheckSizeAnimCallBacks are
 * inherited. mDragModeType is -1 when idle. It is 1, 2, 3 or 4 while the to-in, in-to-out, to-out
 * or out-to-in path owns the hotseat.
 */
public class HotseatPortraitCenterLayoutHelper extends HotseatCenterLayoutHelper {
    private static final String TAG = "HotseatPortraitCenterLayoutHelper";
    /**
     * Every setPadding call in this class passes mCommonTop and mCommonBottom, so only the left
     * and right padding ever animate. Both are read from the hotseat in the constructor and
     * replaced by updateCommonPadding.
     */
    public int mCommonBottom;
    public int mCommonTop;
    /**
     * Each path has its own callback set, built once by its init method and reused on later drags.
     * A set holds the AnimObject from its latest setAnimObjectData call and reads it on every
     * callback.
     */
    private HotseatCenterLayoutHelper.AnimPositionCallBacks mTypeToInAnimPositionCallBacks;
    private HotseatCenterLayoutHelper.AnimPositionCallBacks mTabletTypeToInAnimPositionCallBacks;
    private HotseatCenterLayoutHelper.AnimPositionCallBacks mTypeToOutAnimPositionCallBacks;
    private HotseatCenterLayoutHelper.AnimPositionCallBacks mTypeToInToOutAnimPositionCallBacks;
    private HotseatCenterLayoutHelper.AnimPositionCallBacks mTypeToOutToInAnimPositionCallBacks;
    /**
     * Set by finishAnimation and cleared by initDragState and onDragEnd. While it is set, the
     * to-in and out-to-in paths apply their end state at once, the to-out path returns early, and
     * a pointer near a folder no longer blocks the gap.
     */
    private boolean mWillEndDrag;
    /**
     * Set by initDragState, onDragOver and onDragExit, and cleared by onDragEnd. The tablet to-in
     * callbacks ignore frames while it is false, and canCheckErrorState needs it false.
     */
    private boolean mIsDragging;
    /**
     * Occupancy caches used by updateGridSize: index i holds a grid of i + 1 columns by one row.
     * The tmp array mirrors it, so a resize can reuse both objects instead of allocating new ones.
     */
    private GridOccupancy[] mOccupieds;
    private GridOccupancy[] mTmpOccupieds;
    /**
     * Icon count the caches were last sized for. It starts at 0, so the first call to
     * initGridOccupancyArray builds them whenever the count is not 0.
     */
    private int mPreNumHotseatIcons;
    /**
     * Last target column of the tablet to-in path; repeated drag-over events with the same target
     * start nothing. It is reset to -1 on drag exit and drag end.
     */
    private int lastToInTargCellx;
    /**
     * Both flags must be true for isFinishDragToInToOut. On tablet-adaptive devices the to-in and
     * to-out paths clear them, and onDragEnd sets both again.
     */
    private boolean isFinishToInToOut;
    private boolean isFinishToOut;
    /**
     * Set when the tablet path starts removing an item to make room, and cleared in onDragEnd.
     */
    private boolean isDragingExpandChange;
    /**
     * View picked for fade-out and removal when a tablet hotseat is full; it is the view with the
     * largest cellX. While it is set, checkHotseatCountBeyond removes nothing more.
     */
    private View needRemoveView;
    /**
     * Ensures that the padding animation starts only once per fade, when the fade passes its
     * halfway point.
     */
    private boolean isStartAnim;
    /**
     * onDragEnd does its repair work only when the drag touched the hotseat.
     */
    private boolean mHasDragOverHotseat;
    /**
     * Reused two-float buffer for the drag view's visual center.
     */
    private float[] mDragViewVisualCenter;
    /**
     * Read once. When it is true the paths also blend the cell width itself, frame by frame, next
     * to the padding.
     */
    private boolean mIsDockerMaxFive ;

    /**
     * Resizes the bottom search box to fit `number` hotseat items, when the box exists. With the
     * device's column count C, nothing happens when fewer than C items remain, or when an item
     * enters and the count reaches exactly C. For example, with C = 4, entering to 5 or leaving to
     * 4 animates, while entering to 4 or leaving to 3 does not.
     */
    private void bottomSearchAnim(int number, boolean isHandlerTypeIn) {
        if (!BottomSearchManager.hasOplusBottomSearchBoxView(mContext)) {
            return;
        }
        if ((isHandlerTypeIn && number == mLauncher.getDeviceProfile().mConfig.getNumColumns())
                || (number < mLauncher.getDeviceProfile().mConfig.getNumColumns())) {
            if (LogUtils.isAlwayson()) {
                LogUtils.i(TAG, "bottomSearchAnim do nothing,isIn: " + isHandlerTypeIn + " num:" + number);
            }
            return;
        }
        bottomSearchAnimData(BottomSearchManager.INSTANCE.getBottomView(), number);
    }

    /**
     * Animates the view's layout width, not its scale, to the width getBottomSearchWidth gives for
     * `number` items. The animator runs from the view's current scaleX to target / originWidth,
     * and each frame sets width = originWidth * value. For example, going from 800 px to 1000 px
     * with scaleX 1, the value runs 1.0 to 1.25 over 500 ms. A null view is only logged.
     */
    private void bottomSearchAnimData(View view, final int number) {
        if (view == null) {
            if (LogUtils.isAlwayson()) {
                LogUtils.i(TAG, "bottomSearchBoxView is null");
            }
            return;
        }

        final int width = BottomSearchCommonUtils.getBottomSearchWidth(mLauncher, number);
        final float originWidth = view.getWidth();

        // A width of 0 means the view has not been measured yet, and the ratio below would divide
        // by zero. The target width is set directly, with no animation.
        if (originWidth == 0) {
            if (LogUtils.isAlwayson()) {
                LogUtils.i(TAG, "originWidth is 0");
            }
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = width;
            view.setLayoutParams(params);
            return;
        }
        // Ratio of the target width to the present width. The view's scaleX is only read as the
        // start value and is never written.
        final float endScaleX = width / originWidth;
        final float startAnimScaleX = view.getScaleX();
        ValueAnimator width2Height = ValueAnimator.ofFloat(startAnimScaleX, endScaleX);

        final int duration = 500;
        width2Height.setDuration(duration);
        width2Height.setInterpolator(AnimationConstant.HOTSEAT_EXPAND_TRANSITION_INTERPOLATOR);
        width2Height.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // When the animator gives no value, the current scaleX is used, so the width that
                // frame is originWidth times that scale.
                float animatedFraction = view.getScaleX();
                if (animation != null && animation.getAnimatedValue() != null) {
                    animatedFraction = (float) animation.getAnimatedValue();
                }
                ViewGroup.LayoutParams params = view.getLayoutParams();
                params.width = (int) (originWidth * animatedFraction);
                view.setLayoutParams(params);
            }
        });
        width2Height.start();
    }

    /**
     * Returns the view with the largest ItemInfo.cellX, or null for an empty array. On ties the
     * earliest view wins, since only a strictly larger cellX replaces it. Every element must be
     * non-null and tagged with an ItemInfo, because each tag is cast and read without a check.
     */
    private View getOriginalMaxCellxViews(View[] originalViews) {
        ItemInfo info;
        View needRemoveView = null;
        int maxNumber = -1;
        for (View view : originalViews) {
            info = (ItemInfo) view.getTag();
            if (needRemoveView == null) {
                maxNumber = info.cellX;
                needRemoveView = view;
            } else if (info.cellX > maxNumber) {
                maxNumber = info.cellX;
                needRemoveView = view;
            }
        }
        return needRemoveView;
    }

    /**
     * Starts with no drag running and both finish flags true. It then snapshots the hotseat's
     * vertical padding and builds the occupancy caches for the configured icon count.
     */
    public HotseatPortraitCenterLayoutHelper(Context context, OplusHotseat container) {
        super(context, container);
        mWillEndDrag = false;
        mIsDragging = false;
        lastToInTargCellx = -1;
        isFinishToInToOut = true;
        isFinishToOut = true;
        isDragingExpandChange = false;
        needRemoveView = null;
        isStartAnim = false;
        mHasDragOverHotseat = false;
        mDragViewVisualCenter = new float[2];
        mIsDockerMaxFive = FeatureOption.isDockerMax5();
        // Taken before any path animates, so later setPadding calls restore exactly this vertical
        // padding.
        mCommonTop = mHotseat.getPaddingTop();
        mCommonBottom = mHotseat.getPaddingBottom();
        initGridOccupancyArray();
    }

    /**
     * Returns the drag view's visual center X in the coordinates of the hotseat's parent, or 0 for
     * a null drag object. The center goes into the reused buffer, is mapped from the workspace
     * drop layout into hotseat-local coordinates, and is shifted by the hotseat's X. That makes it
     * comparable with the cell centers, which getTargetCellxAndCanMergeFold builds from the
     * container's getX().
     */
    public float getDragViewVisualCenterX(DropTarget.DragObject dragObject) {
        if (dragObject == null) {
            return 0;
        }
        mDragViewVisualCenter = dragObject.getVisualCenter(mDragViewVisualCenter);
        mHotseat.mapPointFromDropLayout(mLauncher.getWorkspace(), mHotseat, mDragViewVisualCenter,
                mLauncher.getWorkspace().getTempXY());
        return mDragViewVisualCenter[0] + mHotseat.getX();
    }

    /**
     * Linear search for the first non-null view whose ItemInfo.cellX equals cellx. Returns null
     * when no view holds that column, so a gap shows up as null; when two views share a column,
     * only the earlier one is found.
     */
    private View getChildeViewByCellx(int cellx, View[] ignoreViews) {
        View view;
        for (int index = 0; index < ignoreViews.length; index++) {
            view = ignoreViews[index];
            if (view == null) {
                continue;
            }
            ItemInfo itemInfo = (ItemInfo) view.getTag();
            if (itemInfo.cellX == cellx) {
                return view;
            }
        }
        return null;
    }

    /**
     * Decides where a dragged item would land among childCount cells. It builds each cell's center
     * X, sets canMergeFold when the pointer is within the workspace's folder creation distance of
     * any center, and takes as target the number of centers left of the pointer. For example,
     * container X 50, cell width 100 and three cells give centers 100, 200, 300. A pointer at 230
     * gives target 2, and with a folder distance of 40 it lies 30 px from 200, so canMergeFold is
     * true.
     */
    @SuppressWarnings("PMD.AvoidUsingShortType")
    private Pair<Boolean, Integer> getTargetCellxAndCanMergeFold(ShortcutAndWidgetContainer shortcutsAndWidget,
            int childCount, DropTarget.DragObject dragObject) {
        boolean canMergeFold = false;
        float maxDisForFolderCreation = mLauncher.getWorkspace()
                .getMaxDistanceForFolderCreation(null, null, null, true);
        float x = getDragViewVisualCenterX(dragObject);
        float[] screenXY = new float[childCount];
        View child;
        ArrayList<Float> list = new ArrayList<>();
        float paddingLeft = 0;
        int hotseatItemAndDiverCount = SubscribeUtils.getBgDataSubscribeAndDividerItemCount(mLauncher);
        for (int index = 0; index < childCount; index++) {
            // With taskbar support, the center comes from each child's cellX rather than its child
            // index, and children whose cellX is childCount or more are left out. Slots with no
            // child keep 0 in screenXY but are not added to the sorted list.
            if (FeatureOption.getSIsSupportTaskBar()) {
                child = shortcutsAndWidget.getChildAt(index);
                ItemInfo itemInfo = (ItemInfo) child.getTag();
                if (itemInfo.cellX < childCount) {
                    // Past the subscribe divider, one cell's width is replaced by the divider
                    // width: the center is ((2(cellX-1)+1) * cellWidth + dividerWidth) / 2 from
                    // the container's left. For example, cellX 3, cell width 100 and divider 20
                    // give 260 instead of 350.
                    if (HotseatDividerHelper.hasSubscribeDividerView() &&
                            itemInfo.cellX >= (hotseatItemAndDiverCount - 1)) {
                        paddingLeft = shortcutsAndWidget.getX() +
                                ((((itemInfo.cellX - 1) * 2) + 1) * mHotseat.getCellWidth() +
                                HotseatDividerHelper.getDividerViewWidth()) / 2;
                        screenXY[itemInfo.cellX] = paddingLeft;
                    } else {
                        screenXY[itemInfo.cellX] = (shortcutsAndWidget.getX() +
                                (((itemInfo.cellX * 2) + 1) * mHotseat.getCellWidth()) / 2);
                    }
                    list.add(screenXY[itemInfo.cellX]);
                }

            } else {
                // Without taskbar support the cells are taken as contiguous. (2i+1) * cellWidth /
                // 2 is computed in integers before the float X is added, so an odd cell width
                // loses half a pixel.
                paddingLeft = (shortcutsAndWidget.getX() + (((index * 2) + 1) * mHotseat.getCellWidth()) / 2);
                screenXY[index] = paddingLeft;
                list.add(screenXY[index]);
            }
        }

        // The OR keeps canMergeFold true once any center is close enough. Every slot is tested,
        // including the zero slots the taskbar branch may leave.
        for (int index = 0; index < childCount; index++) {
            float left = screenXY[index];
            float maxDis = left + maxDisForFolderCreation;
            float minDis = left - maxDisForFolderCreation;
            canMergeFold = (maxDis >= x && minDis <= x) || canMergeFold;
        }
        int targetCellX;
        // Sorting the pointer among the centers makes its position the insertion column: 0 when it
        // is left of every center, and childCount when it is right of all of them. If the pointer
        // equals a center exactly, indexOf returns the first equal entry.
        list.add(x);
        Collections.sort(list);
        targetCellX = list.indexOf(x);
        return new Pair<>(canMergeFold, targetCellX);
    }

    /**
     * Packs views into an array of `length`, ordered by cellX from 0 to the container's largest
     * cellX, and drops the gaps. For example, cellX values {0, 2, 3} with length 4 give [v0, v2,
     * v3, null]. Views beyond `length` are dropped. The callbacks later treat each array index as
     * that view's new column.
     */
    @SuppressWarnings("PMD.AvoidUsingShortType")
    private View[] getViewsOrderByCellX(View[] ignoreViews, int length, ShortcutAndWidgetContainer shortcutsAndWidgets) {
        int maxCellx = getMaxCellX(shortcutsAndWidgets);
        View[] orderViews = new View[length];
        int orderViewsindex = 0;
        View view;
        for (int index = 0; index <= maxCellx; index++) {
            view = getChildeViewByCellx(index, ignoreViews);
            if (view == null || orderViewsindex >= orderViews.length) {
                continue;
            }
            orderViews[orderViewsindex++] = view;
        }
        return orderViews;
    }

    /**
     * Same as getChildeViewByCellx, but skips the view whose tag is the dragged item's ItemInfo,
     * compared by reference. dragObject must not be null.
     */
    private View getChildeViewByCellxFilterDragobject(int cellx, View[] ignoreView, DropTarget.DragObject dragObject) {
        View view;
        for (int index = 0; index < ignoreView.length; index++) {
            view = ignoreView[index];
            if (view == null) {
                continue;
            }
            ItemInfo itemInfo = (ItemInfo) view.getTag();
            if (itemInfo.cellX == cellx && dragObject.dragInfo != itemInfo) {
                return view;
            }
        }
        return null;
    }

    /**
     * Builds the same packed, cellX-ordered array as getViewsOrderByCellX, without the dragged
     * item. There is no bound check. Each column yields at most one view and a view is returned
     * only for its own cellX, so passing the child count as `length` always leaves room.
     */
    @SuppressWarnings("PMD.AvoidUsingShortType")
    private View[] getViewsOrderByCellXWithoutDragObject(View[] originalViews, int length,
            ShortcutAndWidgetContainer shortcutsAndWidgets, DropTarget.DragObject dragObject) {
        int maxCellX = getMaxCellX(shortcutsAndWidgets);
        View[] withoutDragView = new View[length];
        int withoutDragViewindex = 0;
        View view;
        for (int index = 0; index <= maxCellX; index++) {
            view = getChildeViewByCellxFilterDragobject(index, originalViews, dragObject);
            if (view == null) {
                continue;
            }
            withoutDragView[withoutDragViewindex++] = view;
        }
        return withoutDragView;
    }

    /**
     * Largest ItemInfo.cellX among the container's children, skipping null children. It returns 0
     * both for an empty container and when every child sits in column 0.
     */
    private int getMaxCellX(ShortcutAndWidgetContainer cellS) {
        int cellX = 0;
        View child;
        for (int index = 0; index < cellS.getChildCount(); index++) {
            child = cellS.getChildAt(index);
            if (child == null) {
                continue;
            }
            int cellx = ((ItemInfo) child.getTag()).cellX;
            if (cellX < cellx) {
                cellX = cellx;
            }
        }
        return cellX;
    }

    /**
     * Prepares a new drag. It records the fold state for isFoldStateChangeDuringDragAnim, marks
     * the drag as running and as having touched the hotseat, and clears mWillEndDrag.
     * mDragModeType goes to -1 so no path owns the hotseat yet; then the hotseat size is checked.
     */
    @Override
    public void initDragState(DropTarget.DragObject dragObject) {
        if (dragObject != null) {
            LogUtils.d(TAG, "initDragState: " + dragObject.dragInfo);
        }
        mIsFold = FoldStateMonitor.getInstance(mContext).isFold();
        mIsDragging = true;
        mWillEndDrag = false;
        mDragModeType = -1;
        mHasDragOverHotseat = true;
        mDropTarget = dragObject;
        checkHotseatHeightAndWidth();
        printHotseatDataState(mShortcutsAndWidgets);
    }

    public boolean isFinishDragToInToOut() {
        return isFinishToInToOut && isFinishToOut;
    }

    public boolean isDragingExpandChange() {
        return isDragingExpandChange;
    }

    /**
     * Callbacks for the tablet to-in path, used when the hotseat is full. One item
     * (needRemoveView) fades out while the others slide to open a gap at mTargetCellX, so the
     * container keeps its width. setAnimObjectData must be called before the animator runs, since
     * every callback reads mAnimObjectData.
     */
    private void initTabletTypeToInAnimListener() {
        if (mTabletTypeToInAnimPositionCallBacks != null) {
            return;
        }
        mTabletTypeToInAnimPositionCallBacks = new AnimPositionCallBacks() {
            AnimPositionCallBacks.AnimObject mAnimObjectData;

            @Override
            public boolean isMoving() {
                return mAnimObjectData.mIsMoving;
            }

            @Override
            public void onAnimationCancel() {
            }

            @Override
            public void onAnimationEnd() {
                // An end step that arrives after onDragEnd cleared mIsDragging is ignored, so the
                // positions set by the end-of-drag checks stand.
                if (!mIsDragging) {
                    return;
                }
                // Hands out columns in order to the views in mViews, skipping the target column so
                // it stays free for the dropped item. For example, target 1 with [A, B, C] gives
                // A=0, B=2, C=3. A view whose cellY is not 0 is not given a column here.
                int oldIndex = 0;
                for (int viewIndex = 0; viewIndex < getNumHotseatIcons(); viewIndex++) {
                    if (viewIndex == mAnimObjectData.mTargetCellX) {
                        continue;
                    }
                    if (oldIndex >= mAnimObjectData.mViews.length) {
                        break;
                    }
                    View cellV = mAnimObjectData.mViews[oldIndex];
                    if (cellV != null) {
                        ItemInfo info = (ItemInfo) cellV.getTag();
                        if (info != null && info.cellY != 0) {
                            continue;
                        }
                        updateCellXState(cellV, viewIndex);
                    }
                    oldIndex++;
                }

                // The dropped item adds one child. If that goes past the maximum and no fade-out
                // removal is pending, the view in the highest column is removed now.
                checkHotseatCountBeyond(mShortcutsAndWidgets.getChildCount() + 1);
                // force is true, so the grid is rebuilt even when its column count already equals
                // the new count.
                updateGridSize(mAnimObjectData.mViews, mAnimObjectData.mChildCount + 1, true);
                updateShortcutsAndWidgetsWidthAndHotSeatPadding(mAnimObjectData.mShortWidgetTagetWidth);
                mAnimObjectData.mIsMoving = false;
            }

            @Override
            public void onAnimationStart() {
                mAnimObjectData.mIsMoving = true;
            }

            @Override
            public void onAnimationUpdate(float animPercent, ValueAnimator animation) {
                if (!mIsDragging) {
                    return;
                }
                float cellWidth = mHotseat.getCellWidth();
                // Linear blend of the side padding; for example, old 100 and new 60 at 25% give
                // 90.
                int newPaddingLR = (int) (((1 - animPercent) * mAnimObjectData.mOldDistance)
                        + (animPercent * mAnimObjectData.mNewDistance));
                // The gap opens by a fraction of one cell width and reaches a full cell at the
                // end.
                float emptyPostionDistance = animPercent * mHotseat.getCellWidth();

                for (int index = 0; index < mAnimObjectData.mViews.length; index++) {
                    View cellV = mAnimObjectData.mViews[index];
                    if (cellV == null) {
                        continue;
                    }
                    CellLayoutLayoutParams cellLayoutLayoutParams = (CellLayoutLayoutParams) cellV.getLayoutParams();
                    // Views at or after the target move right by the gap, except the view being
                    // faded out. That view is held at index - 1 cells plus one divider width, or
                    // index - 2 cells plus two divider widths when a subscribe divider exists.
                    if (index >= mAnimObjectData.mTargetCellX) {
                        if (cellV.equals(needRemoveView)) {
                            if (HotseatDividerHelper.hasSubscribeDividerView()) {
                                cellLayoutLayoutParams.animX = (mHotseat.getCellWidth() * (index - 2)) +
                                        (HotseatDividerHelper.getDividerViewWidth() * 2);
                            } else {
                                cellLayoutLayoutParams.animX = (mHotseat.getCellWidth() * (index - 1)) +
                                        HotseatDividerHelper.getDividerViewWidth();
                            }
                        } else {
                            cellLayoutLayoutParams.animX = HotseatLayoutParamsInject
                                    .injectCellLayoutParamsAnimXTypeIn(cellWidth, cellV, index,
                                            emptyPostionDistance);
                        }
                    } else {
                        // Views before the target stay at index * cellWidth. The exception, with a
                        // subscribe divider: views from mSubscribeAndDividerCount onward sit one
                        // cell to the left plus one divider width, so the divider's width stands
                        // in for one cell.
                        if (mAnimObjectData.mSubscribeAndDividerCount <= index &&
                                index < mAnimObjectData.mTargetCellX && HotseatDividerHelper.hasSubscribeDividerView()) {
                            cellLayoutLayoutParams.animX = (mHotseat.getCellWidth() * (index - 1))
                                    + HotseatDividerHelper.getDividerViewWidth();
                        } else {
                            cellLayoutLayoutParams.animX = mHotseat.getCellWidth() * index;
                        }
                    }
                    // The visible horizontal icon padding is added on top of every computed
                    // position.
                    cellLayoutLayoutParams.animX = cellLayoutLayoutParams.animX
                            + HotseatLayoutParamsInject.getHotseatIconVisiblePaddingHor();
                }
                // When the old and new padding differ by under 6 px, the padding is left alone.
                // Only a layout pass is requested, which applies the new animX values.
                if (Math.abs(mAnimObjectData.mOldDistance - mAnimObjectData.mNewDistance) < 6) {
                    mShortcutsAndWidgets.requestLayout();
                } else {
                    mHotseat.setPadding(newPaddingLR, mCommonTop, newPaddingLR, mCommonBottom);
                }
                mAnimObjectData.mIsMoving = true;
                if (LogUtils.isLogOpen()) {
                    LogUtils.d("Hotseat", TAG, "TabletTypeToIn onAnimationUpdate -- "
                            + "mDragModeType:" + mDragModeType + ",emptyPostionDistance:"
                            + emptyPostionDistance);
                }
            }

            @Override
            public void setAnimObjectData(AnimPositionCallBacks.AnimObject animObjectData) {
                mAnimObjectData = animObjectData;
                printAnimData(animObjectData);
            }

        };
    }

    /**
     * Callbacks for the to-in path, where an item from elsewhere is dragged over a hotseat with
     * room to spare. The container widens by one cell while the padding shrinks, and views at or
     * after mTargetCellX move right to open a gap.
     */
    private void initTypeToInAnimListener() {
        if (mTypeToInAnimPositionCallBacks != null) {
            return;
        }
        mTypeToInAnimPositionCallBacks = new AnimPositionCallBacks() {
            AnimPositionCallBacks.AnimObject mAnimObjectData;

            @Override
            public boolean isMoving() {
                return mAnimObjectData.mIsMoving;
            }

            @Override
            public void onAnimationCancel() {
            }

            @Override
            public void onAnimationEnd() {
                // In the fixed five-column mode the final cell width is set first, so the columns,
                // grid and padding below use it.
                if (mIsDockerMaxFive) {
                    mHotseat.setCellDimensionsAndNotFix(mAnimObjectData.mNewCellWidth, mHotseat.getCellHeight());
                }
                int oldIndex = 0;
                for (int viewIndex = 0; viewIndex < getNumHotseatIcons(); viewIndex++) {
                    if (viewIndex == mAnimObjectData.mTargetCellX) {
                        continue;
                    }
                    if (oldIndex >= mAnimObjectData.mViews.length) {
                        break;
                    }
                    View cellV = mAnimObjectData.mViews[oldIndex];
                    if (cellV != null) {
                        ItemInfo info = (ItemInfo) cellV.getTag();
                        if (info != null && info.cellY != 0) {
                            continue;
                        }
                        updateCellXState(cellV, viewIndex);
                    }
                    oldIndex++;
                }

                // The grid grows by one column for the item about to be dropped.
                updateGridSize(mAnimObjectData.mViews, mAnimObjectData.mChildCount + 1);
                updateShortcutsAndWidgetsWidthAndHotSeatPadding(mAnimObjectData.mShortWidgetTagetWidth);
                mAnimObjectData.mIsMoving = false;
            }

            @Override
            public void onAnimationStart() {
                mAnimObjectData.mIsMoving = true;
                // A hotseat folder that is still animating closed is stopped before the icons
                // start moving. The search box resizes for the count that includes the new item.
                cancelFolderCloseAnim(mAnimObjectData);
                bottomSearchAnim(mAnimObjectData.mChildCount + 1, true);
            }

            @Override
            public void onAnimationUpdate(float animPercent, ValueAnimator animation) {
                float cellWidth = mHotseat.getCellWidth();
                int newPaddingLR = (int) (((1 - animPercent) * mAnimObjectData.mOldDistance)
                        + (animPercent * mAnimObjectData.mNewDistance));
                // The gap is twice the padding change, because the padding shrinks on both sides.
                // For example, old 150 and new 100 at 50% give (int)(-25) * 2 = -50, so 50 px. The
                // cast truncates toward zero before doubling, so -12.5 becomes -12 and the gap 24.
                float emptyPostionDistance = Math.abs((int) (animPercent *
                        (mAnimObjectData.mNewDistance - mAnimObjectData.mOldDistance)) * 2);
                // In the fixed five-column mode the cell width itself is blended and pushed to the
                // hotseat each frame; for example, 120 to 100 px gives 110 at 50%. The gap then
                // grows toward one new cell width instead.
                if (mIsDockerMaxFive) {
                    cellWidth = (1 - animPercent) * mAnimObjectData.mOldCellWidth +
                            mAnimObjectData.mNewCellWidth * animPercent;
                    mHotseat.setCellDimensionsAndNotFix((int) cellWidth, mHotseat.getCellHeight());
                    emptyPostionDistance = animPercent * mAnimObjectData.mNewCellWidth;
                }

                for (int index = 0; index < mAnimObjectData.mViews.length; index++) {
                    View cellV = mAnimObjectData.mViews[index];
                    if (cellV == null) {
                        continue;
                    }
                    CellLayoutLayoutParams cellLayoutLayoutParams = (CellLayoutLayoutParams) cellV.getLayoutParams();
                    if (index >= mAnimObjectData.mTargetCellX) {
                        cellLayoutLayoutParams.animX = HotseatLayoutParamsInject
                                .injectCellLayoutParamsAnimXTypeIn(cellWidth, cellV, index,
                                        emptyPostionDistance);
                    } else {
                        // Math.round on the blended cell width keeps the views before the target
                        // on whole pixels while the cell width changes.
                        if (mAnimObjectData.mSubscribeAndDividerCount <= index &&
                                index < mAnimObjectData.mTargetCellX && HotseatDividerHelper.hasSubscribeDividerView()) {
                            cellLayoutLayoutParams.animX = (mHotseat.getCellWidth() * (index - 1))
                                    + HotseatDividerHelper.getDividerViewWidth();
                        } else {
                            cellLayoutLayoutParams.animX = Math.round(index * cellWidth);
                        }
                    }
                    cellLayoutLayoutParams.animX = cellLayoutLayoutParams.animX
                            + HotseatLayoutParamsInject.getHotseatIconVisiblePaddingHor();
                    if (LogUtils.isInternalLogOpen()) {
                        StringBuilder build = new StringBuilder()
                                .append("onAnimationUpdate-childView").append(index)
                                .append(" --ToIn-- cellLayoutLayoutParams.animX:")
                                .append(cellLayoutLayoutParams.animX);
                        LogUtils.internal("Hotseat", TAG, build.toString());
                    }
                }
                // Set after every animX value is written, so the padding change and the new
                // positions are laid out together.
                mHotseat.setPadding(newPaddingLR, mCommonTop, newPaddingLR, mCommonBottom);
                // Each view gets its own layout request, so the cell width set above this frame
                // applies to it.
                if (mIsDockerMaxFive) {
                    for (int i = 0; i < mAnimObjectData.mViews.length; i++) {
                        View cellV = mAnimObjectData.mViews[i];
                        if (cellV != null) {
                            cellV.requestLayout();
                        }
                    }
                }
                mAnimObjectData.mIsMoving = true;
                if (LogUtils.isLogOpen()) {
                    LogUtils.d("Hotseat", TAG, "onAnimationUpdate -- mDragModeType:" + mDragModeType
                            + ",emptyPostionDistance:" + emptyPostionDistance);
                }
            }

            @Override
            public void setAnimObjectData(AnimPositionCallBacks.AnimObject animObjectData) {
                mAnimObjectData = animObjectData;
                printAnimData(animObjectData);
            }

        };
    }

    /**
     * Callbacks for the out-to-in path, where an item picked up from the hotseat is dragged back
     * over it. The other views open a gap at mTargetCellX, and at the end the dragged view takes
     * that column.
     */
    private void initTypeToOutToInAnimListener() {
        if (mTypeToOutToInAnimPositionCallBacks != null) {
            return;
        }
        mTypeToOutToInAnimPositionCallBacks = new AnimPositionCallBacks() {
            AnimPositionCallBacks.AnimObject mAnimObjectData;

            @Override
            public boolean isMoving() {
                return mAnimObjectData.mIsMoving;
            }

            @Override
            public void onAnimationCancel() {
            }

            @Override
            public void onAnimationEnd() {
                // The end step can be called directly by resetShortCutsLayoutWidthTypeToOutToIn
                // and also from other paths. The flag on the anim object limits it to the first
                // call.
                if (mAnimObjectData.mIsHasDoneEnd) {
                    return;
                }
                mAnimObjectData.mIsHasDoneEnd = true;
                if (mIsDockerMaxFive) {
                    mHotseat.setCellDimensionsAndNotFix(mAnimObjectData.mNewCellWidth,
                            mHotseat.getCellHeight());
                }
                // Columns other than the target are handed out in order to the non-dragged views;
                // a null or dragged entry does not move viewIndex on. For example, target 0 with
                // [B, C, null] gives B column 1 and C column 2.
                int viewIndex = 0;
                for (int index = 0; index < mAnimObjectData.mViews.length; index++) {
                    if (index == mAnimObjectData.mTargetCellX) {
                        continue;
                    }
                    View cellV = mAnimObjectData.mViews[viewIndex];
                    if (cellV != null && cellV.getTag() != mAnimObjectData.mDragObject.dragInfo) {
                        updateCellXState(cellV, index);
                        viewIndex++;
                    }
                }
                // The dragged view is found among the original views by its ItemInfo and given the
                // target column. The model's cellX is set directly as well.
                if (mAnimObjectData.mTargetCellX >= 0) {
                    ItemInfo dragInfo = mAnimObjectData.mDragObject.dragInfo;
                    for (int index = 0; index < mAnimObjectData.mOriginalView.length; index++) {
                        View cellV = mAnimObjectData.mOriginalView[index];
                        if (cellV == null) {
                            continue;
                        }
                        ItemInfo info = (ItemInfo) cellV.getTag();
                        if (info == null || info.cellY == 0) {
                            if (dragInfo != null && info == dragInfo) {
                                updateCellXState(cellV, mAnimObjectData.mTargetCellX);
                                break;
                            }
                        }
                    }
                    if (dragInfo != null) {
                        dragInfo.cellX = mAnimObjectData.mTargetCellX;
                    }
                }
                // The column count stays at childCount, because the dragged view is still one of
                // the container's children.
                updateGridSize(mAnimObjectData.mViews, mAnimObjectData.mChildCount);
                updateShortcutsAndWidgetsWidthAndHotSeatPadding(mAnimObjectData.mShortWidgetTagetWidth);
                mAnimObjectData.mIsMoving = false;
            }

            @Override
            public void onAnimationStart() {
                mAnimObjectData.mIsMoving = true;
                cancelFolderCloseAnim(mAnimObjectData);
                bottomSearchAnim(mAnimObjectData.mChildCount, true);
            }

            @Override
            public void onAnimationUpdate(float animPercent, ValueAnimator animation) {
                mAnimObjectData.mIsMoving = true;
                float cellWidth = mHotseat.getCellWidth();
                int newPaddingLR = (int) (((1 - animPercent) * mAnimObjectData.mOldDistance)
                        + (animPercent * mAnimObjectData.mNewDistance));
                float emptyPostionDistance = Math.abs((int) (animPercent *
                        (mAnimObjectData.mNewDistance - mAnimObjectData.mOldDistance)) * 2);
                if (mIsDockerMaxFive) {
                    cellWidth = (1 - animPercent) * mAnimObjectData.mOldCellWidth +
                            mAnimObjectData.mNewCellWidth * animPercent;
                    mHotseat.setCellDimensionsAndNotFix((int) cellWidth, mHotseat.getCellHeight());
                    emptyPostionDistance = animPercent * mAnimObjectData.mNewCellWidth;
                }

                for (int index = 0; index < mAnimObjectData.mViews.length; index++) {
                    View cellV = mAnimObjectData.mViews[index];
                    // The dragged view is skipped, so only the items around it move.
                    if (cellV == null || cellV.getTag() == mAnimObjectData.mDragObject.dragInfo) {
                        continue;
                    }
                    CellLayoutLayoutParams cellLayoutLayoutParams = (CellLayoutLayoutParams) cellV.getLayoutParams();
                    if (index >= mAnimObjectData.mTargetCellX) {
                        cellLayoutLayoutParams.animX = HotseatLayoutParamsInject
                                .injectCellLayoutParamsAnimXTypeIn(cellWidth, cellV, index,
                                        emptyPostionDistance);
                    } else {
                        if (mAnimObjectData.mSubscribeAndDividerCount <= index &&
                                index < mAnimObjectData.mTargetCellX && HotseatDividerHelper.hasSubscribeDividerView()) {
                            cellLayoutLayoutParams.animX = (mHotseat.getCellWidth() * (index - 1))
                                    + HotseatDividerHelper.getDividerViewWidth();
                        } else {
                            cellLayoutLayoutParams.animX = Math.round(index * cellWidth);
                        }
                    }
                    cellLayoutLayoutParams.animX = cellLayoutLayoutParams.animX
                            + HotseatLayoutParamsInject.getHotseatIconVisiblePaddingHor();
                    if (LogUtils.isInternalLogOpen()) {
                        StringBuilder build = new StringBuilder()
                                .append("onAnimationUpdate-childView").append(index)
                                .append(" --ToOutToIn-- cellLayoutLayoutParams.animX:")
                                .append(cellLayoutLayoutParams.animX);
                        LogUtils.internal("Hotseat", TAG, build.toString());
                    }
                }
                mHotseat.setPadding(newPaddingLR, mCommonTop, newPaddingLR, mCommonBottom);
                if (mIsDockerMaxFive) {
                    for (int i = 0; i < mAnimObjectData.mViews.length; i++) {
                        View cellV = mAnimObjectData.mViews[i];
                        if (cellV != null) {
                            cellV.requestLayout();
                        }
                    }
                }
                if (LogUtils.isLogOpen()) {
                    LogUtils.d("Hotseat", TAG, "onAnimationUpdate -- mDragModeType:" + mDragModeType
                            + ",emptyPostionDistance:" + emptyPostionDistance);
                }
            }

            @Override
            public void setAnimObjectData(AnimPositionCallBacks.AnimObject animObjectData) {
                mAnimObjectData = animObjectData;
                printAnimData(animObjectData);
            }

        };
    }

    /**
     * Callbacks for the in-to-out path, where an item from elsewhere leaves after a to-in step
     * opened a gap. The gap closes and the padding returns to the width for the current children.
     */
    private void initTypeToInToOutAnimListener() {
        if (mTypeToInToOutAnimPositionCallBacks != null) {
            return;
        }
        mTypeToInToOutAnimPositionCallBacks = new AnimPositionCallBacks() {
            AnimPositionCallBacks.AnimObject mAnimObjectData;

            @Override
            public boolean isMoving() {
                return mAnimObjectData.mIsMoving;
            }

            @Override
            public void onAnimationCancel() {
            }

            @Override
            public void onAnimationEnd() {
                if (mIsDockerMaxFive) {
                    mHotseat.setCellDimensionsAndNotFix(mAnimObjectData.mNewCellWidth,
                            mHotseat.getCellHeight());
                }
                // Row-0 views are renumbered 0, 1, 2… in mViews order, skipping the null gap; for
                // example, [A, null, B] gives A=0, B=1.
                int viewIndex = 0;
                for (int index = 0; index < mAnimObjectData.mViews.length; index++) {
                    View cellV = mAnimObjectData.mViews[index];
                    if (cellV != null) {
                        ItemInfo info = (ItemInfo) cellV.getTag();
                        if (info == null || info.cellY == 0) {
                            updateCellXState(cellV, viewIndex);
                            viewIndex++;
                        }
                    }
                }
                // No item was added, so the grid goes back to the current child count.
                updateGridSize(mAnimObjectData.mViews, mAnimObjectData.mChildCount);
                updateShortcutsAndWidgetsWidthAndHotSeatPadding(mAnimObjectData.mShortWidgetTagetWidth);
                mAnimObjectData.mIsMoving = false;
            }

            @Override
            public void onAnimationStart() {
                mAnimObjectData.mIsMoving = true;
                bottomSearchAnim(mAnimObjectData.mChildCount, false);
            }

            @Override
            public void onAnimationUpdate(float animPercent, ValueAnimator animation) {
                float cellWidth = mHotseat.getCellWidth();
                int newPaddingLR = (int) (((1 - animPercent) * mAnimObjectData.mOldDistance) +
                        (animPercent * mAnimObjectData.mNewDistance));
                float emptyPostionDistance = Math.abs((int) (animPercent *
                        (mAnimObjectData.mNewDistance - mAnimObjectData.mOldDistance)) * 2);
                if (mIsDockerMaxFive) {
                    cellWidth = (1 - animPercent) * mAnimObjectData.mOldCellWidth +
                            mAnimObjectData.mNewCellWidth * animPercent;
                    mHotseat.setCellDimensionsAndNotFix((int) cellWidth,
                            mHotseat.getCellHeight());
                    emptyPostionDistance = animPercent * mAnimObjectData.mNewCellWidth;
                }

                for (int index = 0; index < mAnimObjectData.mViews.length; index++) {
                    View cellV = mAnimObjectData.mViews[index];
                    if (cellV == null) {
                        continue;
                    }
                    CellLayoutLayoutParams cellLayoutLayoutParams = (CellLayoutLayoutParams) cellV.getLayoutParams();
                    if (index >= mAnimObjectData.mTargetCellX) {
                        // Views at or after the gap use the type-out offset for the current gap
                        // distance.
                        cellLayoutLayoutParams.animX = HotseatLayoutParamsInject.
                                injectCellLayoutParamsAnimXTypeOut(cellWidth, cellV, index,
                                        emptyPostionDistance);
                    } else {
                        if (mAnimObjectData.mSubscribeAndDividerCount <= index &&
                                index < mAnimObjectData.mTargetCellX && HotseatDividerHelper.hasSubscribeDividerView()) {
                            cellLayoutLayoutParams.animX = (mHotseat.getCellWidth() * (index - 1))
                                    + HotseatDividerHelper.getDividerViewWidth();
                        } else {
                            cellLayoutLayoutParams.animX = Math.round(index * cellWidth);
                        }
                    }
                    cellLayoutLayoutParams.animX = cellLayoutLayoutParams.animX
                            + HotseatLayoutParamsInject.getHotseatIconVisiblePaddingHor();
                    if (LogUtils.isInternalLogOpen()) {
                        StringBuilder build = new StringBuilder()
                                .append("onAnimationUpdate-childView").append(index)
                                .append(" --ToInToOut-- cellLayoutLayoutParams.animX:")
                                .append(cellLayoutLayoutParams.animX);
                        LogUtils.internal("Hotseat", TAG, build.toString());
                    }
                }
                mAnimObjectData.mIsMoving = true;
                mHotseat.setPadding(newPaddingLR, mCommonTop, newPaddingLR, mCommonBottom);
                if (mIsDockerMaxFive) {
                    for (int i = 0; i < mAnimObjectData.mViews.length; i++) {
                        View cellV = mAnimObjectData.mViews[i];
                        if (cellV != null) {
                            cellV.requestLayout();
                        }
                    }
                }
                if (LogUtils.isLogOpen()) {
                    LogUtils.d("Hotseat", TAG, "onAnimationUpdate -- mDragModeType:" + mDragModeType
                            + ",emptyPostionDistance:" + emptyPostionDistance);
                }
            }

            @Override
            public void setAnimObjectData(AnimPositionCallBacks.AnimObject animObjectData) {
                mAnimObjectData = animObjectData;
                printAnimData(animObjectData);
            }

        };
    }

    /**
     * Callbacks for the to-out path, where an item from the hotseat is dragged off it. Views after
     * its column slide toward it and the padding changes for one item fewer; at the end the
     * remaining views are packed from column 0.
     */
    private void initTypeToOutAnimListener() {
        if (mTypeToOutAnimPositionCallBacks != null) {
            return;
        }
        mTypeToOutAnimPositionCallBacks = new AnimPositionCallBacks() {
            AnimPositionCallBacks.AnimObject mAnimObjectData;

            @Override
            public boolean isMoving() {
                return mAnimObjectData.mIsMoving;
            }

            // Unlike most other path callbacks, cancelling clears mIsMoving here, so isMoving()
            // reports false straight away.
            @Override
            public void onAnimationCancel() {
                mAnimObjectData.mIsMoving = false;
            }

            @Override
            public void onAnimationEnd() {
                if (mIsDockerMaxFive) {
                    mHotseat.setCellDimensionsAndNotFix(mAnimObjectData.mNewCellWidth,
                            mHotseat.getCellHeight());
                }
                int viewIndex = 0;
                for (int index = 0; index < mAnimObjectData.mViews.length; index++) {
                    View cellV = mAnimObjectData.mViews[index];
                    if (cellV != null){
                        ItemInfo info = (ItemInfo) cellV.getTag();
                        if (info == null || info.cellY == 0) {
                            // Non-dragged row-0 views are packed from column 0, and a view tagged
                            // with the dragged item goes to the last slot, mViews.length - 1. For
                            // example, [A, null, C, D] gives A=0, C=1, D=2.
                            if (mAnimObjectData.mDragObject.dragInfo != info) {
                                updateCellXState(cellV, viewIndex);
                                viewIndex++;
                            } else {
                                updateCellXState(cellV, mAnimObjectData.mViews.length - 1);
                            }
                        }
                    }
                }
                // The grid shrinks by one column for the item that left.
                updateGridSize(mAnimObjectData.mViews, mAnimObjectData.mChildCount - 1);
                updateShortcutsAndWidgetsWidthAndHotSeatPadding(mAnimObjectData.mShortWidgetTagetWidth);
                mAnimObjectData.mIsMoving = false;
            }

            @Override
            public void onAnimationStart() {
                mAnimObjectData.mIsMoving = true;
                bottomSearchAnim(mAnimObjectData.mChildCount - 1, false);
            }

            @Override
            public void onAnimationUpdate(float animPercent, ValueAnimator animation) {
                float cellWidth = mHotseat.getCellWidth();
                int newPaddingLR = (int) (((1 - animPercent) * mAnimObjectData.mOldDistance) +
                        (animPercent * mAnimObjectData.mNewDistance));
                float emptyPostionDistance = Math.abs((int) (animPercent *
                        (mAnimObjectData.mNewDistance - mAnimObjectData.mOldDistance)) * 2);
                if (mIsDockerMaxFive) {
                    cellWidth = (1 - animPercent) * mAnimObjectData.mOldCellWidth +
                            mAnimObjectData.mNewCellWidth * animPercent;
                    mHotseat.setCellDimensionsAndNotFix((int) cellWidth, mHotseat.getCellHeight());
                    emptyPostionDistance = animPercent * mAnimObjectData.mNewCellWidth;
                }

                for (int index = 0; index < mAnimObjectData.mViews.length; index++) {
                    View cellV = mAnimObjectData.mViews[index];
                    if (cellV == null) {
                        continue;
                    }
                    CellLayoutLayoutParams cellLayoutLayoutParams = (CellLayoutLayoutParams) cellV
                            .getLayoutParams();

                    // Only views strictly after the target column slide; views before it keep
                    // their place.
                    if (index > mAnimObjectData.mTargetCellX) {
                        cellLayoutLayoutParams.animX = HotseatLayoutParamsInject.
                                injectCellLayoutParamsAnimXTypeOut(cellWidth, cellV, index,
                                        emptyPostionDistance);
                    } else {
                        if (mAnimObjectData.mSubscribeAndDividerCount <= index &&
                                index < mAnimObjectData.mTargetCellX && HotseatDividerHelper.hasSubscribeDividerView()) {
                            cellLayoutLayoutParams.animX = (mHotseat.getCellWidth() * (index - 1))
                                    + HotseatDividerHelper.getDividerViewWidth();
                        } else {
                            if (index < mAnimObjectData.mTargetCellX) {
                                cellLayoutLayoutParams.animX = Math.round(index * cellWidth);
                            }
                        }

                    }
                    cellLayoutLayoutParams.animX = cellLayoutLayoutParams.animX
                            + HotseatLayoutParamsInject.getHotseatIconVisiblePaddingHor();
                    if (LogUtils.isInternalLogOpen()) {
                        StringBuilder build = new StringBuilder()
                                .append("onAnimationUpdate-childView").append(index)
                                .append(" --ToOut-- cellLayoutLayoutParams.animX:")
                                .append(cellLayoutLayoutParams.animX);
                        LogUtils.internal("Hotseat", TAG, build.toString());
                    }
                }
                mAnimObjectData.mIsMoving = true;
                mHotseat.setPadding(newPaddingLR, mCommonTop, newPaddingLR, mCommonBottom);
                if (mIsDockerMaxFive) {
                    for (int i = 0; i < mAnimObjectData.mViews.length; i++) {
                        View cellV = mAnimObjectData.mViews[i];
                        if (cellV != null) {
                            cellV.requestLayout();
                        }
                    }
                }
                if (LogUtils.isLogOpen()) {
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("onAnimationUpdate -- mDragModeType:");
                    stringBuilder.append(mDragModeType);
                    stringBuilder.append(",emptyPostionDistance: ");
                    stringBuilder.append(emptyPostionDistance);
                    stringBuilder.append(" newPaddingLR: ");
                    stringBuilder.append(newPaddingLR);
                    LogUtils.d("Hotseat", TAG, stringBuilder.toString());
                }
            }

            @Override
            public void setAnimObjectData(final AnimPositionCallBacks.AnimObject animObjectData) {
                mAnimObjectData = animObjectData;
                printAnimData(animObjectData);
            }

        };
    }

    /**
     * Stops the closing animation of the first folder icon in the moving set whose folder is still
     * closing; the loop ends after one cancel. A null anim object or view array is only logged.
     */
    private void cancelFolderCloseAnim(AnimPositionCallBacks.AnimObject animObjectData) {
        if (animObjectData == null || animObjectData.mViews == null) {
            LogUtils.d("Hotseat", TAG, "animObjectData is invalid");
            return;
        }
        MultipleSizeGroup folder;
        for (int i = 0; i < animObjectData.mViews.length; i++) {
            View view = animObjectData.mViews[i];
            if (view instanceof FlexibleFolderIcon) {
                FlexibleFolderIcon flexibleFolderIcon = (FlexibleFolderIcon) view;
                folder = flexibleFolderIcon.getFolder();
                if (folder != null && folder.isAnimateClosing()) {
                    LogUtils.d("Hotseat", TAG, "Cancel the folder closing animation be running "
                            + "on hotseat, folder is moving");
                    folder.cancelRunningAnimations();
                    break;
                }
            }
        }

    }

    /**
     * True only on fold-screen devices whose fold state differs from the one recorded in
     * initDragState. onDragEnd then skips its error repair.
     */
    private boolean isFoldStateChangeDuringDragAnim() {
        return mIsFold != FoldStateMonitor.getInstance(mContext).isFold() &&
                AppFeatureUtils.isFoldScreen();
    }

    /**
     * Starts closing the gap an outside item opened, once that item leaves the hotseat. Returns
     * true when the animation is already running, the container is empty, or a new animation
     * starts. Returns false when the width and cell width already fit or no target column is
     * found.
     */
    private boolean resetShortCutsLayoutWidthTypeToInToOut(DropTarget.DragObject dragObject) {
        if (mTypeToInToOutAnimPositionCallBacks != null && mTypeToInToOutAnimPositionCallBacks.isMoving()) {
            return true;
        }

        ShortcutAndWidgetContainer shortcutsAndWidgets = mShortcutsAndWidgets;
        final int childCount = shortcutsAndWidgets.getChildCount();
        if (childCount == 0) {
            return true;
        }
        final int targetWidth = HotseatLayoutParamsInject.injectHotseatTargetWidth(mHotseat, childCount);
        final int oldCellWidth = mHotseat.getCellWidth();
        final int newCellWidth = mIsDockerMaxFive ? mHotseat.getAdaptiveHotseatCellWidth(childCount) : oldCellWidth;
        // Within 6 px of the target width, and with the right cell width, nothing needs to move.
        if (Math.abs(shortcutsAndWidgets.getWidth() - targetWidth) < 6 &&
                mHotseat.getCellWidth() == newCellWidth) {
            return false;
        }
        View[] originalViews = getOriginalViews(shortcutsAndWidgets);
        printHotseatDataState(originalViews);
        View[] addToViews = new View[getNumHotseatIcons()];
        printHotseatDataState(addToViews);
        int targetCellx = -1;
        int maxCellx = getMaxCellX(shortcutsAndWidgets);
        // addToViews keeps every view at its current column, with null at gaps, and targetCellx
        // ends on the last gap found. For example, children at 0, 1 and 3 give [A, B, null, C] and
        // target 2.
        for (int index = 0; index <= maxCellx; index++) {
            View cellV = getChildeViewByCellx(index, originalViews);
            if (cellV == null) {
                if (index < addToViews.length) {
                    addToViews[index] = null;
                }
                targetCellx = index;
                continue;
            }
            if (index < addToViews.length) {
                addToViews[index] = cellV;
            }

        }
        // When the highest column is childCount - 1, the target becomes the slot past it; for
        // example, 3 for children at 0, 1 and 2.
        if (maxCellx == childCount - 1) {
            targetCellx = maxCellx + 1;
        }

        // When an expand divider is present, a target beyond the count of non-expand items is
        // refused.
        if (HotseatDividerHelper.hasExpandDividerView()) {
            if (targetCellx > HotseatItemUtils.getExceptExpandItemCount(mHotseat)) {
                return false;
            }
        }
        if (targetCellx == -1) {
            return false;
        }
        initTypeToInToOutAnimListener();
        if (LogUtils.isLogOpen()) {
            StringBuilder build = new StringBuilder()
                    .append("resetShortCutsLayoutWidthTypeToInToOut -- mDragModeType")
                    .append(mDragModeType)
                    .append(" targetWidth: ").append(targetWidth)
                    .append(" ShortcutAndWidgetContainerWidth: ").append(shortcutsAndWidgets.getWidth())
                    .append("getCellWidth: ").append(mHotseat.getCellWidth())
                    .append("childCount: ").append(childCount);
            LogUtils.d("Hotseat", TAG, build.toString());
        }
        if (FeatureOption.getSIsSupportTabletAdaptive()) {
            isFinishToInToOut = true;
        }
        // Each side's padding is half of the hotseat width left over by the container. For
        // example, hotseat 1000, target width 600 and current width 700 give new 200 and old 150.
        int newDistance = (mHotseat.getRight() - mHotseat.getLeft() - targetWidth) / 2;
        int oldDistance = (mHotseat.getRight() - mHotseat.getLeft() - shortcutsAndWidgets.getWidth()) / 2;
        // These cell widths are always computed, but the callbacks read them only in the fixed
        // five-column mode.
        final int newCellWidth2 = mHotseat.getAdaptiveHotseatCellWidth(childCount);
        final int oldCellWidth2 = mHotseat.getCellWidth();
        // Mode 2 lets animateHotseatPadding record this animator in mValueAnimator.
        mDragModeType = 2;
        AnimPositionCallBacks.AnimObject animObjectData = buildAnimObject(childCount, originalViews, addToViews,
                targetCellx, dragObject, mHotseat.getRight() - mHotseat.getLeft(), newDistance,
                oldDistance, newCellWidth2, oldCellWidth2, targetWidth);
        animObjectData.mSubscribeAndDividerCount = SubscribeUtils.getBgDataSubscribeAndDividerItemCount(mLauncher);
        mTypeToInToOutAnimPositionCallBacks.setAnimObjectData(animObjectData);
        animateHotseatPadding(mTypeToInToOutAnimPositionCallBacks);
        return true;
    }

    /**
     * Starts the to-out animation when an item picked up from the hotseat is dragged off it.
     * Returns true when already running, when mWillEndDrag is set, when only the dragged item is
     * present, or when the animation starts. Returns false when the sizes already fit or no free
     * column exists.
     */
    private boolean resetShortCutsLayoutWidthTypeToOut(DropTarget.DragObject dragObject) {
        // On tablet-adaptive devices this flag is cleared here and set again once the anim data
        // below is ready. An early return leaves it false until onDragEnd.
        if (FeatureOption.getSIsSupportTabletAdaptive() && isFinishToOut) {
            isFinishToOut = false;
        }
        if (mTypeToOutAnimPositionCallBacks != null && mTypeToOutAnimPositionCallBacks.isMoving()) {
            return true;
        }

        if (mWillEndDrag) {
            return true;
        }
        final ShortcutAndWidgetContainer shortcutsAndWidgets = mShortcutsAndWidgets;

        final int childCount = shortcutsAndWidgets.getChildCount();
        // Only the dragged item is in the hotseat, so nothing else can move.
        if (childCount == 1) {
            return true;
        }
        final int targetWidth = HotseatLayoutParamsInject
                .injectHotseatTargetWidthTypeToOut(mHotseat, childCount);
        final int oldCellWidth = mHotseat.getCellWidth();
        final int newCellWidth = mIsDockerMaxFive ?
                mHotseat.getAdaptiveHotseatCellWidth(childCount - 1) : oldCellWidth;
        if (Math.abs(shortcutsAndWidgets.getWidth() - targetWidth) < 6
                && mHotseat.getCellWidth() == newCellWidth) {
            return false;
        }
        View[] originalViews = getOriginalViews(shortcutsAndWidgets);
        printHotseatDataState(originalViews);
        // Columns come from each view's laid-out position through injectCellLayoutParamsWillCellX,
        // not from ItemInfo.cellX, and the dragged view is left out. If two views map to the same
        // column, the later child wins.
        HashMap<Integer, View> cellXViewMap = new HashMap<>();
        int index;
        for (index = 0; index < shortcutsAndWidgets.getChildCount(); index++) {
            View child = shortcutsAndWidgets.getChildAt(index);
            if (child == null) {
                continue;
            }
            if (child.getTag() != dragObject.dragInfo) {
                CellLayoutLayoutParams lp = (CellLayoutLayoutParams) child.getLayoutParams();
                final int willCellx = HotseatLayoutParamsInject
                        .injectCellLayoutParamsWillCellX(mHotseat, child, lp);
                cellXViewMap.put(willCellx, child);
            }
        }
        // lastCellx is the highest occupied column below childCount; it bounds the copy into
        // addToViews.
        int lastCellx = 0;
        for (index = 0; index < childCount; index++) {
            if (cellXViewMap.get(index) != null) {
                lastCellx = index;
            }
        }

        View[] addToViews = new View[getNumHotseatIcons()];
        for (index = 0; index <= lastCellx; index++) {
            if (addToViews.length > index && cellXViewMap.get(index) != null) {
                addToViews[index] = cellXViewMap.get(index);
            }
        }

        // The target is the last column in 0..childCount-1 with no mapped view, or -1 when all are
        // filled. For example, four children at 0 to 3 with column 1 dragged give map {0, 2, 3},
        // target 1 and addToViews [A, null, C, D].
        int targetCellx = -1;
        for (index = 0; index < childCount; index++) {
            if (cellXViewMap.get(index) == null) {
                targetCellx = index;
            }
        }
        if (HotseatDividerHelper.hasExpandDividerView()) {
            if (targetCellx > HotseatItemUtils.getExceptExpandItemCount(mHotseat)) {
                return false;
            }
        }
        if (targetCellx == -1) {
            return false;
        }
        if (LogUtils.isLogOpen()) {
            StringBuilder build = new StringBuilder()
                    .append("resetShortCutsLayoutWidthTypeToOut -- mDragModeType:")
                    .append(mDragModeType)
                    .append(",targetCellX:").append(targetCellx)
                    .append(",targetWidth:").append(targetWidth)
                    .append(",ShortcutAndWidgetContainerWidth:").append(shortcutsAndWidgets.getWidth())
                    .append(",getCellWidth:").append(mHotseat.getCellWidth())
                    .append(",childCount:").append(childCount)
                    .append(",targetCellX:").append(targetCellx);
            LogUtils.d("Hotseat", TAG, build.toString());
        }
        printHotseatDataState(addToViews);
        initTypeToOutAnimListener();
        // Same padding split as the other paths. The new cell width is for childCount - 1 items,
        // since the dragged one is leaving.
        final int newDistance = (mHotseat.getRight() - mHotseat.getLeft() - targetWidth) / 2;
        final int oldDistance = (mHotseat.getRight() - mHotseat.getLeft() - shortcutsAndWidgets.getWidth()) / 2;
        final int newCellWidth2 = mHotseat.getAdaptiveHotseatCellWidth(childCount - 1);
        final int oldCellWidth2 = mHotseat.getCellWidth();
        mDragModeType = 3;
        AnimPositionCallBacks.AnimObject animObjectData = buildAnimObject(childCount, originalViews, addToViews,
                targetCellx, dragObject, mHotseat.getRight() - mHotseat.getLeft(), newDistance, oldDistance,
                newCellWidth2, oldCellWidth2, targetWidth);
        animObjectData.mSubscribeAndDividerCount = SubscribeUtils.getBgDataSubscribeAndDividerItemCount(mLauncher);
        mTypeToOutAnimPositionCallBacks.setAnimObjectData(animObjectData);
        if (FeatureOption.getSIsSupportTabletAdaptive()) {
            isFinishToOut = true;
        }

        animateHotseatPadding(mTypeToOutAnimPositionCallBacks);
        return true;
    }

    /**
     * Handles a hotseat item dragged back over the hotseat. A running to-out animation is stopped
     * first: its recorded animator is cancelled, or, when none is recorded, its end step runs
     * directly. Then the target column is found among the other childCount - 1 items. Unless the
     * pointer is near enough to merge while the drag is live, the out-to-in animation starts, or
     * is applied at once when the drop is complete or the drag is ending.
     */
    private boolean resetShortCutsLayoutWidthTypeToOutToIn(DropTarget.DragObject dragObject) {
        if (mTypeToOutToInAnimPositionCallBacks != null && mTypeToOutToInAnimPositionCallBacks.isMoving()) {
            return true;
        }
        if (mTypeToOutAnimPositionCallBacks != null && mTypeToOutAnimPositionCallBacks.isMoving()) {
            if (mValueAnimator != null) {
                mValueAnimator.cancel();
                // Clearing the field keeps later cancel or end calls away from an animator that is
                // already stopped.
                mValueAnimator = null;
            } else {
                mTypeToOutAnimPositionCallBacks.onAnimationEnd();
            }
        }

        final ShortcutAndWidgetContainer shortcutsAndWidgets = mShortcutsAndWidgets;
        final int childCount = shortcutsAndWidgets.getChildCount();
        final int targetWidth =
                HotseatLayoutParamsInject.injectHotseatTargetWidth(mHotseat, childCount);

        final int oldCellWidth = mHotseat.getCellWidth();
        final int newCellWidth =
                mIsDockerMaxFive ? mHotseat.getAdaptiveHotseatCellWidth(childCount) : oldCellWidth;
        if (Math.abs(shortcutsAndWidgets.getWidth() - targetWidth) < 6 &&
                mHotseat.getCellWidth() == newCellWidth) {
            return false;
        }
        LogUtils.d(TAG, "resetShortCutsLayoutWidthTypeToOutToIn --"
                + " mDragModeType" + mDragModeType);
        View[] originalViews = getOriginalViews(shortcutsAndWidgets);
        printHotseatDataState(originalViews);
        // The dragged item is excluded from the cell count, so centers are built only for the
        // other childCount - 1 cells.
        final Pair<Boolean, Integer> result = getTargetCellxAndCanMergeFold(shortcutsAndWidgets, childCount - 1, dragObject);
        final boolean canMergeFold = result.first;
        // Near a cell center no gap opens while the drag is live. Once mWillEndDrag is set, the
        // merge case no longer blocks.
        if (canMergeFold && !mWillEndDrag) {
            return false;
        }
        final int targetCellx = result.second;
        // This path uses >=, so a target equal to the non-expand item count is refused here too.
        if (HotseatDividerHelper.hasExpandDividerView()) {
            if (targetCellx >= HotseatItemUtils.getExceptExpandItemCount(mHotseat)) {
                return false;
            }
        }
        if (targetCellx == -1) {
            return false;
        }
        // The dragged view is left out, so the callbacks move only the others and place it
        // separately at the end.
        View[] addToViews = getViewsOrderByCellXWithoutDragObject(originalViews, childCount, shortcutsAndWidgets, dragObject);
        if (LogUtils.isLogOpen()) {
            StringBuilder build = new StringBuilder()
                    .append("resetShortCutsLayoutWidthTypeToOutToIn -- mDragModeType:")
                    .append(mDragModeType)
                    .append(",targetWidth: ").append(targetWidth)
                    .append(",ShortcutAndWidgetContainerWidth: ").append(shortcutsAndWidgets.getWidth())
                    .append(",getCellWidth: ").append(mHotseat.getCellWidth())
                    .append(",childCount: ").append(childCount);
            LogUtils.d(TAG, build.toString());
        }
        printHotseatDataState(addToViews);
        initTypeToOutToInAnimListener();
        int newDistance = (mHotseat.getRight() - mHotseat.getLeft() - targetWidth) / 2;
        int oldDistance = (mHotseat.getRight() - mHotseat.getLeft() - shortcutsAndWidgets.getWidth()) / 2;
        final int newCellWidth2 = mHotseat.getAdaptiveHotseatCellWidth(childCount);
        final int oldCellWidth2 = mHotseat.getCellWidth();
        mDragModeType = 4;
        AnimPositionCallBacks.AnimObject animObjectData = buildAnimObject(childCount, originalViews, addToViews,
                targetCellx, dragObject, mHotseat.getRight() - mHotseat.getLeft(), newDistance, oldDistance,
                newCellWidth2, oldCellWidth2, targetWidth);
        animObjectData.mSubscribeAndDividerCount = SubscribeUtils.getBgDataSubscribeAndDividerItemCount(mLauncher);
        mTypeToOutToInAnimPositionCallBacks.setAnimObjectData(animObjectData);
        // A finished drop or an ending drag gets the final layout at once instead of an animation.
        if (dragObject.dragComplete || mWillEndDrag) {
            mTypeToOutToInAnimPositionCallBacks.onAnimationEnd();
            return true;
        }
        animateHotseatPadding(mTypeToOutToInAnimPositionCallBacks);
        return true;
    }

    /**
     * Opens room for an item from elsewhere that is dragged over a phone hotseat, or over a tablet
     * hotseat that is not full. Returns false when no column is free, the sizes already fit, the
     * normal area is out of space, the pointer is near enough to merge, or no target is found;
     * otherwise returns true.
     */
    private boolean resetShortcutsLayoutWidthTypeToIn(DropTarget.DragObject dragObject) {
        if (mTypeToInAnimPositionCallBacks != null && mTypeToInAnimPositionCallBacks.isMoving()) {
            return true;
        }

        ShortcutAndWidgetContainer shortcutsAndWidgets = mShortcutsAndWidgets;
        final int childCount = shortcutsAndWidgets.getChildCount();
        int numHotseatIcons = getNumHotseatIcons();
        if (LogUtils.isLogOpen()) {
            StringBuilder build = new StringBuilder()
                    .append("resetShortCutsLayoutWidthTypeToIn -- mDragModeType:")
                    .append(mDragModeType)
                    .append(",childCount=").append(childCount)
                    .append(" numShownHotseatIcons: ").append(numHotseatIcons);
            LogUtils.d("Hotseat", TAG, build.toString());
        }
        // With as many children as shown icon slots, there is no room to open a gap.
        if (numHotseatIcons <= childCount) {
            return false;
        }
        final int targetWidth = HotseatLayoutParamsInject
                .injectHotseatTargetWidthTypeToIn(mHotseat, childCount);
        if (LogUtils.isLogOpen()) {
            StringBuilder build = new StringBuilder()
                    .append("resetShortCutsLayoutWidthTypeToIn -- mDragModeType:")
                    .append(mDragModeType)
                    .append(",targetWidth:").append(targetWidth)
                    .append(" ShortcutAndWidgetContainerWidth:").append(shortcutsAndWidgets.getWidth())
                    .append(",getCellWidth:").append(mHotseat.getCellWidth())
                    .append(",childCount:").append(childCount);
            LogUtils.d("Hotseat", TAG, build.toString());
        }
        // An empty hotseat just takes the one-item width and a one-column grid, with no animation.
        if (childCount == 0) {
            if (Math.abs(shortcutsAndWidgets.getWidth() - targetWidth) > 6) {
                updateShortcutsAndWidgetsWidthAndHotSeatPadding(targetWidth);
            }
            updateGridSize(null, 1);
            return true;
        }
        final int oldCellWidth = mHotseat.getCellWidth();
        final int newCellWidth =
                mIsDockerMaxFive ? mHotseat.getAdaptiveHotseatCellWidth(childCount + 1) : oldCellWidth;
        if (Math.abs(shortcutsAndWidgets.getWidth() - targetWidth) < 6
                && mHotseat.getCellWidth() == newCellWidth) {
            return false;
        }
        View[] originalViews = getOriginalViews(shortcutsAndWidgets);
        printHotseatDataState(originalViews);
        // The target is computed before the space check, but it is only used once that check
        // passes.
        final Pair<Boolean, Integer> result = getTargetCellxAndCanMergeFold(shortcutsAndWidgets, childCount, dragObject);
        // A hotseat whose normal area is out of space opens no gap.
        if (HotseatDragController.isOutOfNormalAreaSpace(mHotseat)) {
            LogUtils.d("Hotseat", TAG, "hotseat normal area out of space");
            return false;
        }
        if (LogUtils.isLogOpen()) {
            StringBuilder build = new StringBuilder()
                    .append("resetShortCutsLayoutWidthTypeToIn")
                    .append("---pair.first,canMergeFold:").append(result.first)
                    .append(",pair.second,targetCellX:").append(result.second)
                    .append(",mWillEndDrag:").append(mWillEndDrag);
            LogUtils.d("Hotseat", TAG, build.toString());
        }
        final boolean canMergeFold = result.first;
        // While the pointer sits on an icon, the grid goes back to the current child count,
        // undoing any column an earlier to-in step added. The hotseat is laid out again only when
        // that changed the grid.
        if (canMergeFold && !mWillEndDrag) {
            if (updateGridSize(originalViews, childCount)) {
                mHotseat.requestLayout();
            }
            return false;
        }
        final int targetCellx = result.second;
        if (HotseatDividerHelper.hasExpandDividerView()) {
            if (targetCellx > HotseatItemUtils.getExceptExpandItemCount(mHotseat)) {
                return false;
            }
        }
        if (targetCellx == -1) {
            return false;
        }
        // Views are packed by cellX into an array sized for every shown slot, so a callback's
        // index becomes the column each view ends up in.
        View[] addToViews = getViewsOrderByCellX(originalViews, numHotseatIcons, shortcutsAndWidgets);
        initTypeToInAnimListener();
        printHotseatDataState(addToViews);
        int newDistance = (mHotseat.getRight() - mHotseat.getLeft() - targetWidth) / 2;
        int oldDistance = (mHotseat.getRight() - mHotseat.getLeft() - shortcutsAndWidgets.getWidth()) / 2;
        final int newCellWidth2 = mHotseat.getAdaptiveHotseatCellWidth(childCount + 1);
        final int oldCellWidth2 = mHotseat.getCellWidth();
        mDragModeType = 1;
        AnimPositionCallBacks.AnimObject animObjectData = buildAnimObject(childCount, originalViews, addToViews,
                targetCellx, dragObject, mHotseat.getRight() - mHotseat.getLeft(), newDistance, oldDistance,
                newCellWidth2, oldCellWidth2, targetWidth);
        animObjectData.mSubscribeAndDividerCount = SubscribeUtils.getBgDataSubscribeAndDividerItemCount(mLauncher);
        mTypeToInAnimPositionCallBacks.setAnimObjectData(animObjectData);
        // A completed drop or an ending drag skips the animation and applies the end layout, extra
        // column included.
        if (dragObject.dragComplete || mWillEndDrag) {
            mTypeToInAnimPositionCallBacks.onAnimationEnd();
            return true;
        }
        // On tablet-adaptive devices the in-to-out flag stays cleared until the in-to-out path or
        // onDragEnd sets it again.
        if (FeatureOption.getSIsSupportTabletAdaptive()) {
            isFinishToInToOut = false;
        }
        animateHotseatPadding(mTypeToInAnimPositionCallBacks);
        return true;
    }

    /**
     * Removes the child with the largest cellX when newCounts exceeds the maximum item-and-divider
     * count and no fade-out removal is pending. For example, a maximum of 6 with newCounts 7
     * removes that child at once.
     */
    private void checkHotseatCountBeyond(int newCounts) {
        int mHotseatMaxItemCount = HotseatItemUtils.getHotseatItemAndDiverMaxCount();
        if (newCounts > mHotseatMaxItemCount && needRemoveView == null) {
            View originalMaxCellxViews;
            View[] originalViews = getOriginalViews(mShortcutsAndWidgets);
            if (originalViews.length > 0) {
                originalMaxCellxViews = getOriginalMaxCellxViews(originalViews);
                if(originalMaxCellxViews != null) {
                    mShortcutsAndWidgets.removeView(originalMaxCellxViews);
                    LogUtils.d(TAG, "checkHotseatCountBeyond: ChildCount Error\uff1a" + newCounts);
                }
            }
        }
    }

    /**
     * Tablet to-in path. In landscape, or while the hotseat holds fewer than its maximum minus
     * one, it hands off to the phone path; otherwise one item has to go. It finds the target among
     * realChild cells and ignores a repeat of the last target. Both old and new padding come from
     * the current container width, so only the icons move; then it either applies the end state at
     * once or picks the highest-column view and starts its fade.
     */
    private boolean resetTabletShortcutsLayoutWidthTypeToIn(DropTarget.DragObject dragObject) {
        // A running tablet animation blocks a new one only while a removal view is chosen.
        if (mTabletTypeToInAnimPositionCallBacks != null && mTabletTypeToInAnimPositionCallBacks.isMoving() && needRemoveView != null) {
            return true;
        }

        boolean isBeyondMaxCount;
        ShortcutAndWidgetContainer shortcutsAndWidgets = mShortcutsAndWidgets;
        int mHotseatMaxItemCount = HotseatItemUtils.getHotseatItemAndDiverMaxCount();
        isBeyondMaxCount =
                (mShortcutsAndWidgets.getChildCount() > (mHotseatMaxItemCount - 1)) ? true : false;
        if (mHotseat.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
            return resetShortcutsLayoutWidthTypeToIn(dragObject);
        }
        if (!isBeyondMaxCount) {
            return resetShortcutsLayoutWidthTypeToIn(dragObject);
        }
        // realChild caps the count at one below the maximum; for example, maximum 6 with 6
        // children gives 5, which the target width and the folder check then use.
        int realChild = Math.min(mShortcutsAndWidgets.getChildCount(),
                (mHotseatMaxItemCount - 1));
        int numHotseatIcons = getNumHotseatIcons();
        if (LogUtils.isLogOpen()) {
            StringBuilder build1 = new StringBuilder()
                    .append("resetTabletShortcutsLayoutWidthTypeToIn -- mDragModeType")
                    .append(mDragModeType)
                    .append(" numShownHotseatIcons: ").append(numHotseatIcons);
            LogUtils.d(TAG, build1.toString());
        }
        if (numHotseatIcons <= realChild) {
            return false;
        }
        final int targetWidth = HotseatLayoutParamsInject
                .injectHotseatTargetWidthTypeToIn(mHotseat, realChild);
        if (LogUtils.isLogOpen()) {
            StringBuilder build = new StringBuilder()
                    .append("resetTabletShortcutsLayoutWidthTypeToIn -- mDragModeType")
                    .append(mDragModeType)
                    .append(" targetWidth: ").append(targetWidth)
                    .append(" ShortcutAndWidgetContainerWidth: ").append(shortcutsAndWidgets.getWidth())
                    .append("getCellWidth: ").append(mHotseat.getCellWidth())
                    .append("childCount: ").append(realChild);
            LogUtils.d(TAG, build.toString());
        }
        if (realChild == 0) {
            if (Math.abs(shortcutsAndWidgets.getWidth() - targetWidth) > 6) {
                updateShortcutsAndWidgetsWidthAndHotSeatPadding(targetWidth);
            }
            updateGridSize(null, 1);
            return true;
        }
        View[] originalViews = getOriginalViews(shortcutsAndWidgets);
        printHotseatDataState(originalViews);
        final Pair<Boolean, Integer> result = getTargetCellxAndCanMergeFold(shortcutsAndWidgets, realChild, dragObject);
        if (HotseatDragController.isOutOfNormalAreaSpace(mHotseat)) {
            LogUtils.d("Hotseat", TAG, "hotseat normal area out of space");
            return false;
        }
        final boolean canMergeFold = result.first;
        if (canMergeFold && !mWillEndDrag) {
            if (updateGridSize(originalViews, mShortcutsAndWidgets.getChildCount())) {
                mHotseat.requestLayout();
            }
            return false;
        }
        final int targetCellx = result.second;
        if (HotseatDividerHelper.hasExpandDividerView()) {
            if (targetCellx > HotseatItemUtils.getExceptExpandItemCount(mHotseat)) {
                return false;
            }
        }
        // The same target as last time starts nothing new. The value is stored before the -1
        // check, so a -1 is remembered too.
        if (targetCellx == lastToInTargCellx) {
            return false;
        }
        lastToInTargCellx = targetCellx;
        if (targetCellx == -1) {
            return false;
        }
        final int newCellWidth;
        View[] addToViews = getViewsOrderByCellX(originalViews, numHotseatIcons, shortcutsAndWidgets);
        initTabletTypeToInAnimListener();
        printHotseatDataState(addToViews);
        int oldDistance = (mHotseat.getRight() - mHotseat.getLeft() - mShortcutsAndWidgets.getWidth()) / 2;
        int newDistance = (mHotseat.getRight() - mHotseat.getLeft() - shortcutsAndWidgets.getWidth()) / 2;
        // The tablet path keeps the current cell width.
        newCellWidth = mHotseat.getCellWidth();
        int oldCellWidth = mHotseat.getCellWidth();
        mDragModeType = 1;
        AnimPositionCallBacks.AnimObject animObjectData = buildAnimObject(realChild, originalViews, addToViews,
                targetCellx, dragObject, mHotseat.getRight() - mHotseat.getLeft(), newDistance, oldDistance,
                newCellWidth, oldCellWidth, targetWidth);
        animObjectData.mSubscribeAndDividerCount = SubscribeUtils.getBgDataSubscribeAndDividerItemCount(mLauncher);
        // Marked as moving at once, so isMoving() and the guard above report true during the fade,
        // before the padding animator starts.
        animObjectData.mIsMoving = true;
        if (mTabletTypeToInAnimPositionCallBacks != null) {
            mTabletTypeToInAnimPositionCallBacks.setAnimObjectData(animObjectData);
        }
        if (dragObject.dragComplete || mWillEndDrag) {
            if(mTabletTypeToInAnimPositionCallBacks != null) {
                mTabletTypeToInAnimPositionCallBacks.onAnimationEnd();
            }
        } else {
            View originalMaxCellxViews;
            // The item in the highest column is the one faded out and later removed.
            originalMaxCellxViews = getOriginalMaxCellxViews(originalViews);
            if (originalMaxCellxViews != null) {
                needRemoveView = originalMaxCellxViews;
            }
            // Both flags stay in this state until onDragEnd resets them on tablet-adaptive
            // devices.
            isDragingExpandChange = true;
            isFinishToInToOut = false;
            tabletAnimateExpandRemoveAlpha();
        }
        return true;
    }

    /**
     * Runs for 300 ms; scale = alpha * 0.2 + 0.8 maps alpha 1..0 to scale 1..0.8, so alpha 0.5
     * gives 0.9. isStartAnim keeps the padding animation from starting twice in one fade and is
     * cleared at the end, when the view is also removed. A cancelled fade does neither, and
     * needRemoveView stays set until onDragEnd.
     */
    private void tabletAnimateExpandRemoveAlpha() {
        ValueAnimator mTabletExpandAlphaToZero = ValueAnimator.ofFloat(1F, 0F);
        mTabletExpandAlphaToZero.setDuration(300);
        mTabletExpandAlphaToZero.setInterpolator(new COUIMoveEaseInterpolator());
        // fade out and shrink the view to remove; halfway through, start moving the others
        mTabletExpandAlphaToZero.addUpdateListener(animation -> {
            Object animatedValue = animation.getAnimatedValue();
            // A missing animated value counts as fully faded.
            float alpha = animatedValue == null ? 0F : (float) animatedValue;
            if (animation.getAnimatedFraction() > 0.5 && !isStartAnim) {
                isStartAnim = true;
                if (!mWillEndDrag) {
                    animateHotseatPadding(mTabletTypeToInAnimPositionCallBacks);
                }
            }
            if (needRemoveView != null) {
                needRemoveView.setAlpha(alpha);
                float scale = alpha * 0.19999999F + 0.8F;
                needRemoveView.setScaleX(scale);
                needRemoveView.setScaleY(scale);
            }
        });
        mTabletExpandAlphaToZero.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // needRemoveView is not cleared here, so checkHotseatCountBeyond and the tablet
                // to-in guard still see a pending removal until onDragEnd.
                if (needRemoveView != null) {
                    mShortcutsAndWidgets.removeView(needRemoveView);
                }
                isStartAnim = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        mTabletExpandAlphaToZero.start();
    }

    // update ShortcutsAndWidgets' width and hotseat padding manually
    private void updateShortcutsAndWidgetsWidthAndHotSeatPadding(int newWidth) {
        // On devices other than tablets, two extra pixels come off the free space before it is
        // split. For example, hotseat 1080 and width 800 give (1080 - 802) / 2 = 139 per side,
        // against 140 on a tablet.
        boolean is2MorePadding = !AppFeatureUtils.isTablet();
        int newPaddingHor = (mHotseat.getRight() - mHotseat.getLeft() -
                (newWidth + (is2MorePadding ? 2 : 0))) / 2;
        // Vertical padding comes from mCommonTop and mCommonBottom. Next, the container is placed
        // directly at the hotseat's X plus the padding with the new width, keeping its top and
        // bottom, so the width applies without waiting for a layout pass.
        mHotseat.setPadding(newPaddingHor, mCommonTop, newPaddingHor, mCommonBottom);

        //update ShortcutsAndWidgets layout
        mShortcutsAndWidgets.layout((int) (mHotseat.getX()) + newPaddingHor, mShortcutsAndWidgets.getTop(),
                (int) (mHotseat.getX()) + newPaddingHor + newWidth,
                mShortcutsAndWidgets.getBottom());
    }

    /**
     * Passes each non-null view's array index to updateCellXYState. With the packed arrays from
     * getViewsOrderByCellX, this places items in columns 0..n-1.
     */
    private void updateViewCellXIncrease(View[] originalViews) {
        for (int index = 0; index < originalViews.length; index++) {
            View cellV = originalViews[index];
            if (cellV != null) {
                updateCellXYState(cellV, index);
            }
        }
    }

    /**
     * Resolves columns that two children share after checkCellXAndPos; posState marks the columns
     * already taken and sameView is one of the clashing views. Nothing changes when taken columns
     * equal the child count. With one column missing, sameView moves to the first free column, or,
     * if that is the last column, all views right of the clash shift one right. With more than one
     * missing, all children are renumbered in child order.
     */
    private void dealHappenSameView(View sameView, boolean[] posState) {
        if (sameView == null) {
            return;
        }
        int happenSameNum = 0;
        for (int index = 0; index < posState.length; index++) {
            if (posState[index]) {
                happenSameNum++;
            }
        }
        if (happenSameNum == mShortcutsAndWidgets.getChildCount()) {
            return;
        }
        // For example, four children at 0, 1, 1 and 2 mark [T, T, T, F], one short. The free
        // column 3 is the last one, so the view at 2 goes to 3 and the view at 1 that is not
        // sameView goes to 2, giving 0, 1, 2, 3.
        boolean isOtherEmpty = (mShortcutsAndWidgets.getChildCount() - happenSameNum) == 1;
        if (isOtherEmpty) {
            int cellx = ((ItemInfo) sameView.getTag()).cellX;
            // A negative column on sameView leaves every view unchanged.
            if (cellx < 0) {
                return;
            }
            int emptyPos = -1;
            for (int index = 0; index < posState.length; index++) {
                if (!posState[index]) {
                    emptyPos = index;
                    break;
                }
            }
            if (emptyPos != mShortcutsAndWidgets.getChildCount() - 1) {
                updateCellXYState(sameView, emptyPos);
            } else {
                for (int index = 0; index < mShortcutsAndWidgets.getChildCount(); index++) {
                    View cellV = mShortcutsAndWidgets.getChildAt(index);
                    if (cellV == null) {
                        continue;
                    }
                    ItemInfo info = (ItemInfo) cellV.getTag();
                    if (info == null) {
                        continue;
                    }
                    if (info.cellX > cellx) {
                        updateCellXYState(cellV, info.cellX + 1);
                    } else if (info.cellX == cellx && sameView != cellV) {
                        updateCellXYState(cellV, info.cellX + 1);
                    }
                }
            }
        } else {
            // Renumbering by index in the container's child list gives columns 0..childCount-1,
            // whatever the previous order was.
            for (int index = 0; index < mShortcutsAndWidgets.getChildCount(); index++) {
                View cellV = mShortcutsAndWidgets.getChildAt(index);
                if (cellV == null) {
                    continue;
                }
                ItemInfo info = (ItemInfo) cellV.getTag();
                if (info == null) {
                    continue;
                }
                updateCellXYState(cellV, index);
            }
        }
    }

    /**
     * Overload that does not force the update; see the three-argument version.
     */
    private boolean updateGridSize(View[] originalViews, int toUpdateChildCount) {
        return updateGridSize(originalViews, toUpdateChildCount, false);
    }

    /**
     * Rebuilds the hotseat grid as toUpdateChildCount columns by one row and marks the cells of
     * every view passed in. Unless forced, it does nothing and returns false when the count
     * already matches or is 0. On true, the grid has been handed to the hotseat without a layout
     * request, so callers that need a layout ask for it, as the to-in merge case does.
     */
    @Override
    public boolean updateGridSize(View[] originalViews, int toUpdateChildCount, boolean force) {
        if (!force && (mHotseat.getCountX() == toUpdateChildCount || toUpdateChildCount == 0)) {
            return false;
        }
        LogUtils.d(TAG, "updateGridSize - mHotseat.getCountX(): " + mHotseat.getCountX()
                + " countX: " + toUpdateChildCount);
        GridOccupancy occupie = null;
        GridOccupancy tmpOccupie = null;
        // Counts below the cache length reuse the cached occupancy at index count - 1, which is
        // cleared first because it still holds the last marks. Larger counts get new objects on
        // each call.
        if (toUpdateChildCount < mOccupieds.length) {
            occupie = mOccupieds[toUpdateChildCount - 1];
            tmpOccupie = mTmpOccupieds[toUpdateChildCount - 1];
            if (occupie != null) {
                occupie.clear();
            }
            if (tmpOccupie != null) {
                tmpOccupie.clear();
            }
        } else {
            occupie = new GridOccupancy(toUpdateChildCount, 1);
            tmpOccupie = new GridOccupancy(toUpdateChildCount, 1);
        }

        if (originalViews != null) {
            for (int index = 0; index < originalViews.length; index++) {
                View cellV = originalViews[index];
                if (cellV == null) {
                    continue;
                }
                ItemInfo info = (ItemInfo) cellV.getTag();
                // A cellY past the last row is clamped onto that row so the marking stays inside
                // the grid; for example, cellY 2 on a one-row hotseat marks row 0.
                int drawCellY = Math.min(info.cellY, mHotseat.getCountY() - 1);
                if (occupie != null) {
                    occupie.markCells(info.cellX, drawCellY, info.spanX, info.spanY, true);
                }

                if (tmpOccupie != null) {
                    tmpOccupie.markCells(info.cellX, drawCellY, info.spanX,
                            info.spanY, true);
                }
            }
        }
        printHotseatDataState(originalViews);
        printGridOccupancy(occupie);
        printGridOccupancy(tmpOccupie);
        updateScreenState(toUpdateChildCount);
        mHotseat.updateGridSizeWithoutRequestLayout(toUpdateChildCount, 1, occupie, tmpOccupie);
        return true;
    }


    /**
     * Packs one path's inputs into an AnimObject: child count, original and ordered views, target
     * column, drag object, hotseat width, old and new side padding, old and new cell width, target
     * container width, and whether the end step updates the database.
     */
    private AnimPositionCallBacks.AnimObject buildAnimObject(int childCount, View[] originalViews,
            View[] addToViews, int targetCellX,
            DropTarget.DragObject dragObject, int cellLayoutWidth, int newDistance, int oldDistance,
            int newCellWidth, int oldCellWidth, int targetWidth, boolean isUpdateDB) {
        return new AnimPositionCallBacks.AnimObject.BuildAttributes()
                .setChildCount(childCount)
                .setOriginalView(originalViews)
                .setViews(addToViews)
                .setTargetCellX(targetCellX)
                .setDragObject(dragObject)
                .setSreenWidth(cellLayoutWidth)
                .setNewDistance(newDistance)
                .setOldDistance(oldDistance)
                .setNewCellWidth(newCellWidth)
                .setOldCellWidth(oldCellWidth)
                .setUpdateDB(isUpdateDB)
                .setShortWidgetTagetWidth(targetWidth)
                .build();
    }

    /**
     * Same as above, with the database update turned off; only checkSize asks for it.
     */
    private AnimPositionCallBacks.AnimObject buildAnimObject(int childCount, View[] originalViews,
            View[] addToViews, int targetCellX,
            DropTarget.DragObject dragObject, int cellLayoutWidth, int newDistance, int oldDistance,
            int newCellWidth, int oldCellWidth, int targetWidth) {
        return buildAnimObject(childCount, originalViews, addToViews, targetCellX, dragObject,
                cellLayoutWidth, newDistance, oldDistance,
                newCellWidth, oldCellWidth, targetWidth, false);
    }

    /**
     * Creates, once, the callbacks checkSize uses. Views slide to their packed positions while the
     * padding blends, and in the fixed five-column mode the cell width blends too. The end step
     * renumbers views by array index and resizes the grid, container and padding. It also updates
     * the database when asked and refreshes tablet expand items on tablet-adaptive devices.
     */
    private void commonAnimPositionCallBacks() {
        if (mCheckSizeAnimCallBacks != null) {
            return;
        }
        mCheckSizeAnimCallBacks = new AnimPositionCallBacks() {
            AnimPositionCallBacks.AnimObject mAnimObjectData;

            @Override
            public boolean isMoving() {
                return mAnimObjectData.mIsMoving;
            }

            @Override
            public void onAnimationCancel() {
                mAnimObjectData.mIsMoving = false;
            }

            @Override
            public void onAnimationEnd() {

                if (mIsDockerMaxFive) {
                    mHotseat.setCellDimensionsAndNotFix(mAnimObjectData.mNewCellWidth,
                            mHotseat.getCellHeight());
                }
                // mViews is the packed, cellX-ordered array, so renumbering by index closes every
                // gap.
                updateViewCellXIncrease(mAnimObjectData.mViews);
                updateGridSize(mAnimObjectData.mViews, mAnimObjectData.mChildCount);
                updateShortcutsAndWidgetsWidthAndHotSeatPadding(mAnimObjectData.mShortWidgetTagetWidth);
                mAnimObjectData.mIsMoving = false;
                // Set only when checkSize was asked to update the database. dealErrorState relies
                // on this and skips its own update whenever checkSize ran.
                if (mAnimObjectData.mNeedUpdateDB) {
                    checkHotseatItemDataAndUpdateDB();
                }
                if (FeatureOption.getSIsSupportTabletAdaptive()) {
                    TabletExpandItemUpdateHelper.refreshExpandNotShowCellX(mLauncher);
                    TabletExpandItemUpdateHelper.updateExpandItemWhenDragEnd();
                }
            }

            @Override
            public void onAnimationStart() {
                mAnimObjectData.mIsMoving = true;
                bottomSearchAnim(mAnimObjectData.mChildCount, false);
            }

            @Override
            public void onAnimationUpdate(float animPercent, ValueAnimator animation) {
                float cellWidth = mHotseat.getCellWidth();
                int newPaddingLR = (int) (((1 - animPercent) * mAnimObjectData.mOldDistance)
                        + (animPercent * mAnimObjectData.mNewDistance));
                float emptyPostionDistance = Math.abs((int) (animPercent *
                        (mAnimObjectData.mNewDistance - mAnimObjectData.mOldDistance)) * 2);
                if (mIsDockerMaxFive) {
                    cellWidth = (1 - animPercent) * mAnimObjectData.mOldCellWidth +
                            mAnimObjectData.mNewCellWidth * animPercent;
                    mHotseat.setCellDimensionsAndNotFix((int) cellWidth, mHotseat.getCellHeight());
                    emptyPostionDistance = animPercent * mAnimObjectData.mNewCellWidth;
                }

                for (int index = 0; index < mAnimObjectData.mViews.length; index++) {
                    View cellV = mAnimObjectData.mViews[index];
                    if (cellV == null) {
                        continue;
                    }
                    CellLayoutLayoutParams cellLayoutLayoutParams = (CellLayoutLayoutParams) cellV.getLayoutParams();

                    // mTargetCellX here is the empty cell from
                    // getEmptyCellXYInShortcutsAndWidgets; views from that cell onward use the
                    // common offset.
                    if (index >= mAnimObjectData.mTargetCellX) {
                        cellLayoutLayoutParams.animX = HotseatLayoutParamsInject
                                .injectCellLayoutParamsAnimXTypeCommon(cellWidth, cellV, index,
                                        emptyPostionDistance);
                    } else {
                        if (mAnimObjectData.mSubscribeAndDividerCount <= index &&
                                index < mAnimObjectData.mTargetCellX && HotseatDividerHelper.hasSubscribeDividerView()) {
                            cellLayoutLayoutParams.animX = (mHotseat.getCellWidth() * (index - 1))
                                    + HotseatDividerHelper.getDividerViewWidth();
                        } else {
                            cellLayoutLayoutParams.animX = Math.round(index * cellWidth);
                        }
                    }
                    cellLayoutLayoutParams.animX = cellLayoutLayoutParams.animX
                            + HotseatLayoutParamsInject.getHotseatIconVisiblePaddingHor();
                    if (LogUtils.isInternalLogOpen()) {
                        StringBuilder build = new StringBuilder()
                                .append("onAnimationUpdate-childView").append(index)
                                .append(" --common-- cellLayoutLayoutParams.animX:")
                                .append(cellLayoutLayoutParams.animX);
                        LogUtils.internal("Hotseat", TAG, build.toString());
                    }
                }
                mAnimObjectData.mIsMoving = true;
                mHotseat.setPadding(newPaddingLR, mCommonTop, newPaddingLR, mCommonBottom);
                //Need to manually call requestLayout so that the icons can be redrawn
                if (mIsDockerMaxFive) {
                    for (int i = 0; i < mAnimObjectData.mViews.length; i++) {
                        View cellV = mAnimObjectData.mViews[i];
                        if (cellV != null) {
                            cellV.requestLayout();
                        }
                    }
                }
            }

            @Override
            public void setAnimObjectData(AnimPositionCallBacks.AnimObject animObjectData) {
                mAnimObjectData = animObjectData;
            }

        };
    }

    /**
     * Stores the new top and bottom padding for later setPadding calls. The hotseat's current
     * padding is not changed here.
     */
    @Override
    public void updateCommonPadding(Rect padding) {
        if (LogUtils.isLogOpen()) {
            StringBuilder log = new StringBuilder();
            log.append("updateCommonPadding -- mDragModeType: ").append(mDragModeType)
                    .append(" mCommonTop: ").append(mCommonTop).append(" mCommonBottom: ")
                    .append(mCommonBottom).append(" rect.top: ").append(padding.top)
                    .append(" rect.bottom: ").append(padding.bottom).append(" getPaddingTop: ")
                    .append(mHotseat.getPaddingTop()).append(" getPaddingBottom: ")
                    .append(mHotseat.getPaddingBottom());
            LogUtils.d("Hotseat", TAG, log.toString());
        }
        mCommonTop = padding.top;
        mCommonBottom = padding.bottom;
    }

    /**
     * Sizes the occupancy caches to numShownHotseatIcons, where index i covers i + 1 columns by
     * one row; for example, 5 icons give grids of 1 to 5 columns. Nothing is rebuilt when the
     * count equals the one used last time.
     */
    private void initGridOccupancyArray() {
        int numShownHotseatIcons = mLauncher.getDeviceProfile().config().getInv().numShownHotseatIcons;
        if (LogUtils.isLogOpen()) {
            LogUtils.d(TAG, "numShownHotseatIcons: " + numShownHotseatIcons);
        }
        if (mPreNumHotseatIcons == numShownHotseatIcons) {
            return;
        }
        mPreNumHotseatIcons = numShownHotseatIcons;
        mOccupieds = new GridOccupancy[numShownHotseatIcons];
        mTmpOccupieds = new GridOccupancy[numShownHotseatIcons];
        for (int index = 0; index < numShownHotseatIcons; index++) {
            mOccupieds[index] = new GridOccupancy(index + 1, 1);
            mTmpOccupieds[index] = new GridOccupancy(index + 1, 1);
        }
    }

    /**
     * Runs the inherited animation and records its animator in mValueAnimator. It records only
     * when the callbacks match the current mDragModeType (1 for either to-in set, 2 in-to-out, 3
     * to-out, 4 out-to-in), or when they are the checkSize callbacks; on a mismatch the previous
     * animator stays recorded. finishAnimation, resetDragDuringAnim and the out-to-in path stop
     * the running animation through this field.
     */
    @Override
    public ValueAnimator animateHotseatPadding(AnimPositionCallBacks callBacks) {
        final ValueAnimator updater = super.animateHotseatPadding(callBacks);
        if (callBacks == mTypeToInAnimPositionCallBacks && mDragModeType == 1) {
            mValueAnimator = updater;
        }
        if (callBacks == mTabletTypeToInAnimPositionCallBacks && mDragModeType == 1) {
            mValueAnimator = updater;
        }
        if (callBacks == mTypeToOutToInAnimPositionCallBacks && mDragModeType == 4) {
            mValueAnimator = updater;
        }
        if (callBacks == mTypeToOutAnimPositionCallBacks && mDragModeType == 3) {
            mValueAnimator = updater;
        }
        if (callBacks == mTypeToInToOutAnimPositionCallBacks && mDragModeType == 2) {
            mValueAnimator = updater;
        }
        if (callBacks == mCheckSizeAnimCallBacks) {
            mValueAnimator = updater;
        }
        return updater;
    }

    /**
     * True while any path's callbacks report movement. The fixed order only decides which one is
     * logged, and callbacks never created count as idle.
     */
    public boolean isMoving() {
        if (mTypeToInAnimPositionCallBacks != null && mTypeToInAnimPositionCallBacks.isMoving()) {
            LogUtils.d(TAG, "mTypeToInAnimPositionCallBacks isMoving");
            return true;
        }
        if (mTabletTypeToInAnimPositionCallBacks != null && mTabletTypeToInAnimPositionCallBacks.isMoving()) {
            LogUtils.d(TAG, "mTabletTypeToInAnimPositionCallBacks isMoving");
            return true;
        }
        if (mTypeToInToOutAnimPositionCallBacks != null &&
                mTypeToInToOutAnimPositionCallBacks.isMoving()) {
            LogUtils.d(TAG, "mTypeToInToOutAnimPositionCallBacks isMoving");
            return true;
        }
        if (mTypeToOutAnimPositionCallBacks != null &&
                mTypeToOutAnimPositionCallBacks.isMoving()) {
            LogUtils.d(TAG, "mTypeToOutAnimPositionCallBacks isMoving");
            return true;
        }
        if (mTypeToOutToInAnimPositionCallBacks != null &&
                mTypeToOutToInAnimPositionCallBacks.isMoving()) {
            LogUtils.d(TAG, "mTypeToOutToInAnimPositionCallBacks isMoving");
            return true;
        }
        if (mCheckSizeAnimCallBacks != null && mCheckSizeAnimCallBacks.isMoving()) {
            LogUtils.d(TAG, "mCheckSizeAnimCallBacks isMoving");
            return true;
        }
        return false;
    }

    /**
     * Marks the drag as ending and stops the to-in, tablet to-in and out-to-in animations. The
     * recorded animator is cancelled and cleared, or, with none recorded, the end step runs
     * directly. Since only one animator is recorded, any other moving set takes the direct end
     * step after the first cancel. The in-to-out, to-out and checkSize animations are handled by
     * resetDragDuringAnim.
     */
    public void finishAnimation() {
        mWillEndDrag = true;
        if (mTypeToInAnimPositionCallBacks != null && mTypeToInAnimPositionCallBacks.isMoving()) {
            if (mValueAnimator != null) {
                mValueAnimator.cancel();
                mValueAnimator = null;
            } else {
                mTypeToInAnimPositionCallBacks.onAnimationEnd();
            }
        }
        if (mTabletTypeToInAnimPositionCallBacks != null &&
                mTabletTypeToInAnimPositionCallBacks.isMoving()) {
            if (mValueAnimator != null) {
                mValueAnimator.cancel();
                mValueAnimator = null;
            } else {
                mTabletTypeToInAnimPositionCallBacks.onAnimationEnd();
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

    //Determine if cellx is abnormal and the position of the view is inconsistent
    public boolean checkCellXAndPos() {
        // Each child's column is recomputed from its laid-out position. Out-of-range columns are
        // queued in lpError, a column that disagrees with the layout params or ItemInfo is written
        // back, and a child landing on a taken column becomes sameView. Queued children then fill
        // free columns, clashes go to dealHappenSameView, and if anything was found the grid,
        // padding and layout are redone and true is returned.
        if (mShortcutsAndWidgets == null) {
            return false;
        }
        final int childCount = mShortcutsAndWidgets.getChildCount();
        if (childCount == 0) {
            return false;
        }

        final int targetWidth = HotseatLayoutParamsInject.injectHotseatTargetWidth(mHotseat, childCount);
        int numHotseatIcons = getNumHotseatIcons();
        // posState[c] becomes true once some child claims column c.
        boolean[] posState = new boolean[numHotseatIcons];
        ArrayList<View> lpError = new ArrayList<>();
        boolean isHappenNoEquals = false;
        View sameView = null;
        boolean happenLpError = false;
        printHotseatDataState(mShortcutsAndWidgets, "checkCellXAndPos");
        for (int index = 0; index < childCount; index++) {
            View cellV = mShortcutsAndWidgets.getChildAt(index);
            if (cellV == null) {
                continue;
            }
            ItemInfo info = (ItemInfo) cellV.getTag();
            CellLayoutLayoutParams cellLayoutLayoutParams = (CellLayoutLayoutParams) cellV.getLayoutParams();
            int willCellx = HotseatLayoutParamsInject
                    .injectCellLayoutParamsWillCellX(mHotseat, cellV, cellLayoutLayoutParams);

            // Without taskbar support every child is checked. With it, only children whose
            // layout-params x is non-zero are checked, or all of them when the visible icon
            // padding is 0; the rest are only logged.
            if ((!FeatureOption.getSIsSupportTaskBar()
                    || (cellLayoutLayoutParams.x != 0 || cellLayoutLayoutParams.x != 0||0 == HotseatLayoutParamsInject.getHotseatIconVisiblePaddingHor()))) {
                if (willCellx < 0 || willCellx >= numHotseatIcons) {
                    lpError.add(cellV);
                    continue;
                }
                if (willCellx != cellLayoutLayoutParams.cellX || willCellx != info.cellX) {
                    isHappenNoEquals = true;
                    LogUtils.d(TAG, "checkCellXAndPos-willCellx: " + willCellx
                            + " , cellLayoutLayoutParams : " + cellLayoutLayoutParams + " , info: " + info);
                    updateCellXYState(cellV, willCellx);
                }
                // The second child to claim a column becomes sameView; with several clashes, the
                // last one found is kept.
                if (posState[willCellx]) {
                    sameView = cellV;
                }
                posState[willCellx] = true;
            } else {
                LogUtils.d("Hotseat_expand", TAG, "checkCellXAndPos return,willCellx:" + willCellx
                        + ",cellLayoutLayoutParams:" +
                        cellLayoutLayoutParams + ",info:" + info);

            }
        }
        // Misplaced children take free columns from left to right. For example, posState [T, F, T,
        // F] with two queued children puts the first at 1 and the second at 3; any child beyond
        // the free columns keeps its column.
        if (lpError.size() > 0) {
            happenLpError = true;
            int index = 0;
            for (int position = 0; position < numHotseatIcons; position++) {
                if (!posState[position] && index < lpError.size()) {
                    posState[position] = true;
                    View cellV = lpError.get(index);
                    updateCellXYState(cellV, position);
                    index++;
                    LogUtils.d(TAG, "checkCellXAndPos lpError: " + cellV);
                }
            }
        }
        StringBuilder posStatelogStr = new StringBuilder("");
        for (int i = 0; i < numHotseatIcons; i++) {
            posStatelogStr.append(" ").append(posState[i]);
        }
        StringBuilder logStr = new StringBuilder();
        logStr.append("checkCellXAndPos -- isHappenNoEquals : ").append(isHappenNoEquals)
                .append(" sameView is null: ").append(sameView == null)
                .append(" getChildCount: ").append(mShortcutsAndWidgets.getChildCount())
                .append("posState: ").append(posStatelogStr);

        LogUtils.d("Hotseat", TAG, logStr.toString());

        if (sameView != null) {
            // rectifySameView may return another view or null. An expand item that clashes while
            // expand data is being updated is left alone, and the check returns false.
            sameView = HotseatDragController.rectifySameView(mShortcutsAndWidgets, sameView);
            if (sameView != null) {
                if (HotseatItemUtils.isExpandItem((ItemInfo) sameView.getTag()) &&
                        ExpandDataManager.INSTANCE.getExpandUpdatingFlag()) {
                    LogUtils.d("Hotseat_expand", TAG,
                            "expand sameView no need deal:" + sameView.getTag());
                    return false;
                }
            }
            ItemInfo itemInfo = sameView == null ? null : (ItemInfo) sameView.getTag();
            if (itemInfo != null && LogUtils.isLogOpen()) {
                StringBuilder builder = new StringBuilder();
                builder.append("checkCellXAndPos -- isHappenNoEquals :title: ").append(itemInfo.title)
                        .append(" container: ").append(itemInfo.container)
                        .append(" id: ").append(" ").append(itemInfo.id)
                        .append("screenId: ").append(itemInfo.screenId)
                        .append(" XY: ").append(itemInfo.cellX).append(itemInfo.cellY)
                        .append(" happenLpError: ").append(happenLpError);
                LogUtils.d("Hotseat", TAG, builder.toString());
            }
        }

        if (isHappenNoEquals || sameView != null || happenLpError) {
            printHotseatDataState(mShortcutsAndWidgets, "checkCellXAndPos - dealHappenSameView - start.");
            dealHappenSameView(sameView, posState);
            printHotseatDataState(mShortcutsAndWidgets, "checkCellXAndPos - dealHappenSameView - end.");
            View[] originalViews = getOriginalViews(mShortcutsAndWidgets);
            updateGridSize(originalViews, childCount);
            // Uses the same two-pixel allowance as the non-tablet padding in
            // updateShortcutsAndWidgetsWidthAndHotSeatPadding, here on every device, and then asks
            // the container for a layout.
            int newPaddingLR = (mHotseat.getRight() - mHotseat.getLeft()
                    - (targetWidth + 2)) / 2;
            mHotseat.setPadding(newPaddingLR, mCommonTop, newPaddingLR, mCommonBottom);
            mShortcutsAndWidgets.requestLayout();
            return true;
        }
        return false;
    }

    /**
     * Brings the container width, cell width and columns in line with the child count. Returns
     * false when there are no children, or when the size already fits and the columns have no gap;
     * otherwise it prepares the checkSize callbacks and returns true. isAutoCheck asks for
     * animation and isUpdateDB for a database update in the end step. A fitting size with a gap
     * still renumbers the views, but without animation.
     */
    public boolean checkSize(boolean isAutoCheck, boolean isUpdateDB) {
        boolean needUpdateDataBase = isUpdateDB;
        boolean needRun = isAutoCheck;
        final ShortcutAndWidgetContainer shortcutsAndWidgets = mShortcutsAndWidgets;
        if (shortcutsAndWidgets == null) {
            return false;
        }
        int childCount = shortcutsAndWidgets.getChildCount();
        if (childCount == 0) {
            return false;
        }
        final int targetWidth = HotseatLayoutParamsInject.injectHotseatTargetWidth(mHotseat, childCount);
        final int oldCellWidth = mHotseat.getCellWidth();
        final int newCellWidth =
                mIsDockerMaxFive ? mHotseat.getAdaptiveHotseatCellWidth(childCount) : oldCellWidth;
        // For example, the width fits with children at 0, 1 and 3: the highest column, 3, is not
        // below the count of 3, so the method goes on and packs them to 0, 1, 2 at once.
        if (Math.abs(shortcutsAndWidgets.getWidth() - targetWidth) < 6 &&
                mHotseat.getCellWidth() == newCellWidth) {
            if (!checkSameSizeButNoIncrease(mShortcutsAndWidgets)) {
                LogUtils.d("Hotseat", TAG, " Increase ShortcutAndWidgetContainer Width: " +
                        shortcutsAndWidgets.getWidth() + " targetWidth: " + targetWidth +
                        " childCount: " + childCount+ " isdraging: " + isDragging()+
                        " hasExpandDividerView(): " + HotseatDividerHelper.hasExpandDividerView());
                if (FeatureOption.getSIsSupportTabletAdaptive()) {
                    TabletExpandItemUpdateHelper.updateExpandItemWhenDragEnd();
                }
                return false;
            }
            LogUtils.d("Hotseat", TAG, " NoIncrease ShortcutAndWidgetContainer Width: "
                    + shortcutsAndWidgets.getWidth() + " targetWidth: " + targetWidth
                    + " childCount: " + childCount+ " isdraging: " + isDragging()+
                    " hasExpandDividerView(): " + HotseatDividerHelper.hasExpandDividerView());
            needRun = false;
        }
        LogUtils.d("Hotseat", TAG, " checkSize : ShortcutAndWidgetContainer Width: "
                + shortcutsAndWidgets.getWidth() + " targetWidth: " + targetWidth
                + " childCount: " + childCount + " needAnim: " + needRun);
        View[] originalViews = getOriginalViews(shortcutsAndWidgets);
        View[] addToViews = getViewsOrderByCellX(originalViews, getNumHotseatIcons(), shortcutsAndWidgets);
        commonAnimPositionCallBacks();
        int oldDistance =
                (mHotseat.getRight() - mHotseat.getLeft() - shortcutsAndWidgets.getWidth()) / 2;
        int newDistance = (mHotseat.getRight() - mHotseat.getLeft() - targetWidth) / 2;
        final int newCellWidth2 = mHotseat.getAdaptiveHotseatCellWidth(childCount);
        final int oldCellWidth2 = mHotseat.getCellWidth();
        // No drag object is passed, and the target column is the container's empty cell.
        AnimPositionCallBacks.AnimObject animObjectData = buildAnimObject(childCount, originalViews, addToViews,
                getEmptyCellXYInShortcutsAndWidgets(mShortcutsAndWidgets), null ,
                mHotseat.getRight() - mHotseat.getLeft(), newDistance, oldDistance,
                newCellWidth2, oldCellWidth2, targetWidth, needUpdateDataBase);
        animObjectData.mSubscribeAndDividerCount = SubscribeUtils.getBgDataSubscribeAndDividerItemCount(mLauncher);
        mCheckSizeAnimCallBacks.setAnimObjectData(animObjectData);

        // The end layout is applied at once when no animation was asked for, when the drag went
        // from the hotseat to the expand area, or when a divider was just added for a drag in.
        // Otherwise the padding animation runs.
        if (!needRun || HotseatDragController.noNeedAnimForDragFromHotseatToExpandArea() ||
                HotseatDividerHelper.INSTANCE.getAddedDividerForDragInFlag()) {

            mCheckSizeAnimCallBacks.onAnimationEnd();
        } else {
            animateHotseatPadding(mCheckSizeAnimCallBacks);
        }
        // Both one-shot flags are cleared whichever branch ran.
        HotseatDividerHelper.INSTANCE.setAddedDividerForDragInFlag(false);
        HotseatDragController.resetDragFromHotseatToUnNormalAreaItem();
        return true;
    }

    /**
     * Runs the end-of-drag repair: columns first, then size, so checkSize works on corrected
     * columns. The database is updated here only when checkSize did nothing, since otherwise its
     * end step does it. A divider left from an expand drag is removed while still dragging, and
     * the expand state check runs last.
     */
    public void dealErrorState(boolean isAutoCheck, boolean isUpdateDB) {
        checkCellXAndPos();
        boolean hasCheck = checkSize(isAutoCheck, isUpdateDB);
        if(isUpdateDB && !hasCheck) {
            checkHotseatItemDataAndUpdateDB();
        }
        if(isDragging() && HotseatDividerHelper.hasExpandDividerView()){
            LogUtils.i("Hotseat", TAG, " Need to remove the separator ");
            HotseatDividerHelper.removeDividerViewIfNecessary();
        }
        ExpandUtils.startExpandStateErrorCheck();
    }

    /**
     * Finishes a drag. If a path is still animating and this is not an automatic check, it only
     * sets mNeedForceRunOnDragEnd and returns. Otherwise it clears the end flag and the recorded
     * animator, and if the drag never reached the hotseat it just stops dragging. Else it updates
     * dividers and repairs the layout with a database update, animated only for a non-automatic
     * call, then resets drag state and the tablet flags.
     */
    @Override
    public void onDragEnd(boolean isAutoCheck) {
        if (LogUtils.isLogOpen()){
            LogUtils.d("Drag", TAG, "onDragEnd: force, " + isAutoCheck
                    + "  mHasDragOverHotseat" +  mHasDragOverHotseat+" isdraging "+isDragging());
        }
        if (isMoving() && !isAutoCheck) {
            mNeedForceRunOnDragEnd = true;
            LogUtils.d(TAG, "onDragEnd -- return");
            return;
        }
        mWillEndDrag = false;
        mNeedForceRunOnDragEnd = false;
        mValueAnimator = null;
        if (!mHasDragOverHotseat) {
            mIsDragging = false;
            return;
        }
        mHasDragOverHotseat = false;
        if (FeatureOption.getSIsSupportDockerExpandDevice()) {
            HotseatDividerHelper.addDividerAndUpdateExpandItemWhenDragEnd();
        }
        printDBHotseatData();
        // After a fold change on a fold-screen device the repair is skipped; only a layout request
        // and the expand check run.
        if (isFoldStateChangeDuringDragAnim()) {
            LogUtils.i(TAG, "dealErrorState has not been executed.");
            mHotseat.requestLayout();
            ExpandUtils.startExpandStateErrorCheck();
        } else {
            dealErrorState(!isAutoCheck, true);
        }
        mDragModeType = -1;
        mIsDragging = false;
        mDropTarget = null;
        if (FeatureOption.getSIsSupportTabletAdaptive()) {
            lastToInTargCellx = -1;
            isDragingExpandChange = false;
            needRemoveView = null;
            isFinishToInToOut = true;
            isFinishToOut = true;
        }
    }

    /**
     * Entering is handled as the first drag-over.
     */
    @Override
    public boolean onDragEnter(DropTarget.DragObject dragObject) {
        LogUtils.d("Drag", TAG, "onDragEnter");
        return onDragOver(dragObject);
    }

    /**
     * The drag left the hotseat area. For an item from elsewhere with the pointer also outside,
     * running to-in animations are finished and the gap closes through the in-to-out path. A
     * hotseat item with the pointer outside starts the to-out path. With the pointer still over
     * the hotseat, nothing is done.
     */
    @Override
    public void onDragExit(DropTarget.DragObject dragObject) {
        mIsDragging = true;

        final boolean isPointInHotseat = isPointInSelfOverHotseat(dragObject);
        final boolean isHotseatView = isDragViewOfHotseat(dragObject);
        if (LogUtils.isLogOpen()){
            StringBuilder build = new StringBuilder()
                    .append("onDragExit,isPointInSelfOverHotseat=")
                    .append(isPointInHotseat)
                    .append(", isHotseatView=")
                    .append(isHotseatView);
            LogUtils.d("Drag", TAG,build.toString());
        }

        if (!isHotseatView && !isPointInHotseat) {
            if (FeatureOption.getSIsSupportTabletAdaptive()) {
                // Clearing the last target lets the tablet path start again for the same column
                // when the item re-enters.
                lastToInTargCellx = -1;
            }
            finishAnimation();
            resetShortCutsLayoutWidthTypeToInToOut(dragObject);
        } else if (isHotseatView && !isPointInHotseat) {
            resetShortCutsLayoutWidthTypeToOut(dragObject);
        }
    }

    /**
     * Called for each drag movement over the hotseat. Over the expand or subscribe area, or while
     * the launcher layout is locked, it returns true without changing the layout. Otherwise an
     * item from elsewhere goes to the tablet or phone to-in path and a hotseat item to the
     * out-to-in path, and that path's result is returned.
     */
    @Override
    public boolean onDragOver(DropTarget.DragObject dragObject) {
        LogUtils.d("Drag", TAG, "onDragOver");

        mHasDragOverHotseat = true;
        mIsDragging = true;
        final boolean isHotseatView = isDragViewOfHotseat(dragObject);

        if (ScreenUtils.isSupportDockerExpandScreen()) {
            float dragViewVisualCenterX = getDragViewVisualCenterX(dragObject);
            if (HotseatDragController.isDragOverExpandArea(mHotseat, dragViewVisualCenterX) ||
                    HotseatDragController.isDragOverSubscribeArea(mHotseat, dragViewVisualCenterX)){
                 LogUtils.d("Drag", TAG, "can not drag to hotseat expand or subscribe area");
                 return true;
            }
        }
        if (LauncherSettingsUtils.INSTANCE.isLauncherLayoutLocked(LauncherApplication.getAppContext())) {
            LogUtils.d(TAG,"launcher layout locked,no need response drag over");
            return true;
        }
        if (!isHotseatView) {
            if (FeatureOption.getSIsSupportTabletAdaptive()) {
                return resetTabletShortcutsLayoutWidthTypeToIn(dragObject);
            }
            return resetShortcutsLayoutWidthTypeToIn(dragObject);
        } else {
            return resetShortCutsLayoutWidthTypeToOutToIn(dragObject);
        }
    }

    public boolean isDragging() {
        return mIsDragging;
    }

    /**
     * Stops every animation. finishAnimation handles the to-in style sets; then the checkSize,
     * in-to-out and to-out animations are ended rather than cancelled, and ValueAnimator.end()
     * jumps to the final value. With no animator recorded, the end step runs directly.
     */
    public void resetDragDuringAnim() {
        finishAnimation();
        if (mCheckSizeAnimCallBacks != null && mCheckSizeAnimCallBacks.isMoving()) {
            if (mValueAnimator != null) {
                mValueAnimator.end();
                mValueAnimator = null;
            } else {
                mCheckSizeAnimCallBacks.onAnimationEnd();
            }
        }
        if (mTypeToInToOutAnimPositionCallBacks != null
                && mTypeToInToOutAnimPositionCallBacks.isMoving()) {
            if (mValueAnimator != null) {
                mValueAnimator.end();
                mValueAnimator = null;
            } else {
                mTypeToInToOutAnimPositionCallBacks.onAnimationEnd();
            }
        }
        if (mTypeToOutAnimPositionCallBacks != null
                && mTypeToOutAnimPositionCallBacks.isMoving()) {
            if (mValueAnimator != null) {
                mValueAnimator.end();
                mValueAnimator = null;
            } else {
                mTypeToOutAnimPositionCallBacks.onAnimationEnd();
            }
        }
    }

    /**
     * True when the highest column reaches or passes the child count, which means the columns have
     * a gap. For example, children at 0, 1, 3 give 3 >= 3, so true, while 0, 1, 2 give false.
     */
    private boolean checkSameSizeButNoIncrease(ShortcutAndWidgetContainer shortcutsAndWidgets) {
        int maxCellx = getMaxCellX(shortcutsAndWidgets);
        boolean isNoIncrease = (maxCellx >= shortcutsAndWidgets.getChildCount());
        return isNoIncrease;
    }

    /**
     * Error repair may run only when no path is animating, no drag is active and the workspace has
     * finished loading.
     */
    @Override
    public boolean canCheckErrorState() {
        return !isMoving() && !mIsDragging && !mLauncher.isWorkspaceLoading();
    }

    /**
     * Rebuilds the occupancy caches if the shown icon count changed.
     */
    @Override
    public void resetLayout() {
        LogUtils.d(TAG, "resetLayout");
        initGridOccupancyArray();
    }
}
