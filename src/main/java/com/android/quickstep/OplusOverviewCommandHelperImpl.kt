/*
 * Queues overview commands and runs them on the main thread. The print helper names types 1 to 4
 * show, next-focus, hide and toggle, and type 5 goes home. executeCommand either acts on a recents
 * view that is already present, by launching a task or going home, or it builds a swipe-up handler
 * that starts or continues the recents animation and ends in onTransitionComplete. Commands
 * blocked by running animations are deferred through end actions, state listeners or task-state
 * callbacks, which re-run executeCommand and then scheduleNextTask. Shared timestamps debounce
 * repeated launches, and ShowRecentsNextFocusTask waits for OVERVIEW before it hands over focus.
 */
package com.android.quickstep

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Intent
import android.graphics.PointF
import android.os.Debug
import android.os.Handler
import android.os.SystemClock
import android.os.Trace
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewParent
import com.android.common.util.AppFeatureUtils
import com.android.common.util.LauncherAnimConfig
import com.android.launcher.touch.WorkspacePullDownDetectController
import com.android.launcher3.AbstractFloatingView
import com.android.launcher3.BaseActivity
import com.android.launcher3.BaseDraggingActivity
import com.android.launcher3.BaseQuickstepLauncher
import com.android.launcher3.Launcher
import com.android.launcher3.LauncherAnimationRunner
import com.android.launcher3.LauncherState
import com.android.launcher3.OplusBaseActivity
import com.android.launcher3.RecentContainerView
import com.android.launcher3.anim.AnimatorPlaybackController
import com.android.launcher3.anim.NullableAnimatorListenerAdapter
import com.android.launcher3.statemanager.BaseState
import com.android.launcher3.statemanager.StateManager
import com.android.launcher3.statemanager.StatefulActivity
import com.android.launcher3.uioverrides.touchcontrollers.TaskViewTouchController
import com.android.launcher3.util.DisplayController
import com.android.quickstep.util.animation.MultiAnimatorSet
import com.android.quickstep.util.animation.SpringAnimConstants
import com.android.quickstep.views.OplusGroupedTaskView
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.quickstep.views.OplusTaskViewImpl
import com.android.quickstep.views.RecentsView
import com.android.quickstep.views.TaskView
import com.android.systemui.plugins.shared.LauncherOverlayManager
import com.android.systemui.shared.recents.model.ThumbnailData
import com.android.systemui.shared.system.AnimSeqTimeStamp
import com.android.systemui.shared.system.InteractionJankMonitorWrapper
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.quickstep.common.settingsvalue.CommonSettingsValueProxy
import com.oplus.quickstep.delegates.interfaces.IRecentsViewDelegate
import com.oplus.quickstep.delegates.touch.GridTouchDelegate
import com.oplus.quickstep.gesture.OplusBaseSwipeUpHandler
import com.oplus.quickstep.gesture.OplusGestureState
import com.oplus.quickstep.integration.IntegrationRemoteAnimManager
import com.oplus.quickstep.taskviewremoteanim.TaskStateHelper
import com.oplus.quickstep.taskviewremoteanim.utils.TaskViewCommonUtils
import com.oplus.quickstep.utils.AnimationController
import com.oplus.quickstep.utils.AnimationSeqHelper
import com.oplus.quickstep.utils.OplusAnimManager
import com.oplus.quickstep.utils.RecentsViewAnimUtil
import com.oplus.quickstep.utils.TaskStackLayoutAlgorithm
import com.oplus.remoteanim.RemoteAnimationUtils
import kotlin.jvm.JvmStatic

/**
 * Builds on OverviewCommandHelper and reuses its mPendingCommands queue, executeNext,
 * scheduleNextTask, getNextTask and launchTask. The fields below hold the swipe-up handler in use,
 * the last toggle time and the last task that a toggle launched.
 */
class OplusOverviewCommandHelperImpl(service: TouchInteractionService, observer: OverviewComponentObserver, taskAnimationManager: TaskAnimationManager) : OverviewCommandHelper(service, observer, taskAnimationManager) {
    companion object {
        private const val TAG = "OplusOverviewCommandHelperImpl"

        /**
         * Multiplied by AppToOverviewAnimationProvider.getRecentsLaunchDuration() to give the
         * ShowRecentsNextFocusTask timeout; a 300 ms launch duration would give 1800 ms.
         */
        private const val SCHEDULE_SHOW_RECENTS_NEXT_FOCUS_TIMEOUT_FACTOR: Int = 6

        // 命令执行间隔, 防止重复执行命令.
        private const val EXECUTE_COMMAND_INTERVAL: Int = 500

        private const val EXECUTE_COMMAND_INTERVAL_ONE_SECOND: Int = 1000

        /**
         * Lives in the companion object, so every instance shares it. It is measured on the
         * elapsedRealtime clock, and -1 means no cutoff for non-negative createTime values. With
         * the multi-tap menu supported, executeCommand drops toggle commands created before this
         * time. It resets the value to -1 once a command gets past its early checks.
         */
        private var lastCommandTerminationTime: Long = -1

        @JvmStatic
        fun resetLastCommandTerminationTime() {
            lastCommandTerminationTime = -1
        }

        /**
         * 更新上一次执行命令结束时间
         *
         * 创建时间早于该时间的 toggle 命令将被丢弃
         */
        @JvmStatic
        fun updateLastCommandTerminationTime() {
            // Reads elapsedRealtime, the clock that checkFirstCmdTimeout also measures
            // CommandInfo.createTime against, so the cutoff and createTime values compare
            // directly.
            lastCommandTerminationTime = SystemClock.elapsedRealtime()
        }
    }

    // 标记是否处于超级省电模式.
    internal var isInSuperPowerSaveMode = false

    // 标记当前是否为多任务关闭动画
    private var isMultiCloseAnim = false

    /**
     * Opens overview (recents) with next task (relative to recents task) focused.
     */
    private var currentShowRecentsNextFocusTask: ShowRecentsNextFocusTask? = null
    /**
     * All delayed focus work is posted here. Calling hasCallbacks and removeCallbacks on this
     * handler is how the code tells whether a timeout or a retry is still pending.
     */
    private val mainHandler: Handler = Executors.MAIN_EXECUTOR.handler

    /**
     * Task id started by the last toggle launch, or -1 for none. launchTaskOnToggle compares the
     * next task against it through isTaskIdSame, so the same task is not started twice in quick
     * succession.
     */
    private var lastLaunchedTaskId = -1

    /**
     * Swipe-up handler created by the latest executeCommand main flow. It is cleared when that
     * transition completes or its recents animation is cancelled. While it is set,
     * launchTaskOnToggle uses it to quick-switch during a running recents animation.
     */
    internal var interactionHandler: AbsSwipeUpHandler<*, *, *>? = null

    /**
     * createTime of the last toggle command that reached the throttle step; executeCommand
     * measures the gap of non-toggle commands from it.
     */
    private var lastToggleTime: Long = 0L
    /**
     * Kept as a single instance so the same Runnable can be removed from mainHandler and found by
     * hasCallbacks.
     */
    private val recentsViewShowNextFocusRunnable = Runnable { doRecentsViewShowNextFocusInner() }

