/*
 * Wraps one AGSL RuntimeShader, compiled from SHADER when an instance is made. update writes the
 * size, corner and weight uniforms by name, and the color, ratio and line uniforms through
 * setGradientStrokeLineUniform. Brightness depends on the point's diagonal position: highest at
 * the top-left and bottom-right, zero in a middle band whose width uRatio sets.
 */
package com.android.launcher.views

import android.graphics.RuntimeShader
import com.oplus.posteffect.GradientStrokeLineParams
import com.oplus.posteffect.setGradientStrokeLineUniform

/**
 * The AGSL shader a gradient stroke is painted with: the stroke is lit along its top-left (near)
 * line and along its bottom-right (far) line and fades out between them.
 */
class GradientStrokeShader {

    /** How the corners of the stroked outline are shaped. */
    enum class CornerType {
        /** Plain circular corners of the full radius. */
        FULL,

        /** Smooth (bezier) corners whose curve is set by a corner weight. */
        BEZIER
    }

    companion object {
        private const val UNIFORM_SIZE = "u_size"
        private const val UNIFORM_CORNER = "u_corner"
        private const val UNIFORM_WEIGHT = "u_weight"

        /**
         * max with 1 keeps a zero size from dividing by zero. Worked case, with uRatio 0.5 and 0.6
         * as the second near-line entry: the top-left point has d = 0, so alpha is 0.6 times the
         * color's alpha. The centre has d = 0.5, so both near and far are 0. The color is returned
         * premultiplied by that alpha.
         */
        private const val SHADER = """
            uniform float2 u_size;
            uniform float u_corner;
            uniform float u_weight;
            layout(color) uniform vec4 uColor;
            uniform float uRatio;
            uniform float[6] uNearLineParams;
            uniform float[6] uFarLineParams;

            half4 main(float2 p) {
                float2 uv = p / max(u_size, float2(1.0, 1.0));
                float d = clamp((uv.x + uv.y) * 0.5, 0.0, 1.0);
                float ratio = max(uRatio, 0.001);
                float near = clamp(1.0 - d / ratio, 0.0, 1.0) * uNearLineParams[1];
                float far = clamp((d - (1.0 - ratio)) / ratio, 0.0, 1.0) * uFarLineParams[1];
                float a = max(near, far) * uColor.a;
                return half4(uColor.rgb * a, a);
            }
        """
    }

    val runtimeShader: RuntimeShader = RuntimeShader(SHADER)

    /** Sets the stroke's size, its corners and its lines. */
    fun update(
        width: Int,
        height: Int,
        corner: Float,
        cornerWeight: Float,
        lineParams: GradientStrokeLineParams
    ) {
        runtimeShader.setFloatUniform(UNIFORM_SIZE, width.toFloat(), height.toFloat())
        runtimeShader.setFloatUniform(UNIFORM_CORNER, corner)
        runtimeShader.setFloatUniform(UNIFORM_WEIGHT, cornerWeight)
        runtimeShader.setGradientStrokeLineUniform(lineParams)
    }
}
