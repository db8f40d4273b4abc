/*
 * Turns animation progress into the position of a damped spring of unit mass moving from 0 toward
 * endPos. The input is stretched over the spring's settling time. The closed-form displacement for
 * the under, critically or over damped case is then taken at that time, with the start velocity
 * scaled to a unit travel.
 */
package com.android.launcher3.anim

import android.view.animation.Interpolator
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.exp
import kotlin.math.ln
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * An interpolator that follows a spring of unit mass going from 0 to [endPos]: the animation's
 * time runs over the spring's settling time, so a low damping ratio overshoots and swings back,
 * a damping ratio of 1 or more eases in without overshoot. [velocity] is the spring's start
 * speed (in [endPos] per second).
 */
class OSpringInterpolator(
    private val stiffness: Double,
    private val dampingRatio: Double,
    private val velocity: Double,
    private val endPos: Float
) : Interpolator {

    constructor(stiffness: Float, dampingRatio: Float, velocity: Double, endPos: Float) :
        this(stiffness.toDouble(), dampingRatio.toDouble(), velocity, endPos)

    private companion object {
        /** The spring counts as settled once it is this close to its end (of a unit travel). */
        const val SETTLE_THRESHOLD = 0.001
        const val MIN_STIFFNESS = 0.0001
        const val MIN_DAMPING = 0.0001
    }

    /**
     * Angular frequency sqrt(k/m) with m = 1; the floors keep settleTime finite when stiffness or
     * damping is zero.
     */
    private val omega = sqrt(stiffness.coerceAtLeast(MIN_STIFFNESS))
    private val zeta = dampingRatio.coerceAtLeast(MIN_DAMPING)

    /** Seconds until the spring's motion has died down. */
    private val settleTime: Double = run {
        val decay = if (zeta < 1.0) {
            zeta * omega
        } else {
            // The slower of the two decays rules an over damped spring.
            omega * (zeta - sqrt(zeta * zeta - 1.0)).coerceAtLeast(MIN_DAMPING)
        }
        // Time for the envelope e^(-decay·t) to shrink to the threshold: stiffness 100 and damping
        // 0.5 give omega 10, decay 5 and about 6.91 / 5 = 1.38 s.
        ln(1.0 / SETTLE_THRESHOLD) / decay
    }

    override fun getInterpolation(input: Float): Float {
        if (input <= 0f) return 0f
        // Snaps exactly to endPos at the end, dropping the residual motion left at the settle
        // time.
        if (input >= 1f) return endPos
        val t = input * settleTime
        // Displacement from the end, starting at -1 with the start velocity (unit travel).
        val x0 = -1.0
        // Divided by endPos to match the unit travel; an endPos of 0 leaves it unscaled rather
        // than divide by zero.
        val v0 = if (endPos != 0f) velocity / endPos else velocity
        val offset = when {
            zeta < 1.0 -> {
                val omegaD = omega * sqrt(1.0 - zeta * zeta)
                val b = (v0 + zeta * omega * x0) / omegaD
                exp(-zeta * omega * t) * (x0 * cos(omegaD * t) + b * sin(omegaD * t))
            }
            abs(zeta - 1.0) < 1e-6 -> {
                exp(-omega * t) * (x0 + (v0 + omega * x0) * t)
            }
            else -> {
                val s = omega * sqrt(zeta * zeta - 1.0)
                val r1 = -zeta * omega + s
                val r2 = -zeta * omega - s
                // Chosen so c1 + c2 = x0 and r1·c1 + r2·c2 = v0, the start position and velocity.
                val c2 = (v0 - r1 * x0) / (r2 - r1)
                val c1 = x0 - c2
                c1 * exp(r1 * t) + c2 * exp(r2 * t)
            }
        }
        return ((1.0 + offset) * endPos).toFloat()
    }
}
