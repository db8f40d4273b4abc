/*
 * Waits for the next launcher state transition to end, whether it completes or is cancelled, then
 * unregisters itself and runs the given runnable.
 */
package com.android.quickstep

import com.android.launcher.Launcher
import com.android.launcher3.LauncherState
import com.android.launcher3.statemanager.StateManager

/**
 * 状态切换结束（完成或取消）时移除自身并执行runnable
 */
class OnOverviewToggleStateListener(
    private val launcher: Launcher,
    private val runnable: Runnable,
) : StateManager.StateListener<LauncherState> {
    override fun onStateTransitionCancel(toState: LauncherState) {
        onStateTransitionEnd()
    }

    override fun onStateTransitionComplete(finalState: LauncherState) {
        onStateTransitionEnd()
    }

    private fun onStateTransitionEnd() {
        // Removing itself before running keeps a later transition from running the runnable again.
        launcher.getStateManager().removeStateListener(this@OnOverviewToggleStateListener)
        runnable.run()
    }
}
