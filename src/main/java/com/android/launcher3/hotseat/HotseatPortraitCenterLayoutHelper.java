/*
 * Keeps the portrait hotseat row centred while items are dragged into, out of and back into it, by
 * resizing the icon container, animating the hotseat's side padding and sliding icons through
 * animX. Each drag event picks a mode, computes a target width, an ordered view array and an empty
 * target cell, and hands them in an AnimObject to lazily created callbacks driven by the shared
 * padding animator. mDragModeType and mValueAnimator track the current run so it can be cancelled
 * or ended. End callbacks rewrite cellX values, resize the grid and fix padding; after a drag,
 * checkCellXAndPos and checkSize repair cells and width.
 */
package com.android.launcher3.hotseat;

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
import com.android.launcher.bottomsearch.BottomSearchManager;
import com.android.launcher.settings.LauncherSettingsUtils;
import com.android.launcher3.DropTarget;
import com.android.launcher3.OplusHotseat;
import com.android.launcher3.ShortcutAndWidgetContainer;
import com.android.launcher3.celllayout.CellLayoutLayoutParams;
import com.android.launcher3.folder.FlexibleFolderIcon;
import com.android.launcher3.hotseat.HotseatCenterLayoutHelper.AnimPositionCallBacks.AnimObject;
import com.android.launcher3.hotseat.expand.ExpandDataManager;
import com.android.launcher3.hotseat.expand.ExpandUtils;
import com.android.launcher3.hotseat.subscribe.SubscribeUtils;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.stack.view.MultipleSizeGroup;
import com.android.launcher3.util.GridOccupancy;
import com.garberex.appcompat.animation.COUIMoveEaseInterpolator;
import com.oplus.basecommon.log.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class HotseatPortraitCenterLayoutHelper extends HotseatCenterLayoutHelper {
    private static final String TAG = "HotseatPortraitCenterLayoutHelper";
    /**
     * Icon count the occupancy arrays were last built for. It starts at 0, and
     * initGridOccupancyArray skips a rebuild while the device profile still reports the same
     * count.
     */
    private int mPreNumHotseatIcons;
    /**
     * Cache of single-row occupancy grids indexed by column count minus one, so entry 2 is a
     * 3-by-1 grid; updateGridSize clears and reuses an entry instead of allocating new grids on
     * every resize.
     */
    private GridOccupancy[] mOccupieds;
    /**
     * Scratch grids parallel to mOccupieds, handed to the hotseat together with them as its
     * temporary occupancy.
     */
    private GridOccupancy[] mTmpOccupieds;
    /**
     * Callbacks for a full tablet hotseat receiving an outside item. Like the four below, they are
     * created on first use by their init method and then reused, each holding the AnimObject of
     * its latest run.
     */
    private AnimPositionCallBacks mTabletTypeToInAnimPositionCallBacks;
    /**
     * Callbacks for an outside item entering the hotseat (drag mode 1).
     */
    private AnimPositionCallBacks mTypeToInAnimPositionCallBacks;
    /**
     * Callbacks for an outside item leaving again after it had entered (drag mode 2).
     */
    private AnimPositionCallBacks mTypeToInToOutAnimPositionCallBacks;
    /**
     * Callbacks for a hotseat item being dragged out (drag mode 3).
     */
    private AnimPositionCallBacks mTypeToOutAnimPositionCallBacks;
    /**
     * Callbacks for a hotseat item returning to the hotseat (drag mode 4).
     */
    private AnimPositionCallBacks mTypeToOutToInAnimPositionCallBacks;
    /**
     * Set by finishAnimation and cleared by onDragEnd and initDragState. While it is set, the
     * to-in and out-to-in paths apply their end state at once instead of animating, a pending
     * folder merge no longer blocks the reshuffle, and the to-out path returns without doing
     * anything.
     */
    private boolean mWillEndDrag = false;
    /**
     * True from initDragState or the first drag-over until onDragEnd finishes. While it is true,
     * canCheckErrorState refuses error checks, and the tablet to-in callbacks ignore frames that
     * arrive after it is cleared.
     */
    private boolean mIsDragging = false;
    /**
     * Target cell of the last tablet full-hotseat reshuffle. A repeat request for the same cell is
     * ignored; -1, set on exit and at drag end, lets the next request through.
     */
    private int lastToInTargCellx = -1;
    /**
     * Cleared while a tablet to-in reshuffle is pending or animating, and set again when the
     * outside item leaves or the drag ends. It is read through isFinishDragToInToOut together with
     * isFinishToOut.
     */
    private boolean isFinishToInToOut = true;
    /**
     * Cleared on tablet-adaptive devices while resetShortCutsLayoutWidthTypeToOut works out a new
     * layout. It is set again once that method starts an animation, or when the drag ends.
     */
    private boolean isFinishToOut = true;
    /**
     * Marks that a full-hotseat tablet reshuffle queued an icon for removal during this drag;
     * exposed by isDragingExpandChange and reset in onDragEnd.
     */
    private boolean isDragingExpandChange = false;
    /**
     * Whether the drag reached the hotseat, through initDragState or a drag-over. onDragEnd runs
     * its repair and database work only when this is set.
     */
    private boolean mHasDragOverHotseat = false;
    /**
     * Reused buffer for the drag view's visual centre, overwritten by every
     * getDragViewVisualCenterX call.
     */
    private float[] mDragViewVisualCenter = new float[2];
    /**
     * When this flag is on, the cell width itself depends on the icon count. Each animation then
     * also interpolates the cell width and relays out every icon on each frame.
     */
    private boolean mIsDockerMaxFive = FeatureOption.isDockerMax5();
    /**
     * Top and bottom padding reapplied by every setPadding call in this class, so only the left
     * and right padding change. Field initialisers run after the superclass constructor, so
     * mHotseat is already available when they are read. updateCommonPadding replaces both values.
     */
    public int mCommonTop = mHotseat.getPaddingTop();
    public int mCommonBottom = mHotseat.getPaddingBottom();

    public HotseatPortraitCenterLayoutHelper(Context context, OplusHotseat hotseat) {
        super(context, hotseat);
        // Builds the occupancy cache right away so updateGridSize can index it before the first
        // drag.
        initGridOccupancyArray();
    }

    /**
     * Rebuilds both occupancy caches when the device profile's shown hotseat icon count differs
     * from the last build. For a count of 5 it creates grids of 1 to 5 columns by 1 row in each
     * array; with an unchanged count the existing grids are kept.
     */
    private void initGridOccupancyArray() {
        final int numShownHotseatIcons =
                mLauncher.getDeviceProfile().config().getInv().numShownHotseatIcons;
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "numShownHotseatIcons: " + numShownHotseatIcons);
        }

        // Same count as the last build: the cached grids still fit, so nothing is reallocated.
        if (mPreNumHotseatIcons == numShownHotseatIcons) {
            return;
        }

        mPreNumHotseatIcons = numShownHotseatIcons;
        mOccupieds = new GridOccupancy[numShownHotseatIcons];
        mTmpOccupieds = new GridOccupancy[numShownHotseatIcons];
        for (int i = 0; i < numShownHotseatIcons; i++) {
            final int countX = i + 1;
            mOccupieds[i] = new GridOccupancy(countX, 1);
            mTmpOccupieds[i] = new GridOccupancy(countX, 1);
        }
    }

    /**
     * Resizes the bottom search box for a hotseat of num icons and does nothing when the box is
     * absent. With a column count of 4, growing to 4 (isIn) or any num below 4 is skipped, while
     * shrinking to 4 or any num above 4 animates. The box therefore changes only above the column
     * count or when the count comes back down to it.
     */
    private void bottomSearchAnim(int num, boolean isIn) {
        if (!BottomSearchManager.hasOplusBottomSearchBoxView(mContext)) {
            return;
        }
        if ((isIn && num == mLauncher.getDeviceProfile().mConfig.getNumColumns())
                || num < mLauncher.getDeviceProfile().mConfig.getNumColumns()) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "bottomSearchAnim do nothing,isIn: " + isIn + " num:" + num);
            }
            return;
        }

        final View bottomSearchBoxView = BottomSearchManager.INSTANCE.getBottomView();
        bottomSearchAnimData(bottomSearchBoxView, num);
    }

    /**
     * 使用缩放比例处理底部搜索框宽度变化的动画。
     */
    private void bottomSearchAnimData(final View bottomSearchBoxView, int hotseatNum) {
        // Without a box view from the manager there is nothing to resize.
        if (bottomSearchBoxView == null) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "bottomSearchBoxView is null");
            }
            return;
        }
        // Pixel width the bottom search manager gives for hotseatNum icons.
        int target = BottomSearchManager.getBottomSearchWidth(mLauncher, hotseatNum);
        final float originWidth = bottomSearchBoxView.getWidth();
        // A width of zero means the box has not been laid out yet, so there is nothing to scale
        // from. The target width is set directly, and the float division below is never reached
        // with a zero divisor.
        if (originWidth == 0) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "originWidth is 0");
            }
            ViewGroup.LayoutParams layoutParams = bottomSearchBoxView.getLayoutParams();
            layoutParams.width = target;
            bottomSearchBoxView.setLayoutParams(layoutParams);
            return;
        }
        // Animates a ratio, not the view's scale. It starts at the current scaleX and ends at the
        // target over the measured width, and each frame writes originWidth times that ratio into
        // the layout width. With a width of 800, a scaleX of 1 and a target of 1000, the ratio
        // runs from 1 to 1.25 and the width from 800 to 1000 over 500 ms.
        ValueAnimator widthAnim = ValueAnimator.ofFloat(
                bottomSearchBoxView.getScaleX(), target / originWidth);
        widthAnim.setDuration(500);
        widthAnim.setInterpolator(AnimationConstant.HOTSEAT_EXPAND_TRANSITION_INTERPOLATOR);
        widthAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Falls back to the view's scaleX when the frame carries no animated value.
                float scale = bottomSearchBoxView.getScaleX();
                if (animation != null && animation.getAnimatedValue() != null) {
                    scale = (float) animation.getAnimatedValue();
                }
                ViewGroup.LayoutParams layoutParams = bottomSearchBoxView.getLayoutParams();
                layoutParams.width = (int) (originWidth * scale);
                bottomSearchBoxView.setLayoutParams(layoutParams);
            }
        });
        widthAnim.start();
    }

    /**
     * Returns the first non-null view whose ItemInfo tag has the given cellX, or null. Every
     * non-null view must carry an ItemInfo tag, or the cast fails.
     */
    private View getChildeViewByCellx(int cellx, View[] views) {
        for (int i = 0; i < views.length; i++) {
            View childView = views[i];
            if (childView == null) {
                continue;
            }

            ItemInfo info = (ItemInfo) childView.getTag();
            if (info.getCellX() == cellx) {
                return childView;
            }
        }

        return null;
    }

    /**
     * Same lookup as getChildeViewByCellx, but it passes over the view whose tag is the dragged
     * item itself, compared by reference, so the drag source's own cell reads as empty.
     */
    private View getChildeViewByCellxFilterDragobject(int cellx, View[] views,
                                                      DropTarget.DragObject d) {
        for (int i = 0; i < views.length; i++) {
            View childView = views[i];
            if (childView == null) {
                continue;
            }

            ItemInfo info = (ItemInfo) childView.getTag();
            if (info.getCellX() == cellx && d.dragInfo != info) {
                return childView;
            }
        }

        return null;
    }

    /**
     * Highest cellX among the container's children. An empty container gives 0, the same answer as
     * a single child at cell 0.
     */
    private int getMaxCellX(ShortcutAndWidgetContainer shortCutsAndWidgets) {
        ShortcutAndWidgetContainer shortcutsAndWidgets = shortCutsAndWidgets;
        int maxCellx = 0;
        for (int i = 0; i < shortcutsAndWidgets.getChildCount(); i++) {
            View childView = shortcutsAndWidgets.getChildAt(i);
            if (childView == null) {
                continue;
            }

            ItemInfo info = (ItemInfo) childView.getTag();
            if (maxCellx < info.getCellX()) {
                maxCellx = info.getCellX();
            }
        }

        return maxCellx;
    }

    /**
     * Returns the view with the largest cellX and keeps the first one seen on ties, because the
     * comparison is strict. It returns null only for an empty array, and entries must be non-null.
     */
    private View getOriginalMaxCellxViews(View[] originalViews) {
        int maxCellx = -1;
        View maxCellxView = null;
        for (View childView : originalViews) {
            ItemInfo info = (ItemInfo) childView.getTag();
            if (maxCellxView == null || info.getCellX() > maxCellx) {
                maxCellx = info.getCellX();
                maxCellxView = childView;
            }
        }
        return maxCellxView;
    }

    /**
     * Works out where the drag would land among the first targetViewLength cells and whether it is
     * close enough to an icon to make a folder. It gives each cell a centre x, sets canMergeFold
     * if the drag centre lies within the folder-creation distance of any centre, then inserts the
     * drag centre into the sorted centres and uses its index as the target cell. With a container
     * x of 0, a cell width of 100 and 3 cells, the centres are 50, 150 and 250. A drag centre of
     * 180 sorts to index 2; with a distance of 40 it is 30 from 150, so canMergeFold is true.
     */
    private Pair<Boolean, Integer> getTargetCellxAndCanMergeFold(
            ShortcutAndWidgetContainer shortcutsAndWidgets, int targetViewLength,
            DropTarget.DragObject d) {
        boolean canMergeFold = false;
        int targetCellx = -1;
        float maxDistanceForFolderCreation = mHotseat.getMaxDistanceForFolderCreation(
                null, null, null);
        // Drag centre in the same coordinate space as the container's getX, so it can be compared
        // with the cell centres built below.
        float dragViewVisualCerterX = getDragViewVisualCenterX(d);
        float[] realXOfView = new float[targetViewLength];
        List<Float> viewXList = new ArrayList<>();
        int bgDataSubscribeAndDividerItemCount =
                SubscribeUtils.getBgDataSubscribeAndDividerItemCount(mLauncher);
        for (int i = 0; i < targetViewLength; i++) {
            // With a taskbar, centres are stored by each child's cellX rather than by child index.
            // Children whose cellX is at or beyond targetViewLength are left out, so their
            // unfilled slots keep 0.
            if (FeatureOption.getSIsSupportTaskBar()) {
                ItemInfo info = (ItemInfo) shortcutsAndWidgets.getChildAt(i).getTag();
                if (info.getCellX() < targetViewLength) {
                    // With a subscribe divider, cells at or after the subscribe-and-divider count
                    // minus one are centred at (cellX - 1) cell widths plus half a cell plus half
                    // the divider width.
                    if (HotseatDividerHelper.hasSubscribeDividerView() &&
                            info.getCellX() >= (bgDataSubscribeAndDividerItemCount - 1)) {
                        realXOfView[info.getCellX()] = shortcutsAndWidgets.getX() +
                                (((info.getCellX() - 1) * 2 + 1) * mHotseat.getCellWidth()
                                + HotseatDividerHelper.getDividerViewWidth()) / 2;
                    } else {
                        realXOfView[info.getCellX()] = shortcutsAndWidgets.getX() +
                                (info.getCellX() * 2 + 1) * mHotseat.getCellWidth() / 2;
                    }
                    viewXList.add(realXOfView[info.getCellX()]);
                }
            } else {
                // Without a taskbar, cell i is centred at i whole cells plus half a cell from the
                // container's left edge.
                realXOfView[i] = shortcutsAndWidgets.getX() + (i * 2 + 1) * mHotseat.getCellWidth()
                        / 2;
                viewXList.add(realXOfView[i]);
            }
        }

        // Every cell is tested; any one within range sets the flag.
        for (int i = 0; i < targetViewLength; i++) {
            float viewVisualCenter = realXOfView[i];
            if ((viewVisualCenter + maxDistanceForFolderCreation) >= dragViewVisualCerterX
                    && (viewVisualCenter - maxDistanceForFolderCreation)
                    <= dragViewVisualCerterX) {
                canMergeFold = true;
            }
        }

        // Sorting places the drag centre between the cell centres it falls between, so its index
        // counts the centres to its left. On an exact tie with a centre, indexOf returns the
        // earlier of the equal positions.
        viewXList.add(dragViewVisualCerterX);
        Collections.sort(viewXList);
        targetCellx = viewXList.indexOf(dragViewVisualCerterX);

        return new Pair<Boolean, Integer>(canMergeFold, targetCellx);
    }

    /**
     * Packs the views into an array of targetLength, ordered by cellX with gaps removed, scanning
     * cells 0 to the container's max cellX. For cellX values 0, 2 and 3 and a length of 5, the
     * result is the three views followed by two nulls; views beyond targetLength are dropped.
     */
    private View[] getViewsOrderByCellX(View[] originalViews, int targetLength,
                                        ShortcutAndWidgetContainer shortcutAndWidgets) {
        int maxCellx = getMaxCellX(shortcutAndWidgets);

        View[] ret = new View[targetLength];
        int index = 0;
        for (int cellx = 0; cellx <= maxCellx; cellx++) {
            View cellxView = getChildeViewByCellx(cellx, originalViews);

            if (cellxView != null && index < targetLength) {
                ret[index] = cellxView;
                index++;
            }
        }

        return ret;
    }

    /**
     * Same packing as getViewsOrderByCellX, but it leaves out the dragged item's view.
     * targetLength must be at least the number of non-drag views found, since every found view is
     * stored; callers pass the container's child count.
     */
    private View[] getViewsOrderByCellXWithoutDragObject(View[] originalViews, int targetLength,
                                                         ShortcutAndWidgetContainer shortcutAndWidgets,
                                                         DropTarget.DragObject d) {
        int maxCellx = getMaxCellX(shortcutAndWidgets);

        View[] ret = new View[targetLength];
        int index = 0;
        for (int cellx = 0; cellx <= maxCellx; cellx++) {
            View cellxView = getChildeViewByCellxFilterDragobject(cellx, originalViews, d);

            if (cellxView != null) {
                ret[index] = cellxView;
                index++;
            }
        }

        return ret;
    }

    /**
     * Cancels a running close animation of a folder that is moving on the hotseat.
     */
    private void cancelFolderCloseAnim(AnimObject animObjectData) {
        // Stops only the first folder icon among the moved views whose folder is still closing,
        // then returns. Missing data is logged and ignored.
        if (animObjectData == null || animObjectData.mViews == null) {
            LogUtils.d("Hotseat", TAG, "animObjectData is invalid");
            return;
        }
        for (int i = 0; i < animObjectData.mViews.length; i++) {
            View childView = animObjectData.mViews[i];
            if (childView instanceof FlexibleFolderIcon) {
                FlexibleFolderIcon folderIcon = (FlexibleFolderIcon) childView;
                MultipleSizeGroup folder = folderIcon.getFolder();
                if (folder != null && folder.isAnimateClosing()) {
                    LogUtils.d("Hotseat", TAG,
                            "Cancel the folder closing animation be running on hotseat, "
                                    + "folder is moving");
                    folder.cancelRunningAnimations();
                    return;
                }
            }
        }
    }

    private void checkHotseatCountBeyond(int count) {
        // When count exceeds the item-and-divider cap and no icon is already queued for fade-out
        // removal, the child with the highest cellX is removed from the container.
        if (count > HotseatItemUtils.getHotseatItemAndDiverMaxCount() && needRemoveView == null) {
            View[] originalViews = getOriginalViews(mShortcutsAndWidgets);
            if (originalViews.length > 0) {
                View maxCellxView = getOriginalMaxCellxViews(originalViews);
                if (maxCellxView != null) {
                    mShortcutsAndWidgets.removeView(maxCellxView);
                    LogUtils.d(TAG, "checkHotseatCountBeyond: ChildCount Error\uff1a" + count);
                }
            }
        }
    }

    /**
     * True when the highest cellX is at or above the child count, which with distinct cells means
     * a gap in the numbering. Children at 0, 1 and 3 give 3 >= 3. checkSize uses this to renumber
     * even when the width already fits.
     */
    private boolean checkSameSizeButNoIncrease(ShortcutAndWidgetContainer shortcutsAndWidgets) {
        return getMaxCellX(shortcutsAndWidgets) >= shortcutsAndWidgets.getChildCount();
    }

    /**
     * Resolves two children claiming one cell after checkCellXAndPos has filled posState with the
     * cells in use. If only one child lacks its own cell, sameView moves into the first free cell;
     * when that free cell is the last one, every child right of the shared cell, plus the other
     * child sharing it, shifts up by one instead. Otherwise every child gets its child index as
     * its cell.
     */
    private void dealHappenSameView(View sameView, boolean[] posState) {
        if (sameView == null) {
            return;
        }
        int childCount = 0;
        for (int i = 0; i < posState.length; i++) {
            if (posState[i]) {
                childCount++;
            }
        }
        // Every child already has its own cell, so there is nothing to resolve.
        if (childCount == mShortcutsAndWidgets.getChildCount()) {
            return;
        }
        //此分支处理两个相同的View，有一个View在数组无越界的时候，位置不发生改变的问题
        if (mShortcutsAndWidgets.getChildCount() - childCount == 1) {
            int id = -1;
            ItemInfo sameInfo = (ItemInfo) sameView.getTag();
            id = sameInfo.getCellX();
            int emptyPos = -1;
            if (id >= 0) {
                for (int i = 0; i < posState.length; i++) {
                    if (!posState[i]) {
                        emptyPos = i;
                        break;
                    }
                }
                // Example: four children at cells 0, 1, 1 and 2 leave posState true, true, true,
                // false, so the free cell is 3, the last one. The child at 2 moves to 3 and the
                // other child at 1 moves to 2, giving 0, 1, 2, 3 while sameView keeps cell 1.
                if (emptyPos == mShortcutsAndWidgets.getChildCount() - 1) {
                    for (int i = 0; i < mShortcutsAndWidgets.getChildCount(); i++) {
                        View v = mShortcutsAndWidgets.getChildAt(i);
                        if (v == null) {
                            continue;
                        }
                        ItemInfo info = (ItemInfo) v.getTag();
                        if (info == null) {
                            continue;
                        }
                        if (info.getCellX() > id) {
                            updateCellXYState(v, info.getCellX() + 1);
                        } else if (info.getCellX() == id && sameView != v) {
                            updateCellXYState(v, info.getCellX() + 1);
                        }
                    }
                } else {
                    // Here the free cell lies inside the row. For example, cells 0, 0, 2 and 3
                    // leave cell 1 free, so sameView simply moves into it.
                    updateCellXYState(sameView, emptyPos);
                }
            }
            //此分支处理两个相同的View，有没有越界的View的时候，全部进行重定向位置的问题
        } else {
            // With two or more children lacking a cell, the cells are renumbered by child order in
            // the container and the old values are ignored.
            for (int i = 0; i < mShortcutsAndWidgets.getChildCount(); i++) {
                View v = mShortcutsAndWidgets.getChildAt(i);
                if (v == null) {
                    continue;
                }
                ItemInfo info = (ItemInfo) v.getTag();
                if (info == null) {
                    continue;
                }
                updateCellXYState(v, i);
            }
        }
    }

    /*
     * 拖拽过程中折叠状态是否发生了变化
     */
    private boolean isFoldStateChangeDuringDragAnim() {
        // Compares the fold state captured in initDragState with the current one; always false on
        // devices that are not fold screens.
        return mIsFold != FoldStateMonitor.getInstance(mContext).isFold()
                && AppFeatureUtils.isFoldScreen();
    }


    /**
     * 拖动的View离开Hotseat时重新设置ShortCuts布局
     */
    private boolean resetShortCutsLayoutWidthTypeToInToOut(DropTarget.DragObject d) {
        // Handles an outside item leaving the hotseat after it had opened a gap: it shrinks the
        // container back to the current children and closes the gap. Returns true when an earlier
        // run of this animation is still moving or there are no children, false when width and
        // cell width already match or no gap cell is found, and true once an animation has
        // started.
        if (mTypeToInToOutAnimPositionCallBacks != null) {
            if (mTypeToInToOutAnimPositionCallBacks.isMoving()) {
                return true;
            }
        }

        final ShortcutAndWidgetContainer shortcutsAndWidgets = mShortcutsAndWidgets;
        final int childCount = shortcutsAndWidgets.getChildCount();
        if (childCount == 0) {
            return true;
        }
        // Width for exactly the current children, because the leaving item is not one of them.
        final int targetWidth = HotseatLayoutParamsInject
                .injectHotseatTargetWidth(mHotseat, childCount);
        int targetCellWidth = mHotseat.getCellWidth();
        if (mIsDockerMaxFive) {
            targetCellWidth = mHotseat.getAdaptiveHotseatCellWidth(childCount);
        }
        // A width within 5 pixels (a difference under 6) together with an unchanged cell width
        // counts as already correct, so no animation starts. The same test appears in the other
        // reset methods.
        if ((Math.abs(shortcutsAndWidgets.getWidth() - targetWidth) < (2 * 3))
                && (mHotseat.getCellWidth() == targetCellWidth)) {
            return false;
        }
        View[] originalViews = getOriginalViews(shortcutsAndWidgets);
        printHotseatDataState(originalViews);

        final int numShownHotseatIcons = getNumHotseatIcons();
        // Indexed by cellX rather than packed: an empty cell stays null here, and the last empty
        // cell below the max becomes the target.
        View[] orderViews = new View[numShownHotseatIcons];
        printHotseatDataState(orderViews);
        int maxCellx = getMaxCellX(shortcutsAndWidgets);
        int targetCellX = -1;
        for (int i = 0; i <= maxCellx; i++) {
            View cellxView = getChildeViewByCellx(i, originalViews);
            if (cellxView != null) {
                if (i < numShownHotseatIcons) {
                    orderViews[i] = cellxView;
                }
            } else {
                if (i < numShownHotseatIcons) {
                    orderViews[i] = null;
                }
                targetCellX = i;
            }
        }
        // Children at 0 to childCount - 1 with no gap mean the opening sits past the end, so the
        // target becomes childCount. With distinct cells and a gap, the max cellX is at least
        // childCount and this override does not apply.
        if (maxCellx == childCount - 1) {
            targetCellX = childCount;
        }

        // When an expand divider exists, targets beyond the count of non-expand items are rejected
        // and nothing is animated.
        if (HotseatDividerHelper.hasExpandDividerView()
                && targetCellX > HotseatItemUtils.getExceptExpandItemCount(mHotseat)) {
            return false;
        }

        if (targetCellX == -1) {
            return false;
        }

        initTypeToInToOutAnimListener();

        if (LogUtils.isLoggableDebug()) {
            LogUtils.d("Hotseat", TAG, "resetShortCutsLayoutWidthTypeToInToOut -- mDragModeType"
                    + mDragModeType + " targetWidth: " + targetWidth
                    + " ShortcutAndWidgetContainerWidth: " + shortcutsAndWidgets.getWidth() +
                    "getCellWidth: " + mHotseat.getCellWidth() + "childCount: " + childCount);
        }

        // On tablet-adaptive devices, the pending tablet to-in state counts as finished once the
        // item leaves.
        if (FeatureOption.getSIsSupportTabletAdaptive()) {
            isFinishToInToOut = true;
        }
        // Padding is half the spare hotseat width on each side. With a hotseat 1000 wide, a
        // current container of 500 and a target of 400, the padding animates from 250 to 300.
        int hotseatWidth = mHotseat.getRight() - mHotseat.getLeft();
        final int newPaddingLR = (hotseatWidth - targetWidth) / 2;
        final int oldPaddingLR = (hotseatWidth - shortcutsAndWidgets.getWidth()) / 2;
        // Cell width the max-five animation ends at for the current child count.
        int targetCellWidthAnim = mHotseat.getAdaptiveHotseatCellWidth(childCount);
        int curCellWidth = mHotseat.getCellWidth();

        // Recorded before animateHotseatPadding so the override there recognises these callbacks
        // as the current mode and keeps their animator.
        mDragModeType = 2;
        AnimObject animObjectData = buildAnimObject(childCount, originalViews, orderViews,
                targetCellX,
                d, hotseatWidth, newPaddingLR, oldPaddingLR, targetCellWidthAnim,
                curCellWidth, targetWidth);
        animObjectData.mSubscribeAndDividerCount =
                SubscribeUtils.getBgDataSubscribeAndDividerItemCount(mLauncher);
        mTypeToInToOutAnimPositionCallBacks.setAnimObjectData(animObjectData);

        animateHotseatPadding(mTypeToInToOutAnimPositionCallBacks);

        return true;
    }


    /**
     * Creates the in-to-out callbacks once. Their animation slides the icons after the gap to
     * close it and resizes the row to the current child count.
     */
    private void initTypeToInToOutAnimListener() {
        if (mTypeToInToOutAnimPositionCallBacks == null) {
            mTypeToInToOutAnimPositionCallBacks = new AnimPositionCallBacks() {
                // Data of the latest run, replaced by each setAnimObjectData call. isMoving and
                // every callback dereference it, so setAnimObjectData must be called before the
                // animation starts.
                AnimObject mAnimObjectData;

                @Override
                public void setAnimObjectData(AnimObject animObjectData) {
                    mAnimObjectData = animObjectData;
                    printAnimData(animObjectData);
                }

                @Override
                public boolean isMoving() {
                    return mAnimObjectData.mIsMoving;
                }

                // Commits the closed gap. The cell width is fixed at its final value, row-0 views
                // get consecutive cellX values in array order skipping nulls, the grid shrinks to
                // the child count, and the final width and padding are applied. For views [a,
                // null, b, c], the cells become a 0, b 1, c 2.
                @Override
                public void onAnimationEnd() {
                    //动画结束，重新设置cellWidth
                    if (mIsDockerMaxFive) {
                        mHotseat.setCellDimensionsAndNotFix(mAnimObjectData.mNewCellWidth,
                                mHotseat.getCellHeight());
                    }
                    int currentIndex = 0;
                    for (int i = 0; i < mAnimObjectData.mViews.length; i++) {
                        View childView = mAnimObjectData.mViews[i];
                        if (childView == null) {
                            continue;
                        }
                        ItemInfo info = (ItemInfo) childView.getTag();
                        // Views outside row 0 keep their cells and do not use up an index.
                        if (info != null && info.getCellY() != 0) {
                            continue;
                        }
                        updateCellXState(childView, currentIndex);
                        currentIndex++;
                    }

                    updateGridSize(mAnimObjectData.mViews, mAnimObjectData.mChildCount);

                    updateShortcutsAndWidgetsWidthAndHotSeatPadding(
                            mAnimObjectData.mShortWidgetTagetWidth);

                    mAnimObjectData.mIsMoving = false;
                }

                // Marks the run as moving and resizes the search box for the current child count.
                @Override
                public void onAnimationStart() {
                    mAnimObjectData.mIsMoving = true;

                    //动画开始位移
                    bottomSearchAnim(mAnimObjectData.mChildCount, false);
                }

                @Override
                public void onAnimationCancel() {
                }

                // On each frame the padding is interpolated between old and new, and the free
                // width is twice the padding change so far, truncated to an int before doubling.
                // With an old padding of 250, a new one of 300 and a value of 0.5, that is 25 * 2
                // = 50. With the max-five flag, the cell width is interpolated too and the free
                // width becomes the new cell width times value.
                @Override
                public void onAnimationUpdate(float value, ValueAnimator animation) {
                    float cellWidth = mHotseat.getCellWidth();
                    int newPos = (int) (mAnimObjectData.mNewDistance * value
                            + mAnimObjectData.mOldDistance * (1.0f - value));
                    float emptyPositionDistance = Math.abs((int) ((mAnimObjectData.mNewDistance
                            - mAnimObjectData.mOldDistance) * value) * 2);

                    //根据动画进度重新设置cellWidth
                    if (mIsDockerMaxFive) {
                        cellWidth = mAnimObjectData.mOldCellWidth * (1.0f - value)
                                + mAnimObjectData.mNewCellWidth * value;
                        mHotseat.setCellDimensionsAndNotFix((int) cellWidth,
                                mHotseat.getCellHeight());
                        emptyPositionDistance = mAnimObjectData.mNewCellWidth * value;
                    }
                    // Icons at or after the target are placed by the injected type-out formula
                    // using the free width. Icons before it, at or after the subscribe-and-divider
                    // count, sit one cell less plus the divider width in when a subscribe divider
                    // exists. The rest sit at i cell widths, and every position then gets the
                    // visible horizontal padding added.
                    for (int i = 0; i < mAnimObjectData.mViews.length; i++) {
                        View childView = mAnimObjectData.mViews[i];
                        if (childView == null) {
                            continue;
                        }
                        CellLayoutLayoutParams lp = (CellLayoutLayoutParams)
                                childView.getLayoutParams();
                        if (i >= mAnimObjectData.mTargetCellX) {
                            lp.animX = HotseatLayoutParamsInject.injectCellLayoutParamsAnimXTypeOut(
                                    cellWidth, childView, i, emptyPositionDistance);
                        } else if (mAnimObjectData.mSubscribeAndDividerCount <= i
                                && i < mAnimObjectData.mTargetCellX
                                && HotseatDividerHelper.hasSubscribeDividerView()) {
                            lp.animX = (mHotseat.getCellWidth() * (i - 1)
                                    + HotseatDividerHelper.getDividerViewWidth());
                        } else {
                            lp.animX = Math.round(i * cellWidth);
                        }
                        int dis = HotseatLayoutParamsInject.getHotseatIconVisiblePaddingHor();
                        lp.animX += dis;
                        if (LogUtils.isLoggableVerbose()) {
                            LogUtils.v("Hotseat", TAG, "onAnimationUpdate-childView" + i
                                    + " --ToInToOut-- " + "cellLayoutLayoutParams.animX:" + lp.animX);
                        }
                    }
                    // Set again on each frame so isMoving stays true until onAnimationEnd clears
                    // it.
                    mAnimObjectData.mIsMoving = true;

                    mHotseat.setPadding(newPos, mCommonTop, newPos, mCommonBottom);
                    // With the max-five flag the cell width changed this frame, so every icon
                    // requests a new layout pass.
                    if (mIsDockerMaxFive) {
                        for (int i = 0; i < mAnimObjectData.mViews.length; i++) {
                            View childView = mAnimObjectData.mViews[i];
                            if (childView == null) {
                                continue;
                            }
                            childView.requestLayout();
                        }
                    }
                    if (LogUtils.isLoggableDebug()) {
                        LogUtils.d("Hotseat", TAG, "onAnimationUpdate -- mDragModeType:"
                                + mDragModeType + ",emptyPostionDistance:" + emptyPositionDistance);
                    }
                }
            };
        }
    }

    /**
     * Creates the callbacks used by checkSize. They carry no drag object; their end state
     * renumbers cells from array index and can write the database.
     */
    private void commonAnimPositionCallBacks() {
        if (mCheckSizeAnimCallBacks == null) {
            mCheckSizeAnimCallBacks = new AnimPositionCallBacks() {
                AnimObject mAnimObjectData;

                @Override
                public void setAnimObjectData(AnimObject animObjectData) {
                    mAnimObjectData = animObjectData;
                }

                @Override
                public boolean isMoving() {
                    return mAnimObjectData.mIsMoving;
                }

                // Commits checkSize. cellX values come from array positions, so the packed order
                // array yields 0, 1, 2 with no gaps; grid, width and padding follow, and the
                // database is checked only when checkSize was asked to update it.
                @Override
                public void onAnimationEnd() {
                    if (mIsDockerMaxFive) {
                        mHotseat.setCellDimensionsAndNotFix(mAnimObjectData.mNewCellWidth,
                                mHotseat.getCellHeight());
                    }
                    updateViewCellXIncrease(mAnimObjectData.mViews);
                    updateGridSize(mAnimObjectData.mViews, mAnimObjectData.mChildCount);
                    updateShortcutsAndWidgetsWidthAndHotSeatPadding(
                            mAnimObjectData.mShortWidgetTagetWidth);
                    mAnimObjectData.mIsMoving = false;
                    if (mAnimObjectData.mNeedUpdateDB) {
                        checkHotseatItemDataAndUpdateDB();
                    }
                }

                @Override
                public void onAnimationStart() {
                    mAnimObjectData.mIsMoving = true;
                    bottomSearchAnim(mAnimObjectData.mChildCount, false);
                }

                // Cancelling clears the moving flag, so isMoving and canCheckErrorState stop
                // reporting this run.
                @Override
                public void onAnimationCancel() {
                    mAnimObjectData.mIsMoving = false;
                }

                // Same per-frame geometry as the in-to-out animation, but icons at or after the
                // target cell use the injected common formula; checkSize takes that target from
                // the container's empty cell.
                @Override
                public void onAnimationUpdate(float value, ValueAnimator animation) {
                    float cellWidth = mHotseat.getCellWidth();
                    int newPos = (int) (mAnimObjectData.mNewDistance * value
                            + mAnimObjectData.mOldDistance * (1.0f - value));
                    float emptyPositionDistance = Math.abs((int) ((mAnimObjectData.mNewDistance
                            - mAnimObjectData.mOldDistance) * value) * 2);

                    if (mIsDockerMaxFive) {
                        cellWidth = mAnimObjectData.mOldCellWidth * (1.0f - value)
                                + mAnimObjectData.mNewCellWidth * value;
                        mHotseat.setCellDimensionsAndNotFix((int) cellWidth,
                                mHotseat.getCellHeight());
                        emptyPositionDistance = mAnimObjectData.mNewCellWidth * value;
                    }
                    for (int i = 0; i < mAnimObjectData.mViews.length; i++) {
                        View childView = mAnimObjectData.mViews[i];
                        if (childView == null) {
                            continue;
                        }
                        CellLayoutLayoutParams lp = (CellLayoutLayoutParams)
                                childView.getLayoutParams();
                        if (i >= mAnimObjectData.mTargetCellX) {
                            lp.animX = HotseatLayoutParamsInject.injectCellLayoutParamsAnimXTypeCommon(
                                    cellWidth, childView, i, emptyPositionDistance);
                        } else if (mAnimObjectData.mSubscribeAndDividerCount <= i
                                && i < mAnimObjectData.mTargetCellX
                                && HotseatDividerHelper.hasSubscribeDividerView()) {
                            lp.animX = (mHotseat.getCellWidth() * (i - 1)
                                    + HotseatDividerHelper.getDividerViewWidth());
                        } else {
                            lp.animX = Math.round(i * cellWidth);
                        }
                        int dis = HotseatLayoutParamsInject.getHotseatIconVisiblePaddingHor();
                        lp.animX += dis;
                        if (LogUtils.isLoggableVerbose()) {
                            LogUtils.v("Hotseat", TAG, "onAnimationUpdate-childView" + i
                                    + " --common-- " + "cellLayoutLayoutParams.animX:" + lp.animX);
                        }
                    }
                    mAnimObjectData.mIsMoving = true;

                    mHotseat.setPadding(newPos, mCommonTop, newPos, mCommonBottom);
                    if (mIsDockerMaxFive) {
                        for (int i = 0; i < mAnimObjectData.mViews.length; i++) {
                            View childView = mAnimObjectData.mViews[i];
                            if (childView == null) {
                                continue;
                            }
                            childView.requestLayout();
                        }
                    }
                }
            };
        }
    }

    /**
     * Creates the to-in callbacks once. They open a gap at the target cell for an outside item and
     * grow the grid by one.
     */
    private void initTypeToInAnimListener() {
        if (mTypeToInAnimPositionCallBacks == null) {
            mTypeToInAnimPositionCallBacks = new AnimPositionCallBacks() {
                AnimObject mAnimObjectData;

                @Override
                public void setAnimObjectData(AnimObject animObjectData) {
                    mAnimObjectData = animObjectData;
                    printAnimData(animObjectData);
                }

                @Override
                public boolean isMoving() {
                    return mAnimObjectData.mIsMoving;
                }

                // Assigns the packed views to cells from 0 upward while skipping the target cell,
                // so the gap stays open for the incoming item. With a target of 1 and views [a, b,
                // c], the cells become 0, 2 and 3. The grid then grows to the child count plus
                // one.
                @Override
                public void onAnimationEnd() {
                    if (mIsDockerMaxFive) {
                        mHotseat.setCellDimensionsAndNotFix(mAnimObjectData.mNewCellWidth,
                                mHotseat.getCellHeight());
                    }
                    int currentIndex = 0;
                    for (int cellx = 0; cellx < getNumHotseatIcons(); cellx++) {
                        if (cellx == mAnimObjectData.mTargetCellX) {
                            continue;
                        }
                        // Once every view is placed, the remaining cells are passed over without
                        // change.
                        if (currentIndex >= mAnimObjectData.mViews.length) {
                            continue;
                        }
                        // A null uses up its array slot, and the cell it would have taken stays
                        // empty.
                        if (mAnimObjectData.mViews[currentIndex] == null) {
                            currentIndex++;
                            continue;
                        }

                        ItemInfo info = (ItemInfo) mAnimObjectData.mViews[currentIndex].getTag();
                        if (info != null && info.getCellY() != 0) {
                            continue;
                        }
                        updateCellXState(mAnimObjectData.mViews[currentIndex], cellx);

                        currentIndex++;
                    }

                    updateGridSize(mAnimObjectData.mViews, mAnimObjectData.mChildCount + 1);

                    updateShortcutsAndWidgetsWidthAndHotSeatPadding(
                            mAnimObjectData.mShortWidgetTagetWidth);

                    mAnimObjectData.mIsMoving = false;
                }

                // Cancels a closing folder among the moved views before they start sliding, and
                // sizes the search box for one more icon.
                @Override
                public void onAnimationStart() {
                    mAnimObjectData.mIsMoving = true;

                    cancelFolderCloseAnim(mAnimObjectData);
                    bottomSearchAnim(mAnimObjectData.mChildCount + 1, true);
                }

                @Override
                public void onAnimationCancel() {
                }

                // Same geometry as the other drag modes, with the injected type-in formula for
                // icons at or after the target; the padding is applied before the per-icon
                // relayout.
                @Override
                public void onAnimationUpdate(float value, ValueAnimator animation) {
                    float cellWidth = mHotseat.getCellWidth();
                    int newPos = (int) (mAnimObjectData.mNewDistance * value
                            + mAnimObjectData.mOldDistance * (1.0f - value));
                    float emptyPositionDistance = Math.abs((int) ((mAnimObjectData.mNewDistance
                            - mAnimObjectData.mOldDistance) * value) * 2);

                    if (mIsDockerMaxFive) {
                        cellWidth = mAnimObjectData.mOldCellWidth * (1.0f - value)
                                + mAnimObjectData.mNewCellWidth * value;
                        mHotseat.setCellDimensionsAndNotFix((int) cellWidth,
                                mHotseat.getCellHeight());
                        emptyPositionDistance = mAnimObjectData.mNewCellWidth * value;
                    }
                    for (int i = 0; i < mAnimObjectData.mViews.length; i++) {
                        View childView = mAnimObjectData.mViews[i];
                        if (childView == null) {
                            continue;
                        }
                        CellLayoutLayoutParams lp = (CellLayoutLayoutParams)
                                childView.getLayoutParams();
                        if (i >= mAnimObjectData.mTargetCellX) {
                            lp.animX = HotseatLayoutParamsInject.injectCellLayoutParamsAnimXTypeIn(
                                    cellWidth, childView, i, emptyPositionDistance);
                        } else if (mAnimObjectData.mSubscribeAndDividerCount <= i
                                && i < mAnimObjectData.mTargetCellX
                                && HotseatDividerHelper.hasSubscribeDividerView()) {
                            lp.animX = (mHotseat.getCellWidth() * (i - 1)
                                    + HotseatDividerHelper.getDividerViewWidth());
                        } else {
                            lp.animX = Math.round(i * cellWidth);
                        }
                        int dis = HotseatLayoutParamsInject.getHotseatIconVisiblePaddingHor();
                        lp.animX += dis;
                        if (LogUtils.isLoggableVerbose()) {
                            LogUtils.v("Hotseat", TAG, "onAnimationUpdate-childView" + i
                                    + " --ToIn-- " + "cellLayoutLayoutParams.animX:" + lp.animX);
                        }
                    }

                    mHotseat.setPadding(newPos, mCommonTop, newPos, mCommonBottom);
                    if (mIsDockerMaxFive) {
                        for (int i = 0; i < mAnimObjectData.mViews.length; i++) {
                            View childView = mAnimObjectData.mViews[i];
                            if (childView == null) {
                                continue;
                            }
                            childView.requestLayout();
                        }
                    }
                    mAnimObjectData.mIsMoving = true;
                    if (LogUtils.isLoggableDebug()) {
                        LogUtils.d("Hotseat", TAG, "onAnimationUpdate -- mDragModeType:"
                                + mDragModeType + ",emptyPostionDistance:" + emptyPositionDistance);
                    }
                }
            };
        }
    }

    /**
     * 针对TabletTypeToIn添加的动画
     */
    private View needRemoveView = null;
    /**
     * Guards tabletAnimateExpandRemoveAlpha so the padding animation starts only once per fade;
     * needRemoveView above is the icon being faded out and then removed from the container.
     */
    private boolean isStartAnim = false;

    /**
     * Creates the callbacks for a full tablet hotseat: the highest-cell icon fades out, then the
     * others shift to free the target cell while the container width stays the same.
     */
    private void initTabletTypeToInAnimListener() {
        if (mTabletTypeToInAnimPositionCallBacks == null) {
            mTabletTypeToInAnimPositionCallBacks = new HotseatPortraitCenterLayoutHelper
                    .AnimPositionCallBacks() {
                HotseatPortraitCenterLayoutHelper.AnimPositionCallBacks.AnimObject mAnimObjectData;

                @Override
                public void setAnimObjectData(HotseatPortraitCenterLayoutHelper
                        .AnimPositionCallBacks.AnimObject
                                                      animObjectData) {
                    mAnimObjectData = animObjectData;
                    printAnimData(animObjectData);
                }

                @Override
                public boolean isMoving() {
                    return mAnimObjectData.mIsMoving;
                }

                // Ignored once the drag is over. Otherwise it assigns cells skipping the target,
                // exactly as the to-in end does, trims the container to the item cap counting the
                // incoming item, forces the grid to the child count plus one even if unchanged,
                // and fixes width and padding.
                @Override
                public void onAnimationEnd() {
                    if (!mIsDragging) {
                        return;
                    }
                    int currentIndex = 0;
                    for (int cellx = 0; cellx < getNumHotseatIcons(); cellx++) {
                        if (cellx == mAnimObjectData.mTargetCellX) {
                            continue;
                        }
                        if (currentIndex >= mAnimObjectData.mViews.length) {
                            continue;
                        }
                        if (mAnimObjectData.mViews[currentIndex] == null) {
                            currentIndex++;
                            continue;
                        }

                        ItemInfo info = (ItemInfo) mAnimObjectData.mViews[currentIndex].getTag();
                        if (info != null && info.getCellY() != 0) {
                            continue;
                        }
                        updateCellXState(mAnimObjectData.mViews[currentIndex], cellx);

                        currentIndex++;
                    }

                    // Counts the incoming item, so a container already at the cap loses its
                    // highest-cell icon unless one is still queued for removal.
                    checkHotseatCountBeyond(mShortcutsAndWidgets.getChildCount() + 1);

                    updateGridSize(mAnimObjectData.mViews,
                            mAnimObjectData.mChildCount + 1,
                            true);

                    updateShortcutsAndWidgetsWidthAndHotSeatPadding(
                            mAnimObjectData.mShortWidgetTagetWidth);

                    mAnimObjectData.mIsMoving = false;
                }

                @Override
                public void onAnimationStart() {
                    mAnimObjectData.mIsMoving = true;
                }

                @Override
                public void onAnimationCancel() {

                }

                // Skipped after the drag ends. The free width is one cell width scaled by
                // progress, half a cell at 0.5. The icon queued for removal sits one cell left of
                // its index plus the divider width, or two cells left plus two divider widths when
                // a subscribe divider exists, so its position does not change with progress.
                @Override
                public void onAnimationUpdate(float value, ValueAnimator animation) {
                    if (!mIsDragging) {
                        return;
                    }
                    float cellWidth = mHotseat.getCellWidth();
                    int newPos = (int) (mAnimObjectData.mNewDistance * value
                            + mAnimObjectData.mOldDistance * (1.0f - value));
                    float emptyPositionDistance = mHotseat.getCellWidth() * value;
                    for (int i = 0; i < mAnimObjectData.mViews.length; i++) {
                        View childView = mAnimObjectData.mViews[i];
                        if (childView == null) {
                            continue;
                        }
                        CellLayoutLayoutParams lp = (CellLayoutLayoutParams)
                                childView.getLayoutParams();

                        if (i >= mAnimObjectData.mTargetCellX) {
                            if (childView.equals(needRemoveView)) {
                                if (HotseatDividerHelper.hasSubscribeDividerView()) {
                                    lp.animX = mHotseat.getCellWidth() * (i - 2)
                                            + HotseatDividerHelper.getDividerViewWidth() * 2;
                                } else {
                                    lp.animX = mHotseat.getCellWidth() * (i - 1)
                                            + HotseatDividerHelper.getDividerViewWidth();
                                }
                            } else {
                                lp.animX =
                                        HotseatLayoutParamsInject.injectCellLayoutParamsAnimXTypeIn(
                                                cellWidth, childView, i, emptyPositionDistance);
                            }
                        } else if (mAnimObjectData.mSubscribeAndDividerCount <= i
                                && i < mAnimObjectData.mTargetCellX
                                && HotseatDividerHelper.hasSubscribeDividerView()) {
                            lp.animX = (mHotseat.getCellWidth() * (i - 1)
                                    + HotseatDividerHelper.getDividerViewWidth());
                        } else {
                            lp.animX = mHotseat.getCellWidth() * i;
                        }
                        int dis = HotseatLayoutParamsInject.getHotseatIconVisiblePaddingHor();
                        lp.animX += dis;
                    }
                    // Small padding changes only relayout the children
                    if (Math.abs(mAnimObjectData.mOldDistance - mAnimObjectData.mNewDistance) < 6) {
                        // resetTabletShortcutsLayoutWidthTypeToIn builds equal old and new
                        // padding, so its runs always land here.
                        mShortcutsAndWidgets.requestLayout();
                    } else {
                        mHotseat.setPadding(newPos, mCommonTop, newPos, mCommonBottom);
                    }
                    mAnimObjectData.mIsMoving = true;
                    if (LogUtils.isLoggableDebug()) {
                        LogUtils.d("Hotseat", TAG, "TabletTypeToIn"
                                + " onAnimationUpdate -- mDragModeType:" + mDragModeType +
                                ",emptyPostionDistance:" + emptyPositionDistance);
                    }
                }
            };
        }
    }

    /**
     * Fades and shrinks needRemoveView over 300 ms: at a value of 0.5 the alpha is 0.5 and the
     * scale 0.9, ending at alpha 0 and scale 0.8. The first frame past half the duration starts
     * the tablet padding animation, unless the drag is ending, and the end listener removes the
     * faded view from the container.
     */
    private void tabletAnimateExpandRemoveAlpha() {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
        valueAnimator.setDuration(300);
        valueAnimator.setInterpolator(new COUIMoveEaseInterpolator());
        valueAnimator.addUpdateListener(animation -> {
            float value = animation.getAnimatedValue() == null ? 0
                    : (float) animation.getAnimatedValue();
            // isStartAnim keeps later frames from starting the padding animation again; it is
            // cleared when the fade ends.
            if (animation.getAnimatedFraction() > 0.5 && !isStartAnim) {
                isStartAnim = true;
                if (!mWillEndDrag) {
                    animateHotseatPadding(mTabletTypeToInAnimPositionCallBacks);
                }
            }
            if (needRemoveView != null) {
                needRemoveView.setAlpha(value);
                needRemoveView.setScaleX(0.8f + value * (1.0f - 0.8f));
                needRemoveView.setScaleY(0.8f + value * (1.0f - 0.8f));
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // needRemoveView itself stays set here; onDragEnd resets it on tablet-adaptive
                // devices, and until then checkHotseatCountBeyond removes nothing.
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
        valueAnimator.start();
    }


    /**
     * Creates the to-out callbacks once. They close the slot of a hotseat item being dragged out
     * and shrink the grid by one.
     */
    private void initTypeToOutAnimListener() {
        if (mTypeToOutAnimPositionCallBacks == null) {
            mTypeToOutAnimPositionCallBacks = new AnimPositionCallBacks() {
                AnimObject mAnimObjectData;

                @Override
                public void setAnimObjectData(AnimObject animObjectData) {
                    mAnimObjectData = animObjectData;
                    printAnimData(animObjectData);
                }

                @Override
                public boolean isMoving() {
                    return mAnimObjectData.mIsMoving;
                }

                // Numbers the non-drag row-0 views consecutively in array order and puts the
                // dragged item's view, if present, in the last array slot, then shrinks the grid
                // to the child count minus one. The order array from
                // resetShortCutsLayoutWidthTypeToOut already leaves the dragged view out, so
                // normally only the consecutive numbering takes effect.
                @Override
                public void onAnimationEnd() {
                    if (mIsDockerMaxFive) {
                        mHotseat.setCellDimensionsAndNotFix(mAnimObjectData.mNewCellWidth,
                                mHotseat.getCellHeight());
                    }
                    int currentIndex = 0;
                    for (int cellx = 0; cellx < mAnimObjectData.mViews.length; cellx++) {
                        if (mAnimObjectData.mViews[cellx] == null) {
                            continue;
                        }
                        ItemInfo info = (ItemInfo) mAnimObjectData.mViews[cellx].getTag();
                        if (info != null && info.getCellY() != 0) {
                            continue;
                        }

                        if (mAnimObjectData.mDragObject.dragInfo != info) {
                            updateCellXState(mAnimObjectData.mViews[cellx], currentIndex);
                            currentIndex += 1;
                        } else {
                            updateCellXState(mAnimObjectData.mViews[cellx],
                                    mAnimObjectData.mViews.length - 1);
                        }
                    }

                    updateGridSize(mAnimObjectData.mViews, mAnimObjectData.mChildCount - 1);

                    updateShortcutsAndWidgetsWidthAndHotSeatPadding(
                            mAnimObjectData.mShortWidgetTagetWidth);

                    mAnimObjectData.mIsMoving = false;
                }

                @Override
                public void onAnimationStart() {
                    mAnimObjectData.mIsMoving = true;

                    //动画开始位移
                    bottomSearchAnim(mAnimObjectData.mChildCount - 1, false);
                }

                @Override
                public void onAnimationCancel() {
                    mAnimObjectData.mIsMoving = false;
                }

                // Icons strictly after the vacated target slide by the type-out formula, and icons
                // before it keep their places. The target index itself is the empty slot, whose
                // array entry is null.
                @Override
                public void onAnimationUpdate(float value, ValueAnimator animation) {
                    float cellWidth = mHotseat.getCellWidth();
                    int newPos = (int) (mAnimObjectData.mNewDistance * value
                            + mAnimObjectData.mOldDistance * (1.0f - value));
                    float emptyPositionDistance = Math.abs((int) ((mAnimObjectData.mNewDistance
                            - mAnimObjectData.mOldDistance) * value) * 2);

                    if (mIsDockerMaxFive) {
                        cellWidth = mAnimObjectData.mOldCellWidth * (1.0f - value)
                                + mAnimObjectData.mNewCellWidth * value;
                        mHotseat.setCellDimensionsAndNotFix((int) cellWidth,
                                mHotseat.getCellHeight());
                        emptyPositionDistance = mAnimObjectData.mNewCellWidth * value;
                    }
                    for (int i = 0; i < mAnimObjectData.mViews.length; i++) {
                        View childView = mAnimObjectData.mViews[i];
                        if (childView == null) {
                            continue;
                        }
                        CellLayoutLayoutParams lp = (CellLayoutLayoutParams)
                                childView.getLayoutParams();
                        if (i > mAnimObjectData.mTargetCellX) {
                            lp.animX = HotseatLayoutParamsInject.injectCellLayoutParamsAnimXTypeOut(
                                    cellWidth, childView, i, emptyPositionDistance);
                        } else if (mAnimObjectData.mSubscribeAndDividerCount <= i
                                && i < mAnimObjectData.mTargetCellX
                                && HotseatDividerHelper.hasSubscribeDividerView()) {
                            lp.animX = (mHotseat.getCellWidth() * (i - 1)
                                    + HotseatDividerHelper.getDividerViewWidth());
                        } else if (i < mAnimObjectData.mTargetCellX) {
                            lp.animX = Math.round(i * cellWidth);
                        }
                        int dis = HotseatLayoutParamsInject.getHotseatIconVisiblePaddingHor();
                        lp.animX += dis;
                        if (LogUtils.isLoggableVerbose()) {
                            LogUtils.v("Hotseat", TAG, "onAnimationUpdate-childView" + i
                                    + " --ToOut-- " + "cellLayoutLayoutParams.animX:" + lp.animX);
                        }
                    }
                    mAnimObjectData.mIsMoving = true;

                    mHotseat.setPadding(newPos, mCommonTop, newPos, mCommonBottom);
                    if (mIsDockerMaxFive) {
                        for (int i = 0; i < mAnimObjectData.mViews.length; i++) {
                            View childView = mAnimObjectData.mViews[i];
                            if (childView == null) {
                                continue;
                            }
                            childView.requestLayout();
                        }
                    }

                    if (LogUtils.isLoggableDebug()) {
                        StringBuilder sb = new StringBuilder();
                        sb.append("onAnimationUpdate -- mDragModeType:" + mDragModeType +
                                ",emptyPostionDistance: " + emptyPositionDistance + " newPaddingLR: "
                                + newPos);
                        LogUtils.d("Hotseat", TAG, sb.toString());
                    }
                }
            };
        }
    }

    /**
     * 重新设置ShortCuts布局的宽度
     */
    private boolean resetShortCutsLayoutWidthTypeToOut(DropTarget.DragObject d) {
        // The tablet to-out state is cleared on entry and set again only once an animation starts
        // below; an early return leaves it cleared until onDragEnd.
        if (FeatureOption.getSIsSupportTabletAdaptive() && isFinishToOut) {
            isFinishToOut = false;
        }
        if (mTypeToOutAnimPositionCallBacks != null) {
            if (mTypeToOutAnimPositionCallBacks.isMoving()) {
                return true;
            }
        }

        // After finishAnimation has flagged the drag as ending, the outgoing slot is not animated.
        if (mWillEndDrag) {
            return true;
        }

        final ShortcutAndWidgetContainer shortcutsAndWidgets = mShortcutsAndWidgets;
        final int childCount = shortcutsAndWidgets.getChildCount();
        // A single child leaves no other icon to rearrange.
        if (childCount == 1) {
            return true;
        } else {
            // Width for the remaining icons as the injected to-out formula computes it; the cell
            // width check uses the child count minus one.
            final int targetWidth = HotseatLayoutParamsInject.injectHotseatTargetWidthTypeToOut(
                    mHotseat, childCount);

            int targetCellWidth = mHotseat.getCellWidth();
            if (mIsDockerMaxFive) {
                targetCellWidth = mHotseat.getAdaptiveHotseatCellWidth(childCount - 1);
            }
            if ((Math.abs(shortcutsAndWidgets.getWidth() - targetWidth) < (2 * 3))
                    && (mHotseat.getCellWidth() == targetCellWidth)) {
                return false;
            }

            View[] originalViews = getOriginalViews(shortcutsAndWidgets);
            printHotseatDataState(originalViews);

            //减去拖放中的View
            HashMap<Integer, View> targetView = new HashMap<Integer, View>();
            // Keys each remaining view by the cell its current layout position maps to, not by its
            // stored cellX, so icons already moved by an earlier animation are found where they
            // appear. A later view with the same key replaces the earlier one.
            for (int i = 0; i < shortcutsAndWidgets.getChildCount(); i++) {
                View view = shortcutsAndWidgets.getChildAt(i);
                // The dragged item is matched by tag reference and left out, so its slot shows up
                // as the empty position.
                if (view == null || view.getTag() == d.dragInfo) {
                    continue;
                }
                CellLayoutLayoutParams lp = (CellLayoutLayoutParams) view.getLayoutParams();
                targetView.put(HotseatLayoutParamsInject.injectCellLayoutParamsWillCellX(mHotseat,
                        view, lp), view);
            }

            // Highest occupied position below childCount, or 0 if there is none.
            int maxCellx = 0;
            for (int i = 0; i < childCount; i++) {
                if (targetView.get(Integer.valueOf(i)) != null) {
                    maxCellx = i;
                }
            }
            final int numShownHotseatIcons = getNumHotseatIcons();
            View[] orderViews = new View[numShownHotseatIcons];
            for (int i = 0; i <= maxCellx; i++) {
                if (numShownHotseatIcons > i && targetView.get(Integer.valueOf(i)) != null) {
                    orderViews[i] = targetView.get(Integer.valueOf(i));
                }
            }
            int targetCellx = -1;
            // The last position below childCount with no remaining view becomes the target,
            // normally the dragged item's slot. Example: four icons at 0 to 3 with the one at 1
            // dragged leave keys 0, 2 and 3, so the target is 1.
            for (int i = 0; i < childCount; i++) {
                View view = targetView.get(Integer.valueOf(i));
                if (view == null) {
                    targetCellx = i;
                }
            }

            if (HotseatDividerHelper.hasExpandDividerView()
                    && targetCellx > HotseatItemUtils.getExceptExpandItemCount(mHotseat)) {
                return false;
            }

            if (targetCellx == -1) {
                return false;
            }

            if (LogUtils.isLoggableDebug()) {
                LogUtils.d("Hotseat", TAG, "resetShortCutsLayoutWidthTypeToOut -- mDragModeType:" +
                        mDragModeType + ",targetCellX:" +
                        targetCellx + ",targetWidth:" + targetWidth +
                        ",ShortcutAndWidgetContainerWidth:"
                        + shortcutsAndWidgets.getWidth() + ",getCellWidth:" + mHotseat.getCellWidth()
                        + ",childCount:" + childCount + ",targetCellX:" + targetCellx);
            }

            printHotseatDataState(orderViews);

            initTypeToOutAnimListener();

            int hotseatWidth = mHotseat.getRight() - mHotseat.getLeft();
            final int newPaddingLR = (hotseatWidth - targetWidth) / 2;
            final int oldPaddingLR = (hotseatWidth - shortcutsAndWidgets.getWidth()) / 2;

            // Cell width for one fewer icon, which the max-five animation interpolates towards.
            int targetCellWidthAnim = mHotseat.getAdaptiveHotseatCellWidth(childCount - 1);
            int curCellWidth = mHotseat.getCellWidth();

            // Recorded before the animation starts so animateHotseatPadding keeps its animator.
            mDragModeType = 3;
            AnimObject animObjectData = buildAnimObject(childCount, originalViews, orderViews,
                    targetCellx, d, hotseatWidth, newPaddingLR, oldPaddingLR, targetCellWidthAnim,
                    curCellWidth, targetWidth);
            animObjectData.mSubscribeAndDividerCount =
                    SubscribeUtils.getBgDataSubscribeAndDividerItemCount(mLauncher);
            mTypeToOutAnimPositionCallBacks.setAnimObjectData(animObjectData);
            if (FeatureOption.getSIsSupportTabletAdaptive()) {
                isFinishToOut = true;
            }
            animateHotseatPadding(mTypeToOutAnimPositionCallBacks);
            return true;
        }
    }


    /**
     * Creates the out-to-in callbacks once. They reopen a cell for a hotseat item dragged back in
     * and move that item's view to it.
     */
    private void initTypeToOutToInAnimListener() {
        if (mTypeToOutToInAnimPositionCallBacks == null) {
            mTypeToOutToInAnimPositionCallBacks = new AnimPositionCallBacks() {
                AnimObject mAnimObjectData;

                @Override
                public void setAnimObjectData(AnimObject animObjectData) {
                    mAnimObjectData = animObjectData;
                    printAnimData(animObjectData);
                }

                @Override
                public boolean isMoving() {
                    return mAnimObjectData.mIsMoving;
                }

                // Runs at most once per AnimObject, because it can be reached both directly and
                // from the animator. It assigns cells to the packed non-drag views while skipping
                // the target, then gives the dragged item's own view and its ItemInfo the target
                // cell. With a target of 2 and views [a, b, c, null], the cells become 0, 1 and 3,
                // and the dragged view gets 2.
                @Override
                public void onAnimationEnd() {
                    if (mAnimObjectData.mIsHasDoneEnd) {
                        return;
                    }
                    mAnimObjectData.mIsHasDoneEnd = true;
                    if (mIsDockerMaxFive) {
                        mHotseat.setCellDimensionsAndNotFix(mAnimObjectData.mNewCellWidth,
                                mHotseat.getCellHeight());
                    }
                    int currentIndex = 0;
                    for (int cellx = 0; cellx < mAnimObjectData.mViews.length; cellx++) {
                        if (cellx == mAnimObjectData.mTargetCellX) {
                            continue;
                        } else {
                            View childView = mAnimObjectData.mViews[currentIndex];
                            if (childView == null) {
                                // At a null the index stops advancing, so the remaining cells are
                                // passed over without change.
                                continue;
                            }
                            if (childView.getTag() == mAnimObjectData.mDragObject.dragInfo) {
                                continue;
                            } else {
                                updateCellXState(childView, cellx);
                                currentIndex += 1;
                            }
                        }
                    }

                    // A negative target leaves the dragged item's cell as it is.
                    if (mAnimObjectData.mTargetCellX >= 0) {
                        ItemInfo targetInfo = mAnimObjectData.mDragObject.dragInfo;
                        for (int i = 0; i < mAnimObjectData.mOriginalView.length; i++) {
                            View childView = mAnimObjectData.mOriginalView[i];
                            if (childView == null) {
                                continue;
                            }
                            ItemInfo info = (ItemInfo) childView.getTag();
                            if (info != null && info.getCellY() != 0) {
                                continue;
                            }
                            if (targetInfo != null && info == targetInfo) {
                                updateCellXState(childView, mAnimObjectData.mTargetCellX);
                                break;
                            }
                        }

                        // Writes the cell into the drag info as well, which covers the case where
                        // no row-0 view for it was found.
                        if (targetInfo != null) {
                            targetInfo.setCellX(mAnimObjectData.mTargetCellX);
                        }
                    }

                    updateGridSize(mAnimObjectData.mViews, mAnimObjectData.mChildCount);

                    updateShortcutsAndWidgetsWidthAndHotSeatPadding(
                            mAnimObjectData.mShortWidgetTagetWidth);

                    mAnimObjectData.mIsMoving = false;
                }

                @Override
                public void onAnimationStart() {
                    mAnimObjectData.mIsMoving = true;

                    cancelFolderCloseAnim(mAnimObjectData);
                    bottomSearchAnim(mAnimObjectData.mChildCount, true);
                }

                @Override
                public void onAnimationCancel() {

                }

                // Same geometry as the to-in animation, except that the dragged item's own view is
                // skipped, so its animX is not changed.
                @Override
                public void onAnimationUpdate(float value, ValueAnimator animation) {
                    mAnimObjectData.mIsMoving = true;

                    float cellWidth = mHotseat.getCellWidth();
                    int newPos = (int) (mAnimObjectData.mNewDistance * value
                            + mAnimObjectData.mOldDistance * (1.0f - value));
                    float emptyPositionDistance = Math.abs((int) ((mAnimObjectData.mNewDistance
                            - mAnimObjectData.mOldDistance) * value) * 2);

                    if (mIsDockerMaxFive) {
                        cellWidth = mAnimObjectData.mOldCellWidth * (1.0f - value)
                                + mAnimObjectData.mNewCellWidth * value;
                        mHotseat.setCellDimensionsAndNotFix((int) cellWidth,
                                mHotseat.getCellHeight());
                        emptyPositionDistance = mAnimObjectData.mNewCellWidth * value;
                    }

                    for (int i = 0; i < mAnimObjectData.mViews.length; i++) {
                        View childView = mAnimObjectData.mViews[i];
                        if (childView == null) {
                            continue;
                        }
                        ItemInfo info = (ItemInfo) childView.getTag();
                        ItemInfo targetInfo = mAnimObjectData.mDragObject.dragInfo;
                        if (info == targetInfo) {
                            continue;
                        }

                        CellLayoutLayoutParams lp =
                                (CellLayoutLayoutParams) childView.getLayoutParams();
                        if (i >= mAnimObjectData.mTargetCellX) {
                            lp.animX = HotseatLayoutParamsInject.injectCellLayoutParamsAnimXTypeIn(
                                    cellWidth, childView, i, emptyPositionDistance);
                        } else if (mAnimObjectData.mSubscribeAndDividerCount <= i
                                && i < mAnimObjectData.mTargetCellX
                                && HotseatDividerHelper.hasSubscribeDividerView()) {
                            lp.animX = (mHotseat.getCellWidth() * (i - 1)
                                    + HotseatDividerHelper.getDividerViewWidth());
                        } else {
                            lp.animX = Math.round(i * cellWidth);
                        }

                        int dis = HotseatLayoutParamsInject.getHotseatIconVisiblePaddingHor();
                        lp.animX += dis;
                        if (LogUtils.isLoggableVerbose()) {
                            LogUtils.v("Hotseat", TAG, "onAnimationUpdate-childView" + i
                                    + " --ToOutToIn-- " + "cellLayoutLayoutParams.animX:" + lp.animX);
                        }
                    }

                    mHotseat.setPadding(newPos, mCommonTop, newPos, mCommonBottom);
                    if (mIsDockerMaxFive) {
                        for (int i = 0; i < mAnimObjectData.mViews.length; i++) {
                            View childView = mAnimObjectData.mViews[i];
                            if (childView == null) {
                                continue;
                            }
                            childView.requestLayout();
                        }
                    }

                    if (LogUtils.isLoggableDebug()) {
                        StringBuilder sb = new StringBuilder();
                        sb.append("onAnimationUpdate -- mDragModeType:" + mDragModeType +
                                ",emptyPostionDistance:" + emptyPositionDistance);
                        LogUtils.d("Hotseat", TAG, sb.toString());
                    }
                }
            };
        }
    }

    /**
     * 拖动Hotseat中的View重新回到Hotseat时重新排序
     */
    private boolean resetShortCutsLayoutWidthTypeToOutToIn(DropTarget.DragObject d) {
        // Handles a hotseat item dragged back over the hotseat. A running out-to-in animation
        // takes precedence. Returns false when width and cell width already fit, when the drag is
        // close enough to an icon to form a folder and the drag isn't ending, or when no valid
        // target exists.
        if (mTypeToOutToInAnimPositionCallBacks != null) {
            if (mTypeToOutToInAnimPositionCallBacks.isMoving()) {
                return true;
            }
        }
        if (mTypeToOutAnimPositionCallBacks != null
                && (mTypeToOutAnimPositionCallBacks.isMoving())) {
            // A running to-out shrink is stopped before the new layout is computed: through the
            // stored animator if there is one, otherwise by applying its end state directly so the
            // cells are consistent.
            if (mValueAnimator != null) {
                mValueAnimator.cancel();
                mValueAnimator = null;
            } else {
                mTypeToOutAnimPositionCallBacks.onAnimationEnd();
            }
        }

        final ShortcutAndWidgetContainer shortcutsAndWidgets = mShortcutsAndWidgets;
        final int childCount = shortcutsAndWidgets.getChildCount();
        // The dragged item is still a child, so the width for childCount already includes its
        // slot.
        final int targetWidth = HotseatLayoutParamsInject.injectHotseatTargetWidth(mHotseat,
                childCount);
        int targetCellWidth = mHotseat.getCellWidth();
        if (mIsDockerMaxFive) {
            targetCellWidth = mHotseat.getAdaptiveHotseatCellWidth(childCount);
        }
        if ((Math.abs(shortcutsAndWidgets.getWidth() - targetWidth) < (2 * 3))
                && (mHotseat.getCellWidth() == targetCellWidth)) {
            return false;
        }

        LogUtils.d(TAG, "resetShortCutsLayoutWidthTypeToOutToIn -- mDragModeType" +
                mDragModeType);
        View[] originalViews = getOriginalViews(shortcutsAndWidgets);
        printHotseatDataState(originalViews);

        // Only childCount - 1 centres are compared, since one of the children is the dragged item.
        Pair<Boolean, Integer> pairTargetCellxAndCanMergeFold =
                getTargetCellxAndCanMergeFold(shortcutsAndWidgets, childCount - 1, d);
        // Hovering over an icon means a folder merge, so the row is not reshuffled; once the drag
        // is ending the slot is opened anyway.
        if (pairTargetCellxAndCanMergeFold.first && !mWillEndDrag) {
            return false;
        }
        int emptyCellX = pairTargetCellxAndCanMergeFold.second;

        // This check uses >=, while the to-in paths use >, so the cell just past the non-expand
        // items is rejected for a returning item but allowed for an outside one.
        if (HotseatDividerHelper.hasExpandDividerView()
                && emptyCellX >= HotseatItemUtils.getExceptExpandItemCount(mHotseat)) {
            return false;
        }

        if (emptyCellX == -1) {
            return false;
        }

        // Packed without the dragged item and sized to childCount, which leaves one trailing null
        // for the reopened cell.
        View[] orderViews = getViewsOrderByCellXWithoutDragObject(originalViews, childCount,
                shortcutsAndWidgets, d);

        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "resetShortCutsLayoutWidthTypeToOutToIn -- mDragModeType:" +
                    mDragModeType + ",targetWidth: " + targetWidth +
                    ",ShortcutAndWidgetContainerWidth: "
                    + shortcutsAndWidgets.getWidth() + ",getCellWidth: " + mHotseat.getCellWidth() +
                    ",childCount: " + childCount);
        }

        printHotseatDataState(orderViews);

        initTypeToOutToInAnimListener();

        int hotseatWidth = mHotseat.getRight() - mHotseat.getLeft();
        final int newPaddingLR = (hotseatWidth - targetWidth) / 2;
        final int oldPaddingLR = (hotseatWidth - shortcutsAndWidgets.getWidth()) / 2;

        int targetCellWidthAnim = mHotseat.getAdaptiveHotseatCellWidth(childCount);
        int curCellWidth = mHotseat.getCellWidth();

        // Recorded before the animation starts so animateHotseatPadding keeps its animator.
        mDragModeType = 4;
        AnimObject animObjectData = buildAnimObject(childCount, originalViews, orderViews,
                emptyCellX, d, hotseatWidth, newPaddingLR, oldPaddingLR, targetCellWidthAnim,
                curCellWidth, targetWidth);
        animObjectData.mSubscribeAndDividerCount =
                SubscribeUtils.getBgDataSubscribeAndDividerItemCount(mLauncher);
        mTypeToOutToInAnimPositionCallBacks.setAnimObjectData(animObjectData);

        // A completed or ending drag skips the animation and applies the end state at once.
        if (d.dragComplete || mWillEndDrag) {
            mTypeToOutToInAnimPositionCallBacks.onAnimationEnd();
        } else {
            animateHotseatPadding(mTypeToOutToInAnimPositionCallBacks);
        }
        return true;
    }

    /**
     * Opens a slot for an outside item entering the hotseat. Returns false when the hotseat is
     * already full, when sizes already fit, when the normal area is out of space, when a folder
     * merge is pending, or when the target is invalid. Returns true while a previous run is
     * moving, after handling an empty hotseat, and after starting or completing the reshuffle.
     */
    private boolean resetShortcutsLayoutWidthTypeToIn(DropTarget.DragObject d) {
        if (mTypeToInAnimPositionCallBacks != null
                && mTypeToInAnimPositionCallBacks.isMoving()) {
            return true;
        }

        final ShortcutAndWidgetContainer shortcutsAndWidgets = mShortcutsAndWidgets;
        final int childCount = shortcutsAndWidgets.getChildCount();
        final int numShownHotseatIcons = getNumHotseatIcons();
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d("Hotseat", TAG, "resetShortCutsLayoutWidthTypeToIn -- mDragModeType:" +
                    mDragModeType + ",childCount=" + childCount
                    + " numShownHotseatIcons: " + numShownHotseatIcons);
        }
        // Full hotseat: 4 shown icons with 4 children leave no slot to open.
        if (numShownHotseatIcons <= childCount) {
            return false;
        } else {
            // Width for the children plus the incoming item, as the injected to-in formula
            // computes it.
            final int targetWidth = HotseatLayoutParamsInject
                    .injectHotseatTargetWidthTypeToIn(mHotseat, childCount);

            if (LogUtils.isLoggableDebug()) {
                LogUtils.d("Hotseat", TAG, "resetShortCutsLayoutWidthTypeToIn -- mDragModeType:" +
                        mDragModeType + ",targetWidth:" + targetWidth +
                        " ShortcutAndWidgetContainerWidth:"
                        + shortcutsAndWidgets.getWidth() + ",getCellWidth:" + mHotseat.getCellWidth()
                        + ",childCount:" + childCount);
            }

            // An empty hotseat needs no shifting: the container is resized if it is off by more
            // than 6 pixels, and the grid is set to one column for the incoming item.
            if (childCount == 0) {
                if (Math.abs(shortcutsAndWidgets.getWidth() - targetWidth) > (2 * 3)) {
                    updateShortcutsAndWidgetsWidthAndHotSeatPadding(targetWidth);
                }
                updateGridSize(null, 1);
                return true;
            }

            // Cell width expected once the incoming item is counted.
            int targetCellWidth = mHotseat.getCellWidth();
            if (mIsDockerMaxFive) {
                targetCellWidth = mHotseat.getAdaptiveHotseatCellWidth(childCount + 1);
            }
            if ((Math.abs(shortcutsAndWidgets.getWidth() - targetWidth) < (2 * 3))
                    && (mHotseat.getCellWidth() == targetCellWidth)) {
                return false;
            }

            View[] originalViews = getOriginalViews(shortcutsAndWidgets);
            printHotseatDataState(originalViews);
            int emptyCellX = -1;
            // Compares the centres of all current children, because the incoming item is not one
            // of them.
            Pair<Boolean, Integer> pairTargetCellxAndCanMergeFold =
                    getTargetCellxAndCanMergeFold(mShortcutsAndWidgets, childCount, d);

            // When the hotseat's normal area has no space left, no slot is opened.
            if (HotseatDragController.isOutOfNormalAreaSpace(mHotseat)) {
                LogUtils.d("Hotseat", TAG, "hotseat normal area out of space");
                return false;
            }

            if (LogUtils.isLoggableDebug()) {
                StringBuilder sb = new StringBuilder();
                sb.append("resetShortCutsLayoutWidthTypeToIn" +
                        "---pair.first,canMergeFold:" + pairTargetCellxAndCanMergeFold.first +
                        ",pair.second,targetCellX:" + pairTargetCellxAndCanMergeFold.second +
                        ",mWillEndDrag:" + mWillEndDrag);
                LogUtils.d("Hotseat", TAG, sb.toString());
            }

            // Hovering over an icon means a folder is about to form, so any opened slot is taken
            // back by resetting the grid to the current child count, with a relayout only if the
            // grid actually changed.
            if (pairTargetCellxAndCanMergeFold.first && !mWillEndDrag) {
                if (updateGridSize(originalViews, childCount)) {
                    mHotseat.requestLayout();
                }
                return false;
            } else {
                emptyCellX = pairTargetCellxAndCanMergeFold.second;
            }

            if (HotseatDividerHelper.hasExpandDividerView()
                    && emptyCellX > HotseatItemUtils.getExceptExpandItemCount(mHotseat)) {
                return false;
            }
            if (emptyCellX == -1) {
                return false;
            }
            // Packed to the shown icon count, so up to that many views are kept.
            View[] orderViews = getViewsOrderByCellX(originalViews, numShownHotseatIcons,
                    mShortcutsAndWidgets);

            initTypeToInAnimListener();

            printHotseatDataState(orderViews);

            int hotseatWidth = mHotseat.getRight() - mHotseat.getLeft();
            final int newPaddingLR = (hotseatWidth - targetWidth) / 2;
            final int oldPaddingLR = (hotseatWidth - shortcutsAndWidgets.getWidth()) / 2;

            int targetCellWidthAnim = mHotseat.getAdaptiveHotseatCellWidth(childCount + 1);
            int curCellWidth = mHotseat.getCellWidth();

            // Recorded before the animation starts so animateHotseatPadding keeps its animator.
            mDragModeType = 1;
            AnimObject animObjectData = buildAnimObject(childCount, originalViews, orderViews,
                    emptyCellX, d, hotseatWidth, newPaddingLR, oldPaddingLR, targetCellWidthAnim,
                    curCellWidth, targetWidth);
            animObjectData.mSubscribeAndDividerCount =
                    SubscribeUtils.getBgDataSubscribeAndDividerItemCount(mLauncher);
            mTypeToInAnimPositionCallBacks.setAnimObjectData(animObjectData);

            // A completed or ending drag commits the gap at once without animating.
            if (d.dragComplete || mWillEndDrag) {
                mTypeToInAnimPositionCallBacks.onAnimationEnd();
            } else {
                // The tablet in-to-out state stays unfinished until the item leaves or the drag
                // ends.
                if (FeatureOption.getSIsSupportTabletAdaptive()) {
                    isFinishToInToOut = false;
                }
                animateHotseatPadding(mTypeToInAnimPositionCallBacks);
            }
            return true;
        }
    }


    /**
     * Tablet entry point for an outside item. In portrait, with the container above the
     * item-and-divider cap minus one, it keeps the width and instead fades out the highest-cell
     * icon and shifts the rest to free the target cell. In every other case it delegates to
     * resetShortcutsLayoutWidthTypeToIn.
     */
    private boolean resetTabletShortcutsLayoutWidthTypeToIn(DropTarget.DragObject d) {
        // While the fade-and-shift is running and an icon is queued for removal, further drag
        // events are absorbed.
        if (mTabletTypeToInAnimPositionCallBacks != null
                && mTabletTypeToInAnimPositionCallBacks.isMoving()
                && needRemoveView != null) {
            return true;
        }

        final ShortcutAndWidgetContainer shortcutsAndWidgets = mShortcutsAndWidgets;
        // With a cap of 6 items and dividers, maxChildCount is 5, so only containers holding 6 or
        // more children take the full path.
        final int maxChildCount = HotseatItemUtils.getHotseatItemAndDiverMaxCount() - 1;
        boolean isHotseatMaxItemAndDiver = mShortcutsAndWidgets.getChildCount() > maxChildCount;
        int emptyCellX = -1;
        if (mHotseat.getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_PORTRAIT) {
            if (!isHotseatMaxItemAndDiver) {
                return resetShortcutsLayoutWidthTypeToIn(d);
            }

            //容器个数已经达到最大值时，按最大值处理
            final int childCount =
                    Math.min(shortcutsAndWidgets.getChildCount(), maxChildCount);
            final int numShownHotseatIcons = getNumHotseatIcons();
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "resetTabletShortcutsLayoutWidthTypeToIn -- mDragModeType"
                        + mDragModeType + " numShownHotseatIcons: " + numShownHotseatIcons);
            }
            // Example: with 5 shown icons and a clamped count of 5 there is no slot, so nothing
            // happens.
            if (numShownHotseatIcons <= childCount) {
                return false;
            } else {
                final int targetWidth = HotseatLayoutParamsInject
                        .injectHotseatTargetWidthTypeToIn(mHotseat, childCount);

                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "resetTabletShortcutsLayoutWidthTypeToIn -- mDragModeType" +
                            mDragModeType + " targetWidth: " + targetWidth +
                            " ShortcutAndWidgetContainerWidth: " +
                            shortcutsAndWidgets.getWidth() + "getCellWidth: " +
                            mHotseat.getCellWidth() + "childCount: " + childCount);
                }

                if (childCount == 0) {
                    if (Math.abs(shortcutsAndWidgets.getWidth() - targetWidth) > (2 * 3)) {
                        updateShortcutsAndWidgetsWidthAndHotSeatPadding(targetWidth);
                    }
                    updateGridSize(null, 1);
                    return true;
                }

                View[] originalViews = getOriginalViews(shortcutsAndWidgets);
                printHotseatDataState(originalViews);
                emptyCellX = -1;
                Pair<Boolean, Integer> pairTargetCellxAndCanMergeFold =
                        getTargetCellxAndCanMergeFold(shortcutsAndWidgets, childCount, d);

                if (HotseatDragController.isOutOfNormalAreaSpace(mHotseat)) {
                    LogUtils.d("Hotseat", TAG, "hotseat normal area out of space");
                    return false;
                }

                if (pairTargetCellxAndCanMergeFold.first && !mWillEndDrag) {
                    // Uses the uncapped child count here, so the grid is reset to the container's
                    // actual size.
                    if (updateGridSize(originalViews, shortcutsAndWidgets.getChildCount())) {
                        mHotseat.requestLayout();
                    }
                    return false;
                } else {
                    emptyCellX = pairTargetCellxAndCanMergeFold.second;
                }

                if (HotseatDividerHelper.hasExpandDividerView()
                        && emptyCellX > HotseatItemUtils.getExceptExpandItemCount(mHotseat)) {
                    return false;
                }

                // A request for the same target as the previous one was already handled, so
                // repeated drag-over events do nothing until the target changes or is reset to -1.
                if (lastToInTargCellx == emptyCellX) {
                    return false;
                } else {
                    lastToInTargCellx = emptyCellX;
                }

                if (emptyCellX == -1) {
                    return false;
                }
                View[] orderViews = getViewsOrderByCellX(originalViews, numShownHotseatIcons,
                        shortcutsAndWidgets);

                initTabletTypeToInAnimListener();

                printHotseatDataState(orderViews);
                int hotseatWidth = mHotseat.getRight() - mHotseat.getLeft();
                // Old and new padding are the same value and the cell width stays, so the run only
                // shifts icons; the container keeps its width while the highest-cell icon is
                // removed to make room.
                final int newPaddingLR = (hotseatWidth - shortcutsAndWidgets.getWidth()) / 2;
                final int oldPaddingLR = (hotseatWidth - shortcutsAndWidgets.getWidth()) / 2;
                int targetCellWidthAnim = mHotseat.getCellWidth();
                int curCellWidth = mHotseat.getCellWidth();

                // The tablet path reuses mode 1, so animateHotseatPadding keeps the animator for
                // either kind of to-in callbacks.
                mDragModeType = 1;
                AnimObject animObjectData = buildAnimObject(childCount, originalViews, orderViews,
                        emptyCellX, d, hotseatWidth, newPaddingLR, oldPaddingLR,
                        targetCellWidthAnim, curCellWidth, targetWidth);
                animObjectData.mSubscribeAndDividerCount =
                        SubscribeUtils.getBgDataSubscribeAndDividerItemCount(mLauncher);
                // Marked as moving before the fade begins, so isMoving and the guard above hold
                // during the stretch before the padding animation starts.
                animObjectData.mIsMoving = true;
                if (mTabletTypeToInAnimPositionCallBacks != null) {
                    mTabletTypeToInAnimPositionCallBacks.setAnimObjectData(animObjectData);
                }
                /*
                 * 拖拽中先执行消失动画,后面编排位置
                 * 拖拽结束，直接执行动画结束的处理
                 */
                if (d.dragComplete || mWillEndDrag) {
                    if (mTabletTypeToInAnimPositionCallBacks != null) {
                        mTabletTypeToInAnimPositionCallBacks.onAnimationEnd();
                    }
                } else {
                    // The icon with the highest cell is queued for fade-out removal; during the
                    // shift it keeps a fixed position, and it is removed when the fade ends.
                    View viewOrderByCellXtemp = getOriginalMaxCellxViews(originalViews);
                    if (viewOrderByCellXtemp != null) {
                        needRemoveView = viewOrderByCellXtemp;
                    }
                    // Stays set for the rest of the drag and is reported through
                    // isDragingExpandChange.
                    isDragingExpandChange = true;
                    isFinishToInToOut = false;
                    tabletAnimateExpandRemoveAlpha();
                }
                return true;
            }
        }
        // Landscape always uses the regular to-in path.
        return resetShortcutsLayoutWidthTypeToIn(d);
    }

    /**
     * Overload for the drag modes, which do not ask for a database update at animation end.
     */
    private AnimObject buildAnimObject(int childCount, View[] originalViews, View[] views,
                                       int targetCellX, DropTarget.DragObject d, int screenWidth,
                                       int newDistance, int oldDistance, int newCellWidth,
                                       int oldCellWidth, int shortWidgetTargetWidth) {
        return buildAnimObject(childCount, originalViews, views, targetCellX, d, screenWidth,
                newDistance, oldDistance, newCellWidth, oldCellWidth, shortWidgetTargetWidth, false);
    }

    /**
     * Packs every value an animation run needs into an AnimObject through its builder. screenWidth
     * receives the hotseat width, the two distances are left-and-right paddings, and needUpdateDb
     * is read by the checkSize end callback.
     */
    private AnimObject buildAnimObject(int childCount, View[] originalViews, View[] views,
                                       int targetCellX, DropTarget.DragObject d, int screenWidth,
                                       int newDistance, int oldDistance, int newCellWidth,
                                       int oldCellWidth, int shortWidgetTargetWidth,
                                       boolean needUpdateDb) {
        return new AnimObject.BuildAttributes().setChildCount(childCount)
                .setOriginalView(originalViews).setViews(views).setTargetCellX(targetCellX)
                .setDragObject(d).setSreenWidth(screenWidth)
                .setNewDistance(newDistance).setOldDistance(oldDistance)
                .setNewCellWidth(newCellWidth).setOldCellWidth(oldCellWidth)
                .setUpdateDB(needUpdateDb)
                .setShortWidgetTagetWidth(shortWidgetTargetWidth).build();
    }

    /**
     * Non-forced grid update: it returns false without change when the column count is already
     * countX or countX is 0.
     */
    private boolean updateGridSize(View[] views, int countX) {
        return updateGridSize(views, countX, false);
    }

    /**
     * Sets equal left and right padding for a container of targetWidth and lays the container out
     * at once, so the new width shows without waiting for a layout pass. On phones 2 extra pixels
     * are subtracted: a hotseat 1080 wide and a target of 600 give (1080 - 602) / 2 = 239, while a
     * tablet gets 240.
     */
    private void updateShortcutsAndWidgetsWidthAndHotSeatPadding(int targetWidth) {
        int paddingLR = (mHotseat.getRight() - mHotseat.getLeft()
                - ((AppFeatureUtils.isTablet() ? 0 : 2) + targetWidth)) / 2;
        mHotseat.setPadding(paddingLR, mCommonTop, paddingLR, mCommonBottom);
        // Layout starts at the hotseat's x plus the padding; the container's top and bottom stay
        // as they are.
        mShortcutsAndWidgets.layout((int) mHotseat.getX() + paddingLR,
                mShortcutsAndWidgets.getTop(),
                (int) mHotseat.getX() + paddingLR + targetWidth,
                mShortcutsAndWidgets.getBottom());
    }

    /**
     * Sets each non-null view's cell to its array index through updateCellXYState, so null entries
     * leave their cells unused.
     */
    private void updateViewCellXIncrease(View[] views) {
        for (int i = 0; i < views.length; i++) {
            View childView = views[i];
            if (childView != null) {
                updateCellXYState(childView, i);
            }
        }
    }

    /**
     * Starts the padding animation in the superclass and stores the animator in mValueAnimator
     * only when the callbacks match the mode in mDragModeType, or are the checkSize callbacks, so
     * cancel and end calls elsewhere reach the current run. The shared slot holds one animator at
     * a time.
     */
    @Override
    public ValueAnimator animateHotseatPadding(AnimPositionCallBacks callBacks) {
        ValueAnimator animator = super.animateHotseatPadding(callBacks);
        if (callBacks == mTypeToInAnimPositionCallBacks && mDragModeType == 1) {
            mValueAnimator = animator;
        }
        if (callBacks == mTabletTypeToInAnimPositionCallBacks && mDragModeType == 1) {
            mValueAnimator = animator;
        }
        if (callBacks == mTypeToOutToInAnimPositionCallBacks && mDragModeType == 4) {
            mValueAnimator = animator;
        }
        if (callBacks == mTypeToOutAnimPositionCallBacks && mDragModeType == 3) {
            mValueAnimator = animator;
        }
        if (callBacks == mTypeToInToOutAnimPositionCallBacks && mDragModeType == 2) {
            mValueAnimator = animator;
        }
        if (callBacks == mCheckSizeAnimCallBacks) {
            mValueAnimator = animator;
        }
        return animator;
    }

    /**
     * Error checks are allowed only when no animation is moving, no drag is in progress and the
     * workspace has finished loading.
     */
    @Override
    public boolean canCheckErrorState() {
        return !isMoving() && !mIsDragging && !mLauncher.isWorkspaceLoading();
    }

    /**
     * Brings the container back to the width for its child count and renumbers cells. Returns
     * false for a missing or empty container, and when the width already fits with cells numbered
     * without gaps. When the width fits but the cells have a gap, it still renumbers, just without
     * animation. Otherwise it animates unless needAnim is false or either the drag-into-expand
     * flag or the divider-added flag is set. Both flags are cleared before returning true.
     */
    public boolean checkSize(boolean needAnim, boolean needUpdateDb) {
        final ShortcutAndWidgetContainer shortcutsAndWidgets = mShortcutsAndWidgets;
        if (shortcutsAndWidgets == null) {
            return false;
        }
        final int childCount = shortcutsAndWidgets.getChildCount();
        if (childCount == 0) {
            return false;
        }
        final int targetWidth = HotseatLayoutParamsInject.injectHotseatTargetWidth(mHotseat,
                childCount);
        int targetCellWidth = mHotseat.getCellWidth();
        if (mIsDockerMaxFive) {
            targetCellWidth = mHotseat.getAdaptiveHotseatCellWidth(childCount);
        }
        if ((Math.abs(shortcutsAndWidgets.getWidth() - targetWidth) < (2 * 3))
                && (mHotseat.getCellWidth() == targetCellWidth)) {
            // Children at 0, 1 and 2 with a matching width have nothing to fix; children at 0, 1
            // and 3 fall through and are renumbered 0, 1, 2.
            if (!checkSameSizeButNoIncrease(mShortcutsAndWidgets)) {
                LogUtils.d("Hotseat", TAG, " Increase ShortcutAndWidgetContainer Width: "
                        + shortcutsAndWidgets.getWidth() + " targetWidth: " + targetWidth
                        + " childCount: " + childCount + " isdraging: " + isDragging()
                        + " hasExpandDividerView(): " + HotseatDividerHelper.hasExpandDividerView());
                return false;
            }
            LogUtils.d("Hotseat", TAG, " NoIncrease ShortcutAndWidgetContainer Width: "
                    + shortcutsAndWidgets.getWidth() + " targetWidth: " + targetWidth
                    + " childCount: " + childCount + " isdraging: " + isDragging()
                    + " hasExpandDividerView(): " + HotseatDividerHelper.hasExpandDividerView());
            // The width already fits, so the renumbering runs without animation.
            needAnim = false;
        }
        LogUtils.d("Hotseat", TAG, " checkSize : ShortcutAndWidgetContainer Width: "
                + shortcutsAndWidgets.getWidth() + " targetWidth: " + targetWidth
                + " childCount: " + childCount + " needAnim: " + needAnim);
        View[] originalViews = getOriginalViews(shortcutsAndWidgets);
        View[] orderViews = getViewsOrderByCellX(originalViews, getNumHotseatIcons(),
                shortcutsAndWidgets);
        commonAnimPositionCallBacks();
        int hotseatWidth = mHotseat.getRight() - mHotseat.getLeft();
        final int newPaddingLR = (hotseatWidth - targetWidth) / 2;
        final int oldPaddingLR = (hotseatWidth - shortcutsAndWidgets.getWidth()) / 2;
        int targetCellWidthAnim = mHotseat.getAdaptiveHotseatCellWidth(childCount);
        int curCellWidth = mHotseat.getCellWidth();
        // No drag object here; the target cell is the container's empty cell as the superclass
        // reports it.
        AnimObject animObjectData = buildAnimObject(childCount, originalViews, orderViews,
                getEmptyCellXYInShortcutsAndWidgets(mShortcutsAndWidgets), null, hotseatWidth,
                newPaddingLR, oldPaddingLR, targetCellWidthAnim, curCellWidth, targetWidth,
                needUpdateDb);
        animObjectData.mSubscribeAndDividerCount =
                SubscribeUtils.getBgDataSubscribeAndDividerItemCount(mLauncher);
        mCheckSizeAnimCallBacks.setAnimObjectData(animObjectData);
        if (needAnim && !HotseatDragController.noNeedAnimForDragFromHotseatToExpandArea()
                && !HotseatDividerHelper.INSTANCE.getAddedDividerForDragInFlag()) {
            animateHotseatPadding(mCheckSizeAnimCallBacks);
        } else {
            // Applied at once, so cell numbers, grid and padding are settled before this method
            // returns.
            mCheckSizeAnimCallBacks.onAnimationEnd();
        }
        // Both one-shot flags are cleared whichever branch ran.
        HotseatDividerHelper.INSTANCE.setAddedDividerForDragInFlag(false);
        HotseatDragController.resetDragFromHotseatToUnNormalAreaItem();
        return true;
    }

    /**
     * Post-drag repair: it first corrects cells that disagree with positions or collide, then
     * restores the width. When checkSize runs, its end callback writes the database, so the
     * database is written here directly only when checkSize returned false.
     */
    public void dealErrorState(boolean needAnim, boolean needUpdateDb) {
        checkCellXAndPos();
        boolean sizeChecked = checkSize(needAnim, needUpdateDb);
        if (needUpdateDb && !sizeChecked) {
            checkHotseatItemDataAndUpdateDB();
        }
        // While the drag is still flagged, an existing expand divider is removed.
        if (isDragging() && HotseatDividerHelper.hasExpandDividerView()) {
            LogUtils.i("Hotseat", TAG, " Need to remove the separator ");
            HotseatDividerHelper.removeDividerViewIfNecessary();
        }
        ExpandUtils.startExpandStateErrorCheck();
    }

    /**
     * Flags the drag as ending and stops any running to-in, tablet to-in or out-to-in run. The
     * first one found cancels the stored animator and clears the slot; any later one finds the
     * slot empty and has its end state applied directly.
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
        if (mTabletTypeToInAnimPositionCallBacks != null
                && mTabletTypeToInAnimPositionCallBacks.isMoving()) {
            if (mValueAnimator != null) {
                mValueAnimator.cancel();
                mValueAnimator = null;
            } else {
                mTabletTypeToInAnimPositionCallBacks.onAnimationEnd();
            }
        }
        if (mTypeToOutToInAnimPositionCallBacks != null
                && mTypeToOutToInAnimPositionCallBacks.isMoving()) {
            if (mValueAnimator != null) {
                mValueAnimator.cancel();
                mValueAnimator = null;
            } else {
                mTypeToOutToInAnimPositionCallBacks.onAnimationEnd();
            }
        }
    }

    /**
     * Maps the drag view's visual centre from the workspace into hotseat coordinates and adds the
     * hotseat's x, giving a value comparable with the cell centres based on the container's getX.
     * A null drag object gives 0.
     */
    public float getDragViewVisualCenterX(DropTarget.DragObject d) {
        if (d == null) {
            return 0.0f;
        }
        mDragViewVisualCenter = d.getVisualCenter(mDragViewVisualCenter);
        mHotseat.mapPointFromDropLayout(mLauncher.getWorkspace(), mHotseat, mDragViewVisualCenter,
                mLauncher.getWorkspace().getTempXY());
        return mHotseat.getX() + mDragViewVisualCenter[0];
    }

    public boolean isDragging() {
        return mIsDragging;
    }

    public boolean isDragingExpandChange() {
        return isDragingExpandChange;
    }

    /**
     * True only when neither the tablet in-to-out state nor the tablet to-out state is pending.
     */
    public boolean isFinishDragToInToOut() {
        return isFinishToInToOut && isFinishToOut;
    }

    /**
     * Reports whether any of the six callback sets is mid-run and logs the first one found.
     */
    public boolean isMoving() {
        if (mTypeToInAnimPositionCallBacks != null && mTypeToInAnimPositionCallBacks.isMoving()) {
            LogUtils.d(TAG, "mTypeToInAnimPositionCallBacks isMoving");
            return true;
        }
        if (mTabletTypeToInAnimPositionCallBacks != null
                && mTabletTypeToInAnimPositionCallBacks.isMoving()) {
            LogUtils.d(TAG, "mTabletTypeToInAnimPositionCallBacks isMoving");
            return true;
        }
        if (mTypeToInToOutAnimPositionCallBacks != null
                && mTypeToInToOutAnimPositionCallBacks.isMoving()) {
            LogUtils.d(TAG, "mTypeToInToOutAnimPositionCallBacks isMoving");
            return true;
        }
        if (mTypeToOutAnimPositionCallBacks != null && mTypeToOutAnimPositionCallBacks.isMoving()) {
            LogUtils.d(TAG, "mTypeToOutAnimPositionCallBacks isMoving");
            return true;
        }
        if (mTypeToOutToInAnimPositionCallBacks != null
                && mTypeToOutToInAnimPositionCallBacks.isMoving()) {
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
     * Ends a drag. Unless forced, a running animation defers the work by setting
     * mNeedForceRunOnDragEnd and returning. Otherwise it clears the drag flags and, only if the
     * drag reached the hotseat, adds the expand divider where supported. It then either relays out
     * and checks the expand state, when the fold state changed during the drag, or runs
     * dealErrorState with animation unless forced and with a database update.
     */
    @Override
    public void onDragEnd(boolean force) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d("Drag", TAG, "onDragEnd: force, " + force + "  mHasDragOverHotseat"
                    + mHasDragOverHotseat + " isdraging " + isDragging());
        }
        if (isMoving() && !force) {
            mNeedForceRunOnDragEnd = true;
            LogUtils.d(TAG, "onDragEnd -- return");
            return;
        }
        mWillEndDrag = false;
        mNeedForceRunOnDragEnd = false;
        // Drops the reference to the finished animator so later cancels don't reach it.
        mValueAnimator = null;
        // A drag that never reached the hotseat changed nothing here, so only the dragging flag is
        // cleared.
        if (!mHasDragOverHotseat) {
            mIsDragging = false;
            return;
        }
        mHasDragOverHotseat = false;
        if (FeatureOption.getSIsSupportDockerExpandDevice()) {
            HotseatDividerHelper.addDividerAndUpdateExpandItemWhenDragEnd();
        }
        printDBHotseatData();
        if (isFoldStateChangeDuringDragAnim()) {
            LogUtils.i(TAG, "dealErrorState has not been executed.");
            mHotseat.requestLayout();
            ExpandUtils.startExpandStateErrorCheck();
        } else {
            dealErrorState(!force, true);
        }
        // Reset after the repair, so dealErrorState still sees mIsDragging as true and can remove
        // an expand divider.
        mDragModeType = -1;
        mIsDragging = false;
        mDropTarget = null;
        // Tablet state returns to its idle values for the next drag.
        if (FeatureOption.getSIsSupportTabletAdaptive()) {
            lastToInTargCellx = -1;
            isDragingExpandChange = false;
            needRemoveView = null;
            isFinishToInToOut = true;
            isFinishToOut = true;
        }
    }

    /**
     * Entering the hotseat is handled like a drag-over.
     */
    @Override
    public boolean onDragEnter(DropTarget.DragObject d) {
        LogUtils.d("Drag", TAG, "onDragEnter");
        return onDragOver(d);
    }

    /**
     * Routes each drag-over. It marks the drag as over the hotseat and ignores positions over the
     * expand or subscribe areas on expand screens, and all movement when the layout is locked. It
     * then sends outside items to the tablet or regular to-in path and the hotseat's own items to
     * the out-to-in path. The ignored cases return true.
     */
    @Override
    public boolean onDragOver(DropTarget.DragObject d) {
        LogUtils.d("Drag", TAG, "onDragOver");
        // Set before any early return so onDragEnd still runs its repair.
        mHasDragOverHotseat = true;
        mIsDragging = true;
        boolean isHotseatView = isDragViewOfHotseat(d);
        if (ScreenUtils.isSupportDockerExpandScreen()) {
            float dragViewVisualCenterX = getDragViewVisualCenterX(d);
            if (HotseatDragController.isDragOverExpandArea(mHotseat, dragViewVisualCenterX)
                    || HotseatDragController.isDragOverSubscribeArea(mHotseat, dragViewVisualCenterX)) {
                LogUtils.d("Drag", TAG, "can not drag to hotseat expand or subscribe area");
                return true;
            }
        }
        if (LauncherSettingsUtils.INSTANCE.isLauncherLayoutLocked(LauncherApplication.getAppContext())) {
            LogUtils.d(TAG, "launcher layout locked,no need response drag over");
            return true;
        }
        if (!isHotseatView) {
            if (FeatureOption.getSIsSupportTabletAdaptive()) {
                return resetTabletShortcutsLayoutWidthTypeToIn(d);
            }
            return resetShortcutsLayoutWidthTypeToIn(d);
        }
        return resetShortCutsLayoutWidthTypeToOutToIn(d);
    }

    /**
     * Stops every running run. finishAnimation cancels the to-in and out-to-in kinds. Check-size,
     * in-to-out and to-out runs are then ended through ValueAnimator.end, which jumps to the final
     * value, or have their end state applied directly when no animator is stored.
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
        if (mTypeToOutAnimPositionCallBacks != null && mTypeToOutAnimPositionCallBacks.isMoving()) {
            if (mValueAnimator != null) {
                mValueAnimator.end();
                mValueAnimator = null;
            } else {
                mTypeToOutAnimPositionCallBacks.onAnimationEnd();
            }
        }
    }

    /**
     * Rebuilds the occupancy caches if the shown icon count has changed.
     */
    @Override
    public void resetLayout() {
        LogUtils.d(TAG, "resetLayout");
        initGridOccupancyArray();
    }

    /**
     * Stores the vertical padding that later setPadding calls reuse; the hotseat's current padding
     * is not changed here.
     */
    @Override
    public void updateCommonPadding(Rect rect) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d("Hotseat", TAG, "updateCommonPadding -- mDragModeType: " + mDragModeType
                    + " mCommonTop: " + mCommonTop + " mCommonBottom: " + mCommonBottom
                    + " rect.top: " + rect.top + " rect.bottom: " + rect.bottom
                    + " getPaddingTop: " + mHotseat.getPaddingTop() + " getPaddingBottom: "
                    + mHotseat.getPaddingBottom());
        }
        mCommonTop = rect.top;
        mCommonBottom = rect.bottom;
    }

    /**
     * Called when the drag leaves. An outside item with the pointer off the hotseat closes its
     * opened slot after running animations are finished, which also flags the drag as ending. A
     * hotseat item with the pointer off the hotseat starts the to-out shrink. A pointer still over
     * the hotseat changes nothing.
     */
    @Override
    public void onDragExit(DropTarget.DragObject d) {
        mIsDragging = true;
        boolean isPointInSelfOverHotseat = isPointInSelfOverHotseat(d);
        boolean isHotseatView = isDragViewOfHotseat(d);
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d("Drag", TAG, "onDragExit,isPointInSelfOverHotseat=" + isPointInSelfOverHotseat
                    + ", isHotseatView=" + isHotseatView);
        }
        if (!isHotseatView && !isPointInSelfOverHotseat) {
            if (FeatureOption.getSIsSupportTabletAdaptive()) {
                lastToInTargCellx = -1;
            }
            finishAnimation();
            resetShortCutsLayoutWidthTypeToInToOut(d);
        } else if (isHotseatView && !isPointInSelfOverHotseat) {
            resetShortCutsLayoutWidthTypeToOut(d);
        }
    }

    /**
     * Resizes the hotseat grid to countX columns by one row and rebuilds both occupancy maps from
     * the views' cells; unless forced, an unchanged or zero count returns false. Counts below the
     * cache size reuse the cleared cached grid, so countX 3 with a cache of 5 uses entry 2. The
     * hotseat is updated without a layout request, so callers that need one request it themselves.
     */
    @Override
    public boolean updateGridSize(View[] views, int countX, boolean force) {
        if (!force && (mHotseat.getCountX() == countX || countX == 0)) {
            return false;
        }
        LogUtils.d(TAG, "updateGridSize - mHotseat.getCountX(): " + mHotseat.getCountX()
                + " countX: " + countX);
        GridOccupancy occupied;
        GridOccupancy tmpOccupied;
        // A countX equal to or above the cache length allocates fresh grids on each call.
        if (countX >= mOccupieds.length) {
            occupied = new GridOccupancy(countX, 1);
            tmpOccupied = new GridOccupancy(countX, 1);
        } else {
            occupied = mOccupieds[countX - 1];
            tmpOccupied = mTmpOccupieds[countX - 1];
            if (occupied != null) {
                occupied.clear();
            }
            if (tmpOccupied != null) {
                tmpOccupied.clear();
            }
        }
        if (views != null) {
            for (int i = 0; i < views.length; i++) {
                View childView = views[i];
                if (childView == null) {
                    continue;
                }
                ItemInfo info = (ItemInfo) childView.getTag();
                // cellY is clamped to the last row, so an item stored with a higher row still
                // marks cells in the grid.
                int cellY = Math.min(info.getCellY(), mHotseat.getCountY() - 1);
                if (occupied != null) {
                    occupied.markCells(info.getCellX(), cellY, info.getSpanX(), info.getSpanY(), true);
                }
                if (tmpOccupied != null) {
                    tmpOccupied.markCells(info.getCellX(), cellY, info.getSpanX(), info.getSpanY(),
                            true);
                }
            }
        }
        printHotseatDataState(views);
        printGridOccupancy(occupied);
        printGridOccupancy(tmpOccupied);
        // Screen state follows the new column count before the hotseat receives it.
        updateScreenState(countX);
        mHotseat.updateGridSizeWithoutRequestLayout(countX, 1, occupied, tmpOccupied);
        return true;
    }

    /**
     * Repairs stored cells after a drag. Each child's cell is recomputed from its layout position:
     * in-range cells overwrite lp.cellX and the item's cellX when they differ, a cell already
     * claimed marks that child as the duplicate, and out-of-range children fill the free cells in
     * order. Returns false when nothing changed; otherwise it resolves the duplicate, resizes the
     * grid, re-centres with a 2-pixel adjustment and relays out.
     */
    public boolean checkCellXAndPos() {
        final ShortcutAndWidgetContainer shortcutsAndWidgets = mShortcutsAndWidgets;
        if (shortcutsAndWidgets == null) {
            return false;
        }
        final int childCount = shortcutsAndWidgets.getChildCount();
        if (childCount == 0) {
            return false;
        }
        final int targetWidth = HotseatLayoutParamsInject.injectHotseatTargetWidth(mHotseat,
                childCount);
        final int numShownHotseatIcons = getNumHotseatIcons();
        boolean[] posState = new boolean[numShownHotseatIcons];
        List<View> lpErrorViews = new ArrayList<>();
        printHotseatDataState(shortcutsAndWidgets, "checkCellXAndPos");
        View sameView = null;
        boolean isHappenNoEquals = false;
        for (int i = 0; i < childCount; i++) {
            View childView = shortcutsAndWidgets.getChildAt(i);
            if (childView == null) {
                continue;
            }
            ItemInfo info = (ItemInfo) childView.getTag();
            CellLayoutLayoutParams lp = (CellLayoutLayoutParams) childView.getLayoutParams();
            int willCellx = HotseatLayoutParamsInject.injectCellLayoutParamsWillCellX(mHotseat,
                    childView, lp);
            // With a taskbar, a child at x 0 while the visible icon padding is nonzero gives no
            // usable position, so it is logged and left out of the check and of posState.
            if (FeatureOption.getSIsSupportTaskBar()) {
                if (lp.x == 0 && HotseatLayoutParamsInject.getHotseatIconVisiblePaddingHor() != 0) {
                    LogUtils.d("Hotseat_expand", TAG, "checkCellXAndPos return,willCellx:"
                            + willCellx + ",cellLayoutLayoutParams:" + lp + ",info:" + info);
                    continue;
                }
            }
            if (willCellx >= 0 && willCellx < numShownHotseatIcons) {
                if (willCellx != lp.cellX || willCellx != info.getCellX()) {
                    LogUtils.d(TAG, "checkCellXAndPos-willCellx: " + willCellx
                            + " , cellLayoutLayoutParams : " + lp + " , info: " + info);
                    updateCellXYState(childView, willCellx);
                    isHappenNoEquals = true;
                }
                // A second child mapped to an occupied cell becomes sameView; with more
                // duplicates, the last one found is kept.
                if (posState[willCellx]) {
                    sameView = childView;
                }
                posState[willCellx] = true;
            } else {
                lpErrorViews.add(childView);
            }
        }
        boolean happenLpError;
        if (lpErrorViews.size() > 0) {
            int index = 0;
            // Out-of-range children take the lowest free cells in the order they were found; any
            // left over once the free cells run out keep their old cells.
            for (int cellx = 0; cellx < numShownHotseatIcons; cellx++) {
                if (!posState[cellx] && index < lpErrorViews.size()) {
                    posState[cellx] = true;
                    updateCellXYState(lpErrorViews.get(index), cellx);
                    LogUtils.d(TAG, "checkCellXAndPos lpError: " + lpErrorViews.get(index));
                    index++;
                }
            }
            happenLpError = true;
        } else {
            happenLpError = false;
        }
        StringBuilder posStateBuilder = new StringBuilder();
        for (int i = 0; i < numShownHotseatIcons; i++) {
            posStateBuilder.append(" ");
            posStateBuilder.append(posState[i]);
        }
        LogUtils.d("Hotseat", TAG, "checkCellXAndPos -- isHappenNoEquals : " + isHappenNoEquals
                + " sameView is null: " + (sameView == null) + " getChildCount: "
                + shortcutsAndWidgets.getChildCount() + "posState: " + posStateBuilder);
        if (sameView != null) {
            // The drag controller chooses which view to treat as the duplicate. If that is an
            // expand item while expand data is updating, the repair stops with false.
            sameView = HotseatDragController.rectifySameView(shortcutsAndWidgets, sameView);
            if (sameView != null && HotseatItemUtils.isExpandItem((ItemInfo) sameView.getTag())
                    && ExpandDataManager.INSTANCE.getExpandUpdatingFlag()) {
                LogUtils.d("Hotseat_expand", TAG, "expand sameView no need deal:" + sameView.getTag());
                return false;
            }
            ItemInfo sameInfo = (ItemInfo) sameView.getTag();
            if (sameInfo != null && LogUtils.isLoggableDebug()) {
                LogUtils.d("Hotseat", TAG, "checkCellXAndPos -- isHappenNoEquals :title: "
                        + sameInfo.title + " container: " + sameInfo.container + " id:  "
                        + sameInfo.id + "screenId: " + sameInfo.screenId + " XY: "
                        + sameInfo.getCellX() + sameInfo.getCellY() + " happenLpError: "
                        + happenLpError);
            }
        }
        // No cell was rewritten, no duplicate was found and no child was out of range, so layout
        // and data already agree.
        if (!isHappenNoEquals && sameView == null && !happenLpError) {
            return false;
        }
        printHotseatDataState(mShortcutsAndWidgets, "checkCellXAndPos - dealHappenSameView - start.");
        dealHappenSameView(sameView, posState);
        printHotseatDataState(mShortcutsAndWidgets, "checkCellXAndPos - dealHappenSameView - end.");
        updateGridSize(getOriginalViews(shortcutsAndWidgets), childCount);
        // Same centring as updateShortcutsAndWidgetsWidthAndHotSeatPadding on phones, but the 2
        // pixels are subtracted on every device here.
        int paddingLR = (mHotseat.getRight() - mHotseat.getLeft() - (targetWidth + 2)) / 2;
        mHotseat.setPadding(paddingLR, mCommonTop, paddingLR, mCommonBottom);
        mShortcutsAndWidgets.requestLayout();
        return true;
    }

    /**
     * Starts a drag. It records the fold state that isFoldStateChangeDuringDragAnim compares
     * against, resets the end and mode flags, and marks the drag as over the hotseat, so onDragEnd
     * runs its repair even if no drag-over arrives.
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

}
