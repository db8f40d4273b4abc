/*
 * Immutable zoom-window request: task, type, bounds, orientation and option bundle.
 */
package com.oplus.quickstep.rapidreaction

import android.graphics.Rect
import android.os.Bundle

data class ZoomWindowData(
    val taskId: Int,
    val type: Int,
    val rect: Rect,
    val orientation: Int,
    val option: Bundle,
)
