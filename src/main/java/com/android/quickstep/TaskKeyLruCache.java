/*
 * Wraps an LruCache keyed by task id and stores the full TaskKey beside each value. A lookup
 * compares the stored key with the caller's, so a task whose key changed misses and its entry is
 * dropped. Every method is synchronized on the instance, so several threads can share one cache.
 */
package com.android.quickstep;

import android.util.LruCache;

import androidx.annotation.Nullable;

import com.android.systemui.shared.recents.model.Task;

import java.util.function.Predicate;

/**
 * A cache by task of whatever was loaded for it; an entry is dropped once the task was changed
 * since (its key no longer equals the one stored).
 */
public class TaskKeyLruCache<V> {

    private final LruCache<Integer, Entry<V>> mMap;

    public TaskKeyLruCache(int maxSize) {
        mMap = new LruCache<>(maxSize);
    }

    /** The cached value, or null when none is cached or the task changed since. */
    @Nullable
    public synchronized V getAndInvalidateIfModified(Task.TaskKey key) {
        Entry<V> entry = mMap.get(key.id);
        if (entry != null && entry.mKey.equals(key)) {
            return entry.mValue;
        }
        // Reached on a miss as well as on a changed key; for example, the same id with a different
        // key removes the old entry.
        remove(key);
        return null;
    }

    public synchronized void put(Task.TaskKey key, V value) {
        // A null key or value is ignored without error.
        if (key == null || value == null) {
            return;
        }
        mMap.put(key.id, new Entry<>(key, value));
    }

    public synchronized void remove(Task.TaskKey key) {
        mMap.remove(key.id);
    }

    /** Drops every entry whose key matches. */
    public synchronized void removeAll(Predicate<Task.TaskKey> keyCheck) {
        // Iterates a snapshot copy, so removing entries from the live map does not disturb the
        // loop.
        for (Entry<V> entry : mMap.snapshot().values()) {
            if (keyCheck.test(entry.mKey)) {
                mMap.remove(entry.mKey.id);
            }
        }
    }

    public synchronized void evictAll() {
        mMap.evictAll();
    }

    /** Replaces the value of the task if one is cached. */
    public synchronized void updateIfAlreadyInCache(int taskId, V data) {
        Entry<V> entry = mMap.get(taskId);
        if (entry != null) {
            // The stored key stays the same, so a later lookup with a changed key still misses.
            entry.mValue = data;
        }
    }

    private static final class Entry<V> {
        final Task.TaskKey mKey;
        V mValue;

        Entry(Task.TaskKey key, V value) {
            mKey = key;
            mValue = value;
        }
    }
}
