/*
 * Drives an IME insets animation by hand. Once the controller is ready, a linear ValueAnimator
 * runs for duration milliseconds and moves the insets from the shown state to the hidden state at
 * full alpha. It then finishes the controller hidden and resets
 * AllAppsWindowInsetsAnimationControlListener.currentImeInsets to Insets.NONE. The running
 * animator is stored so that onCancelled can stop it.
 */
package com.android.launcher3.allapps.search

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.TypeEvaluator
import android.animation.ValueAnimator
import android.graphics.Insets
import android.view.WindowInsetsAnimationControlListener
import android.view.WindowInsetsAnimationController
import android.view.animation.LinearInterpolator
import com.oplus.basecommon.log.LogUtils

class SimpleImeAnimationControlListener(private val duration: Int) : WindowInsetsAnimationControlListener {

    companion object {
        private const val TAG = "SimpleImeAnimationControlListener"
    }

    private var animator : ValueAnimator? = null

    /**
     * Each side is interpolated linearly and truncated to Int; for example, bottom 800 to 0 at
     * fraction 0.25 gives 600.
     */
    private val insetsEvaluator = TypeEvaluator<Insets> { fraction: Float, startValue: Insets, endValue: Insets ->
        Insets.of(
            (startValue.left + (endValue.left - startValue.left) * fraction).toInt(),
            (startValue.top + (endValue.top - startValue.top) * fraction).toInt(),
            (startValue.right + (endValue.right - startValue.right) * fraction).toInt(),
            (startValue.bottom + (endValue.bottom - startValue.bottom) * fraction).toInt()
        )
    }

    private fun runTransition(controller: WindowInsetsAnimationController): ValueAnimator {
        val va = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = this@SimpleImeAnimationControlListener.duration.toLong()
            interpolator = LinearInterpolator()
        }
        val shownIme = controller.shownStateInsets
        val hiddenIme = controller.hiddenStateInsets

        // A controller that is no longer ready can't take new insets, so the animator cancels
        // itself.
        va.addUpdateListener { animation: ValueAnimator ->
            if (!controller.isReady ) {
                va.cancel()
                return@addUpdateListener
            }
            val fraction: Float = animation.animatedFraction
            // With the linear interpolator this equals fraction; the raw fraction is also passed
            // as the progress argument.
            val interpolateFraction = va.interpolator.getInterpolation(fraction)
            controller.setInsetsAndAlpha(
                insetsEvaluator.evaluate(interpolateFraction, shownIme, hiddenIme),
                1f,
                fraction
            )
        }
        va.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // ValueAnimator calls onAnimationEnd after a cancel as well, so this check keeps a
                // cancelled controller from being finished and leaves the shared insets unchanged.
                if (!controller.isCancelled) {
                    // Passing false finishes the animation with the IME in its hidden state.
                    controller.finish(false)
                    AllAppsWindowInsetsAnimationControlListener.currentImeInsets = Insets.NONE
                }
            }
        })
        va.start()
        return va
    }

    override fun onCancelled(controller: WindowInsetsAnimationController?) {
        if (LogUtils.isLoggableInfo()) LogUtils.i(TAG, "onCancelled")
        // animator is still null if onReady never ran, and then nothing is cancelled.
        animator?.cancel()
    }

    override fun onFinished(controller: WindowInsetsAnimationController) {
        if (LogUtils.isLoggableInfo()) LogUtils.i(TAG, "onFinished")
    }

    override fun onReady(controller: WindowInsetsAnimationController, types: Int) {
        if (LogUtils.isLoggableInfo()) LogUtils.i(TAG, "onReady")
        animator = runTransition(controller)
    }
}
