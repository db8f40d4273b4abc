package com.oplus.quickstep.gesture

import android.os.Debug
import android.os.Looper
import android.view.Choreographer
import android.view.View
import com.android.common.util.AppFeatureUtils
import com.android.common.util.FoldStateMonitor
import com.android.common.util.FreezeSFFrameUtils
import com.android.launcher.settings.AlphaResetRunnable
import com.android.launcher3.Launcher
import com.android.launcher3.LauncherState
import com.android.launcher3.NormalStateRunnable
import com.android.launcher3.allapps.search.ReverseToHomeRunnable
import com.android.launcher3.statemanager.BaseState
import com.android.launcher3.statemanager.StateManager
import com.android.launcher3.statemanager.StatefulActivity
import com.android.launcher3.taskbar.LauncherTaskbarUIController
import com.android.quickstep.AbsSwipeUpHandler
import com.android.quickstep.GestureState
import com.android.quickstep.util.ActiveGestureLog
import com.android.quickstep.util.animation.AbsAnimation
import com.android.quickstep.util.animation.HandFollowSpringAnimProxy
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.quickstep.views.RecentsView
import com.android.systemui.shared.system.RemoteAnimationRunnerCompat
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.quickstep.gesture.helper.SystemAutoRotateHelper
import com.oplus.quickstep.panorama.PanoramaUtil
import com.oplus.quickstep.rapidreaction.widget.OplusBaseTriggerPanelView
import com.oplus.quickstep.taskviewremoteanim.TaskStateHelper
import com.oplus.quickstep.utils.GestureBooster
import com.oplus.quickstep.utils.OplusAnimManager
import java.util.ArrayList
import java.util.function.Consumer

