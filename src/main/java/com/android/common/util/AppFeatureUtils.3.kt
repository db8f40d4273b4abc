package com.android.common.util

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
import com.android.launcher3.allapps.appcategory.AppCategoryType
import com.android.launcher3.util.SettingsCache
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.basecommon.thread.OplusExecutors
import com.oplus.coreapp.appfeature.AppFeatureProviderUtils
import kotlin.properties.Delegates

object AppFeatureUtils : AppFeatureProviderUtils() {

    private const val TAG = "AppFeatureUtils"

    private const val KEY_DEFAULT_ASSISTANT_TYPE = "oplus.software.default_assistant"
    private const val SEARCH_ENTRY_DISABLE = "com.android.launcher.search_entry_disable"
    private const val SEARCH_ENTRY_DEFAULT_TURN_OFF = "com.android.launcher.search_entry_default_turn_off"
    private const val APP_NAME_TWO_LINES_FOR_DRAWER = "com.android.launcher.APP_NAME_TWO_LINES_FOR_DRAWER"

    @JvmField
    val FEATURE_LAYOUT_MYOPULS_INFOLDER: String =
        BrandComponentUtils.getString(BrandComponentUtils.APPFEATUREUTILS_FEATURE_LAYOUT_MYOPULS_INFOLDER) ?: ""

    /**
     * The content resolver is resolved lazily. The observable initializers below read it when the
     * object initializes, so it is first created there.
     */
    private val contentResolver by lazy {
        contentResolverValue()
    }

    private val isSupportShortcutUri by lazyBooleanFeature("com.android.launcher.SUPPORT_SHORTCUT_URI")

    private val isSuppoutGridRecents by lazy {
        isSuppoutGridRecentsValue()
    }

    private val isSupportUserDefinedFolderRecommend by lazy {
        isSupportUserDefinedFolderRecommendValue()
    }
    private val isSupportStartingSurface by lazy {
        isSupportStartingSurfaceValue()
    }

    private val isSmartSideBarConfidential by lazy {
        isSmartSideBarConfidentialValue()
    }

    private val isSupportSimplifyGroupCard by lazy {
        isSupportSimplifyGroupCardValue()
    }

    private val isSupportYandexGuide by lazyBooleanFeature("com.oplus.assistant.yandex_guide")

    private val isSupportDefaultAssistant by lazyBooleanFeature(KEY_DEFAULT_ASSISTANT_TYPE)
    /**
     * These three share one key, read as a boolean, an int (default 0) and a string (default "").
     * Each lazy value is read once and never refreshed.
     */
    private val defaultAssistantType by lazyIntFeature(KEY_DEFAULT_ASSISTANT_TYPE, 0)
    private val defaultAssistantPkgName by lazyStringFeature(KEY_DEFAULT_ASSISTANT_TYPE, "")


    private const val APP_NAME_SHOW_IN_TWO_LINES = "com.android.launcher.APP_NAME_SHOW_IN_TWO_LINES"
    /**
     * Observable properties take their initial value when the object initializes. After that, they
     * change only when contentObserver reassigns them.
     */
    private var isAppNameShowInTwoLines: Boolean by Delegates.observable(
        isFeatureSupport(contentResolver, APP_NAME_SHOW_IN_TWO_LINES)
    ) { _, oldValue, newValue ->
        LogUtils.d(TAG, "isAppNameShowInTwoLines changed, $oldValue, $newValue")
        // Only a change to true posts the runnable. A change back to false is logged but never
        // reverts the layout.
        if (newValue && newValue != oldValue) {
            Executors.MAIN_EXECUTOR.execute(::isAppNameShowInTwoLinesChangedRunnable)
        }
    }

    private const val SMALL_FONT_TO_SHOW_OPERATOR_APP = "com.android.launcher.SMALL_FONT_TO_SHOW_OPERATOR_APP"
    /**
     * Applies the small font for operator apps the first time the feature gets a value,
     * unless in simple mode or the user has changed the font size.
     */
    private var isSmallFontToShowOperatorApp: Float by Delegates.observable(
        getFloat(contentResolver, SMALL_FONT_TO_SHOW_OPERATOR_APP, -1.0f)
    ) { _, oldValue, newValue ->
        if (LauncherModeManager.getInstance().isInSimpleMode) {
            LogUtils.d(TAG, "isSmallFontToShowOperatorApp, in simple mode, return")
            return@observable
        }

        // With no app context there is nothing to read preferences from, so the change is dropped
        // silently.
        val context = LauncherApplication.getAppContext() ?: return@observable

        val fontSizeLevel = LauncherSharedPrefs.getString(
            context, "launcher_bubbletext_font_size", "2"
        )
        val systemFontScale = LauncherSharedPrefs.getFloat(
            context,
            "last_launcher_system_font_scale",
            context.resources.configuration.fontScale
        )

        // This returns early unless the font level is "2", or is "0" with a system font scale of
        // exactly 1.0. With level "1", or level "0" at scale 1.15, the carrier flag is set to 0,
        // and that blocks the small font on later changes as well.
        if (("0" == fontSizeLevel && systemFontScale != 1.0f) || ("0" != fontSizeLevel && "2" != fontSizeLevel)) {
            LogUtils.d(TAG, "isSmallFontToShowOperatorApp, fontSizeLevel=$fontSizeLevel, " +
                        "systemFontScale=$systemFontScale return")
            LauncherSharedPrefs.setChangeSmallFontForCarrier(context, 0)
            return@observable
        }

        // A flag of 0 means the font was reset earlier, by the user or by the check above, so the
        // feature is not applied again.
        if (LauncherSharedPrefs.getChangeSmallFontForCarrierFlag(context) == 0) {
            LogUtils.d(TAG, "isSmallFontToShowOperatorApp, user already changed the font scale and reset to normal, return")
            return@observable
        }

        // The runnable fires only on the first transition away from the -1.0f sentinel, meaning no
        // value was set before. For example, -1.0f to 0.9f posts it, while 0.9f to 0.8f does not,
        // and neither does a value going back to -1.0f.
        if (newValue != oldValue && oldValue == -1.0f && newValue != -1.0f) {
            Executors.MAIN_EXECUTOR.execute(::isSmallFontToShowOperatorAppRunnable)
        }
    }

