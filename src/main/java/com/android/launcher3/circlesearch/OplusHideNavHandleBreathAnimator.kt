/*
 * Plays a repeating "breathing" alpha animation on the hidden nav handle and fades out its parent
 * when stopped. start() runs eight animators in sequence: a fade in, three dips to 0.3 alpha and
 * back, then a fade to transparent. The set's end listener replays the sequence while the repeat
 * flag is set. Only the first pass also fades in the parent and the tip view. end() clears the
 * flags, cancels the set, fades the parent to transparent, then restores its alpha to 1 and runs
 * endCallback.
 */
package com.android.launcher3.circlesearch

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.TimeInterpolator
import android.animation.ValueAnimator
import android.content.Context
import android.view.ViewGroup
import android.view.animation.PathInterpolator
import com.android.launcher3.R
import com.garberex.appcompat.animation.COUIEaseInterpolator
import com.garberex.appcompat.animation.COUIMoveEaseInterpolator
import com.garberex.appcompat.textview.COUITextView
import com.oplus.basecommon.log.LogUtils

/**
 * initView runs during construction, so the handle must already have a ViewGroup parent at that
 * point. Otherwise parentView and the tip view stay null, and only the handle's own alpha
 * animates.
 */
class OplusHideNavHandleBreathAnimator(
    context: Context,
    private val handleView: OplusHideNavigationHandle
) {
    var context: Context = context

    private val breathAnimatorSet = AnimatorSet()
    private val breathAnimatorList = ArrayList<ValueAnimator>()

    /**
     * True only during the first pass after start(). updateBreathAlpha uses it to also drive the
     * parent and tip view alpha.
     */
    private var breathAnimationInitial: Boolean = false
    /**
     * While this is true, each end of the set starts another pass.
     */
    private var breathAnimationRepeat: Boolean = false
    private var parentView: ViewGroup? = null
    private var breathTipView: COUITextView? = null
    private var reverseAnimator: ObjectAnimator? = null

    var startCallback: Runnable? = null
    var endCallback: Runnable? = null

    init {
        initView()
        initAnimatorList()
        // After the first pass the flag is cleared, so later passes fade in only the handle.
        // Cancelling an Animator also calls onAnimationEnd, so end() and cancel() clear the repeat
        // flag before cancelling to stop the loop from restarting.
        breathAnimatorSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                LogUtils.d(TAG, "breathAnimatorSet onAnimationEnd")
                if (breathAnimationInitial) {
                    breathAnimationInitial = false
                }
                if (breathAnimationRepeat) {
                    startBreath()
                }
            }
        })
    }

    fun start() {
        // A call during breathing or reversing is ignored, so the set is never started twice.
        if(isBreathAnimating() || isReverseAnimating()){
            return
        }
        breathAnimationInitial = true
        breathAnimationRepeat = true
        updateHandleScale(1f)
        startBreath()
    }

    fun end() {
        // Only a running reverse blocks this. When breathing has already stopped, the parent still
        // fades out and endCallback still runs.
        if(isReverseAnimating()){
            return
        }
        LogUtils.d(TAG,"end")
        breathAnimationInitial = false
        breathAnimationRepeat = false
        cancelAnimations()
        reverse()
    }

    private fun cancel() {
        if(!isBreathAnimating()){
            return
        }
        breathAnimationInitial = false
        breathAnimationRepeat = false
        cancelAnimations()
        endCallback?.run()
    }

    private fun cancelAnimations() {
        breathAnimatorSet.cancel()
    }

    /**
     * One pass lasts 800 + 6 × 1000 + 800 = 7600 ms. Only the first dip uses the path
     * interpolator; the others use the default ease interpolator.
     */
    private fun initAnimatorList() {
        // initial
        breathAnimatorList.add(
            ValueAnimator.ofFloat(0F, 1F).apply {
                duration = BREATH_START_DURATION
                interpolator = COUIMoveEaseInterpolator()
                addUpdateListener {
                    updateBreathAlpha(it)
                }
            }
        )
        // 1
        breathAnimatorList.add(
            createAlphaAnimator(
                ALPHA_OPAQUE,
                ALPHA_INTERMEDIATE,
                BREATH_INTERMEDIATE_DURATION,
                BREATH_INTERMEDIATE_DOWN_INTERPOLATOR
            )
        )
        breathAnimatorList.add(
            createAlphaAnimator(
                ALPHA_INTERMEDIATE,
                ALPHA_OPAQUE,
                BREATH_INTERMEDIATE_DURATION
            )
        )
        // 2
        breathAnimatorList.add(
            createAlphaAnimator(
                ALPHA_OPAQUE,
                ALPHA_INTERMEDIATE,
                BREATH_INTERMEDIATE_DURATION
            )
        )
        breathAnimatorList.add(
            createAlphaAnimator(
                ALPHA_INTERMEDIATE,
                ALPHA_OPAQUE,
                BREATH_INTERMEDIATE_DURATION
            )
        )
        // 3
        breathAnimatorList.add(
            createAlphaAnimator(
                ALPHA_OPAQUE,
                ALPHA_INTERMEDIATE,
                BREATH_INTERMEDIATE_DURATION
            )
        )
        breathAnimatorList.add(
            createAlphaAnimator(
                ALPHA_INTERMEDIATE,
                ALPHA_OPAQUE,
                BREATH_INTERMEDIATE_DURATION
            )
        )
        // end
        breathAnimatorList.add(
            createAlphaAnimator(
                ALPHA_OPAQUE,
                ALPHA_TRANSPARENT,
                BREATH_END_DURATION,
                COUIMoveEaseInterpolator()
            )
        )
    }

    private fun createAlphaAnimator(
        startValue: Float,
        endValue: Float,
        duration: Long,
        interpolator: TimeInterpolator = COUIEaseInterpolator()
    ): ObjectAnimator {
        // Animates the handle's "alpha" property through its setter. Each call without an
        // interpolator argument gets a new default ease interpolator.
        return ObjectAnimator.ofFloat(handleView, "alpha", startValue, endValue).apply {
            this.duration = duration
            this.interpolator = interpolator
        }
    }

    private fun initView(){
        (handleView.parent as? ViewGroup)?.let{
            parentView = it
            breathTipView = it.findViewById(R.id.nav_handle_breath_tip)
        }
    }

    private fun isReverseAnimating(): Boolean {
        LogUtils.d(TAG, "isReverseAnimating ${reverseAnimator?.isRunning}")
        return reverseAnimator?.isRunning == true
    }

    fun isBreathAnimating(): Boolean {
        return breathAnimatorSet.isRunning
    }

    private fun reverse() {
        if(isReverseAnimating()){
            return
        }
        LogUtils.d(TAG, "reverse")
        // The fade runs from the parent's current alpha to transparent over 800 ms. With no parent
        // the animator is null, and endCallback never runs from here.
        reverseAnimator = parentView?.let {
            ObjectAnimator.ofFloat(it, "alpha", it.alpha, ALPHA_TRANSPARENT).apply {
                duration = BREATH_REVERSE_DURATION
                interpolator = COUIMoveEaseInterpolator()
            }
        }
        reverseAnimator?.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                LogUtils.d(TAG, "reverse onAnimationEnd")
                // The parent's alpha is restored to 1 after the fade ends, so it is not left
                // transparent.
                parentView?.alpha = 1F
                endCallback?.run()
            }
        })
        reverseAnimator?.start()
    }

    private fun startBreath() {
        // The same list is passed to playSequentially at the start of every pass.
        breathAnimatorSet.playSequentially(breathAnimatorList as List<Animator>?)
        breathAnimatorSet.start()
    }

    private fun updateBreathAlpha(animation: ValueAnimator) {
        // The value runs from 0 to 1 and comes only from the initial fade-in animator.
        val value = animation.animatedValue as Float
        if (breathAnimationInitial) {
            parentView?.alpha = value
            breathTipView?.alpha = value
        }
        handleView.alpha = value
    }

    private fun updateHandleScale(scale: Float) {
        handleView.updateScaleX(scale, scale, scale)
    }

    companion object {
        private const val TAG = "OplusHideNavHandleBreathAnimator"

        private const val ALPHA_OPAQUE = 1F
        private const val ALPHA_INTERMEDIATE = 0.3F
        private const val ALPHA_TRANSPARENT = 0F

        private val BREATH_INTERMEDIATE_DOWN_INTERPOLATOR = PathInterpolator(0.33f, 0.0f, 0.71f, 1.0f)
        private const val BREATH_START_DURATION = 800L
        private const val BREATH_INTERMEDIATE_DURATION = 1000L
        private const val BREATH_END_DURATION = 800L

        private const val BREATH_REVERSE_DURATION = 800L
    }
}
