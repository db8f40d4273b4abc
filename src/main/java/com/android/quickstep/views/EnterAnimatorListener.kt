/*
 * Marks the enter animation as running on startView when the animator starts and clears it on
 * endView when it ends. Each view is touched only if it is an OplusTaskViewImpl, and repeat and
 * cancel do nothing.
 */
package com.android.quickstep.views

import android.animation.Animator
import com.oplus.basecommon.log.LogUtils

class EnterAnimatorListener(private val endView: TaskView, private val startView: TaskView): Animator.AnimatorListener {

    override fun onAnimationRepeat(p0: Animator) {
    }

    override fun onAnimationEnd(p0: Animator) {
        LogUtils.d("", "OplusRecentsView", "getEnterAnimator: onAnimationEnd")
        if (endView is OplusTaskViewImpl) endView.setEnterAnimationRunning(
            false
        )
    }

    override fun onAnimationCancel(p0: Animator) {
    }

    override fun onAnimationStart(p0: Animator) {
        LogUtils.d("", "OplusRecentsView", "getEnterAnimator: onAnimationStart")
        if (startView is OplusTaskViewImpl) startView.setEnterAnimationRunning(
            true
        )
    }

}
