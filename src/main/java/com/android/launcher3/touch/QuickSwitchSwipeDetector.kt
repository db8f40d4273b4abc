/*
 * Treats a release as a fling only when its speed exceeds a threshold read once from dimension
 * resources at construction. It uses the base swift dimension when the grid recents config is
 * enabled and the quick switch dimension otherwise.
 */
package com.android.launcher3.touch

import android.content.Context

import com.android.launcher3.R
import com.oplus.quickstep.layout.grid.OplusGridRecentsConfig

import kotlin.math.abs

/**
 * @see OplusSingleAxisSwipeDetector
 */
class QuickSwitchSwipeDetector (
        context: Context, listener: SingleAxisSwipeDetector.Listener,
        direction: SingleAxisSwipeDetector.Direction)
    : OplusSingleAxisSwipeDetector(context, listener, direction) {
    // Minimum velocity for swiping to next task, to quick switch between apps.
    private val mReleaseVelocity = mContext.resources.getDimensionPixelSize(getTargetVelocity()).toFloat()

    private fun getTargetVelocity(): Int {
        return if (OplusGridRecentsConfig.isEnable()) R.dimen.base_swift_detector_fling_release_velocity
            else R.dimen.quick_switch_detector_fling_release_velocity
    }

    /**
     * @see SingleAxisSwipeDetector.isFling
     */
    override fun isFling(velocity: Float): Boolean {
        // The sign is dropped, so a fast release in either direction counts, and a speed exactly
        // equal to the threshold does not.
        return abs(velocity) > mReleaseVelocity
    }
}
