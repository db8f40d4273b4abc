/*
 * Draws a layered icon at full design size: a background stretched from its bottom pixel row, with
 * the foreground bitmap scaled to the design width on top. setDrawable stores both layers and sets
 * the design size from the device profile. It then derives the foreground rectangles and bitmap
 * and the stretched background. onDraw reads only these derived values, so it has nothing of its
 * own to paint until setDrawable has run.
 */
package com.android.launcher3.anim.floatingdrawable

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.Log
import androidx.core.graphics.drawable.toBitmap
import com.android.launcher3.DeviceProfile
import com.oplus.basecommon.util.BitmapUtils

class BreenoDrawableView : AbsDrawableView {

    companion object {
        private const val TAG = "BreenoDrawableView"
    }

    private var foregroundBitmap: Bitmap? = null
    private val foregroundSrcRect = Rect(0, 0, 0, 0)
    private val foregroundDestRect = Rect(0, 0, 0, 0)
    private var foregroundDrawable: Drawable? = null
    private var foregroundScaleRatio: Float = 1f
    private var backgroundDrawable: Drawable? = null
    /**
     * Bitmap filtering smooths the foreground when it is scaled from the source rect up to the
     * wider destination rect.
     */
    private val paint: Paint by lazy {
        Paint().apply {
            isFilterBitmap = true
            isAntiAlias = true
        }
    }

    override fun isIconClamped() = true
    override fun needAdjustCornerRadius() = false

    constructor(context: Context) : super(context)
    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

    /**
     * Both derivation steps read designWidth, so setDrawable calls this before them.
     */
    private fun correctDesignSize(dp: DeviceProfile) {
        designWidth = dp.config().widthPx
        designHeight = dp.config().heightPx
    }

    override fun onDraw(canvas: Canvas) {
        // The background is painted first so that the foreground bitmap covers it.
        super.onDraw(canvas)
        // draw background.
        realBtmBgDrawable?.draw(canvas)
        // draw foreground.
        foregroundBitmap?.let {
            canvas.drawBitmap(
                it,
                foregroundSrcRect, foregroundDestRect, paint
            )
        }
    }

    override fun setDrawable(
        originalDrawable: Drawable, background: Drawable,
        foreground: Drawable, dp: DeviceProfile, cropHeight: Boolean, pkg: String?
    ) {
        backgroundDrawable = background
        foregroundDrawable = foreground
        correctDesignSize(dp)
        dealWithForeground()
        dealWithPixelExtented()
        Log.d(
            TAG,
            "setDrawable: designSize:[$designWidth,$designHeight] foreground:[bounds:${foregroundDrawable?.bounds?.toShortString()}," +
                    "srcRect:${foregroundSrcRect.toShortString()}," +
                    "destRect:${foregroundDestRect.toShortString()}," +
                    "scaleRatio:$foregroundScaleRatio] background:[bounds:${backgroundDrawable?.bounds?.toShortString()}"
        )
    }

    private fun dealWithForeground() {
        foregroundDrawable?.let {
            it.bounds?.let { bounds: Rect? ->
                bounds?.let {
                    // Example: bounds (0,100,540,700) with designWidth 1080 give a ratio of 2.0
                    // and a destination of (0,200,1080,1400). The vertical edges scale by the
                    // width ratio, so the foreground keeps its aspect.
                    foregroundScaleRatio = designWidth.toFloat() / it.width()
                    foregroundSrcRect.set(it)
                    foregroundDestRect.set(
                        0, (foregroundSrcRect.top * foregroundScaleRatio).toInt(),
                        designWidth, (foregroundSrcRect.bottom * foregroundScaleRatio).toInt()
                    )
                    // The bitmap is rebuilt on each setDrawable call and is what onDraw paints.
                    foregroundBitmap = BitmapUtils.drawable2Bitmap(foregroundDrawable)
                }
            }
        }
    }

    private fun dealWithPixelExtented() {
        backgroundDrawable?.let {
            // Stretch the bottom pixel row of the background over the whole design area.
            var pixel = BitmapDrawable(
                resources,
                Bitmap.createBitmap(
                    it.toBitmap(),
                    0,
                    it.getIntrinsicHeight() - 1,
                    it.getIntrinsicWidth(),
                    1
                )
            )
            // The single-row bitmap is stretched over the whole design area.
            pixel.setBounds(Rect(0, 0, designWidth, designHeight))
            // onDraw paints this drawable as the background layer.
            realBtmBgDrawable = pixel
        }
    }
}
