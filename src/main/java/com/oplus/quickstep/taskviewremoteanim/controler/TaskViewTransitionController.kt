/*
 * Connects task-view transitions to the launcher's state manager: each state change, instant or
 * animated, is passed unchanged to the launcher's task view manager, and it is silently skipped
 * while that manager is null.
 */
package com.oplus.quickstep.taskviewremoteanim.controler

import com.android.launcher.Launcher
import com.android.launcher3.LauncherState
import com.android.launcher3.anim.PendingAnimation
import com.android.launcher3.statemanager.StateManager
import com.android.launcher3.states.StateAnimationConfig

class TaskViewTransitionController(private val launcher: Launcher) : StateManager.StateHandler<LauncherState> {

    override fun setState(toState: LauncherState?) {
        launcher.taskViewManager?.setState(toState)
    }

    override fun setStateWithAnimation(toState: LauncherState?, config: StateAnimationConfig?, animation: PendingAnimation?) {
        launcher.taskViewManager?.setStateWithAnimation(toState, config, animation)
    }
}
