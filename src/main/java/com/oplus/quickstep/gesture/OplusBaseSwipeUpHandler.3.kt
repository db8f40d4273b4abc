package com.oplus.quickstep.gesture

import android.animation.ValueAnimator
import android.graphics.PointF
import android.os.Trace
import android.view.Display.DEFAULT_DISPLAY
import android.view.Display.INVALID_DISPLAY
import android.view.animation.Interpolator
import com.android.common.util.AppFeatureUtils
import com.android.launcher3.Launcher
import com.android.launcher3.LauncherState
import com.android.launcher3.Utilities
import com.android.launcher3.anim.Interpolators
import com.android.launcher3.statemanager.BaseState
import com.android.launcher3.statemanager.StatefulActivity
import com.android.launcher3.states.OPlusBaseState
import com.android.quickstep.AbsSwipeUpHandler
import com.android.quickstep.GestureState.GestureEndTarget
import com.android.quickstep.RecentsAnimationTargets
import com.android.quickstep.RemoteTargetGluer
import com.android.quickstep.fallback.RecentsState
import com.android.quickstep.util.ToRecentsAnimationRecord
import com.android.quickstep.views.LauncherRecentsView
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.quickstep.views.OplusTaskViewImpl
import com.android.quickstep.views.RecentsView
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.quickstep.common.settingsvalue.CommonSettingsValueProxy
import com.oplus.quickstep.delegates.interfaces.IRecentsViewCompat
import com.oplus.quickstep.memory.OplusSpecialListHelper
import com.oplus.quickstep.multiwindow.pocketstudio.PocketStudioLocal
import com.oplus.quickstep.rapidreaction.utils.RapidReactionUtils
import com.oplus.quickstep.utils.AppSwipeToRecentContinuationHelper
import com.oplus.quickstep.utils.TaskStackLayoutAlgorithm
import com.oplus.zoomwindow.OplusZoomWindowManager

