/*
 * Error-level logging that joins a caller's message and an exception's text into one line.
 */
package com.android.common.util

import com.oplus.basecommon.log.LogUtils

/**
 * Error logs of a message built by the caller followed by the exception that caused it.
 */
object ExceptionLogUtils {
    /**
     * Appends e to the caller's own builder, so the builder still holds that text after the call.
     */
    @JvmStatic fun logError(e: Any?, msg: StringBuilder, tag: String) = LogUtils.e(tag, msg.append(e).toString())
    @JvmStatic fun logError(msg: String, tag: String, e: Throwable?) = LogUtils.e(tag, msg + e)
    @JvmStatic fun logException(e: Any?, msg: StringBuilder, tag: String) = logError(e, msg, tag)
}
