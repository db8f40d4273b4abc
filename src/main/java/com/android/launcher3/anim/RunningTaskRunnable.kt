/*
 * When the running task's thumbnail is in alignment, hides its header at once if the header is
 * fully opaque and the app-to-overview end action has not run yet, then runs
 * showRunningTaskAction. Nothing happens when the thumbnail is out of alignment, and
 * runningTaskView must be an OplusTaskViewImpl or the cast throws.
 */
package com.android.launcher3.anim

import com.android.quickstep.views.OplusTaskViewImpl
import com.android.quickstep.views.TaskView
import com.oplus.quickstep.utils.RecentsViewAnimUtil

internal class RunningTaskRunnable (private val runningTaskView: TaskView?, private val showRunningTaskAction: Runnable?) : Runnable {
    override fun run() {
        if ((runningTaskView as OplusTaskViewImpl).isThumbnailViewInAlignment) {
            if ((runningTaskView as OplusTaskViewImpl).headerView.alpha == 1.0f && !RecentsViewAnimUtil.appToOverviewEndActionExecuted.get()) {
                (runningTaskView as OplusTaskViewImpl).makeTaskHeaderHideWithoutAnimation()
            }
            if (showRunningTaskAction != null) {
                showRunningTaskAction.run()
            }
        }
    }
}
