/*
 * Handles one recents-button toggle as a Runnable, whose run() settles launcher state first: it
 * closes floating views, ends or keeps the running app transition, records the time since the
 * previous toggle in a shared helper, and defers itself while a task view is being removed. It
 * then tries, in order, to serve the toggle inside a recents view that is already available
 * (handleCommand), to switch to recents if it is visible, and only otherwise to start the overview
 * intent with a remote animation. That animation comes from the AppToOverviewAnimationProvider,
 * sometimes joined with the recents enter animator. Its listeners set and clear global flags in
 * RecentsViewAnimUtil, DisplayUtils and the taskbar state controller. onTransitionComplete
 * releases the provider, and any later animation request then gets an empty AnimatorSet.
 */
package com.android.quickstep;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.ActivityNotFoundException;
import android.content.pm.ActivityInfo;
import android.os.SystemClock;
import android.util.AndroidRuntimeException;
import android.view.View;
import android.view.ViewConfiguration;

import com.android.common.util.AppFeatureUtils;
import com.android.common.util.DisplayUtils;
import com.android.launcher.Launcher;
import com.android.launcher.touch.WorkspacePullDownDetectController;
import com.android.launcher3.AbstractFloatingView;
import com.android.launcher3.BaseDraggingActivity;
import com.android.launcher3.LauncherState;
import com.android.launcher3.QuickstepTransitionManager;
import com.android.launcher3.anim.AnimatorPlaybackController;
import com.android.launcher3.statemanager.StatefulActivity;
import com.android.launcher3.states.OPlusBaseState;
import com.android.launcher3.taskbar.LauncherTaskbarUIController;
import com.android.launcher3.taskbar.TaskbarLauncherStateController;
import com.android.launcher3.taskbar.TaskbarStateUtils;
import com.android.launcher3.taskbar.TaskbarUIController;
import com.android.launcher3.util.DisplayController;
import com.android.launcher3.util.LauncherBoosterExtKt;
import com.android.quickstep.touch.TaskViewInterruptAnimTouchController;
import com.android.quickstep.util.ActivityInitListener;
import com.android.quickstep.util.OplusRemoteAnimationProvider;
import com.android.quickstep.util.animation.AnimationRecord;
import com.android.quickstep.util.animation.SpringAnimConstants;
import com.android.quickstep.views.OplusRecentsViewImpl;
import com.android.quickstep.views.RecentsView;
import com.android.quickstep.views.TaskView;
import com.android.statistics.RecentStatisticsManager;
import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.system.RemoteAnimationTargetCompat;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.thread.Executors;
import com.oplus.basecommon.util.LauncherBooster;
import com.oplus.painteranimation.OplusAnimatorSet;
import com.oplus.quickstep.delegates.touch.GridTouchDelegate;
import com.oplus.quickstep.gesture.helper.SystemAutoRotateHelper;
import com.oplus.quickstep.layout.grid.OplusGridRecentsConfig;
import com.oplus.quickstep.memory.OplusSpecialListHelper;
import com.oplus.quickstep.multiwindow.MultiWindowManager;
import com.oplus.quickstep.panorama.PanoramaUtil;
import com.oplus.quickstep.taskviewremoteanim.utils.TaskViewCommonUtils;
import com.oplus.quickstep.utils.OplusAnimManager;
import com.oplus.quickstep.utils.RecentsViewAnimUtil;
import com.oplus.quickstep.utils.TaskStackLayoutAlgorithm;
import com.oplus.quickstep.utils.TracePrintUtil;
import com.oplus.remoteanim.RemoteAnimationUtils;

/**
 * Utility class that handles various operations around tapping recents button in nav bar or a
 * double tap if quick-switch is enabled.
 */
public class RecentsActivityCommand<T extends StatefulActivity<?>> implements Runnable {

    private static final String TAG = "RecentsActivityCommand";

    // Start delay of the recents animation while quick settings or notifications are visible
    public static final long DURATION_IN_NOTIFICATION = 200;

    /**
     * Replaced in run() when the observer returns a different non-null interface, and the provider
     * is re-pointed at the same time so both act on the same activity.
     */
    protected BaseActivityInterface<?, T> mActivityInterface;
    /**
     * Supplies the task animation manager that handleCommand reads, and is the context used to
     * start the overview activity.
     */
    private OplusBaseTouchInteractionService mContext;
    private OverviewComponentObserver mOverviewComponentObserver;

    /**
     * Shared model from the process-wide holder; run() only uses it to issue a task request before
     * starting recents.
     */
    private final RecentsModel mRecentsModel;
    /**
     * Assigned in run() just before the overview activity is started. createWindowAnimation and
     * the interrupted path of onActivityReady call unregister on it, so both rely on run() having
     * reached that point.
     */
    private ActivityInitListener mListener;

