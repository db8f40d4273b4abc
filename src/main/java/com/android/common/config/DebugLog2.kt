/*
 * Debug logging where every alias down to a forwards unchanged to log, so the message-then-value
 * format lives in one place; b alone differs, writing under a module tag as well as the caller's
 * tag.
 */
package com.android.common.config

import com.oplus.basecommon.log.LogUtils

/**
 * Debug logs of a message followed by one value.
 */
object DebugLog2 {
    /**
     * Tag sits between message and value in the parameters: log("ready=", T, true) writes
     * "ready=true"; a null msg prints as "null".
     */
    @JvmStatic fun log(msg: String?, tag: String?, value: Any?) = LogUtils.d(tag, msg + value)
    @JvmStatic fun logBoolean(msg: String?, tag: String?, value: Any?) = log(msg, tag, value)
    @JvmStatic fun logBool(msg: String?, tag: String?, value: Any?) = log(msg, tag, value)
    @JvmStatic fun logBooleanValue(msg: String?, tag: String?, value: Any?) = log(msg, tag, value)
    @JvmStatic fun logFlag(msg: String?, tag: String?, value: Any?) = log(msg, tag, value)
    @JvmStatic fun logWithFlag(msg: String?, tag: String?, value: Any?) = log(msg, tag, value)
    @JvmStatic fun logWithBoolean(msg: String?, tag: String?, value: Any?) = log(msg, tag, value)
    @JvmStatic fun logWithState(msg: String?, tag: String?, value: Any?) = log(msg, tag, value)
    @JvmStatic fun logValue(msg: String?, tag: String?, value: Any?) = log(msg, tag, value)
    @JvmStatic fun logChange(msg: String?, tag: String?, value: Any?) = log(msg, tag, value)
    @JvmStatic fun logCondition(msg: String?, tag: String?, value: Any?) = log(msg, tag, value)
    @JvmStatic fun logDebug(msg: String?, tag: String?, value: Any?) = log(msg, tag, value)
    @JvmStatic fun logResult(msg: String?, tag: String?, value: Any?) = log(msg, tag, value)
    @JvmStatic fun logOrientationChange(msg: String?, tag: String?, value: Any?) = log(msg, tag, value)
    @JvmStatic fun a(msg: String?, tag: String?, value: Any?) = log(msg, tag, value)
    /**
     * Takes value second, unlike log, and passes moduleTag and tag separately to the two-tag
     * LogUtils.d instead of going through log.
     */
    @JvmStatic fun b(msg: String?, value: Any?, moduleTag: String?, tag: String?) = LogUtils.d(moduleTag, tag, msg + value)
}
