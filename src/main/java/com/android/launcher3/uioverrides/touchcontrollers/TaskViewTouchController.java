/*
 * Turns vertical drags on a recents task card into a dismiss or launch animation that follows the
 * finger and settles on release. On ACTION_DOWN, onControllerInterceptTouchEvent finds the card
 * under the touch and arms the SingleAxisSwipeDetector, whose onDragStart, onDrag and onDragEnd
 * callbacks drive mCurrentAnimation through its play fraction. reInitAnimationController builds
 * the animation for one direction and swaps it when the drag crosses its start point.
 * mProgressMultiplier and mDisplacementShift convert pixels to progress across these swaps and
 * when a settling animation is caught. clearState resets the detector and drops the card and
 * animation once the settle ends or is cancelled. Subclasses hook in through the protected create
 * and on methods.
 */
package com.android.launcher3.uioverrides.touchcontrollers;

import android.animation.Animator;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;

import com.android.launcher3.AbstractFloatingView;
import com.android.launcher3.BaseDraggingActivity;
import com.android.launcher3.anim.AnimatorPlaybackController;
import com.android.launcher3.anim.PendingAnimation;
import com.android.launcher3.touch.BaseSwipeDetector;
import com.android.launcher3.touch.SingleAxisSwipeDetector;
import com.android.launcher3.util.FlingBlockCheck;
import com.android.launcher3.util.TouchController;
import com.android.quickstep.views.RecentsView;
import com.android.quickstep.views.TaskView;

/**
 * Swipes on the task cards of recents: up dismisses the card, down launches the task. The drag
 * drives the dismiss or launch animation, which settles on release.
 */
