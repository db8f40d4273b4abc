/*
 * Builds a COUISpringForce aimed at the given final position, then applies the bounce and the
 * response through the force's chained setters.
 */
package com.android.launcher

import com.garberex.appcompat.animation.dynamicanimation.COUISpringForce

/**
 * Makes the spring forces of the launcher's spring animations from a final position, a bounce
 * and a response.
 */
object SpringForceFactory {

    @JvmStatic
    fun create(finalPosition: Float, bounce: Float, response: Float): COUISpringForce =
        COUISpringForce(finalPosition).setBounce(bounce).setResponse(response)

    /**
     * Delegates to create, so both names give identically configured forces for the same
     * arguments.
     */
    @JvmStatic
    fun createSpringForce(finalPosition: Float, bounce: Float, response: Float): COUISpringForce =
        create(finalPosition, bounce, response)
}
