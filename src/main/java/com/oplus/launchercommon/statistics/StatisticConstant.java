/*
 * Defines the string values that the launcher's statistics code reports as event keys, grouped
 * under the section comments, plus a few short code strings and one String array. The class has no
 * methods and nothing in it changes after class initialization. Each String field is a
 * compile-time constant that javac copies into the classes that use it, so changing a literal
 * takes effect in a caller only once that caller is recompiled. Some constants share one literal,
 * and the literal, not the constant name, is the value any consumer receives.
 */
package com.oplus.launchercommon.statistics;

/**
 * Every member is static, and no constructor is declared, so Java supplies a public no-argument
 * one; an instance holds no state and is never needed to read a field.
 */
public class StatisticConstant {

    /**
     * Below: game space module
     */
    public static final String EVENT_USER_HAS_MUST_PLAY = "user_has_must_play";
    /**
     * The compiler checks each use of a constant's name but never its literal, so editing a
     * literal here quietly changes the key reported from every call site at once.
     */
    public static final String EVENT_USER_OPEN_MUST_PLAY = "user_open_must_play";

    /**
     * Below: quick module
     */
    public static final String EVENT_UNINSTALL_APP = "uninstall_app";
    public static final String EVENT_DRAG_SHORTCUT_TO_WORKSPACE = "drag_shortcut_to_workspace";
    public static final String EVENT_CLICK_TO_ADD_WIDGET = "click_to_add_widget";
    public static final String EVENT_OPEN_APP = "open_app";
    /**
     * Lacks the EVENT_ prefix most neighbours carry, yet it is declared and read exactly like
     * them; the prefix has no effect on how the code treats a constant.
     */
    public static final String START_APP_FROM_TASK = "start_app_from_task";
    /**
     * The name ends in COUNT but the literal is quick_quantity; anyone matching reported data must
     * search for the literal, not the constant name.
     */
    public static final String EVENT_QUICK_QUANTITY_COUNT = "quick_quantity";
    public static final String EVENT_TOUCH_EMPTY_START_HOME ="touch_empty_start_home";

    /**
     * Below: pop up modules
     */
    public static final String EVENT_LAUNCH = "launch";
    /**
     * The name mentions recents while the literal is launch_time_consuming; only the literal
     * travels with the reported data.
     */
    public static final String EVENT_LAUNCH_RECENTS = "launch_time_consuming";
    public static final String EVENT_SHORTCUT_EXPOSURE = "shortcut_exposure";
    /**
     * The name says app info but the literal is click_shortcut_info, so the two cannot be matched
     * to each other by text.
     */
    public static final String EVENT_CLICK_APP_INFO = "click_shortcut_info";
    public static final String EVENT_CLICK_DEEP_SHORTCUT = "click_deep_shortcut";
    /**
     * The literal click_shortcut_other_link shares no wording with the constant name beyond click,
     * so lookups by the name's words will miss it.
     */
    public static final String EVENT_CLICK_DEEP_SHORTCUT_ON_POPUP_WINDOW = "click_shortcut_other_link";
    public static final String EVENT_OPEN_STACK = "open_stack";
    public static final String EVENT_OPEN_STACK_EDIT = "open_stack_edit";
    public static final String EVENT_CARD_NAME = "card_name";
    public static final String EVENT_REMOVE_STACK_CARD_WAY = "remove_stack_card_way";
    public static final String EVENT_REMOVE_DEEP_SHORTCUT = "remove_deep_shortcut";
    public static final String EVENT_SET_WALLPAPER_SUCCESS = "set_wallpaper_success";
    /**
     * This literal and the three after it begin with event_, unlike most literals in this block;
     * that prefix is part of the reported value.
     */
    public static final String EVENT_WALLPAPER_ENTRY = "event_wallpaper_entry";
    public static final String EVENT_ELEMENT_SIZE_CHANGE = "event_element_size_change";
    public static final String EVENT_CARD_CONVERT_RESULT = "event_card_convert_result";
    public static final String EVENT_CARD_CONVERT_CONFIG_ACCEPT = "event_card_convert_config_accept";
    public static final String EVENT_CLICK_WALLPAPER_SET_ENTRANCE = "click_wallpaper_set_entrance";
    public static final String EVENT_CLICK_EFFECT_SET_ENTRANCE = "click_effect_set_entrance";
    public static final String EVENT_CLICK_WIDGET_SET_ENTRANCE = "click_widget_set_entrance";
    /**
     * The literal spells out card_or_widget, while the constant name keeps only CARD_WIDGET.
     */
    public static final String EVENT_CLICK_CARD_WIDGET_SET_ENTRANCE = "click_card_or_widget_set_entrance";
    public static final String EVENT_CLICK_SETTING_SET_ENTRANCE = "click_setting_set_entrance";

