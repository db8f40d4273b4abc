/*
 * Adapts a Drawable to the BitmapRenderer callback, so it paints itself at its current bounds onto
 * the canvas of the bitmap being made.
 */
package com.android.launcher3.dragndrop

import android.graphics.Canvas
import android.graphics.drawable.Drawable
import com.android.launcher3.icons.BitmapRenderer

/**
 * Draws a drawable into the bitmap being made.
 */
class DrawableBitmapRenderer(private val drawable: Drawable) : BitmapRenderer {
    override fun draw(out: Canvas) = drawable.draw(out)
}
