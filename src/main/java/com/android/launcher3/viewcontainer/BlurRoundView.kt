/*
 * A plain view that fills itself with translucent white and clips its drawing to a rounded
 * rectangle. The outline provider reads mCornerRadius each time the outline is rebuilt, and
 * setCornerRadius forces that rebuild.
 */
package com.android.launcher3.viewcontainer

import android.content.Context
import android.graphics.Color
import android.graphics.Outline
import android.util.AttributeSet
import android.view.View
import android.view.ViewOutlineProvider

/**
 * The round backdrop drawn under a shortcut icon while it is dragged inside a shortcut container:
 * a translucent view clipped to a rounded rectangle of the given corner radius.
 */
class BlurRoundView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : View(context, attrs) {

    private var mCornerRadius = 0f

    init {
        setBackgroundColor(BACKDROP_COLOR)
        outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                outline.setRoundRect(0, 0, view.width, view.height, mCornerRadius)
            }
        }
        // Without this the outline would only shape the shadow; with it, the background is cut to
        // the rounded corners.
        clipToOutline = true
    }

    fun setCornerRadius(radius: Float) {
        mCornerRadius = radius
        // Makes getOutline run again, so the new radius takes effect without waiting for a size
        // change.
        invalidateOutline()
    }

    private companion object {
        /**
         * An alpha of 0x66 is 102/255, which is about 40 percent opaque white.
         */
        val BACKDROP_COLOR = Color.argb(0x66, 0xFF, 0xFF, 0xFF)
    }
}
