/*
 * Keeps one AGSL RuntimeShader that samples an input bitmap through the canvas matrix and adds
 * background, foreground and extra blend steps, plus an optional gradient stroke. Blend settings
 * become a bit mask and an ordered ShaderBlendParam list. updateShaderBlendParams compares these
 * with the previous pass and regenerates the shader source only when the mask, the list length,
 * the stroke on/off state or, with the stroke on, the corner type changes. Each rebuild creates a
 * new RuntimeShader and replays the stored bitmap, corner, size and matrix through setBaseUniform,
 * then sends the blend switch, blend values and stroke line uniforms again. A bitmap must be set
 * first: until then getShaderOrNull returns null and the public setSize and setMatrix do nothing.
 */
package com.oplus.posteffect.agsl

import android.graphics.BitmapShader
import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.RuntimeShader
import com.oplus.posteffect.BlurParam
import com.oplus.posteffect.ForegroundBlurParam
import com.oplus.posteffect.GradientStrokeCornerParams
import com.oplus.posteffect.GradientStrokeLineParams
import com.oplus.posteffect.setGradientStrokeCornerUniform
import com.oplus.posteffect.setGradientStrokeLineUniform
import com.oplus.posteffect.util.Log

/**
 * Each algorithm has its own bit, so several can be OR-ed into blendAlgorithmMask. The values do
 * not follow the mode numbers: LIGHTER (mode 6) is 0x20, while SATURATION (mode 7) is 0x40.
 */
const val FLAG_BLEND_ALGORITHM_NONE = 0x0
const val FLAG_BLEND_ALGORITHM_MIX = 0x1
const val FLAG_BLEND_ALGORITHM_OVERLAY = 0x2
const val FLAG_BLEND_ALGORITHM_DODGE_BG = 0x4
const val FLAG_BLEND_ALGORITHM_DODGE = 0x8
const val FLAG_BLEND_ALGORITHM_LUMINOSITY = 0x10
const val FLAG_BLEND_ALGORITHM_SATURATION = 0x40
const val FLAG_BLEND_ALGORITHM_SOFT_LIGHT = 0x80
const val FLAG_BLEND_ALGORITHM_LIGHTER = 0x20
const val FLAG_BLEND_ALGORITHM_PLUS_DARKER = 0x100
const val FLAG_BLEND_ALGORITHM_PLUS_LIGHTER = 0x200

/**
 * SurfaceUIDrawableShader
 * 用于绘制AUIBlurDrawable的等同于背景渲染的SkSLShader
 */
class BlurDrawableShader {

    /**
     * 是否有效：指输入Bitmap是否传入，无效则不进行绘制
     */
    var isValid = false

    /**@#+
     * @param BlendParams Blend融合参数
     */
    private var bgBlendParam = BlurParam()
    /**
     * Replaced with a new object by setBgAndFgBlendParams rather than copied into.
     */
    private var fgBlendParam = ForegroundBlurParam(0, 0, 0)
    /**
     * Null means no extra blend steps. The list is held by reference, so changes the caller makes
     * to it take effect only at the next updateShaderBlendParams pass.
     */
    private var multiBlendParam: ArrayList<ShaderBlendParam>? = null

    /** @param enableBlend 是否开启混合 */
    private var enableBlend = true

    /** @param localMatrix 绘制用矩阵 */
    private var localMatrix = Matrix().also { it.reset() }

    /** @param localMatrixScalePointF 绘制用矩阵Scale  */
    private var localMatrixScalePointF = PointF(1.0f, 1.0f)

    /** @param width/height 绘制大小 */
    private var width = 0.0f
    /**
     * Start at 0 and 1. setBaseUniform sends these to a freshly built shader until setSize has run
     * on a valid instance.
     */
    private var height = 1.0f

    /** @param shader shader渲染对象 */
    private var shader: RuntimeShader? = null

    /** @param inputBitmapShader 绘制Bitmap */
    private var inputBitmapShader: BitmapShader? = null

