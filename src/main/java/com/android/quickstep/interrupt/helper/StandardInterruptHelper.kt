/*
 * Decides whether a swipe up during an app-opening animation should interrupt it and go to
 * recents, and which recents page to land on. shouldInterruptAppOpenToRecents gates everything
 * else. computeInterruptFocusToNextPageTarget picks the task view right after the running task.
 * updateInterruptAnimNextPage stores that page, or the recents view's own nextPage as a fallback,
 * in mInterruptAnimNextPage. Settling on the last task only sets a resume state, and the
 * reverse-scroll and split-launch bypass hooks always return false.
 */
package com.android.quickstep.interrupt.helper

import com.android.common.util.AppFeatureUtils
import com.android.quickstep.AbsSwipeUpHandler
import com.android.quickstep.BaseActivityInterface
import com.android.quickstep.GestureState
import com.android.quickstep.MultiStateCallback
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.quickstep.views.RecentsView
import com.oplus.quickstep.gesture.OplusBaseSwipeUpHandler
import com.oplus.quickstep.multiwindow.MultiWindowManager

/**
 * 常规打断策略
 */
open class StandardInterruptHelper : BaseInterruptHelper() {
    /**
     * 运行中的任务不在最后一页时，才可聚焦到下一页
     */
    private fun canFocusToNextPage(runningTaskIndex: Int, pageCount: Int, runningTaskPkg: String?, currentPage: Int) : Boolean {
        // Example: with pageCount 4, runningTaskIndex 2 passes because 2 < 3. Index 3 (the last
        // page) fails, -1 (no running task) fails, and a single page fails. runningTaskPkg only
        // has to be non-null.
        return AppFeatureUtils.isSupportAutoFocusToNextPageInOverviewState() && runningTaskPkg != null && pageCount > 1 && runningTaskIndex != -1 && runningTaskIndex < pageCount - 1
    }

    /**
     * 计算打断时要聚焦的页：运行中任务的下一个 TaskView 下标，无法聚焦时返回 -1，不打断时返回 null
     */
    override fun computeInterruptFocusToNextPageTarget(recentsView: RecentsView<*, *>?,
        swipeUpHandler: OplusBaseSwipeUpHandler<*, *, *>?
    ): Int? {
        // Null means no interruption at all, while -1 below means interrupt but with no next page
        // to focus. updateInterruptAnimNextPage treats both as -1.
        if (recentsView == null || !shouldInterruptAppOpenToRecents(swipeUpHandler)) return null
        val pageCount = recentsView.pageCount
        val runningTaskIndex = recentsView.runningTaskIndex
        val currentPage = recentsView.currentPage
        // A negative index falls back to page 0, so a package name can still be read when no
        // running task index is known.
        val firstTaskView = recentsView.getTaskViewAt(if (runningTaskIndex < 0) 0 else runningTaskIndex)

        val firstTaskViewPkg = firstTaskView?.task?.packageName
        // Prefers the package of the task view at that index, otherwise the running task view's
        // package. The value is only checked for null.
        val runningTaskPkg = if (firstTaskView != null && firstTaskView.task != null
            && firstTaskViewPkg != null
        ) {
            firstTaskViewPkg
        } else {
            recentsView.runningTaskView?.task?.packageName
        }
        val shouldFocusToNextPage =
            canFocusToNextPage(runningTaskIndex, pageCount, runningTaskPkg, currentPage)
        if (!shouldFocusToNextPage) {
            return -1
        }
        val nextPageIndex = runningTaskIndex + 1
        // Even when canFocusToNextPage passes, the view at the next index may not be a task view,
        // and then -1 is returned.
        recentsView.getTaskViewAt(nextPageIndex) ?: return -1
        return nextPageIndex
    }

    override fun shouldInterruptAppOpenToRecents(swipeUpHandler: OplusBaseSwipeUpHandler<*, *, *>?): Boolean {
        return if (AppFeatureUtils.enableTaskViewInterruptSpringAnim() && swipeUpHandler != null) {
            val hasTaskViewOpeningAnim = swipeUpHandler.hasTaskViewOpeningAnim
            if (!hasTaskViewOpeningAnim) return false
            // Uses the activity's split-screen state when an activity exists, otherwise asks
            // MultiWindowManager with a null argument. Split screen disables the interruption.
            val isInSplitScreenMode = swipeUpHandler.activity?.isInSplitScreenMode() ?: MultiWindowManager.isInSplitScreenMode(null)
            !isInSplitScreenMode
        } else {
            false
        }
    }

    override fun onSettledOnLastTask(
        activityInterface: BaseActivityInterface<*, *>,
        gestureState: GestureState,
        stateCallback: MultiStateCallback,
        resumeLastTask: Runnable
    ) {
        // resumeLastTask is not run here; setting STATE_RESUME_LAST_TASK leaves the resume to
        // whatever the state callback has registered for that state.
        stateCallback.setState(AbsSwipeUpHandler.STATE_RESUME_LAST_TASK)
    }

    override fun shouldHandleReverseOpenPageScroll(recentsView: RecentsView<*, *>?): Boolean {
        return false
    }

    override fun updateInterruptAnimNextPage(recentsView: RecentsView<*, *>?, swipeUpHandler: OplusBaseSwipeUpHandler<*, *, *>?) {
        (recentsView as? OplusRecentsViewImpl<*, *>)?.run {
            if (!shouldInterruptAppOpenToRecents(swipeUpHandler)) {
                // Reset so that a target computed for an earlier gesture is not reused.
                mInterruptAnimNextPage = -1
                return@run
            }
            val nextPageIndex = computeInterruptFocusToNextPageTarget(this, swipeUpHandler) ?: -1
            // Example: running index 2 with 5 pages gives 3. If there is no usable target, -1
            // falls back to the view's nextPage.
            mInterruptAnimNextPage = if (nextPageIndex == -1) nextPage else nextPageIndex
        }
    }

    override fun shouldBypassSplitTaskLaunchRunnable(recentsView: RecentsView<*, *>?): Boolean = false
}
