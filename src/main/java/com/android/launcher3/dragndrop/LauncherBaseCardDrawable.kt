/*
 * Provides a base drawable for dragged cards, plus helpers that produce card screenshots. The
 * Drawable overrides draw nothing and keep no state. Subclasses supply the clip radius, bounds,
 * screenshot creation and card drawing. getRoundedScreenshot masks any bitmap to a rounded
 * rectangle using the radius a subclass returns. The two view helpers fetch a screenshot either
 * from a TitleCardView or from the LauncherCardInfo stored as the view's tag. The seedling path
 * refreshes the screenshot cached on that tag as it goes.
 */
package com.android.launcher3.dragndrop

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.view.View
import com.android.common.util.ScreenUtils
import com.android.launcher3.card.LauncherCardInfo
import com.android.launcher3.card.TitleCardView
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.util.BitmapUtils
import com.oplus.graphics.OplusCanvas
import com.oplus.seedling.sdk.seedling.ISeedling

open class LauncherBaseCardDrawable : Drawable() {

    var cardViewScreenShot: Bitmap? = null

    override fun draw(canvas: Canvas) {}

    /**
     * Used as both corner radii in getRoundedScreenshot. The base value 0 gives square corners
     * until a subclass overrides it.
     */
    open fun getClipRadius(): Float {
        return 0f
    }

    override fun setAlpha(alpha: Int) {}

    override fun setColorFilter(colorFilter: ColorFilter?) {}

    @Suppress("DEPRECATION")
    override fun getOpacity(): Int {
        return 1
    }

    open fun getCardBounds(): Rect? {
        return null
    }

    /**
     * Returns null for null input. Otherwise it returns a new ARGB_8888 bitmap of the same size,
     * with pixels outside the rounded shape left transparent. For example, a 200x100 input with a
     * radius of 16 gives a 200x100 output with clear corners.
     */
    fun getRoundedScreenshot(bitmap: Bitmap?): Bitmap? {
        if (bitmap != null) {
            val output = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(output)
            val paint = Paint()
            paint.isAntiAlias = true
            val rect = Rect(0, 0, bitmap.width, bitmap.height)
            val rectF = RectF(rect)
            // Clears the new canvas to fully transparent, so only the shape drawn next acts as the
            // mask.
            canvas.drawARGB(0, 0, 0, 0)
            OplusCanvas(canvas).drawSmoothRoundRect(rectF, getClipRadius(), getClipRadius(), paint, 1.1f)
            // SRC_IN keeps source pixels only where the shape was already drawn, so the shape must
            // be drawn before the bitmap.
            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
            canvas.drawBitmap(bitmap, rect, rect, paint)
            return output
        }
        return null
    }

    open fun createScreenshot() {}

    /**
     * Yields a bitmap only on large-display devices when the view is a TitleCardView. Every other
     * case returns null.
     */
    fun getCardScreenshot(view: View): Bitmap? {
        var bitmap: Bitmap? = null
        if (ScreenUtils.isLargeDisplayDevice()) {
            val titleCardView = view as? TitleCardView
            if (titleCardView != null) {
                bitmap = titleCardView.getViewScreenshot(false, false)
            }
        }
        return bitmap
    }

    open fun drawCardView(canvas: Canvas, scale: Float?, clipCorner: Boolean) {}

    /**
     * Returns null unless the view's tag is a LauncherCardInfo whose mCategory is 100. On other
     * devices it returns the screenshot cached on that tag as is.
     */
    fun getSeedlingScreenshot(view: View): Bitmap? {
        var screenshot: Bitmap? = null
        val launcherCardInfo = view.tag as? LauncherCardInfo
        if (launcherCardInfo == null || launcherCardInfo.mCategory != 100) {
            return null
        }
        if (ScreenUtils.isLargeDisplayDevice()) {
            screenshot = (view.tag as? LauncherCardInfo)?.cardViewScreenshot
            // Any throwable from the live capture is logged, and the cached screenshot read just
            // above is returned.
            try {
                val launchScreenshot: Bitmap? =
                    ((view.tag as? LauncherCardInfo)?.iSeedling as? ISeedling)?.getViewScreenshot()
                val launchScreenshotIsTemp = BitmapUtils.isBitmapCenterTransparent(launchScreenshot)
                val beforeScreenshotIsTemp = BitmapUtils.isBitmapCenterTransparent(screenshot)
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "screenshot == null: " + (launchScreenshot == null) + " " + (screenshot == null) + " " + launchScreenshotIsTemp + " " + beforeScreenshotIsTemp)
                }
                // A live screenshot whose centre is transparent is not used, and the previous
                // cached one is kept. Otherwise the live one replaces the cache and is returned.
                if (!launchScreenshotIsTemp) {
                    (view.tag as? LauncherCardInfo)?.cardViewScreenshot = launchScreenshot
                    screenshot = launchScreenshot
                }
            } catch (tr: Throwable) {
                android.util.Log.w(TAG, "screenshot obtained failed: " + tr.message)
            }
        } else {
            screenshot = (view.tag as? LauncherCardInfo)?.cardViewScreenshot
        }
        return screenshot
    }

    companion object {
        private const val TAG = "LauncherBaseCardDrawable"
    }
}
