package com.oplus.quickstep.gesture

import android.content.ComponentName
import android.content.Context
import android.os.Debug
import androidx.collection.g_2
import com.android.common.util.AppFeatureUtils
import com.android.launcher3.Launcher
import com.android.launcher3.LauncherState
import com.android.launcher3.QuickstepTransitionManager
import com.android.launcher3.anim.iconsurfacemanager.IconSurfaceManager
import com.android.launcher3.capsule.CapsuleAnimationController
import com.android.launcher3.capsule.CapsuleManager
import com.android.launcher3.card.CardPermissionManager
import com.android.launcher3.statemanager.BaseState
import com.android.launcher3.statemanager.StateManager
import com.android.launcher3.statemanager.StatefulActivity
import com.android.launcher3.util.DisplayController
import com.android.quickstep.AbsSwipeUpHandler
import com.android.quickstep.AnimatedFloat
import com.android.quickstep.BaseSwipeUpHandler
import com.android.quickstep.GestureState
import com.android.quickstep.GestureState.GestureEndTarget
import com.android.quickstep.ISwipeUpHandlerExt
import com.android.quickstep.InputConsumer
import com.android.quickstep.OplusBaseTouchInteractionService
import com.android.quickstep.OplusViewUtils
import com.android.quickstep.RecentsAnimationDeviceState
import com.android.quickstep.RemoteAnimationTargets
import com.android.quickstep.SwipeUpHandlerExtFactory
import com.android.quickstep.util.ToRecentsAnimationRecord
import com.android.quickstep.util.animation.AnimationRecord
import com.android.quickstep.util.animation.MultiAnimatorSet
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.quickstep.views.RecentsView
import com.android.systemui.shared.system.RemoteAnimationTargetCompat
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.quickstep.rapidreaction.OnePuttData
import com.oplus.quickstep.rapidreaction.SplitScreenData
import com.oplus.quickstep.rapidreaction.ZoomWindowData
import com.oplus.quickstep.receiver.OplusHoraeThermalHelper
import com.oplus.quickstep.utils.OplusAnimManager
import delegate.LazyValue
import kotlin.a_2

