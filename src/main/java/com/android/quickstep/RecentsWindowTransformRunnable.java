/*
 * Each run applies every handle's task view simulator to that handle's transform params, so each
 * remote window follows its simulated task view. A run does nothing when the caller asked to skip
 * the simulator or when the targets have already been released, so surfaces are not transformed
 * after release.
 */
package com.android.quickstep;

import com.android.quickstep.util.SurfaceTransactionApplier;
import com.android.quickstep.util.TaskViewSimulator;
import com.android.quickstep.util.animation.MultiAnimatorSet;
import com.android.quickstep.views.RecentsView;
import com.android.quickstep.views.TaskView;

/**
 * Runs on each frame of a launch from recents: moves every app window to where its simulated
 * task view is.
 */
public class RecentsWindowTransformRunnable implements Runnable {

    private final MultiAnimatorSet mMultiAnimatorSet;
    private final RemoteAnimationTargets mTargets;
    private final SurfaceTransactionApplier mApplier;
    private final RemoteTargetGluer.RemoteTargetHandle[] mHandles;
    private final boolean mNeedSkipApplySimulator;
    private final TaskView mTaskView;
    private final TaskViewSimulator mTaskViewSimulator;
    private final RecentsView mRecentsView;
    private final boolean mIsContinuation;

    public RecentsWindowTransformRunnable(MultiAnimatorSet multiAnimatorSet,
            RemoteAnimationTargets targets, SurfaceTransactionApplier applier,
            RemoteTargetGluer.RemoteTargetHandle[] handles, boolean needSkipApplySimulator,
            TaskView taskView, TaskViewSimulator taskViewSimulator, RecentsView recentsView,
            boolean isContinuation) {
        mMultiAnimatorSet = multiAnimatorSet;
        mTargets = targets;
        mApplier = applier;
        mHandles = handles;
        mNeedSkipApplySimulator = needSkipApplySimulator;
        mTaskView = taskView;
        mTaskViewSimulator = taskViewSimulator;
        mRecentsView = recentsView;
        mIsContinuation = isContinuation;
    }

    @Override
    public void run() {
        // Checked on every run rather than once, because the targets may be released while frames
        // are still coming.
        if (mNeedSkipApplySimulator || mTargets.isReleased()) {
            return;
        }
        for (RemoteTargetGluer.RemoteTargetHandle handle : mHandles) {
            // Each handle has its own simulator and params, so with two handles the two windows
            // each follow their own simulated state.
            handle.getTaskViewSimulator().apply(handle.getTransformParams());
        }
    }
}
