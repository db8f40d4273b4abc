/*
 * Writes the prefix plus the value under the given tag. log writes at debug level; logError and
 * error both write the same text at error level.
 */
package com.android.launcher

import android.util.Log

/**
 * Logs a message prefix joined with a value under the caller's tag.
 */
object DebugLogger {
    @JvmStatic
    fun log(prefix: String, value: Any?, tag: String) {
        Log.d(tag, prefix + value)
    }

    @JvmStatic
    fun logError(prefix: String, value: Any?, tag: String) {
        Log.e(tag, prefix + value)
    }

    @JvmStatic
    fun error(prefix: String, value: Any?, tag: String) {
        Log.e(tag, prefix + value)
    }
}
