/*
 * Removes flexible-app entries whose tasks are no longer top zoom tasks, then updates the
 * top-window-zoom flag. The removal runs on the thread that runs this Runnable, and the flag is
 * set on the main executor.
 */
package com.oplus.quickstep.common.observers

import com.android.systemui.shared.system.ActivityManagerWrapper
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.quickstep.common.observers.ZoomWindowChangeObserver.FlexibleAppInfo

/**
 * Drops flexible apps whose tasks are no longer top zoom tasks, then refreshes the top window zoom state.
 */
class ActiveFlexibleAppsTaskChecker : Runnable {
    override fun run() {
        // These are the task IDs the activity manager reports now; any entry whose taskId is not
        // in this list counts as gone.
        val runningTaskIds = ActivityManagerWrapper.getInstance().allTopZoomTasks
        val notRunningTasks = mutableListOf<FlexibleAppInfo>()
        // Stale entries are collected first and removed afterwards, so the log can report how many
        // were dropped.
        ZoomWindowChangeObserver.activeFlexibleApps.forEach { if(it.taskId !in runningTaskIds) notRunningTasks.add(it) }
        if(notRunningTasks.isNotEmpty()) {
            notRunningTasks.forEach { ZoomWindowChangeObserver.activeFlexibleApps.remove(it) }
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i("ZoomWindowChangeObserver", "checkActiveFlexibleAppsTasks: allTopZoomTasks taskIds=${runningTaskIds.joinToString(",")}, removed ${notRunningTasks.size} items:\n ${notRunningTasks.joinToString(",")}")
            }
        } else {
            if(LogUtils.isLoggableDebug())
                LogUtils.d("ZoomWindowChangeObserver", "checkActiveFlexibleAppsTasks: allTopZoomTasks taskIds=${runningTaskIds.joinToString(",")}, no items to remove,\n activeFlexibleApps size=${ZoomWindowChangeObserver.activeFlexibleApps.size}")
        }
        // The flag is recomputed from the pruned list on the main thread. For example, if both
        // entries were pruned, topWindowZoom becomes false.
        Executors.MAIN_EXECUTOR.execute {
            ZoomWindowChangeObserver.topWindowZoom = ZoomWindowChangeObserver.activeFlexibleApps.isNotEmpty()
        }
    }
}
