/*
 * An IconView that stays hidden and inert: drawables are dropped, every visibility request becomes
 * GONE, and scale and alpha changes are ignored.
 */
package com.oplus.quickstep.views

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import com.android.quickstep.views.IconView

class FakeTaskIconView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    IconView(context, attrs, defStyleAttr) {

    override fun setDrawable(d: Drawable?) {}
    override fun setVisibility(visibility: Int) {
        // Whatever value a caller passes, the view ends up GONE.
        super.setVisibility(View.GONE)
    }

    override fun setScaleX(scaleX: Float) {}
    override fun setScaleY(scaleY: Float) {}
    override fun setAlpha(alpha: Float) {}

}
