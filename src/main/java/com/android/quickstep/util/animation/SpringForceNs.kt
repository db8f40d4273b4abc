package com.android.quickstep.util.animation

class SpringForceNs(finalPosition: Float) : SpringForce(finalPosition) {
    // elapsed time arrives in nanoseconds, the base spring works in milliseconds
    override fun updateValues(
        lastDisplacement: Double,
        lastVelocity: Double,
        timeElapsed: Long
    ): DynamicAnimation.MassState {
        // Integer division truncates, so 16,666,666ns becomes 16ms and any delta under 1ms becomes
        // 0.
        val timeElapsedMs = timeElapsed / 1000000
        return super.updateValues(lastDisplacement, lastVelocity, timeElapsedMs)
    }
}
