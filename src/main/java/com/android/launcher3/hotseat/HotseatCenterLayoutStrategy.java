/*
 * Routes hotseat center-layout work to a portrait helper, a landscape helper, an optional
 * expand-animation helper or the spring view model, so callers use one object. Most drag, layout
 * and error-state calls read the orientation again on each call through isPortrait(), which asks
 * the hotseat whether it is vertical, and forward to the matching helper. Expand-related calls
 * only do work when the device feature flag created the expand helper; otherwise they do nothing
 * or return false. Several queries exist only on the portrait helper and return fixed defaults in
 * landscape. isMoving() reports the spring animation, and the fold-screen drag reset depends on
 * it.
 */
package com.android.launcher3.hotseat;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.android.common.config.FeatureOption;
import com.android.common.util.AppFeatureUtils;
import com.android.launcher3.DropTarget;
import com.android.launcher3.Launcher;
import com.android.launcher3.OplusHotseat;
import com.android.launcher3.celllayout.CellLayoutLayoutParams;
import com.android.launcher3.hotseat.animations.HotseatSpringCenterLayoutAnimation;
import com.android.launcher3.hotseat.expand.HotseatExpandCenterLayoutAnimHelper;
import com.oplus.basecommon.log.LogUtils;

import java.util.ArrayList;

/**
 * Holds no layout state of its own; every decision is taken by the helper it forwards to, chosen
 * at the moment of each call.
 */
public class HotseatCenterLayoutStrategy {

    public static final String TAG = "HotseatCenterLayoutStrategy";

    protected Context mContext;
    private HotseatPortraitCenterLayoutHelper mHotseatPortraitCenterLayoutHelper;
    private HotseatLandscapeCenterLayoutHelper mHotseatLandscapeCenterLayoutHelper;
    private OplusHotseat mHotseat;
    /**
     * Public so other hotseat code can reach the spring animation directly; isMoving() treats its
     * running state as "items are moving".
     */
    public HotseatSpringCenterLayoutAnimation mNewSpringAnimation;
    public HotseatSpringCenterLayoutViewModel mHotseatSpringCenterLayoutViewModel;
    /**
     * Stays null unless the expand-device feature is enabled, and each expand method checks for
     * that before use.
     */
    private HotseatExpandCenterLayoutAnimHelper mOplusHotseatExpandCenterLayoutAnimHelper;

    /**
     * The view model is built before the spring animation because the animation's constructor
     * takes it; the helpers receive hotSeat directly, so assigning mHotseat last does not affect
     * them.
     */
    public HotseatCenterLayoutStrategy(Context context, OplusHotseat hotSeat) {
        mContext = context;
        mHotseatPortraitCenterLayoutHelper = new HotseatPortraitCenterLayoutHelper(context, hotSeat);
        mHotseatLandscapeCenterLayoutHelper = new HotseatLandscapeCenterLayoutHelper(context, hotSeat);
        if (FeatureOption.getSIsSupportDockerExpandDevice()) {
            mOplusHotseatExpandCenterLayoutAnimHelper = new HotseatExpandCenterLayoutAnimHelper(context, hotSeat);
        }
        mHotseatSpringCenterLayoutViewModel = new HotseatSpringCenterLayoutViewModel(context, hotSeat);
        mNewSpringAnimation = new HotseatSpringCenterLayoutAnimation(context, hotSeat, mHotseatSpringCenterLayoutViewModel);
        mHotseat = hotSeat;
    }

    /**
     * Forwards the end of launcher item binding to the spring view model.
     */
    public void onLauncherItemsFinishBinding() {
        if (mHotseatSpringCenterLayoutViewModel != null) {
            mHotseatSpringCenterLayoutViewModel.onLauncherItemsFinishBinding();
        }
    }

    public void onHotSeatFinishBinding() {
        if (mHotseatSpringCenterLayoutViewModel != null) {
            mHotseatSpringCenterLayoutViewModel.onHotSeatFinishBinding();
        }
    }

    /**
     * Forwards the child, its index, the count and its layout params unchanged, so the spring view
     * model sees each view the cell layout adds.
     */
    public void addViewToCellLayout(View child, final int index, final int count, CellLayoutLayoutParams params, boolean markCells) {
        if (mHotseatSpringCenterLayoutViewModel != null) {
            mHotseatSpringCenterLayoutViewModel.addViewToCellLayout(child, index, count, params, markCells);
        }
    }

