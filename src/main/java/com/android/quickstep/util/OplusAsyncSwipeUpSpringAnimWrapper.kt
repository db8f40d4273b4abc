/*
 * Forwards position updates and start, end and cancel calls to a SwipeUpSpringAnim. When
 * viewSupportAnimThread is true, each call is queued through the inherited runOnAnimThread;
 * otherwise it runs at once on the calling thread. The flag is fixed at construction, so every
 * call on one wrapper takes the same path. Reading the target position always goes straight to the
 * spring, with no thread hop.
 */
package com.android.quickstep.util

import com.android.launcher3.anim.AsyncAnimWrapper
import com.oplus.quickstep.utils.SwipeUpSpringAnim

class OplusAsyncSwipeUpSpringAnimWrapper(private val swipeUpSpringAnim: SwipeUpSpringAnim, private val viewSupportAnimThread: Boolean = false) :
    AsyncAnimWrapper() {
    fun updatePosition(startPosition: Float, targetPosition: Float) {
        if (viewSupportAnimThread) {
            // The lambda captures both arguments, so a queued update uses the values from the time
            // of the call, even if it runs later.
            runOnAnimThread { swipeUpSpringAnim.updatePosition(startPosition, targetPosition) }
        } else {
            swipeUpSpringAnim.updatePosition(startPosition, targetPosition)
        }
    }

    fun start() {
        if (viewSupportAnimThread) {
            runOnAnimThread { startAnim(this) }
        } else {
            swipeUpSpringAnim.start()
        }
    }

    fun end() {
        if (viewSupportAnimThread) {
            runOnAnimThread { endAnim(this) }
        } else {
            swipeUpSpringAnim.end()
        }
    }

    fun cancel() {
        if (viewSupportAnimThread) {
            runOnAnimThread { cancelAnim(this) }
        } else {
            swipeUpSpringAnim.cancel()
        }
    }

    /**
     * The JvmName keeps this property's getter from clashing on the JVM with the explicit
     * getTargetPosition() function, which has the same signature.
     */
    @get:JvmName("targetPositionProp")
    val targetPosition: Float get() = getTargetPosition()

    fun getTargetPosition(): Float {
        return swipeUpSpringAnim.getTargetPosition()
    }

    private fun cancelAnim(wrapper: OplusAsyncSwipeUpSpringAnimWrapper) {
        wrapper.swipeUpSpringAnim.cancel()
    }

    private fun endAnim(wrapper: OplusAsyncSwipeUpSpringAnimWrapper) {
        wrapper.swipeUpSpringAnim.end()
    }

    private fun startAnim(wrapper: OplusAsyncSwipeUpSpringAnimWrapper) {
        wrapper.swipeUpSpringAnim.start()
    }

}
