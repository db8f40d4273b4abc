package com.oplus.quickstep.gesture

import android.animation.Animator
import android.graphics.PointF
import android.os.Debug
import android.os.Trace
import android.view.View
import com.android.common.util.AppFeatureUtils
import com.android.launcher3.Launcher
import com.android.launcher3.LauncherState
import com.android.launcher3.OplusWorkspace
import com.android.launcher3.statemanager.BaseState
import com.android.launcher3.statemanager.StatefulActivity
import com.android.launcher3.uioverrides.states.OplusDepthController
import com.android.quickstep.AbsSwipeUpHandler
import com.android.quickstep.GestureState
import com.android.quickstep.MultiStateCallback
import com.android.quickstep.RecentsAnimationController
import com.android.quickstep.TaskAnimationManager
import com.android.quickstep.ViewUtils
import com.android.quickstep.interrupt.helper.BaseInterruptHelper
import com.android.quickstep.interrupt.manager.SlideUpInterruptManager
import com.android.quickstep.util.ActiveGestureLog
import com.android.quickstep.util.AnimatedFactorsSpringAnimation
import com.android.quickstep.util.animation.AbsAnimation
import com.android.quickstep.util.animation.DepthAnimImpl
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.quickstep.views.RecentsView
import com.android.systemui.shared.recents.model.Task
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.basecommon.thread.LooperExecutor
import com.oplus.basecommon.thread.OplusExecutors
import com.oplus.quickstep.gesture.helper.SystemAutoRotateHelper
import com.oplus.quickstep.utils.AppSwipeToRecentContinuationHelper
import com.oplus.quickstep.utils.OplusAnimManager
import com.oplus.quickstep.utils.RecentsBooster
import com.oplus.quickstep.utils.RecentsViewAnimUtil
import com.oplus.quickstep.utils.SystemBarHelper
import com.oplus.quickstep.utils.TaskViewInterruptSpringAnimController
import com.oplus.quickstep.utils.tilecardfirst.TileCardFirstGestureContext
import com.oplus.quickstep.views.StackPagedViewEx
import java.util.HashMap

public abstract class OplusBaseSwipeUpHandler<T : StatefulActivity<S>, Q : RecentsView<out StatefulActivity<*>, out BaseState<*>>, S : BaseState<S>> : AbsSwipeUpHandler<T, Q, S>, OplusRecentsViewImpl.OnApplyLoadPlanListener {

    val TAG: String = "OplusBaseSwipeUpHandler#${hashCode()}"
    private var animateToSplitWindow: Boolean = false
    private var forceNotChangeStateToQuickSwitch: Boolean = false
    private var mSetResumeStateRunnable: Runnable? = null
    private var mUpPos: PointF? = null
    private val recentViewScaleSpring: AnimatedFactorsSpringAnimation<OplusBaseSwipeUpHandler<*, *, *>>
    private var mResumeLastTaskTask: Runnable