    public void removeView(View view) {
        if (mHotseatSpringCenterLayoutViewModel != null) {
            mHotseatSpringCenterLayoutViewModel.removeView(view);
        }
    }

    /**
     * Without the expand helper the runnable is neither run nor kept, so callers that depend on it
     * must not assume it will fire.
     */
    public void runOnceOnUpdateAnimatorEnd(Runnable runnable) {
        if (mOplusHotseatExpandCenterLayoutAnimHelper != null) {
            mOplusHotseatExpandCenterLayoutAnimHelper.runOnceOnUpdateAnimatorEnd(runnable);
        }
    }

    public void finishHotseatExpandAnimate() {
        if (mOplusHotseatExpandCenterLayoutAnimHelper != null) {
            mOplusHotseatExpandCenterLayoutAnimHelper.finishUpdateAnimatorSet();
        }
    }

    public void cancelHotseatExpandAnimate() {
        if (mOplusHotseatExpandCenterLayoutAnimHelper != null) {
            mOplusHotseatExpandCenterLayoutAnimHelper.cancelUpdateAnimatorSet();
        }
    }

    /**
     * Only the helper for the current orientation is told to finish; the other helper's animation
     * is left as it is.
     */
    public void finishAnimation() {
        if (isPortrait()) {
            if (mHotseatPortraitCenterLayoutHelper != null) {
                mHotseatPortraitCenterLayoutHelper.finishAnimation();
            }
        } else {
            if (mHotseatLandscapeCenterLayoutHelper != null) {
                mHotseatLandscapeCenterLayoutHelper.finishAnimation();
            }
        }
    }

    /**
     * Returns false when the device has no expand helper.
     */
    public boolean isHotseatExpandAnimating() {
        if (mOplusHotseatExpandCenterLayoutAnimHelper != null) {
            return mOplusHotseatExpandCenterLayoutAnimHelper.isUpdateAnimating();
        }
        return false;
    }

    public boolean isHotseatUpdatingExpandWithOutAnim() {
        if (mOplusHotseatExpandCenterLayoutAnimHelper != null) {
            return mOplusHotseatExpandCenterLayoutAnimHelper.isUpdatingWithOutAnimation();
        }
        return false;
    }

    /**
     * All six arguments pass through unchanged; needAnim decides inside the helper whether the
     * change is animated.
     */
    public void startUpdateExpandItemAnimation(ArrayList<View> shortcutsAndWidgets, ArrayList<View> countChangeInfos,
                                               ArrayList<View> needAnimationItems, ArrayList<Drawable> startDrawables, ArrayList<Drawable> endDrawables, boolean needAnim) {
        if (mOplusHotseatExpandCenterLayoutAnimHelper != null) {
            mOplusHotseatExpandCenterLayoutAnimHelper.startUpdateExpandItemAnimation(shortcutsAndWidgets, countChangeInfos,
                    needAnimationItems, startDrawables, endDrawables, needAnim);
        }
    }


    /**
     * Only the portrait helper tracks this state, so in landscape, or with no portrait helper, the
     * answer is always true.
     */
    public boolean isFinishDragToInToOut() {
        if (isPortrait()) {
            if (mHotseatPortraitCenterLayoutHelper != null) {
                return mHotseatPortraitCenterLayoutHelper.isFinishDragToInToOut();
            }
        }
        return true;
    }

    public void updateItemCellXState(View child, int cellType) {
        if (mOplusHotseatExpandCenterLayoutAnimHelper != null) {
            mOplusHotseatExpandCenterLayoutAnimHelper.updateCellXState(child, cellType);
        }
    }

    /**
     * Goes to the expand helper with a fixed third argument of true, unlike the no-argument
     * overload, which goes to the orientation helpers.
     */
    public void updateGridSize(View[] views, int hotseatCellType) {
        if (mOplusHotseatExpandCenterLayoutAnimHelper != null) {
            mOplusHotseatExpandCenterLayoutAnimHelper.updateGridSize(views, hotseatCellType, true);
        }
    }

