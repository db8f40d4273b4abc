/*
 * Base of the recent-task thumbnail cache. Subclasses load thumbnails, while this class keeps up
 * to 30 of them in a task-key LRU and tracks whether high-resolution loading is allowed. Snapshots
 * pushed in by updateTaskSnapShot replace only entries already cached.
 */
package com.android.quickstep;

import android.content.Context;

import androidx.annotation.Nullable;

import com.android.quickstep.util.CancellableTask;
import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.recents.model.ThumbnailData;

import java.util.concurrent.Executor;
import java.util.function.Consumer;

/**
 * Loads and keeps the thumbnails of recent tasks.
 */
public abstract class TaskThumbnailCache {

    private static final int CACHE_SIZE = 30;

    protected final Context mContext;
    protected final Executor mBgExecutor;
    /**
     * Keyed by task, so a thumbnail whose task key changed is dropped on lookup.
     */
    protected final TaskKeyLruCache<ThumbnailData> mCache = new TaskKeyLruCache<>(CACHE_SIZE);
    protected final HighResLoadingState mHighResLoadingState = new HighResLoadingState();

    public TaskThumbnailCache(Context context, Executor bgExecutor) {
        mContext = context;
        mBgExecutor = bgExecutor;
    }

    /** How many thumbnails the cache keeps. */
    public int getCacheSize() {
        return CACHE_SIZE;
    }

    public HighResLoadingState getHighResLoadingState() {
        return mHighResLoadingState;
    }

    /** Loads the thumbnail of the task in the background, then calls back on the main thread. */
    @Nullable
    public abstract CancellableTask<?> updateThumbnailInBackground(Task task,
            @Nullable Consumer<ThumbnailData> callback);

    /** Makes sure the cache holds a thumbnail for the task. */
    public abstract void updateThumbnailInCache(Task task);

    /** Replaces the cached thumbnail of the task, if one is cached. */
    public void updateTaskSnapShot(int taskId, ThumbnailData thumbnail) {
        // A task that is not cached gets no entry from this call.
        mCache.updateIfAlreadyInCache(taskId, thumbnail);
    }

    public void remove(Task.TaskKey key) {
        mCache.remove(key);
    }

    public void clear() {
        mCache.evictAll();
    }

    /**
     * Whether thumbnails are loaded in high resolution: only while overview is visible and the
     * user is not flinging through it.
     */
    public static class HighResLoadingState {
        private boolean mVisible;
        private boolean mFlingingFast;
        private boolean mIsEnabled;

        public boolean isEnabled() {
            return mIsEnabled;
        }

        public void setVisible(boolean visible) {
            mVisible = visible;
            updateState();
        }

        public void setFlingingFast(boolean flingingFast) {
            mFlingingFast = flingingFast;
            updateState();
        }

        private void updateState() {
            // Example: visible and not flinging enables it; visible but flinging fast, or not
            // visible, disables it.
            mIsEnabled = mVisible && !mFlingingFast;
        }
    }
}
