/*
 * Holds the capsule animation values; every field is mutable so updates can change one in place.
 */
package com.oplus.systemui.shared.system

import android.graphics.Rect
import android.graphics.RectF

data class CapsuleRemoteAnimParams(
    var rectF: RectF,
    var radius: Float,
    var weight: Float,
    var alpha: Float,
    var contentRadius: Float,
    var cropRect: Rect,
    var contentScale: Float
)
