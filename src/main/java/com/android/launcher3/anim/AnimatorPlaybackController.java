/*
 * Drives an AnimatorSet by progress instead of by its own clock. The constructor collects every
 * leaf animator of the set, and setPlayFraction seeks each of them to that progress times the
 * duration. A linear ValueAnimator, the player, moves the progress toward 0 or 1 and feeds each
 * frame back into setPlayFraction. When the player ends on 0 or 1 without a cancel, the set's
 * listeners get onAnimationEnd and the end action runs. The set itself is never started here, so
 * its listeners hear start, cancel and end only through the dispatchOn methods.
 */
package com.android.launcher3.anim;

import android.content.Context;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.function.Consumer;

/**
 * Plays an animator set by hand: its progress follows {@link #setPlayFraction(float)} (a gesture),
 * and {@link #getAnimationPlayer()} plays the rest of it.
 */
public class AnimatorPlaybackController implements ValueAnimator.AnimatorUpdateListener {

    /** Wraps the animator set, played over {@code duration}. */
    public static AnimatorPlaybackController wrap(AnimatorSet anim, long duration) {
        return new AnimatorPlaybackController(anim, duration);
    }

    private final AnimatorSet mAnim;
    private final long mDuration;
    private final ValueAnimator mAnimationPlayer;
    /**
     * Leaf animators only, nested sets excluded, gathered once in the constructor; animators added
     * to the set later are not seeked.
     */
    private final ArrayList<Animator> mChildAnimations = new ArrayList<>();
    private float mCurrentFraction;
    private Runnable mEndAction;
    /**
     * Set when the wrapped set is cancelled, dispatchOnCancel included; while true,
     * setPlayFraction only records the progress.
     */
    private boolean mTargetCancelled = false;
    private Runnable mOnCancelRunnable;

