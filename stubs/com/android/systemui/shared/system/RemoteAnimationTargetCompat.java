// Stand-in for the system UI shared library's RemoteAnimationTargetCompat: a window that a remote
// animation moves, with the parameters of a broken-off reverse animation.
package com.android.systemui.shared.system;

import android.app.ActivityManager;
import android.app.WindowConfiguration;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.ArrayMap;
import android.view.RemoteAnimationTarget;
import android.view.SurfaceControl;
import android.window.TransitionInfo;

import com.android.wm.shell.shared.TransitionUtil;
import com.oplus.systemui.shared.system.TransitionInfoCompat;

import java.util.ArrayList;
import java.util.function.Predicate;

import com.oplus.systemui.shared.panoramic.PanoramicAppInfo;

/**
 * Holds one animated window's mutable state for launcher animations. The framework-target
 * constructor copies mode, leash, bounds and window configuration; it takes fresh Point and Rect
 * copies and keeps the empty defaults when a bound is null. The mode-changing copy constructor
 * carries the extra transition fields as well. BreakParam records the frame where an interrupted
 * animation stopped and writes it to a task leash through the caller's transaction. The static
 * wrap methods turn transition changes into framework targets and put each change's leash under a
 * container leash that leashMap reuses across calls.
 */
public class RemoteAnimationTargetCompat {
    public static final int MODE_OPENING = 0;
    public static final int MODE_CLOSING = 1;
    public static final int MODE_CHANGING = 2;
    /** Whether the running remote animation was interrupted by the next one. */
    public static boolean sInterruptScene;

    public int mode;
    public int taskId;
    public SurfaceControl leash;
    public ActivityManager.RunningTaskInfo taskInfo;
    public boolean isTranslucent;
    /** The leash of the task, and the app leash the client-side animation moves; may be null. */
    public SurfaceControl taskLeash;
    public SurfaceControl appLeashForClientOpt;
    /** The transition the target belongs to, -1 when unknown. */
    public int transitionId = -1;
    /** The task the transition was requested for, -1 when unknown. */
    public int requestTransitionTaskId = -1;
    public boolean isFlexibleWindow;
    /** The activity type of the window (standard, home, recents...). */
    public int activityType;
    /** The window type of the target (an app window, the dock divider...). */
    public int windowType;
    public Rect clipRect;
    public int prefixOrderIndex;
    /** Where the window sits in its parent, its bounds there and on the screen. */
    public Point position = new Point();
    public Rect localBounds;
    public Rect sourceContainerBounds = new Rect();
    public Rect screenSpaceBounds = new Rect();
    public Rect startScreenSpaceBounds = new Rect();
    public boolean isNotInRecents;
    public WindowConfiguration windowConfiguration = new WindowConfiguration();
    /** The framework's extension of the target, read by reflection. */
    public Object mExt;
    public final PanoramicAppInfo panoramicAppInfo = new PanoramicAppInfo();
    /** Set on the full-screen window that disappears while panoramic tasks reverse. */
    public boolean isDisappearedFullScreenWindow;
    public Rect flexibleTargetBounds;
    public boolean launchToFlexibleState;
    /** The view the app was launched from, when it started from the assist screen. */
    public SurfaceControl viewLeash;
    public Point viewLocation;
    public String launchPkg;
    public boolean startFromAssistScreen;
    /** Whether the app may go to picture-in-picture, as the framework's target gives it. */
    public boolean allowEnterPip;
    /** Whether the layer of {@link #taskLeash} was put back. */
    public boolean mTaskLayerRestored;
    /** Whether the transition leash was put back after a client animation moved the app leash. */
    public boolean mTranLeashRestored;
    /** Transition facts the framework's target extension reports; none are known here. */
    public int taskIdStartFromRecents = -1;
    /** The task whose surface was reparented onto this target's leash, -1 when none. */
    public int mergedTaskId = -1;
    public boolean isTaskRestartBecauseRemovedInRecents;

    public RemoteAnimationTargetCompat() {
    }

    /** The compat target of the framework's target: the same window, task, bounds and mode. */
    public RemoteAnimationTargetCompat(RemoteAnimationTarget target) {
        taskId = target.taskId;
        mode = target.mode;
        leash = target.leash;
        isTranslucent = target.isTranslucent;
        clipRect = target.clipRect;
        prefixOrderIndex = target.prefixOrderIndex;
        position = target.position == null ? new Point() : new Point(target.position);
        localBounds = target.localBounds == null ? null : new Rect(target.localBounds);
        if (target.sourceContainerBounds != null) {
            sourceContainerBounds = new Rect(target.sourceContainerBounds);
        }
        if (target.screenSpaceBounds != null) {
            screenSpaceBounds = new Rect(target.screenSpaceBounds);
        }
        if (target.startBounds != null) {
            startScreenSpaceBounds = new Rect(target.startBounds);
        }
        isNotInRecents = target.isNotInRecents;
        if (target.windowConfiguration != null) {
            windowConfiguration = target.windowConfiguration;
            activityType = target.windowConfiguration.getActivityType();
        }
        taskInfo = target.taskInfo;
        allowEnterPip = target.allowEnterPip;
        windowType = target.windowType;
    }