    fun cancelInvalidAnimation() {
        val endTarget: GestureState.GestureEndTarget? = mGestureState.endTarget
        val hasStates = mStateCallback.hasStates(AbsSwipeUpHandler.STATE_HANDLER_INVALIDATED)
        // Cancellation applies only to a handler that has an end target and is already
        // invalidated; in every other case the method only logs and returns.
        if (endTarget != null && hasStates) {
            val taskAnimationManager: TaskAnimationManager? = mTaskAnimationManager
            val hasListener = taskAnimationManager?.currentCallbacks?.hasListener(this) ?: false
            // If this handler is still registered in the current callbacks, the running animation
            // still belongs to it and must not be cancelled here.
            if (hasListener) {
                LogUtils.i("", TAG, "cancelInvalidAnimation(), listener in callbacks, return.")
                return
            }
            val recentsAnimationController: RecentsAnimationController? = mRecentsAnimationController
            val finishRequested = recentsAnimationController?.isFinishRequested() ?: false
            // A NEW_TASK or LAST_TASK target whose start or resume state is set and whose finish
            // was already requested is completing normally, so cancelling it would interrupt a
            // valid finish.
            if (endTarget == GestureState.GestureEndTarget.NEW_TASK
                && mStateCallback.hasStates(AbsSwipeUpHandler.STATE_START_NEW_TASK) && finishRequested) {
                LogUtils.i("", TAG, "cancelInvalidAnimation(), new task started, return.")
                return
            }
            if (endTarget == GestureState.GestureEndTarget.LAST_TASK
                && mStateCallback.hasStates(AbsSwipeUpHandler.STATE_RESUME_LAST_TASK) && finishRequested) {
                LogUtils.i("", TAG, "cancelInvalidAnimation(), last task resumed, return.")
                return
            }
            val hasController = mRecentsAnimationController != null
            val homeTarget = GestureState.GestureEndTarget.HOME
            // Only a HOME or RECENTS target with a live controller is left alone; every other
            // target, or any target without a controller, has its recents animation cancelled or
            // finished below.
            if (endTarget != homeTarget && endTarget != GestureState.GestureEndTarget.RECENTS || !hasController) {
                val animationStarted: Boolean? = mTaskAnimationManager.currentCallbacks?.isAnimationStarted
                val recentsAnimationRunning = mTaskAnimationManager.isRecentsAnimationRunning()
                val toHome = endTarget == homeTarget
                if (LogUtils.isLoggableInfo()) {
                    // willCancel is computed only for the log and mirrors the condition that leads
                    // to one of the cancel or finish branches.
                    val willCancel = recentsAnimationRunning || animationStarted != null
                    val callers = Debug.getCallers(8)
                    LogUtils.i(
                        "", TAG,
                        "cancelInvalidAnimation(), endTarget=$endTarget, recentsAnim[$animationStarted, " +
                            "$recentsAnimationRunning ,$hasController], finishRequested=$finishRequested, " +
                            "willCancel=$willCancel, caller: $callers"
                    )
                }
                // A running recents animation takes precedence: the cancel callback fires only
                // when a controller exists, then the running animation is finished toward home or
                // the app according to the end target.
                if (recentsAnimationRunning) {
                    if (hasController) {
                        onRecentsAnimationCanceled(HashMap())
                    }
                    resetStateNotQuickSwitch()
                    mTaskAnimationManager.finishRunningRecentsAnimation(toHome)
                } else if (animationStarted == false) {
                    resetStateNotQuickSwitch()
                    val launcher = mActivity as? Launcher
                    val launcherState: LauncherState? = launcher?.stateManager?.state
                    // The scrim is reset only while the launcher is in a non-overview state, so an
                    // overview scrim is not cleared during cancellation.
                    if (launcherState != null && !launcherState.overviewUi) {
                        updateScrimIfNeed(false, false)
                    }
                    mTaskAnimationManager.cancelRecentsAnimation(true, toHome)
                } else if (animationStarted == true) {
                    resetStateNotQuickSwitch()
                    val launcher = mActivity as? Launcher
                    val launcherState: LauncherState? = launcher?.stateManager?.state
                    if (launcherState != null && !launcherState.overviewUi) {
                        updateScrimIfNeed(false, false)
                    }
                    mTaskAnimationManager.finishRunningRecentsAnimationInCallback(toHome)
                }
                return
            }
            LogUtils.i("", TAG, "cancelInvalidAnimation(), $endTarget, return.")
            return
        }
        LogUtils.i("", TAG, "cancelInvalidAnimation(), $endTarget, $hasStates, return.")
    }

