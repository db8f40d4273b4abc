// Stand-in for the system UI shared library's TaskStackChangeListener: callbacks for changes of
// the activity task stack; every callback defaults to doing nothing.
package com.android.systemui.shared.system;

import android.app.ActivityManager;
import android.content.ComponentName;

import com.android.systemui.shared.recents.model.ThumbnailData;

public interface TaskStackChangeListener {
    default void onTaskStackChangedBackground() { }

    default void onTaskStackChanged() { }

    /** Returns whether the snapshot was taken up by this listener. */
    default boolean onTaskSnapshotChanged(int taskId, ThumbnailData snapshot) {
        return false;
    }

    default void onActivityPinned(String packageName, int userId, int taskId, int rootTaskId) { }

    default void onActivityUnpinned() { }

    default void onActivityRestartAttempt(ActivityManager.RunningTaskInfo task,
            boolean homeTaskVisible, boolean clearedTask, boolean wasVisible) { }

    default void onTaskCreated(int taskId, ComponentName componentName) { }

    default void onTaskRemoved(int taskId) { }

    default void onTaskMovedToFront(int taskId) { }

    default void onTaskMovedToFront(ActivityManager.RunningTaskInfo taskInfo) {
        onTaskMovedToFront(taskInfo.taskId);
    }

    default void onTaskMovedToBack(ActivityManager.RunningTaskInfo taskInfo) { }

    default void onTaskDescriptionChanged(ActivityManager.RunningTaskInfo taskInfo) { }

    default void onTaskInfoChanged(ActivityManager.RunningTaskInfo taskInfo) { }

    default void onRecentTaskListUpdated() { }

    default void onRecentTaskListFrozenChanged(boolean frozen) { }

    default void onLockTaskModeChanged(int mode) { }
}