    /**
     * Below: super power saving plugin usage duration
     */
    public static final String EVENT_SUPER_POWER_SAVE_USAGE_TIME = "super_power_save_usage_time";
    /**
     * The literal ends in _key, unlike the other event literals in this class; the suffix is sent
     * as part of the value.
     */
    public static final String EVENT_SUPER_POWER_SAVE_EXIT_LOW_PRESSURE_SYSTEM_COUNT = "super_power_save_exit_low_pressure_system_count_key";
    /**
     * Below: 桌面
     */
    public static final String EVENT_LAUNCHER_BOTTOM_SEARCH_OVERRIDE = "launcher_bottom_search_override";
    /**
     * Compare ENTER_DRAWER_SHOW_PREDICTION_APPS further down, whose literal Enterdrawer differs
     * from this one only in case and underscore.
     */
    public static final String EVENT_ENTER_DRAWER = "enter_drawer";
    public static final String EVENT_ENTER_LOCK_SETTINGS = "enter_lock_settings";
    /**
     * The literal toggle_mode_check_number_new_folder says more than the name; only the literal is
     * reported.
     */
    public static final String EVENT_TOGGLE_MODE_GENERATE_FOLDER = "toggle_mode_check_number_new_folder";
    public static final String EVENT_GENERATE_FOLDER = "generate_folder";
    public static final String EVENT_DRAG_APP_TO_WORKSPACE_FROM_DRAWER = "drag_app_to_workspace_from_drawer";
    public static final String EVENT_RENAME_FOLDER = "rename_folder";
    public static final String EVENT_SET_SLIDE_DOWN_TO_DESKTOP = "set_slide_down_to_desktop";
    public static final String EVENT_MOVE_WIDGET_TO_OTHER_PAGE_EDIT_MODE = "move_widget_to_other_page_edit_mode";
    public static final String EVENT_MOVE_WIDGET_IN_CURRENT_PAGE_EDIT_MODE = "move_widget_in_current_page_edit_mode";
    public static final String EVENT_MOVE_FOLDER_PAGE_EDIT_MODE = "move_folder_page_edit_mode";
    public static final String EVENT_ART_SWITCH_STATUS = "art_switch_status";
    public static final String EVENT_MOVE_WIDGET= "move_widget";
    public static final String EVENT_MOVE_APP_TO_THUMB_IN_PAGE_PREVIEW_MODE = "move_app_to_thumb_in_page_preview_mode";
    public static final String EVENT_MOVE_WIDGET_TO_THUMB_IN_PAGE_PREVIEW_MODE = "move_widget_to_thumb_in_page_preview_mode";
    public static final String EVENT_REMOVE_APP_FROM_WORKSPACE = "remove_app_from_workspace";
    public static final String EVENT_REMOVE_WIDGET_FROM_WORKSPACE = "remove_widget_from_workspace";
    public static final String EVENT_REMOVE_FOLDER = "remove_folder";
    public static final String EVENT_ADD_APP_TO_WORKSPACE_SWITCH_STATUS = "add_app_to_workspace_switch_status";
    public static final String EVENT_PREDICTION_APP_SWITCH_STATUS = "prediction_app_switch_status";
    public static final String EVENT_SEARCH_ENTRY_SWITCH_STATUS = "search_entry_switch_status";
    public static final String EVENT_INDICATOR_BREENO_ENTRY_SWITCH_STATUS = "indicator_breeno_entry_switch_status";
    public static final String EVENT_WIDGET_OPTIMIZE_SWITCH_STATUS = "widget_optimize_switch_status";
    public static final String EVENT_SWITCH_PAGE_IN_PREVIEW_STATE = "switch_page_in_preview_state";
    /**
     * The literal page_indicator_pressdrag_usage differs from the shorter constant name.
     */
    public static final String EVENT_INDICATOR_USAGE = "page_indicator_pressdrag_usage";
    public static final String EVENT_PAGE_CNT = "page_cnt";
    public static final String EVENT_AUTO_CLASSIFY = "auto_classify";
    public static final String EVENT_ALL_APP_COUNT = "all_app_count";
    public static final String EVENT_UNINSTALL_APP_WINDOW_POPUP = "uninstall_app_window_popup";
    public static final String EVENT_DRAWER_SETTING_CLICK = "drawer_setting_click";
    public static final String EVENT_UNINSTALL_APP_WINDOW_CLOSE = "uninstall_app_window_close";
    /**
     * The literal carries a _static suffix that the name drops; the next constant's literal
     * likewise adds task and settings.
     */
    public static final String EVENT_RECENT_LAYOUT_STYLE = "recent_layout_style_static";
    public static final String EVENT_RECENT_MEMO_SWITCH = "recent_task_memo_switch_settings";
    public static final String EVENT_TASKBAR_INFO = "taskbar_info";


