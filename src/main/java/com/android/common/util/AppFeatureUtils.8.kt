package com.android.common.util

import android.os.Build
import android.provider.Settings
import com.android.common.config.LogHelper
import com.android.launcher3.util.DisplayController
import com.oplus.coreapp.appfeature.AppFeatureProviderUtils
import com.oplus.quickstep.layout.grid.OplusGridRecentsConfig

object AppFeatureUtils : AppFeatureProviderUtils() {

    private var defaultWorkspaceBySimListener: OnFeatureChangedListener? = null
    private var extraFilterPackageChangedListener: OnFeatureChangedListener? = null
    private var extraWorkspaceChangedListener: OnFeatureChangedListener? = null
    private var gridLayoutXYChangedListener: OnFeatureChangedListener? = null
    private var isDefaultAddToWorkspaceOffCotaNonRebootListener: OnFeatureChangedListener? = null
    private var simCarrierChangedListener: OnFeatureChangedListener? = null

    var isCustomizeStandardMode by isCustomizeStandardModeDelegate
    var isCustomizeStandardModeDisable by isCustomizeStandardModeDisableDelegate
    var isCustomizeDrawerMode by isCustomizeDrawerModeDelegate
    var isCustomizeDrawerModeDisable by isCustomizeDrawerModeDisableDelegate
    var isNotDetectLostApps by isNotDetectLostAppsDelegate
    var isCustomizeRecentTaskDisabled by isCustomizeRecentTaskDisabledDelegate
    var preferSecondScreen by preferSecondScreenDelegate
    var isLoadPositionItemsOnly by isLoadPositionItemsOnlyDelegate
    var disablePomAPP by disablePomAPPDelegate
    var isDefaultSimpleMode by isDefaultSimpleModeDelegate

    val isSupportSpringAnimationAppStart by isSupportSpringAnimationAppStartDelegate
    val isTabletWifi by isTabletWifiDelegate
    val isTabletCalling by isTabletCallingDelegate
    val isTwoPanelSwitch by isTwoPanelSwitchDelegate
    val isSurpportLayoutUpgrade by isSurpportLayoutUpgradeDelegate
    var isSearchEntryDefaultTurnOff by isSearchEntryDefaultTurnOffDelegate
    var isPullDownDialogSearchTurnOff by isPullDownDialogSearchTurnOffDelegate
    var isSearchEntryDisable by isSearchEntryDisableDelegate
    var isExportBottomSearchBoxDisable by isExportBottomSearchBoxDisableDelegate
    var isExportBottomSearchBoxOff by isExportBottomSearchBoxOffDelegate

    var isSmallFontToShowOperatorApp by isSmallFontToShowOperatorAppDelegate

    var isSupportGoogleOverlay: Boolean by isSupportGoogleOverlayDelegate

    /**
     * Only one listener is held per feature. Setting a new one replaces the old one, and passing
     * null clears it.
     */
    fun setSupportGoogleOverlayFeatureListener(listener: OnFeatureChangedListener?) {
        supportGoogleOverlayFeatureListener = listener
    }

    var simCarrierName: String by simCarrierNameDelegate

    fun setSimCarrierChangedListener(listener: OnFeatureChangedListener?) {
        simCarrierChangedListener = listener
    }

    var isResetByOobe by isResetByOobeDelegate

    /**
     * Depends only on the platform SDK level, so it is constant for the process.
     */
    fun isSearchFuncRemoved(): Boolean =
            Build.VERSION.SDK_INT >= FeatureUtilityService.AndroidVersion.VERSION_16_0

    var extraWorkspacePathFromFeature by extraWorkspacePathFromFeatureDelegate

    fun setExtraWorkspaceChangedListener(listener: OnFeatureChangedListener?) {
        extraWorkspaceChangedListener = listener
    }

    var defaultWorkspaceBySim by defaultWorkspaceBySimDelegate

    fun setDefaultWorkspaceBySimListener(listener: OnFeatureChangedListener?) {
        defaultWorkspaceBySimListener = listener
    }

    var isDefaultAddToWorkspaceOffCotaNonReboot: Boolean by isDefaultAddToWorkspaceOffCotaNonRebootDelegate

    fun setDefaultAddToWorkspaceOffCotaNonRebootListener(listener: OnFeatureChangedListener?) {
        isDefaultAddToWorkspaceOffCotaNonRebootListener = listener
    }

    fun setGridLayoutXYChangedListener(listener: OnFeatureChangedListener?) {
        gridLayoutXYChangedListener = listener
    }

    fun setExtraFilterPackageChangedListener(listener: OnFeatureChangedListener?) {
        extraFilterPackageChangedListener = listener
    }

    var skipDialogAddShortcutWhiteList by skipDialogAddShortcutWhiteListDelegate

    val isSupportRecentOptimization by isSupportRecentOptimizationDelegate

    var filterPackagesForExtraList by filterPackagesForExtraListDelegate

    var gridLayoutXY by gridLayoutXYDelegate

