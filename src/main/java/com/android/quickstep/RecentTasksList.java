/*
 * Hands out recent-task lists tagged with mChangeId, a counter that starts at 1 and rises each
 * time the loaded tasks are invalidated. getTasks answers from the main-thread result when that
 * result is still valid for the current id and mode. Otherwise it loads on the recent-tasks
 * executor, reusing the background result when that still fits. Each new result is stored on the
 * main thread, filtered, passed to the hook and then copied for the caller, so callers never hold
 * the cached list itself. Running tasks are tracked apart from the loaded results, from appear and
 * vanish events.
 */
package com.android.quickstep;

import android.app.ActivityManager;

import androidx.annotation.Nullable;

import com.android.quickstep.util.GroupTask;
import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.system.KeyguardManagerCompat;
import com.oplus.basecommon.thread.LooperExecutor;
import com.oplus.basecommon.thread.OplusExecutors;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

/**
 * Loads the recent tasks in the background and keeps the last result until the recent tasks
 * change.
 */
public abstract class RecentTasksList {

    /**
     * Background loads always ask for every task; getTaskKeys trims to its count only after
     * loading.
     */
    private static final int LOAD_ALL = Integer.MAX_VALUE;

    protected final LooperExecutor mMainThreadExecutor;
    protected final KeyguardManagerCompat mKeyguardManager;
    protected final SystemUiProxy mSysUiProxy;

    private int mChangeId;
    /**
     * Written on the recent-tasks executor and cleared by invalidateLoadedTasks; mResultsUi is the
     * result the main thread reads.
     */
    private TaskLoadResult mResultsBg = null;
    private TaskLoadResult mResultsUi = null;
    private final ArrayList<ActivityManager.RunningTaskInfo> mRunningTasks = new ArrayList<>();

    public RecentTasksList(LooperExecutor mainThreadExecutor,
            KeyguardManagerCompat keyguardManager, SystemUiProxy sysUiProxy) {
        mMainThreadExecutor = mainThreadExecutor;
        mKeyguardManager = keyguardManager;
        mSysUiProxy = sysUiProxy;
        mChangeId = 1;
    }

    /** Loads the keys of the most recent tasks (at most numTasks) for the callback. */
    public int getTaskKeys(int numTasks, Consumer<ArrayList<GroupTask>> callback) {
        return getTasks(true, tasks -> {
            ArrayList<GroupTask> recent = new ArrayList<>();
            // The most recent entry is last, as isFirstTask also assumes, so this copies the last
            // numTasks entries. With 5 tasks and numTasks 3 it copies indices 2, 3 and 4, and a
            // count at or above the size copies all of them.
            for (int i = Math.max(0, tasks.size() - numTasks); i < tasks.size(); i++) {
                recent.add(tasks.get(i));
            }
            callback.accept(recent);
        }, 0);
    }

    /** Loads the recent tasks (keys only, or in full) and hands a copy to the callback. */
    public int getTasks(boolean loadKeysOnly, @Nullable Consumer<ArrayList<GroupTask>> callback,
            int filter) {
        // Captured now, so the request and its result carry the id that was current when the
        // request began.
        final int requestLoadId = mChangeId;
        if (mResultsUi != null && mResultsUi.isValidForRequest(requestLoadId, loadKeysOnly)) {
            ArrayList<GroupTask> result = copyOf(mResultsUi);
            if (callback != null) {
                // The callback is posted even on a hit, so it never runs inside getTasks itself,
                // and it gets the copy made here.
                mMainThreadExecutor.post(() -> callback.accept(result));
            }
            return requestLoadId;
        }
        OplusExecutors.INSTANCE.getRECENT_TASKS_EXECUTOR().execute(() -> {
            if (mResultsBg == null || !mResultsBg.isValidForRequest(requestLoadId, loadKeysOnly)) {
                // An earlier request may have filled mResultsBg already; only a result that does
                // not fit this id and mode is loaded again.
                mResultsBg = loadTasksInBackground(LOAD_ALL, requestLoadId, loadKeysOnly);
            }
            TaskLoadResult loadResult = mResultsBg;
            mMainThreadExecutor.execute(() -> {
                // Stored as loaded. Later requests pass the then-current mChangeId to
                // isValidForRequest, which decides whether this result is reused.
                mResultsUi = loadResult;
                // Filtering runs before the hook and the callback, so both see the list after
                // panoramic tasks have been handled.
                filterPanoramaTasks(loadResult);
                onloadTasksInBackgroundFinish(loadResult);
                if (callback != null) {
                    callback.accept(copyOf(loadResult));
                }
            });
        });
        return requestLoadId;
    }

