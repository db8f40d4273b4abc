/*
 * Draws a card drawable scaled to the view's design size, over a stretched fill for the area the
 * card leaves empty. setDrawable must run first: it keeps the card, derives the scale from the
 * inherited designWidth and designHeight, and stores one part of the base class's row or column
 * extension in realBtmBgDrawable. draw paints that fill first and the card on top, and this class
 * paints the card only when it is a LauncherBaseCardDrawable.
 */
package com.android.launcher3.anim.floatingdrawable

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import com.android.launcher3.DeviceProfile
import com.android.launcher3.dragndrop.LauncherBaseCardDrawable

class CardDrawableView : AbsDrawableView {

    companion object {
        private const val TAG = "CardDrawableView"
    }

    private var originalCardDrawable: Drawable? = null

    private var scale = 1f

    /**
     * Reports the field below, which starts true and is not changed anywhere in this class.
     */
    override fun isIconClamped(): Boolean {
        return isIconClamped
    }

    override fun needAdjustCornerRadius(): Boolean {
        return false
    }

    private var isIconClamped = true

    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {

    }


    /**
     * The locals designWidth and designHeight are the card's own size, from getCardBounds or else
     * the intrinsic size, and they shadow the inherited view size, which is reached through this.
     */
    override fun setDrawable(originalDrawable: Drawable, background: Drawable, foreground: Drawable, dp: DeviceProfile, cropHeight: Boolean, pkg: String?) {
        originalCardDrawable = originalDrawable
        setForceDarkAllowed(true)

        val cardDrawable = originalCardDrawable
        val designWidth = (cardDrawable as? LauncherBaseCardDrawable)?.getCardBounds()?.width()
            ?: originalDrawable.intrinsicWidth
        val designHeight = (cardDrawable as? LauncherBaseCardDrawable)?.getCardBounds()?.height()
            ?: originalDrawable.intrinsicHeight

        // Fit the card to the design width when cropping height, otherwise to the design height
        scale = if (cropHeight) {
            // Example: a view design width of 300 and a card width of 200 give a scale of 1.5, and
            // the height branch works the same way.
            this.designWidth.toFloat() / designWidth
        } else {
            this.designHeight.toFloat() / designHeight
        }


        (originalCardDrawable as? LauncherBaseCardDrawable)?.let { cardDrawable ->
            if (cropHeight) {
                // Passes the card's last row index, designHeight - 1, and spreads the returned
                // middle part over the whole view rectangle; a null result leaves
                // realBtmBgDrawable null.
                getRowExtendedDrawable(
                    cardDrawable,
                    0,
                    designHeight - 1,
                    designWidth
                ).apply {
                    realBtmBgDrawable = this?.middleDrawable
                    realBtmBgDrawable?.setBounds(android.graphics.Rect(0, 0, this@CardDrawableView.designWidth, this@CardDrawableView.designHeight))
                }
            } else {
                getColumnExtendedDrawable(
                    cardDrawable,
                    designWidth - 1,
                    0,
                    designHeight
                ).apply {
                    if (this?.leftDrawable != null && this?.rightDrawable != null) {

                    } else {
                        realBtmBgDrawable = this?.middleDrawable
                        // The fill starts at the card's right edge and runs to the view's design
                        // width.
                        realBtmBgDrawable?.setBounds(android.graphics.Rect(cardDrawable.bounds.right, 0, this@CardDrawableView.designWidth, this@CardDrawableView.designHeight))
                    }
                }
            }

        }

    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        val saveCount = canvas.save()

        realBtmBgDrawable?.draw(canvas)
        val saveCount3 = canvas.save()
        (originalCardDrawable as? LauncherBaseCardDrawable)?.let {
            // A positive left bound shifts the card right, then clips to designWidth + left wide
            // and designHeight tall from the shifted origin.
            if (it.bounds.left > 0) {
                canvas.translate(it.bounds.left.toFloat(), 0f)
                canvas.clipRect(android.graphics.Rect(0, 0, designWidth + it.bounds.left, designHeight))
            }
            it.drawCardView(canvas, scale, false)
        }
        canvas.restoreToCount(saveCount3)
        canvas.restoreToCount(saveCount)
    }
}
