/*
 * A BitmapRenderer that draws the given view straight onto the canvas it is handed.
 */
package com.android.launcher3.model

import android.graphics.Canvas
import android.view.View
import com.android.launcher3.icons.BitmapRenderer

/**
 * Draws a view into the bitmap being made.
 */
class AppsAddedOrUpdatedTask(private val view: View) : BitmapRenderer {
    override fun draw(out: Canvas) = view.draw(out)
}