    /**
     * Java string comparison is case-sensitive, so Enterdrawer never equals enter_drawer from
     * EVENT_ENTER_DRAWER; the two always arrive as separate keys.
     */
    public static final String ENTER_DRAWER_SHOW_PREDICTION_APPS = "Enterdrawer";

    public static final String EVENT_MOVE_ITEM_TO_ANOTHER_PAGE_IN_PREVIEW_MODE = "move_item_to_another_page_in_preview_mode";
    /**
     * The name says CUR_PAGE but the literal is move_item_to_page_in_preview_mode; it differs from
     * the line above only by the missing another_.
     */
    public static final String EVENT_MOVE_ITEM_TO_CUR_PAGE_IN_PREVIEW_MODE = "move_item_to_page_in_preview_mode";
    public static final String EVENT_MOVE_WIDGET_TO_ANOTHER_PAGE_IN_PREVIEW_MODE = "move_widget_to_another_page_in_preview_mode";
    /**
     * Same pattern as the item pair above: the CUR constant's literal omits cur, leaving
     * move_widget_to_page_in_preview_mode.
     */
    public static final String EVENT_MOVE_WIDGET_TO_CUR_PAGE_IN_PREVIEW_MODE = "move_widget_to_page_in_preview_mode";
    public static final String EVENT_MOVE_ITEM_TO_THUMB_FAILED_IN_PAGE_PREVIEW_MODE = "move_item_to_thumb_failed_in_page_preview_mode";
    /**
     * Similar in meaning to the line above but a distinct literal, so reports sent under the two
     * constants are never merged by value.
     */
    public static final String EVENT_PAGE_PREVIEW_MODE_MOVE_ITEM_TO_PAGE_THUMBNAIL_FAILED = "page_preview_mode_move_item_to_page_thumbnail_failed";
    public static final String EVENT_MOVE_BATCH_ITEM_TO_THUMB_FAILED_IN_PAGE_PREVIEW_MODE = "move_batch_item_to_thumb_failed_in_page_preview_mode";
    public static final String EVENT_SET_WALLPAPER_IN_DESKTOP = "set_wallpaper_in_desktop";
    public static final String EVENT_CARD_COUNT_IN_ONE_STACK = "card_count_in_one_stack";
    public static final String EVENT_STACK_COUNT = "stack_count";
    public static final String EVENT_ALL_CARD_TITLE_IN_ONE_STACK = "all_card_title_in_one_stack";
    public static final String EVENT_CLOSE_SUPER_POWER_SAVE_BATTERY = "close_super_power_save_battery";
    public static final String EVENT_OPEN_SUPER_POWER_SAVE_BATTERY = "open_super_power_save_battery";
    public static final String EVENT_PAGE_APP_QUANTITY = "page_app_quantity";
    public static final String EVENT_FOLDER_COUNT = "folder_count";
    //folder文件夹名
    public static final String EVENT_QUICK_NAME = "quick_name";
    public static final String EVENT_FOLDER_INFO = "folder_info";
    public static final String EVENT_FOLDER_MAX_PAGE = "folder_max_page";
    /**
     * The name says content info but the literal is app_count_in_one_folder.
     */
    public static final String EVENT_FOLDER_CONTENT_INFO = "app_count_in_one_folder";
    /**
     * 桌面左右滑动
     */
    public static final String EVENT_SLIDE_START = "slide_start";
    public static final String EVENT_DESKTOP_LAYOUT = "desktop_layout";