    /** The compat targets of the framework's targets, in their order. */
    public static RemoteAnimationTargetCompat[] wrap(RemoteAnimationTarget[] targets) {
        if (targets == null) {
            return new RemoteAnimationTargetCompat[0];
        }
        RemoteAnimationTargetCompat[] out = new RemoteAnimationTargetCompat[targets.length];
        for (int i = 0; i < targets.length; i++) {
            out[i] = new RemoteAnimationTargetCompat(targets[i]);
        }
        return out;
    }

    /**
     * {@link #wrap(RemoteAnimationTarget[])} as the framework's wrapper is called for an app
     * animation (whether it closes apps, whether a client-side proxy moves them, the transaction
     * of the transition): this stand-in makes the same targets for every case.
     */
    public static RemoteAnimationTargetCompat[] wrap(RemoteAnimationTarget[] targets,
            boolean closing, boolean withClientProxy, SurfaceControl.Transaction t) {
        return wrap(targets);
    }

    /** The compat target of the framework's target, as {@link #wrap} makes them. */
    public RemoteAnimationTargetCompat(RemoteAnimationTarget target, boolean closing,
            boolean withClientProxy, SurfaceControl.Transaction t) {
        this(target);
    }

    /** A copy of [other] that plays the animation of [newMode]. */
    public RemoteAnimationTargetCompat(RemoteAnimationTargetCompat other, int newMode) {
        mode = newMode;
        taskId = other.taskId;
        leash = other.leash;
        taskInfo = other.taskInfo;
        isTranslucent = other.isTranslucent;
        activityType = other.activityType;
        taskLeash = other.taskLeash;
        appLeashForClientOpt = other.appLeashForClientOpt;
        transitionId = other.transitionId;
        requestTransitionTaskId = other.requestTransitionTaskId;
        isFlexibleWindow = other.isFlexibleWindow;
        clipRect = other.clipRect;
        prefixOrderIndex = other.prefixOrderIndex;
        position = new Point(other.position);
        localBounds = other.localBounds == null ? null : new Rect(other.localBounds);
        sourceContainerBounds = new Rect(other.sourceContainerBounds);
        screenSpaceBounds = new Rect(other.screenSpaceBounds);
        startScreenSpaceBounds = new Rect(other.startScreenSpaceBounds);
        isNotInRecents = other.isNotInRecents;
        mergedTaskId = other.mergedTaskId;
        isDisappearedFullScreenWindow = other.isDisappearedFullScreenWindow;
        windowConfiguration = other.windowConfiguration;
        mExt = other.mExt;
        flexibleTargetBounds = other.flexibleTargetBounds;
        launchToFlexibleState = other.launchToFlexibleState;
        viewLeash = other.viewLeash;
        viewLocation = other.viewLocation;
        launchPkg = other.launchPkg;
        startFromAssistScreen = other.startFromAssistScreen;
    }

    /** Where an interrupted animation stopped, handed to the animation that takes over. */
    public static class BreakParam {
        public float x;
        public float y;
        public float scale = 1f;
        public float radius;
        public float alpha = 1f;
        public final RectF nextFrameRectF = new RectF();
        public boolean remoteFinish;
        public boolean noNeedInterrupt;
        public boolean needForBidUpdate;

        public void clear() {
            x = 0f;
            y = 0f;
            scale = 1f;
            radius = 0f;
            alpha = 1f;
            nextFrameRectF.setEmpty();
            remoteFinish = false;
            noNeedInterrupt = false;
            needForBidUpdate = false;
            clipRect.setEmpty();
            windowRadiusWeight = 0f;
            windowCornerVersion = 0;
        }

        /** The window crop of the interrupted frame. */
        public final android.graphics.Rect clipRect = new android.graphics.Rect();
        public float windowRadiusWeight;
        public int windowCornerVersion;

        /** Records the frame the interrupted animation had reached. */
        public void updateBreakParam(float x, float y, float scale, float radius, float alpha,
                android.graphics.Rect clip, float windowRadiusWeight, int windowCornerVersion) {
            this.x = x;
            this.y = y;
            this.scale = scale;
            this.radius = radius;
            this.alpha = alpha;
            if (clip == null) {
                clipRect.setEmpty();
            } else {
                clipRect.set(clip);
            }
            this.windowRadiusWeight = windowRadiusWeight;
            this.windowCornerVersion = windowCornerVersion;
        }

        /** An app launched from home fades in from nothing. */
        public void initAlphaForAppLaunch() {
            alpha = 0f;
        }

