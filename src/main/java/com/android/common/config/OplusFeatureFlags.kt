/*
 * Holds compile-time Boolean switches for launcher behavior. Each is a const val, so Kotlin
 * inlines its value at every use site, and changing one has effect only after the code that reads
 * it is rebuilt. Of the 28 flags, 24 are true. The four false ones are TWO_PANEL_SHOW_EMPTY_PAGE,
 * SHOW_HIDDEN_ICON_APPS_ENABLED, IS_OPLUS_DOGFOOD_BUILD and SYSUI_NAVBAR_MODE_CHANGE_MONITOR.
 */
package com.android.common.config

/**
 * All members are const, so Java callers see them as static final fields on this object's class.
 */
object OplusFeatureFlags {
    const val OPLUS_DISABLE_CUSTOM_SHORTCUTS: Boolean = true

    const val IS_STABLE_RELEASE: Boolean = true
    const val IS_OPLUS_SUPPORT_SUPER_POWER_SAVE: Boolean = true

    const val TWO_PANEL_SHOW_EMPTY_PAGE: Boolean = false
    const val SHOW_HIDDEN_ICON_APPS_ENABLED: Boolean = false // 显示隐藏图标

    const val IS_DIRECT_BOOT_AWARE_ON: Boolean = true

    const val MOVE_LAST_ITEM_TO_NEXT_SCREEN_WHEN_SINGLE_DRAG: Boolean = true

    const val IS_OPLUS_DOGFOOD_BUILD: Boolean = false

    const val MULTI_APP_TEMP_COMPATIBILITY: Boolean = true

    /*
     * Enable Launcher trace
     */
    const val TRACE_LAUNCHER_LAYOUT: Boolean = true

    const val TRACE_APP_DELETE_ACTION: Boolean = true
    const val REORDER_WHEN_DRAG_WIDGET: Boolean = true

    /**
     * Every DISABLE_ flag here is true, and true on a DISABLE_ name means the named behavior is
     * off; read these the opposite way to the enabling flags.
     */
    const val DISABLE_CHANGE_THEME_BY_WALLPAPER_CHANGE: Boolean = true

    const val KEEP_CURRENT_STATE_WHEN_DROP_ITEM: Boolean = true

    const val FIT_ALL_WIDGET_INSIDE_OF_CELL_LAYOUT: Boolean = true

    const val KEEP_WORKSPACE_SCREEN_TABLE: Boolean = true

    const val INIT_WIDGET_SPAN_XY_WITH_PORTRAIT: Boolean = true

    const val AUTOMATIC_ADD_REDUNDANT_ITEMS_TO_WORKSPACE: Boolean = true

    const val DISABLE_REORDER_PREVIEW_ANIMATION: Boolean = true

    const val SYSUI_NAVBAR_MODE_CHANGE_MONITOR: Boolean = false

    const val DISABLE_SHOW_NOTIFICATION_ON_DEEP_SHORTCUT: Boolean = true

    const val DISABLE_DRAG_HANDLE_DRAWABLE: Boolean = true

    const val DISABLE_POPUP_CONTAINER_WIDGET: Boolean = true

    const val DISABLE_LAUNCHER3_OPTION_MENU: Boolean = true

    const val DISABLE_LAUNCHER_DENSITY_CHANGE: Boolean = true

    const val DISABLE_LAUNCHER_ROTATION: Boolean = true

    const val DISABLE_ADAPTIVE_FOLDER_ICON: Boolean = true

    const val DISABLE_ADAPTIVE_ICON_ANIM_WHEN_DRAG: Boolean = true
}
