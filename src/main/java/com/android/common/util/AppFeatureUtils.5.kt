package com.android.common.util

import android.content.Context
import android.database.sqlite.SQLiteException
import android.provider.Settings
import android.text.TextUtils
import com.android.common.LauncherApplication
import com.android.common.config.FeatureOption
import com.android.launcher.UiConfig
import com.android.launcher3.allapps.categoryfolder.CategoryMoveHelper
import com.android.launcher3.allapps.dao.AppCategoryDatabase
import com.android.launcher3.taskbar.TaskbarUtils
import com.android.launcher3.uioverrides.states.blurdrawable.OplusBlurProperties
import com.android.launcher3.util.DisplayController
import com.oplus.basecommon.log.LogUtils
import com.oplus.content.OplusFeatureConfigManager
import com.oplus.coreapp.appfeature.AppFeatureProviderUtils
import com.oplus.quickstep.utils.OplusAnimManager
import kotlin.properties.ReadOnlyProperty

// Feature flags read from the app feature provider and system settings, carrier and workspace
// configuration, debug toggles, and the carrier category reset and blockable animation updates.
object AppFeatureUtils : AppFeatureProviderUtils() {

    /**
     * Only this object can assign the listener.
     */
    var defaultWorkspaceBySimListener: OnFeatureChangedListener? = null
        private set

    var extraFilterPackageChangedListener: OnFeatureChangedListener? = null
        private set

    var extraWorkspaceChangedListener: OnFeatureChangedListener? = null
        private set

    /**
     * Volatile so a write from the settings update is seen by readers on other threads.
     */
    @Volatile
    private var isEnableRecentsViewSpringRectAnimDebug = false

    @Volatile
    private var isRealSimulateUpSupportedDebug = false

    /**
     * Not volatile; written only by updateMultiAppBlockable.
     */
    private var isSupportBlockableAnimation = false

    val defaultAssistantType: Int by lazyIntFeature("oplus.feature.default.assistant.type")

    val defaultAssistantPkgName: String by lazyStringFeature("oplus.feature.default.assistant.pkgname")

    val allowLauncherBlur: Boolean by lazyBooleanFeature("com.android.launcher.support_blur")

    /**
     * Read once on first access and cached for the process lifetime.
     */
    val branchNavigatorUrl: List<String> by lazy {
        AppFeatureProviderUtils.getStringList(contentResolver, "com.android.launcher.browser_url")
    }

    val disableMemoryList: List<String> by lazy {
        AppFeatureProviderUtils.getStringList(contentResolver, "com.android.launcher.disable_memory_list")
    }

    val disableHiAssistantList: List<String> by lazy {
        AppFeatureProviderUtils.getStringList(contentResolver, "com.android.launcher.disable_assistant_list")
    }

    @JvmStatic
    val isSupportSkipHDR: Boolean by lazyBooleanFeature("com.android.launcher.support_skip_hdr")

    @JvmStatic
    val isPullUpDisable: Boolean by lazyBooleanFeature("com.android.launcher.disable_pull_up")

    @JvmStatic
    val isSupportCareMode: Boolean by lazyBooleanFeature("com.android.launcher.support_care_mode")

    val carrierWidget: List<String> by lazy {
        AppFeatureProviderUtils.getStringList(contentResolver, "com.android.launcher.carrier_widget")
    }

    val carrierIcon: List<String> by lazy {
        AppFeatureProviderUtils.getStringList(contentResolver, "com.android.launcher.carrier_icon")
    }

    val carrierSpecificPackage: List<String> by lazy {
        AppFeatureProviderUtils.getStringList(contentResolver, "com.android.launcher.carrier_specified_package")
    }

    val carrierSpecificComponent: List<String> by lazy {
        AppFeatureProviderUtils.getStringList(contentResolver, "com.android.launcher.carrier_specified_components")
    }

    val clickIconToastTag: String by lazyStringFeature("com.android.launcher.click_icon_toast_tag")

    // Read on every access so that changes of the feature are picked up.
    val disablePomAPP: Boolean by ReadOnlyProperty<AppFeatureUtils, Boolean> { owner, _ ->
        AppFeatureProviderUtils.isFeatureSupport(
            owner.contentResolver,
            "com.android.launcher.disable_pom",
        )
    }

    val disableIntelligentSearch: Boolean by lazyBooleanFeature("com.android.launcher.disable_intelligent_search")

    val disableRemoveWidgets: List<String> by lazy {
        AppFeatureProviderUtils.getStringList(contentResolver, "com.android.launcher.disable_remove_widgets")
    }

    val disableRemoveCard: List<String> by lazy {
        AppFeatureProviderUtils.getStringList(contentResolver, "com.android.launcher.disable_remove_card")
    }

    @JvmStatic
    val isTablet: Boolean by lazyBooleanFeature("com.android.launcher.feature_tablet")

    val defaultLayoutPath: String by lazyStringFeature("com.android.launcher.feature_default_layout")

