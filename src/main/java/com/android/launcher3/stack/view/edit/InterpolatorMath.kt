package com.android.launcher3.stack.view.edit

/**
 * Normalising helpers of the stack edit layouts.
 */
internal object InterpolatorMath {

    /** Where [value] lies between [start] and start + [range], 0 at the start and 1 at the end. */
    @JvmStatic
    fun getProgress(start: Float, value: Float, range: Float): Float =
        if (range == 0f) 0f else (value - start) / range
}