    public static final String EVENT_KEYGUARD_WALLPAPER_INFO = "keyguard_wallpaper_info";

    public static final String EVENT_ENTER_EDIT_BTN_CLICK = "enter_edit_btn_click";
    public static final String EVENT_EDIT_MANAGE_CLICK = "edit_manage_click";
    public static final String EVENT_EDIT_MANAGE_LAYOUT = "edit_manage_layout";
    public static final String EVENT_SEARCH_BTN_CLICK = "search_btn_click";
    /**
     * The literal begins with a mixed-case bigFolder; since comparison is case-sensitive, a
     * lowercase spelling would count as a different key.
     */
    public static final String EVENT_BIG_FOLDER_OPEN_BY_NAME_OR_STACK = "bigFolder_open_by_name_or_stack";

    /**
     * Below: 设置
     */
    public static final String EVENT_DESKTOP_WALLPAPER_INFO = "desktop_wallpaper_info";
    /**
     * Mixed-case literal backupRestore_launcher; any consumer must match the exact case.
     */
    public static final String EVENT_BACKUP_RESTORE_LAUNCHER = "backupRestore_launcher";
    public static final String EVENT_DT_SCREEN_LOCK_SWITCH = "event_double_tap_screen_lock_switch";

    public static final String EVENT_LAUNCHER_MODE = "launcher_mode";
    public static final String EVENT_LAUNCHER_LAYOUT = "launcher_layout";
    public static final String EVENT_LAUNCHER_LAYOUT_LOCKED_STSTUS = "launcher_layout_locked_status";
    public static final String EVENT_LAUNCHER_ALLAPP_OPERATE = "launcher_allapp_operate";
    /**
     * The name says dock widget, but the literal is launcher_search_box_status.
     */
    public static final String EVENT_LAUNCHER_DOCK_WIDGET = "launcher_search_box_status";
    public static final String EVENT_LAUNCHER_ITEM_LOCATE_REQUEST = "launcher_item_locate_request";

    public static final String EVENT_CONTENT_PROTECTION = "centent_protection";


    public static final String EVENT_STATS_PANEL_SHOW_OR_CLICK = "event_stats_panel_show_or_click";
    public static final String EVENT_APP_NAME_SIZE = "app_name_size";
    public static final String EVENT_ICON_SIZE = "icon_size";
    public static final String EVENT_CARD_SIZE_INFO = "card_size_info";
    public static final String EVENT_APP_SIZE_INFO = "app_size_info";

    /**
     * Below: 搜索
     */
    public static final String EVENT_PULL_DOWN_TO_SEARCH = "pull_down_to_search";
    public static final String EVENT_SEARCH_DENY_AUTHORIZATION = "search_deny_authorization";
    public static final String EVENT_CLICK_PREDICTION_APP = "click_prediction_app";
    public static final String EVENT_CLICK_SEARCH_RESULT_APP = "click_search_result_app";
    public static final String EVENT_CLICK_SHORTCUT_FOR_WIDGET = "click_shortcut_for_widget";
    public static final String EVENT_WIDGET_FIXED_SHORTCUT_CLICKED = "widget_fixed_shortcut_clicked";


    /**
     * Below: 任务栏
     */
    public static final String EVENT_OPERATION_FROM_TASK = "operation_from_task";
    public static final String EVENT_SLIDE_FROM_TASK = "slide_from_task";
    /**
     * Its literal is the literal of EVENT_ID_ENTER_RECENTS below plus a _batch suffix.
     */
    public static final String EVENT_ENTER_ENTER_RECENTS_BATCH = "event_enter_enter_recents_batch";
    public static final String EVENT_BATCH_ADD_APP_TO_WORKSPACE = "batch_add_app_to_workspace";
    public static final String EVENT_BATCH_DRAG = "batch_drag";
    public static final String EVENT_ICON_FALLEN_SWITCH = "event_icon_fallen_switch";
    public static final String EVENT_ICON_FALLEN_COMPLETE = "event_icon_fallen_complete";

