/*
 * Listens to task stack events and keeps at most five recently moved-to-front tasks in a
 * concurrent deque, newest first. It also records the task id and position of the main and side
 * split stages. An ext object, made through ExtLoader with this tracker as its base, sees each
 * event first. The ext can swallow a move-to-front, and a cached top task from the ext wins over
 * one built from the deque. CachedTaskInfo copies the deque, so callers read a fixed list while
 * later events keep changing the live one.
 */
package com.android.quickstep;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.WindowConfiguration;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.launcher3.util.MainThreadInitializedObject;
import com.android.launcher3.util.SplitConfigurationOptions;
import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.system.TaskStackChangeListener;
import com.android.systemui.shared.system.TaskStackChangeListeners;
import com.oplus.ext.core.ExtLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedDeque;

/**
 * Keeps the recently moved-to-front tasks, newest first, and answers which task is on top.
 */
public class TopTaskTracker implements TaskStackChangeListener, ITopTaskTrackerWrapper {

    public static final MainThreadInitializedObject<TopTaskTracker> INSTANCE =
            new MainThreadInitializedObject<>(TopTaskTracker::new);

    /** How many tasks the ordered list keeps. */
    public static final int HISTORY_SIZE = 5;

    private final ConcurrentLinkedDeque<RunningTaskInfo> mOrderedTaskList =
            new ConcurrentLinkedDeque<>();
    private final SplitConfigurationOptions.StagedSplitTaskPosition mMainStagePosition =
            new SplitConfigurationOptions.StagedSplitTaskPosition();
    private final SplitConfigurationOptions.StagedSplitTaskPosition mSideStagePosition =
            new SplitConfigurationOptions.StagedSplitTaskPosition();
    private final ITopTaskTrackerExt mExt;

    private TopTaskTracker(Context context) {
        // -1 marks an empty stage. getRunningSplitTaskIds returns nothing until both stages hold a
        // task.
        mMainStagePosition.taskId = -1;
        mSideStagePosition.taskId = -1;
        // The ext is made before the tracker registers as a listener, so no callback can reach the
        // ext field before it is set.
        mExt = ExtLoader.type(ITopTaskTrackerExt.class).base(this).create();
        TaskStackChangeListeners.getInstance().registerTaskStackListener(this);
    }

    public ITopTaskTrackerExt getExt() {
        return mExt;
    }

    public ITopTaskTrackerWrapper getWrapper() {
        return this;
    }

    @Override
    public void onTaskRemoved(int taskId) {
        // Drops every entry with that id. The ext hears of the removal even when the id was not in
        // the list.
        mOrderedTaskList.removeIf(t -> t.taskId == taskId);
        mExt.onTaskRemoved(taskId);
    }

    @Override
    public void onTaskMovedToFront(RunningTaskInfo taskInfo) {
        // A true result means the ext handled the event, and the deque is left unchanged.
        if (mExt.onTaskMovedToFront(taskInfo)) {
            return;
        }
        // Removing the old entry first keeps each task id at most once. Moving task 7 to the front
        // twice leaves a single entry for 7, at the head.
        mOrderedTaskList.removeIf(t -> t.taskId == taskInfo.taskId);
        mOrderedTaskList.addFirst(taskInfo);
        // Trims from the tail, which holds the oldest entries. With five tasks kept, a sixth
        // distinct task makes the size 6, and the oldest is dropped.
        while (mOrderedTaskList.size() > HISTORY_SIZE) {
            mOrderedTaskList.removeLast();
        }
    }

    @Override
    public void onTaskStackChanged() {
        mExt.onTaskStackChangedBackground();
    }

    /** Records which task sits in the main or the side stage of split screen. */
    public void onStagePositionChanged(boolean isMain, int taskId, int stagePosition) {
        // Updates the shared position object in place. getStagePosition hands out these same
        // objects, so its callers see the change.
        SplitConfigurationOptions.StagedSplitTaskPosition position =
                isMain ? mMainStagePosition : mSideStagePosition;
        position.taskId = taskId;
        position.stagePosition = stagePosition;
        mExt.notifyTaskStageChanged(taskId);
    }

    /** The two task ids of the split screen on top, or an empty array when none is. */
    public int[] getRunningSplitTaskIds() {
        // Both stages must hold a task. If either is -1 the result is an empty array, never a half
        // pair.
        if (mMainStagePosition.taskId == -1 || mSideStagePosition.taskId == -1) {
            return new int[0];
        }
        int[] out = new int[2];
        // Index 0 is the top-or-left task. For example, main task 12 not at top/left with side
        // task 30 gives {30, 12}.
        if (mMainStagePosition.stagePosition
                == SplitConfigurationOptions.STAGE_POSITION_TOP_OR_LEFT) {
            out[0] = mMainStagePosition.taskId;
            out[1] = mSideStagePosition.taskId;
        } else {
            out[1] = mMainStagePosition.taskId;
            out[0] = mSideStagePosition.taskId;
        }
        return out;
    }