    /**
     * Waits, through a launcher state listener, for a transition that ends in OVERVIEW, then
     * triggers focus handling, and gives up after a timeout. The live instance is stored in
     * currentShowRecentsNextFocusTask, and unregistering clears that field.
     */
    inner class ShowRecentsNextFocusTask(stateManager: StateManager<*>) : StateManager.StateListener<LauncherState> {
        private val stateManager: StateManager<*>
        /**
         * On timeout it unregisters whatever task is current in the outer field, which also
         * removes this timeout and clears the field.
         */
        private val scheduleShowRecentsNextFocusTimeout = Runnable {
            LogUtils.e(TAG, "ShowRecentsNextFocusTask timeout!")
            currentShowRecentsNextFocusTask?.unregisterListener()
        }

        init {
            this.stateManager = stateManager
        }

        fun getStateManager(): StateManager<*> {
            return stateManager
        }

        /**
         * True from registerListener until unregisterListener runs or the timeout fires, because
         * it only checks whether the timeout Runnable is still queued.
         */
        fun isRunning(): Boolean {
            return mainHandler.hasCallbacks(scheduleShowRecentsNextFocusTimeout)
        }

        override fun onStateTransitionStart(toState: LauncherState) {}

        fun registerListener() {
            // Only the launcher's state manager is handed in, so its states are launcher states.
            @Suppress("UNCHECKED_CAST")
            (stateManager as StateManager<LauncherState>).addStateListener(this)
            // Arms the timeout after the listener is added; a 400 ms launch duration times the
            // factor of 6 gives 2400 ms.
            mainHandler.postDelayed(
                scheduleShowRecentsNextFocusTimeout,
                (SCHEDULE_SHOW_RECENTS_NEXT_FOCUS_TIMEOUT_FACTOR
                        * AppToOverviewAnimationProvider.getRecentsLaunchDuration()).toLong()
            )
        }

        /**
         * Removes the listener, cancels the timeout and clears the outer field. After this,
         * isScheduleShowRecentsNextFocusRunning depends only on a pending focus retry.
         */
        fun unregisterListener() {
            // Only the launcher's state manager is handed in, so its states are launcher states.
            @Suppress("UNCHECKED_CAST")
            (stateManager as StateManager<LauncherState>).removeStateListener(this)
            mainHandler.removeCallbacks(scheduleShowRecentsNextFocusTimeout)
            currentShowRecentsNextFocusTask = null
        }

        /**
         * Any other final state is ignored, and the task keeps listening until the timeout. On
         * OVERVIEW the task is torn down first, and a pending focus retry is removed so that focus
         * is handled once.
         */
        override fun onStateTransitionComplete(finalState: LauncherState) {
            // OnOverview
            if (finalState === LauncherState.OVERVIEW) {
                unregisterListener()
                mainHandler.removeCallbacks(recentsViewShowNextFocusRunnable)
                doScheduleRecentsViewShowNextFocusInner()
            }
        }
    }

    /**
     * True while a task is still waiting for OVERVIEW with its timeout queued, or while a delayed
     * focus retry is posted.
     */
    fun isScheduleShowRecentsNextFocusRunning(): Boolean {
        return (currentShowRecentsNextFocusTask != null
                && currentShowRecentsNextFocusTask!!.isRunning())
                || mainHandler.hasCallbacks(recentsViewShowNextFocusRunnable)
    }

    /**
     * Opens overview so that focus moves to the next task once OVERVIEW is reached. If the state
     * manager is mid-transition, the request is dropped unless canIntercept is set; executeCommand
     * sets it when there is no recents view. Without an activity or state manager no listener is
     * registered, but overview is still toggled.
     */
    fun scheduleShowRecentsNextFocus(
        tis: TouchInteractionService,
        activityInterface: BaseActivityInterface<*, *>?,
        canIntercept: Boolean = false
    ) {
        val activity: StatefulActivity<*>? = activityInterface?.getCreatedActivity()
        val stateManager: StateManager<*>? = activity?.getStateManager()

        // 状态管理器处于过渡中且不允许打断时不处理
        if (stateManager != null) {
            if (!stateManager.isInTransition || canIntercept) {
                LogUtils.i(
                    TAG, "scheduleShowRecentsNextFocus, previousTask="
                            + this.currentShowRecentsNextFocusTask
                )
                // Replaces any earlier waiting task, so that only one listener and one timeout are
                // live.
                if (currentShowRecentsNextFocusTask != null) {
                    currentShowRecentsNextFocusTask!!.unregisterListener()
                }
                val task: ShowRecentsNextFocusTask =
                    ShowRecentsNextFocusTask(stateManager)
                task.registerListener()
                currentShowRecentsNextFocusTask = task
            } else {
                LogUtils.d(TAG, "stateManager isInTransition")
                return
            }
        }

        // 隐藏 launcher overlay 视图
        val launcher: com.android.launcher.Launcher? =
            (if (activityInterface != null) activityInterface.getCreatedActivity() else null) as? com.android.launcher.Launcher
        // Only a created launcher activity has an overlay to hide; in every other case the toggle
        // goes ahead directly.
        if (launcher != null) {
            val overlayManager: LauncherOverlayManager? = launcher.getOverlayManager()
            if (overlayManager != null) {
                overlayManager.hideOverlay(false)
            }
        }

        // 打开 overview
        tis.onOverviewToggle(true)
    }

    /**
     * If no recents view is visible yet, any pending retry is replaced by one posted after twice
     * the launch duration, for example 600 ms for a 300 ms duration. The retry calls
     * doRecentsViewShowNextFocusInner directly, so it is attempted once and does nothing if the
     * view is still absent.
     */
    fun doScheduleRecentsViewShowNextFocusInner() {
        val recentsView: RecentsView<*, *>? = mOverviewComponentObserver.getActivityInterface()
            .getVisibleRecentsView<RecentsView<*, *>?>()
        if (recentsView == null) {
            mainHandler.removeCallbacks(recentsViewShowNextFocusRunnable)
            if (LogUtils.isLoggableWarn()) {
                LogUtils.w(TAG, "recentsView is null, delay execute " + Debug.getCallers(5))
            }
            mainHandler.postDelayed(
                recentsViewShowNextFocusRunnable,
                (2
                        * AppToOverviewAnimationProvider.getRecentsLaunchDuration()).toLong()
            )
        } else {
            doRecentsViewShowNextFocusInner()
        }
    }

    /**
     * The visible RecentsView is used through its IRecentsViewDelegate interface, and
     * handleHomeTab decides the focus. Nothing happens when no recents view is visible.
     */
    fun doRecentsViewShowNextFocusInner() {
        // Focus 逻辑交由 rv 内部处理.
        val recentsView: IRecentsViewDelegate? =
            mOverviewComponentObserver.getActivityInterface().getVisibleRecentsView<RecentsView<*, *>?>()
        recentsView?.handleHomeTab()
    }

    /**
     * Tears down the waiting task only while its timeout is still queued, and in every case
     * removes a pending focus retry.
     */
    fun finishScheduleShowRecentsNextFocus() {
        if (currentShowRecentsNextFocusTask != null
            && currentShowRecentsNextFocusTask != null
            && currentShowRecentsNextFocusTask!!.isRunning()
        ) {
            currentShowRecentsNextFocusTask?.unregisterListener()
        }
        mainHandler.removeCallbacks(recentsViewShowNextFocusRunnable)
    }

    fun getLastToggleTime(): Long {
        return lastToggleTime
    }

    fun setLastToggleTime(lastToggleTime: Long) {
        this.lastToggleTime = lastToggleTime
    }

    fun isInSuperPowerSaveMode(): Boolean {
        return isInSuperPowerSaveMode
    }

    fun setInSuperPowerSaveMode(isSuperPowerSaving: Boolean) {
        this.isInSuperPowerSaveMode = isSuperPowerSaving
        LogUtils.d(TAG, "isInSuperPowerSaveMode set to: " + isSuperPowerSaving)
    }

