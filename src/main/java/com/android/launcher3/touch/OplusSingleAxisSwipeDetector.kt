package com.android.launcher3.touch

import android.content.Context
import android.graphics.PointF

import com.android.launcher3.uioverrides.touchcontrollers.OplusPortraitStatesTouchController

import kotlin.math.abs

open class OplusSingleAxisSwipeDetector(
    context: Context, l: SingleAxisSwipeDetector.Listener, dir: SingleAxisSwipeDetector.Direction)
    : SingleAxisSwipeDetector(context, l, dir) {

    companion object {
        // Touch slop multiplier used for negative-direction swipes handled by the portrait states controller.
        private const val TOUCH_SLOP_ALLAPPS_OPEN = 1.5f
    }

    /**
     * Whether we should consider the x displacement
     */
    var isQuickSwitch: Boolean = false

    /**
     * Factor applied to the orthogonal displacement when deciding whether a scroll starts
     * along the given axis.
     */
    var tanAngle = 1.0f

    override fun compareXDisplacement(): Boolean {
        // Outside quick switch the x displacement always counts; in quick switch it must exceed
        // X_DISPLACEMENT.
        return !isQuickSwitch || abs(mDisplacement.x) > X_DISPLACEMENT
    }

    override fun initializeDragging() {
        if (mState == BaseSwipeDetector.ScrollState.SETTLING && mIgnoreSlopWhenSettling) {
            // While settling with the slop ignored, nothing is subtracted, so the drag continues
            // from the current displacement without a jump.
            mSubtractDisplacement[0f] = 0f
        } else {
            mSubtractDisplacement[mDisplacement.x] = mDisplacement.y
        }
    }

    override fun shouldScrollStart(displacement: PointF): Boolean {
        var touchSlopMultiplier = mTouchSlopMultiplier
        val touchSlop: Float
        var displacementW: Float = mDir.extractDirection(displacement)

        if (mListener is OplusPortraitStatesTouchController) {
            if (displacementW < 0) {
                // A negative-direction swipe needs 1.5 times the slop; e.g. a slop of 20px becomes
                // 30px.
                touchSlopMultiplier = TOUCH_SLOP_ALLAPPS_OPEN
            }
        }

        touchSlop = mTouchSlop * touchSlopMultiplier

        if (abs(displacementW) < touchSlop) return false
        displacementW = mDir.extractDirection(displacement)
        var displacementO = mDir.extractOrthogonalDirection(displacement)

        // The swipe axis must dominate the scaled orthogonal displacement.
        val canScrollByConfig = abs(displacementW) >= abs(tanAngle * (displacementO))
        if (!canScrollByConfig) return false
        // Even with enough travel, scrolling starts only when the listener accepts a swipe in that
        // direction.
        val isSwipeDirectionPresent = (canScrollBrowser(displacementW)
                || canScrollNegative(displacementW)
                || canScrollPositive(displacementW))
        if (!isSwipeDirectionPresent) return false
        return true
    }
}
