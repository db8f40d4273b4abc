/*
 * Defines a string-keyed store of strings, ints and longs: the int and long getters take a
 * fallback for absent keys, while getString has none and can return null.
 */
package com.oplus.systemui.bridge.shortlived.storage

/**
 * Key-value store behind the short-lived client records (MMKV or SharedPreferences).
 */
interface IStorage {
    fun getString(key: String): String?

    fun putString(key: String, value: String)

    fun getInt(key: String, defaultValue: Int): Int

    fun putInt(key: String, value: Int)

    fun getLong(key: String, defaultValue: Long): Long

    fun putLong(key: String, value: Long)

    fun remove(key: String)

    fun clear()

    fun getAllKeys(): Set<String>
}
