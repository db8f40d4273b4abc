package com.android.common.util

import com.oplus.coreapp.appfeature.AppFeatureProviderUtils

/**
 * Feature helper for the launcher, built on AppFeatureProviderUtils so the lookup behavior of that
 * base class is inherited rather than reimplemented here. The class is open to instances, but
 * every key it knows lives in the companion object. Code that needs one of these flags refers to
 * the key string held below and never builds the text inline. That keeps each spelling in a single
 * place, so two call sites cannot drift apart by a typo.
 */
public class AppFeatureUtils : AppFeatureProviderUtils() {

    companion object {

        /**
         * Humming bird enabled
         */
        private const val APP_FEATURE_HUMMING_ENABLE = "com.oplus.humming_bird_enable"

        /**
         * App suggest card without padding
         */
        private const val APP_SUGGEST_CARD_NOPADDING =
            "com.android.launcher.app_suggest_card_nopadding"

        /**
         * Display capture skips HDR
         */
        private const val CAPTURE_SKIP_HDR_SUPPORT = "ro.oplus.display.capture_skip_hdr_support"

        /**
         * Navigation state value for virtual keys
         */
        private const val DEFAULT_NAV_STATE_VIRTUAL_KEY = "virtualkey"

        /**
         * 13.1 version
         */
        private const val FEATURE_13_1 = "com.android.launcher.feature_131"

        /**
         * Disable blur of all apps
         */
        private const val FEATURE_ALL_APPS_DISABLE_BLUR = "com.android.launcher.all_apps_disable_blur"

        /**
         * Treat animation level A as A plus
         */
        private const val FEATURE_ANIMATION_LEVEL_A_AS_A_PLUS =
            "com.android.launcher.animation_level_a_as_a_plus"

        /**
         * Without any animation
         */
        private const val FEATURE_ANIMATION_LEVEL_DISABLE = "com.android.launcher.animation_level_disable"

        /**
         * Disable app add icon when not in cust
         */
        private const val FEATURE_APP_ADD_ICON_NOT_IN_CUST =
            "com.android.launcher.app_add_icon_not_in_cust"

        /**
         * Let the start app S animation be effective
         */
        private const val FEATURE_APP_LAUNCH_S_ANIMATION =
            "com.android.launcher.APP_LAUNCH_S_ANIMATION"

        /**
         * App name text shows in two lines
         */
        private const val FEATURE_APP_NAME_SHOW_IN_TWO_LINES =
            "com.android.launcher.APP_NAME_SHOW_IN_TWO_LINES"

        /**
         * Enable feature for two line app name of drawer simple
         */
        private const val FEATURE_APP_NAME_TWO_LINES_FOR_DRAWER =
            "com.android.launcher.APP_NAME_TWO_LINES_FOR_DRAWER"

        /**
         * Disable app rank
         */
        private const val FEATURE_APP_RANK_DISABLED = "com.android.launcher.DRAW_MODE_APP_RANK_DISABLED"

        /**
         * Yandex guide of the assistant
         */
        private const val FEATURE_ASSISTANT_YANDEX_GUIDE = "com.oplus.assistant.yandex_guide"

        /**
         * Automatically add the search widget
         */
        private const val FEATURE_AUTO_ADD_SEARCH = "com.android.launcher.widget.auto_add_search"

        /**
         * Disable automatic folder naming
         */
        private const val FEATURE_AUTO_NAME_FOLDER_DISABLED =
            "com.android.launcher.AUTO_NAME_FOLDER_DISABLED"

        /**
         * Disable big folder
         */
        private const val FEATURE_BIG_FOLDER_DISABLE = "com.android.launcher.big_folder_disable"

        /**
         * Support big simple mode
         */
        private const val FEATURE_BIG_SIMPLE_MODE_SUPPORT =
            "com.android.launcher.BIG_SIMPLE_MODE_SUPPORT"

        /**
         * Binder thread pool can be expanded
         */
        private const val FEATURE_BINDER_THREAD_POOL_EXPAND =
            "oplus.software.binder.thread_pool_expand"

        /**
         * Bottom search widget
         */
        private const val FEATURE_BOTTOM_SEARCH = "com.android.launcher.bottom_search_widget"

        /**
         * Enable bottom search box
         */
        private const val FEATURE_BOTTOM_SEARCH_BOX_ENABLE =
            "com.android.launcher.bottom_search_box_enable"

        /**
         * Bottom search box off
         */
        private const val FEATURE_BOTTOM_SEARCH_BOX_OFF = "com.android.launcher.bottom_search_box_off"

        /**
         * Bottom search box OTA activity
         */
        private const val FEATURE_BOTTOM_SEARCH_BOX_OTA_ACTIVITY =
            "com.android.launcher.bottom_search_box_ota_activity"

        /**
         * Enable bracket space by default
         */
        private const val FEATURE_BRACKET_SPACE_DEFAULT_ENABLE =
            "com.android.launcher.bracket_space_default_enable"

        /**
         * If it is true, can enter branch discovery center
         */
        private const val FEATURE_BRANCH_DISCOVERY_NAVIGATOR =
            "com.android.launcher.BRANCH_DISCOVERY_NAVIGATOR"

        /**
         * Key of the Breeno stack open state
         */
        const val FEATURE_BREENO_STACK_OPEN_KEY = "stackOpen"

        /**
         * Tracking point of the browser widget
         */
        private const val FEATURE_BROWSER_WIDGET_BURIED_POINT =
            "com.android.launcher.browser_widget_buried_point"

        /**
         * Close the preload feature of the camera
         */
        private const val FEATURE_CAMERA_PREOPEN_CLOSE = "com.android.launcher.CAMERA_PREOPEN_CLOSE"

        /**
         * Camera control preview
         */
        private const val FEATURE_CAMERA_PREVIEW = "oplus.software.camera.control.preview"

        /**
         * Disable cards
         */
        private const val FEATURE_CARD_DISABLED = "com.android.launcher.card_disabled"

        /**
         * Care mode enabled
         */
        private const val FEATURE_CARE_MODE_ENABLED = "com.android.settings.care_mode_enabled"

        /**
         * Carrier app adds widget
         */
        private const val FEATURE_CARRIER_APP_ADD_WIDGET =
            "com.android.launcher.carrier_app_add_widget"

        /**
         * Add carrier apps into a folder
         */
        private const val FEATURE_CATEGORY_CARRIER_FOLDER =
            "com.android.launcher.category_carrier_folder"

        /**
         * Apps of the carrier folder
         */
        private const val FEATURE_CATEGORY_CARRIER_FOLDER_APPS =
            "com.android.launcher.category_carrier_folder_apps"

        /**
         * Click the icon to show toast features package name
         */
        private const val FEATURE_CLICK_ICON_TOAST_SUPPORT_PACKAGES =
            "com.android.launcher.click_icon_toast_support_packages"

        /**
         * Click the icon to show toast features label
         */
        private const val FEATURE_CLICK_ICON_TOAST_TAG =
            "com.android.launcher.click_icon_toast_tag"

        /**
         * CMCC customization
         */
        private const val FEATURE_CMCC_CUSTOM = "com.android.launcher.CMCC_CUSTOM"

        /**
         * It is cn version
         */
        private const val FEATURE_CN_VERSION = "com.android.launcher.CN_VERSION"

        /**
         * Whether it is the Commercial Product Series
         */
        private const val FEATURE_COMMERICAL_PRODUCT_SERIES =
            "com.oplus.commercial_product_series"

        /**
         * Is it the GDPR area
         */
        private const val FEATURE_COMMON_GDPR_REGION = "com.android.launcher.COMMON_GDPR_REGION"

        /**
         * If device is a custom version
         */
        private const val FEATURE_COMPANY_CUSTOM_DEFINE_VERSION =
            "com.android.settings.custom_define_version"

        /**
         * Blacklist of COTA apps whose icons are not added to workspace
         */
        private const val FEATURE_COTA_ADD_TO_WORKSPACE_BLACKLIST =
            "com.android.launcher.cata_app_to_workspace_blacklist"

        /**
         * Whether COTA apps are added to workspace after reboot
         */
        private const val FEATURE_COTA_ADD_TO_WORKSPACE_VERSION =
            "com.android.launcher.cota_app_to_workspace_for_reboot_version"

        /**
         * Whether reload the cota data
         */
        private const val FEATURE_COTA_NEED_RELOAD = "com.android.launcher.cota_need_reload"

        /**
         * TMOBILE cust
         */
        private const val FEATURE_COTA_TMOBILE_CUSTOM = "com.android.launcher.TMOBILE_CUSTOM"

        /**
         * CT layout
         */
        private const val FEATURE_CT_LAYOUT = "com.android.launcher3.CT_LAYOUT"

        /**
         * Customize drawer mode
         */
        private const val FEATURE_CUSTOMIZE_DRAWER_MODE =
            "com.android.launcher.CUSTOMIZE_DRAWER_MODE"

        /**
         * Disable CUSTOMIZE_DRAWER_MODE
         */
        private const val FEATURE_CUSTOMIZE_DRAWER_MODE_DISABLE =
            "com.android.launcher.CUSTOMIZE_DRAWER_MODE_DISABLE"

        /**
         * Disable recents task
         */
        private const val FEATURE_CUSTOMIZE_RECENT_TASK_DISABLE =
            "com.android.launcher.RECENT_TASK_DISABLE"

        /**
         * White list of apps whose shortcuts are added without a dialog
         */
        private const val FEATURE_CUSTOMIZE_SKIP_DIALOG_ADD_SHORTCUT_WHITE_LIST =
            "com.android.launcher.CUSTOMIZE_SKIP_DIALOG_ADD_SHORTCUT_WHITE_LIST"

        /**
         * Customize standard mode
         */
        private const val FEATURE_CUSTOMIZE_STANDARD_MODE =
            "com.android.launcher.CUSTOMIZE_STANDARD_MODE"

        /**
         * Disable CUSTOMIZE_STANDARD_MODE
         */
        private const val FEATURE_CUSTOMIZE_STANDARD_MODE_DISABLE =
            "com.android.launcher.CUSTOMIZE_STANDARD_MODE_DISABLE"

        /**
         * New apps are not added to workspace by default
         */
        private const val FEATURE_DEFAULT_ADD_TO_WORKSPACE_OFF =
            "com.android.launcher.DEFAULT_ADD_TO_WORKSPACE_OFF"

        /**
         * New apps are not added to workspace by default for COTA without reboot
         */
        private const val FEATURE_DEFAULT_ADD_TO_WORKSPACE_OFF_COTA_NONREBOOT =
            "com.android.launcher.DEFAULT_ADD_TO_WORKSPACE_OFF_COTA_NONREBOOT"

        /**
         * Default assistant
         */
        private const val FEATURE_DEFAULT_ASSISTANT = "oplus.software.default_assistant"

        /**
         * DEFAULT_DRAWER_MODE
         */
        private const val FEATURE_DEFAULT_DRAWER_MODE = "com.android.launcher.DEFAULT_DRAWER_MODE"

        /**
         * Default layout path
         */
        private const val FEATURE_DEFAULT_LAYOUT_PATH = "com.android.launcher.DEFAULT_LAYOUT_PATH"

        /**
         * Default navigation bar state
         */
        private const val FEATURE_DEFAULT_NAV_STATE_STRING = "com.android.systemui.default_nav_state"

        /**
         * DEFAULT_SIMPLE_MODE
         */
        private const val FEATURE_DEFAULT_SIMPLE_MODE =
            "com.android.launcher.DEFAULT_SIMPLE_MODE"

        /**
         * Customize the default layout by SIM card
         */
        private const val FEATURE_DEFAULT_WORKSPACE_BY_SIM =
            "com.android.launcher.default_workspace_path"

        /**
         * Previous default layout path by SIM card
         */
        private const val FEATURE_DEFAULT_WORKSPACE_BY_SIM_BEFORE =
            "com.android.launcher.default_workspace_path_before"

        /**
         * Customize the default layout by SIM card, force reload the layout
         */
        private const val FEATURE_DEFAULT_WORKSPACE_BY_SIM_FORCE_RELOAD =
            "com.android.launcher.default_workspace_path_force_reload"

        /**
         * High device level
         */
        private const val FEATURE_DEVICE_HIGH = "com.android.launcher.DEVICE_LEVEL_HIGH"

        /**
         * RM device
         */
        private const val FEATURE_DEVICE_RM = "com.android.launcher.device_rm"

        /**
         * Disable display AddQuickFunctionCard Widget
         */
        private const val FEATURE_DISABLE_ADD_QUICK_FUNCTION_WIDGET =
            "com.android.launcher.DISABLE_ADD_QUICK_FUNCTIONCARD_WIDGET"

        /**
         * Disable branch ram list
         */
        private const val FEATURE_DISABLE_BRANCH_RAM_LIST =
            "com.android.launcher.DISABLE_BRANCH_RAM_LIST"

        /**
         * Disable to regenerate the dynamic shortcut during BR
         */
        private const val FEATURE_DISABLE_BR_DYNAMIC_SHORTCUTS =
            "com.android.launcher.DISABLE_BR_DYNAMIC_SHORTCUTS"

        /**
         * Disable keeping new cards during backup and restore
         */
        private const val FEATURE_DISABLE_BR_KEEP_NEW_CARDS =
            "com.android.launcher.DISABLE_BACKUPANDRESTORE_KEEP_NEW_CARDS"

        /**
         * Disable drawer color filter
         */
        private const val FEATURE_DISABLE_DRAWER_COLOR_FILTER =
            "com.android.launcher.disable_drawer_color_filter"

        /**
         * Disable extra workspace change
         */
        private const val FEATURE_DISABLE_EXTRA_WORKSPACE_CHANGED =
            "com.android.launcher.disable_extra_workspace_change"

        /**
         * Disable fill empty space on first screen tail feature
         */
        private const val FEATURE_DISABLE_FILL_EMPTY_SPACE_ON_FIRST_SCREEN_TAIL =
            "oplus.software.launcher.disable_fill_empty_space_on_first_screen_tail"

        /**
         * Disable folder to get all suggest feature
         */
        private const val FEATURE_DISABLE_FOLDER_ALL_SUGGEST =
            "com.android.launcher.disable_folder_all_suggest"

        /**
         * Disable folder footer ad
         */
        private const val FEATURE_DISABLE_FOLDER_FOOTER_AD =
            "com.android.launcher.rm_disable_folder_footer_ad"

        /**
         * Disable assistant pull down
         */
        private const val FEATURE_DISABLE_HIASSISTANT_PULL_DOWN =
            "com.android.launcher.DISABLE_HIASSISTANT_PULL_DOWN"

        /**
         * Disable assistant ram list
         */
        private const val FEATURE_DISABLE_HIASSISTANT_RAM_LIST =
            "com.android.launcher.DISABLE_HIASSISTANT_RAM_LIST"

        /**
         * Disable icon hover animation
         */
        private const val FEATURE_DISABLE_ICON_HOVER_ANIME =
            "com.android.launcher.DISABLE_ICON_HOVER_ANIME"

        /**
         * Disable intelligent search service
         */
        private const val FEATURE_DISABLE_INTELLIGENT_SEARCH_SERVICE =
            "com.android.launcher.disable_intelligentSearchService"

        /**
         * Prohibit automatic filling of the layout
         */
        private const val FEATURE_DISABLE_LAYOUT_AUTO_FILL =
            "com.android.launcher.DISABLE_LAYOUT_AUTO_FILL"

        /**
         * Disable OTA adding Breeno US card
         */
        private const val FEATURE_DISABLE_OTA_ADD_BREENO_US_CARD =
            "com.android.launcher.DISABLE_OTA_ADD_BREENO_US_CARD"

        /**
         * Disable OTA push the card
         */
        private const val FEATURE_DISABLE_OTA_ADD_CARDS =
            "com.android.launcher.DISABLE_OTA_ADD_CARDS"

        /**
         * Disable OTA adding AddQuickFunctionCard type card
         */
        private const val FEATURE_DISABLE_OTA_ADD_QUICK_FUNCTION_CARD =
            "com.android.launcher.DISABLE_OTA_ADD_QUICK_FUNCTIONCARD_CARD"

        /**
         * Disable PAI layout
         */
        private const val FEATURE_DISABLE_PAI_LAYOUT =
            "com.android.launcher.DISABLE_PAI_LAYOUT"

        /**
         * Disable PAI placeholder in work mode
         */
        private const val FEATURE_DISABLE_PAI_PLACEHOLDER_WORKMODE =
            "com.android.launcher.disable_pai_placeholder_workmode"

        /**
         * Disable POM apps in layout
         */
        private const val FEATURE_DISABLE_POM_APP =
            "com.android.launcher.layout.disable_pom_app"

        /**
         * Disable window spring when swiping up in recents
         */
        private const val FEATURE_DISABLE_RECENTS_SWIPE_UP_WINDOW_SPRING =
            "com.android.launcher.disable_recents_swipe_up_window_spring"

        /**
         * Disable removing cards
         */
        private const val FEATURE_DISABLE_REMOVE_CARD =
            "com.android.launcher.disale_remove_card"

        /**
         * Disable removing widgets
         */
        private const val FEATURE_DISABLE_REMOVE_WIDGET =
            "com.android.launcher.disale_remove_widget"

        /**
         * Disable replacing clock for Breeno
         */
        private const val FEATURE_DISABLE_REPLACE_CLOCK_FOR_BREENO =
            "com.android.launcher.DISABLE_REPLACE_CLOCK_FOR_BREENO"

        /**
         * Disable stack
         */
        private const val FEATURE_DISABLE_STACK = "com.android.launcher.disable_stack"

        /**
         * Disable stack card
         */
        private const val FEATURE_DISABLE_STACK_CARD = "com.android.launcher.disable_stack_card"

        /**
         * Disable stack widget.
         */
        private const val FEATURE_DISABLE_STACK_WIDGET = "com.android.launcher.disable_stack_widget"

        /**
         * Disable unlock animation
         */
        private const val FEATURE_DISABLE_UNLOCK_ANIM =
            "com.android.launcher.disable_unlock_anim"

        /**
         * Disable using new layout
         */
        private const val FEATURE_DISABLE_USE_NEW_LAYOUT =
            "com.android.launcher.DISABLE_USE_NEW_LAYOUT"

        /**
         * Disable using new tablet layout
         */
        private const val FEATURE_DISABLE_USE_TABLET_NEW_LAYOUT =
            "com.android.launcher.DISABLE_USE_TABLET_NEW_LAYOUT"

        /**
         * Disable widget background blur
         */
        private const val FEATURE_DISABLE_WIDGET_BLUR_BACKGROUND =
            "com.android.launcher.DISABLE_WIDGET_BLUR_BACKGROUND"

        /**
         * Disable docker expanding
         */
        private const val FEATURE_DOCKER_EXPAND_DISABLED =
            "com.android.launcher.docker_expand_disabled"

        /**
         * Whether to remove the bottom search box
         */
        private const val FEATURE_ENABLE_BOTTOM_SEARCH =
            "com.android.launcher.disable_bottom_search_widget"

        /**
         * Whether to allow requests to add shortcuts
         */
        private const val FEATURE_ENABLE_REQUEST_ADD_SHORTCUT =
            "com.android.launcher.REQUEST_ADD_SHORTCUT"

        /**
         * Show keyboard immediately
         */
        private const val FEATURE_ENABLE_SHOW_KEYBOARD_IMMEDIATE =
            "com.android.launcher.ENABLE_SHOW_KEYBOARD_IMMEDIATE"

        /**
         * Support docker background
         */
        private const val FEATURE_ENABLE_SUPPORT_DOCKER_BG =
            "com.android.launcher.ENABLE_SUPPORT_DOCKER_BG"

        /**
         * Disable exported bottom search box
         */
        private const val FEATURE_EXPORT_BOTTOM_SEARCH_BOX_DISABLE =
            "com.android.launcher.export_bottom_search_box_disable"

        /**
         * Exported bottom search box off
         */
        private const val FEATURE_EXPORT_BOTTOM_SEARCH_BOX_OFF =
            "com.android.launcher.export_bottom_search_box_off"

        /**
         * Extra workspace path of default layout
         */
        private const val FEATURE_EXTRA_WORKSPACE_PATH = "com.android.launcher.extra_workspace_path"

        /**
         * Fake image unlock
         */
        private const val FEATURE_FAKE_IMAGE_UNLOCK = "oplus.software.fake_image_unlock"

        /**
         * Fast clear from launcher for camera
         */
        private const val FEATURE_FAST_CLEAR_FOR_CAMERA = "athena.fastclear.from.launcher"

        /**
         * Packages filtered for extra workspace
         */
        private const val FEATURE_FILTER_PACKAGES_FOR_EXTRA =
            "com.android.launcher.filter_packages_for_extra"

        /**
         * Flip device
         */
        private const val FEATURE_FLIP_DEVICE = "oplus.software.fold_remap_display_disabled"

        /**
         * Whether the device is foldable
         */
        private const val FEATURE_FOLD = "oplus.hardware.type.fold"

        /**
         * Disable folder content recommendation
         */
        private const val FEATURE_FOLDER_CONTENT_RECOMMEND_DISABLE =
            "com.android.launcher.folder_content_recommend_disable"

        /**
         * Forbid removing icons
         */
        private const val FEATURE_FORBID_REMOVAL_ICON = "com.android.launcher.forbid_removal_icon"

        /**
         * Force widget optimization
         */
        private const val FEATURE_FORCE_WIDGET_OPTIMIZE =
            "com.android.launcher.force_widget_optimize"

        /**
         * Support game bounce
         */
        private const val FEATURE_GAME_BOUNCE_SUPPORT = "oplus.software.game_bounce_support"

        /**
         * Whether to trigger garbage collection when the user is present
         */
        private const val FEATURE_GC_WHEN_USER_PRESENT =
            "com.android.launcher.gc_when_user_present"

        /**
         * Grid layout x and y
         */
        private const val FEATURE_GRID_LAYOUT_X_Y = "com.android.launcher.grid_layout_x_y"

        /**
         * Assistant enabled
         */
        private const val FEATURE_HIASSISTANT_ENABLE = "com.android.launcher.HIASSISTANT_ENABLE"

        /**
         * Light animation of home gesture
         */
        private const val FEATURE_HOME_GESTUR_LIGHT_ANIMATION =
            "com.android.launcher.home_gesture_light_animation"

        /**
         * Disable icon blur
         */
        private const val FEATURE_ICON_BLUR_DISABLED =
            "com.android.launcher.ICON_BLUR_DISABLED"

        /**
         * Is it a company version
         */
        private const val FEATURE_IS_COMPANY_VERSION = "customize.version.my_company"

        /**
         * Whether cota has been loaded
         */
        private const val FEATURE_IS_COTA_LOADED = "com.android.launcher.is_cota_loaded"

        /**
         * Enable folder all recommendations on tablet
         */
        private const val FEATURE_IS_FOLDER_ALL_RECOMMEND_ENABLE_TABLET =
            "com.android.launcher.FEATURE_IS_FOLDER_ALL_RECOMMEND_ENABLE_TABLET"

        /**
         * Disable item locating
         */
        private const val FEATURE_ITEM_LOCATE_DISABLE =
            "com.android.launcher.item_locate_disable"

        /**
         * Support vibration wave when killing programs
         */
        private const val FEATURE_KILL_PROGRAM_WAVE_SUPPORT =
            "oplus.software.vibrator.kill_program_wave_support"

        /**
         * Launch app animation at moderate speed
         */
        private const val FEATURE_LAUNCH_APP_MODERATE_SPEED =
            "com.android.launcher.LAUNCH_APP_MODERATE_SPEED"

        /**
         * Launch app animation at quick speed
         */
        private const val FEATURE_LAUNCH_APP_QUICK_SPEED =
            "com.android.launcher.LAUNCH_APP_QUICK_SPEED"

        /**
         * In sp_customize format storage layout
         */
        private const val FEATURE_LAYOUT_SP_CUSTOMIZE =
            "com.android.launcher.layout.sp_customize"

        /**
         * In sp_init format store pre-installed layout
         */
        private const val FEATURE_LAYOUT_SP_INIT = "com.android.launcher.layout.sp_init"

        /**
         * Layout upgrade dialog
         */
        private const val FEATURE_LAYOUT_UPGRADE_DIALOG =
            "com.android.launcher.layout.upgrade_dialog"

        /**
         * Light animation of entering recents
         */
        private const val FEATURE_LIGHT_ENTER_RECENTS_ANIMATION =
            "com.android.launcher.light_enter_recents_animation"

        /**
         * Light folder animation
         */
        private const val FEATURE_LIGHT_FOLDER_ANIMATION =
            "com.android.launcher.light_folder_animation"

        /**
         * Light launch app animation
         */
        private const val FEATURE_LIGHT_LAUNCH_APP_ANIMATION =
            "com.android.launcher.light_launch_app_animation"

        /**
         * Light animation
         */
        private const val FEATURE_LIGHT_OS_ANIMATION = "com.android.launcher.light_animator"

        /**
         * Light weight OS
         */
        private const val FEATURE_LIGHT_WEIGHT_OS = "com.android.launcher.light_weight_os"

        /**
         * Disable live wallpaper entry
         */
        private const val FEATURE_LIVE_WALLPAPER_ENTRY_DISABLED =
            "com.android.launcher.LIVE_WALLPAPER_ENTRY_DISABLED"

        /**
         * Load extra workspace from cota without reboot
         */
        private const val FEATURE_LOAD_EXTRA_WORKSPACE_NOT_REBOOT =
            "com.android.launcher.load_extra_workspace_cota_not_reboot"

        /**
         * Only load the position items
         */
        private const val FEATURE_LOAD_POSITION_ITEMS_ONLY =
            "com.android.launcher.LOAD_POSITION_ITEMS_ONLY"

        /**
         * Limit of locked apps
         */
        private const val FEATURE_LOCK_APP_LIMIT_NUM = "com.android.launcher.lock_app_limit"

        /**
         * Low gaussian blur
         */
        private const val FEATURE_LOW_GAUSSIAN_BLUR =
            "com.android.launcher.LOW_GAUSSIAN_BLUR"

        /**
         * Low memory glass
         */
        private const val FEATURE_LOW_MEM_GLASS_ON =
            "com.realme.systemui.low_mem_glass_mode_on"

        /**
         * Mdp low device animation
         */
        private const val FEATURE_MDP_LOW_ANIMATION = "com.android.launcher.mdp_low"

        /**
         * Support minimum memory
         */
        private const val FEATURE_MINIMUM_MEMORY_SUPPORT =
            "com.android.launcher.minimum_memory_support"

        /**
         * Need duplicated shortcuts
         */
        private const val FEATURE_NEED_DUPLICATED_SHORTCUT =
            "com.android.launcher.need_duplicated_shortcut"

        /**
         * Whether it is equipped with an observer to notify cota data
         */
        private const val FEATURE_NOTIFY_COTA_SCAN_WITH_OBSERVER =
            "com.android.launcher.notify_cota_scan_with_observer"
    }
}
