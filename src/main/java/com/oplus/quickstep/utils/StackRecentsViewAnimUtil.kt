/*
 * Builds and drives the stacked-layout animations of the recents view. These cover neighbours
 * following a pulled-down task, the reset after a pull, swipe-to-dismiss with neighbours closing
 * the gap, drag scaling, the page to snap to after a dismiss, and the launch that pushes
 * neighbours aside while the chosen task grows to full screen. Most functions take the
 * OplusRecentsViewImpl and a TaskView, then either set properties directly or append animators to
 * a PendingAnimation that the caller plays. Shared state lives in stackTransformationFlag here and
 * in static fields of RecentsViewAnimUtil, AppSwipeToRecentContinuationHelper and
 * TaskStackLayoutAlgorithm, which several functions read and write. After a neighbour moves, its
 * size and alpha are refreshed, through a dynamic variant while the enter-state animation runs
 * under three-button navigation.
 */
package com.oplus.quickstep.utils

import android.animation.Animator
import android.animation.Animator.AnimatorListener
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.FloatArrayEvaluator
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.app.Activity
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.os.Bundle
import android.view.View
import androidx.core.view.children
import com.android.common.util.AppFeatureUtils
import com.android.launcher3.OplusDragLayer
import com.android.launcher3.R
import com.android.launcher3.Utilities
import com.android.launcher3.anim.Interpolators
import com.android.launcher3.anim.PendingAnimation
import com.android.launcher3.anim.PropertyListBuilder
import com.android.launcher3.anim.SpringProperty
import com.android.launcher3.touch.PagedOrientationHandler
import com.android.launcher3.util.DisplayController
import com.android.quickstep.TaskViewUtils
import com.android.quickstep.views.OplusGroupedTaskView
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.quickstep.views.OplusStackTaskView
import com.android.quickstep.views.OplusTaskViewImpl
import com.android.quickstep.views.RecentsView
import com.android.quickstep.views.TaskThumbnailView
import com.android.quickstep.views.TaskView
import com.garberex.appcompat.animation.dynamicanimation.COUIDynamicAnimation
import com.garberex.appcompat.animation.dynamicanimation.COUISpringAnimation
import com.garberex.appcompat.animation.dynamicanimation.COUISpringForce
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.basecommon.util.getAreaOnScreen
import com.oplus.quickstep.anim.recents.RecentTaskListSpringAnim
import com.oplus.quickstep.common.settingsvalue.CommonSettingsValueProxy
import kotlin.jvm.JvmStatic
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow

object StackRecentsViewAnimUtil {
    private const val TAG = "StackRecentsViewAnimUtil"

    /**
     * Extra push-out distance, as a fraction of the recents view's primary size, added in
     * getAdjacentTaskViewAnimDisplacement. With a 1000 px primary size this is 80 px.
     */
    private const val OUTSIDE_VIEW_TO_SCREEN_BOUNDS_FACTOR = 0.08f

    /**
     * Last flag from TaskStackLayoutAlgorithm.getStackTransformationFlag, written by
     * animateAdjacentViewDismiss and getPageToSnapToOnDismiss. Bit 2 is read as isLastTwoItem and
     * bit 1 as isFirstTwoItem. Because it is one shared field, it holds whatever the most recent
     * of those calls computed.
     */
    var stackTransformationFlag = 0

    /**
     * Makes the neighbours of a task being pulled down follow it. When bit 2 of the flag is set,
     * each child before the dragged index moves; otherwise the task view after each child, from
     * the dragged index on, moves. Each value comes from TaskStackLayoutAlgorithm, and then the
     * moved view's size and alpha are refreshed.
     */
    @JvmStatic
    fun updateAdjacentPullDownFormation(
        taskView: TaskView,
        draggingTaskIndex: Int, rv: OplusRecentsViewImpl<*, *>,
        displacement: Float
    ) {
        val taskViewCount = rv.taskViewCount
        val flag = TaskStackLayoutAlgorithm.getStackTransformationFlag(
            taskView, draggingTaskIndex, taskViewCount
        )

        val isLastTwoItem = ((flag and 2) != 0)
        // When neither bit 1 nor bit 2 is set, no neighbour follows the drag, so nothing is
        // written.
        if ((flag and 3) == 0) {
            return
        }
        val property = taskView.primaryPullDownTranslationProperty
        val childCount = rv.childCount
        for (i in 0 until childCount) {
            // Keeps i < draggingTaskIndex when isLastTwoItem, and i >= draggingTaskIndex
            // otherwise. For example, dragged index 2 with the bit clear visits children 2, 3, …
            // and moves views 3, 4, ….
            if (!((!isLastTwoItem || i < draggingTaskIndex) && (i >= draggingTaskIndex || isLastTwoItem))) {
                continue
            }
            val child = rv.getChildAt(i) as? TaskView ?: continue
            // Both cases need a task view at i + 1, since the value is computed from the child and
            // its successor; the last child therefore never moves anything.
            val nextView = rv.getTaskViewAt(i + 1) ?: continue
            var value: Float
            val curView = if (isLastTwoItem) child else nextView
            // A view with zero stack-layout X translation is tested for on-screen visibility
            // directly. Any other view is skipped by index distance instead, once it is more than
            // getMoreVisiblePageCount pages from the dragged task.
            val isFirstItem = curView.stackLayoutTranslationX == 0f
            if (isFirstItem && TaskViewUtils.isTaskViewInvisibleToUser(curView, rv)
                || !isFirstItem && abs(rv.indexOfChild(curView) - draggingTaskIndex) > rv.getMoreVisiblePageCount()
            ) {
                // 上一个/下一个 TaskView 不可见
                continue
            }
            if (isLastTwoItem) {
                // 前一个TaskView紧跟中间TaskView
                value = TaskStackLayoutAlgorithm.getPreTaskViewTransValOnPullDown(
                    rv,
                    displacement,
                    child,
                    nextView
                )
            } else {
                // 后一个TaskView紧跟中间TaskView
                value = TaskStackLayoutAlgorithm.getNextTaskViewTransValOnPullDown(
                    rv,
                    displacement,
                    child,
                    nextView
                )
            }
            // The pull-down translation is written straight onto the view, with no animation;
            // createTaskPullDownResetAnim later springs it back to 0.
            property.setValue(curView, value)
            // Under three-button navigation with the enter-state animation running, size and alpha
            // are derived from the translation minus the task offset translation. Otherwise they
            // are refreshed only when no spring-to-recents animation is running.
            if (isEnterStateAnimRunningInVirtualBtn(rv.mActivity)) {
                (curView as? OplusTaskViewImpl)?.apply {
                    updateTaskViewSizeAndAlphaInDynamic({translationX - taskOffsetTranslationX}, {translationY - taskOffsetTranslationY})
                }
            } else if (!rv.springAnimToRecent) {
                (curView as? OplusTaskViewImpl)?.apply {
                    updateTaskViewSizeAndAlpha(true)
                }
            }
        }
    }

