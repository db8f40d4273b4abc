/*
 * Holds one parameter's name, default value, interpolator and timing, with duration and delay
 * defaulting to zero.
 */
package com.oplus.vfxsdk.common.parameter

import android.animation.TimeInterpolator

data class Param<T>(
    var name: String,
    var defaultValue: T,
    var interpolator: TimeInterpolator,
    val duration: Long = 0,
    val delay: Long = 0,
    val ipol: String = "bezier"
)