    fun onGestureEnded(endVelocity: Float, velocity: PointF, downPos: PointF, upPos: PointF, forceToHome: Boolean, forceToRecents: Boolean) {
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(
                "", TAG,
                "onGestureEnded: endVelocity = $endVelocity, velocity = $velocity, downPos = $downPos, upPos=$upPos, UpPos=$mUpPos"
            )
        }
        val oplusRecentsViewImpl = mRecentsView as? OplusRecentsViewImpl
        if (oplusRecentsViewImpl != null) {
            oplusRecentsViewImpl.setGestureStart(false)
            oplusRecentsViewImpl.recentInterruptSpringCtrl.onGestureEnded(this)
        }
        mUpPos = upPos
        // The saved up position is recorded before the superclass runs so that later code reading
        // mUpPos sees this gesture's value.
        super.onGestureEnded(endVelocity, velocity, downPos, false, forceToHome, forceToRecents, false)
        val launcher = mActivity as? Launcher
        if (launcher != null) {
            val depthController: OplusDepthController? = launcher.depthController
            if (depthController != null) {
                val depthAnimImpl: DepthAnimImpl? = depthController.depthAnimImpl
                if (depthAnimImpl != null) {
                    depthAnimImpl.clearWallpaperBlurHandFollowFlag(AbsAnimation.HandFollowScene.SWIPE_UP_OTHER)
                }
            }
        }
        // The booster flag is cleared on the background executor so the gesture end is not blocked
        // by it; onSettledOnEndTarget clears the same flag again synchronously.
        OplusExecutors.BACKGROUND_EXECUTOR.execute {
            (mRecentsView as? OplusRecentsViewImpl)?.booster?.setIsGestureRunning(false)
        }
        recentViewScaleSpring.cancel()
    }

    override fun onSettledOnEndTarget() {
        // Every begin here is paired with the traceEnd at the end of the method, so an early
        // return added in between would leave the trace section open.
        Trace.traceBegin(8L, "$TAG#onSettledOnEndTarget(${mGestureState.endTarget})")
        val helper = AppSwipeToRecentContinuationHelper
        helper.pendingExecuteAfterContinuation {
            updateScrimIfNeed(false, false)
        }
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "onSettledOnEndTarget: mGestureState: $mGestureState")
        }
        val endTarget = mGestureState.endTarget
        val gestureEndTarget = GestureState.GestureEndTarget.RECENTS
        // Status bar visibility is restored for every target except RECENTS, unless the combined
        // app-to-home and swipe-to-recent animation is still running and owns the bar.
        if (endTarget != gestureEndTarget && !RecentsViewAnimUtil.isAppToHomeSwipeToRecentTogetherRunning()) {
            SystemBarHelper.notifyStatusBarHidden(false)
        }
        val oplusRecentsViewImpl = mRecentsView as? OplusRecentsViewImpl
        val overiewToNormalAnim: Animator? = oplusRecentsViewImpl?.overiewToNormalAnim
        val goHomeAnimateRunning = overiewToNormalAnim?.isRunning() ?: false
        val isInterruptAdjacentExit = if (AppFeatureUtils.enableTaskViewInterruptSpringAnim()) {
            val stackPagedViewEx: StackPagedViewEx? = mRecentsView
            val interruptSpringCtrl: TaskViewInterruptSpringAnimController? = stackPagedViewEx?.interruptSpringCtrl
            interruptSpringCtrl?.isAdjacentAnimExiting() ?: false
        } else {
            false
        }
        val targetState: Any? = mActivity?.stateManager?.mConfig?.targetState
        val launcher = mActivity as? Launcher
        val shouldSuppressStaleHomeRecentsDetach = RecentsViewAnimUtil.shouldSuppressStaleHomeRecentsDetach(
            launcher, mGestureState.endTarget, goHomeAnimateRunning,
            RecentsViewAnimUtil.isAppToHomeSwipeToRecentTogetherRunning()
        )
        val endTarget2 = mGestureState.endTarget
        val appToHomeSwipeToRecentTogetherRunning = RecentsViewAnimUtil.isAppToHomeSwipeToRecentTogetherRunning()
        LogUtils.i(
            "", TAG,
            "onSettledOnEndTarget(), mGestureState.endTarget: $endTarget2,targetState: $targetState, " +
                "isAppToHomeSwipeToRecentTogetherRunning: $appToHomeSwipeToRecentTogetherRunning, " +
                "goHomeAnimateRunning: $goHomeAnimateRunning, isInterruptAdjacentExit: $isInterruptAdjacentExit, " +
                "suppressHomeDetach: $shouldSuppressStaleHomeRecentsDetach"
        )
        // The state reset is deferred to the workspace's swipe-up-end callback, and only when no
        // go-home or adjacent-exit animation is running, the launcher is not heading to NORMAL
        // while the target is RECENTS, and a stale home detach is not suppressed.
        if (!goHomeAnimateRunning && !isInterruptAdjacentExit
            && !(targetState == LauncherState.NORMAL && mGestureState.endTarget == gestureEndTarget)
            && !shouldSuppressStaleHomeRecentsDetach && launcher != null) {
            val workspace: OplusWorkspace? = launcher.workspace
            if (workspace != null) {
                workspace.addSwipeUpEndPendingCallback("OplusBaseSwipeUpHandler#onSettledOnEndTarget") {
                    resetStateNotQuickSwitch()
                }
            }
        }
        when (mGestureState.endTarget) {
            GestureState.GestureEndTarget.RECENTS -> {
                mStateCallback.setState(
                    AbsSwipeUpHandler.STATE_SCALED_CONTROLLER_RECENTS or AbsSwipeUpHandler.STATE_CAPTURE_SCREENSHOT
                        or AbsSwipeUpHandler.STATE_SCREENSHOT_VIEW_SHOWN
                )
                SlideUpInterruptManager.getInterruptHelper().clearCardFirstAbortedIfNoStaleAppeared(mRecentsView)
                // For RECENTS the scrim update is queued a second time with the true flag, on top
                // of the update queued earlier for every target.
                helper.pendingExecuteAfterContinuation(true) {
                    updateScrimIfNeed(false, false)
                }
            }
            GestureState.GestureEndTarget.HOME -> {
                mStateCallback.setState(AbsSwipeUpHandler.STATE_SCALED_CONTROLLER_HOME)
                SlideUpInterruptManager.getInterruptHelper().clearCardFirstStaleAppearedAfterHomeSettled(mRecentsView)
                addPageTranstionEndCallback {
                    clearLaunchViewInfo()
                }
                if (!animateToSplitWindow) {
                    // The orientation request is skipped when animating to a split window.
                    SystemAutoRotateHelper.INSTANCE.get().requestOrientation(2)
                }
            }
            GestureState.GestureEndTarget.NEW_TASK -> {
                val tileCardFirstGestureContext = TileCardFirstGestureContext.from(this)
                val interruptHelper: BaseInterruptHelper = SlideUpInterruptManager.getInterruptHelper()
                // STATE_START_NEW_TASK is set only when the interrupt helper neither committed the
                // launch itself nor asked to skip this state; otherwise the task would be started
                // twice.
                if (!interruptHelper.commitLaunchOnNewTaskSettled(tileCardFirstGestureContext)
                    && !interruptHelper.shouldSkipStartNewTaskStateOnSettled(tileCardFirstGestureContext)) {
                    mStateCallback.setState(AbsSwipeUpHandler.STATE_START_NEW_TASK or AbsSwipeUpHandler.STATE_CAPTURE_SCREENSHOT)
                }
            }
            GestureState.GestureEndTarget.LAST_TASK -> {
                val view: View? = mActivityInterface.onSettledOnEndTarget(mGestureState.endTarget)
                // With the interrupt spring animation enabled, or with no view returned, the
                // resume state is set immediately without waiting for a drawn frame.
                if (!AppFeatureUtils.enableTaskViewInterruptSpringAnim() && view != null) {
                    // The runnable clears the pending fallback and sets STATE_RESUME_LAST_TASK
                    // only if it is not set yet, because both the frame-drawn callback and the
                    // delayed task may reach this point.
                    mSetResumeStateRunnable = Runnable {
                        Executors.MAIN_EXECUTOR.handler.removeCallbacks(mResumeLastTaskTask)
                        val callback: MultiStateCallback = mStateCallback
                        val resumeState = AbsSwipeUpHandler.STATE_RESUME_LAST_TASK
                        if (!callback.hasStates(resumeState)) {
                            mStateCallback.setState(resumeState)
                        }
                    }
                    // postFrameDrawn returning true means the callback was registered; a 50 ms
                    // fallback on the main handler is then armed, and whichever path runs first
                    // removes the other's pending task, so the resume state is set at most once
                    // through the hasStates check.
                    if (ViewUtils.postFrameDrawn(view) { mSetResumeStateRunnable?.run() }) {
                        // Fallback in case the frame-drawn callback does not arrive in time
                        val executor: LooperExecutor = Executors.MAIN_EXECUTOR
                        executor.handler.removeCallbacks(mResumeLastTaskTask)
                        executor.handler.postDelayed(mResumeLastTaskTask, 50L)
                    } else {
                        // When no frame callback could be registered, the resume state is set at
                        // once instead of waiting on a draw that will never be reported.
                        mStateCallback.setState(AbsSwipeUpHandler.STATE_RESUME_LAST_TASK)
                    }
                } else {
                    mStateCallback.setState(AbsSwipeUpHandler.STATE_RESUME_LAST_TASK)
                }
            }
            else -> {}
        }
        val oplusRecentsViewImpl2 = mRecentsView as? OplusRecentsViewImpl
        if (oplusRecentsViewImpl2 != null) {
            oplusRecentsViewImpl2.setTaskViewHiddenIfNeeded(false)
        }
        val oplusRecentsViewImpl3 = mRecentsView as? OplusRecentsViewImpl
        if (oplusRecentsViewImpl3 != null) {
            val booster: RecentsBooster? = oplusRecentsViewImpl3.booster
            if (booster != null) {
                booster.setIsGestureRunning(false)
            }
        }
        // CPU boost is closed only for NEW_TASK and LAST_TASK, so HOME and RECENTS can keep their
        // boost while their own transitions finish.
        if (mGestureState.endTarget != gestureEndTarget && mGestureState.endTarget != GestureState.GestureEndTarget.HOME) {
            val oplusRecentsViewImpl4 = mRecentsView as? OplusRecentsViewImpl
            if (oplusRecentsViewImpl4 != null) {
                val booster2: RecentsBooster? = oplusRecentsViewImpl4.booster
                if (booster2 != null) {
                    booster2.closeCpu()
                }
            }
        }
        if (mGestureState.endTarget == GestureState.GestureEndTarget.NEW_TASK) {
            clearLaunchViewInfo()
            OplusAnimManager.getMultiOpenPreStartHelper().reset()
        }
        ActiveGestureLog.INSTANCE.addLog("onSettledOnEndTarget swipeUpHandler.hash=${hashCode()} ${mGestureState.endTarget}")
        Trace.traceEnd(8L)
    }

    override fun onStartNewTaskBefore(task: Task?) {
        if (task != null) {
            val key = task.key
            if (key != null) {
                // Tasks with a display id of 10000 or above set the flag that stops the state from
                // switching to quick switch; a null task or key leaves the previous value
                // unchanged.
                forceNotChangeStateToQuickSwitch = key.displayId >= 10000
            }
        }
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i("", TAG, "onStartNewTaskBefore: $forceNotChangeStateToQuickSwitch, ${task?.id}")
        }
    }
}