abstract class OplusBaseSwipeUpHandler<T : StatefulActivity<S>, Q : RecentsView<out StatefulActivity<*>, out BaseState<*>>, S : BaseState<S>> :
    AbsSwipeUpHandler<T, Q, S>(), OplusRecentsViewImpl.OnApplyLoadPlanListener {

    @JvmField
    val TAG =  OplusBaseSwipeUpHandler::class.java.simpleName + "#" + hashCode()

    @JvmField
    var mToRecentsAnimRecord: ToRecentsAnimationRecord? = null

    @JvmField
    protected var isWindowFirstMove = false

    @Volatile
    private var mIsNotifyHideZoomWindow = false

    private var defferExecuteAnimation = false

    private var isInterceptByQuickSwitchInButtonNavMode = false

    private var triggerPanelSelectAnimation: ValueAnimator? = null
    private var isScreenshotCapturedCompleted = false

    private var canSupportedOnePutt: Boolean? = null
    private var isInSplitScreenMode: Boolean? = null

    private fun addPageTranstionEndCallback(r: Runnable) {
        val isPageInTransition = if (mActivity is Launcher) {
            (mActivity as Launcher).workspace?.isPageInTransition
        } else {
            false
        }
        // Wait for the workspace page transition to end before running
        if (isPageInTransition == true) {
            (mActivity as Launcher).workspace.addPageTransitionEndCallback(
                "OplusBaseSwipeUpHandler#addWorkSpacePageTranstionEndCallback",
                Runnable { postRunnableAtFrontOfQueue(r) }
            )
        } else {
            r.run()
        }
    }

    private fun postRunnableAtFrontOfQueue(r: Runnable) {
        Utilities.postAtFrontOfQueue(Executors.MAIN_EXECUTOR.handler, r, true)
    }

    private fun alignRunningTaskViewWhenGoHome() {
        val record = mToRecentsAnimRecord ?: return
        val recentsView = mRecentsView as? OplusRecentsViewImpl ?: return
        // Alignment only applies while the rect spring animation is still running and the
        // interrupt spring feature is enabled.
        if (!record.isRectFSpringAnimRunning) {
            return
        }
        if (!AppFeatureUtils.enableTaskViewInterruptSpringAnim()) {
            return
        }
        // After all targets were hidden, alignment waits until the running task's thumbnail view
        // is itself aligned.
        if (record.hasHideAllTargets) {
            val runningTaskView = record.runningTaskView as? OplusTaskViewImpl
            if (runningTaskView != null && !runningTaskView.isThumbnailViewInAlignment) {
                return
            }
        }
        if (!isInterceptByQuickSwitchInButtonNavMode) {
            val showRunningTaskActWithSequenceGuarded = recentsView.showRunningTaskActWithSequenceGuarded
            val swipeUpHandler = recentsView.oplusSwipeUpHandler
            if (swipeUpHandler != null) {
                val stateCallback = swipeUpHandler.stateCallback
                val screenshotCapturedState = AbsSwipeUpHandler.STATE_SCREENSHOT_CAPTURED
                // If the screenshot is neither captured nor completed, one is requested and
                // alignment is deferred until STATE_SCREENSHOT_CAPTURED, so the task view is not
                // aligned against a missing thumbnail.
                if (!stateCallback.hasStates(screenshotCapturedState) && !swipeUpHandler.isScreenshotCapturedCompleted()) {
                    swipeUpHandler.screenshotForInterrupt(false)
                    swipeUpHandler.stateCallback.runOnceAtState(
                        screenshotCapturedState,
                        runAfterScreenshotCaptured(record, recentsView, showRunningTaskActWithSequenceGuarded)
                    )
                } else {
                    record.addDetectedInteractionFlag(128)
                    recentsView.recentInterruptSpringCtrl.alignRunningTaskViewWithAnimation(record)?.start()
                    showRunningTaskActWithSequenceGuarded.run()
                }
            }
        }
    }

    private fun runAfterScreenshotCaptured(
        toRecentsAnimationRecord: ToRecentsAnimationRecord,
        recentsView: OplusRecentsViewImpl,
        showRunningTaskActWithSequenceGuarded: Runnable?
    ): Runnable {
        return Runnable {
            toRecentsAnimationRecord.addDetectedInteractionFlag(128)
            recentsView.recentInterruptSpringCtrl.alignRunningTaskViewWithAnimation(toRecentsAnimationRecord)?.start()
            showRunningTaskActWithSequenceGuarded?.run()
        }
    }

    /**
     * Every precondition failure is logged and returns before any view or window state is touched;
     * the executed flag is set before the eliminate animation starts.
     */
    private fun alignRunningTaskWindow(remoteHandle: RemoteTargetGluer.RemoteTargetHandle) {
        val appSwipeToRecentContinuationHelper = AppSwipeToRecentContinuationHelper
        if (!appSwipeToRecentContinuationHelper.isAppSwipeToRecentContinuationRunning) {
            LogUtils.i(TAG, "alignRunningTaskWindow fail, noAppSwipeToAppContinuationRunning")
            return
        }
        if (appSwipeToRecentContinuationHelper.isAlignEliminateAnimRunning) {
            LogUtils.i(TAG, "alignRunningTaskWindow fail, isAlignEliminateAnimRunning")
            return
        }
        if (OplusSpecialListHelper.getInstance().isQuickSearchBoxPkg(this.mClosingPkg, this.mClosingTopActivityComponent)) {
            LogUtils.i(TAG, "alignRunningTaskWindow fail, isQuickSearchBoxPkg")
            return
        }
        val recentsView = mRecentsView
        alignRunningTaskView()
        setClipRatioForBreakAnim(recentsView)
        switchWindowToTaskViewIfNeed()
        appSwipeToRecentContinuationHelper.isAlignEliminateAnimAlreadyExecuted = true
        appSwipeToRecentContinuationHelper.startAlignEliminateAnim(recentsView, remoteHandle)
    }

    private fun animateToProgressDeferred(
        start: Float,
        end: Float,
        duration: Long,
        interpolator: Interpolator?,
        endTarget: GestureEndTarget?,
        velocityPxPerMs: PointF,
        isFling: Boolean,
        disableReverse: Boolean
    ) {
        // The flag is only true for the duration of animateToProgressInternal, so any end-target
        // runner invoked synchronously inside it skips its own
        // dispatchOnStart/dispatchOnMove/animateToProgress; the flag is cleared right after so
        // later runners animate normally.
        defferExecuteAnimation = true
        animateToProgressInternal(start, end, duration, interpolator, endTarget, velocityPxPerMs, isFling, disableReverse)
        defferExecuteAnimation = false
    }

    private fun animateToNewEndTarget(newEndTarget: GestureEndTarget, duration: Long): Long {
        Trace.traceBegin(8L, "$TAG#animateToNewEndTarget($newEndTarget, $duration)")
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG, "animateToNewEndTarget: endTarget=$newEndTarget, duration=$duration")
        }
        if (!newEndTarget.isLauncher) {
            // Input consumption is turned off only for non-launcher targets and only once both the
            // recents animation and launcher are bound.
            runOnRecentsAnimationAndLauncherBound(Runnable { disableInputConsumer() })
        }
        // The shift is captured before the end target changes so the new animation starts exactly
        // where the gesture left off.
        val currentShift = mCurrentShift.value
        setSearchBoxAnim(newEndTarget)
        mGestureState.setEndTarget(newEndTarget, false)
        mAnimationFactory.setEndTarget(newEndTarget)
        mTaskWindowSpringScrollController?.handleNormalGestureEnd(false, newEndTarget, false)
        // HOME and other launcher targets animate the shift to 1, everything else back to 0; for
        // example a current shift of 0.4 ending at RECENTS animates from 0.4 to 0.
        val endShift = if (newEndTarget.isLauncher) 1f else 0f
        val interpolator: Interpolator = Interpolators.DEACCEL
        TaskStackLayoutAlgorithm.setIsTransToStackLayout(
            newEndTarget == GestureEndTarget.RECENTS && CommonSettingsValueProxy.isStackLayout()
        )
        val recentsViewImpl = mRecentsView as? OplusRecentsViewImpl
        // Scroll bounds are recomputed only once page scrolls exist, otherwise min and max scrollX
        // would be derived from unset positions.
        recentsViewImpl?.runOnPageScrollsInitialized(Runnable { updateScrollBounds(recentsViewImpl) })
        // Launcher hosts map to LauncherState and fallback recents hosts to RecentsState; any
        // target other than RECENTS or HOME is treated as returning to the app.
        val targetLauncherState: OPlusBaseState = when (newEndTarget) {
            GestureEndTarget.RECENTS ->
                if (mActivity is Launcher) LauncherState.OVERVIEW else RecentsState.DEFAULT
            GestureEndTarget.HOME ->
                if (mActivity is Launcher) LauncherState.NORMAL else RecentsState.HOME
            else ->
                if (mActivity is Launcher) LauncherState.BACKGROUND_APP else RecentsState.BACKGROUND_APP
        }
        OPlusBaseState.setTargetLauncherState(targetLauncherState)
        if (newEndTarget != GestureEndTarget.RECENTS) {
            setControlViewInvisible()
        }
        val runner = newEndTargetRunner(
            newEndTarget = newEndTarget,
            handler = this,
            duration = duration,
            startShift = currentShift,
            endShift = endShift,
            interpolator = interpolator
        )

        // The runner needs scroll positions, so with a recents view it waits until page scrolls
        // are initialized; without one it runs at once. Both paths return the same duration.
        val recentsViewCompat: IRecentsViewCompat? = mRecentsView
        if (recentsViewCompat != null) {
            recentsViewCompat.runOnPageScrollsInitialized(Runnable { invokeRunner(runner) })
            Trace.traceEnd(8L)
            return duration
        }
        runner()
        Trace.traceEnd(8L)
        return duration
    }

    private fun newEndTargetRunner(
        newEndTarget: GestureEndTarget,
        handler: OplusBaseSwipeUpHandler<*, *, *>,
        duration: Long,
        startShift: Float,
        endShift: Float,
        interpolator: Interpolator
    ): () -> Unit {
        return {
            if (newEndTarget == GestureEndTarget.HOME) {
                handler.optimizeSurfaceForEnteringLauncher()
                (handler.mRecentsView as? LauncherRecentsView)?.let { handleKeyBackInRecentEndTarget(it) }
            }
            // When the runner is reached from animateToProgressDeferred the animation is already
            // driven by the caller, so starting it again here would run it twice.
            if (!defferExecuteAnimation) {
                handler.dispatchOnStart(startShift > 0, duration)
                handler.dispatchOnMove(startShift)
                handler.animateToProgress(
                    startShift,
                    endShift,
                    duration,
                    interpolator,
                    newEndTarget
                )
            }
        }
    }

    private fun disableInputConsumer() {
        val proxy = mInputConsumerProxy
        proxy?.disable()
    }

    private fun updateScrollBounds(recentsViewImpl: OplusRecentsViewImpl) {
        recentsViewImpl.updateMinAndMaxScrollX()
    }

    private fun invokeRunner(newEndTargetRunner: () -> Unit) {
        newEndTargetRunner()
    }

    private fun canSupportedOnePutt(): Boolean {
        return false
    }

    private fun canSupportRapidReactionForSplitAndFloat(targets: RecentsAnimationTargets): Boolean {
        // A missing running task or top task counts as not on the default display; INVALID_DISPLAY
        // is accepted alongside DEFAULT_DISPLAY.
        val isDefaultDisplay =
            mGestureState.runningTask?.topTask?.let { it.displayId == DEFAULT_DISPLAY || it.displayId == INVALID_DISPLAY }
                ?: false
        val isInPocketStudioSplitScreenMode = isInSplitScreenMode(targets)
        LogUtils.i(
            TAG,
            ("canSupportRapidReactionForSplitAndFloat: mGestureState.runningTask=" + mGestureState.runningTask
                    + ", !isDefault=" + !isDefaultDisplay + ", isInPocketStudioSplitScreenMode=" + isInPocketStudioSplitScreenMode
                    + ", inSingleHandMode()=" + RapidReactionUtils.inSingleHandMode() + ", hasEmbeddedTask=" + PocketStudioLocal.hasEmbeddedTask(
                mGestureState.runningTask?.topTask?.baseIntent)
                    + "")
        )
        // The split-screen result is recorded on the gesture state even when rapid reaction ends
        // up unsupported.
        updateGestureState(
            1,
            isInPocketStudioSplitScreenMode
        )
        // Rapid reaction needs a running task on the default display, no split screen, no
        // single-hand mode and no embedded task.
        return mGestureState.runningTask != null && isDefaultDisplay && !isInPocketStudioSplitScreenMode && !RapidReactionUtils.inSingleHandMode() && !PocketStudioLocal.hasEmbeddedTask(
            mGestureState.runningTask?.topTask?.baseIntent)
    }

    /**
     * The scrim updates only after the launcher has started, on the first window move, outside a
     * menu-key transition, and while the gesture is neither cancelled nor the handler invalidated.
     */
    private fun canUpdateScrim(): Boolean {
        return mRecentsView != null && isWindowFirstMove && !transitionFromMenuKey && mStateCallback.hasStates(
            AbsSwipeUpHandler.STATE_LAUNCHER_STARTED
        ) && !mStateCallback.hasStates(
            AbsSwipeUpHandler.STATE_GESTURE_CANCELLED or AbsSwipeUpHandler.STATE_HANDLER_INVALIDATED
        )
    }

    private fun hideZoomWindowIfNeeded() {
        // The volatile flag is read without locking, so it can be set from another thread; once it
        // is set, no further hide request is sent.
        if (!mIsNotifyHideZoomWindow) {
            OplusZoomWindowManager.getInstance().hideZoomWindow(12)
        }
    }

    private fun cancelAnimation() {
        LogUtils.i("RapidReaction", TAG, "cancelAnimation")
        triggerPanelSelectAnimation?.cancel()
    }
}
