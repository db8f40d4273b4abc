/*
 * Backs IStorage with SharedPreferences. Each write opens its own editor and calls apply, which
 * updates memory at once and saves to disk in the background.
 */
package com.oplus.systemui.bridge.shortlived.storage

import android.content.SharedPreferences

class SharedPreferencesStorage(private val sp: SharedPreferences) : IStorage {
    /**
     * A missing key reads as null.
     */
    override fun getString(key: String): String? = sp.getString(key, null)

    override fun putString(key: String, value: String) {
        sp.edit().putString(key, value).apply()
    }

    override fun getInt(key: String, defaultValue: Int): Int = sp.getInt(key, defaultValue)

    override fun putInt(key: String, value: Int) {
        sp.edit().putInt(key, value).apply()
    }

    override fun getLong(key: String, defaultValue: Long): Long = sp.getLong(key, defaultValue)

    override fun putLong(key: String, value: Long) {
        sp.edit().putLong(key, value).apply()
    }

    override fun remove(key: String) {
        sp.edit().remove(key).apply()
    }

    override fun clear() {
        // Removes every entry in this preferences file only.
        sp.edit().clear().apply()
    }

    /**
     * Keys come from getAll, so they include entries of every stored type.
     */
    override fun getAllKeys(): Set<String> = sp.all.keys
}