    public void updateGridSize() {
        if (isPortrait()) {
            if (mHotseatPortraitCenterLayoutHelper != null) {
                mHotseatPortraitCenterLayoutHelper.updateGridSize();
            }
        } else {
            if (mHotseatLandscapeCenterLayoutHelper != null) {
                mHotseatLandscapeCenterLayoutHelper.updateGridSize();
            }
        }
    }

    /**
     * Compares the hotseat's own orientation with the device profile's vertical-bar setting before
     * trying any recovery.
     */
    public void dealErrorState() {
        boolean isPortrait = isPortrait();
        LogUtils.d(TAG, "dealErrorState "
                + "isPortrait: " + isPortrait
                + ", isVerticalBarLayout(): " + Launcher.getLauncher(mContext).getDeviceProfile().config().isVerticalBarLayout());
        // The two agree when isPortrait differs from isVerticalBarLayout. For example, a bottom
        // hotseat (isPortrait true) with a profile reporting a vertical bar (true) gives isCase2
        // true: the sources disagree, so the portrait helper only logs the hotseat data and no
        // recovery runs.
        boolean isCase2 = isPortrait == Launcher.getLauncher(mContext).getDeviceProfile().config().isVerticalBarLayout();
        if (isCase2 && mHotseatPortraitCenterLayoutHelper != null) {
            mHotseatPortraitCenterLayoutHelper.printHotseatDataState(mHotseat.getShortcutsAndWidgets(), "dealErrorState");
            return;
        }
        // When the sources agree, the current orientation's helper handles the error state with
        // both flags false.
        if (isPortrait()) {
            if (mHotseatPortraitCenterLayoutHelper != null) {
                mHotseatPortraitCenterLayoutHelper.dealErrorState(false, false);
            }
        } else {
            if (mHotseatLandscapeCenterLayoutHelper != null) {
                mHotseatLandscapeCenterLayoutHelper.dealErrorState(false, false);
            }
        }
    }

    /**
     * Unlike the overload below, this does not check center mode first, and it always passes true
     * as the second flag; the helper's canCheckErrorState() gate still applies.
     */
    public void checkSize() {
        if (isPortrait()) {
            if (mHotseatPortraitCenterLayoutHelper != null && mHotseatPortraitCenterLayoutHelper.canCheckErrorState()) {
                mHotseatPortraitCenterLayoutHelper.dealErrorState(false, true);
            }
        } else {
            if (mHotseatLandscapeCenterLayoutHelper != null && mHotseatLandscapeCenterLayoutHelper.canCheckErrorState()) {
                mHotseatLandscapeCenterLayoutHelper.dealErrorState(false, true);
            }
        }
    }


    /**
     * Returns early unless the hotseat is in center mode; otherwise lastHotseat is passed through
     * as the second flag of dealErrorState.
     */
    public void checkSize(boolean lastHotseat) {
        if (!OplusHotseat.needHotseatShowCenterMode(mHotseat)) {
            return;
        }
        if (isPortrait()) {
            if (mHotseatPortraitCenterLayoutHelper != null && mHotseatPortraitCenterLayoutHelper.canCheckErrorState()) {
                mHotseatPortraitCenterLayoutHelper.dealErrorState(false, lastHotseat);
            }
        } else {
            if (mHotseatLandscapeCenterLayoutHelper != null && mHotseatLandscapeCenterLayoutHelper.canCheckErrorState()) {
                mHotseatLandscapeCenterLayoutHelper.dealErrorState(false, lastHotseat);
            }
        }

    }

    public void resetLayout() {
        if (isPortrait()) {
            if (mHotseatPortraitCenterLayoutHelper != null) {
                mHotseatPortraitCenterLayoutHelper.resetLayout();
            }
        } else {
            if (mHotseatLandscapeCenterLayoutHelper != null) {
                mHotseatLandscapeCenterLayoutHelper.resetLayout();
            }
        }
    }

    /**
     * Sets up the current orientation's helper with the drag object; a drag that changes
     * orientation midway would send later calls to the other helper.
     */
    public void initDragState(DropTarget.DragObject dragObject) {
        if (isPortrait()) {
            if (mHotseatPortraitCenterLayoutHelper != null) {
                mHotseatPortraitCenterLayoutHelper.initDragState(dragObject);
            }
        } else {
            if (mHotseatLandscapeCenterLayoutHelper != null) {
                mHotseatLandscapeCenterLayoutHelper.initDragState(dragObject);
            }
        }
    }

