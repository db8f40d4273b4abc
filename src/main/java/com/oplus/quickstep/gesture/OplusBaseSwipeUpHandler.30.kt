package com.oplus.quickstep.gesture

import android.content.Context
import android.graphics.PointF
import android.util.FloatProperty
import androidx.collection.g_2
import com.android.common.config.AnimDebugLogger
import com.android.common.config.LogMessageBuilder
import com.android.common.util.AppFeatureUtils
import com.android.common.util.DebugLogUtils
import com.android.common.util.LauncherAnimConfig
import com.android.launcher.UiConfig
import com.android.launcher3.QuickstepTransitionManager
import com.android.launcher3.allapps.TouchResetRunnable
import com.android.launcher3.config.FeatureFlags
import com.android.launcher3.statemanager.BaseState
import com.android.launcher3.statemanager.StatefulActivity
import com.android.quickstep.AbsSwipeUpHandler
import com.android.quickstep.BaseActivityInterface
import com.android.quickstep.GestureState
import com.android.quickstep.MultiStateCallback
import com.android.quickstep.OplusBaseActivityInterface
import com.android.quickstep.RecentsAnimationController
import com.android.quickstep.RecentsAnimationDeviceState
import com.android.quickstep.RemoteAnimationTargets
import com.android.quickstep.SystemUiProxy
import com.android.quickstep.TaskAnimationManager
import com.android.quickstep.TaskViewUtils
import com.android.quickstep.interrupt.manager.SlideUpInterruptManager
import com.android.quickstep.util.SurfaceTransaction
import com.android.quickstep.util.SurfaceTransactionApplier
import com.android.quickstep.util.animation.HandFollowSpringAnimProxy
import com.android.quickstep.util.animation.SpringAnimation
import com.android.quickstep.util.animation.SpringForce
import com.android.quickstep.views.OplusGroupedTaskView
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.quickstep.views.RecentsView
import com.android.quickstep.views.TaskView
import com.android.systemui.shared.recents.model.Task
import com.android.systemui.shared.recents.model.ThumbnailData
import com.android.systemui.shared.system.RemoteAnimationTargetCompat
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.basecommon.thread.OplusExecutors
import com.oplus.basecommon.util.LauncherBooster
import com.oplus.quickstep.memory.OplusSpecialListHelper
import com.oplus.quickstep.utils.AssistantScreenRemoteAnimUtil
import com.oplus.quickstep.utils.shouldInterruptAppOpenToRecents
import com.oplus.quickstep.utils.tilecardfirst.TileCardFirstGestureContext
import com.oplus.quickstep.utils.tilecardfirst.TileCardFirstLaunchGate
import com.oplus.quickstep.utils.tilecardfirst.TileCardFirstLaunchSession
import com.oplus.quickstep.views.StackPagedViewEx
import java.util.function.Consumer

