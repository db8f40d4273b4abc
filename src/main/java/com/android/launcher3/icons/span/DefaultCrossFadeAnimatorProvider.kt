/*
 * Runs the cross fade of a TextCrossFadeSpan by animating two integer alpha properties in opposite
 * directions, one from 0 to 255 (fade in) and the other from 255 to 0 (fade out). The Builder sets
 * timing and curves, onCreateAnimator stores the span, the two properties and the callbacks, and
 * start() then builds two ValueAnimators and plays them together in an AnimatorSet.
 * onCreateAnimator must come before start(), or start() returns without animating. Calling start()
 * while a fade is running cancels it and starts again from the current alphas, with durations
 * shortened to match.
 */
package com.android.launcher3.icons.span

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.util.IntProperty
import android.view.animation.Interpolator
import android.view.animation.PathInterpolator
import com.android.launcher3.anim.AnimationSuccessListener
import kotlin.math.roundToLong

/** Default cross fade provider for [TextCrossFadeSpan]. */
class DefaultCrossFadeAnimatorProvider : TextCrossFadeSpan.ICrossFadeAnimatorProvider {

    /**
     * Each Builder wraps a single provider, so build() returns that same instance every time, and
     * setters called after build() still change it.
     */
    class Builder {
        private val provider = DefaultCrossFadeAnimatorProvider()

        fun setFadeInInterpolator(interpolator: Interpolator) = apply {
            provider.fadeInInterpolator = interpolator
        }

        fun setFadeInStartDelay(delay: Long) = apply { provider.fadeInStartDelay = delay }

        fun setFadeInDuration(dur: Long) = apply { provider.fadeInDuration = dur }

        fun setFadeOutInterpolator(interpolator: Interpolator) = apply {
            provider.fadeOutInterpolator = interpolator
        }

        fun setFadeOutStartDelay(delay: Long) = apply { provider.fadeOutStartDelay = delay }

        fun setFadeOutDuration(dur: Long) = apply { provider.fadeOutDuration = dur }

        fun build() = provider
    }

    /**
     * A null interpolator falls back to the default curve when start() builds the animators.
     */
    private var fadeInInterpolator: Interpolator? = null
    /**
     * With the defaults the fade out starts at 0 ms and the fade in at 100 ms, and both last 400
     * ms.
     */
    private var fadeInStartDelay = FADE_IN_START_DELAY
    private var fadeInDuration = FADE_DURATION
    private var fadeOutInterpolator: Interpolator? = null
    private var fadeOutStartDelay: Long = 0
    private var fadeOutDuration = FADE_DURATION

    /**
     * These stay null until onCreateAnimator is called; start() checks them before doing anything.
     */
    private var span: TextCrossFadeSpan? = null
    private var fadeInTextAlphaHolder: IntProperty<TextCrossFadeSpan>? = null
    private var fadeOutTextAlphaHolder: IntProperty<TextCrossFadeSpan>? = null
    private var doOnAnimatorEnd: Runnable? = null
    private var doOnAlphaUpdate: Runnable? = null

    /**
     * start() replaces these animators on each call, and the old fractions are read first to scale
     * the new durations.
     */
    private var fadeInAnimator: ValueAnimator? = null
    private var fadeOutAnimator: ValueAnimator? = null
    private var fadeAnimatorSet: AnimatorSet? = null

    /**
     * Cubic bezier with control points (0.33, 0) and (0.67, 1), an ease-in-out curve.
     */
    private val defaultFadeOutInterpolator =
        PathInterpolator(
            PATH_INTERPOLATOR_PARAM_0_33,
            PATH_INTERPOLATOR_PARAM_0,
            PATH_INTERPOLATOR_PARAM_0_67,
            PATH_INTERPOLATOR_PARAM_1
        )
    private val defaultFadeInInterpolator =
        PathInterpolator(
            PATH_INTERPOLATOR_PARAM_0_33,
            PATH_INTERPOLATOR_PARAM_0,
            PATH_INTERPOLATOR_PARAM_0_67,
            PATH_INTERPOLATOR_PARAM_1
        )

    /**
     * Only records its arguments; no animator exists until start() is called.
     */
    override fun onCreateAnimator(
        span: TextCrossFadeSpan?,
        fadeInTextAlphaHolder: IntProperty<TextCrossFadeSpan>,
        fadeOutTextAlphaHolder: IntProperty<TextCrossFadeSpan>,
        doOnAlphaUpdate: Runnable?,
        doOnAnimatorEnd: Runnable?
    ) {
        this.span = span
        this.fadeInTextAlphaHolder = fadeInTextAlphaHolder
        this.fadeOutTextAlphaHolder = fadeOutTextAlphaHolder
        this.doOnAlphaUpdate = doOnAlphaUpdate
        this.doOnAnimatorEnd = doOnAnimatorEnd
    }

    /**
     * Both checks report false before the first start(), while fadeAnimatorSet is still null.
     */
    override fun isStarted() = fadeAnimatorSet?.isStarted ?: false

    override fun isRunning() = fadeAnimatorSet?.isRunning ?: false

