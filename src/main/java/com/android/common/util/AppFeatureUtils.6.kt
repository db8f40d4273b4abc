package com.android.common.util

import com.oplus.coreapp.appfeature.AppFeatureProviderUtils

/**
 * Process-wide holder of launcher feature flags; each property is a delegate built from
 * FeatureOption keys, so reads go through the delegate rather than a stored field.
 */
object AppFeatureUtils : AppFeatureProviderUtils() {

    val replaceIconFeatureInfo by SystemPropertyExtraFeature(FeatureOption.FT_COMPUTE_REPLACE_ICON_FEATURE)

    /**
     * Combines a default key with two exception keys; the third key is the "off" variant, and the
     * order of the three arguments matters to the delegate.
     */
    val isDefaultAddToWorkspace by FeatureWithExceptionFeature(FeatureOption.FT_DEFAULT_ADD_TO_WORKSPACE, FeatureOption.FT_EXCEPTION_ADD_TO_WORKSPACE, FeatureOption.FT_EXCEPTION_OFF_ADD_TO_WORKSPACE)

    /**
     * Passes true as the second argument, where most flags rely on the delegate's default.
     */
    val isDefaultAddToWorkspaceOffCotaNonReboot by SystemPropertyFeature(FeatureOption.FT_DEFAULT_ADD_TO_WORKSPACE_OFF_COTA_NONREBOOT, true)
    /**
     * Keeps the handle returned by watch so the registration stays reachable; the empty callback
     * means a change is only observed here, with no action taken in this object.
     */
    var isDefaultAddToWorkspaceOffCotaNonRebootListener: OnFeatureChangedListener? =
            watch(isDefaultAddToWorkspaceOffCotaNonReboot) { }
        private set

    val isDefaultNavVirtualKey by SystemPropertyFeature(FeatureOption.FT_DEFAULT_NAV_VIRTUAL_KEY_ALL)

    val isDefaultCNVersion by SystemPropertyFeature(FeatureOption.FT_DEFAULT_CN_VERSION)

    val isDeviceHigh by SystemPropertyFeature(FeatureOption.FT_GPU_LEVEL_ATTR)

    val isDefaultSimpleMode by FeatureWithExceptionFeature(FeatureOption.FT_DEFAULT_SIMPLE_MODE, FeatureOption.FT_EXCEPTION_SIMPLE_MODE)

    val isDefaultDrawerMode by SystemPropertyFeature(FeatureOption.FT_DEFAULT_DRAWER_MODE)

    val isCustomizeDrawerMode by CarrierFeatureWithExceptionFeature(FeatureOption.FT_CUSTOMIZE_DRAWER_MODE, FeatureOption.FT_EXCEPTION_DRAWER_MODE, emptyList())

    val isCustomizeStandardMode by CarrierFeatureWithExceptionFeature(FeatureOption.FT_CUSTOMIZE_STANDARD_MODE, FeatureOption.FT_EXCEPTION_STANDARD_MODE, emptyList())

    val isCustomizeDrawerModeDisable by SystemPropertyFeature(FeatureOption.FT_DRAWER_MODE_CUSTOMIZE_DISABLE)

    val isCustomizeStandardModeDisable by SystemPropertyFeature(FeatureOption.FT_STANDARD_MODE_CUSTOMIZE_DISABLE)

    val isCustomizeRecentTaskDisabled by SystemPropertyFeature(FeatureOption.FT_RECENT_TASK_CUSTOMIZE_DISABLE)

    val isDisableOtaAddCards by SystemPropertyFeature(FeatureOption.FT_ADD_CARDS_OTA_DISABLE)

    val isDisableBRKeepNewCards by SystemPropertyFeature(FeatureOption.FT_BR_KEEP_NEW_CARDS)

    val isDisableOtaAddQuickFunctionCard by SystemPropertyFeature(FeatureOption.FT_ADD_QUICK_FUNCTION_CARD_OTA_DISABLE)

    val isDisableAddQuickFunctionWidget by SystemPropertyFeature(FeatureOption.FT_ADD_QUICK_FUNCTION_WIDGET_DISABLE)

    val isDisableOtaAddBreenoUsCard by SystemPropertyFeature(FeatureOption.FT_ADD_BREENO_US_CARD_OTA_DISABLE)

    val isDisableBRDynamicShortcuts by SystemPropertyFeature(FeatureOption.FOLDER_MERGE_BR_DYNAMIC_SHORTCUTS_DISABLE)

