/*
 * Returns the target scroll fixed at construction, each time invoked.
 */
package com.oplus.quickstep.utils

class ToRecentsTargetScaleSecond(
    private val targetScroll: Float
) : () -> Float {
    override fun invoke(): Float = targetScroll
}
