package com.android.launcher3.anim

import android.animation.Animator

/**
 *Aim to interface class to adapt diff launcher transition animation.
 */
abstract class AbsAppTransitionAnimator {
    /**
     * Set the update lister for afterWork runnable.
     * @param listeners the listener added to the animator.
     */
    abstract fun setAnimatorUpdateLister(listeners: NullableAnimatorListenerAdapter)

    /**
     * Get The Animator.
     */
    abstract fun getAnimator(): Animator?

    /**
     * Set The Animator.
     */
    abstract fun setAnimator(animator: Animator)
}
