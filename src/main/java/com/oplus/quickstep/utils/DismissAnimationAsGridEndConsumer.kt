/*
 * Finishes a grid-mode task dismiss in recents. accept takes the success flag and either calls
 * onEnd directly or, for a running live tile, passes a SplitFinishRunnable to
 * finishRecentsAnimation. On success, onEnd removes the task and picks which task should own the
 * current page and how far the scroll sits off that page. It then drops the dismissed view,
 * re-lays out the grid and snaps to the chosen page. On every path it clears rv.mPendingAnimation.
 */
package com.oplus.quickstep.utils

import com.android.launcher3.allapps.categoryfolder.IndexedRunnable
import com.android.launcher3.config.FeatureFlags
import com.android.quickstep.SplitFinishRunnable
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.quickstep.views.RecentsView
import com.android.quickstep.views.TaskView
import com.oplus.basecommon.log.LogUtils
import java.util.function.Consumer

class DismissAnimationAsGridEndConsumer(
    private val rv: OplusRecentsViewImpl<*, *>,
    private val dismissedTaskView: TaskView,
    private val shouldRemoveTask: Boolean,
    private val finalSnapToLastTask: Boolean,
    private val finalNextFocusedTaskView: TaskView?,
    private val dismissedTaskViewId: Int,
    private val isSplitPlaceholderFirstInGrid: Boolean,
    private val isSplitPlaceholderLastInGrid: Boolean,
    private val dismissedIndex: Int,
    private val taskCount: Int,
    private val finalIsFocusedTaskDismissed: Boolean,
    private val currentPageSnapsToEndOfGrid: Boolean
) : Consumer<Any?> {

    companion object {
        @JvmStatic
        fun removeTaskOnEnd(
            rv: OplusRecentsViewImpl<*, *>,
            dismissedTaskView: TaskView
        ) {
            rv.removeTask(dismissedTaskView)
        }

        /**
         * Gives Java code a static way to reach the internal onEnd.
         */
        @JvmStatic
        fun dispatchOnEnd(consumer: DismissAnimationAsGridEndConsumer, success: Boolean) {
            consumer.onEnd(success)
        }
    }

    /**
     * On failure only the visuals are reset and the pending animation is cleared; on success the
     * grid is rebuilt around a chosen page.
     */
    internal fun onEnd(success: Boolean) {
        val endRunnable: Runnable
        rv.resetTaskVisuals()
        if (success) {
            if (shouldRemoveTask && dismissedTaskView.task != null) {
                // For a running live tile, removal goes through finishRecentsAnimation with an
                // IndexedRunnable built from the view and task view, not through an immediate
                // removeTask.
                if (FeatureFlags.ENABLE_QUICKSTEP_LIVE_TILE.get() && dismissedTaskView.isRunningTask) {
                    val view: RecentsView<*, *> = rv
                    val taskView: TaskView = dismissedTaskView
                    endRunnable = IndexedRunnable(4, view, taskView)
                    view.finishRecentsAnimation(true, false, endRunnable)
                } else {
                    rv.removeTask(dismissedTaskView)
                }
            }
            var currentPage = rv.currentPage
            rv.mCurrentPageScrollDiff = 0
            val taskViewAt: TaskView? = rv.getTaskViewAt(rv.currentPage)
            var shouldUpdateScrollDiff: Boolean
            // -1 means no target task; the page then comes from the decremented currentPage,
            // unless it snaps to the last task.
            var taskViewId = -1
            // Pick the task that should keep the current page once the dismissed one is gone
            if (taskViewAt == null || finalSnapToLastTask) {
                shouldUpdateScrollDiff = true
            } else {
                val currentTaskViewId = taskViewAt.taskViewId
                val focusedTaskViewId = rv.mFocusedTaskViewId
                if (currentTaskViewId == focusedTaskViewId) {
                    if (finalNextFocusedTaskView != null) {
                        shouldUpdateScrollDiff = true
                        taskViewId = finalNextFocusedTaskView.taskViewId
                    } else {
                        // When the focused task itself was dismissed and nothing inherits focus,
                        // the page falls back to 0 with no scroll correction.
                        if (dismissedTaskViewId == focusedTaskViewId) {
                            currentPage = 0
                            shouldUpdateScrollDiff = false
                        } else {
                            shouldUpdateScrollDiff = true
                            taskViewId = focusedTaskViewId
                        }
                    }
                } else {
                    // The current view's row is searched, and its position is taken before the
                    // dismissed and next-focused ids are dropped, so whichever task now sits at
                    // that position inherits the page.
                    val idArray =
                        if (rv.mTopRowIdSet.contains(taskViewAt.taskViewId)) rv.getTopRowIdArray() else rv.getBottomRowIdArray()
                    val indexOf: Int = idArray.indexOf(taskViewAt.taskViewId)
                    idArray.removeValue(dismissedTaskViewId)
                    val nextFocusedTaskView = finalNextFocusedTaskView
                    if (nextFocusedTaskView != null) {
                        idArray.removeValue(nextFocusedTaskView.taskViewId)
                    }
                    shouldUpdateScrollDiff = true
                    // Example: top row [5, 7, 9] with current 7 at index 1 and dismissed 5 leaves
                    // [7, 9], so the target is 9. If the index equals the shrunk size, the other
                    // row's same index is tried; any other miss gives -1.
                    if (indexOf != -1 && indexOf < idArray.size()) {
                        taskViewId = idArray.get(indexOf)
                    } else if (indexOf != idArray.size()) {
                        taskViewId = -1
                    } else {
                        val rowIdArray = if (rv.mTopRowIdSet.contains(taskViewAt.taskViewId)) {
                            rv.getBottomRowIdArray()
                        } else {
                            rv.getTopRowIdArray()
                        }
                        if (indexOf == -1 || indexOf >= rowIdArray.size()) {
                            taskViewId = -1
                        } else {
                            taskViewId = rowIdArray.get(indexOf)
                        }
                    }
                }
            }
            if (shouldUpdateScrollDiff) {
                // How far the scroll sits past the current page: a scroll of 1200 with the page at
                // 1000 gives 200. A split placeholder at the grid's start or end shifts this by
                // its size, with the sign flipped in RTL.
                val scrollDiff = rv.mOrientationHandler.getPrimaryScroll(
                    rv
                ) - rv.getScrollForPage(rv.currentPage)
                rv.mCurrentPageScrollDiff = scrollDiff
                if (isSplitPlaceholderFirstInGrid && !finalSnapToLastTask) {
                    rv.mCurrentPageScrollDiff =
                        scrollDiff + (if (rv.mIsRtl) -rv.mSplitPlaceholderSize else rv.mSplitPlaceholderSize)
                } else if (isSplitPlaceholderLastInGrid && finalSnapToLastTask) {
                    rv.mCurrentPageScrollDiff =
                        scrollDiff + (if (rv.mIsRtl) rv.mSplitPlaceholderSize else -rv.mSplitPlaceholderSize)
                }
            }
            // Pages after the dismissed one move back by one, and so does the last page: with 5
            // tasks and page 4, the page becomes 3.
            if (dismissedIndex < currentPage || currentPage == taskCount - 1) {
                currentPage--
            }
            val isHomeTaskView: Boolean = dismissedTaskView === rv.getHomeTaskView()
            // removeViewInLayout does not request a layout; the task-size and scroll updates below
            // follow it.
            rv.removeViewInLayout(dismissedTaskView)
            rv.mTopRowIdSet.remove(dismissedTaskViewId)
            // taskCount is the count before the dismiss, so 1 means the list is now empty. An
            // emptied home view shows the empty message; otherwise home is started.
            if (taskCount == 1) {
                if (isHomeTaskView) {
                    rv.updateEmptyMessage()
                } else {
                    RecentsViewAnimUtil.startHomeAfterFinishingRecentsAnimationIfNeeded(rv)
                }
            } else {
                // Focus passes to the next focused task, whose id is also taken out of the top-row
                // set.
                if (finalIsFocusedTaskDismissed && finalNextFocusedTaskView != null) {
                    rv.mFocusedTaskViewId = finalNextFocusedTaskView.taskViewId
                    val view: RecentsView<*, *> = rv
                    view.mTopRowIdSet.remove(view.mFocusedTaskViewId)
                }
                rv.updateTaskSize(true)
                rv.updateChildTaskOrientations()
                rv.updateScrollSynchronously()
                // Int.MAX_VALUE is treated as no visible task. Otherwise the grid is recomputed
                // when the last visible task comes within page spacing of the visible edge.
                val lastTaskRowIdx = rv.getHighestVisibleTaskIndex()
                if (lastTaskRowIdx != Int.MAX_VALUE) {
                    val taskView = rv.requireTaskViewAt(lastTaskRowIdx)
                    val primaryScroll: Int =
                        rv.mOrientationHandler.getPrimaryScroll(rv)
                    val lastTaskViewStart: Int =
                        rv.mOrientationHandler
                            .getChildStart(taskView) + taskView.getOffsetAdjustment(false, true).toInt()
                    if (rv.mIsRtl) {
                        if (lastTaskViewStart <= primaryScroll + rv.mPageSpacing) {
                            rv.updateGridProperties(true, lastTaskRowIdx)
                            rv.updateScrollSynchronously()
                        }
                    } else {
                        // LTR example: width 1000 and scroll 500 put the edge at 1500, and spacing
                        // 40 sets the limit at 1460. A task starting at 1200 with width 300 ends
                        // at 1500 and triggers the update.
                        val primarySize =
                            rv.mOrientationHandler.getMeasuredSize(rv) + primaryScroll
                        val lastTaskViewEnd =
                            (rv.mOrientationHandler
                                .getMeasuredSize(taskView) * taskView.getSizeAdjustment(false)).toInt() + lastTaskViewStart
                        if (lastTaskViewEnd >= primarySize - rv.mPageSpacing) {
                            rv.updateGridProperties(true, lastTaskRowIdx)
                            rv.updateScrollSynchronously()
                        }
                    }
                }
                // If snapping to the last task, the page becomes the last grid task. Otherwise it
                // becomes the target task's index, with the offset from the scroll position added
                // unless the page snaps to the grid's end. With no target, the decremented page
                // stands.
                if (finalSnapToLastTask) {
                    currentPage = rv.indexOfChild(rv.getLastGridTaskView())
                } else if (taskViewId != -1) {
                    currentPage =
                        rv.indexOfChild(rv.getTaskViewFromTaskViewId(taskViewId))
                    if (!currentPageSnapsToEndOfGrid) {
                        rv.mCurrentPageScrollDiff =
                            rv.mCurrentPageScrollDiff +
                                    rv.getOffsetFromScrollPosition(
                                        currentPage,
                                        rv.getTopRowIdArray(),
                                        rv.getBottomRowIdArray()
                                    )
                    }
                }
                rv.pageBeginTransition()
                rv.setCurrentPage(currentPage)
                rv.dispatchScrollChanged()
            }
        }
        LogUtils.d(
            "RecentsViewAnimUtil",
            "createTaskDismissAnimationAsGrid addEndListener mPendingAnimation=" +
                    rv.mPendingAnimation + " calls:"
        )
        rv.mPendingAnimation = null
    }

    /**
     * A null or non-Boolean value makes the cast throw.
     */
    override fun accept(o: Any?) {
        accept(o as Boolean)
    }

    fun accept(success: Boolean) {
        val endRunnable: Runnable
        // With a live tile drawn for the running dismissed task and a successful animation,
        // finishRecentsAnimation gets a SplitFinishRunnable built from this consumer and the
        // result in place of the direct onEnd call.
        if (FeatureFlags.ENABLE_QUICKSTEP_LIVE_TILE.get()
            && rv.mEnableDrawingLiveTile && dismissedTaskView.isRunningTask && success
        ) {
            val view: RecentsView<*, *> = rv
            endRunnable =
                SplitFinishRunnable(this, success)
            view.finishRecentsAnimation(true, false, endRunnable)
        } else {
            onEnd(success)
        }
    }
}
