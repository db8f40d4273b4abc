package com.oplus.quickstep.utils

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.os.Debug
import android.view.View
import android.view.ViewGroup
import android.view.ViewPropertyAnimator
import android.view.animation.Interpolator
import com.android.common.config.AnimLogPrinter
import com.android.common.util.AppFeatureUtils
import com.android.launcher3.Utilities
import com.android.launcher3.anim.Interpolators
import com.android.launcher3.anim.PendingAnimation
import com.android.launcher3.anim.PropertyListBuilder
import com.android.launcher3.anim.SpringProperty
import com.android.launcher3.touch.PagedOrientationHandler
import com.android.quickstep.AbsSwipeUpHandler
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.quickstep.views.OplusTaskViewImpl
import com.android.quickstep.views.TaskView
import com.android.systemui.shared.recents.model.Task
import com.garberex.appcompat.animation.COUISpringInterpolator
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.common.settingsvalue.CommonSettingsValueProxy
import com.oplus.quickstep.dock.DockIconView
import com.oplus.quickstep.gesture.OplusBaseSwipeUpHandler
import com.oplus.quickstep.views.OplusTaskHeaderView
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.JvmStatic
import kotlin.jvm.internal.Ref

/**
 * Holds the drag-animation running flags and the once-per-transition marker for the
 * app-to-overview end action. The state is shared by every caller of this object.
 */
object RecentsViewAnimUtil {
    @JvmField
    var isDraggingTaskToLaunchAnimRunning: Boolean = false
    private val appToOverviewEndActionExecuted: AtomicBoolean = AtomicBoolean(false)

    private var isClearBtnForDragAnimRunning = false

    /**
     * Marks the [ClearAllButton] animation playback state running.
     */
    private fun markClearBtnForDragAnimStarted() {
        isClearBtnForDragAnimRunning = true
    }

    /**
     * Marks the [ClearAllButton] animation playback state ended.
     */
    private fun markClearBtnForDragAnimEnded() {
        isClearBtnForDragAnimRunning = false
    }

    private fun createAnimForChild(
        tv: TaskView?,
        scale: Float,
        translationX: Float,
        translationY: Float
    ): ObjectAnimator {
        // Building with a NaN scale would put NaN into the task view's scale and translation. An
        // empty ObjectAnimator is returned instead, so callers can still add the result to a set
        // without a null check.
        if (!scale.isNaN() && tv != null) {
            return PropertyListBuilder().scale(scale)
                .ofFloat(TaskView.DISMISS_TRANSLATION_X, translationX)
                .ofFloat(TaskView.DISMISS_TRANSLATION_Y, translationY)
                .build(tv)
        }
        LogUtils.d("", "RecentsViewAnimUtil", "createAnimForChild, scale NaN.")
        return ObjectAnimator()
    }

    private fun createDismissDockIconAnim(
        recentsView: OplusRecentsViewImpl<*, *>,
        taskView: Task,
        dismissDuration: Long,
        anim: PendingAnimation
    ) {
        // With no dock icon for this task there is nothing to fade, so no exit animators or
        // listener are added to the pending animation.
        val dockIconView = recentsView.dockView?.getDockIconView(taskView) ?: return
        recentsView.dockView?.clearEnterAnim(false)
        //animate icon 1F to 0F
        val mFadeDockIconAlpha: ObjectAnimator =
            ObjectAnimator.ofFloat(dockIconView, ViewGroup.ALPHA, 1f, 0f)
                .setDuration(dismissDuration)
        // Each animator is added under DOCK_ICON_EXIT with the default spring, so it plays inside
        // the caller's PendingAnimation and not on its own.
        anim.add(mFadeDockIconAlpha, DockIconView.DOCK_ICON_EXIT, SpringProperty.DEFAULT)
        //animate icon scale to 0.8f
        val mFadeDockIconScale: ObjectAnimator =
            ObjectAnimator.ofFloat(dockIconView, DockIconView.DOCK_VIEW_SCALE, 0.8f)
                .setDuration(dismissDuration)
        anim.add(mFadeDockIconScale, DockIconView.DOCK_ICON_EXIT, SpringProperty.DEFAULT)
        val mTransDockIconTransY: ObjectAnimator =
            ObjectAnimator.ofFloat(dockIconView, DockIconView.DOCK_VIEW_SCALE, 0.8f)
                .setDuration(dismissDuration)
        anim.add(mTransDockIconTransY, DockIconView.DOCK_ICON_EXIT, SpringProperty.DEFAULT)
        anim.addListener(DockIconExitListener(dockIconView))
    }


