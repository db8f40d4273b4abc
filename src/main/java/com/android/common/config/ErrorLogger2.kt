/*
 * Error logging under seven names, six of them forwarding to log, plus a float range mapping
 * exposed under two further names.
 */
package com.android.common.config

import com.oplus.basecommon.log.LogUtils

/**
 * Error logs of a message followed by one value, usually an exception's message.
 */
object ErrorLogger2 {
    /**
     * tag is non-null, so a Java caller passing null fails Kotlin's parameter check before
     * LogUtils.e runs.
     */
    @JvmStatic fun log(msg: String?, value: Any?, tag: String) = LogUtils.e(tag, msg + value)
    @JvmStatic fun logError(msg: String?, value: Any?, tag: String) = log(msg, value, tag)
    @JvmStatic fun logMessage(msg: String?, value: Any?, tag: String) = log(msg, value, tag)
    @JvmStatic fun logWithCallers(msg: String?, value: Any?, tag: String) = log(msg, value, tag)
    @JvmStatic fun error(msg: String?, value: Any?, tag: String) = log(msg, value, tag)
    @JvmStatic fun e(msg: String?, value: Any?, tag: String) = log(msg, value, tag)
    @JvmStatic fun b(msg: String?, value: Any?, tag: String) = log(msg, value, tag)

    /** Maps [value] linearly from [fromMin]..[fromMax] onto [toMin]..[toMax]. */
    @JvmStatic fun mapToRange(value: Float, fromMin: Float, fromMax: Float, toMin: Float, toMax: Float): Float =
        if (fromMax == fromMin) toMin else toMin + (value - fromMin) / (fromMax - fromMin) * (toMax - toMin)
    /**
     * Forwards to mapToRange: mapping 0..10 onto 100..200, value 5 gives 100 + 5/10 × 100 = 150
     * and value 15 gives 250, since nothing clamps; equal source bounds return toMin rather than
     * divide by zero.
     */
    @JvmStatic fun interpolate(value: Float, fromMin: Float, fromMax: Float, toMin: Float, toMax: Float): Float =
        mapToRange(value, fromMin, fromMax, toMin, toMax)
    @JvmStatic fun computeScaledValue(value: Float, fromMin: Float, fromMax: Float, toMin: Float, toMax: Float): Float =
        mapToRange(value, fromMin, fromMax, toMin, toMax)
}
