/*
 * Clears the recycler view's mIsFourSpanXBgAnimIn flag when a reverse animation starts; forward
 * runs leave it unchanged.
 */
package com.android.launcher3.popup.pendingcard

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

class FourSpanXBgAlphaAnimListener(
    private val isReverse: Boolean,
    private val view: PendingCardRecyclerView
): AnimatorListenerAdapter() {

    override fun onAnimationStart(animation: Animator) {
        if (isReverse) {
            view.mIsFourSpanXBgAnimIn = false
        }
    }
}
