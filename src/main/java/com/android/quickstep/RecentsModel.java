/*
 * A singleton that registers itself for task stack changes and serves the recent tasks. getTasks
 * and getTasksForTaskbar load from two separate lists, mTaskList and mTaskListTaskBar. Only the
 * first one reports to the GetTaskDataListener, and only the first one is invalidated when a task
 * is removed. The icon and thumbnail caches are handed out so views can load task images.
 */
package com.android.quickstep;

import android.content.Context;

import androidx.annotation.Nullable;

import com.android.launcher3.util.MainThreadInitializedObject;
import com.android.quickstep.util.GroupTask;
import com.android.systemui.shared.system.TaskStackChangeListeners;

import java.util.List;
import java.util.function.Consumer;

/**
 * The recent tasks and their icon and thumbnail caches, shared by overview and the taskbar.
 */
public class RecentsModel extends OplusBaseRecentsModel {

    public static final MainThreadInitializedObject<RecentsModel> INSTANCE =
            new MainThreadInitializedObject<>(RecentsModel::new);

    private final Context mContext;
    @Nullable
    private GetTaskDataListener mGetTaskDataListener;

    private RecentsModel(Context context) {
        super(context);
        mContext = context;
        // Registering itself here is what makes its onTaskRemoved override receive task stack
        // events.
        TaskStackChangeListeners.getInstance().registerTaskStackListener(this);
    }

    public OplusTaskIconCacheImpl getIconCache() {
        return mIconCache;
    }

    /**
     * The launcher's dark icon style changed: the cached task icons are dropped, so that they
     * load again in the new style.
     */
    public void setDarkModeAndDarkChanged(boolean darkChanged) {
        // A false argument leaves the cache untouched, so calls without a change cost nothing
        // here.
        if (darkChanged) {
            mIconCache.clearCache();
        }
    }

    public OplusTaskThumbnailCacheImpl getThumbnailCache() {
        return mThumbnailCache;
    }

    /**
     * Loads the recent tasks and hands them to the callback on the main thread; returns the id
     * of the request.
     */
    public int getTasks(@Nullable Consumer<List<GroupTask>> callback, int filter) {
        return mTaskList.getTasks(false, tasks -> {
            // The listener hears of every load before the callback does, including loads where
            // callback is null.
            if (mGetTaskDataListener != null) {
                mGetTaskDataListener.onGetTaskDataCalled(tasks);
            }
            if (callback != null) {
                callback.accept(tasks);
            }
        }, filter);
    }

    /** Loads the recent tasks with no filter (0), as getTasks(callback, 0). */
    public int getTasks(@Nullable Consumer<List<GroupTask>> callback) {
        // The filter value 0 is also what the taskbar load uses.
        return getTasks(callback, 0);
    }

    /** Loads the recent tasks for the taskbar, from its own list. */
    public int getTasksForTaskbar(@Nullable Consumer<List<GroupTask>> callback) {
        return mTaskListTaskBar.getTasks(false, tasks -> {
            if (callback != null) {
                callback.accept(tasks);
            }
        }, 0);
    }

    /** Whether the list loaded by the request is still current. */
    public boolean isTaskListValid(int changeId) {
        // changeId is the value getTasks returned, and this asks whether that list has been
        // invalidated since.
        return mTaskList.isTaskListValid(changeId);
    }

    public void setGetTaskDataListener(@Nullable GetTaskDataListener listener) {
        mGetTaskDataListener = listener;
    }

    @Override
    public void onTaskRemoved(int taskId) {
        // Only the overview list is invalidated; the taskbar list stays as it was loaded.
        mTaskList.invalidateLoadedTasks();
    }

    /** Told each time the recent tasks are handed out. */
    public interface GetTaskDataListener {
        void onGetTaskDataCalled(@Nullable List<GroupTask> tasks);
    }
}
