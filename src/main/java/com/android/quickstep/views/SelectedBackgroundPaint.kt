/*
 * Singleton returning a new anti-aliased Paint with no color or style set, so the defaults (black
 * fill) apply.
 */
package com.android.quickstep.views

import android.graphics.Paint
import kotlin.jvm.internal.Lambda

internal object SelectedBackgroundPaint : Lambda<Paint>(0), Function0<Paint> {
    override fun invoke(): Paint {
        val paint = Paint()
        paint.isAntiAlias = true
        return paint
    }
}
