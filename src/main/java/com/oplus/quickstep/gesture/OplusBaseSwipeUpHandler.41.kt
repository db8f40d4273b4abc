package com.oplus.quickstep.gesture

import android.graphics.PointF
import android.os.Trace
import android.view.animation.Interpolator
import androidx.collection.g_2
import com.android.common.util.AppFeatureUtils
import com.android.common.util.DisplayDensityLogger
import com.android.launcher.batchdrag.ConsumeKeyListener
import com.android.launcher.locateaction.RecreateOnLauncherDestroyRunnable
import com.android.launcher3.Launcher
import com.android.launcher3.LauncherState
import com.android.launcher3.StartNewTaskRunnable
import com.android.launcher3.model.LauncherBoundRunnable
import com.android.launcher3.statemanager.BaseState
import com.android.launcher3.statemanager.StatefulActivity
import com.android.quickstep.AbsSwipeUpHandler
import com.android.quickstep.GestureState
import com.android.quickstep.GestureState.GestureEndTarget
import com.android.quickstep.interrupt.manager.SlideUpInterruptManager
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.quickstep.views.RecentsView
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.delegates.interfaces.IRecentsViewDelegate
import com.oplus.quickstep.integration.IntegrationRemoteAnimManager
import com.oplus.quickstep.utils.AppWindowHelper
import com.oplus.quickstep.utils.OplusAnimManager
import com.oplus.quickstep.utils.RecentsViewAnimUtil
import com.oplus.quickstep.utils.TaskStackLayoutAlgorithm
import com.oplus.quickstep.utils.tilecardfirst.TileCardFirstGestureContext
import com.oplus.quickstep.views.StackPagedViewEx
import java.util.function.Consumer

