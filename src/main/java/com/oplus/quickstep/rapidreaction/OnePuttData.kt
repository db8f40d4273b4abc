/*
 * Immutable bundle of task, type, orientation, bounds and options for one operation.
 */
package com.oplus.quickstep.rapidreaction

import android.graphics.Rect
import android.os.Bundle

data class OnePuttData(
    val taskId: Int,
    val type: Int,
    val orientation: Int,
    val rect: Rect,
    val option: Bundle,
)
