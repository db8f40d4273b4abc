/*
 * Every method ends in one of two: log writes msg and value at error level under a non-null tag,
 * while a writes them at debug level and accepts a null tag. All the others only forward to one of
 * these.
 */
package com.android.common.util

import com.oplus.basecommon.log.LogUtils

/**
 * Logs of a message followed by one value: failures at error level, item states at debug level.
 */
object NullClientLogHelper {
    /**
     * Kotlin's nullable plus renders null as text, so log(null, 5, tag) writes "null5".
     */
    @JvmStatic fun log(msg: String?, value: Any?, tag: String) = LogUtils.e(tag, msg + value)
    @JvmStatic fun logError(msg: String?, value: Any?, tag: String) = log(msg, value, tag)
    @JvmStatic fun logMessage(msg: String?, value: Any?, tag: String) = log(msg, value, tag)
    @JvmStatic fun logWithMessage(msg: String?, value: Any?, tag: String) = log(msg, value, tag)
    @JvmStatic fun logWithValue(msg: String?, value: Any?, tag: String) = log(msg, value, tag)
    @JvmStatic fun a(msg: String?, value: Any?, tag: String?) = LogUtils.d(tag, msg + value)
    @JvmStatic fun logFinally(msg: String?, value: Any?, tag: String?) = a(msg, value, tag)
    @JvmStatic fun logItem(msg: String?, value: Any?, tag: String?) = a(msg, value, tag)
    @JvmStatic fun logItemInfo(msg: String?, value: Any?, tag: String?) = a(msg, value, tag)
    @JvmStatic fun logWithItemInfo(msg: String?, value: Any?, tag: String?) = a(msg, value, tag)
}
