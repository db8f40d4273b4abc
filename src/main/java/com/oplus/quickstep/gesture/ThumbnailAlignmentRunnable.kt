/*
 * Checks whether the running task's thumbnail has reached its aligned place. If it has, the hidden
 * running-task tile is shown and the transformed window is made fully transparent; if it has not,
 * nothing changes.
 */
package com.oplus.quickstep.gesture

import com.android.quickstep.util.animation.RectTransformHelper
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.quickstep.views.OplusTaskViewImpl
import com.android.quickstep.views.RecentsView
import com.android.quickstep.views.TaskView

/**
 *  Once the running-task thumbnail is aligned, shows the hidden running-task tile
 *  and hides the transformed window
 */
class ThumbnailAlignmentRunnable(
    private val runningTaskView: TaskView,
    private val recentsView: RecentsView<*, *>?,
    private val showRunningTaskAction: Runnable,
    private val transformParams: RectTransformHelper.TransformParams
) : Runnable {
    override fun run() {
        // This cast throws ClassCastException if the task view is not an OplusTaskViewImpl.
        if ((runningTaskView as OplusTaskViewImpl).isThumbnailViewInAlignment) {
            if (recentsView != null && (recentsView as OplusRecentsViewImpl<*, *>).runningTaskTileHidden) {
                showRunningTaskAction.run()
            }
            transformParams.setAlpha(0f)
        }
    }
}
