package com.oplus.quickstep.gesture

import android.app.WindowConfiguration
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF
import android.util.Log

import com.android.launcher3.Launcher
import com.android.launcher3.LauncherState
import com.android.launcher3.anim.AnimationSuccessListener
import com.android.launcher3.card.CardPermissionManager
import com.android.launcher3.statemanager.BaseState
import com.android.launcher3.statemanager.StatefulActivity
import com.android.quickstep.AbsSwipeUpHandler
import com.android.quickstep.GestureState
import com.android.quickstep.ISwipeUpHandlerExt
import com.android.quickstep.SwipeUpAnimationLogic
import com.android.quickstep.TaskViewUtils
import com.android.quickstep.interrupt.manager.SlideUpInterruptManager
import com.android.quickstep.touch.TaskWindowSpringScrollController
import com.android.quickstep.util.ActiveGestureLog
import com.android.quickstep.util.SurfaceTransaction
import com.android.quickstep.util.SurfaceTransactionApplier
import com.android.quickstep.util.TaskViewSimulator
import com.android.quickstep.util.ToRecentsAnimationRecord
import com.android.quickstep.util.TransformParams
import com.android.quickstep.util.animation.AnimationRecord
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.quickstep.views.RecentsView
import com.android.systemui.shared.system.RemoteAnimationTargetCompat
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.quickstep.rapidreaction.utils.OnePuttUtils
import com.oplus.quickstep.utils.RecentsViewAnimUtil
import com.oplus.quickstep.utils.tilecardfirst.TileCardFirstGestureContext
import com.oplus.quickstep.views.StackPagedViewEx
import java.util.HashMap
import kotlin.math.abs

/**
 * Base swipe-up handler that adds home-key interruption, recents launch finishing and start-rect
 * computation on top of AbsSwipeUpHandler. Type parameters follow the superclass: T is the
 * activity, Q its recents view, S the state type.
 */
