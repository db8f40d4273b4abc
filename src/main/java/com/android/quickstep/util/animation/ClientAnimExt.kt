/*
 * Coordinates up to two client animations, a gesture-to-home wrapper and an async spring
 * animation, and reports one completion through the end callback. Each animation has an ended flag
 * that starts true. The flag is set false only when this class starts that animation, and end
 * listeners or the cancel and end paths set it back to true. The play overloads record the
 * animations; startClientAnim then stores the callback and starts whichever are present.
 */
package com.android.quickstep.util.animation

import android.animation.Animator
import com.android.common.config.DebugLog2
import com.android.launcher3.anim.AnimationSuccessListener
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.anim.AsyncSpringAnimation
import com.oplus.quickstep.integration.GestureToClientHomeAnimWrapper
import java.util.function.Consumer

class ClientAnimExt {

    companion object {
        private const val TAG = "ClientAnimExt"
    }

    /**
     * Set only by startClientAnim; until then maybeOnEnd finds it null and reports nothing.
     */
    private var endCallback: Consumer<Boolean>? = null
    private var gestureToClientAnimEnded = true
    private var asyncSpringAnimEnded = true

    private var gestureToClientHomeAnim: GestureToClientHomeAnimWrapper? = null
    private var asyncSpringAnim: AsyncSpringAnimation? = null

    /**
     * Fires the callback only when neither animation is pending; an absent animation keeps its
     * flag true, so with only the gesture animation recorded its end alone completes the callback.
     * It fires again on any later call that still finds both flags true.
     */
    private fun maybeOnEnd() {
        if (gestureToClientAnimEnded && asyncSpringAnimEnded) {
            endCallback?.accept(true)
        }
    }

    /**
     * Cancels the client animations; the async spring animation only when bit 2 of the mask is set.
     */
    fun cancel(animSceneMask: Int) {
        gestureToClientHomeAnim?.cancel()

        // With the 2 bit set, the spring is cancelled and its own end listener, if one was
        // registered, clears the flag. Otherwise the spring is left running but counted as
        // finished: for example, a mask of 1 skips it.
        if ((animSceneMask and 2) != 0) {
            asyncSpringAnim?.cancel()
        } else {
            asyncSpringAnimEnded = true
            maybeOnEnd()
        }
    }

    /**
     * Ends the client animations; the async spring animation only when bit 2 of the mask is set.
     */
    fun end(animSceneMask: Int) {
        gestureToClientHomeAnim?.end()

        if ((animSceneMask and 2) != 0) {
            asyncSpringAnim?.end()
        } else {
            asyncSpringAnimEnded = true
            maybeOnEnd()
        }
    }

    /**
     * True once either animation has been recorded through play.
     */
    fun exitClientAnim(): Boolean {
        return gestureToClientHomeAnim != null || asyncSpringAnim != null
    }

    fun getRectFSpringAnim(): CustomRectFSpringAnim? {
        return gestureToClientHomeAnim?.rectFSpringAnim
    }

    /**
     * 记录客户端动画，仅在尚未设置时生效
     */
    fun play(gestureToClientHomeAnim: GestureToClientHomeAnimWrapper) {
        if (this.gestureToClientHomeAnim != null) {
            return
        }
        this.gestureToClientHomeAnim = gestureToClientHomeAnim
    }

    fun startClientAnim(endCallback: Consumer<Boolean>) {
        this.endCallback = endCallback
        gestureToClientHomeAnim?.let {
            // Cleared before the listener is attached so maybeOnEnd waits for onAnimActualEnd.
            gestureToClientAnimEnded = false
            it.addAnimatorListener(object : AnimationSuccessListener() {

                override fun onAnimationSuccess(animator: Animator) {}

                override fun onAnimActualEnd(animator: Animator?) {
                    LogUtils.i(TAG, "GestureToClientAnimEnded ended.")
                    gestureToClientAnimEnded = true
                    maybeOnEnd()
                }
            })
            it.start()
        }
        asyncSpringAnim?.let {
            asyncSpringAnimEnded = false
            it.addEndListener(object : AsyncSpringAnimation.OnAnimEndListener {
                override fun onAnimationEnd(anim: AsyncSpringAnimation) {
                    // Ignores ends from a spring that play has since replaced, so a stale
                    // animation cannot mark the current one finished.
                    if (anim == asyncSpringAnim) {
                        LogUtils.d(TAG, "Async spring anim end.")
                        asyncSpringAnimEnded = true
                        maybeOnEnd()
                    }
                }
            })
            it.start()
        }
    }

    /**
     * 记录异步弹簧动画，startImmediately 为 true 时立即启动
     */
    fun play(asyncSpring: AsyncSpringAnimation, startImmediately: Boolean) {
        // Replaces any earlier spring unconditionally, unlike the gesture overload. When
        // startImmediately is false the spring stays idle with its flag untouched until
        // startClientAnim starts it.
        asyncSpringAnim = asyncSpring
        DebugLog2.logBoolean("Play async spring anim startImmediately=", TAG, startImmediately)
        if (startImmediately) {
            asyncSpringAnimEnded = false
            asyncSpring.addEndListener(object : AsyncSpringAnimation.OnAnimEndListener {
                override fun onAnimationEnd(anim: AsyncSpringAnimation) {
                    if (anim == asyncSpringAnim) {
                        LogUtils.d(TAG, "Async spring anim end.")
                        asyncSpringAnimEnded = true
                        maybeOnEnd()
                    }
                }
            })
            asyncSpring.start()
        }
    }
}
