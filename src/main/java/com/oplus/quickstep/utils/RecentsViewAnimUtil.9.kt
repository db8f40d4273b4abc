package com.oplus.quickstep.utils

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import androidx.core.animation.addListener
import com.android.common.config.DebugLog2
import com.android.common.util.ScreenUtils
import com.android.launcher.LaunchTaskRunnable
import com.android.launcher3.R
import com.android.launcher3.Utilities
import com.android.launcher3.anim.Interpolators
import com.android.launcher3.anim.PendingAnimation
import com.android.launcher3.anim.SpringProperty
import com.android.launcher3.util.DynamicResource
import com.android.launcher3.util.MultiValueAlpha
import com.android.quickstep.TaskAnimationManager
import com.android.quickstep.util.SplitScreenBounds
import com.android.quickstep.views.OplusGroupedTaskView
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.quickstep.views.OplusStackTaskView
import com.android.quickstep.views.OplusTaskViewImpl
import com.android.quickstep.views.RecentsView
import com.android.quickstep.views.TaskView
import com.android.systemui.plugins.ResourceProvider
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.util.WindowBounds
import com.oplus.quickstep.common.settingsvalue.CommonSettingsValueProxy
import com.oplus.quickstep.dock.DockView
import com.oplus.quickstep.dock.DockViewController
import com.oplus.quickstep.views.StackPagedViewEx
import kotlin.jvm.JvmStatic
import kotlin.math.abs

object RecentsViewAnimUtil {

    abstract class SimpleTask : Runnable {
        var isDelayTask: Boolean = false
    }
    // 记录当前任务ID
    private var mCurrentTaskId = -1

    var isRecentsAnimationRunning = false
    var isRecentsViewDraggedDuringRecentsAnim = false

