/*
 * Icon view that sizes bounds for bitmap icons to keep the bitmap's aspect ratio, and can paint an
 * edge-filled bitmap across the whole design rectangle. calculateIconBounds fits either the design
 * width or the design height, optionally centering horizontally, and non-bitmap drawables fall
 * back to the parent logic. onDraw maps the bitmap into originalIconDrawable's current bounds with
 * a scale-and-translate matrix. A clamped shader then repeats its edge pixels over the rest of the
 * design rectangle.
 */
package com.android.launcher3.anim.floatingdrawable

import android.content.Context
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import com.android.common.util.AppFeatureUtils
import com.android.quickstep.util.animation.RectTransformHelper
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.util.BitmapUtils

class MorphIconDrawableView: IconDrawableView {

    /**
     * Reused across draws; onDraw replaces its shader each time.
     */
    private var bitmapPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)

    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

    override fun calculateIconBounds(
        icon: Drawable?,
        designWidth: Int,
        designHeight: Int,
        cropHeight: Boolean,
        iconBounds: Rect
    ) {
        (icon as? BitmapDrawable)?.bitmap ?: run {
            // Drawables that are not bitmap-backed use the parent's sizing.
            super.calculateIconBounds(icon, designWidth, designHeight, cropHeight, iconBounds)
            return
        }

        (icon as? BitmapDrawable)?.bitmap?.let { bitmap ->
            if (cropHeight) {
                // Fit to the design width and scale the height by the aspect ratio, e.g. width 100
                // with a 200x300 bitmap gives bottom 150.
                iconBounds.right = designWidth
                iconBounds.bottom = (designWidth.toFloat() / bitmap.width * bitmap.height).toInt()
            } else {
                if (RectTransformHelper.supportCropWidthCenter(true)) {
                    iconBounds.bottom = designHeight
                    // Centered fit: height 100, a 300x200 bitmap and design width 120 give
                    // cropWidth 150, left -15 and right 135.
                    val cropWidth = (designHeight.toFloat() / bitmap.height * bitmap.width).toInt()
                    iconBounds.left = (designWidth - cropWidth) / 2
                    iconBounds.right = iconBounds.left + cropWidth
                } else {
                    iconBounds.bottom = designHeight
                    // Same width fit without centering; left keeps its previous value.
                    iconBounds.right = (designHeight.toFloat() / bitmap.height * bitmap.width).toInt()
                }
            }
        }
        LogUtils.i(LOG_TAG, "calculateIconBounds:$iconBounds")
    }

    override fun initIconSize(
        iconSize: Int,
        loadSizeParams: com.android.launcher3.anim.floatingdrawable.LoadSurfaceSizeParams,
        needFullScreen: Boolean,
        needHalfScreen: Boolean,
        support1px: Boolean
    ) {
        super.initIconSize(iconSize, loadSizeParams, needFullScreen, needHalfScreen, support1px)
    }

    override fun onDraw(canvas: Canvas) {
        // Custom drawing needs both the feature flag and the edge-filling drawable type, otherwise
        // the parent draws.
        if (!AppFeatureUtils.enableFillTransparentWithEdgeColorForPxExtend()) {
            super.onDraw(canvas)
            return
        }
        if (originalIconDrawable !is BitmapUtils.FillTransparentPiexlsBitmapDrawable) {
            super.onDraw(canvas)
            return
        }
        val bitmap = (originalIconDrawable as BitmapUtils.FillTransparentPiexlsBitmapDrawable).bitmap
        val scaleRect = originalIconDrawable!!.bounds
        // Empty bounds would give a zero scale, so the parent draws instead.
        if (scaleRect.isEmpty || bitmap == null) {
            super.onDraw(canvas)
            return
        }
        val desRect = Rect(0, 0, designWidth, designHeight)
        // Maps bitmap pixels onto the drawable bounds, e.g. a 50x50 bitmap in bounds
        // (10,10)-(110,110) scales by 2 and shifts by 10.
        val scaleX = scaleRect.width() / bitmap.width.toFloat()
        val scaleY = scaleRect.height() / bitmap.height.toFloat()
        val matrix = Matrix()
        matrix.postScale(scaleX, scaleY)
        matrix.postTranslate(scaleRect.left.toFloat(), scaleRect.top.toFloat())
        // CLAMP repeats edge pixels past the bitmap, so filling the design rect extends edge
        // colors beyond the icon.
        val bitmapShader = BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        bitmapShader.setLocalMatrix(matrix)
        bitmapPaint.shader = bitmapShader
        canvas.drawRect(desRect, bitmapPaint)
    }

    companion object {
        private const val LOG_TAG = "MorphIconDrawableView"
    }
}
