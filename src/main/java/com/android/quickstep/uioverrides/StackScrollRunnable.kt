/*
 * Ends the overview content alpha animation early, but only when all of these hold: the layout is
 * a stack, the stack transition has not finished, the animator is running, and the controller
 * allows ending it. Otherwise the call does nothing.
 */
package com.android.quickstep.uioverrides

import android.animation.ObjectAnimator

import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.utils.TaskStackLayoutAlgorithm

class StackScrollRunnable(
    private val isStack: Boolean,
    private val contentAlphaAnim: ObjectAnimator,
    private val impl: OplusRecentsViewStateControllerImpl
) : () -> Unit {

    override fun invoke() {
        if (!(isStack && !TaskStackLayoutAlgorithm.mIsTransToStackLayoutEnd && contentAlphaAnim.isRunning && impl.mCanEndContentAlphaAnim)) return
        // end() jumps the animator to its final value and fires its end listeners synchronously.
        contentAlphaAnim.end()
        LogUtils.i(
            "",
            "OplusRecentsViewStateController",
            "addToOverviewContentAlphaAnim: animating to overview from MENU, end anim"
        )
    }

}
