package com.android.launcher3.anim

import android.animation.Animator

/**
 *Provider the normal launcher transition animation.it will keep the same animator recording the last animator.
 */
class DefaultAppTransitionAnimator : AbsAppTransitionAnimator() {
    /**
     * Holds only the most recent animator; setting a new one replaces it without touching the old
     * one.
     */
    private var mAnimator: Animator? = null
    override fun setAnimatorUpdateLister(listeners: NullableAnimatorListenerAdapter) {
        // With no animator set yet the listener is dropped, so call setAnimator first.
        mAnimator?.addListener(listeners)
    }

    override fun getAnimator(): Animator?  = mAnimator

    override fun setAnimator(animator: Animator) {
        mAnimator = animator
    }
}
