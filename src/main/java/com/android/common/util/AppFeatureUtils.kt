/*
 * Exposes device, carrier and region feature flags, strings, numbers and package lists to the
 * launcher, reading them through the inherited AppFeatureProviderUtils helpers with the
 * application's ContentResolver. Many values are lazy and read once on first access. A second
 * group are Delegates.observable vars seeded when the object initializes and reassigned by
 * contentObserver whenever the provider signals a change; their callbacks post follow-up tasks to
 * executors or call registered OnFeatureChangedListener instances. init() must run before change
 * tracking works: it sets up caching for the keys in cacheFeatureList, computes the
 * blockable-animation flag and registers the observers that destroy() removes again. The remaining
 * functions combine these flags with navigation bar, layout and animation-level state into yes/no
 * answers for recents, taskbar and search code.
 */
package com.android.common.util

import com.oplus.coreapp.appfeature.AppFeatureProviderUtils
import android.database.ContentObserver
import android.provider.Settings
import android.text.TextUtils
import com.android.common.LauncherApplication
import com.android.common.LauncherAssetManager
import com.android.common.config.FeatureOption
import com.android.launcher.DefaultWorkspaceHelper
import com.android.launcher.bottomsearch.BottomSearchCompat
import com.android.launcher.custom.CustomizeRestrictionManager
import com.android.launcher.mode.LauncherMode
import com.android.launcher.mode.LauncherModeManager
import com.android.launcher.operators.PlacePackagesInEmptyGridHelper
import com.android.launcher.settings.LauncherSettingsUtils
import com.android.launcher3.OplusAppFilter
import com.android.launcher3.OplusLauncherModel
import com.android.common.util.FeatureUtilityService.AndroidVersion.VERSION_14_0
import com.android.common.util.FeatureUtilityService.AndroidVersion.VERSION_15_0
import com.oplus.os.OplusBuild
import com.oplus.os.OplusVersion.VERSION_3_0_0
import com.android.launcher3.allapps.appcategory.AppCategoryType
import com.android.launcher3.util.SettingsCache
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.basecommon.thread.OplusExecutors
import kotlin.properties.Delegates
import android.content.ContentResolver
import android.content.Context
import com.android.launcher3.taskbar.TaskbarUtils
import com.android.launcher3.util.DisplayController
import com.oplus.basecommon.util.asyncRegisterContentObserverPurely
import com.oplus.basecommon.util.asyncUnregisterObserverPurely
import com.oplus.quickstep.common.settingsvalue.CommonSettingsValueProxy
import com.oplus.quickstep.layout.grid.OplusGridRecentsConfig
import com.oplus.quickstep.layout.stack.OplusStackRecentsConfig
import com.oplus.quickstep.panorama.PanoramaUtil
import kotlin.jvm.JvmStatic
import android.database.sqlite.SQLiteException
import com.android.launcher.UiConfig
import com.android.launcher3.allapps.categoryfolder.CategoryMoveHelper
import com.android.launcher3.allapps.dao.AppCategoryDatabase
import com.android.launcher3.uioverrides.states.blurdrawable.OplusBlurProperties
import com.oplus.content.OplusFeatureConfigManager
import com.oplus.quickstep.utils.OplusAnimManager
import kotlin.properties.ReadOnlyProperty
import android.os.SystemProperties
import android.os.Build
import com.android.common.config.LogHelper

/**
 * Feature helper for the launcher, built on AppFeatureProviderUtils so the lookup behavior of that
 * base class is inherited rather than reimplemented here. Every key it knows lives in this
 * object. Code that needs one of these flags refers to
 * the key string held below and never builds the text inline. That keeps each spelling in a single
 * place, so two call sites cannot drift apart by a typo.
 */
object AppFeatureUtils : AppFeatureProviderUtils() {

    
    /**
     * Humming bird enabled
     */
    private const val APP_FEATURE_HUMMING_ENABLE = "com.oplus.humming_bird_enable"

    /** Packages whose own setting entry is always shown; none are built in here. */
    private val APP_SHOW_SDUI_SETTING_ENTRANCE: Set<String> = emptySet()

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
     * Nothing holds this result, so every call goes back to isFeatureSupport, unlike the lazy
     * properties further down, which read their key once and keep that answer for the life of the
     * process.
     */
    @JvmStatic
    fun support131(): Boolean = AppFeatureProviderUtils.isFeatureSupport(contentResolver, FEATURE_13_1)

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



    /**
     * Log tag shared by the observable callbacks and the update functions; a few log calls further
     * down pass the same text as a literal instead of this constant.
     */
    private const val TAG = "AppFeatureUtils"

    /**
     * One key backs three reads: the private boolean isSupportDefaultAssistant, the int
     * defaultAssistantType and the string defaultAssistantPkgName. The helper used for each read
     * decides how the stored value is typed.
     */
    private const val KEY_DEFAULT_ASSISTANT_TYPE = "oplus.software.default_assistant"
    /**
     * Used both to seed isSearchEntryDisable when the object initializes and again inside
     * contentObserver, so the two reads cannot name different keys.
     */
    private const val SEARCH_ENTRY_DISABLE = "com.android.launcher.search_entry_disable"
    /**
     * Shared in the same way by the seed of isSearchEntryDefaultTurnOff and by its re-read in
     * contentObserver.
     */
    private const val SEARCH_ENTRY_DEFAULT_TURN_OFF = "com.android.launcher.search_entry_default_turn_off"
    /**
     * Seeds isAppNameTwoLinesForDrawer and is read again by contentObserver on each provider
     * change.
     */
    private const val APP_NAME_TWO_LINES_FOR_DRAWER = "com.android.launcher.APP_NAME_TWO_LINES_FOR_DRAWER"

    /**
     * Computed eagerly while the object initializes. A null from BrandComponentUtils becomes an
     * empty string, and cacheFeatureList appends this key to its list only when it is not empty.
     */
    @JvmField
    val FEATURE_LAYOUT_MYOPULS_INFOLDER: String =
        BrandComponentUtils.getString(BrandComponentUtils.APPFEATUREUTILS_FEATURE_LAYOUT_MYOPULS_INFOLDER) ?: ""

    @JvmStatic
    fun getContentResolver(): ContentResolver = contentResolver

    /**
     * Fetched from the application context on every access instead of being stored. Each
     * observable var below reads its first value through this getter while the object initializes,
     * so the application context must already exist when AppFeatureUtils is first touched.
     */
    @get:JvmName("getContentResolverValue")
    internal val contentResolver: ContentResolver
        get() = LauncherApplication.getAppContext().contentResolver

    /**
     * lazyBooleanFeature returns a Lazy, and `by` turns it into a property that queries the
     * provider on first access and then keeps that answer; later provider changes do not reach it.
     */
    val isSupportShortcutUri by lazyBooleanFeature("com.android.launcher.SUPPORT_SHORTCUT_URI")
    /**
     * Read through FeatureUtils.getBooleanValue rather than the provider helpers; absent values
     * give false, and the result is held by lazy after the first read.
     */
    val isSuppoutGridRecents by lazy {
        FeatureUtils.getBooleanValue(
            "oplus.software.support.gridrecents",
            false
        )
    }
    @JvmStatic
    fun isSupportUserDefinedFolderRecommend(): Boolean = isSupportUserDefinedFolderRecommend

    /**
     * Kotlin's default lazy is synchronized, so even if several threads touch this first at once
     * the FeatureUtils lookup runs a single time.
     */
    @get:JvmName("isSupportUserDefinedFolderRecommendProp")
    val isSupportUserDefinedFolderRecommend by lazy {
        FeatureUtils.getBooleanValue(
            "oplus.software.app.recommend.icon",
            false
        )
    }
    /**
     * Same FeatureUtils pattern with a false default; the key is read once and cached.
     */
    val isSupportStartingSurface by lazy {
        FeatureUtils.getBooleanValue(
            "oplus.software.support.add.predict_second_brother",
            false
        )
    }
    /**
     * Java-facing form of the lazy property below.
     */
    @JvmStatic
    fun isSmartSideBarConfidential(): Boolean = isSmartSideBarConfidential

    /**
     * feature() reads the provider directly; wrapping it in lazy is what makes this a one-time
     * read.
     */
    @get:JvmName("isSmartSideBarConfidentialProp")
    val isSmartSideBarConfidential: Boolean by lazy { feature("oplus.software.smart_sidebar_confidential") }
    /**
     * True on SDK VERSION_15_3 or later when OPLUS_QUICKSTEP is supported, or on any SDK when
     * OPLUS_OSPACE is supported. For example, an older SDK with only OPLUS_OSPACE gives true, and
     * a newer SDK with neither option gives false.
     */
    val isSupportSimplifyGroupCard by lazy {
        ((Build.VERSION.SDK_INT >= FeatureUtilityService.AndroidVersion.VERSION_15_3
                && FeatureOption.OPLUS_QUICKSTEP.isSupport())
                || FeatureOption.OPLUS_OSPACE.isSupport())
    }

    /**
     * Private one-time read; nothing else in this object refers to it.
     */
    private val isSupportYandexGuide by lazyBooleanFeature("com.oplus.assistant.yandex_guide")

    /**
     * Boolean view of the same key whose int and string values follow; each view is read and
     * cached on its own.
     */
    private val isSupportDefaultAssistant by lazyBooleanFeature(KEY_DEFAULT_ASSISTANT_TYPE)
    /**
     * Java-facing access to the int read of the shared assistant key.
     */
    @JvmStatic
    fun getDefaultAssistantType() = defaultAssistantType

    /**
     * Passes 0 as the default, overriding lazyIntFeature's -1, so a device without the key reports
     * type 0.
     */
    @get:JvmName("getDefaultAssistantTypeLazy")
    val defaultAssistantType by lazyIntFeature(KEY_DEFAULT_ASSISTANT_TYPE, 0)
    /**
     * Java-facing access to the string read of the shared assistant key.
     */
    @JvmStatic
    fun getDefaultAssistantPkgName() = defaultAssistantPkgName

    /**
     * Empty string when the key is absent; callers need to treat an empty name as no package.
     */
    @get:JvmName("getDefaultAssistantPkgNameLazy")
    val defaultAssistantPkgName by lazyStringFeature(KEY_DEFAULT_ASSISTANT_TYPE, "")


    /**
     * Same key as APP_NAME_SHOW_IN_TWO_LINES in cacheFeatureList, so it is among the keys handed
     * to the cache there.
     */
    private const val APP_NAME_SHOW_IN_TWO_LINES = "com.android.launcher.APP_NAME_SHOW_IN_TWO_LINES"
    /**
     * The starting value is read once at object initialization and does not fire the callback.
     * After that the callback runs on every assignment from contentObserver, after the new value
     * is stored, receiving both the old and the new value.
     */
    var isAppNameShowInTwoLines: Boolean by Delegates.observable(
        isFeatureSupport(contentResolver, APP_NAME_SHOW_IN_TWO_LINES)
    ) { _, oldValue, newValue ->
        LogUtils.d(TAG, "isAppNameShowInTwoLines changed, $oldValue, $newValue")
        // For a Boolean, newValue && newValue != oldValue holds only on a false-to-true change;
        // true to false and true to true both skip the post. The task goes to MAIN_EXECUTOR
        // because contentObserver runs on the model executor's handler thread.
        if (newValue && newValue != oldValue) {
            Executors.MAIN_EXECUTOR.execute(::isAppNameShowInTwoLinesChangedRunnable)
        }
    }
        /**
         * Only this object can assign it, which keeps contentObserver the single writer.
         */
        private set

    /**
     * Stored as a float; -1.0f is the default used when the key is missing and marks "not set" in
     * the callback below.
     */
    private const val SMALL_FONT_TO_SHOW_OPERATOR_APP = "com.android.launcher.SMALL_FONT_TO_SHOW_OPERATOR_APP"
    /**
     * Applies the small font for operator apps the first time the feature gets a value,
     * unless in simple mode or the user has changed the font size.
     */
    var isSmallFontToShowOperatorApp: Float by Delegates.observable(
        getFloat(contentResolver, SMALL_FONT_TO_SHOW_OPERATOR_APP, -1.0f)
    ) { _, oldValue, newValue ->
        if (LauncherModeManager.getInstance().isInSimpleMode) {
            // Simple mode returns before any of the checks below, so in that mode the carrier flag
            // is neither reset nor used.
            LogUtils.d(TAG, "isSmallFontToShowOperatorApp, in simple mode, return")
            return@observable
        }

        // Without an application context none of the preferences can be read, so the change is
        // dropped.
        val context = LauncherApplication.getAppContext() ?: return@observable

        // The stored launcher font level defaults to "2" when the preference is missing.
        val fontSizeLevel = LauncherSharedPrefs.getString(
            context, "launcher_bubbletext_font_size", "2"
        )
        // When no system font scale has been saved, the current configuration's fontScale stands
        // in for it.
        val systemFontScale = LauncherSharedPrefs.getFloat(
            context,
            "last_launcher_system_font_scale",
            context.resources.configuration.fontScale
        )

        // Passes only at level "2" with any scale, or level "0" with a scale of exactly 1.0. Level
        // "0" with scale 1.15 fails, and so does level "1" with any scale; both reset the carrier
        // flag to 0 and stop.
        if (("0" == fontSizeLevel && systemFontScale != 1.0f) || ("0" != fontSizeLevel && "2" != fontSizeLevel)) {
            LogUtils.d(TAG, "isSmallFontToShowOperatorApp, fontSizeLevel=$fontSizeLevel, " +
                        "systemFontScale=$systemFontScale return")
            // Writing 0 here is what the check below reads, so after one failed font check later
            // values no longer trigger the change through this path.
            LauncherSharedPrefs.setChangeSmallFontForCarrier(context, 0)
            return@observable
        }

        // A flag of 0 stops the callback before the value comparison, whatever value arrives.
        if (LauncherSharedPrefs.getChangeSmallFontForCarrierFlag(context) == 0) {
            LogUtils.d(TAG, "isSmallFontToShowOperatorApp, user already changed the font scale and reset to normal, return")
            return@observable
        }

        // Fires only on the first move away from -1.0f. Old -1.0 and new 0.85 posts the task; old
        // 0.85 and new 0.9 does not; a change back to -1.0 does not either.
        if (newValue != oldValue && oldValue == -1.0f && newValue != -1.0f) {
            Executors.MAIN_EXECUTOR.execute(::isSmallFontToShowOperatorAppRunnable)
        }
    }
        /**
         * Only contentObserver reassigns it after the initial read.
         */
        private set

    /**
     * Logs every assignment, then applies language and preference checks before the false-to-true
     * test at the end.
     */
    var isAppNameTwoLinesForDrawer: Boolean by Delegates.observable(
        isFeatureSupport(contentResolver, APP_NAME_TWO_LINES_FOR_DRAWER)
    ) { _, oldValue, newValue ->
        LogUtils.d(TAG, "isAppNameTwoLinesForDrawer changed, $oldValue, $newValue")

        // A missing application context drops the change before any preference is touched.
        val context = LauncherApplication.getAppContext() ?: return@observable

        // Only the first locale in the configuration's list is considered.
        val language = context.resources.configuration.locales.get(0).language
        // The language must be exactly "es" or "en": "fr" resets the preference flag to 0 and
        // returns, even when the new value is false.
        if (language != "es" && language != "en") {
            LogUtils.d(TAG, "isAppNameTwoLinesForDrawer, language not supported: $language, return")
            LauncherSharedPrefs.setAppNameTwoLinesForDrawer(context, 0)
            return@observable
        }

        // A stored 0, whether written just above on an earlier change or elsewhere, blocks the
        // task from being posted for every later value.
        if (LauncherSharedPrefs.getAppNameTwoLinesForDrawerFlag(context) == 0) {
            LogUtils.d(TAG, "isAppNameTwoLinesForDrawer, user already changed and reset to normal, return")
            return@observable
        }

        // Posted only on a false-to-true change and only after both checks above have passed.
        if (newValue && newValue != oldValue) {
            Executors.MAIN_EXECUTOR.execute(::isAppNameTwoLinesForDrawerRunnable)
        }
    }
        /**
         * Written only by contentObserver.
         */
        private set

    /**
     * Also listed in cacheFeatureList, so its value is among the cached keys.
     */
    private const val REPLACE_ICON_FEATURE_INFO = "com.android.launcher.replace_placeHolder_dbInfo"
    /**
     * Private: no reader outside this object, only the side effect in the callback matters.
     */
    private var replaceIconFeatureInfo: Boolean by Delegates.observable(
        isFeatureSupport(contentResolver, REPLACE_ICON_FEATURE_INFO)
    ) { _, oldValue, newValue ->
        LogUtils.d(TAG, "replaceIconFeatureInfo changed, $oldValue, $newValue")
        // The task goes to THREAD_POOL_EXECUTOR, a background pool, instead of MAIN_EXECUTOR like
        // the other posted tasks here.
        if (newValue && newValue != oldValue) {
            Executors.THREAD_POOL_EXECUTOR.execute(::replaceIconFeatureInfoRunnable)
        }
    }

    /**
     * Value comes from the SystemPropertyFeature delegate for the FeatureOption key rather than
     * from the provider helpers in this object.
     */
    val isAppLaunchSAnimation by SystemPropertyFeature(FeatureOption.FT_APP_LAUNCH_S_ANIMATION)

    @get:JvmName("isShowMiddleLevelGaussianLazy")
    private val isShowMiddleLevelGaussian by lazyBooleanFeature("com.android.launcher.OPERATOR_SHOW_GAUSSIAN")

    /**
     * Java-facing form of the private lazy read above.
     */
    @JvmStatic
    fun isShowMiddleLevelGaussian(): Boolean = isShowMiddleLevelGaussian
    @JvmStatic
    fun isSupportGameBounce(): Boolean = isSupportGameBounce

