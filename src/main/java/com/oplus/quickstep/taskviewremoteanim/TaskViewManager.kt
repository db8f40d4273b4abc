/*
 * Embeds another package's activity in the launcher by hosting its task in a LauncherTaskView that
 * renders through a private virtual display. BracketModeHelper's start callback runs
 * createOrStartTaskView, which either restarts a previously stopped task with an open animation or
 * builds a new view. The new view's onInitialized launches the activity with a fresh launch
 * cookie, onTaskAppeared matches that cookie to record the task id, and onTaskCreated plays the
 * open animation and hides the launcher views. Stopping goes through stopOrReleaseTaskView, and
 * releaseTaskView tears the view down and removes leftover tasks. The boolean flags and task ids
 * are shared by all these callbacks, and release() must run to undo what init registered.
 */
package com.oplus.quickstep.taskviewremoteanim

import android.animation.Animator
import android.animation.AnimatorSet
import android.app.ActivityManager
import android.app.ActivityOptions
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.ActivityInfo
import android.graphics.Rect
import android.hardware.display.DisplayManager
import android.hardware.display.VirtualDisplay
import android.os.Binder
import android.os.Bundle
import android.os.IBinder
import android.util.FloatProperty
import android.util.Log
import android.view.Display
import android.view.SurfaceControl
import android.view.View
import android.view.ViewGroup
import android.view.animation.Interpolator

import androidx.core.animation.doOnEnd

import com.android.common.util.ScreenUtils
import com.android.launcher.ILauncherLifecycleObserver
import com.android.launcher.Launcher
import com.android.launcher.guide.GuidePageManager
import com.android.launcher3.AbstractFloatingView
import com.android.launcher3.LauncherState
import com.android.launcher3.OplusLauncherRootView
import com.android.launcher3.anim.Interpolators
import com.android.launcher3.anim.PendingAnimation
import com.android.launcher3.statemanager.StateManager
import com.android.launcher3.states.StateAnimationConfig
import com.android.launcher3.util.UiThreadHelper
import com.android.quickstep.touch.SwipeToRecentAnimationHelper
import com.android.systemui.shared.system.ActivityManagerWrapper
import com.android.systemui.shared.system.TaskStackChangeListener
import com.android.systemui.shared.system.TaskStackChangeListeners
import com.android.wm.shell.common.HandlerExecutor
import com.android.wm.shell.shared.TransactionPool
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.basecommon.thread.OplusExecutors
import com.oplus.quickstep.bracketspace.BracketModeHelper
import com.oplus.quickstep.taskviewremoteanim.common.SyncTransactionQueue
import com.oplus.quickstep.taskviewremoteanim.common.TaskView
import com.oplus.quickstep.taskviewremoteanim.utils.TaskViewAnimationUtil
import com.oplus.quickstep.taskviewremoteanim.utils.TaskViewCommonUtils
import com.oplus.quickstep.taskviewremoteanim.view.LauncherTaskView
import com.oplus.quickstep.utils.SystemBarHelper
import com.oplus.remoteanim.RemoteAnimationUtils

/**
 * launcherTaskId is only read in the onTaskVisibilityChanged log message.
 */
