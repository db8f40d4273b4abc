/*
 * Listener for the drag-view-to-position animator that only logs start, end and cancel, and only
 * when LogUtilsConfig.DEBUG_STACK is set; it changes no state.
 */
package com.android.launcher3.stack.view

import android.animation.Animator
import android.animation.Animator.AnimatorListener
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.log.config.LogUtilsConfig

class DragViewToPositionListener : AnimatorListener {
    override fun onAnimationRepeat(animator: Animator) {}

    override fun onAnimationEnd(animator: Animator) {
        if (LogUtilsConfig.DEBUG_STACK) { LogUtils.d("STACK-StackGroupBackground", "dragViewToPositionAnimator done!") }
    }

    override fun onAnimationCancel(animator: Animator) {
        // Animator calls onAnimationEnd after a cancel, so a cancelled run logs both cancel and
        // done.
        if (LogUtilsConfig.DEBUG_STACK) { LogUtils.d("STACK-StackGroupBackground", "dragViewToPositionAnimator cancel!") }
    }

    override fun onAnimationStart(animator: Animator) {
        if (LogUtilsConfig.DEBUG_STACK) { LogUtils.d("STACK-StackGroupBackground", "dragViewToPositionAnimator start!") }
    }
}
