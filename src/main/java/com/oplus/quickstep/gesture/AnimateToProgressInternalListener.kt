/*
 * Listens to the window animation that ends a swipe-up gesture and drives the
 * OplusBaseSwipeUpHandler through its start, cancel, end and success callbacks. At start it begins
 * an async trace, prepares the recents view for the current end target (RECENTS, NEW_TASK or
 * LAST_TASK), and may pick a page to focus, stored in toNextPage. At end it checks the to-recents
 * animation record and the shared anim controller. If a chained animation is still pending, it
 * defers the finish by registering a callback that later calls onWindowAnimationEnd with the same
 * animation id. Cancel and a finishing end both reset the recents view's switch flags, and cancel
 * reuses toNextPage and the construction-time taskViewCount snapshot to decide on a page change.
 */
package com.oplus.quickstep.gesture

import android.animation.Animator
import com.android.common.util.AppFeatureUtils
import com.android.launcher.Launcher
import com.android.launcher3.anim.AnimationSuccessListener
import com.android.launcher3.card.BlurRequestTask
import com.android.launcher3.taskbar.TaskbarStateUtils
import com.android.launcher3.taskbar.TaskbarUtils
import com.android.quickstep.AppToOverviewAnimationProvider
import com.android.quickstep.GestureState
import com.android.quickstep.interrupt.manager.SlideUpInterruptManager
import com.android.quickstep.util.animation.CustomRectFSpringAnim
import com.android.quickstep.views.OplusGroupedTaskView
import com.android.quickstep.views.OplusRecentsViewImpl
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.basecommon.util.LauncherBooster
import com.oplus.quickstep.layout.grid.OplusGridRecentsConfig
import com.oplus.quickstep.memory.OplusSpecialListHelper
import com.oplus.quickstep.multiwindow.FlexibleWindowReflectManager
import com.oplus.quickstep.privacy.OplusPrivacyManager
import com.oplus.quickstep.utils.AppSwipeToRecentContinuationHelper
import com.oplus.quickstep.utils.OplusAnimManager
import com.oplus.quickstep.utils.RecentsViewAnimUtil
import com.oplus.quickstep.utils.TracePrintUtil

/**
 * One instance serves one window animation. The handler holds all shared gesture state, type
 * labels the async trace opened in onAnimationStart and closed in onAnimationEnd, and duration is
 * passed to focusToNextPageIfNeed. target is fixed at construction, so it can differ from the
 * gesture state's endTarget after onAnimationSuccess rewrites that.
 */
