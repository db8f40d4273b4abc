/*
 * Builds a spring animation that starts at value 0 with the given velocity, derives its damping
 * ratio and stiffness from bounce and response, and starts it before returning.
 */
package com.oplus.vfxsdk.common

import unnamed.SpringAnimation2
import unnamed.SpringForce2
import kotlin.math.pow
import kotlin.math.sqrt

fun createSpringAnimation(bounce: Float, response: Float, velocity: Float): SpringAnimation2 {
    return SpringAnimation2(0).apply {
        spring = SpringForce2(100f).apply {
            dampingRatio = 1 - bounce
            // The square root of the square is just |2π/response|, so a response of 0.5 gives
            // about 12.57.
            stiffness = sqrt((2.0 * Math.PI / response).pow(2.0)).toFloat()
        }
        startVelocity = velocity
        this.velocity = velocity
        value = 0f
    }.apply {
        start()
    }
}
