/*
 * Turns vertical swipes into the NORMAL to ALL_APPS transition and back, on top of the drag and
 * settle logic of AbstractStateChangeTouchController. canInterceptTouch decides whether a gesture
 * may start, and getTargetState picks the state for the drag direction. initCurrentAnimation
 * builds the controlled animation and returns how much progress one pixel of drag adds.
 * getConfigForStates picks the config for each pair of states, and subclasses may override it.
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
 * Swipes between the workspace and all apps in portrait: up from the workspace opens all apps,
 * down in all apps goes back.
 */
public class PortraitStatesTouchController extends AbstractStateChangeTouchController {

    private static final String TAG = "PortraitStatesTouchCtrl";

    /** Whether the touch lands on the hotseat at the bottom of the launcher. */
    public static boolean isTouchOverHotseat(Launcher launcher, MotionEvent ev) {
        // Measured from the drag layer's bottom minus the hotseat bar size. With a height of 2000
        // and a bar of 300, any Y of 1700 or more counts as over the hotseat.
        return ev.getY() >= launcher.getDragLayer().getHeight()
                - launcher.getDeviceProfile().hotseat().getHotseatBarSizePx();
    }

    public PortraitStatesTouchController(Launcher l) {
        super(l, SingleAxisSwipeDetector.VERTICAL);
    }

    @Override
    protected boolean canInterceptTouch(MotionEvent ev) {
        if (mCurrentAnimation != null) {
            // If we are already animating from a previous state, we can intercept.
            return true;
        }
        // When the helper returns true, this controller does not intercept.
        if (PortraitStatesTouchHelper.INSTANCE.injectCanInterceptTouch(mLauncher, ev)) {
            return false;
        }
        // An open floating view keeps the touch, so no swipe starts over it.
        if (AbstractFloatingView.getTopOpenView(mLauncher) != null) {
            return false;
        }
        return mLauncher.isInState(LauncherState.NORMAL)
                || mLauncher.isInState(LauncherState.ALL_APPS);
    }

    @Override
    protected LauncherState getTargetState(LauncherState fromState,
            boolean isDragTowardPositive) {
        if (fromState == LauncherState.ALL_APPS && !isDragTowardPositive) {
            return LauncherState.NORMAL;
        } else if (fromState == LauncherState.NORMAL && isDragTowardPositive) {
            return LauncherState.ALL_APPS;
        }
        // Any other pair keeps the current state. For example, NORMAL with a drag that is not
        // toward positive stays NORMAL.
        return fromState;
    }

    @Override
    protected float initCurrentAnimation() {
        float range = getShiftRange();
        // Twice the range, used as the duration below. A range of 1000 gives 2000.
        long maxAccuracy = (long) (2 * range);

        // Each state's vertical progress times the range gives its position in pixels.
        // AllAppsState reports 0.
        float startVerticalShift = mFromState.getVerticalProgress(mLauncher) * range;
        float endVerticalShift = mToState.getVerticalProgress(mLauncher) * range;

        float totalShift = endVerticalShift - startVerticalShift;

        // When both states sit at the same position, a default config is used instead of the
        // pair's config.
        final StateAnimationConfig config = totalShift == 0 ? new StateAnimationConfig()
                : getConfigForStates(mFromState, mToState);
        config.duration = maxAccuracy;

        mCurrentAnimation = mLauncher.getStateManager()
                .createAnimationToNewWorkspace(mToState, config);

        if (totalShift == 0) {
            // A zero shift would make the division below fail. It is replaced by the sign of the
            // ordinal difference times the range, or times 1 if the range is smaller.
            totalShift = Math.signum(mFromState.ordinal - mToState.ordinal)
                    * Math.max(1, range);
        }
        // Progress per pixel of drag. A shift from 0 to 1000 gives 0.001 per pixel.
        return 1 / totalShift;
    }

    /** The config of the animation between the states. */
    protected StateAnimationConfig getConfigForStates(LauncherState fromState,
            LauncherState toState) {
        if (fromState == LauncherState.NORMAL && toState == LauncherState.ALL_APPS) {
            return getNormalToAllAppsAnimation();
        } else if (fromState == LauncherState.ALL_APPS && toState == LauncherState.NORMAL) {
            return getAllAppsToNormalAnimation();
        }
        // Any other pair of states gets a plain default config.
        return new StateAnimationConfig();
    }
}