    /**
     * Renamed getter; the function above has the plain name.
     */
    @get:JvmName("isSupportGameBounceProp")
    val isSupportGameBounce: Boolean by lazy { feature("oplus.software.game_bounce") }
    @JvmStatic
    fun isSupportMinimumMemory(): Boolean = isSupportMinimumMemory

    /**
     * One-time provider read behind a renamed getter.
     */
    @get:JvmName("isSupportMinimumMemoryProp")
    val isSupportMinimumMemory: Boolean by lazy { feature("oplus.software.minimum_memory") }

    /**
     * FeatureUtils read with a false default, cached after the first access.
     */
    val isSupportTouchPreload by lazy {
        FeatureUtils.getBooleanValue(
            "oplus.software.support.touch.preload",
            false
        )
    }
    @JvmStatic
    fun isSupportAiEngine(): Boolean = isSupportAiEngine

    @get:JvmName("isSupportAiEngineProp")
    val isSupportAiEngine: Boolean by lazy { feature("oplus.software.ai_engine") }

    /**
     * Computed once by AppFeatureUtilsIsBinderPoolExpand on first access and kept.
     */
    val isBinderPoolExpand by lazy {
        AppFeatureUtilsIsBinderPoolExpand()
    }

    @get:JvmName("isLightOSAnimationLazy")
    val isLightOSAnimation by lazy {
        AppFeatureUtilsIsLightOSAnimation()
    }

    @JvmStatic
    fun isLightOSAnimation(): Boolean = isLightOSAnimation
    /**
     * Negated read: true when the provider does not declare the key, false when it does.
     */
    val isNotHighOSAnimation: Boolean by lazy { !feature("oplus.os.highanimation") }

    /**
     * Computed once by AppFeatureUtilsIsDisableWallPaperZoomOut on first access.
     */
    val isDisableWallPaperZoomOut by lazy {
        AppFeatureUtilsIsDisableWallPaperZoomOut()
    }

    /**
     * Value comes from the SystemPropertyFeature delegate.
     */
    val lightItemsRippling by SystemPropertyFeature(FeatureOption.FT_LIGHT_ITEMS_RIPPLING)

    /**
     * One-time provider read with an explicit Boolean type.
     */
    val allowLauncherBlur: Boolean by lazyBooleanFeature("com.android.launcher.support_blur")

    @get:JvmName("isFeatureAppTransitionByLightLazy")
    private val isFeatureAppTransitionByLight by lazy {
        AppFeatureUtilsIsFeatureAppTransitionByLight()
    }

    @JvmStatic
    fun isFeatureAppTransitionByLight(): Boolean = isFeatureAppTransitionByLight
    /**
     * One-time provider read.
     */
    val isSpringAnimationAsyncSupport: Boolean by lazy { feature("oplus.software.spring_animation_async") }

    /**
     * Private lazy value; the function below is the only way out.
     */
    @get:JvmName("isLightFolderAnimationLazy")
    private val isLightFolderAnimation by lazy {
        AppFeatureUtilsIsLightFolderAnimation()
    }

    @JvmStatic
    fun isLightFolderAnimation(): Boolean = isLightFolderAnimation

    /**
     * Same private lazy and public function pairing as above.
     */
    @get:JvmName("isLightEnterRecentsAnimationLazy")
    private val isLightEnterRecentsAnimation by lazy {
        AppFeatureUtilsIsLightEnterRecentsAnimation()
    }

    @JvmStatic
    fun isLightEnterRecentsAnimation(): Boolean = isLightEnterRecentsAnimation

    /**
     * Java-facing form of the SystemPropertyFeature-backed property below.
     */
    @JvmStatic
    fun isAdaptiveLowDisableIconAnim(): Boolean = isAdaptiveLowDisableIconAnim

    @get:JvmName("isAdaptiveLowDisableIconAnimProp")
    val isAdaptiveLowDisableIconAnim by SystemPropertyFeature(FeatureOption.FT_ADAPTIVE_LOW_DISABLE_ICON_ANIM)

    /**
     * Computed once by AppFeatureUtilsIsLowPerformanceCPU and reachable only through the function
     * below.
     */
    @get:JvmName("isLowPerformanceCPULazy")
    private val isLowPerformanceCPU by lazy {
        AppFeatureUtilsIsLowPerformanceCPU()
    }

    @JvmStatic
    fun isLowPerformanceCPU(): Boolean = isLowPerformanceCPU

    @JvmStatic
    fun isSwipeResponseAtDown(): Boolean = isSwipeResponseAtDown

    /**
     * Unlike most FeatureUtils reads here, the default is true, so a missing key means the swipe
     * responds at touch down.
     */
    @get:JvmName("isSwipeResponseAtDownProp")
    val isSwipeResponseAtDown by lazy {
        FeatureUtils.getBooleanValue(
            "oplus.software.local.home_config",
            true
        )
    }

    /**
     * Private observable; contentObserver reassigns it and the function below reads its current
     * value on each call.
     */
    @get:JvmName("isSearchEntryDefaultTurnOffLazy")
    private var isSearchEntryDefaultTurnOff: Boolean by Delegates.observable(
        isFeatureSupport(contentResolver, SEARCH_ENTRY_DEFAULT_TURN_OFF)
    ) { _, oldValue, newValue ->
        if (newValue && newValue != oldValue) {
            // On a false-to-true change FeatureOption's search-entry state is initialized on the
            // observer thread first, and only then is the task posted to MAIN_EXECUTOR.
            val context = LauncherApplication.getAppContext()
            FeatureOption.initSupportSearchEntryFeature(context)
            Executors.MAIN_EXECUTOR.execute(::isSearchEntryDefaultTurnOffRunnable)
            LogUtils.d(TAG, "isSearchEntryDefaultTurnOff changed, $oldValue, $newValue")
        }
    }

    /**
     * Returns the current observable value, not a cached first read.
     */
    @JvmStatic
    fun isSearchEntryDefaultTurnOff(): Boolean = isSearchEntryDefaultTurnOff

    @JvmStatic
    fun isSearchEntryDefaultTurnOffByLowMemory(): Boolean = isSearchEntryDefaultTurnOffByLowMemory

    /**
     * Ored in order with short-circuit: guessDeviceIsLowMemory runs only when neither the
     * OperatorAU nor the OperatorOCN market matches operatorName. The result is held by lazy.
     */
    @get:JvmName("isSearchEntryDefaultTurnOffByLowMemoryProp")
    val isSearchEntryDefaultTurnOffByLowMemory: Boolean by lazy { marketEnable(DeviceConfig.OperatorAU) || marketEnable(DeviceConfig.OperatorOCN) || OplusMemoryMonitor.guessDeviceIsLowMemory() }

    /**
     * Unlike the other search flags, this callback reacts to a change in either direction.
     */
    @get:JvmName("isPullDownDialogSearchTurnOffLazy")
    private var isPullDownDialogSearchTurnOff: Boolean by Delegates.observable(
        isFeatureSupport(contentResolver, "com.android.launcher.pull_down_dialog_search_turn_off")
    ) { _, oldValue, newValue ->
        if (newValue != oldValue) {
            // Posted for both false-to-true and true-to-false changes; repeated equal values post
            // nothing.
            Executors.MAIN_EXECUTOR.execute(::isPullDownDialogSearchTurnOffRunnable)
            LogUtils.d(TAG, "isPullDownDialogSearchTurnOff changed, $oldValue, $newValue")
        }
    }

    @JvmStatic
    fun isPullDownDialogSearchTurnOff(): Boolean = isPullDownDialogSearchTurnOff
    @JvmStatic
    fun isSupportCardSizeConvert(): Boolean = isSupportCardSizeConvert

    /**
     * One-time provider read behind a renamed getter.
     */
    @get:JvmName("isSupportCardSizeConvertProp")
    val isSupportCardSizeConvert: Boolean by lazy { feature("oplus.software.card_size_convert") }

    @JvmStatic
    fun getBranchNavigatorUrl(): List<String> = branchNavigatorUrl

    /**
     * The provider's string list for the key, read once; later provider changes are not seen here.
     */
    @get:JvmName("getBranchNavigatorUrlLazy")
    val branchNavigatorUrl: List<String> by lazy {
        AppFeatureProviderUtils.getStringList(contentResolver, "com.android.launcher.browser_url")
    }

    /**
     * Read once as a list through the provider helper.
     */
    val disableMemoryList: List<String> by lazy {
        AppFeatureProviderUtils.getStringList(contentResolver, "com.android.launcher.disable_memory_list")
    }

    /**
     * Private, computed once by AppFeatureUtilsIsCommonGDPRRegion; nothing else in this object
     * reads it.
     */
    private val isCommonGDPRRegion by lazy {
        AppFeatureUtilsIsCommonGDPRRegion()
    }

    /**
     * Read once as a list through the provider helper.
     */
    val disableHiAssistantList: List<String> by lazy {
        AppFeatureProviderUtils.getStringList(contentResolver, "com.android.launcher.disable_assistant_list")
    }
    /**
     * Negated: true when the provider does not declare the recents blur key.
     */
    val isRecentsDisableBlur: Boolean by lazy { !feature("os.graphic.recents.blur") }

    /**
     * Value comes from the SystemPropertyFeature delegate.
     */
    val isAllAppsDisableBlur by SystemPropertyFeature(FeatureOption.ALL_APPS_DISABLE_BLUR)
    val isSpringLoadedDisableBlur: Boolean by lazy { feature("oplus.software.spring_loaded_disable_blur") }

    /**
     * The Lazy is kept in a private field built from SupportSpringAnimationAppStartCheck, and the
     * public property below delegates to it, so the check runs once.
     */
    private val isSupportSpringAnimationAppStartDelegate: Lazy<Boolean> = lazy(SupportSpringAnimationAppStartCheck)
    @JvmStatic
    fun isSupportSpringAnimationAppStart(): Boolean = isSupportSpringAnimationAppStart

    @get:JvmName("isSupportSpringAnimationAppStartProp")
    val isSupportSpringAnimationAppStart by isSupportSpringAnimationAppStartDelegate

    @JvmStatic
    val isSupportSkipHDR: Boolean by lazyBooleanFeature("com.android.launcher.support_skip_hdr")
    @JvmStatic
    fun isSupportPredictBackBlockableAnimation(): Boolean = isSupportPredictBackBlockableAnimation

    /**
     * One-time provider read behind a renamed getter.
     */
    @get:JvmName("isSupportPredictBackBlockableAnimationProp")
    val isSupportPredictBackBlockableAnimation: Boolean by lazy { feature("oplus.software.predict_back_blockable_animation") }
    @JvmStatic
    fun isSupportBlockableAnimationInNaviMode(): Boolean = isSupportBlockableAnimationInNaviMode

    /**
     * One-time provider read behind a renamed getter.
     */
    @get:JvmName("isSupportBlockableAnimationInNaviModeProp")
    val isSupportBlockableAnimationInNaviMode: Boolean by lazy { feature("oplus.software.blockable_animation_navi_mode") }
    @JvmStatic
    fun isSupportInterceptKeyEvent(): Boolean = isSupportInterceptKeyEvent

    /**
     * One-time provider read behind a renamed getter.
     */
    @get:JvmName("isSupportInterceptKeyEventProp")
    val isSupportInterceptKeyEvent: Boolean by lazy { feature("oplus.software.intercept_key_event") }
    val isStartAppDisableBlur: Boolean by lazy { feature("oplus.software.start_app_disable_blur") }

    /**
     * Lazy held in a private field built from IsToggleBarDisableBlurInitializer; the property
     * below delegates to it.
     */
    private val isToggleBarDisableBlurDelegate: Lazy<Boolean> = lazy(IsToggleBarDisableBlurInitializer)
    val isToggleBarDisableBlur by isToggleBarDisableBlurDelegate
    val isPagePreviewDisableBlur: Boolean by lazy { feature("oplus.software.page_preview_disable_blur") }
    val isOverlayDisableScaleAnimation: Boolean by lazy { feature("oplus.software.overlay_disable_scale_animation") }
    val isMdpLow: Boolean by lazy { feature("oplus.software.mdp_low") }

    /**
     * Private lazy exposed through the function below.
     */
    @get:JvmName("isHomeGestureLightAnimationLazy")
    private val isHomeGestureLightAnimation by lazy {
        AppFeatureUtilsIsHomeGestureLightAnimation()
    }

    @JvmStatic
    fun isHomeGestureLightAnimation(): Boolean = isHomeGestureLightAnimation

    /**
     * Private lazy exposed through the function below.
     */
    @get:JvmName("isFolderContentRecommendDisableLazy")
    private val isFolderContentRecommendDisable by lazy {
        AppFeatureUtilsIsFolderContentRecommendDisable()
    }

    @JvmStatic
    fun isFolderContentRecommendDisable(): Boolean = isFolderContentRecommendDisable

    /**
     * One-time provider read.
     */
    val isFolderAllRecommendEnableTablet by lazyBooleanFeature("com.android.launcher.FEATURE_IS_FOLDER_ALL_RECOMMEND_ENABLE_TABLET")


    /**
     * Same flow as isSearchEntryDefaultTurnOff: seeded once, reassigned by contentObserver, acting
     * only on a false-to-true change.
     */
    @get:JvmName("isSearchEntryDisableLazy")
    private var isSearchEntryDisable: Boolean by Delegates.observable(
        isFeatureSupport(contentResolver, SEARCH_ENTRY_DISABLE)
    ) { _, oldValue, newValue ->
        if (newValue && newValue != oldValue) {
            // FeatureOption is initialized before the task is posted, so the initialization
            // finishes first on the observer thread.
            val context = LauncherApplication.getAppContext()
            FeatureOption.initSupportSearchEntryFeature(context)
            Executors.MAIN_EXECUTOR.execute(::isSearchEntryDisableRunnable)
            LogUtils.d(TAG, "isSearchEntryDisable changed, $oldValue, $newValue")
        }
    }

    /**
     * Reads the current observable value on each call.
     */
    @JvmStatic
    fun isSearchEntryDisable(): Boolean = isSearchEntryDisable

    @JvmStatic
    fun isBreenoEntryEnable(): Boolean = isBreenoEntryEnable

    /**
     * One-time provider read.
     */
    @get:JvmName("isBreenoEntryEnableProp")
    val isBreenoEntryEnable by lazyBooleanFeature("com.android.launcher.INDICATOR_BREENO_ENTRY_ENABLE")

    @JvmStatic
    fun isBreenoEntryDisable(): Boolean = isBreenoEntryDisable

    /**
     * One-time provider read of a separate key; the enable and disable flags are not tied to each
     * other here.
     */
    @get:JvmName("isBreenoEntryDisableProp")
    val isBreenoEntryDisable by lazyBooleanFeature("com.android.launcher.INDICATOR_BREENO_ENTRY_DISABLE")

    @JvmStatic
    fun isSupportAppSuggestCardNoPadding(): Boolean = isSupportAppSuggestCardNoPadding

    /**
     * One-time provider read.
     */
    @get:JvmName("isSupportAppSuggestCardNoPaddingProp")
    val isSupportAppSuggestCardNoPadding by lazyBooleanFeature("com.android.launcher.app_suggest_card_nopadding")

    @JvmStatic
    fun isPullUpDisable(): Boolean = isPullUpDisable

    @JvmStatic
    @get:JvmName("isPullUpDisableProp")
    val isPullUpDisable: Boolean by lazyBooleanFeature("com.android.launcher.disable_pull_up")
    @JvmStatic
    fun isHummingEnabled(): Boolean = isHummingEnabled

    /**
     * One-time provider read behind a renamed getter.
     */
    @get:JvmName("isHummingEnabledProp")
    val isHummingEnabled by lazyBooleanFeature("com.oplus.humming_bird_enable")
    /**
     * True when operatorName matches either the OperatorZA market or the FirmwareTool.OPERATOR_TGY
     * market, compared without case.
     */
    val isStartupAnimationSpeedDefaultEnhanced: Boolean by lazy { marketEnable(DeviceConfig.OperatorZA) || marketEnable(FirmwareTool.OPERATOR_TGY) }

    @JvmStatic
    fun isSupportCareMode(): Boolean = isSupportCareMode

    /**
     * Static getter under a renamed name, so the function above keeps isSupportCareMode().
     */
    @JvmStatic
    @get:JvmName("isSupportCareModeProp")
    val isSupportCareMode: Boolean by lazyBooleanFeature("com.android.launcher.support_care_mode")

    /**
     * Read once as a list through the provider helper.
     */
    val carrierWidget: List<String> by lazy {
        AppFeatureProviderUtils.getStringList(contentResolver, "com.android.launcher.carrier_widget")
    }

    /**
     * Read once as a list through the provider helper.
     */
    val carrierIcon: List<String> by lazy {
        AppFeatureProviderUtils.getStringList(contentResolver, "com.android.launcher.carrier_icon")
    }
    /**
     * One-time provider read.
     */
    val isQcomVersion: Boolean? by lazy { feature("oplus.hardware.qcom_platform") }

    /**
     * Empty string when absent; marketEnable compares every market against this value.
     */
    val operatorName by lazyStringFeature("com.android.launcher.OPERATOR_NAME")

    /** Whether the app feature provider declares this feature. */
    @JvmStatic
    fun isFeatureEnabled(featureName: String): Boolean = feature(featureName)

    /** The branch drawer's recommended games: their titles and links, at matching indexes. */
    @get:JvmName("recommendGamesTitlesLazy")
    val recommendGamesTitles: List<String> by lazy {
        // Read once; nothing here checks that this list and the URL list have the same length.
        AppFeatureProviderUtils.getStringList(contentResolver, "com.android.launcher.recommend_games_titles")
    }

    @get:JvmName("recommendGamesUrlLazy")
    val recommendGamesUrl: List<String> by lazy {
        // Read once; paired by index with recommendGamesTitles.
        AppFeatureProviderUtils.getStringList(contentResolver, "com.android.launcher.recommend_games_url")
    }

    @JvmStatic
    fun getRecommendGamesTitles(): List<String> = recommendGamesTitles