abstract class OplusBaseSwipeUpHandler<
            T : StatefulActivity<S>,
            Q : RecentsView<out StatefulActivity<*>, out BaseState<*>>,
            S : BaseState<S>
        >(
    ) : AbsSwipeUpHandler<T, Q, S>(), OplusRecentsViewImpl.OnApplyLoadPlanListener
{

    private var mDontResumeLastTask = false
    private var onApplyLoadPlanExecuteListener: Runnable? = null
    private val noPendingApplyLoadPlanRunnableList = ArrayList<Runnable>()

    var isScreenshotCapturedCompleted = false
        private set

    private var mMultiAppOpening = false
    private var forceNotChangeStateToQuickSwitch = false
    private var deferStartAnimationCallback: Choreographer.FrameCallback? = null

    private val minProgressForOverviewInSwipeSide = MIN_PROGRESS_FOR_OVERVIEW.toDouble()

    // Posted at the front of the main queue or run directly by postCancelInvalidAnimation. It
    // returns early when interruption is supported and the gesture already ended somewhere other
    // than LAST_TASK, or when the current task has already finished.
    private val cancelInvalidAnimationTask = Runnable {
        val endTarget = mGestureState.endTarget
        if (OplusAnimManager.supportInterruption()
            && endTarget != null
            && endTarget != GestureState.GestureEndTarget.LAST_TASK
        ) {
            // already canceled
            LogUtils.i(TAG, "invalid animation check, endTarget: $endTarget")
            return@Runnable
        }
        LogUtils.i(TAG, "check invalid animation, currentState: " + mGestureState.state + ", endTarget: " + endTarget)
        // current task finished, do not cancel animation
        if (mStateCallback.hasAnyState(STATE_CURRENT_TASK_FINISHED)) {
            return@Runnable
        }
        // clear view animations
        setTaskViewVisibility(View.VISIBLE)
        (mActivityInterface?.launcher?.depthController?.depthAnimImpl as? SwipeUpDepthAnimImpl)?.run {
            resetBackgroundViewAlpha()
            resetBlurView()
        }
        skipPendingAnimation()
        resetState()
        // A LAST_TASK end target keeps the reset state without a new animation; any other target,
        // including null, animates to HOME for MAX_SWIPE_DURATION.
        if (endTarget != GestureState.GestureEndTarget.LAST_TASK) {
            // animate from scaled recents view
            animateToNewEndTarget(GestureState.GestureEndTarget.HOME, MAX_SWIPE_DURATION)
        }
    }

    // Without full gestural navigation the vibration fires at once. Otherwise it fires only once
    // the tilt angle allows recents or the shift reaches the overview threshold. If neither holds
    // yet, the check is deferred to the recents view's tilt-angle listener.
    override fun performHapticFeedback() {
        // 如果支持最近任务优化，则跳过震动
        if (AppFeatureUtils.isSupportRecentOptimization()) {
            LogUtils.i(TAG, "support recents_ux_optimization, avoid vibration")
            return
        }
        val recentView = mRecentsView as? OplusRecentsViewImpl
        when {
            !mDeviceState.isFullyGesturalNavMode -> {
                LogUtils.i(TAG, "no FullyGesturalNavMode so performHapticFeedback")
                realPerformHapticFeedback()
            }
            // The rapid trigger panel has already vibrated for this gesture, so no second
            // vibration is sent.
            triggerPanel?.hasVibrated == true -> {
                LogUtils.i(TAG, "rapid trigger panel has vibrated, avoid vibrate again")
            }
            recentView == null -> {
                LogUtils.i(TAG, "recentView is null so performHapticFeedback")
                realPerformHapticFeedback()
            }
            recentView.isAllowGoingToRecentByTiltAngle -> {
                LogUtils.i(TAG, "AllowGoingToRecentByTiltAngle so performHapticFeedback")
                realPerformHapticFeedback()
            }
            getCurrentShiftValue() >= minProgressForOverviewInSwipeSide -> {
                LogUtils.i(
                    TAG,
                    "${getCurrentShiftValue()} >= $minProgressForOverviewInSwipeSide so performHapticFeedback"
                )
                realPerformHapticFeedback()
            }
            else -> {
                // 手势停顿时，等待倾斜角度变化后再触发震动
                val runnable = Runnable {
                    if (mIsMotionPaused) {
                        when {
                            recentView.isAllowGoingToRecentByTiltAngle -> {
                                LogUtils.i(TAG, "AllowGoingToRecentByTiltAngle delay performHapticFeedback")
                                realPerformHapticFeedback()
                                recentView.setApproximateLineTiltAngleChangeListener(null)
                            }
                            getCurrentShiftValue() >= minProgressForOverviewInSwipeSide -> {
                                LogUtils.i(
                                    TAG,
                                    "${getCurrentShiftValue()} >= $minProgressForOverviewInSwipeSide" +
                                            " delay performHapticFeedback"
                                )
                                realPerformHapticFeedback()
                                recentView.setApproximateLineTiltAngleChangeListener(null)
                            }
                        }
                    }
                }
                recentView.setApproximateLineTiltAngleChangeListener(runnable)
            }
        }
    }

    // Includes the instance hash so that log lines from overlapping handlers can be told apart.
    protected val TAG = "OplusBaseSwipeUpHandler#${hashCode()}"

    // Any earlier pending cancel is removed first, so at most one cancel task is queued at a time.
    fun postCancelInvalidAnimation() {
        removeInvalidAnimationTask()
        val isMainThread = Looper.myLooper() == Executors.MAIN_EXECUTOR.handler.looper
        LogUtils.i(
            TAG,
            "postCancelInvalidAnimation isMainThread=$isMainThread caller=${Debug.getCallers(5)}"
        )
        // run directly on the main thread unless the gesture is going to a task
        if (!isMainThread
            || mGestureState.endTarget == GestureState.GestureEndTarget.NEW_TASK
            || mGestureState.endTarget == GestureState.GestureEndTarget.LAST_TASK
        ) {
            Executors.MAIN_EXECUTOR.handler.postAtFrontOfQueue(cancelInvalidAnimationTask)
        } else {
            cancelInvalidAnimationTask.run()
        }
    }

    fun releaseTransitionInfoAllSurfaces() {
        mRecentsAnimationTargets?.transitionInfo?.run {
            // Releasing is done under the shared surface release lock, so it cannot run at the
            // same time as other releases that take that lock.
            synchronized(RemoteAnimationRunnerCompat.SURFACE_RELEASE_LOCK) {
                releaseAllSurfaces()
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(
                        TAG,
                        "releaseTransitionInfoAllSurfaces, debugId: $debugId, caller = ${Debug.getCallers(5)}"
                    )
                }
            }
        }
    }

    // Returns true only when a queued cancel task was actually removed. The finish listener is
    // removed in either case.
    fun removeInvalidAnimationTask(): Boolean {
        val handler = Executors.MAIN_EXECUTOR.handler
        mTaskAnimationManager.removeFinishListener()
        if (handler.hasCallbacks(cancelInvalidAnimationTask)) {
            LogUtils.i("", TAG, "removeInvalidAnimationTask")
            handler.removeCallbacks(cancelInvalidAnimationTask)
            return true
        }
        return false
    }

    override fun reset() {
        FoldStateMonitor.getInstance(mContext).removeCallbackFromWeakRefs(mFoldStateChangeCallback)
        mMultiAppOpening = false
        // appearedLaunchCount and mQuickSearchBoxBlurAnim live in the companion, so they are
        // shared by all handler instances, and resetting one handler clears them for every
        // handler.
        appearedLaunchCount = 0
        val state = (mActivity as? Launcher)?.stateManager?.state
        if (state?.overviewUi == false) {
            updateScrimIfNeed(false, false)
        }
        LogUtils.i("", TAG, "reset(). LauncherState = $state")
        (mActivity as? Launcher)?.let {
            it.depthController?.depthAnimImpl?.let { anim ->
                anim.clearWallpaperBlurHandFollowFlag(
                    AbsAnimation.HandFollowScene.SWIPE_UP_OTHER
                )
            }
        }
        // The spring is jumped to its end before the reference is dropped, so it does not leave
        // the blur halfway.
        mQuickSearchBoxBlurAnim?.springAnimation?.skipToEnd()
        mQuickSearchBoxBlurAnim = null
        if (AppFeatureUtils.enableRecentsViewSpringRectAnim().not()) {
            (mRecentsView as? OplusRecentsViewImpl)?.setSwipeUpHandler(null)
            (mRecentsView as? OplusRecentsViewImpl)?.setOnApplyLoadPlanListener(null)
        }
        GestureBooster.removeExtendTimeCallbacks()
        forceNotChangeStateToQuickSwitch = false
        if (!PanoramaUtil.supportPanoramicFoldTablet()) {
            mTaskAnimationManager.runOnceOnRecentsAnimRealFinish {
            }
        }


        // cancel frame callback if needed
        deferStartAnimationCallback?.let { callback ->
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i("", TAG, "reset(). removeFrameCallback deferStartAnimationCallback")
            }
            Choreographer.getInstance().removeFrameCallback(callback)
            deferStartAnimationCallback = null
        }
        // Subclass state is cleared before the base reset runs.
        super.reset()
    }

    internal fun resetCurrentAnimationStateForTileCardFirst() {
        resetCurrentAnimationState()
    }

    fun resetFactoryTargetState() {
        // set target state to null
        mAnimationFactory.setTargetState(null)
    }

    override fun resetTaskViewInterruptAlphaIfNeeded() {
        if (mGestureState.endTarget == GestureState.GestureEndTarget.RECENTS
            && mStateCallback.hasAnyState(STATE_SCREENSHOT_CAPTURED)
        ) {
            // Only a RECENTS gesture that already captured a screenshot needs the interrupt alpha
            // reset.
            Executors.MAIN_EXECUTOR.execute(AlphaResetRunnable(this, 8))
        }
    }

    fun resetUseRecordX() {
        mRemoteTargetHandles.forEach {
            it.taskViewSimulator.needUseRecordX = false
        }
    }

    fun restoreSfFrameIfNeed() {
        // Unfreezing happens only when a package was frozen; the name is cleared so that the
        // unfreeze runs once.
        mFreezeSFFramePkgName?.let {
            FreezeSFFrameUtils.freezeSFFrame(
                it,
                false,
                FreezeSFFrameUtils.FreezeScene.SCENE_SWIPE_TO_RECENT
            )
            mFreezeSFFramePkgName = null
        } ?: return
    }

    fun restoreStateIfNeed() {
        if (mRecentsView is OplusRecentsViewImpl) {
            (mRecentsView as OplusRecentsViewImpl).booster?.setIsGestureRunning(false)
        }
        (mRecentsView as? OplusRecentsViewImpl)?.setApproximateLineTiltAngle(null)
        (mRecentsView as? OplusRecentsViewImpl)?.setUseLooseTiltAngleThreshold(false)
        val stateManager = mActivity?.stateManager
        val currentState = stateManager?.state
        LogUtils.i("", TAG, "restoreStateIfNeed: currentState = $currentState, endTarget = ${mGestureState.endTarget}")
        // Only when the gesture ended with no target is the launcher state repaired.
        if (mGestureState.endTarget == null) {
            when (currentState) {
                LauncherState.BACKGROUND_APP -> {
                    val taskbarUIController = mActivityInterface?.taskbarController
                    (taskbarUIController as? LauncherTaskbarUIController)?.setSkipApplyState(true)
                    (stateManager as StateManager<LauncherState>?)?.goToState(LauncherState.NORMAL, false)
                    (taskbarUIController as? LauncherTaskbarUIController)?.setSkipApplyState(false)
                }
                LauncherState.NORMAL -> {
                    mRecentsView?.reset()
                }
            }
        }
        GestureBooster.removeExtendTimeCallbacks()
    }

    override fun resumeLastTask() {
        // The flag covers a single call: it skips this resume and then clears itself.
        if (mDontResumeLastTask) {
            mDontResumeLastTask = false
            LogUtils.i("", TAG, "resumeLastTask, don't finish recent still in interrupt gesture animation")
            return
        }
        LogUtils.i("", TAG, "resumeLastTask")
        mRecentsAnimationController?.setWillFinishToHome(false)
        mRecentsAnimationController?.finish(false, NormalStateRunnable(this, 3))
        ActiveGestureLog.INSTANCE.addLog(
            "finishRecentsAnimation swipeUpHandler.hash=${this@OplusBaseSwipeUpHandler.hashCode()}",
            false
        )
        doLogGesture(GestureState.GestureEndTarget.LAST_TASK, null)
        // reset runs after the controller finish is requested and the gesture is logged.
        reset()
        if (mActivity != null) {
            val stateManager = (mActivity as? com.android.launcher.Launcher)?.stateManager
            val isLauncherStateNormal = stateManager?.state == LauncherState.NORMAL
            if (isLauncherStateNormal) {
                // The orientation is requested only when the launcher ends in NORMAL.
                SystemAutoRotateHelper.INSTANCE.get().requestOrientation(2)
            }
        }
    }

    override fun returnToLastTask(): Boolean {
        if (LogUtils.isLoggableInfo()){
            LogUtils.i(TAG, "returnToLastTask("
                        + AppFeatureUtils.isSupportMultiTapMenu() + ", "
                        + mGestureState.endTarget + "), "
                        + "OplusAnimManager.supportInterruption:"
                        + OplusAnimManager.supportInterruption())
        }
        // The return is handled here only with the multi-tap menu feature on and a RECENTS target;
        // otherwise false lets the caller fall back.
        if (!AppFeatureUtils.isSupportMultiTapMenu() ||
            mGestureState.endTarget != GestureState.GestureEndTarget.RECENTS) {
            return false
        }
        // 动画尚未结束时，直接动画回到上一个任务
        if (!mGestureState.hasState(GestureState.STATE_RECENTS_ANIMATION_FINISHED)
            && !mStateCallback.hasAnyState(STATE_HANDLER_INVALIDATED or STATE_SCALED_CONTROLLER_RECENTS or
                    STATE_SCREENSHOT_CAPTURED or STATE_CURRENT_TASK_FINISHED)) {
            resetCurrentAnimationState()
            animateToNewEndTarget(GestureState.GestureEndTarget.LAST_TASK, MAX_SWIPE_DURATION)
            resetPageScrollState();
            return true
        }

        // 等待过渡结束后再执行返回
        LogUtils.i(TAG, "defer execute back ${mRecentsAnimationController}")
        if (mRecentsAnimationController == null) {
            return false
        }
        // The one-shot listener removes itself after re-sending back once the transition finishes.
        // It still returns false, since the return has not happened yet.
        TaskStateHelper.addGlobalTaskStateChangeListener(object : TaskStateHelper.TaskStateChangeListener {
            override fun onTransitionFinish(isRecent: Boolean) {
                LogUtils.i(TAG, "re-execute back to go back to current app")
                (mActivity as? Launcher)?.onStateBack()
                TaskStateHelper.removeGlobalTaskStateChangeListener(this)
            }
        })
        return false
    }

    override fun reverseCurrentToHomeAnim() {
        LogUtils.d(TAG, "reverseCurrentToHomeAnim")
        Executors.MAIN_EXECUTOR.execute(ReverseToHomeRunnable(this, 6))
    }

    fun runAfterScreenshotCaptured(
        markScreenshotCaptured: Boolean = false,
        action: () -> Unit
    ) {
        // The action runs at once if the capture state is set, or if a capture already completed
        // and no new mark was requested. Otherwise a capture is triggered and the action waits for
        // STATE_SCREENSHOT_CAPTURED.
        if (stateCallback.hasStates(STATE_SCREENSHOT_CAPTURED) ||
            (isScreenshotCapturedCompleted && markScreenshotCaptured.not())
        ) {
            action()
        } else {
            // trigger capture only if needed
            screenshotForInterrupt(markScreenshotCaptured)
            stateCallback.runOnceAtState(STATE_SCREENSHOT_CAPTURED, Runnable { action() })
        }
    }

    // Only one listener is kept: a second call before execution replaces the first.
    fun runOnceOnApplyLoadPlanExecute(runnable: Runnable) {
        if (isNonPendingApplyData()) {
            runnable.run()
        } else {
            onApplyLoadPlanExecuteListener = runnable
        }
    }

    // Unlike runOnceOnApplyLoadPlanExecute, every pending runnable is kept in order.
    fun runOnceOnNonPendingApplyLoadPlan(runnable: Runnable) {
        if (isNonPendingApplyData()) {
            runnable.run()
        } else {
            noPendingApplyLoadPlanRunnableList.add(runnable)
        }
    }

    companion object {
        private var appearedLaunchCount = 0
        private var mQuickSearchBoxBlurAnim: HandFollowSpringAnimProxy? = null
    }

    private var mFreezeSFFramePkgName: String? = null

    private var triggerPanel: OplusBaseTriggerPanelView? = null

    private var endTarget: GestureState.GestureEndTarget? = null

    private val mFoldStateChangeCallback = Consumer { isFolded: Boolean ->
        LogUtils.i(TAG, "handleOnFoldStateChange,mIsFolded=$isFolded")
    }

}
