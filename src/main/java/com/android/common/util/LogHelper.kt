/*
 * Appends the error's message to the caller's builder and logs the result at warn level; a null
 * message appends "null".
 */
package com.android.common.util

import com.oplus.basecommon.log.LogUtils

/**
 * Logs a failure: the given text followed by the error's message.
 */
object LogHelper {
    @JvmStatic
    fun logFailure(e: Throwable, text: StringBuilder, tag: String) {
        LogUtils.w(tag, text.append(e.message).toString())
    }
}
