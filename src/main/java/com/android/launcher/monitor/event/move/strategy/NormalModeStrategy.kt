package com.android.launcher.monitor.event.move.strategy

import com.android.launcher.monitor.event.data.Event
import com.android.launcher3.Launcher
import com.android.launcher3.LauncherState
import com.oplus.basecommon.log.LogUtils

/**
 * description: this strategy is used to provide workspace and dragLayer
 * elements in [NORMAL] mode, whether we should stat time event and which ID should be used in
 * [IEventMonitorHandler].
 */
class NormalModeStrategy : BaseMonitorStrategy() {
    companion object {
        private const val TAG = "${Event.TAG_}NormalModeStrategy"
    }

    /**
     * Holds the direction passed to the latest shouldMonitor call.
     */
    private var verticalState = false

    override fun shouldMonitor(vertical: Boolean, deltaY: Float): Boolean {
        // The direction is stored for the feedback log. Only horizontal movement is monitored, so
        // the vertical id from getEventId is not reached through this strategy's own check.
        return vertical.also { verticalState = it }.not()
    }

    override fun getEventId(state: LauncherState, vertical: Boolean): Int {
        return if (vertical) Event.ID_WORKSPACE_MOVE_VER else Event.ID_WORKSPACE_MOVE_HOR
    }

    override fun provideFeedback(launcher: Launcher, eventId: Int) {
        LogUtils.debug(TAG) { "provideFeedback on normal state, eventId= $eventId, verticalState=$verticalState" }
        super.provideFeedback(launcher, eventId)
    }
}
