/*
 * Draws a hot-area strip along the bottom edge of a canvas, with a concave fillet standing on each
 * end of the strip. It draws nothing unless LongPressToShowTaskbarHelper.shouldDraw is true. The
 * two fillet shapes are built once in init from the context's corner radii, and draw only moves
 * the canvas to place them. Everything shares one paint that starts at alpha 0, so the area stays
 * invisible until that paint's alpha is raised.
 */
package com.android.launcher3.taskbar

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import com.android.launcher3.R

/**
 * Renderer that draws background finally for the [LongPressToShowTaskbarHelper]
 */
class LongPressToShowTaskbarRenderer constructor(
    context: TaskbarActivityContext
) {
    val paint = LongPressToShowTaskbarHelper.getHotAreaPaint()
    private val leftCornerRadius = context.leftCornerRadius
    private val rightCornerRadius = context.rightCornerRadius
    private val invertedLeftCornerPath = Path()
    private val invertedRightCornerPath = Path()
    /**
     * Height in pixels of the bottom strip. draw reads it on every call, so a later assignment
     * takes effect on the next frame.
     */
    var backgroundHeight: Float = context.resources.getDimensionPixelSize(
        R.dimen.oplus_taskbar_long_press_hot_area_height
    ).toFloat()

    init {
        with (paint) {
            setColor(context.getColor(R.color.long_press_hot_area_color))
            setAlpha(0)
            setFlags(Paint.ANTI_ALIAS_FLAG)
            setStyle(Paint.Style.FILL)
        }

        // Each fillet is a radius-sized square minus a circle. For the left one, the circle is
        // centred at (r, 0), which leaves only the square's bottom-left corner. For the right one,
        // the circle is centred at (0, 0), which leaves the bottom-right corner.
        with (Path()) {
            addRect(0f, 0f, leftCornerRadius, leftCornerRadius, Path.Direction.CW)
            val leftCornerCircle = Path()
            leftCornerCircle.addCircle(
                leftCornerRadius, 0f, leftCornerRadius, Path.Direction.CW
            )
            invertedLeftCornerPath.op(this, leftCornerCircle, Path.Op.DIFFERENCE)
            reset()
            addRect(0f, 0f, rightCornerRadius, rightCornerRadius,Path.Direction.CW)
            val rightCornerCircle = Path()
            rightCornerCircle.addCircle(0f, 0f, rightCornerRadius, Path.Direction.CW)
            invertedRightCornerPath.op(this, rightCornerCircle, Path.Op.DIFFERENCE)
        }
    }

    fun draw(canvas: Canvas) {
        if (!LongPressToShowTaskbarHelper.shouldDraw) return

        canvas.save()
        // Moves the origin to the top of the strip; with a canvas height of 2400 and
        // backgroundHeight 48, the origin lands at y = 2352.
        canvas.translate(0f, canvas.height - backgroundHeight)
        canvas.drawRect(
            0f, 0f, canvas.width.toFloat(), backgroundHeight, paint
        )
        // Lifts the left fillet by its radius so that its square sits directly above the strip's
        // left end.
        canvas.translate(0f, -leftCornerRadius)
        canvas.drawPath(invertedLeftCornerPath, paint)
        canvas.translate(0f, leftCornerRadius)
        // After undoing the left lift, this shift places the right fillet's square above the
        // strip's right end.
        canvas.translate(canvas.width - rightCornerRadius, -rightCornerRadius)
        canvas.drawPath(invertedRightCornerPath, paint)
        canvas.restore()
    }
}
