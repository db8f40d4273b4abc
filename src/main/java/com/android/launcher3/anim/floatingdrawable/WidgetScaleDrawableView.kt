/*
 * Draws a widget card scaled into the design area, with no edge strips around it. setDrawable must
 * run first: it stores the card, takes the draw scale from its intrinsic size on the axis
 * cropHeight picks, and sets the card's bounds to the design size. draw then paints the card with
 * that scale.
 */
package com.android.launcher3.anim.floatingdrawable

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import com.android.launcher3.DeviceProfile
import com.android.launcher3.dragndrop.LauncherWidgetDrawable

@SuppressLint("ViewConstructor")
class WidgetScaleDrawableView : AbsDrawableView {

    constructor(context: Context) : super(context)
    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

    override fun needAdjustCornerRadius(): Boolean {
        return true
    }

    private var originalCardDrawable: Drawable? = null
    private var scale = 1f
    private var isIconClamped = true

    /**
     * Both saves are restored before returning, so the translation and clip stay local to this
     * call.
     */
    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        val contentSaveCount = canvas.save()

        val cardViewSaveCount = canvas.save()
        if (originalCardDrawable is LauncherWidgetDrawable?) {
            (originalCardDrawable as? LauncherWidgetDrawable)?.let {
                // Widget卡片存在水平偏移时，平移画布并裁剪绘制区域
                if  (it.bounds.left > 0) {
                    canvas.translate(it.bounds.left.toFloat(), 0f)
                    canvas.clipRect(Rect(0, 0, designWidth + it.bounds.left, designHeight))
                }

                it.drawCardView(
                    canvas,
                    scale
                )
            }
        }
        canvas.restoreToCount(cardViewSaveCount)
        canvas.restoreToCount(contentSaveCount)
    }

    override fun isIconClamped(): Boolean {
        return isIconClamped
    }

    override fun setDrawable(
        originalDrawable: Drawable,
        background: Drawable,
        foreground: Drawable,
        dp: DeviceProfile,
        cropHeight: Boolean,
        pkg: String?
    ) {
        originalCardDrawable = originalDrawable

        isForceDarkAllowed = true

        val originalWidth = originalDrawable.intrinsicWidth
        val originalHeight = originalDrawable.intrinsicHeight

        // E.g. designHeight 300 over intrinsicHeight 150 with cropHeight false gives 2; the other
        // axis may then go past the design size.
        scale = if (cropHeight) designWidth.toFloat() / originalWidth else
            designHeight.toFloat() / originalHeight

        // These bounds start at x 0, so the translate-and-clip in draw applies only if the card's
        // left edge is moved elsewhere.
        originalCardDrawable?.bounds = Rect(0, 0, designWidth, designHeight)
    }

    companion object {
        private const val TAG = "WidgetScaleDrawableView"
    }
}
