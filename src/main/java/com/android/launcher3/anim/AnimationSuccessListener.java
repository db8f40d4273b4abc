/*
 * Separates a finished animation from a cancelled one. mCancelled is cleared on each start and set
 * on cancel, and a cancel is followed by an end callback, so onAnimationEnd forwards to
 * onAnimationSuccess only when no cancel came since the last start.
 */
package com.android.launcher3.anim;

import android.animation.Animator;

/**
 * Listener for non-cancelled animations; it carries the animation id of the animation it listens
 * to, and can hear when an asynchronous animation has really ended
 */
public abstract class AnimationSuccessListener extends NullableAnimatorListenerAdapter {

    /**
     * Read by subclasses; it stays true after a cancel until the next start.
     */
    protected boolean mCancelled = false;

    @Override
    public void onAnimationStart(Animator animation) {
        mCancelled = false;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        mCancelled = true;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (!mCancelled) {
            onAnimationSuccess(animation);
        }
    }

    public abstract void onAnimationSuccess(Animator animator);

    /**
     * When an asynchronous animation has really ended, after its last frame; nothing by default.
     * The animator carries no nullability annotation: overrides take it as nullable or not.
     */
    public void onAnimActualEnd(Animator animation) {
    }
}
