/*
 * Records which recent tasks a "clean all" removed, so callers can ask about a task id for five
 * seconds afterwards. onCleanAllTask takes a snapshot of the recents model's last loaded group
 * tasks. It passes each task1 and task2 through exclusion filters and marks the survivors true in
 * a sparse map. isCleanedTask reads that map only inside the time window, and it always answers
 * false for the id set through setRunningTaskId. clearTaskRecorder unmarks a single id, and
 * clearCleanTaskRecord empties the whole map.
 */
package com.oplus.quickstep.memory;

import android.app.AppGlobals;
import android.content.Context;
import android.os.SystemClock;
import android.util.SparseBooleanArray;

import com.android.common.config.ConfigLogger;
import com.android.launcher3.capsule.CapsuleManager;
import com.android.quickstep.RecentsModel;
import com.android.quickstep.util.GroupTask;
import com.android.systemui.shared.recents.model.Task;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.quickstep.applock.OplusLockManager;
import com.oplus.quickstep.multiwindow.FlexibleWindowReflectManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CleanedTaskRecorder {
    private static final String TAG = "CleanedTaskRecorder";
    /**
     * Task id to cleaned flag; ids that are absent read as false.
     */
    private final SparseBooleanArray mCleanedTaskids = new SparseBooleanArray();
    private final Context mContext = AppGlobals.getInitialApplication();
    private long mLastCleanAllTime;
    /**
     * Holds -1 until setRunningTaskId is called; isCleanedTask never reports this id as cleaned.
     */
    private int mRunningTaskId = -1;
    private static final long REMOVETASK_DELAY_TORLERANCE = 5000;

    // Returns true when candidate must not be recorded as cleaned.
    private boolean filterTask(Task listedTask, final OplusLockManager oplusLockManager, Task candidate) {
        if (candidate != null) {
            Task.TaskKey taskKey = candidate.key;
            if (taskKey == null) {
                return true;
            }
            // A candidate is excluded for its own state (no key, windowing mode 100, pinned in the
            // capsule, minimized, or its app locked), whatever listedTask is.
            if (taskKey.windowingMode == 100) {
                return true;
            }
            if (CapsuleManager.INSTANCE.isTaskPinInCapsule(candidate.getId())) {
                return true;
            }
            if (FlexibleWindowReflectManager.isTaskInMinimize(candidate.key.id)
                    || oplusLockManager.isAppLocking(candidate.key.getPackageName(), Integer.valueOf(candidate.key.userId))) {
                return true;
            }
            // With a listed task, a candidate is also excluded when it is that same task or comes
            // from the same package.
            if (listedTask != null && candidate.key.id == listedTask.key.id) {
                return true;
            }
            if (listedTask != null && candidate.key.getPackageName().equals(listedTask.key.getPackageName())) {
                return true;
            }
            return false;
        }
        // A null candidate, such as a GroupTask with no second task, is never recorded.
        return true;
    }

    // Returns true when any listed task excludes candidateTask from being recorded as cleaned.
    private boolean filterTaskByList(List<Task> listedTasks, final OplusLockManager oplusLockManager, Task candidateTask) {
        for (Task task : listedTasks) {
            if (filterTask(task, oplusLockManager, candidateTask)) {
                return true;
            }
        }
        return false;
    }

    public void clearCleanTaskRecord() {
        this.mCleanedTaskids.clear();
    }

    public void clearTaskRecorder(int taskIds) {
        // Stores false instead of deleting the entry, so later lookups return false just as they
        // would for an absent id.
        this.mCleanedTaskids.put(taskIds, false);
    }

    public boolean isCleanedTask(int checkedId) {
        if (isNeedCheck() && this.mRunningTaskId != checkedId) {
            // Example: clean-all at elapsed 1000 ms; a query at 4000 ms gives a difference of 3000
            // < 5000 and reads the map, while at 6000 ms the difference is 5000, which is not <
            // 5000, so the answer is false.
            return this.mCleanedTaskids.get(checkedId);
        }
        return false;
    }

    public boolean isNeedCheck() {
        boolean needCheck = false;
        if (SystemClock.elapsedRealtime() - this.mLastCleanAllTime < REMOVETASK_DELAY_TORLERANCE) {
            needCheck = true;
        }
        return needCheck;
    }

    public void onCleanAllTask(final List<Task> list) {
        // The window starts even when nothing ends up recorded; queries inside it then read an
        // empty map and return false.
        this.mLastCleanAllTime = SystemClock.elapsedRealtime();
        final OplusLockManager oplusLockManager = OplusLockManager.getInstance();
        // Clearing here makes each clean-all replace earlier marks instead of adding to them.
        this.mCleanedTaskids.clear();
        CopyOnWriteArrayList<GroupTask> lastLoadedTask = RecentsModel.INSTANCE.get(this.mContext).getLastLoadedTask();
        ArrayList<GroupTask> loadedTasks = new ArrayList<>();
        // Iterates over a copy of the model's current contents, so the loop does not see later
        // reloads.
        loadedTasks.addAll(lastLoadedTask);
        if (loadedTasks.size() > 0) {
            if (list != null && !list.isEmpty()) {
                // Every recent task is tested against all listed tasks, and is recorded only when
                // none of them excludes it.
                for (GroupTask groupTask : loadedTasks) {
                    if (!filterTaskByList(list, oplusLockManager, groupTask.task1)) {
                        this.mCleanedTaskids.put(groupTask.task1.key.id, true);
                    }
                    if (!filterTaskByList(list, oplusLockManager, groupTask.task2)) {
                        this.mCleanedTaskids.put(groupTask.task2.key.id, true);
                    }
                }
            } else {
                // Without a list, only the candidate's own exclusions apply, because a null
                // listedTask skips the id and package checks.
                for (GroupTask groupTask : loadedTasks) {
                    if (!filterTask(null, oplusLockManager, groupTask.task1)) {
                        this.mCleanedTaskids.put(groupTask.task1.key.id, true);
                    }
                    if (!filterTask(null, oplusLockManager, groupTask.task2)) {
                        this.mCleanedTaskids.put(groupTask.task2.key.id, true);
                    }
                }
            }
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "onCleanAllTask: mCleanedTaskIds = " + this.mCleanedTaskids);
                return;
            }
            return;
        }
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "onCleanAllTask: mCleanedTaskIds empty.");
        }
    }

    public void setRunningTaskId(int runningTaskId) {
        ConfigLogger.logValue("setRunningTaskId: ", runningTaskId, "", TAG);
        // Only affects isCleanedTask; the recorded map itself is not changed.
        this.mRunningTaskId = runningTaskId;
    }
}
