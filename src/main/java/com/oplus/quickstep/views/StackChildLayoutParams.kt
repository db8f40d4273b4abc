/*
 * Mutable holder for a child's X and Y layout offsets, both zero by default.
 */
package com.oplus.quickstep.views

data class StackChildLayoutParams(
    var mLayoutOffsetX: Float = 0f,
    var mLayoutOffsetY: Float = 0f
)
