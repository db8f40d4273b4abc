package com.android.launcher.monitor.event.data

/**
 * description: This is a data class designed to store some common params of time events.
 */
data class Event(val id: Int,
                 val type: Int = -1,
                 val timeMillis: Long = System.currentTimeMillis(),
                 var eventReactTimeout: Long = 0) {
    /**
     * The ids are distinct single bits, so they fit below the wrapper bench mark of 1000 and could
     * also be combined as flags.
     */
    companion object {
        /**
         * Prefix shared by the log tags of the monitor classes.
         */
        const val TAG_ = "EventMonitor::"
        /**
         * [ID_ICON_CLICK] used to indicate that workspace icon on dock or home apps is clicked.
         */
        const val ID_ICON_CLICK = 1
        /**
         * [ID_WORKSPACE_MOVE] used to indicate that workspace moving between screens.
         */
        const val ID_WORKSPACE_MOVE = 1 shl 1
        /**
         * [ID_WORKSPACE_MOVE_VER] used to indicate that workspace moving vertically with
         * normal state.
         * */
        const val ID_WORKSPACE_MOVE_VER = 1 shl 2
        /**
         * [ID_WORKSPACE_MOVE_HOR] used to indicate that workspace moving between screens with
         * normal state.
         */
        const val ID_WORKSPACE_MOVE_HOR = 1 shl 3
        /**
         * [ID_ALL_APPS_MOVE_ALL_APPS] used to indicate that all apps moving between screens.
         */
        const val ID_ALL_APPS_MOVE_ALL_APPS = 1 shl 4
        /**
         * [ID_RECENT_CLICK] used to indicate that recent apps is clicked.
         */
        const val ID_RECENT_CLICK = 1 shl 5
        /**
         * [ID_RECENT_MOVE] used to indicate that recent apps has moving.
         */
        const val ID_RECENT_MOVE = 1 shl 6
    }
}