    /**
     * This constant and the two after it use an EVENT_ID_ prefix; their literals begin with
     * event_, which the constant name does not repeat.
     */
    public static final String EVENT_ID_CLICK_TASK_MENU_BUTTON = "event_click_task_menu_button";
    public static final String EVENT_ID_CLICK_CLEAR_ALL_BUTTON = "event_click_clear_all_button";
    public static final String EVENT_ID_ENTER_RECENTS = "event_enter_enter_recents";

    public static final String EVENT_CLEAR_BUTTON_LONG_CLICK = "clear_button_long_click";
    public static final String EVENT_TASKBAR_MANUALLY = "taskbar_manually";
    public static final String EVENT_TRIGGER_SPLITSCREEN = "trigger_splitscreen";

    /**
     * The literal is plural, redundant_tasks, while the name is singular.
     */
    public static final String EVENT_REDUNDANT_TASK = "redundant_tasks";

    /**
     * Below: 设置
     */
    public static final String EVENT_PULL_UP_PAGE = "event_pull_up_page";
    public static final String EVENT_PULL_UP_PAGE_EXP = "event_pull_up_page_exp";
    public static final String EVENT_PLUGINS_NAME = "plugins_name";

    /**
     * The literal is the single word category, much shorter than the name suggests.
     */
    public static final String EVENT_DRAWER_CATEGORY_ORDER = "category";
    public static final String EVENT_RECENT_PHONE_MANAGER_SWITCH_STATUS = "event_recent_phone_manager_switch_settings";
    public static final String EVENT_RECENT_PHONE_MANAGER_CLICK = "event_recent_phone_manager_click";
    public static final String EVENT_INDICATOR_ENTRY_MENU_STATUS = "indicator_entry_menu_status";
    public static final String EVENT_INDICATOR_BREENO_ENTRY_EXPOSURE_STATUS = "indicator_breeno_entry_exposure_status";
    public static final String EVENT_LAYOUT_DETAILSPAGE_CLICK ="layout_detailspage_click";
    public static final String EVENT_ROTATE_DETAILSPAGE_CLICK = "rotate_detailspage_click";
    public static final String EVENT_LONG_CLICK_WIDGET = "long_click_widget";
    public static final String EVENT_LONG_CLICK_TO_ADD_WIDGET = "long_click_to_add_widget";
    public static final String EVENT_LONG_CLICK_DOCK_WIDGET = "long_click_dock_widget";


    public static final String EVENT_ICON_STYLE_THEME = "icon_style_theme";
    public static final String EVENT_THIRD_ICON_PACK = "third_icon_pack";
    public static final String EVENT_ICON_SHIMMER = "icon_flash";
    public static final String EVENT_CUSTOM_STYLE_SHAPE = "custom_style_shape";