    @JvmStatic
    fun createTaskDismissAnimation(
        rv: OplusRecentsViewImpl<*,*>,
        taskView: TaskView,
        animateTaskView: Boolean,
        shouldRemoveTask: Boolean,
        duration: Long,
    ): PendingAnimation {
        LogUtils.i("", "RecentsViewAnimUtil", "TaskDismissAnimation, taskId=" + taskView.task?.key?.id)
        mCurrentTaskId = taskView.task?.key?.id ?: -1
        // Cancel any dismiss animation still pending so that two sets of translations never fight
        // over the same views.
        val pendingAnimation = rv.runningPendingAnimation()
        pendingAnimation?.createPlaybackController()?.dispatchOnCancel()
        val anim = PendingAnimation(duration)
        val pageCount = rv.pageCount

        // With no pages there is nothing to animate, and the empty animation is returned without
        // listeners or registration on the view.
        if (pageCount == 0) return anim

        val pageScrollsFull = rv.getPageScrollsArray(
            false,
            StackPagedViewEx.SIMPLE_SCROLL_LOGIC
        )
        val pageScrollsWithoutDismissedTask = rv.getPageScrollsArray(
            false,
            object : StackPagedViewEx.ComputePageScrollsLogic {
                override fun shouldIncludeView(view: View): Boolean {
                    return view.visibility != View.GONE && view != taskView
                }
            }
        )
        // Distance between two neighbouring pages, taken from the first two scroll positions; it
        // stays 0 with a single page, so no extra shift is added then.
        val pageScrollDiff = if (pageCount > 1) abs(pageScrollsFull[1] - pageScrollsFull[0]) else 0
        val dismissedTaskIndex = rv.indexOfChild(taskView)
        // While the recents animation runs and the user has not dragged, the current page may not
        // be set yet, so the page that recents will focus on is used instead.
        val firstVisibleTaskIndexDuringAnimation =
            if (isRecentsAnimationRunning && !isRecentsViewDraggedDuringRecentsAnim) rv.getToRecentsFocusPage()
            else rv.getCurrentPage()

        // Taken before the dismiss changes the child count, and passed to the end listener.
        val lastNonDismissedTaskIndex = rv.getTaskViewCount()
        val provider: ResourceProvider = DynamicResource.provider(rv.activity)
        val adjacentTaskTranslationPullSpringDamping =
            provider.getFloat(R.dimen.adjacent_task_pull_down_spring_damping)
        val adjacentTaskTranslationPullSpringStiffness = rv.mOrientationHandler.getPrimaryValue(
            provider.getFloat(R.dimen.adjacent_task_pull_down_spring_stiffness),
            provider.getFloat(R.dimen.adjacent_task_pull_down_spring_stiffness_land)
        )
        var hasAdjacentTaskBeenShifted = false

        for (i in 0 until pageCount) {
            val child = rv.getChildAt(i)
            if (child == taskView) {
                if (animateTaskView) {
                    addDismissedTaskAnimations(rv, taskView, duration, anim)
                    taskView.task?.let {
                        createDismissDockIconAnim(rv, it, duration, anim)
                        rv.relayInteraction.createLastDismissAnim(pageCount, anim,
                            dismissedTaskIndex, firstVisibleTaskIndexDuringAnimation)
                    }
                }
                // The dismissed task gets its own animation and is never counted as a shifted
                // neighbour.
                continue
            }

            // How far this page's scroll position moves once the dismissed task leaves the layout,
            // e.g. 1200 before and 900 after gives a shift of -300.
            val adjacentTaskShiftRatio = pageScrollsWithoutDismissedTask[i] - pageScrollsFull[i]
            var adjacentTaskShift = adjacentTaskShiftRatio.toFloat()

            // Pages on the far side of the dismissed task from the visible page are left out; the
            // extra page-width shift keeps the visible page still when a task before it, or the
            // last task while it is visible, is removed.
            run shift@{
                if (dismissedTaskIndex < firstVisibleTaskIndexDuringAnimation) {
                    // A task before the visible page is being removed, so only pages before it
                    // move, and by one more page width to make up for the scroll change.
                    if (i >= dismissedTaskIndex) return@shift
                    if (!rv.isRtl) {
                        adjacentTaskShift += pageScrollDiff.toFloat()
                    } else {
                        adjacentTaskShift -= pageScrollDiff.toFloat()
                    }
                } else if (dismissedTaskIndex != firstVisibleTaskIndexDuringAnimation) {
                    // Pages up to and including the visible page stay put when a task after it is
                    // removed.
                    if (i <= firstVisibleTaskIndexDuringAnimation) return@shift
                } else if (i <= dismissedTaskIndex) {
                    // The visible task itself is dismissed: earlier pages only move when it was
                    // the last page, so that the previous page slides in to replace it.
                    if (i == dismissedTaskIndex || dismissedTaskIndex != pageCount - 1) return@shift
                    if (!rv.isRtl) {
                        adjacentTaskShift += pageScrollDiff.toFloat()
                    } else {
                        adjacentTaskShift -= pageScrollDiff.toFloat()
                    }
                }
                // A zero shift adds no animator, but the page still counts as shifted for the
                // frame callback below.
                if (adjacentTaskShift == 0f) return@shift

                if (child is TaskView) {
                    // With animators disabled by the system, the spring has no start translation
                    // multiplier.
                    val adjacentTaskPullSpring: SpringProperty = if (!ValueAnimator.areAnimatorsEnabled()) {
                        SpringProperty()
                    } else {
                        val startTranslationMultiplier = 3
                        SpringProperty(startTranslationMultiplier)
                    }
                    adjacentTaskPullSpring
                        .setStartStiffness(TaskStackLayoutAlgorithm.DRAG_ANIM_STIFFNESS.toFloat())
                        .setStartDampingRatio(0.85f)
                        .setStiffness(adjacentTaskTranslationPullSpringStiffness)
                        .setDampingRatio(adjacentTaskTranslationPullSpringDamping)
                        .setUseDiffSpringForce(true)
                    anim.add(
                        ObjectAnimator
                            .ofFloat(child, child.primaryDismissTranslationProperty, adjacentTaskShift)
                            .setDuration(duration),
                        Interpolators.LINEAR,
                        adjacentTaskPullSpring
                    )
                } else {
                    anim.add(
                        ObjectAnimator
                            .ofFloat(child, rv.mOrientationHandler.primaryViewTranslate, adjacentTaskShift)
                            .setDuration(duration),
                        Interpolators.ACCEL, SpringProperty.DEFAULT
                    )
                }
            }

            hasAdjacentTaskBeenShifted = true
        }

        // The frame callback is only needed when some neighbour actually moves.
        if (hasAdjacentTaskBeenShifted) {
            anim.addOnFrameCallback(
                LaunchTaskRunnable(
                    rv,
                    8
                )
            )
        }
        if (animateTaskView && !CommonSettingsValueProxy.isStackLayout()) {
            // Lifts the dismissed task slightly so it draws over the neighbours sliding into its
            // place.
            taskView.translationZ = 0.1f
        }
        addTaskDismissListener(anim)
        addTaskDismissEndListener(
            anim, taskView, rv, shouldRemoveTask, dismissedTaskIndex,
            lastNonDismissedTaskIndex, false
        )

        val dockView: DockView<*>? = rv.getDockView()
        dockView?.run {
            createIconDismissAnimation(taskView, mCurrentTaskId, anim, duration)
        }
        // Registers the animation so that a later dismiss can cancel it.
        rv.setPendingAnimation(anim)
        return anim
    }

