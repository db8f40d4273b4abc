/*
 * Every value change, direct or animated, goes through updateValue to the owner's IUpdate under
 * the parameter's name. animate builds an ObjectAnimator through createAnimator and keeps it, so
 * start, cancel and getAnimator all act on the latest one. animate must come first: before it,
 * start does nothing and getAnimator throws.
 */
package com.oplus.vfxsdk.common.parameter

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator

/**
 * A named effect parameter: holds its value, reports each change to [update] and animates to new
 * values with the duration, delay and interpolator of its [param].
 */
abstract class AbsParameter<T>(private val param: Param<T>, private val update: IUpdate) : IParameter<T> {

    override var value: T = param.defaultValue

    private var animator: ObjectAnimator? = null
    private var startListener: (() -> Unit)? = null
    private var endListener: (() -> Unit)? = null

    override fun updateValue(value: T) {
        this.value = value
        // The value must not be null, because the cast to Any throws for null.
        update.updateValue(param.name, value as Any)
    }

    override fun getAnimator(): ObjectAnimator = animator!!

    override fun animate(endValue: T): IParameter<T> {
        // Cancelling the old animator before replacing it keeps two animators from writing the
        // value at once. A running animator still fires its end listener when cancelled.
        animator?.cancel()
        animator = createAnimator(endValue).apply {
            duration = param.duration
            startDelay = param.delay
            interpolator = param.interpolator
            // The listeners are read when each callback fires, so listeners set after animate
            // still take effect.
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    startListener?.invoke()
                }

                override fun onAnimationEnd(animation: Animator) {
                    endListener?.invoke()
                }
            })
        }
        return this
    }

    override fun start() {
        animator?.start()
    }

    override fun start(duration: Long) {
        animator?.let {
            it.duration = duration
            it.start()
        }
    }

    override fun cancel() {
        animator?.cancel()
    }

    override fun setAnimStartListener(cb: () -> Unit) {
        startListener = cb
    }

    override fun setAnimEndListener(cb: () -> Unit) {
        endListener = cb
    }

    override fun reset(): IParameter<T> {
        cancel()
        updateValue(param.defaultValue)
        return this
    }
}
