package com.android.launcher.pageindicators

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import com.android.common.debug.LogUtils
import com.android.launcher.Launcher
import com.android.launcher3.anim.Interpolators
import com.android.launcher3.states.OplusBaseLauncherState

/**
 * Gives the page indicator a brief sideways nudge and a slight horizontal stretch on a swipe, then
 * eases it back to its resting position and scale.
 */
class IndicatorTransitionAnimation(
    private val mIndicator: OplusPageIndicator,
    private val mLauncher: Launcher
) {

    /**
     * Holds the swipe nudge set, which is replaced on every accepted call to start.
     */
    private var mIndicatorTransAnim: AnimatorSet? = null
    private var mRecoveryAnim: AnimatorSet? = null
    /**
     * Holds the resting horizontal scale, read from the current launcher state in start. The
     * recovery animation returns to this value, so start must set it before startRecoveryAnim
     * runs.
     */
    private var mIndicatorInitScale = 1f

    /**
     * Animates translationX back to 0 and scaleX back to the stored resting scale together over
     * 500 ms. It is called only from the swipe set's end listener.
     */
    private fun startRecoveryAnim() {
        mRecoveryAnim = AnimatorSet().apply {
            duration = RECOVERY_ANIM_DURATION
            interpolator = Interpolators.MOVE_EASE_INTERPOLATOR
        }
        val indicatorTranslationXAnim =
            ObjectAnimator.ofFloat(mIndicator, View.TRANSLATION_X, 0f)
        val indicatorScaleXAnim =
            ObjectAnimator.ofFloat(mIndicator, View.SCALE_X, mIndicatorInitScale)
        mRecoveryAnim!!.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animator: Animator) {}
            override fun onAnimationEnd(animator: Animator) {
                LogUtils.d(TAG, "Recovery animation end")
            }

            override fun onAnimationCancel(animator: Animator) {}
            override fun onAnimationRepeat(animator: Animator) {}
        })
        mRecoveryAnim!!.playTogether(indicatorTranslationXAnim, indicatorScaleXAnim)
        mRecoveryAnim!!.start()
    }

    /**
     * Stops whichever of the two sets exist. An AnimatorSet still reports onAnimationEnd when
     * cancelled, so cancelling the swipe set first starts a new recovery set, which the second
     * check then cancels. The order of these two checks therefore matters.
     */
    fun cancel() {
        if (mIndicatorTransAnim != null) {
            mIndicatorTransAnim!!.cancel()
        }
        if (mRecoveryAnim != null) {
            mRecoveryAnim!!.cancel()
        }
    }

    fun start(isLeft: Boolean) {
        // Skips the nudge entirely when the indicator's search entry is disabled.
        if (!mIndicator.isSearchEntryEnable()) {
            return
        }
        // Drops the swipe while a state animation is running, so the two animations do not fight
        // over the indicator.
        if (mIndicator.getSearchEntry().isStateAnimRunningWithoutMsgCheck()) {
            LogUtils.d(TAG, "Ignore it as state animation is running")
            return
        }
        // Clears any nudge or recovery still in flight, so both sets restart from the current
        // values.
        cancel()
        val state = mLauncher.getStateManager().getState() as OplusBaseLauncherState
        mIndicatorInitScale =
            state.getPageIndicatorScaleAndTranslation(mLauncher).scale
        LogUtils.d(TAG, "mIndicatorInitScale = $mIndicatorInitScale")
        mIndicatorTransAnim = AnimatorSet().apply {
            duration = SWIPE_ANIM_DURATION
            interpolator = Interpolators.MOVE_EASE_INTERPOLATOR
        }
        // When isLeft is true the indicator moves 10 px left (a negative value); otherwise it
        // moves 10 px right.
        val translationX =
            if (isLeft) SWIPE_LEFT_TRANSLATION_X else SWIPE_RIGHT_TRANSLATION_X
        // Makes the stretch relative to the resting scale. For example, a resting scale of 0.9
        // gives 0.9 × 1.04 = 0.936.
        val scaleX = mIndicatorInitScale * SCALE_FACTOR
        val indicatorTranslationXAnim =
            ObjectAnimator.ofFloat(mIndicator, View.TRANSLATION_X, translationX)
        val indicatorScaleXAnim =
            ObjectAnimator.ofFloat(mIndicator, View.SCALE_X, scaleX)
        mIndicatorTransAnim!!.playTogether(
            indicatorTranslationXAnim,
            indicatorScaleXAnim
        )
        mIndicatorTransAnim!!.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animator: Animator) {}
            override fun onAnimationEnd(animator: Animator) {
                // Swipe nudge finished: animate back to the resting position and scale
                startRecoveryAnim()
            }

            override fun onAnimationCancel(animator: Animator) {}
            override fun onAnimationRepeat(animator: Animator) {}
        })
        mIndicatorTransAnim!!.start()
    }

    companion object {
        private const val TAG = "IndicatorTransitionAnimation"
        /**
         * Durations are in milliseconds; the 217 ms nudge is followed by the 500 ms recovery.
         */
        private const val SWIPE_ANIM_DURATION: Long = 217
        private const val RECOVERY_ANIM_DURATION: Long = 500
        private const val SCALE_FACTOR = 1.04f
        private const val SWIPE_LEFT_TRANSLATION_X = -10f
        private const val SWIPE_RIGHT_TRANSLATION_X = 10f
    }
}
