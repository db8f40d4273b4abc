/*
 * Holds a gradient stroke's settings and feeds them to a GradientStrokeShader. The two line-width
 * setters copy their value, truncated to int, into gradientStrokeParams at once, but color is
 * copied only when updateParam runs. updateParam also stores the radius, makes the shader on its
 * first call and pushes the size, corner, corner weight and line params into it. runtimeShader
 * stays null until a shader exists. A RuntimeException while making the shader is logged and
 * leaves it null, so the next call tries again.
 */
package com.android.launcher.views

import android.graphics.Color
import android.graphics.RuntimeShader
import com.oplus.posteffect.GradientStrokeLineParams
import com.oplus.basecommon.log.LogUtils

/**
 * What a gradient stroke is drawn with: its width and color, the width and alpha of its near
 * (top-left) and far (bottom-right) lines, its corners, and the shader built from them once the
 * stroked size is known.
 */
class AGSLGradientStrokeParam(val tag: String) {

    companion object {
        private const val TAG = "AGSLGradientStrokeParam"
        private const val DEFAULT_STROKE_WIDTH = 3f
        private const val DEFAULT_COLOR = Color.WHITE
        private const val DEFAULT_NEAR_ALPHA = 0.6f
        private const val DEFAULT_FAR_ALPHA = 0.3f
        private const val DEFAULT_RATIO = 0.5f

        /** The stroke the launcher's panels and icons use, named by [tag] in the logs. */
        @JvmStatic
        fun defaultStrokeParam(tag: String): AGSLGradientStrokeParam = AGSLGradientStrokeParam(tag)
    }

    var strokeWidth: Float = DEFAULT_STROKE_WIDTH
    var color: Int = DEFAULT_COLOR

    var nearLineWidth: Float = DEFAULT_STROKE_WIDTH
        set(value) {
            field = value
            // toInt truncates, so a width of 2.9f becomes 2 in the line params while the Float
            // field keeps 2.9.
            gradientStrokeParams.nearLineParams.width = value.toInt()
        }

    var farLineWidth: Float = DEFAULT_STROKE_WIDTH
        set(value) {
            field = value
            gradientStrokeParams.farLineParams.width = value.toInt()
        }

    @JvmField
    var corner: Float = 0f
    var cornerType: GradientStrokeShader.CornerType = GradientStrokeShader.CornerType.FULL
    var cornerWeight: Float = 1f

    /** The line parameters the shader (or a blur drawable) strokes with. */
    val gradientStrokeParams = GradientStrokeLineParams(
        color = DEFAULT_COLOR,
        ratio = DEFAULT_RATIO,
        nearLineParams = GradientStrokeLineParams.LineParams(
            width = DEFAULT_STROKE_WIDTH.toInt(), alpha = DEFAULT_NEAR_ALPHA
        ),
        farLineParams = GradientStrokeLineParams.LineParams(
            width = DEFAULT_STROKE_WIDTH.toInt(), alpha = DEFAULT_FAR_ALPHA
        )
    )

    private var mShader: GradientStrokeShader? = null

    /** The shader, made by the first [updateParam]; null before. */
    val runtimeShader: RuntimeShader?
        get() = mShader?.runtimeShader

    /**
     * Only the field changes. The shader gets a radius on the next updateParam, which overwrites
     * this value with its own radius argument.
     */
    fun setCorner(radius: Float) {
        corner = radius
    }

    /** Sets the stroked size and corner radius into the shader, making it on first use. */
    fun updateParam(width: Int, height: Int, radius: Float) {
        corner = radius
        // A color set since the last call reaches the line params only here, so it has no effect
        // until updateParam runs.
        gradientStrokeParams.color = color
        val shader = mShader ?: try {
            GradientStrokeShader().also { mShader = it }
        } catch (e: RuntimeException) {
            LogUtils.w(TAG, "$tag: no stroke shader, $e")
            return
        }
        shader.update(width, height, corner, cornerWeight, gradientStrokeParams)
    }
}
