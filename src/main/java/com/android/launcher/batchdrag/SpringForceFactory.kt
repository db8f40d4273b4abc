package com.android.launcher.batchdrag

import com.garberex.appcompat.animation.dynamicanimation.COUISpringForce

object SpringForceFactory {
    /** A spring of the given bounce and response (seconds). */
    @JvmStatic
    fun create(bounce: Float, response: Float): COUISpringForce = COUISpringForce().setBounce(bounce).setResponse(response)
}
