/*
 * Strokes a path with an anti-aliased paint whose shader comes from an AGSLGradientStrokeParam,
 * blended with OVERLAY by default. Size and corner settings are cached, so updateResolution and
 * updateRadius do nothing when the values are unchanged. Otherwise they push the new values into
 * param and reattach its runtimeShader. That shader is only attached once width and height are
 * both positive, so the gradient needs a resolution to be set first. draw runs only inside
 * TextureStrokeController.runWhenTextureStrokeEnable.
 */
package com.android.launcher.views

import android.graphics.BlendMode
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import com.android.launcher.pageindicators.decorate.DebugApi
import com.android.launcher.views.GradientStrokeShader.CornerType

/**
 * 提供基于 AGSL Shader 的渐变描边绘制能力
 *
 * 此类创建一个带有渐变效果的描边画笔
 */
class AGSLGradientStrokePainter(val param: AGSLGradientStrokeParam) : DebugApi {
    
    companion object {

        /**
         * Applied at init after param.color, so it overrides any alpha carried in that color.
         */
        private const val STROKE_PAINT_ALPHA = 255
    }

    /** 描边绘制的画笔 */
    private val mPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * Last resolution and corner values received, compared against new values to skip repeated
     * shader updates.
     */
    private var mWidth = 0
    private var mHeight = 0
    private var mRadius = 0f
    private var mCornerType = CornerType.FULL
    private var mCornerWeight = 0f
    
    init {
        mPaint.style = Paint.Style.STROKE
        mPaint.strokeWidth = param.strokeWidth
        mPaint.color = param.color
        mPaint.alpha = STROKE_PAINT_ALPHA
        mPaint.blendMode = BlendMode.OVERLAY
    }

    private fun updatePaintShader() {
        // With a zero or negative size, the previous shader (or none) stays in place, so calls
        // made before layout change nothing.
        if (mWidth > 0 && mHeight > 0) {
            param.updateParam(mWidth, mHeight, mRadius)
            mPaint.shader = param.runtimeShader
        }
    }

    /** 获取当前偏移量 */
    fun getOffset() = 3f

    /** 调试TAG */
    override fun getTag(): String = "AGSLGradientStrokePainter"

    /**
     * 绘制Path
     *
     * @param canvas 画布
     * @param path 要绘制的路径
     */
    fun draw(canvas: Canvas, path: Path) {
        TextureStrokeController.runWhenTextureStrokeEnable {
            // Once a shader is set, the path is not drawn on canvases without hardware
            // acceleration; before that, the plain colored stroke is drawn on any canvas.
            if (mPaint.shader != null && !canvas.isHardwareAccelerated) {
                return@runWhenTextureStrokeEnable
            }
            canvas.drawPath(path, mPaint)
        }
    }
    
    /**
     * 设置描边透明度
     *
     * @param alpha 透明度值，范围 0-1
     */
    fun setAlpha(alpha: Float) {
        // 0.5 gives 127, because toInt truncates rather than rounds.
        mPaint.alpha = (alpha * 255).toInt()
    }

    /** 设置Paint Blend Mode Api */
    fun setPaintBlendMode(mode: BlendMode) {
        mPaint.blendMode = mode
    }

    /**
     * 更新渐变半径
     * 
     * @param radius 圆角半径
     */
    fun updateRadius(radius: Float, cornerType: CornerType, cornerWeight: Float = 1f) {
        // Exact float comparison: a change in any one of the three values triggers a shader
        // refresh.
        if (mRadius == radius && mCornerType == cornerType && mCornerWeight == cornerWeight) return
        mRadius = radius
        mCornerType = cornerType
        mCornerWeight = cornerWeight
        // Corner values go into param before updatePaintShader, because updateParam receives only
        // size and radius and takes cornerType and cornerWeight from param.
        param.corner = radius
        param.cornerType = cornerType
        param.cornerWeight = cornerWeight
        updatePaintShader()
    }
    
    /**
     * 更新分辨率
     * 
     * @param w 宽度
     * @param h 高度
     */
    fun updateResolution(w: Int, h: Int) {
        if (mWidth == w && mHeight == h) return
        mWidth = w
        mHeight = h
        updatePaintShader()
    }
}
