/*
 * Animates a navigation handle view on long press. The forward pass fades it from transparent to
 * opaque over 600 ms while a spring grows its scale from 0.6 toward 1.0. The reverse pass fades
 * and shrinks it from wherever it stopped. Both passes read and write alphaProgress and
 * scaleXProgress, so each picks up the current look. Callers set callbacks and call start(); end()
 * plays the reverse, and cancel() stops without reversing.
 */
package com.android.launcher3.circlesearch

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.view.View
import androidx.dynamicanimation.animation.FloatPropertyCompat
import androidx.recyclerview.widget.SpringForces
import com.android.launcher3.anim.AnimationSuccessListener
import com.garberex.appcompat.animation.COUIMoveEaseInterpolator
import com.garberex.appcompat.animation.dynamicanimation.COUISpringAnimation
import com.oplus.basecommon.log.LogUtils

/**
 * The forward pair is built once in init and reused by every start(); the reverse pair is rebuilt
 * on each reverse().
 */
class OplusHideNavHandleLongPressAnimator(var context: Context, private val handleView: OplusHideNavigationHandle) {
    private lateinit var alphaAnimator: ValueAnimator
    private lateinit var scaleAnimation: COUISpringAnimation
    private var reverseAlphaAnimator: ValueAnimator? = null
    private var reverseScaleAnimation: COUISpringAnimation? = null
    private var startCallback: Runnable? = null
    private var endCallback: Runnable? = null
    /**
     * Last alpha written by either fade; reverse() starts its fade here and derives the fade's
     * duration from it.
     */
    private var alphaProgress = 0f
    /**
     * Backing value for scaleXProperty: the springs read and write this field, not a view
     * property, and their update lambdas copy it into the view.
     */
    private var scaleXProgress = 0f
    private lateinit var scaleXProperty: FloatPropertyCompat<View>
    /**
     * Set just before a running reverse fade is cancelled, so its end listener skips endCallback;
     * ValueAnimator calls onAnimationEnd on cancel too. The listener clears the flag again.
     */
    private var reverseAnimationInterrupt = false

    companion object {
        private const val ALPHA_TRANSPARENT = 0.0f
        private const val ALPHA_OPAQUE = 1.0f
        private const val SCALE_INITIAL = 0.6f
        private const val SCALE_FINAL = 1.0f
        private const val SCALE_RESPONSE = 0.8f
        private const val SCALE_BOUNCE = 0.1f

        private const val REVERSE_SCALE_RESPONSE = 0.6f
        private const val REVERSE_SCALE_BOUNCE = 0.1f
        private const val LONG_PRESS_ALPHA_DURATION = 600L
        private const val LONG_PRESS_ALPHA_REVERSE_DURATION = 400L
        private const val TAG = "OplusHideNavHandleLongPressAnimator"
    }

    init {
        initAnimatorList()
    }


    // Cancel all animations
    private fun cancelAnimations() {
        if (scaleAnimation.j) {
            scaleAnimation.c()
        }
        if (alphaAnimator.isRunning) {
            alphaAnimator.cancel()
        }
    }

    /**
     * Only the alpha half is cancelled here; the reverse fade's end listener then calls c() on the
     * reverse spring.
     */
    private fun cancelReverseAnimations() {
        reverseAlphaAnimator?.let { alphaAnimator ->
            if (alphaAnimator.isRunning) {
                reverseAnimationInterrupt = true
                reverseAlphaAnimator?.cancel()
            }
        }
    }

    // Create alpha animator
    private fun createAlphaAnimator(start: Float, end: Float, duration: Long): ValueAnimator {
        return ValueAnimator.ofFloat(start, end).apply {
            this.duration = duration
            interpolator = COUIMoveEaseInterpolator()
        }
    }

    /**
     * dampingRatio is passed as the bounce argument and stiffness as the response argument. The
     * defaults give 0.1 and 0.8; reverse() passes 0.1 and 0.6.
     */
    private fun createScaleXPropertyAnimation(
        endValue: Float,
        dampingRatio: Float = SCALE_BOUNCE,
        stiffness: Float = SCALE_RESPONSE
    ): COUISpringAnimation {
        return COUISpringAnimation(handleView, scaleXProperty).apply {
            setSpring(SpringForces.withBounceAndResponse(dampingRatio, stiffness).apply {
                c(endValue)
            })
            k(0.002f)
        }
    }

    // Initialize animator list
    private fun initAnimatorList() {
        // getValue and setValue ignore the view and go only through scaleXProgress.
        scaleXProperty = object : FloatPropertyCompat<View>("handle_scaleX") {
            override fun getValue(view: View): Float {
                return scaleXProgress
            }

            override fun setValue(view: View, value: Float) {
                scaleXProgress = value
            }
        }
        // The forward spring targets 1.0, and its update lambda writes each value into the
        // handle's scale.
        scaleAnimation = createScaleXPropertyAnimation(SCALE_FINAL).apply {
            b { _, scaleValue, _ ->
                updateHandleScale(value = scaleValue)
            }
        }

        alphaAnimator = createAlphaAnimator(ALPHA_TRANSPARENT, ALPHA_OPAQUE, LONG_PRESS_ALPHA_DURATION).apply {
            addUpdateListener { animation ->
                alphaProgress = animation.animatedValue as Float
                updateHandleAlpha(alpha = alphaProgress)
            }

            addListener(object : AnimationSuccessListener() {
                override fun onAnimationEnd(animation: Animator) {
                    LogUtils.d(TAG, "alphaAnimator onAnimationEnd")
                    super.onAnimationEnd(animation)
                }

                // ValueAnimator also calls onAnimationEnd when cancel() or end() cancels
                // alphaAnimator; startCallback runs only when the animation finishes.
                override fun onAnimationSuccess(animator: Animator) {
                    startCallback?.run()
                }
            })
        }
    }

