/*
 * Keeps the static StackGroupBackground.mIsStackCreateRunning flag and an async trace section,
 * keyed by animTag.second, in step with the accept animation set. On start it sets the flag, runs
 * onStart and opens the trace. On cancel or end it runs the matching callback, clears the flag and
 * closes the trace. It skips those three steps when isAccept is true and the single dest view
 * accept animation is still running.
 */
package com.android.launcher3.stack.view

import com.android.launcher3.stack.view.edit.StackEditAnimationSet
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.log.config.LogUtilsConfig
import com.oplus.quickstep.utils.TracePrintUtil

/**
 * Listener of the stack create accept animation set
 */
internal class StackCreateAcceptListener(
    private val animTag: Pair<String, TracePrintUtil.Type>,
    private val onStart: Runnable?,
    private val background: StackGroupBackground,
    private val isAccept: Boolean?,
    private val onCancel: Runnable?,
    private val onEnd: Runnable?,
) : StackEditAnimationSet.Listener {
    override fun onAnimationCancel(set: StackEditAnimationSet, flag: Int) {
        val isDestViewAnimRunning = background.mSingleDestViewAcceptAnim?.isRunning

        if (LogUtilsConfig.DEBUG_STACK) {
            LogUtils.d("STACK-StackGroupBackground", "${animTag.first}, onAnimationCancel, flag: $flag, isDestViewAnimRunning:$isDestViewAnimRunning")
        }

        // Example: with isAccept true and the dest view animation running, this returns, so the
        // flag stays true and the trace stays open. With isAccept null or false, the cleanup
        // always runs.
        if (isAccept == true && isDestViewAnimRunning == true) { // skip
            return
        }
        onCancel?.run()
        StackGroupBackground.mIsStackCreateRunning = false
        TracePrintUtil.asyncTraceEnd(animTag.second)
    }

    override fun onAnimationEnd(set: StackEditAnimationSet) {
        val isDestViewAnimRunning = background.mSingleDestViewAcceptAnim?.isRunning

        if (LogUtilsConfig.DEBUG_STACK) {
            LogUtils.d("STACK-StackGroupBackground", "${animTag.first}, onAnimationEnd, isDestViewAnimRunning:$isDestViewAnimRunning")
        }

        // This is the same skip condition as in onAnimationCancel, negated.
        if (isAccept != true || isDestViewAnimRunning != true) {
            onEnd?.run()
            StackGroupBackground.mIsStackCreateRunning = false
            TracePrintUtil.asyncTraceEnd(animTag.second)
        }
        // Runs even when the cleanup above was skipped, so every end drops the set reference; a
        // cancel alone does not.
        background.mStackCreateAcceptAnimSet?.removeListener(this)
        background.mStackCreateAcceptAnimSet = null
    }

    override fun onAnimationStart(set: StackEditAnimationSet) {
        if (LogUtilsConfig.DEBUG_STACK) {
            LogUtils.d("STACK-StackGroupBackground", "${animTag.first}, onAnimationStart")
        }
        // The flag is set before onStart runs, so that callback already sees the create marked as
        // running.
        StackGroupBackground.mIsStackCreateRunning = true
        onStart?.run()
        TracePrintUtil.asyncTraceBegin(animTag.second)
    }
}
