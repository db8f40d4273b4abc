/*
 * Routes hotseat center-layout work to one of two helpers, picked on every call from the hotseat's
 * current orientation: the portrait helper when the hotseat is not vertical, the landscape helper
 * otherwise. Drag callbacks, layout resets, grid sizing and error-state checks all pass through
 * this switch, so one instance keeps serving both orientations without being rebuilt.
 * Expand-animation calls go to a third helper that exists only when the docker-expand feature
 * option is on. Without that helper, those calls do nothing and its queries report false.
 */
package com.android.launcher.widget;

import android.content.Context;
import android.view.View;

import com.android.common.config.FeatureOption;
import com.android.common.util.AppFeatureUtils;
import com.android.launcher3.DropTarget;
import com.android.launcher3.Launcher;
import com.android.launcher3.OplusHotseat;
import com.android.launcher3.hotseat.expand.HotseatExpandCenterLayoutAnimHelper;
import com.oplus.basecommon.log.LogUtils;

import java.util.ArrayList;

/**
 * Each helper is built once in the constructor and reused, and no method here creates or replaces
 * one later.
 */
public class HotseatCenterLayoutStrategy {
    public static final String TAG = "HotseatCenterLayoutStrategy";
    /**
     * Assigned after the helpers are built; isPortrait reads it, so no method should run before
     * construction finishes.
     */
    private OplusHotseat mHotseat;
    protected Context mContext;
    private HotseatPortraitCenterLayoutHelper mHotseatPortraitCenterLayoutHelper;
    private HotseatLandscapeCenterLayoutHelper mHotseatLandscapeCenterLayoutHelper;
    /**
     * Stays null on devices without the expand feature, which is why every expand method checks it
     * first.
     */
    private HotseatExpandCenterLayoutAnimHelper mOplusHotseatExpandCenterLayoutAnimHelper;

    public HotseatCenterLayoutStrategy(Context context, OplusHotseat hotseat) {
        mContext = context;
        mHotseatPortraitCenterLayoutHelper = new HotseatPortraitCenterLayoutHelper(context, hotseat);
        mHotseatLandscapeCenterLayoutHelper = new HotseatLandscapeCenterLayoutHelper(context, hotseat);
        // The feature option is read only here, so a change to it after construction does not add
        // or remove the expand helper.
        if (FeatureOption.getSIsSupportDockerExpandDevice()) {
            mOplusHotseatExpandCenterLayoutAnimHelper = new HotseatExpandCenterLayoutAnimHelper(context, hotseat);
        }
        mHotseat = hotseat;
    }

    public boolean isDragging() {
        if (isPortrait()) {
            return mHotseatPortraitCenterLayoutHelper != null
                    && mHotseatPortraitCenterLayoutHelper.isDragging();
        } else {
            return mHotseatLandscapeCenterLayoutHelper != null
                    && mHotseatLandscapeCenterLayoutHelper.isDragging();
        }
    }

    /**
     * Only the portrait helper tracks expand changes made while dragging, so a vertical hotseat
     * always answers false.
     */
    public boolean isDragingUpdateExpandData() {
        if (isPortrait()) {
            return mHotseatPortraitCenterLayoutHelper != null
                    && mHotseatPortraitCenterLayoutHelper.isDragingExpandChange();
        } else {
            return false;
        }
    }

    /**
     * Answers true when there is nothing to wait for, either because the hotseat is vertical or
     * because the portrait helper is missing, so callers waiting on this are not blocked.
     */
    public boolean isFinishDragToInToOut() {
        if (isPortrait()) {
            return mHotseatPortraitCenterLayoutHelper == null ||
                    mHotseatPortraitCenterLayoutHelper.isFinishDragToInToOut();
        } else {
            return true;
        }
    }

    public boolean isMoving() {
        if (isPortrait()) {
            return mHotseatPortraitCenterLayoutHelper != null
                    && mHotseatPortraitCenterLayoutHelper.isMoving();
        } else {
            return mHotseatLandscapeCenterLayoutHelper != null
                    && mHotseatLandscapeCenterLayoutHelper.isMoving();
        }
    }

    /**
     * Re-read on each call rather than cached, so a drag that spans a layout change may reach a
     * different helper midway.
     */
    public boolean isPortrait() {
        return !mHotseat.hasVerticalHotseat();
    }

    public void cancelHotseatExpandAnimate() {
        if (mOplusHotseatExpandCenterLayoutAnimHelper != null) {
            mOplusHotseatExpandCenterLayoutAnimHelper.cancelUpdateAnimatorSet();
        }
    }