    private var isAppNameTwoLinesForDrawer: Boolean by Delegates.observable(
        isFeatureSupport(contentResolver, APP_NAME_TWO_LINES_FOR_DRAWER)
    ) { _, oldValue, newValue ->
        LogUtils.d(TAG, "isAppNameTwoLinesForDrawer changed, $oldValue, $newValue")

        val context = LauncherApplication.getAppContext() ?: return@observable

        // Only the first locale is checked. Two-line drawer names apply only to Spanish and
        // English, and any other language sets the flag to 0.
        val language = context.resources.configuration.locales.get(0).language
        if (language != "es" && language != "en") {
            LogUtils.d(TAG, "isAppNameTwoLinesForDrawer, language not supported: $language, return")
            LauncherSharedPrefs.setAppNameTwoLinesForDrawer(context, 0)
            return@observable
        }

        // A flag of 0, set by the user or by the language check, disables the feature for good,
        // even if it turns true later.
        if (LauncherSharedPrefs.getAppNameTwoLinesForDrawerFlag(context) == 0) {
            LogUtils.d(TAG, "isAppNameTwoLinesForDrawer, user already changed and reset to normal, return")
            return@observable
        }

        // This reacts only to a false-to-true transition. Turning the feature off afterwards is
        // not undone here.
        if (newValue && newValue != oldValue) {
            Executors.MAIN_EXECUTOR.execute(::isAppNameTwoLinesForDrawerRunnable)
        }
    }

    private const val REPLACE_ICON_FEATURE_INFO = "com.android.launcher.replace_placeHolder_dbInfo"
    private var replaceIconFeatureInfo: Boolean by Delegates.observable(
        isFeatureSupport(contentResolver, REPLACE_ICON_FEATURE_INFO)
    ) { _, oldValue, newValue ->
        LogUtils.d(TAG, "replaceIconFeatureInfo changed, $oldValue, $newValue")
        if (newValue && newValue != oldValue) {
            // Unlike the other runnables, this one runs on the thread pool rather than the main
            // executor, so it must not touch views directly.
            Executors.THREAD_POOL_EXECUTOR.execute(::replaceIconFeatureInfoRunnable)
        }
    }

    private val isAppLaunchSAnimation by lazy {
        isAppLaunchSAnimationValue()
    }

    private val isShowMiddleLevelGaussian by lazyBooleanFeature("com.android.launcher.OPERATOR_SHOW_GAUSSIAN")

    private val isSupportGameBounce by lazy {
        isSupportGameBounceValue()
    }

    private val isSupportMinimumMemory by lazy {
        isSupportMinimumMemoryValue()
    }

    private val isSupportTouchPreload by lazy {
        isSupportTouchPreloadValue()
    }

    private val isSupportAiEngine by lazy {
        isSupportAiEngineValue()
    }

    private val isBinderPoolExpand by lazy {
        isBinderPoolExpandValue()
    }

    private val isLightOSAnimation by lazy {
        isLightOSAnimationValue()
    }

    private val isNotHighOSAnimation by lazy {
        isNotHighOSAnimationValue()
    }

    private val isDisableWallPaperZoomOut by lazy {
        isDisableWallPaperZoomOutValue()
    }

    private val lightItemsRippling by lazy {
        lightItemsRipplingValue()
    }

    private val allowLauncherBlur by lazy {
        allowLauncherBlurValue()
    }

    private val isFeatureAppTransitionByLight by lazy {
        isFeatureAppTransitionByLightValue()
    }

    private val isSpringAnimationAsyncSupport by lazy {
        isSpringAnimationAsyncSupportValue()
    }

    private val isLightFolderAnimation by lazy {
        isLightFolderAnimationValue()
    }

    private val isLightEnterRecentsAnimation by lazy {
        isLightEnterRecentsAnimationValue()
    }

    private val isAdaptiveLowDisableIconAnim by lazy {
        isAdaptiveLowDisableIconAnimValue()
    }

    private val isLowPerformanceCPU by lazy {
        isLowPerformanceCPUValue()
    }

    private val isSwipeResponseAtDown by lazy {
        isSwipeResponseAtDownValue()
    }

    private var isSearchEntryDefaultTurnOff: Boolean by Delegates.observable(
        isFeatureSupport(contentResolver, SEARCH_ENTRY_DEFAULT_TURN_OFF)
    ) { _, oldValue, newValue ->
        if (newValue && newValue != oldValue) {
            // The search-entry feature option is re-initialized on this thread before the
            // main-thread runnable is posted, so the runnable sees the updated option.
            val context = LauncherApplication.getAppContext()
            FeatureOption.initSupportSearchEntryFeature(context)
            Executors.MAIN_EXECUTOR.execute(::isSearchEntryDefaultTurnOffRunnable)
            LogUtils.d(TAG, "isSearchEntryDefaultTurnOff changed, $oldValue, $newValue")
        }
    }

    private val isSearchEntryDefaultTurnOffByLowMemory by lazy {
        isSearchEntryDefaultTurnOffByLowMemoryValue()
    }

    private var isPullDownDialogSearchTurnOff: Boolean by Delegates.observable(
        isFeatureSupport(contentResolver, "com.android.launcher.pull_down_dialog_search_turn_off")
    ) { _, oldValue, newValue ->
        if (newValue != oldValue) {
            Executors.MAIN_EXECUTOR.execute(::isPullDownDialogSearchTurnOffRunnable)
            LogUtils.d(TAG, "isPullDownDialogSearchTurnOff changed, $oldValue, $newValue")
        }
    }

    private val isSupportCardSizeConvert by lazy {
        isSupportCardSizeConvertValue()
    }

    private val branchNavigatorUrl by lazy {
        branchNavigatorUrlValue()
    }

    private val disableMemoryList by lazy {
        disableMemoryListValue()
    }

    private val isCommonGDPRRegion by lazy {
        isCommonGDPRRegionValue()
    }

    private val disableHiAssistantList by lazy {
        disableHiAssistantListValue()
    }

    private val isRecentsDisableBlur by lazy {
        isRecentsDisableBlurValue()
    }

    private val isAllAppsDisableBlur by lazy {
        isAllAppsDisableBlurValue()
    }

    private val isSpringLoadedDisableBlur by lazy {
        isSpringLoadedDisableBlurValue()
    }

    private val isSupportSpringAnimationAppStart by lazy {
        isSupportSpringAnimationAppStartValue()
    }

    private val isSupportSkipHDR by lazy {
        isSupportSkipHDRValue()
    }

    private val isSupportPredictBackBlockableAnimation by lazy {
        isSupportPredictBackBlockableAnimationValue()
    }

    private val isSupportBlockableAnimationInNaviMode by lazy {
        isSupportBlockableAnimationInNaviModeValue()
    }

    private val isSupportInterceptKeyEvent by lazy {
        isSupportInterceptKeyEventValue()
    }

    private val isStartAppDisableBlur by lazy {
        isStartAppDisableBlurValue()
    }

    private val isToggleBarDisableBlur by lazy {
        isToggleBarDisableBlurValue()
    }

