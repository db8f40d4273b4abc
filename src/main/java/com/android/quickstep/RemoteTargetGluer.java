/*
 * Builds a fixed array of handles, each pairing its own task view simulator with its own transform
 * params, and then spreads remote animation targets over them. The array length is set once, at
 * construction: one for the single-app constructor, or the app target count (at least one) for the
 * targets constructor. assignTargets gives every handle the full target set and previews the first
 * app target. The split-screen variants give each handle a set holding one app window plus the
 * shared wallpapers and non-app targets. Every assign method returns the same array that
 * getRemoteTargetHandles returns, so callers that kept it see later assignments.
 */
package com.android.quickstep;

import android.content.Context;

import androidx.annotation.Nullable;

import com.android.quickstep.util.AnimatorControllerWithResistance;
import com.android.quickstep.util.TaskViewSimulator;
import com.android.quickstep.util.TransformParams;
import com.android.systemui.shared.system.RemoteAnimationTargetCompat;

/**
 * Pairs each app window of a remote animation with a task view simulator and transform params,
 * one handle per window (two in split screen).
 */
public class RemoteTargetGluer {

    /**
     * Never replaced after construction; the assign methods change the handles inside it and
     * return this same array.
     */
    private RemoteTargetHandle[] mRemoteTargetHandles;

    /** One handle for a single app. */
    public RemoteTargetGluer(Context context, BaseActivityInterface sizingStrategy) {
        this(context, sizingStrategy, 1);
    }

    /** One handle per app window of the targets, at least one. */
    public RemoteTargetGluer(Context context, BaseActivityInterface sizingStrategy,
            RemoteAnimationTargets targets) {
        // Math.max keeps one handle even when there are no app windows: zero apps gives length 1,
        // and two apps give length 2.
        this(context, sizingStrategy, Math.max(1, targets.apps.length));
        assignTargets(targets);
    }

    private RemoteTargetGluer(Context context, BaseActivityInterface sizingStrategy,
            int numHandles) {
        mRemoteTargetHandles = new RemoteTargetHandle[numHandles];
        for (int i = 0; i < numHandles; i++) {
            // No simulator or params object is shared between handles, so each window can be
            // transformed on its own.
            mRemoteTargetHandles[i] = new RemoteTargetHandle(
                    new TaskViewSimulator(context, sizingStrategy), new TransformParams());
        }
    }

    /** Gives every handle all the targets; the first app target drives the simulator. */
    public RemoteTargetHandle[] assignTargets(RemoteAnimationTargets targets) {
        for (RemoteTargetHandle handle : mRemoteTargetHandles) {
            handle.mTransformParams.setTargetSet(targets);
            // With no app target, the simulator keeps its earlier preview, while the transform
            // params still receive the new set.
            RemoteAnimationTargetCompat primary = targets.getFirstAppTarget();
            if (primary != null) {
                handle.mTaskViewSimulator.setPreview(primary);
            }
        }
        return mRemoteTargetHandles;
    }

    /**
     * Gives each handle the targets of one split-screen task, in the order of the app targets.
     */
    public RemoteTargetHandle[] assignTargetsForSplitScreen(android.content.Context context,
            RemoteAnimationTargets targets) {
        // Forwards to the form without a context.
        return assignTargetsForSplitScreen(targets);
    }

    public RemoteTargetHandle[] assignTargetsForSplitScreen(RemoteAnimationTargets targets) {
        // A single handle cannot be split, so it falls back to receiving all targets.
        if (mRemoteTargetHandles.length == 1) {
            return assignTargets(targets);
        }
        // Stops at the shorter array: with two handles and one app target, the second handle keeps
        // its earlier targets and preview.
        for (int i = 0; i < mRemoteTargetHandles.length && i < targets.apps.length; i++) {
            RemoteAnimationTargetCompat target = targets.apps[i];
            // The set carries only this handle's app window but shares the wallpapers, non-app
            // targets and mode, so each transform moves just one window.
            RemoteAnimationTargets taskTargets = new RemoteAnimationTargets(
                    new RemoteAnimationTargetCompat[] {target}, targets.wallpapers,
                    targets.nonApps, targets.targetMode);
            mRemoteTargetHandles[i].mTransformParams.setTargetSet(taskTargets);
            mRemoteTargetHandles[i].mTaskViewSimulator.setPreview(target);
        }
        return mRemoteTargetHandles;
    }

    /**
     * Gives each handle the target of the task at the same place in {@code taskIds} (the tasks of
     * a split pair in the card's order); a task without a target leaves its handle as it was.
     */
    public RemoteTargetHandle[] assignTargetsForSplitScreen(RemoteAnimationTargets targets,
            int[] taskIds) {
        if (mRemoteTargetHandles.length == 1) {
            return assignTargets(targets);
        }
        // Matches by task id rather than by position, so handle i follows taskIds[i] whatever
        // order the app targets arrive in; for example, taskIds {7, 3} with apps [3, 7] gives
        // handle 0 the target of task 7.
        for (int i = 0; i < mRemoteTargetHandles.length && i < taskIds.length; i++) {
            for (RemoteAnimationTargetCompat target : targets.apps) {
                if (target.taskId != taskIds[i]) {
                    continue;
                }
                mRemoteTargetHandles[i].mTransformParams.setTargetSet(new RemoteAnimationTargets(
                        new RemoteAnimationTargetCompat[] {target}, targets.wallpapers,
                        targets.nonApps, targets.targetMode));
                mRemoteTargetHandles[i].mTaskViewSimulator.setPreview(target);
                // Only the first app target with a matching id is used; later ones with the same
                // id are ignored.
                break;
            }
        }
        return mRemoteTargetHandles;
    }

    public RemoteTargetHandle[] getRemoteTargetHandles() {
        return mRemoteTargetHandles;
    }

    /**
     * The simulator and transform params of one app window, and the playback controller of its
     * animation.
     */
    public static class RemoteTargetHandle {

        /**
         * Final and set only by the constructor, so a handle keeps one simulator and one params
         * object for its whole life; the gluer changes what they hold but never swaps them.
         */
        private final TaskViewSimulator mTaskViewSimulator;
        private final TransformParams mTransformParams;
        /**
         * Null until a caller sets it, so readers must check it.
         */
        @Nullable
        private AnimatorControllerWithResistance mPlaybackController;

        public RemoteTargetHandle(TaskViewSimulator taskViewSimulator,
                TransformParams transformParams) {
            mTaskViewSimulator = taskViewSimulator;
            mTransformParams = transformParams;
        }

        public TaskViewSimulator getTaskViewSimulator() {
            return mTaskViewSimulator;
        }

        public TransformParams getTransformParams() {
            return mTransformParams;
        }

        @Nullable
        public AnimatorControllerWithResistance getPlaybackController() {
            return mPlaybackController;
        }

        public void setPlaybackController(
                @Nullable AnimatorControllerWithResistance playbackController) {
            mPlaybackController = playbackController;
        }
    }
}