    fun createAdjacentPageAnimForTaskLaunch(
        rv: OplusRecentsViewImpl<*,*>,
        tv: TaskView
    ): AnimatorSet {
        val anim = AnimatorSet()
        val taskIndex = rv.indexOfChild(tv)
        // While the list or the dock is scrolling, the page nearest the centre is more current
        // than the current page.
        var centerTaskIndex = if (!rv.isScrolling()) {
            val dockView: DockView<*>? = rv.dockView
            if (dockView?.isScrolling == true) {
                rv.pageNearestToCenterOfScreen
            } else {
                rv.currentPage
            }
        } else {
            rv.pageNearestToCenterOfScreen
        }
        val maxScaleForFullScreen = rv.maxScaleForFullScreen
        val shouldHandlerMultipleTaskView =
            TaskAnimationManager.ENABLE_SHELL_TRANSITIONS && tv.containsMultipleTasks()

        DebugLog2.a("createAdjacentPageAnimForTaskLaunch: " +
            "shouldHandlerMultipleTaskView:", "RecentsViewAnimUtil", shouldHandlerMultipleTaskView)

        // Launching a task that is not at the centre pushes the centre page and its neighbours
        // aside by one scaled task width instead of zooming into the launched task.
        if (taskIndex != centerTaskIndex && !shouldHandlerMultipleTaskView) {
            val isRtl = rv.isRtl
            // The pages move away from the launched task: to the right when it lies before the
            // centre in left-to-right layout, with the direction flipped for RTL.
            val direction = if (if (centerTaskIndex > taskIndex) !isRtl else isRtl) 1f else -1f
            val translation = tv.width * maxScaleForFullScreen * direction
            val centerPage = rv.getPageAt(centerTaskIndex)
            if (centerPage != null) {
                val stackTaskView = centerPage as? OplusStackTaskView
                // A stack page already queued for removal keeps its own animation.
                if (stackTaskView == null || !stackTaskView.mWaitingForRemoving) {
                    anim.play(
                        ObjectAnimator.ofFloat(
                            centerPage, OplusTaskViewImpl.COMPAT_DISMISS_TRANS_X,
                            translation
                        )
                    )
                }
            }
            // Moves the page at the given index aside together with the center page
            val createSpecifyIndexTaskAnim: (Int) -> Animator? = { index ->
                rv.getPageAt(index)?.let {
                    ObjectAnimator.ofFloat(it, OplusTaskViewImpl.COMPAT_DISMISS_TRANS_X, translation)
                }
            }
            // When the launched task is right next to the centre, the page on the other side of
            // the centre moves as well.
            if (abs(taskIndex - centerTaskIndex) == 1) {
                createSpecifyIndexTaskAnim(centerTaskIndex + if (centerTaskIndex > taskIndex) 1 else -1)
                    ?.let { anim.play(it) }
            } else if (CommonSettingsValueProxy.isStackLayout()) {
                createSpecifyIndexTaskAnim(centerTaskIndex - 1)?.let { anim.play(it) }
                val pageCount = rv.pageCount
                // Every later page that is still visible moves with the centre page in the stack
                // layout.
                for (i in 1 until pageCount) {
                    val taskViewAt = rv.getTaskViewAt(i)
                    if (taskViewAt != null && taskViewAt.stableAlpha != 0f) {
                        createSpecifyIndexTaskAnim(centerTaskIndex + i)?.let { anim.play(it) }
                    }
                }
            } else {
                createSpecifyIndexTaskAnim(centerTaskIndex + 1)?.let { anim.play(it) }
                createSpecifyIndexTaskAnim(centerTaskIndex - 1)?.let { anim.play(it) }
            }
            anim.addListener(
                onEnd = {
                    if (tv is OplusTaskViewImpl) {
                        tv.resetPressedScaleIfNeed()
                    }
                    rv.resetTaskVisuals()
                },
                onCancel = {
                    if (tv is OplusTaskViewImpl) {
                        tv.resetPressedScaleIfNeed()
                    }
                }
            )
            return anim
        }

        val lastIndex = taskIndex
        var loopStart: Int = 1
        // Launching a multi-task view that is off centre widens the loop so that every page
        // between it and the centre moves.
        if (shouldHandlerMultipleTaskView && taskIndex != centerTaskIndex) {
            loopStart = (abs(taskIndex - centerTaskIndex) + 1)
        }
        for (i in loopStart downTo 1) {
            if (lastIndex - i >= 0) {
                anim.play(createAnimForAdjacentTask(rv, lastIndex, -i))
            }
            if (lastIndex + i < rv.taskViewCount) {
                anim.play(createAnimForAdjacentTask(rv, lastIndex, i))
                // The page two steps past the launched task moves too, so that it does not show in
                // the gap as neighbours slide away.
                anim.play(createAnimForAdjacentTask(rv, lastIndex, (i + 1)))
            }
        }
        // Keep the launching task above its neighbours
        val currentTaskView = rv.getTaskViewAt(lastIndex)
        currentTaskView?.run {
            translationZ = 1.0f
        }

        // The task rectangle is scaled about its centre to its full-screen size; the translation
        // moves the launched task's centre onto that target.
        val target = RectF(rv.lastComputedTaskSize)
        val scaledTargetRect = Rect(rv.lastComputedTaskSize)
        val scrollXOffset = rv.getScrollOffset(centerTaskIndex)
        val isMultiWindowMode = rv.activity.deviceProfile.config().isMultiWindowMode

        // In multi-window mode the task rectangle is moved from screen coordinates into the
        // secondary window's coordinates.
        if (isMultiWindowMode) {
            val p = rv.activity.dragLayer.locationOnScreen
            val secondaryWindowBounds: WindowBounds =
                SplitScreenBounds.INSTANCE.getSecondaryWindowBounds(rv.context)
            scaledTargetRect.offset(
                p[0] - secondaryWindowBounds.bounds.left,
                p[1] - secondaryWindowBounds.bounds.top
            )
            target.set(scaledTargetRect)
        }

        val scale = rv.pagedViewOrientedState.getFullScreenScaleAndPivot(
            scaledTargetRect,
            rv.activity.deviceProfile, PointF()
        )
        Utilities.scaleRectFAboutCenter(target, scale)
        var translationX = target.centerX() - target.left - scaledTargetRect.centerX()
        if (isMultiWindowMode
            && !rv.activity.deviceProfile.config().isLandscape
            && !ScreenUtils.isTabletInWideSize()
        ) {
            // When in split screen mode in portrait orientation on mobile,
            // translation x is 0.
            translationX = 0f
        }
        var translationY = target.centerY() - target.top - scaledTargetRect.centerY()

        val runningTaskIndex = rv.runningTaskIndex
        // Scroll offset is only needed when the running task is not first or the launched task is
        // not at the centre.
        val shouldCalculateScrollOffset = (runningTaskIndex != 0 || taskIndex != centerTaskIndex)

        // Adds the remaining scroll offset along the axis that matches the touch rotation
        if (shouldHandlerMultipleTaskView && shouldCalculateScrollOffset) {
            val pageScrolls = rv.pageScrolls
            if (pageScrolls != null && pageScrolls.isNotEmpty()) {
                val currentScroll = rv.currentScroll
                val taskScroll = rv.getScrollForPage(taskIndex)
                // The remaining scroll still to reach the task page is added on the axis the touch
                // rotation maps to, so that the task lands on the target.
                val pageScrollOffset = (currentScroll - taskScroll).toFloat()
                LogUtils.d("RecentsViewAnimUtil", "createAdjacentPageAnimForTaskLaunch: " +
                        "pageScrollOffset: $pageScrollOffset, currentScroll: " +
                    "$currentScroll, taskScroll: $taskScroll")
                when (rv.pagedViewOrientedState.touchRotation) {
                    Surface.ROTATION_0 -> translationX += pageScrollOffset
                    Surface.ROTATION_90 -> translationY += pageScrollOffset
                    Surface.ROTATION_180 -> translationX += pageScrollOffset
                    Surface.ROTATION_270 -> translationY += pageScrollOffset
                }
            }
        }

        LogUtils.d("", "RecentsViewAnimUtil", "createAdjacentPageAnimForTaskLaunch, " +
            "currentTaskView=${currentTaskView?.task?.title}, " +
            "taskIndex=$taskIndex, centerTaskIndex=$centerTaskIndex, " +
            "runningTaskIndex=$runningTaskIndex, " +
            "lastComputedTaskSize=" + "${rv.lastComputedTaskSize.toShortString()}, scale=" +
            "$scale, scaledTarget=${target.toShortString()}, " +
            "target=${scaledTargetRect.toShortString()}, " +
            "translationX=$translationX, translationY=$translationY, " +
            "scrollXOffset=$scrollXOffset, shouldCalculateScrollOffset=$shouldCalculateScrollOffset")

        tv.apply {
            if (this is OplusTaskViewImpl)
                resetPressedScaleIfNeed()
        }

        tv.apply {
            if (this is OplusGroupedTaskView)
                // Grouped task views drop their dim before launching so the full-screen animation
                // is not darkened.
                setDimAlpha(0f)
        }

        anim.play(
            createAnimForCurrentTask(
                currentTaskView, maxScaleForFullScreen,
                translationX, translationY
            )
        )
        anim.play(
            ObjectAnimator.ofFloat(
                rv, RecentsView.FULLSCREEN_PROGRESS,
                1f
            )
        )
        val dockViewController: DockViewController? = rv.getDockViewController()
        val taskLaunchAlphaProperty: MultiValueAlpha.AlphaProperty? = dockViewController?.taskLaunchAlphaProperty
        val onEndCall = object : SimpleTask() {
            override fun run() {
                currentTaskView?.translationZ = 0f
                if (tv is OplusTaskViewImpl) {
                    tv.resetPressedScaleIfNeed()
                }
                rv.resetTaskVisuals()
            }
        }
        anim.addListener(
            onEnd = {
                // A delayed task runs once the view has finished its current frame
                if (onEndCall.isDelayTask) {
                    tv.post(onEndCall)
                } else {
                    onEndCall.run()
                }
                taskLaunchAlphaProperty?.setValue(1f)
            },
            onCancel = {
                onEndCall.run()
                taskLaunchAlphaProperty?.setValue(1f)
                rv.resetTaskVisuals()
            }
        )
        return anim
    }

