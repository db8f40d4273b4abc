/*
 * Singleton factory for a new Paint with anti-aliasing and bitmap filtering on, for smoother
 * scaled bitmaps.
 */
package com.android.quickstep.views

import android.graphics.Paint
import kotlin.jvm.internal.Lambda

internal object IconPaint : Lambda<Paint>(0), Function0<Paint> {
    override fun invoke(): Paint {
        val paint = Paint(1)
        paint.isAntiAlias = true
        paint.isFilterBitmap = true
        return paint
    }
}