    /** The top task as the ext computes it. */
    public CachedTaskInfo getCachedTopTask(boolean filterOnlyVisibleRecents) {
        // When the ext returns null, the fallback copies the deque and takes its head as the top
        // task. The copy keeps later events from changing the list the caller holds.
        CachedTaskInfo info = mExt.getCachedTopTask(filterOnlyVisibleRecents);
        if (info == null) {
            info = new CachedTaskInfo(new ArrayList<>(mOrderedTaskList));
            info.topTask = mOrderedTaskList.peekFirst();
        }
        return info;
    }

    @Override
    public SplitConfigurationOptions.StagedSplitTaskPosition getStagePosition(boolean isMain) {
        return isMain ? mMainStagePosition : mSideStagePosition;
    }

    @Override
    public void setCachedTaskInfoTopTask(CachedTaskInfo cachedTaskInfo,
            RunningTaskInfo topTask) {
        // A null snapshot is ignored.
        if (cachedTaskInfo != null) {
            cachedTaskInfo.topTask = topTask;
        }
    }

    @Override
    public ConcurrentLinkedDeque<RunningTaskInfo> getOrderedTaskList() {
        // Returns the live deque, not a copy. Changes made through it change the tracker's
        // history.
        return mOrderedTaskList;
    }

    /**
     * A snapshot of the ordered task list with the task taken to be on top.
     */
    public static class CachedTaskInfo {

        @Nullable
        public RunningTaskInfo topTask;
        public final List<RunningTaskInfo> mAllCachedTasks;

        public CachedTaskInfo(@Nullable List<RunningTaskInfo> allCachedTasks) {
            // A null input becomes an empty list, so the field is never null.
            mAllCachedTasks = allCachedTasks != null ? allCachedTasks : Collections.emptyList();
            // The first element is the newest when the list was copied from the tracker's deque.
            topTask = mAllCachedTasks.isEmpty() ? null : mAllCachedTasks.get(0);
        }

        public List<RunningTaskInfo> getAllCachedTasks() {
            return mAllCachedTasks;
        }

        @Nullable
        public RunningTaskInfo getTopTask() {
            return topTask;
        }

        public int getTaskId() {
            // -1 when there is no top task.
            return topTask == null ? -1 : topTask.taskId;
        }

        /** The activity on top of the top task, or null without one. */
        @Nullable
        public android.content.ComponentName getTopTaskActivity() {
            return topTask == null ? null : topTask.topActivity;
        }

        /** Whether the top task is the assistant, which gestures leave alone. */
        public boolean isExcludedAssistant() {
            // True only for an assistant activity type whose base intent also carries
            // FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS. An assistant task without that flag is not
            // excluded.
            return topTask != null
                    && topTask.configuration.windowConfiguration.getActivityType()
                            == WindowConfiguration.ACTIVITY_TYPE_ASSISTANT
                    && (topTask.baseIntent.getFlags()
                            & Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS) != 0;
        }

        /** The tasks shown as placeholders while the gesture runs: the top task only. */
        public Task[] getPlaceholderTasks() {
            if (topTask == null) {
                return new Task[0];
            }
            // One placeholder, built from the top task's key, description and top activity.
            return new Task[] {new Task(new Task.TaskKey(topTask), 0, 0, true, false,
                    topTask.taskDescription, topTask.topActivity)};
        }

        /** Placeholders for the cached tasks of [taskIds] (a split pair), in that order. */
        public Task[] getPlaceholderTasks(int[] taskIds) {
            List<Task> tasks = new java.util.ArrayList<>();
            // The output follows the order of taskIds, not the cache. An id missing from the cache
            // is skipped, so {3, 9} with only 9 cached gives one task.
            for (int taskId : taskIds) {
                for (RunningTaskInfo info : mAllCachedTasks) {
                    if (info.taskId == taskId) {
                        tasks.add(new Task(new Task.TaskKey(info), 0, 0, true, false,
                                info.taskDescription, info.topActivity));
                        // Only the first cached match for each id is used.
                        break;
                    }
                }
            }
            return tasks.toArray(new Task[0]);
        }

        @NonNull
        @Override
        public String toString() {
            return "CachedTaskInfo{topTaskId=" + getTaskId() + ", tasks=" + mAllCachedTasks.size()
                    + "}";
        }
    }
}