    private val isPagePreviewDisableBlur by lazy {
        isPagePreviewDisableBlurValue()
    }

    private val isOverlayDisableScaleAnimation by lazy {
        isOverlayDisableScaleAnimationValue()
    }

    private val isMdpLow by lazy {
        isMdpLowValue()
    }

    private val isHomeGestureLightAnimation by lazy {
        isHomeGestureLightAnimationValue()
    }

    private val isFolderContentRecommendDisable by lazy {
        isFolderContentRecommendDisableValue()
    }

    val isFolderAllRecommendEnableTablet by lazyBooleanFeature("com.android.launcher.FEATURE_IS_FOLDER_ALL_RECOMMEND_ENABLE_TABLET")


    private var isSearchEntryDisable: Boolean by Delegates.observable(
        isFeatureSupport(contentResolver, SEARCH_ENTRY_DISABLE)
    ) { _, oldValue, newValue ->
        if (newValue && newValue != oldValue) {
            val context = LauncherApplication.getAppContext()
            FeatureOption.initSupportSearchEntryFeature(context)
            Executors.MAIN_EXECUTOR.execute(::isSearchEntryDisableRunnable)
            LogUtils.d(TAG, "isSearchEntryDisable changed, $oldValue, $newValue")
        }
    }

    val isBreenoEntryEnable by lazyBooleanFeature("com.android.launcher.INDICATOR_BREENO_ENTRY_ENABLE")

    val isBreenoEntryDisable by lazyBooleanFeature("com.android.launcher.INDICATOR_BREENO_ENTRY_DISABLE")

    val isSupportAppSuggestCardNoPadding by lazyBooleanFeature("com.android.launcher.app_suggest_card_nopadding")

    val isPullUpDisable by lazy {
        isPullUpDisableValue()
    }
    val isHummingEnabled by lazyBooleanFeature("com.oplus.humming_bird_enable")

    val isStartupAnimationSpeedDefaultEnhanced by lazy {
        isStartupAnimationSpeedDefaultEnhancedValue()
    }

    val isSupportCareMode by lazy {
        isSupportCareModeValue()
    }

    val carrierWidget by lazy {
        carrierWidgetValue()
    }

    val carrierIcon by lazy {
        carrierIconValue()
    }

    val isQcomVersion by lazy {
        isQcomVersionValue()
    }

    val operatorName by lazyStringFeature("com.android.launcher.OPERATOR_NAME")

    val regionName by lazyStringFeature("com.android.launcher.REGION_NAME")


    val operatorUnified by lazyStringFeature("com.android.launcher.OPERATOR_UNIFIED")

    val isDeviceHigh by lazyBooleanFeature("com.android.launcher.DEVICE_LEVEL_HIGH")

    val lockAppLimitForFeature by lazyStringFeature("com.android.launcher.lock_app_limit")

    val oplusRecentLockLimitNum by lazyStringFeature("com.android.launcher.recent_lock_limit_num")

    val supportStackRecents by lazyBooleanFeature("com.android.launcher.support_stack_recents")

    val needToastApp by lazy {
        needToastAppValue()
    }

    val forbidRemovalIcon by lazy {
        forbidRemovalIconValue()
    }

    private var needDuplicatedShortcut: List<String> by Delegates.observable(
        getStringList(contentResolver, "com.android.launcher.need_duplicated_shortcut")
    ) { _, oldValue, newValue ->
        LogUtils.d(TAG, "needDuplicatedShortcut: $oldValue, $newValue")
    }

    val carrierSpecificPackage by lazy {
        carrierSpecificPackageValue()
    }

    val carrierSpecificComponent by lazy {
        carrierSpecificComponentValue()
    }

    val placeAppsInSpecificGrid by lazy {
        placeAppsInSpecificGridValue()
    }

    val layoutSpInit by lazyStringFeature("com.android.launcher.layout.sp_init")

    val isLayoutSpCustomize by lazyBooleanFeature("com.android.launcher.layout.sp_customize")

    val clickIconToastTag by lazyStringFeature("com.android.launcher.click_icon_toast_tag")

    var preferSecondScreen: Boolean by Delegates.observable(
        (isFeatureSupport(contentResolver, "com.android.launcher.TMOBILE_CUSTOM")
                || isFeatureSupport(contentResolver, "com.android.launcher.PREFER_SECOND_SCREEN"))
    ) { _, oldValue, newValue ->
        LogUtils.d(TAG, "preferSecondScreen changed, old $oldValue, new $newValue")
    }

    var isNotDetectLostApps: Boolean by Delegates.observable(
        isFeatureSupport(contentResolver, "com.android.launcher.not_detect_lost_apps")
    ) { _, oldValue, newValue ->
        LogUtils.d(TAG, "isNotDetectLostApps changed, old $oldValue, new $newValue")
    }

    val isDefaultDrawerMode by lazyBooleanFeature("com.android.launcher.DEFAULT_DRAWER_MODE")

    var isCustomizeDrawerMode: Boolean by Delegates.observable(
        isFeatureSupport(contentResolver, "com.android.launcher.CUSTOMIZE_DRAWER_MODE")
    ) { _, oldValue, newValue ->
        if (newValue && newValue != oldValue && !LauncherModeManager.getInstance().isInDrawerMode) {
            LauncherModeManager.getInstance().setCurLauncherMode(LauncherMode.Drawer, false)
            LogUtils.d(TAG, "isCustomizeDrawerMode changed, $oldValue, $newValue")
        }
    }

    var isCustomizeStandardMode: Boolean by Delegates.observable(
        isFeatureSupport(contentResolver, "com.android.launcher.CUSTOMIZE_STANDARD_MODE")
    ) { _, oldValue, newValue ->
        if (newValue && newValue != oldValue && !LauncherModeManager.getInstance().isStandardMode) {
            LauncherModeManager.getInstance().setCurLauncherMode(LauncherMode.Standard, false)
            LogUtils.d(TAG, "isCustomizeDrawerMode changed, $oldValue, $newValue")
        }
    }

    var isCustomizeDrawerModeDisable: Boolean by Delegates.observable(
        isFeatureSupport(contentResolver, "com.android.launcher.CUSTOMIZE_DRAWER_MODE_DISABLE")
    ) { _, oldValue, newValue ->
        if (newValue && newValue != oldValue) {
            LogUtils.d(TAG, "isCustomizeDrawerModeDisable changed, $oldValue, $newValue")
        }
    }

