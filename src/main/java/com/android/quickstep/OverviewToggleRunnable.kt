/*
 * Picks one of two paths when run. The direct path builds a RecentsActivityCommand from the
 * service's device state and overview observer and runs it at once. The other path queues
 * TYPE_TOGGLE on the service's command helper, where it waits behind any pending command.
 */
package com.android.quickstep

import com.android.launcher.Launcher

/**
 * Toggles overview for the recents button: a key press, or a home that is not the launcher,
 * opens the recents activity; otherwise the toggle goes through the overview commands.
 */
class OverviewToggleRunnable(
    private val service: OplusBaseTouchInteractionService,
    private val fromKeyEvent: Boolean,
    private val runningTaskInfo: TopTaskTracker.CachedTaskInfo?,
    private val launcher: Launcher?,
    private val isOtherFallbackHome: Boolean
) : Runnable {

    override fun run() {
        if (fromKeyEvent || isOtherFallbackHome) {
            RecentsActivityCommand<com.android.launcher3.statemanager.StatefulActivity<*>>(
                service, service.mDeviceState, service.mOverviewComponentObserver
            ).run()
        } else {
            service.mOverviewCommandHelper.addCommand(OverviewCommandHelper.TYPE_TOGGLE)
        }
    }
}