    val isDisableIconHoverAnim by SystemPropertyFeature(FeatureOption.FOLDER_DISABLE_ICON_HOVER_ANIM)

    val packagesToHideBeforeSuw by CarrierFeatureWithExceptionFeature(FeatureOption.FT_APPS_HIDDEN_BEFORE_SUW, FeatureOption.FT_EXCEPTION_APPS_HIDDEN_BEFORE_SUW, listOf())

    val isDisableLayoutAutoFill by SystemPropertyFeature(FeatureOption.FT_LAYOUT_AUTO_FILL_DISABLE)

    val isDisableFolderFooterAd by SystemPropertyFeature(FeatureOption.FOLDER_DISABLE_FOOTER_AD)

    /**
     * Cached variant with a false default, unlike the list and string defaults used by the
     * uncached carrier features.
     */
    val hasCarrierCategoryFolder by CachedCarrierFeatureWithExceptionFeature(FeatureOption.FOLDER_CARRIER_CATEGORY_ENABLED, FeatureOption.FOLDER_EXCEPTION_CARRIER_CATEGORY_ENABLED, false)

    val swapAppPosition by CarrierFeatureWithExceptionFeature(FeatureOption.FT_SET_APP_POSITIONS, FeatureOption.FT_EXCEPTION_APP_POSITIONS, emptyList())

    /**
     * Defaults to an empty string, so callers must handle "" as "no grid override" before parsing
     * any X and Y values.
     */
    val gridLayoutXY by CarrierFeatureWithExceptionFeature(FeatureOption.FT_SET_GRID_XY, FeatureOption.FT_EXCEPTION_GRID_XY, "")

    /**
     * Same pattern as the other listeners, but passes true as the second argument to watch, unlike
     * the sim carrier and COTA watchers.
     */
    var gridLayoutXYChangedListener: OnFeatureChangedListener? =
            watch(gridLayoutXY, true) { }
        private set

    val placePackagesInEmptyGrid by CarrierFeatureWithExceptionFeature(FeatureOption.FT_EMPTYGRID_PACKAGES, FeatureOption.FT_EXCEPTION_EMPTYGRID_PACKAGES, emptyList())

    val placePackagesInExistingFolder by CarrierFeatureWithExceptionFeature(FeatureOption.FT_EXISTFOLDER_PACKAGES, FeatureOption.FT_EXCEPTION_EXISTFOLDER_PACKAGES, emptyList())

    /**
     * Read-only carrier feature; the exception key is passed in second position like the other
     * carrier features.
     */
    val skipDialogAddShortcutWhiteList by ReadOnlyCarrierFeatureWithExceptionFeature(FeatureOption.FT_SKIP_DIALOG_ADD_SHORTCUT_WHITE_LIST, FeatureOption.FT_EXCEPTION_SKIP_DIALOG_ADD_SHORTCUT_WHITE_LIST, emptyList())

    val isDisableFillEmptySpaceOnFirstScreenTail by SystemPropertyFeature(FeatureOption.FT_FILL_EMPTY_SPACE_ON_FIRST_SC_DISABLE)

    val isDisableNewWallpaperAnimation by SystemPropertyFeature(FeatureOption.FT_LOCKSCREEN_DYNAMIC_WALLPAPER_DISABLE)

    /**
     * Delegates to a shared feature object instead of a new instance, so every reader sees the
     * same source.
     */
    val isDefaultBySimForceReload by HypSimFeature

    val isDefaultBySimBefore by
            CarrierFeatureWithExceptionFeature(FeatureOption.FT_CUS_BEFORE_SIM_SWITCH,
                    FeatureOption.FT_CUS_EXCEPTION_BEFORE_SIM_SWITCH, false)

    // Declared before its listener, which reads it while the object initializes
    val simCarrierName by CarrierFeatureWithExceptionFeature(FeatureOption.FT_SIM_CARRIER_NAME, FeatureOption.FT_EXCEPTION_SIM_CARRIER_NAME, "")

    /**
     * Built during object initialization and reads simCarrierName, so simCarrierName must stay
     * declared above this line; moving it below would hand watch an uninitialized delegate.
     */
    var simCarrierChangedListener: OnFeatureChangedListener? = watch(simCarrierName) { }
        private set

    /**
     * Starts null and has a private setter, so outside code can only read it; no watch call is
     * made for it in this object.
     */
    var supportGoogleOverlayFeatureListener: OnFeatureChangedListener? = null
        private set