    /**
     * Ordered list of every blend step fed to the shader. Its size is the blendCount built into
     * the source, so a change in size forces a rebuild.
     */
    private var summaryBlendParam: ArrayList<ShaderBlendParam> = ArrayList()
    /**
     * Reused for generated source and cleared after every rebuild attempt, so it is empty between
     * calls.
     */
    private val shaderStringBuilder = StringBuilder()
    /**
     * OR of the FLAG_BLEND_ALGORITHM_* bits for the current params, passed to the source generator
     * on each rebuild.
     */
    private var blendAlgorithmMask = FLAG_BLEND_ALGORITHM_NONE

    /** @param gradientStrokeParams 流动光效渐变参数 跟随模糊窗口 */
    val gradientStrokeCornerParams = GradientStrokeCornerParams()
    val gradientStrokeLineParams = GradientStrokeLineParams()

    companion object {
        const val TAG = "BlurDrawableShader"
    }

    /**
     * Runs after all property initializers, so setBaseUniform sees initialized fields. The first
     * shader has no blend steps and no stroke, and no bitmap is bound because isValid is still
     * false.
     */
    init {
        shaderStringBuilder.appendShaderString(
            blendAlgorithmMask = FLAG_BLEND_ALGORITHM_NONE,
            blendCount = 0,
            enableGradientStroke = false,
        )
        shader = RuntimeShader(shaderStringBuilder.toString()).apply {
            setBaseUniform(this)
        }
    }

    /** Mapping背景融合参数 */
    private fun mappingBgBlendParams() {
        // Background mode 1 adds one step, and modes 2 to 5 add two steps (colour A, then colour
        // B). Any other mode adds nothing. Example: mode 2 gives mask 0x10|0x4 = 0x14 and steps
        // (5,A),(3,B).
        when (bgBlendParam.blendMode) {
            1 -> {
                blendAlgorithmMask = blendAlgorithmMask or FLAG_BLEND_ALGORITHM_MIX
                summaryBlendParam.add(
                    ShaderBlendParam(
                        1,
                        bgBlendParam.blendColorA
                    )
                )
            }

            2 -> {
                blendAlgorithmMask =
                    blendAlgorithmMask or FLAG_BLEND_ALGORITHM_LUMINOSITY or FLAG_BLEND_ALGORITHM_DODGE_BG
                summaryBlendParam.add(
                    ShaderBlendParam(
                        5,
                        bgBlendParam.blendColorA
                    )
                )
                summaryBlendParam.add(
                    ShaderBlendParam(
                        3,
                        bgBlendParam.blendColorB
                    )
                )
            }

            3 -> {
                blendAlgorithmMask =
                    blendAlgorithmMask or FLAG_BLEND_ALGORITHM_DODGE_BG or FLAG_BLEND_ALGORITHM_MIX
                summaryBlendParam.add(
                    ShaderBlendParam(
                        1,
                        bgBlendParam.blendColorA
                    )
                )
                summaryBlendParam.add(
                    ShaderBlendParam(
                        3,
                        bgBlendParam.blendColorB
                    )
                )
            }

            4 -> {
                blendAlgorithmMask =
                    blendAlgorithmMask or FLAG_BLEND_ALGORITHM_OVERLAY or FLAG_BLEND_ALGORITHM_MIX
                summaryBlendParam.add(
                    ShaderBlendParam(
                        1,
                        bgBlendParam.blendColorA
                    )
                )
                summaryBlendParam.add(
                    ShaderBlendParam(
                        2,
                        bgBlendParam.blendColorB
                    )
                )
            }

            5 -> {
                blendAlgorithmMask =
                    blendAlgorithmMask or FLAG_BLEND_ALGORITHM_LUMINOSITY or FLAG_BLEND_ALGORITHM_OVERLAY
                summaryBlendParam.add(
                    ShaderBlendParam(
                        5,
                        bgBlendParam.blendColorA
                    )
                )
                summaryBlendParam.add(
                    ShaderBlendParam(
                        2,
                        bgBlendParam.blendColorB
                    )
                )
            }
        }
    }

