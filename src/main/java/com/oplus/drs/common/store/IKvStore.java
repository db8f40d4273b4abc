/*
 * The contract for a key-value store. Every typed getter takes a default value, and writes go
 * through one put method per type. There are also methods to remove keys, clear the store, list
 * its keys and reload it.
 */
package com.oplus.drs.common.store;

import java.util.Set;

/**
 * A named key-value store of the DRS SDK.
 */
public interface IKvStore {
    void reload();

    void putString(String key, String value);

    String getString(String key, String defaultValue);

    void putBoolean(String key, boolean value);

    boolean getBoolean(String key, boolean defaultValue);

    void putInt(String key, int value);

    int getInt(String key, int defaultValue);

    void putStringSet(String key, Set<String> values);

    Set<String> getStringSet(String key, Set<String> defaultValues);

    boolean contains(String key);

    void remove(String key);

    void clear();

    String[] keys();

    void putLong(String key, long value);

    long getLong(String key, long defaultValue);

    void putFloat(String key, float value);

    float getFloat(String key, float defaultValue);
}
