/*
 * Builds and coordinates the animations that launch a task from the recents overview and exposes
 * the per-launch state shared across them. The lookup methods match remote animation targets to
 * task views, either singly or as a LaunchTaskViews bundle of full-screen and panoramic views. The
 * compose methods turn that match into animations. The path is chosen by layout: a
 * PendingAnimation whose per-frame callbacks push TaskViewSimulator transforms to the window
 * surfaces, a rect spring animation, or a panoramic flexible-window spring. Static fields carry
 * one launch at a time: the cancel and end runnables, a pending state-reset runnable, the closing
 * full-screen task id and a shared stack-layout transform helper. prepareCancelLaunchTask arms the
 * cancel runnable when the window animation starts, and it is cleared again when the launch ends
 * or is cancelled.
 */
package com.android.quickstep;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Debug;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.RemoteAnimationTarget;
import android.view.SurfaceControl;
import android.view.View;
import android.window.TransitionInfo;

import androidx.room.BooleanInfoLogAndAppender;

import com.android.common.config.LogMessageBuilder;
import com.android.common.logcontroller.LogControllerWriter;
import com.android.common.util.AppFeatureUtils;
import com.android.common.util.FloatLogHelper;
import com.android.common.util.IntLogHelper;
import com.android.common.util.LauncherAnimConfig;
import com.android.common.util.LauncherJankManager;
import com.android.common.util.PrefixedIntLogHelper;
import com.android.launcher.UiConfig;
import com.android.launcher.controller.DualBoolLogHelper;
import com.android.launcher3.BaseActivity;
import com.android.launcher3.BaseQuickstepLauncher;
import com.android.launcher3.DeviceProfile;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherAnimUtils;
import com.android.launcher3.LauncherAnimationRunner;
import com.android.launcher3.LauncherDispatchingRunnable;
import com.android.launcher3.LauncherState;
import com.android.launcher3.QuickstepTransitionManager;
import com.android.launcher3.R;
import com.android.launcher3.TaskViewAlphaHelper;
import com.android.launcher3.Utilities;
import com.android.launcher3.anim.AnimationSuccessListener;
import com.android.launcher3.anim.AnimatorPlaybackController;
import com.android.launcher3.anim.AppLaunchAnimSpeedHandler;
import com.android.launcher3.anim.Interpolators;
import com.android.launcher3.anim.NullableAnimatorListenerAdapter;
import com.android.launcher3.anim.OplusBaseAppTransitionHelper;
import com.android.launcher3.anim.OplusLauncherAppTransitionHelper;
import com.android.launcher3.anim.PendingAnimation;
import com.android.launcher3.anim.light.Utils;
import com.android.launcher3.card.CardDispatchingConsumer;
import com.android.launcher3.config.FeatureFlags;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.statehandlers.DepthController;
import com.android.launcher3.statemanager.StateManager;
import com.android.launcher3.statemanager.StatefulActivity;
import com.android.launcher3.states.OPlusBaseState;
import com.android.launcher3.states.StateAnimationConfig;
import com.android.launcher3.taskbar.OplusTaskbarStashController;
import com.android.launcher3.uioverrides.states.OplusDepthController;
import com.android.launcher3.util.DisplayController;
import com.android.launcher3.util.SmoothRoundedManager;
import com.android.quickstep.util.MultiValueUpdateListener;
import com.android.quickstep.util.StackLayoutTransformHelper;
import com.android.quickstep.util.SurfaceTransaction;
import com.android.quickstep.util.SurfaceTransactionApplier;
import com.android.quickstep.util.TaskViewSimulator;
import com.android.quickstep.util.TransformParams;
import com.android.quickstep.util.animation.AnimationRecord;
import com.android.quickstep.util.animation.CustomRectFSpringAnim;
import com.android.quickstep.util.animation.FlexibleWindowAnimatorSet;
import com.android.quickstep.util.animation.MultiAnimatorSet;
import com.android.quickstep.views.GroupedTaskView;
import com.android.quickstep.views.ITaskViewContainer;
import com.android.quickstep.views.LauncherRecentsView;
import com.android.quickstep.views.OplusGroupedTaskView;
import com.android.quickstep.views.OplusPanoramaTaskView;
import com.android.quickstep.views.OplusRecentsViewImpl;
import com.android.quickstep.views.OplusStackTaskMenuViewImpl;
import com.android.quickstep.views.OplusStackTaskView;
import com.android.quickstep.views.OplusTaskViewImpl;
import com.android.quickstep.views.RecentsView;
import com.android.quickstep.views.TaskThumbnailView;
import com.android.quickstep.views.TaskView;
import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.system.AnimSeqTimeStamp;
import com.android.systemui.shared.system.InteractionJankMonitorWrapper;
import com.android.systemui.shared.system.RemoteAnimationTargetCompat;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.thread.Executors;
import com.oplus.basecommon.util.ViewUtilsKt;
import com.oplus.dynamicframerate.DynamicFrameRateManager;
import com.oplus.quickstep.anim.TaskViewPressedAnimation;
import com.oplus.quickstep.common.settingsvalue.CommonSettingsValueProxy;
import com.oplus.quickstep.delegates.RecentsViewUtils;
import com.oplus.quickstep.dock.DockIconView;
import com.oplus.quickstep.dock.DockView;
import com.oplus.quickstep.gesture.OplusBaseSwipeUpHandler;
import com.oplus.quickstep.layout.grid.OplusGridRecentsConfig;
import com.oplus.quickstep.memory.OplusSpecialListHelper;
import com.oplus.quickstep.panorama.PanoramaToastManager;
import com.oplus.quickstep.panorama.PanoramaUtil;
import com.oplus.quickstep.utils.AppSwipeToRecentContinuationHelper;
import com.oplus.quickstep.utils.LauncherRemoteAnimUtil;
import com.oplus.quickstep.utils.OplusAnimManager;
import com.oplus.quickstep.utils.OplusValueAnimator;
import com.oplus.quickstep.utils.PanoramaLayoutAnimUtil;
import com.oplus.quickstep.utils.RecentsViewAnimUtil;
import com.oplus.quickstep.utils.TracePrintUtil;
import com.oplus.quickstep.utils.VirtualBtnToRecentContinuationHelper;
import com.oplus.quickstep.utils.tilecardfirst.policy.TileCardFirstLaunchPolicy;
import com.oplus.systemui.shared.panoramic.AnimationFlag;
import com.oplus.systemui.shared.panoramic.PanoramicAppInfo;
import com.oplus.systemui.shared.panoramic.PanoramicReflectUtil;
import com.oplus.systemui.shared.system.RemoteScene;
import com.oplus.systemui.shared.system.TransitionInfoCompat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiFunction;
import java.util.function.Consumer;

public final class TaskViewUtils {
    /**
     * Scale used by getScaledRect for panoramic targets that have no OplusPanoramaTaskView: their
     * tile bounds start as the user rect shrunk to 30% about its centre, so the window grows out
     * from the middle of its final area.
     */
    private static final float FLEXIBLE_TASK_DEFAULT_ANIM_SCALE_PART = 0.3f;
    private static final int STATE_DELAY_MILLIS = 25;
    private static final String TAG = "TaskViewUtils";
    /**
     * Type passed to DynamicFrameRateManager.setFrameRate when the window animation starts and
     * again when it ends, so both requests refer to the same frame-rate request type.
     */
    private static final int TYPE = 20201;
    /**
     * Holds at most one runnable that is waiting on the main handler; callers obtain the reference
     * through getStateResetRunnableRef and cancelPendingStateReset takes it out and removes its
     * callback.
     */
    private static final AtomicReference<Runnable> mStateResetRunnableRef = new AtomicReference<>();
    /**
     * Single helper shared by every launch; onTaskLaunchAnimEndOrCancel sets its task alpha to 1
     * and builds the final surface params from it, so concurrent stack launches would overwrite
     * each other's alpha.
     */
    private static final StackLayoutTransformHelper mStackLayoutTransform = new StackLayoutTransformHelper();
    /**
     * Task id of the full-screen task closing from recents, or -1 when there is none;
     * setClosingFullScreenTaskFromRecent stores it and clearClosingFullScreenTaskFromRecent
     * restores the -1 sentinel.
     */
    private static final AtomicInteger sClosingFullScreenTaskFromRecent = new AtomicInteger(-1);
    /**
     * Cancel action for the launch in progress, created by prepareCancelLaunchTask when the window
     * animation starts and run on the main executor by postCancelLaunchTaskRunnable. It is a plain
     * static field written without locking, so the most recent launch wins. It is cleared at
     * animation end, in cancelLaunchTaskAnim and in onTaskLaunchAnimEndOrCancel.
     */
    private static Runnable mCancelLaunchTaskRunnable = null;
    /**
     * End action supplied by setEndLaunchTaskRunnable and posted by postEndLaunchTaskRunnable;
     * onTaskLaunchAnimEndOrCancel drops it, so it can only be posted while a stack launch is still
     * live.
     */
    private static Runnable mEndLaunchTaskRunnable = null;
    public static Runnable mRunnable = null;
    /**
     * All members are static; the private constructor keeps the class from being instantiated.
     */
    private TaskViewUtils() {
    }

    /**
     * Queues show and full alpha for a split root leash on the caller's transaction; nothing is
     * visible until the caller applies that transaction. A null change, meaning that task id was
     * not in the transition, is ignored.
     */
    private static void animateSplitRoot(SurfaceControl.Transaction transaction, TransitionInfo.Change change) {
        if (change != null) {
            transaction.show(change.getLeash());
            transaction.setAlpha(change.getLeash(), 1.0f);
        }
    }

    /**
     * Outside stack layout the simulator is always applied. In stack layout syncScale first syncs the
     * simulator scale to the view, and continuationRunning with an on-screen view drives the
     * recents full-screen progress instead of the window. Otherwise the window is hidden by
     * applying null params when it sits under another on-screen task.
     */
    private static void applyTransformation(RemoteTargetGluer.RemoteTargetHandle remoteTargetHandle, TaskView taskView, RecentsView<?, ?> recentsView, boolean syncScale, boolean continuationRunning) {
        if (!CommonSettingsValueProxy.isStackLayout()) {
            remoteTargetHandle.getTaskViewSimulator().apply(remoteTargetHandle.getTransformParams());
            return;
        }
        if (syncScale) {
            remoteTargetHandle.getTaskViewSimulator().setCurrentScale(taskView.getScaleX());
        }
        // During a continuation the simulator's full-screen progress is copied onto the recents
        // view so the view itself expands, and the window surface is not touched on that frame.
        if (continuationRunning && isTaskViewOnScreen(taskView, recentsView)) {
            if (recentsView != null) {
                recentsView.setFullscreenProgress(remoteTargetHandle.getTaskViewSimulator().getFullScreenProgress());
                return;
            }
            return;
        }
        // Here the translationZ check is active: the window is hidden by applying null params only
        // when the view is on screen and some other on-screen task view sits higher in z.
        if (needHideWindowForStack(taskView, recentsView, false)) {
            remoteTargetHandle.getTaskViewSimulator().apply(null);
        } else {
            remoteTargetHandle.getTaskViewSimulator().apply(remoteTargetHandle.getTransformParams());
        }
    }

    /**
     * Marks a task launch window animation as running on the recents view; every call is paired
     * with {@link #taskLaunchEnd} when that animation ends or is cancelled.
     */
    public static void taskLaunchStart(RecentsView<?, ?> recentsView) {
        recentsView.isClickTaskLaunchWindowAnimationRunning = true;
    }

    /** Clears what {@link #taskLaunchStart} set. */
    public static void taskLaunchEnd(RecentsView<?, ?> recentsView) {
        recentsView.isClickTaskLaunchWindowAnimationRunning = false;
    }

    public static void cancelPendingStateReset() {
        AtomicReference<Runnable> atomicReference = mStateResetRunnableRef;
        // getAndSet takes the runnable out atomically, so when two callers race only one of them
        // removes the callback from the main handler.
        Runnable andSet = atomicReference.getAndSet(null);
        if (andSet != null) {
            LogUtils.i(TAG, "cancelPendingStateReset: removeCallbacks");
            Executors.MAIN_EXECUTOR.getHandler().removeCallbacks(andSet);
            atomicReference.set(null);
        }
    }

