/*
 * Turns an animator's end event into a plain callback, run on each animation end.
 */
package com.android.quickstep.views

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

class DismissAnimatorListener(private val endCallback: () -> Unit) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        endCallback.invoke()
    }
}
