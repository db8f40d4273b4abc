/*
 * Handles the guide-driven stash animation in a shorter form than the regular stash listener. At
 * start it records the target stash state on the controller, dismisses the stashed-handle tip on
 * tablets, runs the stash task at once, and resets bubble text view state. At end it only releases
 * the controller's animator and closes the trace opened at start.
 */
package com.android.launcher3.taskbar

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import com.android.common.util.AppFeatureUtils
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.utils.TracePrintUtil

class GuideAnimToIsStashedListener : AnimatorListenerAdapter {

    private var controller: OplusTaskbarStashController? = null
    private var isStashed: Boolean = false
    private var stashTag: TracePrintUtil.Type? = null

    constructor(stashTag: TracePrintUtil.Type?, controller: OplusTaskbarStashController, isStashed: Boolean) {
        this.stashTag = stashTag
        this.controller = controller
        this.isStashed = isStashed
    }

    override fun onAnimationStart(animator: Animator) {
        TracePrintUtil.asyncTraceBegin(stashTag ?: TracePrintUtil.Type.NONE)
        controller!!.mIsStashed = isStashed
        LogUtils.i("TaskbarStashController","createGuideAnimToIsStashed onAnimationStart, isStashed=" + controller!!.mIsStashed)
        if (AppFeatureUtils.isTablet()) {
            StashedHandleViewGuidHelper.dismissStashedHandleGuidTip()
        }
        // Pending posts are removed before the direct run, so an earlier postDelayed cannot run
        // the task a second time later.
        controller!!.mHandler!!.removeCallbacks(controller!!.mStashTask)
        controller!!.mStashTask!!.run()
        controller!!.resetBubbleTextViewState()

    }

    override fun onAnimationEnd(animator: Animator) {
        controller!!.mAnimator = null
        LogUtils.i("TaskbarStashController", "createGuideAnimToIsStashed onAnimationEnd")
        TracePrintUtil.asyncTraceEnd(stashTag ?: TracePrintUtil.Type.NONE)
    }

}
