/*
 * Animator listener that detaches itself from its animator once the animation ends.
 */
package com.android.launcher3.anim.ripple

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

open class AutoRemoveAnimatorListener : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        animation.removeListener(this)
    }
}
