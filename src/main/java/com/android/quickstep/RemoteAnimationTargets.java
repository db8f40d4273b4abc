/*
 * Sorts the app targets of one remote animation by mode and kind, once, in the constructor, into
 * arrays that stay fixed afterwards; null input arrays become empty ones. Lookups such as findTask
 * and getNavBarRemoteAnimationTarget walk those arrays. release frees the leash surfaces once and
 * sets the flag that other code checks before touching the targets, and its overload keeps the
 * leashes of reused tasks. getScene and filterMode read the scene from the extras bundle.
 */
package com.android.quickstep;

import android.view.SurfaceControl;

import androidx.annotation.Nullable;

import com.android.systemui.shared.system.RemoteAnimationTargetCompat;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The window targets of one remote animation, split into the apps that take part (those in the
 * target mode), panoramic apps, wallpapers and other windows.
 */
public class RemoteAnimationTargets {

    /**
     * Copy-on-write, so checks may be added from other threads; both release overloads empty it.
     */
    private final CopyOnWriteArrayList<Object> mReleaseChecks = new CopyOnWriteArrayList<>();

    /** The app targets that are not panoramic, in any mode. */
    public final RemoteAnimationTargetCompat[] unfilteredApps;
    /** Every app target as given, panoramic ones included. */
    public final RemoteAnimationTargetCompat[] allApps;
    /** The app targets in the target mode that are not panoramic. */
    public final RemoteAnimationTargetCompat[] apps;
    /** The panoramic app targets in the target mode. */
    public final RemoteAnimationTargetCompat[] panoramicApps;
    public final RemoteAnimationTargetCompat[] wallpapers;
    public final RemoteAnimationTargetCompat[] nonApps;
    public final int targetMode;
    /**
     * True when a non-panoramic app in the target mode has RecentsActivity as its top activity.
     */
    public final boolean hasRecents;
    /**
     * The only mutable public field; the constructor leaves it false.
     */
    public boolean isToSplitScreen;

    /**
     * Set by either release overload and never cleared.
     */
    private boolean mReleased = false;

    /** The shell transition the targets come from, and the extras it came with; may be null. */
    @Nullable
    public final android.window.TransitionInfo transitionInfo;
    @Nullable
    public final android.os.Bundle extras;

    public RemoteAnimationTargets(RemoteAnimationTargetCompat[] apps,
            RemoteAnimationTargetCompat[] wallpapers, RemoteAnimationTargetCompat[] nonApps,
            int targetMode) {
        this(apps, wallpapers, nonApps, targetMode, null, null);
    }

    public RemoteAnimationTargets(RemoteAnimationTargetCompat[] apps,
            RemoteAnimationTargetCompat[] wallpapers, RemoteAnimationTargetCompat[] nonApps,
            int targetMode, @Nullable android.window.TransitionInfo transitionInfo,
            @Nullable android.os.Bundle extras) {
        this.transitionInfo = transitionInfo;
        this.extras = extras;
        ArrayList<RemoteAnimationTargetCompat> unfiltered = new ArrayList<>();
        ArrayList<RemoteAnimationTargetCompat> filtered = new ArrayList<>();
        ArrayList<RemoteAnimationTargetCompat> panoramic = new ArrayList<>();
        boolean hasRecents = false;
        if (apps != null) {
            for (RemoteAnimationTargetCompat target : apps) {
                // Panoramic targets are checked first and never reach unfilteredApps or apps; they
                // go into panoramicApps only when in the target mode. For example, with A in the
                // target mode, B panoramic but not in it, and C neither: apps is [A],
                // unfilteredApps is [A, C], panoramicApps is empty, and allApps is [A, B, C].
                if (target.panoramicAppInfo.isValidPanoramicApp()) {
                    if (target.mode == targetMode) panoramic.add(target);
                    continue;
                }
                unfiltered.add(target);
                if (target.mode != targetMode) continue;
                filtered.add(target);
                // A null taskInfo or topActivity skips the check, and the class name must match
                // RecentsActivity exactly.
                if (target.taskInfo != null && target.taskInfo.topActivity != null
                        && RecentsActivity.class.getName().equals(
                                target.taskInfo.topActivity.getClassName())) {
                    hasRecents = true;
                }
            }
        }
        // allApps is the caller's array itself, so it keeps the given order and the panoramic
        // entries.
        this.allApps = apps != null ? apps : new RemoteAnimationTargetCompat[0];
        this.unfilteredApps = unfiltered.toArray(new RemoteAnimationTargetCompat[0]);
        this.apps = filtered.toArray(new RemoteAnimationTargetCompat[0]);
        this.panoramicApps = panoramic.toArray(new RemoteAnimationTargetCompat[0]);
        this.wallpapers = wallpapers != null ? wallpapers : new RemoteAnimationTargetCompat[0];
        this.nonApps = nonApps != null ? nonApps : new RemoteAnimationTargetCompat[0];
        this.targetMode = targetMode;
        this.hasRecents = hasRecents;
    }

