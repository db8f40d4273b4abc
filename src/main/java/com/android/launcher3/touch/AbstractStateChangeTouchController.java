/*
 * Turns a single-axis drag into a launcher state change. On touch down it decides whether to
 * intercept and which directions to detect; the swipe detector then calls onDragStart, onDrag and
 * onDragEnd. Subclasses supply the target state for each direction and build the animation
 * controller, whose progress the drag sets as displacement times a per-pixel multiplier; crossing
 * 0 or 1 rebuilds the animation for the next pair of states. On release, fling velocity or
 * position picks the target, a ValueAnimator plays the rest, and onSwipeInteractionCompleted
 * clears state and moves the launcher there. A drag caught during that settle resumes the same
 * animation.
 */
package com.android.launcher3.touch;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.MotionEvent;

import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherAnimUtils;
import com.android.launcher3.LauncherState;
import com.android.launcher3.anim.AnimationSuccessListener;
import com.android.launcher3.anim.AnimatorPlaybackController;
import com.android.launcher3.states.StateAnimationConfig;
import com.android.launcher3.util.FlingBlockCheck;
import com.android.launcher3.util.TouchController;

/**
 * Moves the launcher between two states by a drag: the drag drives the state animation, and on
 * release the animation settles into the target state (or back).
 */
public abstract class AbstractStateChangeTouchController
        implements TouchController, SingleAxisSwipeDetector.Listener {

    protected final Launcher mLauncher;
    protected final SingleAxisSwipeDetector mDetector;
    protected final SingleAxisSwipeDetector.Direction mSwipeDirection;

    protected int mStartContainerType;
    /**
     * State the launcher was in when the current drag started; it is read again on every
     * onDragStart.
     */
    protected LauncherState mStartState;
    /**
     * The pair the current animation runs between; clearState sets both to null once no drag or
     * settle is in progress.
     */
    protected LauncherState mFromState;
    protected LauncherState mToState;
    /**
     * Non-null from a drag's first reinitCurrentAnimation until clearState. initCurrentAnimation
     * must assign it, because reinitCurrentAnimation dispatches start on it right afterwards.
     */
    protected AnimatorPlaybackController mCurrentAnimation;
    /**
     * While this is true (the default, and the value clearState restores),
     * onSwipeInteractionCompleted always calls goToTargetState.
     */
    protected boolean mGoingBetweenStates = true;
    /** A drag of this controller has started and not ended yet. */
    protected boolean isDragStart;

    /**
     * Decided on ACTION_DOWN and held for the rest of the gesture, so later events never reach the
     * detector.
     */
    private boolean mNoIntercept;
    private boolean mIsLogContainerSet;
    /**
     * Progress the current segment starts from: 0 after a rebuild, or the paused progress when a
     * settle is caught.
     */
    private float mStartProgress;
    // Ratio of transition process [0, 1] to drag displacement (px)
    private float mProgressMultiplier;
    /**
     * Displacement at which the current animation was built; it is subtracted from later
     * displacements so that the animation's progress starts at 0 there.
     */
    private float mDisplacementShift;
    /**
     * Only drags that begin in NORMAL can have their fling blocked.
     */
    private boolean mCanBlockFling;
    private final FlingBlockCheck mFlingBlockCheck = new FlingBlockCheck();

    public AbstractStateChangeTouchController(Launcher l) {
        this(l, SingleAxisSwipeDetector.VERTICAL);
    }

    public AbstractStateChangeTouchController(Launcher l, SingleAxisSwipeDetector.Direction dir) {
        mLauncher = l;
        mDetector = new SingleAxisSwipeDetector(l, this, dir);
        mSwipeDirection = dir;
    }

    protected abstract boolean canInterceptTouch(MotionEvent ev);

    @Override
    public boolean onControllerInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mNoIntercept = !canInterceptTouch(ev);
            if (mNoIntercept) {
                return false;
            }

            // Now figure out which direction scroll events the controller will start
            // calling the callbacks.
            final int directionsToDetectScroll;
            boolean ignoreSlopWhenSettling = false;

            // A settle is being caught: listen in both directions and skip the slop, so the catch
            // takes hold at once.
            if (mCurrentAnimation != null) {
                directionsToDetectScroll = SingleAxisSwipeDetector.DIRECTION_BOTH;
                ignoreSlopWhenSettling = true;
            } else {
                directionsToDetectScroll = getSwipeDirection();
                // No state lies in either direction from the current one, so the gesture is left
                // alone.
                if (directionsToDetectScroll == 0) {
                    mNoIntercept = true;
                    return false;
                }
            }
            mDetector.setDetectableScrollConditions(
                    directionsToDetectScroll, ignoreSlopWhenSettling);
        }

        if (mNoIntercept) {
            return false;
        }

        // Every event is fed to the detector, but interception starts only once it reports
        // dragging or settling, so the child view gets the events until then.
        onControllerTouchEvent(ev);
        return mDetector.isDraggingOrSettling();
    }

    private int getSwipeDirection() {
        LauncherState fromState = mLauncher.getStateManager().getState();
        int swipeDirection = 0;
        // getTargetState returns fromState when nothing lies that way, so a bit is set only for a
        // direction that leads to a different state. For example, if only the positive direction
        // leads elsewhere, the result is DIRECTION_POSITIVE alone.
        if (getTargetState(fromState, true /* isDragTowardPositive */) != fromState) {
            swipeDirection |= SingleAxisSwipeDetector.DIRECTION_POSITIVE;
        }
        if (getTargetState(fromState, false /* isDragTowardPositive */) != fromState) {
            swipeDirection |= SingleAxisSwipeDetector.DIRECTION_NEGATIVE;
        }
        return swipeDirection;
    }

    @Override
    public final boolean onControllerTouchEvent(MotionEvent ev) {
        return mDetector.onTouchEvent(ev);
    }

    protected float getShiftRange() {
        return mLauncher.getAllAppsController().getShiftRange();
    }

    /**
     * Returns the state to go to from fromState given the drag direction. If there is no state in
     * that direction, returns fromState.
     */
    protected abstract LauncherState getTargetState(LauncherState fromState,
            boolean isDragTowardPositive);

    protected abstract float initCurrentAnimation();

    /** The state the drag moves into, or the current state when there is none. */
    private boolean reinitCurrentAnimation(boolean reachedToState, boolean isDragTowardPositive) {
        // With no pair yet, start from the launcher's current state. Past 1, continue from
        // mToState; at or below 0, rebuild from mFromState toward the new direction.
        LauncherState newFromState = mFromState == null ? mLauncher.getStateManager().getState()
                : reachedToState ? mToState : mFromState;
        LauncherState newToState = getTargetState(newFromState, isDragTowardPositive);

        // This hook runs even when the pair turns out unchanged.
        onReinitToState(newToState);

        // && binds tighter than ||, so nothing changes, and false is returned, when the pair is
        // the same or when no other state lies that way.
        if (newFromState == mFromState && newToState == mToState || (newFromState == newToState)) {
            return false;
        }

        mFromState = newFromState;
        mToState = newToState;

        mStartProgress = 0;
        if (mCurrentAnimation != null) {
            // Detached from the old animation, so that abandoning it does not clear the state
            // built for the new one.
            mCurrentAnimation.getTarget().removeListener(mClearStateOnCancelListener);
        }
        // The returned multiplier is progress per pixel of displacement; its sign picks which drag
        // direction raises progress.
        mProgressMultiplier = initCurrentAnimation();
        mCurrentAnimation.dispatchOnStart();
        return true;
    }

    protected void onReinitToState(LauncherState newToState) {
    }

    protected void onReachedFinalState(LauncherState newToState) {
    }

    @Override
    public void onDragStart(boolean start, float startDisplacement) {
        isDragStart = true;
        mStartState = mLauncher.getStateManager().getState();
        // A fresh drag builds its first animation in the direction of the initial touch; a caught
        // settle pauses instead and carries on from the animation's current progress.
        if (mCurrentAnimation == null) {
            mFromState = mStartState;
            mToState = null;
            // Drops any leftover animation and puts the detector back to idle before the new
            // animation is built.
            cancelAnimationControllers();
            reinitCurrentAnimation(false, mDetector.wasInitialTouchPositive());
            mDisplacementShift = 0;
        } else {
            mCurrentAnimation.pause();
            mStartProgress = mCurrentAnimation.getProgressFraction();
        }
        mCanBlockFling = mFromState == LauncherState.NORMAL;
        // Resetting the fling check drops any block left over from the previous drag.
        mFlingBlockCheck.unblockFling();
    }

    @Override
    public boolean onDrag(float displacement) {
        // For example, multiplier 0.002, shift 0, start 0 and displacement 250 give progress 0.5.
        float deltaProgress = mProgressMultiplier * (displacement - mDisplacementShift);
        float progress = deltaProgress + mStartProgress;
        updateProgress(progress);
        boolean isDragTowardPositive = mSwipeDirection.isPositive(
                displacement - mDisplacementShift);
        // At or below 0 the drag has gone back past the start state, so try a new animation from
        // mFromState in the current direction.
        if (progress <= 0) {
            if (reinitCurrentAnimation(false, isDragTowardPositive)) {
                // Moving the origin to this displacement makes the new animation's progress start
                // at 0 from here.
                mDisplacementShift = displacement;
                if (mCanBlockFling) {
                    // A drag from NORMAL that changed its pair of states is marked, so onDragEnd
                    // ignores a fling while the check reports blocked.
                    mFlingBlockCheck.blockFling();
                }
            }
            if (mFromState == LauncherState.ALL_APPS) {
                mAllAppsOvershootStarted = true;
            }
        } else if (progress >= 1) {
            // At or above 1 the drag has reached mToState, so try an animation onward from there.
            if (reinitCurrentAnimation(true, isDragTowardPositive)) {
                mDisplacementShift = displacement;
                if (mCanBlockFling) {
                    mFlingBlockCheck.blockFling();
                }
            }
        } else {
            // Between 0 and 1, each drag event is reported to the fling check.
            mFlingBlockCheck.onEvent();
        }
        return true;
    }

    private boolean mAllAppsOvershootStarted;

    @Override
    public boolean onDrag(float displacement, MotionEvent ev) {
        return onDrag(displacement);
    }

    protected void updateProgress(float fraction) {
        // Drags that arrive after a cancel find no animation and are ignored; the fraction passed
        // on is not clamped to [0, 1].
        if (mCurrentAnimation == null) {
            return;
        }
        mCurrentAnimation.setPlayFraction(fraction);
    }

    @Override
    public void onDragEnd(float velocity) {
        isDragStart = false;
        if (mCurrentAnimation == null) {
            // Unlikely, but we may have been canceled just before onDragEnd(). We assume whoever
            // canceled us will handle a new state transition to clean up.
            return;
        }

        boolean fling = mDetector.isFling(velocity);
        // A blocked fling is handled like a slow release and settles by position.
        boolean blockedFling = fling && mFlingBlockCheck.isBlocked();
        if (blockedFling) {
            fling = false;
        }

        final LauncherState targetState;
        final float progress = mCurrentAnimation.getProgressFraction();
        // The velocity is converted into progress units with the same per-pixel multiplier.
        final float progressVelocity = velocity * mProgressMultiplier;
        final float interpolatedProgress = mCurrentAnimation.getInterpolatedProgress();
        if (fling) {
            // A velocity with the multiplier's sign moves progress toward 1, so it picks mToState.
            // With multiplier -0.002, velocity -3 chooses mToState and velocity 3 chooses
            // mFromState.
            targetState = Float.compare(Math.signum(velocity), Math.signum(mProgressMultiplier))
                    == 0 ? mToState : mFromState;
            // snap to top or bottom using the release velocity
        } else {
            // Uses the interpolated progress, so the halfway point follows the animation's curve
            // rather than the raw drag distance.
            float successTransitionProgress = 0.5f;
            targetState = (interpolatedProgress > successTransitionProgress)
                    ? mToState : mFromState;
        }

        final float endProgress;
        final float startProgress;
        final long duration;
        // Increase the duration if we prevented the fling, as we are going against a high velocity.
        final int durationMultiplier = blockedFling && targetState == mFromState
                ? (int) LauncherAnimUtils.blockedFlingDurationFactor(velocity) : 1;

        if (targetState == mToState) {
            endProgress = 1;
            // Already at or beyond 1: jump there with no animation.
            if (progress >= 1) {
                duration = 0;
                startProgress = 1;
            } else {
                // The start is nudged by progressVelocity / 60 and clamped to [0, 1]; for example,
                // progress 0.4 and progressVelocity 0.006 give 0.4001.
                startProgress = Math.max(0, Math.min(1, progress
                        + progressVelocity * (1 / 60f)));
                // The distance left is 1 - max(progress, 0). Progress 0.7 at velocity 4 leaves
                // 0.3, and calculateDuration returns 1200 / 2 * 0.3 = 180 ms, times the
                // multiplier.
                duration = onDragEndGetDurationInject(velocity, targetState, startProgress,
                        endProgress - Math.max(progress, 0), durationMultiplier);
            }
        } else {
            // Let the state manager know that the animation didn't go to the target state,
            // but don't cancel ourselves (we already clean up when the animation completes).
            mCurrentAnimation.getTarget().removeListener(mClearStateOnCancelListener);
            mCurrentAnimation.dispatchOnCancel();

            // Mirror of the forward case: settle to 0, and jump at once if progress is already at
            // or below 0.
            endProgress = 0;
            if (progress <= 0) {
                duration = 0;
                startProgress = 0;
            } else {
                startProgress = Math.max(0, Math.min(1, progress
                        + progressVelocity * (1 / 60f)));
                // The distance left is min(progress, 1). A distance of 0.1 is treated as 0.2 by
                // calculateDuration, and the result is never below 100 ms times the multiplier.
                duration = onDragEndGetDurationInject(velocity, targetState, startProgress,
                        Math.min(progress, 1) - endProgress, durationMultiplier);
            }
        }
        onDragEndUpdateStateInject(targetState);
        // The end action finishes the swipe: the hooks, clearState and the jump to the final
        // state.
        mCurrentAnimation.setEndAction(() -> onSwipeInteractionCompleted(targetState));
        ValueAnimator anim = mCurrentAnimation.getAnimationPlayer();
        anim.setFloatValues(startProgress, endProgress);
        // ValueAnimator.setDuration rejects negative values, so the duration is floored at 0.
        anim.setDuration(Math.max(0, duration));
        // The end action clears mCurrentAnimation first: the listener keeps this drag's controller
        AnimatorPlaybackController controller = mCurrentAnimation;
        anim.addListener(new AnimationSuccessListener() {
            @Override
            public void onAnimationSuccess(Animator animator) {
                doOnDragEndFinally(controller, targetState);
            }
        });
        anim.start();
    }

    /** Lets a subclass note where the drag settles. */
    public void onDragEndUpdateStateInject(LauncherState targetState) {
    }

    /** How long the settle animation lasts after a drag released at {@code velocity}. */
    public long onDragEndGetDurationInject(float velocity, LauncherState targetState,
            float progress, float finalDistanceScale, int dragLength) {
        // The last parameter receives durationMultiplier from onDragEnd, so the base duration is
        // scaled by 1 or by the blocked-fling factor.
        return BaseSwipeDetector.calculateDuration(velocity, finalDistanceScale) * dragLength;
    }

    /** Runs once the settle animation reached its end. */
    protected void doOnDragEndFinally(AnimatorPlaybackController controller,
            LauncherState targetState) {
    }

    protected void onSwipeInteractionCompleted(LauncherState targetState) {
        // Passes mToState rather than targetState, even when settling back, and must run before
        // clearState sets it to null.
        onReachedFinalState(mToState);
        clearState();
        // After clearState, mToState is null, so this is true whenever targetState is non-null, as
        // well as whenever mGoingBetweenStates is set.
        boolean shouldGoToTargetState = mGoingBetweenStates || (mToState != targetState);
        if (shouldGoToTargetState) {
            goToTargetState(targetState);
        }
    }

    protected void goToTargetState(LauncherState targetState) {
        if (!mLauncher.isInState(targetState)) {
            // If we're already in the target state, don't jump to it at the end of the animation
            // in case the user started interacting with it before the animation finished.
            mLauncher.getStateManager().goToState(targetState, false /* animated */);
        }
    }

    /** The config of the animation from normal to all apps. */
    protected StateAnimationConfig getNormalToAllAppsAnimation() {
        StateAnimationConfig builder = new StateAnimationConfig();
        // The shift range value is used as the duration, truncated to long; both directions use
        // the same value.
        builder.duration = (long) getShiftRange();
        return builder;
    }

    /** The config of the animation from all apps back to normal. */
    protected StateAnimationConfig getAllAppsToNormalAnimation() {
        StateAnimationConfig builder = new StateAnimationConfig();
        builder.duration = (long) getShiftRange();
        return builder;
    }

    private void cancelAnimationControllers() {
        // finishedScrolling sets the detector to IDLE without reporting a drag end.
        mCurrentAnimation = null;
        mDetector.finishedScrolling();
    }

    /** Clears the state if a drag was running; subclasses add their own. */
    protected void clearStateIfNeed() {
        // Nothing is cleared when no drag or settle is running.
        if (mCurrentAnimation != null) {
            clearState();
        }
    }

    protected void clearState() {
        cancelAnimationControllers();
        mGoingBetweenStates = true;
        mFromState = null;
        mToState = null;
        mDetector.finishedScrolling();
        // With directions 0, the detector listens to nothing until the next ACTION_DOWN recomputes
        // them.
        mDetector.setDetectableScrollConditions(0, false);
    }

    /**
     * Cancelling the animation this listener is attached to clears the drag state; a successful
     * end does nothing here.
     */
    private final AnimationSuccessListener mClearStateOnCancelListener =
            new AnimationSuccessListener() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    clearState();
                }

                @Override
                public void onAnimationSuccess(Animator animator) {
                }
            };
}
