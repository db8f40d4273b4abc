/*
 * Acts as the Consumer<Boolean> that a pending dismiss animation calls when it ends, using values
 * captured when the animation was built. The current page, though, is read from the recents view
 * at the end. On success the last task goes home; otherwise the layout and page are rebuilt.
 */
package com.oplus.quickstep.utils

import com.android.launcher3.anim.PendingAnimation
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.quickstep.views.TaskView
import com.oplus.basecommon.log.LogUtils
import java.util.function.Consumer

/**
 * End listener of the list (non-grid) task dismiss animation: on success it removes the dismissed
 * task and its view, then puts the current page back on the task the user was looking at. The
 * pending animation is cleared on every path.
 *
 * [draggedIndex] is the dismissed view's index and [taskCount] the task count when the animation
 * was built; while an app-to-recents continuation runs the page is left for it to settle.
 */
class TaskDismissEndListener(
    private val anim: PendingAnimation,
    private val taskView: TaskView,
    private val rv: OplusRecentsViewImpl<*, *>,
    private val shouldRemoveTask: Boolean,
    private val draggedIndex: Int,
    private val taskCount: Int,
    private val isAppToRecentContinuationRunning: Boolean
) : Consumer<Boolean> {

    override fun accept(success: Boolean) {
        LogUtils.d(TAG, "accept: success=$success, index=$draggedIndex, count=$taskCount")
        if (success) {
            // When the view has no task, or shouldRemoveTask is false, only the task removal is
            // skipped; the view is still removed below.
            if (shouldRemoveTask && taskView.task != null) {
                rv.removeTask(taskView)
            }
            var currentPage = rv.currentPage
            // Removing a page before the current one, or the last page, shifts the current page.
            if (draggedIndex < currentPage || currentPage == taskCount - 1) {
                // Example: with five tasks, on page 2, dismissing index 0 gives page 1; on page 4
                // of five, the last page, the result is page 3.
                currentPage--
            }
            rv.removeViewInLayout(taskView)
            if (taskCount == 1) {
                RecentsViewAnimUtil.startHomeAfterFinishingRecentsAnimationIfNeeded(rv)
            } else if (!isAppToRecentContinuationRunning) {
                rv.updateTaskSize(true)
                rv.updateScrollSynchronously()
                rv.pageBeginTransition()
                rv.setCurrentPage(currentPage.coerceAtLeast(0))
                rv.dispatchScrollChanged()
            }
        }
        // This is cleared on failure too, so the recents view never keeps a finished animation as
        // pending.
        rv.mPendingAnimation = null
    }

    private companion object {
        const val TAG = "TaskDismissEndListener"
    }
}
