/*
 * Every name funnels into log, which writes a LogUtils debug line of label then value, so the
 * value is passed first but printed second. The names differ only for their callers. a is the only
 * form that accepts a null tag, and it replaces that tag with an empty string before logging.
 */
package com.android.common.util

import com.oplus.basecommon.log.LogUtils

/**
 * Logs a label followed by a value, under the caller's tag.
 */
object DisplayDensityLogger {
    @JvmStatic
    fun log(value: Any?, label: String, tag: String) {
        // A null value prints as the text null after the label.
        LogUtils.d(tag, label + value)
    }

    @JvmStatic
    fun logWithValue(value: Any?, label: String, tag: String) {
        log(value, label, tag)
    }

    @JvmStatic
    fun logInt(value: Int, label: String, tag: String) {
        // The int is boxed and printed in decimal, just like the values of the other forms.
        log(value, label, tag)
    }

    @JvmStatic
    fun logValue(value: Any?, label: String, tag: String) {
        log(value, label, tag)
    }

    // The other names its callers log the same record under.
    @JvmStatic
    fun a(value: Any?, label: String, tag: String?) = log(value, label, tag ?: "")

    @JvmStatic
    fun logChildCount(value: Any?, label: String, tag: String) = log(value, label, tag)

    @JvmStatic
    fun logCount(value: Any?, label: String, tag: String) = log(value, label, tag)

    @JvmStatic
    fun logDefaultDensity(value: Any?, label: String, tag: String) = log(value, label, tag)

    @JvmStatic
    fun logError(value: Any?, label: String, tag: String) = log(value, label, tag)

    @JvmStatic
    fun logFlag(value: Any?, label: String, tag: String) = log(value, label, tag)

    @JvmStatic
    fun logInfo(value: Any?, label: String, tag: String) = log(value, label, tag)

    @JvmStatic
    fun logNewPage(value: Any?, label: String, tag: String) = log(value, label, tag)
}
