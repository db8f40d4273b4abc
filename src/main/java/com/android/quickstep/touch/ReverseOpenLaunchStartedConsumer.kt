/*
 * Launch-start callback that logs the started flag and animation id. It then resets the swipe-up
 * handler's factory target state, whether or not the launch started.
 */
package com.android.quickstep.touch

import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.gesture.OplusBaseSwipeUpHandler
import java.util.function.Consumer

/**
 * Called when the multi reverse-open launch has started.
 */
class ReverseOpenLaunchStartedConsumer(
    private val preAnimationId: Int,
    private val swipeUpHandler: OplusBaseSwipeUpHandler<*, *, *>
) : Consumer<Boolean> {
    override fun accept(launchStarted: Boolean) {
        LogUtils.i("TaskViewInterruptAnimTouchController", "findTaskViewToReverseOpen: multiReverseOpen launchStarted! started:$launchStarted,preAnimationId :$preAnimationId")
        swipeUpHandler.resetFactoryTargetState()
    }
}
