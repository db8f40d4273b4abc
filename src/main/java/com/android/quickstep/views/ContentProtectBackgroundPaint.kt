/*
 * Builds a new anti-aliased Paint (flag 1 is Paint.ANTI_ALIAS_FLAG) in the
 * encypt_cover_background_color, read from the owner view's context on each call.
 */
package com.android.quickstep.views

import android.graphics.Paint
import com.android.launcher3.R
import kotlin.jvm.internal.Lambda

internal class ContentProtectBackgroundPaint(
    private val owner: OplusTaskThumbnailViewImpl
) : Lambda<Paint>(0), Function0<Paint> {

    override fun invoke(): Paint {
        val paint = Paint(1)
        val oplusTaskThumbnailViewImpl = owner
        paint.color = oplusTaskThumbnailViewImpl.context.getColor(R.color.encypt_cover_background_color)
        return paint
    }
}