    @JvmStatic
    fun getRecommendGamesUrl(): List<String> = recommendGamesUrl

    /** Whether the device's operator name feature names this carrier market. */
    private fun marketEnable(operator: DeviceConfig.Operator): Boolean =
        operatorName.equals(operator.marketName, ignoreCase = true)

    /**
     * Java-facing access to the one-time region string read.
     */
    @JvmStatic
    fun getRegionName() = regionName

    @get:JvmName("getRegionNameLazy")
    val regionName by lazyStringFeature("com.android.launcher.REGION_NAME")


    /**
     * One-time string read, empty when absent.
     */
    val operatorUnified by lazyStringFeature("com.android.launcher.OPERATOR_UNIFIED")

    /**
     * One-time provider read.
     */
    val isDeviceHigh by lazyBooleanFeature("com.android.launcher.DEVICE_LEVEL_HIGH")

    @JvmStatic
    fun getLockAppLimitForFeature() = lockAppLimitForFeature

    /**
     * Kept as a string, so any caller that needs a number has to parse it.
     */
    @get:JvmName("getLockAppLimitForFeatureLazy")
    val lockAppLimitForFeature by lazyStringFeature("com.android.launcher.lock_app_limit")

    @JvmStatic
    fun getOplusRecentLockLimitNum() = oplusRecentLockLimitNum

    /**
     * Also a string read, empty when absent.
     */
    @get:JvmName("getOplusRecentLockLimitNumLazy")
    val oplusRecentLockLimitNum by lazyStringFeature("com.android.launcher.recent_lock_limit_num")

    val supportStackRecents by lazyBooleanFeature("com.android.launcher.support_stack_recents")

    /**
     * SystemPropertyFeature delegate with an empty list as its default.
     */
    val needToastApp by SystemPropertyFeature(FeatureOption.FT_NEED_TOAST_FOR_RECENTS, emptyList())

    /**
     * SystemPropertyFeature delegate with an empty list as its default.
     */
    val forbidRemovalIcon by SystemPropertyFeature(FeatureOption.FT_FORBIDDEN_APPS_REMOVED_ICON, emptyList())

    /**
     * Reassigned by contentObserver on each provider change; the callback only logs, so readers
     * simply see the latest list.
     */
    var needDuplicatedShortcut: List<String> by Delegates.observable(
        getStringList(contentResolver, "com.android.launcher.need_duplicated_shortcut")
    ) { _, oldValue, newValue ->
        LogUtils.d(TAG, "needDuplicatedShortcut: $oldValue, $newValue")
    }
        private set

    /**
     * Read once as a list through the provider helper.
     */
    val carrierSpecificPackage: List<String> by lazy {
        AppFeatureProviderUtils.getStringList(contentResolver, "com.android.launcher.carrier_specified_package")
    }

    /**
     * Read once as a list through the provider helper.
     */
    val carrierSpecificComponent: List<String> by lazy {
        AppFeatureProviderUtils.getStringList(contentResolver, "com.android.launcher.carrier_specified_components")
    }

    /**
     * Delegated to the CachedAppStringListFeature object.
     */
    val placeAppsInSpecificGrid by CachedAppStringListFeature

    /**
     * One-time string read.
     */
    val layoutSpInit by lazyStringFeature("com.android.launcher.layout.sp_init")

    val isLayoutSpCustomize by lazyBooleanFeature("com.android.launcher.layout.sp_customize")

    /**
     * One-time string read.
     */
    val clickIconToastTag by lazyStringFeature("com.android.launcher.click_icon_toast_tag")

    /**
     * The OR of two keys; contentObserver recomputes the same OR, so a change to this expression
     * must be mirrored there. This var has no private setter, unlike most observable vars here.
     */
    var preferSecondScreen: Boolean by Delegates.observable(
        (isFeatureSupport(contentResolver, "com.android.launcher.TMOBILE_CUSTOM")
                || isFeatureSupport(contentResolver, "com.android.launcher.PREFER_SECOND_SCREEN"))
    ) { _, oldValue, newValue ->
        LogUtils.d(TAG, "preferSecondScreen changed, old $oldValue, new $newValue")
    }

    @JvmStatic
    fun isNotDetectLostApps(): Boolean = isNotDetectLostApps

    /**
     * Seeded once, then reassigned by contentObserver; the callback only logs.
     */
    @get:JvmName("isNotDetectLostAppsProp")
    var isNotDetectLostApps: Boolean by Delegates.observable(
        isFeatureSupport(contentResolver, "com.android.launcher.not_detect_lost_apps")
    ) { _, oldValue, newValue ->
        LogUtils.d(TAG, "isNotDetectLostApps changed, old $oldValue, new $newValue")
    }

    @JvmStatic
    fun isDefaultDrawerMode(): Boolean = isDefaultDrawerMode

    /**
     * One-time read; unlike the CUSTOMIZE mode vars it does not follow provider changes.
     */
    @get:JvmName("isDefaultDrawerModeProp")
    val isDefaultDrawerMode by lazyBooleanFeature("com.android.launcher.DEFAULT_DRAWER_MODE")

    /**
     * On a false-to-true change, switches the launcher to drawer mode unless it is already in it;
     * a value that turns off leaves the mode as it is.
     */
    var isCustomizeDrawerMode: Boolean by Delegates.observable(
        isFeatureSupport(contentResolver, "com.android.launcher.CUSTOMIZE_DRAWER_MODE")
    ) { _, oldValue, newValue ->
        if (newValue && newValue != oldValue && !LauncherModeManager.getInstance().isInDrawerMode) {
            LauncherModeManager.getInstance().setCurLauncherMode(LauncherMode.Drawer, false)
            LogUtils.d(TAG, "isCustomizeDrawerMode changed, $oldValue, $newValue")
        }
    }

    /**
     * Same flow as isCustomizeDrawerMode, switching to standard mode.
     */
    var isCustomizeStandardMode: Boolean by Delegates.observable(
        isFeatureSupport(contentResolver, "com.android.launcher.CUSTOMIZE_STANDARD_MODE")
    ) { _, oldValue, newValue ->
        if (newValue && newValue != oldValue && !LauncherModeManager.getInstance().isStandardMode) {
            LauncherModeManager.getInstance().setCurLauncherMode(LauncherMode.Standard, false)
            LogUtils.d(TAG, "isCustomizeDrawerMode changed, $oldValue, $newValue")
        }
    }

    /**
     * The callback only logs, and only for a false-to-true change.
     */
    var isCustomizeDrawerModeDisable: Boolean by Delegates.observable(
        isFeatureSupport(contentResolver, "com.android.launcher.CUSTOMIZE_DRAWER_MODE_DISABLE")
    ) { _, oldValue, newValue ->
        if (newValue && newValue != oldValue) {
            LogUtils.d(TAG, "isCustomizeDrawerModeDisable changed, $oldValue, $newValue")
        }
    }

    /**
     * The callback only logs, and only for a false-to-true change.
     */
    var isCustomizeStandardModeDisable: Boolean by Delegates.observable(
        isFeatureSupport(contentResolver, "com.android.launcher.CUSTOMIZE_STANDARD_MODE_DISABLE")
    ) { _, oldValue, newValue ->
        if (newValue && newValue != oldValue) {
            LogUtils.d(TAG, "isCustomizeStandardModeDisable changed, $oldValue, $newValue")
        }
    }

    /**
     * The callback logs every assignment, changed or not.
     */
    var isCustomizeRecentTaskDisabled: Boolean by Delegates.observable(
        isFeatureSupport(contentResolver, "com.android.launcher.RECENT_TASK_DISABLE")
    ) { _, oldValue, newValue ->
        LogUtils.d(TAG, "isCustomizeRecentTaskDisabled changed, $oldValue, $newValue")
    }

    @JvmStatic
    fun isOverlayDisabled(): Boolean = isOverlayDisabled

    /**
     * One-time provider read behind a renamed getter.
     */
    @get:JvmName("isOverlayDisabledProp")
    val isOverlayDisabled by lazyBooleanFeature("com.android.launcher.OVERLAY_DISABLED")

    /**
     * Follows provider changes through contentObserver; the callback only logs.
     */
    var isLoadPositionItemsOnly: Boolean by Delegates.observable(
        isFeatureSupport(contentResolver, "com.android.launcher.LOAD_POSITION_ITEMS_ONLY")
    ) { _, oldValue, newValue ->
        LogUtils.d(TAG, "isLoadPositionItemsOnly changed, $oldValue, $newValue")
    }

    /**
     * Follows provider changes through contentObserver; the callback only logs.
     */
    var disablePomAPP: Boolean by Delegates.observable(
        isFeatureSupport(contentResolver, "com.android.launcher.layout.disable_pom_app")
    ) { _, oldValue, newValue ->
        LogUtils.d(TAG, "disablePomAPP changed, $oldValue, $newValue")
    }

    /**
     * Computed once by AppFeatureUtilsIsDefaultAddToWorkspace;
     * isDefaultAddToWorkspaceOffCotaNonReboot reads it in its callback.
     */
    val isDefaultAddToWorkspace by lazy {
        AppFeatureUtilsIsDefaultAddToWorkspace()
    }
    /**
     * One-time provider read.
     */
    val isOnlyPlaceAPPInDrawer: Boolean by lazy { feature("oplus.software.home_only_place_app_in_drawer") }
    /**
     * True only when operatorName matches the OperatorSamoa market.
     */
    val isSimCardNormalization: Boolean by lazy { marketEnable(DeviceConfig.OperatorSamoa) }
    @JvmStatic
    fun isSpecialOtaAiAssistantEnabled(): Boolean = isSpecialOtaAiAssistantEnabled

    /**
     * True only when operatorName matches the FirmwareTool.OPERATOR_LRA market.
     */
    @get:JvmName("isSpecialOtaAiAssistantEnabledProp")
    val isSpecialOtaAiAssistantEnabled: Boolean by lazy { marketEnable(FirmwareTool.OPERATOR_LRA) }

    /**
     * One-time provider read.
     */
    val isCmccCustom by lazyBooleanFeature("com.android.launcher.CMCC_CUSTOM")

    @JvmStatic
    fun isDefaultCNVersion(): Boolean = isDefaultCNVersion

    /**
     * One-time provider read behind a renamed getter.
     */
    @get:JvmName("isDefaultCNVersionProp")
    val isDefaultCNVersion by lazyBooleanFeature("com.android.launcher.CN_VERSION")

    val isPickleDomesticVersion by lazyBooleanFeature("com.android.launcher.PICKLE_DOMESTIC")

    val isPaiLayoutDisabled by lazyBooleanFeature("com.android.launcher.DISABLE_PAI_LAYOUT")

    /**
     * Delegate built from a feature key and an exception key, with an empty list as the default.
     */
    val shortcutHiddenPackages by CachedCarrierFeatureWithExceptionFeature(FeatureOption.FT_SHORTCUT_HIDDEN_PACKAGES, FeatureOption.FT_EXCEPTION_SHORTCUT_HIDDEN_PACKAGES, listOf())

    @JvmStatic
    fun isRLMDevice(): Boolean = isRLMDevice

    @get:JvmName("isRLMDeviceProp")
    val isRLMDevice by lazyBooleanFeature("com.android.launcher.device_rm")

    val disableIntelligentSearch by lazyBooleanFeature("com.android.launcher.disable_intelligentSearchService")

    val isCTLayout by lazyBooleanFeature("com.android.launcher3.CT_LAYOUT")

    @JvmStatic
    fun isDefaultSimpleMode(): Boolean = isDefaultSimpleMode

    /**
     * On a false-to-true change, switches to simple mode unless already in it, like the CUSTOMIZE
     * mode vars above.
     */
    @get:JvmName("isDefaultSimpleModeProp")
    var isDefaultSimpleMode: Boolean by Delegates.observable(
        isFeatureSupport(contentResolver, "com.android.launcher.DEFAULT_SIMPLE_MODE")
    ) { _, oldValue, newValue ->
        if (newValue && newValue != oldValue && !LauncherModeManager.getInstance().isInSimpleMode) {
            LauncherModeManager.getInstance().setCurLauncherMode(LauncherMode.Simple, false)
            LogUtils.d(TAG, "isDefaultSimpleMode changed, $oldValue, $newValue")
        }
    }

    /**
     * Delegated to the isBigSimpleModeSupport member of CachedIconFeature.
     */
    val isBigSimpleModeSupport by CachedIconFeature.isBigSimpleModeSupport

    @JvmStatic
    fun isDisableUnlockAnim(): Boolean = isDisableUnlockAnim

    /**
     * Computed once by AppFeatureUtilsIsDisableUnlockAnim.
     */
    @get:JvmName("isDisableUnlockAnimProp")
    val isDisableUnlockAnim by lazy {
        AppFeatureUtilsIsDisableUnlockAnim()
    }

    @JvmStatic
    fun isLayoutMyOplusInFolder(): Boolean = isLayoutMyOplusInFolder

    /**
     * Computed once by AppFeatureUtilsIsLayoutMyOplusInFolder.
     */
    @get:JvmName("isLayoutMyOplusInFolderProp")
    val isLayoutMyOplusInFolder by lazy {
        AppFeatureUtilsIsLayoutMyOplusInFolder()
    }

    @JvmStatic
    fun isLiveWallpaperEntryDisabled(): Boolean = isLiveWallpaperEntryDisabled

    /**
     * One-time provider read behind a renamed getter.
     */
    @get:JvmName("isLiveWallpaperEntryDisabledProp")
    val isLiveWallpaperEntryDisabled by lazyBooleanFeature("com.android.launcher.LIVE_WALLPAPER_ENTRY_DISABLED")

    val isAppRankDisabled by lazyBooleanFeature("com.android.launcher.DRAW_MODE_APP_RANK_DISABLED")

    val isQuickSpeedEnabled by lazyBooleanFeature("com.android.launcher.LAUNCH_APP_QUICK_SPEED")

    @JvmStatic
    fun isCameraPreopencloseEnabled(): Boolean = isCameraPreopencloseEnabled

    /**
     * One-time provider read behind a renamed getter.
     */
    @get:JvmName("isCameraPreopencloseEnabledProp")
    val isCameraPreopencloseEnabled by lazyBooleanFeature("com.android.launcher.CAMERA_PREOPEN_CLOSE")

    @JvmStatic
    fun isIconBlurDisabled(): Boolean = isIconBlurDisabled

    /**
     * One-time provider read behind a renamed getter.
     */
    @get:JvmName("isIconBlurDisabledProp")
    val isIconBlurDisabled by lazyBooleanFeature("com.android.launcher.ICON_BLUR_DISABLED")

    val isEglContextEnabled by lazyBooleanFeature("com.android.launcher.rlm_egl_context")

    @JvmStatic
    fun isCAnimationLevelEnabled(): Boolean = isCAnimationLevelEnabled

    /**
     * One-time provider read behind a renamed getter.
     */
    @get:JvmName("isCAnimationLevelEnabledProp")
    val isCAnimationLevelEnabled by lazyBooleanFeature("com.android.launcher.rlm_c_animation_level")

    val isModerateSpeed by lazyBooleanFeature("com.android.launcher.LAUNCH_APP_MODERATE_SPEED")

    /**
     * Read once as a list; changes made later by the provider are not seen.
     */
    val disableRemoveWidgets: List<String> by lazy {
        AppFeatureProviderUtils.getStringList(contentResolver, "com.android.launcher.disable_remove_widgets")
    }

    /**
     * Read once as a list.
     */
    val disableRemoveCard: List<String> by lazy {
        AppFeatureProviderUtils.getStringList(contentResolver, "com.android.launcher.disable_remove_card")
    }

    /**
     * Read-only delegate built from a feature key and an exception key, empty list by default.
     */
    val removeCard by ReadOnlyCarrierFeatureWithExceptionFeature(FeatureOption.FT_REMOVE_CARD, FeatureOption.FT_EXCEPTION_REMOVE_CARD, listOf())

    val isCompanyWebCustomizeVersion by lazyBooleanFeature("com.android.settings.custom_define_version")

    @JvmStatic
    fun isDefaultNavVirtualKey(): Boolean = isDefaultNavVirtualKey

    /**
     * Computed once by AppFeatureUtilsIsDefaultNavVirtualKey.
     */
    @get:JvmName("isDefaultNavVirtualKeyProp")
    val isDefaultNavVirtualKey by lazy {
        AppFeatureUtilsIsDefaultNavVirtualKey()
    }

    val isLowGaussianBlur by lazyBooleanFeature("com.android.launcher.LOW_GAUSSIAN_BLUR")

    val isBrowserWidgetBuriedPoint by lazyBooleanFeature("com.android.launcher.browser_widget_buried_point")

    /** The app advice card may be added to the home screen by itself. */
    val supportAppAdviceAutoadd by lazyBooleanFeature("com.android.launcher.app_advice_autoadd")

    @JvmStatic
    fun isCardDisabled(): Boolean = isCardDisabled

    @get:JvmName("isCardDisabledProp")
    val isCardDisabled by lazy {
        AppFeatureUtilsIsCardDisabled()
    }

    /**
     * Computed once by AppFeatureUtilsIsDisableFillEmptySpaceOnFirstScreenTail.
     */
    val isDisableFillEmptySpaceOnFirstScreenTail by lazy {
        AppFeatureUtilsIsDisableFillEmptySpaceOnFirstScreenTail()
    }
    @JvmStatic
    fun isSeedlingCardDisabled(): Boolean = isSeedlingCardDisabled

    /**
     * One-time provider read behind a renamed getter.
     */
    @get:JvmName("isSeedlingCardDisabledProp")
    val isSeedlingCardDisabled: Boolean by lazy { feature("oplus.software.home_disable_seedling_card") }
    @JvmStatic
    fun isSeedlingContainerCardDisabled(): Boolean = isSeedlingContainerCardDisabled

    /**
     * One-time provider read behind a renamed getter.
     */
    @get:JvmName("isSeedlingContainerCardDisabledProp")
    val isSeedlingContainerCardDisabled: Boolean by lazy { feature("oplus.software.home_disable_seedling_container_card") }

