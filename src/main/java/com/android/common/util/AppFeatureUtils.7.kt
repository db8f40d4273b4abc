package com.android.common.util

import android.os.SystemProperties
import com.android.common.config.FeatureOption
import com.oplus.coreapp.appfeature.AppFeatureProviderUtils
import com.oplus.quickstep.layout.grid.OplusGridRecentsConfig
import com.oplus.quickstep.layout.stack.OplusStackRecentsConfig

/**
 * Each lazy flag is read once per process and then cached, so a changed feature or operator value
 * takes effect only after a restart.
 */
object AppFeatureUtils : AppFeatureProviderUtils() {
    /**
     * This is true when the overlay feature is off or the carrier property is set. It is the
     * inverse of the feature used in isSupportGoogleOverlay, apart from the carrier override and
     * the API-level check.
     */
    val isNoPullUpGSearch: Boolean by lazy { !feature("oplus.software.google_search_overlay") || FeatureOption.PROP_CARRIER_PCCW_ENABLED }
    val isNotSupportBackuprestorePeriodDisableApps: Boolean by lazy { !feature("oplus.software.support_backuprestore_period_disable_apps") || marketEnable(FirmwareTool.OPERATOR_OCN) }
    val isMixColorsDisable: Boolean by lazy { !feature("oplus.software.support.ethereal_mix_colors") }
    val isEglContextEnabled: Boolean by lazy { feature("oplus.software.os_no_washing_use_egl") }
    val isRecentsDisableBlur: Boolean by lazy { !feature("os.graphic.recents.blur") }
    val isLightOSAnimation: Boolean by lazy { feature("oplus.os.lightanimation") }
    val isNotHighOSAnimation: Boolean by lazy { !feature("oplus.os.highanimation") }
    val isSupportKillProgramWave: Boolean by lazy { feature("oplus.os_support_killprogram_wave") }
    val isLightFolderAnimation: Boolean by lazy { feature("oplus.os.light.folder.anim") }
    val isLightEnterRecentsAnimation: Boolean by lazy { feature("oplus.os.lightEnterRecentsAnim") }
    /**
     * This is negated: the flag is true when the high-speed feature is absent.
     */
    val isQuickSpeedEnabled: Boolean by lazy { !feature("bridgebase.speed.high") }
    val isModerateSpeed: Boolean by lazy { feature("bridgebase.speed.moderate") }
    val isLowPerformanceCPU: Boolean by lazy { feature("oplus.system.cpu_performance_slow") }
    val isLowGaussianBlur: Boolean by lazy { feature("oplus.software.low_gaussian_blur") }
    val isIconBlurDisabled: Boolean by lazy { feature("oplus.system.icon_shader_effect") }
    val isHummingEnabled: Boolean by lazy { feature("oplus.os.lightAppAnim") }
    /**
     * Callers outside this object can read this value but not set it; it starts false until it is
     * set here.
     */
    var isSupportBlockableAnimation: Boolean = false
        private set

    val isFastClearForCamera: Boolean by lazy { marketEnable(DeviceConfig.OperatorThailand) && feature("oplus.software.video.fastclear") }
    /**
     * Pre-opening the camera also needs bridgebase.speed.high to be present, because
     * isQuickSpeedEnabled is true only when that feature is absent.
     */
    val isNeedPreOpenCamera: Boolean by lazy { feature("oplus.software.camera.preopen") && !isQuickSpeedEnabled }

    val isSearchEntryDefaultTurnOffByLowMemory: Boolean by lazy { marketEnable(DeviceConfig.OperatorAU) || marketEnable(DeviceConfig.OperatorOCN) || OplusMemoryMonitor.guessDeviceIsLowMemory() }
    /**
     * This reads a raw system property instead of the operator helpers, so an unset property gives
     * whatever estimatesAs returns for that value.
     */
    val isDisablePaiPlaceholderWorkMode: Boolean by lazy { SystemProperties.get("ro.build.target_operator").estimatesAs("BRA", "CN") }

