/*
 * Reads and writes string sets in a private preferences file.
 */
package com.coloros.operationmanual.sdk

import android.content.Context
import android.content.SharedPreferences

internal class SharedPreferencesManager(context: Context) {

    private val sharedPreferences =
        context.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE)

    companion object {
        private const val PREFERENCES_FILE_NAME = "sentTagList"
    }

    fun getStringSet(key: String): Set<String> {
        // A missing key yields an empty set.
        return sharedPreferences.getStringSet(key, HashSet()) ?: emptySet()
    }

    fun storeStringSet(key: String, stringSet: Set<String>) {
        val editor = sharedPreferences.edit()
        editor.putStringSet(key, stringSet)
        // apply() updates the in-memory values at once and writes to disk in the background.
        editor.apply()
    }
}
