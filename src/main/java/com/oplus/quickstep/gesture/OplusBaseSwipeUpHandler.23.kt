package com.oplus.quickstep.gesture

import android.animation.ValueAnimator
import android.graphics.Matrix
import android.graphics.Rect
import android.os.Looper
import android.view.RemoteAnimationTarget
import android.view.SurfaceControl
import android.window.IRemoteTransitionFinishedCallback
import com.android.common.util.DebugLogUtils
import com.android.launcher.layout.ShowDragGuideRunnable
import com.android.launcher3.LauncherState
import com.android.launcher3.QuickstepTransitionManager
import com.android.launcher3.Utilities
import com.android.launcher3.statemanager.BaseState
import com.android.launcher3.statemanager.StatefulActivity
import com.android.launcher3.taskbar.TaskbarStateUtils
import com.android.quickstep.AbsSwipeUpHandler
import com.android.quickstep.GestureState
import com.android.quickstep.RecentsAnimationController
import com.android.quickstep.interrupt.manager.SlideUpInterruptManager
import com.android.quickstep.util.animation.AnimationRecord
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.quickstep.views.RecentsView
import com.android.systemui.shared.system.RemoteAnimationTargetCompat
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.quickstep.common.settingsvalue.CommonSettingsValueProxy
import com.oplus.quickstep.memory.OplusSpecialListHelper
import com.oplus.quickstep.rapidreaction.utils.RapidReactionUtils
import com.oplus.quickstep.utils.AppSwipeToRecentContinuationHelper
import com.oplus.quickstep.utils.OplusAnimManager
import com.oplus.quickstep.utils.RecentsViewAnimUtil
import com.oplus.quickstep.utils.tilecardfirst.TileCardFirstGestureContext
import com.oplus.systemui.shared.system.RemoteAnimationUtil

