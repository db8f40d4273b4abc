package com.android.launcher.monitor.event.move.strategy

import com.android.launcher3.LauncherState

/**
 * description: this is a factory class, by whose convenient method we could create time record
 *  and report strategy. for example, when Launcher in normal mode, we should apply
 *  [NormalModeStrategy].
 */
object MonitorStrategyFactory {
    /**
     * [createStrategy] is used to create vary strategy of dynamic recording and reporting.
     */
    fun createStrategy(state: LauncherState): MonitorStrategy {
        // States are compared by identity against the two known states. Any other state falls back
        // to the general strategy, which monitors nothing.
        return if (state == LauncherState.ALL_APPS) DrawerModeStrategy()
        else if (state == LauncherState.NORMAL) NormalModeStrategy()
        else GenModeStrategy()
    }
}