abstract class OplusBaseSwipeUpHandler<T : StatefulActivity<S>, Q : RecentsView<out StatefulActivity<*>, out BaseState<*>>, S : BaseState<S>> (
    private val mSwipeUpHandlerExt: ISwipeUpHandlerExt,
) : AbsSwipeUpHandler<T, Q, S>(), OplusRecentsViewImpl.OnApplyLoadPlanListener {

    companion object {
        /**
         * Does nothing unless shouldCancelRecentsAnimaiton is set and a recents animation
         * controller exists. The ending-by-home-key flag is raised only for the duration of the
         * cancel calls on failure, then always cleared, so later animations do not see it.
         */
        private fun finishRecentsAnimationWhenGoHomeAction(swipeUpHandler: OplusBaseSwipeUpHandler<*, *, *>, success: Boolean) {
            if (!swipeUpHandler.shouldCancelRecentsAnimaiton) {
                return
            }
            if (swipeUpHandler.mRecentsAnimationController != null) {
                LogUtils.i(swipeUpHandler.TAG, "finish recents animation to home")
                if (!success) {
                    RecentsViewAnimUtil.setRecentsAnimEndingByHomeKey(true)
                    swipeUpHandler.isInterceptByHomeKeyPressed = true
                }

                // Finishing the running recents animation comes before cancelling the current
                // animation and reporting the cancel with an empty map, so the cancel callbacks
                // run against an already finished controller.
                swipeUpHandler.mTaskAnimationManager?.finishRunningRecentsAnimation(true)
                swipeUpHandler.cancelCurrentAnimation()
                swipeUpHandler.onRecentsAnimationCanceled(
                    HashMap()
                )
                RecentsViewAnimUtil.setRecentsAnimEndingByHomeKey(false)
            }
        }

        private fun finishToHomeAction1(swipeUpHandler: OplusBaseSwipeUpHandler<*, *, *>) {
            swipeUpHandler.mStateCallback.setStateOnUiThread(AbsSwipeUpHandler.STATE_CURRENT_TASK_FINISHED)
        }

        private fun finishToHomeAction2(swipeUpHandler: OplusBaseSwipeUpHandler<*, *, *>) {
            swipeUpHandler.mStateCallback.setStateOnUiThread(AbsSwipeUpHandler.STATE_CURRENT_TASK_FINISHED)
        }

        private fun finishToHomeAction3(swipeUpHandler: OplusBaseSwipeUpHandler<*, *, *>) {
            swipeUpHandler.mStateCallback.setStateOnUiThread(AbsSwipeUpHandler.STATE_CURRENT_TASK_FINISHED)
        }

        private fun finishToHomeAction4(swipeUpHandler: OplusBaseSwipeUpHandler<*, *, *>) {
            swipeUpHandler.mStateCallback.setStateOnUiThread(AbsSwipeUpHandler.STATE_CURRENT_TASK_FINISHED)
            // The finished state is set even when there is no activity; only the permission dialog
            // or toast is skipped in that case.
            val launcher = swipeUpHandler.mActivity ?: return
            // Without card permission the user is asked for it; with permission the high
            // temperature toast is shown instead.
            if (!CardPermissionManager.getInstance().isPermissionAllowed) {
                OnePuttUtils.launchOnePuttPermissionDialog(launcher)
            } else {
                OnePuttUtils.showHighTemperatureToast(launcher)
            }
        }

        private fun finishToRecentsAction1(swipeUpHandler: OplusBaseSwipeUpHandler<*, *, *>) {
            swipeUpHandler.superFinishCurrentTransitionToRecents()
        }

        private fun finishToRecentsAction2(swipeUpHandler: OplusBaseSwipeUpHandler<*, *, *>): Boolean {
            return swipeUpHandler.isPostDrawCanceled()
        }

        @JvmStatic
        private fun endTransitionAndRunningWindowAnimAction(swipeUpHandler: OplusBaseSwipeUpHandler<*,*,*>) {
            // Ends an in-flight launcher state transition before resetting animation state, and
            // detaches windowAnimListener so it does not fire for the already ended to-recents
            // animator set.
            val launcher = swipeUpHandler.mActivity as? Launcher
            val stateManager = launcher?.stateManager
            if (stateManager?.isInTransition == true) {
                stateManager.endTransition()
            }
            swipeUpHandler.resetCurrentAnimationState()
            swipeUpHandler.mToRecentsAnimRecord?.animatorSet?.removeListener(swipeUpHandler.windowAnimListener)
        }

        @JvmStatic
        private fun executeFinishRecentsLaunchTaskAction(swipeUpHandler: OplusBaseSwipeUpHandler<*, *, *>) {
            // Finishes the recents animation without moving to home, passing the stored end
            // target; the success action runs from the finish callback.
            swipeUpHandler.mRecentsAnimationController?.finish(
                false, swipeUpHandler.endTarget
            ) { executeFinishRecentsLaunchTaskSuccessAction(swipeUpHandler) }
        }

        @JvmStatic
        private fun executeFinishRecentsLaunchTaskSuccessAction(swipeUpHandler: OplusBaseSwipeUpHandler<*, *, *>) {
            // A newer swipe handler may have taken over while finish was pending; the launch
            // success work is then skipped so it does not act on the newer recents session.
            if (!swipeUpHandler.mActivityInterface.isSwipeHandlerSame(swipeUpHandler.hashCode())) {
                LogUtils.i("", swipeUpHandler.TAG, "executeFinishRecentsAfterLaunchTaskAppeared: skip onLaunchTaskSuccess, new recents running")
                return
            }
            LogUtils.i("", swipeUpHandler.TAG, "executeFinishRecentsAfterLaunchTaskAppeared: onLaunchTaskSuccess")
            val recentsView = swipeUpHandler.mRecentsView
            if (recentsView is OplusRecentsViewImpl) {
                TaskViewUtils.taskLaunchEnd(recentsView)
            }

            SlideUpInterruptManager.getInterruptHelper().onRecentsLaunchFinishSuccess(
                TileCardFirstGestureContext.from(swipeUpHandler))
            swipeUpHandler.mActivityInterface.onLaunchTaskSuccess()
        }
    }

    private var isInterceptByHomeKeyPressed = false
    internal var mLaunched = false
    private val TAG = "OplusBaseSwipeUpHandler#" + hashCode()
    protected var mAppToHomeAnimRecord: AnimationRecord? = null
    protected var mToRecentsAnimRecord: ToRecentsAnimationRecord? = null
    private var shouldCancelRecentsAnimaiton = false

    private var canSupportedOnePutt: Boolean? = null
    private var canSupportedRapidReaction: Boolean? = null
    private var windowAnimListener: AnimationSuccessListener? = null
    private var defferExecuteAnimation = false
    private var endTarget: GestureState.GestureEndTarget? = null

    /**
     * Computed once on first read and cached; the nullable cache means null still triggers a retry
     * if the check itself returns null.
     */
    private val onePuttSupported: Boolean?
        get() {
            if (canSupportedOnePutt == null) {
                canSupportedOnePutt = canSupportedOnePutt()
            }
            return canSupportedOnePutt
        }

    /**
     * Same lazy caching as onePuttSupported.
     */
    private val rapidReactionSupported: Boolean?
        get() {
            if (canSupportedRapidReaction == null) {
                canSupportedRapidReaction = canSupportedRapidReaction()
            }
            return canSupportedRapidReaction
        }

    /**
     * Clears mLaunched first, then ends the running window animation and both spring rect
     * animations so neither home nor recents animation keeps driving surfaces after the consumer
     * switch.
     */
    private fun endRunningAnimForConsumerSwitch(fromBack: Boolean = false, panoramicAnimContinue: Boolean = false) {
        LogUtils.i("", TAG, "endRunningAnimForConsumerSwitch. panoramicAnimContinue:$panoramicAnimContinue, fromBack:$fromBack")
        mLaunched = false
        super.endRunningWindowAnim(true)
        endRectSpringAnim(mAppToHomeAnimRecord?.animatorSet, panoramicAnimContinue)
        endRectSpringAnim(mToRecentsAnimRecord?.animatorSet, panoramicAnimContinue)
    }

    /**
     * Shows opening and changing targets at full alpha and hides closing ones in a single
     * vsync-bound transaction, then either ends the app transition or posts the recents finish.
     */
    private fun executeFinishRecentsAfterLaunchTaskAppeared(appearedTaskTargets: Array<RemoteAnimationTargetCompat>) {
        val surfaceTransactionApplier = SurfaceTransaction()
        for (appearedTaskTarget in appearedTaskTargets) {
            when (appearedTaskTarget.mode) {
                RemoteAnimationTargetCompat.MODE_OPENING, RemoteAnimationTargetCompat.MODE_CHANGING -> {
                    // Targets restored to fullscreen also get an identity matrix and a crop of (0,
                    // 0, -1, -1), which undoes any scale or crop left from the gesture; other
                    // targets keep their geometry.
                    val isRestoreToFullscreen = appearedTaskTarget.windowConfiguration != null && appearedTaskTarget.windowConfiguration.windowingMode == WindowConfiguration.WINDOWING_MODE_FULLSCREEN
                    val builder = surfaceTransactionApplier.forSurface(appearedTaskTarget.leash)
                    if (isRestoreToFullscreen) {
                        val changeLeashMatrix = Matrix()
                        changeLeashMatrix.setTranslate(0f, 0f)
                        changeLeashMatrix.setScale(1f, 1f)
                        builder.setMatrix(changeLeashMatrix).setWindowCrop(Rect(0, 0, -1, -1))
                    }
                    builder.setAlpha(1f).setShow()
                }
                RemoteAnimationTargetCompat.MODE_CLOSING -> surfaceTransactionApplier.forSurface(
                    appearedTaskTarget.leash
                ).setHide()
            }
        }
        surfaceTransactionApplier.setVsyncId()
        SurfaceTransactionApplier.apply(surfaceTransactionApplier)

        // Any activity that is not the launcher, or a null transition manager, counts as no app
        // transition running.
        val isAppTransitionRunning = when (val launcher =  mActivity) {
            is com.android.launcher.Launcher -> launcher.appTransitionManager?.isRecentAnimRunning
            else -> null
        } ?: false
        // When the assistant screen is visible and a recents app transition runs while no gesture
        // is in progress (not started, or already completed), the transition is ended directly
        // instead of merging the finish.
        if (isAssistantScreenVisiable() && isAppTransitionRunning && (!mStateCallback.hasStates(STATE_GESTURE_STARTED) || mStateCallback.hasStates(STATE_GESTURE_COMPLETED))) {
            Log.i(
                TAG,
                "executeFinishRecentsAfterLaunchTaskAppeared: not merge isAssistantScreenVisiable"
            )
            endAppTransition()
            return
        }
        // Posted at the front of the queue so the finish runs before other pending main thread
        // work that could observe the half-finished state.
        Executors.MAIN_EXECUTOR.handler.postAtFrontOfQueue(
            /* r = */ { executeFinishRecentsLaunchTaskAction(this) },
        )
        ActiveGestureLog.addLog("finishRecentsAnimation swipeUpHandler.hash=${this.hashCode()}", false)
    }

    protected fun fetchClientIconSfIfNeeded(targets: Array<RemoteAnimationTargetCompat?>?) {
        if (mClientAnimProxy != null && targets != null) {
            isSimulateToRecents()
        }
    }

    private fun getAnimStartRectF(
        startRectF: RectF,
        homeToWindowPositionMap: Matrix,
        windowToHomePositionMap: Matrix,
        startProgress: Float,
        transformParams: TransformParams,
        taskViewSimulator: TaskViewSimulator,
        homeAnimationFactory: SwipeUpAnimationLogic.HomeAnimationFactory
    ): Boolean {
        var forceUI = false
        // Only the first remote target handle drives the play fraction. The fraction divides by
        // mDragLengthFactor, e.g. progress 0.6 with factor 2 plays the controller at 0.3.
        val currentRemoteHandler = mRemoteTargetHandles[0]?.playbackController
        currentRemoteHandler?.normalController?.setPlayFraction(
            startProgress / mDragLengthFactor
        )
        val currentScroll = taskViewSimulator.recentsViewScroll.value
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i("", TAG, "getAnimStartRectF: mRecentsViewScrollLinked = $mRecentsViewScrollLinked" +
                    ", defferExecuteAnimation = $defferExecuteAnimation, currentScroll = $currentScroll"
            )
        }
        // With linked scrolling and a deferred animation the simulator is measured from scroll 0;
        // the real scroll is restored at the end of this method.
        if (mRecentsViewScrollLinked && defferExecuteAnimation && mRecentsView != null) {
            taskViewSimulator.setScroll(0f)
        }
        mSwipeUpHandlerExt.setTaskViewSimulatorScroll()
        mRecentsView?.let {
            val runningTaskIndex = it.getTaskIndexForId(this.mGestureState.runningTaskId)
            if (LogUtils.isLoggableInfo()) {
                val currentScrollInfo = (it as? OplusRecentsViewImpl)?.logCurrentScroll() ?: ""
                LogUtils.i("", TAG, "getAnimStartRectF: current running index is $runningTaskIndex, $currentScrollInfo")
            }
            // A running task not found in recents (-1) leaves the scroll untouched.
            if (runningTaskIndex != -1) {
                val currentViewIndex = (mRecentsView as? StackPagedViewEx)?.currentPage ?: -1
                val nextViewIndex = (mRecentsView as? StackPagedViewEx)?.nextPage ?: -1
                // After a menu key transition the target page is the next page, otherwise the
                // current page. If that page differs from the running task index, the simulator
                // scroll is moved to that page's offset and forceUI is returned true.
                val viewPagePosition = if (transitionFromMenuKey && abs(
                        nextViewIndex - runningTaskIndex
                    ) > 0
                ) nextViewIndex else currentViewIndex
                if (transitionFromMenuKey && abs(nextViewIndex - runningTaskIndex) > 0 || !transitionFromMenuKey && abs(
                        currentViewIndex - runningTaskIndex
                    ) > 0
                ) {
                    mRecentsView?.let {
                        val newScroll = it.getScrollOffset(viewPagePosition)
                        taskViewSimulator.setScroll(newScroll.toFloat())
                        if (LogUtils.isLoggableInfo()) {
                            LogUtils.i("", TAG, "getAnimStartRectF: running index is $runningTaskIndex" +
                                    ", current page is $viewPagePosition" +
                                    ". so we should set scroll offset to $newScroll" +
                                    ", and force invisible recents view"
                            )
                        }
                    }
                    forceUI = true
                }
            }
        }

        // The crop rect is mapped through the simulator matrix, copied to avoid NaN entries, then
        // through the inverted home-to-window map, so startRectF ends in home coordinates.
        // windowToHomePositionMap is written here as an output.
        taskViewSimulator.apply(transformParams.setProgress(startProgress))
        val rectF = RectF(taskViewSimulator.currentCropRect)
        taskViewSimulator.applyWindowToHomeRotation(homeToWindowPositionMap)
        startRectF.set(rectF)
        val currentMatrix = taskViewSimulator.currentMatrix
        copyForNoNaNMatrix(currentMatrix).mapRect(startRectF)
        homeToWindowPositionMap.invert(windowToHomePositionMap)
        windowToHomePositionMap.mapRect(startRectF)
        homeAnimationFactory.applyTaskFullRect(windowToHomePositionMap)
        if (mRecentsViewScrollLinked && defferExecuteAnimation) {
            taskViewSimulator.setScroll(currentScroll)
        }
        return forceUI
    }

    /**
     * Mode 1 is matched as the closing target; the first match wins and null means none was found.
     */
    protected fun getClosingAppTarget(targets: Array<RemoteAnimationTargetCompat?>): RemoteAnimationTargetCompat? {
        for (target in targets) {
            if (target?.mode == 1) {
                return target
            }
        }
        return null
    }

    /**
     * Falls back to the full display size from mDp when no target has mode 1. Otherwise the source
     * container bounds are moved to the target position, keeping their size.
     */
    private fun getClosingSourceWinBounds(targets: Array<RemoteAnimationTargetCompat?>): RectF {
        val rectF = RectF(0f, 0f, mDp.config().widthPx.toFloat(), mDp.config().heightPx.toFloat())
        for (target in targets) {
            if (target?.mode == 1) {
                rectF.set(target.sourceContainerBounds)
                LogUtils.i("", TAG, "getClosingSourceWinBounds: x = ${target.position.x}, y = ${target.position.y}, bounds = $rectF")
                rectF.offsetTo(
                    target.position.x.toFloat(),
                    target.position.y.toFloat()
                )
                return rectF
            }
        }
        return rectF
    }

    private val currentShiftValue: Float
        get() {
            // While the spring scroll controller is enabled, attached and running, its final Y
            // spring position is used instead of the raw shift so callers see where the spring
            // will settle.
            return if (TaskWindowSpringScrollController.isEnabled() &&
                mTaskWindowSpringScrollController?.isAttached == true &&
                mTaskWindowSpringScrollController?.isRunning == true) {
                mTaskWindowSpringScrollController?.finalPositionOfScrollYSpring!!
            } else {
                mCurrentShift.value
            }
        }

    /**
     * Any activity that is not the launcher reports NORMAL.
     */
    private val currentState: LauncherState
        get() = if (mActivity is com.android.launcher.Launcher) {
            (mActivity as com.android.launcher.Launcher).stateManager.state
        } else LauncherState.NORMAL

}