    /**
     * Computed once by AppFeatureUtilsIsFeatureSupportEnduranceMode.
     */
    val isFeatureSupportEnduranceMode by lazy {
        AppFeatureUtilsIsFeatureSupportEnduranceMode()
    }

    val isFeatureItemLocateDisable by lazy {
        AppFeatureUtilsIsFeatureItemLocateDisable()
    }

    /**
     * Computed once by AppFeatureUtilsIsIconEditModeSupported.
     */
    val isIconEditModeSupported by lazy {
        AppFeatureUtilsIsIconEditModeSupported()
    }

    val isFastClearForCamera by lazyBooleanFeature("athena.fastclear.from.launcher")

    val isNeedPreOpenCamera by lazyBooleanFeature("pre.open.camera.from.launcher")
    @JvmStatic
    fun isSupportCameraPreview(): Boolean = isSupportCameraPreview

    /**
     * One-time provider read behind a renamed getter.
     */
    @get:JvmName("isSupportCameraPreviewProp")
    val isSupportCameraPreview: Boolean by lazy { feature("oplus.software.camera_preview") }

    @JvmStatic
    fun isAutoNameFolderDisabled(): Boolean = isAutoNameFolderDisabled

    @get:JvmName("isAutoNameFolderDisabledProp")
    val isAutoNameFolderDisabled by lazyBooleanFeature("com.android.launcher.AUTO_NAME_FOLDER_DISABLED")

    @JvmStatic
    fun isPacMan(): Boolean = isPacMan

    /**
     * One-time provider read behind a renamed getter.
     */
    @get:JvmName("isPacManProp")
    val isPacMan by lazyBooleanFeature("net.oneplus.launcher.pmf")

    /**
     * Here the lazy property is renamed and the function keeps isFoldScreen(), the reverse of the
     * Prop naming used elsewhere, with the same effect.
     */
    @get:JvmName("isFoldScreenLazy")
    val isFoldScreen by lazy { AppFeatureUtilsIsFoldScreen() }

    @JvmStatic
    fun isFoldScreen(): Boolean = isFoldScreen

    @JvmStatic
    fun isFlipDevice(): Boolean = isFlipDevice

    /**
     * Computed once by AppFeatureUtilsIsFlipDevice.
     */
    @get:JvmName("isFlipDeviceProp")
    val isFlipDevice by lazy { AppFeatureUtilsIsFlipDevice() }

    val isFakeImageUnlock by lazy { AppFeatureUtilsIsFakeImageUnlock() }

    @get:JvmName("isTabletLazy")
    val isTablet: Boolean by lazyBooleanFeature("com.android.launcher.feature_tablet")

    @JvmStatic
    fun isTablet(): Boolean = isTablet

    val isTabletWifi by lazyBooleanFeature("com.android.launcher.tablet_type_wifionly")

    val isTabletCalling by lazyBooleanFeature("com.android.launcher.tablet_type_calling")

    @JvmStatic
    fun getDefaultLayoutPath() = defaultLayoutPath

    /**
     * One-time string read, empty when absent.
     */
    @get:JvmName("getDefaultLayoutPathLazy")
    val defaultLayoutPath by lazyStringFeature("com.android.launcher.DEFAULT_LAYOUT_PATH")

    @JvmStatic
    fun isLightWeightOS(): Boolean = isLightWeightOS

    @get:JvmName("isLightWeightOSProp")
    val isLightWeightOS by lazyBooleanFeature("com.android.launcher.light_weight_os")

    @JvmStatic
    fun isAnimationLevelDisable(): Boolean = isAnimationLevelDisable

    @get:JvmName("isAnimationLevelDisableProp")
    val isAnimationLevelDisable by lazyBooleanFeature("com.android.launcher.animation_level_disable")

    @JvmStatic
    fun isAnimationLevelAAsAPlus(): Boolean = isAnimationLevelAAsAPlus

    @get:JvmName("isAnimationLevelAAsAPlusProp")
    val isAnimationLevelAAsAPlus by lazyBooleanFeature("com.android.launcher.animation_level_a_as_a_plus")

    @JvmStatic
    fun isBigFolderDisabled(): Boolean = isBigFolderDisabled

    @get:JvmName("isBigFolderDisabledProp")
    val isBigFolderDisabled by lazyBooleanFeature("com.android.launcher.big_folder_disable")

    @JvmStatic
    fun isNoPullUpGSearch(): Boolean = isNoPullUpGSearch

    /**
     * True when the provider lacks the overlay key, or when
     * FeatureOption.PROP_CARRIER_PCCW_ENABLED is set even if the key is present.
     */
    @get:JvmName("isNoPullUpGSearchProp")
    val isNoPullUpGSearch: Boolean by lazy { !feature("oplus.software.google_search_overlay") || FeatureOption.PROP_CARRIER_PCCW_ENABLED }
    /**
     * Only bit 2 of the setting counts: with a stored 6 (binary 110) the flag is true, with 5
     * (binary 101) it is false. A missing setting reads as 0, so the flag is false.
     */
    // The system setting whose bit 2 turns the pending card preview on.
    private const val feature_seedlingEventListener = "feature_seedlingEventListener"

    @JvmStatic
    fun isSupportPendingCardPreview(): Boolean = isSupportPendingCardPreview

    /**
     * Held by lazy, so a later change to the setting is not seen while the process lives.
     */
    @get:JvmName("isSupportPendingCardPreviewProp")
    val isSupportPendingCardPreview: Boolean by lazy { 0 != SettingsSystem.getInt(feature_seedlingEventListener, 0) and 2 }

    val isDisableOtaAddCards by lazyBooleanFeature("com.android.launcher.DISABLE_OTA_ADD_CARDS")

    @JvmStatic
    fun isDisableBRKeepNewCards(): Boolean = isDisableBRKeepNewCards

    @get:JvmName("isDisableBRKeepNewCardsProp")
    val isDisableBRKeepNewCards by lazyBooleanFeature("com.android.launcher.DISABLE_BACKUPANDRESTORE_KEEP_NEW_CARDS")

    @JvmStatic
    fun isDisableOtaAddQuickFunctionCard(): Boolean = isDisableOtaAddQuickFunctionCard

    @get:JvmName("isDisableOtaAddQuickFunctionCardProp")
    val isDisableOtaAddQuickFunctionCard by lazyBooleanFeature("com.android.launcher.DISABLE_OTA_ADD_QUICK_FUNCTIONCARD_CARD")

    @JvmStatic
    fun isDisableAddQuickFunctionWidget(): Boolean = isDisableAddQuickFunctionWidget

    @get:JvmName("isDisableAddQuickFunctionWidgetProp")
    val isDisableAddQuickFunctionWidget by lazyBooleanFeature("com.android.launcher.DISABLE_ADD_QUICK_FUNCTIONCARD_WIDGET")

    val isDisableWidgetBlurBackground by lazyBooleanFeature("com.android.launcher.DISABLE_WIDGET_BLUR_BACKGROUND")

    @JvmStatic
    fun isDisableOtaAddBreenoUsCard(): Boolean = isDisableOtaAddBreenoUsCard

    @get:JvmName("isDisableOtaAddBreenoUsCardProp")
    val isDisableOtaAddBreenoUsCard by lazyBooleanFeature("com.android.launcher.DISABLE_OTA_ADD_BREENO_US_CARD")

    @JvmStatic
    fun isDisableReplaceClockForBreeno(): Boolean = isDisableReplaceClockForBreeno

    @get:JvmName("isDisableReplaceClockForBreenoProp")
    val isDisableReplaceClockForBreeno by lazyBooleanFeature("com.android.launcher.DISABLE_REPLACE_CLOCK_FOR_BREENO")

    @JvmStatic
    fun isDisableBRDynamicShortcuts(): Boolean = isDisableBRDynamicShortcuts

    @get:JvmName("isDisableBRDynamicShortcutsProp")
    val isDisableBRDynamicShortcuts by lazyBooleanFeature("com.android.launcher.DISABLE_BR_DYNAMIC_SHORTCUTS")

    val isDisableIconHoverAnim by lazyBooleanFeature("com.android.launcher.DISABLE_ICON_HOVER_ANIME")

    val isAutoAddSearch by lazyBooleanFeature("com.android.launcher.widget.auto_add_search")

    val isEnableShowKeyboardImmediate by lazy { AppFeatureUtilsIsEnableShowKeyboardImmediate() }

    @JvmStatic
    fun isEnableMinFlingRatio(): Boolean = isEnableMinFlingRatio

    /**
     * Computed once by AppFeatureUtilsIsEnableMinFlingRatio.
     */
    @get:JvmName("isEnableMinFlingRatioProp")
    val isEnableMinFlingRatio by lazy { AppFeatureUtilsIsEnableMinFlingRatio() }

    val isTwoPanelSwitch by lazyBooleanFeature("com.android.launcher.DEVICE_PEACOCK")

    val isSupportInLightWeightOS by lazyBooleanFeature("com.android.launcher.SUPPORT_IN_LIGHT_WEIGHT_OS")
    /**
     * Lazy kept in a private field built from IsSurpportLayoutUpgradeInitializer; the property
     * below delegates to it.
     */
    private val isSurpportLayoutUpgradeDelegate: Lazy<Boolean> = lazy(IsSurpportLayoutUpgradeInitializer)
    @JvmStatic
    fun isSurpportLayoutUpgrade(): Boolean = isSurpportLayoutUpgrade

    @get:JvmName("isSurpportLayoutUpgradeProp")
    val isSurpportLayoutUpgrade by isSurpportLayoutUpgradeDelegate

    val pullUpCseUrl by lazyStringFeature("com.android.launcher.pullup_cse_url")

    /**
     * The three isRm...SearchEntrySupport functions compare against this one-time string.
     */
    val searchEntryType by lazyStringFeature("com.android.launcher.search_entry_type")

    val productSeries by lazyStringFeature("com.oplus.commercial_product_series")

    val hiassistantEnable by lazyBooleanFeature("com.android.launcher.HIASSISTANT_ENABLE")

    val disableHiAssistantPullDown by lazyBooleanFeature("com.android.launcher.DISABLE_HIASSISTANT_PULL_DOWN")

    val otherPictorialName by lazyStringFeature("com.android.systemui.other_pictorial_support")

    val isGcWhenUserPresent by lazyBooleanFeature("com.android.launcher.gc_when_user_present")

    @JvmStatic
    fun isDisableLayoutAutoFill(): Boolean = isDisableLayoutAutoFill

    @get:JvmName("isDisableLayoutAutoFillProp")
    val isDisableLayoutAutoFill by lazyBooleanFeature("com.android.launcher.DISABLE_LAYOUT_AUTO_FILL")

    @JvmStatic
    fun isDisableShortCutContainer(): Boolean = isDisableShortCutContainer

    @get:JvmName("isDisableShortCutContainerProp")
    val isDisableShortCutContainer by lazyBooleanFeature("com.android.launcher.FEATURE_SHORTCUT_CONTAINER_ENABLE")

    @JvmStatic
    fun isBottomSearchBoxOTAActivity(): Boolean = isBottomSearchBoxOTAActivity

    @get:JvmName("isBottomSearchBoxOTAActivityProp")
    val isBottomSearchBoxOTAActivity by lazyBooleanFeature("com.android.launcher.bottom_search_box_ota_activity")

    @JvmStatic
    fun isBottomSearchBoxEnable(): Boolean = isBottomSearchBoxEnable

    @get:JvmName("isBottomSearchBoxEnableProp")
    val isBottomSearchBoxEnable by lazyBooleanFeature("com.android.launcher.bottom_search_box_enable")

    @JvmStatic
    fun isBottomSearchBoxOff(): Boolean = isBottomSearchBoxOff

    @get:JvmName("isBottomSearchBoxOffProp")
    val isBottomSearchBoxOff by lazyBooleanFeature("com.android.launcher.bottom_search_box_off")

    /**
     * Public var with a public setter. The callback logs every assignment and once more on a
     * false-to-true change, with no other effect.
     */
    var isExportBottomSearchBoxDisable: Boolean by Delegates.observable(
        isFeatureSupport(contentResolver,"com.android.launcher.export_bottom_search_box_disable")
    ) { _, oldValue, newValue ->
        LogUtils.d(TAG, "qsb bottom widget enable feature change: old=$oldValue, new=$newValue")
        if (newValue && newValue != oldValue) {
            LogUtils.d(TAG, "qsb bottom widget enable feature changed")
        }
    }

    @JvmStatic
    fun isExportBottomSearchBoxOff(): Boolean = isExportBottomSearchBoxOff

    /**
     * On a false-to-true change, updates the bottom search switch through BottomSearchCompat on
     * the observer thread.
     */
    @get:JvmName("isExportBottomSearchBoxOffProp")
    var isExportBottomSearchBoxOff: Boolean by Delegates.observable(
        isFeatureSupport(contentResolver,"com.android.launcher.export_bottom_search_box_off")
    ) { _, oldValue, newValue ->
        LogUtils.d(TAG, "qsb bottom widget off feature change: old=$oldValue, new=$newValue")
        if (newValue && newValue != oldValue) {
            LogUtils.d(TAG, "qsb bottom widget off feature changed")
            val context = LauncherApplication.getAppContext()
            BottomSearchCompat.updateExportBottomSearchSwitch(context)
        }
    }

    @JvmStatic
    fun isResizeWidgetDisable(): Boolean = isResizeWidgetDisable

    @get:JvmName("isResizeWidgetDisableProp")
    val isResizeWidgetDisable by lazyBooleanFeature("com.android.launcher.resize_widget_disable")

    @JvmStatic
    fun isResizeCardDisable(): Boolean = isResizeCardDisable

    @get:JvmName("isResizeCardDisableProp")
    val isResizeCardDisable by lazyBooleanFeature("com.android.launcher.resize_card_disable")

    val isResizeBubbleTextViewDisable by lazyBooleanFeature("com.android.launcher.resize_bubble_text_view_disable")
    @JvmStatic
    fun isSupportGlobalSearchSuggestedApps(): Boolean = isSupportGlobalSearchSuggestedApps

    @get:JvmName("isSupportGlobalSearchSuggestedAppsProp")
    val isSupportGlobalSearchSuggestedApps: Boolean by lazy { feature("oplus.software.global_search_suggested_apps") }

    /**
     * On a false-to-true change, runs the workspace customizer's onApplicationCreated again with
     * the application context.
     */
    var isResetByOobe: Boolean by Delegates.observable(
        isFeatureSupport(contentResolver, "com.android.launcher.layout.reset_by_oobe")
    ) { _, oldValue, newValue ->
        LogUtils.d(TAG, "oobe feature change: old=$oldValue, new=$newValue")
        if (newValue && newValue != oldValue) {
            LogUtils.d(TAG, "reload oobe customizer.")
            DefaultWorkspaceHelper.getCustomizer().onApplicationCreated(LauncherApplication.getAppContext())
        }
    }

    /**
     * Also listed in cacheFeatureList, so contentObserver reads it after caching is set up.
     */
    private const val SIM_OPERATOR_FEATURE = "oplus_operator_launcher_sim_operator_featrue"
    /**
     * Private; any change, including to or from an empty string, calls the listener when one is
     * set.
     */
    private var simCarrierName: String by Delegates.observable(
        getString(contentResolver, SIM_OPERATOR_FEATURE, "")
    ) { _, oldValue, newValue ->
        LogUtils.d(TAG, "simCarrier changed, old $oldValue, new $newValue")
        if (oldValue != newValue) {
            simCarrierChangedListener?.onFeatureChanged()
        }
    }
    /**
     * Renamed setter: the function setSimCarrierChangedListener further down would otherwise share
     * its JVM signature with this property's setter.
     */
    @set:JvmName("simCarrierChangedListenerSet") var simCarrierChangedListener: OnFeatureChangedListener? = null

    private const val EXTRA_WORKSPACE_PATH = "com.android.launcher.extra_workspace_path"
    /**
     * Seeded with "" when the key is absent and reassigned by contentObserver.
     */
    var extraWorkspacePathFromFeature: String by Delegates.observable(
        getString(contentResolver, EXTRA_WORKSPACE_PATH, "")
    ) { _, oldValue, newValue ->
        LogUtils.d(TAG, "extra workspace changed, old = $oldValue, new = $newValue")
        if (oldValue != newValue) {
            // The disable key is read fresh from the provider on each change, so it can suppress
            // the listener without a restart.
            if (isDisableExtraWorkspaceChange()) {
                LogUtils.d(TAG, "found disable extra workspace change, ignore.")
            } else {
                extraWorkspaceChangedListener?.onFeatureChanged()
            }
        }
    }
        private set
    /**
     * Renamed for the same clash with setExtraWorkspaceChangedListener below.
     */
    @set:JvmName("extraWorkspaceChangedListenerSet") var extraWorkspaceChangedListener: OnFeatureChangedListener? = null

    private const val DEFAULT_WORKSPACE_BY_SIM = "com.android.launcher.default_workspace_path"
    /**
     * Notifies only when the path changes to a non-empty value: "" to "a" fires, "a" to "" does
     * not, "a" to "a" does not.
     */
    var defaultWorkspaceBySim: String by Delegates.observable(
        getString(contentResolver, DEFAULT_WORKSPACE_BY_SIM, "")
    ) { _, oldValue, newValue ->
        LogUtils.d(TAG, "try reload default workspace when sim change. old = $oldValue, new = $newValue")
        if (oldValue != newValue && !TextUtils.isEmpty(newValue)) {
            defaultWorkspaceBySimListener?.onFeatureChanged()
        }
    }
        private set
    /**
     * Renamed to avoid the clash with setDefaultWorkspaceBySimListener below.
     */
    @set:JvmName("defaultWorkspaceBySimListenerSet") var defaultWorkspaceBySimListener: OnFeatureChangedListener? = null