    /**
     * Landscape form of updateAdjacentPullDownFormation. Here the moved view is always the child
     * at i itself, and the displacement is negated for SEASCAPE. Visibility is checked with
     * isTaskViewInvisibleToUser alone, and size and alpha are refreshed even while a spring to
     * recents runs.
     */
    @JvmStatic
    fun updateLandscapeAdjacentPullDownFormation(
        taskView: TaskView, draggingTaskIndex: Int, rv: OplusRecentsViewImpl<*, *>,
        displacement: Float
    ) {
        val taskViewCount = rv.taskViewCount
        val flag = TaskStackLayoutAlgorithm.getStackTransformationFlag(
            taskView, draggingTaskIndex, taskViewCount
        )

        val isLastTwoItem = ((flag and 2) != 0)
        if ((flag and 3) == 0) {
            return
        }
        val property = taskView.primaryPullDownTranslationProperty
        val childCount = rv.childCount

        for (i in 0 until childCount) {
            // True means skip. With isLastTwoItem only children before the dragged index move,
            // otherwise only those after it: dragged index 1 moves children 2, 3 and onward, never
            // the dragged view.
            val translationCondition: Boolean =
                (
                isLastTwoItem && i >= draggingTaskIndex ||
                        i <= draggingTaskIndex && !isLastTwoItem
                        )
            val curView: TaskView? = rv.getChildAt(i) as? TaskView
            val nextView: TaskView? = rv.getTaskViewAt(i + 1)
            if (translationCondition) {
                continue
            }

            if (curView != null && !TaskViewUtils.isTaskViewInvisibleToUser(curView, rv)) {
                var value: Float

                val sign = if (rv.mOrientationHandler == PagedOrientationHandler.SEASCAPE) -1 else 1

                // The preceding-view formula needs a successor. When bit 2 is set but no view
                // follows at i + 1, the landscape next-view formula is used instead, and it
                // accepts a null nextView.
                if (!(isLastTwoItem && nextView != null)) {
                    value = TaskStackLayoutAlgorithm.getNextPullDownTransForLandscape(
                        rv, curView, nextView,
                        i, (sign * displacement)
                    )
                } else {
                    // The displacement is negated again in this branch, so for SEASCAPE it reaches
                    // the formula with its original sign.
                    value = TaskStackLayoutAlgorithm.getPreTaskViewTransValOnPullDown(
                        rv,
                        -(sign * displacement), curView, nextView
                    )
                }
                property.setValue(curView, value)
                if (isEnterStateAnimRunningInVirtualBtn(rv.mActivity)) {
                    (curView as? OplusTaskViewImpl)?.apply {
                        updateTaskViewSizeAndAlphaInDynamic({translationX - taskOffsetTranslationX}, {translationY - taskOffsetTranslationY})
                    }
                } else {
                    (curView as? OplusTaskViewImpl)?.apply {
                        updateTaskViewSizeAndAlpha(true)
                    }
                }
            }
        }
    }

    /**
     * Fades the clear-all button as a task is dragged: alpha is 1 minus |transY| mapped linearly
     * from [0, alphaDe] onto [0, 1]. For example, alphaDe 200 and transY -50 map to 0.25, giving
     * alpha 0.75; from |transY| 200 on, the button is fully transparent.
     */
    @JvmStatic
    fun updateClearBtnAlpha(taskView: TaskView, rv: OplusRecentsViewImpl<*, *>, transY: Float){
        val oh = rv.mOrientationHandler
        // Gap between the task view's bottom and the button's top, both measured from the screen
        // bottom; abs keeps it positive whichever one is higher.
        val de = abs(oh.getViewBottomToScreenBottom(taskView)
                - oh.getViewTopToScreenBottom(rv.clearAllButton))
        // In LANDSCAPE the fade span is instead half of the task view's distance to the screen
        // bottom, less the button height.
        val alphaDe = if (oh == PagedOrientationHandler.LANDSCAPE){
            val diff = oh.getViewBottomToScreenBottom(taskView)- rv.clearAllButton.height
            diff /2
        }else{
            de
        }

        val alpha = Utilities.mapBoundToRange(
            abs(transY),
            0f,
            alphaDe.toFloat(),
            0.0f,
            1.0f,
            Interpolators.LINEAR
        )
        val setAlpha = 1 - alpha
        rv.clearAllButton.alpha = setAlpha
    }

    /**
     * Appends a spring-driven reset of one view's pull-down translation to 0. It also adds a
     * per-frame size and alpha refresh, so the view's scaling tracks the translation while it
     * settles.
     */
    @JvmStatic
    private fun resetChildTaskView(
        rv: OplusRecentsViewImpl<*, *>, taskView: TaskView,
        resetAnimation: PendingAnimation, property: SpringProperty
    ) {
        resetAnimation.add(
            ObjectAnimator.ofFloat(
                taskView,
                taskView.getPrimaryPullDownTranslationProperty(), 0f
            ),
            Interpolators.LINEAR, property
        )
        resetAnimation.addOnFrameCallback {
            if (isEnterStateAnimRunningInVirtualBtn(rv.mActivity)) {
                (taskView as? OplusTaskViewImpl)?.apply {
                    updateTaskViewSizeAndAlphaInDynamic({translationX - taskOffsetTranslationX}, {translationY - taskOffsetTranslationY})
                }
            } else if (!rv.springAnimToRecent) {
                (taskView as? OplusTaskViewImpl)?.apply {
                    updateTaskViewSizeAndAlpha(true)
                }
            }
        }
    }