    val isAppLaunchSAnimation by SystemPropertyFeature(FeatureOption.FT_APP_LAUNCH_S_ANIMATION)

    val isBinderPoolExpand by SystemPropertyFeature(FeatureOption.FT_BINDER_POOL_EXPAND)

    val lightItemsRippling by SystemPropertyFeature(FeatureOption.FT_LIGHT_ITEMS_RIPPLING)

    val isAdaptiveLowDisableIconAnim by SystemPropertyFeature(FeatureOption.FT_ADAPTIVE_LOW_DISABLE_ICON_ANIM)

    val isAdaptiveSmoothAnim by SystemPropertyFeature(FeatureOption.FT_ADAPTIVE_SMOOTH_ANIM)

    val isCommonGDPRRegion by SystemPropertyFeature(FeatureOption.FT_COMMON_GDPR_REGION)

    val isAllAppsDisableBlur by SystemPropertyFeature(FeatureOption.ALL_APPS_DISABLE_BLUR)

    val isBreenoEntryEnable by SystemPropertyFeature(FeatureOption.FT_BOTTOM_SUGGESTION_BAR_BREENO)

    val isBreenoEntryDisable by SystemPropertyFeature(FeatureOption.PROP_KEY_ORANGE_BREENO_ENTRY_DISABLED)

    val operatorName by HypOperatorFeature

    val regionName by HypRegionFeature

    val operatorUnified by HypOperatorUnifyFeature

    /**
     * The default is the string "11", not a number, so callers must parse it before use as a
     * limit.
     */
    val lockAppLimitForFeature by SystemPropertyFeature(FeatureOption.FT_MAX_NUM_LOCK_APP_FOR_FEATURE, "11")

    /**
     * The default of "-1" is a string, so it has to be parsed before it can be compared as a
     * count.
     */
    val oplusRecentLockLimitNum by SystemPropertyFeature(FeatureOption.FT_OPLUS_RECENT_LOCK_LIMIT_NUM, "-1")

    val supportStackRecents by SystemPropertyFeature(FeatureOption.FT_SUPPORTS_STACK_RECENTS)

    /**
     * A list-valued system property whose default is an empty list, so "no apps" needs no null
     * check.
     */
    val needToastApp by SystemPropertyFeature(FeatureOption.FT_NEED_TOAST_FOR_RECENTS, emptyList())

    val forbidRemovalIcon by SystemPropertyFeature(FeatureOption.FT_FORBIDDEN_APPS_REMOVED_ICON, emptyList())

    /**
     * The trailing true is an extra option that the other read-only carrier features in this
     * object do not pass.
     */
    val needDuplicatedShortcut by ReadOnlyCarrierFeatureWithExceptionFeature(FeatureOption.NEED_DUPLICATED_SHORTCUT, FeatureOption.EXCEPTION_NEED_DUPLICATED_SHORTCUT, emptyList(), true)

    val preferSecondScreen by SystemPropertyFeature(FeatureOption.FT_PREFER_SECOND_SCREEN)

    /**
     * An empty default means the initial layout source is left unspecified.
     */
    val layoutSpInit by SystemPropertyFeature(FeatureOption.FT_LAYOUT_SP_INIT, "")

    val isAppNameShowInTwoLines by SystemPropertyFeature(FeatureOption.FT_APP_NAME_SHOW_IN_TWO_LINES)

    /**
     * The default height is 48, given as an Int and matching the Dp in the name.
     */
    val twoLinesAllShowTextHeightDp by SystemPropertyFeature(FeatureOption.FT_TWO_LINES_ALL_SHOW_TEXT_HEIGHT_DP, 48)

    /**
     * No default argument here, so the delegate supplies its own fallback value.
     */
    val isAppNameTwoLinesForDrawer by CarrierFeatureWithExceptionFeature(FeatureOption.FT_APP_NAME_TWO_LINES_FOR_DRAWER, FeatureOption.FT_EXCEPTION_APP_NAME_TWO_LINES_FOR_DRAWER)

    val packgesToHide by ReadOnlyCarrierFeatureWithExceptionFeature(FeatureOption.FT_APPS_HIDDEN, FeatureOption.FT_EXCEPTION_APPS_HIDDEN, listOf())

    val shortcutHiddenPackages by CachedCarrierFeatureWithExceptionFeature(FeatureOption.FT_SHORTCUT_HIDDEN_PACKAGES, FeatureOption.FT_EXCEPTION_SHORTCUT_HIDDEN_PACKAGES, listOf())

