/*
 * A View that clips all of its drawing, background and children alike, to a rounded-rectangle path
 * held by a lazily created ClipOutlineProvider. The updatePath overloads rebuild that shared path,
 * either from per-corner radii and the measured size or from a given rect and one radius. draw
 * applies the path on the next frame. updatePath does not invalidate the view itself.
 */
package garsatia.appplugin.groupcard.widget

import smoothcorner.SmoothCornerUtil
import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * 支持圆角裁切的背景View
 */
open class ClipOutlineBackgroundView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : View(context, attrs, defStyle) {
    private val clipOutlineProvider: ClipOutlineProvider by lazy { ClipOutlineProvider() }


    override fun draw(canvas: Canvas) {
        clipOutlineProvider.let { providerWrapper ->
            val path = providerWrapper.path
            // Saving first and then restoring to the returned count removes the clip afterwards,
            // so it does not carry into any drawing that follows this view.
            val count = canvas.save()
            canvas.clipPath(path)
            super.draw(canvas)
            canvas.restoreToCount(count)
        }
    }

    /**
     * Reads measuredWidth and measuredHeight, so call this after measurement; before that both are
     * 0 and the path is empty. roundRadii must hold eight values: an x and a y radius for each
     * corner, starting at top-left and going clockwise.
     */
    fun updatePath(roundRadii: FloatArray) {
        clipOutlineProvider.let { providerWrapper ->
            val providerW = this.measuredWidth
            val providerH = this.measuredHeight
            val path = providerWrapper.path
            path.reset()
            val rect = RectF(0f, 0f, providerW.toFloat(), providerH.toFloat())
            //按各角半径设置圆角
            path.addRoundRect(rect, roundRadii, Path.Direction.CW)
        }
    }

    fun updatePath(rect: RectF, radius: Float) {
        clipOutlineProvider.let { providerWrapper ->
            val context = this.context
            val path = providerWrapper.path
            path.reset()
            // When smooth corners are supported, the shape is added to smoothPath instead, and
            // path is left reset.
            val isSupportSmoothCorner = SmoothCornerUtil.isSupportSmoothCorner(context)
            if (isSupportSmoothCorner) {
                val smoothPath = providerWrapper.smoothPath
                smoothPath.addSmoothRoundRect(
                    rect,
                    radius,
                    radius,
                    1.1f,
                    Path.Direction.CCW
                )
            } else {
                path.addRoundRect(rect, radius, radius, Path.Direction.CW)
            }
        }
    }
}
