/*
 * Creates two spring animations on the given view, one for COUIDynamicAnimation.u and one for
 * COUIDynamicAnimation.v. Both share one COUISpringForce set up from BOUNCE, RESPONSE and
 * END_SCALE; each animation receives VELOCITY, START_SCALE and MIN_VISIBLE_CHANGE before v() is
 * called on both.
 */
package com.android.launcher3.allapps.cluster

import android.view.View
import com.garberex.appcompat.animation.dynamicanimation.COUIDynamicAnimation
import com.garberex.appcompat.animation.dynamicanimation.COUISpringAnimation
import com.garberex.appcompat.animation.dynamicanimation.COUISpringForce

object ClusterLayoutScaleAnimator {
    private const val RESPONSE = 0.4f
    private const val BOUNCE = 0.35f
    private const val START_SCALE = 0.9f
    private const val END_SCALE = 1f
    private const val VELOCITY = 0f
    private const val MIN_VISIBLE_CHANGE = 0.002f

    fun zoomInView(view: View) {
        val scaleSpringForce = COUISpringForce()
        scaleSpringForce.a(BOUNCE)
        scaleSpringForce.d(RESPONSE)
        scaleSpringForce.i = END_SCALE

        // The same force object is assigned to both animations, so any change to it applies to
        // both.
        var scaleXAnimation = COUISpringAnimation(view, COUIDynamicAnimation.u)
        scaleXAnimation.c = VELOCITY
        scaleXAnimation.d = (START_SCALE)
        scaleXAnimation.e = true
        scaleXAnimation.A = scaleSpringForce
        scaleXAnimation.k(MIN_VISIBLE_CHANGE)
        var scaleYAnimation = COUISpringAnimation(view, COUIDynamicAnimation.v)
        scaleYAnimation.c = VELOCITY
        scaleYAnimation.d = (START_SCALE)
        scaleYAnimation.e = true
        scaleYAnimation.A = scaleSpringForce
        scaleYAnimation.k(MIN_VISIBLE_CHANGE)
        scaleXAnimation.v()
        scaleYAnimation.v()

    }
}
