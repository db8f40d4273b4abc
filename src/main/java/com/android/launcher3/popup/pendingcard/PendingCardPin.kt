/*
 * Image view that draws a soft circular drop shadow beneath its image. Each constructor sets up
 * the same shadow paint and the same accessibility description. onDraw paints the shadow circle
 * first, so the image is drawn over it.
 */
package com.android.launcher3.popup.pendingcard

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.widget.ImageView
import com.android.launcher3.R

class PendingCardPin: ImageView {
    companion object {
        private const val SHADOW_OFFSET_Y = 4F
        private const val SHADOW_RADIUS = 4F
        /**
         * 21/255 as a fraction, since the float form of Color.argb takes components from 0 to 1.
         */
        private const val SHADOW_COLOR_ALPHA = 21f / 255f
    }

    val mPaint = Paint()
    val mBounds = Rect()
    val mPinDiameter: Int = resources.getDimensionPixelSize(R.dimen.pending_card_pin_diameter)

    constructor(context: Context): super(context) {
        // The stroke is transparent, but the shadow color is not opaque, so the shadow keeps its
        // own alpha and is the only visible mark.
        mPaint.setShadowLayer(SHADOW_RADIUS, 0f, SHADOW_OFFSET_Y, Color.argb(SHADOW_COLOR_ALPHA, 0f, 0f, 0f))
        mPaint.style = Paint.Style.STROKE
        mPaint.color = Color.TRANSPARENT
        contentDescription = resources.getString(R.string.pending_card_guide_click_pin_and_add_card)
    }

    private fun drawShadowIfNecessary(canvas: Canvas) {
        getDrawingRect(mBounds)
        // The circle sits at the top of the view, centered horizontally; a 60 px wide view with a
        // 40 px pin gives center (30, 20) and radius 20.
        canvas.drawCircle(mBounds.width()/ 2f, mPinDiameter/2f, mPinDiameter/ 2f, mPaint)
    }

    override fun onDraw(canvas: Canvas) {
        drawShadowIfNecessary(canvas)
        super.onDraw(canvas)
    }

    constructor(context: Context, attrs: AttributeSet?): super(context, attrs) {
        mPaint.setShadowLayer(SHADOW_RADIUS, 0f, SHADOW_OFFSET_Y, Color.argb(SHADOW_COLOR_ALPHA, 0f, 0f, 0f))
        mPaint.style = Paint.Style.STROKE
        mPaint.color = Color.TRANSPARENT
        contentDescription = resources.getString(R.string.pending_card_guide_click_pin_and_add_card)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr) {
        mPaint.setShadowLayer(SHADOW_RADIUS, 0f, SHADOW_OFFSET_Y, Color.argb(SHADOW_COLOR_ALPHA, 0f, 0f, 0f))
        mPaint.style = Paint.Style.STROKE
        mPaint.color = Color.TRANSPARENT
        contentDescription = resources.getString(R.string.pending_card_guide_click_pin_and_add_card)
    }
}
