/*
 * A drawable that forwards drawing, alpha, color filter, bounds and invalidation to a mutated copy
 * of the folder download dot resource, and also holds the two IBadgeScale values. Because the copy
 * is mutated, alpha or filter changes do not leak to other drawables loaded from the same
 * resource. applyScaleAndOffset fills the scales from the current device profile. Until it runs,
 * they stay at 0 for the badge scale and 1 for the visible size scale.
 */
package com.android.launcher.folder.download.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.android.launcher.R
import com.android.launcher3.BaseActivity
import com.android.launcher3.BaseDraggingActivity
import com.android.launcher3.folder.big.SizeSpacingConfig
import com.android.launcher3.util.IBadgeScale

class RecommendDotDrawable(val mContext: Context) : Drawable(), IBadgeScale {
    companion object {
        /**
         * Badge scale fraction that applyScaleAndOffset stores as the badge scale.
         */
        const val DOT_SCALE = 0.36f
    }

    /**
     * Null if the resource cannot be loaded. Then drawing, alpha, filter and bounds calls do
     * nothing, and opacity falls back to TRANSLUCENT.
     */
    var mDrawable: Drawable? =
        ContextCompat.getDrawable(mContext, R.drawable.folder_download_dot)?.mutate()
    private var mBadgeScale: Float = 0f
    private var mVisibleSizeScale: Float = 1f

    /**
     * Returns without changes when the context is not a BaseDraggingActivity or the profile has no
     * widget size config, so earlier scale values stay. Otherwise the visible scale is the bubble
     * icon size over the standard icon size, for example 120 px / 150 px = 0.8.
     */
    fun applyScaleAndOffset() {
        if (mContext !is BaseDraggingActivity) {
            return
        }
        val deviceProfile =
            BaseActivity.fromContext<BaseDraggingActivity>(mContext).deviceProfile
        val widgetSizeConfig: SizeSpacingConfig = deviceProfile.mWidgetSizeConfig ?: return
        val standardIconSize: Int =
            mContext.resources.getDimensionPixelSize(R.dimen.icon_style_size_standard)
        updateBadgeScale(DOT_SCALE)
        setVisibleSizeScale(widgetSizeConfig.bubbleIconSize.toFloat() / standardIconSize.toFloat())
    }

    override fun getOpacity(): Int {
        return mDrawable?.opacity ?: PixelFormat.TRANSLUCENT
    }

    override fun setAlpha(alpha: Int) {
        mDrawable?.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        mDrawable?.colorFilter = colorFilter
    }

    override fun draw(canvas: Canvas) {
        mDrawable?.draw(canvas)
    }

    override fun onBoundsChange(bounds: Rect) {
        // The inner drawable gets the same rect before the base class records it, so it draws
        // exactly where this wrapper is placed.
        mDrawable?.bounds = bounds
        super.onBoundsChange(bounds)
    }

    override fun invalidateSelf() {
        mDrawable?.invalidateSelf()
    }

    override fun getBadgeScale(): Float {
        return mBadgeScale
    }

    override fun getVisibleSizeScale(): Float {
        return mVisibleSizeScale
    }

    override fun updateBadgeScale(scale: Float) {
        mBadgeScale = scale
    }

    override fun setVisibleSizeScale(visibleSizeScale: Float) {
        mVisibleSizeScale = visibleSizeScale
    }
}