abstract class OplusBaseSwipeUpHandler<T : StatefulActivity<S>, Q : RecentsView<out StatefulActivity<*>, out BaseState<*>>,
        S : BaseState<S>> : AbsSwipeUpHandler<T, Q, S>(),
    OplusRecentsViewImpl.OnApplyLoadPlanListener {

    private var closingTarget: RemoteAnimationTargetCompat? = null

    private var hasNotifyWindowDodge = false

    private var hasTaskViewOpeningAnim = false

    private var isDragging = false

    private var isScreenshotCapturedCompleted = false

    private var isToRecentsConnectToBreakOpen = false

    private var mAppTransitionManager: QuickstepTransitionManager? = null

    @JvmField
    var mBreakOpenAnimRecord: AnimationRecord? = null

    @Volatile
    private var mPendingFinishToRecentsWaitingScreenshot = false

    private var mToAssistantScreen = false

    private var triggerPanelSelectAnimation: ValueAnimator? = null

    val TAG: String = "OplusBaseSwipeUpHandler#${hashCode()}"

    fun isAppStartFromAssistantScreen(targets: Array<RemoteAnimationTargetCompat>): Boolean {
        // A simulated up slide must not return true just because mToAssistantScreen is set; only a
        // direct match in the targets counts for it.
        val simulateUpSLide = (mGestureState as? OplusGestureState)?.isSimulateUpSlide == true
        if (!RemoteAnimationUtil.isBackToAssistantSupported()) {
            return false
        }
        var isAssistantApp = false
        if ((mActivity as? com.android.launcher.Launcher)?.isAssistScreenConnected == true) {
            // 当前要跳转的App正是助手已起际跳转的App
            val baseIntent = mGestureState.runningTask?.topTask?.baseIntent
            val packageName = baseIntent?.component?.packageName ?: baseIntent?.`package`
            // True when a non-closing target was started from the assistant screen and its launch
            // package matches the running task's package (component package first, else the intent
            // package).
            if (targets.any { target ->
                    target.mode != RemoteAnimationTarget.MODE_CLOSING
                            && target.startFromAssistScreen && packageName == target.launchPkg
                }) {
                return true
            }
            if (!simulateUpSLide) {
                isAssistantApp = mToAssistantScreen
            }
        }
        return isAssistantApp
    }

    fun isBreakOpenSpringBlockingTaskViewSimulatorApply(): Boolean {
        // With no break-open record there is nothing to block, so the simulator may apply.
        val breakOpenAnimRecord = mBreakOpenAnimRecord ?: return false

        return SlideUpInterruptManager.getInterruptHelper()
            .isBreakOpenSpringBlockingTvsApply(
                TileCardFirstGestureContext.from(this),
                breakOpenAnimRecord
            )
    }

    fun isCurrentTaskFinished(): Boolean {
        return mStateCallback.hasStates(STATE_CURRENT_TASK_FINISHED)
    }

    var isFirstMenuKeyQuickSwitch = false

    fun isGoingToNewTaskOrLastTask(): Boolean {
        return (mGestureState.endTarget == GestureState.GestureEndTarget.NEW_TASK)
                || (mGestureState.endTarget == GestureState.GestureEndTarget.LAST_TASK)
    }

    fun isHiddenAppOnSwipeUp(runningTaskId: Int?): Boolean {
        // Passes false and the running task id to the two-argument check and negates its result.
        return !isNotHiddenAppOnSwipeUp(false, runningTaskId)
    }

    fun isInAppToRecentsDraggingState(): Boolean {
        // True only between gesture start and gesture completion; a null callback gives false.
        return mStateCallback?.hasStates(STATE_GESTURE_STARTED) == true &&
                mStateCallback?.hasStates(STATE_GESTURE_COMPLETED) == false
    }

    var isInterceptByQuickSwitchInButtonNavMode = false

    /**
     * Resets the interrupted task leash and finishes the recents animation back to the app.
     */
    override fun isInterruptByLauncherBack(
        rc: RecentsAnimationController?,
        finishedCallback: IRemoteTransitionFinishedCallback?
    ) {
        // Two transactions carry the break parameters: tmpTransaction is applied here to the
        // leash, while atomic is handed to the transition finish callback so the shell applies the
        // same state when the transition ends.
        val tmpTransaction = SurfaceControl.Transaction()
        val atomic = SurfaceControl.Transaction()
        val animBreak: RemoteAnimationTargetCompat.BreakParam? =
            OplusAnimManager.getAnimController().recentsAnimBreakParam
        // In multi-open mode the target comes from the merge helper's appeared task instead of
        // closingTarget, and the drag guide runnable is posted to the main thread first.
        val newData =
            (if (OplusAnimManager.getAnimController().isMultiOpen) {
                Executors.MAIN_EXECUTOR.execute(ShowDragGuideRunnable(this, 7))
                OplusAnimManager.multiAppAnimMergeHelper.onTaskAppearedTarget
            } else {
                closingTarget
            })
        LogUtils.d(
            TAG,
            "isInterruptByLauncherBack called, " +
                    "multi open: ${OplusAnimManager.getAnimController().isMultiOpen}, " +
                    "$newData-${newData?.taskLeash}-${newData?.mTaskLayerRestored}"
                    + ", ${animBreak}, $rc"
        )
        newData?.let {
            animBreak?.applyToTaskLeashForBreak(newData.taskLeash, tmpTransaction)
            animBreak?.applyToTaskLeashForBreak(newData.taskLeash, atomic)
            animBreak?.remoteFinish = true
            animBreak?.needForBidUpdate = true
            // Resets the leash to identity: unit scale, no translation, an empty crop rect
            // (Rect(0, 0, -1, -1)), no corner radius and full alpha, so the app window shows
            // untransformed after the interrupted animation.
            newData.leash?.let { s ->
                tmpTransaction.apply {
                    Matrix().apply {
                        val values = FloatArray(9)
                        setScale(1f, 1f)
                        postTranslate(0f, 0f)
                        setMatrix(s, this, values)
                        setWindowCrop(s, Rect(0, 0, -1, -1))
                        setCornerRadius(s, 0f)
                        setAlpha(s, 1f)
                    }
                }
            }
            tmpTransaction.apply()
        }

        // Runs even when there is no target, so the remote transition is always released.
        finishedCallback?.onTransitionFinished(null, atomic)

        rc?.let {
            // Stays -1 when the controller has no running task info; keepTaskId then receives -1.
            var taskId = -1
            OplusAnimManager.getAnimController().runningTaskInfo?.let { taskInfo ->
                taskId = taskInfo.taskId
                OplusAnimManager.getAnimController().removeTasksInRecents(taskId, rc)
            }
            val executor = Executors.MAIN_EXECUTOR
            // keepTaskId must be set just before finishAnimationToApp, both on the main thread;
            // off the main looper the pair is posted together so the order still holds.
            if (Looper.myLooper() == executor.looper) {
                OplusAnimManager.multiOpenPreStartHelper.keepTaskId = taskId
                rc.finishAnimationToApp()
            } else {
                Utilities.postAsyncCallback(executor.handler) {
                    OplusAnimManager.multiOpenPreStartHelper.keepTaskId = taskId
                    rc.finishAnimationToApp()
                }
            }
        }
    }

    var isLandscape = false

    override fun isLastAnimRecordTaskViewOpen(): Boolean {
        return hasTaskViewOpeningAnim
    }

    var isLastTaskViewOpenHideTarget = false

    fun isNextFloatWindowInTilingState(nextPageIndex: Int?): Boolean {
        var result = false
        nextPageIndex ?: return result
        mRecentsView?.getTaskViewAt(nextPageIndex)?.task?.let {
            // Needs both a floating-window task at that page and a window dodge that was already
            // notified.
            result = (RapidReactionUtils.isInFloatWindowState(it) && hasNotifyWindowDodge)
            if (LogUtils.isLoggableInfo()) {
                DebugLogUtils.logFlag("isNextFloatWindowInTilingState:", TAG, result)
            }
        }
        return result
    }

    fun isNotHiddenAppOnSwipeUp(): Boolean {
        return isNotHiddenAppOnSwipeUp(false)
    }

    fun isOpenAnimNotRunning(): Boolean {
        val record: AnimationRecord? =
            if (mAppTransitionManager?.recentAnimRecord?.animatorSet?.rectFSpringAnim?.isReverseToOpen == true) {
                LogUtils.d(
                    TAG,
                    "isOpenAnimNotRunning, use recents record due to reverse open"
                )
                mAppTransitionManager?.recentAnimRecord
            } else {
                LogUtils.d(TAG, "isOpenAnimNotRunning, use app open record")
                mAppTransitionManager?.appOpenAnimRecord
            }
        val openAnimRunning = record?.isRectFSpringAnimRunning == true
        val openingAnim = OplusAnimManager.getAnimController().isOpeningAnim
        LogUtils.d(
            TAG,
            "isOpenAnimNotRunning: running: $openAnimRunning, state: $openingAnim, anim record: ${record?.animationId}"
        )
        // Not running means neither the spring animation nor the controller's opening flag is
        // active.
        return !openAnimRunning && !openingAnim
    }

    fun isPanelOverridingCardOnlyVisibility(): Boolean {
        return RecentsViewAnimUtil.isInSelected() || triggerPanelSelectAnimation?.isRunning == true
    }

    val isPanelSelectionActive get() = RecentsViewAnimUtil.isInSelected()

    fun isPendingFinishToRecentsWaitingScreenshot(): Boolean {
        return mPendingFinishToRecentsWaitingScreenshot
    }

    fun isPostDrawCanceled(): Boolean {
        val rc = mTaskAnimationManager.controller
        LogUtils.i("", TAG, "isPostDrawCanceled:${isCanceled()}-$mRecentsAnimationController-$rc")
        // Also counts as canceled when a newer controller has replaced the one this handler holds;
        // both must be non-null and differ.
        return isCanceled() || rc != mRecentsAnimationController && rc != null && mRecentsAnimationController != null
    }

    fun isRecentContinuationScene(): Boolean {
        // Besides the continuation helper, stack layout with a live controller counts while a
        // screenshot was requested but not yet captured.
        return AppSwipeToRecentContinuationHelper.isAppSwipeToRecentContinuationRunning() ||
                ((CommonSettingsValueProxy.isStackLayout() && mRecentsAnimationController != null)
                        && (mStateCallback.hasStates(STATE_CAPTURE_SCREENSHOT) &&
                        !mStateCallback.hasStates(STATE_SCREENSHOT_CAPTURED)))
    }

    fun isRecentEndTarget(): Boolean {
        return mGestureState.endTarget == GestureState.GestureEndTarget.RECENTS
    }

    fun isScreenshotCapturedCompleted(): Boolean {
        return isScreenshotCapturedCompleted
    }

    fun isSpeechAssistantNoTarget(): Boolean {
        val closingAppTarget =
            mRecentsAnimationTargets?.let { targets ->
                targets.findTask(mGestureState.runningTaskId)
                    ?: getClosingAppTarget(targets.unfilteredApps)
            }
        val closingAppTargetTaskInfo = closingAppTarget?.taskInfo
        // True when the closing package is a supported translucent one and no workspace view
        // matches its launch cookies; a null task info is checked with an empty cookie list.
        return (OplusSpecialListHelper.getInstance()
            .isSupportTranslucentPkg(
                mClosingPkg,
                mClosingTopActivityComponent
            )
                && findWorkspaceView(
            if (closingAppTargetTaskInfo != null) closingAppTargetTaskInfo.launchCookies else arrayListOf(),
            mRecentsView?.runningTaskView
        ) == null)
    }

    fun isSplitFloatPanelInteractionActive() = isPanelSelectionActive

    var isSwipeUpFromJustExitZoomTask = false

    fun isToRecentsConnectToBreakOpen(): Boolean {
        return isToRecentsConnectToBreakOpen
    }

    var isUpdatingThumbnail = false

    fun justWaitForScreenShot(): Boolean {
        // Only a recents end target with a requested but still uncaptured screenshot counts.
        return mGestureState.endTarget == GestureState.GestureEndTarget.RECENTS &&
                mStateCallback.hasStates(STATE_CAPTURE_SCREENSHOT) &&
                !mStateCallback.hasStates(STATE_SCREENSHOT_CAPTURED)
    }

    override fun linkRecentsViewScroll() {
        super.linkRecentsViewScroll()
        // The extra scroll handling needs the Oplus recents view; other views keep only the base
        // behaviour.
        if (mRecentsView !is OplusRecentsViewImpl<*, *>) return
        val oplusRecentsView = mRecentsView as OplusRecentsViewImpl<*, *>
        oplusRecentsView.disallowScrollByTouch(false)
        oplusRecentsView.forceUseRealScroll(false)
        // A null getCanSupportedRapidReaction() still adds the listener; only an explicit false or
        // a menu-key transition skips it.
        if (getCanSupportedRapidReaction() != false && !transitionFromMenuKey) {
            oplusRecentsView.setOnCurrentScrollChangeListener(
                object : OplusRecentsViewImpl.OnCurrentScrollChangeListener {
                    override fun onScrollChange() {
                        // While dragging, the touch path drives the window, so scroll changes are
                        // ignored to avoid double updates.
                        if (isDragging) {
                            return
                        }
                        if (moveWindowWithRecentsScroll()) {
                            updateFinalShift()
                        }
                    }
                })
            LogUtils.i("", TAG, "linkRecentsViewScroll: current scroll change listener added")
        } else {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(
                    "",
                    TAG,
                    "linkRecentsViewScroll: ignore add current scroll change listener, " +
                            "because the transitionFromMenuKey is $transitionFromMenuKey and " +
                            "the canSupportedRapidReaction is ${getCanSupportedRapidReaction()}"
                )
            }
        }
    }

    override fun maybeUpdateRecentsAttachedState(
        animate: Boolean,
        moveFocusedTask: Boolean
    ): Boolean {
        val maybeUpdateRecentsAttachedState =
            super.maybeUpdateRecentsAttachedState(animate, moveFocusedTask)
        val state = mActivity?.stateManager?.state
        val oplusGestureState = mGestureState as? OplusGestureState
        if (maybeUpdateRecentsAttachedState) {
            // The drag layer is hidden only when the base call reports a change and the state
            // shows overview UI; a likely new task uses the first flag set, a forced or toggled
            // recents the second.
            if (state is LauncherState && state.overviewUi) {
                if (mIsLikelyToStartNewTask) {
                    hideDragLayer(true, false)
                } else if (mGestureState.overviewToggleRecentsRunning ||
                    oplusGestureState?.getForceToRecents() == true
                ) {
                    hideDragLayer(false, false)
                }
            }
        }
        return maybeUpdateRecentsAttachedState
    }

    override fun moveWindowWithRecentsScroll(): Boolean {
        // Before the gesture starts there is no window to move, so the base class is not asked.
        if (!mStateCallback.hasStates(STATE_GESTURE_STARTED)) {
            return false
        }
        return super.moveWindowWithRecentsScroll()
    }

    fun notifyDragging(dragging: Boolean) {
        if (LogUtils.isLoggableVerbose()) {
            LogUtils.v("", TAG, "notifyDragging: $dragging")
        }
        // With a taskbar present isDragging is never updated, so scroll changes keep moving the
        // window.
        if (!TaskbarStateUtils.isTaskbarPresent()) {
            isDragging = dragging
        }
    }

}
