/*
 * Singleton function object taking two flags, an int and a long; invoking it ignores every
 * argument and does nothing.
 */
package com.oplus.quickstep.rapidreaction.widget

internal object DoubleTriggerPanelViewRecentsAnimator : (Boolean, Boolean, Int, Long) -> Unit {
    override fun invoke(
        isRecentsAnimating: Boolean,
        isRecentsInteractive: Boolean,
        proxyFlag: Int,
        longSlowStartGestureMs: Long,
    ): Unit = Unit
}
