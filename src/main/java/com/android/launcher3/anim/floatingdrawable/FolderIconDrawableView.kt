/*
 * Draws the floating copy of a folder icon in three layers: the parent's base drawable, then a
 * background, then a foreground. setDrawable stores the two layers. For a folder icon it first
 * replaces a hardware-backed foreground bitmap with a software copy. It then grows one inherited
 * design dimension using the config's aspect ratio and sets the bounds of the layers.
 * setDrawableSize can later swap the design size for the foreground bitmap's own pixel size.
 */
package com.android.launcher3.anim.floatingdrawable

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet

import com.android.common.config.ConfigLogger
import com.android.launcher3.DeviceProfile
import com.android.launcher3.dragndrop.FolderAdaptiveIcon
import com.android.launcher3.graphics.ShiftedBitmapDrawable
import com.oplus.basecommon.log.LogUtils

@SuppressLint("ViewConstructor")
class FolderIconDrawableView : AbsDrawableView {
    private var backgroundDrawable: Drawable? = null
    private var foregroundDrawable: Drawable? = null
    /**
     * Set in setDrawable when the original drawable is a FolderAdaptiveIcon; it widens the
     * background's bounds to the design size and enables the bitmap copy.
     */
    private var isFolderIcon: Boolean = false

    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

    override fun isIconClamped(): Boolean = true

    override fun needAdjustCornerRadius(): Boolean = false

    override fun onDraw(canvas: Canvas) {
        // Restoring to this count undoes any save or transform left on the canvas by the parent's
        // onDraw.
        val count = canvas.save()
        super.onDraw(canvas)
        // Each draw paints over the one before, so the foreground ends on top of both backgrounds.
        realBtmBgDrawable?.draw(canvas)
        backgroundDrawable?.draw(canvas)
        foregroundDrawable?.draw(canvas)
        canvas.restoreToCount(count)
    }

    override fun setDrawable(
        originalDrawable: Drawable,
        background: Drawable,
        foreground: Drawable,
        dp: DeviceProfile,
        cropHeight: Boolean,
        pkg: String?
    ) {
        isFolderIcon = originalDrawable is FolderAdaptiveIcon
        if (isFolderIcon && foreground is ShiftedBitmapDrawable) {
            // A HARDWARE bitmap keeps its pixels only in graphics memory; this immutable ARGB_8888
            // copy replaces it inside the drawable.
            if (foreground.mBitmap.config == Bitmap.Config.HARDWARE) {
                foreground.mBitmap = foreground.mBitmap.copy(Bitmap.Config.ARGB_8888, false)
            }
        }
        backgroundDrawable = background
        foregroundDrawable = foreground
        ConfigLogger.logSize(
            designWidth,
            designHeight,
            "folder old design size is: ", ", ", TAG
        )
        // Keep the design size no smaller than the other side scaled by the config's aspect ratio.
        if(!cropHeight) {
            // Example: designWidth 100, designHeight 120, ratio 1.0 gives h = 120, so the width
            // becomes 120; with ratio 0.5, h = 60 and the width stays 100.
            var w = designWidth
            val h = (designHeight * dp.config().aspectRatio).toInt()
            designWidth = if (w < h) h else w
        } else {
            var h = designHeight
            // When cropHeight is set, the height is the side that may grow, to the width scaled by
            // the ratio.
            val w =  (designWidth * dp.config().aspectRatio).toInt()
            designHeight = if (h < w) w else h
        }
        LogUtils.d(TAG,  "folder ratio is: ${dp.config().aspectRatio}, " +
                "design size is: ${designWidth}, ${designHeight}")

        val bounds = Rect()
        // Both layers start at the original size; the background may be widened below.
        bounds.set(0, 0, originalWidth, originalHeight)

        foregroundDrawable?.bounds = bounds
        backgroundDrawable?.bounds = bounds
        // A ColorDrawable background, or the background of any folder icon, instead covers the
        // whole adjusted design area.
        if (backgroundDrawable is ColorDrawable || isFolderIcon) {
            backgroundDrawable?.bounds = Rect(0, 0, designWidth, designHeight)
        }
    }

    fun setDrawableSize(iconSize: Int, foreground: Drawable) {
        // This runs only while designWidth equals iconSize; once it is reset to a different bitmap
        // width, later calls with the same iconSize do nothing.
        if (designWidth != iconSize) {
            return
        }
        val shiftedDrawable =
            if (foreground is ShiftedBitmapDrawable) {
                foreground
            } else {
                null
            }
        // A foreground that is not a ShiftedBitmapDrawable leaves both design dimensions
        // unchanged.
        shiftedDrawable?.mBitmap?.let {
            designWidth = it.width
        }
        shiftedDrawable?.mBitmap?.let {
            designHeight = it.height
        }
    }

    companion object {
        private const val TAG = "FolderIconDrawableView"
    }
}
