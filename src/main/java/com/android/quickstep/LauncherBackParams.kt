/*
 * Holds optional starting rect, corner radius, crop, alpha and scale, plus a velocity tracker and
 * an icon record id; every field has a default.
 */
package com.android.quickstep

import android.graphics.Rect
import android.graphics.RectF
import android.view.VelocityTracker

data class LauncherBackParams(
    val possibleStartRect: RectF? = null,
    val possibleStartCornerRadius: Float = -1f,
    val possibleStartCropRect: Rect? = null,
    val possibleStartAlpha: Float = 1f,
    val possibleStartScale: Float = 1f,
    val velocity: VelocityTracker? = null,
    val iconRecordId: Int = -1,
)