    @JvmStatic
    fun createClearBtnAnimationForTaskDrag(
        rv: OplusRecentsViewImpl<*, *>,
        appear: Boolean
    ): ViewPropertyAnimator {
        // The clear button and dock view use the same 210 ms duration and the same appear and
        // dismiss curves, so both stay in step during a task drag.
        val alphaTarget = if (appear) 1f else 0f
        val interpolator: Interpolator =
            if (appear) Interpolators.RECENT_TASK_DRAG_APPEAR_INTERPOLATOR else Interpolators.RECENT_TASK_DRAG_DISMISS_INTERPOLATOR
        return rv.getClearAllButton().animate().alpha(alphaTarget)
            .setDuration(210L)
            .setInterpolator(interpolator)
            .withStartAction { markClearBtnForDragAnimStarted() }
            .withEndAction { markClearBtnForDragAnimEnded() }
    }

    @JvmStatic
    fun createDockViewAnimationForTaskDrag(
        rv: OplusRecentsViewImpl<*, *>,
        appear: Boolean
    ): ViewPropertyAnimator? {
        LogUtils.i("RecentsViewAnimUtil", "createDockViewAnimationForTaskDrag appear = $appear")
        val alphaTarget = if (appear) 1F else 0F
        val interpolator: Interpolator =
            if (appear) Interpolators.RECENT_TASK_DRAG_APPEAR_INTERPOLATOR else Interpolators.RECENT_TASK_DRAG_DISMISS_INTERPOLATOR
        // Without a dock view there is nothing to animate, and callers get null rather than an
        // animator.
        val dockView = rv.dockView ?: return null
        return dockView.animate().alpha(alphaTarget)
            .setDuration(210L)
            .setInterpolator(interpolator)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationCancel(anim: Animator) {
                    super.onAnimationCancel(anim)
                    if (LogUtils.isLoggableDebug()) {
                        AnimLogPrinter.logWithCallers(
                            "createDockViewAnimationForTaskDrag cancel;",
                            Debug.getCallers(15),
                            "RecentsViewAnimUtil"
                        )
                    }
                    // Cancel also clears the flag. Otherwise an interrupted fade would leave the
                    // dock reported as animating.
                    isDockViewForDragAnimRunning = false
                }

                override fun onAnimationEnd(anim: Animator) {
                    super.onAnimationEnd(anim)
                    LogUtils.i("RecentsViewAnimUtil", "createDockViewAnimationForTaskDrag end")
                    isDockViewForDragAnimRunning = false
                }

                override fun onAnimationStart(anim: Animator) {
                    super.onAnimationStart(anim)
                    LogUtils.i("RecentsViewAnimUtil", "createDockViewAnimationForTaskDrag start")
                    isDockViewForDragAnimRunning = true
                }
            })
    }


    private fun updateCurvePropertiesOnDismiss(recentsView: OplusRecentsViewImpl<*, *>) {
        recentsView.updateCurveProperties()
    }

    private var mtaskScaleProgerssStart = false
    private fun updateNextFocusedTaskHeaderAnim(
        mNextFocusedTaskView: Ref.ObjectRef<View>,
        mNextTaskViewHeaderHide: Ref.BooleanRef,
        shouldNotifyCallbacks: Boolean
    ) {
        mtaskScaleProgerssStart = false
        // The header fades in only when a next focused task exists and its header was hidden.
        if (mNextFocusedTaskView.element != null && mNextTaskViewHeaderHide.element) {
            val headerShowHideAnim =
                ObjectAnimator.ofFloat(
                    (mNextFocusedTaskView.element as OplusTaskViewImpl).headerView,
                    OplusTaskHeaderView.HEADER_ALPHA,
                    0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 1f
                )
                    .setDuration(100L)
            headerShowHideAnim.start()
        }
    }


    private fun updateCurvePropertiesOnDismissAsGrid(recentsView: OplusRecentsViewImpl<*, *>) {
        recentsView.updateCurveProperties()
    }

    /**
     * Animates adjacent task views to go down with the dragged task.
     */
    @JvmStatic
    fun createTaskGoingDownAnimation(
        rv: OplusRecentsViewImpl<*, *>,
        tv: TaskView,
        duration: Long,
    ): PendingAnimation {
        // Any pending animation still running is cancelled first, so its cancel listeners reset
        // their flags before this one takes over.
        rv.runningPendingAnimation()?.createPlaybackController()?.dispatchOnCancel()
        val pendingAnimation = PendingAnimation(duration)
        addAdjacentTaskGoingDownAnimations(rv, tv, duration, pendingAnimation)
        pendingAnimation.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationCancel(animation: Animator) {
                val taskId = tv.getTask()?.key?.id
                LogUtils.d("","RecentsViewAnimUtil","createTaskGoingDownAnimation: anim cancel, taskId="+taskId)
                // Cancel and end both clear the launch flags. Only end clears the pending
                // animation on the view.
                isDraggingTaskToLaunchAnimRunning = false
                isPendingLaunchTask = false
            }

            override fun onAnimationEnd(animation: Animator) {
                val taskId = tv.getTask()?.key?.id
                LogUtils.d("","RecentsViewAnimUtil","createTaskGoingDownAnimation: anim end, taskId="+taskId + " addListener mPendingAnimation="+rv.mPendingAnimation)
                isDraggingTaskToLaunchAnimRunning = false
                isPendingLaunchTask = false
                rv.setPendingAnimation(null)
            }

            override fun onAnimationStart(animation: Animator) {
                val taskId = tv.getTask()?.key?.id
                LogUtils.d("","RecentsViewAnimUtil","createTaskGoingDownAnimation: anim start, taskId="+taskId)
                isDraggingTaskToLaunchAnimRunning = true
            }
        })
        // The animation is registered on the view so that the next call can find it through
        // runningPendingAnimation and cancel it.
        rv.setPendingAnimation(pendingAnimation)
        return pendingAnimation
    }

    /**
     * Pulls down the given task view, moving adjacent tasks along in the stack layout.
     */
    @JvmStatic
    fun createTaskPullDownAnimation(
        rv: OplusRecentsViewImpl<*, *>,
        taskView: TaskView,
        displacement: Float
    ): ValueAnimator {
        // Start and end are the same value, so every frame reapplies the same displacement.
        val anim = ValueAnimator.ofFloat(displacement, displacement)
        val secondarySnapshotDownTransProperty = taskView.secondarySnapshotDownTransProperty
        anim.interpolator = COUISpringInterpolator(0.1, 0.0)
        anim.addUpdateListener { valueAnimator ->
            val pullDownDisplacement: Float =
                valueAnimator.animatedValue as? Float ?: return@addUpdateListener
            val orientationHandler = rv.mOrientationHandler
            val isGoingUp: Boolean = orientationHandler.isGoingUp(pullDownDisplacement, Utilities.isRtl(rv.getResources()))
            val gridAdjustDisplacement: Float = orientationHandler.getPullDownAdjustDisplacement(pullDownDisplacement, rv.isRtl)
            val currentIndex: Int = rv.indexOfChild(taskView)
            // An index of -1 means the task view is no longer a child of the recents view. The
            // frame is skipped rather than laying out siblings against a missing position.
            if (currentIndex == -1) {
                return@addUpdateListener
            }
            // The damping curve is applied against half of the view's secondary dimension, using a
            // factor of 0.65.
            secondarySnapshotDownTransProperty.setValue(taskView, TaskStackLayoutAlgorithm.getDampingCurveResult(orientationHandler.getSecondaryValue(rv.getWidth() / 2.0f, rv.getHeight() / 2.0f), 0.65f, gridAdjustDisplacement))
            // Adjacent tasks follow the drag only for a downward pull in stack layout. Portrait
            // and landscape use separate formation updates.
            if (!isGoingUp && CommonSettingsValueProxy.isStackLayout) {
                if (orientationHandler == PagedOrientationHandler.PORTRAIT) {
                    StackRecentsViewAnimUtil.updateAdjacentPullDownFormation(taskView, currentIndex, rv, gridAdjustDisplacement)
                } else {
                    StackRecentsViewAnimUtil.updateLandscapeAdjacentPullDownFormation(taskView, currentIndex, rv, gridAdjustDisplacement)
                }
            }
        }
        return anim
    }

    private fun createTaskRemovalRunnable(
        recentsView: OplusRecentsViewImpl<*, *>,
        taskView: TaskView,
        shouldRemoveTask: Boolean,
        draggedIndex: Int,
        taskCount: Int,
        isAppToRecentContinuationRunning: Boolean,
        anim: PendingAnimation
    ): SimpleTask {
        val appToRecentContinuationScrolledPage =
            AppSwipeToRecentContinuationHelper.continuationScrollTargetPage
        // Outside stack layout the snap target stays at page 0.
        var appToRecentTargetScrollPage = 0
        if (CommonSettingsValueProxy.isStackLayout) {
            appToRecentTargetScrollPage = StackRecentsViewAnimUtil.getPageToSnapToOnDismiss(
                recentsView,
                draggedIndex,
                taskCount,
                taskView,
                isAppToRecentContinuationRunning
            )
        }
        return TaskRemovalRunnable(
            recentsView,
            shouldRemoveTask,
            taskView,
            appToRecentTargetScrollPage,
            anim,
            draggedIndex,
            taskCount,
            appToRecentContinuationScrolledPage
        )
    }


    private fun invokeEndActionOnStateCallback(executeEndAction: () -> Unit, shouldNotifyCallbacks: Boolean) {
        executeEndAction()
    }

    private fun executeAppToOverViewEndAction(
        recentsView: OplusRecentsViewImpl<*, *>,
        executeEndAction: () -> Unit
    ) {
        if (appToOverviewEndActionExecuted.get()) {
            LogUtils.i("RecentsViewAnimUtil", "executeAppToOverViewEndAction: already executed once")
            // 只记录日志，不阻止本次执行
        }
        // When the spring-rect animation is disabled there is no state to wait for, so the action
        // runs at once.
        if (!AppFeatureUtils.enableRecentsViewSpringRectAnim()) {
            appToOverviewEndActionExecuted.set(true)
            executeEndAction()
            return
        }
        val handler = recentsView.swipeUpHandler?.get() as OplusBaseSwipeUpHandler?
        val stateCallback = handler?.stateCallback
        // With no state callback, or when either state has already been reached, waiting would
        // never fire or is no longer needed. In both cases the action runs now.
        if (stateCallback == null || stateCallback.hasAnyState(
                AbsSwipeUpHandler.STATE_SCREENSHOT_VIEW_SHOWN or AbsSwipeUpHandler.STATE_ALIGN_RUNNING_TASK_VIEW_WITH_ANIM
            )
        ) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i("RecentsViewAnimUtil", "executeAppToOverViewEndAction: executeEndAction immediately")
            }
            appToOverviewEndActionExecuted.set(true)
            executeEndAction()
            return
        }
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i("RecentsViewAnimUtil", "executeAppToOverViewEndAction: waiting for STATE_SCREENSHOT_VIEW_SHOWN or STATE_ALIGN_RUNNING_TASK_VIEW_WITH_ANIM")
        }
        // Both states can fire for the same transition. The compare-and-set inside
        // runEndActionOnce lets only the first one run the action.
        val executeOnce = AtomicBoolean(false)
        // Shared by both states so the end action runs only for whichever state comes first.
        val runOnceAtStateCallback = Runnable {
            runEndActionOnce(executeOnce, executeEndAction)
        }
        stateCallback.runOnceAtState(AbsSwipeUpHandler.STATE_SCREENSHOT_VIEW_SHOWN, runOnceAtStateCallback)
        stateCallback.runOnceAtState(AbsSwipeUpHandler.STATE_ALIGN_RUNNING_TASK_VIEW_WITH_ANIM, runOnceAtStateCallback)
    }

    private fun runEndActionOnce(executeOnce: AtomicBoolean, executeEndAction: () -> Unit) {
        // The compare-and-set makes the check and the mark one atomic step, so even concurrent
        // callbacks run the action at most once.
        if (executeOnce.compareAndSet(false, true)) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i("RecentsViewAnimUtil", "executeAppToOverViewEndAction: executeEndAction after state triggered")
            }
            // This marks the shared flag only, which later calls log. The flag is set before the
            // action runs.
            appToOverviewEndActionExecuted.set(true)
            executeEndAction()
        }
    }

    /**
     * This is a Runnable that carries isDelayTask, so callers can tell whether a removal step is
     * meant to run later.
     */
    abstract class SimpleTask : Runnable{
        var isDelayTask = false
    }
}
