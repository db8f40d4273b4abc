package com.android.quickstep.touch

import android.app.ActivityManager

/**
 * Sorts running tasks by last active time, most recent first.
 */
class RunningTaskInfoComparator<T> : Comparator<T> {
    /**
     * The arguments are swapped on purpose, so larger lastActiveTime values sort first, giving
     * descending order.
     */
    override fun compare(o: T, o1: T): Int {
        return compareValues(
            (o1 as ActivityManager.RunningTaskInfo).lastActiveTime,
            (o as ActivityManager.RunningTaskInfo).lastActiveTime
        )
    }
}
