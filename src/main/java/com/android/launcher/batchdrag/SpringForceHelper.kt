/*
 * Builds a new COUISpringForce on each call for the batch drag animations, setting the response
 * and then the bounce.
 */
package com.android.launcher.batchdrag

import com.garberex.appcompat.animation.dynamicanimation.COUISpringForce

/** Spring forces of the batch drag animations; the animation gives the final position. */
object SpringForceHelper {

    @JvmStatic
    fun createSpringForce(response: Float, bounce: Float): COUISpringForce =
        COUISpringForce().setResponse(response).setBounce(bounce)
}
