/*
 * Keeps one shared instance, created lazily under a lock, that runs a spring animation on the
 * hotseat, with finalAlpha, response and bounce passed into a COUISpringForce. The running
 * animation is held in one field, so a new start or a cancel call reaches the previous one through
 * c(). The end listener clears that field.
 */
package com.android.launcher.togglebar

import android.view.View
import com.android.launcher3.Hotseat
import com.garberex.appcompat.animation.dynamicanimation.COUIDynamicAnimation
import com.garberex.appcompat.animation.dynamicanimation.COUISpringAnimation
import com.garberex.appcompat.animation.dynamicanimation.COUISpringForce
import com.oplus.basecommon.log.LogUtils

class HotSeatSpringAnimationUtil private constructor() {
    /**
     * Holds the animation in flight, or null once its end listener has run.
     */
    private var mHotSeatSpringAnimation: COUISpringAnimation? = null

    fun startHotseatSpringAnimation(hotseat: Hotseat?, finalAlpha: Float, response: Float, bounce: Float) {
        // A null hotseat only logs and returns, so any animation already running is left
        // untouched.
        if (hotseat == null) {
            LogUtils.d(TAG, "startHotseatSpringAnimation hotseat = null")
            return
        }
        // c() is called on any earlier animation before the field is overwritten, because after
        // the assignment below that object can no longer be reached from here.
        mHotSeatSpringAnimation?.c()
        if (LogUtils.isLoggableInfo()) {
            LogUtils.d(TAG, "startHotSeatSpringAnimation startAlpha =${hotseat.alpha} finalAlpha =$finalAlpha ")
        }
        // Only an exact target of 1f makes the hotseat visible first; any other target leaves
        // visibility as it is, so this method never hides the view itself.
        if (finalAlpha == 1f) {
            hotseat.visibility = View.VISIBLE
        }
        mHotSeatSpringAnimation = COUISpringAnimation(hotseat, COUIDynamicAnimation.z).apply {
            k(0.00390625f)
            A = COUISpringForce(finalAlpha).apply {
                d(response)
                a(bounce)
            }
            d = hotseat.alpha
            e = true
        }
        mHotSeatSpringAnimation?.v()
        mHotSeatSpringAnimation?.a {
            _ : COUIDynamicAnimation<*>?, _ : Boolean, _ : Float, _ : Float ->
            LogUtils.d(TAG, "startHotseatSpringAnimation onAnimationEnd")
            mHotSeatSpringAnimation = null
        }
    }

    fun cancelHotseatSpringAnimation() {
        mHotSeatSpringAnimation?.c()
    }

    companion object {
        private const val TAG = "HotSeatSpringAnimationUtil"

        @Volatile
        private var instance: HotSeatSpringAnimationUtil? = null

        /**
         * 获取单例实现类
         * @return 单例实现类
         */
        fun getInstance(): HotSeatSpringAnimationUtil {
            // Double-checked locking: the @Volatile field lets the unlocked read see a fully built
            // instance, and the second check inside the lock stops two threads that both saw null
            // from creating two instances.
            return instance ?: synchronized(this) {
                instance ?: HotSeatSpringAnimationUtil().also { instance = it }
            }
        }
    }


}