    /**
     * The Indonesia branch looks up a bool resource by name in the app package. It is evaluated
     * only for that market, because the || and && operators short-circuit.
     */
    val isDisableWallPaperZoomOut: Boolean by lazy {
        marketEnable(DeviceConfig.OperatorAU) || marketEnable(DeviceConfig.OperatorOCN) ||
                FeatureOption.PROP_OPERATOR_GLOBAL.contains("CHL") || (marketEnable(DeviceConfig.OperatorIndonesia) && mBase.resources.getBoolean(mBase.resources.getIdentifier("config_disableWallPaperZoomOut", "bool", mBase.packageName)))
    }
    val isDisableReplaceClockForBreeno: Boolean by lazy { feature("oplus.software.disable_replace_clock_for_breeno") }
    val isDisableShortCutContainer: Boolean by lazy { marketEnable(DeviceConfig.OperatorIndonesia) }
    val isDisableUnlockAnim: Boolean by lazy { marketEnable(DeviceConfig.OperatorIndonesia) }
    val isDisableUseNewLayout: Boolean by lazy { marketEnable(DeviceConfig.OperatorIndonesia) }
    val isDisableUseTabletNewLayout: Boolean by lazy { marketEnable(DeviceConfig.OperatorIndonesia) }
    val isLayoutMyOplusInFolder: Boolean by lazy { marketEnable(DeviceConfig.OperatorTRTelcel) }
    val isLiveWallpaperEntryDisabled: Boolean by lazy { marketEnable(DeviceConfig.OperatorPTN) }
    val isSimCardNormalization: Boolean by lazy { marketEnable(DeviceConfig.OperatorSamoa) }
    val isSpecialOtaAiAssistantEnabled: Boolean by lazy { marketEnable(FirmwareTool.OPERATOR_LRA) }
    /**
     * This is read once when the object is initialised, not lazily, and it can be reassigned
     * later. A later change to the property is not picked up on its own.
     */
    var isWidgetBlockPaiEnabled: Boolean = SystemProperties.getBoolean("persist.widget.block.enable", false)
    val isIconEditModeSupported: Boolean by lazy { feature("oplus.software.icon_edit_mode_support") }
    val isExtraWorkspaceloadForCotaNotReboot: Boolean by lazy { marketEnable(DeviceConfig.OperatorVNI) || OplusGlobalUtils().isO2Platform }
    val isSeedlingCardDisabled: Boolean by lazy { feature("oplus.software.home_disable_seedling_card") }
    val isSeedlingContainerCardDisabled: Boolean by lazy { feature("oplus.software.home_disable_seedling_container_card") }
    /**
     * Only bit 2 of the setting counts: with a stored 6 (binary 110) the flag is true, with 5
     * (binary 101) it is false. A missing setting reads as 0, so the flag is false.
     */
    val isSupportPendingCardPreview: Boolean by lazy { 0 != SettingsSystem.getInt(feature_seedlingEventListener, 0) and 2 }
    val isSupportInLightWeightOS: Boolean by lazy { feature("oplus.software.support_in_light_weight_os") }
    /**
     * lazyValue takes an argument that lazy does not; the result still depends on the assistant
     * package version and the market check together.
     */
    val isExportBottomSearchBoxOff: Boolean by lazyValue(true) { isSpecialVersion("com.coloros.assistantscreen") && marketEnable(TimeZoneUtils.GROUP_MIDDLE_EAST, 2) }
    val isExportBottomSearchBoxDisable: Boolean by lazyValue(true) { isSpecialVersion("com.coloros.assistantscreen") && (marketEnable(DeviceConfig.OperatorIndonesia) || marketEnable(DeviceConfig.OperatorVNI)) }
    val isSupportFlexibleFloatingWindow: Boolean by lazy { feature("oplus.software.freeform") }
    /**
     * This is also negated: dynamic deep shortcuts count as supported only when the feature is not
     * declared.
     */
    val isSupportDynamicDeepShortcut: Boolean by lazy { !feature("oplus.software.support_dynamic_deep_shortcut") }
    val isSmartSideBarConfidential: Boolean by lazy { feature("oplus.software.smart_sidebar_confidential") }
    val isSupportPocketStudio: Boolean by lazy { feature("oplus.software.pocket_running") }
    val isSupportPinCapsule: Boolean by lazy { feature("oplus.software.display.pin_capsule.support") }
    val isResizeBubbleTextViewDisable: Boolean by lazy { marketEnable(DeviceConfig.OperatorIndonesia) || marketEnable(DeviceConfig.OperatorIndonesiaIosmac) }
    /**
     * The recents stack is off either for the listed global operators or when the device declares
     * the no-stack feature.
     */
    val isStackDisable: Boolean by lazy { FeatureOption.PROP_OPERATOR_GLOBAL.estimatesAs("SRI", "CZK", "GCL", "GPR") || feature("oplus.software.no_stackrecents") }
    val isStackWidgetDisable: Boolean by lazy { feature("oplus.software.home_disable_stack_widget") }
    val isStackCardDisable: Boolean by lazy { feature("oplus.software.home_disable_stack_card") }
    val isDisableWidgetBlurBackground: Boolean by lazy { marketEnable(DeviceConfig.OperatorSamoa) }

