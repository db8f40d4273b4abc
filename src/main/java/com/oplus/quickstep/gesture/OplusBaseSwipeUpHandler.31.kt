package com.oplus.quickstep.gesture

import android.content.pm.ActivityInfo
import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.RectF
import android.view.Choreographer
import android.view.InputEvent
import android.view.RemoteAnimationTarget
import android.view.animation.Interpolator
import com.android.common.util.AppFeatureUtils
import com.android.common.util.FreezeSFFrameUtils
import com.android.launcher3.statemanager.BaseState
import com.android.launcher3.statemanager.StatefulActivity
import com.android.quickstep.AbsSwipeUpHandler
import com.android.quickstep.AnimatedFloat
import com.android.quickstep.GestureState
import com.android.quickstep.InputConsumer
import com.android.quickstep.OplusViewUtils
import com.android.quickstep.touch.TaskViewInterruptAnimTouchController
import com.android.quickstep.util.ActiveGestureLog
import com.android.quickstep.util.AnimatedFactorsSpringAnimation
import com.android.quickstep.views.LauncherRecentsView
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.quickstep.views.OplusTaskViewImpl
import com.android.quickstep.views.RecentsView
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.basecommon.util.debugFormat
import com.oplus.quickstep.gesture.helper.SystemAutoRotateHelper
import com.oplus.quickstep.panorama.PanoramaUtil
import java.lang.reflect.InvocationTargetException

