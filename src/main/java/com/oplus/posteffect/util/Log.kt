/*
 * Routes the blur effects' log calls to android.util.Log under a shared tag prefix, writing debug
 * lines only when a system property was true at start-up or at the last updateDebug call.
 */
package com.oplus.posteffect.util

import android.os.SystemProperties

/** Log of the blur effects; debug lines are written only while the assert-panic switch is on. */
object Log {

    private const val TAG_HEAD = "PostEffect_"
    private const val DEBUG_SWITCH = "persist.sys.assert.panic"

    /**
     * JvmName renames the Java getter so it does not clash with the isDebug function below, which
     * would have the same JVM signature.
     */
    @get:JvmName("isDebugEnabled")
    var isDebug: Boolean = SystemProperties.getBoolean(DEBUG_SWITCH, false)
        private set

    fun isDebug(): Boolean = isDebug

    fun updateDebug() {
        isDebug = SystemProperties.getBoolean(DEBUG_SWITCH, false)
    }

    fun d(tag: String, msg: String) {
        // Example: d("Blur", msg) logs under the tag PostEffect_Blur, and only while isDebug is
        // true.
        if (isDebug) android.util.Log.d(TAG_HEAD + tag, msg)
    }

    fun i(tag: String, msg: String) {
        android.util.Log.i(TAG_HEAD + tag, msg)
    }

    fun w(tag: String, msg: String, tr: Throwable? = null) {
        android.util.Log.w(TAG_HEAD + tag, msg, tr)
    }

    fun e(tag: String, msg: String, tr: Throwable? = null) {
        android.util.Log.e(TAG_HEAD + tag, msg, tr)
    }
}