    /** Mapping前景融合参数 */
    private fun mappingFgBlendParams() {
        // Foreground modes 3 and 4 set the same mask bits and differ only in step order: mode 3
        // lists overlay (2) before luminosity (5), and mode 4 lists luminosity first. Because mask
        // and count stay equal, switching between them alone never rebuilds the shader; only the
        // uniform values change.
        when (fgBlendParam.blendMode) {
            1 -> {
                blendAlgorithmMask =
                    blendAlgorithmMask or FLAG_BLEND_ALGORITHM_LUMINOSITY or FLAG_BLEND_ALGORITHM_DODGE
                summaryBlendParam.add(
                    ShaderBlendParam(
                        5,
                        fgBlendParam.blendColorA
                    )
                )
                summaryBlendParam.add(
                    ShaderBlendParam(
                        4,
                        fgBlendParam.blendColorB
                    )
                )
            }

            2 -> {
                blendAlgorithmMask =
                    blendAlgorithmMask or FLAG_BLEND_ALGORITHM_LUMINOSITY or FLAG_BLEND_ALGORITHM_DODGE_BG
                summaryBlendParam.add(
                    ShaderBlendParam(
                        3,
                        fgBlendParam.blendColorA
                    )
                )
                summaryBlendParam.add(
                    ShaderBlendParam(
                        5,
                        fgBlendParam.blendColorB
                    )
                )
            }

            3 -> {
                blendAlgorithmMask =
                    blendAlgorithmMask or FLAG_BLEND_ALGORITHM_LUMINOSITY or FLAG_BLEND_ALGORITHM_OVERLAY
                summaryBlendParam.add(
                    ShaderBlendParam(
                        2,
                        fgBlendParam.blendColorA
                    )
                )
                summaryBlendParam.add(
                    ShaderBlendParam(
                        5,
                        fgBlendParam.blendColorB
                    )
                )
            }

            4 -> {
                blendAlgorithmMask =
                    blendAlgorithmMask or FLAG_BLEND_ALGORITHM_LUMINOSITY or FLAG_BLEND_ALGORITHM_OVERLAY
                summaryBlendParam.add(
                    ShaderBlendParam(
                        5,
                        fgBlendParam.blendColorA
                    )
                )
                summaryBlendParam.add(
                    ShaderBlendParam(
                        2,
                        fgBlendParam.blendColorB
                    )
                )
            }
        }
    }

    /** Mapping额外Blend参数 */
    private fun mappingMultiBlendParams() {
        // Extra steps are appended after the background and foreground steps and keep their list
        // order. A mode outside 1..10 still counts toward blendCount but sets no mask bit.
        multiBlendParam?.run {
            summaryBlendParam.addAll(this)
            forEach {
                when (it.mode) {
                    1 -> {
                        blendAlgorithmMask = blendAlgorithmMask or FLAG_BLEND_ALGORITHM_MIX
                    }

                    2 -> {
                        blendAlgorithmMask = blendAlgorithmMask or FLAG_BLEND_ALGORITHM_OVERLAY
                    }

                    3 -> {
                        blendAlgorithmMask = blendAlgorithmMask or FLAG_BLEND_ALGORITHM_DODGE_BG
                    }

                    4 -> {
                        blendAlgorithmMask = blendAlgorithmMask or FLAG_BLEND_ALGORITHM_DODGE
                    }

                    5 -> {
                        blendAlgorithmMask = blendAlgorithmMask or FLAG_BLEND_ALGORITHM_LUMINOSITY
                    }

                    6 -> {
                        blendAlgorithmMask = blendAlgorithmMask or FLAG_BLEND_ALGORITHM_LIGHTER
                    }

                    7 -> {
                        blendAlgorithmMask = blendAlgorithmMask or FLAG_BLEND_ALGORITHM_SATURATION
                    }

                    8 -> {
                        blendAlgorithmMask = blendAlgorithmMask or FLAG_BLEND_ALGORITHM_SOFT_LIGHT
                    }

                    9 -> {
                        blendAlgorithmMask = blendAlgorithmMask or FLAG_BLEND_ALGORITHM_PLUS_DARKER
                    }

                    10 -> {
                        blendAlgorithmMask =
                            blendAlgorithmMask or FLAG_BLEND_ALGORITHM_PLUS_LIGHTER
                    }
                }
            }
        }
    }

