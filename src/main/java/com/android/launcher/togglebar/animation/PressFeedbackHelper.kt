/*
 * Builds press feedback animators that scale a view. A press shrinks the view from 1 to a given
 * scale, and a resume grows it back to 1, or to 1.05 after a long press. All of them use the same
 * bezier interpolator. The listeners copy the animated value to scaleX and scaleY and pass the
 * animated fraction to an optional AlphaColorCallback, with press set to true only for the press
 * animation.
 */
package com.android.launcher.togglebar.animation

import android.animation.ValueAnimator
import android.view.View
import android.view.animation.PathInterpolator

object PressFeedbackHelper {
    private val PRESS_FEEDBACK_INTERPOLATOR = PathInterpolator(0.4f, 0f, 0.2f, 1f)
    const val PRESS_ANIM_MIN_SCALE = 0.9f
    private const val DEFAULT_PRESS_FEEDBACK_ANIMATION_START_VALUE = 1f
    private const val DEFAULT_LONG_PRESS_FEEDBACK_ANIMATION_START_VALUE = 1.05f
    private const val DEFAULT_PRESS_FEEDBACK_ANIMATION_DURATION = 200L
    const val PERCENT = 0.4f

    @JvmStatic
    fun updateResumeAnimation(view: View, alphaColorCallback: AlphaColorCallback?, valueAnimator: ValueAnimator) {
        generateResumeAnimationUpdate(view, alphaColorCallback, valueAnimator)
    }

    private fun generateResumeAnimationUpdate(view: View, alphaColorCallback: AlphaColorCallback?, valueAnimator: ValueAnimator) {
        val animatedValue = valueAnimator.animatedValue as Float
        view.scaleX = animatedValue
        view.scaleY = animatedValue
        alphaColorCallback?.alphaColor(valueAnimator.animatedFraction, false)
    }

    /**
     * A null view throws IllegalArgumentException before any animator is made. For scale 0.9 the
     * view goes from 1 to 0.9 over a fixed 200 ms.
     */
    internal fun generatePressAnimation(view: View?, scale: Float, alphaColorCallback: AlphaColorCallback?): ValueAnimator {
        view ?: throw IllegalArgumentException("The given view is empty. Please provide a valid view.")
        return ValueAnimator.ofFloat(DEFAULT_PRESS_FEEDBACK_ANIMATION_START_VALUE, scale).apply {
            addUpdateListener {
                val animatedValue = it.animatedValue as Float
                view.scaleX = animatedValue
                view.scaleY = animatedValue
                alphaColorCallback?.alphaColor(it.animatedFraction, true)
            }
            duration = DEFAULT_PRESS_FEEDBACK_ANIMATION_DURATION
            interpolator = PRESS_FEEDBACK_INTERPOLATOR
        }
    }

    /**
     * Same 1-to-scale curve as generatePressAnimation, but with a caller-chosen duration and no
     * view or update listener attached.
     */
    fun generatePressAnimationRecord(duration: Long, scale: Float): ValueAnimator {
        return ValueAnimator.ofFloat(DEFAULT_PRESS_FEEDBACK_ANIMATION_START_VALUE, scale).apply {
            this.duration = duration
            interpolator = PRESS_FEEDBACK_INTERPOLATOR
        }
    }

    /**
     * Ends at 1; frame handling goes to a PinPopupAlphaUpdateListener built with 0, the view and
     * the callback.
     */
    fun generateResumeAnimation(view: View?, animationStartValue: Float, duration: Long, alphaColorCallback: AlphaColorCallback?): ValueAnimator {
        view ?: throw IllegalArgumentException("The given view is empty. Please provide a valid view.")
        return ValueAnimator.ofFloat(animationStartValue, DEFAULT_PRESS_FEEDBACK_ANIMATION_START_VALUE).apply {
            addUpdateListener(PinPopupAlphaUpdateListener(0, view, alphaColorCallback))
            this.duration = duration
            interpolator = PRESS_FEEDBACK_INTERPOLATOR
        }
    }

    /**
     * Ends at 1.05, just above rest size; for example, starting from 0.9 the view grows to 1.05
     * rather than stopping at 1.
     */
    fun generateResumeAnimationLongPress(view: View?, animationStartValue: Float, duration: Long, alphaColorCallback: AlphaColorCallback?): ValueAnimator {
        view ?: throw IllegalArgumentException("The given view is empty. Please provide a valid view.")
        return ValueAnimator.ofFloat(animationStartValue, DEFAULT_LONG_PRESS_FEEDBACK_ANIMATION_START_VALUE).apply {
            addUpdateListener {
                val animatedValue = it.animatedValue as Float
                view.scaleX = animatedValue
                view.scaleY = animatedValue
                alphaColorCallback?.alphaColor(it.animatedFraction, false)
            }
            this.duration = duration
            interpolator = PRESS_FEEDBACK_INTERPOLATOR
        }
    }

    /**
     * interpolatedTime receives the animator's animatedFraction; press tells whether the frame
     * comes from a press or a resume animation.
     */
    interface AlphaColorCallback {
        fun alphaColor(interpolatedTime: Float, press: Boolean)
    }
}
