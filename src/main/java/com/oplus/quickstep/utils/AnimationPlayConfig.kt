/*
 * Gives one switch for extra rotation-animation logs, read from the platform's per-tag log level
 * on every call.
 */
package com.oplus.quickstep.utils

import android.util.Log

/** Switches for extra animation logging, read from the platform log levels. */
object AnimationPlayConfig {
    private const val ROTATE_TAG = "RotateAnimation"

    /** True when `adb shell setprop log.tag.RotateAnimation DEBUG` is set. */
    @JvmStatic
    fun isRotateAnimationDebug(): Boolean = Log.isLoggable(ROTATE_TAG, Log.DEBUG)
}