    val disableHiAssistantPullDown: Boolean by lazyBooleanFeature("com.android.launcher.disable_hi_assistant_pull_down")

    /**
     * Not cached: the path is read from the provider on every access so feature changes are seen.
     */
    val extraWorkspacePathFromFeature: String by ReadOnlyProperty<AppFeatureUtils, String> { owner, _ ->
        AppFeatureProviderUtils.getString(owner.contentResolver, "com.android.launcher.extra_workspace_path", "")
    }

    /**
     * Not cached, so each access reflects the current provider value; empty when unset.
     */
    val defaultWorkspaceBySim: String by ReadOnlyProperty<AppFeatureUtils, String> { owner, _ ->
        AppFeatureProviderUtils.getString(owner.contentResolver, "com.android.launcher.default_workspace_by_sim", "")
    }

    /**
     * Read on every access, unlike the lazy lists above.
     */
    val filterPackagesForExtraList: List<String> by ReadOnlyProperty<AppFeatureUtils, List<String>> { owner, _ ->
        AppFeatureProviderUtils.getStringList(
            owner.contentResolver,
            "com.android.launcher.filter_packages_for_extra_list",
        )
    }

    @JvmStatic
    val isSupportSearchBoxIntegration: Boolean by lazyBooleanFeature("com.android.launcher.support_search_box_integration")

    // Parsed from a "type|value" feature string.
    val carrierCategoryFolderAttr: Pair<Int, String>? by ReadOnlyProperty<AppFeatureUtils, Pair<Int, String>?> { owner, _ ->
        AppFeatureProviderUtils.getString(
            owner.contentResolver,
            "com.android.launcher.carrier_category_folder_package",
            "",
        )!!.split("\\|".toRegex(), limit = 2)
            .takeIf { it.size == 2 }
            ?.let { parts ->
                (parts[0].toIntOrNull() ?: 0) to parts[1]
            }
    }

    /**
     * Read on every access so the reset uses the current list.
     */
    val carrierCategoryFolderApps: List<String> by ReadOnlyProperty<AppFeatureUtils, List<String>> { owner, _ ->
        AppFeatureProviderUtils.getStringList(
            owner.contentResolver,
            "com.android.launcher.carrier_category_folder_apps",
        )
    }

    val cotaAppAddToWorkspaceVersion: Int by lazyIntFeature("com.android.launcher.feature_cota_app_add_to_workspace_version")

    val cotaAppAddToWorkspaceBlacklist: List<String> by lazy {
        AppFeatureProviderUtils.getStringList(
            contentResolver,
            "com.android.launcher.feature_cota_app_add_to_workspace_black_list",
        )
    }

    val enableAddShortcutByGameCenter: Boolean by lazyBooleanFeature("oplus.software.view_shortcuts_through_game_space")

    val disableFolderAllSuggest: Boolean by lazyBooleanFeature("com.android.launcher.4tyle1.iq2")

    private val isRecentsSwipeUpWindowSpringDisable: Boolean by lazyBooleanFeature("com.android.launcher.recents_swipe_up_window_spring_disable")

    @JvmStatic
    val isForceWidgetOptimize: Boolean by lazyBooleanFeature("com.android.launcher.feature_force_widget_optimize")

    val disableDrawerColorFilter: Boolean by lazyBooleanFeature("com.android.launcher.disable_drawer_color_filter")

    /**
     * All three must hold; the switch is always off on ColorOS 16 or higher.
     */
    @JvmStatic
    fun isGlobalSearchInDrawerModeSwitchOn(): Boolean =
        !FeatureOption.isColorOs16OrHigher() &&
            FeatureOption.isDrawerSupportGlobalSearch() &&
            FeatureOption.sGlobalSearchMateData

    /**
     * Requires both the tablet feature and a level B or B+ animation config.
     */
    @JvmStatic
    fun isLightOSTablet(): Boolean = isTablet && LauncherAnimConfig.isLevelBOrBPlus

    @JvmStatic
    fun isRealSimulateUpSupportedDebug(): Boolean = isRealSimulateUpSupportedDebug

    /**
     * Exact, case-sensitive match against the search entry type.
     */
    @JvmStatic
    fun isRmDrawerSearchEntrySupport(): Boolean = "drawer" == searchEntryType

    @JvmStatic
    fun isRmGlobalSearchEntrySupport(): Boolean = "globalsearch" == searchEntryType

    /**
     * Any non-empty entry type counts as support, including values other than "drawer" and
     * "globalsearch".
     */
    @JvmStatic
    fun isRmSearchEntrySupport(): Boolean {
        LogUtils.d("AppFeatureUtils", "feature FEATURE_SEARCH_ENTRY_TYPE value = $searchEntryType")
        return !TextUtils.isEmpty(searchEntryType)
    }

    /**
     * Delegates to the inherited overload with false as its argument.
     */
    @JvmStatic fun isSupportAutoFocusToNextPageInOverviewState(): Boolean = isSupportAutoFocusToNextPageInOverviewState(false)

