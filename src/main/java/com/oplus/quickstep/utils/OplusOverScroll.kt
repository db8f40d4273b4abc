/*
 * Converts raw scroll offsets into damped over-scroll distances in pixels, keeping the sign of the
 * input.
 */
package com.oplus.quickstep.utils

import com.android.common.util.ScreenUtils
import com.android.launcher3.anim.Interpolators
import kotlin.math.abs
import kotlin.math.min
import kotlin.math.round
import kotlin.math.roundToInt
import kotlin.math.sign

object OplusOverScroll {

    private const val RECENTS_OVERSCROLL_DAMP_FACTOR_LARGE = 1f

    private fun overScrollInfluenceCurve(progress: Float): Float {
        val shifted = progress - 1.0f
        return (shifted * shifted * shifted) + 1.0f
    }

    /**
     * Without freeScroll the amount is only rounded. Otherwise half of amount/max, capped at 1, is
     * eased by RECENTS_EASE and scaled back by overSize and max.
     */
    fun dampedScroll(amount: Float, max: Int, freeScroll: Boolean, overSize: Float): Int {
        if (amount == 0f) {
            return 0
        }
        if (freeScroll.not()) {
            return amount.roundToInt()
        }
        return round(Interpolators.RECENTS_EASE.getInterpolation(
            min(
                abs((amount / max) / 2),
                1f
            )
        ) * sign(amount / max) * overSize * max).toInt()
    }

    /**
     * Example with max 1000 and damping 1: amount 300 gives ratio 0.3 and curve (−0.7)³+1 = 0.657,
     * so 657. Amount 1500 gives 1.125, clamped to 1, so 1000. A max of 0 makes the ratio NaN,
     * which returns 0.
     */
    fun getOverScrollAmount(amount: Float, max: Int, damping: Float): Int {
        if (amount == 0f) {
            return 0
        }
        var f = max.toFloat()
        var ratio = (amount / f) / damping
        val easedRatio = ratio / abs(ratio) * overScrollInfluenceCurve(abs(ratio))
        if (abs(easedRatio) >= 1.0f) {
            ratio = easedRatio / abs(easedRatio)
        } else {
            ratio = easedRatio
        }
        if (ratio.isNaN()) {
            return 0
        }
        f = ratio * f
        return f.roundToInt()
    }

    /**
     * A smaller factor divides into a larger ratio, so phones get more over-scroll per pixel than
     * tablets or unfolded screens.
     */
    fun getRecentsOverScrollDampFactor(): Float {
        return if (ScreenUtils.isTablet() || ScreenUtils.isFoldScreenExpanded()) {
            RECENTS_OVERSCROLL_DAMP_FACTOR_LARGE
        } else {
            0.82f
        }
    }

}
