/*
 * Decides when a horizontal swipe on the home screen may start the quick switch transition, and
 * builds the animation that the drag drives. The base touch controller asks canInterceptTouch on
 * each gesture and getTargetState for the state a drag direction leads to. It then calls
 * initCurrentAnimation, whose returned factor turns pixels of drag into animation progress.
 */
package com.android.launcher3.uioverrides.touchcontrollers;

import android.view.MotionEvent;

import com.android.launcher3.AbstractFloatingView;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherState;
import com.android.launcher3.states.StateAnimationConfig;
import com.android.launcher3.touch.AbstractStateChangeTouchController;
import com.android.launcher3.touch.SingleAxisSwipeDetector;

/**
 * A horizontal swipe along the navigation bar on home switches to the last app (the quick
 * switch state shows the recent task sliding in).
 */
public class QuickSwitchTouchController extends AbstractStateChangeTouchController {

    // The edge flag the input system sets on touches starting on the navigation bar.
    private static final int EDGE_NAV_BAR = 0x100;

    public QuickSwitchTouchController(Launcher launcher) {
        super(launcher, SingleAxisSwipeDetector.HORIZONTAL);
    }

    @Override
    protected boolean canInterceptTouch(MotionEvent ev) {
        // Once a transition exists, later touches are taken too, so a new touch can take over the
        // running animation.
        if (mCurrentAnimation != null) {
            return true;
        }
        if (!mLauncher.isInState(LauncherState.NORMAL)) {
            return false;
        }
        if ((ev.getEdgeFlags() & EDGE_NAV_BAR) == 0) {
            return false;
        }
        return AbstractFloatingView.getTopOpenView(mLauncher) == null;
    }

    @Override
    protected LauncherState getTargetState(LauncherState fromState,
            boolean isDragTowardPositive) {
        // Only a positive-direction drag from NORMAL leads somewhere; every other combination
        // returns fromState itself.
        return fromState == LauncherState.NORMAL && isDragTowardPositive
                ? LauncherState.QUICK_SWITCH : fromState;
    }

    @Override
    protected float initCurrentAnimation() {
        // Clamped to at least 1 so that 1 / distance stays finite before the layer is laid out; on
        // a 1080 px wide layer the duration is 2160 and each pixel of drag is 1/1080 of the
        // progress.
        float distance = Math.max(1, mLauncher.getDragLayer().getWidth());
        StateAnimationConfig config = new StateAnimationConfig();
        config.duration = (long) (distance * 2);
        mCurrentAnimation = mLauncher.getStateManager()
                .createAnimationToNewWorkspace(mToState, config);
        return 1 / distance;
    }
}
