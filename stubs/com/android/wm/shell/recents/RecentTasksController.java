// Stand-in for the window manager shell's recent tasks controller, which system UI serves to the
// launcher: the device's recent tasks. No system task service runs here, so the host (a device's
// system; here the start command or a test) hands it the tasks. A start from recents brings a
// task to the front, a removal drops it and tells the task stack listeners.
package com.android.wm.shell.recents;

import android.app.ActivityManager;

import com.android.systemui.shared.system.TaskStackChangeListeners;
import com.android.wm.shell.shared.GroupedTaskInfo;

import java.util.ArrayList;

/**
 * Held here in one static instance; in the shell, this controller is built and injected through
 * its dependency graph, not fetched from a static getter.
 */
public class RecentTasksController {
    private static final RecentTasksController sInstance = new RecentTasksController();

    /** The tasks, the most recent first. */
    private final ArrayList<ActivityManager.RecentTaskInfo> mTasks = new ArrayList<>();

    public static RecentTasksController getInstance() {
        return sInstance;
    }

    /** A task the host started: it becomes the most recent one. */
    public synchronized void addTask(ActivityManager.RecentTaskInfo task) {
        mTasks.add(0, task);
    }

    /** Up to maxNum recent tasks of the user, the most recent first, each on its own. */
    public synchronized ArrayList<GroupedTaskInfo> getRecentTasks(int maxNum, int userId) {
        ArrayList<GroupedTaskInfo> result = new ArrayList<>();
        for (ActivityManager.RecentTaskInfo task : mTasks) {
            if (result.size() < maxNum && task.userId == userId) {
                result.add(GroupedTaskInfo.forSingleTask(task));
            }
        }
        return result;
    }

    /** Brings the task to the front; false when there is no such task. */
    public synchronized boolean startTask(int taskId) {
        ActivityManager.RecentTaskInfo task = find(taskId);
        if (task == null) {
            return false;
        }
        mTasks.remove(task);
        mTasks.add(0, task);
        task.isRunning = true;
        return true;
    }

    /** Removes the task; false when there is no such task. */
    public boolean removeTask(int taskId) {
        synchronized (this) {
            if (!mTasks.remove(find(taskId))) {
                return false;
            }
        }
        TaskStackChangeListeners.getInstance().onTaskRemoved(taskId);
        return true;
    }

    private ActivityManager.RecentTaskInfo find(int taskId) {
        for (ActivityManager.RecentTaskInfo task : mTasks) {
            if (task.taskId == taskId) {
                return task;
            }
        }
        return null;
    }
}