abstract class OplusBaseSwipeUpHandler<T : StatefulActivity<S>, Q : RecentsView<out StatefulActivity<*>, out BaseState<*>>, S : BaseState<S>> : AbsSwipeUpHandler<T, Q, S>(),
    OplusRecentsViewImpl.OnApplyLoadPlanListener {

    val TAG = "OplusBaseSwipeUpHandler#${hashCode()}"

    private var isInterceptByQuickSwitchInButtonNavMode = false
    private var forceToRecents = false
    var hasLauncherTransitionControllerStarted = false
    var isInPreviewState = false
    var currentProgress: Float = 0f
    private var pendingDeferAnimCount = 0

    private var deferStartAnimationCallback: Choreographer.FrameCallback? = null
    private val recentViewScaleSpring: AnimatedFactorsSpringAnimation<OplusBaseSwipeUpHandler<*, *, *>>
    private var mRecentsViewSearchBoxAlphaProgress = 0f
    private var isInterceptByHomeKeyPressed = false
    private var isScreenshotCapturedCompleted = false

    fun tryReverseOpenOnActionDownInRecentEndTarget(
        lastConsumer: InputConsumer?,
        prevGestureState: GestureState?,
        inputEvent: InputEvent?,
        isCreatedOverviewConsumer: Boolean,
        slideUpToEar: Boolean
    ): TaskViewInterruptAnimTouchController.TaskViewPendingAnimStartRunnable? {
        return if (AppFeatureUtils.enableRecentsViewSpringRectAnim()) {
            (recentsView as? LauncherRecentsView)?.taskViewInterruptAnimTouchController?.tryReverseOpenOnActionDownInRecentEndTarget(
                inputEvent,
                this,
                lastConsumer,
                isCreatedOverviewConsumer,
                slideUpToEar
            )
        } else null
    }

    fun updateAnimationFreezeFrame(freeze: Boolean) {
        val runningTask = mGestureState?.runningTask
        var packageName : String? = null
        val runningTaskInfo = runningTask?.topTask
        val topActivity = runningTaskInfo?.topActivity
        // Without a full running task chain the package name stays null and the freeze call still
        // runs with it.
        if (runningTask != null && runningTaskInfo != null && topActivity != null) {
            packageName = topActivity.packageName
        }
        FreezeSFFrameUtils.freezeSFFrame(packageName, freeze)
    }

    override fun updateFinalShift() {
        super.updateFinalShift()
        updateTriggerPanelTransitionProgress()
    }

    override fun updateLauncherTransitionProgress() {
        // While in preview state the launcher transition and currentProgress are left untouched.
        if (isInPreviewState) {
            return
        }
        // Shift is normalised by the drag length factor; for example a shift of 1.2 with a factor
        // of 1.5 gives progress 0.8.
        currentProgress = mCurrentShift.value / mDragLengthFactor
        if (mLauncherTransitionController != null && canCreateNewOrUpdateExistingLauncherTransitionController()) {
            if (!hasLauncherTransitionControllerStarted) {
                if (LogUtils.isLoggableVerbose()) {
                    LogUtils.v(
                        TAG,
                        "updateLauncherTransitionProgress; ${mLauncherTransitionController?.normalController?.debugFormat()}, ${mRecentsView?.isUseAbsoluteScrollX}, ${mDragLengthFactor}, ${mCurrentShift.value}, $currentProgress"
                    )
                }
                // With absolute scroll X the scale is driven by the spring toward the progress
                // instead of jumping the controller's play fraction directly.
                if (mRecentsView?.isUseAbsoluteScrollX == true) {
                    recentViewScaleSpring.animateToFinalPosition(currentProgress)
                } else {
                    mLauncherTransitionController?.normalController?.setPlayFraction(currentProgress)
                }

                // Menu-key transitions do not feed the interrupt spring controller.
                if (!transitionFromMenuKey) {
                    mRecentsView?.interruptSpringCtrl?.onLauncherTransitionProgressUpdated(
                        this,
                        mCurrentShift.value
                    )
                }
            }
        }
    }

    override fun updateProgressForStartRectInPip(
        outMatrix: Array<Matrix?>,
        startProgress: Float
    ): Array<RectF?> {
        val recentsViewScale: AnimatedFloat =
            mRemoteTargetHandles.get(0).taskViewSimulator.recentsViewScale
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "updateProgressForStartRectInPip(), scaleValue=${recentsViewScale.value}")
        }
        // A non-positive scale would collapse the start rect, so it is reset to 1 before computing
        // rects.
        if (recentsViewScale.value <= 0.0f) {
            recentsViewScale.value = 1.0f
        }
        return super.updateProgressForStartRect(outMatrix, startProgress)
    }

    fun updateRecentsViewScaleProgress(progress: Float) {
        mLauncherTransitionController?.normalController?.setPlayFraction(progress)
    }

    fun updateRecentsViewSearchBoxAlphaProgress(progress: Float) {
        mRecentsViewSearchBoxAlphaProgress = progress
    }

    override fun updateThumbnail(runningTaskId: Int, refreshView: Boolean): Boolean {
        var postDrawListener = false
        val cancelRecents =
            mGestureState.hasState(GestureState.STATE_RECENTS_ANIMATION_CANCELED)
        // No task view is refreshed when the gesture ends at home, a new task, or in a cancelled
        // recents animation, or when there is no recents view; the panorama layout is tried only
        // when the running task has no view in recents.
        val taskView =
            if ((mGestureState.endTarget === GestureState.GestureEndTarget.HOME || mGestureState.endTarget === GestureState.GestureEndTarget.NEW_TASK || mRecentsView == null) || (mGestureState.endTarget === GestureState.GestureEndTarget.RECENTS && cancelRecents)) {
                null
            } else if (mRecentsView?.getTaskViewByTaskId(runningTaskId) != null) {
                mRecentsView?.updateThumbnail(runningTaskId, mTaskSnapshot, refreshView)
            } else if (PanoramaUtil.supportPanoramic()) {
                mPanoramaLayout?.updateThumbnail(runningTaskId, mTaskSnapshot, refreshView)
            } else {
                null
            }
        ActiveGestureLog.INSTANCE.addLog(
            "updateThumbnail:  " +
                    "swipeUpHandler.hash=${hashCode()}, " +
                    "runningTaskId=$runningTaskId, " +
                    "refreshView=$refreshView, " +
                    "taskView.task=${taskView?.task?.let { OplusTaskViewImpl.simpleDesc(it) }}"
        )
        if (mGestureState.endTarget == GestureState.GestureEndTarget.RECENTS) {
            SystemAutoRotateHelper.get().requestOrientation(ActivityInfo.SCREEN_ORIENTATION_USER)
        }
        // A post-draw listener is attached only when a view exists, a refresh was asked for and
        // the handler is not cancelled; the return value reports whether one was attached.
        if (taskView != null && refreshView && !mCanceled) {
            postDrawListener = OplusViewUtils.postDrawWithLog(
                taskView,
                { onUpdatedThumbnailPostDraw() },
                { onUpdatedThumbnailDrawn() }
            )
        }
        // Marked complete even when no view was updated, so the window switch below can go ahead.
        isScreenshotCapturedCompleted = true
        switchWindowToTaskViewIfNeed()
        return postDrawListener
    }

    // Runs the requested progress animation, waiting a frame when the transition comes from the menu key.
    private fun startAnimateToProgress(
        progress: Float,
        end: Float,
        duration: Long,
        interpolator: Interpolator?,
        target: GestureState.GestureEndTarget?,
        velocityPxPerMs: PointF,
        isFling: Boolean,
        disableReverse: Boolean
    ) {
        // Menu-key transitions defer the start by a frame through deferStartAnimation; every other
        // case posts to the main handler, so the animation never starts synchronously inside this
        // call.
        if (transitionFromMenuKey) {
            LogUtils.i("", TAG, "animateToProgress: start animate after next frame, when transition is from menu key")
            deferStartAnimation(progress, end, duration, interpolator, target, velocityPxPerMs)
        } else {
            Executors.MAIN_EXECUTOR.handler.post {
                animateToProgressOnMainThread(progress, end, duration, interpolator, target, velocityPxPerMs, isFling, disableReverse)
            }
        }
    }

    // Frame callback of a deferred start: clears the pending callback and starts on the main thread.
    private fun onDeferStartAnimationFrame(
        target: GestureState.GestureEndTarget?,
        progress: Float,
        end: Float,
        duration: Long,
        interpolator: Interpolator?,
        velocityPxPerMs: PointF,
        frameTimeNanos: Long
    ) {
        // The callback has fired, so the stored reference is cleared before posting; keeping it
        // would let a later cancel try to remove a callback that no longer exists.
        deferStartAnimationCallback = null
        Executors.MAIN_EXECUTOR.handler.post {
            startDeferredAnimation(target, progress, end, duration, interpolator, velocityPxPerMs)
        }
    }

    private fun startDeferredAnimation(
        target: GestureState.GestureEndTarget?,
        progress: Float,
        end: Float,
        duration: Long,
        interpolator: Interpolator?,
        velocityPxPerMs: PointF
    ) {
        // A deferred start is skipped only for a quick-switch interception that came from the menu
        // key, when the pending count is not exactly 1: zero means this callback is stale, more
        // than one means a later deferral superseded it. The count is read before it is
        // decremented below.
        val skipAnimBecauseOfTooManyPendingFrames =
            isInterceptByQuickSwitchInButtonNavMode &&
                transitionFromMenuKey &&
                (pendingDeferAnimCount > 1 || pendingDeferAnimCount == 0)
        val skipAnimBecauseOfHomeKey = shouldSkipDeferAnimation(target)
        // Decrement is floored at zero, so a callback arriving with no pending deferral cannot
        // drive the count negative.
        if (pendingDeferAnimCount > 0) {
            pendingDeferAnimCount--
        }
        LogUtils.d(
            TAG, """
deferStartAnimation: frame callback: skipAnim=$skipAnimBecauseOfTooManyPendingFrames
                (${isInterceptByQuickSwitchInButtonNavMode} && ${transitionFromMenuKey}
                && ($pendingDeferAnimCount > 1 || $pendingDeferAnimCount == 0) 
                skipAnimBecauseOfHomeKey = $skipAnimBecauseOfHomeKey 
                isInterceptByHomeKeyPressed = $isInterceptByHomeKeyPressed
                """.trimIndent()
        );
        if (!skipAnimBecauseOfTooManyPendingFrames &&
            !skipAnimBecauseOfHomeKey
        ) {
            animateToProgressInternal(progress, end, duration, interpolator, target, velocityPxPerMs, false, false)
        }
    }

    /**
     * Returns the first target whose "mExt" object reports getMergeBackAnimationToRecents as true.
     * The field and method are looked up reflectively, so a missing field or method, or a failed
     * call, yields null after logging.
     */
    private fun getNeedClosingTargets(targets: Array<RemoteAnimationTarget>): RemoteAnimationTarget? {
        try {
            for (app in targets) {
                val extField = app.javaClass.getDeclaredField("mExt")
                extField.isAccessible = true
                val ext = extField.get(app)
                // A target without an ext object ends the whole search with null rather than
                // moving on to the next target.
                if (ext == null) {
                    return null
                }
                val isNeedClosing = ext.javaClass.getMethod("getMergeBackAnimationToRecents").invoke(ext)
                // The reflective result is an Object; only a real Boolean true counts, any other
                // type is treated as false.
                if (isNeedClosing is Boolean && isNeedClosing) {
                    return app
                }
            }
        } catch (e: NoSuchMethodException) {
            LogUtils.e(TAG, "getNeedClosingTargets fail: NoSuchMethodException")
        } catch (e: InvocationTargetException) {
            LogUtils.e(TAG, "getNeedClosingTargets fail: InvocationTargetException")
        } catch (e: IllegalAccessException) {
            LogUtils.e(TAG, "getNeedClosingTargets fail: IllegalAccessException")
        }
        return null
    }

    /**
     * Records the start and end of scroll, running-task scale and shift on the recents view so the
     * swipe can be replayed from those values. Returns early when the recents view is not an
     * OplusRecentsViewImpl.
     */
    private fun initUseRecordXState(isSetValue: Boolean, target: GestureState.GestureEndTarget) {
        val recentsViewImpl = mRecentsView as? OplusRecentsViewImpl ?: return
        val diff = recentsViewImpl.diffBetweenRunningAndNextPage
        val scaleVal = recentsViewImpl.targetRunningTaskScale
        // Returning to the last task ends at shift 0; otherwise the shift's end value is used,
        // falling back to 1 when none is set.
        val end = if (target === GestureState.GestureEndTarget.LAST_TASK) {
            0f
        } else {
            mCurrentShift.getEndValue() ?: 1f
        }

        for (handle in mRemoteTargetHandles) {
            val taskViewSimulator = handle.taskViewSimulator
            // Recorded X is turned off only when a button-nav quick switch was intercepted and the
            // gesture is forced to recents.
            taskViewSimulator.needUseRecordX =
                !(isInterceptByQuickSwitchInButtonNavMode && forceToRecents)
            LogUtils.d(
                TAG,
                "initUserRecordXState isSetValue = $isSetValue, " +
                    "needUseRecordX = ${taskViewSimulator.needUseRecordX}, " +
                    "startScroll = ${taskViewSimulator.recentsViewScroll.value}, " +
                    "endOffset = $diff, " +
                    "startScale = ${taskViewSimulator.runningTaskViewScale.value}, " +
                    "endScale = $scaleVal, " +
                    "startShift = ${mCurrentShift.value}, " +
                    "endShift = ${mCurrentShift.getEndValue()}, " +
                    "defaultEndVal = $end"
            )
            // With isSetValue false this pass only sets needUseRecordX and logs; the swipe values
            // are written on the recents view once per remote target handle, so the last handle's
            // values win.
            if (isSetValue) {
                recentsViewImpl.setSwipeShiftVal(
                    taskViewSimulator.recentsViewScroll.value,
                    diff,
                    taskViewSimulator.runningTaskViewScale.value,
                    scaleVal,
                    mCurrentShift.value,
                    end
                )
            }
        }
    }
}