    /**
     * Starts as the inverse of game mode at object initialisation. Being a var, it can be changed
     * later and is not re-read from the game manager.
     */
    var isSupportBlockableAnimation: Boolean = !OplusGameManager.getInstance().isGameMode()

    val isTaskbarSupport by isTaskbarSupportDelegate

    val isTabletAdaptiveEnable by isTabletAdaptiveEnableDelegate

    val isTaskbarDefaultEnable by isTaskbarDefaultEnableDelegate

    val isTaskbarSubscribeDisable by isTaskbarSubscribeDisableDelegate

    val isTaskbarCombineIconDisable by isTaskbarCombineIconDisableDelegate

    val isUpgradeMaterialBlur by isUpgradeMaterialBlurDelegate

    val isSupportSimpleModeSpeedDialWidget by isSupportSimpleModeSpeedDialWidgetDelegate

    var needDuplicatedShortcut: List<String> by needDuplicatedShortcutDelegate

    var placePackagesInEmptyGrid: List<String> by placePackagesInEmptyGridDelegate

    var placePackagesInExistingFolder: List<String> by placePackagesInExistingFolderDelegate

    var packagesToHideBeforeSuw: List<String> by packagesToHideBeforeSuwDelegate

    val isSwipeUpOverlayEnable by isSwipeUpOverlayEnableDelegate

    val isSwipeUpOverlayForceEnable by isSwipeUpOverlayForceEnableDelegate
    val isSwipeUpOverlayForceDisable by isSwipeUpOverlayForceDisableDelegate
    val isSwipeUpOverlayLightForceDisable by isSwipeUpOverlayLightForceDisableDelegate
    val isSwipeUpOverlayLightForceEnable by isSwipeUpOverlayLightForceEnableDelegate

    val isToggleBarDisableBlur by isToggleBarDisableBlurDelegate

    var isDefaultBySimBefore by isDefaultBySimBeforeDelegate

    var swapAppPosition by swapAppPositionDelegate

    var carrierCategoryFolderAttr by carrierCategoryFolderAttrDelegate

    var carrierCategoryFolderApps: List<String> by carrierCategoryFolderAppsDelegate

    var hasCarrierCategoryFolder: Boolean by hasCarrierCategoryFolderDelegate

    var isAppNameShowInTwoLines by isAppNameShowInTwoLinesDelegate

    var isAppNameTwoLinesForDrawer by isAppNameTwoLinesForDrawerDelegate

    var replaceIconFeatureInfo by replaceIconFeatureInfoDelegate

    val isSupportShortcutUri by lazyf {
        FeatureUtils.getBooleanValue(
            "oplus.software.support.oplus.shortcut.uri",
            false
        )
    }
    val isSuppoutGridRecents by lazyf {
        FeatureUtils.getBooleanValue(
            "oplus.software.support.gridrecents",
            false
        )
    }
    val isSupportUserDefinedFolderRecommend by lazyf {
        FeatureUtils.getBooleanValue(
            "oplus.software.app.recommend.icon",
            false
        )
    }
    val isSupportStartingSurface by lazyf {
        FeatureUtils.getBooleanValue(
            "oplus.software.support.add.predict_second_brother",
            false
        )
    }
    /**
     * True on version 15.3 or later with quickstep support, or with OSPACE support regardless of
     * version.
     */
    val isSupportSimplifyGroupCard by lazyf {
        ((Build.VERSION.SDK_INT >= FeatureUtilityService.AndroidVersion.VERSION_15_3
                && FeatureOption.OPLUS_QUICKSTEP.isSupport())
                || FeatureOption.OPLUS_OSPACE.isSupport())
    }
    val isSupportYandexGuide by lazyf {
        FeatureUtils.getBooleanValue(
            "oplus.software.ui.support.yandexguide",
            false
        )
    }

    val isSupportTouchPreload by lazyf {
        FeatureUtils.getBooleanValue(
            "oplus.software.support.touch.preload",
            false
        )
    }

    val isSwipeResponseAtDown by lazyf {
        // Unlike most flags here, this one defaults to true when the feature is absent.
        FeatureUtils.getBooleanValue(
            "oplus.software.local.home_config",
            true
        )
    }

    /**
     * Computed eagerly when the object is initialised, not lazily like its neighbours, so it reads
     * the build values once at first access of AppFeatureUtils.
     */
    val isIconStyleThree =
            isOplus() && !FeatureOption.OPLUS_THEME_JANUS_VERSION.isGE(VERSION_3_0_0)
                    && oplus.os.OplusBuild.VERSION.OPLUS_FEATURE_ANDROID_VERSION >= VERSION_14_0

    val isEnableHideIconByScreenOffOptimize by lazyf {
        // Defaults to true when the feature is absent.
        FeatureUtils.getBooleanValue(
            "oplus.customize.smartassistant.hide_icon_optimize",
            true
        )
    }

