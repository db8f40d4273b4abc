/*
 * Hides a view by setting it to GONE when its animation ends, then passes the end on to the
 * alpha-animator callbacks, if any were given.
 */
package com.android.launcher

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import com.android.launcher3.icons.anim.ViewAlphaAnimatorCallBacks

internal class UninstallAnimationEndListener(private val view: View, private val callBacks: ViewAlphaAnimatorCallBacks?) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animator: Animator) {
        view.visibility = View.GONE
        callBacks?.onAnimationEnd()
    }
}
