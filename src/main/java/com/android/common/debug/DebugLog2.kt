/*
 * Every alias forwards to error, which writes msg then t at error level; tag is non-null, so a
 * null from Java fails first.
 */
package com.android.common.debug

import com.oplus.basecommon.log.LogUtils

/**
 * Error logs of a message followed by the throwable that caused it.
 */
object DebugLog2 {
    /**
     * t joins by toString, so a Throwable shows class and message only, with no stack trace.
     */
    @JvmStatic fun error(msg: String?, tag: String, t: Any?) = LogUtils.e(tag, msg + t)
    @JvmStatic fun logError(msg: String?, tag: String, t: Any?) = error(msg, tag, t)
    @JvmStatic fun logThrowable(msg: String?, tag: String, t: Any?) = error(msg, tag, t)
    @JvmStatic fun logException(msg: String?, tag: String, t: Any?) = error(msg, tag, t)
    @JvmStatic fun log(msg: String?, tag: String, t: Any?) = error(msg, tag, t)
    @JvmStatic fun a(msg: String?, tag: String, t: Any?) = error(msg, tag, t)
    @JvmStatic fun e(msg: String?, tag: String, t: Any?) = error(msg, tag, t)
}
