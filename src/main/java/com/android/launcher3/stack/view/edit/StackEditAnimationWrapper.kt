/*
 * Wraps one animation object, which may be an Animator, an AndroidX SpringAnimation or a
 * COUISpringAnimation, behind one set of calls, so callers need not branch on its kind. Each
 * method dispatches on the runtime type. Most methods throw IllegalArgumentException for a kind
 * they do not serve, while isRunning returns false and the velocity and minimum-change setters do
 * nothing.
 */
package com.android.launcher3.stack.view.edit

import android.animation.Animator
import androidx.core.animation.addListener
import androidx.dynamicanimation.animation.SpringAnimation
import com.garberex.appcompat.animation.dynamicanimation.COUISpringAnimation

typealias OnEndAnim = (wrapper: StackEditAnimationWrapper) -> Unit
typealias OnUpdateSpringAnim =
            (wrapper: StackEditAnimationWrapper, value: Float, velocity: Float) -> Unit

/**
 * anim is untyped, so a wrong kind is only caught when a method is called, not at construction.
 */
class StackEditAnimationWrapper(val anim: Any) {
    companion object {
        private const val EXCEPTION_LOG =
            "This animation needs to be Animator, SpringAnimation or COUISpringAnimation."
    }

    /**
     * The spring branches run the block only when the end was not caused by a cancel; the block
     * receives this wrapper, not the raw animation.
     */
    fun addEndListener(block: OnEndAnim) {
        when (anim) {
            is Animator -> anim.addListener(onEnd = { block.invoke(this) })
            is SpringAnimation -> anim.addEndListener { _, canceled, _, _ ->
                if (!canceled) {
                    block.invoke(this)
                }
            }
            is COUISpringAnimation -> anim.a { _, canceled, _, _ ->
                if (!canceled) {
                    block.invoke(this)
                }
            }
            else -> throw IllegalArgumentException(EXCEPTION_LOG)
        }
    }

    /**
     * Only springs accept this listener; an Animator throws here too.
     */
    fun addUpdateListenerForSpringAnim(block: OnUpdateSpringAnim) {
        when (anim) {
            is SpringAnimation -> anim.addUpdateListener { _, value, velocity ->
                block.invoke(this, value, velocity)
            }
            is COUISpringAnimation -> anim.b { _, value, velocity ->
                block.invoke(this, value, velocity)
            }
            else -> throw IllegalArgumentException("This method is only for spring animation.")
        }
    }

    /** The same for a COUI spring's own update listener (it gets the animation, value and velocity). */
    fun addUpdateListenerForSpringAnim(listener: com.garberex.appcompat.animation.dynamicanimation.COUIDynamicAnimation.OnAnimationUpdateListener) {
        when (anim) {
            is COUISpringAnimation -> anim.addUpdateListener(listener)
            else -> throw IllegalArgumentException("This method is only for COUI spring animation.")
        }
    }

    /**
     * Sets a new final position for a spring; an Animator throws.
     */
    fun animateToFinalPosition(finalPosition: Float) {
        when (anim) {
            is SpringAnimation -> anim.animateToFinalPosition(finalPosition)
            is COUISpringAnimation -> anim.p(finalPosition)
            else -> throw IllegalArgumentException("This method is only for spring animation.")
        }
    }

    fun cancel() {
        when (anim) {
            is Animator -> anim.cancel()
            is SpringAnimation -> anim.cancel()
            is COUISpringAnimation -> anim.c()
            else -> throw IllegalArgumentException(EXCEPTION_LOG)
        }
    }

    /**
     * Unknown kinds report false instead of throwing, unlike the other calls.
     */
    fun isRunning(): Boolean {
        return when (anim) {
            is Animator -> anim.isRunning
            is SpringAnimation -> anim.isRunning
            is COUISpringAnimation -> anim.j
            else -> false
        }
    }

    /**
     * Only the COUI spring takes this setting and the velocity below; for other kinds the call is
     * silently ignored.
     */
    fun setMinimumVisibleChange(minimumVisibleChange: Float) {
        when (anim) {
            is COUISpringAnimation -> anim.k(minimumVisibleChange)
        }
    }

    fun setVelocity(velocity: Float) {
        when (anim) {
            is COUISpringAnimation -> anim.c = velocity
        }
    }

    fun skipToEnd() {
        when (anim) {
            is SpringAnimation -> anim.skipToEnd()
            is COUISpringAnimation -> anim.u()
            else -> throw IllegalArgumentException("This method is only for spring animation.")
        }
    }

    /**
     * onStart runs right after the animation is started, and only for a supported kind; otherwise
     * the throw comes first.
     */
    fun start(onStart: Runnable? = null) {
        when (anim) {
            is Animator -> {
                anim.start()
                onStart?.run()
            }
            is SpringAnimation -> {
                anim.start()
                onStart?.run()
            }
            is COUISpringAnimation -> {
                anim.v()
                onStart?.run()
            }
            else -> throw IllegalArgumentException(EXCEPTION_LOG)
        }
    }
}
