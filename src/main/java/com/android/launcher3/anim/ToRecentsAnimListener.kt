/*
 * Wraps the animation that brings launched task views back into recents. On start it marks the
 * recents window animation as running and lets the gesture animation reverse. It also hides
 * launched task views when panoramic tasks exist, and finishes taskbar icon alignment when only
 * panorama tasks are targeted on a non-transient taskbar. On end it restores task view alpha
 * unless interrupt spring animation is enabled, clears the running flag and resets thumbnail
 * alignment. It also resets the swipe shift when the spring reversed to open.
 */
package com.android.launcher3.anim

import android.animation.Animator
import com.android.common.util.AppFeatureUtils
import com.android.launcher3.TaskViewAlphaHelper
import com.android.launcher3.taskbar.TaskbarUtils
import com.android.quickstep.TaskViewUtils
import com.android.quickstep.util.ToRecentsAnimationRecord
import com.android.quickstep.views.LauncherRecentsView
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.quickstep.views.TaskView
import com.oplus.quickstep.gesture.OplusBaseSwipeUpHandler
import com.oplus.quickstep.gesture.OplusGestureState
import com.oplus.quickstep.panorama.PanoramaUtil

internal class ToRecentsAnimListener (
    private val swipeUpHandler: OplusBaseSwipeUpHandler<*, *, *>?, private val launchTaskViews: TaskViewUtils.LaunchTaskViews?,
    private val allLaunchTaskViews: MutableList<TaskView?>, private val toRecentsAnimRecord: ToRecentsAnimationRecord?,
    private val recentsView: LauncherRecentsView?
) : NullableAnimatorListenerAdapter() {
    override fun onAnimationEnd(animator: Animator) {
        if (!AppFeatureUtils.enableTaskViewInterruptSpringAnim()) {
            for (taskView in allLaunchTaskViews) {
                // Uses the same alpha index, 4, as onAnimationStart, so this undoes the zero alpha
                // set there.
                TaskViewAlphaHelper.setAlpha(taskView, 4, 1f)
            }
        }
        if (recentsView != null) {
            recentsView.setWindowAnimationRunning(false)
        }
        // Only an OplusRecentsViewImpl gets the alignment reset; a null or different recents view
        // skips this block.
        val impl = recentsView as? OplusRecentsViewImpl<*, *>
        if (impl != null) {
            impl.resetThumbnailViewInAlignment()
            // toRecentsAnimRecord is asserted non-null here only when impl exists.
            if (toRecentsAnimRecord!!.isRectFSpringAnimReverseToOpen) {
                impl.resetSwipeShiftVal()
            }
        }
    }

    override fun onAnimationStart(animator: Animator) {
        if (recentsView != null) {
            recentsView.setWindowAnimationRunning(true)
        }
        val gestureState = swipeUpHandler!!.gestureState
        if (gestureState is OplusGestureState) {
            gestureState.setCanReverseGestureAnim(true)
        }
        if (PanoramaUtil.supportPanoramic()) {
            val panoramaTaskList = launchTaskViews!!.panoramaTaskList
            // When any panorama task exists, every launched task view is hidden, not just the
            // panorama ones.
            if (!panoramaTaskList.isEmpty()) {
                for (taskView in allLaunchTaskViews) {
                    TaskViewAlphaHelper.setAlpha(taskView, 4, 0f)
                }
            }
        }
        // toRecentsAnimRecord is asserted non-null on every start.
        if (PanoramaUtil.isOnlyPanoramaTasks(toRecentsAnimRecord!!.targets) && !TaskbarUtils.isTransientTaskbar()) {
            val controller = TaskbarUtils.getTaskbarLauncherStateController()
            controller?.finishIconAlignmentAnimation()
        }
    }
}
