/*
 * Draws the supplied icon stretched over the whole design area, with no background bands.
 * setDrawable checks and prepares the bitmap and sets the bounds, and draw paints the icon over
 * whatever the base view drew.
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
import com.android.launcher3.icons.FastBitmapDrawable
import com.oplus.basecommon.log.LogUtils

class IconScaleDrawable : AbsDrawableView {
    private var originalIconDrawable: Drawable? = null

    override fun isIconClamped(): Boolean {
        return false
    }

    override fun needAdjustCornerRadius(): Boolean {
        return false
    }

    /**
     * Overrides draw rather than onDraw, so the icon is painted after super.draw has returned.
     */
    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        val saveCount = canvas.save()
        originalIconDrawable?.draw(canvas)
        canvas.restoreToCount(saveCount)
    }

    /**
     * Same guard as in IconDrawableView: a missing bitmap turns the icon surface off and returns,
     * and a hardware bitmap is replaced by a software ARGB_8888 copy.
     */
    override fun setDrawable(originalDrawable: Drawable, background: Drawable, foreground: Drawable, dp: DeviceProfile, cropHeight: Boolean, pkg: String?) {
        if (originalDrawable is FastBitmapDrawable) {
            if (null == originalDrawable.mBitmap) {
                setNoNeedDrawIconSurface(true)
                LogUtils.i(TAG, "draw fail, originalDrawable mBitmap is null")
                return
            } else {
                if (originalDrawable.mBitmap?.config == Bitmap.Config.HARDWARE) {
                    originalDrawable.mBitmap = originalDrawable.mBitmap.copy(Bitmap.Config.ARGB_8888, false)
                }
            }
        }
        if (originalDrawable is BitmapDrawable) {
            if (null == originalDrawable.bitmap) {
                setNoNeedDrawIconSurface(true)
                LogUtils.i(TAG, "draw fail, originalDrawable bitmap is null")
                return
            } else {
                if (originalDrawable.bitmap?.config == Bitmap.Config.HARDWARE) {
                    originalDrawable.bitmap = originalDrawable.bitmap.copy(Bitmap.Config.ARGB_8888, false)
                }
            }
        }
        setNoNeedDrawIconSurface(false)
        originalIconDrawable = originalDrawable
        setForceDarkAllowed(false)
        // 缩放
        if (originalDrawable is BitmapDrawable) {
            // Giving the bitmap and the target the same density makes BitmapDrawable apply no
            // density scaling, so its intrinsic size equals the bitmap's pixel size and the bounds
            // below do all the scaling.
            originalDrawable.bitmap?.density = DisplayDensityUtils.getDefaultDisplayDensity(LauncherApplication.getAppContext())
            originalDrawable.setTargetDensity(DisplayDensityUtils.getDefaultDisplayDensity(LauncherApplication.getAppContext()))
        }
        // The icon fills the full design width and height, so its aspect ratio follows the design
        // area.
        originalIconDrawable?.bounds = Rect(0, 0, getDesignWidth(), getDesignHeight())
    }

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    companion object {
        private const val TAG = "DefaultIconDrawable"
    }
}
