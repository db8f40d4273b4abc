/*
 * Holds the string keys, integer codes and fixed label texts for the launcher's Breeno code,
 * grouped under the existing Chinese headings. Each entry is a const val in an object, so Kotlin
 * inlines its value at every call site, and changing one means recompiling its users.
 */
package com.android.launcher.breeno

object LauncherBreenoConstant {

    //接口回调的泛化参数
    const val APIPROXY_BIZ_CODE = "apiproxy_biz_code"
    const val APIPROXY_BIZ_TEXT = "apiproxy_biz_text"
    const val APIPROXY_BIZ_TTS = "apiproxy_biz_tts"
    const val PREMISE_TIPS_KEY = "premise_tips"
    /**
     * This is the only Int among the callback parameters; the other four are string keys.
     */
    const val APIPROXY_BIZ_CODE_500 = 500;

    //控制跳转页面的参数
    const val SET_LAUNCHER_MODE_BREENO = "set_launcher_mode"
    const val LAUNCHER_LOCKED = "set_launcher_locked"
    const val REVERT_TO_PREVIOUS_LAUNCHER_LAYOUT = "revert_to_previous_launcher_layout"
    const val LAUNCHER_START_EDIT_LAYOUT = "start_layout_page"
    const val LAUNCHER_EXPAND_ENABLE = "launcher_expand_enable"
    const val LAUNCHER_DOUBLE_CLICK_LOCK = "launcher_double_click_lock"
    const val HIDE_OR_SHOW_TASK = "hide_or_show_task"
    const val LAUNCHER_SLIDE_DOWN = "launcher_slide_down"
    const val SET_LAUNCHER_SLIDE_DOWN = "set_launcher_slide_down"
    const val LAUNCHER_MODE_VALUE = "launcher_mode_value"
    const val LAUNCHER_ICON_FALLEN = "set_launcher_icon_fallen"
    const val APPLICATION_LIBRARY_ENABLE = "application_library_enable"
    const val LAUNCHER_SEARCH_ENTRY_ENABLE = "launcher_search_entry_enable"
    const val SET_APP_START_ANIMATION_SPEED = "set_app_start_animation_speed"
    const val SWITCH_ACTION_KEY = "switch_action_value"
    /**
     * Open, close and query are 1, 2 and 3, so each switch action can be told apart by number.
     */
    const val SWITCH_ACTION_OPEN = 1
    const val SWITCH_ACTION_CLOSE = 2
    const val SWITCH_ACTION_QUERY = 3
    const val SWITCH_STATUS_OLD = "switch_status_old"
    const val SWITCH_STATUS_NEW = "switch_status_new"
    const val SELECT_ACTION_VALUE = "select_action_value"
    const val SELECT_TYPE_OLD = "select_type_old"
    const val SELECT_TYPE_NEW = "select_type_new"
    /**
     * From here on, several values are literal Chinese labels rather than snake_case keys, so any
     * match on them depends on their exact characters.
     */
    const val LAUNCHER_MODE_STANDARD = "标准模式"
    const val LAUNCHER_MODE_DRAWER = "抽屉模式"
    const val APP_ANIMATION_SPEED_INCREASE = "增强"
    const val APP_ANIMATION_SPEED_FIT = "适中"
    /**
     * These codes overlap: LAUNCHER_SHOW_TASKBAR and LAUNCHER_MODE_QUERY both equal 3, as do
     * SWITCH_ACTION_QUERY and BREENO_JUMP_ACTIVITY, so an Int alone cannot tell them apart.
     */
    const val SET_LAUNCHER_MODE = 1
    const val LAUNCHER_COMPACT_SWITCH = 2
    const val LAUNCHER_SHOW_TASKBAR = 3
    const val LAUNCHER_MODE_QUERY = 3

    //title对应的名称
    const val SELECT_TYPE_SEARCH = "全局搜索"
    const val SELECT_TYPE_NOTIFICATION = "通知中心"
    const val SELECT_TYPE_QUERY = ""

    const val LAUNCHER_TOOLS_FILEMANAGER = "launcher_tools_filemanager"


    //点击跳转Id对应的参数
    const val BREENO_JUMP_ACTIVITY = 3

    const val INTENT_EXTRA_STATE = "state"
    const val INTENT_EXTRA_STATE_VALUE = "ToggleBar_layout"
    const val INTENT_EXTRA_ARRANGE_STATE_VALUE = "ToggleBar_arrange"

    //九宫格应用安排对齐方式的参数
    const val ALIGN_DESKTOP_PAGE_APP_ICON = "align_desktop_page_app_icon"
    const val ALIGN_TYPE = "align_type"
    const val ALIGN_TYPE_UP = "向上对齐"
    const val ALIGN_TYPE_DOWN = "向下对齐"

    //九宫格应用排序的参数
    const val ARRANGE_LAUNCHER_APP_ICON = "arrange_launcher_app_icon"
    const val ARRANGE_TYPE = "arrange_type"
    /**
     * Sorting has two label sets: the short words for colour and type, and the longer phrases
     * ending in 布局.
     */
    const val ARRANGE_TYPE_COLOR = "颜色"
    const val ARRANGE_TYPE_CATEGORY = "类型"
    const val ARRANGE_BY_COLOR = "按颜色布局"
    const val ARRANGE_BY_CATEGORY = "按分类布局"

    //二次搜索开关态的参数
    const val QUERY_LAUNCHER_HISTORY_LAYOUT = "query_launcher_history_layout"
    /**
     * Opening and closing use separate keys, not one key with a flag.
     */
    const val CLOSE_IN_APPLICATION_DISPLAY_TASKBAR = "close_in_application_display_taskbar"
    const val OPEN_IN_APPLICATION_DISPLAY_TASKBAR = "open_in_application_display_taskbar"
    const val CLOSE_TASKBAR_RECENT_AND_SUGGEST_APPS = "close_taskbar_recent_and_suggest_apps"
    const val OPEN_TASKBAR_RECENT_AND_SUGGEST_APPS = "open_taskbar_recent_and_suggest_apps"

    //二次搜索-二次搜索历史布局记录类型
    const val HISTORY_ITEM_PATH_TYPE = "history_item_path_type"

    const val SELECT_UI_CARD_TYPE_2 = 2
    const val SELECT_UI_CARD_TYPE_3 = 3

    /**
     * These three values have the dotted form of Android intent action strings, unlike the
     * snake_case keys elsewhere.
     */
    const val BACK_ACTION_VALUE = "com.android.launcher.action.WALLPAPER_CATEGORY_SETTINGS"
    const val LAUNCHER_SETTING_ACTION = "com.android.launcher.action.settings.LAUNCHER_SETTINGS"
    const val LAUNCHER_TASKBAR_ACTION = "com.android.settings.MANUFACTURER_APPLICATION_SETTING"
    const val INTENT_EXTRA_BACK_ACTION = "back_action"
    /**
     * The query_ keys are separate strings from the matching set and enable keys, so a query never
     * shares a key with a change.
     */
    const val QUERY_LAUNCHER_MODE = "query_launcher_mode"
    const val QUERY_LAUNCHER_EXPAND_ENABLE = "query_launcher_expand_enable"
    const val QUERY_LAUNCHER_SHOW_TASKBAR = "query_launcher_show_taskbar"
    const val QUERY_LAUNCHER_SLIDE_DOWN = "query_launcher_slide_down"

}
