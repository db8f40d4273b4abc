/*
 * Overrides BaseIconFactory's bitmap creation to draw dock icons into square ARGB_8888 bitmaps of
 * mIconBitmapSize. Adaptive icons are inset on every side by an offset from BLUR_FACTOR or from
 * the scale. Other drawables are fitted by aspect ratio, centred and scaled about the bitmap
 * centre. The drawable's bounds are changed for drawing and put back before returning.
 */
package com.oplus.quickstep.icons

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.Rect
import android.graphics.drawable.AdaptiveIconDrawable
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import com.android.launcher3.icons.BaseIconFactory
import com.android.launcher3.icons.BitmapInfo
import kotlin.math.ceil
import kotlin.math.roundToInt

class OplusDockIconFactory(
    context: Context, fillResIconDpi: Int,
    iconBitmapSize: Int
) :
    BaseIconFactory(context, fillResIconDpi, iconBitmapSize) {
    override fun createIconBitmap(icon: Drawable?, scale: Float, bitmapGenerationMode: Int): Bitmap {
        var width = mIconBitmapSize
        var height = mIconBitmapSize
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        // A null icon yields a blank, fully transparent bitmap of full size.
        if (icon == null) {
            return bitmap
        }
        val canvas = Canvas()
        val oldBounds = Rect()
        canvas.drawFilter = PaintFlagsDrawFilter(
            Paint.DITHER_FLAG,
            Paint.FILTER_BITMAP_FLAG
        )
        canvas.setBitmap(bitmap)
        // Saved because setBounds below changes the caller's drawable; they are restored at the
        // end.
        oldBounds.set(icon.bounds)
        if (icon is AdaptiveIconDrawable) {
            // The inset is the larger of the ceiled blur share and half the room freed by scale.
            // Example: size 100 and scale 0.9 give offset 2 and maxDiff 5, so the icon is drawn 90
            // by 90 at (5, 5).
            var offset = ceil((BLUR_FACTOR * mIconBitmapSize).toDouble()).toInt()
            val maxDiff = ((1 - scale) * mIconBitmapSize / 2).roundToInt()
            if (offset < maxDiff) {
                offset = maxDiff
            }
            icon.setBounds(
                0, 0, mIconBitmapSize - offset - offset,
                mIconBitmapSize - offset - offset
            )
            val saveCount: Int = canvas.save()
            canvas.translate(offset.toFloat(), offset.toFloat())
            // Extender drawables draw through drawForPersistence instead of draw.
            if (icon is BitmapInfo.Extender) {
                icon.drawForPersistence(canvas)
            } else {
                icon.draw(canvas)
            }
            canvas.restoreToCount(saveCount)
        } else {
            if (icon is BitmapDrawable) {
                val bitmapDrawable = icon
                val density = bitmapDrawable.bitmap.density
                // A bitmap without a density takes the display's, so its intrinsic size below is
                // in screen pixels.
                if (density == Bitmap.DENSITY_NONE) {
                    bitmapDrawable.setTargetDensity(mContext.resources.displayMetrics)
                }
            }
            val sourceWidth = icon.intrinsicWidth
            val sourceHeight = icon.intrinsicHeight
            if (sourceWidth > 0 && sourceHeight > 0) {
                // Scale the icon proportionally to the icon dimensions
                val ratio = sourceWidth.toFloat() / sourceHeight
                // The longer side keeps the full size. Example: size 100 and a 200 by 100 icon
                // give ratio 2 and height 50, so the bounds are (0, 25, 100, 75). Square or
                // sizeless icons stay 100 by 100.
                if (sourceWidth > sourceHeight) {
                    height = (width / ratio).toInt()
                } else if (sourceHeight > sourceWidth) {
                    width = (width * ratio).toInt()
                }
            }
            val left = (mIconBitmapSize - width) / 2
            val top = (mIconBitmapSize - height) / 2
            icon.setBounds(left, top, left + width, top + height)
            canvas.save()
            val factor: Float = scale
            // Scaling about the bitmap centre keeps the fitted icon centred; scale 1 leaves it
            // unchanged.
            canvas.scale(
                factor, factor,
                (mIconBitmapSize / 2).toFloat(), (mIconBitmapSize / 2).toFloat()
            )
            icon.draw(canvas)
            canvas.restore()
        }
        icon.bounds = oldBounds
        // Detaches the bitmap from the canvas before handing it back.
        canvas.setBitmap(null)
        return bitmap
    }

    companion object {
        private const val NUMBER_2 = 2

        private const val BLUR_FACTOR = 0.010416667f
    }
}
