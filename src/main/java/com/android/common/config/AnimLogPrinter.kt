/*
 * Three groups of log helpers: message then value, message then value then suffix, and a form with
 * two tags. Every extra name forwards unchanged to its group's base method, so the aliases differ
 * only in name. Kotlin string concatenation turns a null part into "null", so no piece is dropped.
 */
package com.android.common.config

import com.oplus.basecommon.log.LogUtils

/**
 * Logs of animation steps: a message and one value, a value between two message parts, or a
 * message and value under a module tag.
 */
object AnimLogPrinter {
    @JvmStatic fun log(msg: String?, value: Any?, tag: String?) = LogUtils.d(tag, msg + value)
    @JvmStatic fun b(msg: String?, value: Any?, tag: String?) = log(msg, value, tag)
    @JvmStatic fun logMessage(msg: String?, value: Any?, tag: String?) = log(msg, value, tag)
    @JvmStatic fun logString(msg: String?, value: Any?, tag: String?) = log(msg, value, tag)
    @JvmStatic fun logValue(msg: String?, value: Any?, tag: String?) = log(msg, value, tag)
    @JvmStatic fun logWithCallers(msg: String?, value: Any?, tag: String?) = log(msg, value, tag)
    @JvmStatic fun logWithSuffix(msg: String?, value: Any?, tag: String?) = log(msg, value, tag)
    @JvmStatic fun logWithValue(msg: String?, value: Any?, tag: String?) = log(msg, value, tag)
    @JvmStatic fun print(msg: String?, value: Any?, tag: String?) = log(msg, value, tag)
    @JvmStatic fun printLog(msg: String?, value: Any?, tag: String?) = log(msg, value, tag)
    /**
     * The info forms need a non-null tag, unlike the debug ones.
     */
    @JvmStatic fun logInfo(msg: String?, value: Any?, tag: String) = LogUtils.i(tag, msg + value)

    /**
     * Example: msg "count=", value 3 and msg2 " items" log "count=3 items" at debug level.
     */
    @JvmStatic fun log(msg: String?, value: Any?, msg2: String?, tag: String?) = LogUtils.d(tag, msg + value + msg2)
    @JvmStatic fun a(msg: String?, value: Any?, msg2: String?, tag: String?) = log(msg, value, msg2, tag)
    @JvmStatic fun printLog(msg: String?, value: Any?, msg2: String?, tag: String?) = log(msg, value, msg2, tag)
    @JvmStatic fun i(msg: String?, value: Any?, msg2: String?, tag: String) = LogUtils.i(tag, msg + value + msg2)
    @JvmStatic fun infoWithValue(msg: String?, value: Any?, msg2: String?, tag: String) = i(msg, value, msg2, tag)

    /**
     * Passes both tags to LogUtils.d; msg may be any object and is turned into text first, with
     * null becoming "null".
     */
    @JvmStatic fun print(msg: Any?, value: Any?, moduleTag: String?, tag: String?) =
        LogUtils.d(moduleTag, tag, msg.toString() + value)
    @JvmStatic fun appendAndLog(msg: Any?, value: Any?, moduleTag: String?, tag: String?) = print(msg, value, moduleTag, tag)
    @JvmStatic fun c(msg: Any?, value: Any?, moduleTag: String?, tag: String?) = print(msg, value, moduleTag, tag)
    @JvmStatic fun printAnim(msg: Any?, value: Any?, moduleTag: String?, tag: String?) = print(msg, value, moduleTag, tag)
}
