/*
 * Wraps a SpringAnimation so that start, cancel, skipToEnd, velocity and target changes either go
 * through the inherited runOnAnimThread or call the spring directly. The choice is fixed at
 * construction by viewSupportAnimThread, which defaults to false. State queries and listener
 * registration always reach the spring directly. The companion's static entry points let code in
 * either Java or Kotlin run the queued start, cancel and skip steps against a given wrapper.
 */
package com.android.quickstep.util

import com.android.launcher3.anim.AsyncAnimWrapper
import com.android.quickstep.util.animation.DynamicAnimation
import com.android.quickstep.util.animation.SpringAnimation
import com.android.quickstep.util.animation.SpringForce
import kotlin.jvm.JvmStatic

/**
 * SpringAnimation的Wrapper类，支持动画线程时在动画线程中执行动画操作，否则直接执行。
 */
class OplusAsyncSpringAnimWrapper constructor(private val springAnim: SpringAnimation,
                                              private val viewSupportAnimThread: Boolean = false) : AsyncAnimWrapper() {

    fun start() {
        // With the flag set, the start is wrapped in a block handed to runOnAnimThread instead of
        // being run here.
        if (viewSupportAnimThread) {
            runOnAnimThread {
                startOnAnimThread(this@OplusAsyncSpringAnimWrapper)
            }
        } else {
            springAnim.start()
        }
    }

    fun cancel() {
        if (viewSupportAnimThread) {
            runOnAnimThread {
                cancelOnAnimThread(this@OplusAsyncSpringAnimWrapper)
            }
        } else {
            springAnim.cancel()
        }
    }

    fun skipToEnd() {
        if (viewSupportAnimThread) {
            runOnAnimThread {
                skipToEndOnAnimThread(this@OplusAsyncSpringAnimWrapper)
            }
        } else {
            springAnim.skipToEnd()
        }
    }

    /**
     * Reads the spring directly on the calling thread, even when the flag routes other calls
     * through runOnAnimThread.
     */
    fun isRunning(): Boolean {
        return springAnim.isRunning
    }

    /**
     * Routed like start, so a velocity set through this wrapper follows the same path as the start
     * call that uses it.
     */
    fun setStartVelocity(velocity: Float) {
        if (viewSupportAnimThread) {
            runOnAnimThread {
                springAnim.setStartVelocity(velocity)
            }
        } else {
            springAnim.setStartVelocity(velocity)
        }
    }

    fun animateToFinalPosition(pos: Float) {
        if (viewSupportAnimThread) {
            runOnAnimThread {
                springAnim.animateToFinalPosition(pos)
            }
        } else {
            springAnim.animateToFinalPosition(pos)
        }
    }

    /**
     * Registered directly on the spring and returns it for chaining, whatever the flag says.
     */
    fun addOnUpdateListener(listener: DynamicAnimation.OnAnimationUpdateListener): SpringAnimation {
        return springAnim.addUpdateListener(listener)
    }

    fun getSpring(): SpringForce {
        return springAnim.spring
    }

    fun canSkipToEnd(): Boolean {
        return springAnim.canSkipToEnd()
    }

    companion object {

        /**
         * Static so Java callers can reach it; it starts the spring held by the given wrapper.
         */
        @JvmStatic
        fun startOnAnimThread(springAnim : OplusAsyncSpringAnimWrapper) {
            startSpringAnim(springAnim)
        }

        @JvmStatic
        fun cancelOnAnimThread(springAnim : OplusAsyncSpringAnimWrapper) {
            cancelSpringAnim(springAnim)
        }

        @JvmStatic
        fun skipToEndOnAnimThread(springAnim : OplusAsyncSpringAnimWrapper) {
            skipToEndSpringAnim(springAnim)
        }

        /**
         * Reads the wrapper's private spring, which the companion can access because it is
         * declared inside the same class.
         */
        private fun cancelSpringAnim(springAnim : OplusAsyncSpringAnimWrapper) {
            springAnim.springAnim.cancel()
        }

        private fun skipToEndSpringAnim(springAnim : OplusAsyncSpringAnimWrapper) {
            springAnim.springAnim.skipToEnd()
        }

        private fun startSpringAnim(springAnim : OplusAsyncSpringAnimWrapper) {
            springAnim.springAnim.start()
        }
    }

}