    override fun start() {
        if (span == null || fadeInTextAlphaHolder == null || fadeOutTextAlphaHolder == null) return

        // The fade in check looks at whether the fade out animator has started
        val isFadeInAnimating =
            fadeInAnimator?.let { fadeOutAnimator!!.isStarted || it.isRunning } ?: false
        val isFadeOutAnimating =
            fadeOutAnimator?.let { it.isStarted || it.isRunning } ?: false
        // An interrupt means the previous set is still active, so the new animation must continue
        // from the values on screen.
        val isInterrupt = isFadeInAnimating || isFadeOutAnimating
        if (isInterrupt) {
            // Cancelling the old set also ends the old fade-in animator, and Android calls
            // onAnimationEnd on cancel, so doOnAnimatorEnd runs here too.
            fadeAnimatorSet!!.cancel()
        }

        // Pick up current alpha values if animating
        val currentFadeInAlpha =
            if (isInterrupt) {
                // On an interrupt, the new fade in begins from the alpha the fade-out property
                // holds at this moment.
                fadeOutTextAlphaHolder!!.get(span)
            } else {
                MIN_ALPHA
            }

        // Start fade in
        val existingFadeInFraction = fadeInAnimator?.animatedFraction
        fadeInAnimator =
            ValueAnimator.ofInt(currentFadeInAlpha, MAX_ALPHA).also {
                // On an interrupt the duration is scaled by the old animator's fraction, for
                // example 0.25 × 400 = 100 ms; with no earlier animator it stays at the full
                // duration.
                it.duration =
                    if (isInterrupt) {
                        existingFadeInFraction?.times(fadeInDuration)?.let { duration ->
                            duration.roundToLong()
                        } ?: fadeInDuration
                    } else {
                        fadeInDuration
                    }
                // Interrupted restarts skip the start delay, so they move at once from the current
                // alpha.
                if (!isInterrupt) {
                    it.startDelay = fadeInStartDelay
                }
                it.interpolator = fadeInInterpolator ?: defaultFadeInInterpolator
                it.addUpdateListener(::onFadeInAnimatorUpdate)
                it.addListener(
                    object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            doOnAnimatorEnd?.run()
                        }
                    }
                )
            }

        // Pick up current alpha values if animating
        val currentFadeOutAlpha =
            if (isInterrupt) {
                // Mirrors the fade in: the new fade out begins from the alpha the fade-in property
                // holds now.
                fadeInTextAlphaHolder!!.get(span)
            } else {
                MAX_ALPHA
            }

        // Start fade out
        val existingFadeOutFraction = fadeOutAnimator?.animatedFraction
        fadeOutAnimator =
            ValueAnimator.ofInt(currentFadeOutAlpha, MIN_ALPHA).also {
                it.duration =
                    if (isInterrupt) {
                        existingFadeOutFraction?.times(fadeOutDuration)?.let { duration ->
                            duration.roundToLong()
                        } ?: fadeOutDuration
                    } else {
                        fadeOutDuration
                    }
                // Set start delay if not already animating
                if (!isInterrupt) {
                    it.startDelay = fadeOutStartDelay
                }
                it.interpolator = fadeOutInterpolator ?: defaultFadeInInterpolator
                it.addUpdateListener { alphaAnimator ->
                    val animatorValue = alphaAnimator.animatedValue as Int
                    // The property is written and doOnAlphaUpdate runs only when the value
                    // changes, which avoids redundant redraws on repeated frames.
                    if (fadeOutTextAlphaHolder!!.get(span) != animatorValue) {
                        fadeOutTextAlphaHolder!!.set(span, animatorValue)
                        doOnAlphaUpdate?.run()
                    }
                }
            }

        fadeAnimatorSet =
            AnimatorSet().apply {
                addListener(
                    object : AnimationSuccessListener() {
                        // On a fresh start the alphas are forced to fully opaque and fully
                        // invisible before the first frame. On an interrupt this is skipped, so
                        // the values carried over are kept.
                        override fun onAnimationStart(animation: Animator?) {
                            if (!isInterrupt) {
                                // Since the text in the start of the cross fade span should not been
                                // seen, snatch the full opaque alpha value (0xFF) immediately.
                                fadeOutTextAlphaHolder!!.set(span, MAX_ALPHA)
                                // Start the next animation from the invisible alpha (0x00)
                                fadeInTextAlphaHolder!!.set(span, MIN_ALPHA)
                            }
                        }

                        // Pins both properties to their final values, so rounding in the last
                        // frame cannot leave them short of 0 or 255.
                        override fun onAnimationSuccess(animator: Animator?) {
                            fadeOutTextAlphaHolder!!.set(
                                span,
                                MIN_ALPHA
                            ) // Invisible alpha value (0x00)
                            fadeInTextAlphaHolder!!.set(
                                span,
                                MAX_ALPHA
                            ) // Full opaque alpha value (0xFF)
                        }
                    }
                )
                // Both animators start at the same moment, and their own start delays stagger
                // them.
                playTogether(fadeInAnimator, fadeOutAnimator)
                start()
            }
    }

    /**
     * end() jumps the set to its final values and fires its end listeners; it does nothing before
     * the first start().
     */
    override fun end() {
        fadeAnimatorSet?.end()
    }

    /**
     * Used as the fade-in update listener; it writes the value and calls back only on a change,
     * like the fade-out listener.
     */
    private fun onFadeInAnimatorUpdate(fadeInAnimator: ValueAnimator) {
        val animatorValue = fadeInAnimator.animatedValue as Int
        if (fadeInTextAlphaHolder!!.get(span) != animatorValue) {
            fadeInTextAlphaHolder!!.set(span, animatorValue)
            doOnAlphaUpdate?.run()
        }
    }

    companion object {
        private const val FADE_IN_START_DELAY = 100L
        private const val FADE_DURATION = 400L

        private const val PATH_INTERPOLATOR_PARAM_0_33 = 0.33f // x1
        private const val PATH_INTERPOLATOR_PARAM_0_67 = 0.67f // x2
        private const val PATH_INTERPOLATOR_PARAM_0 = 0f // y1
        private const val PATH_INTERPOLATOR_PARAM_1 = 1f // y2
        /**
         * Alpha values cover the 8-bit range from 0 to 255.
         */
        private const val MAX_ALPHA = 255 // Full opaque value 255(0xFF)
        private const val MIN_ALPHA = 0 // Invisible alpha value 0(0x00)
    }
}