    var isCustomizeStandardModeDisable: Boolean by Delegates.observable(
        isFeatureSupport(contentResolver, "com.android.launcher.CUSTOMIZE_STANDARD_MODE_DISABLE")
    ) { _, oldValue, newValue ->
        if (newValue && newValue != oldValue) {
            LogUtils.d(TAG, "isCustomizeStandardModeDisable changed, $oldValue, $newValue")
        }
    }

    var isCustomizeRecentTaskDisabled: Boolean by Delegates.observable(
        isFeatureSupport(contentResolver, "com.android.launcher.RECENT_TASK_DISABLE")
    ) { _, oldValue, newValue ->
        LogUtils.d(TAG, "isCustomizeRecentTaskDisabled changed, $oldValue, $newValue")
    }

    val isOverlayDisabled by lazyBooleanFeature("com.android.launcher.OVERLAY_DISABLED")

    var isLoadPositionItemsOnly: Boolean by Delegates.observable(
        isFeatureSupport(contentResolver, "com.android.launcher.LOAD_POSITION_ITEMS_ONLY")
    ) { _, oldValue, newValue ->
        LogUtils.d(TAG, "isLoadPositionItemsOnly changed, $oldValue, $newValue")
    }

    var disablePomAPP: Boolean by Delegates.observable(
        isFeatureSupport(contentResolver, "com.android.launcher.layout.disable_pom_app")
    ) { _, oldValue, newValue ->
        LogUtils.d(TAG, "disablePomAPP changed, $oldValue, $newValue")
    }

    val isDefaultAddToWorkspace by lazy {
        isDefaultAddToWorkspaceValue()
    }

    val isOnlyPlaceAPPInDrawer by lazy {
        isOnlyPlaceAPPInDrawerValue()
    }

    val isSimCardNormalization by lazy {
        isSimCardNormalizationValue()
    }

    val isSpecialOtaAiAssistantEnabled by lazy {
        isSpecialOtaAiAssistantEnabledValue()
    }

    val isCmccCustom by lazyBooleanFeature("com.android.launcher.CMCC_CUSTOM")

    val isDefaultCNVersion by lazyBooleanFeature("com.android.launcher.CN_VERSION")

    val isPickleDomesticVersion by lazyBooleanFeature("com.android.launcher.PICKLE_DOMESTIC")

    val isPaiLayoutDisabled by lazyBooleanFeature("com.android.launcher.DISABLE_PAI_LAYOUT")

    val shortcutHiddenPackages by lazy { shortcutHiddenPackagesValue() }

    val isRLMDevice by lazyBooleanFeature("com.android.launcher.device_rm")

    val disableIntelligentSearch by lazyBooleanFeature("com.android.launcher.disable_intelligentSearchService")

    val isCTLayout by lazyBooleanFeature("com.android.launcher3.CT_LAYOUT")

    var isDefaultSimpleMode: Boolean by Delegates.observable(
        isFeatureSupport(contentResolver, "com.android.launcher.DEFAULT_SIMPLE_MODE")
    ) { _, oldValue, newValue ->
        if (newValue && newValue != oldValue && !LauncherModeManager.getInstance().isInSimpleMode) {
            LauncherModeManager.getInstance().setCurLauncherMode(LauncherMode.Simple, false)
            LogUtils.d(TAG, "isDefaultSimpleMode changed, $oldValue, $newValue")
        }
    }

    val isBigSimpleModeSupport by lazy {
        isBigSimpleModeSupportValue()
    }

    val isDisableUnlockAnim by lazy {
        isDisableUnlockAnimValue()
    }

    val isLayoutMyOplusInFolder by lazy {
        isLayoutMyOplusInFolderValue()
    }

    val isLiveWallpaperEntryDisabled by lazyBooleanFeature("com.android.launcher.LIVE_WALLPAPER_ENTRY_DISABLED")

    val isAppRankDisabled by lazyBooleanFeature("com.android.launcher.DRAW_MODE_APP_RANK_DISABLED")

    val isQuickSpeedEnabled by lazyBooleanFeature("com.android.launcher.LAUNCH_APP_QUICK_SPEED")

    val isCameraPreopencloseEnabled by lazyBooleanFeature("com.android.launcher.CAMERA_PREOPEN_CLOSE")

    val isIconBlurDisabled by lazyBooleanFeature("com.android.launcher.ICON_BLUR_DISABLED")

    val isEglContextEnabled by lazyBooleanFeature("com.android.launcher.rlm_egl_context")

    val isCAnimationLevelEnabled by lazyBooleanFeature("com.android.launcher.rlm_c_animation_level")

    val isModerateSpeed by lazyBooleanFeature("com.android.launcher.LAUNCH_APP_MODERATE_SPEED")

    val disableRemoveWidgets by lazy {
        disableRemoveWidgetsValue()
    }

    val disableRemoveCard by lazy {
        disableRemoveCardValue()
    }

    val removeCard by lazy {
        removeCardValue()
    }

    val isCompanyWebCustomizeVersion by lazyBooleanFeature("com.android.settings.custom_define_version")

    val isDefaultNavVirtualKey by lazy {
        isDefaultNavVirtualKeyValue()
    }

    val isLowGaussianBlur by lazyBooleanFeature("com.android.launcher.LOW_GAUSSIAN_BLUR")

    val isBrowserWidgetBuriedPoint by lazyBooleanFeature("com.android.launcher.browser_widget_buried_point")

    val isCardDisabled by lazy {
        isCardDisabledValue()
    }

    val isDisableFillEmptySpaceOnFirstScreenTail by lazy {
        isDisableFillEmptySpaceOnFirstScreenTailValue()
    }

    val isSeedlingCardDisabled by lazy {
        isSeedlingCardDisabledValue()
    }

    val isSeedlingContainerCardDisabled by lazy {
        isSeedlingContainerCardDisabledValue()
    }

    val isFeatureSupportEnduranceMode by lazy {
        isFeatureSupportEnduranceModeValue()
    }

    val isFeatureItemLocateDisable by lazy {
        isFeatureItemLocateDisableValue()
    }

    val isIconEditModeSupported by lazy {
        isIconEditModeSupportedValue()
    }

    val isFastClearForCamera by lazyBooleanFeature("athena.fastclear.from.launcher")

    val isNeedPreOpenCamera by lazyBooleanFeature("pre.open.camera.from.launcher")

    val isSupportCameraPreview by lazy{
        isSupportCameraPreviewValue()
    }

    val isAutoNameFolderDisabled by lazyBooleanFeature("com.android.launcher.AUTO_NAME_FOLDER_DISABLED")

    val isPacMan by lazyBooleanFeature("net.oneplus.launcher.pmf")

    val isFoldScreen by lazy { isFoldScreenValue() }

    val isFlipDevice by lazy { isFlipDeviceValue() }

