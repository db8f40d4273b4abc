/*
 * Adds swipe-curve selection and drag-end bookkeeping to the state-change touch controller.
 * getSwipeInterpolator chooses the path curve for transitions involving ALL_APPS and the linear
 * one otherwise. onDragEndGetDurationInject uses that choice to compute the settle duration.
 * onDragEndUpdateStateInject records whether the drag settled on mToState, which isEndToTarget
 * then reports.
 */
package com.android.launcher3.touch;

import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.PathInterpolator;

import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherState;

public abstract class OplusAbstractStateChangeTouchController extends AbstractStateChangeTouchController {

    public static final Interpolator LINER_INTERPOLATOR = new LinearInterpolator();
    public static final PathInterpolator DRAG_INTERPOLATOR = new PathInterpolator(0.18f, 0.73f, 0.52f, 0.81f);

    /**
     * Whether the last drag ended at the state it was heading to.
     */
    protected boolean mIsEndToTarget = false;
    protected boolean mIsTouchEventFromProxy = false;

    public OplusAbstractStateChangeTouchController(Launcher launcher) {
        super(launcher);
    }

    public OplusAbstractStateChangeTouchController(Launcher launcher, SingleAxisSwipeDetector.Direction swipeDirection) {
        super(launcher, swipeDirection);
    }

    public Interpolator getSwipeInterpolator(LauncherState endTarget) {
        // ALL_APPS on either side is enough: either the chosen end target or the state being
        // dragged toward selects the curve.
        if ((endTarget == LauncherState.ALL_APPS) || (mToState == LauncherState.ALL_APPS)) {
            return DRAG_INTERPOLATOR;
        }
        return LINER_INTERPOLATOR;
    }

    public boolean isEndToTarget() {
        return mIsEndToTarget;
    }

    @Override
    public void onDragEndUpdateStateInject(LauncherState targetState) {
        // This is false when the drag snaps back, meaning the target differs from mToState.
        mIsEndToTarget = targetState == mToState;
    }

    @Override
    public long onDragEndGetDurationInject(float velocity, LauncherState targetState,
        float progress, float finalDistanceScale, int dragLength) {
        // Progress is capped at 1 before the offset is removed. For example, progress 1.3 with
        // finalDistanceScale 0.4 gives 0.6.
        float currentShiftProgress = Math.min(progress, 1) - finalDistanceScale;
        float dragInterpolatedProgress = getSwipeInterpolator(targetState)
                .getInterpolation(currentShiftProgress);
        // The per-unit duration from velocity and the shaped progress is scaled by dragLength.
        return BaseSwipeDetector.calculateDuration(velocity, dragInterpolatedProgress) * dragLength;
    }
}