    /**
     * non reboot for workspace and drawer cota
     */
    private const val DEFAULT_ADD_TO_WORKSPACE_OFF_COTA_NONREBOOT = "com.android.launcher.DEFAULT_ADD_TO_WORKSPACE_OFF_COTA_NONREBOOT"
    /**
     * Acts only on a false-to-true change.
     */
    var isDefaultAddToWorkspaceOffCotaNonReboot: Boolean by Delegates.observable(
        isFeatureSupport(contentResolver, DEFAULT_ADD_TO_WORKSPACE_OFF_COTA_NONREBOOT)
    ) { _, oldValue, newValue ->
        LogUtils.d(TAG, "FEATURE_DEFAULT_ADD_TO_WORKSPACE_OFF_COTA_NONREBOOT. old = $oldValue, new = $newValue")
        if (oldValue != newValue && newValue) {
            val context = LauncherApplication.getAppContext()
            // The listener runs only when the drawer-mode add-to-workspace setting is on and the
            // one-time isDefaultAddToWorkspace read is true.
            if (LauncherSettingsUtils.isAddAppToWorkSpaceForDrawerMode(context) && isDefaultAddToWorkspace) {
                isDefaultAddToWorkspaceOffCotaNonRebootListener?.onFeatureChanged()
            }
        }
    }
        private set
    /**
     * Renamed to avoid the clash with setDefaultAddToWorkspaceOffCotaNonRebootListener below.
     */
    @set:JvmName("isDefaultAddToWorkspaceOffCotaNonRebootListenerSet") var isDefaultAddToWorkspaceOffCotaNonRebootListener: OnFeatureChangedListener? = null

    @JvmStatic
    fun getSupportDockerBg() = supportDockerBg

    /**
     * Value comes from the SystemPropertyFeature delegate.
     */
    @get:JvmName("getSupportDockerBgLazy")
    val supportDockerBg by SystemPropertyFeature(FeatureOption.FT_SUPPORT_DOCKER_BG)

    val isLowMemGlassOn by lazyBooleanFeature("com.realme.systemui.low_mem_glass_mode_on")

    private const val SUPPORT_OVERLAY_GOOGLE_DISCOVER = "com.android.launcher.OVERLAY_GOOGLE_DISCOVER"
    /**
     * Private; the function below reads the current value on each call.
     */
    @get:JvmName("isSupportGoogleOverlayLazy")
    private var isSupportGoogleOverlay: Boolean by Delegates.observable(
        isFeatureSupport(contentResolver, SUPPORT_OVERLAY_GOOGLE_DISCOVER)
    ) { _, oldValue, newValue ->
        LogUtils.d(TAG, "isSupportGoogleOverlay changed, old $oldValue, new $newValue")
        // On a false-to-true change, the assist screen install state is updated before the
        // listener runs, both on the observer thread.
        if (oldValue != newValue && newValue) {
            val context = LauncherApplication.getAppContext()
            FeatureOption.updateAssistScreenInstall(context)
            supportGoogleOverlayFeatureListener?.onFeatureChanged()
        }
    }

    @JvmStatic
    fun isSupportGoogleOverlay(): Boolean = isSupportGoogleOverlay
    /**
     * Renamed to avoid the clash with setSupportGoogleOverlayFeatureListener below.
     */
    @set:JvmName("supportGoogleOverlayFeatureListenerSet") var supportGoogleOverlayFeatureListener: OnFeatureChangedListener? = null

    /**
     * Delegated to the CachedIconFeature object.
     */
    val specificIconList by CachedIconFeature

    private const val FILTER_PACKAGES_FOR_EXTRA_LIST  = "com.android.launcher.filter_packages_for_extra"
    /**
     * Any change to the list calls the listener when one is set; equal lists do not.
     */
    var filterPackagesForExtraList: List<String> by Delegates.observable(
        getStringList(contentResolver, FILTER_PACKAGES_FOR_EXTRA_LIST)
    ) { _, oldValue, newValue ->
        LogUtils.d(TAG, "$filterPackagesForExtraList, old = $oldValue, new = $newValue")
        if (newValue != oldValue) {
            extraFilterPackageChangedListener?.onFeatureChanged()
        }
    }
        private set
    /**
     * Renamed to avoid the clash with setExtraFilterPackageChangedListener below.
     */
    @set:JvmName("extraFilterPackageChangedListenerSet") var extraFilterPackageChangedListener: OnFeatureChangedListener? = null

    @JvmStatic
    fun isDockerExpandDisabled(): Boolean = isDockerExpandDisabled

    @get:JvmName("isDockerExpandDisabledProp")
    val isDockerExpandDisabled by lazy {
        AppFeatureUtilsIsDockerExpandDisabled()
    }

    private const val GRID_LAYOUT_X_Y = "com.android.launcher.grid_layout_x_y"
    /**
     * Notifies only on a change to a non-empty value, then logs whether or not it notified.
     */
    var gridLayoutXY: String by Delegates.observable(
        getString(contentResolver, GRID_LAYOUT_X_Y, "")
    ) { _, oldValue, newValue ->
        if (oldValue != newValue && !TextUtils.isEmpty(newValue)) {
            gridLayoutXYChangedListener?.onFeatureChanged()
        }
        LogUtils.d(TAG, "gridLayoutXY old =$oldValue  new = $newValue")
    }
        private set
    /**
     * Renamed to avoid the clash with setGridLayoutXYChangedListener below.
     */
    @set:JvmName("gridLayoutXYChangedListenerSet") var gridLayoutXYChangedListener: OnFeatureChangedListener? = null

    @JvmStatic
    fun isSupportSearchBoxIntegration(): Boolean = isSupportSearchBoxIntegration

    /**
     * Static getter under a renamed name; the plain name belongs to the function above.
     */
    @JvmStatic
    @get:JvmName("isSupportSearchBoxIntegrationProp")
    val isSupportSearchBoxIntegration: Boolean by lazyBooleanFeature("com.android.launcher.support_search_box_integration")
    @JvmStatic
    fun isSupportDynamicDeepShortcut(): Boolean = isSupportDynamicDeepShortcut

    @get:JvmName("isSupportDynamicDeepShortcutProp")
    val isSupportDynamicDeepShortcut: Boolean by lazy { !feature("oplus.software.support_dynamic_deep_shortcut") }

    private const val PACKAGES_TO_PLACE_DOWNLOADING_AREA  = "com.android.launcher.place_packages_in_empty_grid"

    /**
     * Any change to the list calls PlacePackagesInEmptyGridHelper.onFeatureChanged directly, with
     * no listener in between.
     */
    var placePackagesInEmptyGrid: List<String> by Delegates.observable(
        getStringList(contentResolver, PACKAGES_TO_PLACE_DOWNLOADING_AREA)
    ) { _, oldValue, newValue ->
        val unchanged = newValue == oldValue
        LogUtils.d(TAG, "$PACKAGES_TO_PLACE_DOWNLOADING_AREA, old = $oldValue, new = $newValue")
        if (!unchanged) {
            PlacePackagesInEmptyGridHelper.getInstance().onFeatureChanged()
        }
    }
        private set

    private const val PACKAGES_TO_PLACE_FOLDER  = "com.android.launcher.place_packages_in_folder"
    /**
     * Internal, and a change calls the same helper as placePackagesInEmptyGrid, so either list
     * changing reaches one onFeatureChanged.
     */
    internal var placePackagesInExistingFolder: List<String> by Delegates.observable(
        getStringList(contentResolver, PACKAGES_TO_PLACE_FOLDER)
    ) { _, oldValue, newValue ->
        val unchanged = newValue == oldValue
        LogUtils.d(TAG, "$PACKAGES_TO_PLACE_FOLDER changed = ${!unchanged}")
        if (!unchanged) {
            PlacePackagesInEmptyGridHelper.getInstance().onFeatureChanged()
        }
    }

    private const val SKIP_DIALOG_ADD_SHORTCUT_WHITE_LIST  = "com.android.launcher.CUSTOMIZE_SKIP_DIALOG_ADD_SHORTCUT_WHITE_LIST"
    /**
     * Private and only logged, so the list is re-read by contentObserver without any side effect.
     */
    private var skipDialogAddShortcutWhiteList: List<String> by Delegates.observable(
        getStringList(contentResolver, SKIP_DIALOG_ADD_SHORTCUT_WHITE_LIST)
    ) { _, oldValue, newValue ->
        LogUtils.i(TAG, "$skipDialogAddShortcutWhiteList, old = $oldValue, new = $newValue")
    }

    /**
     * Read-only delegate from a feature key and its exception key, empty list by default.
     */
    val packgesToHide by ReadOnlyCarrierFeatureWithExceptionFeature(FeatureOption.FT_APPS_HIDDEN, FeatureOption.FT_EXCEPTION_APPS_HIDDEN, listOf())

    private const val PACKAGES_TO_HIDE_BEFORE_SUW = "com.android.launcher.packages_to_hide_before_suw"
    /**
     * Reassigned by contentObserver; the check below reads the user_setup_complete secure setting
     * through SettingsCache at change time.
     */
    var packagesToHideBeforeSuw: List<String> by Delegates.observable(
        getStringList(contentResolver, PACKAGES_TO_HIDE_BEFORE_SUW)
    ) { _, oldValue, newValue ->
        val context = LauncherApplication.getAppContext()
        // Only hide while the setup wizard has not completed yet
        if (newValue != oldValue && newValue.isNotEmpty()
            && !SettingsCache.INSTANCE.get(context)
                .getValue(Settings.Secure.getUriFor("user_setup_complete"), 0)
        ) {
            // The preference is set before the packages are added to the filter, so the stored
            // flag already says packages were hidden when the filter call runs.
            LogUtils.d(TAG, "hide package just before suw, $newValue")
            LauncherSharedPrefs.setHidePackageBeforeSuw(context, true)
            OplusAppFilter.newInstance(LauncherApplication.getAppContext()).addHidePackage(newValue)
        }
    }
        private set

    private const val CATEGORY_CARRIER_FOLDER_ATTR = "com.android.launcher.category_carrier_folder"
    /**
     * Seeded by parsing the string value; null whenever the string does not hold a valid sort and
     * title pair.
     */
    var carrierCategoryFolderAttr: Pair<Int, String>? by Delegates.observable(
            parseCarrierCategoryFolderAttr(
                    getString(contentResolver, CATEGORY_CARRIER_FOLDER_ATTR, "")
            )
    ) { _, oldValue, newValue ->
        LogUtils.d(TAG, "carrierCategoryFolderAttr, oldValue=$oldValue, newValue=$newValue")
    }
        private set

    private const val CATEGORY_CARRIER_FOLDER_APPS = "com.android.launcher.category_carrier_folder_apps"
    /**
     * On any change, the carrier app map is refreshed in LauncherAssetManager before
     * AppCategoryType rebuilds its carrier sort map.
     */
    var carrierCategoryFolderApps: List<String> by Delegates.observable(
            getStringList(contentResolver, CATEGORY_CARRIER_FOLDER_APPS)
    ) { _, oldValue, newValue ->
        if (newValue != oldValue) {
            LauncherAssetManager.getInstance(LauncherApplication.getAppContext()).updateCarrierAppMap()
            AppCategoryType.updateCarrierSortIntoMap()
            LogUtils.d(TAG, "carrierCategoryFolderApps, oldValue=$oldValue, newValue=$newValue")
        }
    }
        private set

    /**
     * Declared after carrierCategoryFolderAttr, so Kotlin's in-order initialization gives its seed
     * an already parsed value; moving it above would read an uninitialized delegate.
     */
    var hasCarrierCategoryFolder: Boolean by Delegates.observable(
            carrierCategoryFolderAttr != null
    ) { _, oldValue, newValue ->
        LogUtils.d(TAG, "hasCarrierCategory, old=$oldValue, new=$newValue")
    }
        private set

    /**
     * lazyIntFeature default: -1 when the key is absent.
     */
    val twoLinesAllShowTextHeightDp by lazyIntFeature("com.android.launcher.two_lines_all_show_textheightdp")

    /**
     * Delegate from a feature key and its exception key, empty list by default.
     */
    val packagesNoAppMonoIcon by CarrierFeatureWithExceptionFeature(FeatureOption.FT_APPS_NO_APPMONOICON, FeatureOption.FT_EXCEPTION_APPS_NO_APPMONOICON, listOf())

    /**
     * Computed once by AppFeatureUtilsIsDisableFolderFooterAd.
     */
    val isDisableFolderFooterAd by lazy {
        AppFeatureUtilsIsDisableFolderFooterAd()
    }

    /**
     * -1 when the key is absent, from lazyIntFeature's default.
     */
    val cotaAppAddToWorkspaceVersion by lazyIntFeature("com.android.launcher.cota_app_to_workspace_for_reboot_version")

    /**
     * Read once as a list through the provider helper.
     */
    val cotaAppAddToWorkspaceBlacklist: List<String> by lazy {
        AppFeatureProviderUtils.getStringList(
            contentResolver,
            "com.android.launcher.feature_cota_app_add_to_workspace_black_list",
        )
    }

    val isExtraWorkspaceloadForCotaNotReboot by lazyBooleanFeature("com.android.launcher.load_extra_workspace_cota_not_reboot")

    val isDisablePaiPlaceholderWorkMode by lazyBooleanFeature("com.android.launcher.disable_pai_placeholder_workmode")

    /**
     * Each taskbar flag keeps its Lazy in a private field built from an initializer object; the
     * public property delegates to it, so each check runs once.
     */
    private val isTaskbarSupportDelegate: Lazy<Boolean> = lazy(IsTaskbarSupportInitializer)
    @JvmStatic
    fun isTaskbarSupport(): Boolean = isTaskbarSupport

    @get:JvmName("isTaskbarSupportProp")
    val isTaskbarSupport by isTaskbarSupportDelegate
    @JvmStatic
    fun isPhoneManagerEntranceSupport(): Boolean = isPhoneManagerEntranceSupport

    /**
     * One-time provider read behind a renamed getter.
     */
    @get:JvmName("isPhoneManagerEntranceSupportProp")
    val isPhoneManagerEntranceSupport: Boolean by lazy { feature("oplus.software.phone_manager_entrance") }

    private val isTabletAdaptiveEnableDelegate: Lazy<Boolean> = lazy(IsTabletAdaptiveEnableInitializer)
    @JvmStatic
    fun isTabletAdaptiveEnable(): Boolean = isTabletAdaptiveEnable

    @get:JvmName("isTabletAdaptiveEnableProp")
    val isTabletAdaptiveEnable by isTabletAdaptiveEnableDelegate

    private val isTaskbarDefaultEnableDelegate: Lazy<Boolean> = lazy(IsTaskbarDefaultEnableInitializer)
    @JvmStatic
    fun isTaskbarDefaultEnable(): Boolean = isTaskbarDefaultEnable

    @get:JvmName("isTaskbarDefaultEnableProp")
    val isTaskbarDefaultEnable by isTaskbarDefaultEnableDelegate

    private val isTaskbarSubscribeDisableDelegate: Lazy<Boolean> = lazy(IsTaskbarSubscribeDisableInitializer)
    @JvmStatic
    fun isTaskbarSubscribeDisable(): Boolean = isTaskbarSubscribeDisable

    @get:JvmName("isTaskbarSubscribeDisableProp")
    val isTaskbarSubscribeDisable by isTaskbarSubscribeDisableDelegate

    private val isTaskbarCombineIconDisableDelegate: Lazy<Boolean> = lazy(IsTaskbarCombineIconDisableInitializer)
    @JvmStatic
    fun isTaskbarCombineIconDisable(): Boolean = isTaskbarCombineIconDisable

    @get:JvmName("isTaskbarCombineIconDisableProp")
    val isTaskbarCombineIconDisable by isTaskbarCombineIconDisableDelegate

    /**
     * Value comes from the SystemPropertyFeature delegate.
     */
    val supportBottomSearch by SystemPropertyFeature(FeatureOption.OPLUS_BOTTOM_SEARCHBOX_ENABLED)

    /**
     * Lazy built from SupportSimpleModeSpeedDialWidgetCheck, kept privately and delegated to
     * below.
     */
    private val isSupportSimpleModeSpeedDialWidgetDelegate: Lazy<Boolean> = lazy(SupportSimpleModeSpeedDialWidgetCheck)
    val isSupportSimpleModeSpeedDialWidget by isSupportSimpleModeSpeedDialWidgetDelegate

    @JvmStatic
    fun isNotifyDisplayGestureToHome(): Boolean = isNotifyDisplayGestureToHome

    @get:JvmName("isNotifyDisplayGestureToHomeProp")
    val isNotifyDisplayGestureToHome by lazyBooleanFeature("com.android.launcher.NOTIFY_DISPLAY_GESTURE_TO_HOME")

    @JvmStatic
    fun isBracketSpaceDefaultEnable(): Boolean = isBracketSpaceDefaultEnable

    @get:JvmName("isBracketSpaceDefaultEnableProp")
    val isBracketSpaceDefaultEnable by lazyBooleanFeature("com.android.launcher.bracket_space_default_enable")

    val isDisableUseNewLayout by lazyBooleanFeature("com.android.launcher.DISABLE_USE_NEW_LAYOUT")

    @JvmStatic
    fun isDisableUseTabletNewLayout(): Boolean = isDisableUseTabletNewLayout

    @get:JvmName("isDisableUseTabletNewLayoutProp")
    val isDisableUseTabletNewLayout by lazyBooleanFeature("com.android.launcher.DISABLE_USE_TABLET_NEW_LAYOUT")

    val isUpgradeMaterialBlur by lazyBooleanFeature("com.oplus.blur.support_upgrade_anim_material_blur")

    @JvmStatic
    fun isSupportDynamicBlur(): Boolean = isSupportDynamicBlur

    @get:JvmName("isSupportDynamicBlurProp")
    val isSupportDynamicBlur by lazyBooleanFeature("com.android.launcher.support_dynamic_blur")

    @JvmStatic
    fun isSupportRecentOptimization(): Boolean = isSupportRecentOptimization

