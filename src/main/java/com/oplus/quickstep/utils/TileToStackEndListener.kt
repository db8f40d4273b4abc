/*
 * Animation end listener that posts its action to the main executor at most once, using a shared
 * boolean reference so that later end callbacks, canceled or not, are ignored.
 */
package com.oplus.quickstep.utils

import android.util.Log
import com.android.quickstep.util.animation.MultiDynamicAnimation
import com.oplus.basecommon.thread.Executors
import kotlin.jvm.internal.Ref

class TileToStackEndListener(
    private val executed: Ref.BooleanRef,
    private val action: () -> Unit
) : MultiDynamicAnimation.OnAnimationEndListener {
    override fun onAnimationEnd(animation: MultiDynamicAnimation, canceled: Boolean) {
        if (executed.element) {
            return
        }
        // Set before posting so any later callback sees it and returns early.
        executed.element = true
        Log.d(
            "TaskViewInterruptSpringAnimController",
            "executeAfterTileToStackAnimIfNeeded: tileToStack anim ended, canceled=$canceled"
        )
        Executors.MAIN_EXECUTOR.post { runAction(action) }
    }

    companion object {
        private fun runAction(action: (() -> Unit)) {
            action()
        }
    }
}
