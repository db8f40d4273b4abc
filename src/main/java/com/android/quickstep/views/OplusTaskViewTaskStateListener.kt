/*
 * Global task-state listener that completes a click launch once a transition ends. It logs the
 * task id and flags, then starts the animated launch either at once or after a 100 ms post when
 * the landscape delay is set. Finally it unregisters itself, so it acts on one transition only.
 */
package com.android.quickstep.views

import com.android.common.config.AnimLogPrinter
import com.android.launcher.pagepreview.AnimStartTask
import com.android.systemui.shared.recents.model.Task
import com.oplus.quickstep.taskviewremoteanim.TaskStateHelper

class OplusTaskViewTaskStateListener(
    private val taskView: OplusTaskViewImpl,
    private val shouldDelayForLandscape: Boolean
) : TaskStateHelper.TaskStateChangeListener {

    override fun onTransitionFinish(isRecent: Boolean) {
        val task: Task? = taskView.mTask
        // The task may be null; the log then shows null for the id.
        val taskId = task?.id
        AnimLogPrinter.appendAndLog(
            StringBuilder("onClick(), onTransitionFinish, launchTaskAnimatedAsync, ")
                .append(taskId).append(", isRecent: ").append(isRecent).append(", isLandscape: "),
            shouldDelayForLandscape, "", "OplusTaskView"
        )
        // Only a transition that ends in recents launches the task; otherwise the listener just
        // unregisters.
        if (isRecent) {
            if (shouldDelayForLandscape) {
                taskView.postDelayed(AnimStartTask(taskView, 6), 100L)
            } else {
                taskView.launchTaskAnimatedAsync()
            }
        }
        // Removal runs on every path, so a later transition never triggers a second launch from
        // this listener.
        TaskStateHelper.removeGlobalTaskStateChangeListener(this)
    }

    companion object {
        // Entry point for the delayed launch posted above
        @JvmStatic
        fun launchAnimated(taskView: OplusTaskViewImpl) {
            taskView.launchTaskAnimatedAsync()
        }
    }
}
