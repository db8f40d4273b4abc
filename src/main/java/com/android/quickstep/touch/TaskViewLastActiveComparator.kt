package com.android.quickstep.touch

import com.android.quickstep.views.TaskView

/**
 * Sorts task views by last active time, most recent first.
 */
class TaskViewLastActiveComparator<T> : Comparator<T> {
    /**
     * A view without a task or key counts as Long.MIN_VALUE, so with the swapped arguments it
     * sorts last.
     */
    override fun compare(o: T, o1: T): Int {
        return compareValues(
            (o1 as TaskView).task?.key?.lastActiveTime ?: Long.MIN_VALUE,
            (o as TaskView).task?.key?.lastActiveTime ?: Long.MIN_VALUE
        )
    }
}
