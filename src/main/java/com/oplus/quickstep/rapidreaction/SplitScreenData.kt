/*
 * Immutable split-screen request: task, type, bounds, orientation, corner radius values and
 * options.
 */
package com.oplus.quickstep.rapidreaction

import android.graphics.Rect
import android.os.Bundle

data class SplitScreenData(
    val taskId: Int,
    val type: Int,
    val rect: Rect,
    val orientation: Int,
    val radius: Int,
    val radiusWeight: Float,
    val option: Bundle,
)
