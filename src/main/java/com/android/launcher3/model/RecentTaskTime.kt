/*
 * Holds process-wide mutable timing counters for recent-task events as plain fields with no
 * synchronization, and reset zeroes all three.
 */
package com.android.launcher3.model

object RecentTaskTime {
    const val EVENT_RECENT_TASK_TIME_DAILY = "recent_task_time_daily_event"
    const val KEY_RECENT_TASK_TIME_DAILY = "recent_task_time_daily_total"
    const val RECENT_TASK_EVENT_TIME = 1000L
    var accumulatedTime = 0L
    var enterRecentTaskTime = 0L
    var startTime = 0L

    fun reset() {
        startTime = 0L
        accumulatedTime = 0L
        enterRecentTaskTime = 0L
    }
}
