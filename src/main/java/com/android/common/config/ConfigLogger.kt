package com.android.common.config

import com.oplus.basecommon.log.LogUtils

/**
 * Debug logs: two values between message parts, a message and value under a module tag, or a
 * built message with one more value.
 */
object ConfigLogger {
    /**
     * Values are passed before messages, but the line reads msg, value, msg2, value2: log(3, 4,
     * "w=", " h=", T) writes "w=3 h=4".
     */
    @JvmStatic fun log(value: Any?, value2: Any?, msg: String?, msg2: String?, tag: String?) =
        LogUtils.d(tag, msg + value + msg2 + value2)
    /**
     * Each alias through logValues forwards its arguments unchanged, so all share the layout
     * above.
     */
    @JvmStatic fun a(value: Any?, value2: Any?, msg: String?, msg2: String?, tag: String?) = log(value, value2, msg, msg2, tag)
    @JvmStatic fun logBitmapWidth(value: Any?, value2: Any?, msg: String?, msg2: String?, tag: String?) = log(value, value2, msg, msg2, tag)
    @JvmStatic fun logChange(value: Any?, value2: Any?, msg: String?, msg2: String?, tag: String?) = log(value, value2, msg, msg2, tag)
    @JvmStatic fun logColRow(value: Any?, value2: Any?, msg: String?, msg2: String?, tag: String?) = log(value, value2, msg, msg2, tag)
    @JvmStatic fun logCounts(value: Any?, value2: Any?, msg: String?, msg2: String?, tag: String?) = log(value, value2, msg, msg2, tag)
    @JvmStatic fun logDebug(value: Any?, value2: Any?, msg: String?, msg2: String?, tag: String?) = log(value, value2, msg, msg2, tag)
    @JvmStatic fun logIdPair(value: Any?, value2: Any?, msg: String?, msg2: String?, tag: String?) = log(value, value2, msg, msg2, tag)
    @JvmStatic fun logIntPair(value: Any?, value2: Any?, msg: String?, msg2: String?, tag: String?) = log(value, value2, msg, msg2, tag)
    @JvmStatic fun logIntValues(value: Any?, value2: Any?, msg: String?, msg2: String?, tag: String?) = log(value, value2, msg, msg2, tag)
    @JvmStatic fun logPair(value: Any?, value2: Any?, msg: String?, msg2: String?, tag: String?) = log(value, value2, msg, msg2, tag)
    @JvmStatic fun logPosition(value: Any?, value2: Any?, msg: String?, msg2: String?, tag: String?) = log(value, value2, msg, msg2, tag)
    @JvmStatic fun logScroll(value: Any?, value2: Any?, msg: String?, msg2: String?, tag: String?) = log(value, value2, msg, msg2, tag)
    @JvmStatic fun logSize(value: Any?, value2: Any?, msg: String?, msg2: String?, tag: String?) = log(value, value2, msg, msg2, tag)
    @JvmStatic fun logSpan(value: Any?, value2: Any?, msg: String?, msg2: String?, tag: String?) = log(value, value2, msg, msg2, tag)
    @JvmStatic fun logValues(value: Any?, value2: Any?, msg: String?, msg2: String?, tag: String?) = log(value, value2, msg, msg2, tag)

    /**
     * Hands the module tag and the caller's tag separately to the two-tag LogUtils.d; message
     * precedes value in both the parameters and the output.
     */
    @JvmStatic fun log(msg: String?, value: Any?, moduleTag: String?, tag: String?) =
        LogUtils.d(moduleTag, tag, msg + value)
    @JvmStatic fun b(msg: String?, value: Any?, moduleTag: String?, tag: String?) = log(msg, value, moduleTag, tag)
    @JvmStatic fun logInt(msg: String?, value: Any?, moduleTag: String?, tag: String?) = log(msg, value, moduleTag, tag)
    @JvmStatic fun logState(msg: String?, value: Any?, moduleTag: String?, tag: String?) = log(msg, value, moduleTag, tag)
    @JvmStatic fun logValue(msg: String?, value: Any?, moduleTag: String?, tag: String?) = log(msg, value, moduleTag, tag)
    @JvmStatic fun logWithValue(msg: String?, value: Any?, moduleTag: String?, tag: String?) = log(msg, value, moduleTag, tag)

    /**
     * Parameters run callers, tag, msg, yet the line is msg then callers, so log(x, T, "from ")
     * writes "from " followed by x.
     */
    @JvmStatic fun log(callers: Any?, tag: String?, msg: String?) = LogUtils.d(tag, msg + callers)
    /**
     * builder is typed Any? and only read through toString, so unlike the StringBuilder helpers
     * elsewhere nothing is appended to it; a null builder prints as "null".
     */
    @JvmStatic fun appendAndLog(value: Any?, tag: String?, builder: Any?) = LogUtils.d(tag, builder.toString() + value)
    @JvmStatic fun logPackage(value: Any?, tag: String?, builder: Any?) = appendAndLog(value, tag, builder)
    @JvmStatic fun logWithCallers(value: Any?, tag: String?, builder: Any?) = appendAndLog(value, tag, builder)
    /**
     * Same line as appendAndLog, but with the builder first and the tag last; logWithValue below
     * forwards here.
     */
    @JvmStatic fun appendIntAndLog(builder: Any?, value: Any?, tag: String?) = LogUtils.d(tag, builder.toString() + value)
    @JvmStatic fun logWithValue(builder: Any?, value: Any?, tag: String?) = appendIntAndLog(builder, value, tag)
}