abstract class OplusBaseSwipeUpHandler<
        T : StatefulActivity<S>,
        Q : RecentsView<out StatefulActivity<*>, out BaseState<*>>,
        S : BaseState<S>
        > : AbsSwipeUpHandler<T, Q, S>(), OplusRecentsViewImpl.OnApplyLoadPlanListener {

    @JvmField
    val TAG: String =
        g_2.a(hashCode(), "OplusBaseSwipeUpHandler#")

    @JvmField
    protected var currentProgress = 1.0f

    private var selectedOptionsType = 0

    private var isInterceptByQuickSwitchInButtonNavMode = false

    var endTarget: GestureState.GestureEndTarget? = null

    @JvmField
    internal var newPageByQuickSwitch = -1

    @JvmField
    internal var isFirstSnapToNextTask = false

    private var isFirstMenuKeyQuickSwitch= false

    private var shouldIncrement = false

    private var shouldHideClient = false

    override fun quickSwitchToNextTask(
        callback: Consumer<Boolean>,
    ): Boolean {
        isFirstMenuKeyQuickSwitch = false
        if (!AppFeatureUtils.isSupportMultiTapMenu() || !mTaskAnimationManager.isRecentsAnimationRunning) {
            LogUtils.i(TAG, "quickSwitchToNextTask: don't support switch to next task")
            return false
        }

        Trace.traceBegin(8L, "$TAG#quickSwitchToNextTask")
        // While the handler is resuming the last task, scaling toward home, or already
        // invalidated, the command is not run. The callback still receives whether recents scaling
        // has completed, and true is returned so the key counts as handled.
        if (mStateCallback.hasAnyState(
                STATE_RESUME_LAST_TASK or STATE_SCALED_CONTROLLER_HOME or
                        STATE_HANDLER_INVALIDATED
            )
        ) {
            LogUtils.i(TAG, "quickSwitchToNextTask: recents animation is pending to finish, defer execute this command")
            callback.accept(mStateCallback.hasStates(STATE_SCALED_CONTROLLER_RECENTS))
            Trace.traceEnd(8L)
            return true
        }

        // Work is done only while recents scaling and the screenshot have not both been reached.
        // Once both states are set, the code falls through to the deferred branch at the end.
        if (!mStateCallback.hasStates(
                STATE_SCALED_CONTROLLER_RECENTS or
                        STATE_SCREENSHOT_CAPTURED
            )
        ) {
            val recentsView = mRecentsView
            val hasOverviewToNormalAnim =
                (recentsView as? OplusRecentsViewImpl)?.getOveriewToNormalAnim() != null

            // A go-home animation, or an overview-to-normal animation, is cut short so the next
            // command starts from a settled state. The current command itself is deferred.
            if (mGestureState.endTarget == GestureEndTarget.HOME || hasOverviewToNormalAnim) {
                LogUtils.i(TAG, "quickSwitchToNextTask: go home animation is running, end recent animation immediately and defer execute this command")
                endRunningWindowAnim(false)
                endLauncherTransitionController()
                callback.accept(mStateCallback.hasStates(STATE_SCALED_CONTROLLER_RECENTS))
                Trace.traceEnd(8L)
                return true
            }

            if (mActivity is com.android.launcher.Launcher) {
                val launcher = mActivity as com.android.launcher.Launcher
                // This moves the launcher into BACKGROUND_APP before the switch starts. The
                // transition controller is then reapplied at currentProgress so the launcher does
                // not jump to the new state's end values.
                if (!launcher.isInState(LauncherState.BACKGROUND_APP)) {
                    if (launcher.isInState(LauncherState.OVERVIEW)) {
                        LogUtils.i(TAG, "quickSwitchToNextTask: already in overview state, defer execute this command")
                        callback.accept(mStateCallback.hasStates(STATE_SCALED_CONTROLLER_RECENTS))
                        Trace.traceEnd(8L)
                        return true
                    }
                    LogUtils.i(TAG, "quickSwitchToNextTask: change the state to BACKGROUND_APP")
                    launcher.stateManager.goToState(LauncherState.BACKGROUND_APP, false)
                    mLauncherTransitionController?.let {
                        it.normalController?.setPlayFraction(currentProgress)
                    }
                }
            }
            resetCurrentAnimationState()

            // STATE_START_NEW_TASK is cleared so the new-task launch does not fire for the old
            // target. Its follow-up work is re-registered to run once the end-target animation and
            // recents scrolling both finish.
            if (mStateCallback.hasStates(STATE_START_NEW_TASK)) {
                mStateCallback.clearState(STATE_START_NEW_TASK)
                if (mStateCallback.hasStates(STATE_SCREENSHOT_CAPTURED)) {
                    mStateCallback.runOnceAtState(
                        STATE_START_NEW_TASK or STATE_SCREENSHOT_CAPTURED,
                        StartNewTaskRunnable(this, 4)
                    )
                }
                mGestureState.runOnceAtState(
                    GestureState.STATE_END_TARGET_ANIMATION_FINISHED or GestureState.STATE_RECENTS_SCROLLING_FINISHED,
                    ConsumeKeyListener(this, 10)
                )
            }

            // Recents-reached state is cleared for the same reason. Its handling is re-queued
            // until both animation and scrolling have finished.
            if (mStateCallback.hasStates(STATE_SCALED_CONTROLLER_RECENTS)) {
                mStateCallback.clearState(STATE_SCALED_CONTROLLER_RECENTS)
                mGestureState.runOnceAtState(
                    GestureState.STATE_END_TARGET_ANIMATION_FINISHED or GestureState.STATE_RECENTS_SCROLLING_FINISHED,
                    RecreateOnLauncherDestroyRunnable(this, 10)
                )
            }

            val isTopTaskQuickSearch = getRecentsView()?.isTopTaskQuickSearch ?: false
            val isRunningTaskNotFound =
                (mRecentsView as? OplusRecentsViewImpl)?.runningTaskIndex == -1
            val isFirstQuickSwitch: Boolean
            // This flag is set on the first switch and is never cleared in this class. Because of
            // that, only the first switch in a gesture computes isFirstQuickSwitch from the
            // feature check or a missing running task.
            if (!isInterceptByQuickSwitchInButtonNavMode) {
                isFirstQuickSwitch =
                    AppFeatureUtils.isSupportAutoFocusToNextPageInOverviewState(
                        isTopTaskQuickSearch
                    ) || isRunningTaskNotFound
                isInterceptByQuickSwitchInButtonNavMode = true
                (mRecentsView as? StackPagedViewEx)?.setJustScrollAfterFirstQuickSwitch(true)
                isFirstMenuKeyQuickSwitch = true
                isFirstSnapToNextTask = true
                // The first switch sets the starting direction: keep moving forward unless the
                // next page is already the last task view. When the view is not an
                // OplusRecentsViewImpl, both sides become 0 and -1, so the result is true.
                shouldIncrement = ((mRecentsView as? OplusRecentsViewImpl)?.nextPage
                    ?: 0) != ((mRecentsView as? OplusRecentsViewImpl)?.taskViewCount
                    ?: 0) - 1

                // On the first switch, window matrix adjustment is turned off for the primary
                // remote target.
                mRemoteTargetHandles?.get(0)?.taskViewSimulator?.let {
                    it.setNeedAdjustWindowMatrix(false)
                }
            } else {
                isFirstQuickSwitch = false
            }
            mAnimationFactory?.setRecentsAttachedToAppWindow(true, false)
            // If the gesture was returning to the last task, it is redirected to RECENTS; in every
            // other case the new target is NEW_TASK.
            val duration = animateToNewEndTarget(
                if (mGestureState.endTarget == GestureState.GestureEndTarget.LAST_TASK) {
                    GestureState.GestureEndTarget.RECENTS
                } else {
                    GestureState.GestureEndTarget.NEW_TASK
                },
                tapToNewTaskDuration
            )
            LogUtils.i(
                TAG, "quickSwitchToNextTask: ${(mRecentsView as? OplusRecentsViewImpl)?.nextPage}, " +
                        "pageNearestToCenterOfScreen: ${(mRecentsView as? OplusRecentsViewImpl)?.pageNearestToCenterOfScreen}, " +
                        "curPage: ${(mRecentsView as? OplusRecentsViewImpl)?.currentPage}, " +
                        "runningTaskIndex: ${(mRecentsView as? OplusRecentsViewImpl)?.runningTaskIndex}" +
                        ", endT: ${mGestureState.endTarget}" +
                        ", duration=$duration" +
                        ", isFristQuickSwitch=$isFirstQuickSwitch" +
                        ", focusToNextPageAnim is null ? ${RecentsViewAnimUtil.getFocusToNextPageAnim() == null}"
            )

            // The page stepping below runs only on repeat switches toward NEW_TASK. The first
            // switch relies on animateToNewEndTarget to pick the page, and it also seeds
            // shouldIncrement for later switches.
            if (!isFirstQuickSwitch && mGestureState.endTarget == GestureState.GestureEndTarget.NEW_TASK) {
                val taskViewCount = (mRecentsView as? OplusRecentsViewImpl)?.taskViewCount ?: 0
                (mRecentsView as? OplusRecentsViewImpl)?.runningTaskIndex
                val curPage = (mRecentsView as? OplusRecentsViewImpl)?.nextPage ?: 0
                val newPage: Int
                // Pages ping-pong between the ends of the list: step backward while
                // shouldIncrement is false and a lower page exists, otherwise step forward. For
                // example, with 4 task views, starting at page 1 with shouldIncrement true gives
                // 2, then 3. At 3 the flag flips, giving 2, then 1, then 0.
                if (!shouldIncrement && curPage > 0) {
                    newPage = curPage - 1
                } else {
                    newPage = curPage + 1
                }
                // Reaching the last task view turns the direction back toward lower pages.
                // Reaching the lowest page turns it forward again. The lowest page is 1 when the
                // top task is quick search, so page 0 is skipped on the way back.
                when (newPage) {
                    taskViewCount - 1 -> {
                        shouldIncrement = false
                    }

                    (if (isTopTaskQuickSearch) 1 else 0) -> {
                        shouldIncrement = true
                    }
                }
                DisplayDensityLogger.logNewPage(newPage, "newPage == ", TAG)
                // The scroll is applied only after page scrolls are initialized. When mRecentsView
                // is null, the code falls back to snapToNewPage.
                mRecentsView
                    ?.runOnPageScrollsInitialized { quickSwitchToNextTaskScroll(newPage) }
                    ?: snapToNewPage(newPage)
                newPageByQuickSwitch = newPage
                TaskStackLayoutAlgorithm.setIsTransToStackLayout(false)
                (mRecentsView as? OplusRecentsViewImpl)?.setLastQuickSwitchWithMenuTaskId(
                    mRecentsView?.getTaskViewAt(newPage)?.task?.id ?: -1
                )
            }
            if (isFirstSnapToNextTask) {
                OplusAnimManager.getAnimController().appCloseAnimStartOrEnd(true, null, null)
            }
            handleSpecialTaskQuickSwitch(isFirstQuickSwitch, isTopTaskQuickSearch, isRunningTaskNotFound)
            resetPageScrollState()
            Trace.traceEnd(8L)
            return true
        }
        LogUtils.i(TAG, "quickSwitchToNextTask: recents animation is pending to finish, defer execute this command")
        callback.accept(mStateCallback.hasStates(STATE_SCALED_CONTROLLER_RECENTS))
        Trace.traceEnd(8L)
        return true
    }

    override fun animateToProgress(
        start: Float,
        end: Float,
        duration: Long,
        interpolator: Interpolator?,
        target: GestureEndTarget?,
        velocityPxPerMs: PointF,
        isFling: Boolean,
        disableReverse: Boolean,
    ) {
        // Release all icon surfaces unless the gesture ends at home
        if (target != GestureEndTarget.HOME) {
            // Icon surfaces are force-released only when the activity is a Launcher.
            if (mActivity is Launcher) {
                getIconSurfaceManager()?.forceReleaseAllIconSurface(
                    mActivity as Launcher,
                    null,
                    true,
                    false
                )
            }
        }
        if (target == GestureEndTarget.HOME || target == GestureEndTarget.RECENTS) {
            (mRecentsView as? OplusRecentsViewImpl)?.setTaskViewHiddenIfNeeded(false)
        }
        if (target == GestureEndTarget.HOME) {
            runOnRecentsAnimationAndLauncherBound(LauncherBoundRunnable(this, 7))
            (mRecentsView as? OplusRecentsViewImpl)?.booster?.setIsGestureRunning(false)
            // The client leash is restored to full opacity only when a client animation proxy
            // exists and selectedOptionsType is 0.
            if (mClientAnimProxy != null && selectedOptionsType == 0) {
                IntegrationRemoteAnimManager.INSTANCE.get().setClientAppLeashAlpha(1.0f, true)
                shouldHideClient = false
            }

        }
        val isTileInterrupt =
            (mRecentsView as? IRecentsViewDelegate)?.isTileInterrupt == true && target == GestureEndTarget.LAST_TASK
        // Record-X state is kept for a RECENTS end, or for a LAST_TASK end during a tile
        // interrupt. Every other end target resets it.
        if (target == GestureEndTarget.RECENTS || isTileInterrupt) {
            initUseRecordXState(true, target)
        } else {
            resetUseRecordXState()
        }

        // A null target leaves the gesture state and the animation factory unchanged, but
        // endTarget below is still overwritten with null.
        target?.let {
            mGestureState.setEndTarget(it, false)
            mAnimationFactory.setEndTarget(it)
        }
        endTarget = target
        val interrupt = SlideUpInterruptManager.getInterruptHelper()
        interrupt.onGestureEndTarget(TileCardFirstGestureContext.from(this), target)
        AppWindowHelper.updateParamsNextFrame = false
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(
                "",
                TAG,
                "animateToProgress: start = $start, end = $end, currentProgress = $start, " +
                        "target = $target, mActivity: isFinishing=${mActivity?.isFinishing}, " +
                        "isDestroyed=${mActivity?.isDestroyed}, mRecentsView null ? ${mRecentsView !is StackPagedViewEx}" +
                        ", isPageInTransition${(mRecentsView as? StackPagedViewEx)?.isPageInTransition}"
            )
        }
        // Only a HOME end target or a menu-key transition takes the custom path below; every other
        // gesture end is handled entirely by the base class.
        if (target != GestureEndTarget.HOME && !transitionFromMenuKey) {
            super.animateToProgress(start, end, duration, interpolator, target, velocityPxPerMs, isFling, disableReverse)
            return
        }

        // The frame callback on the primary target is removed before the deferred animation
        // starts.
        mRemoteTargetHandles[0].transformParams.removeFrameCallback()
        // The launcher-drawn state is captured now, before the deferred animation runs, so the
        // later step sees visibility as it was at this moment.
        val wasVisible = mStateCallback.hasStates(STATE_LAUNCHER_DRAWN)
        runOnRecentsAnimationAndLauncherBound {
            animateToProgressAfterLauncherBound(
                wasVisible,
                start, end, duration,
                interpolator, target, velocityPxPerMs, isFling, disableReverse
            )
        }
    }
}
