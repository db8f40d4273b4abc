/*
 * Shows the navigation bar position switch icon and tints it between a light and a dark
 * single-tone color. The init block resolves both colors once, through the themes named by
 * lightIconTheme and darkIconTheme. updateDarkness then blends the two colors for the current
 * darkness, and on tablets the width is overridden when the view is attached.
 */
package com.android.launcher3.taskbar.navbar

import android.animation.ArgbEvaluator
import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import android.view.ContextThemeWrapper
import android.widget.ImageView
import androidx.annotation.AttrRes
import androidx.annotation.FloatRange
import androidx.annotation.StyleRes
import com.android.common.util.AppFeatureUtils
import com.android.launcher3.R

class TaskbarNavbarPositionSwitchView(context: Context, attrs: AttributeSet?) :
    ImageView(context, attrs) {
    private var mLightColor = 0
    private var mDarkColor = 0

    /**
     * Resolves a color attribute against the given context's theme, returning 0 when it does not
     * resolve.
     */
    private fun getColorAttrDefaultColor(context: Context, @AttrRes attr: Int): Int {
        val ta = context.obtainStyledAttributes(intArrayOf(attr))
        val colorAccent = ta.getColor(0, 0)
        ta.recycle()
        return colorAccent
    }

    @StyleRes
    private fun getThemeAttr(context: Context, @AttrRes attr: Int, defaultValue: Int): Int {
        val ta = context.obtainStyledAttributes(intArrayOf(attr))
        @StyleRes val themeId = ta.getResourceId(0, defaultValue)
        ta.recycle()
        return themeId
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (AppFeatureUtils.isTablet()) {
            // The tablet width is set in onAttachedToWindow, before the first layout measures it.
            layoutParams.width = context.resources
                .getDimensionPixelSize(R.dimen.taskbar_nav_workspace_left_right_buttons_width_tablet)
        }
    }

    fun updateDarkness(@FloatRange(from = 0.0, to = 1.0) darkIntensity: Float) {
        // ArgbEvaluator interpolates each ARGB channel: 0 gives the light color, 1 gives the dark
        // color, and 0.5 gives the per-channel midpoint.
        val color =
            ArgbEvaluator.getInstance().evaluate(darkIntensity, mLightColor, mDarkColor) as Int
        // SRC_ATOP paints the color only over the drawable's own pixels, so the icon keeps its
        // shape.
        colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP)
    }

    init {
        val darkIconTheme = getThemeAttr(context, R.attr.darkIconTheme, 0)
        val lightIconTheme = getThemeAttr(context, R.attr.lightIconTheme, 0)
        val lightContext = ContextThemeWrapper(context, lightIconTheme)
        val darkContext = ContextThemeWrapper(context, darkIconTheme)
        mLightColor = getColorAttrDefaultColor(lightContext, R.attr.singleToneColor)
        mDarkColor = getColorAttrDefaultColor(darkContext, R.attr.singleToneColor)
        val drawable = context.getDrawable(R.drawable.navbar_buttons_position_switch_night)
        // Auto-mirroring flips the icon in right-to-left layouts.
        drawable?.isAutoMirrored = true
        setImageDrawable(drawable)
    }
}
