/*
 * Draws a card drawable at its own size, with no fill behind it. setDrawable must come first: it
 * sets the inherited designWidth and designHeight to the card's size and pins the card's bounds to
 * the origin. draw then paints the card, but only when it is a LauncherBaseCardDrawable.
 */
package com.android.launcher3.anim.floatingdrawable

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import com.android.launcher3.DeviceProfile
import com.android.launcher3.dragndrop.LauncherBaseCardDrawable
import com.oplus.quickstep.utils.AnimationFeatureHelper

class CardScaleDrawableView : AbsDrawableView {

    companion object {
        private const val TAG = "CardScaleDrawableView"
    }

    private var originalCardDrawable: Drawable? = null

    /**
     * Never reassigned in this class, so the card is always drawn at scale 1.
     */
    private var scale = 1f

    override fun isIconClamped(): Boolean {
        return false
    }

    override fun needAdjustCornerRadius(): Boolean {
        return false
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)


    override fun setDrawable(originalDrawable: Drawable, background: Drawable, foreground: Drawable, dp: DeviceProfile, cropHeight: Boolean, pkg: String?) {
        originalCardDrawable = originalDrawable
        setForceDarkAllowed(true)
        val cardDrawable = originalCardDrawable
        designWidth = (cardDrawable as? LauncherBaseCardDrawable)?.getCardBounds()?.width()
            ?: originalDrawable.intrinsicWidth
        designHeight = (cardDrawable as? LauncherBaseCardDrawable)?.getCardBounds()?.height()
            ?: originalDrawable.intrinsicHeight

        // With left at 0 here, the shift in draw only happens if the bounds change after this
        // call.
        originalCardDrawable?.bounds = android.graphics.Rect(0, 0, designWidth, designHeight)

    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        val saveCount = canvas.save()

        val saveCount3 = canvas.save()
        (originalCardDrawable as? LauncherBaseCardDrawable)?.let {
            if (it.bounds.left > 0) {
                canvas.translate(it.bounds.left.toFloat(), 0f)
                canvas.clipRect(android.graphics.Rect(0, 0, designWidth + it.bounds.left, designHeight))
            }
            // The last argument is true exactly when the radius animation flag is off.
            it.drawCardView(canvas, scale, !AnimationFeatureHelper.getInstance().getRadiusAnimationEnable())
        }
        canvas.restoreToCount(saveCount3)
        canvas.restoreToCount(saveCount)
    }
}