    /** 设置基本参数 */
    private fun setBaseUniform(runtimeShader: RuntimeShader) {
        // The bitmap is bound only once setBitmapShader has made the instance valid.
        if (isValid) {
            runtimeShader.setInputShader(BLUR_DRAWABLE_SHADER_UNIFORM_BITMAP, inputBitmapShader)
        }
        // Passing the field itself makes the type comparison in setCorner equal, so this only
        // sends the corner uniform again and never reaches updateShaderBlendParams.
        setCorner(runtimeShader, gradientStrokeCornerParams)
        setSize(
            runtimeShader = runtimeShader,
            w = width,
            h = height,
        )
        setMatrix(
            runtimeShader = runtimeShader,
            matrix = localMatrix,
            scale = localMatrixScalePointF,
        )
    }

    /** 设置渐变窗口圆角大小及模式 */
    private fun setCorner(
        runtimeShader: RuntimeShader,
        cornerParams: GradientStrokeCornerParams
    ): Boolean {
        // Compared before copyFrom overwrites the stored type. A changed type skips the direct
        // uniform call; the new values reach the shader through setBaseUniform only if
        // updateShaderBlendParams decides to rebuild.
        val needUpdateShader = gradientStrokeCornerParams.type != cornerParams.type
        gradientStrokeCornerParams.copyFrom(cornerParams)
        return if (needUpdateShader) {
            updateShaderBlendParams(cornerTypeChanged = true)
            true
        } else {
            setGradientStrokeCornerUniform(runtimeShader, gradientStrokeCornerParams)
            false
        }
    }

    /** 设置Shader参数 */
    private fun setShaderBlendParams(blendParams: FloatArray) {
        // The header declares u_multiBlendParams only when blendCount is above zero, so an empty
        // array must not be set.
        if (blendParams.isNotEmpty()) {
            shader?.setFloatUniform("u_multiBlendParams", blendParams)
        }
    }

    /** 更新Shader参数 */
    private fun updateShaderBlendParams(
        gradientStrokeValidChanged: Boolean = false,
        cornerTypeChanged: Boolean = false,
    ) {
        // The previous mask and count are captured before clearing, so the remapped state can be
        // compared against them.
        val lastBlendAlgorithmMask = blendAlgorithmMask
        val lastBlendCount = summaryBlendParam.size
        summaryBlendParam.clear()
        blendAlgorithmMask = FLAG_BLEND_ALGORITHM_NONE
        /** 映射背景融合参数 */
        mappingBgBlendParams()
        /** 映射前景融合参数 */
        mappingFgBlendParams()
        /** 额外融合参数 */
        mappingMultiBlendParams()
        /** 判定参数，更新Shader*/
        if (blendAlgorithmMask != lastBlendAlgorithmMask
            || summaryBlendParam.size != lastBlendCount
            || gradientStrokeValidChanged
            || (gradientStrokeLineParams.isValid && cornerTypeChanged)
        ) {
            Log.d(
                TAG,
                "updateShaderIfNeed: blendAlgorithmMask: $lastBlendAlgorithmMask->$blendAlgorithmMask, " +
                        "blendCount: $lastBlendCount->${summaryBlendParam.size}, " +
                        "gradientStrokeChanged = $gradientStrokeValidChanged, " +
                        "cornerChanged = $cornerTypeChanged"
            )

            // Example: changing background mode from 1 to 4 changes the mask from 0x1 to 0x3 and
            // the count from 1 to 2, so the source is regenerated. A corner type change alone
            // rebuilds only while the stroke line is valid.
            try {
                shaderStringBuilder.clear()
                shaderStringBuilder.appendShaderString(
                    blendAlgorithmMask = blendAlgorithmMask,
                    blendCount = summaryBlendParam.size,
                    enableGradientStroke = gradientStrokeLineParams.isValid,
                    strokeCornerType = gradientStrokeCornerParams.type,
                )
                // The field is reassigned only after construction succeeds. If construction
                // throws, the previous shader stays in use while mask and summary already hold the
                // new values.
                shader = RuntimeShader(shaderStringBuilder.toString()).apply {
                    setBaseUniform(this)
                }
            } catch (e: IllegalArgumentException) {
                Log.e(
                    TAG,
                    "updateShaderIfNeed fail. e = ${e.message}, ShaderString = $shaderStringBuilder"
                )
            } catch (e: NullPointerException) {
                Log.e(TAG, "updateShaderIfNeed fail. e = ${e.message}")
            } finally {
                // Runs on both success and failure, after the error log has printed the source.
                shaderStringBuilder.clear()
            }
        }
        /** 设置是否开启混合 */
        setEnableBlend(enableBlend)
        // Sent again on every pass, whether or not a rebuild happened, because a new shader starts
        // without these values.
        setShaderBlendParams(
            ShaderBlendParam.toFloatArray(
                summaryBlendParam = summaryBlendParam,
            )
        )
        /** 设置流畅光效参数 */
        setGradientStrokeParams(gradientStrokeLineParams)
        /** Debug */
        if (Log.isDebug() && summaryBlendParam.size > 0) {
            // Debug output only, listing every step in order.
            val stringBuilder = StringBuilder()
            summaryBlendParam.forEach {
                stringBuilder.append(it.toString() + ",")
            }
            Log.d(TAG, "SummaryBlendParam=$stringBuilder")
        }
    }

