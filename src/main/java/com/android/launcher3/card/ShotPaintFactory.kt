/*
 * Supplies a fresh default Paint on every call, never a shared one.
 */
package com.android.launcher3.card

import android.graphics.Paint

internal object ShotPaintFactory : () -> Paint {
    override fun invoke(): Paint {
        val paint = Paint()
        return paint
    }

}