    /**
     * Inverts the disable feature, so support is on when the feature is absent.
     */
    @JvmStatic
    fun isSupportRecentsSwipeUpWindowSpring(): Boolean = !isRecentsSwipeUpWindowSpringDisable

    /**
     * Stack layout always enables the dim alpha; otherwise it depends on the light UI config.
     */
    @JvmStatic
    fun isSupportRecentsTaskViewDimAlpha(isStackLayout: Boolean): Boolean =
        isStackLayout || UiConfig.isRlmLight

    /**
     * Read from the provider on each call, not cached.
     */
    @JvmStatic
    fun isSupportReplaceWidgetName(): Boolean =
        AppFeatureProviderUtils.isFeatureSupport(contentResolver, "com.android.launcher.support_replace_widget_name")

    @JvmStatic
    fun isTaskbarAlignWithContentAnim(): Boolean = TaskbarUtils.isTransientTaskbar()

    @JvmStatic
    fun isTransientTaskbarBackgroundBlur(): Boolean = OplusBlurProperties.sysMaterialBlurSwitchEnable

    @JvmStatic
    fun isTransientTaskbarStashFollowTouch(): Boolean = TaskbarUtils.isTransientTaskbar()

    /**
     * The value is read once on first access and kept for the life of the process; later feature
     * changes are not seen.
     */
    @JvmStatic
    fun lazyBooleanFeature(featureName: String): Lazy<Boolean> = lazy {
        AppFeatureProviderUtils.isFeatureSupport(contentResolver, featureName)
    }

    /**
     * Returns -1 when the feature is absent unless another default is given.
     */
    @JvmStatic
    fun lazyIntFeature(featureName: String, defaultValue: Int = -1): Lazy<Int> = lazy {
        AppFeatureProviderUtils.getInt(contentResolver, featureName, defaultValue)
    }

    @JvmStatic
    fun lazyStringFeature(featureName: String, defaultValue: String = ""): Lazy<String> = lazy {
        AppFeatureProviderUtils.getString(contentResolver, featureName, defaultValue)
    }

    @JvmStatic
    fun notifyCotaScanWithObserver(): Boolean =
        AppFeatureProviderUtils.isFeatureSupport(contentResolver, "com.android.launcher.notify_cota_scan_with_observer")

    // Removes the carrier category apps from the database and the category map, then reloads the map.
    @JvmStatic
    private fun resetCarrierCategoryAppsAfterCota() {
        val appContext: Context = LauncherApplication.getAppContext()
        val carrierApps = carrierCategoryFolderApps
        // Nothing is opened or reloaded when no carrier apps are configured.
        if (carrierApps.isEmpty()) {
            return
        }
        try {
            val dao = AppCategoryDatabase.getInstance(appContext).appCategoryDao()
            // Each package is removed from both the database and the in-memory map so the two stay
            // in step before the reload.
            for (packageName in carrierApps) {
                dao.deleteByPackage(packageName)
                CategoryMoveHelper.removeFromCategoryMap(packageName)
            }
            // The reload runs after all deletions so the map reflects the database as it now
            // stands.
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
        val settingValue = Settings.System.getString(contentResolver, "oplus.software.adaptive_smooth_animation")
        val featureValue = OplusFeatureConfigManager.getInstance()
            .hasFeature("oplus.software.adaptive_smooth_animation")
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(
                "AppFeatureUtils",
                "updateMultiAppBlockable, settingValue:$settingValue, featureValue:$featureValue, rusValue:-1",
            )
        }
        // The first call compares against the initial false, so a device with support on recreates
        // the helper once at start.
        val oldValue = isSupportBlockableAnimation
        // Either source turns support on: the setting must be exactly "true", and the device
        // feature enables it regardless of the setting.
        val newValue = TextUtils.equals("true", settingValue) || featureValue
        isSupportBlockableAnimation = newValue
        // The helper is rebuilt only on a real change, so repeated calls with the same inputs cost
        // nothing beyond the reads.
        if (oldValue != newValue) {
            OplusAnimManager.recreateAnimHelper()
        }
    }

    @JvmStatic
    fun updateMultiAppNaviModeBlockable() {
        OplusAnimManager.registerHomeKeyEventInterceptIfNeed(
            OplusAnimManager.supportInterruptionNaviMode() && DisplayController.hasNavigationBar()
        )
    }

    @JvmStatic
    private fun updateRealSimulateUpSupportedDebug() {
        // Missing setting reads as 0, so the debug flag defaults to off; only exactly 1 enables
        // it.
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
        // Missing setting reads as 0; only exactly 1 enables the spring rect animation debug.
        val value = Settings.System.getInt(contentResolver, "enable_recents_view_spring_rect_anim", 0)
        isEnableRecentsViewSpringRectAnimDebug = value == 1
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(
                "AppFeatureUtils",
                "updateRecentsViewSpringRectAnimDebug: value=$value, enabled=$isEnableRecentsViewSpringRectAnimDebug",
            )
        }
    }
}