    val isFakeImageUnlock by lazy { isFakeImageUnlockValue() }

    val isTablet by lazy { isTabletValue() }

    val isTabletWifi by lazyBooleanFeature("com.android.launcher.tablet_type_wifionly")

    val isTabletCalling by lazyBooleanFeature("com.android.launcher.tablet_type_calling")

    val defaultLayoutPath by lazyStringFeature("com.android.launcher.DEFAULT_LAYOUT_PATH")

    val isLightWeightOS by lazyBooleanFeature("com.android.launcher.light_weight_os")

    val isAnimationLevelDisable by lazyBooleanFeature("com.android.launcher.animation_level_disable")

    val isAnimationLevelAAsAPlus by lazyBooleanFeature("com.android.launcher.animation_level_a_as_a_plus")

    val isBigFolderDisabled by lazyBooleanFeature("com.android.launcher.big_folder_disable")

    val isNoPullUpGSearch by lazy { isNoPullUpGSearchValue() }

    val isSupportPendingCardPreview by lazy { isSupportPendingCardPreviewValue() }

    val isDisableOtaAddCards by lazyBooleanFeature("com.android.launcher.DISABLE_OTA_ADD_CARDS")

    val isDisableBRKeepNewCards by lazyBooleanFeature("com.android.launcher.DISABLE_BACKUPANDRESTORE_KEEP_NEW_CARDS")

    val isDisableOtaAddQuickFunctionCard by lazyBooleanFeature("com.android.launcher.DISABLE_OTA_ADD_QUICK_FUNCTIONCARD_CARD")

    val isDisableAddQuickFunctionWidget by lazyBooleanFeature("com.android.launcher.DISABLE_ADD_QUICK_FUNCTIONCARD_WIDGET")

    val isDisableWidgetBlurBackground by lazyBooleanFeature("com.android.launcher.DISABLE_WIDGET_BLUR_BACKGROUND")

    val isDisableOtaAddBreenoUsCard by lazyBooleanFeature("com.android.launcher.DISABLE_OTA_ADD_BREENO_US_CARD")

    val isDisableReplaceClockForBreeno by lazyBooleanFeature("com.android.launcher.DISABLE_REPLACE_CLOCK_FOR_BREENO")

    val isDisableBRDynamicShortcuts by lazyBooleanFeature("com.android.launcher.DISABLE_BR_DYNAMIC_SHORTCUTS")

    val isDisableIconHoverAnim by lazyBooleanFeature("com.android.launcher.DISABLE_ICON_HOVER_ANIME")

    val isAutoAddSearch by lazyBooleanFeature("com.android.launcher.widget.auto_add_search")

    val isEnableShowKeyboardImmediate by lazy { isEnableShowKeyboardImmediateValue() }

    val isEnableMinFlingRatio by lazy { isEnableMinFlingRatioValue() }

    val isTwoPanelSwitch by lazyBooleanFeature("com.android.launcher.DEVICE_PEACOCK")

    val isSupportInLightWeightOS by lazyBooleanFeature("com.android.launcher.SUPPORT_IN_LIGHT_WEIGHT_OS")

    val isSurpportLayoutUpgrade by lazy { isSurpportLayoutUpgradeValue() }

    val pullUpCseUrl by lazyStringFeature("com.android.launcher.pullup_cse_url")

    val searchEntryType by lazyStringFeature("com.android.launcher.search_entry_type")

    val productSeries by lazyStringFeature("com.oplus.commercial_product_series")

    val hiassistantEnable by lazyBooleanFeature("com.android.launcher.HIASSISTANT_ENABLE")

    val disableHiAssistantPullDown by lazyBooleanFeature("com.android.launcher.DISABLE_HIASSISTANT_PULL_DOWN")

    val otherPictorialName by lazyStringFeature("com.android.systemui.other_pictorial_support")

    val isGcWhenUserPresent by lazyBooleanFeature("com.android.launcher.gc_when_user_present")

    val isDisableLayoutAutoFill by lazyBooleanFeature("com.android.launcher.DISABLE_LAYOUT_AUTO_FILL")

    val isDisableShortCutContainer by lazyBooleanFeature("com.android.launcher.FEATURE_SHORTCUT_CONTAINER_ENABLE")

    val isBottomSearchBoxOTAActivity by lazyBooleanFeature("com.android.launcher.bottom_search_box_ota_activity")

    val isBottomSearchBoxEnable by lazyBooleanFeature("com.android.launcher.bottom_search_box_enable")

    val isBottomSearchBoxOff by lazyBooleanFeature("com.android.launcher.bottom_search_box_off")

    var isExportBottomSearchBoxDisable: Boolean by Delegates.observable(
        isFeatureSupport(contentResolver,"com.android.launcher.export_bottom_search_box_disable")
    ) { _, oldValue, newValue ->
        LogUtils.d(TAG, "qsb bottom widget enable feature change: old=$oldValue, new=$newValue")
        if (newValue && newValue != oldValue) {
            LogUtils.d(TAG, "qsb bottom widget enable feature changed")
        }
    }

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

    val isResizeWidgetDisable by lazyBooleanFeature("com.android.launcher.resize_widget_disable")

    val isResizeCardDisable by lazyBooleanFeature("com.android.launcher.resize_card_disable")

    val isResizeBubbleTextViewDisable by lazyBooleanFeature("com.android.launcher.resize_bubble_text_view_disable")

    val isSupportGlobalSearchSuggestedApps by lazy { isSupportGlobalSearchSuggestedAppsValue() }

    var isResetByOobe: Boolean by Delegates.observable(
        isFeatureSupport(contentResolver, "com.android.launcher.layout.reset_by_oobe")
    ) { _, oldValue, newValue ->
        LogUtils.d(TAG, "oobe feature change: old=$oldValue, new=$newValue")
        if (newValue && newValue != oldValue) {
            LogUtils.d(TAG, "reload oobe customizer.")
            DefaultWorkspaceHelper.getCustomizer().onApplicationCreated(LauncherApplication.getAppContext())
        }
    }

    private const val SIM_OPERATOR_FEATURE = "oplus_operator_launcher_sim_operator_featrue"
    private var simCarrierName: String by Delegates.observable(
        getString(contentResolver, SIM_OPERATOR_FEATURE, "")
    ) { _, oldValue, newValue ->
        LogUtils.d(TAG, "simCarrier changed, old $oldValue, new $newValue")
        // The listener is notified on any change, including a change to an empty string. It is
        // nullable and not called when unset.
        if (oldValue != newValue) {
            simCarrierChangedListener?.onFeatureChanged()
        }
    }
    var simCarrierChangedListener: OnFeatureChangedListener? = null