    /** Get Shader
     * @return shader 未作变更，上游做判定操作
     */
    fun getShaderOrNull(): RuntimeShader? {
        // Null until setBitmapShader receives a non-null shader, and null again after it receives
        // null.
        return if (isValid) {
            shader
        } else {
            null
        }
    }

    /** 设置融合参数
     * @param backgroundParams 背景融合参数 若前景融合参数置空 则等同于直接设置前后景混合
     * @param foregroundParams 前景融合参数
     */
    fun setBgAndFgBlendParams(
        backgroundParams: BlurParam,
        foregroundParams: ForegroundBlurParam? = null
    ) {
        // copyFrom keeps the same bgBlendParam object. fgBlendParam is rebuilt field by field, and
        // each field falls back to the background's fg* value when foregroundParams is null.
        bgBlendParam.copyFrom(backgroundParams)
        fgBlendParam = ForegroundBlurParam(
            blendMode = foregroundParams?.blendMode ?: backgroundParams.fgBlendMode,
            blendColorA = foregroundParams?.blendColorA ?: backgroundParams.fgBlendColorA,
            blendColorB = foregroundParams?.blendColorB ?: backgroundParams.fgBlendColorB,
        )
        updateShaderBlendParams()
    }

    /** 设置是否开启混合
     * @param enable 是否开启混合
     */
    fun setEnableBlend(enable: Boolean) {
        enableBlend = enable
        // Stored so every rebuild can replay it; the shader receives 1 or 0.
        shader?.setIntUniform(BLUR_DRAWABLE_SHADER_UNIFORM_ENABLE_BLEND, if (enable) 1 else 0)
    }

    /** 设置渐变效果圆角参数
     * @param cornerParams Corner参数
     * @return true 圆角需要变更 造成Shader需要重新生成
     */
    fun setGradientStrokeCorner(cornerParams: GradientStrokeCornerParams): Boolean {
        // Decided by equality of the whole param object. Returns true even when no shader exists
        // yet and nothing is applied.
        return if (gradientStrokeCornerParams != cornerParams) {
            shader?.let { setCorner(it, cornerParams) }
            true
        } else {
            false
        }
    }

    /** 设置渐变效果线条参数 需要同时传入渐变效果圆角参数
     * @param params 额外渐变效果线条属性类 为空则关闭渐变效果
     * @return true 当前状态需要变更 造成RenderNode渲染效果属性变更 以及 Shader需要重新生成
     */
    fun setGradientStrokeParams(params: GradientStrokeLineParams? = gradientStrokeLineParams): Boolean {
        // A null params counts as invalid, so passing null from a valid state turns the stroke off
        // and triggers a rebuild. Both checks run before copyFrom changes the stored value.
        val needUpdateShader = gradientStrokeLineParams.isValid != (params?.isValid ?: false)
        val needUpdateVisibility = (gradientStrokeLineParams != params)
        gradientStrokeLineParams.copyFrom(params)
        // The rebuild reads gradientStrokeLineParams.isValid, so it must follow copyFrom. Inside
        // the rebuild, this method is called again with the field itself, which finds no change
        // and goes no deeper.
        if (needUpdateShader) {
            updateShaderBlendParams(gradientStrokeValidChanged = true)
        }
        shader?.let { setGradientStrokeLineUniform(it, gradientStrokeLineParams) }
        return needUpdateShader || needUpdateVisibility
    }

