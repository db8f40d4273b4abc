/*
 * Fades the relay container in and out, and adds this container's part of the dismiss animations
 * to a caller's PendingAnimation. The show and hide AnimatorSets are built lazily on first use and
 * reused for every later run. startShow and startHide skip a set that is already running or
 * already at its target alpha. The listener classes apply the end state and run showEndAction or
 * hideEndAction once, clearing it afterwards, so an end action must be set before its animation
 * starts. The two dismiss builders start nothing themselves: they add animators and tips-view
 * listeners that run when the caller plays the PendingAnimation.
 */
package com.oplus.quickstep.relay.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.util.FloatProperty
import android.view.animation.AccelerateInterpolator

import com.android.launcher3.LauncherAnimUtils
import com.android.launcher3.anim.PendingAnimation
import com.android.launcher3.anim.SpringProperty
import com.garberex.appcompat.animation.COUIMoveEaseInterpolator

class RecentRelayAnimator(
    internal val container: RecentRelayContainer,
    internal val divider: RecentRelayDividerView,
    internal val iconView: RecentRelayIconView
) {

    /**
     * LazyThreadSafetyMode.NONE skips locking, so first access from two threads at once could
     * build two sets.
     */
    private val mShowAnimator by lazy(LazyThreadSafetyMode.NONE) {
        // The raw value drives the divider alpha directly, but the container stays at 0 until 0.7
        // and then ramps linearly: 0.7 gives 0, 0.85 gives 0.5, 1.0 gives 1.0.
        val translateValueAnimator = ValueAnimator.ofFloat(HIDE_ALPHA, SHOW_ALPHA).apply {
            addUpdateListener {
                container.onDockViewScroll()

                container.mDividerView.alpha = it.animatedValue as Float
                container.alpha = if ((it.animatedValue as Float) < ALPHA_ANIMATION_THRESHOLD) {
                    0.0f
                } else {
                    ((it.animatedValue as Float) - ALPHA_ANIMATION_THRESHOLD) * 10.0f / 3.0f
                }
            }
        }
        val combinedAnimator = AnimatorSet().apply {
            // Duration and interpolator set on the AnimatorSet apply to its child, so the child's
            // own defaults are not used.
            duration = SHOW_DURATION
            interpolator = COUIMoveEaseInterpolator()
            addListener(ShowAnimatorListener(this@RecentRelayAnimator))
        }
        combinedAnimator.playTogether(
            translateValueAnimator
        )
        combinedAnimator
    }

    private val mHideAnimator by lazy(LazyThreadSafetyMode.NONE) {
        // With only a target value, the start is read from the current alpha when the set starts,
        // so a hide begun mid-show fades from the partial alpha.
        val alphaAnimator = ObjectAnimator.ofFloat(
            container,
            LauncherAnimUtils.VIEW_ALPHA,
            HIDE_ALPHA
        )
        val combinedAnimator = AnimatorSet().apply {
            duration = HIDE_DURATION
            interpolator = COUIMoveEaseInterpolator()
            addListener(HideAnimatorEndListener(this@RecentRelayAnimator))
        }
        combinedAnimator.playTogether(
            alphaAnimator
        )
        combinedAnimator
    }

    /**
     * One-shot callbacks: the listeners invoke and then null them. The hide callback also runs
     * after a cancel, but the show callback does not.
     */
    var hideEndAction: (() -> Unit)? = null
    var showEndAction: (() -> Unit)? = null

    var mScale = SHOW_SCALE

    fun isHiding(): Boolean {
        // isStarted stays true from start() until the set ends or is canceled.
        return mHideAnimator.isStarted
    }

    fun isShowing(): Boolean {
        return mShowAnimator.isStarted
    }

    /**
     * Canceling show first marks its listener as canceled, so the show end work is skipped.
     * Canceling hide still makes the container invisible and runs hideEndAction.
     */
    fun cancelAll() {
        cancelShow()
        if (mHideAnimator.isStarted) {
            mHideAnimator.cancel()
        }
    }

    fun cancelShow() {
        if (mShowAnimator.isStarted) {
            mShowAnimator.cancel()
        }
    }

    fun createExceptLastDismissAnim(
        isRecentRtl: Boolean,
        anim: PendingAnimation,
        taskCount: Int,
        offset: Int
    ) {
        // In LTR the container shifts left by offset, in RTL right, relative to its current
        // translation; offset 120 at translationX 0 in LTR targets -120.
        val startX = if (!isRecentRtl) {
            -offset
        } else {
            offset
        }
        val translateXAnim = ObjectAnimator.ofFloat(
            container,
            LauncherAnimUtils.VIEW_TRANSLATE_X,
            container.translationX + startX
        )

        // On page 1, scale the icon and divider back to full size as well
        if (container?.mRecentsView?.currentPage == 1) {
            // Despite the names, the first animator scales the icon and the second the divider,
            // each back to 1.
            val scaleXAnim = ObjectAnimator.ofFloat(
                container.iconView,
                LauncherAnimUtils.SCALE_PROPERTY,
                1f // 设置缩放到 1 倍
            )
            val scaleYAnim = ObjectAnimator.ofFloat(
                container.mDividerView,
                LauncherAnimUtils.SCALE_PROPERTY,
                1f // 设置缩放到 1 倍
            )
            // Each animator is added with the shared accelerate curve and takes its timing from
            // the PendingAnimation, not from its own duration.
            anim.add(
                scaleXAnim,
                accInterpolator,
                SpringProperty.DEFAULT
            )
            anim.add(
                scaleYAnim,
                accInterpolator,
                SpringProperty.DEFAULT
            )
        }

        anim.add(
            translateXAnim,
            accInterpolator,
            SpringProperty.DEFAULT
        )

        // The tips view is dropped immediately without saving, as soon as the dismiss starts.
        anim.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                container.tipsView.dismiss(save = false, immediately = true)
            }
        })
    }

    fun createLastDismissAnim(isRecentRtl: Boolean, width: Int, anim: PendingAnimation) {
        // The divider line fades out through its paint alpha rather than its view alpha.
        val dividerAlphaAnim = ObjectAnimator.ofFloat(
            divider,
            DIVIDER_PAINT_ALPHA,
            0.0f
        )

        anim.add(
            dividerAlphaAnim,
            accInterpolator,
            SpringProperty.DEFAULT
        )

        // left and right are layout positions that exclude translation, so deltaX is an absolute
        // translation that aligns the container edge with a centered icon. In LTR with width 1080,
        // icon 120 and left 900: (1080-120)/2-900 = -420. In RTL the right edge is matched to
        // (width+icon)/2.
        val deltaX = if (isRecentRtl) {
            (width + iconView.measuredWidth) / 2 - container.right
        } else {
            (width - iconView.measuredWidth) / 2 - container.left
        }

        val translateXAnim = ObjectAnimator.ofFloat(
            container,
            LauncherAnimUtils.VIEW_TRANSLATE_X,
            deltaX.toFloat()
        )

        // Alpha and scale are forced to 1 so the remaining container shows fully even if it was
        // faded or scaled.
        val alphaAnim = ObjectAnimator.ofFloat(
            container,
            LauncherAnimUtils.VIEW_ALPHA,
            1.0f
        )

        val scaleAnim = ObjectAnimator.ofFloat(
            container,
            LauncherAnimUtils.SCALE_PROPERTY,
            1.0f
        )

        anim.add(
            translateXAnim,
            accInterpolator,
            SpringProperty.DEFAULT
        )

        anim.add(
            alphaAnim,
            accInterpolator,
            SpringProperty.DEFAULT
        )

        anim.add(
            scaleAnim,
            accInterpolator,
            SpringProperty.DEFAULT
        )

        anim.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                container.tipsView.dismiss(save = false, immediately = true)
            }

            // After the move the tips view is closed if still open, then shown again at the new
            // position.
            override fun onAnimationEnd(animation: Animator) {
                if (container.tipsView.isShowing) {
                    container.tipsView.dismiss(save = false, immediately = true)
                }
                container.tipsView.show()
            }
        })
    }

    fun startHide() {
        // A running show is not canceled here, so both sets can run together unless cancelShow is
        // called first.
        if (!mHideAnimator.isStarted && container.alpha != HIDE_ALPHA) {
            mHideAnimator.start()
        }
    }

    fun startShow() {
        // Does nothing while a show is running or when the container is already fully opaque.
        if (!mShowAnimator.isStarted && container.alpha != SHOW_ALPHA) {
            mShowAnimator.start()
        }
    }

    companion object {
        internal const val TAG = "RecentRelayAnimator"

        /**
         * Durations in milliseconds.
         */
        private const val HIDE_DURATION = 183L
        private const val SHOW_DURATION = 700L

        const val HIDE_ALPHA = 0.0f
        const val SHOW_ALPHA = 1.0f
        const val MAX_ALPHA = 255
        const val SHOW_SCALE = 1.0f
        private const val ALPHA_ANIMATION_THRESHOLD = 0.7f

        /**
         * Lets ObjectAnimator read and write the divider's paintAlpha, so the fade starts from its
         * current value.
         */
        private val DIVIDER_PAINT_ALPHA =
            object : FloatProperty<RecentRelayDividerView>("relayDividerPaintAlpha") {
                override fun setValue(view: RecentRelayDividerView, value: Float) {
                    view.paintAlpha = value
                }

                override fun get(view: RecentRelayDividerView): Float {
                    return view.paintAlpha
                }
            }

        /**
         * A factor of 2.5 gives progress t^5, so halfway through the time only about 3% of the
         * distance is covered.
         */
        val accInterpolator = AccelerateInterpolator(2.5f)
    }
}
