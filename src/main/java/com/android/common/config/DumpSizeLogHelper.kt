/*
 * Mostly aliases of appendAndLog, which finishes a StringBuilder the caller started with one more
 * value and logs it; beside them sit a string overload, a value-first log, a two-value log and a
 * joiner that only returns a string.
 */
package com.android.common.config

import com.oplus.basecommon.log.LogUtils

/**
 * Debug logs of a built message with one more value appended.
 */
object DumpSizeLogHelper {
    /**
     * Appends in place, so a builder holding "size=" given 12 logs "size=12" and still holds that
     * text after the call.
     */
    @JvmStatic fun appendAndLog(builder: StringBuilder, value: Any?, tag: String?) =
        LogUtils.d(tag, builder.append(value).toString())
    @JvmStatic fun appendIntAndLog(builder: StringBuilder, value: Any?, tag: String?) = appendAndLog(builder, value, tag)
    @JvmStatic fun log(builder: StringBuilder, value: Any?, tag: String?) = appendAndLog(builder, value, tag)
    @JvmStatic fun logAppended(builder: StringBuilder, value: Any?, tag: String?) = appendAndLog(builder, value, tag)
    /**
     * Concatenates into a new String instead, so nothing the caller holds changes.
     */
    @JvmStatic fun logAppended(message: String, value: Any?, tag: String?) = LogUtils.d(tag, message + value)
    @JvmStatic fun logAppendedInt(builder: StringBuilder, value: Any?, tag: String?) = appendAndLog(builder, value, tag)
    @JvmStatic fun logDumpSize(builder: StringBuilder, value: Any?, tag: String?) = appendAndLog(builder, value, tag)
    @JvmStatic fun logDump(builder: StringBuilder, value: Any?, tag: String?) = appendAndLog(builder, value, tag)
    @JvmStatic fun logInt(builder: StringBuilder, value: Any?, tag: String?) = appendAndLog(builder, value, tag)
    @JvmStatic fun logSize(builder: StringBuilder, value: Any?, tag: String?) = appendAndLog(builder, value, tag)
    @JvmStatic fun logValue(builder: StringBuilder, value: Any?, tag: String?) = appendAndLog(builder, value, tag)
    @JvmStatic fun logValue(value: Any?, msg: String?, tag: String?) = LogUtils.d(tag, msg + value)
    @JvmStatic fun logWithValue(builder: StringBuilder, value: Any?, tag: String?) = appendAndLog(builder, value, tag)
    @JvmStatic fun logIntPair(value: Any?, value2: Any?, msg: String?, msg2: String?, tag: String?) =
        LogUtils.d(tag, msg + value + msg2 + value2)
    /**
     * Returns the four pieces joined, nulls as "null", and logs nothing: a("x=", 1, " y=", 2)
     * returns "x=1 y=2".
     */
    @JvmStatic fun a(s1: Any?, s2: Any?, s3: Any?, s4: Any?): String = "$s1$s2$s3$s4"
}