    /** The scene the targets were made for, as their extras record it ("flag_key"). */
    public com.oplus.systemui.shared.system.RemoteScene getScene() {
        com.oplus.systemui.shared.system.RemoteScene[] scenes =
                com.oplus.systemui.shared.system.RemoteScene.values();
        // Missing extras or a missing key give -1, and any ordinal out of range falls back to
        // UNKNOWN. If the enum had 3 values, 0 to 2 would map to them, while 3 or -1 would give
        // UNKNOWN.
        int ordinal = extras == null ? -1 : extras.getInt("flag_key", -1);
        return ordinal >= 0 && ordinal < scenes.length
                ? scenes[ordinal] : com.oplus.systemui.shared.system.RemoteScene.UNKNOWN;
    }

    /**
     * Whether a target in {@code mode} takes part for {@code targetMode} in the scene: the modes
     * match, or a resident remote transition opens it.
     */
    public boolean filterMode(int mode, int targetMode,
            com.oplus.systemui.shared.system.RemoteScene scene) {
        // The opening mode passes only in the resident remote transition scene; every other case
        // passes only when mode equals targetMode.
        return mode == targetMode
                || (scene == com.oplus.systemui.shared.system.RemoteScene.RESIDENT_REMOTE_TRANSITION
                && mode == RemoteAnimationTargetCompat.MODE_OPENING);
    }

    /** The app target of the task, looked up among all apps, or null. */
    @Nullable
    public RemoteAnimationTargetCompat findTask(int taskId) {
        // Searches allApps, so panoramic tasks and tasks outside the target mode are found too; if
        // task ids repeat, the first match wins.
        for (RemoteAnimationTargetCompat target : allApps) {
            if (target.taskId == taskId) {
                return target;
            }
        }
        return null;
    }

    @Nullable
    public RemoteAnimationTargetCompat getFirstAppTarget() {
        return apps.length > 0 ? apps[0] : null;
    }

    public int getFirstAppTargetTaskId() {
        RemoteAnimationTargetCompat target = getFirstAppTarget();
        // -1 means apps is empty.
        return target == null ? -1 : target.taskId;
    }

    /** The navigation bar window among the other targets, or null. */
    @Nullable
    public RemoteAnimationTargetCompat getNavBarRemoteAnimationTarget() {
        for (RemoteAnimationTargetCompat target : nonApps) {
            if (target.windowType == android.view.WindowManager.LayoutParams.TYPE_NAVIGATION_BAR) {
                return target;
            }
        }
        return null;
    }

    public boolean hasTargets() {
        // Counts every app target, including panoramic ones and ones outside the target mode, so
        // this can be true while apps is empty.
        return allApps.length != 0;
    }

    public boolean isReleased() {
        return mReleased;
    }

    /** Keeps the surfaces until the check is released; see {@link #release()}. */
    public void addReleaseCheck(Object check) {
        mReleaseChecks.add(check);
    }

    /** Releases the surfaces of every target; later calls do nothing. */
    public void release() {
        // The early return stops a second call from releasing the leashes again.
        if (mReleased) {
            return;
        }
        mReleased = true;
        mReleaseChecks.clear();
        releaseAll(allApps);
        releaseAll(wallpapers);
        releaseAll(nonApps);
    }

    /**
     * Releases the targets, but keeps the app leashes of the tasks in {@code reusedTaskIds}: a
     * later transition took them over.
     */
    public void release(java.util.Set<Integer> reusedTaskIds) {
        if (mReleased) {
            return;
        }
        mReleased = true;
        mReleaseChecks.clear();
        for (RemoteAnimationTargetCompat target : allApps) {
            // Leashes of reused tasks are left alive, and every other app leash, panoramic ones
            // included, is released. With reusedTaskIds {5} and apps for tasks 5 and 7, only task
            // 7's leash is released.
            if (target.leash != null && !reusedTaskIds.contains(target.taskId)) {
                target.leash.release();
            }
        }
        releaseAll(wallpapers);
        releaseAll(nonApps);
    }

    private static void releaseAll(RemoteAnimationTargetCompat[] targets) {
        // Targets with a null leash are skipped, and the loop goes on to the rest.
        for (RemoteAnimationTargetCompat target : targets) {
            SurfaceControl leash = target.leash;
            if (leash != null) {
                leash.release();
            }
        }
    }
}
