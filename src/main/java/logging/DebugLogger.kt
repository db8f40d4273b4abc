/*
 * Every function ends in log, which turns the builder into text, appends the value and writes it
 * through LogUtils.d; the names differ only in argument order, with the last three taking the tag
 * last.
 */
package logging

import com.oplus.basecommon.log.LogUtils

/**
 * Debug logs of a built message with one more value appended.
 */
object DebugLogger {
    /**
     * toString on a nullable receiver gives "null", so a null builder still logs as "null"
     * followed by the value.
     */
    @JvmStatic fun log(tag: String?, builder: Any?, value: Any?) = LogUtils.d(tag, builder.toString() + value)
    @JvmStatic fun appendAndLog(tag: String?, builder: Any?, value: Any?) = log(tag, builder, value)
    /**
     * The StringBuilder is only read, so one holding "count=" logs "count=3" for 3 and still holds
     * "count=" afterwards.
     */
    @JvmStatic fun appendAndLog(builder: StringBuilder, value: Any?, tag: String?) = log(tag, builder, value)
    @JvmStatic fun appendFlagAndLog(tag: String?, builder: Any?, value: Any?) = log(tag, builder, value)
    @JvmStatic fun b(tag: String?, builder: Any?, value: Any?) = log(tag, builder, value)
    @JvmStatic fun debug(tag: String?, builder: Any?, value: Any?) = log(tag, builder, value)
    @JvmStatic fun logBoolean(tag: String?, builder: Any?, value: Any?) = log(tag, builder, value)
    @JvmStatic fun logBuilder(tag: String?, builder: Any?, value: Any?) = log(tag, builder, value)
    @JvmStatic fun logDebug(tag: String?, builder: Any?, value: Any?) = log(tag, builder, value)
    @JvmStatic fun logResult(tag: String?, builder: Any?, value: Any?) = log(tag, builder, value)
    @JvmStatic fun logValue(tag: String?, builder: Any?, value: Any?) = log(tag, builder, value)
    @JvmStatic fun logWithBoolean(tag: String?, builder: Any?, value: Any?) = log(tag, builder, value)
    @JvmStatic fun logWithFlag(tag: String?, builder: Any?, value: Any?) = log(tag, builder, value)
    @JvmStatic fun printLog(tag: String?, builder: Any?, value: Any?) = log(tag, builder, value)
    @JvmStatic fun c(builder: Any?, value: Any?, tag: String?) = log(tag, builder, value)
    @JvmStatic fun logFloat(builder: Any?, value: Any?, tag: String?) = log(tag, builder, value)
    @JvmStatic fun logWithValue(builder: Any?, value: Any?, tag: String?) = log(tag, builder, value)
}