    private const val EXTRA_WORKSPACE_PATH = "com.android.launcher.extra_workspace_path"
    private var extraWorkspacePathFromFeature: String by Delegates.observable(
        getString(contentResolver, EXTRA_WORKSPACE_PATH, "")
    ) { _, oldValue, newValue ->
        LogUtils.d(TAG, "extra workspace changed, old = $oldValue, new = $newValue")
        if (oldValue != newValue) {
            // Even when the path changes, the listener is suppressed if extra workspace change is
            // disabled.
            if (isDisableExtraWorkspaceChange()) {
                LogUtils.d(TAG, "found disable extra workspace change, ignore.")
            } else {
                extraWorkspaceChangedListener?.onFeatureChanged()
            }
        }
    }
    var extraWorkspaceChangedListener: OnFeatureChangedListener? = null

    private const val DEFAULT_WORKSPACE_BY_SIM = "com.android.launcher.default_workspace_path"
    private var defaultWorkspaceBySim: String by Delegates.observable(
        getString(contentResolver, DEFAULT_WORKSPACE_BY_SIM, "")
    ) { _, oldValue, newValue ->
        LogUtils.d(TAG, "try reload default workspace when sim change. old = $oldValue, new = $newValue")
        // An empty new path never triggers a reload, so clearing this feature leaves the current
        // workspace as it is.
        if (oldValue != newValue && !TextUtils.isEmpty(newValue)) {
            defaultWorkspaceBySimListener?.onFeatureChanged()
        }
    }
    var defaultWorkspaceBySimListener: OnFeatureChangedListener? = null

    /**
     * non reboot for workspace and drawer cota
     */
    private const val DEFAULT_ADD_TO_WORKSPACE_OFF_COTA_NONREBOOT = "com.android.launcher.DEFAULT_ADD_TO_WORKSPACE_OFF_COTA_NONREBOOT"
    private var isDefaultAddToWorkspaceOffCotaNonReboot: Boolean by Delegates.observable(
        isFeatureSupport(contentResolver, DEFAULT_ADD_TO_WORKSPACE_OFF_COTA_NONREBOOT)
    ) { _, oldValue, newValue ->
        LogUtils.d(TAG, "FEATURE_DEFAULT_ADD_TO_WORKSPACE_OFF_COTA_NONREBOOT. old = $oldValue, new = $newValue")
        // The listener fires only when the feature turns on and drawer-mode add-to-workspace is
        // active. isDefaultAddToWorkspace is lazy and fixed after its first read.
        if (oldValue != newValue && newValue) {
            val context = LauncherApplication.getAppContext()
            if (LauncherSettingsUtils.isAddAppToWorkSpaceForDrawerMode(context) && isDefaultAddToWorkspace) {
                isDefaultAddToWorkspaceOffCotaNonRebootListener?.onFeatureChanged()
            }
        }
    }
    var isDefaultAddToWorkspaceOffCotaNonRebootListener: OnFeatureChangedListener? = null

    val supportDockerBg by lazy { supportDockerBgValue() }

    val isLowMemGlassOn by lazyBooleanFeature("com.realme.systemui.low_mem_glass_mode_on")

    private const val SUPPORT_OVERLAY_GOOGLE_DISCOVER = "com.android.launcher.OVERLAY_GOOGLE_DISCOVER"
    private var isSupportGoogleOverlay: Boolean by Delegates.observable(
        isFeatureSupport(contentResolver, SUPPORT_OVERLAY_GOOGLE_DISCOVER)
    ) { _, oldValue, newValue ->
        LogUtils.d(TAG, "isSupportGoogleOverlay changed, old $oldValue, new $newValue")
        // The assist-screen install state is updated before listeners are notified, so the
        // listeners observe the new state.
        if (oldValue != newValue && newValue) {
            val context = LauncherApplication.getAppContext()
            FeatureOption.updateAssistScreenInstall(context)
            supportGoogleOverlayFeatureListener?.onFeatureChanged()
        }
    }
    var supportGoogleOverlayFeatureListener: OnFeatureChangedListener? = null

    val specificIconList by lazy {
        specificIconListValue()
    }

    private const val FILTER_PACKAGES_FOR_EXTRA_LIST  = "com.android.launcher.filter_packages_for_extra"
    private var filterPackagesForExtraList: List<String> by Delegates.observable(
        getStringList(contentResolver, FILTER_PACKAGES_FOR_EXTRA_LIST)
    ) { _, oldValue, newValue ->
        LogUtils.d(TAG, "$filterPackagesForExtraList, old = $oldValue, new = $newValue")
        if (newValue != oldValue) {
            extraFilterPackageChangedListener?.onFeatureChanged()
        }
    }
    var extraFilterPackageChangedListener: OnFeatureChangedListener? = null

    val isDockerExpandDisabled by lazy {
        isDockerExpandDisabledValue()
    }

    private const val GRID_LAYOUT_X_Y = "com.android.launcher.grid_layout_x_y"
    private var gridLayoutXY: String by Delegates.observable(
        getString(contentResolver, GRID_LAYOUT_X_Y, "")
    ) { _, oldValue, newValue ->
        if (oldValue != newValue && !TextUtils.isEmpty(newValue)) {
            gridLayoutXYChangedListener?.onFeatureChanged()
        }
        LogUtils.d(TAG, "gridLayoutXY old =$oldValue  new = $newValue")
    }
    var gridLayoutXYChangedListener: OnFeatureChangedListener? = null

    val isSupportSearchBoxIntegration by lazy {
        isSupportSearchBoxIntegrationValue()
    }

    val isSupportDynamicDeepShortcut by lazy {
        isSupportDynamicDeepShortcutValue()
    }

    private const val PACKAGES_TO_PLACE_DOWNLOADING_AREA  = "com.android.launcher.place_packages_in_empty_grid"

    private var placePackagesInEmptyGrid: List<String> by Delegates.observable(
        getStringList(contentResolver, PACKAGES_TO_PLACE_DOWNLOADING_AREA)
    ) { _, oldValue, newValue ->
        val unchanged = newValue == oldValue
        LogUtils.d(TAG, "$PACKAGES_TO_PLACE_DOWNLOADING_AREA, old = $oldValue, new = $newValue")
        if (!unchanged) {
            PlacePackagesInEmptyGridHelper.getInstance().onFeatureChanged()
        }
    }

