/*
 * Draws a filled rounded rectangle with an optional gradient border, used as a glass-style
 * background. The border shader is rebuilt from the colours whenever the bounds change and runs
 * diagonally from the top-left corner to the bottom-right one; draw then fills and strokes the
 * same inset rectangle. The radius set through setCornerRadius is multiplied by the scale last
 * passed to updateFoldType, and alpha and colour filter apply to both paints.
 */
package com.android.launcher3.folder

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.GradientDrawable
import android.view.View

/**
 * The glass background of folders and the dock: a rounded rectangle filled with [baseColor] and
 * edged with a [boardSize] wide border whose colour runs through [gradientColors] at
 * [gradientPositions] along the diagonal. [foldType] tells which shape of folder it draws (0 any,
 * 1 square big folder, 2 rectangular big folder, 4 small folder); [updateFoldType] follows the
 * folder's current scale.
 */
class GlassDrawable @JvmOverloads constructor(
    private val gradientColors: IntArray?,
    private val gradientPositions: FloatArray,
    private val baseColor: Int,
    private val boardSize: Float,
    private val drawInnerShadow: Boolean = false,
    private var foldType: Int = 0
) : GradientDrawable() {

    private val mFillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = baseColor
    }
    private val mBorderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = boardSize
    }
    private val mRect = RectF()
    private var mCornerRadius = 0f
    private var mScale = 1f

    override fun setCornerRadius(radius: Float) {
        super.setCornerRadius(radius)
        mCornerRadius = radius
        invalidateSelf()
    }

    /** Follows the scale of the folder view [invalidateDelegate] while it is drawn. */
    fun updateFoldType(invalidateDelegate: View?, scale: Float) {
        // Only the scale is kept; it multiplies the corner radius at the next draw, so radius 24
        // at scale 0.5 draws with 12.
        mScale = scale
        invalidateSelf()
    }

    override fun onBoundsChange(bounds: Rect) {
        super.onBoundsChange(bounds)
        // A gradient needs at least two colours, so a missing or single-colour array becomes a
        // solid border in baseColor.
        val colors = gradientColors?.takeIf { it.size >= 2 } ?: intArrayOf(baseColor, baseColor)
        // Positions that do not match the colour count are dropped; null spreads the colours
        // evenly.
        val positions = if (gradientPositions.size == colors.size) gradientPositions else null
        mBorderPaint.shader = LinearGradient(
            bounds.left.toFloat(), bounds.top.toFloat(), bounds.right.toFloat(), bounds.bottom.toFloat(),
            colors, positions, Shader.TileMode.CLAMP
        )
    }

    override fun draw(canvas: Canvas) {
        val b = bounds
        // A stroke is centred on its path, so insetting by half the border keeps it inside the
        // bounds: a 4 px border is inset by 2 px.
        val inset = boardSize / 2
        mRect.set(b.left + inset, b.top + inset, b.right - inset, b.bottom - inset)
        val radius = mCornerRadius * mScale
        canvas.drawRoundRect(mRect, radius, radius, mFillPaint)
        // A border of zero width skips the stroke.
        if (boardSize > 0) {
            canvas.drawRoundRect(mRect, radius, radius, mBorderPaint)
        }
    }

    override fun setAlpha(alpha: Int) {
        // Replaces the fill's alpha, including any alpha that baseColor carried.
        mFillPaint.alpha = alpha
        mBorderPaint.alpha = alpha
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        mFillPaint.colorFilter = colorFilter
        mBorderPaint.colorFilter = colorFilter
        invalidateSelf()
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
