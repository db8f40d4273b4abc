/*
 * A logger whose debug output is switched at run time, while warnings and errors always log.
 */
package com.oplus.common.log

import android.util.Log

/**
 * Search logging; debug output is off until setDebug(true) is called.
 */
object SearchLog {
    /**
     * Volatile, so a flag set on one thread is seen by logging calls on other threads.
     */
    @Volatile
    private var isDebug = false

    @JvmStatic
    fun setDebug(debug: Boolean) {
        isDebug = debug
    }

    @JvmStatic
    fun isLoggable(): Boolean = isDebug

    @JvmStatic
    fun d(tag: String, msg: String) {
        // Only debug output depends on the flag.
        if (isDebug) Log.d(tag, msg)
    }

    @JvmStatic
    @JvmOverloads
    fun w(tag: String, msg: String, t: Throwable? = null) {
        // Logs whatever isDebug is set to, and a null Throwable logs the message alone.
        Log.w(tag, msg, t)
    }

    @JvmStatic
    @JvmOverloads
    fun e(tag: String, msg: String, t: Throwable? = null) {
        Log.e(tag, msg, t)
    }
}
