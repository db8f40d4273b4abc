/*
 * A single process-wide instance that the shell transition code calls at fixed hook points:
 * transition start, merge, finish and abort, plus rotation, recents and back navigation. Almost
 * every call is forwarded to controllers that init builds: a continuous-transition controller, an
 * animation controller, rotation and fold-switch controllers, sub-display and compat-mode helpers,
 * and flexible task and window handlers. The shared Transitions instance must be set through
 * setTransitions before init, because init registers extra handlers on it and passes it to several
 * controllers. A few hooks hold their own logic: picking a transition animation by a fixed
 * priority chain, deciding when default transitions or finish syncs are skipped, building rotation
 * animators that remove themselves from the caller's list when done, and releasing leashes. The
 * class also finds this process's garbage-collector thread through /proc, so its priority can be
 * raised during a transition and restored afterwards.
 */
package com.android.wm.shell.transition;

import static android.app.WindowConfiguration.WINDOWING_MODE_FULLSCREEN;
import static android.view.Display.DEFAULT_DISPLAY;
import static android.view.WindowManager.LayoutParams.ROTATION_ANIMATION_SEAMLESS;
import static android.view.WindowManager.TRANSIT_CHANGE;
import static android.view.WindowManager.TRANSIT_FIRST_CUSTOM;
import static android.view.WindowManager.TRANSIT_OPEN;
import static android.view.WindowManager.TRANSIT_TO_FRONT;
import static android.window.TransitionInfo.FLAG_IS_DISPLAY;
import static android.window.TransitionInfo.FLAG_IS_WALLPAPER;
import static android.window.TransitionInfo.FLAG_TRANSLUCENT;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Process;
import android.os.SystemProperties;
import android.util.ArrayMap;
import android.view.RemoteAnimationTarget;
import android.view.Surface;
import android.view.SurfaceControl;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.window.BackAnimationAdapter;
import android.window.BackNavigationInfo;
import android.window.RemoteTransition;
import android.window.TransitionInfo;
import android.window.TransitionInfo.AnimationOptions;
import android.window.TransitionInfo.Change;
import android.window.WindowContainerToken;
import android.window.WindowContainerTransaction;
import android.window.WindowOrganizer;

