package com.android.launcher.monitor.event.move.strategy

import com.android.launcher.monitor.event.data.Event
import com.android.launcher3.LauncherState

/**
 * description: this strategy is used to provide workspace and dragLayer
 * elements in [AllApps] mode, whether we should stat time event and which ID should be used in
 * [IEventMonitorHandler].
 */
class DrawerModeStrategy : BaseMonitorStrategy() {
    /**
     * The same id is returned whatever the state or direction.
     */
    override fun getEventId(state: LauncherState, vertical: Boolean): Int {
        return Event.ID_ALL_APPS_MOVE_ALL_APPS
    }

    /**
     * In all apps, only vertical motion is recorded, and deltaY is ignored.
     */
    override fun shouldMonitor(vertical: Boolean, deltaY: Float): Boolean {
        return vertical
    }
}