    private const val PACKAGES_TO_PLACE_FOLDER  = "com.android.launcher.place_packages_in_folder"
    /**
     * Both placement lists notify the same helper, so a change to either one triggers the same
     * refresh.
     */
    private var placePackagesInExistingFolder: List<String> by Delegates.observable(
        getStringList(contentResolver, PACKAGES_TO_PLACE_FOLDER)
    ) { _, oldValue, newValue ->
        val unchanged = newValue == oldValue
        LogUtils.d(TAG, "$PACKAGES_TO_PLACE_FOLDER changed = ${!unchanged}")
        if (!unchanged) {
            PlacePackagesInEmptyGridHelper.getInstance().onFeatureChanged()
        }
    }

    private const val SKIP_DIALOG_ADD_SHORTCUT_WHITE_LIST  = "com.android.launcher.CUSTOMIZE_SKIP_DIALOG_ADD_SHORTCUT_WHITE_LIST"
    private var skipDialogAddShortcutWhiteList: List<String> by Delegates.observable(
        getStringList(contentResolver, SKIP_DIALOG_ADD_SHORTCUT_WHITE_LIST)
    ) { _, oldValue, newValue ->
        LogUtils.i(TAG, "$skipDialogAddShortcutWhiteList, old = $oldValue, new = $newValue")
    }

    val packgesToHide by lazy {
        packgesToHideValue()
    }

    private const val PACKAGES_TO_HIDE_BEFORE_SUW = "com.android.launcher.packages_to_hide_before_suw"
    private var packagesToHideBeforeSuw: List<String> by Delegates.observable(
        getStringList(contentResolver, PACKAGES_TO_HIDE_BEFORE_SUW)
    ) { _, oldValue, newValue ->
        val context = LauncherApplication.getAppContext()
        // Only hide while the setup wizard has not completed yet
        if (newValue != oldValue && newValue.isNotEmpty()
            && !SettingsCache.INSTANCE.get(context)
                .getValue(Settings.Secure.getUriFor("user_setup_complete"), 0)
        ) {
            LogUtils.d(TAG, "hide package just before suw, $newValue")
            LauncherSharedPrefs.setHidePackageBeforeSuw(context, true)
            OplusAppFilter.newInstance(LauncherApplication.getAppContext()).addHidePackage(newValue)
        }
    }

    private const val CATEGORY_CARRIER_FOLDER_ATTR = "com.android.launcher.category_carrier_folder"
    /**
     * The attribute is null when parsing fails or the string is empty. That null is what
     * hasCarrierCategoryFolder tests.
     */
    private var carrierCategoryFolderAttr: Pair<String, String>? by Delegates.observable(
            parseCarrierCategoryFolderAttr(
                    getString(contentResolver, CATEGORY_CARRIER_FOLDER_ATTR, "")
            )
    ) { _, oldValue, newValue ->
        LogUtils.d(TAG, "carrierCategoryFolderAttr, oldValue=$oldValue, newValue=$newValue")
    }

    private const val CATEGORY_CARRIER_FOLDER_APPS = "com.android.launcher.category_carrier_folder_apps"
    private var carrierCategoryFolderApps: List<String> by Delegates.observable(
            getStringList(contentResolver, CATEGORY_CARRIER_FOLDER_APPS)
    ) { _, oldValue, newValue ->
        if (newValue != oldValue) {
            LauncherAssetManager.getInstance(LauncherApplication.getAppContext()).updateCarrierAppMap()
            AppCategoryType.updateCarrierSortIntoMap()
            LogUtils.d(TAG, "carrierCategoryFolderApps, oldValue=$oldValue, newValue=$newValue")
        }
    }

    private var hasCarrierCategoryFolder: Boolean by Delegates.observable(
            carrierCategoryFolderAttr != null
    ) { _, oldValue, newValue ->
        LogUtils.d(TAG, "hasCarrierCategory, old=$oldValue, new=$newValue")
    }

    val twoLinesAllShowTextHeightDp by lazyIntFeature("com.android.launcher.two_lines_all_show_textheightdp")

    val packagesNoAppMonoIcon by lazy {
        packagesNoAppMonoIconValue()
    }

    val isDisableFolderFooterAd by lazy {
        isDisableFolderFooterAdValue()
    }

    val cotaAppAddToWorkspaceVersion by lazyIntFeature("com.android.launcher.cota_app_to_workspace_for_reboot_version")

    val cotaAppAddToWorkspaceBlacklist by lazy {
        cotaAppAddToWorkspaceBlacklistValue()
    }

    val isExtraWorkspaceloadForCotaNotReboot by lazyBooleanFeature("com.android.launcher.load_extra_workspace_cota_not_reboot")

    val isDisablePaiPlaceholderWorkMode by lazyBooleanFeature("com.android.launcher.disable_pai_placeholder_workmode")

    val isTaskbarSupport by lazy {
        isTaskbarSupportValue()
    }

    val isPhoneManagerEntranceSupport by lazy {
        isPhoneManagerEntranceSupportValue()
    }

    val isTabletAdaptiveEnable by lazy {
        isTabletAdaptiveEnableValue()
    }

    val isTaskbarDefaultEnable by lazy {
        isTaskbarDefaultEnableValue()
    }

    val isTaskbarSubscribeDisable by lazy {
        isTaskbarSubscribeDisableValue()
    }

    val isTaskbarCombineIconDisable by lazy {
        isTaskbarCombineIconDisableValue()
    }

    val supportBottomSearch by lazy{
        supportBottomSearchValue()
    }

    val isSupportSimpleModeSpeedDialWidget by lazy {
        isSupportSimpleModeSpeedDialWidgetValue()
    }

    val isNotifyDisplayGestureToHome by lazyBooleanFeature("com.android.launcher.NOTIFY_DISPLAY_GESTURE_TO_HOME")

    val isBracketSpaceDefaultEnable by lazyBooleanFeature("com.android.launcher.bracket_space_default_enable")

    val isDisableUseNewLayout by lazyBooleanFeature("com.android.launcher.DISABLE_USE_NEW_LAYOUT")

    val isDisableUseTabletNewLayout by lazyBooleanFeature("com.android.launcher.DISABLE_USE_TABLET_NEW_LAYOUT")

    val isUpgradeMaterialBlur by lazyBooleanFeature("com.oplus.blur.support_upgrade_anim_material_blur")

    val isSupportDynamicBlur by lazyBooleanFeature("com.android.launcher.support_dynamic_blur")

    val isSupportRecentOptimization by lazyBooleanFeature("com.android.launcher.recent_ux_optimization")

    val enableAddShortcutByGameCenter by lazy { enableAddShortcutByGameCenterValue() }

    val isDisableNewWallpaperAnimation by lazy { isDisableNewWallpaperAnimationValue() }


    val disableFolderAllSuggest by lazy {
        disableFolderAllSuggestValue()
    }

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


