/*
 * Scales a point in place, multiplying x and y by separate factors.
 */
package com.oplus.posteffect.util

import android.graphics.PointF

internal fun PointF.scale(scaleX: Float, scaleY: Float) {
    this.x *= scaleX
    this.y *= scaleY
}
