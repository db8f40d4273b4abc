/*
 * Produces a new anti-aliased, fill-style Paint colored with quick_startup_ornament_background
 * from the owner view's resources.
 */
package com.android.quickstep.views

import android.graphics.Paint
import com.android.launcher3.R
import kotlin.jvm.internal.Lambda

internal class OrnamentPaint(
    private val owner: OplusTaskThumbnailViewImpl
) : Lambda<Paint>(0), Function0<Paint> {

    override fun invoke(): Paint {
        val paint = Paint(1)
        val oplusTaskThumbnailViewImpl = owner
        paint.isAntiAlias = true
        paint.style = Paint.Style.FILL
        // Passing a null theme resolves the color without any theme attributes.
        paint.color = oplusTaskThumbnailViewImpl.resources.getColor(R.color.quick_startup_ornament_background, null)
        return paint
    }
}
