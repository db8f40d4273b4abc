/*
 * Logs start, cancel and end of the drag view scale reset animation under the
 * STACK-StackGroupBackground tag. Each message starts with the string half of the matching tag
 * pair. Nothing here depends on DEBUG_STACK, so these lines always print.
 */
package com.android.launcher3.stack.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.utils.TracePrintUtil

/**
 * AnimatorListenerAdapter for dragViewScaleResetAnim
 */
internal class StackDragViewScaleResetLogListener(
    private val doneTag: Pair<String, TracePrintUtil.Type>,
    private val cancelTag: Pair<String, TracePrintUtil.Type>,
    private val startTag: Pair<String, TracePrintUtil.Type>,
) : AnimatorListenerAdapter() {
    override fun onAnimationStart(animation: Animator) {
        LogUtils.d("STACK-StackGroupBackground", "${startTag.first} dragViewScaleResetAnim start!")
    }

    /**
     * The Animator calls end after a cancel as well, so a cancelled run produces both the cancel
     * and the done line.
     */
    override fun onAnimationCancel(animation: Animator) {
        LogUtils.d("STACK-StackGroupBackground", "${cancelTag.first} dragViewScaleResetAnim cancel!")
    }

    override fun onAnimationEnd(animation: Animator) {
        LogUtils.d("STACK-StackGroupBackground", "${doneTag.first} dragViewScaleResetAnim done!")
    }
}