import com.android.wm.shell.ShellTaskOrganizer;
import com.android.wm.shell.activityembedding.OplusEmbedReflectionUtils;
import com.android.wm.shell.back.BackAnimationController;
import com.android.wm.shell.common.DisplayController;
import com.android.wm.shell.common.ShellExecutor;
import com.android.wm.shell.flexibletask.FlexibleTaskTransitionHandler;
import com.android.wm.shell.flexiblewindow.FlexibleWindowTransitionHandler;
import com.android.wm.shell.putt.OnePuttTransitionHandler;
import com.android.wm.shell.recents.RecentsTransitionHandler;
import com.android.wm.shell.shared.TransactionPool;
import com.android.wm.shell.shared.TransitionUtil;
import com.android.wm.shell.splitscreen.SplitScreenController;
import com.android.wm.shell.startingsurface.OplusShellStartingWindowUtils;
import com.android.wm.shell.windowdecor.FullscreenTaskWindowDecorController;
import com.google.android.collect.Sets;
import com.oplus.flexibleactivity.FlexibleActivityTransitionHandler;
import com.oplus.flexiblewindow.FlexibleWindowManager;
import com.oplus.foldswitch.OplusFoldingSwitchAnimationController;
import com.oplus.splitscreen.SplitToggleHelper;
import com.oplus.transition.FlexibleSubDisplayTransition;
import com.oplus.transition.OplusAnimationController;
import com.oplus.transition.OplusCompatModeAnimationController;
import com.oplus.transition.OplusRotationAnimationController;
import com.oplus.transition.OplusShellLightOSTransition;
import com.oplus.transition.OplusTransitionReflectionHelper;
import com.oplus.transition.SharedReflectionHelper;
import com.oplus.transition.ShellContinuousTransitionController;
import com.oplus.transition.ShellContinuousTransitionUtils;
import com.oplus.transition.SpringSlideAnimationController;
import com.oplus.view.inputmethod.OplusInputMethodManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class AdaptiveSmoothShellAnimManager {
    static final int DELAY_RELEASE_TIME = 1000;
    /**
     * Event code that notifyLauncherStateChange acts on. Every other code it receives is ignored.
     */
    private static final int EVENT_LAUNCHER_CAN_CANCEL_ANIMATION = 100;
    private static final String FEATURE_TABLET = "oplus.hardware.type.tablet";
    /**
     * Bit 30 (value 1073741824) in a change's flags. releaseSurfaces releases the leash of any
     * change that carries it, subject to its other conditions.
     */
    private static final int FLAG_TRANSITION_FINISH_RELEASE = 1 << 30; // for change.hasFlags
    /**
     * Priority that setGcThreadPriority gives the GC thread. For Process.setThreadPriority, a
     * lower value means a higher priority, and -20 is the lowest value that Linux nice levels
     * allow.
     */
    private static final int GC_THREAD_PRIORITY = -20;
    /**
     * Name of the method that returningToAppWhenKeyGuardLocked invokes by reflection on a
     * transition info's extension object. The result is read as a task id, and -1 is treated as no
     * task.
     */
    private static final String GET_PROMOTE_TASK_WHEN_KEYGUARD = "getPromoteTaskWhenKeyguard";
    /**
     * Package that forceTransitionChange compares with the package derived from the change.
     */
    private static final String SETTINGS_PACKAGE = "com.android.settings";
    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * reference to a half-constructed instance.
     */
    private static volatile AdaptiveSmoothShellAnimManager sInstance;
    /**
     * Created in init. Every call that uses it without a null check therefore requires init to
     * have run first.
     */
    private OplusAnimationController mAnimationController;
    private Context mContext;
    private ShellContinuousTransitionController mContinuousTransitionController;
    private FlexibleTaskTransitionHandler mFlexibleTaskTransitionHandler;
    private DisplayController mDisplayController;
    private TransactionPool mTransactionPool;
    private Transitions mTransitions;
    private Handler mHandler;
    private OplusRotationAnimationController mRotationAnimation;
    /**
     * Stays null unless OplusShellLightOSTransition.IS_LIGHTOS is true at init, so every use is
     * null-guarded.
     */
    private OplusShellLightOSTransition mLightOSTransition;
    private ShellExecutor mMainExecutor;
    private OplusFoldingSwitchAnimationController mFoldSwitchAnimation;
    private OplusCompatModeAnimationController mOplusCompatModeAnimationController;
    /**
     * Only set through setFullscreenTaskWindowDecorController and may stay null, so every use is
     * guarded.
     */
    private FullscreenTaskWindowDecorController mFullscreenTaskWindowDecorController;
    /**
     * Only created when pocket-studio support is reported at init. skipDefaultTransition consults
     * it only when it is non-null.
     */
    private FlexibleWindowTransitionHandler mFlexibleWindowTransitionHandler;
    private SpringSlideAnimationController mSpringSlideAnimationController;
    /**
     * Debug ids of the transitions for which hookTransitionAnimation returned a large-screen
     * task-switch animation. The set is public, so other classes can read or clear it.
     */
    public Set<Integer> mLargeScreenAnim = Sets.newHashSet();
    /**
     * Created in init. Some callers still check it for null, but getTaskAnimExtraBundle does not.
     */
    private FlexibleSubDisplayTransition mFlexibleSubDisplayTransition;
    /**
     * Stays -1 until getGcThreadInfo finds a GC thread. While it is -1, setGcThreadPriority and
     * resetGcThreadPriority do nothing.
     */
    private int mGCThreadId = -1;
    /**
     * Priority the GC thread had when getGcThreadInfo ran, kept so resetGcThreadPriority can
     * restore it. Integer.MIN_VALUE means no priority was captured, which also turns set and reset
     * into no-ops.
     */
    private int mGCThreadPriority = Integer.MIN_VALUE;

    /**
     * Scans this process's threads and returns the id of the first one whose name marks it as a
     * garbage-collector thread, or -1 when none is found or the task directory cannot be listed.
     * It only reads files and has no side effects beyond logging.
     */
    private int getGcThreadId(){
        // Each entry under /proc/<pid>/task is one thread of this process, and the entry's name is
        // that thread's id.
        File taskDir = new File("/proc/" + Process.myPid() + "/task");
        File[] taskFiles = taskDir.listFiles();
        // listFiles returns null when the directory cannot be read. This yields -1, so the GC
        // priority features stay disabled.
        if (taskFiles == null) {
            return -1;
        }
        // File.listFiles guarantees no order, so if several threads match, which one is found
        // first is not fixed.
        for (File taskFile : taskFiles) {
            BufferedReader reader = null;
            try {
                // The comm file holds the thread's name on a single line.
                File statusFile = new File(taskFile, "comm");
                reader = new BufferedReader(new FileReader(statusFile));
                String line = reader.readLine();
                if (line == null) {
                    return -1;
                }
                String threadName = line.trim();
                // A thread matches when its name contains "GC" anywhere, or is exactly
                // HeapTaskDaemon. For example, a thread named "FinalizerGC" would also match.
                if (threadName.contains("GC") || threadName.equals("HeapTaskDaemon")) {
                    // The task entry's directory name is the numeric thread id. A name that fails
                    // to parse throws, and the catch below logs it and moves on to the next
                    // thread.
                    int tid = Integer.parseInt(taskFile.getName());
                    TransitionLog.always("Found GC thread: TID=" + tid + ", Name=" + threadName);
                    return tid;
                }
            } catch (Exception e2) {
                TransitionLog.always("Exception: " + e2);
            } finally {
                // The reader is closed on every iteration, including the early returns above,
                // because finally runs before the return completes.
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e3) {
                        TransitionLog.always("IOException: " + e3);
                    }
                }
            }

        }
        return -1;
    }

    /**
     * Lazily creates the singleton using double-checked locking. Only the first call that sees
     * null takes the lock, and the second check inside the lock stops two racing threads from both
     * constructing an instance.
     */
    public static AdaptiveSmoothShellAnimManager getInstance() {
        if (sInstance == null) {
            synchronized (AdaptiveSmoothShellAnimManager.class) {
                if (sInstance == null) {
                    sInstance = new AdaptiveSmoothShellAnimManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Registers a display listener so that configuration changes on any display reach the rotation
     * controller, the light-transition helper and the animation controller. It runs inside init,
     * before those controllers are built in that same method.
     */
    private void initDisplayListener() {
        this.mDisplayController.addDisplayWindowListener(new DisplayController.OnDisplaysChangedListener() {
            @Override
            public void onDisplayConfigurationChanged(int displayId,
                                                      Configuration newConfiguration) {
                // The rotation controller is notified without a null check, while the other two
                // receivers are checked because they may not exist.
                AdaptiveSmoothShellAnimManager.this.mRotationAnimation
                        .onConfigurationChanged(newConfiguration);
                if (AdaptiveSmoothShellAnimManager.this.mLightOSTransition != null) {
                    AdaptiveSmoothShellAnimManager.this.mLightOSTransition
                            .onConfigurationChanged(newConfiguration);
                }
                if (AdaptiveSmoothShellAnimManager.this.mAnimationController != null) {
                    // Only the animation controller is told which display changed. It also
                    // receives the DisplayController so it can look up that display itself.
                    AdaptiveSmoothShellAnimManager.this.mAnimationController
                            .onConfigurationChanged(displayId,
                                    AdaptiveSmoothShellAnimManager.this.mDisplayController);
                }
            }
        });
    }


    /**
     * Rotation deltas of exactly 1 or 2 are treated as custom. Every other value, including 0 and
     * 3, is not.
     */
    private boolean isCustomRotate(int rotateDelta) {
        return rotateDelta == 1 || rotateDelta == 2;
    }

    /**
     * Spring rotation is allowed only for deltas that are not custom, and only when the change's
     * start and end rotations really differ. For example, delta 3 with start 0 and end 3
     * qualifies, while delta 1 never does.
     */
    private boolean shouldSpringRotationAnimation(Change change, int rotateDelta) {
        return !isCustomRotate(rotateDelta)
                && change.getStartRotation() != change.getEndRotation();
    }

    /**
     * Delegates to the continuous-transition controller. Like every other delegate to that
     * controller, it needs init to have created it.
     */
    public boolean abortTransitionIfNeeded(Transitions.ActiveTransition ordering, Transitions.ActiveTransition active, Transitions transitions) {
        return mContinuousTransitionController.abortTransitionIfNeeded(ordering, active, transitions);
    }

    public void addBackgroundColorOnTask(TransitionInfo info, SurfaceControl.Transaction transaction, SurfaceControl.Transaction finishT) {
        mContinuousTransitionController.addBackgroundColorOnTask(info, transaction, finishT);
    }

    public void adjustBackAnimChangeLeashStateIfNeed(RemoteAnimationTarget taskTarget, SurfaceControl taskLeash, IBinder mergingTransition, Change change, SurfaceControl.Transaction finishT) {
        mContinuousTransitionController.adjustBackAnimChangeLeashStateIfNeed(taskTarget, taskLeash, mergingTransition, change, finishT);
    }

    /**
     * Applies three adjustments to the same start transaction in a fixed order. First the
     * animation's layer is set by transition type, then its start alpha, then the layer again for
     * the default-continue case, so the last step can override the first.
     */
    public void adjustDefaultTransitionStartState(int type, Animation anim, Change change, TransitionInfo info, SurfaceControl.Transaction transaction) {
        mAnimationController.adjustAnimHierarchyLayer(type, anim, change, info, transaction);
        mAnimationController.adjustAnimStartAlpha(info, change, transaction);
        mAnimationController.adjustAnimHierarchyLayerForDefaultContinue(info, type, change, transaction);
    }

    public SurfaceControl.Transaction adjustFinishTransactionForPredictive(IBinder mergeTarget, int targetMode, SurfaceControl.Transaction finishT) {
        return mContinuousTransitionController.adjustFinishTransactionForPredictive(mergeTarget, targetMode, finishT);
    }

    /**
     * Returns whatever leash the continuous controller picks. The passed leash map belongs to the
     * caller, and the controller may read or update it.
     */
    public SurfaceControl adjustLeashAtRecentStart(Change change, SurfaceControl.Transaction transaction, ArrayMap<SurfaceControl, SurfaceControl> mLeashMap) {
        return mContinuousTransitionController.adjustLeashAtRecentStart(change, transaction, mLeashMap);
    }

    public void adjustNoAnimChangeStartAlpha(TransitionInfo info, SurfaceControl.Transaction transaction) {
        mAnimationController.adjustNoAnimChangeStartAlpha(info, transaction);
    }

    public void adjustWsnHierarchyLayer(TransitionInfo info, SurfaceControl.Transaction transaction) {
        mAnimationController.adjustWsnHierarchyLayer(info, transaction);
    }

    public void adjustZBoostForLayer(TransitionInfo info, SurfaceControl.Transaction transaction) {
        mAnimationController.adjustZBoostForLayer(info, transaction);
    }

    public void applyDefaultContinueTransformation(SurfaceControl.Transaction transaction, SurfaceControl defaultInsetsLeash, ValueAnimator animator, Animation a, Bundle extra) {
        mContinuousTransitionController.applyDefaultContinueTransformation(transaction, defaultInsetsLeash, animator, a, extra);
    }

    public void applyStartTransactionOnAbortIfNeed(Transitions.ActiveTransition orderTransition, Transitions.ActiveTransition active) {
        mContinuousTransitionController.applyStartTransactionOnAbortIfNeed(orderTransition, active);
    }

    public boolean avoidDelegateToRemote(RemoteTransition remoteTransition, TransitionInfo info) {
        return mAnimationController.avoidDelegateToRemote(remoteTransition, info);
    }

    public boolean avoidReturningToAppIfNeed(int taskId) {
        return mContinuousTransitionController.avoidReturningToAppIfNeed(taskId);
    }

    /**
     * Alpha animators for the background are added to the caller's animation list, and the
     * finisher, transaction pool and main executor are handed on for when they end.
     */
    public void buildAlphaAnimationForBackground(TransitionInfo info, IBinder transition, ArrayList<Animator> animations, Runnable finisher, TransactionPool transactionPool, ShellExecutor mainExecutor) {
        mContinuousTransitionController.buildAlphaAnimationForBackground(info, transition, animations, finisher, transactionPool, mainExecutor);
    }

    public void cacheBgSurface(TransitionInfo info, SurfaceControl.Transaction startT, List<SurfaceControl> cachedBgSurfaces) {
        mContinuousTransitionController.cacheBgSurface(info, startT, cachedBgSurfaces);
    }

    /**
     * Decides whether a change may use an app-supplied custom animation. Task changes and non-task
     * changes follow separate rules, and both reject the global-search and swipe-up-browser page
     * switches in different ways.
     */
    public boolean canCustomizeAppTransition(TransitionInfo info, AnimationOptions options, int overrideType, Change change) {
        boolean isGsSwitch = OplusAnimationController.isGlobalSearchPageSwitch(info);
        boolean isSwipeUpBrowserSwitch = OplusAnimationController.isSwipeUpBrowserPageSwitch(info);
        RunningTaskInfo taskInfo = change.getTaskInfo();
        // Branch for task changes. The method returns inside this block, so the logging and checks
        // below run only for non-task changes.
        if (taskInfo != null) {
            // Global-search page switches are rejected on task changes, except on low platforms,
            // where this check is skipped.
            if (!TransitionAnimationUtil.isLowPlatform() && isGsSwitch) {
                TransitionLog.always("Task override anim not support in globalSearch scene");
                return false;
            }
            if (isSwipeUpBrowserSwitch) {
                TransitionLog.always("Task override anim not support in swipeUpBrowserPageSwitch scene");
                return false;
            }
            // Example: with overrideType 4 and FLAG_TRANSLUCENT set on the change, isTaskTrans is
            // true. With overrideType 3, it is false whatever the flags are.
            boolean isTaskTrans = (overrideType == 2 || overrideType == 4)
                    && (change.getFlags() & FLAG_TRANSLUCENT) != 0;
            // A task change that passed the two page-switch checks may still customize if any one
            // of three holds: the options ask to override the task transition, the package is a
            // system app, or the translucent override case above applies.
            return options.getOverrideTaskTransition()
                    || TransitionAnimationUtil.isSystemApp(options.getPackageName())
                    || isTaskTrans;
        }

        // Non-task path. The translucent-only result is computed before logging, so it appears in
        // the log even when the swipe-up check then rejects the change.
        boolean hasTranslucent = TransitionAnimationUtil.onlyHasTranslucentActivity(info);
        TransitionLog.always("canCustomizeAppTransition, isGlobalSearchPageSwitch = " + isGsSwitch +
                ", swipeUpBrowserPageSwitch = " + isSwipeUpBrowserSwitch +
                ", onlyHasTranslucentActivity = " + hasTranslucent + ", pkgName = " + options.getPackageName());
        if (isSwipeUpBrowserSwitch) return false;
        // Non-task changes outside a global-search switch may always customize. Inside one, they
        // may only when the package is in the global-search package set or the info contains only
        // translucent activities.
        return !isGsSwitch || OplusAnimationController.PKG_GLOBAL_SEARCH.contains(options.getPackageName()) || hasTranslucent;
    }

    /**
     * Returns true when the animation should be cancelled. The fold-switch check runs first, and
     * the sub-display checks run only when it says no.
     */
    public boolean cancelAnimationIfNeedWhenFolding(TransitionInfo info) {
        boolean isFolded = mFoldSwitchAnimation.cancelAnimationIfNeedWhenFolding(info);
        // The null check on the sub-display helper is kept even though init always creates it, so
        // this method tolerates being called before init finishes that step.
        if (!isFolded && mFlexibleSubDisplayTransition != null &&
                (mFlexibleSubDisplayTransition.cancelAnimationForGalleryMovedFromSubDisplay(info)
                        || mFlexibleSubDisplayTransition.shouldSkipSecondaryHomeToFrontAnimation(info))) {
            isFolded = true;
        }
        return isFolded;
    }

    public void constructCloseRemoteAnimationTarget(RemoteAnimationTarget[] apps, ArrayList<Change> closingTargets) {
        mContinuousTransitionController.constructCloseRemoteAnimationTarget(apps, closingTargets);
    }

    /**
     * Returns true only for a CHANGE-type transition that rotates both the default display and at
     * least one other display with a non-seamless rotation animation.
     */
    public boolean containMultiDisplay(TransitionInfo info) {
        boolean containDefaultDisplay = false;
        boolean isVirtualDisplay = false;
        // A null info or any other transition type returns false at once, without scanning the
        // changes.
        if (info == null || info.getType() != TRANSIT_CHANGE) return false;

        for (int i = info.getChanges().size() - 1; i >= 0; --i) {
            final Change c = info.getChanges().get(i);
            // Counts only display-level changes that are in CHANGE mode, have a start rotation
            // different from the end rotation, and do not use the seamless rotation animation.
            if (c.getMode() == TRANSIT_CHANGE
                    && c.hasFlags(FLAG_IS_DISPLAY)
                    && c.getStartRotation() != c.getEndRotation()
                    && c.getRotationAnimation() != ROTATION_ANIMATION_SEAMLESS) {
                // Example: if the default display and display 2 both rotate this way, both
                // booleans become true and the method returns true. If only the default display
                // rotates, it returns false.
                if (c.getStartDisplayId() == DEFAULT_DISPLAY) {
                    containDefaultDisplay = true;
                } else {
                    isVirtualDisplay = true;
                }
            }
        }
        TransitionLog.debug("containDefaultDisplay: " + containDefaultDisplay + "containVirtualDisplay" + isVirtualDisplay);
        return containDefaultDisplay && isVirtualDisplay;
    }

    public void continueRecents(Transitions.ActiveTransition orderTransition, Transitions.ActiveTransition active, RecentsTransitionHandler recentsTransitionHandler, WindowOrganizer organizer) {
        mContinuousTransitionController.continueRecents(orderTransition, active, recentsTransitionHandler, organizer);
    }

    /**
     * Delegates to the split-screen controller's extension when a split divider exists. Without a
     * divider or its extension it returns false, so force sync stays enabled.
     */
    public boolean disableForceSyncIfNeed(int transit, IBinder transition, IBinder mergeTarget, Transitions.TransitionHandler handler, Transitions.TransitionHandler pending, TransitionInfo info, TransitionInfo pendingInfo) {
        SplitScreenController splitScreenController = SplitToggleHelper.getInstance().peekDivider();
        return splitScreenController != null && splitScreenController.getExtImpl() != null
                && splitScreenController.getExtImpl().disableForceSyncIfNeed(transit, transition, mergeTarget, handler, pending, info, pendingInfo);
    }

    /**
     * Always returns true, so callers always treat the task background colour as disabled. The
     * debug line is logged on every call.
     */
    public boolean disableTaskBackgroundColor() {
        TransitionLog.debug("disable task background color");
        return true;
    }

    /**
     * orderTransition is used only for its info. The panorama controller receives the caller's
     * mFinishTransaction, while the continuous controller receives finishT, so the two updates may
     * land in different transactions.
     */
    public void finishTmpRemoteTransition(Transitions.ActiveTransition active, Transitions.ActiveTransition orderTransition, SurfaceControl.Transaction finishT, SurfaceControl.Transaction mFinishTransaction, RecentsTransitionHandler recentsTransitionHandler, WindowContainerTransaction wct, ArrayList<Transitions.TransitionObserver> mObservers, ShellTaskOrganizer taskOrganizer) {
        mContinuousTransitionController.finishTmpRemoteTransition(active, finishT, recentsTransitionHandler, wct, mObservers, taskOrganizer);
        // The panorama update is skipped when the ordering transition carries no info yet.
        if (orderTransition.mInfo != null) {
            OplusPanoramaWorkBranchAnimController.getInstance().updateFlexibleTask(orderTransition.mInfo, mFinishTransaction, wct);
        }
    }

    /**
     * Returns true to force a change to be kept rather than skipped. It applies only to an OPEN
     * transition of a change from the settings package that holds every bit of 16896 and is either
     * not a task or a task on a narrow screen.
     */
    public boolean forceTransitionChange(TransitionInfo info, Change change) {
        // The width test uses smallestScreenWidthDp <= 600. A task at 600 passes and one at 601
        // fails, while a change with no task info always passes this part.
        if (info != null && change != null && ((change.getTaskInfo() == null
                || change.getTaskInfo().configuration.smallestScreenWidthDp <= 600)
                && (SETTINGS_PACKAGE.equals(OplusEmbedReflectionUtils.getPkgNameFromChange(change)))
                && info.getType() == TRANSIT_OPEN
                && change.hasAllFlags(16896))) {
            TransitionLog.debug("dont't skip change when AE & fold");
            return true;
        }
        return false;
    }

    /**
     * The info argument is not passed on. The result is null whenever the sub-display helper is
     * absent.
     */
    public Bundle getAnimExtraBundle(TransitionInfo info, Change change) {
        return mFlexibleSubDisplayTransition != null ? mFlexibleSubDisplayTransition.getAnimExtraBundle(change) : null;
    }

    public Animation getAnimationFromAnimator(ValueAnimator animator) {
        return mContinuousTransitionController.getAnimationFromAnimator(animator);
    }

    public boolean getBackAnimContinuous(WindowContainerTransaction wct) {
        return mContinuousTransitionController.getBackAnimContinuous(wct);
    }

    public boolean getDeviceFolding() {
        return mFoldSwitchAnimation.getDeviceFolding();
    }

    public RecentsTransitionHandler.RecentsController getFinishRecentsController(int type, RecentsTransitionHandler handler) {
        return mContinuousTransitionController.getRecentsController(type, handler);
    }

    /**
     * Captures the GC thread's id and current priority. It must run before setGcThreadPriority,
     * since until then the sentinel values make both set and reset do nothing.
     */
    public void getGcThreadInfo() {
        mGCThreadId = getGcThreadId();
        // The priority is read only when a thread was found. Otherwise mGCThreadPriority keeps its
        // MIN_VALUE sentinel.
        if (mGCThreadId != -1) {
            mGCThreadPriority = Process.getThreadPriority(mGCThreadId);
        }
    }

    public boolean getIgnoreUpdateToAnimator(ValueAnimator animator) {
        return mContinuousTransitionController.getIgnoreUpdateToAnimator(animator);
    }

    public int getModeFromAnimator(ValueAnimator animator) {
        return mContinuousTransitionController.getModeFromAnimator(animator);
    }

    public float getRoundedCornersIfNeed(int animType, int dimension, boolean isSquare, Animation animation, AnimationOptions animOptions) {
        return mAnimationController.getRoundedCornersIfNeed(animType, dimension, isSquare, animation, animOptions);
    }

    public SpringSlideAnimationController getSpringSlideAnimationController(){
        return mSpringSlideAnimationController;
    }

    /**
     * Unlike getAnimExtraBundle, this does not null-check the sub-display helper, so it requires
     * init to have run.
     */
    public Bundle getTaskAnimExtraBundle(TransitionInfo info) {
        return mFlexibleSubDisplayTransition.getTaskAnimExtraBundle(info);
    }

    public float getWindowCornerRadiusForPredictBack() {
        return mAnimationController.getWindowCornerRadiusForPredictBack();
    }

    public RecentsTransitionHandler.RecentsController getZoomFinishRecentsController(Bundle startBundle, RecentsTransitionHandler handler) {
        return mContinuousTransitionController.getZoomFinishRecentsController(startBundle, handler);
    }

    public boolean hasBgAlready(int layer) {
        return mContinuousTransitionController.hasBackgroundAlready(layer);
    }

    /**
     * Reads the live list of playing transitions from Transitions. It requires setTransitions to
     * have been called.
     */
    public boolean hasPlayingTransition() {
        ArrayList<Transitions.ActiveTransition> transitions = this.mTransitions.getPlayingTransitions();
        return !transitions.isEmpty();
    }

    public void hideMergedToRecentsTask(TransitionInfo info, int taskId) {
        mContinuousTransitionController.hideMergedToRecentsTask(info, taskId);
    }

    public void hideOpenTaskInFinishIfNeeded() {
        mContinuousTransitionController.hideOpenTaskInFinishIfNeeded();
    }

    public Animation hookCustomAnimation(AnimationOptions animationOptions, int layer, boolean enter) {
        return mAnimationController.checkAndLoadCustomAnimation(animationOptions, layer, enter);
    }

    /**
     * The continuous controller first hooks the merge using only the incoming info. It then
     * decides whether to keep background surfaces, using both the active and the incoming info.
     */
    public void hookDefaultMerge(TransitionInfo active, TransitionInfo Info) {
        mContinuousTransitionController.hookDefaultMerge(Info);
        mContinuousTransitionController.keepBgSurfaceForContinuous(active, Info);
    }

    /**
     * Three steps in a fixed order. First the full-scene continuous type is marked using the
     * transaction, then the recents controller is sent for the same token, and finally the remote
     * handler is recorded against the incoming info.
     */
    public void hookMergeRemote(SurfaceControl.Transaction transaction, IBinder remoteToken, RemoteTransitionHandler remote, RecentsTransitionHandler mActiveTransitionWithRecents, TransitionInfo toRemoteInfo) {
        mContinuousTransitionController.markFullSceneContinuousType(transaction, remoteToken, mActiveTransitionWithRecents, toRemoteInfo);
        sendRecentsController(remoteToken, mActiveTransitionWithRecents, toRemoteInfo);
        mContinuousTransitionController.setRemoteTransitionToInfo(remoteToken, remote, toRemoteInfo);
    }

    /**
     * Clears three continuous-mode states when a transition becomes ready: the remote-to-remote
     * state, back-predictive-to-remote and default-continuous. Anything set during a previous
     * transition therefore does not carry over.
     */
    public void hookProcessReady() {
        mContinuousTransitionController.resetRemoteToRemoteContinuous();
        mContinuousTransitionController.setBackPredictiveToRemoteContinuous(false);
        mContinuousTransitionController.setDefaultContinuous(false);
    }

    public void hookRecentFinish() {
        if (mOplusCompatModeAnimationController != null) {
            mOplusCompatModeAnimationController.onRecentAnimationEnd();
        }
    }

    /**
     * Prepares a recents transition as it starts. It fixes alpha on every change, hides the input
     * method at most once, notifies the compat-mode and window-decoration controllers, clears
     * remote-continuous state and passes extra data into startExtraBundle.
     */
    public void hookRecentStart(Bundle startExtraBundle, TransitionInfo info, ArrayMap<SurfaceControl, SurfaceControl> mLeashMap, SurfaceControl.Transaction startTransaction, SurfaceControl.Transaction mFinishTransaction) {
        boolean hidedIme = false;
        // Alpha fixing runs on every change, including those that come after the input method has
        // already been hidden.
        for (int i = 0; i < info.getChanges().size(); ++i) {
            Change change = info.getChanges().get(i);
            mContinuousTransitionController.fixAlphaInRecentStart(change, mLeashMap, startTransaction);
            // The input method is hidden for the first task change whose configuration reports
            // scenario 3. The hidedIme flag stops further hide calls within this loop.
            if (!hidedIme && change.getTaskInfo() != null
                    && TransitionAnimationUtil.getScenario(change.getTaskInfo().getConfiguration()) == 3) {
                OplusInputMethodManager.getInstance().hideCurrentInputMethod();
                hidedIme = true;
            }
        }
        if (mOplusCompatModeAnimationController != null) {
            mOplusCompatModeAnimationController.onRecentAnimationStart();
        }
        if (mFullscreenTaskWindowDecorController != null) {
            mFullscreenTaskWindowDecorController.onRecentAnimationStart(info);
        }
        // Remote-continuous state is reset only after the per-change work and the controller
        // notifications.
        mContinuousTransitionController.resetRemoteContinuous();
        mContinuousTransitionController.passExtraDataOnBundleIfNeed(info, startExtraBundle);
    }

    /**
     * The continuous controller and the panorama controller see the same active and merging infos.
     * The panorama controller does not receive the transaction or the transition token.
     */
    public void hookRecentsMerge(TransitionInfo active, TransitionInfo info, SurfaceControl.Transaction transaction, RemoteAnimationTarget[] nonApps, IBinder transition) {
        mContinuousTransitionController.hookRecentsMerge(active, info, transaction, nonApps, transition);
        OplusPanoramaWorkBranchAnimController.getInstance().hookRecentsMerge(active, info, nonApps);
    }

    /**
     * The shell's current default apply token is recorded for the info before the continuous data
     * is logged.
     */
    public void hookRemoteStart(TransitionInfo info) {
        mContinuousTransitionController.setShellApplyToken(info, SurfaceControl.Transaction.getDefaultApplyToken());
        mContinuousTransitionController.logFullSceneContinuousData(info);
    }

    /**
     * Builds the rotation animations in three stages, each of which may replace the previous
     * result. The default animations come first, then fold-device animations when a fold change
     * opens, and finally the SurfaceView wrapping for quarter turns.
     */
    public Animation[] hookRotationAnimation(int rot, int origWidth, int origHeight, int targetWidth, int targetHeight, SurfaceControl change, TransitionInfo info, Rect visibleWindowFrame) {
        Animation[] animations = mRotationAnimation.getDefaultRotationAnimations(rot, origWidth, origHeight, targetWidth, targetHeight);
        // Applies only to fold devices that are not flip devices, and only when the fold change
        // type is open. In that case the default animations are discarded.
        if (TransitionAnimationUtil.isFoldDevice() && !TransitionAnimationUtil.isFlipDevice() && isFoldChangeOpen(info)) {
            animations = mFoldSwitchAnimation.getDeviceFoldingRotationAnimations(rot, origWidth, origHeight, targetWidth, targetHeight);
        }
        // Applies only when the visible window frame is non-empty and the rotation is 90 or 270
        // degrees. The current animations are passed in, so the result can build on whichever set
        // was chosen above.
        if (!visibleWindowFrame.isEmpty() && (rot == Surface.ROTATION_90 || rot == Surface.ROTATION_270)) {
            TransitionLog.always("do SurfaceView rotation animation, delta: " + rot + ", rect: " + visibleWindowFrame);
            animations = OplusTransitionReflectionHelper.getSurfaceViewRotateAnimations(rot, origWidth, origHeight, targetWidth, targetHeight, visibleWindowFrame, animations);
        }
        return animations;
    }

    /**
     * Returns false only when two things both hold: the device is a non-flip fold device or a
     * tablet, and the change has flag bit 1. A phone always gets true, and a tablet change without
     * that bit also gets true.
     */
    public boolean hookScreenRotateBackColor(TransitionInfo.Change change) {
        return (!(TransitionAnimationUtil.isFoldDevice() && !TransitionAnimationUtil.isFlipDevice())
                && !TransitionAnimationUtil.isTabletDevice())
                || !change.hasFlags(1);
    }

    public boolean hookScreenRotateBackColorAnimation(float[] matrix, Animation a, SurfaceControl animLeash, TransactionPool transactionPool) {
        return mRotationAnimation.startScreenRotateBackColorAnimation(matrix, a, animLeash, transactionPool);
    }

    /**
     * Returns false without touching the WindowContainerTransaction when the continuous controller
     * cancels the start. Otherwise it marks the transaction's extension for recents along with the
     * extra data and returns true.
     */
    public boolean hookStartRecentsTransiton(RecentsTransitionHandler.RecentsController controller, WindowContainerTransaction wct, Bundle extraData) {
        if (mContinuousTransitionController.cancelStartRecentsTransition(controller, mTransitions)) {
            return false;
        }
        SharedReflectionHelper.setWCTExtOnRecents(wct, true, extraData);
        return true;
    }

    /**
     * A non-null organizer is cast to ShellTaskOrganizer, so callers must pass one of that type.
     * The stage coordinator's finish hook runs before the continuous controller adjusts the finish
     * transaction, which is what this method returns.
     */
    public SurfaceControl.Transaction hookTransitionFinish(TransitionInfo info, SurfaceControl.Transaction finishTransaction, Transitions.ActiveTransition record, WindowContainerTransaction wct, WindowOrganizer organizer) {
        if (organizer != null) {
            ShellTaskOrganizer taskOrganizer = (ShellTaskOrganizer) organizer;
            if (taskOrganizer.getStageCoordinator() != null) {
                taskOrganizer.getStageCoordinator().hookFinishTransactionOnFinish(info, finishTransaction);
            }
        }
        return mContinuousTransitionController.adjustFinishTAndAnimState(info, finishTransaction, record, wct);
    }

    /**
     * Applied only when a split divider exists. Without one, the finish transaction is left as it
     * is.
     */
    public void hookTransitionFinishForFlexibleMinimize(Transitions.ActiveTransition active, SurfaceControl.Transaction mFinishTransaction) {
        SplitScreenController splitScreenController = SplitToggleHelper.getInstance().peekDivider();
        if(splitScreenController != null) {
            splitScreenController.adjustChangeForFlexibleMinimizeIfNeed(active, mFinishTransaction);
        }
    }

    public boolean ifInvokeCallBackInContinuous(boolean defValue, RemoteAnimationTarget[] nonApps, IBinder transition, TransitionInfo info) {
        return mContinuousTransitionController.ifInvokeCallBackInContinuous(defValue, nonApps, transition, info);
    }

    public boolean ifMergeIntoKeyguard(TransitionInfo info, TransitionInfo mergeInfo, Transitions.TransitionFinishCallback callback) {
        return mContinuousTransitionController.ifMergeIntoKeyguard(info, mergeInfo, callback);
    }

    /**
     * The two controller answers are both negated. The result is true only when the controller
     * says neither ifMergeIntoRemote nor shouldMergeToRemote, and a true from either gives false.
     */
    public boolean ifMergeIntoRemote(IBinder transition, TransitionInfo info, SurfaceControl.Transaction startTransaction, Transitions.TransitionFinishCallback finishCallback, boolean hasPipInvisible) {
        return !mContinuousTransitionController.ifMergeIntoRemote(transition, info, startTransaction, finishCallback, hasPipInvisible)
                && !mContinuousTransitionController.shouldMergeToRemote(info, mTransitions);
    }

    public boolean ignoreAbort(TransitionInfo info) {
        return mContinuousTransitionController.ignoreAbort(info);
    }

    /**
     * Builds and wires every controller. setTransitions must be called first, because mTransitions
     * is passed to the flexible task and window handlers and the continuous controller, and
     * receives two handlers here.
     */
    public void init(Context context, Handler handler, DisplayController displayController, ShellExecutor mainExecutor, ShellExecutor animExecutor, TransactionPool transactionPool) {
        this.mContext = context;
        this.mHandler = handler;
        this.mMainExecutor = mainExecutor;
        this.mDisplayController = displayController;
        this.mTransactionPool = transactionPool;
        // The display listener is registered before the controllers it notifies are created below,
        // so a change reported before this method returns would find them unset.
        this.initDisplayListener();
        this.mAnimationController = new OplusAnimationController(this.mContext);
        this.mRotationAnimation = new OplusRotationAnimationController(this.mContext, mainExecutor, animExecutor);
        // The light-transition helper exists only when IS_LIGHTOS is true. Every other use of it
        // checks for null.
        if (OplusShellLightOSTransition.IS_LIGHTOS) {
            this.mLightOSTransition = new OplusShellLightOSTransition(this.mContext);
        }
        this.mFlexibleTaskTransitionHandler = new FlexibleTaskTransitionHandler(mainExecutor, animExecutor, transactionPool, context, mTransitions);
        this.mFoldSwitchAnimation = new OplusFoldingSwitchAnimationController(context, mainExecutor);
        // The fold-switch controller starts observing fold state at once. Later fold queries such
        // as getDeviceFolding and isDeviceFolded rely on that observer.
        this.mFoldSwitchAnimation.registerOplusFoldSwitchStateObserver();
        OnePuttTransitionHandler purrTransitionHandler = new OnePuttTransitionHandler(mainExecutor, animExecutor, transactionPool, displayController);
        // The one-putt handler and, below, the flexible activity handler are registered with
        // Transitions directly. This instance keeps no reference to either of them.
        mTransitions.addHandler(purrTransitionHandler);
        // The flexible window handler is created only on devices that report pocket-studio
        // support. Otherwise mFlexibleWindowTransitionHandler stays null.
        if (FlexibleWindowManager.getInstance().isSupportPocketStudio(this.mContext)) {
            this.mFlexibleWindowTransitionHandler = new FlexibleWindowTransitionHandler(mainExecutor, animExecutor, transactionPool, context, mTransitions);
        }
        FlexibleActivityTransitionHandler flexibleActivityTransitionHandler = new FlexibleActivityTransitionHandler(mainExecutor, animExecutor, transactionPool, displayController, context);
        mTransitions.addHandler(flexibleActivityTransitionHandler);
        mFlexibleSubDisplayTransition = new FlexibleSubDisplayTransition(mContext);
        mOplusCompatModeAnimationController = new OplusCompatModeAnimationController(context);
        mContinuousTransitionController = new ShellContinuousTransitionController();
        // The continuous controller is initialised with the same Transitions instance that every
        // one of its later calls relies on.
        mContinuousTransitionController.init(mTransitions);
        mSpringSlideAnimationController = new SpringSlideAnimationController(mainExecutor, animExecutor, transactionPool);
    }

    public void initAnimLayerWhenFolding(SurfaceControl.Transaction transaction, SurfaceControl leash, TransitionInfo info, int i, int layer) {
        mFoldSwitchAnimation.initAnimLayerWhenFolding(transaction, leash, info, i, layer);
    }

    public RemoteAnimationTarget initTargetWithTaskLeash(Change change, int layerIdx, TransitionInfo info, SurfaceControl.Transaction startTransaction, ArrayMap<SurfaceControl, SurfaceControl> mLeashMap, TransitionInfo remoteInfo) {
        return mContinuousTransitionController.initTargetWithTaskLeash(change, layerIdx, info, startTransaction, mLeashMap, remoteInfo);
    }

    public boolean isDefaultContinuous() {
        return mContinuousTransitionController.isDefaultContinuous();
    }

    public boolean isDeviceFolded() {
        return mFoldSwitchAnimation.getDeviceFolded();
    }

    /**
     * Treats only fold change type 2 as an opening fold change.
     */
    public boolean isFoldChangeOpen(TransitionInfo info) {
        return mFoldSwitchAnimation.getFoldChangeType(info) == 2;
    }

    public boolean isLandScapeExitScene(IBinder transition, Transitions.TransitionHandler handler, ShellTaskOrganizer organizer, RemoteTransitionHandler remoteToken, TransitionInfo info, Context context) {
        return mContinuousTransitionController.isLandScapeExitScene(transition, handler, organizer, remoteToken, info, context);
    }

    public boolean isLargeScreenTaskSwitch(TransitionInfo info) {
        return mAnimationController.isLargeScreenTaskSwitch(info);
    }

    public boolean isLauncherRotation(TransitionInfo info) {
        return mAnimationController.isLauncherSelfRotationSupport(info);
    }

    public boolean isPredictiveBackAnimation(TransitionInfo info) {
        return ShellContinuousTransitionUtils.isPredictiveBackAnimation(info);
    }

    public boolean isPredictiveToBackAnimation(TransitionInfo info) {
        return ShellContinuousTransitionUtils.isPredictiveToBackAnimation(info);
    }

    public boolean isRecentFinishToHome() {
        return mContinuousTransitionController.isRecentFinishToHome();
    }

    public boolean isRemoteContinuous() {
        return mContinuousTransitionController.isRemoteToRemoteContinuous();
    }

    public boolean isRemoteFrom(IBinder mClosingToken, TransitionInfo info, String value) {
        return mContinuousTransitionController.isRemoteFrom(mClosingToken, info, value);
    }

    public boolean isRemoteReadyMergeToRecents(IBinder transition, String value) {
        return mContinuousTransitionController.isRemoteReadyMergeToRecents(transition, value);
    }

    public boolean isRemoteToRecentContinuous() {
        return mContinuousTransitionController.isRemoteToRecentContinuous();
    }

    /**
     * Returns true when any change in any playing transition belongs to the given task id. Each
     * playing transition is expected to carry a non-null info.
     */
    public boolean isTaskInTransition(int taskId) {
        ArrayList<Transitions.ActiveTransition> playingTransitions = this.mTransitions.getPlayingTransitions();
        for (int i = 0; i < playingTransitions.size(); i++) {
            for (Change c : playingTransitions.get(i).mInfo.getChanges()) {
                // Changes without task info are skipped, so only task-level changes can match.
                if (c.getTaskInfo() != null && c.getTaskInfo().taskId == taskId) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isToHomeAnimation(TransitionInfo activeInfo, TransitionInfo mergeInfo) {
        return mContinuousTransitionController.isToHomeAnimation(activeInfo, mergeInfo);
    }

    public boolean isWallpaperTransitionIntraClose(TransitionInfo info) {
        return mContinuousTransitionController.isWallpaperTransitionIntraClose(info);
    }

    /**
     * Ignores instance state and simply reports whether the light-OS mode constant is set.
     */
    public boolean loadLightScreenRotationAnimations() {
        return OplusShellLightOSTransition.IS_LIGHTOS;
    }

    public void markUserIdTransition(RemoteTransition remoteTransition) {
        mAnimationController.markUserIdTransition(remoteTransition);
    }

    public boolean matchCustomFilter(TransitionInfo info) {
        return mContinuousTransitionController.isCustomFilter(info);
    }

    public boolean matchRemoteFilter(TransitionInfo info) {
        return mContinuousTransitionController.matchRemoteFilter(info);
    }

    public boolean matchSecondaryContinuous(TransitionInfo info, Change change, Animation anim) {
        return mContinuousTransitionController.matchSecondaryContinuous(info, change, anim);
    }

    public boolean mergeContinuousBackTransitionIfNeed(IBinder mergeTarget, TransitionInfo info, ArrayList<Animator> animations, BackAnimationController.BackTransitionHandler backTransitionHandler, IBinder finishTransition, TransitionInfo finishInfo) {
        return mContinuousTransitionController.mergeContinuousBackTransitionIfNeed(mergeTarget, info, animations, backTransitionHandler, finishTransition, finishInfo);
    }

    /**
     * Leash modification happens only when no animation was loaded. A non-null animation returns
     * at once.
     */
    public void modifyFlexibleLeashIfNeed(Animation animation, boolean hasChangingApp, TransitionInfo info, Change change, float x, float y, SurfaceControl.Transaction startTransaction) {
        if (animation != null) {
            return;
        }
        mAnimationController.modifyFlexibleLeashIfNeed(hasChangingApp, info, change, x, y, startTransaction);
    }

    public boolean notReparentLeash(SurfaceControl leash, SurfaceControl initTaskLeash) {
        return mContinuousTransitionController.notReparentLeash(leash, initTaskLeash);
    }

    public boolean notifyLauncherStartActivity(TransitionInfo info, ShellTaskOrganizer mTaskOrganizer, IBinder transition, RemoteTransitionHandler recentsTransitionHandler) {
        return mContinuousTransitionController.notifyLauncherStartActivity(info, mTaskOrganizer, transition, recentsTransitionHandler);
    }

    /**
     * Posts the work to the main executor so the decoration controller is touched only on that
     * thread. The changed bundle is not read, and only event code 100 triggers a call.
     */
    public void notifyLauncherStateChange(int eventCode, Bundle changed) {
        this.mMainExecutor.execute(() -> {
            if (eventCode == EVENT_LAUNCHER_CAN_CANCEL_ANIMATION) {
                if (mFullscreenTaskWindowDecorController != null) {
                    mFullscreenTaskWindowDecorController.notifyOpenTransitionCanBeCancel();
                }
            }
        });
    }

    public void notifyTransitionMerged(IBinder finishToken, IBinder mergeTarget, boolean abort, WindowOrganizer organizer) {
        mContinuousTransitionController.notifyTransitionMerged(finishToken, mergeTarget, abort, organizer);
    }

    public void notifyTransitionRemoveTask(IBinder transition, boolean isAdd, IBinder abort, TransitionInfo info, int flag, WindowOrganizer organizer) {
        mContinuousTransitionController.notifyTransitionRemoveTask(transition, isAdd, abort, info, flag, organizer);
    }

    public void onBackAnimationAbort(TransitionInfo info) {
        mContinuousTransitionController.onBackAnimationAbort(info);
    }

    public void prepareBackAnimContinueIfNeed(IBinder transition, RemoteAnimationTarget[] onBackApps, TransitionInfo info) {
        mContinuousTransitionController.prepareBackAnimContinueIfNeed(transition, onBackApps, info);
    }

    public void recordRecentFinishState(WindowContainerTransaction wct, boolean toOnBackInvoked, long displayId, boolean willCancel) {
        mContinuousTransitionController.recordRecentFinishState(wct, toOnBackInvoked, displayId, willCancel);
    }

    public void registerReceiverForPkgRemoved() {
        mAnimationController.registerReceiverForPkgRemoved();
    }

    /**
     * Releases the leashes of changes flagged for release at finish. A null info returns at once.
     */
    public void releaseSurfaces(TransitionInfo info) {
        if (info == null) {
            return;
        }

        for (int i = info.getChanges().size() - 1;
             i >= 0; --i) {
            final Change change = info.getChanges().get(i);
            // A change counts as default windowing mode when it has no task info or its task is
            // fullscreen. A freeform task, for example, keeps its leash.
            boolean isDefaultWindowMode = (change.getTaskInfo() == null
                    || change.getTaskInfo().getWindowingMode() == WINDOWING_MODE_FULLSCREEN);
            // All four conditions must hold: the release flag is set, the leash exists and is
            // still valid, the transition type is below TRANSIT_FIRST_CUSTOM (so custom types are
            // excluded), and the mode test above passes. The validity check also prevents
            // releasing the same leash twice.
            if (change.hasFlags(FLAG_TRANSITION_FINISH_RELEASE) && change.getLeash() != null
                    && change.getLeash().isValid() && info.getType() < TRANSIT_FIRST_CUSTOM
                    && isDefaultWindowMode) {
                change.getLeash().release();
            }
        }
    }

    public void removeTransitionBackground(TransitionInfo info, SurfaceControl.Transaction finishT) {
        mContinuousTransitionController.removeTransitionBackground(info, finishT);
    }

    public void reorderHomeWhenFinish(int taskId, WindowContainerToken container, int index, WindowContainerTransaction wct) {
        mContinuousTransitionController.reorderHomeWhenFinish(taskId, container, index, wct);
    }

    public void reparentTaskSurface(TransitionInfo info, RemoteAnimationTarget target, SurfaceControl.Transaction startTransaction) {
        mContinuousTransitionController.reparentTaskSurface(info, target, startTransaction);
    }

    public void resetBackTransitionHandler(Transitions.ActiveTransition active) {
        mContinuousTransitionController.resetBackTransitionHandler(active);
    }

    /**
     * restore priority
     */
    public void resetGcThreadPriority() {
        // Restores the priority captured by getGcThreadInfo. It does nothing unless both the
        // thread id and the priority were captured.
        if (mGCThreadId != -1 && mGCThreadPriority != Integer.MIN_VALUE) {
            TransitionLog.debug("onFinish and reset thread priority, thread id is: " + mGCThreadId + " thread priority is: " + mGCThreadPriority);
            Process.setThreadPriority(mGCThreadId, mGCThreadPriority);
        }
    }

    public void resetSurfacePositionForAnimationLeash(SurfaceControl.Transaction startTransaction, TransitionInfo info) {
        mContinuousTransitionController.resetSurfacePositionForAnimationLeash(startTransaction, info);
    }

    public void restoreCompactActivityScaleIfNeeded(Transitions.ActiveTransition ordering, Transitions.ActiveTransition active) {
        mContinuousTransitionController.restoreCompactActivityScaleIfNeeded(ordering, active);
    }

    public void saveAnimationToAnimator(ValueAnimator animator, Animation animation) {
        mContinuousTransitionController.saveAnimationToAnimator(animator, animation);
    }

    public void saveIgnoreUpdateToAnimator(ValueAnimator animator, boolean ignoreUpdate) {
         mContinuousTransitionController.saveIgnoreUpdateToAnimator(animator, ignoreUpdate);
    }

    public void saveModeToAnimator(ValueAnimator animator, int mode) {
        mContinuousTransitionController.saveModeToAnimator(animator, mode);
    }

    public void sendRecentsController(IBinder transition, RecentsTransitionHandler mActiveTransitionWithRecents, TransitionInfo fromRemoteInfo) {
        mContinuousTransitionController.sendRecentsController(transition, mActiveTransitionWithRecents, fromRemoteInfo);
    }

    public void setAlphaForCustom(TransitionInfo info, Change change, SurfaceControl.Transaction transaction, Animation anim) {
        mAnimationController.setAlphaForCustom(info, change, transaction, anim);
    }

    public void setBackAnimClosingLeash(TransitionInfo info) {
        mContinuousTransitionController.setBackAnimClosingLeash(info);
    }

    public void setBackAnimContinuous(WindowContainerTransaction wct, boolean continuous) {
        mContinuousTransitionController.setBackAnimContinuous(wct, continuous);
    }

    public void setBackAnimTransitionHandler(BackAnimationController.BackTransitionHandler backTransitionHandler) {
        mContinuousTransitionController.setBackAnimTransitionHandler(backTransitionHandler);
    }

    public void setBackPredictiveToRemoteContinuous(boolean b) {
        mContinuousTransitionController.setBackPredictiveToRemoteContinuous(b);
    }

    /**
     * Stores the decoration controller used in the recents-start and launcher-event hooks. Passing
     * null turns those notifications off.
     */
    public void setFullscreenTaskWindowDecorController(FullscreenTaskWindowDecorController controller) {
        this.mFullscreenTaskWindowDecorController = controller;
    }

    /**
     * set priority
     */
    public void setGcThreadPriority() {
        // Raises the GC thread to GC_THREAD_PRIORITY (-20). It needs getGcThreadInfo to have
        // captured both the id and the old priority, so resetGcThreadPriority can undo it.
        if (mGCThreadId != -1 && mGCThreadPriority != Integer.MIN_VALUE) {
            TransitionLog.debug("onTransitionReady: mGCThreadId= " + mGCThreadId + "mGCThreadPriority= " + mGCThreadPriority);
            Process.setThreadPriority(mGCThreadId, GC_THREAD_PRIORITY);
        }
    }

    public void setIsEdgeLeftInAdapter(boolean b, BackAnimationAdapter mActiveAdapter) {
        SharedReflectionHelper.setIsEdgeLeftInAdapter(b, mActiveAdapter);
    }

    public void setRecentFinishToHome(boolean toHome) {
        mContinuousTransitionController.setRecentFinishToHome(toHome);
    }

    public void setRemoteToBackAnimContinuous(boolean booleanValue) {
        mContinuousTransitionController.setRemoteToBackAnimContinuous(booleanValue);
    }

    public void setRemoteTransitionToInfo(IBinder transition, RemoteTransitionHandler handler, TransitionInfo info) {
        mContinuousTransitionController.setRemoteTransitionToInfo(transition, handler, info);
    }

    public void setRemoteTransitionToken(IBinder mClosingToken) {
        mContinuousTransitionController.setRemoteTransitionToken(mClosingToken);
    }

    public void setTaskLeashForRemoteAnimationTargets(RemoteAnimationTarget[] targets, TransitionInfo info) {
        mContinuousTransitionController.setTaskLeashForRemoteAnimationTargets(targets, info);
    }

    /**
     * Must be called before init and before any method that reads mTransitions.
     */
    public void setTransitions(Transitions transitions) {
        this.mTransitions = transitions;
    }

    public void setTriggerPreBootLimitSize(int limitSizeChange, WindowOrganizer organizer, IBinder mTransition) {
        mContinuousTransitionController.setTriggerPreBootLimitSize(limitSizeChange, organizer, mTransition);
    }

    public boolean shouldApplyStartTInAdvance(TransitionInfo active, TransitionInfo info, SurfaceControl.Transaction finishTransaction) {
        return mContinuousTransitionController.shouldApplyStartTInAdvance(active, info, finishTransaction);
    }

    /**
     * Returns true only when the change's task has the launcher as its top activity and the
     * transition is a predictive back-to-home animation. In that case the caller should not change
     * the launcher's alpha.
     */
    public boolean shouldAvoidSetAlpha(TransitionInfo info, Change change) {
        boolean shouldAvoidSetAlpha = false;
        // The top activity is compared through its short flattened component name, so the string
        // must match exactly, including the leading dot of the class.
        if (change.getTaskInfo() != null && change.getTaskInfo().topActivity != null &&
                ("com.android.launcher/.Launcher".equals(change.getTaskInfo().topActivity.flattenToShortString()))
                && isPredictiveToBackAnimation(info)) {
            shouldAvoidSetAlpha = true;
        }
        if (shouldAvoidSetAlpha) {
            TransitionLog.always("avoid hide launcher when predict back to home!");
        }
        return shouldAvoidSetAlpha;
    }

    public boolean shouldCancelAnimationForDefaultOpen(TransitionInfo transitionInfo, BackNavigationInfo backNavInfo) {
        return mContinuousTransitionController.shouldCancelAnimationForDefaultOpen(transitionInfo, backNavInfo);
    }

    public boolean shouldHideSurface(Change change) {
        return mAnimationController.shouldHideSurface(change);
    }

    public boolean shouldLoadCustomAnimation(Change change, int transit) {
        return TransitionAnimationUtil.shouldLoadCustomAnimation(change, transit);
    }

    public boolean shouldMergeAnimationForPredictive(TransitionInfo info, BackNavigationInfo backNavigationInfo, boolean needMergeAnimation) {
        return mContinuousTransitionController.shouldMergeAnimationForPredictive(info, backNavigationInfo, needMergeAnimation);
    }

    /**
     * True if either controller check accepts the pending token. The remote check runs first, and
     * the open check runs only when the remote check fails.
     */
    public boolean shouldMergeToRecents(IBinder mPendingTransitionToken, String value) {
        return mContinuousTransitionController.isRemoteReadyMergeToRecents(mPendingTransitionToken, value)
                || mContinuousTransitionController.isOpenReadyMergeToRecents(mPendingTransitionToken);
    }

    /**
     * A task leash is shown when the token is not remote-ready for recents and the info is not a
     * second-task animation to recents. Separately, the animation controller may ask for it to be
     * shown anyway. Non-task changes depend only on that second check.
     */
    public boolean shouldShowLeashWhenMergeToRecents(IBinder mPendingTransitionToken, TransitionInfo info, String pkg, Change change, boolean isTask) {
        return (isTask && !isRemoteReadyMergeToRecents(mPendingTransitionToken, pkg) && !mContinuousTransitionController.isSecondTaskAnimationToRecents(info)) || mAnimationController.showTargetLeashWhenMergeToRecentIfNeed(info, change);
    }

    public boolean shouldShowOpeningSurface(Change change, TransitionInfo openingInfo) {
        return mContinuousTransitionController.shouldShowOpeningSurface(change, openingInfo);
    }

    public boolean shouldSkipMergePendingTransitions(TransitionInfo info, TransitionInfo pendingInfo) {
        return mContinuousTransitionController.shouldSkipMergePendingTransitions(info, pendingInfo);
    }

    /**
     * The secondary-home sub-display check runs only when the continuous controller does not
     * already skip the transition and the sub-display helper exists.
     */
    public boolean shouldSkipRemoteTransition(IBinder transition, TransitionInfo info, RemoteTransition remoteTransition) {
        return mContinuousTransitionController.shouldSkipRemoteTransition(transition, info, remoteTransition)
                || (mFlexibleSubDisplayTransition != null && mFlexibleSubDisplayTransition.shouldSkipSecondaryHomeToFrontAnimation(info));
    }

    public boolean shouldSkipRemoveChangeForBackAnimation(TransitionInfo transitionInfo, Change change) {
        return mContinuousTransitionController.shouldSkipRemoveChangeForBackAnimation(transitionInfo, change);
    }

    public boolean shouldSkipSetupWallpaper(TransitionInfo info) {
        return mAnimationController.shouldSkipSetupWallpaper(info);
    }

    public void showLeashOnFinishIfNeed(SurfaceControl.Transaction finishTransaction, Change openingMovedToTop) {
        if (mContinuousTransitionController != null) {
            mContinuousTransitionController.showLeashOnFinishIfNeed(finishTransaction, openingMovedToTop);
        }
    }

    /**
     * The result comes from the continuous controller, which gets the transition type, the
     * container token and the cookie.
     */
    public boolean showOpenTaskInFinishIfNeeded(int type, WindowContainerToken containerToken, IBinder windowContainerCookie) {
        return mContinuousTransitionController.showOpenTaskInFinishIfNeeded(type, containerToken, windowContainerCookie);
    }

    /**
     * Decides whether the default handler skips animating a change. The checks run in a fixed
     * order: leash validity, the continuous controller, the fold controller, and finally the
     * flexible window handler when it exists. The first true wins.
     */
    public boolean skipDefaultTransition(TransitionInfo info, Change change) {
        TransitionLog.debug("load DefaultTransition, info.getType = " + WindowManager.transitTypeToString(info.getType())
                        + ", info.flag = " + Integer.toHexString(info.getFlags()) + ", isTask = "
                        + (change.getTaskInfo() != null) + "\n-- change = " + change + " " + change.getFlags()
                        + "\n-- animationoptions = " + change.getAnimationOptions());
        // A missing or released leash always causes a skip, before any controller is asked,
        // because nothing could be animated on it.
        if (change.getLeash() == null || !change.getLeash().isValid()) {
            TransitionLog.w("skipDefaultTransition, leash has been released");
            return true;
        }

        if (mContinuousTransitionController.skipDefaultTransitionIfNeed(info, change)) {
            return true;
        }

        if (mFoldSwitchAnimation.skipDefaultTransitionIfNeed(info, change)) {
            return true;
        }

        // When the flexible window handler exists, its answer is final, including false. Without
        // it, the method returns false.
        if (mFlexibleWindowTransitionHandler != null) {
            return mFlexibleWindowTransitionHandler.skipDefaultTransition(info, change);
        }
        return false;
    }

    /**
     * Any null argument returns false, meaning no skip, without calling the flexible task handler.
     * The handler may add its own animations to mAnimations and call mFinisher.
     */
    public boolean skipDefaultTransitionForFlexibleTask(TransitionInfo info, Change change, SurfaceControl.Transaction startTransaction, ArrayList<Object> mAnimations, Runnable mFinisher) {
        if (info == null || change == null || startTransaction == null || mAnimations == null || mFinisher == null) {
            return false;
        }

        if (mFlexibleTaskTransitionHandler != null) {
            return mFlexibleTaskTransitionHandler.adjustAnimationForChanges(info, change, startTransaction, mAnimations, mFinisher);
        }
        return false;
    }

    /**
     * Returns true when the caller should skip the finish sync for this info. This happens on
     * track 10, for a recents handler receiving a TO_FRONT or OPEN transition, or when the
     * transition is expected to abort.
     */
    public boolean skipFinishForSync(Transitions.TransitionHandler handler, TransitionInfo info) {
        if (info.getTrack() == 10) {
            TransitionLog.always("skipFinishForSync when continuous track");
            return true;
        }

        // Example: an OPEN info handled by RecentsTransitionHandler is skipped, while a CLOSE info
        // with the same handler falls through to the abort check.
        if (handler != null && handler instanceof RecentsTransitionHandler) {
            if (info.getType() == TRANSIT_TO_FRONT || info.getType() == TRANSIT_OPEN) {
                TransitionLog.w("skipFinishForSync readyInfo.getType:" + info.getType());
                return true;
            }
        }
        if (TransitionAnimationUtil.transitionWillAbort(info)) {
            TransitionLog.w("skipFinishForSync will abort transition: #" + info.getDebugId());
            return true;
        }
        return false;
    }

    public boolean skipMergeIntoRecentsIfNeed(TransitionInfo info, IBinder pendingTransition, WindowContainerToken appToken, RecentsTransitionHandler.RecentsController mController) {
        return mContinuousTransitionController.skipMergeIntoRecentsIfNeed(info, pendingTransition, appToken, mController);
    }

    /**
     * Only the gallery-from-sub-display check decides the result. The token, transactions,
     * callback and remote transition are not used, and a missing sub-display helper gives false.
     */
    public boolean skipMergeIntoRemoteIfNeed(IBinder mClosingToken, TransitionInfo info, SurfaceControl.Transaction startTransaction, SurfaceControl.Transaction finishTransaction, Transitions.TransitionFinishCallback finishCallback, RemoteTransition remoteTransition) {
        return (mFlexibleSubDisplayTransition != null && mFlexibleSubDisplayTransition.cancelAnimationForGalleryMovedFromSubDisplay(info));
    }


    public boolean transitionInPreReady(TransitionInfo info) {
        return mContinuousTransitionController.transitionInPreReady(info);
    }

    public void updateAlphaIfNeed(TransitionInfo info, Change change, SurfaceControl.Transaction startTransaction) {
        mAnimationController.updateAlphaIfNeed(info, change, startTransaction);
    }

    /**
     * The continuous controller updates visibility in the start transaction, while the panorama
     * controller updates flexible tasks in the finish transaction and the
     * WindowContainerTransaction.
     */
    public void updateMergeRemoteTask(TransitionInfo activeInfo, TransitionInfo mergeInfo, SurfaceControl.Transaction startTransaction, SurfaceControl.Transaction finishTransaction, WindowContainerTransaction wct) {
        mContinuousTransitionController.updateMergeRemoteTaskVisible(activeInfo, mergeInfo, startTransaction);
        OplusPanoramaWorkBranchAnimController.getInstance().updateFlexibleTask(mergeInfo, finishTransaction, wct);
    }

    public void updateRemoteTransitionState(IBinder mergeTarget, int targetMode) {
        mContinuousTransitionController.updateRemoteTransitionState(mergeTarget, targetMode);
    }

    /**
     * Applies only when the info's flags from the animation controller include bit 64. Otherwise
     * it returns false and leaves the list alone.
     */
    public boolean wmsAbortedTransition(IBinder closeToken, TransitionInfo info, ArrayList<Transitions.ActiveTransition> playingTransitions) {
        if ((mAnimationController.getFlags(info) & 64) == 0) {
            return false;
        }
        int closeIndex = -1;
        // Searches from the end for the transition whose token is the same object as closeToken.
        // Reference identity is compared, not equals.
        for (int i = playingTransitions.size() - 1; i >= 0; --i) {
            if (playingTransitions.get(i).mToken == closeToken) {
                closeIndex = i;
                break;
            }
        }
        TransitionLog.always("wmsAbortedTransition #" + info.getDebugId() + ", index: " + closeIndex + ", size: " + playingTransitions.size());
        // The matching entry is removed from the caller's playing list in place. The method
        // returns true even when no entry matched, so callers treat the transition as aborted
        // either way.
        if (closeIndex >= 0) {
            playingTransitions.remove(closeIndex);
        }
        return true;
    }

    /**
     * Starts the tablet spring rotation when every gate passes. The animators it builds are
     * appended to mAnimations, and on completion it cleans them up and runs finisher. A false
     * return means nothing was added and the caller must animate the rotation itself.
     */
    public boolean startRotationSpringAnimation(TransactionPool transactionPool, Change change,
                                                TransitionInfo info, int mRotateDelta, int mFlags, ArrayList<Animator> mAnimations, Runnable finisher,
                                                boolean isDisplay, SurfaceControl.Transaction startTransaction, SurfaceControl.Transaction finishTransaction,
                                                ShellExecutor animExecutor) {
        int flags = mAnimationController.getFlags(info);
        // All four gates must pass: the device is a tablet, the change qualifies for spring
        // rotation, the high-performance animation level is on, and the debug.spring.disable
        // system property is false or unset. For example, rotation delta 1 fails the second gate.
        if (!TransitionAnimationUtil.isTabletDevice()
                || !shouldSpringRotationAnimation(change, mRotateDelta)
                || !OplusShellStartingWindowUtils.HIGH_PERFORMANCE_ANIM_LEVEL
                || SystemProperties.getBoolean("debug.spring.disable", false)) {
            TransitionLog.debug("startRotationSpringAnimation not support");
            return false;
        }
        // Flag bit 8 of the info's flags also blocks the spring rotation; the log message names it
        // as the keyguard unlock case.
        if ((flags & 8) != 0) {
            TransitionLog.debug("keyguard unlock showing,spring rotation animtion not support");
            return false;
        }

        int animFlags = mFlags;
        // When the back effect should not be shown, every flag passed to the spring animation is
        // cleared.
        if (!TransitionAnimationUtil.needShowBackEffect(mContext)) {
            animFlags = 0;
        }
        ScreenRotationSpringAnimation rotationSpringAnimation =
                new ScreenRotationSpringAnimation(transactionPool, startTransaction, change,
                        animFlags, info, isDisplay);
        // localAnimations is handed to the builder and checked by the finish callback.
        // addedAnimations records exactly which animators were added to the caller's list, so only
        // those are removed later.
        final ArrayList<Animator> localAnimations = new ArrayList<>(1);
        final ArrayList<Animator> addedAnimations = new ArrayList<>(1);

        // The callback returns early while localAnimations still holds entries. Cleanup and
        // finisher run only once that list is empty, so the caller's finisher is not run until
        // that point.
        Runnable finishCallback = () -> {
            if (!localAnimations.isEmpty()) {
                return;
            }
            TransitionLog.always("startRotationSpringAnimation finish ");
            // The spring animation's own cleanup goes into finishTransaction before the finisher
            // runs, so it is applied along with the transition's finish.
            rotationSpringAnimation.kill(finishTransaction);
            mAnimations.removeAll(addedAnimations);
            finisher.run();
        };
        rotationSpringAnimation.buildAnimation(localAnimations, finishCallback, animExecutor);
        TransitionLog.debug("startRotationSpringAnimation animGroup.size()=" + localAnimations.size());
        // The animators are copied in reverse order into both the tracking list and the caller's
        // list. The caller is then responsible for starting the animators in mAnimations.
        for (int i = localAnimations.size() - 1; i >= 0; --i) {
            final Animator a = localAnimations.get(i);
            addedAnimations.add(a);
            mAnimations.add(a);
        }
        return true;
    }

    /**
     * Picks the animation for a change by a fixed priority chain. The first source that returns a
     * non-null animation wins, and the default transition is the last resort. A null return means
     * the caller should use its original animation resources.
     */
    public Animation hookTransitionAnimation(TransitionInfo info, Change change,
                                             boolean addClipRect, int flags, int openLayer, boolean isLargeScreenTaskSwitch) {
        boolean isTaskTransition = change.getTaskInfo() != null;
        boolean isOpen = TransitionUtil.isOpeningType(change.getMode());
        Animation animation;
        // When original animation resources are requested, no animation is loaded and null is
        // returned at once.
        if (mAnimationController.useOriginalAnimRes(info)) {
            TransitionLog.debug("hookTransitionAnimation use original anim res transition" + "#" + info.getType());
            return null;
        }

        // The Wsn task-switch animation is tried only when this is not a large-screen task switch.
        // If it returns null, the chain continues.
        if (mAnimationController.isWsnSwitch(info.getType(), change) && !isLargeScreenTaskSwitch) {
            animation = mAnimationController.loadWsnTaskSwitchAnimation(
                    info.getType(), isOpen);
            if (animation != null) {
                return animation;
            }
        }

        // A successful large-screen animation records the transition's debug id in
        // mLargeScreenAnim before returning.
        if (isLargeScreenTaskSwitch) {
            animation = mAnimationController.loadLargeScreenTaskSwitchAnimation(info.getType(), isOpen);
            if (animation != null) {
                mLargeScreenAnim.add(info.getDebugId());
                return animation;
            }
        }

        if (mLightOSTransition != null) {
            animation = mLightOSTransition.loadLightCompactWindowAnimation(change.getAnimationOptions(), isOpen);
            if (animation != null) {
                return animation;
            }
        }

        // The compat-mode animation is asked with the clip-rect choice and flags. Null lets later
        // sources decide.
        if (mOplusCompatModeAnimationController != null) {
            animation = mOplusCompatModeAnimationController.getOplusCompatModeAnimation(info, isOpen, isTaskTransition, addClipRect, flags);
            if (animation != null) {
                return animation;
            }
        }

        // A global-search page switch forces a loaded animation unless the animation controller
        // says to keep the override. The alpha argument is true only when the info's extension
        // does not ask for no alpha and the transition is not task-level.
        if (OplusAnimationController.isGlobalSearchPageSwitch(info) && !mAnimationController.shouldKeepOverride(info)) {
            Boolean needNoAlphaGlobalSearchScene = (Boolean) OplusTransitionReflectionHelper.methodInvokeOnExt(info, "needNoAlphaGlobalSearchScene", null);
            // The reflective call may return null, and null counts the same as false.
            boolean noAlpha = needNoAlphaGlobalSearchScene != null && needNoAlphaGlobalSearchScene;
            boolean isTaskLevelTransition = TransitionAnimationUtil.isTaskLevelTransition(info);
            return mAnimationController.forceLoadOplusAnim(info, change, !noAlpha && !isTaskLevelTransition, isOpen, flags);
        }
        // Assist-stream and swipe-up-browser page switches also force the loaded animation, but
        // always without alpha.
        if (OplusAnimationController.isAssistStreamPageSwitch(info)) {
            return mAnimationController.forceLoadOplusAnim(info, change, false, isOpen, flags);
        }
        if (OplusAnimationController.isSwipeUpBrowserPageSwitch(info)) {
            return mAnimationController.forceLoadOplusAnim(info, change, false, isOpen, flags);
        }
        return mAnimationController.getOplusDefaultTransition(info, change, isOpen, addClipRect, flags, openLayer);
    }

    /**
     * Builds the app self-rotation animation against the root leash for the change's display root,
     * with the wallpaper change passed in. Its animators are added to the caller's list and
     * removed again when they finish, in the same way as the spring rotation.
     */
    private void startRotationAnimation(TransactionPool transactionPool, SurfaceControl.Transaction startTransaction,
                                        final Change change, final Change wallpaper, TransitionInfo info, ArrayList<Animator> mAnimations, Runnable finisher,
                                        SurfaceControl.Transaction finishTransaction, ShellExecutor animExecutor) {
        // rootIndexFor picks the root that covers this change, so the animation is built against
        // that root's leash.
        int rootIdx = TransitionUtil.rootIndexFor(change, info);
        SurfaceControl rootLeash = info.getRoot(rootIdx).getLeash();

        AppSelfRotationAnimation appRotationAnimation = new AppSelfRotationAnimation(transactionPool, startTransaction,
                change, wallpaper, rootLeash, info);
        final ArrayList<Animator> localAnimations = new ArrayList<>(2);
        final ArrayList<Animator> addedAnimations = new ArrayList<>(2);

        Runnable finishCallback = () -> {
            // Returns early while localAnimations is non-empty. The kill, the removal from
            // mAnimations and the finisher happen only once that list is empty.
            if (!localAnimations.isEmpty()) {
                return;
            }
            TransitionLog.always("startAppSelfRotationIfNeed finish ");
            appRotationAnimation.kill(finishTransaction);
            mAnimations.removeAll(addedAnimations);
            finisher.run();
        };
        appRotationAnimation.buildAnimation(localAnimations, finishCallback, animExecutor);
        TransitionLog.always("startRotationAnimation animGroup.size()=" + localAnimations.size());
        // Every built animator is copied into both lists in reverse order, so cleanup can remove
        // exactly these from the caller's list.
        for (int i = localAnimations.size() - 1; i >= 0; --i) {
            final Animator a = localAnimations.get(i);
            addedAnimations.add(a);
            mAnimations.add(a);
        }
    }

    /**
     * Returns true when a recents transition is playing and has not merged anything, and the next
     * ready transition on its track carries flag 0x20000000 together with a promoted keyguard task
     * id other than -1.
     */
    public boolean returningToAppWhenKeyGuardLocked(RecentsTransitionHandler mRecentsHandler) {
        boolean isReturningToApp = false;
        //判断mActiveTransitionWithRecents合并了其它转场
        if (mRecentsHandler == null
            || mRecentsHandler.getInputConsumerEnabled()
            || mTransitions == null) return false;

        // When no recents transition is playing, or the playing one already has a merged
        // transition, the method returns false.
        Transitions.ActiveTransition playingRecents = mTransitions.getPlayingRecents();
        if (playingRecents == null || playingRecents.mMerged != null) return false;

        // Only the next ready transition on the recents transition's own track is examined.
        Transitions.ActiveTransition waitingTransition = mTransitions.nextReadyTransition(
                playingRecents.getTrack());

        TransitionInfo waitingInfo = (waitingTransition == null ? null : waitingTransition.mInfo);

        if (waitingInfo != null
                && (waitingInfo.getFlags() & 0x20000000) != 0) {
            // The task id comes from the waiting info's extension by reflection, using the method
            // name in GET_PROMOTE_TASK_WHEN_KEYGUARD. Only -1 is treated as no task.
            int taskId = (Integer)OplusTransitionReflectionHelper.methodInvokeOnExt(waitingInfo, GET_PROMOTE_TASK_WHEN_KEYGUARD, null);
            if (taskId != -1) {
                isReturningToApp =true;
                TransitionLog.debug("returningToAppWhenKeyGuardLocked " + waitingInfo);
            }
        }
        return isReturningToApp;
    }

    /**
     * Starts the app self-rotation only for a non-display change on the default display, when flag
     * bit 1 is set and the info holds exactly one wallpaper change. In every other case it returns
     * false and adds no animators.
     */
    public boolean startAppSelfRotationIfNeed(TransactionPool transactionPool, TransitionInfo info,
            Change change, ArrayList<Animator> mAnimations, Runnable finisher, boolean isDisplay,
            SurfaceControl.Transaction startTransaction, SurfaceControl.Transaction finishTransaction,
            ShellExecutor animExecutor) {
        // Display-level changes and changes on any other display are rejected first.
        if (isDisplay || change.getStartDisplayId() != DEFAULT_DISPLAY) {
            return false;
        }

        int flags = mAnimationController.getFlags(info);
        // Bit 1 must be set in the flags from the animation controller. For example, flags 6 fail
        // this check and flags 7 pass it.
        if ((flags & 1) != 1) {
            return false;
        }
        int rootIdx = TransitionUtil.rootIndexFor(change, info);
        SurfaceControl rootLeash = info.getRoot(rootIdx).getLeash();
        Change wallpaperTarget = null;
        // Scans every change for the wallpaper flag. A second wallpaper change returns false at
        // once, so exactly one wallpaper target is required.
        for (int i = info.getChanges().size() - 1; i >= 0; --i) {
            final Change wallpaperChange = info.getChanges().get(i);
            if ((wallpaperChange.getFlags() & FLAG_IS_WALLPAPER) == 0) {
                continue;
            }
            if (wallpaperTarget != null) {
                return false;
            }
            wallpaperTarget = wallpaperChange;
        }

        if (wallpaperTarget == null) {
            // 未找到壁纸
            TransitionLog.always("startAppSelfRotationIfNeed, no wallpaper ");
            return false;
        }
        TransitionLog.always("startAppSelfRotationIfNeed:true ");
        // This starts the self-rotation animation, and the method returns true.
        startRotationAnimation(transactionPool, startTransaction, change, wallpaperTarget,
                info, mAnimations, finisher, finishTransaction, animExecutor);
        // True, since the rotation animation has been started above.
        return true;
    }
}
