/*
 * Assembles the AGSL source for BlurDrawableShader as one string: uniform declarations, blend and
 * gradient stroke helper functions, then main. appendShaderString fixes this order, so the helper
 * functions are emitted before main, which uses them. The uniform name constants are shared by the
 * declarations and by the Kotlin setters, so renaming one changes both sides.
 */
package com.oplus.posteffect.agsl

import com.oplus.posteffect.GradientStrokeCornerType

const val STRING_EMPTY = ""
const val STRING_ELSE = "else "
const val BLUR_DRAWABLE_SHADER_UNIFORM_BITMAP = "uBitmap"
const val BLUR_DRAWABLE_SHADER_UNIFORM_SIZE = "u_size"
const val BLUR_DRAWABLE_SHADER_UNIFORM_ENABLE_BLEND = "uEnableBlend"
const val BLUR_DRAWABLE_SHADER_UNIFORM_MATRIX = "uMatrix"
const val BLUR_DRAWABLE_SHADER_UNIFORM_MATRIX_PARAMS = "uMatrixParams"
const val BLUR_DRAWABLE_SHADER_UNIFORM_CORNER = "u_corner"
const val BLUR_DRAWABLE_SHADER_UNIFORM_WEIGHT = "u_weight"

/**
 * Declarations use the name constants through string templates, which resolve at compile time
 * because the whole literal is const.
 */
const val BLUR_DRAWABLE_SHADER_STRING_HEAD_UNIFORMS_NORMAL = """
    uniform shader $BLUR_DRAWABLE_SHADER_UNIFORM_BITMAP;
    uniform int $BLUR_DRAWABLE_SHADER_UNIFORM_ENABLE_BLEND;
    uniform float $BLUR_DRAWABLE_SHADER_UNIFORM_CORNER;
    uniform float $BLUR_DRAWABLE_SHADER_UNIFORM_WEIGHT;
    uniform float2 $BLUR_DRAWABLE_SHADER_UNIFORM_SIZE;
    uniform float3x3 $BLUR_DRAWABLE_SHADER_UNIFORM_MATRIX;
    uniform float4 $BLUR_DRAWABLE_SHADER_UNIFORM_MATRIX_PARAMS;
"""

/**
 * Scale is clamped to at least 1e-7 so the divisions never divide by zero, and alpha is forced to
 * 1.0. Blend and stroke code then work on outputCol.
 */
const val BLUR_DRAWABLE_SHADER_STRING_MAIN_METHOD_BITMAP_SAMPLING = """
    vec2 matrixScale = max(vec2(0.0000001), vec2(uMatrixParams[0], uMatrixParams[1]));
    vec2 matrixTrans = vec2(uMatrixParams[2], uMatrixParams[3]);
    vec2 mapCoords = ($BLUR_DRAWABLE_SHADER_UNIFORM_MATRIX * float3((coords - matrixTrans) / matrixScale / matrixScale, 0.0)).xy;
    vec4 outputCol = vec4($BLUR_DRAWABLE_SHADER_UNIFORM_BITMAP.eval(mapCoords).rgb, 1.0);
"""

/**
 * SurfaceUIDrawableShader Main Program。
 * 满血版本为BlurDrawableShaderString + GradientStroke(流畅光效) + BlurParamsString(混合物理算法)
 */
/** Shader头部声明 */
fun StringBuilder.appendHeaderString(
    blendCount: Int,
    enableGradientStroke: Boolean,
) {
    append(
        BLUR_DRAWABLE_SHADER_STRING_HEAD_UNIFORMS_NORMAL.trimIndent()
    )
    if (blendCount > 0) {
        // Five floats per blend step, so two steps declare float[10].
        append("uniform float[${blendCount * 5}] u_multiBlendParams;")
    }
    /** 流畅光效相关Shader字符串 */
    if (enableGradientStroke) {
        // Declared only when the stroke is enabled, the same flag that adds the stroke parts of
        // main.
        append(
            """
            layout(color) uniform vec4 uColor;
            uniform float uRatio;
            uniform float[6] uNearLineParams;
            uniform float[6] uFarLineParams;
            struct LineParams {float width;float alpha;float2 fadeToSides;float2 fadeTowardsCenter;};
            struct GradientStrokeResult {vec4 color;float sdf;};
        """.trimIndent()
        )
    }
}

/** 主函数体 */
fun StringBuilder.appendMainMethodString(
    algorithmMask: Int,
    blendCount: Int,
    enableGradientStroke: Boolean,
) {
    append(
        "vec4 main(vec2 coords) {"
    )
    /** 流畅光效相关Shader字符串 */
    if (enableGradientStroke) {
        appendGradientStrokeMainMethodHeadString()
    }
    // Sampling comes after the stroke head and before blending, so blending works on the sampled
    // colour and the stroke tail runs last before return.
    append(BLUR_DRAWABLE_SHADER_STRING_MAIN_METHOD_BITMAP_SAMPLING.trimIndent())
    appendBlendMainMethodString(algorithmMask, blendCount)
    /** 流畅光效相关Shader字符串 */
    if (enableGradientStroke) {
        appendGradientStrokeMainMethodTailString()
    }
    append("return outputCol;}")
}

/** 清空并生成完整Shader字符串 */
fun StringBuilder.appendShaderString(
    blendAlgorithmMask: Int,
    blendCount: Int,
    enableGradientStroke: Boolean,
    strokeCornerType: GradientStrokeCornerType = GradientStrokeCornerType.FULL,
) {
    // Clearing first means earlier text in the builder never ends up in the new source.
    clear()
    appendHeaderString(
        blendCount = blendCount,
        enableGradientStroke = enableGradientStroke,
    )
    appendBlendAlgorithmMethodString(blendAlgorithmMask = blendAlgorithmMask)
    appendBlendOptionMethodString(blendAlgorithmMask = blendAlgorithmMask)
    /** 流畅光效相关Shader字符串 */
    if (enableGradientStroke) {
        appendGradientStrokeMethodString(strokeCornerType)
    }
    appendMainMethodString(
        algorithmMask = blendAlgorithmMask,
        blendCount = blendCount,
        enableGradientStroke = enableGradientStroke,
    )
}
