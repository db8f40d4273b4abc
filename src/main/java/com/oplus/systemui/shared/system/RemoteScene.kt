/*
 * Lists the remote animation scenes that RemoteAnimSceneUtil maps to enter states and target
 * modes.
 */
package com.oplus.systemui.shared.system

enum class RemoteScene {
    UNKNOWN, // 未知
    APP_LAUNCH_FROM_HOME,
    APP_LAUNCH_FROM_HOME_INTEGRATION,
    APP_LAUNCH_FROM_RECENT,
    APP_EXIT_TO_HOME,
    MENU_KEY_TO_RECENT,
    RESIDENT_REMOTE_TRANSITION,
}
