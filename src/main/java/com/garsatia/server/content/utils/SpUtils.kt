/*
 * Reads and writes one private preferences file for the static SDK.
 */
package com.garsatia.server.content.utils

import android.content.Context

/** The static SDK's preferences. */
object SpUtils {
    private const val NAME = "garsatia_static_sdk"

    /**
     * Returns a stored value of whatever type was put, and returns the default only when the key
     * is absent.
     */
    fun getValue(context: Context, key: String, default: Any?): Any? =
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).all[key] ?: default

    /** Writes a string value; with commit the write is done before this returns. */
    fun putValue(context: Context, key: String, value: String, mode: Int, commit: Boolean) {
        val editor = context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value)
        // apply writes in the background and returns at once.
        if (commit) editor.commit() else editor.apply()
    }
}
