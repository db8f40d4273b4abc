package com.android.launcher3.anim;

import android.animation.Animator;

/**
 * Listener for non-cancelled animations; it carries the animation id of the animation it listens
 * to and hears when an asynchronous animation has really ended
 */
public abstract class AnimationSuccessListener
        extends com.android.quickstep.util.animation.ActualEndAnimListener {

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

    /** When an asynchronous animation has really ended, after its last frame; nothing by default. */
    @Override
    public void onAnimActualEnd(Animator animation) {
    }
}
