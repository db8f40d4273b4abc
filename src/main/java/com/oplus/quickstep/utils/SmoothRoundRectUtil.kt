/*
 * Builds a closed rounded-rectangle Path whose corners are cubic Bézier curves rather than
 * circular arcs, writing into a caller-supplied Path that is reset first; the Rect and RectF
 * overloads only forward their edges to the float version.
 */
package com.oplus.quickstep.utils

import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF

object SmoothRoundRectUtil {
    /**
     * Control points sit this fraction of the radius away from each corner, so a smaller value
     * pulls the curve tighter into the corner.
     */
    private const val SMOOTHNESS = 0.4f

    @JvmStatic
    fun getPath(rect: Rect, radius: Float, path: Path): Path {
        return getPath(
                rect.left.toFloat(),
                rect.top.toFloat(),
                rect.right.toFloat(),
                rect.bottom.toFloat(),
                radius,
                path
        )
    }

    @JvmStatic
    fun getPath(rect: RectF, radius: Float, path: Path): Path {
        return getPath(rect.left, rect.top, rect.right, rect.bottom, radius, path)
    }

    /**
     * Synchronized on the object, so concurrent callers run one at a time even though each passes
     * its own Path.
     */
    @JvmStatic
    @Synchronized
    fun getPath(
            left: Float,
            top: Float,
            right: Float,
            bottom: Float,
            radius: Float,
            path: Path
    ): Path {
        var radius = radius
        path.reset()
        // A negative radius becomes zero, which collapses every corner curve into a sharp corner.
        if (radius < 0) {
            radius = 0f
        }
        val width: Float = right - left
        val height: Float = bottom - top
        // The outline starts at the top-edge midpoint and runs clockwise; e.g. left 0, top 0,
        // right 100, bottom 40, radius 10 starts at (50,0), lines to (90,0), then curves through
        // (96,0) and (100,4) to (100,10).
        path.moveTo(left + width / 2, top)
        path.lineTo(left + width - radius, top)
        path.cubicTo(
            left + width - radius * SMOOTHNESS, top,
            left + width, top + radius * SMOOTHNESS,
            left + width, top + radius
        )
        path.lineTo(left + width, top + height - radius)
        path.cubicTo(
            left + width, top + height - radius * SMOOTHNESS,
            left + width - radius * SMOOTHNESS, top + height,
            left + width - radius, top + height
        )
        path.lineTo(left + radius, top + height)
        path.cubicTo(
            left + radius * SMOOTHNESS, top + height,
            left, top + height - radius * SMOOTHNESS,
            left, top + height - radius
        )
        path.lineTo(left, top + radius)
        path.cubicTo(
            left, top + radius * SMOOTHNESS,
            left + radius * SMOOTHNESS, top,
            left + radius, top
        )
        path.close()
        return path
    }
}