    // Reverse animation
    private fun reverse() {
        if (isReverseAnimating()) return
        LogUtils.d(TAG, "reverse")
        reverseAnimationInterrupt = false
        // Target is the current scale minus 0.4: scaleXProgress 1.0 gives 0.6, and 0.8 gives 0.4.
        val currentScale = scaleXProgress - (1 - SCALE_INITIAL)
        val currentAlpha = alphaProgress
        reverseScaleAnimation = createScaleXPropertyAnimation(currentScale, REVERSE_SCALE_BOUNCE, REVERSE_SCALE_RESPONSE).apply {
            m(scaleXProgress)
            b { _, scaleValue, _ ->
                if (scaleValue >= REVERSE_SCALE_RESPONSE) {
                    updateHandleScale(value = scaleValue)
                } else {
                    c()
                }
            }
        }
        // Duration scales with the remaining opacity: alpha 1.0 gives 400 ms, 0.5 gives 200 ms,
        // and 0 gives 0 ms.
        reverseAlphaAnimator = createAlphaAnimator(currentAlpha, ALPHA_TRANSPARENT, (LONG_PRESS_ALPHA_REVERSE_DURATION * currentAlpha).toLong()).apply {
            addUpdateListener { animation ->
                alphaProgress = animation.animatedValue as Float
                updateHandleAlpha(alpha = alphaProgress)
            }

            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    LogUtils.d(TAG, "reverseAlphaAnimator onAnimationEnd")
                    reverseScaleAnimation?.c()
                    // Tells a natural end apart from the cancel issued by
                    // cancelReverseAnimations(), so a new start() does not fire endCallback.
                    if (!reverseAnimationInterrupt) {
                        endCallback?.run()
                    } else {
                        reverseAnimationInterrupt = false
                    }
                }
            })
        }
        reverseScaleAnimation?.v()
        reverseAlphaAnimator?.start()
    }

    // Update handle alpha
    private fun updateHandleAlpha(alpha: Float) {
        handleView.alpha = alpha
    }

    // Update handle scale
    private fun updateHandleScale(value: Float) {
        // The same value is passed for all three arguments of updateScaleX.
        handleView.updateScaleX(value, value, value)
    }

    // Cancel animation
    fun cancel() {
        // Acts only on a running forward pass. endCallback runs at once, no reverse plays, and the
        // handle keeps its current alpha and scale.
        if (!isLongPressAnimating()) return
        LogUtils.d(TAG, "cancel scaleXProgress=$scaleXProgress alphaProgress=$alphaProgress")
        cancelAnimations()
        endCallback?.run()
    }

    // End animation
    fun end() {
        // Ignored while a reverse is already playing, so repeated calls don't restart it from a
        // different point.
        if (isReverseAnimating()) return
        LogUtils.d(TAG, "end")
        cancelAnimations()
        reverse()
    }

    // Check if long press animating
    fun isLongPressAnimating(): Boolean {
        LogUtils.d(TAG, "isLongPressAnimating scaleAnimation.isRunning=${scaleAnimation.j} alphaAnimator.isRunning=${alphaAnimator.isRunning}")
        return scaleAnimation.j || alphaAnimator.isRunning
    }

    // Check if reverse animating
    fun isReverseAnimating(): Boolean {
        LogUtils.d(TAG, "isReverseAnimating reverseScaleAnimation.isRunning=${reverseScaleAnimation?.j} reverseAlphaAnimator.isRunning=${reverseAlphaAnimator?.isRunning}")
        return reverseScaleAnimation?.j == true || reverseAlphaAnimator?.isRunning == true
    }

    fun setEndCallback(callback: Runnable?) {
        endCallback = callback
    }

    fun setStartCallback(callback: Runnable?) {
        startCallback = callback
    }

    // Start animation
    fun start() {
        // A running forward pass is not restarted. A running reverse is interrupted so the handle
        // can grow again without endCallback firing.
        if (isLongPressAnimating()) return
        if (isReverseAnimating()) cancelReverseAnimations()
        LogUtils.d(TAG, "start scaleXProgress=$scaleXProgress alphaProgress=$alphaProgress")
        // The view snaps to scale 0.6 and alpha 0 before the animations run, so a pass that
        // interrupted a reverse still begins from the initial look.
        updateHandleScale(SCALE_INITIAL)
        updateHandleAlpha(ALPHA_TRANSPARENT)
        scaleAnimation.m(SCALE_INITIAL)
        scaleAnimation.v()
        alphaAnimator.start()
    }
}
