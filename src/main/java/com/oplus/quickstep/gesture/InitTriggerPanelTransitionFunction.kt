/*
 * Wraps the handler's recents animation creation for the trigger panel as a four-argument
 * function. It passes the rotation-tried flag, the overview choice, the event time and the current
 * time through unchanged.
 */
package com.oplus.quickstep.gesture

internal class InitTriggerPanelTransitionFunction(
        private val receiver: OplusBaseSwipeUpHandler<*, *, *>
) : Function4<Boolean, Boolean, Int, Long, Unit> {
    override operator fun invoke(
            mbRotationTried: Boolean,
            shouldOverview: Boolean, outEventTimeNano: Int, nowTime: Long
    ) {
        receiver.createRecentsAnimationForTriggerPanel(mbRotationTried, shouldOverview, outEventTimeNano, nowTime)
    }
}
