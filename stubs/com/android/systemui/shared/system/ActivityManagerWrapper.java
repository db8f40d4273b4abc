// Stand-in for the system UI shared library's ActivityManagerWrapper: the launcher's access to the
// activity task manager (running tasks, snapshots, starting tasks from recents). The shell's
// recent tasks stand-in holds the device's tasks: starts from recents and removals go to it.
package com.android.systemui.shared.system;

import android.app.ActivityManager;
import android.app.ActivityOptions;
import android.app.ActivityTaskManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.window.TaskSnapshot;

import com.android.systemui.shared.recents.model.Task;
import com.android.wm.shell.recents.RecentTasksController;
import com.oplus.systemui.shared.system.LaunchResult;
import com.oplus.systemui.shared.system.OplusBaseActivityManagerWrapper;

import java.util.List;

public class ActivityManagerWrapper extends OplusBaseActivityManagerWrapper {
    private static final String TAG = "ActivityManagerWrapper";
    private static final ActivityManagerWrapper sInstance = new ActivityManagerWrapper();

    /** The id of the task being started from recents, or -1. */
    private volatile int mStartingTaskId = -1;
    private volatile boolean mRecentsAnimationRunning;

    public static ActivityManagerWrapper getInstance() {
        return sInstance;
    }

    /** The top running task, without its home task when that is excluded. */
    public ActivityManager.RunningTaskInfo getRunningTask() {
        return getRunningTask(false);
    }

    public ActivityManager.RunningTaskInfo getRunningTask(boolean filterOnlyVisibleRecents) {
        ActivityManager.RunningTaskInfo[] tasks = getRunningTasks(filterOnlyVisibleRecents, 1);
        return tasks.length == 0 ? null : tasks[0];
    }

    /** Up to [num] running tasks, the top one first. */
    public ActivityManager.RunningTaskInfo[] getRunningTasks(boolean filterOnlyVisibleRecents, int num) {
        try {
            List<ActivityManager.RunningTaskInfo> tasks =
                    ActivityTaskManager.getInstance().getTasks(num, filterOnlyVisibleRecents);
            // A task service without tasks (a test host's) may answer a list that gives no array.
            ActivityManager.RunningTaskInfo[] result = tasks.toArray(new ActivityManager.RunningTaskInfo[0]);
            return result != null ? result : new ActivityManager.RunningTaskInfo[0];
        } catch (RuntimeException e) {
            Log.w(TAG, "Failed to get running tasks", e);
            return new ActivityManager.RunningTaskInfo[0];
        }
    }

    /** The task's last snapshot, or null when there is none. */
    public TaskSnapshot getTaskSnapshot(int taskId, boolean isLowResolution) {
        try {
            return ActivityTaskManager.getService().getTaskSnapshot(taskId, isLowResolution);
        } catch (RemoteException | RuntimeException e) {
            Log.w(TAG, "Failed to get task snapshot, taskId=" + taskId, e);
            return null;
        }
    }

    /** A snapshot taken now (not the cached one), or null when none could be taken. */
    public TaskSnapshot takeTaskSnapshotRaw(int taskId, boolean updateCache) {
        try {
            return ActivityTaskManager.getService().takeTaskSnapshot(taskId, updateCache);
        } catch (RemoteException | RuntimeException e) {
            Log.w(TAG, "Failed to take task snapshot, taskId=" + taskId, e);
            return null;
        }
    }

    public boolean startActivityFromRecents(Task.TaskKey taskKey, ActivityOptions options) {
        return startActivityFromRecents(taskKey.id, options);
    }

    @Override
    public boolean startActivityFromRecents(int taskId, ActivityOptions options) {
        mStartingTaskId = taskId;
        try {
            return super.startActivityFromRecents(taskId, options);
        } finally {
            mStartingTaskId = -1;
        }
    }

    /**
     * The shell's recent tasks stand in for the system's tasks: a task it does not hold does not
     * start; one it holds comes to the front as the system starts it.
     */
    @Override
    public boolean startActivityFromRecentsCore(int taskId, Bundle bundle,
            boolean judgeSplitScreenTaskInFolded) {
        return RecentTasksController.getInstance().startTask(taskId)
                && super.startActivityFromRecentsCore(taskId, bundle, judgeSplitScreenTaskInFolded);
    }

    @Override
    public LaunchResult startActivityFromRecentsWithLaunchResultCore(int taskId, Bundle bundle,
            boolean judgeSplitScreenTaskInFolded) {
        return RecentTasksController.getInstance().startTask(taskId)
                ? super.startActivityFromRecentsWithLaunchResultCore(taskId, bundle,
                        judgeSplitScreenTaskInFolded)
                : new LaunchResult(false, ActivityManager.START_CLASS_NOT_FOUND);
    }

    public int getStartingTaskId() {
        return mStartingTaskId;
    }

    public boolean isStarting() {
        return mStartingTaskId != -1;
    }

    /** Starts the recents activity for [intent]. */
    public void startRecentsActivity(Intent intent) {
        // Only marks the recents animation as running: no activity starts and no transition
        // begins, unlike the library's call, which asks the task manager to start recents.
        mRecentsAnimationRunning = true;
    }

    public boolean isRecentsAnimationRunning() {
        return mRecentsAnimationRunning;
    }

    public void cancelRecentsAnimation(boolean restoreHomeRootTaskPosition) {
        // Only clears the flag, and restoreHomeRootTaskPosition is ignored; the library asks the
        // system to cancel the running recents animation.
        mRecentsAnimationRunning = false;
    }

    /** The task leaves the device's tasks (the shell's recent tasks stand in for them). */
    public boolean removeTask(int taskId) {
        return RecentTasksController.getInstance().removeTask(taskId);
    }

    public void closeSystemWindows(String reason) {
        try {
            android.app.ActivityManager.getService().closeSystemDialogs(reason);
        } catch (RemoteException | RuntimeException e) {
            Log.w(TAG, "Failed to close system windows", e);
        }
    }

    /** Whether a task is pinned to the screen (lock task mode). */
    public boolean isLockToAppActive() {
        try {
            return ActivityTaskManager.getService().getLockTaskModeState()
                    != ActivityManager.LOCK_TASK_MODE_NONE;
        } catch (RemoteException | RuntimeException e) {
            return false;
        }
    }

    public boolean isScreenPinningEnabled() {
        // Always false here, where the library reads the lock-to-app setting.
        return false;
    }
}
