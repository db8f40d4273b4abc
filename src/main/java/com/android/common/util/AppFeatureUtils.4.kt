package com.android.common.util

import android.content.ContentResolver
import android.content.Context
import android.database.ContentObserver
import android.provider.Settings
import android.text.TextUtils
import com.android.common.LauncherApplication
import com.android.launcher3.taskbar.TaskbarUtils
import com.android.launcher3.util.DisplayController
import com.android.launcher3.util.SettingsCache
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.OplusExecutors
import com.oplus.basecommon.util.asyncRegisterContentObserverPurely
import com.oplus.basecommon.util.asyncUnregisterObserverPurely
import com.oplus.coreapp.appfeature.AppFeatureProviderUtils
import com.oplus.quickstep.common.settingsvalue.CommonSettingsValueProxy
import com.oplus.quickstep.layout.grid.OplusGridRecentsConfig
import com.oplus.quickstep.layout.stack.OplusStackRecentsConfig
import com.oplus.quickstep.panorama.PanoramaUtil
import kotlin.jvm.JvmStatic

object AppFeatureUtils : AppFeatureProviderUtils() {

    /**
     * These delegates are lateinit and must be assigned before any getter below is read; reading
     * one earlier throws UninitializedPropertyAccessException. Once assigned, each Lazy computes
     * its value once and keeps it.
     */
    private lateinit var contentResolverDelegate: Lazy<ContentResolver>
    private lateinit var isFoldScreenDelegate: Lazy<Boolean>
    private lateinit var isFakeImageUnlockDelegate: Lazy<Boolean>
    private lateinit var hasMultiTapMenuAppFeatureDelegate: Lazy<Boolean>
    /**
     * Read by cacheFeatureList, which adds it to the cached keys only when non-empty; it must be
     * assigned before init.
     */
    internal lateinit var FEATURE_LAYOUT_MYOPULS_INFOLDER: String

    /**
     * Volatile so a change made on one thread is seen by animation checks on another; when true it
     * forces enableRecentsViewSpringRectAnim on, ahead of every other condition.
     */
    @Volatile
    private var isEnableRecentsViewSpringRectAnimDebug: Boolean = false
    private lateinit var contentObserver: ContentObserver
    private lateinit var blockAnimObserver: ContentObserver

    @JvmStatic
    fun allowSpringLogicEnd(): Boolean {
        return PanoramaUtil.supportPanoramic()
    }

    @JvmStatic
    private fun cacheFeatureList() {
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

        // The extra key is added only when it is non-empty, so an empty value never becomes a
        // cache entry; it must be assigned before this runs, or reading the lateinit property
        // throws.
        FEATURE_LAYOUT_MYOPULS_INFOLDER.takeIf { !TextUtils.isEmpty(it) }?.let { list.add(it) }
        // The list is handed over in full so later isFeatureSupport calls for these keys can be
        // answered from the cache; a key missing from this list is still queryable but falls
        // outside what is cached here.
        enableAppFeatureCache(contentResolver, list, AppFeatureProviderUtils.CACHE_MODE.CACHE_AND_DB)
    }

    @JvmStatic
    fun destroy() {
        // The two observers are removed by different routes, matching how init registered each
        // one; calling this before init throws, since the lateinit observers and resolver delegate
        // are then unset.
        contentResolver.asyncUnregisterObserverPurely(blockAnimObserver)
        OplusExecutors.UI_HELPER_EXECUTOR.execute { unRegisterContentObserver(contentResolver, contentObserver) }
    }

    @JvmStatic
    fun disableRecentsViewSpringRectAnimTemporary(): Boolean {
        return PanoramaUtil.supportPanoramic()
    }

    @JvmStatic
    fun enableAsyncTaskViewLaunchWindowAnim(): Boolean {
        // True only when grid recents and stack layout are both off, auto-focus to the next
        // overview page is unsupported, and the level is B or B+.
        return (!OplusGridRecentsConfig.isEnable()
                && !CommonSettingsValueProxy.isStackLayout()
                && !isSupportAutoFocusToNextPageInOverviewState() && LauncherAnimConfig.isLevelBOrBPlus
                )
    }

    @JvmStatic
    fun enableCursorHoverStates(): Boolean {
        return TaskbarUtils.isTransientTaskbar()
    }

    @JvmStatic
    fun enableFillTransparentWithEdgeColorForPxExtend(): Boolean {
        return !LauncherAnimConfig.isLevelBOrBPlus
    }

    @JvmStatic
    fun enableLightInterruptCardFirstLaunch(): Boolean {
        // Returning early with a navigation bar skips the rest of the checks;
        // enableRecentsViewSpringRectAnim would already be false here when the optimization branch
        // applies.
        if (DisplayController.hasNavigationBar()) {
            return false
        }
        // Every condition must hold: interrupt spring enabled, not stack layout, not a tablet,
        // fold screen not expanded, and animation level B or B+.
        return (enableTaskViewInterruptSpringAnim()
                && !CommonSettingsValueProxy.isStackLayout()
                && !ScreenUtils.isTablet()
                && !ScreenUtils.isFoldScreenExpanded()
                && LauncherAnimConfig.isLevelBOrBPlus)
    }

