/*
 * Like SelectedBackgroundPaint, each call yields a fresh anti-aliased Paint left at the default
 * color and style.
 */
package com.android.quickstep.views

import android.graphics.Paint
import kotlin.jvm.internal.Lambda

internal object StartupBackgroundPaint : Lambda<Paint>(0), Function0<Paint> {
    override fun invoke(): Paint {
        val paint = Paint()
        paint.isAntiAlias = true
        return paint
    }
}
