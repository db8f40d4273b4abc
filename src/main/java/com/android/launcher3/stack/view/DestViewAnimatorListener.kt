/*
 * Animator listener that logs start, end and cancel when LogUtilsConfig.DEBUG_STACK is set, and
 * runs optional callbacks on start and end. The accept and drop flags are passed separately for
 * each event and appear only in the log text, so they never change behaviour.
 */
package com.android.launcher3.stack.view

import android.animation.Animator
import android.animation.Animator.AnimatorListener
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.log.config.LogUtilsConfig

class DestViewAnimatorListener(
    private val endIsAccept: Boolean,
    private val endIsDrop: Boolean,
    private val onEnd: Runnable?,
    private val cancelIsAccept: Boolean,
    private val cancelIsDrop: Boolean,
    private val startIsAccept: Boolean,
    private val startIsDrop: Boolean,
    private val onStart: Runnable?
) : AnimatorListener {
    override fun onAnimationRepeat(animator: Animator) {}

    override fun onAnimationEnd(animator: Animator) {
        if (LogUtilsConfig.DEBUG_STACK) {
            LogUtils.d("STACK-StackGroupBackground", "destViewAnimator isAccept:$endIsAccept, isDrop:$endIsDrop done!")
        }
        // Only end runs a callback; cancel just logs, but the Animator framework follows a cancel
        // with onAnimationEnd, so onEnd still runs for a cancelled animation.
        onEnd?.run()
    }

    override fun onAnimationCancel(animator: Animator) {
        if (LogUtilsConfig.DEBUG_STACK) {
            LogUtils.d("STACK-StackGroupBackground", "destViewAnimator isAccept:$cancelIsAccept, isDrop:$cancelIsDrop cancel!")
        }
    }

    override fun onAnimationStart(animator: Animator) {
        if (LogUtilsConfig.DEBUG_STACK) {
            LogUtils.d("STACK-StackGroupBackground", "destViewAnimator isAccept:$startIsAccept, isDrop:$startIsDrop start!")
        }
        // A null onStart is skipped, and the start is then only logged.
        onStart?.run()
    }
}
