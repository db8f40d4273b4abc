package com.android.launcher.monitor.event.move.strategy

import com.android.launcher3.Launcher
import com.android.launcher3.LauncherState

/**
 * description: an abstraction interface to control event Id, logic of time consume and
 * desktop feedback. When [Launcher] state has changed, following will be affected:
 * 1. should this event's time consume be recorded.
 * 2. what's the unique event id to be recorded.
 * 3. when should feedback to [LauncherMonitor].
 */
interface MonitorStrategy {
    /**
     * should the time event be recorded.
     * @param vertical param is used to indicate motion direction related workspace,
     * true if move vertically, false otherwise.
     * @param deltaY param is the shifting y-axis during a period of time.
     */
    fun shouldMonitor(vertical: Boolean, deltaY: Float): Boolean
    /**
     * this is a convenience method to get current time event's Id.
     */
    fun getEventId(state: LauncherState, vertical: Boolean): Int
    /**
     * this method is to provide desktop event consume's feedback.
     * @see [BaseMonitorStrategy] [NormalModeStrategy].
     */
    fun provideFeedback(launcher: Launcher, eventId: Int)
}
