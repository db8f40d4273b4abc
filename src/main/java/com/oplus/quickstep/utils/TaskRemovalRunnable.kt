/*
 * Removes a dismissed task view from the recents view and decides what follows. It removes the
 * task unless delayed, records quick-startup removals and drops a leading quick-search-box view.
 * It then either stops when a go-home is pending, or removes the view and then goes home, reloads
 * or snaps to a page, and finally detaches a registered scroll listener. Layout transitions are
 * turned off first so these removals are not animated.
 */
package com.oplus.quickstep.utils

import com.android.launcher3.anim.PendingAnimation
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.quickstep.views.TaskView
import com.android.statistics.AppIconShortcutStatisticsManager
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.memory.OplusSpecialListHelper
import kotlin.jvm.internal.Ref

class TaskRemovalRunnable(
    private val rv: OplusRecentsViewImpl<*, *>,
    private val shouldRemoveTask: Boolean,
    private val taskView: TaskView,
    private val pageToSnapTo: Ref.IntRef,
    private val anim: PendingAnimation,
    private val draggedIndex: Int,
    private val taskCount: Int,
    private val targetPageBeforeAmend: Int
) : RecentsViewAnimUtil.SimpleTask() {

    override fun run() {
        rv.setLayoutTransition(null)

        if (shouldRemoveTask) {
            if (!isDelayTask) {
                rv.removeTask(taskView)
            }

            if (!RecentsViewAnimUtil.waitingGoHomeFinish) {
                taskView.setLeftTopRightBottom(0, 0, 0, 0)
            }

            // task!! throws if removal is requested for a view with no task.
            if (taskView.task!!.isSupportQuickStartup) {
                AppIconShortcutStatisticsManager.getInstance()
                    .statRemoveQuickStartupApp(taskView.task?.key?.packageName)
            }
        }

        // A quick-search-box view at index 0 is removed as well.
        if (OplusSpecialListHelper.getInstance().isQuickSearchBoxPkg(
                rv.getTaskViewAt(0)?.task
            )
        ) {
            rv.getTaskViewAt(0)?.let {
                rv.removeView(it)
            }
        }

        // A pending go-home removes the view, clears the pending animation and returns before the
        // spring, snapping and listener cleanup.
        if (RecentsViewAnimUtil.waitingGoHomeFinish) {
            LogUtils.d(
                "RecentsViewAnimUtil",
                "reset waitingGoHomeFinish mPendingAnimation=" + rv.mPendingAnimation
            )
            rv.removeView(taskView)
            rv.setPendingAnimation(null)
            return
        }

        val spring =
            rv.interruptSpringCtrl.tileToStackSpringAnim
        // A running tile-to-stack spring is ended before the view leaves.
        if (spring != null && spring.isRunning()) {
            rv.interruptSpringCtrl.tileToStackSpringAnim?.end(true)
        }

        rv.removeView(taskView)
        // With no task views left, a removal goes home unless the relay interaction is valid, and
        // a non-removal reloads.
        if (rv.taskViewCount == 0) {
            if (shouldRemoveTask) {
                if (!rv.relayInteraction.relayValid()) {
                    RecentsViewAnimUtil.startHomeAfterFinishingRecentsAnimationIfNeeded(rv)
                }
            } else {
                rv.forceReload()
            }
        } else {
            // The snapped page is written back into the shared ref, so whoever holds pageToSnapTo
            // sees it.
            pageToSnapTo.element = RecentsViewAnimUtil.snapToTargetPageAfterDismiss(
                rv,
                anim,
                pageToSnapTo.element,
                draggedIndex,
                taskCount,
                targetPageBeforeAmend
            )
        }

        // This early return skips the scroll-listener cleanup below.
        if (RecentsViewAnimUtil.clickRecentsButtonWhenRemovingTask) {
            LogUtils.d(
                "RecentsViewAnimUtil",
                "reset clickRecentsButtonWhenRemovingTask mPendingAnimation=" +
                        rv.mPendingAnimation
            )
            rv.resetTaskVisuals()
            rv.setPendingAnimation(null)
            return
        }

        if (RecentsViewAnimUtil.getRecentViewScrollChangeListener() != null) {
            LogUtils.i("RecentsViewAnimUtil", "removeOnScrollChangedListener")
            rv.removeOnScrollChangedListener(
                RecentsViewAnimUtil.getRecentViewScrollChangeListener()
            )
            RecentsViewAnimUtil.setRecentViewScrollChangeListener(null)
            taskView.onTaskListVisibilityChanged(false)
            rv.resetTaskVisuals()
        }
    }
}
