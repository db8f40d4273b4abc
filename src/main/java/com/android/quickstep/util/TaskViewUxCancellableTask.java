package com.android.quickstep.util;

/**
 * A {@link UxCancellableTask} loading data for a task view of the recents panel.
 */
public abstract class TaskViewUxCancellableTask<T> extends UxCancellableTask<T> {
}
