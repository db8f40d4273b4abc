/*
 * Hands out one shared key-value store per storage name, cached for the whole process in a static
 * map, and forwards every operation unchanged to a KvStoreImpl built when that name is first
 * requested. get checks the map without locking and takes the lock only on a miss, re-checking
 * inside it so that racing callers all receive the same instance. A null name and the empty string
 * share one entry.
 */
package com.oplus.drs.common.store;

import android.content.Context;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class KvStore implements IKvStore {
    private final IKvStore impl;
    /**
     * Keys are the normalised storage names; nothing is ever removed, so each store lives as long
     * as the process.
     */
    private static final ConcurrentHashMap<String, KvStore> STORES = new ConcurrentHashMap<>();

    public static KvStore get(Context context, String storageName) {
        // ConcurrentHashMap rejects null keys, so null is folded into "" here; getDefault depends
        // on this.
        String name = storageName == null ? "" : storageName;
        KvStore cached = STORES.get(name);
        if (cached != null) return cached;
        synchronized (STORES) {
            // A second lookup under the lock catches an instance another thread created after the
            // unlocked check missed.
            cached = STORES.get(name);
            if (cached != null) return cached;
            // The context only matters for the call that creates the store; later calls with any
            // context get the cached one.
            KvStore created = new KvStore(context, name);
            STORES.put(name, created);
            return created;
        }
    }

    public static KvStore getDefault(Context context) {
        // Lands on the "" entry, which KvStoreImpl opens as its default preferences file.
        return get(context, null);
    }

    private KvStore(Context context, String storageName) {
        this.impl = new KvStoreImpl(context, storageName);
    }

    @Override
    public void reload() { impl.reload(); }

    @Override
    public void putString(String key, String value) { impl.putString(key, value); }

    @Override
    public String getString(String key, String defaultValue) { return impl.getString(key, defaultValue); }

    @Override
    public void putBoolean(String key, boolean value) { impl.putBoolean(key, value); }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) { return impl.getBoolean(key, defaultValue); }

    @Override
    public void putInt(String key, int value) { impl.putInt(key, value); }

    @Override
    public int getInt(String key, int defaultValue) { return impl.getInt(key, defaultValue); }

    @Override
    public void putStringSet(String key, Set<String> values) { impl.putStringSet(key, values); }

    @Override
    public Set<String> getStringSet(String key, Set<String> defaultValues) { return impl.getStringSet(key, defaultValues); }

    @Override
    public boolean contains(String key) { return impl.contains(key); }

    @Override
    public void remove(String key) { impl.remove(key); }

    @Override
    public void clear() { impl.clear(); }

    @Override
    public String[] keys() { return impl.keys(); }

    @Override
    public void putLong(String key, long value) { impl.putLong(key, value); }

    @Override
    public long getLong(String key, long defaultValue) { return impl.getLong(key, defaultValue); }

    @Override
    public void putFloat(String key, float value) { impl.putFloat(key, value); }

    @Override
    public float getFloat(String key, float defaultValue) { return impl.getFloat(key, defaultValue); }
}
