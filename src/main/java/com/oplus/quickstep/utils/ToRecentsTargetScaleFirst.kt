package com.oplus.quickstep.utils

/**
 * Supplies the captured target scroll value.
 */
class ToRecentsTargetScaleFirst(
    private val targetScroll: Float
) : () -> Float {
    /**
     * Returns the value fixed at construction, so later scroll changes are not seen.
     */
    override fun invoke(): Float = targetScroll
}