    /** Whether the last result is still the current recent-task list. */
    public boolean isTaskListValid(int changeId) {
        // A caller keeps the id returned by getTasks and compares it here; any invalidation since
        // then makes the answer false.
        return mChangeId == changeId;
    }

    /** Forgets the loaded tasks so the next request loads again. */
    public void invalidateLoadedTasks() {
        mResultsUi = null;
        mResultsBg = null;
        // Bumping the id makes every earlier request id fail isTaskListValid.
        mChangeId++;
    }

    public void onRecentTasksChanged() {
        invalidateLoadedTasks();
    }

    public void onRunningTaskAppeared(ActivityManager.RunningTaskInfo taskInfo) {
        // Duplicates by task id are ignored, so the first info for a task is the one kept.
        for (ActivityManager.RunningTaskInfo existing : mRunningTasks) {
            if (existing.taskId == taskInfo.taskId) return;
        }
        mRunningTasks.add(taskInfo);
    }

    public void onRunningTaskVanished(ActivityManager.RunningTaskInfo taskInfo) {
        // Removes every entry with that id; an id that is not in the list changes nothing.
        mRunningTasks.removeIf(t -> t.taskId == taskInfo.taskId);
    }

    public List<ActivityManager.RunningTaskInfo> getRunningTasks() {
        // The live list is returned, so callers see later appear and vanish events.
        return mRunningTasks;
    }

    /** The ids of every task of the last result. */
    public List<Integer> getAllTaskIds() {
        if (mResultsUi == null) {
            return Collections.emptyList();
        }
        ArrayList<Integer> ids = new ArrayList<>();
        for (GroupTask task : mResultsUi) {
            // A split entry adds two ids: entries [A] and [B + C] give [A, B, C].
            ids.add(task.task1.key.id);
            if (task.task2 != null) ids.add(task.task2.key.id);
        }
        return ids;
    }

    /** Whether the task is in the most recent entry of the last result (the first card). */
    public boolean isFirstTask(int taskId) {
        if (mResultsUi == null || mResultsUi.isEmpty()) {
            return false;
        }
        // The last entry is the most recent and so the first card; an empty or missing result
        // gives false.
        GroupTask first = mResultsUi.get(mResultsUi.size() - 1);
        return first.task1.key.id == taskId
                || (first.task2 != null && first.task2.key.id == taskId);
    }

    /** The keys of the tasks of the last result. */
    public List<Task.TaskKey> getTaskKeys() {
        ArrayList<Task.TaskKey> keys = new ArrayList<>();
        if (mResultsUi != null) {
            for (GroupTask task : mResultsUi) {
                keys.add(task.task1.key);
                if (task.task2 != null) keys.add(task.task2.key);
            }
        }
        return keys;
    }

    /** Loads the tasks from system UI; runs in the background. */
    protected abstract TaskLoadResult loadTasksInBackground(int numTasks, int requestId,
            boolean loadKeysOnly);

    /** Called on the main thread with each new result. */
    protected void onloadTasksInBackgroundFinish(@Nullable ArrayList<GroupTask> tasks) { }

    /** Moves the panoramic tasks of the result to their own list. */
    protected void filterPanoramaTasks(ArrayList<GroupTask> taskList) { }

    /** The panoramic tasks of the last result. */
    public List<GroupTask> getPanoramaTasksList() {
        return Collections.emptyList();
    }

    /** A copy of the list the caller may change. */
    protected ArrayList<GroupTask> copyOf(@Nullable ArrayList<GroupTask> tasks) {
        ArrayList<GroupTask> copy = new ArrayList<>();
        if (tasks != null) {
            for (GroupTask task : tasks) {
                // Each entry is replaced by task.copy(), so adding to or removing from the
                // returned list leaves the cached result as it was.
                copy.add(task.copy());
            }
        }
        return copy;
    }

    public void dump(String prefix, @Nullable PrintWriter writer) {
        if (writer == null) return;
        writer.println(prefix + "RecentTasksList:");
        writer.println(prefix + "  mChangeId=" + mChangeId);
        writer.println(prefix + "  mResultsUi=" + (mResultsUi == null ? "null"
                : mResultsUi.customToString()));
    }
}
