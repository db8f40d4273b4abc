/*
 * Linear interpolation between two floats, returning a fallback when progress is NaN. The other
 * two functions only forward to lerp.
 */
package com.android.launcher3.util

/**
 * Progress arithmetic of the animations: the value a progress gives between two ends.
 */
object ProgressUpdateListener {

    /**
     * The value [progress] of the way from [start] to [end] (0 gives [start], 1 gives [end]).
     * A progress that is not a number gives [fallback].
     */
    @JvmStatic
    fun lerp(start: Float, end: Float, progress: Float, fallback: Float): Float {
        if (progress.isNaN()) return fallback
        // Progress is not clamped, so values outside 0..1 extrapolate. For example, start 10, end
        // 20 and progress 1.5 give 25.
        return start + (end - start) * progress
    }

    /** Same as [lerp]. */
    @JvmStatic
    fun interpolate(start: Float, end: Float, progress: Float, fallback: Float): Float =
        lerp(start, end, progress, fallback)

    /** Same as [lerp]. */
    @JvmStatic
    fun a(start: Float, end: Float, progress: Float, fallback: Float): Float =
        lerp(start, end, progress, fallback)
}