    /**
     * Below: OPlus style
     */
    public static final String EVENT_WIDGET_CONTROL = "widget_control";
    public static final String EVENT_DRAWER_PAGE_STATUS = "drawer_page_status";
    /**
     * The name says TAB_CLICK while the literal is drawer_page_scroll_click.
     */
    public static final String EVENT_DRAWER_TAB_CLICK = "drawer_page_scroll_click";
    public static final String EVENT_DRAWER_INDEX_PAGE_CLICK = "drawer_index_page_click";
    public static final String EVENT_DRAWER_SEARCH_RESULT_STATUS = "drawer_search_result_status";
    /**
     * Holds the same literal as EVENT_OPEN_APP, so a value reported through either constant is
     * identical and the two cannot be told apart afterwards.
     */
    public static final String EVENT_DRAWER_CLICK_START_APP = "open_app";
    /**
     * The literal is add_app_to_desktop; the constant name's TODESKTOP has no underscore, but only
     * the literal is reported.
     */
    public static final String EVENT_DRAWER_CLICK_ADD_APP_TODESKTOP = "add_app_to_desktop";
    public static final String EVENT_DRAWER_CLICK_FOLDER_APP = "drawer_click_folder_app";
    public static final String EVENT_SHORTCUT_SETTING = "shortcut_setting";
    public static final String EVENT_HOT_SEAT_APPS = "hot_seat_apps";
    public static final String EVENT_LAYOUT_IS_COMPACT = "layout_is_compact";
    public static final String EVENT_CLICK_DOCK_SETTINGS = "click_dock_settings";
    public static final String EVENT_CHANGE_RECOMMEND_FOLDER_SETTINGS = "change_recommend_folder_settings";
    public static final String EVENT_DRAWER_MODE_SETTINGS = "drawer_mode_settings";
    public static final String EVENT_CHANGE_INFO = "change_info";
    public static final String EVENT_CLICK_DOCKER = "click_docker";
    public static final String EVENT_CLICK_INDICATOR_BREENO_ENTRY = "click_indicator_breeno_entry";
    public static final String EVENT_CLICK_INDICATOR_BREENO_ENTRY_SWITCH = "click_indicator_breeno_entry_switch";
    public static final String EVENT_CLICK_SEARCH_ENTRY = "click_search_entry";
    public static final String EVENT_CLICK_SEARCH_ENTRY_SWITCH = "click_search_entry_switch";
    public static final String EVENT_CLICK_INDICATOR_ENTRY_MENU = "click_indicator_entry_menu";
    public static final String EVENT_CLICK_BOTTOM_SEARCH = "click_bottom_search";
    public static final String EVENT_CLICK_TASKBAR = "click_taskbar";
    public static final String EVENT_SUBSCRIBE_BREENO_SWITCH = "subscribe_breeno_switch_state";
    public static final String EVENT_SUBSCRIBE_BREENO_PRESENT = "is_subscribe_breeno_present_static";
    public static final String EVENT_DRAWER_CATEGORY_FOLDER_RANGE_CHANGE = "drawer_category_folder_range_change";
    public static final String EVENT_DRAWER_APP_SORT_CLICK_INSTALL_TIME = "drawer_app_sort_click_install_time";
    public static final String EVENT_DRAWER_APP_SORT_CLICK_ALPHABETIC = "drawer_app_sort_click_alphabetic";
    public static final String EVENT_DRAWER_APP_SORT_CLICK_USER_FREQUENCY = "drawer_app_sort_click_user_frequency";
    public static final String EVENT_DOCK_EXPAND_SWITCH = "event_dock_expand_switch_state";

    public static final String EVENT_CARD_OR_WIDGET_EXPOSURE = "card_or_widget_exposure";
    /**
     * The literal click_card_widget_info is unlike the EXPOSURE literal above, even though the two
     * names differ only in their last word.
     */
    public static final String EVENT_CARD_OR_WIDGET_CLICK = "click_card_widget_info";
    public static final String EVENT_CARD_OR_WIDGET_CHANGE = "event_card_or_widget_change";
    public static final String EVENT_DELETE_CARD_OR_WIDGET = "event_delete_card_or_widget";
    public static final String EVENT_CLICK_DISBAND_FOLDER = "event_click_disband_folder";
    public static final String EVENT_CLICK_APP_EDIT = "event_click_app_edit";
    public static final String EVENT_CLICK_APP_EDIT_RESULT = "event_click_app_edit_result";

    public static final String EVENT_CLICK_ICON_IN_PAUSED_STATE = "click_icon_in_paused_state";
    public static final String EVENT_CLICK_ICON_IN_DOWNLOADING_STATE = "click_icon_in_downloading_state";
    public static final String EVENT_APP_CHANGE_TO_INSTALLING_STATE = "app_change_to_installing_state";
    public static final String EVENT_APP_CHANGE_TO_INSTALLED_STATE = "app_change_to_installed_state";
    public static final String EVENT_DOWNLOADING_TO_PAUSED_BY_MARKET = "downloading_to_paused_by_market";
    public static final String EVENT_APP_LOST_DETECT = "app_lost_detect";
    public static final String EVENT_APP_RECOVER = "app_recover";