public abstract class TaskViewTouchController<T extends BaseDraggingActivity>
        implements TouchController, SingleAxisSwipeDetector.Listener,
        Animator.AnimatorListener {

    /**
     * Without a fling, a release past half of the interpolated progress completes the dismiss or
     * launch; at or below it, the card goes back.
     */
    private static final float SUCCESS_TRANSITION_PROGRESS = 0.5f;

    public final T mActivity;
    public final RecentsView<?, ?> mRecentsView;
    public SingleAxisSwipeDetector mDetector;
    /**
     * Blocks a fling right after a direction change, so a quick reversal does not throw the card;
     * unblocked on each drag start.
     */
    public final FlingBlockCheck mFlingBlockCheck = new FlingBlockCheck();

    public boolean mNoIntercept;
    public boolean mAllowGoingUp;
    public boolean mAllowGoingDown;
    public boolean mIsRtl;

    /**
     * The animation the drag drives; it stays set from the first drag until its settle ends or is
     * cancelled, and a touch while it is set catches it.
     */
    public AnimatorPlaybackController mCurrentAnimation;
    public boolean mCurrentAnimationIsGoingUp;
    /**
     * Pixels of drag that the current progress already stands for when a settling animation is
     * caught; added to each new drag displacement.
     */
    public float mDisplacementShift;
    /**
     * 1 / mEndDisplacement: negative when going up, so an upward (negative) displacement gives a
     * positive play fraction.
     */
    public float mProgressMultiplier;
    public float mEndDisplacement;
    public TaskView mTaskBeingDragged;
    /** Whether a swipe up may take an adjacent task down with it. */
    public boolean mAllowAdjacentTaskGoingDown;
    /** A velocity that replaces the measured one at the next drag end, then is cleared. */
    public Float mOverrideVelocity;
    /** When the current drag started, when the last one ended, and its settle duration (ms). */
    public long gestureStartTimeMillis;
    public long lastGestureEndTimeMillis;
    public long clearTaskAnimationDuration;

    public TaskViewTouchController(T activity) {
        mActivity = activity;
        mRecentsView = activity.getOverviewPanel();
        mIsRtl = com.android.launcher3.Utilities.isRtl(activity.getResources());
        mDetector = new SingleAxisSwipeDetector(activity, this, SingleAxisSwipeDetector.VERTICAL);
    }

    /** The duration of the settle animation for a release at {@code velocity}. */
    public static long calculateDuration(float velocity, float progress) {
        return BaseSwipeDetector.calculateDuration(velocity, progress);
    }

    /** Whether the controller may take the touch (recents shown, nothing on top). */
    protected boolean canInterceptTouch(MotionEvent ev) {
        // 0x100 is the same edge bit that QuickSwitchTouchController names as the navigation bar
        // flag.
        if ((ev.getEdgeFlags() & 0x100) != 0) {
            // Don't intercept swipes on the nav bar, as user might be trying to go home
            // during a task dismiss animation.
            if (mCurrentAnimation != null) {
                // Jumping the running animation to its end leaves a settled card before the
                // navigation gesture proceeds.
                mCurrentAnimation.getAnimationPlayer().end();
            }
            return false;
        }
        if (mCurrentAnimation != null) {
            mCurrentAnimation.forceFinishIfCloseToEnd();
        }
        if (mCurrentAnimation != null) {
            // If we are already animating from a previous state, we can intercept.
            return true;
        }
        if (AbstractFloatingView.getTopOpenView(mActivity) != null) {
            return false;
        }
        // Touches are taken only while the recents panel exists and is visible.
        return mRecentsView != null && mRecentsView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        if (mCurrentAnimation != null && animation == mCurrentAnimation.getTarget()) {
            clearState();
        }
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

    @Override
    public boolean onControllerInterceptTouchEvent(MotionEvent ev) {
        // An up or cancel with no animation running ends the gesture here; with an animation, its
        // settle end action clears the state instead.
        if ((ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL)
                && mCurrentAnimation == null) {
            clearState();
        }
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mNoIntercept = !canInterceptTouch(ev);
            if (mNoIntercept) {
                return false;
            }
            // Now figure out which direction scroll events the controller will start
            // calling the callbacks.
            int directionsToDetectScroll = 0;
            boolean ignoreSlopWhenSettling = false;
            // Catching a settling animation: both directions are allowed and the slop is skipped,
            // so the card stops under the finger at once.
            if (mCurrentAnimation != null) {
                directionsToDetectScroll = SingleAxisSwipeDetector.DIRECTION_BOTH;
                ignoreSlopWhenSettling = true;
            } else {
                mTaskBeingDragged = null;
                // Takes the first task card page under the touch; that card is the one the later
                // dismiss or launch animation is built for.
                for (int i = 0; i < mRecentsView.getPageCount(); i++) {
                    View view = mRecentsView.getPageAt(i);
                    if (view instanceof TaskView
                            && mActivity.getDragLayer().isEventOverView(view, ev)) {
                        mTaskBeingDragged = (TaskView) view;
                        directionsToDetectScroll = SingleAxisSwipeDetector.DIRECTION_BOTH;
                        mAllowGoingUp = true;
                        mAllowGoingDown = true;
                        break;
                    }
                }
                // A touch that misses every card is ignored for the whole gesture.
                if (mTaskBeingDragged == null) {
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
        // Intercept events are also fed to the detector so the drag is tracked before the stream
        // is claimed; interception starts once the detector is dragging or settling.
        onControllerTouchEvent(ev);
        return mDetector.isDraggingOrSettling();
    }

    @Override
    public boolean onControllerTouchEvent(MotionEvent ev) {
        return mDetector.onTouchEvent(ev);
    }

    /** Builds the dismiss (going up) or launch (going down) animation of the dragged card. */
    public void reInitAnimationController(boolean goingUp) {
        // Staying in the same direction keeps the running animation and its progress.
        if (mCurrentAnimation != null && mCurrentAnimationIsGoingUp == goingUp) {
            // No need to init
            return;
        }
        if ((goingUp && !mAllowGoingUp) || (!goingUp && !mAllowGoingDown)) {
            // Trying to re-init in an unsupported direction.
            return;
        }
        // The old animation is reset to its start and cancelled after this controller stops
        // listening, so its cancel does not reach clearState through onAnimationCancel.
        if (mCurrentAnimation != null) {
            mCurrentAnimation.setPlayFraction(0);
            mCurrentAnimation.getTarget().removeListener(this);
            mCurrentAnimation.dispatchOnCancel();
        }
        mCurrentAnimationIsGoingUp = goingUp;
        // Both directions span the drag layer height. On a 2000 px layer the duration is 4000 and
        // the end displacement is -2000 going up or 2000 going down, so dragging 500 px up gives a
        // play fraction of 0.25.
        int secondaryLayerDimension = mActivity.getDragLayer().getHeight();
        long maxDuration = 2L * secondaryLayerDimension;
        mEndDisplacement = goingUp ? -secondaryLayerDimension : secondaryLayerDimension;
        PendingAnimation pa = goingUp
                ? createTaskDismissAnimation(maxDuration)
                : createTaskLaunchAnimation(maxDuration, null);
        // Subclasses see the animation before the playback controller is made from it.
        onTaskAnimationCreated(goingUp, pa);
        mCurrentAnimation = pa.createPlaybackController();
        // Setting this interpolator doesn't affect the visual motion, but is used to determine
        // the speed to fling at the end of the gesture.
        mCurrentAnimation.getTarget().addListener(this);
        mCurrentAnimation.dispatchOnStart();
        mProgressMultiplier = 1 / mEndDisplacement;
    }

    /** Called with the animation made for the drag, before it is played. */
    protected void onTaskAnimationCreated(boolean goingUp, PendingAnimation pendingAnimation) {
    }

    /**
     * The animation of the dragged card going away (dismiss), as the panel builds it: at its end
     * the card leaves the panel and its task the system.
     */
    protected PendingAnimation createTaskDismissAnimation(long duration) {
        // Stacked panels use their own dismiss animation; the other arguments are passed to the
        // panel as they stand.
        return mRecentsView.isStack()
                ? mRecentsView.createTaskDismissAnimationAsStack(mTaskBeingDragged, duration)
                : mRecentsView.createTaskDismissAnimation(mTaskBeingDragged, true, true, duration,
                        false);
    }

    /** The animation of the dragged card opening its task (launch). */
    protected PendingAnimation createTaskLaunchAnimation(long duration, Interpolator interpolator) {
        // Scales the card to 1.1 on both axes; without a card the animation is empty but keeps the
        // duration.
        PendingAnimation pa = new PendingAnimation(duration);
        if (mTaskBeingDragged != null) {
            pa.setFloat(mTaskBeingDragged, View.SCALE_X, 1.1f, interpolator);
            pa.setFloat(mTaskBeingDragged, View.SCALE_Y, 1.1f, interpolator);
        }
        return pa;
    }

    @Override
    public void onDragStart(boolean start, float startDisplacement) {
        if (mCurrentAnimation == null) {
            // A fresh drag takes its first direction from the initial touch.
            reInitAnimationController(mDetector.wasInitialTouchPositive());
            mDisplacementShift = 0;
        } else {
            // Turns the current progress back into pixels so the drag continues from where the
            // card is; progress 0.3 with a multiplier of -1/2000 gives a shift of -600.
            mDisplacementShift = mCurrentAnimation.getProgressFraction() / mProgressMultiplier;
            mCurrentAnimation.pause();
        }
        mFlingBlockCheck.unblockFling();
    }

    @Override
    public boolean onDrag(float displacement) {
        float totalDisplacement = displacement + mDisplacementShift;
        // Exactly zero keeps the current direction, so a drag back to the start point does not
        // rebuild the animation.
        boolean isGoingUp = totalDisplacement == 0 ? mCurrentAnimationIsGoingUp
                : totalDisplacement < 0;
        if (isGoingUp != mCurrentAnimationIsGoingUp) {
            reInitAnimationController(isGoingUp);
            // A reversal blocks flinging, so a release right after it settles by progress rather
            // than by velocity.
            mFlingBlockCheck.blockFling();
        } else {
            mFlingBlockCheck.onEvent();
        }
        if (mCurrentAnimation != null) {
            mCurrentAnimation.setPlayFraction(totalDisplacement * mProgressMultiplier);
        }
        return true;
    }

    @Override
    public void onDragEnd(float velocity) {
        if (mCurrentAnimation == null) {
            return;
        }
        boolean fling = mDetector.isFling(velocity);
        final boolean goingToEnd;
        // A blocked fling is treated as a slow release and falls back to the progress threshold.
        boolean blockedFling = fling && mFlingBlockCheck.isBlocked();
        if (blockedFling) {
            fling = false;
        }
        float progress = mCurrentAnimation.getProgressFraction();
        float interpolatedProgress = mCurrentAnimation.getInterpolatedProgress();
        if (fling) {
            // A fling completes the animation only when it goes the animation's way: negative
            // velocity is upward, so an upward fling completes a dismiss and a downward one
            // completes a launch.
            goingToEnd = (velocity < 0) == mCurrentAnimationIsGoingUp;
        } else {
            goingToEnd = interpolatedProgress > SUCCESS_TRANSITION_PROGRESS;
        }
        // The remaining path sets the duration: at progress 0.7, going to the end leaves 0.3 of
        // the path and going back leaves 0.7.
        long animationDuration = calculateDuration(velocity,
                goingToEnd ? (1 - progress) : progress);
        onTaskViewDragEnd(velocity, goingToEnd, animationDuration);
        // The end action gets -1 when no card is held, otherwise 0.
        mCurrentAnimation.setEndAction(() -> onCurrentAnimationEnd(goingToEnd,
                mTaskBeingDragged == null ? -1 : 0));
        mCurrentAnimation.getAnimationPlayer().setDuration(animationDuration);
        mCurrentAnimation.startWithVelocity(velocity, goingToEnd);
    }

    /**
     * Lets a subclass take over the end of a drag (its own settle animation and cleanup);
     * returns whether it did. The base plays the plain settle animation.
     */
    public boolean contineDragEnd(boolean goingToEnd, float velocity, long animationDuration,
            com.android.launcher3.touch.PagedOrientationHandler orientationHandler) {
        // The base handles every drag end itself.
        return false;
    }

    /** Called once the end of a drag has been handled and its settle animation started. */
    public void onDragEndDone(boolean goingToEnd) {
    }

    /** Called on release, before the settle animation plays. */
    protected void onTaskViewDragEnd(float velocity, boolean goingToEnd, long animationDuration) {
    }

    /** Called once the settle animation ended: the card was dismissed or launched, or not. */
    protected void onCurrentAnimationEnd(boolean wasSuccess, int taskId) {
        clearState();
    }

    /**
     * Resets the detector so it reports no drags until the next ACTION_DOWN sets its conditions
     * again.
     */
    protected void clearState() {
        mDetector.finishedScrolling();
        mDetector.setDetectableScrollConditions(0, false);
        mTaskBeingDragged = null;
        mCurrentAnimation = null;
    }
}
