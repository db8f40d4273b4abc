package com.oplus.quickstep.gesture

import com.android.launcher3.Utilities

/**
 * Maps the given fraction onto the range from start to 0.
 */
internal class AdjustedInterpolator(private val start: Float) : (Float) -> Float {
    /**
     * Progress 0 gives start and 1 gives 0, so with start 0.4 a progress of 0.5 gives 0.2.
     */
    override fun invoke(progress: Float): Float = Utilities.mapRange(progress, start, 0f)
}