    //启动动画用户采样
    public static final String EVENT_APP_STARTUP_ANIM_SPEED = "app_start_anim_speed";
    public static final String EVENT_WALLPAPER_TYPE = "wallpaper_type";
    /**
     * Holds the same literal as EVENT_CLICK_PREDICTION_APP in the search block, so reports through
     * either constant carry the same key.
     */
    public static final String EVENT_CLICK_PRE_APP = "click_prediction_app";
    /**
     * 效率空间开关
     * */
    public static final String EVENT_TRIGGER_DESKTOP_MODE = "trigger_desktop_mode";

    public static final String BROWSER_WIDGET_EXPOSE = "browser_widget_expose";
    public static final String BROWSER_WIDGET_EXIST = "browser_widget_exist";
    public static final String EVENT_OPEN_BROWSER_APP_BY_WIDGET = "open_browser_app_by_widget";
    public static final String EVENT_CLICK_TO_ADD_BROWSER_WIDGET = "click_to_add_browser_widget";
    public static final String EVENT_REMOVE_BROWSER_WIDGET_FROM_WORKSPACE = "remove_browser_widget_from_workspace";

    public static final String EVENT_SIDE_GESTURES_GUIDE = "side_gestures_guide";
    /**
     * Short code values rather than event names; CHANGE_BY_CLICK and CHANGE_BY_DRAG share the
     * literals 1 and 2 with ELEMENT_ICON and ELEMENT_CARD, so a value alone does not show which
     * set it came from.
     */
    public static final String CHANGE_BY_CLICK = "1";// 1-单击
    public static final String CHANGE_BY_DRAG = "2";// 2-拖拽
    public static final String EVENT_CURRENT_WIDGET_AND_CARD_INFO = "current_widget_and_card_info";
    /**
     * Element codes are strings 1 to 3, not ints, so they must be compared with equals; they are
     * the same digits that appear first in each ELEMENT_CHANGE entry.
     */
    public static final String ELEMENT_ICON = "1";
    public static final String ELEMENT_CARD = "2";
    public static final String ELEMENT_FOLDER = "3";
    /**
     * These key literals start with a digit and put x between two sizes; together the six
     * constants cover 1x1, 1x2, 2x1, 2x2, 4x2 and 4x4, and no other size has a key here.
     */
    public static final String KEY_ONE_AND_ONE_COUNT = "1x1_count";
    public static final String KEY_ONE_AND_TWO_COUNT = "1x2_count";
    public static final String KEY_TWO_AND_ONE_COUNT = "2x1_count";
    public static final String KEY_TWO_AND_TWO_COUNT = "2x2_count";
    public static final String KEY_FOUR_AND_TWO_COUNT = "4x2_count";
    public static final String KEY_FOUR_AND_FOUR_COUNT = "4x4_count";

    public static final String EVENT_OPEN_FOLDER = "open_folder";

    /**
     * The name says TOGGLEBAR, but the literal is enter_edit_state.
     */
    public static final String EVENT_ENTER_TOGGLEBAR_STATE = "enter_edit_state";

    /**
     * Below:问题描述兼容机型性能监控策略
     */
    public static final String EVENT_MEMORY_WATCHDOG = "event_memory_watchdog";

    /**
     * Below: folder adapter
     */
    public static final String EVENT_ID_BIG_FOLDER_ALL_INFO = "bigFolder_all_info";
    /**
     * The literals in this block use the mixed-case prefix bigFolder, matching
     * EVENT_BIG_FOLDER_OPEN_BY_NAME_OR_STACK earlier in the class.
     */
    public static final String EVENT_ID_BIG_FOLDER_OPEN_CLICK = "bigFolder_open_click";
    public static final String EVENT_ID_BIG_FOLDER_OPEN_LONG_CLICK = "bigFolder_open_long_click";
    public static final String EVENT_ID_BIG_FOLDER_ITEM_INFO = "bigFolder_item_info";
    public static final String EVENT_ID_BIG_FOLDER_CONVERT = "bigFolder_convert";
    public static final String EVENT_ID_BIG_FOLDER_SCROLL_PAGE = "bigFolder_scroll";
    public static final String EVENT_ID_REMOVE_LIGHTNING_START_APP = "remove_lightning_start_app";
    /**
     * The literal uses the mixed-case prefix somFolder, unlike the bigFolder literals around it.
     */
    public static final String EVENT_SOMFOLDER_CONVERT = "somFolder_convert";
    public static final String EVENT_ID_FOLDER_SHORTCUT_TO_RENAME = "folder_shortcut_to_rename";

