/*
 * Holds one PendingAnimation given at construction, and each run hands that same object to
 * StackLaunchWindowAnimListener.endAnimatorSet, which does the ending.
 */
package com.android.quickstep;

import com.android.launcher3.anim.PendingAnimation;

/**
 * Ends the animator set of a stack-layout launch animation.
 */
public class EndAnimatorSetRunnable implements EndLaunchTaskRunnable {

    private final PendingAnimation mPendingAnimation;

    public EndAnimatorSetRunnable(PendingAnimation pendingAnimation) {
        mPendingAnimation = pendingAnimation;
    }

    @Override
    public void run() {
        StackLaunchWindowAnimListener.endAnimatorSet(mPendingAnimation);
    }
}