    val packagesNoAppMonoIcon by CarrierFeatureWithExceptionFeature(FeatureOption.FT_APPS_NO_APPMONOICON, FeatureOption.FT_EXCEPTION_APPS_NO_APPMONOICON, listOf())

    val isCmccCustom by SystemPropertyFeature(FeatureOption.FT_CMCC_CUSTOM)

    val isCTLayout by SystemPropertyFeature(FeatureOption.FT_CT_LAYOUT)

    val supportDockerBg by SystemPropertyFeature(FeatureOption.FT_SUPPORT_DOCKER_BG)

    /**
     * Backed by a cached shared feature object rather than a key read built here.
     */
    val placeAppsInSpecificGrid by CachedAppStringListFeature

    val specificIconList by CachedIconFeature

    /**
     * Taken from CachedIconFeature, so it shares that object's cache with specificIconList.
     */
    val isBigSimpleModeSupport by CachedIconFeature.isBigSimpleModeSupport

    val isAppRankDisabled by SystemPropertyFeature(FeatureOption.APP_RANK_DISABLED)

    val isCameraPreopencloseEnabled by SystemPropertyFeature(FeatureOption.L_ANIMATION_DESKTOP_CAMERA_PRECLOSE_ENABLED)

    val isAnimationLevelDisable by SystemPropertyFeature(FeatureOption.L_ANIMATION_LEVEL_DISABLE)

    val isAnimationLevelAAsAPlus by SystemPropertyFeature(FeatureOption.L_ANIMATION_LEVEL_A_AS_A_PLUS)

    val isCAnimationLevelEnabled by SystemPropertyFeature(FeatureOption.L_ANIMATION_LEVEL_C_ENABLED)

    val removeCard by ReadOnlyCarrierFeatureWithExceptionFeature(FeatureOption.FT_REMOVE_CARD, FeatureOption.FT_EXCEPTION_REMOVE_CARD, listOf())

    val isCompanyWebCustomizeVersion by SystemPropertyFeature(FeatureOption.COMPANY_WEB_CUSTOMIZE_VERSION)

    val isBrowserWidgetBuriedPoint by SystemPropertyFeature(FeatureOption.BROWSER_WIDGET_BURIED_POINT)

    val isCardDisabled by SystemPropertyFeature(FeatureOption.OPLUS_MAIN_CARD_DISABLED)

    val isAutoNameFolderDisabled by SystemPropertyFeature(FeatureOption.OPLUS_AUTO_NAME_FOLDER_DISABLED)

    val isBigFolderDisabled by SystemPropertyFeature(FeatureOption.OPLUS_BIG_FOLDER_DISABLED)

    /**
     * No default argument here either, so the delegate supplies its own fallback value.
     */
    val isAutoAddSearch by CarrierFeatureWithExceptionFeature(FeatureOption.FT_ADD_SEARCH, FeatureOption.FT_EXCEPTION_ADD_SEARCH)

    /**
     * An empty string is the default when the property is unset, and callers must treat "" as no
     * URL.
     */
    val pullUpCseUrl by SystemPropertyFeature(FeatureOption.FT_PULL_UP_CSE_URL, "")

    val searchEntryType by SystemPropertyFeature(FeatureOption.FT_SEARCH_ENTRY_TYPE, "")

    val productSeries by SystemPropertyFeature(FeatureOption.FT_PRODUCT_SERIES, "")

    val hiassistantEnable by SystemPropertyFeature(FeatureOption.FT_HIASSISTANT_ENABLE)

    val otherPictorialName by SystemPropertyFeature(FeatureOption.FT_OTHER_PICTORIAL_NAME, "")

    val isBottomSearchBoxOTAActivity by SystemPropertyFeature(FeatureOption.FT_BOTTOM_SEARCHBOX_OTA_ACTIVITY)

    val isBottomSearchBoxEnable by SystemPropertyFeature(FeatureOption.FT_BOTTOM_SEARCHBOX_ENABLE)

    val isBottomSearchBoxOff by SystemPropertyFeature(FeatureOption.FT_BOTTOM_SEARCHBOX_OFF)

    val supportBottomSearch by SystemPropertyFeature(FeatureOption.OPLUS_BOTTOM_SEARCHBOX_ENABLED)

    val isBracketSpaceDefaultEnable by SystemPropertyFeature(FeatureOption.FT_BRACKET_SPACE_ENABLE)

    val forbidInjectEventInGameMode by SystemPropertyFeature(FeatureOption.FOBIDDEN_INJECT_EVENT_GAME_MODE)
}
