/*
 * Adapts an MMKV instance to IStorage, passing each getter's default through to MMKV and writing
 * every value type through encode.
 */
package com.oplus.systemui.bridge.shortlived.storage

import com.tencent.mmkv.MMKV

class MmkvStorage(private val mmkv: MMKV) : IStorage {
    /**
     * A missing key reads as null.
     */
    override fun getString(key: String): String? = mmkv.getString(key, null)

    override fun putString(key: String, value: String) {
        mmkv.encode(key, value)
    }

    override fun getInt(key: String, defaultValue: Int): Int = mmkv.getInt(key, defaultValue)

    override fun putInt(key: String, value: Int) {
        mmkv.encode(key, value)
    }

    override fun getLong(key: String, defaultValue: Long): Long = mmkv.getLong(key, defaultValue)

    override fun putLong(key: String, value: Long) {
        mmkv.encode(key, value)
    }

    override fun remove(key: String) {
        mmkv.remove(key)
    }

    override fun clear() {
        mmkv.clear()
    }

    /**
     * allKeys may return null, which is mapped to an empty set.
     */
    override fun getAllKeys(): Set<String> = mmkv.allKeys()?.toSet() ?: emptySet()
}