    @get:JvmName("isSupportRecentOptimizationProp")
    val isSupportRecentOptimization by lazyBooleanFeature("com.android.launcher.recent_ux_optimization")

    val enableAddShortcutByGameCenter: Boolean by lazyBooleanFeature("oplus.software.view_shortcuts_through_game_space")

    @JvmStatic
    fun isDisableNewWallpaperAnimation(): Boolean = isDisableNewWallpaperAnimation

    /**
     * Computed once by AppFeatureUtilsIsDisableNewWallpaperAnimation.
     */
    @get:JvmName("isDisableNewWallpaperAnimationProp")
    val isDisableNewWallpaperAnimation by lazy { AppFeatureUtilsIsDisableNewWallpaperAnimation() }

    /**
     * Uses the private constant declared near the top rather than an inline string.
     */
    val disableFolderAllSuggest: Boolean by lazyBooleanFeature(FEATURE_DISABLE_FOLDER_ALL_SUGGEST)

    /**
     * isSupportRecentsSwipeUpWindowSpring returns the negation of this one-time read.
     */
    val isRecentsSwipeUpWindowSpringDisable by lazyBooleanFeature("com.android.launcher.disable_recents_swipe_up_window_spring")

    /**
     * Swipe up from bottom to show overlay is allowed firstly.
     */
    val isSwipeUpOverlayEnable by lazyBooleanFeature("com.android.launcher.SWIPE_UP_OVERLAY_ENABLE_FIRST")

    /*
     Force enable swipe up from bottom to show overlay.
     */
    val isSwipeUpOverlayForceEnable by lazyBooleanFeature("com.android.launcher.SWIPE_UP_OVERLAY_ENABLE")

    /**
     * Force disable swipe up from bottom to show overlay.
     */
    val isSwipeUpOverlayForceDisable by lazyBooleanFeature("com.android.launcher.SWIPE_UP_OVERLAY_DISABLE")


    /**
     * One-time provider read.
     */
    val isSwipeUpOverlayLightForceDisable by lazyBooleanFeature("com.android.launcher.SWIPE_UP_OVERLAY_LIGHT_DISABLE")

    val isSwipeUpOverlayLightForceEnable by lazyBooleanFeature("com.android.launcher.SWIPE_UP_OVERLAY_LIGHT_ENABLE")


    @JvmStatic
    fun isNotSupportBackuprestorePeriodDisableApps(): Boolean = isNotSupportBackuprestorePeriodDisableApps

    /**
     * One-time provider read behind a renamed getter.
     */
    @get:JvmName("isNotSupportBackuprestorePeriodDisableAppsProp")
    val isNotSupportBackuprestorePeriodDisableApps by lazyBooleanFeature("com.android.launcher.NOT_SUPPORT_BACKUPRESTORE_PERIOD_DISABLE_APPS")
    @JvmStatic
    fun isSupportFlexibleFloatingWindow(): Boolean = isSupportFlexibleFloatingWindow

    /**
     * One-time provider read; isFlexibleTaskSupport returns this same value.
     */
    @get:JvmName("isSupportFlexibleFloatingWindowProp")
    val isSupportFlexibleFloatingWindow: Boolean by lazy { feature("oplus.software.freeform") }

    /** The flexible task window of recents rests on the flexible (floating) window support. */
    @JvmStatic
    fun isFlexibleTaskSupport(): Boolean = isSupportFlexibleFloatingWindow
    /**
     * One-time provider read.
     */
    val isSupportKillProgramWave: Boolean by lazy { feature("oplus.os_support_killprogram_wave") }
    @JvmStatic
    fun isSupportPocketStudio(): Boolean = isSupportPocketStudio

    /**
     * One-time provider read behind a renamed getter.
     */
    @get:JvmName("isSupportPocketStudioProp")
    val isSupportPocketStudio: Boolean by lazy { feature("oplus.software.pocket_running") }
    @JvmStatic
    fun isSupportPinCapsule(): Boolean = isSupportPinCapsule

    /**
     * One-time provider read behind a renamed getter.
     */
    @get:JvmName("isSupportPinCapsuleProp")
    val isSupportPinCapsule: Boolean by lazy { feature("oplus.software.display.pin_capsule.support") }

    @JvmStatic
    fun getForbidInjectEventInGameMode() = forbidInjectEventInGameMode

    /**
     * Value comes from the SystemPropertyFeature delegate.
     */
    @get:JvmName("getForbidInjectEventInGameModeLazy")
    val forbidInjectEventInGameMode by SystemPropertyFeature(FeatureOption.FOBIDDEN_INJECT_EVENT_GAME_MODE)

    /**
     * One-time provider read.
     */
    val hasMultiTapMenuAppFeature by lazyBooleanFeature("com.android.launcher.support_multi_tap_menu")

    @JvmStatic
    fun isAdaptiveSmoothAnim(): Boolean = isAdaptiveSmoothAnim

    /**
     * Value comes from the SystemPropertyFeature delegate.
     */
    @get:JvmName("isAdaptiveSmoothAnimProp")
    val isAdaptiveSmoothAnim by SystemPropertyFeature(FeatureOption.FT_ADAPTIVE_SMOOTH_ANIM)
    @JvmStatic
    fun isSupportPreStart2(): Boolean = isSupportPreStart2

    /**
     * One-time provider read behind a renamed getter.
     */
    @get:JvmName("isSupportPreStart2Lazy")
    val isSupportPreStart2: Boolean by lazy { feature("oplus.software.prestart2") }

    @JvmStatic
    fun isForceWidgetOptimize(): Boolean = isForceWidgetOptimize

    /**
     * One-time provider read behind a renamed getter.
     */
    @get:JvmName("isForceWidgetOptimizeProp")
    val isForceWidgetOptimize by lazyBooleanFeature("com.android.launcher.force_widget_optimize")

    /**
     * Built on the model executor's handler, so onChange and every observable callback it triggers
     * run on that thread; callbacks that need the main thread post there. It is registered in
     * init() and removed in destroy().
     */
    @JvmField
    val contentObserver = object : ContentObserver(OplusExecutors.getMODEL_EXECUTOR().handler) {
        // selfChange is ignored: any notification re-reads every tracked key, whatever changed.
        override fun onChange(selfChange: Boolean) {
            LogUtils.d(TAG, "appFeature changed")
            // Caching is set up again before any value is read, so the reads below go through the
            // refreshed key list.
            cacheFeatureList()
            // Each assignment goes through its observable delegate, so each callback fires here,
            // even when the value is equal to the old one.
            simCarrierName = getString(contentResolver, SIM_OPERATOR_FEATURE, "")
            extraWorkspacePathFromFeature =
                getString(contentResolver, EXTRA_WORKSPACE_PATH, "")
            filterPackagesForExtraList =
                getStringList(contentResolver, FILTER_PACKAGES_FOR_EXTRA_LIST)
            placePackagesInEmptyGrid =
                getStringList(contentResolver, PACKAGES_TO_PLACE_DOWNLOADING_AREA)
            placePackagesInExistingFolder =
                getStringList(contentResolver, PACKAGES_TO_PLACE_FOLDER)
            skipDialogAddShortcutWhiteList =
                getStringList(contentResolver, SKIP_DIALOG_ADD_SHORTCUT_WHITE_LIST)
            isSupportGoogleOverlay =
                isFeatureSupport(contentResolver, SUPPORT_OVERLAY_GOOGLE_DISCOVER)
            // Must stay the same OR as the seed of preferSecondScreen, or the first value and
            // later values would come from different rules.
            preferSecondScreen = isFeatureSupport(contentResolver, "com.android.launcher.TMOBILE_CUSTOM")
                            || isFeatureSupport(contentResolver, "com.android.launcher.PREFER_SECOND_SCREEN")
            isResetByOobe = isFeatureSupport(contentResolver, "com.android.launcher.layout.reset_by_oobe")
            isLoadPositionItemsOnly = isFeatureSupport(contentResolver, "com.android.launcher.LOAD_POSITION_ITEMS_ONLY")
            disablePomAPP = isFeatureSupport(contentResolver, "com.android.launcher.layout.disable_pom_app")
            needDuplicatedShortcut = getStringList(contentResolver, "com.android.launcher.need_duplicated_shortcut")
            gridLayoutXY = getString(contentResolver, GRID_LAYOUT_X_Y, "")
            defaultWorkspaceBySim = getString(contentResolver, DEFAULT_WORKSPACE_BY_SIM, "")
            isCustomizeDrawerMode = isFeatureSupport(contentResolver, "com.android.launcher.CUSTOMIZE_DRAWER_MODE")
            isCustomizeStandardMode = isFeatureSupport(contentResolver, "com.android.launcher.CUSTOMIZE_STANDARD_MODE")
            isCustomizeDrawerModeDisable = isFeatureSupport(contentResolver, "com.android.launcher.CUSTOMIZE_DRAWER_MODE_DISABLE")
            isCustomizeStandardModeDisable = isFeatureSupport(contentResolver, "com.android.launcher.CUSTOMIZE_STANDARD_MODE_DISABLE")
            isDefaultSimpleMode = isFeatureSupport(contentResolver, "com.android.launcher.DEFAULT_SIMPLE_MODE")
            // Built by concatenation, equal to DEFAULT_WORKSPACE_PATH_BEFORE; assigning a property
            // declared further down is fine here because onChange only runs after the object is
            // initialized.
            isDefaultBySimBefore = isFeatureSupport(contentResolver, DEFAULT_WORKSPACE_BY_SIM + "_before")
            isCustomizeRecentTaskDisabled = isFeatureSupport(contentResolver, "com.android.launcher.RECENT_TASK_DISABLE")
            isSearchEntryDisable = isFeatureSupport(contentResolver, SEARCH_ENTRY_DISABLE)
            isSearchEntryDefaultTurnOff = isFeatureSupport(contentResolver, SEARCH_ENTRY_DEFAULT_TURN_OFF)
            isPullDownDialogSearchTurnOff = isFeatureSupport(contentResolver, "com.android.launcher.pull_down_dialog_search_turn_off")
            isAppNameShowInTwoLines = isFeatureSupport(contentResolver, APP_NAME_SHOW_IN_TWO_LINES)
            isNotDetectLostApps = isFeatureSupport(contentResolver, "com.android.launcher.not_detect_lost_apps")
            isDefaultAddToWorkspaceOffCotaNonReboot = isFeatureSupport(contentResolver, DEFAULT_ADD_TO_WORKSPACE_OFF_COTA_NONREBOOT)
            replaceIconFeatureInfo = isFeatureSupport(contentResolver, REPLACE_ICON_FEATURE_INFO)
            packagesToHideBeforeSuw = getStringList(contentResolver, PACKAGES_TO_HIDE_BEFORE_SUW)
            isSmallFontToShowOperatorApp = getFloat(contentResolver, SMALL_FONT_TO_SHOW_OPERATOR_APP, -1.0f)
            // Must come before hasCarrierCategoryFolder, which reads this freshly parsed value two
            // lines below.
            carrierCategoryFolderAttr = parseCarrierCategoryFolderAttr(getString(contentResolver, CATEGORY_CARRIER_FOLDER_ATTR, ""))
            isAppNameTwoLinesForDrawer = isFeatureSupport(contentResolver, APP_NAME_TWO_LINES_FOR_DRAWER)
            hasCarrierCategoryFolder = carrierCategoryFolderAttr != null
            // Must be assigned before the reset below, which reads this list to know which
            // packages to clear.
            carrierCategoryFolderApps = getStringList(contentResolver, CATEGORY_CARRIER_FOLDER_APPS)
            swapAppPosition = getStringList(contentResolver, "com.android.launcher.swap_app_position")
            isExportBottomSearchBoxDisable = isFeatureSupport(contentResolver, "com.android.launcher.export_bottom_search_box_disable")
            isExportBottomSearchBoxOff = isFeatureSupport(contentResolver, "com.android.launcher.export_bottom_search_box_off")

            // The reset runs only when a carrier folder is configured and the cota mounted flag is
            // set; clearing the flag afterwards stops the next notification from resetting again.
            if (hasCarrierCategoryFolder) {
                if (CustomizeRestrictionManager.isCotaMounted()) {
                    resetCarrierCategoryAppsAfterCota()
                    CustomizeRestrictionManager.resetCotaMountedFlag()
                }
            }
        }
    }

    /**
     * Public compile-time key, read once into the property below.
     */
    const val DEFAULT_WORKSPACE_BY_SIM_FORCE_RELOAD = "com.android.launcher.default_workspace_path_force_reload"
    val isDefaultBySimForceReload by lazyBooleanFeature(DEFAULT_WORKSPACE_BY_SIM_FORCE_RELOAD)

    /**
     * Compile-time concatenation of DEFAULT_WORKSPACE_BY_SIM and "_before".
     */
    const val DEFAULT_WORKSPACE_PATH_BEFORE = DEFAULT_WORKSPACE_BY_SIM + "_before"
    /**
     * Seeded from the concatenated key and reassigned by contentObserver; the callback only logs a
     * false-to-true change.
     */
    var isDefaultBySimBefore: Boolean by Delegates.observable(
        isFeatureSupport(contentResolver, DEFAULT_WORKSPACE_PATH_BEFORE)
    ) { _, oldValue, newValue ->
        if (newValue && newValue != oldValue) {
            LogUtils.d(TAG, "isDefaultBySimBefore changed, old $oldValue, new $newValue")
        }
    }
        private set

    @JvmStatic
    fun isStackDisable(): Boolean = isStackDisable

    /**
     * One-time provider read behind a renamed getter.
     */
    @get:JvmName("isStackDisableProp")
    val isStackDisable by lazyBooleanFeature("com.android.launcher.disable_stack")

    val isMixColorsDisable by lazyBooleanFeature("com.android.launcher.support.isSupportMixColorsOff")

    @JvmStatic
    fun isStackWidgetDisable(): Boolean = isStackWidgetDisable

    @get:JvmName("isStackWidgetDisableProp")
    val isStackWidgetDisable by lazyBooleanFeature("com.android.launcher.disable_stack_widget")

    @JvmStatic
    fun isStackCardDisable(): Boolean = isStackCardDisable

    @get:JvmName("isStackCardDisableProp")
    val isStackCardDisable by lazyBooleanFeature("com.android.launcher.disable_stack_card")

    val disableDrawerColorFilter by lazyBooleanFeature("com.android.launcher.disable_drawer_color_filter")

