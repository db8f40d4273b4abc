/*
 * A Kotlin object that passes each message straight to android.util.Log at the matching level. The
 * short names are aliases, and log goes to info.
 */
package com.oplus.uxicon.ui.util

import android.util.Log

/**
 * Log entry of the icon engine; every call goes to android.util.Log under the caller's tag.
 */
object UxLogger {

    /**
     * Both properties return the object itself, so callers can reach it by either name.
     */
    val logger: UxLogger get() = this
    val instance: UxLogger get() = this

    fun d(tag: String, msg: String) = debug(tag, msg)
    fun i(tag: String, msg: String) = info(tag, msg)
    fun w(tag: String, msg: String) = warn(tag, msg)
    fun e(tag: String, msg: String) = error(tag, msg)
    fun log(tag: String, msg: String) = info(tag, msg)

    fun debug(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    fun info(tag: String, msg: String) {
        Log.i(tag, msg)
    }

    fun warn(tag: String, msg: String) {
        Log.w(tag, msg)
    }

    /**
     * JvmOverloads also gives Java a two-argument form; a null throwable logs only the message.
     */
    @JvmOverloads
    fun error(tag: String, msg: String, tr: Throwable? = null) {
        Log.e(tag, msg, tr)
    }
}
