/*
 * Spring force that counts as settled once the value is within mValueThreshold of the final
 * position, whatever the velocity, and snaps any step that crosses the target.
 */
package com.android.quickstep.util.animation

import com.android.quickstep.util.animation.DynamicAnimation.MassState

class LightSpringForce : SpringForce() {
    override fun isAtEquilibrium(value: Float, velocity: Float): Boolean {
        return Math.abs(value - getFinalPosition()) < mValueThreshold
    }

    override fun updateValues(lastDisplacement: Double, lastVelocity: Double, timeElapsed: Long): MassState {
        val res: MassState =
            super.updateValues(lastDisplacement, lastVelocity, timeElapsed)
        var diff = lastDisplacement - getFinalPosition()
        val offset = res.mValue - getFinalPosition()
        // Snap to the final position once the value has crossed it, so there is no overshoot
        if (Math.max(Math.abs(diff), Math.abs(offset.toDouble())) > Math.abs(diff + offset)) {
            // Example: final position 0, previous 5, new value -2. Here max(5, 2) = 5 exceeds |5 -
            // 2| = 3, so the value snaps to 0.
            res.mValue = getFinalPosition()
        }
        return res
    }
}