abstract class OplusBaseSwipeUpHandler<T : StatefulActivity<S>, Q : RecentsView<out StatefulActivity<*>, out BaseState<*>>, S : BaseState<S>>(
    context: Context,
    recentsAnimationDeviceState: RecentsAnimationDeviceState,
    gestureState: GestureState,
    taskAnimationManager: TaskAnimationManager,
    activityInterface: BaseActivityInterface<S, T>
) : AbsSwipeUpHandler<T, Q, S>(
    context,
    recentsAnimationDeviceState,
    gestureState,
    taskAnimationManager,
    activityInterface
), OplusRecentsViewImpl.OnApplyLoadPlanListener {
    var isScreenshotCapturedCompleted = false
    private val mWrapperVelocity = PointF()
    var hasTaskViewOpeningAnim = false
        set(value) {
            field = value
            if (LogUtils.isLoggableInfo()) {
                DebugLogUtils.log("change hasTaskViewOpeningAnim ", TAG, value)
            }
        }
    val TAG = g_2.a(hashCode(), "OplusBaseSwipeUpHandler#")
    var mAppTransitionManager: QuickstepTransitionManager? = null
    private var isInterceptByHomeKeyPressed = false
    @Volatile
    private var mPendingFinishToRecentsWaitingScreenshot = false
    var mIsStartFromBottomSearch = false
    var isInPreviewState = false
        private set
    var isSwipeUpFromJustExitZoomTask = false
    var toAssistantAnim = false
    var closingTarget: RemoteAnimationTargetCompat? = null
    var gestureEndAnimRunning = false
    private var isInterceptByQuickSwitchInButtonNavMode = false
    var isToRecentsConnectToBreakOpen = false
    var interceptToRecentAnimByFinish = false
    var mFoldStateHasChanged = false
    var toHomeAnim = false
    var simulateSlide = false
    var isLandscape = false
    var selectedOptionsType = 0
    var thumbnailUpdateCompleteListener: Runnable? = null
    var endTarget: GestureState.GestureEndTarget? = null
    private var mQuickSearchBoxBlurAnimEndCallback: Runnable? = null
    /**
     * Takes a screenshot of the running task when a gesture is interrupted. It does nothing if a
     * capture is already in progress or done, except that a finished capture is redone when
     * markScreenshotCaptured is true.
     */
    fun screenshotForInterrupt(markScreenshotCaptured: Boolean) {
        if (stateCallback.hasAnyState(STATE_SCREENSHOT_CAPTURED or STATE_CAPTURE_SCREENSHOT)
            || isScreenshotCapturedCompleted && !markScreenshotCaptured) {
            LogUtils.i(TAG, "screenshotForInterrupt(), screenshot is captured")
            return
        }
        // The task id and preview state are read here on the calling thread so that the background
        // capture uses the values from when it was requested, even if the handler changes before
        // it runs.
        val runningTaskId = mGestureState.runningTaskId
        val preIsInPreviewState = isInPreviewState
        LauncherBooster.getCpu().requestCpuResources(2018)
        if (LogUtils.isLoggableInfo()) {
            val tag = TAG
            val mRecentsView: StackPagedViewEx? = this.mRecentsView
            val nextPage = mRecentsView?.nextPage
            val recentsView = this.mRecentsView
            LogUtils.i(tag, AnimDebugLogger.build(
                "screenshotForInterrupt(), ",
                ", preIsInPreviewState=",
                ", nextPage=",
                runningTaskId, preIsInPreviewState,
            ).append(nextPage).append(", runningIndex=").append(recentsView?.runningTaskIndex).toString())
        }
        // The capture runs on the urgent transaction executor, not the calling thread.
        OplusExecutors.URGENT_TRANSACTION_EXECUTOR.execute(Runnable {
            doScreenshotForInterrupt(this, runningTaskId, markScreenshotCaptured, preIsInPreviewState)
        })
    }

    /**
     * Returns true only when the running task sits in an OplusGroupedTaskView whose other task has
     * a key. Both tasks are then captured here and the snapshots are applied on the main executor.
     * A missing recents view, an ungrouped task or a keyless partner returns false.
     */
    override fun screenshotGroupTask(runningTaskId: Int): Boolean {
        val mRecentsView = this.mRecentsView
        var view: OplusGroupedTaskView? = null
        if (mRecentsView == null) {
            LogUtils.i("", TAG, " mRecent is empty")
            return false
        }
        val taskViewByTaskId: TaskView? = mRecentsView.getTaskViewByTaskId(runningTaskId)
        if (taskViewByTaskId is OplusGroupedTaskView) {
            view = taskViewByTaskId
        }
        if (view == null) {
            return false
        }
        val otherTask = view.getOtherTask(runningTaskId)
        if (otherTask != null) {
            val taskKey: Task.TaskKey? = otherTask.key
            if (taskKey != null) {
                val otherTaskId = taskKey.id
                val mRecentsAnimationController: RecentsAnimationController? = this.mRecentsAnimationController
                // If the controller is null, both snapshots are null, but true is still returned
                // and the null snapshots are handed on to be applied.
                val runningTaskSnapshot: ThumbnailData? = mRecentsAnimationController?.screenshotTask(runningTaskId)
                val otherTaskSnapshot: ThumbnailData? = this.mRecentsAnimationController?.screenshotTask(otherTaskId)
                Executors.MAIN_EXECUTOR.execute(Runnable {
                    applyGroupTaskScreenshots(this, runningTaskSnapshot, runningTaskId, otherTaskId, otherTaskSnapshot)
                })
                return true
            }
        }
        return false
    }

    override fun setDividerShown(shown: Boolean, immediate: Boolean) {
        if (LogUtils.isLoggableDebug()) {
            LogMessageBuilder.appendAndLog(
                LogMessageBuilder.build("setDividerShown: shown=", shown, ", immediate=", immediate, ", isTargetsNull="),
                mRecentsAnimationTargets == null, "",
                TAG
            )
        }
        // The targets field is copied to a local first, so the null check and the use see the same
        // value.
        val remoteAnimationTargets: RemoteAnimationTargets? = mRecentsAnimationTargets
        if (remoteAnimationTargets != null) {
            TaskViewUtils.setDividerShown(remoteAnimationTargets.nonApps, shown)
        }
    }

    /**
     * The completed flag is set before the window is switched, so later calls to
     * screenshotForInterrupt and skipTwiceScreenShot already see the capture as done.
     */
    override fun setScreenshotCapturedState() {
        super.setScreenshotCapturedState()
        isScreenshotCapturedCompleted = true
        switchWindowToTaskViewIfNeed()
    }

    /**
     * Only acts when the closing app is the quick search box. RECENTS springs the search box alpha
     * up to 1, LAST_TASK fades the blur out and restores alpha when it ends, and HOME cancels the
     * blur. All three force a reload, while NEW_TASK clears that need.
     */
    override fun setSearchBoxAnim(endTarget: GestureState.GestureEndTarget) {
        if (OplusSpecialListHelper.getInstance().isQuickSearchBoxPkg(mClosingPkg, mClosingTopActivityComponent)) {
            if (endTarget == GestureState.GestureEndTarget.RECENTS) {
                // Stiffness is 500 when the transition came from the menu key and 100 otherwise,
                // so the menu-key path settles faster. A damping ratio of 1 means there is no
                // overshoot past 1.
                val f = if (transitionFromMenuKey) 500.0f else 100.0f
                (mRecentsView as? OplusRecentsViewImpl)?.setNeedChangeFirstIndex(true)
                val surfaceTransactionApplier = SurfaceTransactionApplier(mRecentsView)
                SpringAnimation(this, RECENTS_VIEW_SEARCH_BOX_ALPHA_PROGRESS)
                    .setSpring(SpringForce(1.0f).setDampingRatio(1.0f).setStiffness(f))
                    .setMaxValue(1.0f).setMinimumVisibleChange(0.002f)
                    .addUpdateListener { animation, value, velocity ->
                        onSearchBoxAlphaUpdate(this, surfaceTransactionApplier, animation, value, velocity)
                    }.animateToFinalPosition(1.0f)
                mNeedForceReload = true
                return
            }
            if (endTarget == GestureState.GestureEndTarget.LAST_TASK) {
                createQuickSearchBoxBlurAnimIfNeeded()
                // This is stored so that startAlphaAnima(false) runs once the blur has animated
                // down to 0.
                mQuickSearchBoxBlurAnimEndCallback = object : Runnable {
                    override fun run() {
                        startAlphaAnima(false)
                    }
                }
                mQuickSearchBoxBlurAnim?.animateToFinalPosition(0.0f)
                mNeedForceReload = true
                return
            }
            if (endTarget == GestureState.GestureEndTarget.HOME) {
                mQuickSearchBoxBlurAnim?.springAnimation?.cancel()
                mNeedForceReload = true
            } else if (endTarget == GestureState.GestureEndTarget.NEW_TASK) {
                mNeedForceReload = false
            }
        }
    }

    fun setPendingFinishToRecentsWaitingScreenshot(value: Boolean) {
        mPendingFinishToRecentsWaitingScreenshot = value
    }

    /**
     * A null point is ignored and the last velocity is kept. The point is copied into the existing
     * PointF rather than kept by reference.
     */
    fun setWrapperVelocity(pointF: PointF?) {
        if (pointF == null) {
            return
        }
        mWrapperVelocity.set(pointF)
    }

    override fun setupLauncherUiAfterSwipeUpToRecentsAnimation() {
        LogUtils.i("", TAG, "setupLauncherUiAfterSwipeUpToRecentsAnimation()")
        // The handler is detached from the recents view here only when the spring rect animation
        // is off. With it on, the view keeps its reference.
        if (!AppFeatureUtils.enableRecentsViewSpringRectAnim()) {
            (mRecentsView as? OplusRecentsViewImpl)?.setSwipeUpHandler(null)
        }
        (mActivityInterface as? OplusBaseActivityInterface<*, *>)?.onSwipeUpToRecentsComplete()
        mRecentsView?.onSwipeUpAnimationSuccess()
        endLauncherTransitionController()
        if (FeatureFlags.ENABLE_QUICKSTEP_LIVE_TILE.get()) {
            mTaskAnimationManager.setLiveTileCleanUpHandler(TouchResetRunnable(this, 6))
            mTaskAnimationManager.enableLiveTileRestartListener()
        }
        SystemUiProxy.INSTANCE.get(mContext).onOverviewShown(false, TAG)
        val gestureEndTarget = GestureState.GestureEndTarget.RECENTS
        val mRecentsView = this.mRecentsView
        doLogGesture(gestureEndTarget, mRecentsView?.currentPageTaskView)
        // The gesture is logged with RECENTS as its end target before reset() clears the handler
        // state.
        reset()
    }

    /**
     * Requires multi-tap menu support and a running recents animation. A scaled-controller-home
     * state always blocks going home. A started new task also blocks it, unless a screenshot
     * capture is pending too.
     */
    fun shouldGoBackToHome(): Boolean {
        val mStateCallback: MultiStateCallback = this.mStateCallback
        // While a screenshot for a new task is pending, a started new task does not block going home.
        val blockingStates = if (mStateCallback.hasStates(STATE_CAPTURE_SCREENSHOT or STATE_START_NEW_TASK)) {
            STATE_SCALED_CONTROLLER_HOME
        } else {
            STATE_SCALED_CONTROLLER_HOME or STATE_START_NEW_TASK
        }
        return AppFeatureUtils.isSupportMultiTapMenu() && mTaskAnimationManager.isRecentsAnimationRunning &&
            !this.mStateCallback.hasAnyState(blockingStates)
    }

    /**
     * True only for end targets other than HOME and RECENTS, while the recents animation still
     * runs and no resume, scaled-controller or invalidated state has been reached.
     */
    fun shouldGoBackToHomeWhenEndTargetNotHome(): Boolean {
        return AppFeatureUtils.isSupportMultiTapMenu() &&
            mGestureState.endTarget != GestureState.GestureEndTarget.HOME &&
            mGestureState.endTarget != GestureState.GestureEndTarget.RECENTS &&
            mTaskAnimationManager.isRecentsAnimationRunning &&
            !mStateCallback.hasAnyState(STATE_RESUME_LAST_TASK or STATE_SCALED_CONTROLLER_HOME or STATE_SCALED_CONTROLLER_RECENTS or STATE_HANDLER_INVALIDATED)
    }

    /**
     * Both flags must be set. The finish interception on its own does not suppress the window
     * spring updates.
     */
    internal fun shouldInterceptWindowSpringUpdateForQuickSwitch(): Boolean {
        return interceptToRecentAnimByFinish && isInterceptByQuickSwitchInButtonNavMode
    }

    override fun shouldInterruptAppOpenToRecents(): Boolean {
        return shouldInterruptAppOpenToRecents(this)
    }

    /**
     * The second screenshot is skipped with adaptive animation (except on Mumbai), after a
     * home-key interception, or once a capture has completed.
     */
    override fun skipTwiceScreenShot(): Boolean {
        return (LauncherAnimConfig.isAdaptiveAnimation() && !UiConfig.isMumbai()) || isInterceptByHomeKeyPressed || isScreenshotCapturedCompleted
    }

    override fun startInterceptingTouchesForGesture() {
        // During the assistant spring animation, only the input consumer is disabled instead of
        // the usual touch interception.
        if (toAssistantAnim && AssistantScreenRemoteAnimUtil.supportAssistantSpringAnima(mActivity)) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "startInterceptingTouchesForGesture,assistant anim running, disableInputConsumer")
            }
            mRecentsAnimationController?.disableInputConsumer()
        } else {
            super.startInterceptingTouchesForGesture()
        }
    }

    override fun startNewTask(resultCallback: Consumer<Boolean>?) {
        // When card-first launching is active, the new task is started through launchTask instead.
        // The callback still gets true, so callers treat this as a success and do not retry.
        if (SlideUpInterruptManager.interruptHelper
                .shouldBlockStartNewTask(TileCardFirstGestureContext.from(this))
        ) {
            val s = TAG
            val session: TileCardFirstLaunchSession? = TileCardFirstLaunchGate.session(mRecentsView)
            LogUtils.i("", s, "startNewTask: blocked (card-first uses launchTask), " + session?.debugStateString())
            resultCallback?.accept(true)
            return
        }
        LogUtils.i("", TAG, "startNewTask(), mCanceled=$mCanceled")
        super.startNewTask(resultCallback)
    }

    override fun startQuickSearchBoxAnim() {
        if (OplusSpecialListHelper.getInstance().isQuickSearchBoxPkg(mClosingPkg, mClosingTopActivityComponent)) {
            LogUtils.d("", TAG, "startQuickSearchBoxAnim")
            createQuickSearchBoxBlurAnimIfNeeded()
            mQuickSearchBoxBlurAnim?.animateToFinalPosition(1.0f)
            // The closing surface is pushed to the lowest possible layer, so it draws beneath
            // everything else while the blur plays.
            if (closingTarget?.leash != null) {
                val surfaceTransactionApplier = SurfaceTransactionApplier(mRecentsView)
                val surfaceTransaction = SurfaceTransaction()
                surfaceTransaction.forSurface(closingTarget?.leash).setLayer(Int.MIN_VALUE)
                surfaceTransactionApplier.scheduleApply(surfaceTransaction)
            }
        }
    }

    /**
     * These fields live in the companion object, so all handler instances share one blur animation
     * and one reload flag.
     */
    companion object {
        private lateinit var RECENTS_VIEW_SEARCH_BOX_ALPHA_PROGRESS: FloatProperty<OplusBaseSwipeUpHandler<*, *, *>>
        private var mQuickSearchBoxBlurAnim: HandFollowSpringAnimProxy? = null
        private var mNeedForceReload = false
    }
}