    /**
     * Entry point by command type, with the work posted to the main executor. When more than three
     * commands are pending, the new one is discarded and only the head is checked for timeout. For
     * example, with four queued, a fifth request becomes a checkFirstCmdTimeout call.
     */
    override fun addCommand(type: Int) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                "",
                TAG,
                "addCommand(), type = " + type + ", size = " + mPendingCommands.size
            )
        }
        if (mPendingCommands.size > 3) {
            Executors.MAIN_EXECUTOR.execute { checkFirstCmdTimeout() }
        } else {
            val cmdInfo: CommandInfo = CommandInfo(type)
            Executors.MAIN_EXECUTOR.execute { addCommand(cmdInfo) }
        }
    }

    /**
     * Posts an OplusCommandInfo marked fromGesture, which makes executeCommand build an
     * OplusGestureState. Unlike addCommand(type), it is not subject to the pending-size cap.
     */
    fun addOplusCommand(type: Int) {
        val cmdInfo: OplusCommandInfo = OplusCommandInfo(type, true)
        Executors.MAIN_EXECUTOR.execute { addCommand(cmdInfo) }
    }

    /**
     * Acts while a task view is being removed, all tasks are being dismissed or a grid task touch
     * is in progress. It gives the state manager's playback controller an end action that launches
     * the next task, then ends the player at once. It returns true when the command is taken over
     * this way. It returns false when the activity is not a launcher, nothing is in progress or
     * there is no controller.
     */
    private fun finishTaskViewRemoveAnimationIfNeed(
        bai: BaseActivityInterface<*, *>?,
        elapsedTime: Long
    ): Boolean {
        val activity: StatefulActivity<*>? = bai?.getCreatedActivity()
        if (activity != null) {
            if (activity is com.android.launcher.Launcher) {
                if (RecentsViewAnimUtil.removingTaskView
                    || RecentsViewAnimUtil.allTaskDismissRunning
                    || GridTouchDelegate.isHandlingGridTaskViewTouch) {
                    LogUtils.d(TAG, "taskview is removing when on OverviewToggle")
                    val stateManager: StateManager<*>?
                    stateManager = activity.getStateManager()
                    val mConfig = stateManager?.mConfig
                    val controller: AnimatorPlaybackController? = mConfig?.playbackController
                    if (controller != null) {
                        // When the removal came from the clear-all button, the end action skips
                        // the launch and only lowers that flag.
                        controller.setEndAction {
                            if (!RecentsViewAnimUtil.launchingTaskFromClearAllButton) {
                                handleLaunchTask(bai)
                            } else {
                                RecentsViewAnimUtil.launchingTaskFromClearAllButton = false
                            }
                            RecentsViewAnimUtil.clickRecentsButtonWhenRemovingTask = false
                        }
                        LogUtils.d(TAG, "setWaitingGoHomeFinish true in OverviewToggle")
                        // Raised before the player is ended and lowered by the end action above,
                        // so it stays set for the span in which the removal animation finishes.
                        RecentsViewAnimUtil.clickRecentsButtonWhenRemovingTask = true
                        val player: ValueAnimator? = controller.getAnimationPlayer()
                        player?.end()
                        return true
                    }
                }
            }
        }
        return false
    }

    /**
     * toggle 时启动下一个任务
     *
     * @return 是否已处理该命令
     */
    private fun launchTaskOnToggle(
        recentsView: RecentsView<*, *>?,
        info: CommandInfo
    ): Boolean {
        // 判断TIS动画是否在继续运行或者即将运行
        val isRecentsAnimationRunning: Boolean = mTaskAnimationManager.isRecentsAnimationRunning
        // Returns true when the toggle is consumed by launching, deferring or dropping it. It
        // returns false when a quick switch deferred the toggle or when there is no recents view.
        // A false result with no recents view makes executeCommand continue into its main flow to
        // open recents.
        val isRecentsAnimPendingRunning: Boolean =
            OplusBaseTaskAnimationManager.isRecentsAnimPendingRunning()
        LogUtils.d(
            TAG,
            ("launchTaskOnToggle: " + isRecentsAnimationRunning + ", "
                    + isRecentsAnimPendingRunning)
        )
        // A task view being removed or dragged takes priority, and the command re-runs once that
        // animation settles.
        if (deferCommandIfTaskViewRemoving(recentsView, info)) {
            return true
        }
        var blockThisCommand = false
        // While a recents animation runs or is about to, the swipe-up handler may quick-switch
        // instead. blockThisCommand is read right after quickSwitchToNextTask returns, so the
        // callback turns the result into false only if it ran before that return. In that case the
        // command has already been handed to deferExecuteCommand as a launch.
        if ((isRecentsAnimationRunning || isRecentsAnimPendingRunning)
            && AppFeatureUtils.isSupportMultiTapMenu()
        ) {
            val handler: AbsSwipeUpHandler<*, *, *>? =
                this@OplusOverviewCommandHelperImpl.interactionHandler
            if (handler != null
                && handler.quickSwitchToNextTask { _ ->
                    if (isRecentsAnimationRunning) {
                        deferExecuteCommand(recentsView != null, true, info)
                        blockThisCommand = true
                    }
                }) {
                return !blockThisCommand
            }
        }

        // With no recents view there is no task to pick from, so false lets the caller fall back
        // to opening recents.
        if (recentsView == null) {
            return false
        }

        val task: TaskView? = getNextTask<TaskView?>(recentsView)
        // A grouped task cannot launch while a remote recents animation runs or its safe launch
        // delay is positive. The toggle is then consumed without launching, and only the
        // quick-switch interaction is marked as ended.
        if (task is OplusGroupedTaskView) {
            if (RecentsViewAnimUtil.isRemoteRecentsAnimationRunning
                || task.getSafelyLaunchDelay() > 0
            ) {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(
                        TAG,
                        "launchTaskOnToggle(), can't launch group task, startHome."
                    )
                }
                task.setEndQuickswitchCuj(true)
                return true
            }
        }

        // 刚点击过后台任务时拦截
        val currentTimeMillis = System.currentTimeMillis()
        // Math.abs counts a clock that has stepped backwards as a recent click; the window is
        // AnimationSeqHelper.MAX_DELAY_TIME.
        val isTaskClickInInterval: Boolean =
            Math.abs(currentTimeMillis - RecentsViewAnimUtil.clickTaskTime) < AnimationSeqHelper.MAX_DELAY_TIME
        // Debounces repeated toggles. The toggle is dropped if an app started under 300 ms ago or
        // a task launched within MAX_DELAY_TIME, and either the next task is the one this helper
        // launched last or a task was just clicked. For example, a second toggle 120 ms after the
        // first that picks the same task id stops here.
        if (AppFeatureUtils.isSupportMultiTapMenu()) {
            // 当前toggle任务刚启动时，后续不再启动
            if (((AnimSeqTimeStamp.getTimeGapToLastStartAppTime()) < 300
                        || (AnimSeqTimeStamp.getTimeGapToLastLaunchTaskTime()
                        < AnimationSeqHelper.MAX_DELAY_TIME))
                && (((task != null) && isTaskIdSame(task, lastLaunchedTaskId))
                        || isTaskClickInInterval)
            ) {
                LogUtils.i(
                    TAG, "not launch task again, because of the anim already pending to run"
                )
                return true
            }
            // A recents animation that is about to start also blocks a new launch when the
            // multi-tap menu is supported.
            if (OplusBaseTaskAnimationManager.isRecentsAnimPendingRunning()) {
                LogUtils.i(
                    TAG,
                    "not launch task again, because of the recents anim already pending to run"
                )
                return true
            }
        }

        // 当前任务启动动画运行中时，后续不再启动
        val activityInterface: BaseActivityInterface<*, *> = mOverviewComponentObserver.getActivityInterface()
        // Reads whether the recents panel's own click-to-launch window animation is running. With
        // no launcher, or a panel of another type, this is false.
        val launcher: com.android.launcher.Launcher? =
            activityInterface.getCreatedActivity() as? com.android.launcher.Launcher
        val overviewPanel: View? = if (launcher != null) launcher.getOverviewPanel() else null
        val oplusRecents = overviewPanel as? OplusRecentsViewImpl<*, *>
        val isTaskLaunchAnimRunning: Boolean =
            oplusRecents != null && oplusRecents.isClickTaskLaunchWindowAnimationRunning
        // A recent click whose window animation is still running already covers this launch, so
        // the toggle is consumed.
        if (isTaskClickInInterval && isTaskLaunchAnimRunning) {
            LogUtils.i(
                TAG, "not launch task again, because of the task launch animation already running"
            )
            return true
        }
        // While a launch animation runs or a window is zooming to full screen, a toggle is dropped
        // if the created activity is not paused. A paused activity lets the toggle through.
        if ((isTaskLaunchAnimRunning || RecentsViewAnimUtil.isZoomWindowToFullScreen)
            && AppFeatureUtils.isSupportMultiTapMenu()
        ) {
            val createdActivity: BaseActivity? = activityInterface.getCreatedActivity()
            if (null != createdActivity && !createdActivity.isPaused()) {
                LogUtils.i(
                    TAG, ("not launch task again, because of the task is launching, "
                            + "last click launch task is "
                            + RecentsViewAnimUtil.lastClickLaunchedTaskId
                            + ", last toggle launch task is " + this.lastLaunchedTaskId
                            + ", current toggle launch task is "
                            + task?.task?.id
                            + ", isTaskLaunchAnimRunning is " + isTaskLaunchAnimRunning
                            + ", isZoomWindowToFullScreen is "
                            + RecentsViewAnimUtil.isZoomWindowToFullScreen)
                )
                return true
            }
        }

        // Last chance to hand the command to a running removal animation before launching.
        if (finishTaskViewRemoveAnimationIfNeed(
                activityInterface,
                (info.createTime
                        - RecentsCommandHelper.lastToggleTime)
            )
        ) {
            return true
        }
        // Timestamps are stamped before launching, so a toggle arriving right after hits the
        // debounce checks above. They are cleared again when launchTask returns true.
        AnimSeqTimeStamp.updateLastStartAppTime()
        AnimSeqTimeStamp.updateLastLaunchTaskTime()
        RecentsViewAnimUtil.clickTaskTime = System.currentTimeMillis()

        // On these animation levels, a still-running launch-from-button animator set is cancelled
        // before the next task launches.
        if (LauncherAnimConfig.isLevelBOrBPlus()) {
            // 取消仍在运行的从按钮启动最近任务的动画
            var moveWindowToSplitAnimator = RecentsViewAnimUtil.getRecentLaunchFromButtonAnimatorSet()
            val runningAnimator = moveWindowToSplitAnimator
            if (runningAnimator != null) {
                if (runningAnimator.isRunning()) {
                    moveWindowToSplitAnimator = runningAnimator
                    moveWindowToSplitAnimator.cancel()
                }
            }
        }

        // A false result from launchTask records the launched task id, or -1 when there is no
        // task. A true result clears the timestamps just set, so the next toggle is not debounced
        // by them.
        if (!launchTask<RecentsView<*, *>, TaskView?>(
                recentsView,
                task,
                info
            )
        ) {
            this.lastLaunchedTaskId = task?.task?.id ?: -1
        } else {
            AnimSeqTimeStamp.resetLastStartAppTime()
            AnimSeqTimeStamp.resetLastLaunchTaskTime()
            RecentsViewAnimUtil.clickTaskTime = 0
        }
        return true
    }

    private fun launchTask(
        recentsView: RecentsView<*, *>,
        cmdInfo: CommandInfo
    ): Boolean {
        // Used for next-focus and hide commands with a recents view present. The task view on the
        // next page is launched directly only if its thumbnail holds focus. Any other case,
        // including a page that is not a task view, is handled like a toggle.
        val nextTaskView = recentsView.getPageAt(recentsView.nextPage)
            .let { if (it is TaskView) it else null }
        // 1. 当前页面是任务view
        // 2. 任务view的thumbnailview有焦点
        if (nextTaskView?.thumbnail?.hasFocus() == true) {
            return launchTask(recentsView, nextTaskView, cmdInfo)
        }
        return launchTaskOnToggle(recentsView, cmdInfo)
    }

    /**
     * Runs as the end action of a cut-short removal animation. With no tasks left it goes home.
     * The recents impl picks and shows the next task itself and returns its id. In the remaining
     * case the next task is launched with animation and its id recorded. A recorded id refreshes
     * the launch timestamps used for debouncing.
     */
    private fun handleLaunchTask(bai: BaseActivityInterface<*, *>?) {
        val recentsView = bai?.getVisibleRecentsView<RecentsView<*, *>?>() ?: return
        when {
            recentsView.taskViewCount == 0 -> recentsView.startHome()
            recentsView is OplusRecentsViewImpl<*, *> -> {
                lastLaunchedTaskId = recentsView.showNextTask()
            }

            else -> getNextTask<TaskView?>(recentsView)?.run {
                setEndQuickswitchCuj(true)
                launchTaskAnimated()
                lastLaunchedTaskId = (if (task != null) task.id else -1)
            }
        }
        if (lastLaunchedTaskId != -1) {
            AnimSeqTimeStamp.updateLastStartAppTime()
            AnimSeqTimeStamp.updateLastLaunchTaskTime()
        }
    }

    /**
     * Decides whether a command came too soon and should be skipped. It returns true when the gap
     * is under the double-tap timeout, or under 800 ms while the activity is started but lacks
     * window focus. With a 300 ms timeout, a 200 ms gap gives true, a 500 ms gap with an unfocused
     * started activity gives true, and a 900 ms gap gives false.
     */
    private fun handleCommand(
        bai: BaseActivityInterface<*, *>,
        elapsedTime: Long
    ): Boolean {
        LogUtils.d("", TAG, ("handleCommand: elapsedTime = " + elapsedTime
                + ", doubleTapTimeout = " + ViewConfiguration.getDoubleTapTimeout())
        )

        val activity: StatefulActivity<*>? = bai.getCreatedActivity()
        val notFocusedInterval = (800L)
        val notFocused: Boolean = (activity != null
                && elapsedTime < notFocusedInterval
                && activity.isStarted() && !activity.hasWindowFocus())

        // 间隔小于双击超时, 或 activity 已启动但未获得焦点
        if (elapsedTime < ViewConfiguration.getDoubleTapTimeout() || notFocused) {
            return true
        }
        return false
    }

    /**
     * A -1 id on either side never counts as a match, so a missing task or no previous launch
     * cannot trigger the debounce.
     */
    private fun isTaskIdSame(taskView: TaskView, taskId: Int): Boolean {
        if (taskId == -1) {
            return false
        }
        var id = -1
        if ((taskView.task != null)) {
            id = taskView.task.id
        }
        if (id == -1) {
            return false
        }
        return id == taskId
    }

    /**
     * Builds the log label for a command; types outside 1 to 4 print as their number.
     */
    private fun print(cmdInfo: CommandInfo): String {
        var name: String? = null
        when (cmdInfo.type) {
            1 -> name = "SHOW"
            2 -> name = "NEXT_FOCUS"
            3 -> name = "HIDE"
            4 -> name = "TOGGLE"
            else -> name = cmdInfo.type.toString()
        }
        return "cmd: type=" + name + ", createTime=" + cmdInfo.createTime
    }

    /* for taskview remote animation */
    private fun resetBeforeOverviewToggleExecute(bai: BaseActivityInterface<*, *>?) {
        // First clears the remembered remote-animation view when task view remote animation is
        // supported. Then, for a launcher, it closes open floating views except those matching the
        // given mask. It ends any running app transition with the recents-key reason: through the
        // integration manager when that manager has an animation client, otherwise through the
        // launcher's transition manager.
        if (TaskViewCommonUtils.supportTaskViewRemoteAnimation()) {
            RemoteAnimationUtils.setRemoteAnimationViewInfo(null, false)
        }

        val activity = bai?.getCreatedActivity() as? com.android.launcher.Launcher ?: return

        AbstractFloatingView.closeAllOpenViewsExcept(
            activity, false, 67108864
        )

        val animManager: IntegrationRemoteAnimManager = IntegrationRemoteAnimManager.INSTANCE.get()
        if (animManager.existingAnimClient()) {
            animManager.endAppTransitions(SpringAnimConstants.ReasonEndTransition.RECENT_KEY)
        } else {
            activity.appTransitionManager
                .endAppTransition(SpringAnimConstants.ReasonEndTransition.RECENT_KEY, false, null)
        }
    }

    /**
     * Cancels a workspace pull-down on the launcher before recents opens; other activities are
     * left alone.
     */
    private fun resetPullDownAnimationIfNeed(bai: BaseActivityInterface<*, *>?) {
        val activity: StatefulActivity<*>? = bai?.getCreatedActivity()
        if ((activity != null) && activity is com.android.launcher.Launcher) {
            val pullDownDetectController: WorkspacePullDownDetectController? = activity.pullDownDetectController
            if (pullDownDetectController != null) {
                pullDownDetectController.pullCancelForHomeGesture()
            }
        }
    }

    /**
     * Handles a visible launcher that is mid-transition from a stable BACKGROUND_APP state to
     * NORMAL. A one-shot listener re-runs the command when the transition completes, and
     * endTransition then forces that completion. The listener is added before endTransition so the
     * completion it causes is not missed. Returns true when the command was deferred this way.
     */
    private fun deferCommandIfInToNormalTransition(
        aInterface: LauncherActivityInterface,
        isMultiClose: Boolean,
        info: CommandInfo
    ): Boolean {
        // Launcher 正从后台应用过渡到 Normal 时, 结束过渡并在过渡完成后再执行命令
        val launcher: BaseQuickstepLauncher? =
            Launcher.ACTIVITY_TRACKER.getCreatedActivity() as BaseQuickstepLauncher?
        if (aInterface.isLauncherVisible && launcher != null
            && launcher.stateManager?.isInTransition == true
        ) {
            if ((launcher.stateManager?.state === LauncherState.NORMAL
                        && launcher.stateManager?.currentStableState === LauncherState.BACKGROUND_APP)
            ) {
                LogUtils.i(
                    TAG, "executeCommand, isInTransition, defer execute command."
                )
                launcher.stateManager?.addStateListener(
                    object : StateManager.StateListener<LauncherState> {
                        // add a listener and wait for launcher transition complete
                        override fun onStateTransitionComplete(finalState: LauncherState) {
                            launcher.stateManager.removeStateListener(this)
                            // scheduleNextTask follows only a true result; on a false result, the
                            // path that returned false has set up its own way to advance the
                            // queue.
                            if (executeCommand<StatefulActivity<*>>(info)) {
                                scheduleNextTask(info)
                            }
                        }
                    })
                launcher.stateManager?.endTransition()
                return true
            }
        }
        return false
    }

    fun getInteractionHandler(): AbsSwipeUpHandler<*, *, *>? {
        return interactionHandler
    }

    fun setInteractionHandler(swipeUpHandler: AbsSwipeUpHandler<*, *, *>?) {
        this.interactionHandler = swipeUpHandler
    }

    /**
     * Appends the command and snapshots whether a multi-close animation is active; executeCommand
     * later reads that snapshot. An empty queue starts execution at once. With the multi-tap menu
     * the new command just waits. Otherwise it runs straight away, out of order and still queued,
     * if it was created at least 500 ms after the head: a head at 1000 and a new command at 1600
     * give 600, so it runs.
     */
    override fun addCommand(info: CommandInfo) {
        val wasEmpty = mPendingCommands.isEmpty()
        mPendingCommands.add(info)
        isMultiCloseAnim = OplusAnimManager.getAnimController().isMultiClose()
        LogUtils.d(
            "", TAG, ("addCommand(), " + print(info) + ", wasEmpty=" + wasEmpty
                    + ", isMultiCloseAnim=" + isMultiCloseAnim)
        )
        if (wasEmpty) {
            LogUtils.d("", TAG, "addCommand(), " + print(info))
            executeNext()
        } else {
            if (AppFeatureUtils.isSupportMultiTapMenu()) {
                return
            }

            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(
                    "",
                    TAG,
                    (("addCommand(), " + print(info)
                            + ", size=" + mPendingCommands.size
                            + ", mPendingCommands[0]="
                            + print(
                        mPendingCommands[0]
                    )))
                )
            }

            val elapsedTime = info.createTime - mPendingCommands[0].createTime
            if (elapsedTime >= EXECUTE_COMMAND_INTERVAL) {
                executeCommand<StatefulActivity<*>>(info)
            }
        }
    }

    // 创建响应手势的 SwipeUpHandler
    override fun <T : StatefulActivity<*>?> executeCommand(
        info: CommandInfo
    ): Boolean {
        // Returns true when the command is finished and the queue can move on. Returns false when
        // a deferral or transition callback will call scheduleNextTask later, or when that call
        // was already made here. Early checks drop, defer or handle the command against an
        // existing recents view. Only commands that pass them reach the main flow, which starts or
        // continues the recents animation.
        Trace.traceBegin(
            Trace.TRACE_TAG_VIEW, "OplusOverviewCommandHelperImpl#executeCommand("
                    + info.type + ", " + info.createTime + ")"
        )

        // Toggles created before the termination cutoff are stale and are dropped as finished.
        if (AppFeatureUtils.isSupportMultiTapMenu()
            && info.type == 4
            && (info.createTime < lastCommandTerminationTime)
        ) {
            LogUtils.i(
                "",
                TAG,
                ("executeCommand(), " + print(info)
                        + ", lastCommandTerminationTime = "
                        + lastCommandTerminationTime
                        + ", cmd dropped because of command is expired")
            )
            Trace.traceEnd(Trace.TRACE_TAG_VIEW)
            return true
        }

        // With interrupting spring animations enabled, any command arriving within 300 ms of a
        // task launch is dropped as finished.
        if (AppFeatureUtils.enableTaskViewInterruptSpringAnim()
            && AnimSeqTimeStamp.getTimeGapToLastLaunchTaskTime() < 300
        ) {
            LogUtils.i(
                "", TAG, "executeCommand(), " + print(info)
                        + ", cmd dropped because of taskView launch"
            )
            Trace.traceEnd(Trace.TRACE_TAG_VIEW)
            return true
        }
        // The cutoff is cleared once a command gets this far, so later toggles are not compared
        // against it.
        resetLastCommandTerminationTime()
        val activityInterface: BaseActivityInterface<*, *> =
            mOverviewComponentObserver.getActivityInterface()
        var recentsView: OplusRecentsViewImpl<*, *>?
        val createdActivity: StatefulActivity<*>? = activityInterface.getCreatedActivity()
        // The recents view is used even when not visible while the launcher is dragging or
        // animating to overview, or sits in OVERVIEW with a recents animation running. Otherwise
        // only a visible recents view counts.
        if ((AppFeatureUtils.enableTaskViewInterruptSpringAnim()
                    && mTaskAnimationManager.isRecentsAnimationRunning
                    && createdActivity != null
                    && createdActivity.isInState(LauncherState.OVERVIEW))
            || activityInterface.isDragStateOrAnimatingToOverview
        ) {
            recentsView = activityInterface.getRecentsView<RecentsView<*, *>?>() as? OplusRecentsViewImpl<*, *>
        } else {
            recentsView = activityInterface.getVisibleRecentsView<RecentsView<*, *>?>() as? OplusRecentsViewImpl<*, *>
        }

        LogUtils.i(
            "", TAG, ("executeCommand(), " + print(info) + ", recents null ? "
                    + (recentsView == null))
        )
        // Clears the remembered quick-switch-with-menu task id for each command that reaches this
        // point with a recents view.
        recentsView?.lastQuickSwitchWithMenuTaskId = -1

        // With no recents view, hide is finished, next-focus opens overview and focuses later, and
        // type 5 starts the home intent. A toggle is finished if launchTaskOnToggle handled it.
        // Show, and a toggle it did not handle, fall through to open recents.
        if (recentsView == null) {
            if (info.type == 3) {
                Trace.traceEnd(Trace.TRACE_TAG_VIEW)
                return true
            } else if (info.type == 2) {
                scheduleShowRecentsNextFocus(
                    mService,
                    mOverviewComponentObserver.getActivityInterface(),
                    true
                )
                Trace.traceEnd(Trace.TRACE_TAG_VIEW)
                return true
            } else if (info.type == 5) {
                mService.startActivity(mOverviewComponentObserver.getHomeIntent())
                Trace.traceEnd(Trace.TRACE_TAG_VIEW)
                return true
            } else if (info.type == 4
                && launchTaskOnToggle(null, info)
            ) {
                Trace.traceEnd(Trace.TRACE_TAG_VIEW)
                return true
            }
        } else if (info.type == 1) {
            // With a recents view already present, show has nothing more to do.
            Trace.traceEnd(Trace.TRACE_TAG_VIEW)
            return true
        } else if (info.type == 2
            || info.type == 3
        ) {
            // Next-focus and hide launch the focused task, or the next task when none is focused.
            Trace.traceEnd(Trace.TRACE_TAG_VIEW)
            return launchTask(recentsView, info)
        } else if (info.type == 4) {
            Trace.traceEnd(Trace.TRACE_TAG_VIEW)
            return launchTaskOnToggle(recentsView, info)
        } else if (info.type == 5) {
            // Type 5 with a recents view goes home through it.
            recentsView.startHome()
            Trace.traceEnd(Trace.TRACE_TAG_VIEW)
            return true
        }

        // Toggles measure their gap from the shared RecentsCommandHelper.lastToggleTime and then
        // update both copies. Other types measure from this helper's own copy. A toggle at 5000
        // after one at 4700 gives a gap of 300.
        val lastToggleDelta: Long
        if (info.type == 4) {
            lastToggleDelta = info.createTime - RecentsCommandHelper.lastToggleTime
            lastToggleTime = info.createTime
            RecentsCommandHelper.lastToggleTime = lastToggleTime
        } else {
            lastToggleDelta = info.createTime - lastToggleTime
        }

        // Without the multi-tap menu, a command arriving too soon is skipped. scheduleNextTask is
        // called here directly, and the result is false.
        if ((!AppFeatureUtils.isSupportMultiTapMenu()
                    && handleCommand(activityInterface, lastToggleDelta))
        ) {
            scheduleNextTask(info)
            Trace.traceEnd(Trace.TRACE_TAG_VIEW)
            return false
        }

        // Counts as closing when the animation controller is in CLOSE, or when a multi-close
        // animation was seen as the command was added.
        val animController: com.oplus.quickstep.utils.DefaultAnimationController = OplusAnimManager.getAnimController()
        val closeStatus: Boolean =
            (animController.animState === AnimationController.AnimationState.CLOSE)
                    || isMultiCloseAnim
        val isRecentsAnimationRunning: Boolean = mTaskAnimationManager.isRecentsAnimationRunning
        val stfActivity: StatefulActivity<*>? = activityInterface.getCreatedActivity()
        val launchActivity: com.android.launcher.Launcher?
        launchActivity = stfActivity as? com.android.launcher.Launcher

        // The launcher's app-launch runner exposes the animator set and the animating view of a
        // remote launch animation, if there is one.
        val runner: LauncherAnimationRunner.RemoteAnimationFactory? = (if (launchActivity
            != null
        ) launchActivity.appTransitionManager?.appLaunchRunner else null)

        val supportMultiTapMenu: Boolean = AppFeatureUtils.isSupportMultiTapMenu()
        val animSet: MultiAnimatorSet? = runner?.animSet
        LogUtils.d(
            TAG, "executeCommand isSupportMultiTapMenu=" + supportMultiTapMenu
                    + ", cmd.type=" + info.type
                    + ", animSet=" + animSet
                    + ", isRunning=" + runner?.animSet?.isRunning
                    + ", animatingView=" + runner?.animatingView
        )

        val runnerAnimSet: MultiAnimatorSet? = runner?.animSet
        // A toggle during a running remote launch animation of a TaskView ends that animation
        // early. The end listener re-runs this command, and false is returned because that
        // listener advances the queue.
        if (AppFeatureUtils.isSupportMultiTapMenu()
            && info.type == 4
            && runner != null
            && runnerAnimSet != null
            && runnerAnimSet.isRunning
            && runner.animatingView is TaskView
        ) {
            LogUtils.i(
                TAG, "TaskView remote anim running, finish it, will re-execute cur CMD..."
            )
            val animSetToEnd: MultiAnimatorSet? = runner.animSet
            if (animSetToEnd != null) {
                animSetToEnd.addListener(object : NullableAnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        // Re-execute cur CMD after the remote anim ends.
                        if (executeCommand<StatefulActivity<*>>(info)) {
                            scheduleNextTask(info)
                        }
                    }
                })
                animSetToEnd.end(15)
            }
            return false
        }

        // A toggle never starts a second recents animation while the app is not closing. If one is
        // running, the toggle is deferred until it finishes. If one is only pending, the toggle is
        // dropped as finished.
        if (AppFeatureUtils.isSupportMultiTapMenu()
            && info.type == 4
        ) {
            if (!closeStatus
                && (isRecentsAnimationRunning || OplusBaseTaskAnimationManager.isRecentsAnimPendingRunning())
            ) {
                LogUtils.i(
                    TAG, "recents animation already running or pending running, so "
                            + "don't start recents animation again"
                )

                // if recents animation is running, defer not consumed command to run later after
                // running animation completion, and currently executing command will consumed.
                if (isRecentsAnimationRunning) {
                    // defer command
                    deferExecuteCommand(
                        true,  /* isRecentsAnimationRunning */
                        false,  /* isLaunchTask*/
                        info
                    )
                    Trace.traceEnd(Trace.TRACE_TAG_VIEW)
                    return false
                }
                // If recents animation is pending running, current command will consumed.
                Trace.traceEnd(Trace.TRACE_TAG_VIEW)
                return true
            }
        }
        val launcher: OplusBaseActivity? = activityInterface.getCreatedActivity()
        // An activity leaving the minimized state gets no recents animation, and the command
        // counts as finished.
        if (launcher != null && launcher.isInExitingMinimized()) {
            LogUtils.i(
                TAG, "activity is in exiting minimized state, so don't start recents animation"
            )
            return true
        }

        /* 是否刚点击过后台任务 */
        val currentTimeMillis = System.currentTimeMillis()
        // This task-click window is 100 ms, tighter than the MAX_DELAY_TIME window in
        // launchTaskOnToggle. Math.abs counts a backwards clock step as recent.
        val isTaskClickInInterval: Boolean =
            Math.abs(currentTimeMillis - RecentsViewAnimUtil.clickTaskTime) < 100
        val clickSearchTimeGap = System.currentTimeMillis() - RecentsViewAnimUtil.clickSearchAppTime
        /* 是否搜索启动了打开应用 */
        val searchActivity: BaseActivity? = activityInterface.getCreatedActivity()
        // A search launch counts within MAX_DELAY_TIME when the activity is paused or search box
        // integration is supported. Such a launch exempts the command from the app-start check
        // below.
        val isSearchInInterval: Boolean =
            (Math.abs(clickSearchTimeGap) < AnimationSeqHelper.MAX_DELAY_TIME)
                    && ((searchActivity != null) && searchActivity.isPaused
                    || AppFeatureUtils.isSupportSearchBoxIntegration())
        // Drops the command while the previous launch animation may not be ready. That covers an
        // app start within MAX_DELAY_TIME not caused by search, and a task launch under 300 ms
        // that followed a task click under 100 ms.
        if (AppFeatureUtils.isSupportMultiTapMenu()) {
            // 上一个启动动画尚未就绪时不响应
            if (((AnimSeqTimeStamp.getTimeGapToLastStartAppTime()
                        ) < AnimationSeqHelper.MAX_DELAY_TIME && !isSearchInInterval)
                || ((AnimSeqTimeStamp.getTimeGapToLastLaunchTaskTime()
                        < 300) && (isTaskClickInInterval))
            ) {
                LogUtils.i(
                    TAG, "not need respond menu key CAUSE pre-anim not ready!:"
                )
                Trace.traceEnd(Trace.TRACE_TAG_VIEW)
                return true
            }
        }
        // With no recents view, a click-launched window animation that began under 100 ms ago also
        // blocks the command, unless a recents animation is already running. With no panel the
        // start time is 0, so the gap is large.
        if (recentsView == null && AppFeatureUtils.isSupportMultiTapMenu()) {
            val activity: BaseDraggingActivity? = activityInterface.getCreatedActivity()
            val oplusRecentsViewImpl: OplusRecentsViewImpl<*, *>?
            oplusRecentsViewImpl = activity?.getOverviewPanel<RecentsView<*, *>>() as OplusRecentsViewImpl<*, *>?
            val startMoveWindowToFullScreenTime: Long =
                (if (oplusRecentsViewImpl != null) oplusRecentsViewImpl.getClickTaskLaunchWindowAnimationStartTime() else 0L)

            val secondLaunchEffect = Math.abs(
                System.currentTimeMillis() - startMoveWindowToFullScreenTime
            ) < 100
            if (secondLaunchEffect && !isRecentsAnimationRunning) {
                LogUtils.i(
                    TAG, "not respond menu key CAUSE launch animation just started"
                )
                Trace.traceEnd(Trace.TRACE_TAG_VIEW)
                return true
            }
        }

        // A visible launcher can switch to recents directly, with resetBeforeOverviewToggleExecute
        // passed in as a callback. On completion, next-focus commands focus the next task and the
        // queue advances, so a successful switch returns false here.
        if (activityInterface is LauncherActivityInterface) {
            if (deferCommandIfInToNormalTransition(
                    activityInterface, isMultiCloseAnim, info
                )
            ) {
                Trace.traceEnd(Trace.TRACE_TAG_VIEW)
                return false
            }
            val switchToRecents: Boolean = activityInterface.oplusSwitchToRecentsIfVisible(
                { resetBeforeOverviewToggleExecute(activityInterface) },
                isMultiCloseAnim,
                {
                    focusNextTaskIfNeeded(info)
                    scheduleNextTask(info)
                })
            if (switchToRecents) {
                Trace.traceEnd(Trace.TRACE_TAG_VIEW)
                return false
            }
        } else {
            // Other activity interfaces are reset up front, then use the plain
            // switchToRecentsIfVisible with the same completion work.
            resetBeforeOverviewToggleExecute(activityInterface)
            if (activityInterface.switchToRecentsIfVisible {
                    focusNextTaskIfNeeded(info)
                    scheduleNextTask(info)
                }
            ) {
                Trace.traceEnd(Trace.TRACE_TAG_VIEW)
                return false
            }
        }

        // Main flow: reset transitions, cancel any pull-down, and begin jank tracking on the
        // activity's root view.
        resetBeforeOverviewToggleExecute(activityInterface)
        // 取消下拉动画
        resetPullDownAnimationIfNeed(activityInterface)
        val gsAppRoot: StatefulActivity<*>? = activityInterface.getCreatedActivity()
        if (gsAppRoot != null) {
            InteractionJankMonitorWrapper.begin(gsAppRoot.rootView, 11)
        }

        // 响应toggle的主流程
        val gestureState: GestureState
        // 来自手势的命令或手势导航模式下使用 OplusGestureState, 其余情况使用普通 GestureState
        if (((mService != null)
                    && ((info is OplusCommandInfo && info.fromGesture)
                            || DisplayController.getNavigationMode(
                        mService
                    ).hasGestures))
        ) {
            // Commands from gestures, or any navigation mode with gestures, use an
            // OplusGestureState forced to recents. overviewToggleRecentsRunning is set on it only
            // when gestures are on and the mode is not NO_BUTTON.
            val oplusGestureState: OplusGestureState =
                mService.createOplusGestureState(GestureState.DEFAULT_STATE)
            gestureState = oplusGestureState
            oplusGestureState.forceToRecents = true
            if ((DisplayController.getNavigationMode(mService).hasGestures
                        && (DisplayController.getNavigationMode(mService)
                        !== DisplayController.NavigationMode.NO_BUTTON))
            ) {
                gestureState.overviewToggleRecentsRunning = true
            }
        } else {
            // Other commands use a plain GestureState whose client animation proxy is the
            // integration manager's blocking proxy.
            gestureState = mService.createGestureState(GestureState.DEFAULT_STATE)
            gestureState.clientAnimProxy = IntegrationRemoteAnimManager.INSTANCE.get().blockAnimClientProxy
            gestureState.overviewToggleRecentsRunning = true
        }
        // The new handler is kept in interactionHandler, so a later toggle can ask it to
        // quick-switch.
        val swipeUpHandler: AbsSwipeUpHandler<*, *, *>? = mService.getSwipeUpHandlerFactory()
            .newHandler(gestureState, info.createTime)
        interactionHandler = swipeUpHandler

        if (swipeUpHandler != null) {
            // Tasks are reloaded only when a fresh recents animation will be started, not when a
            // running one is continued.
            if ((gsAppRoot != null) && !mTaskAnimationManager.isRecentsAnimationRunning) {
                // Force reload tasks
                RecentsModel.INSTANCE.get(gsAppRoot).forceReloadedTasks()
            }
            // When the gesture ends, onTransitionComplete releases the handler and advances the
            // queue.
            swipeUpHandler.setGestureEndCallback { onTransitionComplete(info, swipeUpHandler) }
            // A copy of the handler's launch intent, so the trace-id extra added below stays off
            // the handler's own intent.
            val intent: Intent = Intent(swipeUpHandler.getLaunchIntent())
            (swipeUpHandler as? OplusBaseSwipeUpHandler<*, *, *>)?.onClientProxySettled()
            swipeUpHandler.initWhenReady()
            // Finishes the synthetic gesture once the recents animation starts, with zero velocity
            // and empty points. Depending on features, the finish waits for the handler's load
            // plan. The listener then removes itself from the command. On cancel it cancels the
            // gesture and drops the interaction handler.
            val listener: RecentsAnimationCallbacks.RecentsAnimationListener =
                object : RecentsAnimationCallbacks.RecentsAnimationListener {
                    override fun onRecentsAnimationStart(
                        controller: RecentsAnimationController,
                        targets: RecentsAnimationTargets
                    ) {
                        LogUtils.i(TAG, "onRecentsAnimationStart()")

                        val run = Runnable {
                            Trace.traceBegin(
                                Trace.TRACE_TAG_VIEW,
                                "OplusOverviewCommandHelperImpl#onGestureEndRunnable"
                            )
                            swipeUpHandler.onGestureEnded(0f, PointF(), PointF())
                            if (AppFeatureUtils.isSupportMultiTapMenu()) {
                                // Only with the multi-tap menu does the command advance here, in
                                // addition to the gesture end callback.
                                scheduleNextTask(info)
                            }
                            Trace.traceEnd(Trace.TRACE_TAG_VIEW)
                        }

                        if ((AppFeatureUtils.isSupportAutoFocusToNextPageInOverviewState()
                                    && swipeUpHandler is OplusBaseSwipeUpHandler)
                        ) {
                            val swipeHandler: OplusBaseSwipeUpHandler<*, *, *> = swipeUpHandler
                            swipeHandler.runOnceOnNonPendingApplyLoadPlan(run)
                        } else if (AppFeatureUtils.isSupportMultiTapMenu()) {
                            if (swipeUpHandler is OplusBaseSwipeUpHandler) {
                                swipeUpHandler.runOnceOnApplyLoadPlanExecute(run)
                            } else {
                                run.run()
                            }
                        } else {
                            run.run()
                        }
                        info.removeListener(this)
                    }

                    override fun onRecentsAnimationCanceled(thumbnailDatas: HashMap<Int, ThumbnailData>) {
                        swipeUpHandler.onGestureCancelled()
                        info.removeListener(this)
                        setInteractionHandler(null)
                    }
                }
            // A running recents animation is continued with this gesture state, and both the
            // handler and the listener are attached to its callbacks. Otherwise a new one is
            // started with the intent. Before that start, the stack layout flag and the go-recents
            // flag are set and any pending state reset is cancelled.
            if (mTaskAnimationManager.isRecentsAnimationRunning) {
                val callbacks: RecentsAnimationCallbacks? =
                    mTaskAnimationManager.continueRecentsAnimation(gestureState)
                info.mActiveCallbacks = callbacks
                callbacks?.addListener(interactionHandler)
                mTaskAnimationManager.notifyRecentsAnimationState(interactionHandler)
                swipeUpHandler.onGestureStarted(true, false)
                info.mActiveCallbacks?.addListener(listener)
                mTaskAnimationManager.notifyRecentsAnimationState(listener)
            } else {
                intent.putExtra(
                    "INTENT_EXTRA_LOG_TRACE_ID",
                    gestureState.gestureId
                )

                // Set the stack layout flag.
                TaskStackLayoutAlgorithm.setIsTransToStackLayout(
                    CommonSettingsValueProxy.isStackLayout()
                )
                RecentsViewAnimUtil.isInGoRecentsAnim = true
                TaskViewUtils.cancelPendingStateReset()
                info.mActiveCallbacks = mTaskAnimationManager.startRecentsAnimation(
                    gestureState, intent, swipeUpHandler
                )
                swipeUpHandler.onGestureStarted(false, false)
                info.mActiveCallbacks?.addListener(listener)
            }
        }

        // The async section is closed in onTransitionComplete. False is returned because that
        // callback advances the queue.
        Trace.beginAsyncSection("Transition:toOverview", 0)
        Trace.traceEnd(Trace.TRACE_TAG_VIEW)
        return false
    }

    /**
     * Defers a command while a task view in the recents container is being removed or dragged,
     * using the touch controller's current animation. A removal is finished early, and its end
     * action re-runs the command. A drag is cancelled, its cancel and end are dispatched, the drag
     * flag is cleared and the command re-runs immediately. Returns false when the parent is not a
     * RecentContainerView, there is no touch controller or animation, or nothing is moving.
     */
    private fun deferCommandIfTaskViewRemoving(
        rv: RecentsView<*, *>?,
        info: CommandInfo
    ): Boolean {
        val parent: ViewParent?
        parent = rv?.parent
        if (parent !is RecentContainerView) {
            return false
        }
        val rvContainer: RecentContainerView = parent
        val taskViewTouchController: TaskViewTouchController<*>? =
            rvContainer.getTaskViewTouchController()
        if (taskViewTouchController == null) {
            return false
        }
        val taskBeingDragged: TaskView? = taskViewTouchController.mTaskBeingDragged
        var isTaskViewDragging: Boolean = false
        if (taskBeingDragged is OplusTaskViewImpl) {
            isTaskViewDragging = taskBeingDragged.isTaskViewDragging
        }
        if (RecentsViewAnimUtil.removingTaskView || isTaskViewDragging) {
            val currentAnim: AnimatorPlaybackController? = taskViewTouchController.mCurrentAnimation
            if (currentAnim == null) {
                return false
            }
            // 在 TaskView 移除动画结束后再执行挂起的命令
            currentAnim.setEndAction {
                LogUtils.d(TAG, "task view remove anim end")
                RecentsViewAnimUtil.removingTaskView = false
                RecentsViewAnimUtil.launchingTaskFromClearAllButton = false
                RecentsViewAnimUtil.clickRecentsButtonWhenRemovingTask = false
                if (executeCommand<StatefulActivity<*>>(info)) {
                    scheduleNextTask(info)
                }
            }
            LogUtils.d(
                TAG, ("deferCommandIfTaskViewRemoving, removingTaskView:"
                        + RecentsViewAnimUtil.removingTaskView + ", isTaskViewDragging:" + isTaskViewDragging)
            )
            // Raised before the animation is ended or cancelled; the end action lowers it together
            // with the other removal flags.
            RecentsViewAnimUtil.clickRecentsButtonWhenRemovingTask = true
            if (RecentsViewAnimUtil.removingTaskView) {
                val player: ValueAnimator? = currentAnim.getAnimationPlayer()
                player?.end()
            } else { // isTaskViewDragging
                val player: ValueAnimator? = currentAnim.getAnimationPlayer()
                player?.cancel()
                currentAnim.dispatchOnCancel().dispatchOnEnd()
                (taskBeingDragged as? OplusTaskViewImpl)?.setTaskViewIsDragging(false)
                if (executeCommand<StatefulActivity<*>>(info)
                ) {
                    scheduleNextTask(info)
                }
            }
            return true
        }
        return false
    }

    /**
     * Works only with interrupting spring animations and a running recents animation. It launches
     * the next task from the recents view even if that view is not visible, and returns
     * launchTask's result. Every other case returns false.
     */
    private fun launchTaskWhenRecentsAnimationRunning(info: CommandInfo): Boolean {
        if (!AppFeatureUtils.enableTaskViewInterruptSpringAnim()) {
            return false
        }
        val mgr: TaskAnimationManager? = this.mTaskAnimationManager
        if (mgr != null && mgr.isRecentsAnimationRunning) {
            val recentsView: OplusRecentsViewImpl<*, *>? = mOverviewComponentObserver.getActivityInterface()
                .getRecentsView<RecentsView<*, *>?>() as OplusRecentsViewImpl<*, *>?
            return launchTask<OplusRecentsViewImpl<*, *>, TaskView?>(
                recentsView, getNextTask(recentsView), info
            )
        }
        return false
    }

    /**
     * Does nothing unless a recents animation is running. A launch request first tries to launch
     * at once. If that fails, it waits for a task-state transition that finishes in recents. Other
     * requests wait for the recents controller's pending-finish callback. Either wait re-runs the
     * command and advances the queue on a true result. With no controller, no callback is added.
     */
    private fun deferExecuteCommand(
        isRecentsAnimationRunning: Boolean,
        isLaunchTask: Boolean,
        info: CommandInfo
    ) {
        LogUtils.i(
            TAG, ("deferExecuteCommand(" + isRecentsAnimationRunning + "," + isLaunchTask
                    + ")")
        )
        if (!isRecentsAnimationRunning) {
            return
        }
        if (isLaunchTask && launchTaskWhenRecentsAnimationRunning(info)) {
            LogUtils.i(TAG, "launch task when recents animation running")
            scheduleNextTask(info)
            return
        }
        // 启动任务时, 等待任务状态切换完成后重新执行命令
        if (isLaunchTask) {
            // The listener is global, so it removes itself on the first transition that finishes
            // in recents. Transitions ending elsewhere are ignored, and it keeps waiting.
            TaskStateHelper.addGlobalTaskStateChangeListener(object : TaskStateHelper.TaskStateChangeListener {
                override fun onTransitionFinish(isRecent: Boolean) {
                    if (!isRecent) {
                        return
                    }
                    LogUtils.i(TAG, "re-execute cmd to launch new task")
                    TaskStateHelper.removeGlobalTaskStateChangeListener(this)
                    RecentsViewAnimUtil.clickRecentTime = System.currentTimeMillis()
                    if (executeCommand<StatefulActivity<*>>(info)) {
                        scheduleNextTask(info)
                    }
                }
            })
        } else {
            mTaskAnimationManager.getController()?.addPendingFinishCallback {
                LogUtils.i(TAG, "re-execute cmd to start recents animation")
                if (executeCommand<StatefulActivity<*>>(info)) {
                    scheduleNextTask(info)
                }
            }
        }
    }

    /**
     * Carries fromGesture, which executeCommand reads to choose an OplusGestureState.
     */
    class OplusCommandInfo(type: Int, fromGesture: Boolean) :
        OverviewCommandHelper.CommandInfo(type) {
        var fromGesture: Boolean

        init {
            this.fromGesture = fromGesture
        }
    }

    /**
     * Only next-focus commands, type 2, hand focus to the recents view after a transition.
     */
    private fun focusNextTaskIfNeeded(cmdInfo: CommandInfo) {
        if (cmdInfo.type == 2) {
            doRecentsViewShowNextFocusInner()
        }
    }

    /**
     * Called as the swipe-up handler's gesture end callback. It detaches the handler from the
     * command and closes the async trace section opened in executeCommand. It then clears
     * interactionHandler, applies next-focus and advances the queue.
     */
    override fun onTransitionComplete(
        cmdInfo: CommandInfo,
        swipeUpHandler: AbsSwipeUpHandler<out StatefulActivity<out BaseState<*>>, out RecentsView<*, *>, *>?
    ) {
        cmdInfo.removeListener(swipeUpHandler)
        Trace.endAsyncSection("Transition:toOverview", 0)

        interactionHandler = null

        focusNextTaskIfNeeded(cmdInfo)

        scheduleNextTask(cmdInfo)
    }

    /**
     * 检查第一条命令是否处理超时，
     * 超时后调度处理后面的命令
     */
    fun checkFirstCmdTimeout() {
        // Advances past the head command when it is more than 500 ms old on elapsedRealtime, for
        // example one created 600 ms ago; a younger or absent head is left alone. addCommand(type)
        // calls this when more than three commands are pending.
        if (!mPendingCommands.isEmpty()) {
            val info: CommandInfo = mPendingCommands[0]
            if (SystemClock.elapsedRealtime() - info.createTime
                > EXECUTE_COMMAND_INTERVAL
            ) {
                LogUtils.d(
                    "", TAG, ("cmd = " + info.type
                            + " execute timeout, schedule next task.")
                )
                scheduleNextTask(info)
            }
        }
    }
}
