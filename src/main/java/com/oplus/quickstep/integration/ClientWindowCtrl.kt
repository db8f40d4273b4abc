/*
 * Drives the alpha of a surface leash that is held through a weak reference. A caller passes a
 * target alpha to setClientAppLeash, which moves onto the animation executor's looper thread and
 * then either jumps straight to that value or animates toward it. alphaForLeash runs
 * updateClientAppLeash as its update callback, which writes the current value to the leash in a
 * SurfaceControl transaction. The leash can be swapped through the public reference, and it is
 * skipped when it is gone or no longer valid.
 */
package com.oplus.quickstep.integration

import android.animation.Animator
import android.os.Debug
import android.view.OplusWindowManager
import android.view.SurfaceControl
import androidx.fragment.app.ErrorAndDebugLog
import com.android.common.util.LauncherAnimConfig
import com.android.launcher3.anim.Interpolators
import com.android.quickstep.AnimatedFloat
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.OplusExecutors
import com.oplus.basecommon.thread.OplusLooperExecutor
import com.oplus.quickstep.utils.TracePrintUtil
import java.lang.ref.WeakReference
import kotlin.math.abs
import logging.DebugLogger

// controls the alpha of the leash `assistant window child client`
class ClientWindowCtrl(
    private val oplusWm: OplusWindowManager,
    assistAppLeash: WeakReference<SurfaceControl?>?
) {

    /**
     * The leash can be replaced at any time, and because it is held weakly, a released leash just
     * stops getting alpha writes.
     */
    var assistAppLeashRef: WeakReference<SurfaceControl?>? = null

    // for `assistant window child client` alpha
    private var alphaForLeash: AnimatedFloat

    /**
     * Looper executor whose thread handles every alpha change that comes in through
     * setClientAppLeash.
     */
    private var animLooperExecutor: OplusLooperExecutor

    private fun setClientAppReally(toAlpha: Float, animate: Boolean) {
        val curAnimValue = alphaForLeash.value
        DebugLogger.logWithValue(
            StringBuilder("setClientAppReally, toAlpha=").append(toAlpha)
                .append(", animate=").append(animate).append(", curAnimValue="),
            curAnimValue, TAG
        )
        // Immediate path: cancelling first stops a running animation from later overwriting the
        // jump, so a fade toward 0 interrupted by a jump to 1 stays at 1.
        if (!animate) {
            alphaForLeash.cancelAnimation()
            alphaForLeash.updateValue(toAlpha, false)
            return
        }
        // Skip restarting when the value is already heading to or resting at the target, so
        // repeated calls don't reset the animation's progress or its duration.
        if (alphaForLeash.isAnimatingToValue(toAlpha)
            || alphaForLeash.isSettledOnValue(toAlpha)
        ) {
            return
        }

        alphaForLeash.cancelAnimation()
        val animator = alphaForLeash.animateToValue(toAlpha)
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                TracePrintUtil.asyncTraceBegin(TracePrintUtil.Type.CLIENT_APP_ALPHA)
            }

            override fun onAnimationEnd(animation: Animator) {
                TracePrintUtil.asyncTraceEnd(TracePrintUtil.Type.CLIENT_APP_ALPHA)
            }

            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationCancel(animation: Animator) {
            }
        })

        // Duration scales with the remaining distance: fading from 1 to 0 takes 200 ms, and from
        // 0.4 to 0 takes 80 ms here, or 60 ms in the other branch with its own interpolator.
        if (LauncherAnimConfig.isSupportSwipeUpAssistantAlphaAnima()) {
            animator.setDuration(
                (DEFAULT_DURATION * abs(toAlpha - alphaForLeash.value)).toLong()
            )
        } else {
            animator.setInterpolator(Interpolators.ASSISTANT_SCREEN_ALPHA_B)
            animator.setDuration(
                (DEFAULT_DURATION_B * abs(toAlpha - alphaForLeash.value)).toLong()
            )
        }
        animator.start()
    }

    /**
     * Update callback of alphaForLeash; each call applies and closes its own transaction, so every
     * value change becomes one alpha write on the surface.
     */
    private fun updateClientAppLeash() {
        val leash = assistAppLeashRef?.get()
        if (leash == null) {
            LogUtils.e(TAG, "Error: null app leash.")
            return
        }
        if (!leash.isValid) {
            LogUtils.e(TAG, "Invalid app leash.")
            return
        }

        val tr = SurfaceControl.Transaction()
        tr.setAlpha(leash, alphaForLeash.value)
        tr.apply()
        tr.close()
    }

    fun setClientAppLeash(toAlpha: Float, animate: Boolean) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                TAG, "setClientAppLeash, toAlpha=$toAlpha, animate=$animate" +
                  ", curAnimValue=${alphaForLeash.value} , Call : ${Debug.getCallers(7)}"
            )
        } else {
            val curAnimValue = alphaForLeash.value
            ErrorAndDebugLog.logDebug(
                StringBuilder("setClientAppLeash, toAlpha=").append(toAlpha)
                    .append(", animate=").append(animate).append(", curAnimValue="),
                curAnimValue, TAG
            )
        }
        val r = Runnable {
            setClientAppReally(toAlpha, animate)
        }
        // Runs inline when already on the animation looper; otherwise the change is queued, and
        // queued changes run in the order they were submitted.
        if (animLooperExecutor.getLooper().isCurrentThread) {
            r.run()
        } else {
            animLooperExecutor.execute(r)
        }
    }

    init {
        assistAppLeashRef = assistAppLeash
        alphaForLeash = AnimatedFloat(Runnable { updateClientAppLeash() })
        // Starts fully opaque, so the first fade-out animates over the full distance from 1 to 0.
        alphaForLeash.value = 1f
        animLooperExecutor = OplusExecutors.ANIM_EXECUTOR
    }

    companion object {
        private const val TAG = "ClientWindowCtrl"
        private const val DEFAULT_DURATION: Long = 200
        private const val DEFAULT_DURATION_B: Long = 150
    }
}
