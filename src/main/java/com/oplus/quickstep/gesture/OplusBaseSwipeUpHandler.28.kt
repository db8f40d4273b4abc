package com.oplus.quickstep.gesture

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.SystemClock
import android.util.Log

import com.android.common.config.FeatureOption
import com.android.common.util.LauncherJankManager
import com.android.common.util.PendingCallbackRunnable
import com.android.common.util.DebugLogUtils
import com.android.launcher.ViewRestoreRunnable
import com.android.launcher.filter.FilterRunnable
import com.android.launcher.togglebar.controller.ControllerRunnable
import com.android.launcher3.AnimationFinishRunnable
import com.android.launcher3.Launcher
import com.android.launcher3.QuickstepTransitionManager
import com.android.launcher3.statemanager.BaseState
import com.android.launcher3.statemanager.StatefulActivity
import com.android.quickstep.AbsSwipeUpHandler
import com.android.quickstep.GestureState
import com.android.quickstep.RecentsAnimationDeviceState
import com.android.quickstep.RotationTouchHelper
import com.android.quickstep.TaskAnimationManager
import com.android.quickstep.TaskUtils
import com.android.quickstep.interrupt.manager.SlideUpInterruptManager
import com.android.quickstep.util.AnimatedFactorsSpringAnimation
import com.android.quickstep.util.animation.AnimationRecord
import com.android.quickstep.util.animation.SpringAnimConstants
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.quickstep.views.RecentsView
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.basecommon.thread.OplusExecutors
import com.oplus.quickstep.common.settingsvalue.CommonSettingsValueProxy
import com.oplus.quickstep.gesture.helper.PhoneStateMonitorHelper
import com.oplus.quickstep.navigation.NavigationController
import com.oplus.quickstep.rapidreaction.ZoomWindowData
import com.oplus.quickstep.rapidreaction.widget.OplusBaseTriggerPanelView
import com.oplus.quickstep.utils.AnimationController
import com.oplus.quickstep.utils.GestureBooster
import com.oplus.quickstep.utils.OplusAnimManager
import com.oplus.quickstep.utils.PanoramaBooster
import com.oplus.quickstep.utils.RecentsViewAnimUtil
import com.oplus.quickstep.utils.TaskStackLayoutAlgorithm
import com.oplus.quickstep.utils.tilecardfirst.TileCardFirstGestureContext
import com.oplus.remoteanim.RemoteAnimationUtils

