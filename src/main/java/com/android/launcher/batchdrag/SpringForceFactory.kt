/*
 * Builds COUISpringForce instances from a response and a bounce; both entry points are static for
 * Java callers and build the spring the same way.
 */
package com.android.launcher.batchdrag

import com.garberex.appcompat.animation.dynamicanimation.COUISpringForce

object SpringForceFactory {
    /** A spring of the given response (seconds) and bounce, as the callers pass them. */
    @JvmStatic
    fun create(response: Float, bounce: Float): COUISpringForce = COUISpringForce().setBounce(bounce).setResponse(response)

    /**
     * Plain delegate to create, so the bounce is set before the response here too.
     */
    @JvmStatic
    fun createSpringForce(response: Float, bounce: Float): COUISpringForce = create(response, bounce)
}
