/*
 * Forwards debug, warning and error messages to android.util.Log under the caller's tag; Java
 * callers may leave out the throwable, which logs without a stack trace.
 */
package com.oplus.systemui.log

import android.util.Log

/**
 * Logging of the launcher's client side of the system UI connection.
 */
object SystemUiClientLog {
    @JvmStatic
    fun d(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    @JvmStatic
    @JvmOverloads
    fun w(tag: String, msg: String, t: Throwable? = null) {
        Log.w(tag, msg, t)
    }

    @JvmStatic
    @JvmOverloads
    fun e(tag: String, msg: String, t: Throwable? = null) {
        Log.e(tag, msg, t)
    }
}