    /** 设置用于自身渲染的位图绘制矩阵 即当前绘制用Canvas的矩阵
     * @param matrix 绘制用矩阵
     * @param scale 绘制用矩阵的Scale值 该值用于矩阵计算处理
     */
    fun setMatrix(matrix: Matrix?, scale: PointF = localMatrixScalePointF) {
        // Goes through getShaderOrNull, so before a bitmap is set the matrix is neither sent nor
        // stored.
        getShaderOrNull()?.let {
            setMatrix(
                runtimeShader = it,
                matrix = matrix,
                scale = scale,
            )
        }
    }

    /** 设置Shader额外混合算法参数
     * @param shaderBlendParams 混合算法参数 配置为Null即无特殊算法情况
     */
    fun setMultiBlendParams(shaderBlendParams: ArrayList<ShaderBlendParam>? = null) {
        // Rebuilds the step list at once; null removes all extra steps.
        multiBlendParam = shaderBlendParams
        updateShaderBlendParams()
    }

    /** 设置Shader渲染的画布大小
     * @param w 宽度
     * @param h 高度
     */
    fun setSize(w: Float, h: Float) {
        getShaderOrNull()?.let {
            setSize(
                runtimeShader = it,
                w = w,
                h = h,
            )
        }
    }

    /** 设置用于渲染的Bitmap Shader对象
     * @param bitmapShader Bitmap Shader
     */
    fun setBitmapShader(bitmapShader: BitmapShader?) {
        // A null bitmap only clears isValid, and the previous inputBitmapShader stays bound on the
        // current shader.
        isValid = if (bitmapShader != null) {
            inputBitmapShader = bitmapShader
            shader?.setInputShader(BLUR_DRAWABLE_SHADER_UNIFORM_BITMAP, bitmapShader)
            true
        } else {
            false
        }
    }

    /** Private Set Size， 该函数不会提前校验传入的RuntimeShader对应的是否是该类中的shader对象，
     * 使用函数需要明确传入的Shader对象来源正确
     */
    private fun setSize(runtimeShader: RuntimeShader, w: Float, h: Float) {
        // Stored first so setBaseUniform can replay the size on a rebuilt shader.
        width = w
        height = h
        runtimeShader.setFloatUniform(BLUR_DRAWABLE_SHADER_UNIFORM_SIZE, w, h)
    }

    /** Set Matrix， 该函数不会提前校验传入的RuntimeShader对应的是否是该类中的shader对象，
     * 使用函数需要明确传入的Shader对象来源正确
     */
    fun setMatrix(
        runtimeShader: RuntimeShader,
        matrix: Matrix?,
        scale: PointF = localMatrixScalePointF,
    ) {
        // A null matrix becomes identity. With the default scale, the stored point is copied onto
        // itself.
        localMatrix = matrix ?: Matrix().apply { this.reset() }
        localMatrixScalePointF.set(scale.x, scale.y)
        val mat = FloatArray(9)
        localMatrix.getValues(mat)
        val scaleX = scale.x
        val scaleY = scale.y
        // getValues fills in row-major order, so indices 2 and 5 hold the X and Y translation.
        // Example: scale (2,2), translation (10,20) and coords (30,40) give ((30-10)/2/2,
        // (40-20)/2/2) = (5,5) in the shader before uMatrix is applied.
        val transX = mat[2]
        val transY = mat[5]
        runtimeShader.setFloatUniform(BLUR_DRAWABLE_SHADER_UNIFORM_MATRIX, mat)
        runtimeShader.setFloatUniform(
            BLUR_DRAWABLE_SHADER_UNIFORM_MATRIX_PARAMS,
            scaleX,
            scaleY,
            transX,
            transY
        )
    }
}
