/*
 * Plugs the pocket studio entry into the multi-window shortcut framework: get builds a
 * PocketStudioShortcut, and isSupport defers to the static support check. support decides whether
 * a recents task may show the shortcut. It requires a capable device form and a single,
 * non-grouped task view. The activity must not be minimized, and the task must be supported and
 * not already embedded. The task must also not be in a zoom window, must not be pinned, and split
 * screen must not be disabled by restriction policy. Any failed condition returns false.
 */
package com.oplus.quickstep.multiwindow.pocketstudio

import android.os.customize.OplusCustomizeRestrictionManager

import com.android.common.util.AppFeatureUtils
import com.android.common.util.ScreenUtils
import com.android.launcher3.BaseDraggingActivity
import com.android.launcher3.popup.SystemShortcut
import com.android.launcher3.taskbar.TaskbarUtils
import com.android.quickstep.views.OplusGroupedTaskView
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.quickstep.views.TaskView.TaskIdAttributeContainer
import com.android.systemui.shared.system.ActivityManagerWrapper
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.common.observers.ZoomWindowChangeObserver.FlexibleAppInfo
import com.oplus.quickstep.multiwindow.AbsMultiWindowShortcutPolicy

import java.util.concurrent.ConcurrentLinkedQueue

class PocketStudioShortcutPolicy : AbsMultiWindowShortcutPolicy() {

    override fun get(
        activity: BaseDraggingActivity,
        taskContainer: TaskIdAttributeContainer
    ): SystemShortcut<BaseDraggingActivity> {
        // A new shortcut is built on every call, so each one has its own observer and rect buffer.
        return PocketStudioShortcut(activity, taskContainer)
    }

    override fun isSupport(
        activity: BaseDraggingActivity,
        taskContainer: TaskIdAttributeContainer
    ): Boolean {
        return support(activity, taskContainer)
    }

    companion object {
        private const val TAG = "PocketStudioShortcutPolicy"

        @JvmStatic
        fun support(activity: BaseDraggingActivity, taskContainer: TaskIdAttributeContainer): Boolean {
            // A task-less container is rejected before the restriction manager is queried.
            val task = taskContainer.task ?: return false
            val oplusCustomizeRestrictionManager = OplusCustomizeRestrictionManager.getInstance(activity)
            // Read once, then used both in the log and in the final check.
            val isSplitScreenCustomDisabled = oplusCustomizeRestrictionManager.getSplitScreenDisable(null)
            // The long diagnostic string is built only when info logging is on.
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "isAvailable: "
                    + ", isFullDeviceSupportPS = ${PocketStudioLocal.isFullDeviceSupportPS()}"
                    + ", isFoldScreenExpanded = ${ScreenUtils.isFoldScreenExpanded()}"
                    + ", isTablet = ${AppFeatureUtils.isTablet()}"
                    + ", isOplusGroupedTaskView = ${(taskContainer.taskView !is OplusGroupedTaskView)}"
                    + ", isInMinimize = ${activity.isInMinimize()}"
                    + ", isTaskSupport = ${PocketStudioLocal.isTaskSupport(task)}"
                    + ", hasEmbeddedTask = ${PocketStudioLocal.hasEmbeddedTask(task)}"
                    + ", isTopWindowZoom= ${ActivityManagerWrapper.getInstance().isTopWindowZoom()}"
                    + ", taskKeyId= ${task.key?.id}"
                    + ", pinnedTaskId= ${(taskContainer.taskView.recentsView as? OplusRecentsViewImpl<*, *>)?.pinnedTaskId}"
                    + ", splitScreenCustomDisabled= $isSplitScreenCustomDisabled")
            }
            // The device must support it fully, have an expanded fold screen, or be a tablet; the
            // task-level checks follow.
            if ((PocketStudioLocal.isFullDeviceSupportPS() || ScreenUtils.isFoldScreenExpanded() || AppFeatureUtils.isTablet())
                && taskContainer.taskView !is OplusGroupedTaskView
                && !activity.isInMinimize()
                && PocketStudioLocal.isTaskSupport(task)
                && !PocketStudioLocal.hasEmbeddedTask(task)) {
                // 任务已在缩放窗中时不支持管家模式
                val zoomWindowPkgList: ConcurrentLinkedQueue<FlexibleAppInfo>? = TaskbarUtils.getZoomWindowPkgList()
                // A match needs both the package name and the user id, so the same package running
                // under another user does not block the task.
                if (zoomWindowPkgList != null && !zoomWindowPkgList.isEmpty()) {
                    val iterator: Iterator<FlexibleAppInfo> = zoomWindowPkgList.iterator()
                    while (iterator.hasNext()) {
                        val zoomWindowPkgInfo = iterator.next()
                        if (zoomWindowPkgInfo.pkgName == task.key?.packageName
                            && zoomWindowPkgInfo.userId == task.key?.userId) {
                            return false
                        }
                    }
                }

                // If the task id equals the pinned id (say 12 and 12), this fails; if the recents
                // view is not an OplusRecentsViewImpl, the pinned id is null and any non-null task
                // id passes this half.
                if (task.key?.id != (taskContainer.taskView.recentsView as? OplusRecentsViewImpl<*, *>)?.pinnedTaskId
                    && !isSplitScreenCustomDisabled) {
                    return true
                }
            }
            return false
        }
    }
}
