/*
 * One load of the recent-task list as a list of group tasks, tagged with the request id and
 * whether only keys were loaded, so a caller can tell whether a cached result still answers a new
 * request.
 */
package com.android.quickstep;

import com.android.quickstep.util.GroupTask;

import java.util.ArrayList;

/**
 * The tasks of one load of the recent-task list, with the request they answer.
 */
public class TaskLoadResult extends ArrayList<GroupTask> {

    public final int mRequestId;
    /** Whether only the task keys were loaded (no titles, icons or descriptions). */
    public final boolean mKeysOnly;

    public TaskLoadResult(int requestId, boolean keysOnly, int size) {
        super(size);
        mRequestId = requestId;
        mKeysOnly = keysOnly;
    }

    /** Whether the result answers the request and holds what it asked for. */
    public boolean isValidForRequest(int requestId, boolean loadKeysOnly) {
        // Example: a keys-only result does not answer a full request for the same id, but a full
        // result answers a keys-only request.
        return mRequestId == requestId && (!mKeysOnly || loadKeysOnly);
    }

    /** The task ids of the result, for logs. */
    public String customToString() {
        StringBuilder sb = new StringBuilder("[");
        for (GroupTask task : this) {
            if (sb.length() > 1) sb.append(", ");
            // Writes the first task's id, then "+" and the second id for a split pair, for example
            // "[12, 14+15]".
            sb.append(task.task1.key.id);
            if (task.task2 != null) sb.append('+').append(task.task2.key.id);
        }
        return sb.append(']').toString();
    }
}
