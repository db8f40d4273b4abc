/*
 * Image view whose alpha fades between 1 (enabled) and 0 (disabled), tinted with a wallpaper-based
 * color at construction. animateToEnabled makes the view visible and cancels any earlier fade. If
 * the alpha already matches, it sets isEnabled at once; otherwise it starts a new ObjectAnimator.
 * isEnabled then changes only when that fade ends without being cancelled, and the single
 * alphaAnimator field lets each call replace the one before.
 */
package com.android.launcher.views

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.View
import com.android.common.config.AnimationConstant
import com.android.launcher.togglebar.controller.ToggleBarBaseUIController

/**
 * Arrow indicator that fades in/out when its enabled state changes
 */
class ArrowIndicator @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet,
    defStyle: Int = 0
) : AdaptiveScreenRotateImageView(context, attrs, defStyle) {

    init {
        imageTintList = ColorStateList.valueOf(ToggleBarBaseUIController.getColorByWallpaper(context))
    }

    private var alphaAnimator: Animator? = null

    @JvmOverloads
    fun animateToEnabled(enabled: Boolean, dur: Long = ALPHA_ANIM_DURATION) {
        val toAlpha = if (enabled) ALPHA_MAX else ALPHA_DISABLED
        // Set to VISIBLE even when fading to 0, so a disabled arrow stays in the layout but is
        // fully transparent.
        visibility = VISIBLE
        // Cancelling fires the old listener's onAnimationCancel, so a replaced call never applies
        // its enabled value.
        alphaAnimator?.cancel()
        alphaAnimator = null

        if (alpha == toAlpha) {
            isEnabled = enabled
            return
        }

        // Only an end value is given, so the fade starts from the current alpha and a reversal
        // mid-fade continues from the partial value.
        alphaAnimator = ObjectAnimator.ofFloat(this, View.ALPHA, toAlpha)?.apply {
            duration = dur
            interpolator = AnimationConstant.PATH_INTERPOLATOR_1
            start()
            addListener(object : Animator.AnimatorListener {
                // Needed because Android still calls onAnimationEnd after a cancel; this flag
                // keeps a cancelled fade from setting isEnabled.
                private var cancelled = false
                override fun onAnimationRepeat(animator: Animator) {}
                override fun onAnimationStart(animator: Animator) {}

                override fun onAnimationCancel(animator: Animator) {
                    cancelled = true
                }
                override fun onAnimationEnd(animator: Animator) {
                    if (!cancelled) {
                        isEnabled = enabled
                    }
                }
            })
        }
    }

    companion object {
        private const val TAG = "ArrowIndicator"

        private const val ALPHA_ANIM_DURATION = 160L
        /**
         * Public shorter duration for callers that pass dur explicitly.
         */
        const val ALPHA_ANIM_DURATION_SHORT = 50L

        private const val ALPHA_MAX = 1f
        private const val ALPHA_DISABLED = 0f
    }
}
