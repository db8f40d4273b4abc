/*
 * Drives spring animations that move a property of a view between 0 and 1 and returns each
 * animation to its caller. The four public functions differ only in direction and in the property
 * animated: the blur pair takes a FloatPropertyCompat from the caller, and the alpha pair always
 * uses COUIDynamicAnimation.z. Each direction takes its start, target and response from the paired
 * constants, so a show runs from 0 to 1 with response 0.2 and a hide runs from 1 to 0 with
 * response 0.15, both with zero bounce. The optional end callback receives only the canceled flag.
 */
package com.android.launcher3.allapps.cluster

import android.view.View
import androidx.dynamicanimation.animation.FloatPropertyCompat
import androidx.recyclerview.widget.SpringForces
import com.android.launcher.togglebar.DragViewEndRunnable
import com.garberex.appcompat.animation.dynamicanimation.COUIDynamicAnimation
import com.garberex.appcompat.animation.dynamicanimation.COUISpringAnimation

object ClusterSwitchAlphaAnimator {

    private const val BOUNCE = 0.0f
    private const val VELOCITY = 0.0f

    private const val SPRING_MINI_CHANGE_SMALL = 0.001f
    private const val ALPHA_SHOW = 1.0f
    private const val ALPHA_HIDE = 0.0f

    private const val RESPONSE_SHOW = 0.2f
    private const val RESPONSE_HIDE = 0.15f

    /**
     * A show starts from ALPHA_HIDE and a hide starts from ALPHA_SHOW. getTargetValue mirrors
     * this, so every run covers the full 0 to 1 range in one direction.
     */
    private fun getStartValue(doShowAnima: Boolean): Float = if (doShowAnima) ALPHA_HIDE else ALPHA_SHOW

    private fun getTargetValue(doShowAnima: Boolean): Float = if (doShowAnima) ALPHA_SHOW else ALPHA_HIDE

    /**
     * Hiding uses the smaller response: 0.15, against 0.2 for showing.
     */
    private fun getResponse(doShowAnima: Boolean): Float = if (doShowAnima) RESPONSE_SHOW else RESPONSE_HIDE

    /**
     * Discards the animation, the value and the velocity, and forwards only the canceled flag.
     * With a null callback this does nothing.
     */
    private fun alphaEndCallback(
        endCallback: ((Boolean) -> Unit)?, animation: COUIDynamicAnimation<*>?, canceled: Boolean,
        value: Float, velocity: Float) {

        endCallback?.invoke(canceled)
    }

    private fun doAlphaAnima(
        view: View,
        doShowAnima: Boolean,
        endCallback: ((Boolean)-> Unit)?): COUISpringAnimation {

        val response = getResponse(doShowAnima)
        val startValue = getStartValue(doShowAnima)
        val targetValue = getTargetValue(doShowAnima)

        // Both builders pair the zero bounce with the direction's response, then store the target
        // value on the spring before the spring is attached to the animation.
        val spring = SpringForces.withBounceAndResponse(BOUNCE, response)
        spring.i = targetValue

        val alphaAnim = COUISpringAnimation(view, COUIDynamicAnimation.z)
        alphaAnim.c = VELOCITY
        alphaAnim.d = startValue
        alphaAnim.e = true
        alphaAnim.k(SPRING_MINI_CHANGE_SMALL)
        alphaAnim.A = spring
        // This is the only difference from doBlurAnima after setup. The end handling goes through
        // DragViewEndRunnable, which receives the callback directly instead of a lambda that calls
        // alphaEndCallback.
        alphaAnim.a(DragViewEndRunnable(endCallback, 2))
        alphaAnim.v()
        return alphaAnim
    }

    /**
     * Uses the same setup as doAlphaAnima, but the caller chooses the animated property and the
     * end listener is a lambda routed through alphaEndCallback.
     */
    private fun doBlurAnima(
        view: View,
        doShowAnima: Boolean,
        property: FloatPropertyCompat<View>,
        endCallback: ((Boolean) -> Unit)?): COUISpringAnimation {

        val response = getResponse(doShowAnima)
        val startValue = getStartValue(doShowAnima)
        val targetValue = getTargetValue(doShowAnima)

        val spring = SpringForces.withBounceAndResponse(BOUNCE, response)
        spring.i = targetValue

        val alphaAnim = COUISpringAnimation(view, property)
        alphaAnim.c = VELOCITY
        alphaAnim.d = startValue
        alphaAnim.e = true
        alphaAnim.k(SPRING_MINI_CHANGE_SMALL)
        alphaAnim.A = spring
        alphaAnim.a { animation, canceled, value, velocity ->
            alphaEndCallback(endCallback, animation, canceled, value, velocity)
        }
        alphaAnim.v()
        return alphaAnim
    }

    /**
     * The hide variants pass doShowAnima = false, so they run from 1 toward 0 with RESPONSE_HIDE.
     * The show variants pass true and run from 0 toward 1 with RESPONSE_SHOW.
     */
    fun blurHide(view: View, property: FloatPropertyCompat<View>, endCallback: ((Boolean) -> Unit)?) =
        doBlurAnima(view, false, property, endCallback)

    fun blurShow(view: View, property: FloatPropertyCompat<View>, endCallback: ((Boolean)-> Unit)?) =
        doBlurAnima(view, true, property, endCallback)

    fun alphaHide(view: View, endCallback: ((Boolean)-> Unit)?) =
        doAlphaAnima(view, false, endCallback)

    fun alphaShow(view: View, endCallback: ((Boolean)-> Unit)?) =
        doAlphaAnima(view, true, endCallback)

    // Entry point for the end listener attached in doAlphaAnima
    @JvmStatic
    fun runAlphaEndCallback(
        endCallback: ((Boolean) -> Unit)?, animation: COUIDynamicAnimation<*>?, canceled: Boolean,
        value: Float, velocity: Float) {

        // Delegates without change, so the callback again sees only the canceled flag.
        alphaEndCallback(endCallback, animation, canceled, value, velocity)
    }
}