    public void dealErrorState() {
        boolean isPortrait = isPortrait();
        // The device profile's vertical-bar flag is read twice, once for the log and once for the
        // test, so it is looked up again each time.
        LogUtils.d(TAG, "dealErrorState isPortrait: " + isPortrait + ", isVerticalBarLayout(): "
                + Launcher.getLauncher(mContext).getDeviceProfile().config().isVerticalBarLayout());
        // Hotseat orientation disagrees with the device profile: only log the current state
        if (isPortrait == Launcher.getLauncher(mContext).getDeviceProfile().config().isVerticalBarLayout() &&
                mHotseatPortraitCenterLayoutHelper != null) {
            // Logs through the portrait helper even when the hotseat is vertical, since this
            // branch only reports state. For example, a vertical hotseat (isPortrait false) with a
            // profile that is not a vertical bar (false) gives equal values and reaches this line.
            mHotseatPortraitCenterLayoutHelper.printHotseatDataState(mHotseat.getShortcutsAndWidgets(), "dealErrorState");
            return;
        }
        // Reached only when the orientations agree or the portrait helper is missing. The repair
        // passes false as its second flag, while checkSize passes true or the caller's flag.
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

    public void finishHotseatExpandAnimate() {
        if (mOplusHotseatExpandCenterLayoutAnimHelper != null) {
            mOplusHotseatExpandCenterLayoutAnimHelper.finishUpdateAnimatorSet();
        }
    }

    /**
     * A vertical hotseat yields 0 rather than a measured center, so callers get no horizontal
     * position in that case.
     */
    public float getDragViewVisualCenterX(DropTarget.DragObject dragObject) {
        return isPortrait() && mHotseatPortraitCenterLayoutHelper != null ? mHotseatPortraitCenterLayoutHelper.getDragViewVisualCenterX(dragObject) : 0.0f;
    }

    /**
     * Must run for the same helper that later receives enter, over, exit and end; if the
     * orientation flips between these calls, the events are split across helpers.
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
     * Always passes false to the helper, so this entry point never asks for the helper's alternate
     * drag-end path.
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
     * Returns false when the helper for the current orientation is missing, the same result as a
     * drag the helper declines.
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
     * Acts only on fold screens while a move animation runs. isMoving asks the current
     * orientation's helper, but the reset is always sent to the portrait helper.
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
     * When the expand helper is absent, the runnable is dropped and never runs, so callers must
     * not depend on it for cleanup.
     */
    public void runOnceOnUpdateAnimatorEnd(Runnable runnable) {
        if (mOplusHotseatExpandCenterLayoutAnimHelper != null) {
            mOplusHotseatExpandCenterLayoutAnimHelper.runOnceOnUpdateAnimatorEnd(runnable);
        }
    }

    /**
     * Fills the helper's two extra list parameters with new empty lists, so only the expand,
     * shrink and keep groups take part.
     */
    public void startUpdateExpandItemAnimation(ArrayList<View> expandIcons, ArrayList<View> shrinkIcons, ArrayList<View> keepIcons, boolean isNeedAnim) {
        if (mOplusHotseatExpandCenterLayoutAnimHelper != null) {
            mOplusHotseatExpandCenterLayoutAnimHelper.startUpdateExpandItemAnimation(expandIcons, shrinkIcons, keepIcons, new ArrayList<>(), new ArrayList<>(), isNeedAnim);
        }
    }

    /**
     * Always forwards true as the third argument. This overload is handled by the expand helper,
     * not by the orientation helpers.
     */
    public void updateGridSize(View[] views, int count) {
        if (mOplusHotseatExpandCenterLayoutAnimHelper != null) {
            mOplusHotseatExpandCenterLayoutAnimHelper.updateGridSize(views, count, true);
        }
    }

    /**
     * Unlike the overload above, this sends the grid update to the orientation helper and ignores
     * the expand helper.
     */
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

    public void updateItemCellXState(View view, int cellX) {
        if (mOplusHotseatExpandCenterLayoutAnimHelper != null) {
            mOplusHotseatExpandCenterLayoutAnimHelper.updateCellXState(view, cellX);
        }
    }

    /**
     * Behaves the same as checkSize(true): the repair runs only when the current helper reports
     * canCheckErrorState, and otherwise nothing happens.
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
     * Lets the caller choose the second repair flag. The first flag stays false, as it does in
     * every dealErrorState call in this class.
     */
    public void checkSize(boolean checkSizeFlag) {
        if (isPortrait()) {
            if (mHotseatPortraitCenterLayoutHelper != null && mHotseatPortraitCenterLayoutHelper.canCheckErrorState()) {
                mHotseatPortraitCenterLayoutHelper.dealErrorState(false, checkSizeFlag);
            }
        } else {
            if (mHotseatLandscapeCenterLayoutHelper != null && mHotseatLandscapeCenterLayoutHelper.canCheckErrorState()) {
                mHotseatLandscapeCenterLayoutHelper.dealErrorState(false, checkSizeFlag);
            }
        }
    }
}
