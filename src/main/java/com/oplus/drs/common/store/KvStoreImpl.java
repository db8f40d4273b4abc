/*
 * Implements the store on an Android SharedPreferences file opened once in the constructor. Each
 * write uses a fresh editor finished with apply, so it returns before the disk write completes;
 * reads go straight to the preferences. If opening fails, sp stays null: writes do nothing, reads
 * return the caller's default, contains returns false and keys returns an empty array. Any
 * Throwable from a single call is swallowed in the same way, so no method here throws.
 */
package com.oplus.drs.common.store;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.Set;

final class KvStoreImpl implements IKvStore {
    private static final String TAG = "KvStoreImpl";
    private static final String DEFAULT_SP_NAME = "drs_default_sp";

    /**
     * Null when opening failed; every method tests it before touching the preferences.
     */
    private final SharedPreferences sp;

    public KvStoreImpl(Context context, String storageName) {
        SharedPreferences s = null;
        try {
            // Both null and "" map to DEFAULT_SP_NAME, so the store that KvStore.getDefault
            // returns reads and writes that file.
            String name = (storageName == null || storageName.length() == 0) ? DEFAULT_SP_NAME : storageName;
            // MODE_PRIVATE keeps the file readable only by this app's own uid.
            s = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
        } catch (Throwable ignore) {
            // ignore, preferences stay unavailable and accessors return defaults
        }
        sp = s;
    }

    @Override
    public void reload() {
        // no-op for SharedPreferences
    }

    @Override
    public void putString(String key, String value) {
        if (sp == null) return;
        try { sp.edit().putString(key, value).apply(); } catch (Throwable ignore) {}
    }

    @Override
    public String getString(String key, String defaultValue) {
        if (sp == null) return defaultValue;
        // If the key holds another type, such as an int written by putInt, SharedPreferences
        // throws ClassCastException and the caller gets defaultValue instead.
        try { return sp.getString(key, defaultValue); } catch (Throwable ignore) { return defaultValue; }
    }

    @Override
    public void putBoolean(String key, boolean value) {
        if (sp == null) return;
        try { sp.edit().putBoolean(key, value).apply(); } catch (Throwable ignore) {}
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        if (sp == null) return defaultValue;
        try { return sp.getBoolean(key, defaultValue); } catch (Throwable ignore) { return defaultValue; }
    }

    @Override
    public void putInt(String key, int value) {
        if (sp == null) return;
        try { sp.edit().putInt(key, value).apply(); } catch (Throwable ignore) {}
    }

    @Override
    public int getInt(String key, int defaultValue) {
        if (sp == null) return defaultValue;
        try { return sp.getInt(key, defaultValue); } catch (Throwable ignore) { return defaultValue; }
    }

    @Override
    public void putStringSet(String key, Set<String> values) {
        if (sp == null) return;
        try {
            // apply is asynchronous, so a failure while writing to disk is not seen here.
            sp.edit().putStringSet(key, values).apply();
        } catch (Throwable ignore) {}
    }

    @Override
    public Set<String> getStringSet(String key, Set<String> defaultValues) {
        if (sp == null) return defaultValues;
        try { return sp.getStringSet(key, defaultValues); } catch (Throwable ignore) { return defaultValues; }
    }

    @Override
    public boolean contains(String key) {
        if (sp == null) return false;
        try { return sp.contains(key); } catch (Throwable ignore) { return false; }
    }

    @Override
    public void remove(String key) {
        if (sp == null) return;
        try { sp.edit().remove(key).apply(); } catch (Throwable ignore) {}
    }

    @Override
    public void clear() {
        if (sp == null) return;
        // Removes every key in this one file only; other storage names keep their data.
        try { sp.edit().clear().apply(); } catch (Throwable ignore) {}
    }

    @Override
    public String[] keys() {
        if (sp == null) return new String[0];
        try {
            // getAll gives a snapshot, so keys written after this call are not in the array, and
            // the order of names is not defined.
            Map<String, ?> all = sp.getAll();
            return all.keySet().toArray(new String[0]);
        } catch (Throwable ignore) {
            return new String[0];
        }
    }

    @Override
    public void putLong(String key, long value) {
        if (sp == null) return;
        try { sp.edit().putLong(key, value).apply(); } catch (Throwable ignore) {}
    }

    @Override
    public long getLong(String key, long defaultValue) {
        if (sp == null) return defaultValue;
        // As with getString, a value stored under another type, such as an int from putInt, is not
        // widened; the cast fails and defaultValue comes back.
        try { return sp.getLong(key, defaultValue); } catch (Throwable ignore) { return defaultValue; }
    }

    @Override
    public void putFloat(String key, float value) {
        if (sp == null) return;
        try { sp.edit().putFloat(key, value).apply(); } catch (Throwable ignore) {}
    }

    @Override
    public float getFloat(String key, float defaultValue) {
        if (sp == null) return defaultValue;
        try { return sp.getFloat(key, defaultValue); } catch (Throwable ignore) { return defaultValue; }
    }
}
