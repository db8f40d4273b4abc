/*
 * Drives a spring-animated background mirror blur on an app's client leash and moves the blur off
 * leashes that are no longer the target. getAsyncSpringAnim records the new target, demotes the
 * previous one to outdated, and continues or rebuilds the spring. Each spring frame goes through
 * setBlur, which writes both leashes in one SurfaceTransaction. When the current spring ends, a
 * reset drops blur to 0 and forgets both targets.
 */
package com.oplus.quickstep.anim

import android.os.Debug

import com.android.launcher3.Utilities
import com.android.quickstep.util.SurfaceTransaction
import com.android.quickstep.util.animation.AbsAnimation
import com.android.quickstep.util.animation.SpringForce
import com.android.systemui.shared.system.RemoteAnimationTargetCompat
import com.oplus.basecommon.log.LogUtils

class ClientBlurCtrl {
    private var asyncSpringAnim: AsyncSpringAnimation? = null
    private var resetRunnable: Runnable? = null
    private var outDateAppTarget: RemoteAnimationTargetCompat? = null
    private var appTarget: RemoteAnimationTargetCompat? = null
    var currentBlur = 0f
        private set

    private var mInEarlyWakeUp = false

    companion object {
        private const val TAG = "ClientBlurCtrl"
        /**
         * Upper bound of the integer blur radius; a spring value of 1 maps to this radius.
         */
        private const val MAX_MIRROR_BLUR = 400f
    }

    fun getAsyncSpringAnim(
        startValue: Float,
        endValue: Float,
        appTarget: RemoteAnimationTargetCompat?,
        fixStartValue: Boolean = false
    ): AsyncSpringAnimation? {

        // Must run before the fields below are reassigned, since it reads outDateAppTarget as the
        // previous call left it.
        checkOutDateAppBlur(appTarget)

        // The old target becomes outdated so the next setBlur clears its blur in the same
        // transaction that blurs the new one.
        outDateAppTarget = this.appTarget

        this.appTarget = appTarget
        resetRunnable = null
        asyncSpringAnim =
            if (asyncSpringAnim?.isRunning == true) {
                // A running spring is continued rather than restarted so the blur does not jump;
                // its start value is overwritten only when fixStartValue is set.
                asyncSpringAnim!!.continueAnim().also {
                    if (fixStartValue) {
                        LogUtils.d(TAG, "Fix the start value: $startValue")
                        it.startValue = startValue
                    }
                }
            } else {
                AsyncSpringAnimation().also {
                    it.startValue = startValue
                }
            }
        // Damping ratio 1 gives a critically damped spring that settles at endValue without
        // overshoot.
        asyncSpringAnim!!.setSpring(
            SpringForce(endValue).setStiffness(
                AbsAnimation.getScaledStiffness(200f))
                .setDampingRatio(1f)
        ).setMinimumVisibleChange(0.001f)

        resetRunnable = Runnable {
            LogUtils.i(TAG, "Reset occur.")
            setBlur(0f)
            this.appTarget = null
            outDateAppTarget = null
        }

        asyncSpringAnim?.addUpdateListener { _, value, _ ->
            setBlur(value)
        }

        asyncSpringAnim?.addSyncEndListener(object : AsyncSpringAnimation.OnAnimEndListener {
            override fun onAnimationEnd(anim: AsyncSpringAnimation) {
                LogUtils.d(
                    TAG,
                    "Client blur end. same anim result:${anim == asyncSpringAnim}"
                )
                // Only the current animation may reset; one that ends after being replaced must
                // not clear the blur or targets.
                if (anim == asyncSpringAnim) {
                    resetRunnable?.run()
                    resetRunnable = null
                    asyncSpringAnim = null
                }
            }
        })
        if (LogUtils.isLoggableDebug()) {
            LogUtils.i(
                TAG,
                "Get client blur anim. startValue:${asyncSpringAnim?.startValue}, " +
                        "endValue:$endValue, leash=${appTarget?.appLeashForClientOpt}, " +
                        "Callers=${Debug.getCallers(15)}"
            )
        }
        return asyncSpringAnim
    }