        /** Puts the task leash back at its own place, untransformed. */
        public void restoreTaskLeash(SurfaceControl leash, SurfaceControl.Transaction t) {
            if (leash == null || !leash.isValid()) {
                return;
            }
            t.setPosition(leash, 0f, 0f);
            t.setScale(leash, 1f, 1f);
            t.setCornerRadius(leash, 0f);
            t.setAlpha(leash, 1f);
        }

        /** Puts the task leash where the interrupted animation left it. */
        public void applyToTaskLeashForBreak(SurfaceControl leash, SurfaceControl.Transaction t) {
            if (leash == null || !leash.isValid()) {
                return;
            }
            t.setPosition(leash, x, y);
            t.setScale(leash, scale, scale);
            t.setCornerRadius(leash, radius);
            t.setAlpha(leash, alpha);
        }
    }

    /** The app targets of the transition, their leashes put under new transition leashes. */
    public static RemoteAnimationTarget[] wrapApps(TransitionInfo info,
            SurfaceControl.Transaction t, android.os.IBinder token) {
        return wrap(info, t, new ArrayMap<>(), new TransitionUtil.LeafTaskFilter());
    }

    public static RemoteAnimationTarget[] wrapApps(TransitionInfoCompat info,
            SurfaceControl.Transaction t, ArrayMap<SurfaceControl, SurfaceControl> leashMap) {
        return wrap(info.getInfo(), t, leashMap, new TransitionUtil.LeafTaskFilter());
    }

    public static RemoteAnimationTarget[] wrapNonApps(TransitionInfoCompat info, boolean wallpapers,
            SurfaceControl.Transaction t, ArrayMap<SurfaceControl, SurfaceControl> leashMap) {
        return wrap(info.getInfo(), t, leashMap, change -> wallpapers
                ? TransitionUtil.isWallpaper(change) : TransitionUtil.isNonApp(change));
    }

    /** One target a change that passes the filter, its leash put under a new transition leash. */
    private static RemoteAnimationTarget[] wrap(TransitionInfo info, SurfaceControl.Transaction t,
            ArrayMap<SurfaceControl, SurfaceControl> leashMap, Predicate<TransitionInfo.Change> filter) {
        final ArrayList<RemoteAnimationTarget> out = new ArrayList<>();
        final int count = info.getChanges().size();
        for (int i = 0; i < count; i++) {
            final TransitionInfo.Change change = info.getChanges().get(i);
            if (TransitionUtil.isOrderOnly(change) || !filter.test(change)) {
                continue;
            }
            SurfaceControl leash = leashMap.get(change.getLeash());
            if (leash == null) {
                // Here the new leash is only parented under the root and given layer count - i, so
                // the first change sits on top. The shell's own TransitionUtil.createLeash also
                // positions and crops the leash and sets its layer by mode.
                leash = new SurfaceControl.Builder().setName(change.getLeash() + "_transition-leash")
                        .setContainerLayer().setHidden(false)
                        .setParent(info.getRoot(TransitionUtil.rootIndexFor(change, info)).getLeash())
                        .build();
                t.reparent(change.getLeash(), leash);
                t.setLayer(leash, count - i);
                leashMap.put(change.getLeash(), leash);
            }
            final ActivityManager.RunningTaskInfo taskInfo = change.getTaskInfo();
            final int mode = TransitionUtil.isOpeningMode(change.getMode()) ? MODE_OPENING
                    : TransitionUtil.isClosingMode(change.getMode()) ? MODE_CLOSING : MODE_CHANGING;
            final Rect bounds = new Rect(change.getEndAbsBounds());
            out.add(new RemoteAnimationTarget(taskInfo != null ? taskInfo.taskId : -1, mode, leash,
                    (change.getFlags() & TransitionInfo.FLAG_TRANSLUCENT) != 0, null, new Rect(),
                    count - i, new Point(change.getEndRelOffset()), new Rect(0, 0, bounds.width(),
                    bounds.height()), bounds, taskInfo != null
                    ? taskInfo.configuration.windowConfiguration : new WindowConfiguration(),
                    false, null, new Rect(change.getStartAbsBounds()), taskInfo, false));
        }
        return out.toArray(new RemoteAnimationTarget[0]);
    }

    /**
     * Puts the client's icon surface on the transition leash of this target's task (see
     * {@link com.oplus.systemui.shared.system.LeashManager#setupClientIconLeash}); the returned
     * transaction is not applied yet.
     */
    public SurfaceControl.Transaction setupClientIconLeash(SurfaceControl icon, boolean openAnim,
            Rect position, boolean binderToClient) {
        return com.oplus.systemui.shared.system.LeashManager.setupClientIconLeash(icon, openAnim,
                position, taskLeash, binderToClient);
    }

    /** Releases this target's reference to its leash. */
    public void release() {
        if (leash != null) {
            leash.release();
        }
    }

    /** Applies a change to the target's surfaces; here it runs on the calling thread. */
    public void updateSurfaceAsync(Runnable update) {
        update.run();
    }
}