    /**
     * This throws NumberFormatException if ro.product.first.api.level is empty or not a number.
     * Example: a first API level of 28 passes the level check, and so does 27 when
     * ro.firstapi.google-libs is false. The overlay feature must be on in both cases.
     */
    val isSupportGoogleOverlay: Boolean by lazyValue(true) {
        (SystemProperties.get("ro.product.first.api.level").toInt() > 27 || !SystemProperties.getBoolean("ro.firstapi.google-libs", true)) && feature("oplus.software.google_search_overlay")
    }
    val isStartupAnimationSpeedDefaultEnhanced: Boolean by lazy { marketEnable(DeviceConfig.OperatorZA) || marketEnable(FirmwareTool.OPERATOR_TGY) }
    val isEnableShowKeyboardImmediate: Boolean by lazy { marketEnable(FirmwareTool.OPERATOR_BBA) }
    val isGcWhenUserPresent: Boolean by lazy { marketEnable(FirmwareTool.OPERATOR_MX2) }

    val isDockerExpandDisabled: Boolean by lazy { feature("oplus.software.home_disable_docker_expand") }
    val isEnableMinFlingRatio: Boolean by lazy { feature("oplus.software.home_min_fling_ratio") }
    val isFeatureAppTransitionByLight: Boolean by lazy { feature("oplus.software.app_transition_by_light") }
    val isFeatureItemLocateDisable: Boolean by lazy { feature("oplus.software.home_disable_item_locate") }
    val isFeatureSupportEnduranceMode: Boolean by lazy { feature("oplus.software.endurance_mode") }
    val isFlipDevice: Boolean by lazy { feature("oplus.hardware.flip_device") }
    val isFolderAllRecommendEnableTablet: Boolean by lazy { feature("oplus.software.folder_all_recommend_tablet") }
    val isFolderContentRecommendDisable: Boolean by lazy { feature("oplus.software.home_disable_folder_content_recommend") }
    val isHomeGestureLightAnimation: Boolean by lazy { feature("oplus.software.home_gesture_light_animation") }
    val isLayoutSpCustomize: Boolean by lazy { feature("oplus.software.home_layout_sp_customize") }
    val isLightWeightOS: Boolean by lazy { feature("oplus.software.light_weight_os") }
    val isLoadPositionItemsOnly: Boolean by lazyValue(true) { feature("oplus.software.home_load_position_items_only") }
    val isLowMemGlassOn: Boolean by lazy { feature("oplus.software.low_mem_glass_on") }
    val isMdpLow: Boolean by lazy { feature("oplus.software.mdp_low") }
    val isNotDetectLostApps: Boolean by lazyValue(true) { feature("oplus.software.home_not_detect_lost_apps") }
    val isNotifyDisplayGestureToHome: Boolean by lazy { feature("oplus.software.notify_display_gesture_to_home") }
    val isOnlyPlaceAPPInDrawer: Boolean by lazy { feature("oplus.software.home_only_place_app_in_drawer") }
    val isOverlayDisableScaleAnimation: Boolean by lazy { feature("oplus.software.overlay_disable_scale_animation") }
    val isOverlayDisabled: Boolean by lazy { feature("oplus.software.home_disable_overlay") }
    val isPacMan: Boolean by lazy { feature("oplus.software.pac_man") }
    val isPagePreviewDisableBlur: Boolean by lazy { feature("oplus.software.page_preview_disable_blur") }
    val isPaiLayoutDisabled: Boolean by lazy { feature("oplus.software.home_disable_pai_layout") }
    val isPhoneManagerEntranceSupport: Boolean by lazy { feature("oplus.software.phone_manager_entrance") }
    val isPickleDomesticVersion: Boolean by lazy { feature("oplus.software.pickle_domestic_version") }
    val isPullDownDialogSearchTurnOff: Boolean by lazyValue(true) { feature("oplus.software.pull_down_dialog_search_off") }
    /**
     * This is declared nullable although feature() is used as a Boolean everywhere else, so
     * callers must handle a Boolean? value.
     */
    val isQcomVersion: Boolean? by lazy { feature("oplus.hardware.qcom_platform") }
    val isRLMDevice: Boolean by lazy { feature("oplus.software.rlm_device") }
    val isResetByOobe: Boolean by lazyValue(true) { feature("oplus.software.home_reset_by_oobe") }
    val isResizeCardDisable: Boolean by lazy { feature("oplus.software.home_disable_resize_card") }
    val isResizeWidgetDisable: Boolean by lazy { feature("oplus.software.home_disable_resize_widget") }
    val isSearchEntryDefaultTurnOff: Boolean by lazyValue(true) { feature("oplus.software.search_entry_default_off") }
    val isSearchEntryDisable: Boolean by lazyValue(true) { feature("oplus.software.search_entry_disable") }
    val isShowMiddleLevelGaussian: Boolean by lazy { feature("oplus.software.middle_level_gaussian") }
    /**
     * Despite its name, this holds the font scale at first read, as a Float, not a Boolean. Later
     * font-size changes are not seen until a restart.
     */
    val isSmallFontToShowOperatorApp: Float by lazyValue(true) { mBase.resources.configuration.fontScale }
    val isSpringAnimationAsyncSupport: Boolean by lazy { feature("oplus.software.spring_animation_async") }
    val isSpringLoadedDisableBlur: Boolean by lazy { feature("oplus.software.spring_loaded_disable_blur") }
    val isStartAppDisableBlur: Boolean by lazy { feature("oplus.software.start_app_disable_blur") }
    val isSupportAiEngine: Boolean by lazy { feature("oplus.software.ai_engine") }
    val isSupportAppSuggestCardNoPadding: Boolean by lazy { feature("oplus.software.app_suggest_card_no_padding") }
    val isSupportBlockableAnimationInNaviMode: Boolean by lazy { feature("oplus.software.blockable_animation_navi_mode") }
    val isSupportCameraPreview: Boolean by lazy { feature("oplus.software.camera_preview") }
    val isSupportCardSizeConvert: Boolean by lazy { feature("oplus.software.card_size_convert") }
    val isSupportDefaultAssistant: Boolean by lazy { feature("oplus.software.default_assistant") }
    val isSupportDynamicBlur: Boolean by lazy { feature("oplus.software.dynamic_blur") }
    val isSupportGameBounce: Boolean by lazy { feature("oplus.software.game_bounce") }
    val isSupportGlobalSearchSuggestedApps: Boolean by lazy { feature("oplus.software.global_search_suggested_apps") }
    val isSupportInterceptKeyEvent: Boolean by lazy { feature("oplus.software.intercept_key_event") }
    val isSupportMinimumMemory: Boolean by lazy { feature("oplus.software.minimum_memory") }
    val isSupportPreStart2: Boolean by lazy { feature("oplus.software.prestart2") }
    val isSupportPredictBackBlockableAnimation: Boolean by lazy { feature("oplus.software.predict_back_blockable_animation") }

    // Cards are unavailable whenever the card feature is off
    val isLightOSDisableCard: Boolean
        get() = !FeatureOption.isSupportCard()

    // Multi-tap menu only in the default recents layout
    val isSupportMultiTapMenu: Boolean
        get() = !OplusGridRecentsConfig.isEnable() && !OplusStackRecentsConfig.isOtherDesk()
}
