/*
 * One-shot cleanup hook: when recents reports that the next task has appeared after a quick
 * switch, it unregisters the given global task-state listener and clears itself from the recents
 * view.
 */
package com.android.quickstep.views

import com.oplus.quickstep.taskviewremoteanim.TaskStateHelper

class OplusTaskViewQuickSwitchListener(
    private val taskStateListener: OplusTaskViewTaskStateListener,
    private val recentsView: OplusRecentsViewImpl<*, *>
) : OplusRecentsViewImpl.QuickSwitchToNextListener {

    override fun onTaskAppeared() {
        TaskStateHelper.removeGlobalTaskStateChangeListener(taskStateListener)
        recentsView.setQuickSwitchToNextListener(null)
    }
}