    /**
     * Builds, without starting, an animation that undoes a pull-down. Every TaskView child with a
     * non-zero pull-down translation springs back to 0. The dragged view's snapshot pull-down and
     * dismiss translations also return to 0, all with the same reset spring.
     */
    @JvmStatic
    fun createTaskPullDownResetAnim(
        rv: OplusRecentsViewImpl<*, *>,
        taskView: TaskView,
        duration: Long
    ): PendingAnimation {
        val pendingAnimation = PendingAnimation(duration)
        val resetProperty = TaskStackLayoutAlgorithm.getSpringResetProperty(1)
        // Views already at 0 get no animator, so a reset with nothing pulled only touches the
        // dragged view's snapshot translations.
        rv.children.filterIsInstance<TaskView>().forEach { child ->
            if (child.getPrimaryPullDownTranslationProperty()[child] != 0f) {
                resetChildTaskView(rv, child, pendingAnimation, resetProperty)
            }
        }

        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                TAG,
                "create taskview reset anim on stock1, " + taskView.secondarySnapshotDownTransProperty[taskView]
            )
        }
        val animator1 = ObjectAnimator.ofFloat(
            taskView, taskView.secondarySnapshotDownTransProperty, 0f
        )
        animator1.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "taskview reset anim on stock1 start")
                }
            }

            override fun onAnimationEnd(animation: Animator) {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(
                        TAG,
                        "taskview reset anim on stock1 end, " + taskView.secondarySnapshotDownTransProperty[taskView]
                    )
                }
            }

            override fun onAnimationCancel(animation: Animator) {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(
                        TAG,
                        "taskview reset anim on stock1 cancel, " + taskView.secondarySnapshotDownTransProperty[taskView]
                    )
                }
            }

            override fun onAnimationRepeat(animation: Animator) {}
        })
        pendingAnimation.add(animator1, Interpolators.LINEAR, resetProperty)
        LogUtils.d(
            TAG,
            "create taskview reset anim on stock2, " + taskView.secondarySnapshotDismissTransProperty[taskView]
        )
        val animator2 = ObjectAnimator.ofFloat(
            taskView,
            taskView.secondarySnapshotDismissTransProperty, 0f
        )
        animator2.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                LogUtils.d(TAG, "taskview reset anim on stock2 start")
            }

            override fun onAnimationEnd(animation: Animator) {
                LogUtils.d(
                    TAG,
                    "taskview reset anim on stock2 end, " + taskView.secondarySnapshotDismissTransProperty[taskView]
                )
            }

            override fun onAnimationCancel(animation: Animator) {
                LogUtils.d(
                    TAG,
                    "taskview reset anim on stock2 cancel, " + taskView.secondarySnapshotDismissTransProperty[taskView]
                )
            }

            override fun onAnimationRepeat(animation: Animator) {}
        })
        pendingAnimation.add(animator2, Interpolators.LINEAR, resetProperty)
        // A normal end clears the home-to-recents-with-task-swipe flag. A cancel leaves that flag
        // alone and resets the recents view's snapshot transforms instead.
        pendingAnimation.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                RecentsViewAnimUtil.isHomeToRecentRunningWithTaskSwipe = false
            }

            override fun onAnimationCancel(animation: Animator) {
                rv.resetSnapshotTransforms()
            }
        })
        return pendingAnimation
    }

    /**
     * Adds the fly-out of a dismissed view along the secondary axis to anim. A TaskView moves by
     * RecentsViewAnimUtil's dismiss displacement on its dismiss translation property. Any other
     * view moves by its full secondary dimension on the handler's secondary translate property.
     * Direction comes from secondaryTranslationDirectionFactor.
     */
    @JvmStatic
    fun addDismissedTaskAnimations(

        recentsView: OplusRecentsViewImpl<*, *>, taskView: View, duaration: Long, anim: PendingAnimation
    ) {
        val quickSwipeDuration = recentsView.mOrientationHandler.getPrimaryValue(0.4f, 0.3f)

        // Spring stiffness is (2π / T)²: T 0.4 gives about 246.7 and T 0.3 about 438.6. When
        // system animators are disabled, a default SpringProperty is used instead.
        val swipeDownDamping = (2f * Math.PI / quickSwipeDuration).pow(2.0).toFloat()
        val dismissProperty = if (!ValueAnimator.areAnimatorsEnabled()) {
            SpringProperty()
        } else {
            SpringProperty(3)
                .setDampingRatio(0.99f)
                .setStiffness(swipeDownDamping)
        }

        val orientationHandler = recentsView.pagedOrientationHandler
        val taskSize = orientationHandler.getSecondaryDimension(taskView)

        if (taskView is TaskView) {
            val translate =
                RecentsViewAnimUtil.getDismissDisplacementOfDraggedTask(
                    taskView, orientationHandler
                )

            anim.add(
                ObjectAnimator.ofFloat(
                    taskView, taskView.secondaryDissmissTranslationProperty,
                    orientationHandler.secondaryTranslationDirectionFactor * translate
                )
                    .setDuration(duaration),
                Interpolators.LINEAR, dismissProperty
            )
        } else {
            anim.add(
                ObjectAnimator.ofFloat(
                    taskView, orientationHandler.secondaryViewTranslate,
                    (orientationHandler.secondaryTranslationDirectionFactor * taskSize).toFloat()
                )
                    .setDuration(duaration),
                Interpolators.LINEAR, dismissProperty
            )
        }
    }

    /**
     * Builds and registers the swipe-away animation of a task in stack layout. Any running pending
     * animation is cancelled first, so its cancel callbacks run before this one is set up. With no
     * pages, an empty animation is returned unregistered. Otherwise the dragged view slides out,
     * the last-dismiss, neighbour and dismiss listeners are attached, and the result is installed
     * with setPendingAnimation.
     */
    @JvmStatic
    fun createTaskDismissAnimationAsStack(
        recentsView: OplusRecentsViewImpl<*, *>, taskView: TaskView?,
        duration: Long
    ): PendingAnimation {
        LogUtils.i("", TAG, "TaskDismissAnimation, taskId=" + taskView?.task?.key?.id)
        recentsView.runningPendingAnimation()?.apply {
            createPlaybackController()?.dispatchOnCancel()
        }

        val dismissPendingAnim = PendingAnimation(duration)
        if (recentsView.pageCount == 0) {
            return dismissPendingAnim
        }
        // A null view or task records -1 as the current task id.
        val taskId = taskView?.task?.key?.id ?: -1
        RecentsViewAnimUtil.mCurrentTaskId = taskId
        val handler = recentsView.mOrientationHandler
        val taskDismissProperty = TaskStackLayoutAlgorithm.getTaskDismissSpringProperty(
            if (recentsView.childCount > 1) {
                // 不止最后一个task
                3
            } else {
                // 最后一个task
                2
            }, handler
        )

        if (taskView != null) {
            val translate =
                RecentsViewAnimUtil.getDismissDisplacementOfDraggedTask(
                    taskView, handler
                )
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(
                    TAG, "create taskview dismiss anim on stock, "
                            + handler.secondaryTranslationDirectionFactor * translate
                )
            }
            val animator = ObjectAnimator.ofFloat(
                taskView, taskView.secondarySnapshotDismissTransProperty,
                0f, handler.secondaryTranslationDirectionFactor * translate
            ).setDuration(duration)
            animator.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    if (LogUtils.isLoggableDebug()) {
                        LogUtils.d(TAG, "taskview dismiss on stock anim start")
                    }
                }

                override fun onAnimationEnd(animation: Animator) {
                    if (LogUtils.isLoggableDebug()) {
                        LogUtils.d(
                            TAG, "taskview dismiss on stock anim end, " +
                                    taskView.secondarySnapshotDismissTransProperty[taskView]
                        )
                    }
                }

                override fun onAnimationCancel(animation: Animator) {
                    if (LogUtils.isLoggableDebug()) {
                        LogUtils.d(
                            TAG, "taskview dismiss on stock anim cancel, " +
                                    taskView.secondarySnapshotDismissTransProperty[taskView]
                        )
                    }
                }

                override fun onAnimationRepeat(animation: Animator) {}
            })
            dismissPendingAnim.add(animator, Interpolators.LINEAR, taskDismissProperty)
            // Index and current page are captured here, while the view is still a child, and
            // passed on to the last-dismiss animation and the end listener.
            val taskIndex = recentsView.indexOfChild(taskView)
            val mCurrentPage = recentsView.currentPage
            recentsView.relayInteraction.createLastDismissAnim(
                recentsView.taskViewCount, dismissPendingAnim,
                taskIndex, mCurrentPage
            )
            animateAdjacentViewDismiss(dismissPendingAnim, recentsView, taskView)
            RecentsViewAnimUtil.addTaskDismissListener(dismissPendingAnim)
            RecentsViewAnimUtil.addTaskDismissEndListener(
                dismissPendingAnim, taskView, recentsView, true, taskIndex, recentsView.taskViewCount,
                AppSwipeToRecentContinuationHelper.isAppSwipeToRecentContinuationRunning
            )
            // Snapshot transforms are reset only when the animation finishes successfully.
            dismissPendingAnim.addEndListener { isSuccess ->
                if (isSuccess) {
                    taskView.resetSnapshotTransforms()
                }
            }
        }
        // Registered even when taskView is null; in that case the animation holds none of this
        // function's animators.
        recentsView.setPendingAnimation(dismissPendingAnim)
        return dismissPendingAnim
    }


    // 调整被 dismiss 的 TaskView 一侧相邻的 TaskView。
    @JvmStatic
    fun animateAdjacentViewDismiss(
        animation: PendingAnimation, rv: OplusRecentsViewImpl<*, *>,
        draggedTaskView: TaskView
    ) {
        // Neighbours on one side close the gap left by the dismissed view. Each moves by the
        // difference between two adjacent to-center page offsets, on a spring, with a frame
        // callback refreshing its size and alpha. The flag is kept in the shared
        // stackTransformationFlag.
        val currentTaskIndex = rv.indexOfChild(draggedTaskView)
        stackTransformationFlag = TaskStackLayoutAlgorithm.getStackTransformationFlag(
            draggedTaskView, currentTaskIndex, rv.taskViewCount
        )
        val isLastTwoItem = (stackTransformationFlag and 2) != 0
        val isFirstTwoItem = (stackTransformationFlag and 1) != 0
        // Only a view flagged as one of the first two or last two causes neighbour movement;
        // otherwise nothing is added.
        if (!isLastTwoItem && !isFirstTwoItem) {
            return
        }
        val orientationHandler = rv.mOrientationHandler
        val toCenterPageOffsets = rv.getToCenterPageOffsets(currentTaskIndex)
        val spring = TaskStackLayoutAlgorithm.getAdjacentTaskDismissSpringProperty(
            3, orientationHandler
        )

        for (index in 0 until rv.childCount) {
            // With isLastTwoItem, indices before the dismissed one are visited and the child at
            // index itself moves. Otherwise indices from the dismissed one on are visited, and the
            // view at index + 1 moves.
            if (isLastTwoItem && index < currentTaskIndex || !isLastTwoItem && index >= currentTaskIndex) {
                val lastView: TaskView = rv.getChildAt(index) as? TaskView?:continue
                val currentView: TaskView? = rv.getTaskViewAt(index + 1)
                // A pair without a successor is skipped, as is one whose index is
                // getMoreVisiblePageCount or more away from the dismissed index.
                if (currentView == null || abs(index - currentTaskIndex) >= rv.getMoreVisiblePageCount()) {
                    continue
                }
                // Example: offsets 300 at index 2 and 100 at index 3 give toOffset 200. Without
                // isLastTwoItem the view at 3 moves +200; with it, the view at 2 moves -200.
                val toOffset = toCenterPageOffsets[index] - toCenterPageOffsets[index + 1]
                var translateDiff = toOffset
                var translateView: TaskView = currentView
                if (isLastTwoItem) {
                    translateView = lastView
                    translateDiff = -toOffset
                }

                animation.add(
                    ObjectAnimator.ofFloat(
                        translateView, translateView.primaryDismissTranslationProperty,
                        0f, translateDiff
                    ),
                    Interpolators.LINEAR, spring
                )
                // One frame callback is added per moved view, and each refreshes only that view.
                animation.addOnFrameCallback {
                    if (isEnterStateAnimRunningInVirtualBtn(rv.mActivity)) {
                        (translateView as? OplusTaskViewImpl)?.apply {
                            updateTaskViewSizeAndAlphaInDynamic({translationX - taskOffsetTranslationX}, {translationY - taskOffsetTranslationY})
                        }
                    } else if (!rv.springAnimToRecent) {
                        (translateView as? OplusTaskViewImpl)?.apply {
                            updateTaskViewSizeAndAlpha(true)
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns two unstarted spring animations that scale the thumbnail to 1.025 when enlarging, or
     * back to 1.0 otherwise; the caller starts and tracks them. Outside stack layout, or with no
     * view, the list is empty.
     */
    @JvmStatic
    fun createDragScaleAnimAsStack(taskView: TaskView?, enlarge: Boolean): List<COUISpringAnimation> {
        if (!CommonSettingsValueProxy.isStackLayout()) {
            return emptyList()
        }
        if (taskView == null) {
            return emptyList()
        }
        var rivalScale = if (enlarge) 1.025f else 1.0f
        var rv = taskView.recentsView
        var rtl = if (rv?.mOrientationHandler == PagedOrientationHandler.SEASCAPE) {
            -1
        } else {
            1
        }
        // The menu button pivots at the thumbnail's pivot Y, negated under SEASCAPE.
        taskView.mStackMenuBtn.pivotY = taskView.thumbnail.pivotY * rtl

        // A quick (0.2 s response), slightly overdamped (bounce -0.2) spring to the rival scale.
        val springForce = COUISpringForce()
            .setResponse(0.2f)
            .setBounce(-0.2f)
            .setFinalPosition(rivalScale)
        // Both springs share one COUISpringForce, so they head to the same final position with the
        // same response.
        val scaleSpringAnims = listOf<COUISpringAnimation>(
            COUISpringAnimation(taskView.thumbnail, COUIDynamicAnimation.SCALE_X).apply {
                setStartValue(taskView.thumbnail.scaleX)
                setSpring(springForce)
            },
            COUISpringAnimation(taskView.thumbnail, COUIDynamicAnimation.SCALE_Y).apply {
                setStartValue(taskView.thumbnail.scaleX)
                setSpring(springForce)
            }
        )
        return scaleSpringAnims
    }

    /**
     * Chooses the page to land on after a dismiss and stores the stack flag in
     * stackTransformationFlag. The base is the interrupt target while a tile-to-stack spring runs
     * (unless a translation happened during it), the page nearest the center while scrolling, or
     * else the current page. Example: 5 tasks, current page 4, dragged index 2 gives 3; dragged
     * index 3 on page 1 with bit 2 clear keeps 1.
     */
    @JvmStatic
    fun getPageToSnapToOnDismiss(
        rv: OplusRecentsViewImpl<*, *>, draggedIndex: Int, taskCount: Int,
        draggedTaskView: TaskView, isAppToRecentContinuationRunning: Boolean
    ): Int {
        stackTransformationFlag = TaskStackLayoutAlgorithm.getStackTransformationFlag(
            draggedTaskView, draggedIndex, rv.taskViewCount
        )
        val isLastTwoItem = (stackTransformationFlag and 2) != 0
        val tileToStackSpringAnim: RecentTaskListSpringAnim? = rv.interruptSpringCtrl.tileToStackSpringAnim
        var pageToSnapTo = if (tileToStackSpringAnim != null && tileToStackSpringAnim.isRunning()
            && !rv.isTransByDuringTileToStackAnim
        ) {
            rv.mInterruptAnimNextPage
        } else if (rv.isScrolling) {
            rv.pageNearestToCenterOfScreen
        } else {
            rv.currentPage
        }
        if (isLastTwoItem || draggedIndex < pageToSnapTo || pageToSnapTo == taskCount - 1) {
            pageToSnapTo--
        }
        // The page is also stored as the continuation scroll target while the app-to-recents
        // continuation runs.
        if (isAppToRecentContinuationRunning) {
            AppSwipeToRecentContinuationHelper.continuationScrollTargetPage = pageToSnapTo
        }
        return pageToSnapTo
    }

    /**
     * Gates the dynamic size-and-alpha path used throughout this object. It is true only with
     * three-button navigation while RecentsViewAnimUtil reports the enter-state animation running;
     * a null activity gives false.
     */
    @JvmStatic
    fun isEnterStateAnimRunningInVirtualBtn(activity: Activity?): Boolean {
        if (activity == null) return false
        return DisplayController.getNavigationMode(activity) == DisplayController.NavigationMode.THREE_BUTTONS
                && RecentsViewAnimUtil.isEnterStateAnimRunning
    }

    /**
     * Sets mWaitingForRemoving on every OplusStackTaskView child, except exceptedView and views
     * that are locked or support quick startup. createAnimForAdjacentTask later reads that flag
     * and gives such a view an empty ValueAnimator that hides it, instead of moving it. Children
     * that are not OplusTaskViewImpl are passed over.
     */
    @JvmStatic
    fun onAllTasksDismissAnimEnd(
        rv: OplusRecentsViewImpl<*, *>, exceptedView: OplusTaskViewImpl?,
        taskViewCount: Int
    ) {
        for (index in 0..taskViewCount) {
            val taskView = rv.getChildAt(index) as? OplusTaskViewImpl ?: continue
            if (RecentsViewAnimUtil.isLockedOrSupportQuickStartup(taskView)) {
                continue
            }
            if (taskView != exceptedView) {
                LogUtils.d("", TAG, "onAllTasksDismissAnimEnd, task= ${taskView.task}")
                (taskView as? OplusStackTaskView)?.mWaitingForRemoving = true
            }
        }
    }

    /**
     * 启动任务时相邻 TaskView 的动画
     *
     * @param recentView 最近任务
     * @param toScale 目标缩放值
     */
    @JvmStatic
    private fun createAnimForAdjacentTask(
        recentView: OplusRecentsViewImpl<*, *>,
        launchTaskIndex: Int,
        animTaskIndex: Int,
        toScale: Float,
        animTaskView: TaskView
    ): Animator {
        // A view awaiting removal gets an empty ValueAnimator that only hides it when the
        // animation ends. Both waiting flags are cleared in apply, that is at creation time, not
        // at the end.
        if (((animTaskView as? OplusStackTaskView)?.mWaitingForRemoving == true)
            || ((animTaskView as? OplusStackTaskView)?.mWaitingForRemovingOfContinuation == true)
        ) {
            return ValueAnimator().apply {
                addListener(object : AnimatorListener {
                    override fun onAnimationStart(anim: Animator) {}
                    override fun onAnimationEnd(anim: Animator) {
                        animTaskView.onTaskListVisibilityChanged(false)
                    }

                    override fun onAnimationRepeat(anim: Animator) {}
                    override fun onAnimationCancel(anim: Animator) {}
                })
                LogUtils.i(TAG, "createAnimForAdjacentTask: ${(animTaskView as OplusStackTaskView).task} is waiting For removing.")
                animTaskView.mWaitingForRemoving = false
                animTaskView.mWaitingForRemovingOfContinuation = false
            }
        }
        // Signed distance from the launched task, negative for views before it; it is passed to
        // getAdjacentTaskViewAnimDisplacement as ignoredSpace.
        val diffIndex = animTaskIndex - launchTaskIndex
        val displacement = PointF()
        val orientHandRef = recentView.pagedOrientationHandler
        val isOrientHand =
            recentView.pagedOrientationHandler == PagedOrientationHandler.PORTRAIT
        val taskSpaceSize = orientHandRef.getPrimarySize(animTaskView).toFloat()
        // The pivot is set to 0 under RTL and to the primary size otherwise. It goes on X for
        // PORTRAIT and on Y for other handlers, so scaling keeps that edge fixed.
        if (recentView.isRtl) {
            if (isOrientHand) {
                animTaskView.pivotX = 0f
            } else {
                animTaskView.pivotY = 0f
            }
        } else {
            if (isOrientHand) {
                animTaskView.pivotX = taskSpaceSize
            } else {
                animTaskView.pivotY = taskSpaceSize
            }
        }

        getAdjacentTaskViewAnimDisplacement(
            displacement,
            orientHandRef,
            recentView,
            animTaskView,
            recentView.isRtl,
            diffIndex
        )
        // The computed displacement is negated on both axes and applied through the dismiss
        // translation properties, together with the launch scale.
        return createAnimForChild(
            animTaskView,
            toScale,
            displacement.x * -1,
            displacement.y * -1
        ).apply {
            addListener(object : AnimatorListener {
                // Clearing snapshot transforms at start drops any leftover pull-down or dismiss
                // offset before the launch movement takes over.
                override fun onAnimationStart(anim: Animator) {
                    animTaskView.resetSnapshotTransforms()
                    (animTaskView as? OplusStackTaskView)?.isAdjacentTaskAnimRunningOnLaunch = true
                }

                override fun onAnimationEnd(anim: Animator) {
                    (animTaskView as? OplusStackTaskView)?.isAdjacentTaskAnimRunningOnLaunch = false
                }

                override fun onAnimationRepeat(anim: Animator) {}
                override fun onAnimationCancel(anim: Animator) {}
            })

            // Visibility is forced to VISIBLE on every frame while the launch plays.
            addUpdateListener { animTaskView.visibility = View.VISIBLE }
            interpolator = Interpolators.RECENT_LAUNCH_TASK_INTERPOLATOR
        }
    }

    /**
     * Animates a task view's scale and both dismiss translations in one ObjectAnimator. A NaN
     * scale or a null view yields a bare ObjectAnimator with no target or values.
     */
    @JvmStatic
    private fun createAnimForChild(
        tv: TaskView?,
        scale: Float,
        translationX: Float,
        translationY: Float
    ): ObjectAnimator {
        if (!scale.isNaN() && tv != null) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(
                    TAG,
                    "createAnimForChild: ${tv.task}, scale = $scale, translationX = $translationX, translationY = $translationY"
                )
            }
            return PropertyListBuilder().scale(scale)
                .ofFloat(TaskView.DISMISS_TRANSLATION_X, translationX)
                .ofFloat(TaskView.DISMISS_TRANSLATION_Y, translationY)
                .build(tv)
        }
        LogUtils.d("", TAG, "createAnimForChild, scale NaN.")
        return ObjectAnimator()
    }

    /**
     * Builds the grow-to-full-screen animation of the launched task. It returns an empty
     * ValueAnimator for a NaN scale, a null view, when TaskViewUtils.needHideWindowForStack is
     * false, or when the view is neither in a continuation scale animation nor on the center page.
     * Otherwise it animates dismiss translations, scale, dim, stable alpha and title alpha
     * together, and marks the launch as running from start to end.
     */
    @JvmStatic
    private fun createAnimForCurrentTask(
        tv: TaskView?,
        scale: Float,
        translationX: Float,
        translationY: Float,
        isCenterPage: Boolean,
        rv: OplusRecentsViewImpl<*, *>
    ): Animator {
        if (scale.isNaN()) {
            LogUtils.d("", TAG, "createAnimForChild, scale NaN.")
            return ValueAnimator()
        }
        val tv = tv ?: return ValueAnimator()
        // Continuation counts as on when the view's launch extra bundle says so, or when the
        // app-swipe-to-recents continuation is running.
        val isContinuationScaleAnim = ((tv.getTag(R.id.key_prepare_launch_task_view_extra_data) as? Bundle)
            ?.getBoolean("isContinuationScaleAnimRunning") == true
                || AppSwipeToRecentContinuationHelper.isAppSwipeToRecentContinuationRunning)
        if(!TaskViewUtils.needHideWindowForStack(tv, rv, isContinuationScaleAnim)){
            return ValueAnimator()
        }
        if (!isContinuationScaleAnim && !isCenterPage) {
            return ValueAnimator()
        }
        // Targets subtract the stack layout translation already on the view. For example, target X
        // 40 with stack translation 120 animates dismiss X to -80.
        val moveXHolder = PropertyValuesHolder.ofFloat(
            TaskView.DISMISS_TRANSLATION_X, translationX
                    - tv.stackLayoutTranslationX
        )
        val moveYHolder = PropertyValuesHolder.ofFloat(
            TaskView.DISMISS_TRANSLATION_Y, translationY
                    - tv.stackLayoutTranslationY
        )
        val dimProperty = rv.mScaleDimAlphaProperty
        val evaluator = FloatArrayEvaluator()
        // Four channels share one evaluator, paired slot by slot: scale relative to
        // alignmentScaleX goes to the launch scale, thumbnail dim to 0, stable alpha to 1 and
        // header title alpha to 0. A missing thumbnail or header starts its slot from 0.
        val scaleDimIn = PropertyValuesHolder.ofObject(
            dimProperty, evaluator, floatArrayOf(
                tv.scaleX / tv.alignmentScaleX, tv.thumbnail?.dimAlpha ?: 0f,
                tv.stableAlpha,
                tv.mHeader?.titleAlpha ?: 0f
            ), floatArrayOf(scale, 0f, 1f, 0f)
        )
        val anim = ObjectAnimator.ofPropertyValuesHolder(
            tv,
            moveXHolder, moveYHolder, scaleDimIn
        )
        val isGesture =
            DisplayController.getNavigationMode(rv.mActivity) == DisplayController.NavigationMode.NO_BUTTON

        anim.addListener(object : AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                LogUtils.d(TAG, "createAnimForCurrentTask, anim start")
                // Touch state is reset at start only outside gesture navigation, and only when the
                // multi-tap menu feature is supported.
                if (!isGesture && AppFeatureUtils.isSupportMultiTapMenu()) {
                    rv.resetTouchState()
                }
                (tv as? OplusTaskViewImpl)?.isTaskLaunchAnimationRunning = true
                // The flush is posted to the main executor, so it runs after this start callback
                // returns rather than inside it.
                Executors.MAIN_EXECUTOR.post { RecentsViewAnimUtil.flushOnTaskLaunchAnimationStart() }
            }

            override fun onAnimationEnd(animation: Animator) {
                LogUtils.d(TAG, "createAnimForCurrentTask, anim end")
                (tv as? OplusTaskViewImpl)?.isTaskLaunchAnimationRunning = false
                // The end also clears the static launch-without-drag flag shared by all task
                // views.
                OplusTaskViewImpl.sIsTaskViewLaunchWithoutDrag = false
            }

            override fun onAnimationRepeat(animation: Animator) {}
            override fun onAnimationCancel(animation: Animator) {}
        })
        anim.interpolator = Interpolators.RECENT_LAUNCH_TASK_INTERPOLATOR
        return anim
    }

    /**
     * Returns the recents view itself to scale 1, Y translation 0 and full-screen progress 0, on
     * the launch interpolator.
     */
    private fun createAnimForRecentsView(rv: OplusRecentsViewImpl<*, *>): Animator {
        val scalePropHolder: PropertyValuesHolder = PropertyValuesHolder.ofFloat(
            RecentsView.RECENTS_SCALE,
            1.0f
        )
        val transProperty: PropertyValuesHolder =
            PropertyValuesHolder.ofFloat(RecentsView.RECENTS_TRANSLATION_Y, 0f)
        val fullScreenProgress: PropertyValuesHolder =
            PropertyValuesHolder.ofFloat(RecentsView.FULLSCREEN_PROGRESS, 0f)
        return ObjectAnimator.ofPropertyValuesHolder(
            rv, scalePropHolder,
            transProperty, fullScreenProgress
        ).apply {
            interpolator = Interpolators.RECENT_LAUNCH_TASK_INTERPOLATOR
        }

    }

    /**
     * Fades a stack view's shadow alpha from its present value to 0.
     */
    @JvmStatic
    private fun createShadowDismissAnim(tv: TaskView?): ObjectAnimator {
        val shaderAnim: ObjectAnimator = PropertyListBuilder().ofFloat(
            OplusStackTaskView.SHADOW_ALPHA,
            OplusStackTaskView.SHADOW_ALPHA[tv as? OplusStackTaskView].toFloat(), 0f
        ).build(tv)
        return shaderAnim
    }

    /**
     * Computes how far a neighbour is pushed along the primary axis during a launch and hands it
     * to the orientation handler, which writes it into out. dir is 1 under RTL and -1 otherwise;
     * diff gathers the neighbour's start, layout offset, stack translation and half its scale
     * shrink. Example LTR, size 1000, scale 1, start 200, offsets 0: ignoredSpace 1 gives -1280, 2
     * gives -2280, 3 gives -5280, -1 gives 880 and -2 gives 1880.
     */
    @JvmStatic
    private fun getAdjacentTaskViewAnimDisplacement(
        out: PointF, orientationHandler: PagedOrientationHandler,
        rv: OplusRecentsViewImpl<*, *>, adjacentTaskView: TaskView, isRTL: Boolean,
        ignoredSpace: Int
    ) {
        val dir = if (isRTL) 1 else -1
        val insetTaskViewSize = orientationHandler.getPrimarySize(rv)
        val secondarySize = orientationHandler.getMeasuredSize(adjacentTaskView)
        val secondaryScale = adjacentTaskView.scaleX
        val horInsetTaskSize: Float = insetTaskViewSize.toFloat()
        var outsideTranslation = dir.toFloat()
        val maxSpaceRequired = OUTSIDE_VIEW_TO_SCREEN_BOUNDS_FACTOR * horInsetTaskSize * outsideTranslation
        val diff = ((1 - secondaryScale) * secondarySize / 2 * outsideTranslation
                + (orientationHandler.getChildStart(adjacentTaskView)
                + orientationHandler.getPrimaryValue(
            adjacentTaskView.layoutOffsetX,
            adjacentTaskView.layoutOffsetY
        ) * outsideTranslation
                + orientationHandler.getPrimaryValue(
            adjacentTaskView.stackLayoutTranslationX,
            adjacentTaskView.stackLayoutTranslationY
        ) * outsideTranslation))
        if (ignoredSpace < 0) {
            outsideTranslation *=
                ((horInsetTaskSize - diff) * outsideTranslation + maxSpaceRequired
                        + -(ignoredSpace + 1) * insetTaskViewSize * dir
                        + -min(ignoredSpace + 2, 0) * insetTaskViewSize * 2 * dir)
        } else {
            outsideTranslation *=
                -((horInsetTaskSize + diff) * outsideTranslation + maxSpaceRequired
                        + (ignoredSpace - 1) * insetTaskViewSize * dir
                        + max(ignoredSpace - 2, 0) * insetTaskViewSize * 2 * dir)
        }
        orientationHandler
            .getAdjacentTaskViewAnimDisplacement(out, outsideTranslation, !isRTL)
    }

    /**
     * 获取启动任务时 TaskView 的目标位移。
     */
    private fun getLaunchTaskViewTranslation(
        isContinuationScaleAnimRunning: Boolean,
        tvTargetScale: Float,
        recentView: OplusRecentsViewImpl<*, *>,
        taskView: TaskView
    ): PointF {
        val thumbnailView = taskView.thumbnail
        // During a continuation scale animation, the view is briefly set to the target scale to
        // measure its thumbnail's screen area, then restored. The translation is minus that area's
        // top-left, divided by the recents view's X scale on both axes.
        return if (isContinuationScaleAnimRunning && thumbnailView != null) {
            val tvCurrentScale = taskView.scaleX
            taskView.scaleX = tvTargetScale
            taskView.scaleY = tvTargetScale
            // targetScaleRectF
            val entireTargetRect = thumbnailView.getAreaOnScreen()
            taskView.scaleX = tvCurrentScale
            taskView.scaleY = tvCurrentScale

            val rvCurrentScaleX = recentView.scaleX
            LogUtils.i(
                TAG,
                "getDismissTranslation; tvCurrentScale:$tvCurrentScale; targetScale:$tvTargetScale; rvCurrentScaleX:$rvCurrentScaleX; areaAfterScaleAmend:$entireTargetRect"
            )
            // 坐标系均为 recentView 的相对坐标系
            PointF(
                -entireTargetRect.left / rvCurrentScaleX,
                -entireTargetRect.top / rvCurrentScaleX
            )

        } else {
            // Otherwise the last computed task rect is scaled about its center by the full-screen
            // scale. Because centerX minus left is half the scaled width, X = scaled half width −
            // task centerX − offsetX. For example, rect 100..900 at scale 1.35 gives 540 − 500 −
            // offsetX.
            val scaledTargetRect = RectF(recentView.lastComputedTaskSize)
            val targetRect = Rect(recentView.lastComputedTaskSize)
            val scale = recentView.pagedViewOrientedState.getFullScreenScaleAndPivot(
                targetRect, recentView.activity.deviceProfile, PointF()
            )
            Utilities.scaleRectFAboutCenter(scaledTargetRect, scale)

            // The task offset translation counts only when a running task view exists or the stack
            // layout transition has ended; the layout offset always counts.
            val needTaskOffset =
                recentView.runningTaskView != null || TaskStackLayoutAlgorithm.mIsTransToStackLayoutEnd
            val offsetX = (if (needTaskOffset) taskView.taskOffsetTranslationX else 0f) +
                    taskView.layoutOffsetX
            val offsetY = (if (needTaskOffset) taskView.taskOffsetTranslationY else 0f) +
                    taskView.layoutOffsetY
            LogUtils.i(
                TAG,
                "getDismissTranslation; scaledTargetRect:$scaledTargetRect; targetRect:$targetRect; " +
                        "scale:$scale; needTaskOffset:$needTaskOffset; offsetX:$offsetX; thumbnailView=$thumbnailView"
            )
            PointF(
                scaledTargetRect.centerX() - scaledTargetRect.left - targetRect.centerX() - offsetX,
                scaledTargetRect.centerY() - scaledTargetRect.top - targetRect.centerY() - offsetY
            )
        }
    }

    /**
     * Appends the whole task launch to pa. Neighbours near the center page are pushed out with
     * their shadows and dim faded, the launched view grows to full screen, and under the humming
     * condition the recents view resets too. The returned AnimatorSet receives nothing in this
     * function, and it is empty when pa is null.
     */
    @JvmStatic
    fun createAnimForTaskLaunch(
        rv: OplusRecentsViewImpl<*, *>,
        currentTaskView: TaskView,
        pa: PendingAnimation?
    ): AnimatorSet {
        val animatorSet = AnimatorSet()
        if (pa == null) {
            return animatorSet
        }

        val currentTaskIndex = rv.indexOfChild(currentTaskView)
        val centerTaskIndex = if (rv.isScrolling) {
            rv.pageNearestToCenterOfScreen
        } else {
            rv.currentPage
        }
        val willReturnFullScreen =
            !rv.mActivity.isDestroyed && (rv.mActivity.dragLayer as? OplusDragLayer)?.isDraggingStateOrAnimatingToOverview == true
        val tag =
            (currentTaskView.getTag(R.id.key_prepare_launch_task_view_extra_data) as? Bundle)
        val isContinuationRunning: Boolean =
            tag?.getBoolean("isContinuationScaleAnimRunning") == true
        // When returning to full screen from a drag, or during a continuation, the recents view's
        // own scale is divided out. For example, max full-screen scale 1.5 with recents scaleX
        // 0.75 gives 2.0; otherwise 1.5 is used as is.
        val scale: Float = if (willReturnFullScreen || isContinuationRunning) {
            rv.maxScaleForFullScreen / rv.scaleX
        } else {
            rv.maxScaleForFullScreen
        }

        // The visited range runs from two pages before the center (not below 0) through
        // getMoreVisiblePageCount pages after it, capped at the last child. For example, center 1,
        // three more visible and 10 children give 0..4.
        val loopMax = max(centerTaskIndex - 2, 0)
        val loopSum = centerTaskIndex + rv.getMoreVisiblePageCount()
        val hideTransStateTaskList = arrayListOf<OplusTaskViewImpl>()

        for (index in loopMax..min(loopSum, rv.childCount - 1)) {
            val adjacentTask = rv.getChildAt(index) as? TaskView
            // The launched view and hidden or fully transparent neighbours get no movement.
            if (index == currentTaskIndex || adjacentTask == null ||
                adjacentTask.visibility != View.VISIBLE ||
                adjacentTask.getAlpha() == 0.0f
            ) {
                val currentTaskViewInfo = if (adjacentTask != null) {
                    "task = ${adjacentTask.task}" +
                            ", visibility = ${adjacentTask.visibility}" +
                            ", alpha = ${adjacentTask.alpha}"
                } else {
                    "task view is null"
                }
                // Transparent neighbours have their stable alpha locked and are remembered, so the
                // end and cancel listeners can unlock them.
                if (adjacentTask?.alpha == 0f) {
                    (adjacentTask as? OplusTaskViewImpl)?.let {
                        it.setLockStableAlpha(true)
                        hideTransStateTaskList.add(it)
                    }
                }
                LogUtils.d(
                    TAG,
                    "createAnimForTaskLaunch: continue, $index, $currentTaskIndex, $adjacentTask, $currentTaskViewInfo"
                )
                // The launched view's dim is cleared at once instead of animated.
                if (index == currentTaskIndex && adjacentTask != null) {
                    adjacentTask.thumbnail?.dimAlpha = 0f
                }
                continue
            }
            pa.add(
                createAnimForAdjacentTask(
                    rv,
                    currentTaskIndex,
                    index,
                    scale,
                    adjacentTask
                )
            )
            pa.add(createShadowDismissAnim(adjacentTask))
            pa.add(ObjectAnimator.ofFloat(
                adjacentTask.thumbnail,
                TaskThumbnailView.DIM_ALPHA,
                adjacentTask.thumbnail?.dimAlpha ?: 0f,
                0f
            ))
        }
        // The scroll offset and runningTaskIndex are read for the debug log below.
        val offsetX = rv.getScrollOffset(centerTaskIndex)
        val translationXY: PointF =
            getLaunchTaskViewTranslation(
                isContinuationRunning,
                scale,
                rv,
                currentTaskView
            )

        val runningTaskIndex = rv.runningTaskIndex

        val toFullScreenAnim: Animator = createAnimForCurrentTask(
            currentTaskView,
            scale, translationXY.x, translationXY.y, currentTaskIndex == centerTaskIndex, rv
        )
        // This is added even when createAnimForCurrentTask returned an empty ValueAnimator, so the
        // listener below still fires as pa plays.
        pa.add(toFullScreenAnim)
        if (AppSwipeToRecentContinuationHelper.isHummingEnabledAndEnhance() &&
            !willReturnFullScreen &&
            !isContinuationRunning
        ) {
            pa.add(createAnimForRecentsView(rv))
        }

        toFullScreenAnim.addListener(object : AnimatorListener {
            // At start, the launched view is made opaque. If it was not drawing, it is also made
            // visible and recorded in mHasVisibleTaskData by task id.
            override fun onAnimationStart(animation: Animator) {
                currentTaskView.alpha = 1f
                if ((currentTaskView as? OplusTaskViewImpl)?.dispatchDrawVisible != true) {
                    currentTaskView.onTaskListVisibilityChanged(true)
                    currentTaskView.task?.key?.let { key ->
                        rv.mHasVisibleTaskData.put(key.id, true)
                    }
                }
                (currentTaskView as? OplusGroupedTaskView)?.isInAdjacentPageAnimation = true
            }

            override fun onAnimationRepeat(animation: Animator) {}
            // The end unlocks the locked neighbours, restores full alpha, clears the grouped-view
            // flag and schedules removal of all task views through postRemoveAllViewTask. A cancel
            // only unlocks.
            override fun onAnimationEnd(animation: Animator) {
                for (id in hideTransStateTaskList.iterator()) {
                    id.setLockStableAlpha(false)
                }
                currentTaskView.alpha = 1f
                (currentTaskView as? OplusGroupedTaskView)?.isInAdjacentPageAnimation = false
                rv.postRemoveAllViewTask(100)
            }

            override fun onAnimationCancel(animation: Animator) {
                for (id in hideTransStateTaskList.iterator()) {
                    id.setLockStableAlpha(false)
                }
            }
        })
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                TAG, "createAdjacentPageAnimForTaskLaunch, currentTaskView="
                        + currentTaskView.task?.title
                        + ", taskIndex=$currentTaskIndex, centerTaskIndex=" +
                        centerTaskIndex + ", runningTaskIndex=" + runningTaskIndex
                        + ", lastComputedTaskSize="
                        + rv.lastComputedTaskSize.toShortString()
                        + ", translationX=" + translationXY.x
                        + ", translationY=" + translationXY.y + ", scrollXOffset="
                        + offsetX
                        + ", toScale=" + scale
            )
        }
        return animatorSet

    }

}
