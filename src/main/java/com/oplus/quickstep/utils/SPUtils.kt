/*
 * Reads and writes single SharedPreferences entries by picking the typed getter or putter from the
 * runtime class of the default or value. It supports Boolean, String, Int, Long and Float. Each
 * overload that takes a file name opens that file in private mode from the application context and
 * hands off to the overload that takes a SharedPreferences object. Every failure is swallowed:
 * reads fall back to the default, writes are dropped, and either is logged only when debug logging
 * is on.
 */
package com.oplus.quickstep.utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.os.Debug
import com.android.common.LauncherApplication
import com.oplus.basecommon.log.LogUtils
import kotlin.jvm.JvmStatic
import kotlin.jvm.javaPrimitiveType

/**
 * The private constructor leaves the companion's static functions as the only entry points.
 */
class SPUtils private constructor() {

    companion object {

        const val TAG = "SPUtils"

        @JvmStatic
        inline fun <reified T> getValue(sp: SharedPreferences?, key: String, defaultValue: T): T {
            // A null defaultValue makes defaultValue!! throw, and the catch then returns that same
            // null.
            return try {
                // Holds the last stage reached, so the debug log can say where a read stopped:
                // "sp" for missing preferences, "get" after the lookup, or "unknown" for an
                // unsupported type.
                var exceptionMessage = "sp"
                if (sp != null) {
                    exceptionMessage = "get"
                    // Non-primitive types (javaPrimitiveType == null) are read as strings
                    @Suppress("UNCHECKED_CAST") val value = when (defaultValue!!::class.javaPrimitiveType) {
                        Boolean::class.javaPrimitiveType -> sp.getBoolean(key, (defaultValue as? Boolean)!!)
                        // String::class.javaPrimitiveType is null, so this branch also matches
                        // other non-primitive defaults, such as a List. For those, as? String
                        // yields null and !! throws, so the catch returns defaultValue.
                        String::class.javaPrimitiveType -> sp.getString(key, (defaultValue as? String)!!)
                        Int::class.javaPrimitiveType -> sp.getInt(key, (defaultValue as? Int)!!)
                        Long::class.javaPrimitiveType -> sp.getLong(key, (defaultValue as? Long)!!)
                        Float::class.javaPrimitiveType -> sp.getFloat(key, (defaultValue as? Float)!!)
                        else -> {
                            // Double, Short, Byte and Char have primitive types not listed above,
                            // so they end here and the default is returned after logging.
                            exceptionMessage = "unknown"
                            null
                        }
                    }
                    // A null value from getString also falls through to the log and the default.
                    if (value != null) {
                        return value as T
                    }
                }
                if (LogUtils.isLoggableDebug()) {
                    val from = Debug.getCallers(1)
                    LogUtils.d(TAG, "getValue($key) fail, $exceptionMessage exception, defaultValue: $defaultValue, " + "from: $from")
                }
                defaultValue
            } catch (e: Throwable) {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "getValue($key) fail", e)
                }
                defaultValue
            }
        }

        @JvmStatic
        fun saveValue(sp: SharedPreferences?, key: String, value: Any) {
            var saved = false
            try {
                // Holds the last stage reached for the fail log: "sp", "edit", "put" or "unknown".
                var exceptionMessage = "sp"
                if (sp != null) {
                    exceptionMessage = "edit"
                    @SuppressLint("CommitPrefEdits") val editor = sp.edit()
                    if (editor != null) {
                        exceptionMessage = "put"
                        // Non-primitive types (javaPrimitiveType == null) are written as strings
                        val edited = when (value::class.javaPrimitiveType) {
                            Boolean::class.javaPrimitiveType -> editor.putBoolean(key, (value as? Boolean)!!)
                            String::class.javaPrimitiveType -> editor.putString(key, (value as? String)!!)
                            Int::class.javaPrimitiveType -> editor.putInt(key, (value as? Int)!!)
                            Long::class.javaPrimitiveType -> editor.putLong(key, (value as? Long)!!)
                            Float::class.javaPrimitiveType -> editor.putFloat(key, (value as? Float)!!)
                            else -> {
                                exceptionMessage = "unknown"
                                null
                            }
                        }
                        if (edited != null) {
                            // apply() updates the in-memory map at once and writes to disk in the
                            // background. saved is set only here, so a null preferences object, a
                            // null editor or an unsupported type all lead to the fail log.
                            edited.apply()
                            saved = true
                        }
                    }
                }
                if (!saved && LogUtils.isLoggableDebug()) {
                    val from = Debug.getCallers(1)
                    LogUtils.d(TAG, "saveValue($key) fail, $exceptionMessage exception, from: $from")
                }
            } catch (e: Throwable) {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "saveValue($key) fail", e)
                }
            }
        }

        @JvmStatic
        inline fun <reified T> getValue(spName: String, key: String, defaultValue: T): T {
            // If getAppContext() returns null, sp is null, and the read returns defaultValue with
            // the "sp" log message.
            val sp = LauncherApplication.getAppContext()?.getSharedPreferences(spName, Context.MODE_PRIVATE)
            return getValue(sp, key, defaultValue)
        }

        @JvmStatic
        fun saveValue(spName: String, key: String, value: Any) {
            // A null context gives a null sp, so the write is skipped and logged as an "sp"
            // failure.
            val sp = LauncherApplication.getAppContext()?.getSharedPreferences(spName, Context.MODE_PRIVATE)
            saveValue(sp, key, value)
        }
    }
}
