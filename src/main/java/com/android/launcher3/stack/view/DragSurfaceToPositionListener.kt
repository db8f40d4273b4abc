/*
 * Listener for the drag-surface-to-position animator that forwards start and end to
 * DragSurfaceAnimHelper.AnimUpdateLister instances and logs each event under the stack debug flag.
 * On end, the optional onEnd runnable runs before endListener.onAnimationEnd, so whatever onEnd
 * changes is already in place when the helper learns the animation finished.
 */
package com.android.launcher3.stack.view

import android.animation.Animator
import android.animation.Animator.AnimatorListener
import com.android.launcher3.dragndrop.DragSurfaceAnimHelper
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.log.config.LogUtilsConfig

class DragSurfaceToPositionListener(
    private val onEnd: Runnable?,
    private val endListener: DragSurfaceAnimHelper.AnimUpdateLister,
    private val startListener: DragSurfaceAnimHelper.AnimUpdateLister
) : AnimatorListener {
    override fun onAnimationRepeat(animator: Animator) {}

    override fun onAnimationEnd(animator: Animator) {
        if (LogUtilsConfig.DEBUG_STACK) { LogUtils.d("STACK-StackGroupBackground", "dragSurfaceToPositionAnimator done!") }
        onEnd?.run()
        endListener.onAnimationEnd()
    }

    override fun onAnimationCancel(animator: Animator) {
        // Cancel only logs; because Animator calls onAnimationEnd after a cancel, onEnd and
        // endListener still run.
        if (LogUtilsConfig.DEBUG_STACK) { LogUtils.d("STACK-StackGroupBackground", "dragSurfaceToPositionAnimator cancel!") }
    }

    override fun onAnimationStart(animator: Animator) {
        if (LogUtilsConfig.DEBUG_STACK) { LogUtils.d("STACK-StackGroupBackground", "dragSurfaceToPositionAnimator start!") }
        // Only startListener hears about the start, and it can be a different object from
        // endListener.
        startListener.onAnimationStart()
    }
}
