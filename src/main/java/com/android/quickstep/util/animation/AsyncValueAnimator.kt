package com.android.quickstep.util.animation

import android.animation.Animator
import android.animation.ValueAnimator
import com.android.launcher3.anim.NullableAnimatorListener
import com.android.launcher3.anim.NullableAnimatorListenerAdapter

/**
 * Wraps the three lambdas in one adapter; the returned listener can be passed to removeListener
 * later.
 */
fun ValueAnimator.addAsyncListener(
    onEnd: (Animator) -> Unit = {},
    onStart: (Animator) -> Unit = {},
    onCancel: (Animator) -> Unit = {}
): NullableAnimatorListener {
    val listener = object : NullableAnimatorListenerAdapter() {
        override fun onAnimationEnd(animator: Animator) {
            onEnd(animator)
        }

        override fun onAnimationStart(animator: Animator) {
            onStart(animator)
        }

        override fun onAnimationCancel(animator: Animator) {
            onCancel(animator)
        }
    }

    // AsyncValueAnimator routes through its own listener registration instead of the platform
    // addListener.
    if (this is AsyncValueAnimator)
        addAnimatorListener(listener)
    else
        addListener(listener)
    return listener
}