class AnimateToProgressInternalListener<T : com.android.launcher3.statemanager.StatefulActivity<S>, Q : com.android.quickstep.views.RecentsView<*, *>, S : com.android.launcher3.statemanager.BaseState<S>> (private val handler:OplusBaseSwipeUpHandler<T, Q, S>,
                                                  private val type: TracePrintUtil.Type,
                                                  private val duration: Long,
                                                  private val target: GestureState.GestureEndTarget?
) : AnimationSuccessListener() {

    /**
     * Child count of the recents view when the listener is built, or null if there was no view
     * then. onAnimationCancel switches pages only while the current count still matches, so a
     * stored page index is not applied after tasks were added or removed.
     */
    val taskViewCount: Int? = handler.mRecentsView?.childCount
    /**
     * -1 means no page was chosen. onAnimationStart fills it from focusToNextPageIfNeed,
     * onAnimationCancel applies it when it is 0 or more, and the window matrix adjustment uses it
     * as the target page.
     */
    var toNextPage: Int = -1
    /**
     * Stays true until the first onAnimationEnd that actually finishes. While true,
     * onAnimationStart on a low-performance CPU reports the from and to packages to the CPU
     * booster.
     */
    var isFirstSwipeToNewTask = true

    override fun onAnimationCancel(animation: Animator) {
        super.onAnimationCancel(animation)
        LogUtils.i(handler.TAG,"windowAnim onAnimationCancel")
        val activityInterface = handler.getActivityInterface()
        // Prefers the record from the activity's app transition manager and falls back to the
        // handler's own record when either the interface or that record is null.
        var pair = activityInterface?.appTransitionManager?.getToRecentsAnimRecord()
        pair = if (activityInterface != null && pair != null) {
            pair
        } else {
            handler.mToRecentsAnimRecord
        }
        val nextConnectRecord = pair?.nextConnectRecord
        // If another animation is chained after this record, it will finish the recents animation,
        // so cancel returns before touching gesture state, the page or the switch flags.
        if (nextConnectRecord != null) {
            LogUtils.i(
                "", handler.TAG,
                "Cannot finish recents now, delay it @ animationCancel, " +
                        "nextAnimRecord:$nextConnectRecord"
            )
            return
        }
        // The end-target state is marked finished only when a recents animation controller exists
        // and quick switch in button nav mode has not intercepted the gesture.
        if (handler.mRecentsAnimationController != null && !handler.isInterceptByQuickSwitchInButtonNavMode) {
            handler.mGestureState.setState(GestureState.STATE_END_TARGET_ANIMATION_FINISHED)
        }

        // The stored page is applied only when a page was chosen, no quick switch, continuation or
        // go-home task animation is in progress, and the task count is unchanged since
        // construction.
        if (toNextPage >= 0 && !handler.isInterceptByQuickSwitchInButtonNavMode
            && !AppSwipeToRecentContinuationHelper.isContinuationHandling
            && !RecentsViewAnimUtil.isRecentGoHomeTaskAnimRunning
            && this.taskViewCount == handler.mRecentsView?.childCount
        ) {
            val recentsViewImpl = handler.mRecentsView as? OplusRecentsViewImpl<*, *>
            val interruptAnimatorSetController = recentsViewImpl?.interruptAnimatorSetController
            // A running SWIPE_TO_RECENTS interrupt animation, or a Launcher whose state manager
            // reports back-home, suppresses the page switch. For an activity that is not a
            // Launcher, the switch goes ahead.
            val needSwitchPage = if (recentsViewImpl != null && interruptAnimatorSetController != null
                && interruptAnimatorSetController.isInterruptAnimationRunning(CustomRectFSpringAnim.AnimType.SWIPE_TO_RECENTS)
            ) {
                false
            } else {
                val launcher = handler.mActivity as? Launcher
                val stateManager = launcher?.getStateManager()
                val needSwitchPage = if (launcher != null && stateManager != null
                    && stateManager.isBackHome
                ) {
                    false
                } else {
                    true
                }
                needSwitchPage
            }
            if (needSwitchPage) {
                handler.getRecentsView()?.setCurrentPage(toNextPage)
            }
        }
        // This clears the same four flags as a finishing onAnimationEnd, so a cancelled animation
        // does not leave the recents view marked as switching.
        handler.getRecentsView()?.apply {
            setSwitchToTaskView(false)
            setSwitchToRecents(false)
            setSwitchToHome(false)
            setWindowAnimationRunning(false)
        }
    }

    companion object {
        /**
         * Marks the end-target animation as finished and reports the end of the recents animation.
         */
        @JvmStatic
        fun markAnimationFinished(handler: OplusBaseSwipeUpHandler<*, *, *>) {
            onAnimationEndLambda(handler)
        }

        /**
         * Static entry point for callers outside the listener. It forwards to
         * onAnimationStartLambda, which updates the transient taskbar through the stash controller
         * and hides the taskbar all-apps and file bag.
         */
        @JvmStatic
        fun hideTaskbarOnAnimationStart(handler: OplusBaseSwipeUpHandler<*, *, *>) {
            onAnimationStartLambda(handler)
        }

        private fun onAnimationEndLambda(handler: OplusBaseSwipeUpHandler<*, *, *>) {
            handler.mGestureState.setState(GestureState.STATE_END_TARGET_ANIMATION_FINISHED)
            // Sets the merge helper's end state to true, the counterpart of the false value set
            // when onAnimationEnd defers finishing.
            OplusAnimManager.getMultiAppAnimMergeHelper().setRecentsAnimEndState(true, "recents delay finish end.")
        }

        private fun onAnimationStartLambda(handler: OplusBaseSwipeUpHandler<*, *, *>) {
            TaskbarUtils.getTaskbarActivityContext()?.taskbarStashController?.updateAndAnimateTransientTaskbar(
                true
            )
            TaskbarUtils.hideTaskbarAllApps()
            TaskbarUtils.hideTaskbarFileBag(handler.mActivity)
        }
    }

    override fun onAnimationEnd(animation: Animator) {
        var pair = handler.getActivityInterface()?.appTransitionManager?.getToRecentsAnimRecord()
        pair = if (handler.getActivityInterface() != null && pair != null) {
            pair
        } else {
            handler.mToRecentsAnimRecord
        }
        // True when exactly one record follows and it is an OPEN_FROM_HOME animation. That chain
        // does not block finishing: record, then OPEN_FROM_HOME, then nothing gives
        // isConnectQueueNotNull false, while a further record after OPEN_FROM_HOME makes it true.
        val isToHome = (pair?.nextConnectRecord
            ?.animatorSet?.animType) == CustomRectFSpringAnim.AnimType.OPEN_FROM_HOME &&
                pair?.nextConnectRecord?.nextConnectRecord == null
        val isConnectQueueNotNull =  pair?.nextConnectRecord != null && !isToHome
        // Finish only when no connected animation is still pending
        if (!isConnectQueueNotNull && OplusAnimManager.getAnimController()
                .canFinishRecentsAnim(
                    pair?.animatorSet?.rectFSpringAnim,
                    getAnimationId()
                )
        ) {
            // With an animation id of -1 during a to-home animation, a still-running to-home
            // spring (with both features enabled) makes this return early. No finish callback is
            // registered, and the trace is not ended on this path.
            if ((getAnimationId() == -1) && handler.toHomeAnim) {
                val toHomeRecord = handler.mAppToHomeAnimRecord
                if (toHomeRecord != null && toHomeRecord.isRectFSpringAnimRunning
                    && AppFeatureUtils.isSupportMultiTapMenu() && AppFeatureUtils.enableRecentsViewSpringRectAnim()
                ) {
                    LogUtils.i("", handler.TAG, "Cannot finish recents now, invalidated animationId " +
                                "and toHome animation is running")
                    return
                }
            }
            // Turns off the window matrix adjustment that onAnimationStart may have turned on,
            // before the handler processes the end of the window animation.
            handler.mRemoteTargetHandles?.get(0)?.taskViewSimulator
                ?.setNeedAdjustWindowMatrix(false)
            handler.onWindowAnimationEnd(getAnimationId())

            handler.getRecentsView()?.apply {
                setSwitchToTaskView(false)
                setSwitchToRecents(false)
                setSwitchToHome(false)
                setWindowAnimationRunning(false)
            }

            // Later starts of this listener skip the CPU booster notification.
            isFirstSwipeToNewTask = false
            // Compares against the constructor's target, not the possibly rewritten endTarget in
            // the gesture state.
            if (target == GestureState.GestureEndTarget.NEW_TASK
                && handler.isInterceptByQuickSwitchInButtonNavMode
            ) {
                handler.isFirstSnapToNextTask = false
            }
        } else {
            LogUtils.i(
                "", handler.TAG,
                "Cannot finish recents now, delay it @ onAnimationEnd, " +
                        "nextAnimRecord:${pair?.nextConnectRecord}"
            )
            // Deferred path: the end state is recorded as false, and the callback captures the
            // current animation id so the later onWindowAnimationEnd uses the same id. The
            // superclass end handling, the newPageByQuickSwitch reset and the trace end are all
            // skipped here.
            OplusAnimManager.getMultiAppAnimMergeHelper().setRecentsAnimEndState(false, "recents delay finish.")
            OplusAnimManager.getAnimController()
                .setRecentsAnimFinishCallback(getAnimationId().let { id -> Runnable { handler.onWindowAnimationEnd(id) } })
            return
        }

        // The superclass end handling runs only on the finishing path.
        super.onAnimationEnd(animation)
        handler.newPageByQuickSwitch = -1
        TracePrintUtil.asyncTraceEnd(type)
    }

    override fun onAnimationStart(animator: Animator) {
        TracePrintUtil.asyncTraceBegin(type)
        handler.onWindowAnimationStart()
        // In the RECENTS branch the quick search box special case marks the first task view's task
        // list as not visible. This applies only when both the closing app and that task view
        // belong to the quick search box package.
        if (handler.mGestureState
                .endTarget == GestureState.GestureEndTarget.RECENTS
        ) {
            LogUtils.d("", handler.TAG, "quansou last")
            val runningTask = handler.mGestureState.runningTask
            if (runningTask != null) {
                val runningTaskPkg = runningTask.topTask?.topActivity?.packageName
            }
            if (OplusSpecialListHelper.getInstance()
                    .isQuickSearchBoxPkg(handler.mClosingPkg, handler.mClosingTopActivityComponent)) {
                val lastTaskView = handler.getRecentsView()?.getTaskViewAt(0)
                if (lastTaskView != null && OplusSpecialListHelper.getInstance().isQuickSearchBoxPkg(lastTaskView.task)) {
                    lastTaskView.onTaskListVisibilityChanged(false)
                }
            }
            // Marks the window animation as running and sets the launching task view id to -1.
            handler.getRecentsView()?.setWindowAnimationRunning(true)
            handler.getRecentsView()?.setLaunchingTaskViewId(-1)
        } else if (handler.mGestureState.endTarget == GestureState.GestureEndTarget.NEW_TASK) {
            FlexibleWindowReflectManager.notifyWmsLauncherStatusForPanorama(2, "endFlag", 5)
            val lastPageWhenSettlingNewTask = handler.mGestureState.lastPageWhenSettlingNewTask
            val curNextPage = handler.getRecentsView()?.mNextPage
            val currentPage = handler.getRecentsView()?.currentPage
            // A quick-switch page is still pending in button nav mode while the recents view has
            // no next page. It snaps to that page now and clears the value so it is not applied
            // twice.
            if (curNextPage == -1
                && handler.newPageByQuickSwitch != -1
                && handler.isInterceptByQuickSwitchInButtonNavMode
            ) {
                handler.snapToNewPage(handler.newPageByQuickSwitch)
                handler.resetPageScrollState()
                handler.newPageByQuickSwitch = -1
            }
            LogUtils.i(
                handler.TAG, "animateToProgressInternal windowAnim start. curNextPage:" +
                        "$curNextPage, lastPageWhenSettlingNewTask:$lastPageWhenSettlingNewTask," +
                        " currentPage:$currentPage" + "isFirstSwipeToNewTask:$isFirstSwipeToNewTask"
            )
            if (AppFeatureUtils.isLowPerformanceCPU() && isFirstSwipeToNewTask) {
                val fromPkg = handler.mGestureState?.runningTask?.topTask?.topActivity?.packageName
                val toPkg = handler.mRecentsView?.nextPageTaskView?.task?.topActivity?.packageName
                LauncherBooster.getCpu().notifyWhenSwipeToNewTask(fromPkg, toPkg, true)
            }
            // Posts the blur request only when a transient taskbar is present and the next page
            // differs from both the last settled page and the current page. For example, current
            // 0, next 1 and last -1 posts the request, but a later start toward page 1 finds last
            // equal to 1 and does not.
            if (curNextPage != -1 &&
                curNextPage != lastPageWhenSettlingNewTask && currentPage != curNextPage
            ) {
                if (TaskbarStateUtils.isTransientTaskbarPresent()) {
                    Executors.MAIN_EXECUTOR.post(BlurRequestTask(handler, 6))
                }
            }
            // Recorded so the next start of the same gesture can tell whether the target page
            // changed, and -1 is stored when there is no recents view.
            handler.mGestureState.lastPageWhenSettlingNewTask = curNextPage ?: -1
        } else if (handler.mGestureState.endTarget == GestureState.GestureEndTarget.LAST_TASK) {
            FlexibleWindowReflectManager.notifyWmsLauncherStatusForPanorama(2, "endFlag", 6)
        }

        SlideUpInterruptManager.interruptHelper.applyPendingFocusOpeningAnimFlag(handler)
        // Page focusing runs only when no quick-switch page is pending and the interrupt helper
        // allows it for this view and mode.
        if (handler.newPageByQuickSwitch == -1 &&
            SlideUpInterruptManager.interruptHelper.shouldRunFocusToNextPageOnSettled(
                handler.mRecentsView, handler.isInterceptByQuickSwitchInButtonNavMode, handler.isFirstSnapToNextTask)
        ) {
            // The page is computed once per listener. On a later start, a stored value of 1 is
            // reapplied directly, and other stored values change nothing.
            if (toNextPage == -1) {
                toNextPage = AppToOverviewAnimationProvider.focusToNextPageIfNeed(
                    !handler.transitionFromMenuKey,
                    handler.getRecentsView(), handler, duration,
                    handler.mRecentsView?.getRunningTaskView() == null)
                if (handler.mGestureState.endTarget == GestureState.GestureEndTarget.RECENTS) {
                    SlideUpInterruptManager.interruptHelper.clearPendingFocusAfterHandoff(handler.mRecentsView)
                }
            } else if (toNextPage == 1) {
                handler.getRecentsView()?.setCurrentPage(1)
            }
        }
        // True only when the closing app is hidden by the privacy manager and the recents view has
        // no task views. If the view is not an OplusRecentsViewImpl, the comparison with 0 is
        // false.
        val needHideLastTask = OplusPrivacyManager.getInstance().isHiddenPkg(
            handler.mClosingPkg, handler.mClosingAppUserId)
                && (handler.mRecentsView as? OplusRecentsViewImpl<*, *>)?.taskViewCount == 0
        if (OplusGridRecentsConfig.isEnable() && handler.mGestureState.endTarget == GestureState.GestureEndTarget.RECENTS) {
            // In grid recents, a not-hidden app with a visible running task view keeps its
            // surface. Otherwise the surface is hidden exactly when needHideLastTask holds.
            val needHideLastSurface = if (handler.isNotHiddenAppOnSwipeUp() && handler.getRecentsView()?.getRunningTaskView() != null) {
                false
            } else {
                needHideLastTask
            }
            if (needHideLastSurface) {
                handler.hideCurrentSurface()
            }
        }

        // One-shot adjustment, because the flag is cleared right after. The target page is
        // toNextPage if set, or else the current page with -1 mapped to 0. For example, toNextPage
        // -1 and current page 3 give 3, and no recents view gives 0.
        if (handler.isSetAdjustWindowMatrixAfterGestureEnd) {
            var fallbackTargetPageIndex = handler.mRecentsView?.currentPage ?: -1
            handler.mRemoteTargetHandles?.get(0)?.taskViewSimulator
                ?.setNeedAdjustWindowMatrix(
                    true, handler.mRecentsView as? OplusRecentsViewImpl<*, *>,
                    if (toNextPage != -1) toNextPage else fallbackTargetPageIndex.let { if (it == -1) 0 else it })
            handler.isSetAdjustWindowMatrixAfterGestureEnd = false
        }
        // Cleared at the end of every start, so a quick-switch page never carries over to the next
        // animation.
        handler.newPageByQuickSwitch = -1
    }

    override fun onAnimationSuccess(animator: Animator) {
        LogUtils.i(handler.TAG,"windowAnim onAnimationSuccess")
        // Without a recents animation controller nothing is done, not even marking the end-target
        // animation finished.
        if (handler.mRecentsAnimationController == null) {
            return
        }
        if ((handler.mRecentsView != null)) {
            val taskToLaunch: Int = handler.mRecentsView?.nextPage ?: -1
            // When a new task has started, its last appeared index stands in for the running task,
            // so the comparison below is against the task actually on screen.
            val runningTask = if (handler.hasStartedNewTask()) {
                handler.lastAppearedTaskIndex
            } else {
                handler.mRecentsView!!.getRunningTaskIndex()
            }
            val hasStartedNewTask = handler.hasStartedNewTask()
            val isEqualTask = (handler.mGestureState.lastStartedTaskId != -1
                    && handler.mGestureState.runningTaskId ==
                    handler.mGestureState.lastStartedTaskId)
            LogUtils.i(
                "", handler.TAG,
                "Recents windowAnim success end.taskToLaunch:${taskToLaunch}, " +
                        "runningTask=${runningTask},lastAppearedTaskIndex:" +
                        "${handler.lastAppearedTaskIndex},hasStartedNewTask:$hasStartedNewTask," +
                        " lastStart: ${handler.mGestureState.lastStartedTaskId}, " +
                        "runningTaskId: ${handler.mGestureState.runningTaskId}"
            )
            // A NEW_TASK gesture that lands on the running task, without a different new task
            // having started, is demoted to LAST_TASK. It then sends the same WMS notification as
            // the LAST_TASK start branch. For example, taskToLaunch 2, runningTask 2 and
            // hasStartedNewTask false give LAST_TASK.
            if (handler.mGestureState.endTarget == GestureState.GestureEndTarget.NEW_TASK
                && taskToLaunch == runningTask && (!hasStartedNewTask || isEqualTask)
            ) {
                handler.mGestureState.setEndTarget(GestureState.GestureEndTarget.LAST_TASK)
                FlexibleWindowReflectManager.notifyWmsLauncherStatusForPanorama(2, "endFlag", 6)
            } else if (handler.mGestureState.endTarget == GestureState.GestureEndTarget.LAST_TASK && hasStartedNewTask) {
                val runningTaskId = handler.mGestureState.runningTaskId
                if (handler.mRecentsView?.getTaskViewByTaskId(runningTaskId) is OplusGroupedTaskView) {
                    val groupedTaskView = handler.mRecentsView?.getTaskViewAt(taskToLaunch)
                    if (groupedTaskView is OplusGroupedTaskView) {
                        for (taskId in groupedTaskView.taskIds!!) {
                            if (runningTaskId == taskId) {
                                LogUtils.i("", handler.TAG, "we are not change the endTarget to NEW_TASK, because of runningTask ")
                            }
                        }
                    }
                }
            }
        }
        // Reached whenever a controller exists, whatever end-target correction happened above.
        handler.mGestureState.setState(GestureState.STATE_END_TARGET_ANIMATION_FINISHED)
    }
}
