/*
 * Uploads gradient stroke settings into a RuntimeShader's uniforms. The corner function always
 * sets u_corner and u_weight. The line function uploads the color, the ratio and both line arrays
 * only when the params are valid, clamps fractions into 0..1 and logs any failure instead of
 * throwing.
 */
@file:JvmName("GradientStrokeLineParamsKt")

package com.oplus.posteffect

import android.graphics.RuntimeShader

import com.oplus.posteffect.util.Log
import kotlin.math.max
import kotlin.math.min

/**
 * For example, 1.3 becomes 1 and -0.2 becomes 0.
 */
fun Float.clampZeroToOne(): Float = max(0f, min(this, 1f))
private const val TAG = "GradientStrokeParams"


fun RuntimeShader.setGradientStrokeCornerUniform(
    gradientStrokeCornerParams: GradientStrokeCornerParams? = null
) {
    val gradientStrokeCornerType = gradientStrokeCornerParams?.type
    var r = gradientStrokeCornerParams?.radius ?: 0f
    // For CONIC, the radius is scaled by 1.5 and the weight is remapped to 8w/(3w+3), so w = 1
    // gives 8/6 ≈ 1.33. Other types pass both values unchanged, and null params give radius 0 and
    // weight 1.
    if (gradientStrokeCornerType == GradientStrokeCornerType.CONIC) {
        r *= 1.5f
    }

    val w = gradientStrokeCornerParams?.weight ?: 1f
    val weightPercent = if (gradientStrokeCornerType == GradientStrokeCornerType.CONIC) {
        8 * w / (3 * w + 3)
    } else {
        w
    }

    setFloatUniform("u_corner", r)
    setFloatUniform("u_weight", weightPercent)
}

fun RuntimeShader.setGradientStrokeLineUniform(
    gradientStrokeLineParams: GradientStrokeLineParams? = null
) {
    // Null or invalid params upload nothing, so the shader keeps the line uniforms it already
    // held.
    gradientStrokeLineParams?.takeIf { it.isValid() }?.let {
        // Failures such as a uniform name missing from the shader are caught and logged, so
        // drawing continues.
        try {
            setColorUniform("uColor", it.color)
            setFloatUniform("uRatio", it.ratio.clampZeroToOne())
            setGradientStrokeSingleLineUniform("uNearLineParams", it.nearLineParams)
            setGradientStrokeSingleLineUniform("uFarLineParams", it.farLineParams)
        } catch (e: Throwable) {
            Log.e(TAG, "setGradientStrokeUniform fail. e=$e")
        }
    }
}

fun RuntimeShader.setGradientStrokeSingleLineUniform(
    uniformName: String,
    lineParams: GradientStrokeLineParams.LineParams
) {
    // Width is floored at zero and the five fractions are clamped, giving six floats in LineParams
    // field order.
    setFloatUniform(
        uniformName,
        floatArrayOf(
            max(0f, lineParams.width.toFloat()),
            lineParams.alpha.clampZeroToOne(),
            lineParams.fadeToSides1.clampZeroToOne(),
            lineParams.fadeToSides2.clampZeroToOne(),
            lineParams.fadeTowardCenter1.clampZeroToOne(),
            lineParams.fadeTowardCenter2.clampZeroToOne()
        )
    )
}
