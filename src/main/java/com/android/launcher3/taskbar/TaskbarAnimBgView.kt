/*
 * An `ImageView` that paints an optional extra drawable underneath its own image. Callers first
 * set the drawable, then size and fade it with `setDrawableParams`, which also requests a redraw.
 * Force-dark is disabled for the view.
 */
package com.android.launcher3.taskbar

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.ImageView

class TaskbarAnimBgView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    ImageView(context, attrs, defStyleAttr) {

    private var mBgDrawable: Drawable? = null

    init {
        setForceDarkAllowed(false)
    }

    public override fun onDraw(canvas: Canvas) {
        // Drawn before `super.onDraw`, so the image appears on top of the background.
        mBgDrawable?.draw(canvas)
        super.onDraw(canvas)
    }

    fun setDrawable(bg: Drawable?) {
        mBgDrawable = bg
    }

    fun setDrawableParams(width: Int, height: Int, alpha: Float) {
        mBgDrawable?.setBounds(0, 0, width, height)
        // Maps an alpha of 0..1 to 0..255, truncating. For example, 0.5 becomes 127.
        mBgDrawable?.alpha = (alpha * 255).toInt()
        invalidate()
    }
    

}
