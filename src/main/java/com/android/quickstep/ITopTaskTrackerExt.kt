/*
 * Declares what a component following the running task stack must provide. It takes task events
 * (moved to front, description changed, removed, pinned changed, background stack change) and
 * keeps flags that control ordered task list refreshes and waiting for a top task change. It also
 * answers split-stage queries and notifies registered listeners of running-task and stage changes.
 */
package com.android.quickstep

import android.app.ActivityManager
import android.app.TaskInfo

interface ITopTaskTrackerExt {
    fun addOnRunningTaskChangedListener(listener: OnRunningTaskChangedListener?)
    fun removeOnRunningTaskChangedListener(listener: OnRunningTaskChangedListener?)
    fun addOnTaskStageChangedListener(listener: OnTaskStageChangedListener)
    fun removeOnTaskStageChangedListener(listener: OnTaskStageChangedListener)
    fun onTaskMovedToFront(taskInfo: ActivityManager.RunningTaskInfo): Boolean
    /**
     * Defaults to false, so implementations that ignore description changes need not override it.
     */
    fun onTaskDescriptionChanged(taskInfo: ActivityManager.RunningTaskInfo): Boolean {
        return false
    }

    /**
     * No-op by default.
     */
    fun onTaskRemoved(taskId: Int) {}

    fun getUpdateOrderedTaskList(): Boolean
    fun setUpdateOrderedTaskList(updateOrderedTaskList: Boolean)
    fun notifyTaskStageChanged(taskId: Int)
    fun updateOverviewTargets(isDefaultLauncher: Boolean)
    fun onPinnedTaskChanged(taskId: Int)
    fun onTaskStackChangedBackground()
    fun isStagedSplitInTop(): Boolean
    fun getCachedTopTask(filterOnlyVisibleRecents: Boolean): TopTaskTracker.CachedTaskInfo?
    fun isWaitTopRunningTaskInfoChange(): Boolean
    fun setWaitTopRunningTaskInfoChange(waitTopRunningTaskInfoChange: Boolean)
    fun getForceUpdateOrderedTaskList(): Boolean
    fun setForceUpdateOrderedTaskList(forceUpdateOrderedTaskList: Boolean)

    fun isTaskInAnyStagePosition(
        taskId: Int,
        mainTaskId: Int,
        sideTaskId: Int
    ): Boolean

    fun isTaskInStagedSplit(taskId: Int): Boolean

    interface OnRunningTaskChangedListener {
        fun onRunningTaskChanged(latest: TaskInfo, current: TaskInfo?)
    }

    interface OnTaskStageChangedListener {
        fun onTaskStageChanged(taskId: Int)
    }
}