abstract class OplusBaseSwipeUpHandler<T : StatefulActivity<S>, Q : RecentsView<out StatefulActivity<*>, out BaseState<*>>, S : BaseState<S>>(
    context: Context?,
    gestureState: GestureState?,
    quickSwitchState: BaseSwipeUpHandler.QuickSwitchTaskController,
    tracker: BaseSwipeUpHandler.MotionPauseDetector?,
    isLikelyToStartNewTask: Boolean,
    continuingLastGesture: Boolean,
    inputEventSink: InputConsumer,
    callback: BaseSwipeUpHandler.Callback?,
    static: Boolean
) : AbsSwipeUpHandler<T, Q, S>(
    context, gestureState, quickSwitchState, tracker,
    isLikelyToStartNewTask, continuingLastGesture, inputEventSink, callback, static
), OplusRecentsViewImpl.OnApplyLoadPlanListener {

    private val mCapsuleAnimationControllerDelegate: LazyValue<CapsuleAnimationController?>
    val mCapsuleAnimationController: CapsuleAnimationController
        get() = mCapsuleAnimationControllerDelegate.getValue() as CapsuleAnimationController
    /**
     * Includes the hash code so logs from overlapping handlers can be told apart.
     */
    val TAG: String = g_2.a(hashCode(), "OplusBaseSwipeUpHandler#")
    var mAppTransitionManager: QuickstepTransitionManager? = null
    val mSwipeUpHandlerExt: ISwipeUpHandlerExt
    private val iconSurfaceManagerDelegate: LazyValue<IconSurfaceManager>
    val iconSurfaceManager: IconSurfaceManager
        get() = iconSurfaceManagerDelegate.getValue() as IconSurfaceManager
    private var mLaunched = false
    var hasTaskViewOpeningAnim = false
    private var currentProgress = 0f
    var closingTarget: RemoteAnimationTargetCompat? = null
    var mIsStartFromBottomSearch = false
    var endTarget: GestureEndTarget? = null
    var mFoldStateHasChanged = false
    var gestureEndAnimRunning = false
    var forceToRecents = false
    private var animateToSplitWindow = false
    private var animateToExternalScreen = false
    var interceptToRecentAnimByFinish = false
    private var splitScreenData: SplitScreenData? = null
    private var zoomWindowData: ZoomWindowData? = null
    private var onePuttData: OnePuttData? = null
    var mBreakOpenAnimRecord: AnimationRecord? = null
    var mAppToHomeAnimRecord: AnimationRecord? = null
    private var shouldCancelRecentsAnimaiton = false

    val activity: T
        get() = mActivity

    val breakAppOpenAnimRecord: AnimationRecord?
        get() = mBreakOpenAnimRecord

    val currentShift: AnimatedFloat
        get() = mCurrentShift

    val devicesState: RecentsAnimationDeviceState
        get() = mDeviceState

    /**
     * Posted to the main thread because animators must be ended there; the open animation is ended
     * with reason 4 before the window animation.
     */
    fun endAppTransition() {
        Executors.MAIN_EXECUTOR.execute {
            endOpeningAnim()
            endRunningWindowAnim(false)
        }
    }

    fun endOpeningAnim() {
        val animatorSet: MultiAnimatorSet? = mAppTransitionManager?.getAppOpenAnimRecord()?.getAnimatorSet()
        if (animatorSet != null && animatorSet.isRunning()) {
            animatorSet.end(4)
        }
    }

    override fun ensureAnimateToProgressInternalReady(): Boolean {
        // Detects a recents animation that finished without targets while Launcher is present and
        // bound: Launcher is restored to Overview or Normal according to the end target, and false
        // stops the progress animation from running on the broken state.
        if (mRecentsAnimationTargets == null
            && mGestureState.hasState(GestureState.STATE_RECENTS_ANIMATION_FINISHED)
            && mStateCallback.hasStates(STATE_LAUNCHER_PRESENT or STATE_LAUNCHER_BIND_TO_SERVICE)
        ) {
            val createdActivity = mGestureState.rawActivityInterface.createdActivity
            if (createdActivity != null && (createdActivity.isInState(LauncherState.BACKGROUND_APP)
                        || createdActivity.isInState(LauncherState.NORMAL))
            ) {
                // Reset comes before the state change so the restored state is not overridden by
                // leftover handler state.
                reset()
                val state: LauncherState = when (mGestureState.endTarget) {
                    GestureEndTarget.RECENTS -> LauncherState.OVERVIEW
                    else -> LauncherState.NORMAL
                }
                LogUtils.e(TAG, "RecentsAnimation finished incorrectly! Restore launcherState to=$state")
                mGestureState.rawActivityInterface.createdActivity?.stateManager?.goToState(state, true)
                return false
            }
        }
        return true
    }

    /**
     * For a new task started from a tile card, Launcher must be in BACKGROUND_APP or OVERVIEW; if
     * not, it is moved there without animation and the normal controller is re-synced to the
     * gesture's current progress.
     */
    internal fun ensureLauncherStateForTileCardFirstNewTask() {
        val launcher: com.android.launcher.Launcher? = (mActivity as? com.android.launcher.Launcher)
        if (launcher == null) {
            return
        }
        if (launcher.isInState(LauncherState.BACKGROUND_APP) || launcher.isInState(LauncherState.OVERVIEW)) {
            // do nothing
        } else {
            launcher.stateManager.goToState(LauncherState.BACKGROUND_APP, false /* animated */)
            mLauncherTransitionController?.normalController?.setPlayFraction(currentProgress)
        }
    }

    override fun finishCurrentTransitionToHome() {
        LogUtils.i(TAG, "finishCurrentTransitionToHome")
        if (DisplayController.INSTANCE.get(mContext).isInThreeButtonMode()) {
            val launcher: Launcher? = (mActivity as? Launcher)
            val stateManager: StateManager<LauncherState>? = launcher?.getStateManager()
            val currentState = stateManager?.getState()
            val touchInteractionService: OplusBaseTouchInteractionService? =
                OplusBaseTouchInteractionService.getInstance()
            val currentGestureState: GestureState? = touchInteractionService?.mGestureState
            // In three-button mode a newer gesture may already be taking Launcher to Overview;
            // finishing this older gesture to home would pull Launcher away from it, so only the
            // task-finished state is set and the transition is left alone.
            if (currentState == LauncherState.OVERVIEW && currentGestureState != null && mGestureState != null
                && currentGestureState !== mGestureState
                && (currentGestureState.endTarget == GestureEndTarget.RECENTS || currentGestureState.isSimulateSlideToRecents)
            ) {
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i(TAG, "finishCurrentTransitionToHome skipped: another gesture to RECENTS is active, currentGS=${currentGestureState.hashCode()}, myGS=${mGestureState.hashCode()}")
                }
                mStateCallback.setStateOnUiThread(STATE_CURRENT_TASK_FINISHED)
                return
            }
        }

        // Each special finish (split screen, zoom window, external screen, home with swipe
        // cleanup) sets STATE_CURRENT_TASK_FINISHED from its own callback and returns; only the
        // paths that set needDefaultEndFinish fall through to the base finish.
        if (hasTargets() && mRecentsAnimationController != null) {
            var needDefaultEndFinish: Boolean = false
            if (animateToSplitWindow && splitScreenData != null) {
                finishRecentsControllerToSplitScreen(splitScreenData!!, mGestureState?.endTarget, {
                    mStateCallback.setStateOnUiThread(STATE_CURRENT_TASK_FINISHED)
                })
            } else if (isAnimatingToZoomWindow()) {
                val zoomData: ZoomWindowData = zoomWindowData!!
                finishRecentsControllerToZoom(zoomData, {
                    mStateCallback.setStateOnUiThread(STATE_CURRENT_TASK_FINISHED)
                })
            } else {
                // A rapid capsule transition with a pin parameter is finished by the default path,
                // so external-screen handling is skipped for it.
                if (!mCapsuleAnimationController.state.isToRapidCapsule || mCapsuleAnimationController.state.pinParam == null) {
                    if (animateToExternalScreen && onePuttData != null) {
                        // Without card permission, or once the thermal level is reached, the
                        // external-screen request falls back to an ordinary finish to home.
                        if (CardPermissionManager.getInstance().isPermissionAllowed() && !OplusHoraeThermalHelper.isThermalLevelReached10()) {
                            val data: OnePuttData = onePuttData!!
                            finishRecentsControllerToExternalScreen(data, {
                                mStateCallback.setStateOnUiThread(STATE_CURRENT_TASK_FINISHED)
                            })
                        } else {
                            maybeFinishSwipeToHome()

                            finishRecentsControllerToHome({
                                mStateCallback.setStateOnUiThread(STATE_CURRENT_TASK_FINISHED)
                            })
                        }
                    } else {
                        needDefaultEndFinish = true
                    }
                } else {
                    needDefaultEndFinish = true
                }
            }
            // Logged as HOME even when the window ends in split, zoom or an external screen.
            doLogGesture(GestureEndTarget.HOME, null)
            // finish by appointed end action,ignore default end control
            if (!needDefaultEndFinish) {
                return
            }
        }
        super.finishCurrentTransitionToHome()
    }

    /**
     * The input proxy is destroyed first so touches stop reaching the finishing gesture; with no
     * controller the callback never runs and the task-finished state is never set.
     */
    open fun finishRecentsControllerToZoom(data: ZoomWindowData, callback: Runnable) {
        mInputConsumerProxy.destroy()
        if (mRecentsAnimationController != null) {
            mRecentsAnimationController!!.finishZoomController(true, callback, true, data)
        }
    }

    open fun finishRecentsControllerToExternalScreen(data: OnePuttData, callback: Runnable) {
        mInputConsumerProxy.destroy()
        if (mRecentsAnimationController != null) {
            mRecentsAnimationController!!.finishOnePuttController(true, callback, true, data)
        }
    }

    open fun finishRecentsControllerToSplitScreen(
        data: SplitScreenData,
        endTarget: GestureEndTarget?, callback: Runnable
    ) {
        // Surfaces are released even when there is no controller to finish.
        if (mRecentsAnimationController != null) {
            mRecentsAnimationController!!.finishSplitScreenController(
                true, callback, true, mFoldStateOnStart,
                data, endTarget
            )
        }
        releaseTransitionInfoAllSurfaces()
    }

    override fun finishCurrentTransitionToRecents() {
        val lastToRecentsRecord: ToRecentsAnimationRecord? =
            getActivityInterface()?.getAppTransitionManager()?.getLastToRecentsAnimRecord()
        // The record's own targets are consulted, not this handler's: a live record flagged with
        // interaction bit 128 means another flow owns the finish, so the default finish is skipped
        // entirely.
        LogUtils.i("", TAG, "finishCurrentTransitionToRecents(), lastToRecentsRecord:$lastToRecentsRecord")

        // Must run before the super finish, because its result decides whether that finish is
        // deferred until after the next draw.
        val oplusRecentsView: OplusRecentsViewImpl? = (mRecentsView as? OplusRecentsViewImpl)
        val isNeedsSetRunningTaskHidden: Boolean? = oplusRecentsView?.setRunningTaskHiddenWhenNeed(false)

        OplusAnimManager.getAnimController().onceGestureProcessing = null
        OplusAnimManager.getAnimController().betweenTransitionEndAndFinish = true
        if (lastToRecentsRecord != null) {
            val recentsAnimationTargets: RemoteAnimationTargets? =
                lastToRecentsRecord.getTargets()
            if (recentsAnimationTargets == null || recentsAnimationTargets.isReleased()) {
                // ignore
            } else {
                if (lastToRecentsRecord.hasAnyDetectedInteractionFlag(128)) {
                    return
                }
            }
        }
        LogUtils.i(TAG, "finishCurrentTransitionToRecents(), readyFinishController() isNeedsSetRunningTaskHidden = $isNeedsSetRunningTaskHidden")
        // When the running task was just hidden, finishing is posted after a draw so the hidden
        // state is on screen first; the post runs only while a recents controller still exists.
        if (mRecentsView != null && isNeedsSetRunningTaskHidden == true) {
            OplusViewUtils.postDrawWithLog(mRecentsView!!, {
                super.finishCurrentTransitionToRecents()
            }, {
                mRecentsAnimationController != null
            })
        } else {
            super.finishCurrentTransitionToRecents()
        }
    }

    fun finishRecentAnimationIfNeed() {
        val type: GestureEndTarget? = mGestureState.endTarget
        // Only a cancelled gesture heading to a new task that never reached STATE_START_NEW_TASK,
        // while recents is still running, leaves an orphaned recents animation to finish here.
        if (type === GestureEndTarget.NEW_TASK && !mStateCallback.hasStates(STATE_START_NEW_TASK) && mTaskAnimationManager.isRecentsAnimationRunning && mCanceled) {
            LogUtils.i(TAG, "finishRecentAnimationIfNeed")
            resetStateNotQuickSwitch()
            mTaskAnimationManager.finishRunningRecentsAnimation(false)
        }
    }

    fun forceFinishRecentAnimation() {
        if (mTaskAnimationManager.isRecentsAnimationRunning) {
            LogUtils.i(TAG, "forceFinishRecentAnimation")
            resetStateNotQuickSwitch()
            mTaskAnimationManager.finishRunningRecentsAnimation(false)
        }
    }

    /**
     * With toHome, a broken open animation takes precedence over the transition manager's last
     * record.
     */
    fun getLastAnimRecord(toHome: Boolean): AnimationRecord? {
        if (toHome && mBreakOpenAnimRecord != null) {
            LogUtils.i("", TAG, "Found break open animation.")
            return mBreakOpenAnimRecord
        } else if (mAppTransitionManager?.getLastAnimRecord() != null) {
            LogUtils.i("", TAG, "Found last animation.")
            return mAppTransitionManager?.getLastAnimRecord()
        }
        LogUtils.i(
            "", TAG,
            "Failed to find any animation record, toHome:$toHome"
        )
        return null
    }

    /**
     * Without forceFinish this acts only for a transition started from the menu key on devices
     * supporting multi-tap menu.
     */
    fun finishRecentsAnimationWhenGoHomeIfPossible(forceFinish: Boolean) {
        val notFromMenuKey = !(transitionFromMenuKey && AppFeatureUtils.isSupportMultiTapMenu)
        if (notFromMenuKey && !forceFinish) {
            return
        }
        alignRunningTaskViewWhenGoHome()

        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG, "finishRecentsAnimationIfPossible: ")
        }
        mRecentsView?.let {
            // A missing scroller is also treated as unfinished, so the abort call is made in that
            // case as well.
            if (it.mScroller == null || !it.mScroller.isFinished()) {
                it.abortScrollerAnimation()
            }
        }
        endRunningWindowAnim(false)
        endLauncherTransitionController()
        // Recents can be finished only after the app controller was received and the controller
        // still exists; otherwise there is nothing to finish.
        shouldCancelRecentsAnimaiton =
            mStateCallback.hasStates(STATE_APP_CONTROLLER_RECEIVED) and (mRecentsAnimationController != null)
        if (!shouldCancelRecentsAnimaiton) {
            return
        }
        runOnRecentsAnimationAndLauncherBound {
            // The flag passed is true only in the forced, non-menu-key case.
            mTaskAnimationManager.finishRunningRecentsAnimation(notFromMenuKey)
        }
    }

    override fun endRunningAnimForInterruptSecene(keepContentAnim: Boolean) {
        LogUtils.i("", TAG, "endRunningAnimForInterruptSecene")
        // A capsule still in its close animation is moved to state 2 so it does not keep running
        // after the interrupt.
        val capsuleState = CapsuleManager.capsuleAnimState
        if (capsuleState.isCloseState) {
            CapsuleManager.updateAnimState(2)
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "endRunningWindowAnim mIsRunningCapsuleAnim is false call=" + Debug.getCallers(5))
            }
        }
        mLaunched = false
        super.endRunningWindowAnim(false)
        // The finish reason tells listeners whether content animation is kept (13) or everything
        // is ended (15).
        val finishReason = if (keepContentAnim) 13 else 15
        val runningAnimSet: MultiAnimatorSet? = mAppToHomeAnimRecord?.getAnimatorSet()
        if (runningAnimSet?.isRunning() == true) {
            runningAnimSet.end(finishReason)
        }
    }

    override fun endLauncherTransitionController() {
        endLauncherTransitionController(false)
    }

    internal fun executeFinishRecentsAfterLaunchAppearedInternal(appearedTaskTargets: Array<RemoteAnimationTargetCompat>) {
        executeFinishRecentsAfterLaunchTaskAppeared(appearedTaskTargets)
    }

    fun endRunningWindowAnim() {
        endRunningWindowAnim(false)
    }

    fun getLastClosingActName(): String? {
        return if (mLastClosingTopActivityComponent != null) mLastClosingTopActivityComponent!!.className else null
    }

    /**
     * Both cancel flags are ignored: the launcher controller and window animation are always
     * ended, but only once STATE_START_NEW_APP_OR_SHORTCUT is reached, while the completion
     * runnable is posted right away and does not wait for that state.
     */
    override fun endTransitionAndRunningWindowAnim(
        isCancelRunningWindowAnim: Boolean,
        isCancelTransition: Boolean,
        onCompleteRunnable: Runnable?
    ) {
        val runs = Runnable {
            endLauncherTransitionController()
            endRunningWindowAnim(false)
        }
        mStateCallback.runOnceAtState(STATE_START_NEW_APP_OR_SHORTCUT, runs)
        if (onCompleteRunnable != null) {
            Executors.MAIN_EXECUTOR.execute(onCompleteRunnable)
        }
    }

    companion object {
        /**
         * 最近的任务退出后的topActivity
         */
        private var mLastClosingTopActivityComponent: ComponentName? = null
    }

    init {
        // The extension receives this handler before subclass construction has finished.
        mSwipeUpHandlerExt = SwipeUpHandlerExtFactory.getInstance().getSwipeUpHandlerExt(this)
        iconSurfaceManagerDelegate = kotlin.a_2.b { IconSurfaceManager() }
        this.mCapsuleAnimationControllerDelegate =
            kotlin.a_2.b { CapsuleAnimationController() }
    }
}
