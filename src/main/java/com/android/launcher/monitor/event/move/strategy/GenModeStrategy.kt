package com.android.launcher.monitor.event.move.strategy

import com.android.launcher.monitor.event.data.Event
import com.android.launcher3.LauncherState

/**
 * description: this strategy is used to provide workspace and dragLayer
 * elements in other state, whether we should stat time event and which ID should be used in
 * [IEventMonitorHandler].
 */
class GenModeStrategy : BaseMonitorStrategy() {
    override fun getEventId(state: LauncherState, vertical: Boolean): Int {
        return Event.ID_WORKSPACE_MOVE
    }

    /**
     * This strategy never records a move, so its event id only matters to callers that skip this
     * check.
     */
    override fun shouldMonitor(vertical: Boolean, deltaY: Float): Boolean {
        return false
    }
}
