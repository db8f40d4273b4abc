/*
 * getOutline covers the view's full current width and height using radius alone; a radius of 0
 * gives a plain rectangle, and a view not yet laid out gives an empty outline.
 */
package outline

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider

/**
 * A round-rect outline over the whole view with the given corner radius. The smoothness weight is
 * kept for the system's smooth corners; an outline itself can only be a plain round rect.
 */
class SmoothOutlineProvider(
    val radius: Float,
    val weight: Float,
    val withoutSmooth: Boolean? = false
) : ViewOutlineProvider() {
    override fun getOutline(view: View, outline: Outline) {
        outline.setRoundRect(0, 0, view.width, view.height, radius)
    }
}
