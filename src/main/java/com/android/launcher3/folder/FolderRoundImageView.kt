/*
 * Draws its drawable stretched to the full view size, optionally over a cover drawable whose alpha
 * sets the icon's alpha. The cover is drawn only when setCoverDrawable has supplied it and
 * setDrawCoverDrawable has enabled it. setImageDrawable marks each new drawable visible and logs
 * null assignments, repeating a log only when the message changes.
 */
package com.android.launcher3.folder

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.oplus.basecommon.log.LogUtils

class FolderRoundImageView(var mRadius: Float, context: Context) : ImageView(context) {
    companion object {
        private const val TAG = "FolderRoundImageView"
    }

    private var mCoverDrawable: Drawable? = null
    private var mDrawCoverDrawable = false
    /**
     * Holds the last logged null-assignment message. It is cleared when a drawable is set, so the
     * next null is logged again.
     */
    private var mLastNullLog: String = ""

    override fun onDraw(canvas: Canvas) {
        if (null == drawable) return
        // The cover is drawn first, so the icon drawn afterwards sits on top of it.
        if (mDrawCoverDrawable && mCoverDrawable != null) {
            //绘制蒙层
            mCoverDrawable?.let { coverDrawable ->
                val bounds = Rect(0, 0, right - left, bottom - top)
                coverDrawable.setBounds(bounds)
                coverDrawable.draw(canvas)
                //图标透明度与蒙层透明度互补
                val alphaDiff = 255 - coverDrawable.alpha
                // For example, a cover alpha of 200 leaves the icon at 55, and a cover alpha of 0
                // leaves it fully opaque at 255.
                drawable.alpha = alphaDiff
            }
        }
        //确保图标可见后再绘制
        drawable.setVisible(true, false)
        // The bounds follow the view's current width and height on every draw, whatever the scale
        // type or padding.
        drawable.setBounds(
            0,
            0,
            right - left,
            bottom - top
        )
        drawable.draw(canvas)
    }

    fun setCoverDrawable(coverDrawable: Drawable?) {
        mCoverDrawable = coverDrawable
    }

    fun setDrawCoverDrawable(draw: Boolean) {
        mDrawCoverDrawable = draw
    }

    override fun setImageDrawable(drawable: Drawable?) {
        super.setImageDrawable(drawable)
        if (drawable != null) {
            mLastNullLog = ""
            drawable.setVisible(true, false)
        } else {
            // The message includes size and visibility, so a repeated null with the same state is
            // logged only once.
            val msg = "setImageDrawable: null w=$width h=$height vis=$visibility"
            if (msg != mLastNullLog) {
                mLastNullLog = msg
                LogUtils.i(TAG, msg)
            }
        }
    }
}
