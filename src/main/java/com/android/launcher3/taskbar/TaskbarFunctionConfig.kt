/*
 * Holds fixed on/off switches for taskbar behavior, with no state and no runtime setter. Each is a
 * const val, so its value is inlined into every caller, and editing one takes effect only where
 * those callers are recompiled.
 */
package com.android.launcher3.taskbar

object TaskbarFunctionConfig {
    const val CAN_EDIT_TASKBAR_FOLDER_NAME = false
    const val MULTI_POINT_EVENT_DISABLE = true
    const val TASKBAR_ALL_APPS_CAN_RESPONSE_IN_LAUNCHER = false
    const val TASKBAR_ALL_APPS_DO_NOT_DESTROY_WHEN_CLOSE_WINDOW = true
    const val TASKBAR_ALL_APPS_HIDE_IMMEDIATELY_WHEN_START_APP_IN_LAUNCHER = false
    const val TASKBAR_ALL_APPS_HIDE_IMMEDIATELY_WHEN_TO_LAUNCHER_FROM_APP_GESTURE = true
    const val TASKBAR_ALL_APPS_HIDE_IMMEDIATELY_WHEN_TO_LAUNCHER_FROM_APP_NAV = true
    const val TASKBAR_ALL_APPS_HIDE_PREDICTED_APPS = true
    const val TASKBAR_ALL_APPS_HIDE_WORK_PROFILE_TABS = false
    const val TASKBAR_BACKGROUND_USE_TRANSPARENT_COLOR = true
    const val TASKBAR_DESTROY_WHEN_USER_SWITCH = true
    const val TASKBAR_SUBSCRIBE_GLOBAL_SEARCH_ENTRY_ENABLE = false
    const val TASKBAR_USE_CACHED_DEVICE_PROFILE = true
    const val TASKBAR_USE_FIXED_DENSITY = true
    const val TASKBAR_WINDOW_INVISIBLE_IN_SMALL_SCREEN = true
}
