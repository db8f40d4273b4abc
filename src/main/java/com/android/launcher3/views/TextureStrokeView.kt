/*
 * Draws a highlight stroke through HighlightStrokeDelegate, either over the whole view or inside a
 * sub-rectangle given to setDrawRect. With no rect set, onSizeChanged sizes the delegate to the
 * view and uses half the height as the corner radius. With a positive rect, the delegate is sized
 * to the rect, and onDraw translates to the rect's top-left corner and clips to it. setStrokeAlpha
 * passes the alpha on and redraws only when it changes.
 */
package com.android.launcher3.views

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import com.android.launcher.views.AGSLGradientStrokeParam
import com.android.launcher.views.HighlightStrokeDelegate

class TextureStrokeView : View {
    /**
     * Each constructor calls initialize on this delegate once the superclass constructor has run.
     */
    private val mHighlightStrokeDelegate = HighlightStrokeDelegate(
        this,
        AGSLGradientStrokeParam.defaultStrokeParam(
            "HighlightStrokeSearchBgView"
        )
    )
    private var mDrawLeft = 0
    private var mDrawTop = 0
    private var mDrawRight = 0
    private var mDrawBottom = 0
    private var mDrawWidth = 0
    private var mDrawHeight = 0
    /**
     * Starts at 1.0f, so a first setStrokeAlpha(1f) never reaches the delegate.
     */
    private var mAlpha = 1.0f

    constructor(context: Context?) : super(context) {
        mHighlightStrokeDelegate.initialize()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        mHighlightStrokeDelegate.initialize()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr) {
        mHighlightStrokeDelegate.initialize()
    }


    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // A drawing rect that is set keeps the bounds and radius applied in setDrawRect.
        if (mDrawWidth > 0 && mDrawHeight > 0) {
            return
        }
        mHighlightStrokeDelegate.setRadius(h / 2f)
        mHighlightStrokeDelegate.updateLeftTopRightBottom(0, 0, w, h)
    }

    fun setDrawRect(left: Int, top: Int, right: Int, bottom: Int) {
        // An unchanged rect neither touches the delegate nor redraws.
        if (mDrawLeft == left && mDrawTop == top && mDrawRight == right && mDrawBottom == bottom) {
            return
        }
        val width = right - left
        val height = bottom - top
        mDrawLeft = left
        mDrawTop = top
        mDrawRight = right
        mDrawBottom = bottom
        mDrawWidth = width
        mDrawHeight = height
        // For example, the rect (20, 10, 220, 58) gives width 200 and height 48, radius 24 and
        // delegate bounds (0, 0, 200, 48), drawn shifted by (20, 10). A rect with zero size sends
        // onDraw back to the untranslated path.
        mHighlightStrokeDelegate.setRadius(height / 2f)
        mHighlightStrokeDelegate.updateLeftTopRightBottom(0, 0, width, height)
        invalidate()
    }

    fun setStrokeAlpha(alpha: Float) {
        if (mAlpha != alpha) {
            mAlpha = alpha
            mHighlightStrokeDelegate.setAlpha(alpha)
            invalidate()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val drawWidth = mDrawWidth
        val drawHeight = mDrawHeight
        if (drawWidth > 0 && drawHeight > 0) {
            val translateX = mDrawLeft.toFloat()
            val translateY = mDrawTop.toFloat()
            // restoreToCount in the finally block undoes the translate and the clip even if the
            // delegate throws.
            val save = canvas.save()
            canvas.translate(translateX, translateY)
            try {
                canvas.clipRect(0f, 0f, drawWidth.toFloat(), drawHeight.toFloat())
                mHighlightStrokeDelegate.onDraw(canvas)
            } finally {
                canvas.restoreToCount(save)
            }
        } else {
            mHighlightStrokeDelegate.onDraw(canvas)
        }
    }
}