    /**
     * Below: tablet upgrade params report
     */
    public static final String EVENT_UPGRADE_NEW_TABLET_LAYOUT = "upgrade_new_tablet_layout";

    /**
     * Below: upgrade to OS 12 data compatible report
     */
    public static final String EVENT_UPGRADE_OS_12_DATA_COMPATIBLE = "upgrade_os12_data_compatible";

    /**
     *  Below: deploy work profile by byod
     */
    public static final String EVENT_DEPLOY_WORK_PROFILE_BYOD = "deploy_workprofile_byod";

    /**
     * Below: preinstall folder recommend event
     */
    public static final String EVENT_FOLDER_RECOMMEND_OPEN = "event_folder_recommend_open";
    public static final String EVENT_FOLDER_RECOMMEND_SWITCH = "event_folder_recommend_switch";
    /**
     * Grouped after the folder recommend events, but its literal pending_card has no folder
     * wording.
     */
    public static final String EVENT_ID_PENDING_CARD = "pending_card";

    // 桌面备份恢复优化
    public static final String EVENT_DESKTOP_DATA_FROM_BACKUP_RESTORE_COMPLETED = "desktop_data_from_backup_restore_completed";

    // 布局升级处理
    public static final String EVENT_ID_LAYOUT_UPGRADE = "layout_upgrade";

    public static final String EVENT_ADD_WIDGET_OR_SHORTCUT = "add_widget_or_shortcut";
    /**
     * The name mentions widget, but the literal is add_shortcut_fail; compare the line above,
     * whose literal keeps both words.
     */
    public static final String EVENT_ADD_WIDGET_SHORTCUT_FAIL = "add_shortcut_fail";
    public static final String EVENT_APP_HIDDEN_FOLDER_USAGE_TIME = "event_app_hidden_folder_usage_time";

    public static final String EVENT_APP_GUIDE_SHOW = "event_app_guide_show";
    public static final String EVENT_APP_GUIDE_CLOSE = "event_app_guide_close";

    // 服务卡片重启和退出进程
    public static final String EVENT_CARD_RESTART_EXIT_PROCESS = "event_card_restart_exit_process";

    // 任务栏临时状态
    public static final String TASKBAR_TODAY_TRANSIENT_STATE = "taskbar_today_transient_state";
    /**
     * Follows TASKBAR_TODAY_TRANSIENT_STATE, which has no EVENT_ prefix; both are plain strings
     * used the same way.
     */
    public static final String EVENT_TASKBAR_TRANSIENT_UNSTASH_MANUALLY = "taskbar_transient_unstash_manually";

    public static final String EVENT_FOLDER_APP_CLICK = "folder_app_click";
    public static final String EVENT_FOLDER_APP_EXPOSURE = "folder_app_exposure";

    /**
     * Six entries, each a first digit 1 to 3 and a second digit 1 to 2 joined by a hyphen, in
     * order; an entry's index is (first minus 1) times 2 plus (second minus 1), so 2-1 sits at
     * index 2 and 3-2 at index 5. The digits match ELEMENT_ICON to ELEMENT_FOLDER and
     * CHANGE_BY_CLICK and CHANGE_BY_DRAG.
     */
    public static final String[] ELEMENT_CHANGE = new String[]{"1-1", "1-2", "2-1", "2-2", "3-1", "3-2"};

    /**
     * This literal and the next two begin with event_, which appears in the constant names as
     * well.
     */
    public static final String EVENT_BREENO_EDIT_CARD = "event_breeno_edit_card";
    public static final String EVENT_BREENO_CLOSE_CARD= "event_breeno_close_card";
    public static final String EVENT_BREENO_MORE_SERVICES= "event_breeno_more_services";

    // 横向卡片堆叠
    public static final String EVENT_CLICK_ADD_CARD_IN_STACK_EDIT = "click_add_card_in_stack_edit";

    /**
     * The literal repeats the constant name in lower case, as most event constants in this class
     * do.
     */
    public static final String EVENT_GESTURE_RECOGNITION_FAILED = "gesture_recognition_failed";
}
