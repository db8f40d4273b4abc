/*
 * Keeps one embedded task out of the ordered task list and holds it in mFrontFocusEmmbeddedTask. A
 * task counts as embedded when PocketStudioLocal says so for its base intent, or when it is in
 * windowing mode 100 and the current top running task has an embedded task. Filling the list and
 * moving tasks to front divert such tasks into the field. When the held task is later reported as
 * no longer embedded, it is put back at the head of the host's ordered list.
 */
package com.android.quickstep

import android.app.ActivityManager
import com.android.common.debug.LogUtils
import com.oplus.quickstep.multiwindow.pocketstudio.PocketStudioLocal
import com.oplus.quickstep.utils.OplusTaskUtils.print
import java.util.concurrent.ConcurrentLinkedDeque

class TopTaskTrackerExtFoldScreenImpl : TopTaskTrackerExtOplusImpl() {

    companion object {
        private const val TAG = "TopTaskTrackerExtFoldScreenImpl"
    }

    /**
     * 用于存放当前内嵌任务。
     *
     * 在[fillRunningTasksForOrderedTaskList]或者[onTaskMovedToFront]会触发更新。
     */
    private var mFrontFocusEmmbeddedTask: ActivityManager.RunningTaskInfo? = null

    /**
     * Logs only when the task is embedded and logging is on.
     */
    private fun isEmbeddedTask(taskInfo: ActivityManager.RunningTaskInfo): Boolean {
        val isEmbeddedTask = PocketStudioLocal.isEmbeddedTask(taskInfo.baseIntent)
        if (isEmbeddedTask && LogUtils.isLogOpen()) LogUtils.d("QuickStep", TAG, "isEmbeddedTask(), taskInfo=${taskInfo.print()}, return.")
        return isEmbeddedTask
    }

    /**
     * The second check reads the tracker's current top running task, not taskInfo's own intent.
     */
    private fun isZoomTask(taskInfo: ActivityManager.RunningTaskInfo): Boolean {
        // 缩放窗口模式
        if (taskInfo.windowingMode != 100) {
            return false
        }

        val topRunningTaskInfo = mTopRunningTaskInfo.get()
        val isZoomTask = PocketStudioLocal.hasEmbeddedTask(topRunningTaskInfo?.baseIntent)
        if (isZoomTask && LogUtils.isLogOpen()) LogUtils.d("QuickStep", TAG, "isZoomTask(), taskInfo=${taskInfo.print()}, return.")
        return isZoomTask
    }

    /**
     * Tasks match on taskId, displayId, userId and baseActivity. Example: the held task 12 is
     * reported again with the same display, user and activity, but its intent is no longer
     * embedded, so it is re-added at the head and the field is cleared. If it is still embedded,
     * it stays held.
     */
    private fun readdEmbeddedTaskInfoToFirst(taskInfo: ActivityManager.RunningTaskInfo?) {
        if (taskInfo == null || mFrontFocusEmmbeddedTask == null) return
        val same = with(mFrontFocusEmmbeddedTask!!) {
            taskId == taskInfo.taskId
                    && displayId == taskInfo.displayId
                    && userId == taskInfo.userId
                    && baseActivity == taskInfo.baseActivity
        }
        val isEmbedded = PocketStudioLocal.isEmbeddedTask(taskInfo.baseIntent)
        if (LogUtils.isLogOpen()) LogUtils.d("QuickStep", TAG, "readdEmbeddedTaskInfoToFirst(), same=${same}, task=${taskInfo.print()}, emmbedded${mFrontFocusEmmbeddedTask.print()}, isEmbedded=${isEmbedded}")
        if (same && !isEmbedded) {
            // If the host, wrapper or list is null, nothing is re-added, but the field is still
            // cleared on the next line.
            mHost?.getWrapper()?.getOrderedTaskList()?.addFirst(mFrontFocusEmmbeddedTask)
            mFrontFocusEmmbeddedTask = null
        }
    }

    override fun fillRunningTasksForOrderedTaskList(
        orderedTaskList: ConcurrentLinkedDeque<ActivityManager.RunningTaskInfo>,
        runningTasks: Array<ActivityManager.RunningTaskInfo>
    ) {
        // If several tasks are embedded, the last one in the array is the one held. The field is
        // not cleared when none are embedded, so an earlier value remains.
        runningTasks.forEach { mFrontFocusTask ->
            if (isEmbeddedTask(mFrontFocusTask)) {
                mFrontFocusEmmbeddedTask = mFrontFocusTask
            } else {
                orderedTaskList.add(mFrontFocusTask)
            }
        }
    }

    /**
     * A null task is left to the superclass. An embedded or zoom task is recorded and returns
     * false, which means no update.
     */
    override fun needUpdateTaskWhenStackChangedBackground(frontFocusTask: ActivityManager.RunningTaskInfo?): Boolean {
        if (frontFocusTask == null) {
            return super.needUpdateTaskWhenStackChangedBackground(frontFocusTask)
        }

        val result = isEmbeddedTask(frontFocusTask) || isZoomTask(frontFocusTask)
        if (result) {
            mFrontFocusEmmbeddedTask = frontFocusTask
        }
        return !result
    }

    /**
     * An embedded or zoom task returns true without calling super and turns off the forced list
     * update. Any other task drops the held task first.
     */
    override fun onTaskMovedToFront(taskInfo: ActivityManager.RunningTaskInfo): Boolean {
        if (isEmbeddedTask(taskInfo) || isZoomTask(taskInfo)) {
            mFrontFocusEmmbeddedTask = taskInfo
            forceUpdateOrderedTaskList = false
            return true
        }

        mFrontFocusEmmbeddedTask = null
        return super.onTaskMovedToFront(taskInfo)
    }

    /**
     * Does not call super; it only tries to restore the held task.
     */
    override fun onUpdateRunningTaskInfo(runningTaskInfo: ActivityManager.RunningTaskInfo?) {
        readdEmbeddedTaskInfoToFirst(runningTaskInfo)
    }
}
