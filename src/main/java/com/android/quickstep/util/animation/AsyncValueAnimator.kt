/*
 * Adds a ValueAnimator extension that wraps three lambdas in one NullableAnimatorListenerAdapter
 * and registers it. It also defines an AsyncValueAnimator subclass whose start can be handed to an
 * executor, and ofFloat picks that subclass only when isForceSync is true.
 */
package com.android.quickstep.util.animation

import android.animation.Animator
import android.animation.ValueAnimator
import com.android.launcher3.anim.NullableAnimatorListener
import com.android.launcher3.anim.NullableAnimatorListenerAdapter
import java.util.concurrent.Executor

/**
 * All three lambdas default to no-ops, and the returned listener can be kept for later removal.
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

    if (this is AsyncValueAnimator)
        addAnimatorListener(listener)
    else
        addListener(listener)
    return listener
}

/**
 * A value animator that can be started on a given executor instead of the caller's thread; its
 * listeners are added through addAnimatorListener.
 */
class AsyncValueAnimator : ValueAnimator() {
    /**
     * Null means start runs on the caller's thread.
     */
    private var executor: Executor? = null

    fun setExecutor(executor: Executor?) {
        this.executor = executor
    }

    fun addAnimatorListener(listener: Animator.AnimatorListener) {
        addListener(listener)
    }

    /**
     * With an executor set, super.start runs wherever and whenever that executor runs it, so the
     * animator may not be running yet when this returns.
     */
    override fun start() {
        val runOn = executor
        if (runOn == null) {
            super.start()
        } else {
            runOn.execute { super.start() }
        }
    }

    companion object {
        /**
         * An AsyncValueAnimator when isForceSync is set, else a plain ValueAnimator.
         */
        @JvmStatic
        fun ofFloat(isForceSync: Boolean, vararg values: Float): ValueAnimator {
            // True yields an AsyncValueAnimator, which still starts on the caller's thread until
            // setExecutor is called; false yields a plain ValueAnimator.
            if (!isForceSync) {
                return ValueAnimator.ofFloat(*values)
            }
            return AsyncValueAnimator().apply { setFloatValues(*values) }
        }
    }
}
