/*
 * One keyframe: its time and value, with bezier or spring parameters, an optional expression and
 * an optional interpolator.
 */
package com.oplus.vfxsdk.common

import android.animation.TimeInterpolator

data class AnimKey(
    override val time: Float,
    override var value: Float,
    override val type: String,
    override var cacheValue: Float,
    val ipol: String,
    val bezier: FloatArray,
    val spring: FloatArray,
    var expr: String? = null,
    var interpolator:TimeInterpolator ?=null,
) : IKey
