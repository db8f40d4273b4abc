/*
 * Animator listener for a task launch animation that keeps RecentsViewAnimUtil's launch flags in
 * step with it. Start sets the dragging-launch flag. Cancel clears both flags and restores full
 * alpha on the clear-all button and on the optional dock alpha property. End always clears the
 * pending-launch flag but clears the dragging flag only for a task that is not a container.
 */
package com.oplus.quickstep.utils

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import com.android.launcher3.util.MultiValueAlpha
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.quickstep.views.TaskView
import com.oplus.basecommon.log.LogUtils

class TaskLaunchAnimatorListener(
    private val taskView: TaskView?,
    private val recentsView: OplusRecentsViewImpl<*, *>,
    private val dockViewTaskLaunchAlphaProp: MultiValueAlpha.AlphaProperty?
) : AnimatorListenerAdapter() {
    override fun onAnimationCancel(animation: Animator) {
        val id = taskView?.task?.key?.id
        val logTag = "RecentsViewAnimUtil"
        val logMsg = "createTaskLaunchAnimation: anim cancel, taskId=$id"
        LogUtils.d("", logTag, logMsg)
        RecentsViewAnimUtil.isDraggingTaskToLaunchAnimRunning = false
        RecentsViewAnimUtil.setPendingLaunchTask(false)
        recentsView.getClearAllButton().alpha = 1f
        dockViewTaskLaunchAlphaProp?.value = 1f
    }

    override fun onAnimationEnd(animator: Animator) {
        val id = taskView?.task?.key?.id
        val logTag = "RecentsViewAnimUtil"
        val logMsg = "createTaskLaunchAnimation: anim end, taskId=$id"
        LogUtils.d("", logTag, logMsg)
        taskView?.let {
            val task = it.task
            if (task != null) {
                // A container task leaves the dragging flag set; a null task view or null task
                // falls through to the clear below.
                if (!task.isContainer()) {
                    RecentsViewAnimUtil.isDraggingTaskToLaunchAnimRunning = false
                }
                RecentsViewAnimUtil.setPendingLaunchTask(false)
                return
            }
        }
        RecentsViewAnimUtil.setPendingLaunchTask(false)
    }

    override fun onAnimationStart(animator: Animator) {
        val id = taskView?.task?.key?.id
        val logTag = "RecentsViewAnimUtil"
        val logMsg = "createTaskLaunchAnimation: anim start, taskId=$id"
        LogUtils.d("", logTag, logMsg)
        RecentsViewAnimUtil.isDraggingTaskToLaunchAnimRunning = true
    }
}
