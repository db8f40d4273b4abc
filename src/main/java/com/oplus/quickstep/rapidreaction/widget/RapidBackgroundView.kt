/*
 * Draws one filled circle whose diameter comes from a dimension resource and is scaled by
 * scaleFraction. The circle is placed outside or at an edge of the view according to
 * currentRotation. The paint color comes from a color resource, and forced dark is disabled in
 * both constructors.
 */
package com.oplus.quickstep.rapidreaction.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.Surface
import android.view.View
import com.android.launcher3.R

class RapidBackgroundView: View {
    private var paint = Paint()
    private var rect = RectF()
    private val bgWidth = context.resources.getDimension(R.dimen.rapid_reaction_background_normal_width)
    private val bgPortraitCenterOffset = context.resources.getDimension(R.dimen.rapid_reaction_background_portrait_center_offset)
    private val bgLandscapeCenterOffset = context.resources.getDimension(R.dimen.rapid_reaction_background_landscape_center_offset)

    private var currentRotation = 0
    private var scaleFraction = 1f


    constructor(context: Context) : super(context) {
        isForceDarkAllowed = false
        paint.apply {
            isAntiAlias = true
            style = Paint.Style.FILL
            strokeWidth = 3f
            color = this@RapidBackgroundView.resources
                .getColor(R.color.rapid_reaction_icon_clickable_bg)
        }
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        isForceDarkAllowed = false
        paint.apply {
            isAntiAlias = true
            style = Paint.Style.FILL
            strokeWidth = 3f
            color = this@RapidBackgroundView.resources
                .getColor(R.color.rapid_reaction_icon_clickable_bg)
        }
    }

    override fun onDraw(canvas: Canvas) {
        val containerWidth = measuredWidth.toFloat()
        val containerHeight = measuredHeight.toFloat()
        // RectF.scale multiplies every coordinate, so the square scales about the origin: bgWidth
        // 100 with scale 0.5 gives (0,0,50,50).
        rect.set(0f, 0f, bgWidth, bgWidth)
        rect.scale(scaleFraction)
        when (currentRotation) {
            Surface.ROTATION_0,
            Surface.ROTATION_180 -> {
                // Centers the circle horizontally and moves its center to y =
                // -bgPortraitCenterOffset, above the top edge. Example: width 1080 and a 50-wide
                // rect give center (540, -offset).
                rect.offset(containerWidth / 2 - rect.centerX(),
                    -(rect.centerY() + bgPortraitCenterOffset))
                canvas.drawCircle(rect.centerX(), rect.centerY(), rect.width() / 2, paint)
            }
            Surface.ROTATION_90 -> {
                // Moves the center to x = containerWidth + bgLandscapeCenterOffset, past the right
                // edge, and vertically centers it.
                rect.offset(containerWidth - rect.centerX() + bgLandscapeCenterOffset,
                    containerHeight / 2 - rect.centerY())
                canvas.drawCircle(rect.centerX(), rect.centerY(), rect.width() / 2, paint)
            }
            Surface.ROTATION_270 -> {
                // Moves the center to x = -bgLandscapeCenterOffset, left of the view, and
                // vertically centers it.
                rect.offset(-(rect.centerX() + bgLandscapeCenterOffset),
                    containerHeight / 2 - rect.centerY())
                canvas.drawCircle(rect.centerX(), rect.centerY(), rect.width() / 2, paint)
            }
            else -> {
                // For any other rotation value, the circle stays at the scaled square near the
                // origin.
                canvas.drawCircle(rect.centerX(), rect.centerY(), rect.width() / 2, paint)
            }
        }
    }

    companion object {
        private const val TAG = "RapidBackgroundView"
    }
}
