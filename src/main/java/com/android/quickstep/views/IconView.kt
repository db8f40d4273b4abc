/*
 * Custom view that draws a single drawable stretched over its whole area. The drawable's bounds
 * are kept equal to the view's size, and the drawable's callback points at the view so its own
 * invalidations redraw it.
 */
package com.android.quickstep.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View

/**
 * Shows a task's app icon on its card, centred and scaled to the view's size.
 */
open class IconView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private var mDrawable: Drawable? = null

    open fun setDrawable(d: Drawable?) {
        // The old drawable's callback is cleared so that it stops invalidating this view.
        mDrawable?.callback = null
        mDrawable = d
        d?.callback = this
        // Before the first layout the size is 0 by 0, and onSizeChanged sets the real bounds
        // later.
        d?.setBounds(0, 0, width, height)
        invalidate()
    }

    open fun getDrawable(): Drawable? = mDrawable

    /** Turns the icon by [rotation] degrees so it stands upright in the recents orientation. */
    fun setIconOrientation(deviceProfile: com.android.launcher3.DeviceProfile?, rotation: Float, isGridTask: Boolean) {
        setRotation(rotation)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        mDrawable?.setBounds(0, 0, w, h)
    }

    /**
     * Accepting its own drawable here lets that drawable's invalidations, such as animation
     * frames, redraw this view.
     */
    override fun verifyDrawable(who: Drawable): Boolean = who === mDrawable || super.verifyDrawable(who)

    override fun onDraw(canvas: Canvas) {
        mDrawable?.draw(canvas)
    }
}
