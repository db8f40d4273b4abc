/*
 * Lets callers fill a list as a chain: each call writes one entry and returns the next entry's
 * input, ready to pass as the next call's value.
 */
package com.android.launcher3.stack.view.edit

/**
 * Fills the interpolator inputs of a stack edit layout one entry after another: each step stores
 * [value] at [index] and gives the inverse of the decelerate interpolator at [nextProgress], the
 * value of the following entry.
 */
internal object InterpolatorInputChain {

    @JvmStatic
    fun chain(
        inputList: MutableList<Float>, index: Int, value: Float,
        layout: StackEditLayout.Companion, nextProgress: Float
    ): Float {
        inputList[index] = value
        return layout.sStackEditDecelerateInterpolator.getInverse(nextProgress)
    }
}