    private fun onAllTasksDismissAnimEnd(
        rv: OplusRecentsViewImpl<*, *>,
        exceptedViews: Set<OplusTaskViewImpl>,
        taskViewCount: Int
    ) {
        // A stack layout with a single excepted view is handled by the stack helper.
        if (rv.isStack() && exceptedViews.size == 1) {
            StackRecentsViewAnimUtil.onAllTasksDismissAnimEnd(rv, exceptedViews.first(), taskViewCount)
            return
        }
        // The range includes taskViewCount; a child that is not a task view, or is absent at that
        // index, is skipped by the cast.
        for (i in 0..taskViewCount) {
            val taskView = rv.getChildAt(i) as? OplusTaskViewImpl
            if (taskView != null && !exceptedViews.contains(taskView)) {
                LogUtils.d("", "RecentsViewAnimUtil", "onAllTasksDismissAnimEnd, task= ${taskView.task}")
                (taskView as? OplusStackTaskView)?.mWaitingForRemoving = false
                taskView.onTaskListVisibilityChanged(false)
            }
        }
    }

    @JvmStatic
    fun getTranslationPropForClearAllPanel(
        rotation: Int, isRecentsViewPortrait: Boolean,
        startLocation: Float, endLocation: Float
    ): PropertyValuesHolder? {
        LogUtils.d(
            "RecentsViewAnimUtil",
            ("getTranslationPropForClearAllPanel, rotation = "
                    + rotation + ", isRecentsViewPortrait = " + isRecentsViewPortrait + ", startLocation = " + startLocation) + "  endLocation = " + endLocation + " "
        )
        // Returns null when recents is not in portrait; in portrait the panel moves vertically at
        // rotation 0 and horizontally otherwise.
        if (!isRecentsViewPortrait) {
            return null
        }
        return PropertyValuesHolder.ofFloat(
            if (rotation == Surface.ROTATION_0) ViewGroup.TRANSLATION_Y else ViewGroup.TRANSLATION_X,
            startLocation, endLocation
        )
    }
}