    /**
     * 是否支持第三方(非本包名内)的设置入口
     */
    fun canOpenThirdSettingActivity(targetPkg: String): Boolean {
        // Only user 0 may open third-party setting entries; every other user always gets false.
        val currentUserId = OplusLauncherModel.getCurrentUserId()
        if (currentUserId == 0) {
            val thirdSettingPackages = FeatureUtils.getStringArrayValue(
                FeatureConstants.FEATURE_THIRD_SETTING_ACTIVITY,
                listOf()
            )
            // The feature list is checked first, then the built-in APP_SHOW_SDUI_SETTING_ENTRANCE
            // set. A package in either one is allowed.
            if (thirdSettingPackages?.contains(targetPkg) == true) {
                return true
            }
            return APP_SHOW_SDUI_SETTING_ENTRANCE.contains(targetPkg)
        }
        return false
    }

    /**
     * Requires Android 13 (TIRAMISU) or later in addition to the feature flag.
     */
    val isInGoogleKids by lazyf { Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && FeatureOption.OPLUS_FEATURE_GOOGLE_KIDS.isSupport() }

    /**
     * Read once and cached by lazyf, so later changes to the setting are not seen by this
     * property. Any positive value counts as open.
     */
    val isSuperPowerSaverOpen by lazyf {
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && Settings.Secure.getInt(
            LauncherApplication.getAppContext().contentResolver,
            "oplus_settings_low_power_mode_runtime",
            0
        ) > 0
    }


    @JvmStatic
    fun isSupportAutoFocusToNextPageInOverviewState(isTopQuickSearch: Boolean): Boolean {
        // Auto-focus is always off while grid recents is enabled. Otherwise it is on below level
        // B, or on a B-level device when the quick search is at the top and a navigation bar
        // exists.
        return !OplusGridRecentsConfig.isEnable && (!LauncherAnimConfig.isLevelBOrBPlus() || isTopQuickSearch && DisplayController.hasNavigationBar())
    }

    @JvmStatic
    private fun parseCarrierCategoryFolderAttr(attrFromFeature: String?): Pair<Int, String>? {
        return try {
            attrFromFeature?.split("|")?.let { folderAttrs ->
                if (folderAttrs.size == 2) {
                    var folderSort = -1
                    var title = ""
                    folderAttrs.forEach {
                        // Pieces without exactly one ':' are ignored, so a title that itself
                        // contains ':' is dropped and the whole result becomes null.
                        it.split(":").let { attr ->
                            if (attr.size == 2) {
                                when (attr[0]) {
                                    "folder_sort" -> {
                                        // A non-numeric sort value makes toInt throw. The catch
                                        // below logs it and returns null instead of propagating.
                                        folderSort = attr[1].toInt()
                                    }
                                    "folder_title" -> {
                                        title = attr[1]
                                    }
                                }
                            }
                        }
                    }
                    // Both fields must be set, and -1 and an empty title act as "not found"
                    // markers. So an explicit folder_sort of -1 is also treated as missing.
                    if (folderSort != -1 && title != "") {
                        // Non-local return out of parseCarrierCategoryFolderAttr; it skips the
                        // trailing null below.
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
        // Outside production, and without built-in workspace red dots, this is forced to true.
        // Only in the other cases is the "updateUnreadView" feature read, defaulting to false.
        if (isSupportBuildInReddotForWorkspace || LauncherAnimConfig.isProductionEnvironment()) {
            FeatureUtils.getBooleanValue("updateUnreadView", false)
        } else {
            true
        }
    }

    @get:JvmName("getUseDuokanBroadcastDirect")
    val useDuokanBroadcastDirect: Boolean by lazy {
        // Direct broadcast defaults to on while the provider path defaults to off. Both are read
        // once.
        FeatureUtils.getBooleanValue("oplus.feature.provider.use.duokan.direct", true)
    }
    val useDuokanBroadcastProvider: Boolean by lazy {
        FeatureUtils.getBooleanValue("oplus.feature.provider.use.duokan.provider", false)
    }

    @get:JvmName("getIsSupportIronManAegis")
    val isSupportIronManAegis: Boolean by lazy {
        !OplusLauncherModel.isOpenLauncher(LauncherApplication.instance.applicationContext)
                && isProductionEnvironment
                && isOplusSdk()
                && OplusBuild.getOplusVersion().isGE(VERSION_15_0)
    }

    val supportIntelligentAgent2IronManAegis: Boolean by lazy {
        FeatureUtils.getBooleanValue("oplus.software.ui.support.intelligent_agent2_aegis", false)
    }

    @get:JvmName("getUseBydTheme")
    val useBydTheme: Boolean by lazy {
        // True for either the "byd" or the "topband" theme.
        AppFeatureUtils.getOppoVersion().isTheme("byd") ||
                AppFeatureUtils.getOppoVersion().isTheme("topband")
    }

    val isAppFullWithUnread by lazy {
        FeatureUtils.getBooleanValue(
            "oplus.software.support.app_full_icon_unread.topband",
            false
        )
    }
}
