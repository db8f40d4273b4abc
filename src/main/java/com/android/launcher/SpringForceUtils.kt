/*
 * Delegates to SpringForceFactory.create, so forces built here match those from the factory for
 * the same three arguments.
 */
package com.android.launcher

import com.garberex.appcompat.animation.dynamicanimation.COUISpringForce

/** Makes spring forces from a final position, a bounce and a response. */
object SpringForceUtils {

    @JvmStatic
    fun createSpringForce(finalPosition: Float, bounce: Float, response: Float): COUISpringForce =
        SpringForceFactory.create(finalPosition, bounce, response)
}