    /**
     * Clears the outdated leash at once, unless the incoming target uses the same surface, which
     * the new animation keeps writing to.
     */
    private fun checkOutDateAppBlur(appTarget: RemoteAnimationTargetCompat?) {
        outDateAppTarget?.appLeashForClientOpt?.apply {
            if (appTarget?.appLeashForClientOpt?.isSameSurface(this) == true) {
                LogUtils.i(
                    TAG,
                    "checkOutDateAppBlur fail, reason: same layer"
                )
                return
            }
            synchronized(this) {
                LogUtils.i(
                    TAG,
                    "checkOutDateAppBlur. try reset: $this"
                )
                // Clear the blur left on the previous target's leash
                val tx = SurfaceTransaction()
                // Alpha 1 with radius 0 removes the mirror blur.
                tx.forSurface(this).setBackgroundMirrorBlur(1f, 0)
                tx.setVsyncId()
                tx.transaction.apply()
            }
            outDateAppTarget = null
        }
    }

    private fun setBlur(blur: Float) {
        // currentBlur only advances when the target has a leash.
        if (blur == currentBlur) return
        appTarget?.appLeashForClientOpt?.apply {
            val tx = SurfaceTransaction()
            // Blur 0.5 gives radius 200 and alpha 0.95; blur 1 gives radius 400 and alpha 0.9; the
            // radius is clamped to 0..400 but the alpha is not.
            val intBlur =
                Utilities.boundToRange(
                    Utilities.mapRange(blur, 0f, MAX_MIRROR_BLUR), 0f, MAX_MIRROR_BLUR
                ).toInt()
            val mapAlpha = Utilities.mapRange(blur, 1f, 0.9f)
            val needLog = isKeyValue(blur, currentBlur) && LogUtils.isLoggableDebug()
            if (needLog || LogUtils.isLoggableVerbose() || outDateAppTarget?.appLeashForClientOpt != null) {
                LogUtils.d(
                    TAG,
                    "setBlur: $blur, lastValue:$currentBlur, target:${appTarget?.appLeashForClientOpt}, " +
                            "outDateLeash:${outDateAppTarget?.appLeashForClientOpt}, " +
                            "Callers:${Debug.getCallers(15)}"
                )
            }
            currentBlur = blur
            outDateAppTarget?.appLeashForClientOpt?.let {
                synchronized(it) {
                    tx.forSurface(it).setBackgroundMirrorBlur(1f, 0)
                }
                outDateAppTarget = null
            }
            appTarget?.appLeashForClientOpt?.let {
                synchronized(it) {
                    tx.forSurface(it).setBackgroundMirrorBlur(mapAlpha, intBlur)
                }
            }

            // Early wakeup starts once when blur enters the open range (0, 1) and ends once when
            // it leaves it; mInEarlyWakeUp keeps start and end paired.
            val needEarlyWakeUp = blur > 0f && blur < 1f
            if (needEarlyWakeUp && !mInEarlyWakeUp) {
                tx.transaction.setEarlyWakeupStart()
                mInEarlyWakeUp = true
            } else if (!needEarlyWakeUp && mInEarlyWakeUp) {
                tx.transaction.setEarlyWakeupEnd()
                mInEarlyWakeUp = false
            }

            tx.setVsyncId()
            tx.transaction.apply()
        }
    }

    /**
     * True when the blur moves onto or off 0 or 1, so debug logs mark the ends of a transition
     * rather than every frame.
     */
    private fun isKeyValue(blur:Float, oldValue: Float) : Boolean {
        if (blur == oldValue) return false
        return blur == 0f || blur == 1f || oldValue == 0f || oldValue == 1f
    }
}
