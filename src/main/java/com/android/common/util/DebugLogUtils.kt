/*
 * Almost every name forwards to log, a LogUtils debug line of message then value, while i and
 * logInfo write the same text at info level. The view forms take the value first and the message
 * second but still print the message first. logCallers joins message, value, second message and
 * callers, and r logs one object's text alone.
 */
package com.android.common.util

import com.oplus.basecommon.log.LogUtils

/**
 * Logs of a message and one value; the view variants take the value first.
 */
object DebugLogUtils {
    @JvmStatic fun log(msg: String?, tag: String?, value: Any?) = LogUtils.d(tag, msg + value)
    @JvmStatic fun logBoolean(msg: String?, tag: String?, value: Any?) = log(msg, tag, value)
    @JvmStatic fun logBooleanValue(msg: String?, tag: String?, value: Any?) = log(msg, tag, value)
    @JvmStatic fun logFlag(msg: String?, tag: String?, value: Any?) = log(msg, tag, value)
    @JvmStatic fun logWithFlag(msg: String?, tag: String?, value: Any?) = log(msg, tag, value)
    @JvmStatic fun logValue(msg: String?, tag: String?, value: Any?) = log(msg, tag, value)
    @JvmStatic fun logDebug(msg: String?, tag: String?, value: Any?) = log(msg, tag, value)
    @JvmStatic fun customLog(msg: String?, tag: String?, value: Any?) = log(msg, tag, value)
    @JvmStatic fun b(msg: String?, tag: String?, value: Any?) = log(msg, tag, value)
    @JvmStatic fun i(msg: String?, tag: String, value: Any?) = LogUtils.i(tag, msg + value)
    @JvmStatic fun logInfo(msg: String?, tag: String, value: Any?) = i(msg, tag, value)
    /**
     * The arguments are reordered when forwarding, so logView(v, m, t) writes m followed by v.
     */
    @JvmStatic fun logView(value: Any?, msg: String?, tag: String?) = log(msg, tag, value)
    @JvmStatic fun logChildView(value: Any?, msg: String?, tag: String?) = log(msg, tag, value)
    @JvmStatic fun logTagged(value: Any?, msg: String?, tag: String?) = log(msg, tag, value)
    @JvmStatic fun logWithPrefix(value: Any?, msg: String?, tag: String?) = log(msg, tag, value)
    @JvmStatic fun logWithView(value: Any?, msg: String?, tag: String?) = log(msg, tag, value)
    @JvmStatic fun logCallers(msg: String?, msg2: String?, value: Any?, callers: Any?, tag: String?) =
        LogUtils.d(tag, msg + value + msg2 + callers)
    /**
     * In Kotlin, toString on a null msg gives the text null instead of throwing.
     */
    @JvmStatic fun r(tag: String?, msg: Any?) = LogUtils.d(tag, msg.toString())
}
