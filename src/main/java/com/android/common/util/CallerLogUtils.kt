/*
 * Routes log calls through LogUtils. Six names write one error line of a message followed by a
 * failure, and the others write info lines that end with a caller chain or another value. Every
 * short form forwards to logError, logWithCallers or appendAndLog, so each line format is defined
 * once.
 */
package com.android.common.util

import com.oplus.basecommon.log.LogUtils

/**
 * Info logs that end with the callers or a value, and error logs of a failure.
 */
object CallerLogUtils {
    @JvmStatic fun logError(msg: String?, tag: String, t: Any?) = LogUtils.e(tag, msg + t)
    @JvmStatic fun logException(msg: String?, tag: String, t: Any?) = logError(msg, tag, t)
    @JvmStatic fun logThrowable(msg: String?, tag: String, t: Any?) = logError(msg, tag, t)
    @JvmStatic fun loge(msg: String?, tag: String, t: Any?) = logError(msg, tag, t)
    @JvmStatic fun log(msg: String?, tag: String, t: Any?) = logError(msg, tag, t)
    @JvmStatic fun b(msg: String?, tag: String, t: Any?) = logError(msg, tag, t)
    @JvmStatic fun logWithCallers(callers: Any?, tag: String, msg: String?) = LogUtils.i(tag, msg + callers)
    /**
     * A null builder becomes a null message, which prints as the text null before the callers.
     */
    @JvmStatic fun logWithCallers(callers: Any?, tag: String, msg: StringBuilder?) = logWithCallers(callers, tag, msg?.toString())
    @JvmStatic fun logCallers(callers: Any?, tag: String, msg: String?) = logWithCallers(callers, tag, msg)
    @JvmStatic fun i(callers: Any?, tag: String, msg: String?) = logWithCallers(callers, tag, msg)
    @JvmStatic fun logWithCallers(msg: String?, msg2: String?, value: Any?, callers: Any?, tag: String) =
        LogUtils.i(tag, msg + value + msg2 + callers)
    /**
     * Appends the value to the caller's builder before logging, so the builder keeps it
     * afterwards.
     */
    @JvmStatic fun appendAndLog(value: Any?, tag: String, sb: StringBuilder) = LogUtils.i(tag, sb.append(value).toString())
    @JvmStatic fun a(value: Any?, tag: String, sb: StringBuilder) = appendAndLog(value, tag, sb)
}
