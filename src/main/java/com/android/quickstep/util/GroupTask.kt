/*
 * Holds one or two tasks and optional split bounds; having a second task is what makes the group a
 * split pair, and lookups by task id check both tasks.
 */
package com.android.quickstep.util

import com.android.launcher3.util.SplitConfigurationOptions.SplitBounds
import com.android.systemui.shared.recents.model.Task

/**
 * One entry of the recents list: a single task, or two tasks shown as a split pair with their
 * split bounds.
 */
open class GroupTask(
    @JvmField val task1: Task,
    @JvmField val task2: Task?,
    @JvmField val mSplitBounds: SplitBounds?
) {
    constructor(task: Task) : this(task, null, null)

    open fun hasMultipleTasks(): Boolean = task2 != null

    /**
     * Matches on the task key id in either slot; for a single-task group only task1 is checked.
     */
    open fun containsTask(taskId: Int): Boolean =
        task1.key.id == taskId || (task2 != null && task2.key.id == taskId)

    /** A new group holding the same tasks and bounds. */
    open fun copy(): GroupTask = GroupTask(task1, task2, mSplitBounds)

    /**
     * Prints SPLIT or SINGLE with the ids; task2 shows as null for a single task.
     */
    override fun toString(): String =
        "type=${if (hasMultipleTasks()) "SPLIT" else "SINGLE"} task1=${task1.key.id} task2=${task2?.key?.id}"
}
