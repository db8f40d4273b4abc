/*
 * Draws a solid white or black overlay over the clipped content, and its alpha follows the
 * progress of a background animation. The color is picked once from the result of
 * COUIDarkModeUtil.a. The init block registers the painter's config with a new CardAnimator and
 * routes painter redraw requests to invalidate. Each animation update therefore triggers a redraw,
 * and dispatchDraw reads the current fraction to set the overlay alpha.
 */
package garsatia.appplugin.groupcard.widget

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet

import com.garberex.appcompat.darkmode.COUIDarkModeUtil

import garsatia.appplugin.groupcard.R
import garsatia.appplugin.groupcard.anim.CardAnimator
import garsatia.appplugin.groupcard.anim.CardBackgroundPainter

/**
 * 透明背景渐变 View
 */
class FadeBackgroundView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : ClipOutlineBackgroundView(context, attrs, defStyle) {
    private val fraction
        get() = painter.animatorProvider.value.fraction
    val painter: CardBackgroundPainter

    init {
        val cardAnimator = CardAnimator()
        val color = if (COUIDarkModeUtil.a(context)) {
            context.getColor(R.color.black)
        } else {
            context.getColor(R.color.white)
        }
        painter = CardBackgroundPainter(color)
        cardAnimator.addAnimatorConfig(painter.animatorProvider.value)
        painter.onInvalidate = { invalidate() }
        painter.onEnd = null
        painter.onStart = null
        painter.onCancel = null
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)

        val maxAlpha = painter.maxAlpha
        // Example: fraction 0.5 with maxAlpha 200 gives alpha 100. Fraction 0.004 gives 0.8, which
        // truncates to 0, so nothing is drawn.
        val multi = fraction + 0f
        val alpha = multi * maxAlpha
        val alphaI = alpha.toInt()
        if (alphaI <= 0) {
            return
        }
        painter.paint.let {
            it.alpha = alphaI
            canvas.save()
            // drawPaint fills the whole canvas, but the parent draw has already clipped it to the
            // rounded path.
            canvas.drawPaint(it)
            canvas.restore()
        }
    }
}
