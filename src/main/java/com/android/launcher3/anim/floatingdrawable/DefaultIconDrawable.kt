/*
 * Draws an icon drawable centered in the view, scaled by the ratio of containerSize to
 * originalWidth. setDrawable prepares the drawable and fixes its bounds once, and draw only paints
 * it inside a save and restore, so setDrawable must run first.
 */
package com.android.launcher3.anim.floatingdrawable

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
import com.android.launcher3.Utilities
import com.android.launcher3.icons.FastBitmapDrawable

class DefaultIconDrawable : AbsDrawableView {

    companion object {
        private const val TAG = "DefaultIconDrawable"
    }

    private var originalIconDrawable: Drawable? = null

    override fun isIconClamped(): Boolean {
        return false
    }

    override fun needAdjustCornerRadius(): Boolean {
        return true
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)


    override fun setDrawable(originalDrawable: Drawable, background: Drawable, foreground: Drawable, dp: DeviceProfile, cropHeight: Boolean, pkg: String?) {
        if (originalDrawable is FastBitmapDrawable) {
            // A HARDWARE bitmap cannot be drawn on a software canvas, so it is replaced in place
            // with an immutable ARGB_8888 copy, which also changes the caller's drawable.
            if (originalDrawable.mBitmap.config == Bitmap.Config.HARDWARE) {
                originalDrawable.mBitmap = originalDrawable.mBitmap.copy(Bitmap.Config.ARGB_8888, false)
            }
        }
        originalIconDrawable = originalDrawable
        setForceDarkAllowed(false)
        if(originalDrawable is BitmapDrawable) {
            // Giving the bitmap and the target the same density stops BitmapDrawable from
            // rescaling the bitmap when it draws.
            originalDrawable.bitmap?.density = DisplayDensityUtils.getDefaultDisplayDensity(LauncherApplication.getAppContext())
            originalDrawable.setTargetDensity(DisplayDensityUtils.getDefaultDisplayDensity(LauncherApplication.getAppContext()))
        }
        val bounds = android.graphics.Rect(0, 0, designWidth, designHeight)
        // Example: a 100 by 100 design rectangle, with containerSize 120 and originalWidth 100,
        // scales by 1.2 to (-10, -10, 110, 110).
        Utilities.scaleRectAboutCenter(bounds, containerSize.toFloat() / originalWidth)
        originalIconDrawable?.bounds = bounds
    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        val saveCount = canvas.save()

        originalIconDrawable?.draw(canvas)
        canvas.restoreToCount(saveCount)
    }
}