    /**
     * The callback only logs, and only when the list changed, is non-empty and info logging is on.
     */
    var swapAppPosition: List<String> by Delegates.observable(
            getStringList(contentResolver, "com.android.launcher.swap_app_position")
    ) { _, oldValue, newValue ->
        if (newValue != oldValue) {
            if (!newValue.isNullOrEmpty() && LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "swapAppPosition, update.")
            }
        }
    }
        private set

    /**
     * Watches a system setting registered in init(); every change recomputes the
     * blockable-animation flag on the model executor thread.
     */
    private val blockAnimObserver = object: ContentObserver(OplusExecutors.getMODEL_EXECUTOR().handler) {
        override fun onChange(selfChang: Boolean) {
            super.onChange(selfChang)
            updateMultiAppBlockable()
        }
    }

    /**
     * Calls updateRecentsViewSpringRectAnimDebug, which refreshes the flag
     * enableRecentsViewSpringRectAnim checks first.
     */
    private val recentsViewSpringRectAnimObserver = object : ContentObserver(OplusExecutors.getMODEL_EXECUTOR().handler) {
        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)
            updateRecentsViewSpringRectAnimDebug()
        }
    }

    /**
     * Calls updateRealSimulateUpSupportedDebug, which refreshes the flag read by
     * isRealSimulateUpSupportedDebug().
     */
    private val realSimulateUpSupportedObserver = object : ContentObserver(OplusExecutors.getMODEL_EXECUTOR().handler) {
        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)
            updateRealSimulateUpSupportedDebug()
        }
    }


    private lateinit var contentResolverDelegate: Lazy<ContentResolver>
    private lateinit var isFoldScreenDelegate: Lazy<Boolean>
    private lateinit var isFakeImageUnlockDelegate: Lazy<Boolean>
    private lateinit var hasMultiTapMenuAppFeatureDelegate: Lazy<Boolean>

    /**
     * Volatile because the model executor thread writes it while other threads read it in
     * enableRecentsViewSpringRectAnim.
     */
    @Volatile
    private var isEnableRecentsViewSpringRectAnimDebug: Boolean = false

    /**
     * Depends only on PanoramaUtil.supportPanoramic().
     */
    @JvmStatic
    fun allowSpringLogicEnd(): Boolean {
        return PanoramaUtil.supportPanoramic()
    }

    /**
     * Builds the key list anew on every call, which happens in init() and on each contentObserver
     * notification.
     */
    @JvmStatic
    private fun cacheFeatureList() {
        // Copied into an ArrayList so the optional key can be appended after the literal list.
        val list = ArrayList(
            listOf(
                "com.android.launcher.DEFAULT_DRAWER_MODE",
                "com.android.launcher.LOAD_POSITION_ITEMS_ONLY",
                "com.android.launcher.DEFAULT_ADD_TO_WORKSPACE_OFF",
                "com.android.launcher.place_app_only_in_drawer_mode",
                "com.android.launcher.OVERLAY_DISABLED",
                "com.android.launcher.SIM_CARD_NORMALIZATION",
                "com.android.launcher.SPECIAL_OTA_AI_ASSISTANT",
                "com.android.launcher.CMCC_CUSTOM",
                "com.android.launcher.CN_VERSION",
                "com.android.launcher.LIVE_WALLPAPER_ENTRY_DISABLED",
                "com.android.launcher.DRAW_MODE_APP_RANK_DISABLED",
                "com.android.launcher.APP_NAME_SHOW_IN_TWO_LINES",
                "com.android.launcher.light_animator",
                "com.android.launcher.LAUNCH_APP_QUICK_SPEED",
                "com.android.launcher.LAUNCH_APP_MODERATE_SPEED",
                "com.android.launcher.disale_remove_widget",
                "com.android.launcher.TMOBILE_CUSTOM",
                "com.android.settings.custom_define_version",
                "com.android.launcher.DISABLE_PAI_LAYOUT",
                "com.android.systemui.default_nav_state",
                "com.android.launcher.PREFER_SECOND_SCREEN",
                "com.android.launcher.DEVICE_LEVEL_HIGH",
                "com.android.launcher.LOW_GAUSSIAN_BLUR",
                "com.android.launcher.OPERATOR_NAME",
                "com.android.launcher.REGION_NAME",
                "oplus.hardware.type.fold",
                "oplus.software.fold_remap_display_disabled",
                "com.android.launcher.disable_pai_placeholder_workmode",
                "com.android.launcher.browser_widget_buried_point",
                "com.android.launcher.SHORTCUT_HIDDEN_PACKAGES",
                "com.android.launcher.device_rm",
                "com.android.launcher.card_disabled",
                "athena.fastclear.from.launcher",
                "pre.open.camera.from.launcher",
                "oplus.software.camera.control.preview",
                "com.android.launcher.light_launch_app_animation",
                "com.android.launcher.light_folder_animation",
                "com.android.launcher.light_enter_recents_animation",
                "com.android.launcher3.CT_LAYOUT",
                "com.android.launcher.recent_disable_blur",
                "com.android.launcher.all_apps_disable_blur",
                "com.android.launcher.spring_loaded_disable_blur",
                "com.android.launcher.start_app_disable_blur",
                "com.android.launcher.toggle_bar_disable_blur",
                "com.android.launcher.page_preview_disable_blur",
                "com.android.launcher.overlay_disable_scale_animation",
                "com.android.launcher.CAMERA_PREOPEN_CLOSE",
                "com.android.launcher.ICON_BLUR_DISABLED",
                "com.android.launcher.rlm_egl_context",
                "com.android.launcher.rlm_c_animation_level",
                "com.android.launcher.layout.reset_by_oobe",
                "oplus_operator_launcher_myvodafone_packagename_featrue",
                "com.android.launcher.OPERATOR_UNIFIED",
                "com.android.launcher.DEFAULT_SIMPLE_MODE",
                "com.android.launcher.BIG_SIMPLE_MODE_SUPPORT",
                "com.android.launcher.simple_mode_speed_dial_widget",
                "com.android.launcher.PICKLE_DOMESTIC",
                "com.android.launcher.AUTO_NAME_FOLDER_DISABLED",
                "net.oneplus.launcher.pmf",
                "oplus.hardware.type.tablet",
                "com.android.launcher.tablet_type_calling",
                "com.android.launcher.tablet_type_wifionly",
                "com.android.launcher.DEFAULT_LAYOUT_PATH",
                "com.android.launcher.light_weight_os",
                "com.android.launcher.big_folder_disable",
                "com.android.launcher.disable_unlock_anim",
                "com.android.launcher.cota_need_reload",
                "com.android.launcher.is_cota_loaded",
                "com.android.launcher.carrier_app_add_widget",
                "com.android.launcher.app_add_icon_not_in_cust",
                "com.android.launcher.BRANCH_DISCOVERY_NAVIGATOR",
                "com.android.launcher.no_pullup_gsearch",
                "com.android.launcher.APP_LAUNCH_S_ANIMATION",
                "com.android.launcher.OPERATOR_SHOW_GAUSSIAN",
                "oplus.software.game_bounce_support",
                "com.android.launcher.minimum_memory_support",
                "oplus.software.enable_touch_preload",
                "oplus.software.enable_aiengine_v2",
                "com.android.systemui.other_pictorial_support",
                "com.android.launcher.layout.sp_init",
                "com.android.launcher.place_in_specific_grid_app_name",
                "com.android.launcher.place_in_specific_grid_component_name",
                "com.android.launcher.place_in_specific_grid_position",
                "com.android.launcher.support_dynamic_deep_shortcut",
                "com.android.launcher.layout.disable_pom_app",
                "com.android.launcher.layout.sp_customize",
                "com.android.launcher.widget.auto_add_search",
                "com.android.launcher.ENABLE_MIN_FLING_RATIO",
                "com.android.launcher.ENABLE_SHOW_KEYBOARD_IMMEDIATE",
                "com.android.launcher.DISABLE_OTA_ADD_BREENO_US_CARD",
                "com.android.launcher.DISABLE_OTA_ADD_QUICK_FUNCTIONCARD_CARD",
                "com.android.launcher.DISABLE_ADD_QUICK_FUNCTIONCARD_WIDGET",
                "com.android.launcher.DISABLE_REPLACE_CLOCK_FOR_BREENO",
                "com.android.launcher.DEVICE_PEACOCK",
                "com.android.launcher.layout.upgrade_dialog",
                "com.android.launcher.mdp_low",
                "com.android.launcher.SUPPORT_SHORTCUT_URI",
                "com.android.launcher.SUPPORT_IN_LIGHT_WEIGHT_OS",
                "com.android.launcher.pullup_cse_url",
                "com.android.launcher.TASKBAR_ENABLE",
                "com.android.launcher.TASKBAR_DEFAULT_DISABLE",
                "com.android.launcher.TASKBAR_SUBSCRIBE_DISABLE",
                "com.android.launcher.PHONE_MANAGER_ENTRANCE_DISENABLE",
                "com.oplus.smartsidebar.feature_confidential",
                "os.charge.endurance.mode.support",
                "com.android.launcher.rm_disable_folder_footer_ad",
                "com.android.launcher.item_locate_disable",
                "com.android.launcher.NOTIFY_DISPLAY_GESTURE_TO_HOME",
                "com.android.launcher.bracket_space_default_enable",
                "com.android.launcher.default_workspace_path_before",
                "com.android.launcher.search_entry_type",
                "com.oplus.commercial_product_series",
                "com.android.launcher.animation_level_disable",
                "com.android.launcher.disable_bottom_search_widget",
                "com.android.launcher.folder_content_recommend_disable",
                "com.android.launcher.search_entry_disable",
                "com.android.launcher.search_entry_default_turn_off",
                "com.android.launcher.REQUEST_ADD_SHORTCUT",
                "com.android.launcher.DISABLE_BRANCH_RAM_LIST",
                "com.android.launcher.COMMON_GDPR_REGION",
                "com.android.launcher.pullup_disable",
                "com.android.launcher.disable_recents_swipe_up_window_spring",
                "oplus_operator_launcher_sim_operator_featrue",
                "com.android.launcher.extra_workspace_path",
                "com.android.launcher.place_packages_in_empty_grid",
                "com.android.launcher.place_packages_in_folder",
                "com.android.launcher.CUSTOMIZE_SKIP_DIALOG_ADD_SHORTCUT_WHITE_LIST",
                "com.android.launcher.OVERLAY_GOOGLE_DISCOVER",
                "com.android.launcher.need_duplicated_shortcut",
                "com.android.launcher.grid_layout_x_y",
                "com.android.launcher.default_workspace_path",
                "com.android.launcher.CUSTOMIZE_DRAWER_MODE",
                "com.android.launcher.CUSTOMIZE_STANDARD_MODE",
                "com.android.launcher.CUSTOMIZE_DRAWER_MODE_DISABLE",
                "com.android.launcher.CUSTOMIZE_STANDARD_MODE_DISABLE",
                "com.android.launcher.RECENT_TASK_DISABLE",
                "com.android.launcher.not_detect_lost_apps",
                "com.android.launcher.DEFAULT_ADD_TO_WORKSPACE_OFF_COTA_NONREBOOT",
                "com.android.launcher.disable_folder_all_suggest",
                "com.android.launcher.DISABLE_HIASSISTANT_RAM_LIST",
                "com.oplus.blur.support_upgrade_anim_material_blur",
                "com.android.launcher.support_dynamic_blur",
                "com.android.launcher.DISABLE_WIDGET_BLUR_BACKGROUND",
                "com.android.launcher.disable_stack",
                "com.android.launcher.SWIPE_UP_OVERLAY_ENABLE_FIRST",
                "com.android.launcher.SWIPE_UP_OVERLAY_ENABLE",
                "com.android.launcher.SWIPE_UP_OVERLAY_DISABLE",
                "com.android.launcher.SWIPE_UP_OVERLAY_LIGHT_DISABLE",
                "com.android.launcher.SWIPE_UP_OVERLAY_LIGHT_ENABLE",
                "com.android.launcher.bottom_search_box_enable",
                "com.android.launcher.bottom_search_box_off",
                "com.android.launcher.export_bottom_search_box_disable",
                "com.android.launcher.export_bottom_search_box_off",
                "com.android.launcher.bottom_search_box_ota_activity",
                "com.android.launcher.replace_placeHolder_dbInfo",
                "oplus.software.fake_image_unlock",
                "com.android.launcher.NOT_SUPPORT_BACKUPRESTORE_PERIOD_DISABLE_APPS",
                "com.android.launcher.disable_intelligentSearchService",
                "com.android.launcher.packages_to_hide_before_suw",
                "com.android.launcher.resize_widget_disable",
                "com.android.launcher.resize_card_disable",
                "com.android.launcher.resize_bubble_text_view_disable",
                "com.android.launcher.support_stack_recents",
                "com.android.launcher.FEATURE_IS_FOLDER_ALL_RECOMMEND_ENABLE_TABLET",
                "com.android.launcher.INDICATOR_BREENO_ENTRY_ENABLE",
                "com.android.launcher.INDICATOR_BREENO_ENTRY_DISABLE",
                "com.android.launcher.SMALL_FONT_TO_SHOW_OPERATOR_APP",
                "com.android.launcher.APP_NAME_TWO_LINES_FOR_DRAWER",
                "com.android.launcher.support.isSupportMixColorsOff",
                "com.android.launcher.force_widget_optimize",
                "com.android.launcher.disable_stack_widget",
                "com.android.launcher.disable_stack_card",
                "com.android.launcher.category_carrier_folder",
                "com.android.launcher.category_carrier_folder_apps",
                "com.android.launcher.disale_remove_widget",
                "com.android.launcher.disale_remove_card",
                "com.android.launcher.remove_card",
                "com.android.launcher.disable_drawer_color_filter",
                "com.android.launcher.ENABLE_SUPPORT_DOCKER_BG",
                "com.realme.systemui.low_mem_glass_mode_on",
                "com.android.launcher.swap_app_position",
                "com.android.launcher.support_replace_widget_name",
                "com.android.launcher.default_workspace_path_force_reload",
                "com.android.settings.care_mode_enabled",
                "com.android.launcher.recent_ux_optimization"
            )
        )

        // Only a non-empty key is added.
        FEATURE_LAYOUT_MYOPULS_INFOLDER.takeIf { !TextUtils.isEmpty(it) }?.let { list.add(it) }
        // Hands the whole list to the inherited enableAppFeatureCache with the CACHE_AND_DB mode.
        enableAppFeatureCache(contentResolver, list, AppFeatureProviderUtils.CACHE_MODE.CACHE_AND_DB)
    }

    /**
     * Undoes init(): the settings observer is removed through the async helper, and
     * contentObserver is removed on UI_HELPER_EXECUTOR, the executor that registered it.
     */
    @JvmStatic
    fun destroy() {
        contentResolver.asyncUnregisterObserverPurely(blockAnimObserver)
        OplusExecutors.UI_HELPER_EXECUTOR.execute { unRegisterContentObserver(contentResolver, contentObserver) }
    }

    /**
     * Same test as allowSpringLogicEnd: true only where PanoramaUtil.supportPanoramic() is true.
     */
    @JvmStatic
    fun disableRecentsViewSpringRectAnimTemporary(): Boolean {
        return PanoramaUtil.supportPanoramic()
    }

    /**
     * Since isSupportAutoFocusToNextPageInOverviewState() is false whenever the level is B or B
     * plus, this reduces to: grid recents off, not stack layout, and level B or B plus.
     */
    @JvmStatic
    fun enableAsyncTaskViewLaunchWindowAnim(): Boolean {
        return (!OplusGridRecentsConfig.isEnable()
                && !CommonSettingsValueProxy.isStackLayout()
                && !isSupportAutoFocusToNextPageInOverviewState() && LauncherAnimConfig.isLevelBOrBPlus
                )
    }

    /**
     * Follows whether the taskbar is transient.
     */
    @JvmStatic
    fun enableCursorHoverStates(): Boolean {
        return TaskbarUtils.isTransientTaskbar()
    }

    /**
     * True only below animation level B.
     */
    @JvmStatic
    fun enableFillTransparentWithEdgeColorForPxExtend(): Boolean {
        return !LauncherAnimConfig.isLevelBOrBPlus
    }

    /**
     * A navigation bar turns this off before any other check.
     */
    @JvmStatic
    fun enableLightInterruptCardFirstLaunch(): Boolean {
        if (DisplayController.hasNavigationBar()) {
            return false
        }
        // All must hold: the spring interrupt animation on, no stack layout, not a tablet, no
        // expanded fold screen, and level B or B plus.
        return (enableTaskViewInterruptSpringAnim()
                && !CommonSettingsValueProxy.isStackLayout()
                && !ScreenUtils.isTablet()
                && !ScreenUtils.isFoldScreenExpanded()
                && LauncherAnimConfig.isLevelBOrBPlus)
    }

    /**
     * Constant false; the recents overview actions view is never enabled from here.
     */
    @JvmStatic
    fun enableRecentsOverviewActionsView(): Boolean {
        return false
    }

    /**
     * Delegates to enableRecentsViewSpringRectAnim, so both answers always agree.
     */
    @JvmStatic
    fun enableRecentsViewMultiSpringRectAnim(): Boolean {
        return enableRecentsViewSpringRectAnim()
    }

    /**
     * The debug setting overrides everything. With recent optimization and level B or B plus, the
     * answer is true only without a navigation bar.
     */
    @JvmStatic
    fun enableRecentsViewSpringRectAnim(): Boolean {
        if (isEnableRecentsViewSpringRectAnimDebug) {
            return true
        }

        if (isSupportRecentOptimization && LauncherAnimConfig.isLevelBOrBPlus) {
            return !DisplayController.hasNavigationBar()
        }
        // Otherwise true only below level B and outside the other-desk stack config: level B with
        // optimization off gives false, and a lower level on the default desk gives true.
        val animationLevelB = !LauncherAnimConfig.isLevelBOrBPlus && !OplusStackRecentsConfig.isOtherDesk()
        return animationLevelB
    }

    /**
     * Constant false.
     */
    @JvmStatic
    fun enableScalingRevealHomeAnimation(): Boolean {
        return false
    }

    @JvmStatic
    fun enableTaskViewInterruptSpringAnim(): Boolean {
        // Grid recents turns it off, otherwise it follows enableRecentsViewSpringRectAnim.
        return !OplusGridRecentsConfig.isEnable() && enableRecentsViewSpringRectAnim()
    }

    /**
     * Needs grid recents off, no stack layout, level B or B plus, and the swipe-up window spring
     * not disabled.
     */
    @JvmStatic
    fun enableTaskWindowAsyncSpringScroll(): Boolean {
        return (!OplusGridRecentsConfig.isEnable()
                && !CommonSettingsValueProxy.isStackLayout()
                && LauncherAnimConfig.isLevelBOrBPlus
                && isSupportRecentsSwipeUpWindowSpring())
    }

    /**
     * Order matters: caching is set up before values are read, the blockable flag is computed
     * before its observer can fire, and contentObserver is registered on UI_HELPER_EXECUTOR while
     * the settings observer registers through the async helper.
     */
    @JvmStatic
    fun init() {
        cacheFeatureList()
        updateMultiAppBlockable()
        OplusExecutors.UI_HELPER_EXECUTOR.execute { registerContentObserver(contentResolver, false, contentObserver) }
        contentResolver.asyncRegisterContentObserverPurely(
            Settings.System.getUriFor("oplus.software.adaptive_smooth_animation"), true, blockAnimObserver
        )
        // Runs last, after the observers are registered.
        initFeatureEarly()
    }

    /**
     * 部分force logic在feature获取成功后,立马加载执行
     */
    @JvmStatic
    private fun initFeatureEarly() {
        // A null application context skips the early step entirely.
        val appContext = LauncherApplication.getAppContext()
        if (appContext != null) {
            // Read through SettingsCache; only an incomplete setup leads on.
            val userSetupComplete =
                SettingsCache.INSTANCE.get(appContext).getValue(Settings.Secure.getUriFor("user_setup_complete"), 0)
            if (!userSetupComplete) {
                // Only the preference flag is set here; the packages themselves are hidden by the
                // packagesToHideBeforeSuw callback when its value changes.
                if (packagesToHideBeforeSuw.isNotEmpty()) {
                    LogUtils.d(TAG, "early set hide package=$packagesToHideBeforeSuw")
                    LauncherSharedPrefs.setHidePackageBeforeSuw(appContext, true)
                }
            }
        }
    }

    /**
     * Asks PackageManager for a system feature rather than the provider, so the context's package
     * manager decides.
     */
    @JvmStatic
    fun isCompanyVersion(context: Context): Boolean {
        return context.packageManager.hasSystemFeature("customize.version.my_company")
    }

    /**
     * @return true, cota加载成功,否则 false
     */
    @JvmStatic
    fun isCotaLoaded(): Boolean {
        // Fresh provider read on each call, not cached.
        return isFeatureSupport(contentResolver, "com.android.launcher.is_cota_loaded")
    }

    /**
     * cota 是否需要重新加载
     */
    @JvmStatic
    fun isCotaReload(): Boolean {
        // Fresh provider read on each call.
        return isFeatureSupport(contentResolver, "com.android.launcher.cota_need_reload")
    }

    @JvmStatic
    fun isDisableExtraWorkspaceChange(): Boolean {
        // Fresh on each call; the extraWorkspacePathFromFeature callback calls this to decide
        // whether to notify its listener.
        return isFeatureSupport(contentResolver, "com.android.launcher.disable_extra_workspace_change")
    }

    /**
     * Volatile for the same reason as the recents debug flag: written on the model executor
     * thread, read elsewhere.
     */
    @Volatile
    private var isRealSimulateUpSupportedDebug = false

    /**
     * False until updateMultiAppBlockable first runs in init().
     */
    private var isSupportBlockableAnimation = false

    @JvmStatic
    fun isSupportBlockableAnimation(): Boolean = isSupportBlockableAnimation

    /**
     * True only when not on the version 16 or higher check, drawer global search is supported, and
     * the global search metadata flag is set.
     */
    @JvmStatic
    fun isGlobalSearchInDrawerModeSwitchOn(): Boolean =
        !FeatureOption.isColorOs16OrHigher() &&
            FeatureOption.isDrawerSupportGlobalSearch() &&
            FeatureOption.sGlobalSearchMateData

    /**
     * isTablet is a one-time read; the animation level is asked on each call.
     */
    @JvmStatic
    fun isLightOSTablet(): Boolean = isTablet && LauncherAnimConfig.isLevelBOrBPlus

    @JvmStatic
    fun isRealSimulateUpSupportedDebug(): Boolean = isRealSimulateUpSupportedDebug

    /**
     * Exact, case-sensitive match against "drawer".
     */
    @JvmStatic
    fun isRmDrawerSearchEntrySupport(): Boolean = "drawer" == searchEntryType

    /**
     * Exact, case-sensitive match against "globalsearch".
     */
    @JvmStatic
    fun isRmGlobalSearchEntrySupport(): Boolean = "globalsearch" == searchEntryType

    /**
     * Any non-empty type counts, including values other than the two matched above, and each call
     * logs the type.
     */
    @JvmStatic
    fun isRmSearchEntrySupport(): Boolean {
        LogUtils.d("AppFeatureUtils", "feature FEATURE_SEARCH_ENTRY_TYPE value = $searchEntryType")
        return !TextUtils.isEmpty(searchEntryType)
    }

    /**
     * Shorthand for the case without top quick search.
     */
    @JvmStatic fun isSupportAutoFocusToNextPageInOverviewState(): Boolean = isSupportAutoFocusToNextPageInOverviewState(false)

    /**
     * Negation of the one-time disable read.
     */
    @JvmStatic
    fun isSupportRecentsSwipeUpWindowSpring(): Boolean = !isRecentsSwipeUpWindowSpringDisable

    /**
     * Stack layout alone is enough; otherwise UiConfig.isRlmLight() decides.
     */
    @JvmStatic
    fun isSupportRecentsTaskViewDimAlpha(isStackLayout: Boolean): Boolean =
        isStackLayout || UiConfig.isRlmLight()

    /**
     * Fresh provider read on each call.
     */
    @JvmStatic
    fun isSupportReplaceWidgetName(): Boolean =
        AppFeatureProviderUtils.isFeatureSupport(contentResolver, "com.android.launcher.support_replace_widget_name")

    @JvmStatic
    fun isTaskbarAlignWithContentAnim(): Boolean = TaskbarUtils.isTransientTaskbar()

    /**
     * Follows OplusBlurProperties.sysMaterialBlurSwitchEnable at call time.
     */
    @JvmStatic
    fun isTransientTaskbarBackgroundBlur(): Boolean = OplusBlurProperties.sysMaterialBlurSwitchEnable

    @JvmStatic
    fun isTransientTaskbarStashFollowTouch(): Boolean = TaskbarUtils.isTransientTaskbar()

    /**
     * The returned Lazy runs the lookup only on first access, so creating it costs nothing and the
     * key is not read until a property backed by it is used.
     */
    @JvmStatic
    fun lazyBooleanFeature(featureName: String): Lazy<Boolean> = lazy {
        AppFeatureProviderUtils.isFeatureSupport(contentResolver, featureName)
    }

    /**
     * Not cached by itself; properties wrap it in lazy to read once.
     */
    private fun feature(featureName: String): Boolean =
        AppFeatureProviderUtils.isFeatureSupport(contentResolver, featureName)

    /**
     * Defaults to -1 when no default is passed; defaultAssistantType passes 0.
     */
    @JvmStatic
    fun lazyIntFeature(featureName: String, defaultValue: Int = -1): Lazy<Int> = lazy {
        AppFeatureProviderUtils.getInt(contentResolver, featureName, defaultValue)
    }

    /**
     * Defaults to an empty string when the key is absent.
     */
    @JvmStatic
    fun lazyStringFeature(featureName: String, defaultValue: String = ""): Lazy<String> = lazy {
        AppFeatureProviderUtils.getString(contentResolver, featureName, defaultValue)
    }

    /**
     * Fresh provider read on each call.
     */
    @JvmStatic
    fun notifyCotaScanWithObserver(): Boolean =
        AppFeatureProviderUtils.isFeatureSupport(contentResolver, "com.android.launcher.notify_cota_scan_with_observer")

    // Removes the carrier category apps from the database and the category map, then reloads the map.
    @JvmStatic
    private fun resetCarrierCategoryAppsAfterCota() {
        // The list is taken once into a local, so the loop and the log use the same snapshot.
        val appContext: Context = LauncherApplication.getAppContext()
        val carrierApps = carrierCategoryFolderApps
        // An empty list returns before the database is opened.
        if (carrierApps.isEmpty()) {
            return
        }
        // Each package is deleted from the table and removed from the in-memory map before the map
        // is reloaded from the database, so the reload reflects the deletes.
        try {
            val dao = AppCategoryDatabase.getInstance(appContext).appCategoryDao()
            for (packageName in carrierApps) {
                dao.deleteByPackage(packageName)
                CategoryMoveHelper.removeFromCategoryMap(packageName)
            }
            CategoryMoveHelper.loadCategoryMapFromDatabase(appContext)
            LogUtils.d(
                "AppFeatureUtils",
                "resetCarrierCategoryAppsAfterCota: reset ${carrierApps.size} carrier apps",
            )
        } catch (e: SQLiteException) {
            LogUtils.e("AppFeatureUtils", "resetCarrierCategoryAppsAfterCota: SQLite error", e)
        } catch (e: IllegalStateException) {
            LogUtils.e("AppFeatureUtils", "resetCarrierCategoryAppsAfterCota: Database not initialized", e)
        }
    }

    // Recreates the animation helper when blockable animation support changes.
    @JvmStatic
    fun updateMultiAppBlockable() {
        // The setting string and the system feature are both read on each call.
        val settingValue = Settings.System.getString(contentResolver, "oplus.software.adaptive_smooth_animation")
        val featureValue = OplusFeatureConfigManager.getInstance()
            .hasFeature("oplus.software.adaptive_smooth_animation")
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(
                "AppFeatureUtils",
                "updateMultiAppBlockable, settingValue:$settingValue, featureValue:$featureValue, rusValue:-1",
            )
        }
        val oldValue = isSupportBlockableAnimation
        // True when the setting is exactly "true" or the feature is present; "1", "TRUE" or a
        // missing setting count only through the feature.
        val newValue = TextUtils.equals("true", settingValue) || featureValue
        isSupportBlockableAnimation = newValue
        // The helper is recreated only on a real change; the first call in init() recreates it
        // when the value becomes true.
        if (oldValue != newValue) {
            OplusAnimManager.recreateAnimHelper()
        }
    }

    @JvmStatic
    fun updateMultiAppNaviModeBlockable() {
        // Registers the home key intercept only when interruption in navigation mode is supported
        // and a navigation bar is present.
        OplusAnimManager.registerHomeKeyEventInterceptIfNeed(
            OplusAnimManager.supportInterruptionNaviMode() && DisplayController.hasNavigationBar()
        )
    }

    @JvmStatic
    private fun updateRealSimulateUpSupportedDebug() {
        // Only the value 1 turns it on; 0, 2 or a missing setting leave it off.
        val value = Settings.System.getInt(contentResolver, "real_simulate_up_supported", 0)
        isRealSimulateUpSupportedDebug = value == 1
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(
                "AppFeatureUtils",
                "updateRealSimulateUpSupportedDebug: value=$value, enabled=$isRealSimulateUpSupportedDebug",
            )
        }
    }

    @JvmStatic
    private fun updateRecentsViewSpringRectAnimDebug() {
        // Same rule: only the value 1 enables the debug override.
        val value = Settings.System.getInt(contentResolver, "enable_recents_view_spring_rect_anim", 0)
        isEnableRecentsViewSpringRectAnimDebug = value == 1
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(
                "AppFeatureUtils",
                "updateRecentsViewSpringRectAnimDebug: value=$value, enabled=$isEnableRecentsViewSpringRectAnimDebug",
            )
        }
    }
    /**
     * Read once from the system property during object initialization; a public var, so later
     * writes replace it.
     */
    var isWidgetBlockPaiEnabled: Boolean = SystemProperties.getBoolean("persist.widget.block.enable", false)

    // Cards are unavailable whenever the card feature is off
    @JvmStatic
    fun isLightOSDisableCard(): Boolean = isLightOSDisableCard

    /**
     * A getter with no backing field, so it asks FeatureOption.isSupportCard() on each access.
     */
    @get:JvmName("isLightOSDisableCardProp")
    val isLightOSDisableCard: Boolean
        get() = !FeatureOption.isSupportCard()

    // Multi-tap menu only in the default recents layout
    @JvmStatic
    fun isSupportMultiTapMenu(): Boolean = isSupportMultiTapMenu

    /**
     * Recomputed on each access from the current recents config.
     */
    @get:JvmName("isSupportMultiTapMenuProp")
    val isSupportMultiTapMenu: Boolean
        get() = !OplusGridRecentsConfig.isEnable() && !OplusStackRecentsConfig.isOtherDesk()

    /**
     * Java-facing setter; the property setters carry renamed JVM names so these plain names stay
     * free.
     */
    fun setSupportGoogleOverlayFeatureListener(listener: OnFeatureChangedListener?) {
        supportGoogleOverlayFeatureListener = listener
    }

    fun setSimCarrierChangedListener(listener: OnFeatureChangedListener?) {
        simCarrierChangedListener = listener
    }

    /**
     * Based only on the SDK level, VERSION_16_0 or later.
     */
    fun isSearchFuncRemoved(): Boolean =
            Build.VERSION.SDK_INT >= FeatureUtilityService.AndroidVersion.VERSION_16_0

    fun setExtraWorkspaceChangedListener(listener: OnFeatureChangedListener?) {
        extraWorkspaceChangedListener = listener
    }

    fun setDefaultWorkspaceBySimListener(listener: OnFeatureChangedListener?) {
        defaultWorkspaceBySimListener = listener
    }

    fun setDefaultAddToWorkspaceOffCotaNonRebootListener(listener: OnFeatureChangedListener?) {
        isDefaultAddToWorkspaceOffCotaNonRebootListener = listener
    }

    fun setGridLayoutXYChangedListener(listener: OnFeatureChangedListener?) {
        gridLayoutXYChangedListener = listener
    }

    fun setExtraFilterPackageChangedListener(listener: OnFeatureChangedListener?) {
        extraFilterPackageChangedListener = listener
    }

    /**
     * Computed eagerly while the object initializes, unlike the lazy values: requires isOplus(), a
     * theme version below VERSION_3_0_0 and an Android feature version of at least VERSION_14_0.
     */
    val isIconStyleThree =
            isOplus() && !FeatureOption.OPLUS_THEME_JANUS_VERSION.isGE(VERSION_3_0_0)
                    && OplusBuild.VERSION.OPLUS_FEATURE_ANDROID_VERSION >= VERSION_14_0

    /**
     * FeatureUtils read with a default of true, held by lazy.
     */
    val isEnableHideIconByScreenOffOptimize by lazy {
        FeatureUtils.getBooleanValue(
            "oplus.customize.smartassistant.hide_icon_optimize",
            true
        )
    }

    /**
     * 是否支持第三方(非本包名内)的设置入口
     */
    fun canOpenThirdSettingActivity(targetPkg: String): Boolean {
        // Only user 0 can open these entries; any other user gets false without a lookup.
        val currentUserId = OplusLauncherModel.getCurrentUserId()
        if (currentUserId == 0) {
            val thirdSettingPackages = FeatureUtils.getStringArrayValue(
                FeatureConstants.FEATURE_THIRD_SETTING_ACTIVITY,
                listOf()
            )
            // The feature array is checked first, then the built-in set; since that set is empty,
            // the array alone decides.
            if (thirdSettingPackages?.contains(targetPkg) == true) {
                return true
            }
            return APP_SHOW_SDUI_SETTING_ENTRANCE.contains(targetPkg)
        }
        return false
    }

    /**
     * Needs SDK TIRAMISU or later and the FeatureOption kids flag; held by lazy.
     */
    val isInGoogleKids by lazy { Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && FeatureOption.OPLUS_FEATURE_GOOGLE_KIDS.isSupport() }

    /**
     * Read once and cached by lazy, so later changes to the setting are not seen by this
     * property. Any positive value counts as open.
     */
    val isSuperPowerSaverOpen by lazy {
        // Below SDK R the setting is never read and the answer is false.
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && Settings.Secure.getInt(
            LauncherApplication.getAppContext().contentResolver,
            "oplus_settings_low_power_mode_runtime",
            0
        ) > 0
    }


    @JvmStatic
    fun isSupportAutoFocusToNextPageInOverviewState(isTopQuickSearch: Boolean): Boolean {
        // && binds tighter than ||: grid recents off, and either below level B or top quick search
        // with a navigation bar. Level B with no quick search gives false.
        return !OplusGridRecentsConfig.isEnable() && (!LauncherAnimConfig.isLevelBOrBPlus() || isTopQuickSearch && DisplayController.hasNavigationBar())
    }

    @JvmStatic
    private fun parseCarrierCategoryFolderAttr(attrFromFeature: String?): Pair<Int, String>? {
        return try {
            attrFromFeature?.split("|")?.let { folderAttrs ->
                if (folderAttrs.size == 2) {
                    var folderSort = -1
                    var title = ""
                    folderAttrs.forEach {
                        it.split(":").let { attr ->
                            if (attr.size == 2) {
                                when (attr[0]) {
                                    "folder_sort" -> {
                                        // A non-numeric sort throws here; the catch below logs it
                                        // and returns null.
                                        folderSort = attr[1].toInt()
                                    }
                                    "folder_title" -> {
                                        title = attr[1]
                                    }
                                }
                            }
                        }
                    }
                    // Both fields must be set: a sort of -1 or an empty title gives null.
                    if (folderSort != -1 && title != "") {
                        return Pair(folderSort, title)
                    }
                }
            }
            null
        } catch (e: Throwable) {
            LogHelper.logMessage("parseCarrierCategoryFolderAttr error=", e.message, "AppFeatureUtils")
            null
        }
    }

    @JvmStatic
    val supportUnreadUpdateForWorkspace: Boolean by lazy {
        // With the built-in workspace reddot, or in production, the FeatureUtils key decides with
        // a false default; otherwise it is always true.
        if (isSupportBuildInReddotForWorkspace || LauncherAnimConfig.isProductionEnvironment()) {
            FeatureUtils.getBooleanValue("updateUnreadView", false)
        } else {
            true
        }
    }

    @get:JvmName("getUseDuokanBroadcastDirect")
    val useDuokanBroadcastDirect: Boolean by lazy {
        // Default true when the key is absent.
        FeatureUtils.getBooleanValue("oplus.feature.provider.use.duokan.direct", true)
    }
    val useDuokanBroadcastProvider: Boolean by lazy {
        // Default false, the opposite of the direct flag above.
        FeatureUtils.getBooleanValue("oplus.feature.provider.use.duokan.provider", false)
    }

    @get:JvmName("getIsSupportIronManAegis")
    val isSupportIronManAegis: Boolean by lazy {
        !OplusLauncherModel.isOpenLauncher(LauncherApplication.getAppContext())
                && isProductionEnvironment
                && isOplusSdk()
                && OplusBuild.getOplusVersion().isGE(VERSION_15_0)
    }

    val supportIntelligentAgent2IronManAegis: Boolean by lazy {
        // Default false when the key is absent.
        FeatureUtils.getBooleanValue("oplus.software.ui.support.intelligent_agent2_aegis", false)
    }

    @get:JvmName("getUseBydTheme")
    val useBydTheme: Boolean by lazy {
        // True when the version reports either of the two theme names checked, asked at most twice
        // on first access.
        AppFeatureUtils.getOppoVersion().isTheme("byd") ||
                AppFeatureUtils.getOppoVersion().isTheme("topband")
    }

    /**
     * Default false when the key is absent.
     */
    val isAppFullWithUnread by lazy {
        FeatureUtils.getBooleanValue(
            "oplus.software.support.app_full_icon_unread.topband",
            false
        )
    }

    // The tasks the feature observers post when a value changes.
    private fun isAppNameShowInTwoLinesChangedRunnable() = AppNameShowInTwoLinesRunnable.run()
    /**
     * Posted only after the font checks in isSmallFontToShowOperatorApp have passed.
     */
    private fun isSmallFontToShowOperatorAppRunnable() = SmallFontToShowOperatorAppTask.run()
    private fun isAppNameTwoLinesForDrawerRunnable() = AppNameTwoLinesForDrawerRunnable.run()
    /**
     * The one task of this group that goes to THREAD_POOL_EXECUTOR instead of MAIN_EXECUTOR.
     */
    private fun replaceIconFeatureInfoRunnable() = ReplaceIconFeatureInfoRunnable.run()
    /**
     * Posted after FeatureOption's search-entry state has been initialized by the observing
     * callback.
     */
    private fun isSearchEntryDefaultTurnOffRunnable() = SearchEntryDefaultTurnOffTask.run()
    private fun isPullDownDialogSearchTurnOffRunnable() = PullDownDialogSearchTurnOffTask.run()
    private fun isSearchEntryDisableRunnable() = SearchEntryDisableTask.run()
}
