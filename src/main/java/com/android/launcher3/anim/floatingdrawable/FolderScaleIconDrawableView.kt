/*
 * Draws the floating copy of a folder icon as a background under a foreground, with both layers
 * stretched to the full design width and height. Before storing the layers, setDrawable replaces
 * any hardware-backed ShiftedBitmapDrawable bitmap with a software copy. For each BitmapDrawable
 * layer, it sets the bitmap's density and the target density to the same default display density.
 * The view reports its icon as not clamped and asks for corner-radius adjustment. It keeps the
 * design size as it was, with no aspect-ratio change. setDrawableSize can replace that size with
 * the foreground bitmap's own pixel size.
 */
package com.android.launcher3.anim.floatingdrawable

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet

import com.android.common.LauncherApplication
import com.android.common.util.DisplayDensityUtils
import com.android.launcher3.DeviceProfile
import com.android.launcher3.graphics.ShiftedBitmapDrawable

@SuppressLint("ViewConstructor")
class FolderScaleIconDrawableView : AbsDrawableView {
    private var backgroundDrawable: Drawable? = null
    private var foregroundDrawable: Drawable? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

    override fun isIconClamped(): Boolean = false

    override fun needAdjustCornerRadius(): Boolean = true

    override fun onDraw(canvas: Canvas) {
        val count = canvas.save()
        super.onDraw(canvas)
        // The background goes down first, so the foreground covers it; the canvas is restored to
        // its saved count afterwards.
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
        if (foreground is ShiftedBitmapDrawable) {
            if (foreground.mBitmap.config == Bitmap.Config.HARDWARE) {
                // A HARDWARE bitmap's pixels live only in graphics memory, so an immutable
                // ARGB_8888 copy takes its place in the drawable.
                foreground.mBitmap = foreground.mBitmap.copy(Bitmap.Config.ARGB_8888, false)
            }
        }
        if (foreground is BitmapDrawable) {
            // BitmapDrawable scales its intrinsic size by target density over bitmap density;
            // setting both to the same value, say 480 and 480, gives a factor of one whatever
            // screen density is active.
            foreground.bitmap.density =
                DisplayDensityUtils.getDefaultDisplayDensity(
                    LauncherApplication.getAppContext()
                )
            foreground.setTargetDensity(
                DisplayDensityUtils.getDefaultDisplayDensity(
                    LauncherApplication.getAppContext()
                ))
        }
        // The background goes through the same hardware-copy and density steps as the foreground.
        if (background is ShiftedBitmapDrawable) {
            if (background.mBitmap.config == Bitmap.Config.HARDWARE) {
                background.mBitmap = background.mBitmap.copy(Bitmap.Config.ARGB_8888, false)
            }
        }
        if (background is BitmapDrawable) {
            background.bitmap.density =
                DisplayDensityUtils.getDefaultDisplayDensity(
                    LauncherApplication.getAppContext()
                )
            background.setTargetDensity(
                DisplayDensityUtils.getDefaultDisplayDensity(
                    LauncherApplication.getAppContext()
                ))
        }
        backgroundDrawable = background
        foregroundDrawable = foreground

        // One shared Rect puts both layers over the whole design area, whatever the value of
        // cropHeight.
        val bounds = Rect(0, 0, designWidth, designHeight)
        foregroundDrawable?.bounds = bounds
        backgroundDrawable?.bounds = bounds

    }

    fun setDrawableSize(iconSize: Int, foreground: Drawable) {
        // This runs only while designWidth still equals iconSize; a foreground that is not a
        // ShiftedBitmapDrawable leaves the size unchanged.
        if (designWidth != iconSize) {
            return
        }
        val shiftedDrawable = if (foreground is ShiftedBitmapDrawable) {
                foreground
            } else {
                null
            }
        shiftedDrawable?.mBitmap?.let {
            designWidth = it.width
        }
        shiftedDrawable?.mBitmap?.let {
            designHeight = it.height
        }
    }

    companion object {
        private const val TAG = "IconBackgroundDrawableView"
    }
}