    /** Cleared once the transition completes. */
    private AppToOverviewAnimationProvider<T> mAnimationProvider;

    /**
     * Uptime taken at construction, reported as the start of the toggle-to-activity duration
     * statistic when the window animation is built.
     */
    private final long mToggleClickedTime = SystemClock.uptimeMillis();
    /**
     * Elapsed realtime at construction. run() subtracts the previously stored toggle time from it
     * and then stores it, so each command measures the gap from the one before. Example: a stored
     * time of 10000 and a value of 10150 give 150 ms for handleCommand.
     */
    private final long mCreateTime;

    /**
     * Reads the activity interface from the observer once and builds the provider with it. run()
     * can later swap both if the observer reports another interface.
     */
    public RecentsActivityCommand(OplusBaseTouchInteractionService service, RecentsAnimationDeviceState deviceState,
            OverviewComponentObserver overviewComponentObserver) {
        mContext = service;
        mOverviewComponentObserver = overviewComponentObserver;
        mRecentsModel = RecentsModel.INSTANCE.get(service);
        mActivityInterface = mOverviewComponentObserver.getActivityInterface();
        mCreateTime = SystemClock.elapsedRealtime();
        mAnimationProvider = new AppToOverviewAnimationProvider<>(service, mActivityInterface, deviceState);
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d("RecentsActivityCommand",
                    "init mAnimationProvider CREATED, hash=" + System.identityHashCode(this)
                            + ", providerId=" + System.identityHashCode(mAnimationProvider));
        }
    }

    /**
     * Wraps the window animation in a listener that publishes the running task id on start and
     * clears the go-to-recents flags on end. The recents enter animator is added only when all of
     * these hold: the panel is the extended recents view, home and overview are the same activity,
     * the device is not a tablet, grid recents is off, and auto-focus to the next page is
     * unsupported for the animating package. A missing activity or panel returns the window
     * animation alone.
     */
    private AnimatorSet createWindowAndAdjacentAnimation(RemoteAnimationTargets targets) {
        AnimatorSet windowAndAdjacentAnimation = createWindowAnimation(targets);
        windowAndAdjacentAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Each reset here undoes a flag set on start or in run(), so the next toggle does
                // not see a stale going-to-recents state.
                RecentsViewAnimUtil util = RecentsViewAnimUtil.INSTANCE;
                util.setInGoRecentsAnim(false);
                util.setOverviewToggleInterruptOpenAnim(false);
                if (TaskbarStateUtils.isTaskbarPresent()) {
                    TaskbarUIController controller = mActivityInterface.getTaskbarController();
                    if (controller instanceof LauncherTaskbarUIController) {
                        TaskbarLauncherStateController stateController =
                                ((LauncherTaskbarUIController) controller)
                                        .getTaskbarLauncherStateController();
                        if (stateController != null) {
                            // Clears taskbar flag 268435456, which run() sets to true before
                            // starting recents.
                            stateController.updateStateForFlag(268435456, false);
                        }
                    }
                }
                // -1 marks that no task animation is running. It is the same value the start
                // listener uses when no placeholder task exists.
                util.setRunningTaskAnimRunning(-1);
                RecentsViewAnimUtil.appToggleGoOverviewAnimRunning = false;
                LogUtils.i("RecentsActivityCommand", "onActivityReady: info.getPlaceholderTasks()= -1");
                // Set to true in run() before the start; it is cleared here on the normal path.
                DisplayUtils.isRemoteAnimationRunning = false;
                // Drops the reference stored when the set was handed to the remote animation.
                RecentsViewAnimUtil.setRecentLaunchFromButtonAnimatorSet(null);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                // The provider is notified first, before the task id is published.
                mAnimationProvider.onWindowAnimationStart();
                //获取目标任务id
                BaseDraggingActivity activity = mActivityInterface.getCreatedActivity();
                TopTaskTracker.CachedTaskInfo info = TopTaskTracker.INSTANCE.get(activity)
                        .getCachedTopTask(false /* filterOnlyVisibleRecents */);
                // Only the first placeholder task counts. An empty array or a null first entry
                // gives -1, so [] and [null, t] both yield -1.
                Task[] placeholderTasks = info.getPlaceholderTasks();
                Task task;
                int id;
                if (placeholderTasks.length != 0 && (task = placeholderTasks[0]) != null) {
                    id = task.getId();
                } else {
                    id = -1;
                }
                RecentsViewAnimUtil.INSTANCE.setRunningTaskAnimRunning(id);
                // Stays true until the end listener above resets it.
                RecentsViewAnimUtil.appToggleGoOverviewAnimRunning = true;
                LogUtils.i(TAG, "createWindowAndAdjacentAnimation onAnimationStart: info.getPlaceholderTasks()=" + id);
            }
        });
        // The enter animator is joined after the listener is attached, so the listener's start and
        // end cover the combined set.
        BaseDraggingActivity createdActivity = mActivityInterface.getCreatedActivity();
        if (createdActivity == null) {
            LogUtils.w("", TAG, "getCreatedRecentsView: activity == null");
            return windowAndAdjacentAnimation;
        }
        RecentsView overviewPanel = (RecentsView) createdActivity.getOverviewPanel();
        if (overviewPanel == null) {
            LogUtils.w("", TAG, "getCreatedRecentsView return null");
            return windowAndAdjacentAnimation;
        }
        // Any other panel type, a separate overview activity, a tablet or grid recents keeps the
        // plain window animation.
        if (!(overviewPanel instanceof OplusRecentsViewImpl) || !mOverviewComponentObserver.isHomeAndOverviewSame()
                || AppFeatureUtils.isTablet() || OplusGridRecentsConfig.isEnable()) {
            return windowAndAdjacentAnimation;
        }
        // Task id of the first closing target, or -1 when none is closing. That value is what the
        // enter animator receives.
        int focusTaskId = findClosingAppTaskId(targets.unfilteredApps);
        boolean isQuickSearchBoxPkg = OplusSpecialListHelper.getInstance().isQuickSearchBoxPkg(
                RecentsViewAnimUtil.INSTANCE.getMWindowAnimationPkg(),
                RecentsViewAnimUtil.INSTANCE.getMWindowAnimationTopActivityComponent());
        // The enter animator is only played when auto-focus to the next page is not supported for
        // the package whose window is animating.
        if (!AppFeatureUtils.isSupportAutoFocusToNextPageInOverviewState(isQuickSearchBoxPkg)) {
            Animator enterAnimator = ((OplusRecentsViewImpl) overviewPanel)
                    .getEnterAnimator(focusTaskId);
            if (enterAnimator != null) {
                windowAndAdjacentAnimation.play(enterAnimator);
            }
        }
        return windowAndAdjacentAnimation;
    }

    /**
     * Builds the provider's window animation, wraps it for named painting and returns the inner
     * set. It also records the toggle statistic and unregisters the init listener, so mListener
     * must already be assigned. Its end calls onTransitionComplete, which releases the provider
     * for good.
     */
    private AnimatorSet createWindowAnimation(RemoteAnimationTargets targets) {
        RecentStatisticsManager.getInstance().statStartActivityDuration("toggle", mToggleClickedTime);
        mListener.unregister();
        OplusAnimatorSet oplusAnim = new OplusAnimatorSet(mAnimationProvider.createWindowAnimation(targets));
        oplusAnim.addListener(new AnimatorListenerAdapter() {
            // Holds the GPU boost handle from start to end. It stays -1 until onAnimationStart
            // runs, and that value is what gets released if the end comes without a start.
            private int gpuBoostFd = -1;
            @Override
            public void onAnimationEnd(Animator animation) {
                // Releases the provider before the trace ends, so any later window-animation
                // request falls back to an empty set.
                onTransitionComplete();
                LogUtils.i("RecentsActivityCommand", "createWindowAnimation(), end");
                TracePrintUtil.asyncTraceEnd(TracePrintUtil.Type.MENU_TO_RECENTS);
                LauncherBoosterExtKt.releaseEventInFoldExpanded(LauncherBooster.getGpu(), gpuBoostFd);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                TracePrintUtil.asyncTraceBegin(TracePrintUtil.Type.MENU_TO_RECENTS);
                gpuBoostFd = LauncherBoosterExtKt.requestEventInInfiniti(LauncherBooster.getGpu());
                LogUtils.i("RecentsActivityCommand", "createWindowAnimation(), start");
                super.onAnimationStart(animation);
            }
        });
        // Labels the set so its painting trace can be told apart from other recents entries.
        oplusAnim.setUniquePaintingName("EnterRecentsByMenu", "Window Animation");
        return oplusAnim.getInternalAnimSet();
    }

    /**
     * Picks the task to launch. With no running task it takes the first task view, or null when
     * the list is empty. Otherwise it takes the task after the running one, falling back to the
     * running task when there is no next one. Example: running task at index 2 with no next task
     * returns that same task.
     */
    private TaskView getNextTask(RecentsView recentsView) {
        TaskView runningTaskView = recentsView.getRunningTaskView();
        if (runningTaskView == null) {
            return recentsView.getTaskViewCount() > 0
                    ? recentsView.getTaskViewAt(0) : null;
        }
        TaskView nextTaskView = recentsView.getNextTaskView();
        return nextTaskView != null ? nextTaskView : runningTaskView;
    }

    //  背滑到Overview过程中响应打开最近任务
    private boolean isBackGroundToOverViewAnimRunning(RecentsView recentsView, boolean recentsRunning) {
        // Returns true, so the toggle is swallowed, when recents is still opening from an app.
        // That needs a recents view, a running recents animation or the start-recents mark, a
        // target state of OVERVIEW while the stable state is BACKGROUND_APP, and either a hidden
        // panorama layout under the temporary spring-rect switch or multi spring-rect animation
        // turned off.
        OplusRecentsViewImpl recentsViewImpl = (recentsView instanceof OplusRecentsViewImpl) ? (OplusRecentsViewImpl) recentsView : null;
        // A null or non-extended view counts as having no visible panorama layout.
        boolean isPanoramaLayoutInvisibleAndSupportPanoramic = (AppFeatureUtils.disableRecentsViewSpringRectAnimTemporary()
                && (recentsViewImpl == null || !recentsViewImpl.isPanoramaLayoutVisible()));
        boolean enableRecentsViewMultiSpringRectAnim = AppFeatureUtils.enableRecentsViewMultiSpringRectAnim();
        OPlusBaseState targetState = OPlusBaseState.getTargetLauncherState();
        // A created activity that is not the launcher leaves the stable state null, so the check
        // fails.
        Launcher launcher = mActivityInterface.getCreatedActivity() instanceof Launcher
                ? (Launcher) mActivityInterface.getCreatedActivity() : null;
        LauncherState stableState = launcher != null && launcher.getStateManager() != null
                ? launcher.getStateManager().getCurrentStableState() : null;
        boolean isTargetOverviewState = targetState == LauncherState.OVERVIEW;
        boolean isStableBackgroundAppState = stableState == LauncherState.BACKGROUND_APP;
        if (recentsView != null && (recentsRunning || SystemAutoRotateHelper.INSTANCE.get().getMIsStartRecents())
                && isTargetOverviewState && isStableBackgroundAppState && (isPanoramaLayoutInvisibleAndSupportPanoramic
                || !enableRecentsViewMultiSpringRectAnim)) {
            LogUtils.i("", TAG, "skip open in recents: recentsRunning="
                    + recentsRunning
                    + ", isPanoramaLayoutInvisibleAndSupportPanoramic="
                    + isPanoramaLayoutInvisibleAndSupportPanoramic
                    + ", targetState="
                    + targetState
                    + ", stableState="
                    + stableState
                    + ", enableRecentsViewMultiSpringRectAnim="
                    + enableRecentsViewMultiSpringRectAnim
                    + ", IsStartRecents="
                    + SystemAutoRotateHelper.INSTANCE.get().getMIsStartRecents());
            return true;
        }
        return false;
    }

    /**
     * Reports whether the launcher's app-close animation is still running at the moment recents
     * becomes ready. Outside three-button mode, when the go-recents flag is off, or when the
     * launcher, transition manager or close record is missing, it returns false.
     */
    private boolean isInterruptedOfAppToOverview(T activity) {
        boolean isThreeButtonNavMode = DisplayController.getNavigationMode(activity)
                == DisplayController.NavigationMode.THREE_BUTTONS;
        if (!isThreeButtonNavMode) {
            return false;
        }
        boolean isInGoRecents = RecentsViewAnimUtil.INSTANCE.isInGoRecentsAnim();
        if (!isInGoRecents) {
            LogUtils.i(TAG, "isInterruptedOfAppToOverview; no go recents anim");
            return false;
        }
        Launcher launcher = activity instanceof Launcher ? (Launcher) activity : null;
        if (launcher == null) {
            LogUtils.i(TAG, "isInterruptedOfAppToOverview; launcher is null");
            return false;
        }
        QuickstepTransitionManager quickstepTransitionManager = launcher.getAppTransitionManager();
        if (quickstepTransitionManager == null) {
            LogUtils.i(TAG, "isInterruptedOfAppToOverview; quickstepTransitionManager is null");
            return false;
        }
        AnimationRecord animationRecord = quickstepTransitionManager.getAppCloseAnimRecord();
        if (animationRecord == null) {
            LogUtils.i(TAG, "isInterruptedOfAppToOverview; animationRecord is null");
            return false;
        }
        boolean isAnimRunning = animationRecord.getAnimatorSet().isRunning();
        LogUtils.i(TAG, "isInterruptedOfAppToOverview; isRunning:" + isAnimRunning);
        return isAnimRunning;
    }

    /**
     * Callback for the activity init listener. If the app-to-overview close animation is still
     * running, it rolls back what run() set (go-recents flag, taskbar flag 268435456,
     * remote-animation flag), unregisters the listener and returns false. Otherwise it delegates
     * to the provider.
     */
    private boolean onActivityReady(Boolean wasVisible) {
        T createdActivity = mActivityInterface.getCreatedActivity();
        //AppToOverview动画正在执行，则终止之后操作
        if (isInterruptedOfAppToOverview(createdActivity)) {
            RecentsViewAnimUtil.INSTANCE.setInGoRecentsAnim(false);
            TaskbarUIController uiController = TaskbarStateUtils.isTaskbarPresent()
                    ? mActivityInterface.getTaskbarController() : null;
            LauncherTaskbarUIController taskbarUIController = uiController instanceof LauncherTaskbarUIController
                    ? (LauncherTaskbarUIController) uiController : null;
            TaskbarLauncherStateController stateController = taskbarUIController != null
                    ? taskbarUIController.getTaskbarLauncherStateController() : null;
            if (stateController != null) {
                stateController.updateStateForFlag(268435456, false);
            }
            DisplayUtils.isRemoteAnimationRunning = false;
            mListener.unregister();
            return false;
        }

        // Null once onTransitionComplete has run, so a readiness call after the transition does
        // nothing.
        if (mAnimationProvider == null) {
            return false;
        }
        return mAnimationProvider.onActivityReady(createdActivity, wasVisible);
    }

    /**
     * Linear scan returning the task id of the first target in closing mode. A null array or no
     * closing target gives -1. Example: targets opening id 5, closing id 7 and closing id 9 return
     * 7.
     */
    public int findClosingAppTaskId(RemoteAnimationTargetCompat[] apps) {
        if (apps == null) {
           return -1;
        }

        for (RemoteAnimationTargetCompat app : apps) {
            if (app.mode == RemoteAnimationTargetCompat.MODE_CLOSING) {
                return app.taskId;
            }
        }

        return -1;
    }

    /**
     * Decides whether the toggle can be served without starting the overview activity; true makes
     * run() stop. The checks run in order: the panorama layout, then the background-to-overview
     * check, then a recents view that is already there, then the timing fallback at the end.
     * elapsedTime is the gap since the previous toggle.
     */
    public boolean handleCommand(long elapsedTime) {
        // A positive task id means a split-screen task is about to be started.
        boolean isStartingPsSplitTask = MultiWindowManager.getSplitScreenManager()
                .getGoToSplitScreenTask() > 0;
        boolean recentsRunning = mContext.getMTaskAnimationManager() != null
                && mContext.getMTaskAnimationManager().isRecentsAnimationRunning();
        // A gap below the double-tap timeout marks a repeated tap. Example: a 150 ms gap under a
        // larger timeout sets clickTooFast.
        boolean clickTooFast = elapsedTime < ViewConfiguration.getDoubleTapTimeout();
        boolean enableRecentsViewSpringRectAnim = AppFeatureUtils.enableRecentsViewSpringRectAnim();
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i("", TAG, "handleCommand: elapsedTime = " + elapsedTime
                    + ", doubleTapTimeout = " + ViewConfiguration.getDoubleTapTimeout()
                    + ", isStartingPsSplitTask  = " + isStartingPsSplitTask
                    + " , recentsRunning = " + recentsRunning
                    + ", clickTooFast = " + clickTooFast);
        }
        // With spring-rect animation on and a recents animation running, the view is taken even if
        // it is not yet visible. Otherwise only a visible recents view qualifies, so null means
        // recents is not showing.
        RecentsView recentsView = enableRecentsViewSpringRectAnim && recentsRunning ?
                mActivityInterface.getRecentsView() : mActivityInterface.getVisibleRecentsView();
        Launcher launcher = mActivityInterface.getCreatedActivity() instanceof Launcher
                ? (Launcher) mActivityInterface.getCreatedActivity() : null;
        // A panorama layout with children consumes every toggle on this path.
        if (recentsView != null && launcher != null && enableRecentsViewSpringRectAnim
                && launcher.getOplusPanoramaLayout() != null
                && launcher.getOplusPanoramaLayout().getChildCount() > 0) {
            // Tasks are launched only when no split task is pending and the tap is not a fast
            // repeat; showNextTask is passed as the callback.
            if (!isStartingPsSplitTask && !clickTooFast) {
                launcher.getOplusPanoramaLayout()
                        .launchPanoramaTasksAnimatedIfNeed(() -> {
                            if (recentsView instanceof OplusRecentsViewImpl) {
                                ((OplusRecentsViewImpl) recentsView).showNextTask();
                            }
                        });
            }
            return true;
        }
        if (isBackGroundToOverViewAnimRunning(recentsView, recentsRunning)) {
            return true;
        }
        // A recents view that is present consumes the toggle: with no tasks it goes home,
        // otherwise the next task is shown or launched.
        if (recentsView != null) {
            if (recentsView.getTaskViewCount() == 0) {
                // If there are no tasks, go home
                recentsView.startHome();
            } else if (recentsView instanceof OplusRecentsViewImpl) {
                ((OplusRecentsViewImpl) recentsView).showNextTask();
            } else {
                // For other RecentsView types, getNextTask picks the target and it is marked as
                // the end of a quick switch before launching.
                TaskView nextTask = getNextTask(recentsView);
                if (nextTask != null) {
                    nextTask.setEndQuickswitchCuj(true);
                    nextTask.launchTaskAnimated();
                }
            }
            return true;
        }
        // Treat the toggle as handled on a quick repeat tap, or shortly after launcher was
        // started while it has no window focus.
        return clickTooFast || mActivityInterface.getCreatedActivity() != null
                && elapsedTime < 700
                && mActivityInterface.getCreatedActivity().isStarted()
                && !mActivityInterface.getCreatedActivity().hasWindowFocus()
                && !mActivityInterface.getCreatedActivity().isPaused();
    }

    /**
     * Registered as the switch callback in run() and called when the window animation ends. After
     * it runs, createWindowAnimation returns an empty set and onActivityReady returns false.
     */
    public void onTransitionComplete() {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d("RecentsActivityCommand", "onTransitionComplete, cmdId=" + System.identityHashCode(this)
                    + ", providerId=" + (mAnimationProvider != null ? System.identityHashCode(mAnimationProvider) : 0));
        }

        // The animation provider is no longer needed once the transition is complete.
        mAnimationProvider = null;
    }

    @Override
    public void run() {
        // Set before any early return, so every toggle marks the move to the stack layout.
        TaskStackLayoutAlgorithm.setIsTransToStackLayout(true);
        //更新BaseActivityInterface实例
        BaseActivityInterface tmpActivityInterface = mOverviewComponentObserver.getActivityInterface();
        // The provider is re-pointed together with the field, so the window animation and
        // readiness callback use the current interface.
        if (tmpActivityInterface != null && tmpActivityInterface != mActivityInterface) {
            LogUtils.d("", TAG, "RecentsActivityCommand--run(), update activityInterface.");
            mActivityInterface = tmpActivityInterface;
            if (mAnimationProvider != null) {
                mAnimationProvider.setActivityInterface(tmpActivityInterface);
            }
        }
        // Read before app transitions are ended below, then passed to the launcher switch path.
        boolean hasMultiClose = OplusAnimManager.getAnimController().isMultiClose();
        T activity = mActivityInterface.getCreatedActivity();
        boolean isRemoteAnimationRunning = false;
        if (activity instanceof Launcher) {
            Launcher launcher = (Launcher) activity;
            //让全部弹框关闭
            AbstractFloatingView.closeAllOpenViewsExcept(((Launcher) mActivityInterface.getCreatedActivity()),
                    false, 67108864);
            QuickstepTransitionManager appTransitionManager = ((Launcher) mActivityInterface.getCreatedActivity())
                    .getAppTransitionManager();
            // A still-running app-open animation is remembered, so the provider can be told to
            // interrupt it once recents is started.
            boolean isRunning = appTransitionManager.getAppOpenAnimRecord() != null
                    && appTransitionManager.getAppOpenAnimRecord().getAnimatorSet().isRunning();
            isRemoteAnimationRunning = isRunning;
            // True only under the temporary spring-rect switch with an empty or missing panorama
            // layout.
            boolean isPanoramaLayoutInvisibleAndSupportPanoramic = (AppFeatureUtils.disableRecentsViewSpringRectAnimTemporary()
                    && (((launcher.getOplusPanoramaLayout() == null) ||
                    launcher.getOplusPanoramaLayout().getChildCount() == 0)));
            // With spring-rect on and a to-recents record present, an empty panorama first tries
            // to finish that animation through the recents container's interrupt controller. The
            // app transition is ended only if that fails. A panorama with children leaves the
            // transition running. Without spring-rect or a record, the transition is always ended
            // with the recent-key reason.
            if (AppFeatureUtils.enableRecentsViewSpringRectAnim()
                    && appTransitionManager.getToRecentsAnimRecord() != null) {
                if (isPanoramaLayoutInvisibleAndSupportPanoramic) {
                    if (!(launcher.getRecentContainer() != null
                            && TaskViewInterruptAnimTouchController.Companion.finishToRecentsAnimation(
                            launcher.getRecentContainer().getTaskViewInterruptAnimTouchController(), tmpActivityInterface))) {
                        appTransitionManager.endAppTransition(SpringAnimConstants.ReasonEndTransition.RECENT_KEY, false, null);
                    }
                } else {
                    LogUtils.i(TAG, "RecentsActivityCommand--run(), ToRecentsAnimRecord() running, do not end app Transition.");
                }
            } else {
                appTransitionManager.endAppTransition(SpringAnimConstants.ReasonEndTransition.RECENT_KEY, false, null);
            }

        }
        // Reset the remote animation view info
        if (TaskViewCommonUtils.supportTaskViewRemoteAnimation()) {
            RemoteAnimationUtils.setRemoteAnimationViewInfo(null, false);
        }
        // Time elapsed since the previous toggle
        long lastToggleTime = mCreateTime - RecentsCommandHelper.INSTANCE.getLastToggleTime();
        // Stored before any return below, so even a handled or deferred toggle becomes the
        // reference for the next one.
        RecentsCommandHelper.INSTANCE.setLastToggleTime(mCreateTime);
        T createdActivity1 = mActivityInterface.getCreatedActivity();
        Launcher activity1 = createdActivity1 instanceof Launcher
                ? (Launcher) createdActivity1 : null;
        // Dynamic app icons in the overview panel are cleared on every toggle, before it is
        // handled.
        if (activity1 != null && activity1.getOverviewPanel() != null) {
            View overviewPanel = activity1.getOverviewPanel();
            if (overviewPanel instanceof RecentsView) {
                ((RecentsView) overviewPanel).clearDynamicAppIcon();
            }
        }
        // While a task view is being removed, run the command once the state animation ends
        RecentsViewAnimUtil recentsViewAnimUtil = RecentsViewAnimUtil.INSTANCE;
        // The all-dismiss animation and grid task-view touch handling also defer the toggle.
        if (recentsViewAnimUtil.getRemovingTaskView() ||
                recentsViewAnimUtil.getAllTaskDismissRunning() || GridTouchDelegate.isHandlingGridTaskViewTouch()) {
            LogUtils.d(TAG, "taskview is removing when on OverviewToggle");
            if (mActivityInterface.getCreatedActivity() instanceof Launcher) {
                AnimatorPlaybackController playbackController =
                        mActivityInterface.getCreatedActivity().getStateManager().mConfig.playbackController;
                if (playbackController != null) {
                    // Ending the state animation triggers this action, which runs handleCommand
                    // with the gap measured above. When the task launch came from the clear-all
                    // button, that flag is reset instead and the toggle is dropped.
                    playbackController.setEndAction(() -> {
                        if (!recentsViewAnimUtil.getLaunchingTaskFromClearAllButton()) {
                            handleCommand(lastToggleTime);
                        } else {
                            recentsViewAnimUtil.setLaunchingTaskFromClearAllButton(false);
                        }
                        recentsViewAnimUtil.setClickRecentsButtonWhenRemovingTask(false);
                    });
                    LogUtils.d(TAG, "setWaitingGoHomeFinish true in OverviewToggle");
                    // Marks that the recents button was pressed during removal; the end action
                    // clears it again.
                    recentsViewAnimUtil.setClickRecentsButtonWhenRemovingTask(true);
                    playbackController.getAnimationPlayer().end();
                    return;
                }
            }
        }

        // Also reached during a removal when the activity is not the launcher or has no playback
        // controller.
        boolean expectHandle = handleCommand(lastToggleTime);
        if (expectHandle) {
            return;
        }
        // If recents is already visible, the switch methods take this callback, which releases the
        // provider after the switch.
        Runnable switchRecentsCallback = this::onTransitionComplete;
        if (mActivityInterface instanceof LauncherActivityInterface) {
            LauncherActivityInterface launcherActivityInterface = (LauncherActivityInterface) mActivityInterface;
            if (launcherActivityInterface.oplusSwitchToRecentsIfVisible(null, hasMultiClose, switchRecentsCallback)) {
                return;
            }
        } else if (mActivityInterface.switchToRecentsIfVisible(switchRecentsCallback)) {
            return;
        }
        // Created only on the start path. createWindowAnimation and the interrupted branch of
        // onActivityReady both unregister it.
        mListener = mActivityInterface.createActivityInitListener(this::onActivityReady);
        TaskbarLauncherStateController taskbarLauncherStateController = null;
        if (TaskbarStateUtils.isTaskbarPresent()) {
            TaskbarUIController controller = mActivityInterface.getTaskbarController();
            if (controller instanceof LauncherTaskbarUIController) {
                taskbarLauncherStateController = ((LauncherTaskbarUIController) controller)
                        .getTaskbarLauncherStateController();
            }
        }
        try {
            // A launcher that is not resumed must come to the front, so the go-recents flag is
            // set. The interrupt check in onActivityReady reads it.
            if (mActivityInterface.getCreatedActivity() != null
                    && !mActivityInterface.getCreatedActivity().isResumed()) {
                LogUtils.i("RecentsActivityCommand", "launcher is not resume then set isInGoRecentsAnim true");
                recentsViewAnimUtil.setInGoRecentsAnim(true);
            }

            // Requests the task list with no consumer; only the request is issued here.
            mRecentsModel.getTasks(null /*Consumer*/, 1);
            if (taskbarLauncherStateController != null) {
                // Cleared again when the window animation ends or when onActivityReady finds the
                // start interrupted.
                taskbarLauncherStateController.updateStateForFlag(268435456,
                        true);
            }
            // Reset in the end listener, in the interrupted path and in both catch blocks below.
            DisplayUtils.isRemoteAnimationRunning = true;
            // Tells the provider to interrupt the app-open animation found running earlier in this
            // method.
            if (mAnimationProvider != null && isRemoteAnimationRunning) {
                mAnimationProvider.onInterruptOpenAnim();
            }
            // On panoramic foldables the top activity info goes with orientation request 3. A
            // missing top task sends null.
            if (PanoramaUtil.supportPanoramicFold()) {
                T activity2 = mActivityInterface.getCreatedActivity();
                TopTaskTracker.CachedTaskInfo cachedTaskInfo = TopTaskTracker.INSTANCE.get(activity2)
                        .getCachedTopTask(false /* filterOnlyVisibleRecents */);
                ActivityInfo topActivityInfo = cachedTaskInfo.getTopTask() != null
                        ? cachedTaskInfo.getTopTask().topActivityInfo : null;
                SystemAutoRotateHelper.INSTANCE.get().requestOrientation(3,
                        topActivityInfo);
            }
            // Starts the overview intent and waits for the remote animation callback, with the
            // launch duration taken from the provider.
            mListener.registerAndStartActivity(
                    mOverviewComponentObserver.getOverviewIntent(),
                    new OplusRemoteAnimationProvider() {
                        @Override
                        public AnimatorSet createWindowAnimation(RemoteAnimationTargets targets) {
                            // The provider is null once a transition has completed, for example
                            // when this command's callback fires again after that.
                            if (mAnimationProvider == null) {
                                if (LogUtils.isLoggableWarn()) {
                                    LogUtils.w("RecentsActivityCommand",
                                            "createWindowAnimation mAnimationProvider is null, need return empty AnimatorSet, hash="
                                                    + System.identityHashCode(this));
                                }
                                return new AnimatorSet();
                            }
                            AnimatorSet set1 = createWindowAndAdjacentAnimation(targets);
                            // Stored globally for the run of the set; the end listener clears it.
                            RecentsViewAnimUtil.setRecentLaunchFromButtonAnimatorSet(set1);
                            OplusBaseTouchInteractionService instance = OplusBaseTouchInteractionService.getInstance();
                            // While quick settings or notifications are showing, the set starts
                            // DURATION_IN_NOTIFICATION (200 ms) late.
                            if (instance != null && instance.isQuickSettingOrNotificationVisible()) {
                                set1.setStartDelay(DURATION_IN_NOTIFICATION);
                            }
                            return set1;
                        }
                    }, mContext, Executors.MAIN_EXECUTOR.getHandler(), AppToOverviewAnimationProvider.getRecentsLaunchDuration());
            // After the start request, any workspace pull-down in progress on the launcher is
            // cancelled.
            T activity3 = mActivityInterface.getCreatedActivity();
            if (activity3 instanceof Launcher) {
                WorkspacePullDownDetectController pullDownDetectController = ((Launcher) activity3).getPullDownDetectController();
                if (pullDownDetectController != null) {
                    pullDownDetectController.pullCancelForHomeGesture();
                }
            }
        } catch (ActivityNotFoundException e) {
            // The start failed, so the remote-animation flag set before it is reset.
            DisplayUtils.isRemoteAnimationRunning = false;
            LogUtils.w("", TAG, "registerAndStartActivity ActivityNotFoundException overviewIntent:" + mOverviewComponentObserver.getOverviewIntent());
        } catch (AndroidRuntimeException e) {
            // Same reset for any other runtime failure while starting the activity.
            DisplayUtils.isRemoteAnimationRunning = false;
            LogUtils.e("", TAG, "Activity could not be started for", e);
        }
    }
}