class TaskViewManager constructor(private val launcher: Launcher, private val launcherTaskId: Int) :
    ILauncherLifecycleObserver {

    companion object {
        private const val TAG = "TaskViewManager"

        /**
         * The action and package together form the explicit intent for the bindService call in
         * runBindTaskViewApp.
         */
        private const val ACTION_BRACKET_SPACE_SERVICE =
            "com.oplus.bracketspace.action.REMOTE_ANIMATION_SERVICE"
        private const val PACKAGE_BRACKET_SPACE = "com.oplus.bracketspace"
        /**
         * BIND_AUTO_CREATE starts the service if it is not running, and BIND_IMPORTANT raises the
         * binding's importance.
         */
        private const val SERVICE_IMPORTANT_PRIORITY = Context.BIND_AUTO_CREATE or Context.BIND_IMPORTANT

        /**
         * Used in two ways: as a direct setter in setState through the indexed assignment, and as
         * the animated property handed to PendingAnimation.setFloat in setStateWithAnimation.
         */
        @JvmStatic
        val TASK_VIEW_ALPHA: FloatProperty<LauncherTaskView> =
            object : FloatProperty<LauncherTaskView>("taskViewAlpha") {
                override fun get(view: LauncherTaskView) = view.alpha

                override fun setValue(view: LauncherTaskView, value: Float) {
                    view.alpha = value
                }
            }
    }

    /**
     * The pool and the executor both feed syncQueue, which is handed to every LauncherTaskView
     * this class creates.
     */
    private val transactionPool = TransactionPool()
    /**
     * Wraps the same handler that bindTaskViewApp and unbindTaskViewApp post their work to.
     */
    private val handlerExecutor = HandlerExecutor(OplusExecutors.TASK_VIEW_TRANSACTION_EXECUTOR.handler)
    /**
     * Captured once at construction, so a virtual display recreated later by createTaskView keeps
     * this density even if the configuration has changed since.
     */
    private val baseDisplayDensity = launcher.resources.configuration.densityDpi
    private var virtualDisplay: VirtualDisplay? = null
    /**
     * -1 means no virtual display exists. onTaskInfoChanged compares task display ids against this
     * value.
     */
    private var virtualDisplayId = -1

    /**
     * isWorkspaceVisible is written only by makeLauncherViewsHidden/Shown, and isTaskViewVisible
     * only by makeTaskViewsShown/Hidden. releaseTaskView reads both to detect a repeated release.
     */
    private var isWorkspaceVisible = true
    private var isTaskViewVisible = false
    private var isTaskViewStarted = false
    /**
     * Starts true, is cleared only by createTaskView, and is set again by releaseTaskView, so a
     * fresh manager counts as released until a view is built.
     */
    private var isTaskViewReleased = true
    @Volatile
    private var isTaskServiceBounded = false
    @Volatile
    private var taskViewReady = false
    @Volatile
    private var taskViewTaskId = -1
    @Volatile
    private var pendingRemoveTaskId = -1
    @Volatile
    private var tmpTaskId = -1
    var taskView: LauncherTaskView? = null
        private set

    /**
     * createTaskView registers this listener with launcher.mainExecutor, so these callbacks arrive
     * through that executor.
     */
    private val taskViewListener = object : TaskView.Listener {
        override fun onInitialized() {
            LogUtils.d("TaskView", TAG, "onInitialized(${launcher.userId})")
            // The ready flag must be set before the launch, because startActivityInTaskView
            // returns early while taskViewReady is false.
            taskViewReady = true
            startActivityInTaskView("oplus.intent.action.BRACKET_SPACE_MAIN_NEW_FEATURE")
        }

        override fun onReleased() {
            LogUtils.d(
                "TaskView",
                TAG,
                "onReleased(${launcher.userId}) -- pendingRemoveTaskId = $pendingRemoveTaskId"
            )
            taskViewReady = false
            // Removes the task snapshotted by releaseTaskView. If no task had been created, the
            // snapshot is -1.
            ActivityManagerWrapper.getInstance().rmTask(pendingRemoveTaskId)
        }

        override fun onTaskCreated(taskId: Int, name: ComponentName) {
            LogUtils.d("TaskView", TAG, "onTaskCreated: taskId=$taskId")
            // The ids are recorded before the guard below, so when the guard stops or releases the
            // view, releaseTaskView can still remove this task through tmpTaskId.
            taskViewTaskId = taskId
            tmpTaskId = taskId
            isTaskViewStarted = true
            // The task is kept only if the launcher is resumed, a live initialized view exists and
            // bracket space is still allowed. Any failing condition stops or releases the view
            // right away instead of animating.
            if (!launcher.isResumed || taskView == null || isTaskViewReleased || !taskViewReady || !BracketModeHelper.canEnterBracketSpace()) {
                stopOrReleaseTaskView(false)
                return
            }
            setTaskViewTouchable(true)
            // Cancels any open or close animation still running, so only one transition drives the
            // view at a time.
            cancelTaskViewTransitionAnimator()
            taskViewTransitionAnimator =
                TaskViewAnimationUtil.TaskViewOpenCloseAnimation.createTaskViewOpenAnimation(
                    launcher, taskView, swipeToRecentAnimationHelper, {
                        LogUtils.d(
                            "TaskView",
                            TAG,
                            "onTaskCreated: start task animation , so do start callback immediately"
                        )
                    }, {
                        LogUtils.d(
                            "TaskView",
                            TAG,
                            "onTaskCreated: start task animation end, so do end callback immediately"
                        )
                        // When the animation ends in an overview-type state, the view stays
                        // untouchable. Otherwise floating views are closed, the launcher is forced
                        // to NORMAL without animation and the system bars are hidden. The launcher
                        // views are hidden in both cases.
                        if ((launcher.stateManager.state as LauncherState).overviewUi) {
                            setTaskViewTouchable(false)
                        } else {
                            setTaskViewTouchable(true)
                            AbstractFloatingView.closeAllOpenViews(launcher, false)
                            if (!launcher.isInState(LauncherState.NORMAL)) {
                                AbstractFloatingView.closeAllOpenViews(launcher, false)
                                launcher.stateManager.goToState(LauncherState.NORMAL, false)
                            }
                            SystemBarHelper.hideSystemBars(launcher.window)
                        }
                        makeLauncherViewsHidden()
                    })

            taskViewTransitionAnimator?.apply {
                // doOnEnd also fires after a cancel, so the field never keeps pointing at a
                // finished animator.
                doOnEnd { taskViewTransitionAnimator = null }
                start()
            }
        }

        override fun onTaskRemovalStarted(taskId: Int) {
            LogUtils.d("TaskView", TAG, "onTaskRemovalStarted: taskId=$taskId")
            // tmpTaskId is cleared only when it names this task, so releaseTaskView does not
            // remove a task that is already being removed, while a different pending task is still
            // removed.
            taskViewTaskId = -1
            if (tmpTaskId == taskId) {
                tmpTaskId = -1
            }
            releaseTaskView()
        }

        // Only logs. Visibility changes do not alter any state here.
        override fun onTaskVisibilityChanged(taskId: Int, visible: Boolean) {
            LogUtils.d(
                "TaskView",
                TAG,
                "onTaskVisibilityChanged: taskId = $taskId, mTaskViewTaskId = $taskViewTaskId, mLauncherTaskId = $launcherTaskId, visible = $visible"
            )
        }

        override fun onBackPressedOnTaskRoot(taskId: Int) {
            // Do nothing yet
        }
    }

    private val taskListener = object : TaskStateHelper.TaskStateChangeListener {
        override fun onTaskInfoChanged(taskInfo: ActivityManager.RunningTaskInfo?) {
            // A task that still shows up on the virtual display after the view was released (no
            // view, not ready, released) is removed, so nothing keeps running on the orphaned
            // display.
            if ((virtualDisplayId != -1) && (taskView == null) && (taskInfo?.displayId == virtualDisplayId) && !taskViewReady && isTaskViewReleased) {
                LogUtils.d(
                    "TaskView",
                    TAG,
                    "onTaskInfoChanged: taskview has been released, so remove the task[${taskInfo?.taskId}] in the virtual display"
                )
                ActivityManagerWrapper.getInstance().rmTask(taskInfo?.taskId ?: -1)
            }
        }

        override fun onTaskAppeared(
            taskInfo: ActivityManager.RunningTaskInfo?,
            leash: SurfaceControl?
        ) {
            // Only tasks launched with the current launchCookie are handled. Because
            // startActivityInTaskView replaces the cookie on every launch, tasks from earlier
            // launches are ignored here.
            if (!TaskViewCommonUtils.isCookieInLaunchCookies(launchCookie, taskInfo)) {
                return
            }
            LogUtils.d("TaskView", TAG, "onTaskAppeared: info=$taskInfo")
            // While the view is alive, the task id is remembered so that releaseTaskView removes
            // it later. If the view is gone or released, the new task is removed at once.
            if (taskView != null && taskViewReady && !isTaskViewReleased) {
                tmpTaskId = taskInfo?.taskId ?: -1
            } else {
                LogUtils.d(
                    "TaskView",
                    TAG,
                    "onTaskAppeared: taskview may released, so remove the task-view task"
                )
                taskInfo?.let {
                    ActivityManagerWrapper.getInstance().rmTask(it.taskId)
                }
            }
        }

        override fun onTaskVanished(taskInfo: ActivityManager.RunningTaskInfo?) {
            // do nothing yet
        }
    }

    private val taskStackChangeListener = object : TaskStackChangeListener {
        override fun onTaskRemoved(taskId: Int) {
            LogUtils.d("TaskView", TAG, "onTaskRemoved: $taskId")
            // Acts only for the id matching taskViewTaskId, never for -1, and only while a view
            // exists, so removals of unrelated tasks are ignored.
            if (!TaskStateHelper.isTaskListenerRegistered
                && taskId != -1 && taskId == taskViewTaskId && taskView != null
            ) {
                // Fallback release when the task state listener isn't registered
                taskViewTaskId = -1
                if (tmpTaskId == taskId) {
                    tmpTaskId = -1
                }
                releaseTaskView()
            }
        }
    }

    /**
     * All three callbacks only log. Whether the service is bound is tracked by the bindService
     * return value in isTaskServiceBounded, not by these events.
     */
    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(componentName: ComponentName?, service: IBinder?) {
            LogUtils.d(
                "TaskView",
                TAG,
                "onServiceConnected: componentName = ${componentName?.flattenToShortString()}"
            )
            // do nothing yet
        }

        override fun onServiceDisconnected(componentName: ComponentName?) {
            LogUtils.d(
                "TaskView",
                TAG,
                "onServiceDisconnected: componentName = ${componentName?.flattenToShortString()}"
            )
            // do nothing yet
        }

        override fun onBindingDied(componentName: ComponentName?) {
            LogUtils.d(
                "TaskView",
                TAG,
                "onServiceDisconnected: componentName = ${componentName?.flattenToShortString()}"
            )
            // do nothing yet
        }
    }

    /**
     * A new Binder is created for every launch, and onTaskAppeared matches tasks against it by
     * identity.
     */
    private var launchCookie = Binder()

    private val stateChangeListener: StateManager.StateListener<LauncherState> =
        object : StateManager.StateListener<LauncherState> {
            // Registered by createOrStartTaskView and removed by stopOrReleaseTaskView and
            // release. The view is touchable only when it is started, not released, ready and the
            // state is not an overview-type state.
            override fun onStateTransitionStart(toState: LauncherState) {
                LogUtils.d("", TAG, "onStateTransitionStart: toState is $toState")
                if (!isTaskViewStarted || isTaskViewReleased || !taskViewReady) {
                    setTaskViewTouchable(false)
                    return
                }
                setTaskViewTouchable(!toState.overviewUi)
            }

            override fun onStateTransitionComplete(finalState: LauncherState) {
                LogUtils.d("", TAG, "onStateTransitionComplete: finalState is $finalState")
                if (!isTaskViewStarted || isTaskViewReleased || !taskViewReady) {
                    setTaskViewTouchable(false)
                    return
                }
                setTaskViewTouchable(!finalState.overviewUi)
            }
        }
    private val launcherRemoteListener = object : RemoteAnimationUtils.ILauncherRemoteListener {
        // The Bundle's key_transaction value picks the action, and a missing key falls to the
        // no-op branch. Both actions are posted to the main executor. The finish action binds the
        // service directly through runBindTaskViewApp instead of through the transaction executor.
        override fun notifyTransaction(transaction: Bundle?) {
            Log.d(TAG, "notifyTransaction: $transaction")
            transaction ?: return
            when (transaction.getString(
                "key_transaction",
                "transaction_default"
            )) {
                "transaction_stop" -> {
                    Executors.MAIN_EXECUTOR.execute {
                        stopOrReleaseTaskView(false)
                    }
                }
                "transaction_finish" -> {
                    Executors.MAIN_EXECUTOR.execute {
                        runBindTaskViewApp()
                    }
                }
                else -> {
                    Log.d(TAG, "notifyTransaction: nothing to do")
                }
            }
        }
    }
    /**
     * The current open or close animator, or null when none is running. End listeners and
     * releaseTaskView reset it.
     */
    private var taskViewTransitionAnimator: AnimatorSet? = null
    /**
     * Passed unchanged into every open and close animation. This class never assigns it.
     */
    var swipeToRecentAnimationHelper: SwipeToRecentAnimationHelper? = null
    private val syncQueue = SyncTransactionQueue(transactionPool, handlerExecutor)

    init {
        // The virtual display is created first because the bracket start and stop callbacks below
        // are installed only when it exists. Without a display, bracket mode never reaches
        // createOrStartTaskView.
        initVirtualDisplay()
        DeviceOrientationHelper.init(launcher)
        BracketModeHelper.init(launcher)
        // Each registration made here has a matching removal in release().
        TaskStateHelper.addGlobalTaskStateChangeListener(taskListener)
        TaskStackChangeListeners.getInstance().registerTaskStackListener(taskStackChangeListener)
        if (virtualDisplay != null) {
            BracketModeHelper.setBracketStartCallback {
                createOrStartTaskView()
            }
            BracketModeHelper.setBracketStopCallback {
                stopOrReleaseTaskView(false)
            }
        }
        RemoteAnimationUtils.addLauncherRemoteListener(launcherRemoteListener)
        LogUtils.d("TaskView", TAG, "init")
    }

    /**
     * Always returns false. The task view is stopped only when remote animation is supported, the
     * fold screen is expanded, the view is running, the launcher is resumed and the state is not
     * an overview-type state. A pending isFromApp flag is cleared first.
     */
    override fun onBackPressed(launcher: Launcher): Boolean {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                "TaskView",
                TAG,
                "onBackPressed: isResumed = ${launcher.isResumed}, state = ${launcher.stateManager.state}"
            )
        }
        if (launcher.isFromApp) {
            LogUtils.d(
                "TaskView",
                TAG,
                "onBackPressed isFromApp = ${launcher.isFromApp}"
            )
            launcher.isFromApp = false
        }
        if (TaskViewCommonUtils.supportTaskViewRemoteAnimation() && ScreenUtils.isFoldScreenExpanded() && canGoBackToTaskView() && launcher.isResumed && !(launcher.stateManager.state as LauncherState).overviewUi) {
            stopOrReleaseTaskView(false)
        }
        return false
    }

    override fun onHomeKeyPressed(launcher: Launcher) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                "TaskView",
                TAG,
                "onHomeKeyPressed: isResumed = ${launcher.isResumed}, state = ${launcher.stateManager.state}"
            )
        }
        // The stop applies only when home is pressed inside a resumed launcher that was not
        // entered from an app. For example, if isFromApp is true, the only effect is resetting
        // that flag.
        if (launcher.isResumed && !launcher.isFromApp) {
            if (TaskViewCommonUtils.supportTaskViewRemoteAnimation() && ScreenUtils.isFoldScreenExpanded() && canGoBackToTaskView() && launcher.isResumed && !(launcher.stateManager.state as LauncherState).overviewUi) {
                stopOrReleaseTaskView(false)
            }
            return
        }
        LogUtils.d(
            "TaskView",
            TAG,
            "onHomeKeyPressed isFromApp = ${launcher.isFromApp}"
        )
        launcher.isFromApp = false
    }

    /**
     * Running means that a view exists, its onInitialized has fired and a task has been created or
     * restarted in it.
     */
    fun canGoBackToTaskView(): Boolean {
        return taskView != null && taskViewReady && isTaskViewStarted
    }

    /**
     * Acts only while the task view is running outside overview-type states. The bars are shown
     * and then hidden again, both with the extra true argument.
     */
    fun makeSystemBarsHideIfNeed() {
        val state = launcher.stateManager.state as LauncherState
        LogUtils.d("TaskView", TAG, "makeSystemBarsHideIfNeed: $state")
        if (canGoBackToTaskView() && !state.overviewUi) {
            SystemBarHelper.showSystemBars(launcher.window, true)
            SystemBarHelper.hideSystemBars(launcher.window, true)
        }
    }

    /**
     * The view is released before its virtual display, and the service is unbound. Every listener
     * and helper set up in init, plus the state listener, is removed.
     */
    fun release() {
        LogUtils.d("TaskView", TAG, "release()")
        releaseTaskView()
        releaseVirtualDisplay()
        unbindTaskViewApp()
        launcher.stateManager.removeStateListener(stateChangeListener)
        TaskStateHelper.removeGlobalTaskStateChangeListener(taskListener)
        TaskStackChangeListeners.getInstance().unregisterTaskStackListener(taskStackChangeListener)
        DeviceOrientationHelper.release()
        BracketModeHelper.release()
        RemoteAnimationUtils.removeLauncherRemoteListener(launcherRemoteListener)
    }

    /**
     * There are three paths. A ready view that can restart its previous task animates open and
     * returns early. A ready view that cannot restart is replaced. Without a ready view, a new one
     * is created. Both create paths then register the state listener, hide the bars outside
     * overview-type states and bind the service, even if createTaskView returned without building
     * a view.
     */
    private fun createOrStartTaskView() {
        if (taskView != null && taskViewReady) {
            if (shouldStartPreviousTask()) {
                launcher.stateManager.addStateListener(stateChangeListener)
                if (!(launcher.stateManager.state as LauncherState).overviewUi) {
                    SystemBarHelper.hideSystemBars(launcher.window)
                }
                bindTaskViewApp()
                cancelTaskViewTransitionAnimator()
                taskViewTransitionAnimator =
                    TaskViewAnimationUtil.TaskViewOpenCloseAnimation.createTaskViewOpenAnimation(launcher, taskView, swipeToRecentAnimationHelper, {
                        LogUtils.d(
                            "TaskView",
                            TAG,
                            "createOrStartTaskView: start task animation , so do start callback immediately"
                        )
                        // The previous task restarts when the open animation begins, with
                        // forceShow false.
                        startPreviousTask(false)
                    }, {
                        LogUtils.d(
                            "TaskView",
                            TAG,
                            "createOrStartTaskView: start task animation end, so do end callback immediately"
                        )
                        if ((launcher.stateManager.state as LauncherState).overviewUi) {
                            setTaskViewTouchable(false)
                        } else {
                            setTaskViewTouchable(true)
                            AbstractFloatingView.closeAllOpenViews(launcher, false)
                            if (!launcher.isInState(LauncherState.NORMAL)) {
                                launcher.stateManager.goToState(LauncherState.NORMAL, false)
                            }
                            SystemBarHelper.hideSystemBars(launcher.window)
                        }
                        makeLauncherViewsHidden()
                    })
                taskViewTransitionAnimator?.apply {
                    // The field is cleared only in onAnimationEnd, which also fires after a
                    // cancel.
                    addListener(object : Animator.AnimatorListener {
                        override fun onAnimationStart(animation: Animator) {
                            // do nothing yet
                        }
                        override fun onAnimationEnd(animation: Animator) {
                            taskViewTransitionAnimator = null
                        }
                        override fun onAnimationCancel(animation: Animator) {
                            // do nothing yet
                        }
                        override fun onAnimationRepeat(animation: Animator) {
                            // do nothing yet
                        }
                    })
                    start()
                }
                return
            } else {
                // A ready view that cannot restart its previous task falls through and is
                // replaced. The old view is released first, which also detaches it.
                releaseTaskView()
                createTaskView(launcher.taskViewContainer)
            }
        } else {
            createTaskView(launcher.taskViewContainer)
        }
        launcher.stateManager.addStateListener(stateChangeListener)
        if (!(launcher.stateManager.state as LauncherState).overviewUi) {
            SystemBarHelper.hideSystemBars(launcher.window)
        }
        bindTaskViewApp()
    }

    /**
     * The explicit intent is bound with auto-create and importance. A false return or any thrown
     * error leaves isTaskServiceBounded false. Runs on the calling thread: the transaction
     * executor through bindTaskViewApp, or the main thread through notifyTransaction.
     */
    private fun runBindTaskViewApp() {
        val intent = Intent(ACTION_BRACKET_SPACE_SERVICE)
        intent.`package` = PACKAGE_BRACKET_SPACE
        try {
            isTaskServiceBounded = launcher.applicationContext.bindService(intent, serviceConnection, SERVICE_IMPORTANT_PRIORITY)
            LogUtils.d(
                "TaskView",
                TAG,
                "bindTaskViewApp: bind service $isTaskServiceBounded"
            )
        } catch (e: Throwable) {
            isTaskServiceBounded = false
            LogUtils.w(
                "TaskView",
                TAG,
                "bindTaskViewApp: bind service failure, because of $e"
            )
        }
    }

    private fun createTaskView(taskViewContainer: ViewGroup) {
        LogUtils.d("TaskView", TAG, "createTaskView()")
        // Without the task state listener, task appearances could not be matched to this view, so
        // nothing is created and isTaskViewReleased keeps its value.
        if (!TaskStateHelper.isTaskListenerRegistered) {
            LogUtils.d(
                "TaskView",
                TAG,
                "createTaskView: task listener not registered, so we don't start bracket-space"
            )
            return
        }
        // The display is recreated if an earlier release() destroyed it.
        if (virtualDisplay == null) {
            initVirtualDisplay()
        }
        // The view is added to the container before the container is shown. The activity launch is
        // deferred until the listener's onInitialized.
        taskView = LauncherTaskView(launcher, syncQueue, virtualDisplay).apply {
            setListener(launcher.mainExecutor, taskViewListener)
            taskViewContainer.addView(this)
        }
        makeTaskViewsShown()
        makeOrientationLandscape(true)
        // Cleared last, after the view is attached and the orientation has been requested.
        isTaskViewReleased = false
    }

    private fun initVirtualDisplay() {
        // The display is sized to the launcher display's current width and height at call time.
        // The name includes this manager's identity hash to tell instances apart.
        val width = launcher.display.width
        val height = launcher.display.height
        virtualDisplay = launcher.getSystemService(DisplayManager::class.java)?.createVirtualDisplay(
            "LAUNCHER_TASK_VIEW@${System.identityHashCode(this)}", width, height, baseDisplayDensity, null,
            // own content only | destroy content on removal
            264
        )
        // Stays -1 if DisplayManager is unavailable or no display was created.
        virtualDisplayId = virtualDisplay?.display?.displayId ?: -1
        LogUtils.d(
            "TaskView",
            TAG,
            "initVirtualDisplay: virtualDisplayId = $virtualDisplayId"
        )
    }

    /**
     * After the reset, onTaskInfoChanged no longer matches any display id.
     */
    private fun releaseVirtualDisplay() {
        LogUtils.d("TaskView", TAG, "releaseVirtualDisplay")
        virtualDisplay?.release()
        virtualDisplay = null
        virtualDisplayId = -1
    }

    /**
     * The first steps always run: detach and release the view, clear the flags and snapshot
     * taskViewTaskId for onReleased to remove. The launcher restoration after the guard runs only
     * when there is still something to undo.
     */
    fun releaseTaskView() {
        LogUtils.d("TaskView", TAG, "releaseTaskView()")
        setTaskViewTouchable(false)
        taskView?.release()
        taskView = null
        taskViewReady = false
        isTaskViewStarted = false
        // Must precede the reset on the next line, or onReleased would remove task -1.
        pendingRemoveTaskId = taskViewTaskId
        taskViewTaskId = -1
        // For example, a second call right after a completed release finds isTaskViewReleased
        // true, isWorkspaceVisible true and isTaskViewVisible false, so it returns without redoing
        // the UI work.
        if (isTaskViewReleased && isWorkspaceVisible && !isTaskViewVisible) {
            LogUtils.d(
                "TaskView",
                TAG,
                "releaseTaskView: task view already released, so we should not release again"
            )
            return
        }
        // Removes the task recorded by onTaskCreated or onTaskAppeared, and clears the id so the
        // task is removed only once.
        if (tmpTaskId != -1) {
            ActivityManagerWrapper.getInstance().rmTask(tmpTaskId)
            tmpTaskId = -1
        }
        isTaskViewReleased = true
        cancelTaskViewTransitionAnimator()
        taskViewTransitionAnimator = null
        makeOrientationLandscape(false)
        makeLauncherViewsShown()
        makeTaskViewsHidden()
        SystemBarHelper.showSystemBars(launcher.window)
        // The drag layer's alpha is restored to fully opaque only outside overview-type states,
        // and is left unchanged otherwise.
        if (!(launcher.stateManager.state as LauncherState).overviewUi) {
            launcher.dragLayer.alpha = 1f
        }
    }

    /**
     * Tells the floating icons, drag layer, guide pages, root view and system bar helper that
     * bracket space is running, then hides the launcher's two main layers. makeLauncherViewsShown
     * reverses each step.
     */
    private fun makeLauncherViewsHidden() {
        LogUtils.d("TaskView", TAG, "makeLauncherViewsHidden()")
        launcher.floatingIconContainer.setBracketSpaceRunning(true)
        launcher.dragLayer.setBracketSpaceRunning(true)
        GuidePageManager.setSlideSlipSettings(launcher, true)
        launcher.guidePageManager.setBracketSpaceRunning(true)
        launcher.rootView.let {
            if (it is OplusLauncherRootView) {
                it.setBracketSpaceRunning(true)
                // The root view's current back-gesture value is applied again while bracket space
                // is marked running.
                it.setDisallowBackGesture(it.isBackGestureDisallow)
            }
        }
        SystemBarHelper.updateTaskViewRunningState(true)
        launcher.floatingIconContainer.visibility = View.INVISIBLE
        launcher.dragLayer.visibility = View.INVISIBLE
        isWorkspaceVisible = false
    }

    private fun makeLauncherViewsShown() {
        LogUtils.d("TaskView", TAG, "makeLauncherViewsShown()")
        launcher.floatingIconContainer.setBracketSpaceRunning(false)
        launcher.dragLayer.setBracketSpaceRunning(false)
        launcher.guidePageManager.setBracketSpaceRunning(false)
        // The slide setting is reverted only in NORMAL, so in any other state it keeps the value
        // set while the task view ran.
        if (launcher.stateManager.state == LauncherState.NORMAL) {
            GuidePageManager.setSlideSlipSettings(launcher, false)
        }
        launcher.rootView.let {
            if (it is OplusLauncherRootView) {
                it.setBracketSpaceRunning(false)
                it.resetDisallowBackGestureState()
            }
        }
        SystemBarHelper.updateTaskViewRunningState(false)
        launcher.floatingIconContainer.visibility = View.VISIBLE
        launcher.dragLayer.visibility = View.VISIBLE
        isWorkspaceVisible = true
        // Restoring the launcher always leaves the task view untouchable.
        setTaskViewTouchable(false)
    }

    /**
     * Acts only on an expanded fold screen. There, true requests sensor landscape, or sensor
     * portrait when the physical height is less than the width, and starts the orientation sensor
     * listener. Any other case stops the listener and forces the rotation helper to notify again.
     */
    private fun makeOrientationLandscape(landscape: Boolean) {
        LogUtils.i("TaskView", TAG, "makeOrientationLandscape: landscape = $landscape, isFoldScreenExpanded = ${ScreenUtils.isFoldScreenExpanded()}")
        if (ScreenUtils.isFoldScreenExpanded()) {
            if (landscape) {
                UiThreadHelper.setOrientationAsync(launcher, if (ScreenUtils.isFoldScreenExpanded()
                        && !TaskViewCommonUtils.isScreenPhysicsHeightLessThanWidth(launcher)
                    ) {
                        ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                    } else {
                        ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                    })
                DeviceOrientationHelper.registerSensorListener()
            } else {
                DeviceOrientationHelper.unregisterSensorListener()
                launcher.rotationHelper.forceNotifyChange()
            }
        } else {
            DeviceOrientationHelper.unregisterSensorListener()
            launcher.rotationHelper.forceNotifyChange()
        }
    }

    private fun makeTaskViewsHidden() {
        LogUtils.d("TaskView", TAG, "makeTaskViewsHidden()")
        // GONE rather than INVISIBLE, so the container takes no layout space while hidden.
        launcher.taskViewContainer.visibility = View.GONE
        isTaskViewVisible = false
    }

    private fun makeTaskViewsShown() {
        LogUtils.d("TaskView", TAG, "makeTaskViewsShown()")
        launcher.taskViewContainer.visibility = View.VISIBLE
        isTaskViewVisible = true
    }

    /**
     * Applies a target state without animation. Only a live, ready, unreleased view is affected:
     * an unstarted view just becomes untouchable. Alpha and touchability come from the state. The
     * bars are shown only for exactly OVERVIEW, not for other overview-type states, and a null
     * state changes nothing.
     */
    fun setState(toState: LauncherState?) {
        LogUtils.d("TaskView", TAG, "setState: $toState")
        if (taskView != null && taskViewReady && !isTaskViewReleased) {
            if (!isTaskViewStarted) {
                setTaskViewTouchable(false)
                return
            }
            toState?.apply {
                TASK_VIEW_ALPHA[taskView] = getLauncherTaskViewAlpha(launcher)
                setTaskViewTouchable(getLauncherTaskViewTouchable(launcher))
                if (this == LauncherState.OVERVIEW) {
                    SystemBarHelper.showSystemBars(launcher.window, true, true)
                } else {
                    SystemBarHelper.hideSystemBars(launcher.window)
                }
            }
        } else {
            LogUtils.d(
                "TaskView",
                TAG,
                "setState: taskView not ready, so we can't set state"
            )
        }
    }

    /**
     * The animated form of setState. Touchability changes at once, alpha is animated through the
     * setter with the config's interpolator at index 3 or linear, and the bar change waits for the
     * setter's end listener.
     */
    fun setStateWithAnimation(
        toState: LauncherState?,
        config: StateAnimationConfig?,
        setter: PendingAnimation?
    ) {
        LogUtils.d("TaskView", TAG, "setStateWithAnimation: $toState")
        if (taskView != null && taskViewReady && !isTaskViewReleased) {
            if (!isTaskViewStarted) {
                setTaskViewTouchable(false)
                return
            }

            toState?.apply {
                val interpolator: Interpolator =
                    config?.getInterpolator(3, Interpolators.LINEAR) ?: Interpolators.LINEAR
                setTaskViewTouchable(getLauncherTaskViewTouchable(launcher))
                setter?.setFloat(
                    taskView,
                    TASK_VIEW_ALPHA,
                    getLauncherTaskViewAlpha(launcher),
                    interpolator
                )
                setter?.addEndListener {
                    if (this == LauncherState.OVERVIEW) {
                        SystemBarHelper.showSystemBars(launcher.window, true, true)
                    } else {
                        SystemBarHelper.hideSystemBars(launcher.window)
                    }
                }
            }
        } else {
            LogUtils.d(
                "TaskView",
                TAG,
                "setStateWithAnimation: taskView not ready, so we can't set state"
            )
        }
    }

    /**
     * Does nothing while there is no view.
     */
    fun setTaskViewTouchable(touchable: Boolean) {
        LogUtils.d("TaskView", TAG, "setTaskViewTouchable: $touchable")
        taskView?.setTaskViewTouchable(touchable)
    }

    /**
     * A full release happens when there is no view, it is not ready, or it cannot stop its
     * previous task. Otherwise a started, visible view is stopped with or without the close
     * animation and kept for a later restart by createOrStartTaskView. Either way, the trailing
     * steps always run.
     */
    fun stopOrReleaseTaskView(withoutAnim: Boolean = false) {
        LogUtils.d("TaskView", TAG, "stopOrReleaseTaskView()")
        if (taskView == null || !taskViewReady || !shouldStopPreviousTask()) {
            releaseTaskView()
        } else {
            if (isTaskViewStarted && isTaskViewVisible) {
                isTaskViewStarted = false
                launcher.stateManager.removeStateListener(stateChangeListener)
                SystemBarHelper.showSystemBars(launcher.window)
                unbindTaskViewApp()
                RemoteAnimationUtils.setRemoteAnimationViewInfo(null)

                // The immediate path runs synchronously what the close animation's start and end
                // callbacks would do.
                if (withoutAnim) {
                    cancelTaskViewTransitionAnimator()
                    makeLauncherViewsShown()
                    if (!(launcher.stateManager.state as LauncherState).overviewUi) {
                        AbstractFloatingView.closeAllOpenViews(launcher, false)
                    }
                    setTaskViewTouchable(false)
                    SystemBarHelper.showSystemBars(launcher.window)
                    stopPreviousTask()
                } else {
                    cancelTaskViewTransitionAnimator()
                    taskViewTransitionAnimator =
                        TaskViewAnimationUtil.TaskViewOpenCloseAnimation.createTaskViewCloseAnimation(launcher, taskView, swipeToRecentAnimationHelper, {
                            LogUtils.d(
                                "TaskView",
                                TAG,
                                "stopOrReleaseTaskView: stop task animation, so do start callback immediately"
                            )
                            // Launcher views come back as soon as the close animation begins,
                            // while the task view is animating away.
                            makeLauncherViewsShown()
                            if (!(launcher.stateManager.state as LauncherState).overviewUi) {
                                AbstractFloatingView.closeAllOpenViews(launcher, false)
                            }
                        }, {
                            LogUtils.d(
                                "TaskView",
                                TAG,
                                "stopOrReleaseTaskView: stop task animation end, so do end callback immediately"
                            )
                            setTaskViewTouchable(false)
                            SystemBarHelper.showSystemBars(launcher.window)
                            // stopPreviousTask detaches the view from its container only after the
                            // close animation has ended.
                            stopPreviousTask()
                        })
                    taskViewTransitionAnimator?.run {
                        addListener(object : Animator.AnimatorListener {
                            override fun onAnimationStart(animation: Animator) {
                                // do nothing yet
                            }

                            override fun onAnimationEnd(animation: Animator) {
                                taskViewTransitionAnimator = null
                            }

                            override fun onAnimationCancel(animation: Animator) {
                                // do nothing yet
                            }

                            override fun onAnimationRepeat(animation: Animator) {
                                // do nothing yet
                            }
                        })

                        start()
                        // In overview-type states, the animation is ended right after it starts,
                        // so the end callbacks run immediately with the final values.
                        if ((launcher.stateManager.state as LauncherState).overviewUi) {
                            end()
                        }
                    }
                }
            }
        }
        // Runs on every path, including after a full release, so the state listener, bars, service
        // binding and remote view info are always reset.
        isTaskViewStarted = false
        launcher.stateManager.removeStateListener(stateChangeListener)
        SystemBarHelper.showSystemBars(launcher.window)
        unbindTaskViewApp()
        RemoteAnimationUtils.setRemoteAnimationViewInfo(null)
    }

    /**
     * Only a started animator is cancelled. The field is cleared by the animator's end listeners,
     * or explicitly by releaseTaskView.
     */
    private fun cancelTaskViewTransitionAnimator() {
        LogUtils.d("TaskView", TAG, "cancelTaskViewTransitionAnimator()")
        taskViewTransitionAnimator?.apply {
            if (isStarted) {
                cancel()
            }
        }
    }

    /**
     * Delegates to the view, and is false when there is no view.
     */
    private fun shouldStartPreviousTask(): Boolean {
        return taskView != null && taskView!!.shouldStartPreviousTask()
    }

    private fun shouldStopPreviousTask(): Boolean {
        return taskView != null && taskView!!.shouldStopPreviousTask()
    }

    /**
     * Shows the container and re-adds the view if stopPreviousTask detached it, then asks the view
     * to restart its task. On success the orientation is forced and the started flag set. On
     * failure the launcher is restored, and the container is hidden and emptied of the view.
     */
    private fun startPreviousTask(forceShow: Boolean = true): Boolean {
        LogUtils.d("TaskView", TAG, "startPreviousTask")

        taskView?.apply {
            makeTaskViewsShown()
            if (launcher.taskViewContainer.indexOfChild(this) != -1) {
                LogUtils.d(
                    "TaskView",
                    TAG,
                    "startPreviousTask: task view already exist, so not add again "
                )
            } else {
                launcher.taskViewContainer.addView(this)
            }
        }

        val result = taskView?.startPreviousTask(forceShow) ?: false
        if (result) {
            makeOrientationLandscape(true)
            isTaskViewStarted = true
        } else {
            makeLauncherViewsShown()
            makeTaskViewsHidden()
            launcher.taskViewContainer.removeView(taskView)
        }
        return result
    }

    private fun stopPreviousTask(): Boolean {
        LogUtils.d("TaskView", TAG, "stopPreviousTask")
        // The launcher is restored and the view detached before the view is asked to stop. The
        // orientation is released only if the stop succeeds.
        makeLauncherViewsShown()
        makeTaskViewsHidden()
        taskView?.apply {
            launcher.taskViewContainer.removeView(taskView)
        }
        val result = taskView?.stopPreviousTask() ?: false
        if (result) {
            makeOrientationLandscape(false)
        }
        return result
    }

    private fun bindTaskViewApp() {
        LogUtils.d("TaskView", TAG, "bindTaskViewApp()")
        // Binding is posted to the transaction executor instead of running on the calling thread.
        OplusExecutors.TASK_VIEW_TRANSACTION_EXECUTOR.executeWithUx(Runnable {
            runBindTaskViewApp()
        })
    }

    private fun unbindTaskViewApp() {
        LogUtils.d("TaskView", TAG, "unbindTaskViewApp()")
        // Posted to the same executor as binding.
        OplusExecutors.TASK_VIEW_TRANSACTION_EXECUTOR.executeWithUx(Runnable {
            runUnbindTaskViewApp()
        })
    }

    private fun runUnbindTaskViewApp() {
        // Skipped when not bound. A failed unbind leaves the flag true, so a later call tries
        // again.
        if (!isTaskServiceBounded) {
            return
        }

        try {
            launcher.applicationContext.unbindService(serviceConnection)
            isTaskServiceBounded = false
            LogUtils.d(
                "TaskView",
                TAG,
                "unbindTaskViewApp: unbind service true"
            )
        } catch (e: Throwable) {
            LogUtils.w(
                "TaskView",
                TAG,
                "unbindTaskViewApp: unbind service failure, because of $e"
            )
        }
    }

    /**
     * Launches only with a view, after onInitialized, and while the display is on.
     */
    private fun startActivityInTaskView(intentStr: String) {
        if (taskView == null) {
            return
        }
        if (!taskViewReady) {
            LogUtils.d(
                "TaskView",
                TAG,
                "Can't start Maps due to TaskView isn't ready."
            )
            return
        }
        if (launcher.display.state != Display.STATE_ON) {
            LogUtils.d(
                "TaskView",
                TAG,
                "Can't start Maps due to the display is off"
            )
            return
        }
        taskView?.apply {
            try {
                // Custom animation options with no enter or exit resource, so the launch plays no
                // window animation.
                val options = ActivityOptions.makeCustomAnimation(launcher, 0, 0)
                val intent = Intent(intentStr)
                val launchBounds = Rect()
                // The cookie is replaced before the launch, so onTaskAppeared accepts only the
                // task from this call.
                launchCookie = Binder()
                // The view's on-screen bounds become the launch bounds for the activity.
                getBoundsOnScreen(launchBounds)
                LogUtils.d(
                    "TaskView",
                    TAG,
                    "startActivityInTaskView: launchBounds = ${launchBounds.toShortString()}"
                )
                // With request code 0 and FLAG_UPDATE_CURRENT, a repeat call with an equal intent
                // reuses the same PendingIntent and updates it. FLAG_IMMUTABLE stops the sender
                // from changing it.
                val pi = PendingIntent.getActivity(
                    launcher,
                    0,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
                // Any error from building or starting the launch is caught and only logged, so
                // taskViewReady stays set with no task created.
                startActivity(pi, null, launchCookie, options, launchBounds)
            } catch (e: Throwable) {
                Log.w(TAG, "start activity failure, because of $e")
            }
        } ?: run {
            Log.w(TAG, "start activity failure, because of task view are null")
        }
    }
}
