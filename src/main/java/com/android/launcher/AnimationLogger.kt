/*
 * Every entry point funnels into log, which appends the value's string form to the label and
 * writes it at debug level. The other names differ only in their parameter types.
 */
package com.android.launcher

import com.oplus.basecommon.log.LogUtils

/**
 * Logs a value of an animation step after its label, under the caller's tag.
 */
object AnimationLogger {
    @JvmStatic
    fun log(label: String, value: Any?, tag: String) {
        LogUtils.d(tag, label + value)
    }

    @JvmStatic
    fun a(label: String, value: Any?, tag: String) {
        log(label, value, tag)
    }

    @JvmStatic
    fun b(label: String, value: Any?, tag: String) {
        log(label, value, tag)
    }

    /**
     * The Float is boxed and printed by its toString; for example, 1.5f becomes "1.5".
     */
    @JvmStatic
    fun logFloat(label: String, value: Float, tag: String) {
        log(label, value, tag)
    }

    @JvmStatic
    fun logFloatValue(label: String, value: Float, tag: String) {
        log(label, value, tag)
    }

    @JvmStatic
    fun logValue(label: String, value: Any?, tag: String) {
        log(label, value, tag)
    }

    /**
     * A null map prints as "null"; otherwise the map's own toString is used, for example "{a=1}".
     */
    @JvmStatic
    fun logMap(label: String, map: Map<*, *>?, tag: String) {
        log(label, map, tag)
    }
}