    /**
     * Only the portrait helper can compute this; landscape returns 0.
     */
    public float getDragViewVisualCenterX(DropTarget.DragObject dragObject) {
        if (isPortrait()) {
            if (mHotseatPortraitCenterLayoutHelper != null) {
                return mHotseatPortraitCenterLayoutHelper.getDragViewVisualCenterX(dragObject);
            }
        }
        return 0;
    }


    public boolean isPortrait() {
        // true: Hotseat on the bottom of screen
        // false: Hotseat along the side of the screen.
        return !mHotseat.hasVerticalHotseat();
    }

    /**
     * Drag entry, exit, over and end all use the same orientation test, so one drag is handled by
     * one helper only while the orientation stays the same.
     */
    public void onDragEnter(DropTarget.DragObject dragObject) {
        if (isPortrait()) {
            if (mHotseatPortraitCenterLayoutHelper != null) {
                mHotseatPortraitCenterLayoutHelper.onDragEnter(dragObject);
            }
        } else {
            if (mHotseatLandscapeCenterLayoutHelper != null) {
                mHotseatLandscapeCenterLayoutHelper.onDragEnter(dragObject);
            }
        }
    }

    public void onDragExit(DropTarget.DragObject dragObject) {
        if (isPortrait()) {
            if (mHotseatPortraitCenterLayoutHelper != null) {
                mHotseatPortraitCenterLayoutHelper.onDragExit(dragObject);
            }
        } else {
            if (mHotseatLandscapeCenterLayoutHelper != null) {
                mHotseatLandscapeCenterLayoutHelper.onDragExit(dragObject);
            }
        }
    }

    /**
     * Returns false when the matching helper is missing; otherwise the helper's own result is
     * returned.
     */
    public boolean onDragOver(DropTarget.DragObject dragObject) {
        if (isPortrait()) {
            if (mHotseatPortraitCenterLayoutHelper != null) {
                return mHotseatPortraitCenterLayoutHelper.onDragOver(dragObject);
            }
        } else {
            if (mHotseatLandscapeCenterLayoutHelper != null) {
                return mHotseatLandscapeCenterLayoutHelper.onDragOver(dragObject);
            }
        }
        return false;
    }

    /**
     * Acts only on fold screens while the spring animation is running, and always uses the
     * portrait helper whatever the orientation; in every other case it just logs.
     */
    public void resetDragAnimIfNecessary() {
        if (AppFeatureUtils.isFoldScreen() && isMoving()) {
            if (mHotseatPortraitCenterLayoutHelper != null) {
                mHotseatPortraitCenterLayoutHelper.resetDragDuringAnim();
            }
        } else {
            LogUtils.i(TAG, "non foldScreen or not moving return");
        }
    }

    /**
     * Expand data changes during a drag are tracked only in portrait; landscape reports false.
     */
    public boolean isDragingUpdateExpandData() {
        if (isPortrait()) {
            if (mHotseatPortraitCenterLayoutHelper != null) {
                return mHotseatPortraitCenterLayoutHelper.isDragingExpandChange();
            }
        }
        return false;
    }

    public boolean isDragging() {
        if (isPortrait()) {
            if (mHotseatPortraitCenterLayoutHelper != null) {
                return mHotseatPortraitCenterLayoutHelper.isDragging();
            }
        } else {
            if (mHotseatLandscapeCenterLayoutHelper != null) {
                return mHotseatLandscapeCenterLayoutHelper.isDragging();
            }
        }
        return false;
    }

    /**
     * No null check is needed because the constructor always creates the spring animation.
     */
    public boolean isMoving() {
        return mNewSpringAnimation.isRunning();
    }

    /**
     * Passes false to the helper's onDragEnd.
     */
    public void onDragEnd() {
        if (isPortrait()) {
            if (mHotseatPortraitCenterLayoutHelper != null) {
                mHotseatPortraitCenterLayoutHelper.onDragEnd(false);
            }
        } else {
            if (mHotseatLandscapeCenterLayoutHelper != null) {
                mHotseatLandscapeCenterLayoutHelper.onDragEnd(false);
            }
        }
    }
}
