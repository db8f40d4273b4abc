/*
 * Forwards to LogUtils, and all but the last three entry points delegate to log, which writes the
 * message followed by the value even though the value is passed first. Changing log's format
 * therefore changes every alias; @JvmStatic lets Java call them all as plain static methods.
 */
package com.android.common.config

import com.oplus.basecommon.log.LogUtils

/**
 * Debug logs of a value after a message; the value comes first.
 */
object ConfigLogUtils {
    /**
     * A null msg still gives a string, since Kotlin's nullable String plus renders it as "null":
     * log(42, "count=", T) writes "count=42".
     */
    @JvmStatic fun log(value: Any?, msg: String?, tag: String?) = LogUtils.d(tag, msg + value)
    @JvmStatic fun a(value: Any?, msg: String?, tag: String?) = log(value, msg, tag)
    @JvmStatic fun logAction(value: Any?, msg: String?, tag: String?) = log(value, msg, tag)
    @JvmStatic fun logCallingPid(value: Any?, msg: String?, tag: String?) = log(value, msg, tag)
    @JvmStatic fun logCount(value: Any?, msg: String?, tag: String?) = log(value, msg, tag)
    @JvmStatic fun logDebug(value: Any?, msg: String?, tag: String?) = log(value, msg, tag)
    @JvmStatic fun logInt(value: Any?, msg: String?, tag: String?) = log(value, msg, tag)
    @JvmStatic fun logIntMessage(value: Any?, msg: String?, tag: String?) = log(value, msg, tag)
    @JvmStatic fun logIntValue(value: Any?, msg: String?, tag: String?) = log(value, msg, tag)
    @JvmStatic fun logItemCount(value: Any?, msg: String?, tag: String?) = log(value, msg, tag)
    @JvmStatic fun logPosition(value: Any?, msg: String?, tag: String?) = log(value, msg, tag)
    @JvmStatic fun logScroll(value: Any?, msg: String?, tag: String?) = log(value, msg, tag)
    @JvmStatic fun logStateChange(value: Any?, msg: String?, tag: String?) = log(value, msg, tag)
    @JvmStatic fun logUserId(value: Any?, msg: String?, tag: String?) = log(value, msg, tag)
    @JvmStatic fun logValue(value: Any?, msg: String?, tag: String?) = log(value, msg, tag)
    @JvmStatic fun logVersion(value: Any?, msg: String?, tag: String?) = log(value, msg, tag)
    @JvmStatic fun logWithInt(value: Any?, msg: String?, tag: String?) = log(value, msg, tag)
    @JvmStatic fun logWithSize(value: Any?, msg: String?, tag: String?) = log(value, msg, tag)
    @JvmStatic fun logWithType(value: Any?, msg: String?, tag: String?) = log(value, msg, tag)
    @JvmStatic fun logWithValue(value: Any?, msg: String?, tag: String?) = log(value, msg, tag)
    /**
     * Appends value into the caller's builder in place before logging, so the builder keeps it
     * afterwards; here the builder, not the value, comes first.
     */
    @JvmStatic fun logWithValue(builder: StringBuilder, value: Any?, tag: String?) =
        LogUtils.d(tag, builder.append(value).toString())
    /**
     * Info level instead of debug, and tag is non-null, so a null from Java fails the parameter
     * check before logging.
     */
    @JvmStatic fun logInfo(value: Any?, msg: String?, tag: String) = LogUtils.i(tag, msg + value)
    /**
     * Both values precede both messages, yet the output interleaves them: logCounts(3, 7, "a=", "
     * b=", T) writes "a=3 b=7".
     */
    @JvmStatic fun logCounts(value: Any?, value2: Any?, msg: String?, msg2: String?, tag: String?) =
        LogUtils.d(tag, msg + value + msg2 + value2)
}