abstract class OplusBaseSwipeUpHandler<T, Q, S>(
    context: Context,
    recentsAnimationDeviceState: RecentsAnimationDeviceState,
    taskAnimationManager: TaskAnimationManager,
    gestureState: GestureState,
    touchTimeMs: Long,
    continuingLastGesture: Boolean,
    rotationTouchHelper: RotationTouchHelper
) : AbsSwipeUpHandler<T, Q, S>(context, recentsAnimationDeviceState, taskAnimationManager, gestureState, touchTimeMs, continuingLastGesture, rotationTouchHelper), OplusRecentsViewImpl.OnApplyLoadPlanListener where T : StatefulActivity<S>, Q : RecentsView<*, *>, S : BaseState<S> {
    val TAG: String = "OplusBaseSwipeUpHandler#" + hashCode()
    private lateinit var pendingApplyLoadPlanHandler: Handler
    var mAppToHomeAnimRecord: AnimationRecord? = null
    private var triggerPanel: OplusBaseTriggerPanelView? = null
    private var zoomWindowData: ZoomWindowData? = null
    private var selectedOptionsType: Int = 0
    private var mAppTransitionManager: QuickstepTransitionManager? = null
    private lateinit var recentViewScaleSpring: AnimatedFactorsSpringAnimation<OplusBaseSwipeUpHandler<*, *, *>>
    private var releaseRemoteAnimationViewInfo: Boolean = false

    override fun onThumbnailUpdateComplete(callReason: String) {
        val updateTimeUptimeMillis = SystemClock.uptimeMillis()
        LogUtils.i(TAG, "onThumbnailUpdateComplete($updateTimeUptimeMillis); $callReason")
        Executors.MAIN_EXECUTOR.execute(Runnable {
            // Snapshot shifting applies only when the gesture ends at HOME; it runs on the main
            // executor, so endTarget is read at run time, not when the update completes.
            if (this.mGestureState.endTarget == GestureState.GestureEndTarget.HOME) {
                this.mRecentsView?.shiftAllTaskViewSnapshot()
                // -1 means no top-on-capture value was recorded.
                if (RecentsView.APP_CAPTURE_DELAY && this.mGestureState.mTopOnCapture != -1) {
                    if (DEBUG) Log.d(TAG, "onThumbnailUpdateComplete setTopOnCapture ${this.mGestureState.mTopOnCapture}")
                    this.mRecentsView?.setTopOnCapture(this.mGestureState.mTopOnCapture)
                }
                // Reports how long the main-thread work took, measured from when the update
                // completed, so time spent queued on the executor is included.
                if (DEBUG) DebugLogUtils.r(TAG, StringBuilder("onThumbnailUpdateComplete, take ").append(SystemClock.uptimeMillis() - updateTimeUptimeMillis).append("ms"))
            }
        })
    }

    override fun onThumbnailUpdateStart() {
        Executors.MAIN_EXECUTOR.execute(ControllerRunnable(this, 8))
    }

    fun onTriggerPanelDismissedForCardFirst() {
        SlideUpInterruptManager.getInterruptHelper().onPanelDismissedDeferCardFirst(TileCardFirstGestureContext.from(this))
    }

    override fun onTryFinishRecentsForSpecialScene(reason: SpringAnimConstants.ReasonEndTransition): Boolean {
        return if (isAnimatingToZoomWindow()) {
            LogUtils.d(TAG, "onTryFinishRecentsForSpecialScene: finishForToZoomWindowScene")
            // isAnimatingToZoomWindow() is expected to mean zoomWindowData is set; "!!" throws
            // otherwise.
            finishRecentsControllerToZoom(this.zoomWindowData!!, AnimationFinishRunnable(this, 11))
            true
        } else {
            super.onTryFinishRecentsForSpecialScene(reason)
        }
    }

    override fun onWindowAnimationEnd(animationId: Int) {
        // Null when there is no record or its animator set, spring or flag is missing; the checks
        // below compare with "!= true", so null counts the same as false.
        val isJustNotifyEndCallback = this.mAppToHomeAnimRecord?.animatorSet?.rectFSpringAnim?.isJustNotifyEndCallback
        LogUtils.i("", TAG, "#$animationId onWindowAnimationEnd(), isJustNotifyEndCallback: $isJustNotifyEndCallback")
        // Clears the record when this end callback matches the tracked app-to-home animation id,
        // or when no record is tracked here but the transition manager still holds one. A callback
        // flagged isJustNotifyEndCallback never clears either record.
        if ((this.mAppToHomeAnimRecord != null && isJustNotifyEndCallback != true && OplusAnimManager.matchAnimationId(animationId, this.mAppToHomeAnimRecord!!.animationId)) || (this.mAppToHomeAnimRecord == null && this.mAppTransitionManager?.recentAnimRecord != null && isJustNotifyEndCallback != true)) {
            this.mAppToHomeAnimRecord?.releaseIconLayerIfNeeded(animationId)
            this.mAppTransitionManager?.setRecentAnimRecord(null)
            this.mAppToHomeAnimRecord = null
        }
        // The booster's extend-time callbacks are removed on every window animation end, whether
        // or not the record was cleared.
        PanoramaBooster.removeExtendTimeCallbacks()
        (this.mActivity as? Launcher)?.workspace?.addSwipeUpEndPendingCallback("OplusBaseSwipeUpHandler#onWindowAnimationEnd", PendingCallbackRunnable(this, 4))
    }

    override fun onWindowAnimationStart() {
        LogUtils.i("", TAG, "onWindowAnimationStart()")
        if (this.mGestureState.endTarget == GestureState.GestureEndTarget.HOME || this.mGestureState.endTarget == GestureState.GestureEndTarget.RECENTS) {
            if (FeatureOption.isRLMDevice() && this.mRecentsAnimationController != null) {
                LogUtils.d("", TAG, "onWindowAnimationStart(),target home/recents,ready to start broardcast")
                OplusExecutors.getUI_HELPER_EXECUTOR().post(FilterRunnable(this, 8))
            }
            if (this.mGestureState.endTarget == GestureState.GestureEndTarget.RECENTS) {
                LauncherJankManager.gfxBegin(LauncherJankManager.JankScene.ENTER_RECENTS_FROM_APP)
                if (CommonSettingsValueProxy.isStackLayout()) {
                    TaskStackLayoutAlgorithm.setIsTransToStackLayout(true)
                }
            }
            resetDownForceEndWindowAnimJudgment()
        }
        if (this.mGestureState.endTarget == GestureState.GestureEndTarget.HOME && RecentsViewAnimUtil.isInSelected()) {
            cancelAnimation()
        }
        val mRecentsView = this.mRecentsView
        // When the new task is the only task view, the break-open animation is left running, just
        // as for LAST_TASK.
        val isSingleNewTask = this.mGestureState.endTarget == GestureState.GestureEndTarget.NEW_TASK && mRecentsView != null && mRecentsView.getTaskViewCount() == 1
        LogUtils.i("", TAG, "TaskCount: " + this.mRecentsView?.getTaskViewCount())
        if (this.mGestureState.endTarget != GestureState.GestureEndTarget.LAST_TASK && !isSingleNewTask) {
            cancelBreakOpenAnimIfNeeded()
        }
        triggerPanel?.notifyWindowAnimationStateChange(true)
        // recentViewScaleSpring is lateinit; it must be assigned before the window animation
        // starts, or this throws.
        recentViewScaleSpring.cancel()
        if (this.mGestureState.endTarget == GestureState.GestureEndTarget.RECENTS && this.mRecentsView is OplusRecentsViewImpl) {
            // Both the simulators and the recents view switch translation-Y state together when
            // entering recents, so they stay consistent.
            for (remoteTargetHandle in this.mRemoteTargetHandles) {
                remoteTargetHandle.taskViewSimulator.adjustTransYPropertyState(true)
            }
            (this.mRecentsView as? OplusRecentsViewImpl)?.adjustTransYPropertyState(true)
        }
        if (this.mGestureState.endTarget == GestureState.GestureEndTarget.HOME) {
            // selectedOptionsType 1 with a selected option skips pausing apps entirely, and type 3
            // skips only checkPauseAppList.
            if (RecentsViewAnimUtil.isInSelected() && this.selectedOptionsType == 1) {
                Log.d(TAG, "onWindowAnimationStart: will not pause app when entering float window.")
            } else {
                if (this.selectedOptionsType != 3) {
                    checkPauseAppList()
                }
                val mGestureState = this.mGestureState
                val hasNewTaskStarting = if (mGestureState is OplusGestureState) {
                    mGestureState.hasNewTaskStarting()
                } else {
                    false
                }
                LogUtils.i(TAG, "onWindowAnimationStart: hasNewTaskStarting: $hasNewTaskStarting")
                if (hasNewTaskStarting) {
                    var mStartingNewTaskId = if (this.mGestureState is OplusGestureState) {
                        (this.mGestureState as OplusGestureState).startingNewTaskId
                    } else {
                        null
                    }
                    LogUtils.i(TAG, "onWindowAnimationStart: mStartingNewTaskId: $mStartingNewTaskId")
                    // -1 means no starting task; it is mapped to null so that no task is removed
                    // below.
                    if (mStartingNewTaskId == -1) {
                        mStartingNewTaskId = null
                    }
                    var cancelAnim = true
                    if (OplusAnimManager.getAnimController() is AnimationController) {
                        val animController = OplusAnimManager.getAnimController() as AnimationController
                        val runningTaskInfo = animController.runningTaskInfo
                        LogUtils.i(TAG, "onWindowAnimationStart: mStartingNewTaskId: $mStartingNewTaskId , runningTaskInfo = $runningTaskInfo , isReverseAnimRunning = " + animController.isReverseAnimRunning)
                        // While a reverse animation runs for a known task, cancel it only if that
                        // task is the one starting now. Otherwise cancelAnim stays true.
                        if (animController.isReverseAnimRunning && runningTaskInfo != null) {
                            cancelAnim = mStartingNewTaskId != null && runningTaskInfo.taskId == mStartingNewTaskId
                        }
                    }
                    pauseLastStartingNewTask(this, mStartingNewTaskId, cancelAnim)
                    // The task is removed only when the starting animation is being cancelled; a
                    // surviving reverse animation keeps its task.
                    if (mStartingNewTaskId != null && cancelAnim) {
                        LogUtils.i(TAG, "onWindowAnimationStart: removeTask " + mStartingNewTaskId + " ,mRecentsAnimationController == null " + (this.mRecentsAnimationController == null))
                        this.mRecentsAnimationController?.removeTaskByTaskId(mStartingNewTaskId)
                    }
                }
            }
            checkSupportCapsuleShowStatusBar()
            val phoneStateMonitorHelper = PhoneStateMonitorHelper.INSTANCE.get(this.mContext) as PhoneStateMonitorHelper
            // The "!!" throws when the helper holds no gesture state or the flag is null, so HOME
            // here assumes both are set.
            if (phoneStateMonitorHelper.getMGestureState()?.getMSystemWindowClosed()!!) {
                TaskUtils.closeSystemWindowsAsync("homekey", true)
                (PhoneStateMonitorHelper.INSTANCE.get(this.mContext) as PhoneStateMonitorHelper).getMGestureState()?.setMSystemWindowClosed(false)
            }
            if (NavigationController.INSTANCE.get().isSwipeUpGesture() && !RecentsViewAnimUtil.isInSelected()) {
                performHapticFeedback()
            }
        } else if (this.mGestureState.endTarget == GestureState.GestureEndTarget.NEW_TASK) {
            // Pause the previous gesture's starting task unless it is the next page task
            if (this.mGestureState is OplusGestureState && (this.mGestureState as OplusGestureState).isPreviousGestureToNewTask()) {
                val hasLastNewTaskStarting = if (this.mGestureState is OplusGestureState) {
                    (this.mGestureState as OplusGestureState).hasLastNewTaskStarting()
                } else {
                    false
                }
                LogUtils.i(TAG, "onWindowAnimationStart NEW_TASK: hasLastNewTaskStarting: $hasLastNewTaskStarting")
                if (hasLastNewTaskStarting) {
                    var mLastStartingNewTaskId = if (this.mGestureState is OplusGestureState) {
                        (this.mGestureState as OplusGestureState).lastStartingNewTaskId
                    } else {
                        null
                    }
                    LogUtils.i(TAG, "onWindowAnimationStart NEW_TASK: mLastStartingNewTaskId: $mLastStartingNewTaskId")
                    // -1 means no earlier starting task, the same as for the current gesture.
                    if (mLastStartingNewTaskId == -1) {
                        mLastStartingNewTaskId = null
                    }
                    if (mLastStartingNewTaskId != null) {
                        val intValue = mLastStartingNewTaskId
                        val nextTaskView = this.mRecentsView?.nextPageTaskView
                        if (nextTaskView != null) {
                            val task = nextTaskView.task
                            // Skip pausing only when the next page's task is the one started by
                            // the previous gesture, since this NEW_TASK gesture is switching to
                            // it. A next page with no task still pauses.
                            if (task == null || intValue != task.id.toInt()) {
                                pauseLastStartingNewTask(this, intValue)
                            }
                        } else {
                            // With no next page view there is nothing to match against, so the
                            // earlier task is always paused.
                            pauseLastStartingNewTask(this, mLastStartingNewTaskId)
                        }
                    }
                }
            }
        }
        if (this.mRecentsView is OplusRecentsViewImpl && this.mGestureState.endTarget == GestureState.GestureEndTarget.RECENTS) {
            // The view restore runs 150 ms after the window animation starts, on the main looper.
            Handler(Looper.getMainLooper()).postDelayed(ViewRestoreRunnable(this, 5), 150L)
        }
        if (this.mGestureState.endTarget == GestureState.GestureEndTarget.RECENTS) {
            checkPauseAppList()
            LogUtils.i("", TAG, "checkPauseAppList")
        }
        GestureBooster.removeExtendTimeCallbacks()
        PanoramaBooster.openSf()
        (this.mActivity as? com.android.launcher.Launcher)?.clearOplusOnResumeCallback()
        // The shared remote animation view info is cleared only for HOME or RECENTS, and only when
        // releaseRemoteAnimationViewInfo is set.
        if (releaseRemoteAnimationViewInfo && (this.mGestureState.endTarget == GestureState.GestureEndTarget.HOME || this.mGestureState.endTarget == GestureState.GestureEndTarget.RECENTS)) {
            RemoteAnimationUtils.setRemoteAnimationViewInfo(null)
        }
    }

    override fun pendingApplyLoadPlan(requestLoadId: Int) {
        // Only the first request for a non-negative id schedules a message; a repeated or negative
        // id changes no state and is only logged.
        if (this.mPendingApplyLoadPlanMap.get(requestLoadId) == null && requestLoadId >= 0) {
            this.mPendingApplyLoadPlanMap.put(requestLoadId, true)
            // Results from an earlier request are cleared before marking INIT, so a stale SUCCESS
            // or DONE_INVALIDATED cannot be read as this request's outcome.
            this.mGestureState.clearStateIfNeed(GestureState.STATE_PENDING_APPLY_LOAD_PLAN_SUCCESS)
            this.mGestureState.clearStateIfNeed(GestureState.STATE_PENDING_APPLY_LOAD_PLAN_DONE_INVALIDATED)
            this.mGestureState.setState(GestureState.STATE_PENDING_APPLY_LOAD_PLAN_INIT)
            val obtainMessage = Message()
            obtainMessage.what = 123
            obtainMessage.obj = requestLoadId
            // The handler gets the request id in obj and what = 123 after 500 ms; it must be
            // initialised before this call, or the lateinit access throws.
            this.pendingApplyLoadPlanHandler.sendMessageDelayed(obtainMessage, 500L)
        }
        LogUtils.i("", TAG, "pendingApplyLoadPlan(),requestLoadId=" + requestLoadId + " (pending=" + this.mPendingApplyLoadPlanMap.get(requestLoadId) + "),curPendingMap=" + this.mPendingApplyLoadPlanMap)
    }

}