    val isSwipeUpOverlayLightForceDisable by lazyBooleanFeature("com.android.launcher.SWIPE_UP_OVERLAY_LIGHT_DISABLE")

    val isSwipeUpOverlayLightForceEnable by lazyBooleanFeature("com.android.launcher.SWIPE_UP_OVERLAY_LIGHT_ENABLE")


    val isNotSupportBackuprestorePeriodDisableApps by lazyBooleanFeature("com.android.launcher.NOT_SUPPORT_BACKUPRESTORE_PERIOD_DISABLE_APPS")

    val isSupportFlexibleFloatingWindow by lazy {
        isSupportFlexibleFloatingWindowValue()
    }

    val isSupportKillProgramWave by lazy {
        isSupportKillProgramWaveValue()
    }

    val isSupportPocketStudio by lazy {
        isSupportPocketStudioValue()
    }

    val isSupportPinCapsule by lazy {
        isSupportPinCapsuleValue()
    }

    val forbidInjectEventInGameMode by lazy {
        forbidInjectEventInGameModeValue()
    }

    val hasMultiTapMenuAppFeature by lazyBooleanFeature("com.android.launcher.support_multi_tap_menu")

    val isAdaptiveSmoothAnim by lazy {
        isAdaptiveSmoothAnimValue()
    }

    val isSupportPreStart2 by lazy {
        isSupportPreStart2Value()
    }

    val isForceWidgetOptimize by lazyBooleanFeature("com.android.launcher.force_widget_optimize")

    /**
     * Observer for app-feature changes, run on the model executor's handler. Each feature is
     * re-read and assigned to its observable property, and each property's own callback decides
     * whether to react, so a reassignment with an unchanged value only logs.
     */
    @JvmField
    val contentObserver = object : ContentObserver(OplusExecutors.getMODEL_EXECUTOR().handler) {
        override fun onChange(selfChange: Boolean) {
            LogUtils.d(TAG, "appFeature changed")
            // The feature cache is refreshed first so that every read below sees the new values
            // and not the stale ones.
            cacheFeatureList()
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
            // This key is built by appending "_before" to DEFAULT_WORKSPACE_BY_SIM, the same way
            // as DEFAULT_WORKSPACE_PATH_BEFORE.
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
            // The folder attribute has to be parsed before hasCarrierCategoryFolder is recomputed
            // just below, because that flag is derived from it.
            carrierCategoryFolderAttr = parseCarrierCategoryFolderAttr(getString(contentResolver, CATEGORY_CARRIER_FOLDER_ATTR, ""))
            isAppNameTwoLinesForDrawer = isFeatureSupport(contentResolver, APP_NAME_TWO_LINES_FOR_DRAWER)
            // This stays in step with carrierCategoryFolderAttr only because it is reassigned
            // here, right after the attribute is.
            hasCarrierCategoryFolder = carrierCategoryFolderAttr != null
            carrierCategoryFolderApps = getStringList(contentResolver, CATEGORY_CARRIER_FOLDER_APPS)
            // swapAppPosition is declared further down the object. Its delegate is set up during
            // object initialization, before any change callback can fire.
            swapAppPosition = getStringList(contentResolver, "com.android.launcher.swap_app_position")
            isExportBottomSearchBoxDisable = isFeatureSupport(contentResolver, "com.android.launcher.export_bottom_search_box_disable")
            isExportBottomSearchBoxOff = isFeatureSupport(contentResolver, "com.android.launcher.export_bottom_search_box_off")

            // Carrier category apps are reset only when a carrier folder exists and the cota mount
            // flag is set. The flag is then cleared, so the reset runs once for each mount.
            if (hasCarrierCategoryFolder) {
                if (CustomizeRestrictionManager.isCotaMounted()) {
                    resetCarrierCategoryAppsAfterCota()
                    CustomizeRestrictionManager.resetCotaMountedFlag()
                }
            }
        }
    }

    const val DEFAULT_WORKSPACE_BY_SIM_FORCE_RELOAD = "com.android.launcher.default_workspace_path_force_reload"
    /**
     * Lazy values such as this one are read once per process and do not follow feature changes.
     */
    val isDefaultBySimForceReload by lazyBooleanFeature(DEFAULT_WORKSPACE_BY_SIM_FORCE_RELOAD)

    const val DEFAULT_WORKSPACE_PATH_BEFORE = DEFAULT_WORKSPACE_BY_SIM + "_before"
    private var isDefaultBySimBefore: Boolean by Delegates.observable(
        isFeatureSupport(contentResolver, DEFAULT_WORKSPACE_PATH_BEFORE)
    ) { _, oldValue, newValue ->
        if (newValue && newValue != oldValue) {
            LogUtils.d(TAG, "isDefaultBySimBefore changed, old $oldValue, new $newValue")
        }
    }

    val isStackDisable by lazyBooleanFeature("com.android.launcher.disable_stack")

    val isMixColorsDisable by lazyBooleanFeature("com.android.launcher.support.isSupportMixColorsOff")

    val isStackWidgetDisable by lazyBooleanFeature("com.android.launcher.disable_stack_widget")

    val isStackCardDisable by lazyBooleanFeature("com.android.launcher.disable_stack_card")

    val disableDrawerColorFilter by lazyBooleanFeature("com.android.launcher.disable_drawer_color_filter")

    private var swapAppPosition: List<String> by Delegates.observable(
            getStringList(contentResolver, "com.android.launcher.swap_app_position")
    ) { _, oldValue, newValue ->
        if (newValue != oldValue) {
            // This logs only for a non-empty list, and only when info logging is enabled.
            if (!newValue.isNullOrEmpty() && LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "swapAppPosition, update.")
            }
        }
    }

    /**
     * This observer recomputes the multi-app blockable state on the model executor whenever its
     * watched setting changes.
     */
    private val blockAnimObserver = object: ContentObserver(OplusExecutors.getMODEL_EXECUTOR().handler) {
        override fun onChange(selfChang: Boolean) {
            super.onChange(selfChang)
            updateMultiAppBlockable()
        }
    }

    /**
     * This observer refreshes the recents spring-rect animation debug state on the model executor.
     */
    private val recentsViewSpringRectAnimObserver = object : ContentObserver(OplusExecutors.getMODEL_EXECUTOR().handler) {
        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)
            updateRecentsViewSpringRectAnimDebug()
        }
    }

    /**
     * This observer refreshes the real simulate-up debug state on the model executor.
     */
    private val realSimulateUpSupportedObserver = object : ContentObserver(OplusExecutors.getMODEL_EXECUTOR().handler) {
        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)
            updateRealSimulateUpSupportedDebug()
        }
    }
}