    @JvmStatic
    fun enableRecentsOverviewActionsView(): Boolean {
        return false
    }

    @JvmStatic
    fun enableRecentsViewMultiSpringRectAnim(): Boolean {
        return enableRecentsViewSpringRectAnim()
    }

    @JvmStatic
    fun enableRecentsViewSpringRectAnim(): Boolean {
        // The debug switch takes precedence over device and animation-level checks.
        if (isEnableRecentsViewSpringRectAnimDebug) {
            return true
        }

        // With recent optimization on a level B or B+ device, the spring animation depends only on
        // gesture navigation: it is off whenever a navigation bar is shown.
        if (isSupportRecentOptimization && LauncherAnimConfig.isLevelBOrBPlus) {
            return !DisplayController.hasNavigationBar()
        }
        // Otherwise the animation is enabled only below level B and when the stack recents config
        // does not report another desk, so a level B device without the optimization never gets it
        // here.
        val animationLevelB = !LauncherAnimConfig.isLevelBOrBPlus && !OplusStackRecentsConfig.isOtherDesk()
        return animationLevelB
    }

    @JvmStatic
    fun enableScalingRevealHomeAnimation(): Boolean {
        return false
    }

    @JvmStatic
    fun enableTaskViewInterruptSpringAnim(): Boolean {
        // Grid recents turns this off even when the spring rect animation is enabled.
        return !OplusGridRecentsConfig.isEnable() && enableRecentsViewSpringRectAnim()
    }

    @JvmStatic
    fun enableTaskWindowAsyncSpringScroll(): Boolean {
        // Requires the same grid and stack exclusions as the async launch animation, plus support
        // for the swipe-up window spring.
        return (!OplusGridRecentsConfig.isEnable()
                && !CommonSettingsValueProxy.isStackLayout()
                && LauncherAnimConfig.isLevelBOrBPlus
                && isSupportRecentsSwipeUpWindowSpring())
    }

    internal val contentResolver: ContentResolver
        get() = contentResolverDelegate.value

    private val hasMultiTapMenuAppFeature: Boolean
        get() = hasMultiTapMenuAppFeatureDelegate.value

    @JvmStatic
    fun init() {
        // The cache is filled first so that the feature checks made later in init, including
        // packagesToHideBeforeSuw in initFeatureEarly, see cached values.
        cacheFeatureList()
        updateMultiAppBlockable()
        // Registration runs on the UI helper executor rather than the caller's thread; destroy
        // unregisters this observer on the same executor, so the two calls stay ordered on that
        // queue.
        OplusExecutors.UI_HELPER_EXECUTOR.execute { registerContentObserver(contentResolver, false, contentObserver) }
        // Descendant URIs are matched too (the true argument), so any setting under this key
        // notifies blockAnimObserver.
        contentResolver.asyncRegisterContentObserverPurely(
            Settings.System.getUriFor("oplus.software.adaptive_smooth_animation"), true, blockAnimObserver
        )
        // Runs last because it reads feature values that cacheFeatureList has just cached.
        initFeatureEarly()
    }

    /**
     * 部分force logic在feature获取成功后,立马加载执行
     */
    @JvmStatic
    private fun initFeatureEarly() {
        // With no application context yet, the early hide step is skipped.
        val appContext = LauncherApplication.getAppContext()
        if (appContext != null) {
            val userSetupComplete =
                SettingsCache.INSTANCE.get(appContext).getValue(Settings.Secure.getUriFor("user_setup_complete"), 0)
            // Packages are marked for hiding only before setup finishes and only when the list of
            // packages to hide is non-empty; nothing here clears the flag afterwards.
            if (!userSetupComplete) {
                if (packagesToHideBeforeSuw.isNotEmpty()) {
                    LogUtils.d(TAG, "early set hide package=$packagesToHideBeforeSuw")
                    LauncherSharedPrefs.setHidePackageBeforeSuw(appContext, true)
                }
            }
        }
    }

    @JvmStatic
    fun isCompanyVersion(context: Context): Boolean {
        // Read from the package manager's system feature list, not from the app feature cache
        // built in cacheFeatureList.
        return context.packageManager.hasSystemFeature("customize.version.my_company")
    }

    /**
     * @return true, cota加载成功,否则 false
     */
    @JvmStatic
    fun isCotaLoaded(): Boolean {
        return isFeatureSupport(contentResolver, "com.android.launcher.is_cota_loaded")
    }

    /**
     * cota 是否需要重新加载
     */
    @JvmStatic
    fun isCotaReload(): Boolean {
        return isFeatureSupport(contentResolver, "com.android.launcher.cota_need_reload")
    }

    @JvmStatic
    fun isDisableExtraWorkspaceChange(): Boolean {
        // This key is not in the cached list, so its result does not come from the cache set up in
        // init.
        return isFeatureSupport(contentResolver, "com.android.launcher.disable_extra_workspace_change")
    }

    @JvmStatic
    val isFakeImageUnlock: Boolean
        get() = isFakeImageUnlockDelegate.value

    @JvmStatic
    val isFoldScreen: Boolean
        get() = isFoldScreenDelegate.value

    private const val TAG = "AppFeatureUtils"
}
