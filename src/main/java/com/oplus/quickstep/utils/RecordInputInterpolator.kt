/*
 * Wraps another interpolator, passing each input through unchanged while keeping the latest input
 * fraction in inputed.
 */
package com.oplus.quickstep.utils

import android.animation.TimeInterpolator

class RecordInputInterpolator(
    private val realInterpolator: TimeInterpolator
) : TimeInterpolator {
    var inputed = 0f
        private set

    override fun getInterpolation(input: Float): Float {
        inputed = input
        return realInterpolator.getInterpolation(input)
    }
}