    public static void clearClosingFullScreenTaskFromRecent() {
        // -1 is the sentinel that getClosingFullScreenTaskFromRecent reports as no closing task.
        sClosingFullScreenTaskFromRecent.set(-1);
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG, "clearClosingFullScreenTaskFromRecent");
        }
    }

    /**
     * Returns the spring that drives the panoramic windows, or null when the launcher, its
     * transition manager or helper, or a RecentsView overview panel is missing, or when
     * panoramicApps is empty. The spring comes from multiAnimatorSet and is created there when
     * absent, so the caller owns and starts it through that set.
     */
    public static CustomRectFSpringAnim composePanoramaAnimator(final LaunchTaskViews launchTaskViews, final RemoteAnimationTargets remoteAnimationTargets, final MultiAnimatorSet multiAnimatorSet, final BaseQuickstepLauncher baseQuickstepLauncher, final int panoramaEndType, LauncherAnimationRunner.AnimationResult animationResult, Bundle bundle) {
        Rect viewBounds;
        if (baseQuickstepLauncher == null || launchTaskViews == null) {
            LogUtils.e(TAG, "composePanoramaAnimator failed! launcher is NULL!");
            return null;
        }
        if (baseQuickstepLauncher.getAppTransitionManager() == null) {
            LogUtils.e(TAG, "composePanoramaAnimator failed! appTransitionManager is NULL!");
            return null;
        }
        if (baseQuickstepLauncher.getAppTransitionManager().getAppTransitionHelper() == null) {
            LogUtils.e(TAG, "composePanoramaAnimator failed! appTransitionHelper is NULL!");
            return null;
        }
        if (!(baseQuickstepLauncher.getOverviewPanel() instanceof RecentsView)) {
            LogUtils.e(TAG, "composePanoramaAnimator failed! RecentsView not found!");
            return null;
        }
        // Scans the panoramic targets for one being opened; the result feeds goHomeForPanorama
        // below.
        boolean hasOpeningPanoramaApp = false;
        for (RemoteAnimationTargetCompat remoteAnimationTargetCompat : remoteAnimationTargets.panoramicApps) {
            if (isOpenModeTarget(remoteAnimationTargetCompat)) {
                hasOpeningPanoramaApp = true;
                break;
            }
        }
        RemoteAnimationTargetCompat fullScreenTarget = launchTaskViews.fullScreenTaskTarget;
        boolean isFlexibleFullScreenApp = fullScreenTarget != null && PanoramicReflectUtil.isFlexibleApp(fullScreenTarget.taskInfo);
        // Non-short-circuit OR: going home is needed when at least one panoramic target is opening
        // and no full-screen task view was matched, or when the full-screen target is a flexible
        // app. Example: one panoramic target in MODE_OPENING and fullScreenTaskView null gives
        // true even for a non-flexible full-screen app.
        boolean goHomeForPanorama = (remoteAnimationTargets.panoramicApps.length >= 1 && hasOpeningPanoramaApp && launchTaskViews.fullScreenTaskView == null) | isFlexibleFullScreenApp;
        // The bundle extra only counts when there is no full-screen target; goHomeForPanorama
        // alone is enough either way.
        boolean shouldGoToNormal = (bundle != null && bundle.getBoolean("EXTRA_KEY_GO_NORMAL_STATE_WHEN_LAUNCH", false) && launchTaskViews.fullScreenTaskTarget == null) | goHomeForPanorama;
        if (shouldGoToNormal) {
            // The state change waits for the animation start rather than happening now. A
            // split-screen transition is left alone. Otherwise LauncherRecentsView.startHome is
            // used, or an animated move to the rest state for other overview panels.
            multiAnimatorSet.addListener(new NullableAnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animator) {
                    if (remoteAnimationTargets.isToSplitScreen) {
                        LogUtils.i(TaskViewUtils.TAG, "split state change may go to normal, so ignore this");
                        return;
                    }
                    View overviewPanel = baseQuickstepLauncher.getOverviewPanel();
                    if (overviewPanel instanceof LauncherRecentsView) {
                        ((LauncherRecentsView) overviewPanel).startHome();
                    } else {
                        baseQuickstepLauncher.getStateManager().goToState(baseQuickstepLauncher.getStateManager().getRestState(), true);
                    }
                }
            });
        }
        final RemoteAnimationTargetCompat[] remoteAnimationTargetCompatArr = remoteAnimationTargets.panoramicApps;
        if (remoteAnimationTargetCompatArr.length == 0) {
            LogUtils.e(TAG, "composePanoramaAnimator failed! panoramicApps is Empty!");
            return null;
        }
        // Each target's start bounds come from its matched task view's thumbnail, scaled by the
        // view's scaleX through Utilities.scaleRectAboutLeftTop so a shrunken card is measured at
        // its drawn size. A missing view gives an empty rect first.
        for (RemoteAnimationTargetCompat panoramicTarget : remoteAnimationTargetCompatArr) {
            TaskView taskView = launchTaskViews.panoramaTaskList.get(panoramicTarget);
            if (taskView != null) {
                float scaleX = taskView.getScaleX();
                viewBounds = Utilities.getViewBounds(taskView.getThumbnail());
                Utilities.scaleRectAboutLeftTop(viewBounds, scaleX);
                if (scaleX != 1.0f) {
                    LogUtils.i(TAG, "composePanoramaAnimator#Calculate taskView bounds. taskViewScale:" + scaleX + ",panoramicTaskViewBounds:" + viewBounds);
                }
            } else {
                viewBounds = new Rect();
            }
            // A null view also fails this check, so unmatched targets, like any non-panorama view,
            // start from the user rect scaled to FLEXIBLE_TASK_DEFAULT_ANIM_SCALE_PART about its
            // centre.
            if (!(taskView instanceof OplusPanoramaTaskView)) {
                viewBounds = getScaledRect(panoramicTarget.panoramicAppInfo.getUserRect(), FLEXIBLE_TASK_DEFAULT_ANIM_SCALE_PART);
            }
            panoramicTarget.panoramicAppInfo.getAppTileBounds().set(viewBounds);
            panoramicTarget.panoramicAppInfo.setTaskViewRadius(SmoothRoundedManager.getTaskViewRadius());
        }
        // Fallback spring from the first panoramic target's tile bounds, computed above, to its
        // user rect with a unit scale pair; it is played through multiAnimatorSet so the getter
        // below finds it.
        if (multiAnimatorSet.getRectFSpringAnim() == null) {
            LogUtils.w(TAG, "composePanoramaAnimator. RectSpringAnim not found, creating...");
            PanoramicAppInfo panoramicAppInfo = remoteAnimationTargets.panoramicApps[0].panoramicAppInfo;
            CustomRectFSpringAnim customRectFSpringAnim = new CustomRectFSpringAnim(new RectF(panoramicAppInfo.getAppTileBounds()), new RectF(panoramicAppInfo.getUserRect()), new PointF(1.0f, 1.0f), true);
            customRectFSpringAnim.setDoFirstFrameOnCurrentThread(true);
            multiAnimatorSet.play(customRectFSpringAnim);
        }
        final CustomRectFSpringAnim rectFSpringAnim = multiAnimatorSet.getRectFSpringAnim();
        rectFSpringAnim.setStartFlexibleAnimAsync(true);
        // While the spring runs the matched task views are hidden through alpha channel 1 and any
        // panorama layout animation is ended and its tasks dismissed; at the end the same views
        // get alpha 1 back.
        rectFSpringAnim.addAnimatorListener(new NullableAnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animator) {
                IntLogHelper.appendAndLog(new StringBuilder("composePanoramaAnimator onStart:").append(getAnimationId()).append(", panoramaEndType:"), panoramaEndType, TaskViewUtils.TAG);
                for (Map.Entry<RemoteAnimationTargetCompat, TaskView> entry : launchTaskViews.panoramaTaskList.entrySet()) {
                    TaskViewAlphaHelper.setAlpha(entry.getValue(), 1, 0.0f);
                }
                PanoramaLayoutAnimUtil.endPlayCurrentAnimation();
                PanoramaLayoutAnimUtil.dismissAnimatingTasks((RecentsView) baseQuickstepLauncher.getOverviewPanel(), baseQuickstepLauncher.getOplusPanoramaLayout());
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                LogUtils.i(TaskViewUtils.TAG, "composePanoramaAnimator onEnd:" + getAnimationId());
                for (Map.Entry<RemoteAnimationTargetCompat, TaskView> entry : launchTaskViews.panoramaTaskList.entrySet()) {
                    TaskViewAlphaHelper.setAlpha(entry.getValue(), 1, 1.0f);
                }
            }
        });
        // Flag precedence: panoramaEndType 1 selects TILE_SWIPE_TO_EAR even for a split
        // transition, then split selects RESIDENT_REMOTE_TO_SPLIT, then type 5 selects
        // TASK_VIEW_LAUNCH_FULL_SCREEN_TO_STAND and anything else TASK_VIEW_LAUNCH_TO_STAND.
        // Example: type 5 with isToSplitScreen true gives RESIDENT_REMOTE_TO_SPLIT.
        AnimationFlag animationFlag = panoramaEndType == 1 ? AnimationFlag.TILE_SWIPE_TO_EAR : remoteAnimationTargets.isToSplitScreen ? AnimationFlag.RESIDENT_REMOTE_TO_SPLIT : panoramaEndType == 5 ? AnimationFlag.TASK_VIEW_LAUNCH_FULL_SCREEN_TO_STAND : AnimationFlag.TASK_VIEW_LAUNCH_TO_STAND;
        // For type 1 the swipe-up time is forced to now before the toast is shown.
        if (panoramaEndType == 1) {
            PanoramaToastManager.INSTANCE.forceSetSwipeUpTime(System.currentTimeMillis());
            PanoramaToastManager.INSTANCE.showToast(baseQuickstepLauncher, 0);
        }
        // Targets are registered with the app-open merge helper only for a serial open; a parallel
        // open instead passes the recents animation controller into the flexible animation below.
        if (!animationResult.mRecentsParallelOpen) {
            OplusAnimManager.INSTANCE.getAppOpenAnimMergeHelper().setAppOpenRemoteTargets(remoteAnimationTargets);
        }
        // The controller argument is non-null only for a parallel open while the touch interaction
        // service and its task animation manager both exist; otherwise the flexible animation is
        // set up with null.
        multiAnimatorSet.getRectFSpringAnim().initFlexibleWindowAnim(animationFlag, remoteAnimationTargets.panoramicApps, null, animationResult.mRecentsParallelOpen && OplusBaseTouchInteractionService.getInstance() != null && OplusBaseTouchInteractionService.getInstance().mTaskAnimationManager != null ? OplusBaseTouchInteractionService.getInstance().mTaskAnimationManager.getController() : null);
        FlexibleWindowAnimatorSet flexibleWindowAnim = multiAnimatorSet.getRectFSpringAnim().getFlexibleWindowAnim();
        if (flexibleWindowAnim != null) {
            flexibleWindowAnim.setDoFirstFrameOnCurrentThread(true);
        }
        if (LogUtils.isLoggableInfo()) {
            BooleanInfoLogAndAppender.logInfo(TAG, new StringBuilder("composePanoramaAnimator. panoramaEndType:").append(panoramaEndType).append(", launchTaskViews:").append(launchTaskViews).append(", shouldGoToNormal:"), shouldGoToNormal);
        }
        return rectFSpringAnim;
    }

    /**
     * Builds the launch animation from recents. launcherClosing is true when the launcher is closing; when false
     * the launcher animates into the normal workspace state instead.
     */
    public static void composeRecentsLaunchAnimator(final AnimatorSet animatorSet, View view, RemoteAnimationTargets remoteAnimationTargets, boolean launcherClosing, final StateManager stateManager, final RecentsView recentsView, DepthController depthController, MultiAnimatorSet multiAnimatorSet) {
        boolean defaultSkipLauncherChanges = !launcherClosing;
        TaskView launchTaskView = findTaskViewToLaunch(recentsView, view, remoteAnimationTargets.unfilteredApps);
        if (launchTaskView == null && (view instanceof OplusGroupedTaskView)) {
            launchTaskView = (TaskView) view;
        }
        if (launchTaskView != null) {
            // The continuation flag is captured before VirtualBtnToRecentContinuationHelper.cancel
            // runs below and is passed through the view tag. createRecentsWindowAnimator and
            // createWindowAnimForStack read it from there, and the pending animation's end
            // listener clears it.
            Bundle bundle = new Bundle();
            bundle.putBoolean("isContinuationScaleAnimRunning", VirtualBtnToRecentContinuationHelper.INSTANCE.isContinuationScaleAnimRunning());
            launchTaskView.setTag(R.id.key_prepare_launch_task_view_extra_data, bundle);
        }
        // 336 ms matches the NORMAL state animation created below, so launcher and window parts
        // finish together.
        final PendingAnimation pendingAnimation = new PendingAnimation(336L);
        if (recentsView instanceof OplusRecentsViewImpl) {
            VirtualBtnToRecentContinuationHelper.INSTANCE.cancel((OplusRecentsViewImpl) recentsView);
        }
        // With shell transitions, a grouped task view skips launcher changes unless the launcher
        // stays open with a single task; otherwise skipping follows !launcherClosing.
        boolean skipLauncherChanges = TaskAnimationManager.ENABLE_SHELL_TRANSITIONS && (launchTaskView instanceof OplusGroupedTaskView) ? !launcherClosing || launchTaskView.containsMultipleTasks() : defaultSkipLauncherChanges;
        if (launchTaskView == null) {
            LogUtils.e(TAG, "Failed to composeRecentsLaunchAnimator, TaskView in NULL!");
            return;
        }
        // Async requires both the feature and a multiAnimatorSet;
        // composeRecentsSplitLaunchAnimator passes null, so split launches from a grouped view
        // always take the synchronous path.
        boolean isAsyncWindowAnim = AppFeatureUtils.enableAsyncTaskViewLaunchWindowAnim() && multiAnimatorSet != null;
        createRecentsWindowAnimator(launchTaskView, skipLauncherChanges, remoteAnimationTargets, depthController, pendingAnimation, multiAnimatorSet, isAsyncWindowAnim);
        BooleanInfoLogAndAppender.logInfo(TAG, LogMessageBuilder.build("composeRecentsLaunchAnimator: skipLauncherChanges: ", skipLauncherChanges, ", launcherClosing: ", launcherClosing, ", isAsyncWindowAnim:"), isAsyncWindowAnim);
        // Only when the launcher closes are the split divider surfaces made transparent and shown
        // at start, then set back to full alpha at the end.
        if (launcherClosing) {
            createSplitAuxiliarySurfacesWithoutAnimator(remoteAnimationTargets.nonApps, pendingAnimation);
        }
        // The launcher part is driven by the async window animation instead of the pending animation
        final boolean launcherSideOnAsyncWindowAnim = isAsyncWindowAnim && LauncherAnimConfig.isLevelBOrBPlus() && !CommonSettingsValueProxy.isStackLayout() && !OplusGridRecentsConfig.isEnable() && multiAnimatorSet != null && launcherClosing;
        Animator launcherAnim;
        NullableAnimatorListenerAdapter windowAnimEndListener;
        AnimatorSet childStateAnimation;
        if (launcherClosing) {
            Context context = view.getContext();
            if (BaseActivity.fromContext(context) == null) {
                return;
            }
            final DeviceProfile deviceProfile = BaseActivity.fromContext(context).getDeviceProfile();
            if (recentsView == null) {
                return;
            }
            // Tablet, grid, or level-B phones outside stack and grid layouts fade the whole
            // recents content to alpha 0; other phones use the adjacent-page animation, which also
            // adds to pendingAnimation.
            if ((deviceProfile.config().isTablet() || OplusGridRecentsConfig.isEnable()) | (LauncherAnimConfig.isLevelBOrBPlus() && !CommonSettingsValueProxy.isStackLayout() && !OplusGridRecentsConfig.isEnable())) {
                launcherAnim = ObjectAnimator.ofFloat(recentsView, RecentsView.CONTENT_ALPHA, new float[]{0.0f});
            } else {
                launcherAnim = recentsView.createAdjacentPageAnimForTaskLaunch(launchTaskView, pendingAnimation);
            }
            if (deviceProfile.config().isTablet()) {
                Log.d("b/223498680", "TVU composeRecentsLaunchAnimator alpha=0");
                launcherAnim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationCancel(Animator animator) {
                        StringBuilder sb = new StringBuilder();
                        sb.append("TVU composeRecentsLaunchAnimator onCancel, alpha=");
                        sb.append(recentsView == null ? -1.0f : RecentsView.CONTENT_ALPHA.get(recentsView).floatValue());
                        Log.d("b/223498680", sb.toString());
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        Log.d("b/223498680", "TVU composeRecentsLaunchAnimator onEnd");
                    }

                    @Override
                    public void onAnimationStart(Animator animator) {
                        Log.d("b/223498680", "TVU composeRecentsLaunchAnimator onStart");
                    }
                });
            }
            launcherAnim.setInterpolator(Interpolators.RECENT_LAUNCH_TASK_INTERPOLATOR);
            launcherAnim.setDuration(QuickstepTransitionManager.RECENTS_LAUNCH_NEW_DURATION);
            // The recents animation is finished with a false argument, and only in its callback
            // does the state manager move to rest or all apps and reapply the state.
            windowAnimEndListener = new NullableAnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    recentsView.finishRecentsAnimation(false, () -> {
                        stateManager.moveToRestOrAllApps();
                        stateManager.reapplyState();
                    });
                }
            };
            childStateAnimation = null;
        } else {
            // Not closing: a 336 ms animation to the NORMAL workspace is created and its start is
            // dispatched at once, so state start listeners run before the window animation is
            // built into the set.
            AnimatorPlaybackController animatorPlaybackController = stateManager.createAnimationToNewWorkspace(LauncherState.NORMAL, 336L);
            animatorPlaybackController.dispatchOnStart();
            childStateAnimation = animatorPlaybackController.getTarget();
            launcherAnim = animatorPlaybackController.getAnimationPlayer().setDuration(336L);
            windowAnimEndListener = new NullableAnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    recentsView.finishRecentsAnimation(false, () -> stateManager.goToState(LauncherState.NORMAL, false));
                }
            };
        }
        // Live tile is drawn again each frame while a running task is shown.
        if (FeatureFlags.ENABLE_QUICKSTEP_LIVE_TILE.get() && recentsView.getRunningTaskIndex() != -1) {
            pendingAnimation.addOnFrameCallback(recentsView::redrawLiveTile);
        }
        AnimatorSet currentAnimation = stateManager.mConfig.currentAnimation;
        // In stack layout, while a three-button state-switch animation is still entering recents,
        // every animator inside that running state animation is handed to a
        // CardDispatchingConsumer with this pending animation.
        if (CommonSettingsValueProxy.isStackLayout() && isRecentEnteringByStateSwitchAnim(recentsView) && currentAnimation != null) {
            AnimatorPlaybackController.callAnimatorCommandRecursively(currentAnimation, new CardDispatchingConsumer(pendingAnimation, 1));
        }
        final TaskView taskView = launchTaskView;
        // Ties the continuation offset animation to this launch: started with the pending
        // animation, ended and dropped when it ends, and the launch tag on the task view is
        // cleared then too.
        pendingAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                VirtualBtnToRecentContinuationHelper virtualBtnToRecentContinuationHelper = VirtualBtnToRecentContinuationHelper.INSTANCE;
                OplusValueAnimator continuationOffsetAnim = virtualBtnToRecentContinuationHelper.getContinuationOffsetAnim();
                if (continuationOffsetAnim != null) {
                    continuationOffsetAnim.end();
                }
                virtualBtnToRecentContinuationHelper.setContinuationOffsetAnim(null);
                if (taskView != null) {
                    taskView.setTag(R.id.key_prepare_launch_task_view_extra_data, null);
                }
            }

            @Override
            public void onAnimationStart(Animator animator) {
                OplusValueAnimator continuationOffsetAnim = VirtualBtnToRecentContinuationHelper.INSTANCE.getContinuationOffsetAnim();
                if (continuationOffsetAnim != null) {
                    continuationOffsetAnim.start();
                }
            }
        });
        // When the outer set ends, the recents view's fill animation is finished whatever path
        // built the animations.
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                LogUtils.i(TaskViewUtils.TAG, "composeRecentsLaunchAnimator onAnimationEnd: end");
                if (recentsView instanceof OplusRecentsViewImpl) {
                    ((OplusRecentsViewImpl) recentsView).finishFillAnimation();
                }
                super.onAnimationEnd(animator);
            }
        });
        // A continuation animation that exists but is not running is seeked to the fraction
        // recorded in its param, so when it starts it resumes from that point rather than from
        // zero.
        OplusValueAnimator continuationOffsetAnim = VirtualBtnToRecentContinuationHelper.INSTANCE.getContinuationOffsetAnim();
        if (continuationOffsetAnim != null && !continuationOffsetAnim.isRunning()) {
            continuationOffsetAnim.setCurrentFraction(continuationOffsetAnim.getParam().getCurrentFraction());
        }
        // When the launcher side runs on the async window animation, the pending animation is
        // never built or played; its listeners are forwarded below instead.
        if (!launcherSideOnAsyncWindowAnim) {
            pendingAnimation.add(launcherAnim);
            animatorSet.play(pendingAnimation.buildAnim());
        }
        if (isAsyncWindowAnim) {
            multiAnimatorSet.addListener(windowAnimEndListener);
            final NullableAnimatorListenerAdapter delegateListener = windowAnimEndListener;
            // Cancelling the async set also runs the window end listener, at most once thanks to
            // hasCanceled, so the recents animation is finished even when the set never ends
            // normally.
            multiAnimatorSet.addListener(new NullableAnimatorListenerAdapter() {
                boolean hasCanceled = false;

                @Override
                public void onAnimationCancel(Animator animator) {
                    if (!this.hasCanceled) {
                        delegateListener.onAnimationEnd(animator);
                    }
                    this.hasCanceled = true;
                }
            });
            if (launcherSideOnAsyncWindowAnim) {
                // Forward the launcher side listeners to the async window animation
                final ArrayList<Animator.AnimatorListener> forwardedListeners = new ArrayList<>();
                // The listeners are copied now; listeners added to pendingAnimation or animatorSet
                // after this point are not forwarded to the async set.
                ArrayList<Animator.AnimatorListener> listeners = pendingAnimation.getListeners();
                if (listeners != null) {
                    forwardedListeners.addAll(listeners);
                }
                ArrayList<Animator.AnimatorListener> animatorSetListeners = animatorSet.getListeners();
                if (animatorSetListeners != null) {
                    forwardedListeners.addAll(animatorSetListeners);
                }
                multiAnimatorSet.addListener(new NullableAnimatorListenerAdapter() {
                    @Override
                    public void onAnimationCancel(Animator animator) {
                        for (Animator.AnimatorListener listener : forwardedListeners) {
                            listener.onAnimationCancel(animator);
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        for (Animator.AnimatorListener listener : forwardedListeners) {
                            listener.onAnimationEnd(animator);
                        }
                    }

                    @Override
                    public void onAnimationStart(Animator animator) {
                        for (Animator.AnimatorListener listener : forwardedListeners) {
                            listener.onAnimationStart(animator);
                        }
                    }
                });
            }
            // The async set becomes the state manager's current animation and the method returns,
            // so animatorSet gets neither setCurrentAnimation nor windowAnimEndListener.
            stateManager.setCurrentAnimation(multiAnimatorSet, true);
            return;
        }
        stateManager.setCurrentAnimation(animatorSet, childStateAnimation);
        animatorSet.addListener(windowAnimEndListener);
    }

    /**
     * With a grouped task view the full recents launch animation is built and started here.
     * Without one the split roots are simply revealed and runnable fires after a fixed 370 ms
     * timer. Either way runnable is called once the animation or timer ends.
     */
    public static void composeRecentsSplitLaunchAnimator(final GroupedTaskView groupedTaskView, StateManager stateManager, DepthController depthController, int initialTaskId, int secondTaskId, TransitionInfo transitionInfo, final SurfaceControl.Transaction transaction, final Runnable runnable) {
        if (groupedTaskView != null) {
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    LogUtils.i(TaskViewUtils.TAG, "RecentsSplitLaunchAnimator onEnd");
                    runnable.run();
                }

                @Override
                public void onAnimationStart(Animator animator) {
                    LogUtils.i(TaskViewUtils.TAG, "RecentsSplitLaunchAnimator onStart. Set target state to NORMAL and hide DockView");
                    if (groupedTaskView.getParent() instanceof LauncherRecentsView) {
                        OPlusBaseState.setTargetLauncherState(LauncherState.NORMAL);
                        ((LauncherRecentsView) groupedTaskView.getParent()).setDockViewVisible(false);
                    }
                }
            });
            // The shell transition is wrapped into app, wallpaper and other non-app targets on the
            // same transaction so the common recents launch path can consume it.
            TransitionInfoCompat transitionInfoCompat = new TransitionInfoCompat(transitionInfo);
            RemoteAnimationTarget[] appTargets = RemoteAnimationTargetCompat.wrapApps(transitionInfoCompat, transaction, null);
            RemoteAnimationTarget[] wallpaperTargets = RemoteAnimationTargetCompat.wrapNonApps(transitionInfoCompat, true, transaction, null);
            RemoteAnimationTarget[] nonAppTargets = RemoteAnimationTargetCompat.wrapNonApps(transitionInfoCompat, false, transaction, null);
            RecentsView recentsView = groupedTaskView.getRecentsView();
            // launcherClosing is true and multiAnimatorSet is null, so the launcher content fades
            // or pages out and the window animation runs synchronously inside animatorSet.
            composeRecentsLaunchAnimator(animatorSet, groupedTaskView, new RemoteAnimationTargets(RemoteAnimationTargetCompat.wrap(appTargets), RemoteAnimationTargetCompat.wrap(wallpaperTargets), RemoteAnimationTargetCompat.wrap(nonAppTargets), 0, transitionInfo, new Bundle()), true, stateManager, recentsView, depthController, null);
            // Applied before start so leash changes queued while wrapping the targets are on
            // screen before the first animation frame.
            if (transaction != null) {
                transaction.apply();
            }
            animatorSet.start();
            return;
        }
        TransitionInfo.Change splitRoot1 = null;
        TransitionInfo.Change splitRoot2 = null;
        // For each change whose task id matches one of the two tasks, its split root is its parent
        // change when it has one, else the change itself; if several changes match, the later one
        // wins. Modes other than 1 and 3 are only logged.
        for (int changeIndex = 0; changeIndex < transitionInfo.getChanges().size(); changeIndex++) {
            TransitionInfo.Change taskChange = transitionInfo.getChanges().get(changeIndex);
            if (taskChange.getTaskInfo() != null) {
                int changeTaskId = taskChange.getTaskInfo().taskId;
                int mode = taskChange.getMode();
                if ((changeTaskId == initialTaskId || changeTaskId == secondTaskId) && mode != 1 && mode != 3) {
                    LogUtils.w(TAG, "Expected task to be showing, but it is " + mode);
                }
                if (changeTaskId == initialTaskId) {
                    splitRoot1 = taskChange.getParent() == null ? taskChange : transitionInfo.getChange(taskChange.getParent());
                }
                if (changeTaskId == secondTaskId) {
                    splitRoot2 = taskChange.getParent() == null ? taskChange : transitionInfo.getChange(taskChange.getParent());
                }
            }
        }
        animateSplitRoot(transaction, splitRoot1);
        animateSplitRoot(transaction, splitRoot2);
        transaction.apply();
        // The timer has no update listener; it only delays runnable by 370 ms after the split
        // roots are made visible.
        ValueAnimator timerAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        timerAnimator.setDuration(370L);
        timerAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                runnable.run();
            }
        });
        timerAnimator.start();
    }

    /**
     * Spring-based launch of a single full-screen task view. Missing launcher, transition manager,
     * helper or RecentsView returns before anything is registered. Otherwise the window and view
     * animations are put into multiAnimatorSet, which always becomes the state manager's current
     * animation at the end.
     */
    public static void composeRecentsSpringRectLaunchAnimator(final LaunchTaskViews launchTaskViews, final RemoteAnimationTargets remoteAnimationTargets, LauncherAnimationRunner.AnimationResult animationResult, final MultiAnimatorSet multiAnimatorSet, final BaseQuickstepLauncher baseQuickstepLauncher, Bundle bundle) {
        if (baseQuickstepLauncher == null || launchTaskViews == null) {
            LogUtils.e(TAG, "composeRecentsSpringRectLaunchAnimator failed! launcher is NULL!");
            return;
        }
        if (baseQuickstepLauncher.getAppTransitionManager() == null) {
            LogUtils.e(TAG, "composeRecentsSpringRectLaunchAnimator failed! appTransitionManager is NULL!");
            return;
        }
        final OplusLauncherAppTransitionHelper appTransitionHelper = baseQuickstepLauncher.getAppTransitionManager().getAppTransitionHelper();
        if (appTransitionHelper == null) {
            LogUtils.e(TAG, "composeRecentsSpringRectLaunchAnimator failed! appTransitionHelper is NULL!");
            return;
        }
        if (!(baseQuickstepLauncher.getOverviewPanel() instanceof RecentsView)) {
            LogUtils.e(TAG, "composeRecentsSpringRectLaunchAnimator failed! RecentsView not found!");
            return;
        }
        if (!animationResult.mRecentsParallelOpen) {
            OplusAnimManager.INSTANCE.getAppOpenAnimMergeHelper().setAppOpenRemoteTargets(remoteAnimationTargets);
        }
        // The animation result is forwarded to the window animation only for a resident remote
        // transition; other scenes pass null.
        final boolean resident = animationResult.mRemoteScene == RemoteScene.RESIDENT_REMOTE_TRANSITION;
        // Final window bounds are derived from the unfiltered app targets, their rotation change
        // and the current device profile.
        final Rect windowTargetBounds = QuickstepTransitionManager.getWindowTargetBounds(remoteAnimationTargets.unfilteredApps, QuickstepTransitionManager.getRotationChange(remoteAnimationTargets.unfilteredApps), baseQuickstepLauncher.getDeviceProfile());
        final boolean notStackLayout = !CommonSettingsValueProxy.isStackLayout();
        AnimSeqTimeStamp.clearRecentLaunchRemoteAnimStart();
        RecentsView overviewPanelView = (RecentsView) baseQuickstepLauncher.getOverviewPanel();
        // When the card-first policy says the launch is already handled, no window or view
        // animation is composed, but taskLaunchStart still marks the launch as running.
        boolean skipComposeLaunchWindowAnim = overviewPanelView != null && TileCardFirstLaunchPolicy.shouldSkipComposeLaunchWindowAnim(overviewPanelView);
        if (!skipComposeLaunchWindowAnim) {
            TaskView taskView = launchTaskViews.fullScreenTaskView;
            LauncherAnimationRunner.AnimationResult residentAnimationResult = resident ? animationResult : null;
            AnimationRecord launchWindowAnimRecord = appTransitionHelper.startTaskViewLaunchWindowAnim(taskView, remoteAnimationTargets, windowTargetBounds, multiAnimatorSet, residentAnimationResult, notStackLayout, (RecentsView) baseQuickstepLauncher.getOverviewPanel(), animationResult.mRecentsParallelOpen);
            // The view animation starts only if the helper returned a window animation record,
            // which is flagged as coming from a task view.
            if (launchWindowAnimRecord != null) {
                launchWindowAnimRecord.setMIsTaskView(true);
                appTransitionHelper.startTaskViewLaunchViewAnim(launchTaskViews.fullScreenTaskView, multiAnimatorSet, (RecentsView) baseQuickstepLauncher.getOverviewPanel());
            }
        } else {
            LogUtils.i(TAG, "composeRecentsSpringRectLaunchAnimator: skip window/view anim, card-first done");
            View overviewPanel = baseQuickstepLauncher.getOverviewPanel();
            if (overviewPanel instanceof OplusRecentsViewImpl) {
                taskLaunchStart((OplusRecentsViewImpl) overviewPanel);
            }
        }
        final boolean hasPanoramaTasks = remoteAnimationTargets.panoramicApps.length > 0;
        RemoteAnimationTargetCompat remoteAnimationTargetCompat = launchTaskViews.fullScreenTaskTarget;
        // A transparent task gets a reset runnable that moves to the rest state with
        // !isTransparentTask, so false, and does nothing once the launcher is destroyed, finishing
        // or lacks a state manager.
        final boolean isTransparentTask = remoteAnimationTargetCompat != null && OplusTaskbarStashController.checkTaskIsTransparent(remoteAnimationTargetCompat.taskInfo);
        Runnable resetStateRunnable = null;
        if (isTransparentTask) {
            resetStateRunnable = new Runnable() {
                @Override
                public final void run() {
                    if (baseQuickstepLauncher.isDestroyed() || baseQuickstepLauncher.isFinishing() || baseQuickstepLauncher.getStateManager() == null) {
                        return;
                    }
                    baseQuickstepLauncher.getStateManager().moveToRestState(!isTransparentTask);
                }
            };
        }
        DualBoolLogHelper.log("composeRecentsSpringRectLaunchAnimator. hasPanoramaTasks:", hasPanoramaTasks, ", isTransparentTask:", isTransparentTask, TAG);
        // With no spring in the set, no listener is attached, so neither alpha restoring nor state
        // reset happens for this launch, yet the set still becomes the current animation.
        final CustomRectFSpringAnim rectFSpringAnim = multiAnimatorSet.getRectFSpringAnim();
        if (rectFSpringAnim != null) {
            rectFSpringAnim.setAsyncStart(notStackLayout);
            rectFSpringAnim.setDoFirstFrameOnCurrentThread(notStackLayout);
            final Runnable goToResetStateWhenSuccess = resetStateRunnable;
            rectFSpringAnim.addAnimatorListener(new NullableAnimatorListenerAdapter() {
                // cancel is set by onAnimationCancel and read when the end work runs; the weak
                // reference holds the swipe-up handler seen at start without keeping it alive.
                private boolean cancel = false;
                private WeakReference<OplusBaseSwipeUpHandler<?, ?, ?>> swipeUpHandlerOnAnimStartRef;

                // Runs on the main executor after the spring ends. Nothing happens, not even a
                // state reset, when no full-screen task view was matched. The view's alpha is
                // restored first, and the start handler reference is cleared in finally whichever
                // branch runs.
                private void handleAnimationEnd() {
                    TaskView taskView = launchTaskViews.fullScreenTaskView;
                    if (taskView == null) {
                        return;
                    }
                    TaskViewAlphaHelper.setAlpha(taskView, 1, 1.0f);
                    try {
                        if (!this.cancel) {
                            onSuccess();
                        } else {
                            View cancelOverviewPanel = baseQuickstepLauncher.getOverviewPanel();
                            AnimationRecord breakAppOpenAnimRecord = null;
                            if (cancelOverviewPanel instanceof OplusRecentsViewImpl && ((OplusRecentsViewImpl) cancelOverviewPanel).getOplusSwipeUpHandler() != null) {
                                breakAppOpenAnimRecord = ((OplusRecentsViewImpl) cancelOverviewPanel).getOplusSwipeUpHandler().getBreakAppOpenAnimRecord();
                            }
                            // After a cancel the launcher is returned to rest or all apps only
                            // when no break-app-open animation record exists and no recents
                            // animation is running, since either of those now owns the state.
                            if (breakAppOpenAnimRecord == null && !RecentsViewAnimUtil.INSTANCE.isRecentsAnimationRunning()) {
                                baseQuickstepLauncher.getStateManager().moveToRestOrAllApps();
                                baseQuickstepLauncher.getStateManager().reapplyState();
                            }
                        }
                    } finally {
                        this.swipeUpHandlerOnAnimStartRef = null;
                    }
                }

                // Success first jumps the recents scale spring to its end. The transparent-task
                // runnable replaces the normal reset; otherwise the reset is skipped in three
                // cases: the three-button multi-tap menu case, a new gesture, or a running
                // go-to-recents animation.
                private void onSuccess() {
                    View successOverviewPanel = baseQuickstepLauncher.getOverviewPanel();
                    if (successOverviewPanel instanceof OplusRecentsViewImpl) {
                        ((OplusRecentsViewImpl) successOverviewPanel).getInterruptSpringCtrl().getRecentsViewScaleAnimator().getSpringAnimation().skipToEnd();
                    }
                    if (goToResetStateWhenSuccess != null) {
                        goToResetStateWhenSuccess.run();
                    } else {
                        View resetOverviewPanel = baseQuickstepLauncher.getOverviewPanel();
                        if (resetOverviewPanel instanceof OplusRecentsViewImpl) {
                            OplusRecentsViewImpl oplusRecentsViewImpl = (OplusRecentsViewImpl) resetOverviewPanel;
                            if (baseQuickstepLauncher.getStateManager() != null) {
                                // Skip when the multi-tap menu is supported, navigation uses three
                                // buttons and the staging state is BACKGROUND_APP.
                                boolean skipReset = AppFeatureUtils.INSTANCE.isSupportMultiTapMenu() && oplusRecentsViewImpl != null && oplusRecentsViewImpl.mActivity != null && DisplayController.getNavigationMode(baseQuickstepLauncher) == DisplayController.NavigationMode.THREE_BUTTONS && baseQuickstepLauncher.getStateManager().getStateManagerInjector() != null && baseQuickstepLauncher.getStateManager().getStateManagerInjector().getStagingState() == LauncherState.BACKGROUND_APP;
                                AbsSwipeUpHandler oplusSwipeUpHandler = oplusRecentsViewImpl.getOplusSwipeUpHandler();
                                WeakReference<OplusBaseSwipeUpHandler<?, ?, ?>> weakReference = this.swipeUpHandlerOnAnimStartRef;
                                OplusBaseSwipeUpHandler<?, ?, ?> oplusBaseSwipeUpHandler = weakReference != null ? weakReference.get() : null;
                                // A new gesture started with another handler, so the state must not be reset
                                if (oplusSwipeUpHandler != null && oplusSwipeUpHandler.getStateCallback() != null && oplusSwipeUpHandler.getStateCallback().hasStates(AbsSwipeUpHandler.STATE_GESTURE_STARTED) && oplusBaseSwipeUpHandler != null && oplusSwipeUpHandler != oplusBaseSwipeUpHandler) {
                                    LogUtils.i(TaskViewUtils.TAG, "composeRecentsSpringRectLaunchAnimator onSuccess: skip reset, new gesture started with different SwipeUpHandler");
                                    skipReset = true;
                                }
                                if (RecentsViewAnimUtil.INSTANCE.isInGoRecentsAnim()) {
                                    LogUtils.i(TaskViewUtils.TAG, "composeRecentsSpringRectLaunchAnimator onSuccess: skip reset, isInGoRecentsAnim");
                                    skipReset = true;
                                }
                                if (!skipReset) {
                                    baseQuickstepLauncher.getStateManager().moveToRestOrAllApps();
                                    baseQuickstepLauncher.getStateManager().reapplyState();
                                }
                            }
                        }
                    }
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                    // The cancel is only recorded here; handleAnimationEnd reads the flag when the
                    // end callback arrives.
                    super.onAnimationCancel(animator);
                    AnimSeqTimeStamp.clearRecentLaunchRemoteAnimStart();
                    if (LogUtils.isLoggableInfo()) {
                        LogUtils.i(TaskViewUtils.TAG, "composeRecentsSpringRectLaunchAnimator onCancel:" + getAnimationId() + ", caller:" + Debug.getCallers(15));
                    }
                    this.cancel = true;
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    LogUtils.i(TaskViewUtils.TAG, "composeRecentsSpringRectLaunchAnimator onEnd:" + getAnimationId());
                    // The state work is posted to the main executor, while taskLaunchEnd runs
                    // directly on the thread delivering the callback.
                    Executors.MAIN_EXECUTOR.execute(() -> handleAnimationEnd());
                    View endOverviewPanel = baseQuickstepLauncher.getOverviewPanel();
                    if (endOverviewPanel instanceof OplusRecentsViewImpl) {
                        TaskViewUtils.taskLaunchEnd((OplusRecentsViewImpl) endOverviewPanel);
                    }
                }

                @Override
                public void onAnimationStart(Animator animator) {
                    LogUtils.i(TaskViewUtils.TAG, "composeRecentsSpringRectLaunchAnimator onStart:" + getAnimationId());
                    View startOverviewPanel = baseQuickstepLauncher.getOverviewPanel();
                    if (startOverviewPanel instanceof OplusRecentsViewImpl) {
                        OplusBaseSwipeUpHandler<?, ?, ?> oplusSwipeUpHandler = ((OplusRecentsViewImpl) startOverviewPanel).getOplusSwipeUpHandler();
                        this.swipeUpHandlerOnAnimStartRef = oplusSwipeUpHandler != null ? new WeakReference<>(oplusSwipeUpHandler) : null;
                    }
                    // Hiding the card is posted and checks that the spring is still running when
                    // the post executes, so an animation that already finished does not leave the
                    // view at alpha 0.
                    Executors.MAIN_EXECUTOR.execute(new Runnable() {
                        @Override
                        public final void run() {
                            if (launchTaskViews.fullScreenTaskView == null ? false : rectFSpringAnim.isRunning()) {
                                TaskViewAlphaHelper.setAlpha(launchTaskViews.fullScreenTaskView, 1, 0.0f);
                            }
                        }
                    });
                    View launchOverviewPanel = baseQuickstepLauncher.getOverviewPanel();
                    if (launchOverviewPanel instanceof OplusRecentsViewImpl) {
                        TaskViewUtils.taskLaunchStart((OplusRecentsViewImpl) launchOverviewPanel);
                    }
                }
            });
        }
        baseQuickstepLauncher.getStateManager().setCurrentAnimation(multiAnimatorSet, false, true);
    }

    /**
     * Builds the window transform for launching taskView. skipViewChanges skips launcher-side thumbnail work and
     * asyncWindowAnim moves the window animation into multiAnimatorSet instead of pendingAnimation.
     */
    public static void createRecentsWindowAnimator(final TaskView taskView, boolean skipViewChanges, final RemoteAnimationTargets remoteAnimationTargets, final DepthController depthController, final PendingAnimation pendingAnimation, final MultiAnimatorSet multiAnimatorSet, boolean asyncWindowAnim) {
        // Without a recents view nothing is built, and the caller's pending animation gets no
        // window part.
        final RecentsView recentsView = taskView.getRecentsView();
        if (recentsView == null) {
            LogUtils.w("", TAG, "createRecentsWindowAnimator recentsView is null");
            return;
        }
        // Separate animation of the same duration that carries the window progress; it is later
        // either played on multiAnimatorSet or nested into pendingAnimation.
        PendingAnimation windowPendingAnimation = new PendingAnimation(pendingAnimation.getDuration());
        // Read then cleared so only this launch ends the quick switch jank trace, and only on
        // success.
        final boolean isEndQuickswitchCuj = taskView.isEndQuickswitchCuj();
        taskView.setEndQuickswitchCuj(false);
        final RemoteAnimationTargetCompat navBarRemoteAnimationTarget = remoteAnimationTargets.getNavBarRemoteAnimationTarget();
        Object tag = taskView.getTag(R.id.key_prepare_launch_task_view_extra_data);
        Bundle bundle = tag instanceof Bundle ? (Bundle) tag : null;
        boolean appSwipeContinuationRunning = AppSwipeToRecentContinuationHelper.INSTANCE.isAppSwipeToRecentContinuationRunning();
        // Continuation counts as running when the app-swipe continuation is live or the tag bundle
        // written by composeRecentsLaunchAnimator recorded a running scale animation.
        final boolean isContinuationRunning = appSwipeContinuationRunning || (bundle != null && bundle.getBoolean("isContinuationScaleAnimRunning"));
        // The applier is tied to the task view and registered as a release check on the targets,
        // so the targets are not released while it may still apply surface changes.
        final SurfaceTransactionApplier surfaceTransactionApplier = new SurfaceTransactionApplier(taskView);
        remoteAnimationTargets.addReleaseCheck(surfaceTransactionApplier);
        RemoteTargetGluer.RemoteTargetHandle[] remoteTargetHandles = recentsView.getRemoteTargetHandles();
        // The recents view's handles are reused only for the running task; otherwise new handles
        // are glued from the targets.
        if (!taskView.isRunningTask() || remoteTargetHandles == null) {
            RemoteTargetGluer remoteTargetGluer = new RemoteTargetGluer(taskView.getContext(), recentsView.getSizeStrategy(), remoteAnimationTargets);
            // Split: the second handle gets a window position offset and every handle is forced to
            // split corner radii. A null handle or simulator returns from the whole method, so no
            // window animation is built for this launch.
            if (taskView.containsMultipleTasks()) {
                remoteTargetHandles = remoteTargetGluer.assignTargetsForSplitScreen(remoteAnimationTargets, taskView.getTaskIds());
                if (remoteTargetHandles.length > 1 && remoteTargetHandles[1].getTaskViewSimulator() != null) {
                    remoteTargetHandles[1].getTaskViewSimulator().setWindowPositionOffset(true);
                    for (RemoteTargetGluer.RemoteTargetHandle remoteTargetHandle : remoteTargetHandles) {
                        if (remoteTargetHandle == null || remoteTargetHandle.getTaskViewSimulator() == null) {
                            return;
                        } else {
                            remoteTargetHandle.getTaskViewSimulator().forceUseSplitScreenWindowCornerRadius();
                        }
                    }
                }
            } else {
                remoteTargetHandles = remoteTargetGluer.assignTargets(remoteAnimationTargets);
            }
        }
        final RemoteTargetGluer.RemoteTargetHandle[] remoteTargetHandleArr = remoteTargetHandles;
        // Every handle sends its surface changes through the same applier, keeping them in sync
        // with the task view's frames.
        for (RemoteTargetGluer.RemoteTargetHandle syncHandle : remoteTargetHandleArr) {
            syncHandle.getTransformParams().setSyncTransactionApplier(surfaceTransactionApplier);
        }
        int launchTaskIndex = recentsView.indexOfChild(taskView);
        Context context = taskView.getContext();
        DeviceProfile deviceProfile = BaseActivity.fromContext(context).getDeviceProfile();
        final boolean isTabletOrGrid = deviceProfile.config().isTablet() || OplusGridRecentsConfig.isEnable();
        int currentPage = recentsView.getCurrentPage();
        // While the recents list or dock is scrolling, the page nearest the screen centre stands
        // in for the current page.
        if ((recentsView instanceof LauncherRecentsView) && (((LauncherRecentsView) recentsView).isScrolling() || (((LauncherRecentsView) recentsView).getDockView() != null && ((LauncherRecentsView) recentsView).getDockView().isScrolling()))) {
            currentPage = recentsView.getPageNearestToCenterOfScreen();
        }
        // An off-centre launch only matters on phone layouts; tablet and grid positions come from
        // grid translation instead.
        boolean isOffCentreLaunch = launchTaskIndex != currentPage && !isTabletOrGrid;
        // Primary translation: grid layouts compute the column offset, stack layout entering by
        // state switch pins index 0 to 0, and everything else uses the scroll offset of the
        // launched index.
        int gridTaskPrimaryTranslation = isTabletOrGrid ? getGridTaskPrimaryTranslation(launchTaskIndex, recentsView, taskView) : (CommonSettingsValueProxy.isStackLayout() && isRecentEnteringByStateSwitchAnim(recentsView) && launchTaskIndex == 0) ? 0 : recentsView.getScrollOffset(launchTaskIndex);
        final int gridTranslationY = isTabletOrGrid ? (int) taskView.getGridTranslationY() : 0;
        // Simulators for a task that is not already running are reset to the launch start: current
        // profile, display rotation for both orientations, no full-screen progress, unit scale,
        // grid flag, and the computed translations.
        if (!taskView.isRunningTask()) {
            for (RemoteTargetGluer.RemoteTargetHandle gridHandle : remoteTargetHandleArr) {
                TaskViewSimulator taskViewSimulator = gridHandle.getTaskViewSimulator();
                taskViewSimulator.setDp(deviceProfile);
                int displayRotation = DisplayController.INSTANCE.get(context).getInfo().rotation;
                taskViewSimulator.getOrientationState().update(displayRotation, displayRotation);
                taskViewSimulator.fullScreenProgress.value = 0.0f;
                taskViewSimulator.recentsViewScale.value = 1.0f;
                taskViewSimulator.setIsGridTask(taskView.isGridTask());
                endLaunchRecentAnimIfNeedForStack(recentsView, pendingAnimation);
                taskViewSimulator.getOrientationState().getOrientationHandler().set(taskViewSimulator, new TaskRectTranslationAction(), gridTaskPrimaryTranslation, gridTranslationY);
                recentsView.getPagedOrientationHandler().set(taskViewSimulator, new TaskRectTranslationAction(), gridTaskPrimaryTranslation, gridTranslationY);
            }
        }
        for (final RemoteTargetGluer.RemoteTargetHandle animHandle : remoteTargetHandleArr) {
            final TaskViewSimulator animSimulator = animHandle.getTaskViewSimulator();
            // In stack layout createWindowAnimForStack adds its own animations to
            // pendingAnimation; otherwise the window pending animation drives full-screen progress
            // to 1, scroll to 0 and scale to the full-screen scale.
            if (!createWindowAnimForStack(pendingAnimation, taskView, recentsView, animHandle, isContinuationRunning)) {
                windowPendingAnimation.setFloat(animSimulator.fullScreenProgress, AnimatedFloat.VALUE, 1.0f, Interpolators.RECENT_LAUNCH_TASK_INTERPOLATOR);
                windowPendingAnimation.setFloat(animSimulator.recentsViewScroll, AnimatedFloat.VALUE, 0.0f, Interpolators.RECENT_LAUNCH_TASK_INTERPOLATOR);
                windowPendingAnimation.setFloat(animSimulator.recentsViewScale, AnimatedFloat.VALUE, animSimulator.getFullScreenScale(), Interpolators.RECENT_LAUNCH_TASK_INTERPOLATOR);
            }
            boolean needSkipApplySimulator = taskView.getEmbeddedRuler().needSkipApplySimulator();
            // Runs its body only on the first frame, hiding the launching task view so the window
            // replaces it, and only for the launcher that is an Oplus launcher.
            Runnable runnable = new Runnable() {
                private boolean firstFrame = true;

                @Override
                public final void run() {
                    if (!this.firstFrame) {
                        return;
                    }
                    boolean hidden = false;
                    this.firstFrame = false;
                    StatefulActivity statefulActivity = recentsView.mActivity;
                    if (statefulActivity != null && statefulActivity.isOplusLauncher()) {
                        // A zero animation duration scale leaves the view visible.
                        if (AppLaunchAnimSpeedHandler.sDurationScale == 0.0f) {
                            return;
                        }
                        // Outside the OVERVIEW state a gesture-to-recents animation may still run,
                        // so it is cancelled before the view is hidden.
                        if ((recentsView instanceof OplusRecentsViewImpl) && !recentsView.mActivity.isInState(LauncherState.OVERVIEW)) {
                            ((OplusRecentsViewImpl) recentsView).cancelGestureToRecentAnimation();
                        }
                        // Grouped task views are never hidden here.
                        if (taskView instanceof GroupedTaskView) {
                            return;
                        }
                        // In stack layout a visible task view that is not on top stays shown
                        boolean shouldHideTaskView = !CommonSettingsValueProxy.isStackLayout() || !TaskViewUtils.isTaskViewOnScreen(taskView, recentsView) || TaskViewUtils.isMaximumTranslationZ(taskView, recentsView);
                        // On phones, when recents is scaled or the card is translated, the view is
                        // hidden or, in TOGGLE_BAR, hidden on resume. The simulator then starts
                        // from the recents scale and the card's primary translation so the window
                        // lines up with the card.
                        if (!isTabletOrGrid && (recentsView.getScaleY() != 1.0f || taskView.getTranslationX() != 0.0f)) {
                            LogUtils.i("", TaskViewUtils.TAG, "createRecentsWindowAnimator when RV scaleY=" + recentsView.getScaleY() + ",TransX=" + taskView.getTranslationX() + ",View=" + taskView);
                            if (shouldHideTaskView) {
                                recentsView.setRunningTaskHidden(true, taskView);
                                hidden = true;
                            } else if (recentsView.mActivity.isInState(LauncherState.TOGGLE_BAR)) {
                                recentsView.mActivity.addOnResumeCallback(new Runnable() {
                                    @Override
                                    public void run() {
                                        LogUtils.i("", TaskViewUtils.TAG, "createRecentsWindowAnimator, is in TOGGLE_BAR, add setRunningTaskHidden runnable");
                                        recentsView.setRunningTaskHidden(true, taskView);
                                    }
                                });
                            }
                            animSimulator.setMinimumScale(recentsView.getScaleY());
                            float primaryValue = recentsView.getPagedOrientationHandler().getPrimaryValue(taskView.getTranslationX(), taskView.getTranslationY());
                            recentsView.getPagedOrientationHandler().set(animSimulator, new TaskRectTranslationAction(), (int) primaryValue, gridTranslationY);
                        } else {
                            // Both branches hide the view the same way; the scroll case differs
                            // only in its log line.
                            if (shouldHideTaskView && (recentsView instanceof LauncherRecentsView) && ((LauncherRecentsView) recentsView).isScrolling()) {
                                LogUtils.i("", TaskViewUtils.TAG, "createRecentsWindowAnimator and RV scrolling, hide the TaskView");
                                recentsView.setRunningTaskHidden(true, taskView);
                                hidden = true;
                            } else if (shouldHideTaskView) {
                                recentsView.setRunningTaskHidden(true, taskView);
                                hidden = true;
                            }
                        }
                        // A hidden view is made visible again when the pending animation ends,
                        // whether it succeeded or not.
                        if (hidden) {
                            pendingAnimation.addEndListener(new Consumer<Boolean>() {
                                @Override
                                public void accept(Boolean success) {
                                    LogUtils.i("", TaskViewUtils.TAG, "RecentsWindowAnimator end, resume the hidden TaskView:" + taskView);
                                    recentsView.setRunningTaskHidden(false, taskView);
                                }
                            });
                        }
                    }
                }
            };
            // The first-frame hide runs on the launcher-side animation, while the per-frame window
            // transform runs on the window animation, which may be async.
            pendingAnimation.addOnFrameCallback(runnable);
            windowPendingAnimation.addOnFrameCallback(new RecentsWindowTransformRunnable(multiAnimatorSet, remoteAnimationTargets, surfaceTransactionApplier, remoteTargetHandleArr, needSkipApplySimulator, taskView, animSimulator, recentsView, isContinuationRunning));
            // Nav bar fade: until the fade-in value rises above its start value only the fade-out
            // alpha is applied; afterwards the bar follows the window's current matrix and rounded
            // crop at the fade-in alpha.
            if (navBarRemoteAnimationTarget != null) {
                final Rect rect = new Rect();
                pendingAnimation.addOnFrameListener(new MultiValueUpdateListener() {
                    MultiValueUpdateListener.FloatProp mNavFadeOut = new MultiValueUpdateListener.FloatProp(1.0f, 0.0f, 0.0f, 133.0f, QuickstepTransitionManager.NAV_FADE_OUT_INTERPOLATOR);
                    MultiValueUpdateListener.FloatProp mNavFadeIn = new MultiValueUpdateListener.FloatProp(0.0f, 1.0f, 234.0f, 266.0f, QuickstepTransitionManager.NAV_FADE_IN_INTERPOLATOR);

                    @Override
                    public final void onUpdate(float percent, boolean initOnly) {
                        // Each handle builds its own transaction on the same nav bar leash, so
                        // with split targets the last handle's values are applied last.
                        for (RemoteTargetGluer.RemoteTargetHandle navHandle : remoteTargetHandleArr) {
                            SurfaceTransaction surfaceTransaction = new SurfaceTransaction();
                            SurfaceTransaction.SurfaceProperties surfaceProperties = surfaceTransaction.forSurface(navBarRemoteAnimationTarget.leash);
                            if (this.mNavFadeIn.value > this.mNavFadeIn.getStartValue()) {
                                TaskViewSimulator navSimulator = navHandle.getTaskViewSimulator();
                                navSimulator.getCurrentCropRect().round(rect);
                                surfaceProperties.setMatrix(navSimulator.getCurrentMatrix()).setWindowCrop(rect).setAlpha(this.mNavFadeIn.value);
                            } else {
                                surfaceProperties.setAlpha(this.mNavFadeOut.value);
                            }
                            navHandle.getTransformParams().applySurfaceParams(surfaceTransaction);
                        }
                    }
                });
            }
        }
        // For an off-centre phone launch the view fades out between 20% and 40% progress outside
        // stack layout. Applying the transformation once here, with syncScale true, gives the
        // start matrices used below.
        if (!skipViewChanges && isOffCentreLaunch && remoteTargetHandleArr.length > 0) {
            if (!CommonSettingsValueProxy.isStackLayout()) {
                pendingAnimation.addFloat(taskView, LauncherAnimUtils.VIEW_ALPHA, 1.0f, 0.0f, Interpolators.clampToProgress(Interpolators.LINEAR, 0.2f, 0.4f));
            }
            for (RemoteTargetGluer.RemoteTargetHandle transformHandle : remoteTargetHandleArr) {
                applyTransformation(transformHandle, taskView, recentsView, true, isContinuationRunning);
            }
            // The thumbnails follow the window: per frame the window's change since the start is
            // applied on top of the thumbnail's own root placement.
            final TaskThumbnailView[] thumbnails = taskView.getThumbnails();
            final Matrix[] thumbnailMatrices = new Matrix[remoteTargetHandleArr.length];
            final Matrix[] inverseThumbnailMatrices = new Matrix[remoteTargetHandleArr.length];
            int length = thumbnails.length;
            if (remoteTargetHandleArr.length < thumbnails.length) {
                length = remoteTargetHandleArr.length;
                LogUtils.w("", "There is a problem with the number of TaskTargets,To avoid array out of Index exception!!");
            }
            // Each matrix maps the thumbnail's local rect onto its rect in root-view coordinates;
            // the inverse maps back.
            for (int thumbIndex = 0; thumbIndex < length; thumbIndex++) {
                TaskThumbnailView taskThumbnailView = thumbnails[thumbIndex];
                RectF rectF = new RectF(0.0f, 0.0f, taskThumbnailView.getWidth(), taskThumbnailView.getHeight());
                float[] rootCorners = {0.0f, 0.0f, taskThumbnailView.getWidth(), taskThumbnailView.getHeight()};
                Utilities.getDescendantCoordRelativeToAncestor(taskThumbnailView, taskThumbnailView.getRootView(), rootCorners, false);
                RectF rootRect = new RectF(rootCorners[0], rootCorners[1], rootCorners[2], rootCorners[3]);
                Matrix matrix = new Matrix();
                matrix.setRectToRect(rectF, rootRect, Matrix.ScaleToFit.FILL);
                thumbnailMatrices[thumbIndex] = matrix;
                Matrix inverseMatrix = new Matrix();
                matrix.invert(inverseMatrix);
                inverseThumbnailMatrices[thumbIndex] = inverseMatrix;
            }
            // Inverse of each window's start matrix, recorded after the initial transformation
            // above.
            final Matrix[] inverseWindowMatrices = new Matrix[remoteTargetHandleArr.length];
            for (int handleIndex = 0; handleIndex < remoteTargetHandleArr.length; handleIndex++) {
                inverseWindowMatrices[handleIndex] = new Matrix();
                remoteTargetHandleArr[handleIndex].getTaskViewSimulator().getCurrentMatrix().invert(inverseWindowMatrices[handleIndex]);
            }
            final Matrix animationMatrix = new Matrix();
            // Keep the thumbnails aligned with the animating window
            pendingAnimation.addOnFrameCallback(new Runnable() {
                @Override
                public void run() {
                    // Composition per frame: thumbnail to root, undo the start window matrix,
                    // apply the current window matrix, back to thumbnail space. When the current
                    // matrix still equals the start one the product is identity and the thumbnail
                    // stays put.
                    for (int frameHandleIndex = 0; frameHandleIndex < remoteTargetHandleArr.length; frameHandleIndex++) {
                        animationMatrix.set(thumbnailMatrices[frameHandleIndex]);
                        try {
                            animationMatrix.postConcat(inverseWindowMatrices[frameHandleIndex]);
                            animationMatrix.postConcat(remoteTargetHandleArr[frameHandleIndex].getTaskViewSimulator().getCurrentMatrix());
                            animationMatrix.postConcat(inverseThumbnailMatrices[frameHandleIndex]);
                        } catch (Exception e) {
                            LogUtils.e("", TaskViewUtils.TAG, e);
                        }
                        // Handles can outnumber thumbnails, so the index is checked before use.
                        if (frameHandleIndex < thumbnails.length) {
                            thumbnails[frameHandleIndex].setAnimationMatrix(animationMatrix);
                        }
                    }
                }
            });
            // Animation matrices are removed at the end so the thumbnails draw normally again.
            pendingAnimation.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    for (TaskThumbnailView thumbnailView : thumbnails) {
                        thumbnailView.setAnimationMatrix(null);
                    }
                }
            });
        }
        // The jank trace is ended only on success; the end callback always clears the cancel
        // runnable, resets the wallpaper for the quick search box package, releases targets where
        // this path owns them and ends tracing.
        pendingAnimation.addListener(new AnimationSuccessListener() {
            @Override
            public void onAnimationSuccess(Animator animator) {
                if (isEndQuickswitchCuj) {
                    InteractionJankMonitorWrapper.end(11);
                }
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                TaskViewUtils.clearCancelLaunchTaskRunnable();
                // The package name comes from the base intent's component, then from the base
                // activity, else the empty string.
                if (remoteAnimationTargets.getFirstAppTarget() != null && remoteAnimationTargets.getFirstAppTarget().taskInfo != null) {
                    ActivityManager.RunningTaskInfo runningTaskInfo = remoteAnimationTargets.getFirstAppTarget().taskInfo;
                    Intent intent = runningTaskInfo.baseIntent;
                    String packageName;
                    if (intent != null && intent.getComponent() != null && !TextUtils.isEmpty(runningTaskInfo.baseIntent.getComponent().getPackageName())) {
                        packageName = runningTaskInfo.baseIntent.getComponent().getPackageName();
                    } else {
                        ComponentName baseActivity = runningTaskInfo.baseActivity;
                        packageName = baseActivity != null && !TextUtils.isEmpty(baseActivity.getPackageName()) ? runningTaskInfo.baseActivity.getPackageName() : "";
                    }
                    if (OplusSpecialListHelper.getInstance().isQuickSearchBoxPkgForRecent(packageName)) {
                        if (depthController instanceof OplusDepthController) {
                            ((OplusDepthController) depthController).backgroundResetWallpaper(true);
                        }
                    }
                }
                // In stack layout or the synchronous case the targets are released here; the async
                // non-stack case releases them from the window animation's end listener below.
                if (CommonSettingsValueProxy.isStackLayout() || multiAnimatorSet == null) {
                    remoteAnimationTargets.release();
                }
                super.onAnimationEnd(animator);
                TracePrintUtil.asyncTraceEnd(TracePrintUtil.Type.RECENTS_TO_APP);
                if (UiConfig.isPiaget()) {
                    DynamicFrameRateManager.setFrameRate(taskView, TaskViewUtils.TYPE, -2, null);
                }
            }

            @Override
            public void onAnimationStart(Animator animator) {
                // The cancel runnable is armed with the pending animation's set, so
                // postCancelLaunchTaskRunnable can cancel this launch until it ends.
                TaskViewUtils.prepareCancelLaunchTask(pendingAnimation.getAnimatorSet(), recentsView);
                if (UiConfig.isPiaget()) {
                    DynamicFrameRateManager.setFrameRate(taskView, TaskViewUtils.TYPE, -1, null);
                }
                surfaceTransactionApplier.scheduleApply(LauncherRemoteAnimUtil.createParamForTaskLayerRestore(0, remoteAnimationTargets.unfilteredApps, true));
                if (AppFeatureUtils.INSTANCE.isSupportMultiTapMenu()) {
                    Executors.MAIN_EXECUTOR.post(new LauncherDispatchingRunnable(RecentsViewAnimUtil.INSTANCE, 3));
                }
                TracePrintUtil.asyncTraceBegin(TracePrintUtil.Type.RECENTS_TO_APP);
            }
        });
        // Below level B the depth moves toward BACKGROUND_APP within the same pending animation.
        if (!LauncherAnimConfig.isLevelBOrBPlus() && (depthController instanceof OplusDepthController)) {
            ((OplusDepthController) depthController).addDepthAnimation(LauncherState.BACKGROUND_APP, new StateAnimationConfig(), pendingAnimation, Interpolators.TOUCH_RESPONSE_INTERPOLATOR);
        }
        // Async non-stack case: the applier is barred from release while the window animation
        // runs, then on the main executor it is allowed to release and the targets are released.
        if (!CommonSettingsValueProxy.isStackLayout() && multiAnimatorSet != null) {
            windowPendingAnimation.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    LogUtils.i(TaskViewUtils.TAG, "paForTvs, TaskView window animation end.");
                    Executors.MAIN_EXECUTOR.execute(new Runnable() {
                        @Override
                        public final void run() {
                            surfaceTransactionApplier.setCanRelease(true);
                            remoteAnimationTargets.release();
                        }
                    });
                }

                @Override
                public void onAnimationStart(Animator animator) {
                    LogUtils.i(TaskViewUtils.TAG, "paForTvs, TaskView window animation start.");
                    surfaceTransactionApplier.setCanRelease(false, "TaskView async window animation start");
                }
            });
        }
        AnimatorSet windowAnim = windowPendingAnimation.buildAnim();
        // Async: the pressed animation is ended, the sync applier is detached and params are
        // marked async before the window animation is played on multiAnimatorSet; otherwise it is
        // nested into the pending animation.
        if (asyncWindowAnim) {
            if (taskView instanceof OplusTaskViewImpl) {
                TaskViewPressedAnimation mPressedAnimation = ((OplusTaskViewImpl) taskView).getMPressedAnimation();
                if (mPressedAnimation != null) {
                    mPressedAnimation.endToNormal();
                }
            }
            for (RemoteTargetGluer.RemoteTargetHandle asyncHandle : remoteTargetHandleArr) {
                TransformParams transformParams = asyncHandle.getTransformParams();
                if (transformParams != null) {
                    transformParams.setSyncTransactionApplier(null);
                    transformParams.setIsAsyncAnim(true);
                }
            }
            multiAnimatorSet.play(true, windowAnim);
            return;
        }
        pendingAnimation.add(windowAnim);
    }

    /**
     * Returns null when there are no targets or none has window type 2034 with a valid leash.
     * Otherwise a 100 ms fade animator is handed to animatorHandler before being returned; this
     * method never starts it.
     */
    public static ValueAnimator createSplitAuxiliarySurfacesAnimator(RemoteAnimationTargetCompat[] nonApps, final boolean shown, Consumer<ValueAnimator> animatorHandler) {
        if (nonApps == null || nonApps.length == 0) {
            return null;
        }
        // One transaction is reused by every update and closed when the animator ends.
        final SurfaceControl.Transaction transaction = new SurfaceControl.Transaction();
        final ArrayList<SurfaceControl> auxiliarySurfaces = new ArrayList<>(nonApps.length);
        boolean hasSurfaceToAnimate = false;
        for (int i = 0; i < nonApps.length; i++) {
            RemoteAnimationTargetCompat remoteAnimationTargetCompat = nonApps[i];
            SurfaceControl surfaceControl = remoteAnimationTargetCompat.leash;
            if (remoteAnimationTargetCompat.windowType == 2034 && surfaceControl != null && surfaceControl.isValid()) {
                auxiliarySurfaces.add(surfaceControl);
                hasSurfaceToAnimate = true;
            }
        }
        if (!hasSurfaceToAnimate) {
            return null;
        }
        ValueAnimator dockFadeAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        // Alpha follows the fraction when showing and its complement when hiding; fraction 0.25
        // gives 0.25 or 0.75.
        dockFadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator valueAnimator) {
                float animatedFraction = valueAnimator.getAnimatedFraction();
                for (SurfaceControl fadingSurface : auxiliarySurfaces) {
                    if (fadingSurface.isValid()) {
                        transaction.setAlpha(fadingSurface, shown ? animatedFraction : 1.0f - animatedFraction);
                    }
                }
                transaction.apply();
            }
        });
        dockFadeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                // Hiding ends with the leashes hidden, not just transparent; the transaction is
                // closed in both directions.
                if (!shown) {
                    for (SurfaceControl surfaceControl : auxiliarySurfaces) {
                        if (surfaceControl.isValid()) {
                            transaction.hide(surfaceControl);
                        }
                    }
                    transaction.apply();
                }
                transaction.close();
            }

            @Override
            public void onAnimationStart(Animator animator) {
                super.onAnimationStart(animator);
                // When showing, alpha is set to 0 before the leash is shown so it does not flash
                // at full opacity before the first update.
                if (shown) {
                    for (SurfaceControl surfaceControl : auxiliarySurfaces) {
                        if (surfaceControl.isValid()) {
                            transaction.setAlpha(surfaceControl, 0.0f);
                            transaction.show(surfaceControl);
                        }
                    }
                    transaction.apply();
                }
            }
        });
        dockFadeAnimator.setDuration(100L);
        animatorHandler.accept(dockFadeAnimator);
        return dockFadeAnimator;
    }

    /**
     * Without an animator the divider leashes of window type 2034 are made transparent and shown
     * when the pending animation starts, then jump to full alpha when it ends. With a null pending
     * animation nothing is done.
     */
    public static void createSplitAuxiliarySurfacesWithoutAnimator(RemoteAnimationTargetCompat[] nonAppCompatTargets, PendingAnimation pendingAnimation) {
        if (nonAppCompatTargets == null || nonAppCompatTargets.length == 0) {
            return;
        }
        final ArrayList<SurfaceControl> dividerSurfaces = new ArrayList<>(nonAppCompatTargets.length);
        boolean hasDividerSurface = false;
        for (RemoteAnimationTargetCompat remoteAnimationTargetCompat : nonAppCompatTargets) {
            SurfaceControl surfaceControl = remoteAnimationTargetCompat.leash;
            if (remoteAnimationTargetCompat.windowType == 2034 && surfaceControl != null && surfaceControl.isValid()) {
                dividerSurfaces.add(surfaceControl);
                hasDividerSurface = true;
            }
        }
        if (!hasDividerSurface) {
            return;
        }
        if (pendingAnimation != null) {
            pendingAnimation.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    try (SurfaceControl.Transaction transaction = new SurfaceControl.Transaction()) {
                        for (SurfaceControl surfaceControl : dividerSurfaces) {
                            if (surfaceControl.isValid()) {
                                transaction.setAlpha(surfaceControl, 1.0f);
                            }
                        }
                        transaction.apply();
                    }
                    super.onAnimationEnd(animator);
                }

                @Override
                public void onAnimationStart(Animator animator) {
                    try (SurfaceControl.Transaction transaction = new SurfaceControl.Transaction()) {
                        for (SurfaceControl surfaceControl : dividerSurfaces) {
                            if (surfaceControl.isValid()) {
                                transaction.setAlpha(surfaceControl, 0.0f);
                                transaction.show(surfaceControl);
                            }
                        }
                        transaction.apply();
                    }
                    super.onAnimationStart(animator);
                }
            });
        }
    }

    /**
     * Returns false outside stack layout so the caller adds the generic window animation; in stack
     * layout it adds its own animations and listeners to pendingAnimation and returns true.
     */
    private static boolean createWindowAnimForStack(final PendingAnimation pendingAnimation, final TaskView taskView, final RecentsView<?, ?> recentsView, final RemoteTargetGluer.RemoteTargetHandle remoteTargetHandle, boolean duringContinuation) {
        if (!CommonSettingsValueProxy.isStackLayout()) {
            return false;
        }
        TaskViewSimulator taskViewSimulator = remoteTargetHandle.getTaskViewSimulator();
        // Starts the simulator at the card's current scale with the pivot at the card's centre.
        setRunningTaskViewScale(taskViewSimulator, taskView);
        final boolean hideWindowForStack = needHideWindowForStack(taskView, recentsView, duringContinuation);
        AppSwipeToRecentContinuationHelper appSwipeToRecentContinuationHelper = AppSwipeToRecentContinuationHelper.INSTANCE;
        final boolean appSwipeContinuationWasRunning = appSwipeToRecentContinuationHelper.isAppSwipeToRecentContinuationRunning();
        if (appSwipeContinuationWasRunning) {
            appSwipeToRecentContinuationHelper.cancelOfTaskLaunch();
        }
        // Launching a task other than the running one pauses the align-eliminate animation.
        if (recentsView.getRunningTaskViewId() != taskView.getTaskViewId()) {
            appSwipeToRecentContinuationHelper.pauseAlignEliminateAnim();
        }
        // Scale goes from the card's scaleX to the full-screen scale divided by it. Example:
        // scaleX 0.8 and full-screen scale 2.0 animate recentsViewScale from 0.8 to 2.5, while
        // windowRadiusScale goes from 0.8 to 2.0.
        pendingAnimation.setFloats(taskViewSimulator.recentsViewScale, AnimatedFloat.VALUE, Interpolators.RECENT_LAUNCH_TASK_INTERPOLATOR, taskView.getScaleX(), taskViewSimulator.getFullScreenScale() / taskView.getScaleX());
        pendingAnimation.setFloats(taskViewSimulator.windowRadiusScale, AnimatedFloat.VALUE, Interpolators.RECENT_LAUNCH_TASK_INTERPOLATOR, taskView.getScaleX(), taskViewSimulator.getFullScreenScale());
        pendingAnimation.setFloat(taskViewSimulator.fullScreenProgress, AnimatedFloat.VALUE, 1.0f, Interpolators.RECENT_LAUNCH_TASK_INTERPOLATOR);
        pendingAnimation.setFloat(taskViewSimulator.recentsViewScroll, AnimatedFloat.VALUE, 0.0f, Interpolators.RECENT_LAUNCH_TASK_INTERPOLATOR);
        final TransformParams transformParams = remoteTargetHandle.getTransformParams();
        // The running task view is hidden at start only when the window must be hidden; the end
        // callback shows it again and resets the launch state through onTaskLaunchAnimEndOrCancel.
        pendingAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                if (hideWindowForStack) {
                    recentsView.setRunningTaskHidden(false, taskView);
                }
                TaskViewUtils.onTaskLaunchAnimEndOrCancel(taskView, remoteTargetHandle, transformParams, recentsView);
            }

            @Override
            public void onAnimationStart(Animator animator) {
                if (hideWindowForStack) {
                    recentsView.setRunningTaskHidden(true, taskView);
                }
            }
        });
        // Same tag bundle as in createRecentsWindowAnimator; without it no matrix consumer is
        // built.
        Object tag = taskView.getTag(R.id.key_prepare_launch_task_view_extra_data);
        Bundle bundle = tag instanceof Bundle ? (Bundle) tag : null;
        final boolean continuationScaleAnimRunning = bundle != null && bundle.getBoolean("isContinuationScaleAnimRunning");
        final Consumer<Matrix> matrixConsumer = getMatrixConsumer(taskView, remoteTargetHandle, continuationScaleAnimRunning);
        pendingAnimation.addOnFrameCallback(new Runnable() {
            @Override
            public final void run() {
                TaskViewUtils.onStackTaskWindowAnimOnFrame(taskView, recentsView, remoteTargetHandle, appSwipeContinuationWasRunning, hideWindowForStack, matrixConsumer, continuationScaleAnimRunning);
            }
        });
        return true;
    }

    /**
     * Cancels the launch set, makes the recents content fully transparent and drops the cancel
     * runnable.
     */
    public static void cancelLaunchTaskAnim(AnimatorSet animatorSet, RecentsView recentsView) {
        if (animatorSet != null) {
            animatorSet.cancel();
        }
        if (recentsView != null) {
            recentsView.setContentAlpha(0.0f);
        }
        mCancelLaunchTaskRunnable = null;
    }

    /**
     * Only in stack layout with a button launch running and a launch coming from show-next-task:
     * the button animation set is ended and a scroll listener stays attached for the pending
     * animation's life.
     */
    private static void endLaunchRecentAnimIfNeedForStack(final RecentsView<?, ?> recentsView, PendingAnimation pendingAnimation) {
        if (CommonSettingsValueProxy.isStackLayout() && RecentsViewAnimUtil.INSTANCE.isLaunchFromButtonRunning()) {
            if ((recentsView instanceof OplusRecentsViewImpl) && ((OplusRecentsViewImpl) recentsView).getLaunchTaskFromShowNextTask()) {
                AnimatorSet recentLaunchFromButtonAnimatorSet = RecentsViewAnimUtil.getRecentLaunchFromButtonAnimatorSet();
                if (recentLaunchFromButtonAnimatorSet != null && recentLaunchFromButtonAnimatorSet.isRunning()) {
                    recentLaunchFromButtonAnimatorSet.end();
                }
                final ScrollerFinishListener scrollChangedListener = new ScrollerFinishListener(recentsView);
                recentsView.addOnScrollChangedListener(scrollChangedListener);
                pendingAnimation.addEndListener(new Consumer<Boolean>() {
                    @Override
                    public final void accept(Boolean animSuccess) {
                        recentsView.removeOnScrollChangedListener(scrollChangedListener);
                    }
                });
            }
        }
    }

    /**
     * Lookup order: the view itself, a dock icon's task, a visible card matching the tag's
     * component and user, then the first opening target's task id. Null when nothing matches or
     * the match is outside the visible range.
     */
    public static TaskView findTaskViewToLaunch(RecentsView recentsView, View view, RemoteAnimationTargetCompat[] launchTargets) {
        if (view instanceof TaskView) {
            return (TaskView) view;
        }
        // Once a dock icon has a task, its lookup result is returned even when null; later
        // strategies are not tried.
        if (view instanceof DockIconView) {
            Task task = ((DockIconView) view).getTask();
            if (task != null && recentsView != null) {
                return recentsView.getTaskViewByTaskId(task.key.id);
            }
        }
        // Only task views within the visible range are compared, so an off-range match is never
        // returned.
        if (view != null && (view.getTag() instanceof ItemInfo)) {
            ItemInfo itemInfo = (ItemInfo) view.getTag();
            ComponentName targetComponent = itemInfo.getTargetComponent();
            int identifier = itemInfo.user.getIdentifier();
            if (targetComponent != null && recentsView != null) {
                for (int i = 0; i < recentsView.getTaskViewCount(); i++) {
                    TaskView taskViewAt = recentsView.getTaskViewAt(i);
                    if (taskViewAt != null && recentsView.isTaskViewWithinVisibleRange(taskViewAt) && taskViewAt.getTask() != null) {
                        Task.TaskKey taskKey = taskViewAt.getTask().key;
                        if (targetComponent.equals(taskKey.getComponent()) && identifier == taskKey.userId) {
                            return taskViewAt;
                        }
                    }
                }
            }
        }
        if (launchTargets == null) {
            return null;
        }
        // Only the first target in MODE_OPENING is used; -1 marks that none was found.
        int openingTaskId = -1;
        for (RemoteAnimationTargetCompat remoteAnimationTargetCompat : launchTargets) {
            if (remoteAnimationTargetCompat.mode == RemoteAnimationTargetCompat.MODE_OPENING) {
                openingTaskId = remoteAnimationTargetCompat.taskId;
                break;
            }
        }
        if (openingTaskId == -1) {
            return null;
        }
        TaskView taskViewByTaskId = recentsView == null ? null : recentsView.getTaskViewByTaskId(openingTaskId);
        if (taskViewByTaskId == null || !recentsView.isTaskViewWithinVisibleRange(taskViewByTaskId)) {
            return null;
        }
        return taskViewByTaskId;
    }

    /**
     * The task view in the activity's overview that stands for the top task the tracker knows,
     * or null when the activity has no recents view or shows no view for that task.
     */
    public static TaskView getAnchorForTaskView(android.app.Activity activity, TopTaskTracker topTaskTracker) {
        if (!(activity instanceof com.android.launcher3.BaseDraggingActivity)) {
            return null;
        }
        View panel = ((com.android.launcher3.BaseDraggingActivity) activity).getOverviewPanel();
        if (!(panel instanceof RecentsView)) {
            return null;
        }
        return ((RecentsView<?, ?>) panel).getTaskViewByTaskId(topTaskTracker.getCachedTopTask(false).getTaskId());
    }

    public static LaunchTaskViews findTaskViewsToLaunch(RecentsView recentsView, RemoteAnimationTargets remoteAnimationTargets) {
        return findTaskViewsToLaunch(Collections.singletonList(recentsView), remoteAnimationTargets);
    }

    /**
     * The cast runs before the null check. A missing transition manager or helper only logs;
     * otherwise the app-open record's animator set is ended with an argument of 10.
     */
    public static void finishTaskViewLaunchSpringAnim(Launcher launcher) {
        BaseQuickstepLauncher baseQuickstepLauncher = (BaseQuickstepLauncher) launcher;
        if (baseQuickstepLauncher == null) {
            LogUtils.e(TAG, "finishTaskViewLaunchSpringAnim failed! launcher is NULL!");
            return;
        }
        if (baseQuickstepLauncher.getAppTransitionManager() == null) {
            LogUtils.e(TAG, "finishTaskViewLaunchSpringAnim failed! appTransitionManager is NULL!");
            return;
        }
        OplusBaseAppTransitionHelper appTransitionHelper = baseQuickstepLauncher.getAppTransitionManager().getAppTransitionHelper();
        if (appTransitionHelper == null) {
            LogUtils.e(TAG, "finishTaskViewLaunchSpringAnim failed! appTransitionHelper is NULL!");
            return;
        }
        AnimationRecord appOpenAnimRecord = appTransitionHelper.getAppOpenAnimRecord();
        if (appOpenAnimRecord != null) {
            appOpenAnimRecord.getAnimatorSet().end(10);
        }
    }

    /**
     * Only an OplusValueAnimator named recent_offset_in_state_switch gets a continuation. Its
     * length is the remaining play time capped by the pending duration: 500 ms total, 300 played
     * and 336 pending give 200. A negative remainder keeps the pending duration.
     */
    public static void bindContinuationOffsetAnim(PendingAnimation pendingAnimation, Animator animator) {
        if (animator instanceof OplusValueAnimator) {
            OplusValueAnimator oplusValueAnimator = (OplusValueAnimator) animator;
            if ("recent_offset_in_state_switch".equals(oplusValueAnimator.getName())) {
                long duration = pendingAnimation.getDuration();
                long remainingPlayTime = animator.getDuration() - oplusValueAnimator.getCurrentPlayTime();
                if (remainingPlayTime >= 0) {
                    duration = Math.min(remainingPlayTime, duration);
                }
                OplusValueAnimator continuationAnim = OplusValueAnimator.generateContinuationAnim(oplusValueAnimator, duration);
                if (continuationAnim != null) {
                    // Stored in the continuation helper, where composeRecentsLaunchAnimator starts
                    // and ends it alongside the pending animation; it clears itself when it ends.
                    VirtualBtnToRecentContinuationHelper.INSTANCE.setContinuationOffsetAnim(continuationAnim);
                    continuationAnim.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator continuationAnimator) {
                            VirtualBtnToRecentContinuationHelper.INSTANCE.setContinuationOffsetAnim(null);
                        }
                    });
                }
            }
        }
    }

    /**
     * -1 when no closing task is recorded.
     */
    public static int getClosingFullScreenTaskFromRecent() {
        return sClosingFullScreenTaskFromRecent.get();
    }

    /**
     * Grid translation for a task in a two-row grid: each column holds two tasks, so the column
     * index is gridTaskIndex / 2. Example: gridTaskIndex = 5, width 300 and spacing 20 give 2 * 320 = 640, subtracted from
     * the first page offset in LTR and added in RTL.
     */
    private static int getGridTaskPrimaryTranslation(int gridTaskIndex, RecentsView recentsView, TaskView taskView) {
        int scrollOffset = recentsView.getScrollOffset(0);
        // Index 0 returns the first page offset unchanged; index 1 also falls in column 0 and gets
        // the same value.
        if (gridTaskIndex == 0) {
            return scrollOffset;
        }
        int column = gridTaskIndex / 2;
        int columnWidth = taskView.getLayoutParams().width + recentsView.getPageSpacing();
        if (Utilities.isRtl(recentsView.getResources())) {
            return scrollOffset + (column * columnWidth);
        }
        return scrollOffset - (column * columnWidth);
    }

    /**
     * Returns null unless adjustForContinuation is true, so callers must accept a null consumer. The matrix is shared
     * across invocations, so the consumer is not reentrant.
     */
    public static Consumer<Matrix> getMatrixConsumer(final TaskView taskView, final RemoteTargetGluer.RemoteTargetHandle remoteTargetHandle, final boolean adjustForContinuation) {
        final Matrix matrix = new Matrix();
        return adjustForContinuation ? new Consumer<Matrix>() {
            @Override
            public final void accept(Matrix outMatrix) {
                TaskThumbnailView thumbnail = taskView.getThumbnail();
                if (thumbnail == null) {
                    LogUtils.d(TaskViewUtils.TAG, "adjustWindowPositionConsumer; thumbnailView is null");
                    return;
                }
                RectF thumbnailViewRect = new RectF();
                ViewUtilsKt.getAreaOnScreen(thumbnail, thumbnailViewRect);
                if (thumbnailViewRect.isEmpty()) {
                    LogUtils.d(TaskViewUtils.TAG, "adjustWindowPositionConsumer; thumbnailViewRect is isEmpty");
                    return;
                }
                RectF thumbnailWindowRect = new RectF();
                thumbnailWindowRect.set(remoteTargetHandle.getTaskViewSimulator().mThumbnailPosition);
                if (thumbnailWindowRect.isEmpty()) {
                    LogUtils.d(TaskViewUtils.TAG, "adjustWindowPositionConsumer; thumbnailWindowRect is isEmpty");
                    return;
                }
                BaseActivity viewActivity = BaseActivity.fromContext(taskView.getContext());
                if (viewActivity == null) {
                    LogUtils.d(TaskViewUtils.TAG, "adjustWindowPositionConsumer; baseActivity is null");
                    return;
                }
                RecentsView recentsView = taskView.getRecentsView();
                if (recentsView == null) {
                    LogUtils.d(TaskViewUtils.TAG, "adjustWindowPositionConsumer; recentsView is null");
                    return;
                }
                // When the thumbnail on screen and the window thumbnail differ in orientation, a
                // direct conversion matrix is used if convertGoldenFinger produces one. Otherwise
                // the view rect is turned to landscape, and a failure leaves outMatrix untouched.
                if (!TaskViewUtils.isOrientationConsistent(thumbnailViewRect, thumbnailWindowRect)) {
                    if (AppSwipeToRecentContinuationHelper.convertGoldenFinger(recentsView, matrix, thumbnailWindowRect, thumbnailViewRect)) {
                        outMatrix.set(matrix);
                        return;
                    }
                    if (!AppSwipeToRecentContinuationHelper.convertPortraitViewRectToLandscape(thumbnailViewRect, viewActivity.getDeviceProfile(), recentsView.mOrientationHandler)) {
                        LogUtils.d(TaskViewUtils.TAG, "adjustWindowPositionConsumer; convertPortraitViewRectToLandscape failed");
                        return;
                    }
                }
                // One scale factor from the widths is used for both axes, then the origins are
                // aligned. Example: a view rect 540 wide at (100, 200) against a window rect 1080
                // wide at (0, 0) gives scale 0.5 and translation (100, 200).
                matrix.reset();
                float widthScale = thumbnailViewRect.width() / thumbnailWindowRect.width();
                float primaryTranslate = thumbnailViewRect.left - thumbnailWindowRect.left;
                float secondaryTranslate = thumbnailViewRect.top - thumbnailWindowRect.top;
                matrix.postScale(widthScale, widthScale);
                matrix.postTranslate(primaryTranslate, secondaryTranslate);
                outMatrix.set(matrix);
                if (LogUtils.isLoggableVerbose()) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("adjustWindowPositionConsumer; mx:");
                    sb.append(matrix);
                    sb.append("; primaryTranslate:");
                    sb.append(primaryTranslate);
                    sb.append("; secondaryTranslate:");
                    FloatLogHelper.append(sb, secondaryTranslate, "; widthScale:", widthScale, "; thumbnailViewRect:");
                    LogUtils.v(TaskViewUtils.TAG, sb.append(thumbnailViewRect).append("; thumbnailWindowRect:").append(thumbnailWindowRect).toString());
                }
            }
        } : null;
    }

    /**
     * Shrinks a rect about its centre by factor scale. Example: 1000 x 600 centred at (500, 300) with
     * scale = 0.3 becomes 300 x 180, i.e. (350, 210, 650, 390). Halving uses integer division, so odd
     * sizes lose one pixel.
     */
    private static Rect getScaledRect(Rect rect, float scale) {
        Rect scaledRect = new Rect();
        int centerX = rect.centerX();
        int centerY = rect.centerY();
        int scaledWidth = (int) (rect.width() * scale);
        int scaledHeight = (int) (rect.height() * scale);
        int halfWidth = scaledWidth / 2;
        int halfHeight = scaledHeight / 2;
        scaledRect.set(centerX - halfWidth, centerY - halfHeight, centerX + halfWidth, centerY + halfHeight);
        return scaledRect;
    }

    /**
     * Returns 0 unless the app-swipe continuation runs or was initiated on a down event, and
     * consumes the down-event flag. It also returns 0 when any target is opening, else 2.
     */
    private static int getTargetModeWhenContinuationRunning(RemoteAnimationTargetCompat[] continuationTargets) {
        AppSwipeToRecentContinuationHelper appSwipeToRecentContinuationHelper = AppSwipeToRecentContinuationHelper.INSTANCE;
        if (!appSwipeToRecentContinuationHelper.isAppSwipeToRecentContinuationRunning() && !appSwipeToRecentContinuationHelper.isContinueInitiatedOnDownEvent()) {
            return 0;
        }
        appSwipeToRecentContinuationHelper.setContinueInitiatedOnDownEvent(false);
        for (RemoteAnimationTargetCompat remoteAnimationTargetCompat : continuationTargets) {
            if (remoteAnimationTargetCompat.mode == RemoteAnimationTargetCompat.MODE_OPENING) {
                return 0;
            }
        }
        return 2;
    }

    /**
     * Per-frame window update. Nothing is applied once cancellation was requested or the targets
     * are released.
     */
    public static void updateRecentsWindowTransform(MultiAnimatorSet multiAnimatorSet, RemoteAnimationTargets remoteAnimationTargets, SurfaceTransactionApplier surfaceTransactionApplier, RemoteTargetGluer.RemoteTargetHandle[] remoteTargetHandleArr, boolean skipApplySimulator, TaskView taskView, TaskViewSimulator taskViewSimulator, RecentsView recentsView, boolean duringContinuationAnim) {
        if (multiAnimatorSet != null && multiAnimatorSet.getHasRequestCancel()) {
            return;
        }
        if (remoteAnimationTargets.isReleased()) {
            return;
        }
        // Off the main thread the applier is marked not releasable, so the targets are not
        // released under an in-flight update.
        if (!Looper.getMainLooper().isCurrentThread()) {
            surfaceTransactionApplier.setCanRelease(false, "TaskView async window animation update");
        }
        for (RemoteTargetGluer.RemoteTargetHandle remoteTargetHandle : remoteTargetHandleArr) {
            // When skipping is requested, the whole frame is dropped until the embedded ruler
            // reports progress almost at the end; later frames then apply every handle.
            if (skipApplySimulator && !taskView.getEmbeddedRuler().isProgressAlmostEnd(taskViewSimulator)) {
                return;
            }
            applyTransformation(remoteTargetHandle, taskView, recentsView, false, duringContinuationAnim);
        }
    }

    /**
     * Ends the recents scroller only when auto-focus to the next page has started, the scroller is
     * still moving and the layout is a grid.
     */
    public static void finishScrollerAnimationIfNeeded(RecentsView recentsView) {
        if (recentsView.isAutoFocusToNextPageInOverviewAnimatorStarted && !recentsView.mScroller.isFinished() && RecentsViewUtils.isGridLayout(recentsView)) {
            ((OplusRecentsViewImpl) recentsView).endScrollerAnimation();
        }
    }

    /**
     * True for a null view or recents view and outside stack layout. Otherwise it is true when the
     * view's translationZ equals the highest among on-screen children.
     */
    public static boolean isMaximumTranslationZ(TaskView taskView, RecentsView<?, ?> recentsView) {
        if (taskView == null || !CommonSettingsValueProxy.isStackLayout() || recentsView == null) {
            return true;
        }
        // The maximum starts at 0, so with children at z 0, 4 and 8 only the z 8 card is top. When
        // no on-screen child is above 0, a card at z 0 counts as top, and ties are all top.
        float maxTranslationZ = 0.0f;
        for (int i = 0; i < recentsView.getChildCount(); i++) {
            TaskView childTaskView = (TaskView) recentsView.getChildAt(i);
            if (isTaskViewOnScreen(childTaskView, recentsView) && childTaskView.getTranslationZ() > maxTranslationZ) {
                maxTranslationZ = childTaskView.getTranslationZ();
            }
        }
        return taskView.getTranslationZ() == maxTranslationZ;
    }

    /**
     * A null target counts as not opening.
     */
    private static Boolean isOpenModeTarget(RemoteAnimationTargetCompat remoteAnimationTargetCompat) {
        return remoteAnimationTargetCompat != null && remoteAnimationTargetCompat.mode == RemoteAnimationTargetCompat.MODE_OPENING;
    }

    /**
     * A rect is landscape only when strictly wider than tall, so a square counts as portrait;
     * 100x100 against 100x50 is inconsistent.
     */
    public static boolean isOrientationConsistent(RectF firstRect, RectF secondRect) {
        boolean firstIsLandscape;
        boolean secondIsLandscape = true;
        if (firstRect.width() > firstRect.height()) {
            firstIsLandscape = true;
        } else {
            firstIsLandscape = false;
        }
        if (secondRect.width() <= secondRect.height()) {
            secondIsLandscape = false;
        }
        return firstIsLandscape == secondIsLandscape;
    }

    /**
     * True only with three-button navigation while the enter-state animation runs from a last
     * color state of NORMAL into OVERVIEW.
     */
    private static boolean isRecentEnteringByStateSwitchAnim(RecentsView<?, ?> recentsView) {
        StateManager stateManager;
        if (recentsView == null) {
            return false;
        }
        StatefulActivity statefulActivity = recentsView.mActivity;
        if (statefulActivity == null || DisplayController.getNavigationMode(statefulActivity) != DisplayController.NavigationMode.THREE_BUTTONS || (stateManager = statefulActivity.getStateManager()) == null) {
            return false;
        }
        if (RecentsViewAnimUtil.isEnterStateAnimRunning && stateManager.getLastColorState() == LauncherState.NORMAL && stateManager.getState() == LauncherState.OVERVIEW) {
            return true;
        }
        return false;
    }

    /**
     * Invisible means null, stable alpha exactly 0, or no overlap with the recents view on screen.
     */
    public static boolean isTaskViewInvisibleToUser(TaskView taskView, RecentsView<?, ?> recentsView) {
        return taskView == null || taskView.getStableAlpha() == 0.0f || !isTaskViewOnScreen(taskView, recentsView);
    }

    /**
     * Compares screen areas with RectF.intersects, which needs a positive overlap, so a card
     * merely touching the recents edge is off screen.
     */
    public static boolean isTaskViewOnScreen(TaskView taskView, RecentsView<?, ?> recentsView) {
        RectF recentsArea = new RectF();
        if (recentsView == null || taskView == null) {
            return false;
        }
        ViewUtilsKt.getAreaOnScreen(recentsView, recentsArea);
        return RectF.intersects(recentsArea, ViewUtilsKt.getAreaOnScreen(taskView, new RectF()));
    }

    public static StackLayoutTransformHelper getStackLayoutTransform() {
        return mStackLayoutTransform;
    }

    public static AtomicReference getStateResetRunnableRef() {
        return mStateResetRunnableRef;
    }

    public static void clearCancelLaunchTaskRunnable() {
        mCancelLaunchTaskRunnable = null;
    }

    public static void setEndLaunchTaskRunnable(EndLaunchTaskRunnable endLaunchTaskRunnable) {
        mEndLaunchTaskRunnable = endLaunchTaskRunnable;
    }

    /**
     * In stack layout the launched window is hidden while its task view is on screen; when ignoreTranslationZ is
     * false it stays visible if the task view already has the highest translationZ among on-screen
     * siblings. Outside stack layout this always returns false.
     */
    public static boolean needHideWindowForStack(TaskView taskView, RecentsView<?, ?> recentsView, boolean ignoreTranslationZ) {
        if (!CommonSettingsValueProxy.isStackLayout()) {
            return false;
        }
        if (ignoreTranslationZ) {
            return isTaskViewOnScreen(taskView, recentsView);
        }
        return isTaskViewOnScreen(taskView, recentsView) && !isMaximumTranslationZ(taskView, recentsView);
    }

    public static void notifyTaskLaunchEndOrCancel(TaskView taskView, RemoteTargetGluer.RemoteTargetHandle remoteTargetHandle, TransformParams transformParams, RecentsView recentsView) {
        onTaskLaunchAnimEndOrCancel(taskView, remoteTargetHandle, transformParams, recentsView);
    }

    public static void onAppConfigChange(Configuration configuration) {
        OplusStackTaskMenuViewImpl.setSStackMenuView(null);
    }

    /**
     * Hand-off from card to window in stack layout. The card below the launched one is found by
     * index, and nothing happens without it, when the window is not hidden, or during a swipe
     * continuation.
     */
    private static void onStackTaskWindowAnimOnFrame(TaskView taskView, RecentsView<?, ?> recentsView, RemoteTargetGluer.RemoteTargetHandle remoteTargetHandle, boolean swipeContinuationRunning, boolean windowHidden, Consumer<Matrix> consumer, boolean continuationScaleRunning) {
        int stackIndex = recentsView.indexOfChild(taskView);
        View belowTaskView;
        TaskViewSimulator taskViewSimulator;
        if (stackIndex > 0) {
            belowTaskView = recentsView.getTaskViewAt(stackIndex - 1);
        } else {
            belowTaskView = null;
        }
        // The window rect comes from the simulator, or from the card's visible rect while the
        // continuation scale animation runs; an empty rect skips the frame.
        if (belowTaskView != null && windowHidden && !swipeContinuationRunning) {
            Rect windowRect = new Rect();
            remoteTargetHandle.getTaskViewSimulator().getCurrentRect().round(windowRect);
            if (continuationScaleRunning) {
                taskView.getGlobalVisibleRect(windowRect);
            }
            if (windowRect.isEmpty()) {
                return;
            }
            Rect belowTaskRect = new Rect();
            belowTaskView.getGlobalVisibleRect(belowTaskRect);
            // Once the window clears the card below, it is drawn with the matrix consumer hooked
            // in for this one apply and the card is made transparent.
            if (!Rect.intersects(windowRect, belowTaskRect)) {
                remoteTargetHandle.getTaskViewSimulator().setOnBuildTargetParamsStartListener(consumer);
                remoteTargetHandle.getTaskViewSimulator().apply(remoteTargetHandle.getTransformParams());
                remoteTargetHandle.getTaskViewSimulator().setOnBuildTargetParamsStartListener(null);
                taskView.setStableAlpha(0.0f);
                return;
            }
            // While the window still overlaps the card below, the card itself mirrors the
            // simulator's progress and parent scale.
            if (taskView instanceof OplusTaskViewImpl) {
                taskViewSimulator = remoteTargetHandle.getTaskViewSimulator();
                ((OplusTaskViewImpl) taskView).setFullscreenProgress(taskViewSimulator.getFullScreenProgress(), taskViewSimulator.getParentScale());
            }
        }
    }

    /**
     * Shared end or cancel cleanup: clears the show-next-task flag, restores full alpha on both
     * surface and card, stops the stack card's launch flag, ends the continuation and drops both
     * launch runnables.
     */
    private static void onTaskLaunchAnimEndOrCancel(TaskView taskView, RemoteTargetGluer.RemoteTargetHandle remoteTargetHandle, TransformParams transformParams, RecentsView<?, ?> recentsView) {
        if (recentsView instanceof OplusRecentsViewImpl) {
            ((OplusRecentsViewImpl) recentsView).setLaunchTaskFromShowNextTask(false);
        }
        StackLayoutTransformHelper stackLayoutTransformHelper = mStackLayoutTransform;
        stackLayoutTransformHelper.setTaskAlpha(1.0f);
        SurfaceTransaction surfaceParams = transformParams.createSurfaceParams(stackLayoutTransformHelper);
        remoteTargetHandle.getTransformParams().applySurfaceParams(surfaceParams);
        taskView.setStableAlpha(1.0f);
        if (taskView instanceof OplusStackTaskView) {
            ((OplusStackTaskView) taskView).setTaskViewLaunchAnimRunning(false);
        }
        AppSwipeToRecentContinuationHelper.INSTANCE.end();
        mEndLaunchTaskRunnable = null;
        mCancelLaunchTaskRunnable = null;
    }

    public static void prepareCancelLaunchTask(AnimatorSet animatorSet, RecentsView recentsView) {
        setCancelLaunchTaskRunnable(animatorSet, recentsView);
    }

    /**
     * Posting does not clear the field, so it can run again until an end or cancel path clears it.
     */
    public static void postCancelLaunchTaskRunnable() {
        if (mCancelLaunchTaskRunnable == null) {
            return;
        }
        Executors.MAIN_EXECUTOR.execute(mCancelLaunchTaskRunnable);
    }

    public static void postEndLaunchTaskRunnable() {
        if (mEndLaunchTaskRunnable == null) {
            return;
        }
        Executors.MAIN_EXECUTOR.execute(mEndLaunchTaskRunnable);
    }

    /**
     * Each call replaces the previous cancel runnable.
     */
    private static void setCancelLaunchTaskRunnable(AnimatorSet animatorSet, RecentsView recentsView) {
        mCancelLaunchTaskRunnable = new TaskViewUtilsRunnable(0, animatorSet, recentsView);
    }

    public static void setClosingFullScreenTaskFromRecent(int closingTaskId) {
        sClosingFullScreenTaskFromRecent.set(closingTaskId);
        if (LogUtils.isLoggableInfo()) {
            PrefixedIntLogHelper.log(closingTaskId, "setClosingFullScreenTaskFromRecent: ", TAG);
        }
    }

    /**
     * Shows or hides divider leashes of window type 2034 at once, without animation, in one
     * transaction that is applied and closed.
     */
    public static void setDividerShown(RemoteAnimationTargetCompat[] dividerTargets, boolean show) {
        LogControllerWriter.log("setDividerShown--START: show=", "", TAG, show);
        if (dividerTargets == null || dividerTargets.length == 0) {
            LogUtils.d("", TAG, "setDividerShown: nonApps is empty");
            return;
        }
        SurfaceControl.Transaction transaction = new SurfaceControl.Transaction();
        ArrayList<SurfaceControl> dividerLeashes = new ArrayList<>(dividerTargets.length);
        boolean hasDividerSurfaceToShow = false;
        for (RemoteAnimationTargetCompat remoteAnimationTargetCompat : dividerTargets) {
            SurfaceControl surfaceControl = remoteAnimationTargetCompat.leash;
            if (remoteAnimationTargetCompat.windowType == 2034 && surfaceControl != null && surfaceControl.isValid()) {
                dividerLeashes.add(surfaceControl);
                hasDividerSurfaceToShow = true;
            }
        }
        if (!hasDividerSurfaceToShow) {
            LogUtils.d("", TAG, "there is not any surface to animate");
            return;
        }
        if (show) {
            for (SurfaceControl shownSurface : dividerLeashes) {
                if (shownSurface.isValid()) {
                    transaction.setAlpha(shownSurface, 1.0f);
                    transaction.show(shownSurface);
                }
            }
        } else {
            for (SurfaceControl hiddenSurface : dividerLeashes) {
                if (hiddenSurface.isValid()) {
                    transaction.setAlpha(hiddenSurface, 0.0f);
                    transaction.hide(hiddenSurface);
                }
            }
        }
        transaction.apply();
        transaction.close();
        LogUtils.d("", TAG, "setDividerShown--END");
    }

    /**
     * Pivot at the centre of the simulator's task rect: (100, 200, 500, 1000) gives (300, 600).
     */
    private static void setRunningTaskViewScale(TaskViewSimulator taskViewSimulator, TaskView taskView) {
        taskViewSimulator.setCurrentScale(taskView.getScaleX());
        Rect taskRect = taskViewSimulator.calculateTaskRect();
        taskViewSimulator.setRunningTaskViewScalePivot((taskRect.width() / 2.0f) + taskRect.left, (taskRect.height() / 2.0f) + taskRect.top);
        taskViewSimulator.runningTaskViewScale.value = taskView.getScaleX();
    }

    /**
     * Undoes taskLaunchStart: ends the jank trace, clears the running flag, lets a pending
     * orientation request through and resets the start time to 0.
     */
    public static void taskLaunchEnd(OplusRecentsViewImpl<?, ?> oplusRecentsViewImpl) {
        LauncherJankManager.gfxEnd(LauncherJankManager.JankScene.LAUNCH_APP_FROM_RECENTS);
        oplusRecentsViewImpl.setClickTaskLaunchWindowAnimationRunning(false);
        oplusRecentsViewImpl.requestOrientationIfNeed();
        oplusRecentsViewImpl.setClickTaskLaunchWindowAnimationStartTime(0L);
    }

    /**
     * Marks the click launch as running from now, moves the dock view toward NORMAL, and for a
     * running clear-all enter animation either cancels it during a continuation or plays it toward
     * NORMAL.
     */
    public static void taskLaunchStart(OplusRecentsViewImpl<?, ?> oplusRecentsViewImpl) {
        LauncherJankManager.gfxBegin(LauncherJankManager.JankScene.LAUNCH_APP_FROM_RECENTS);
        oplusRecentsViewImpl.setClickTaskLaunchWindowAnimationRunning(true);
        oplusRecentsViewImpl.setClickTaskLaunchWindowAnimationStartTime(System.currentTimeMillis());
        DockView<?> dockView = oplusRecentsViewImpl.getDockView();
        if (dockView != null) {
            LogUtils.i(TAG, "taskLaunchStart dockView.lastState = " + dockView.getmLastState());
            dockView.prepareEnterOrExitAnimation(LauncherState.NORMAL, true, 1.0f, !LauncherAnimConfig.isLevelBOrBPlus(), null, null, "LaunchTask");
        }
        if (oplusRecentsViewImpl.getClearAllButton().isEnterAnimatorRunning()) {
            if (AppSwipeToRecentContinuationHelper.INSTANCE.isAppSwipeToRecentContinuationRunning()) {
                oplusRecentsViewImpl.getClearAllButton().cancelEnterAnimator();
            } else {
                oplusRecentsViewImpl.playClearAllEnterAnimation(LauncherState.NORMAL, true, null);
            }
        }
    }

    /**
     * Uses target mode 0 for filterMode.
     */
    public static LaunchTaskViews findTaskViewsToLaunch(List<ITaskViewContainer> list, RemoteAnimationTargets remoteAnimationTargets) {
        return findTaskViewsToLaunch(list, remoteAnimationTargets, 0);
    }

    /**
     * With checkStableAlpha false a transparent card still counts as visible; dispatch-draw
     * visibility is checked as well.
     */
    public static boolean isTaskViewInvisibleToUser(TaskView taskView, RecentsView<?, ?> recentsView, boolean checkStableAlpha) {
        return taskView == null || ((taskView.getStableAlpha() == 0.0f && checkStableAlpha) || !isTaskViewOnScreen(taskView, recentsView) || !taskView.isDispatchDrawVisible());
    }

    /**
     * Matching result: the full-screen target with its card, panoramic targets mapped to their
     * cards, and the containers searched in order.
     */
    public static class LaunchTaskViews {
        public RemoteAnimationTargetCompat fullScreenTaskTarget;
        public TaskView fullScreenTaskView;
        public Map<RemoteAnimationTargetCompat, TaskView> panoramaTaskList = new HashMap<>();
        public List<ITaskViewContainer> orderedTaskViewContainers = new ArrayList<>();

        /**
         * Full-screen view first, then the panoramic views in HashMap iteration order; null
         * entries are skipped.
         */
        public List<TaskView> getAllViews() {
            ArrayList<TaskView> arrayList = new ArrayList<>();
            TaskView taskView = this.fullScreenTaskView;
            if (taskView != null) {
                arrayList.add(taskView);
            }
            for (Map.Entry<RemoteAnimationTargetCompat, TaskView> entry : this.panoramaTaskList.entrySet()) {
                if (entry.getValue() != null) {
                    arrayList.add(entry.getValue());
                }
            }
            return arrayList;
        }

        @Override
        public String toString() {
            return "LaunchTaskViews{fullScreenTaskView=" + this.fullScreenTaskView + ", fullScreenTaskTarget=" + Utils.getRemoteTargetString(this.fullScreenTaskTarget) + ", panoramaTaskList.size=" + this.panoramaTaskList.size() + '}';
        }
    }

    /**
     * Always returns a non-null LaunchTaskViews; with null or empty input its fields stay null or
     * empty. The full-screen target is the first unfiltered app accepted by filterMode for mode targetMode
     * and the current scene.
     */
    public static LaunchTaskViews findTaskViewsToLaunch(List<ITaskViewContainer> list, RemoteAnimationTargets remoteAnimationTargets, int targetMode) {
        LaunchTaskViews launchTaskViews = new LaunchTaskViews();
        if (remoteAnimationTargets == null || list == null || list.isEmpty()) {
            return launchTaskViews;
        }
        // The first unfiltered app that filterMode accepts becomes the full-screen target; the
        // rest are ignored.
        RemoteAnimationTargetCompat[] unfilteredApps = remoteAnimationTargets.unfilteredApps;
        RemoteAnimationTargetCompat openTarget = null;
        for (RemoteAnimationTargetCompat appTarget : unfilteredApps) {
            if (remoteAnimationTargets.filterMode(appTarget.mode, targetMode, remoteAnimationTargets.getScene())) {
                openTarget = appTarget;
                break;
            }
        }
        ArrayList<ITaskViewContainer> containers = new ArrayList<>(list);
        launchTaskViews.orderedTaskViewContainers.addAll(containers);
        BiFunction<List<ITaskViewContainer>, RemoteAnimationTargetCompat, TaskView> taskViewFinder = new BiFunction<List<ITaskViewContainer>, RemoteAnimationTargetCompat, TaskView>() {
            // RecentsView looks up by id; other containers check only the first two task ids of
            // each card, so split cards match on either task.
            private TaskView findViewInContainer(ITaskViewContainer iTaskViewContainer, int searchTaskId) {
                if (iTaskViewContainer instanceof RecentsView) {
                    return ((RecentsView) iTaskViewContainer).getTaskViewByTaskId(searchTaskId);
                }
                for (TaskView taskView : iTaskViewContainer.getAllTaskViews()) {
                    int[] taskIds = taskView.getTaskIds();
                    if (taskIds[0] == searchTaskId || taskIds[1] == searchTaskId) {
                        return taskView;
                    }
                }
                return null;
            }

            @Override
            public TaskView apply(List<ITaskViewContainer> searchContainers, RemoteAnimationTargetCompat searchTarget) {
                // The first container in list order holding the task wins.
                TaskView foundTaskView = null;
                for (ITaskViewContainer iTaskViewContainer : searchContainers) {
                    if (iTaskViewContainer != null && (foundTaskView = findViewInContainer(iTaskViewContainer, searchTarget.taskId)) != null) {
                        break;
                    }
                }
                return foundTaskView;
            }
        };
        if (openTarget != null) {
            launchTaskViews.fullScreenTaskView = taskViewFinder.apply(containers, openTarget);
            launchTaskViews.fullScreenTaskTarget = openTarget;
        } else {
            LogUtils.e(TAG, "OpenTaskId not found in 'unfilteredApps'!");
        }
        // Panoramic targets are matched only when the device supports it; targets without a card
        // are left out of the map.
        if (PanoramaUtil.supportPanoramic()) {
            for (RemoteAnimationTargetCompat panoramicAppTarget : remoteAnimationTargets.panoramicApps) {
                TaskView panoramaTaskView = taskViewFinder.apply(containers, panoramicAppTarget);
                if (panoramaTaskView != null) {
                    launchTaskViews.panoramaTaskList.put(panoramicAppTarget, panoramaTaskView);
                }
            }
        }
        return launchTaskViews;
    }
}
