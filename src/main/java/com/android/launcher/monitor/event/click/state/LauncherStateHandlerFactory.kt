/*
 * Maps a launcher state to its click handler: all-apps and normal states get icon hit-testing, and
 * every other state gets a handler that always answers false.
 */
package com.android.launcher.monitor.event.click.state

import com.android.launcher3.LauncherState

object LauncherStateHandlerFactory {

    /**
     * Each call builds a new handler instance.
     */
    fun createStateHandler(state: LauncherState): LauncherStateHandler = when (state) {
        LauncherState.ALL_APPS -> AllAppsStateHandler()
        LauncherState.NORMAL -> NormalStateHandler()
        else -> OtherStateHandler()
    }
}
