/*
 * Runs a pending launch-cancel step: for type 0 it stops the animator set if it is still running,
 * shows the running task in recents again, and then clears the pending cancel step in
 * TaskViewUtils.
 */
package com.android.quickstep;

import android.animation.AnimatorSet;

import com.android.quickstep.views.RecentsView;

/**
 * Work TaskViewUtils posts for a running launch animation; type 0 cancels the launch.
 */
public class TaskViewUtilsRunnable implements Runnable {

    /** Cancels the launch animation and lets recents scroll again. */
    public static final int TYPE_CANCEL_LAUNCH = 0;

    private final int mType;
    private final AnimatorSet mAnimatorSet;
    private final RecentsView mRecentsView;

    public TaskViewUtilsRunnable(int type, AnimatorSet animatorSet, RecentsView recentsView) {
        mType = type;
        mAnimatorSet = animatorSet;
        mRecentsView = recentsView;
    }

    @Override
    public void run() {
        if (mType == TYPE_CANCEL_LAUNCH) {
            // Only a running set is cancelled, but the recents view is un-hidden either way. Any
            // type other than 0 does nothing.
            if (mAnimatorSet.isRunning()) {
                mAnimatorSet.cancel();
            }
            mRecentsView.setRunningTaskHidden(false);
            // Cleared last, after the view is restored, so TaskViewUtils stops holding this
            // runnable only once its work is done.
            TaskViewUtils.clearCancelLaunchTaskRunnable();
        }
    }
}