    public AnimatorPlaybackController(AnimatorSet anim, long duration) {
        mAnim = anim;
        mDuration = duration;
        mAnimationPlayer = ValueAnimator.ofFloat(0, 1);
        // Linear, so the player's value is the raw progress; each child still applies its own
        // interpolator when seeked.
        mAnimationPlayer.setInterpolator(new LinearInterpolator());
        mAnimationPlayer.addListener(new OnAnimationEndDispatcher());
        mAnimationPlayer.addUpdateListener(this);
        // This listener belongs to the wrapped set, so the dispatchOn methods call it too.
        // dispatchOnCancel freezes seeking and runs the cancel runnable once; dispatchOnStart or
        // dispatchOnEnd unfreeze it.
        mAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                mTargetCancelled = true;
                if (mOnCancelRunnable != null) {
                    mOnCancelRunnable.run();
                    mOnCancelRunnable = null;
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mTargetCancelled = false;
                mOnCancelRunnable = null;
            }

            @Override
            public void onAnimationStart(Animator animation) {
                mTargetCancelled = false;
            }
        });
        // The set itself is passed first but skipped as a set; only its non-set descendants are
        // kept.
        callAnimatorCommandRecursively(mAnim, a -> {
            if (!(a instanceof AnimatorSet)) {
                mChildAnimations.add(a);
            }
        });
    }

    /** Scales the player's duration; 0 makes it finish at once. */
    public void overrideDurationScale(float durationScale) {
        mAnimationPlayer.overrideDurationScale(durationScale);
    }

    public AnimatorSet getTarget() {
        return mAnim;
    }

    public long getDuration() {
        return mDuration;
    }

    public TimeInterpolator getInterpolator() {
        return mAnim.getInterpolator() != null ? mAnim.getInterpolator()
                : new LinearInterpolator();
    }

    /** Starts the animation from the current progress to the end. */
    public void start() {
        mAnimationPlayer.setFloatValues(mCurrentFraction, 1);
        // The remaining share of the duration: from progress 0.4 with a duration of 300 ms, the
        // player runs 0.4 to 1 over 180 ms.
        mAnimationPlayer.setDuration(clampDuration(1 - mCurrentFraction));
        mAnimationPlayer.start();
    }

    /** Plays the animation back from the current progress to the start. */
    public void reverse() {
        mAnimationPlayer.setFloatValues(mCurrentFraction, 0);
        // From progress 0.4 with 300 ms, going back to 0 takes 120 ms.
        mAnimationPlayer.setDuration(clampDuration(mCurrentFraction));
        mAnimationPlayer.start();
    }

    public void startWithVelocity(float velocity, boolean goingToEnd) {
        if (goingToEnd) {
            start();
        } else {
            reverse();
        }
    }

    /**
     * Plays from the current progress to the end (or back to the start) over the given duration;
     * the fling velocity and distance of the callers only pick that duration.
     */
    public void startWithVelocity(Context context, boolean goingToEnd, float velocity,
            float animationDistance, long animationDuration) {
        // Unlike start and reverse, the duration is the caller's, not derived from the remaining
        // progress.
        mAnimationPlayer.setFloatValues(mCurrentFraction, goingToEnd ? 1 : 0);
        mAnimationPlayer.setDuration(animationDuration);
        mAnimationPlayer.start();
    }

    /** Pauses the player, keeping the current progress. */
    public void pause() {
        // Cancel makes the dispatcher treat the end as cancelled, so no end is dispatched and the
        // progress stays where the last frame left it.
        mAnimationPlayer.cancel();
    }

    /** Ends the animation at once when it is nearly done (its last frame or so). */
    public void forceFinishIfCloseToEnd() {
        // The player's own fraction covers only its current run: reversing from 0.8, a fraction of
        // 0.96 means progress of about 0.03.
        if (mAnimationPlayer.isRunning() && mAnimationPlayer.getAnimatedFraction() > 0.95f) {
            // Finish the animation
            mAnimationPlayer.end();
        }
    }

    /** Ends the animation at once if it is still running. */
    public void forceFinishIfNeed() {
        if (mAnimationPlayer.isRunning()) {
            // end() jumps the player to its target value, so the last update sets progress to
            // exactly 0 or 1 and the end dispatch runs.
            mAnimationPlayer.end();
        }
    }

    public ValueAnimator getAnimationPlayer() {
        return mAnimationPlayer;
    }

    /** Sets the progress of the animation, 0 being its start and 1 its end. */
    public void setPlayFraction(float fraction) {
        mCurrentFraction = fraction;
        // Any seek counts as playing on, which clears the flag set by dispatchOnStart.
        mDispatchStartPending = false;
        if (mTargetCancelled) {
            return;
        }
        // In milliseconds, capped by each child's duration: with 300 ms and fraction 0.5, a 400 ms
        // child is seeked to 150 ms and a 100 ms child to 100 ms, its end.
        long playPos = clampDuration(fraction);
        for (Animator anim : mChildAnimations) {
            if (anim instanceof ValueAnimator) {
                ((ValueAnimator) anim).setCurrentPlayTime(
                        Math.min(playPos, ((ValueAnimator) anim).getDuration()));
            }
        }
    }

    /** Puts the properties every child animation sets back to their start values. */
    public void resetPropertySetters() {
        for (Animator anim : mChildAnimations) {
            // ObjectAnimators are ValueAnimators, so animated properties return to their start
            // values too.
            if (anim instanceof ValueAnimator) {
                ((ValueAnimator) anim).setCurrentFraction(0);
            }
        }
    }

    public float getProgressFraction() {
        return mCurrentFraction;
    }

    public float getInterpolatedProgress() {
        return getInterpolator().getInterpolation(mCurrentFraction);
    }

    public void setOnCancelRunnable(Runnable runnable) {
        mOnCancelRunnable = runnable;
    }

    public void setEndAction(Runnable runnable) {
        mEndAction = runnable;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        setPlayFraction((float) valueAnimator.getAnimatedValue());
    }

    protected long clampDuration(float fraction) {
        float playPos = mDuration * fraction;
        // Zero or negative fractions give 0; above 1 the product is capped, so 1.2 with 300 ms
        // gives 300.
        if (playPos <= 0) {
            return 0;
        } else {
            return Math.min((long) playPos, mDuration);
        }
    }

    /** Set once the start is told to the listeners, until the animation is first played on. */
    private boolean mDispatchStartPending;

    /** Whether the start was told but nothing has been played yet. */
    public boolean isIsDispatchStartPending() {
        return mDispatchStartPending;
    }

    /** Tells the listeners of the wrapped animation that it starts. */
    public AnimatorPlaybackController dispatchOnStart() {
        mDispatchStartPending = true;
        callListenerCommandRecursively(mAnim, (l, a) -> l.onAnimationStart(a));
        return this;
    }

    public AnimatorPlaybackController dispatchOnCancel() {
        callListenerCommandRecursively(mAnim, (l, a) -> l.onAnimationCancel(a));
        return this;
    }

    public AnimatorPlaybackController dispatchOnEnd() {
        callListenerCommandRecursively(mAnim, (l, a) -> l.onAnimationEnd(a));
        return this;
    }

    public void dispatchSetInterpolator(TimeInterpolator interpolator) {
        // Reaches the wrapped set and nested sets too, so getInterpolator then returns this
        // interpolator.
        callAnimatorCommandRecursively(mAnim, a -> a.setInterpolator(interpolator));
    }

    private static void callListenerCommandRecursively(Animator anim,
            java.util.function.BiConsumer<Animator.AnimatorListener, Animator> command) {
        callAnimatorCommandRecursively(anim, a -> {
            ArrayList<Animator.AnimatorListener> listeners = a.getListeners();
            if (listeners != null) {
                // Iterates a copy, so a listener can add or remove listeners while it is being
                // called.
                for (Animator.AnimatorListener l : new ArrayList<>(listeners)) {
                    command.accept(l, a);
                }
            }
        });
    }

    /** Runs the command on every animation below the target set, nested sets included. */
    public void iterateAllChildAnim(Consumer<Animator> command) {
        // Unlike callAnimatorCommandRecursively on the target, the target set itself is not passed
        // to the command.
        for (Animator child : getTarget().getChildAnimations()) {
            callAnimatorCommandRecursively(child, command);
        }
    }

    /** Runs the command on the animator and, for a set, on each of its children. */
    public static void callAnimatorCommandRecursively(Animator anim, Consumer<Animator> command) {
        command.accept(anim);
        if (anim instanceof AnimatorSet) {
            for (Animator child : ((AnimatorSet) anim).getChildAnimations()) {
                callAnimatorCommandRecursively(child, command);
            }
        }
    }

    private class OnAnimationEndDispatcher extends AnimationSuccessListener {

        @Override
        public void onAnimationStart(Animator animation) {
            // The same reset as the parent's, so a pause followed by a new start can end cleanly.
            mCancelled = false;
        }

        @Override
        public void onAnimationSuccess(Animator animator) {
            // Dispatch the end only when the animation reached one of its ends
            if (mCurrentFraction == 1 || mCurrentFraction == 0) {
                // Tells the set's listeners first, which through the constructor's listener also
                // clears mTargetCancelled and the cancel runnable, then runs the end action.
                dispatchOnEnd();
                if (mEndAction != null) {
                    mEndAction.run();
                }
            }
        }
    }
}
