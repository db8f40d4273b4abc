package com.android.common.util

import android.database.ContentObserver
import com.oplus.coreapp.appfeature.AppFeatureProviderUtils
import delegates.LazyValue
import holders.LazyHolder

/**
 * Every flag below lives in the companion object, so there is one copy per class loader, shared by
 * all instances, rather than one per instance.
 */
class AppFeatureUtils : AppFeatureProviderUtils() {
    companion object {
        /**
         * These entries are typed LazyValue, while some further down are LazyHolder. The two types
         * are not interchangeable, so moving a flag from one group to the other changes its
         * declared type, not just where it sits.
         */
        private val isSpringLoadedDisableBlur: LazyValue;
        private val isSupportSpringAnimationAppStart: LazyValue;
        private val isSupportSkipHDR: LazyValue;
        private val isSupportPredictBackBlockableAnimation: LazyValue;
        private val isSupportBlockableAnimationInNaviMode: LazyValue;
        private val isSupportInterceptKeyEvent: LazyValue;
        private val isStartAppDisableBlur: LazyValue;
        private val isToggleBarDisableBlur: LazyValue;
        private val isPagePreviewDisableBlur: LazyValue;
        private val isOverlayDisableScaleAnimation: LazyValue;
        private val isMdpLow: LazyValue;
        private val isHomeGestureLightAnimation: LazyValue;
        private val isFolderContentRecommendDisable: LazyValue;
        /**
         * This one is a LazyHolder even though its neighbours are LazyValue. Keep that type if the
         * flag is moved or renamed.
         */
        private val isSearchEntryDisable: LazyHolder;
        private val isFolderAllRecommendEnableTablet: LazyValue;
        private val isBreenoEntryEnable: LazyValue;
        private val isBreenoEntryDisable: LazyValue;
        private val isSupportAppSuggestCardNoPadding: LazyValue;
        private val isPullUpDisable: LazyValue;
        private val isHummingEnabled: LazyValue;
        private val isStartupAnimationSpeedDefaultEnhanced: LazyValue;
        private val isSupportCareMode: LazyValue;
        private val carrierWidget: LazyValue;
        private val carrierIcon: LazyValue;

        private val isQcomVersion: LazyValue;
        private val operatorName: LazyValue;
        private val regionName: LazyValue;
        private val operatorUnified: LazyValue;
        private val isDeviceHigh: LazyValue;
        private val lockAppLimitForFeature: LazyValue;
        private val oplusRecentLockLimitNum: LazyValue;
        private val supportStackRecents: LazyValue;
        private val needToastApp: LazyValue;
        private val forbidRemovalIcon: LazyValue;

        /**
         * needDuplicatedShortcut, preferSecondScreen and isNotDetectLostApps are LazyHolder
         * entries mixed in among LazyValue ones.
         */
        private val needDuplicatedShortcut: LazyHolder;
        private val carrierSpecificPackage: LazyValue;
        private val carrierSpecificComponent: LazyValue;
        private val placeAppsInSpecificGrid: LazyValue;
        private val layoutSpInit: LazyValue;
        private val isLayoutSpCustomize: LazyValue;
        private val clickIconToastTag: LazyValue;
        private val preferSecondScreen: LazyHolder;
        private val isNotDetectLostApps: LazyHolder;

        /**
         * The drawer and standard mode entries use both types. isDefaultDrawerMode is a LazyValue,
         * and the customize and disable variants are LazyHolder.
         */
        private val isDefaultDrawerMode: LazyValue;
        private val isCustomizeDrawerMode: LazyHolder;
        private val isCustomizeStandardMode: LazyHolder;
        private val isCustomizeDrawerModeDisable: LazyHolder;
        private val isCustomizeStandardModeDisable: LazyHolder;
        private val isCustomizeRecentTaskDisabled: LazyHolder;

        private val isOverlayDisabled: LazyValue;

        private val isLoadPositionItemsOnly: LazyHolder;
        private val disablePomAPP: LazyHolder;
        // 类别：默认新下载的应用图标是否添加到桌面
        private val isDefaultAddToWorkspace: LazyValue;

        private val isOnlyPlaceAPPInDrawer: LazyValue;

        private val isSimCardNormalization: LazyValue;
        // 类别：语音助手在 OTA 场景下是否启用
        private val isSpecialOtaAiAssistantEnabled: LazyValue;
        private val isCmccCustom: LazyValue;
        private val isDefaultCNVersion: LazyValue
        private val isPickleDomesticVersion: LazyValue;
        private val isPaiLayoutDisabled: LazyValue;
        private val shortcutHiddenPackages: LazyValue;
        private val isRLMDevice: LazyValue;
        private val disableIntelligentSearch: LazyValue;
        private val isCTLayout: LazyValue;
        private val isDefaultSimpleMode: LazyHolder;
        private val isBigSimpleModeSupport: LazyValue;
        private val isDisableUnlockAnim: LazyValue;
        private val isLayoutMyOplusInFolder: LazyValue;
        private val isLiveWallpaperEntryDisabled: LazyValue;
        //类别：app rank应用排名
        private val isAppRankDisabled: LazyValue;

        private val isQuickSpeedEnabled: LazyValue;
        //类别：是否支持预热打开拍照功能
        private val isCameraPreopencloseEnabled: LazyValue;
        //类别：是否处理icon高斯模糊
        private val isIconBlurDisabled: LazyValue;
        private val isEglContextEnabled: LazyValue;
        //类别：是否支持切换动画等级
        private val isCAnimationLevelEnabled: LazyValue;
        private val isModerateSpeed: LazyValue;

        private val disableRemoveWidgets: LazyValue;
        private val disableRemoveCard: LazyValue;

        private val removeCard: LazyValue;
        private val isCompanyWebCustomizeVersion: LazyValue;
        private val isDefaultNavVirtualKey: LazyValue;
        private val isLowGaussianBlur: LazyValue;
        private val isBrowserWidgetBuriedPoint: LazyValue;
        private val isCardDisabled: LazyValue;
        private val isDisableFillEmptySpaceOnFirstScreenTail: LazyValue;
        private val isSeedlingCardDisabled: LazyValue;
        private val isSeedlingContainerCardDisabled: LazyValue;
        private val isFeatureSupportEnduranceMode: LazyValue;
        private val isFeatureItemLocateDisable: LazyValue;
        private val isIconEditModeSupported: LazyValue;
        private val isFastClearForCamera: LazyValue;
        private val isNeedPreOpenCamera: LazyValue;
        private val isSupportCameraPreview: LazyValue;
        private val isAutoNameFolderDisabled: LazyValue;
        private val isPacMan: LazyValue;
        //类别：是否运行于折叠屏
        private val isFoldScreen: LazyValue;
        //类别：是否运行于翻盖屏
        private val isFlipDevice: LazyValue;
        private val isFakeImageUnlock: LazyValue;
        //类别：是否运行于平板
        private val isTablet: LazyValue;
        //类别：是否运行于wifi平板
        private val isTabletWifi: LazyValue;
        //类别：是否运行于通话平板
        private val isTabletCalling: LazyValue;
        //类别：获取默认布局文件路径
        private val defaultLayoutPath: LazyValue;
        private val isLightWeightOS: LazyValue;
        //类别：动画等级切换功能屏蔽开关
        private val isAnimationLevelDisable: LazyValue;
        //类别：动画等级切换功能,A等级switch转化为a+等级
        private val isAnimationLevelAAsAPlus: LazyValue;
        private val isBigFolderDisabled: LazyValue;
        //类别：是否禁止上推启动global search
        private val isNoPullUpGSearch: LazyValue;
        //类别：是否支持待插入卡片预览界面
        private val isSupportPendingCardPreview: LazyValue;
        private val isDisableOtaAddCards: LazyValue;
        private val isDisableBRKeepNewCards: LazyValue;
        private val isDisableOtaAddQuickFunctionCard: LazyValue;
        private val isDisableAddQuickFunctionWidget: LazyValue;
        private val isDisableWidgetBlurBackground: LazyValue;
        private val isDisableOtaAddBreenoUsCard: LazyValue;
        private val isDisableReplaceClockForBreeno: LazyValue;
        private val isDisableBRDynamicShortcuts: LazyValue;
        private val isDisableIconHoverAnim: LazyValue;
        private val isAutoAddSearch: LazyValue;
        private val isEnableShowKeyboardImmediate: LazyValue;
        private val isEnableMinFlingRatio: LazyValue;
        private val isTwoPanelSwitch: LazyValue;
        private val isSupportInLightWeightOS: LazyValue;
        private val isSurpportLayoutUpgrade: LazyValue;
        private val pullUpCseUrl: LazyValue;

        private val searchEntryType: LazyValue;
        private val productSeries: LazyValue;
        private val hiassistantEnable: LazyValue;
        private val disableHiAssistantPullDown: LazyValue;
        private val otherPictorialName: LazyValue;
        private val isGcWhenUserPresent: LazyValue;

        private val isDisableLayoutAutoFill: LazyValue;
        private val isDisableShortCutContainer: LazyValue;
        private val isBottomSearchBoxOTAActivity: LazyValue;
        private val isBottomSearchBoxEnable: LazyValue;
        private val isBottomSearchBoxOff: LazyValue;
        /**
         * The export bottom search box switches are LazyHolder, while the other bottom search box
         * flags above are LazyValue.
         */
        private val isExportBottomSearchBoxDisable: LazyHolder;
        private val isExportBottomSearchBoxOff: LazyHolder;

        private val isResizeWidgetDisable: LazyValue;
        private val isResizeCardDisable: LazyValue;
        private val isResizeBubbleTextViewDisable: LazyValue;
        private val isSupportGlobalSearchSuggestedApps: LazyValue;

        /**
         * isResetByOobe and the SIM-related entries that follow are all LazyHolder.
         */
        private val isResetByOobe: LazyHolder;

        private val simCarrierName: LazyHolder;
        private val extraWorkspacePathFromFeature: LazyHolder;
        private val defaultWorkspaceBySim: LazyHolder;
        /**
         * This is the LazyHolder form of a COTA non-reboot flag. The related COTA entries further
         * down are LazyValue.
         */
        private val isDefaultAddToWorkspaceOffCotaNonReboot: LazyHolder;

        // 类别：是否支持dock栏bg
        private val supportDockerBg: LazyValue;
        private val isLowMemGlassOn: LazyValue;
        // 类别：是否支持Google Overlay
        private val isSupportGoogleOverlay: LazyHolder;

        private val specificIconList: LazyValue;
        private val filterPackagesForExtraList: LazyHolder;

        private val isDockerExpandDisabled: LazyValue;

        /**
         * gridLayoutXY is held as a LazyHolder, unlike the other layout flags in this object.
         */
        private val gridLayoutXY: LazyHolder;

        // 类别：搜索框一体化开关
        private val isSupportSearchBoxIntegration: LazyValue;

        private val isSupportDynamicDeepShortcut: LazyValue;

        /**
         * The package placement and filtering lists in this group are LazyHolder, except
         * packgesToHide, which is a LazyValue.
         */
        private val placePackagesInEmptyGrid: LazyHolder;
        private val placePackagesInExistingFolder: LazyHolder;
        private val skipDialogAddShortcutWhiteList: LazyHolder;
        private val packgesToHide: LazyValue;
        private val packagesToHideBeforeSuw: LazyHolder;
        private val carrierCategoryFolderAttr: LazyHolder;
        private val carrierCategoryFolderApps: LazyHolder;
        private val hasCarrierCategoryFolder: LazyHolder;

        // 类别： 两行文字模式
        private val twoLinesAllShowTextHeightDp: LazyValue;

        private val packagesNoAppMonoIcon: LazyValue;

        private val isDisableFolderFooterAd: LazyValue;

        private val cotaAppAddToWorkspaceVersion: LazyValue;
        private val cotaAppAddToWorkspaceBlacklist: LazyValue;
        private val isExtraWorkspaceloadForCotaNotReboot: LazyValue;
        private val isDisablePaiPlaceholderWorkMode: LazyValue;

        // 类别：Taskbar 功能
        private val isTaskbarSupport: LazyValue;
        // 管家入口
        private val isPhoneManagerEntranceSupport: LazyValue
        private val isTabletAdaptiveEnable: LazyValue;
        // 类别：Taskbar 是否支持默认常驻
        private val isTaskbarDefaultEnable: LazyValue;
        private val isTaskbarSubscribeDisable: LazyValue;
        private val isTaskbarCombineIconDisable: LazyValue;

        // 类别：是否支持底部进入全局搜索
        private val supportBottomSearch: LazyValue;
        private val isSupportSimpleModeSpeedDialWidget: LazyValue;
        private val isNotifyDisplayGestureToHome: LazyValue;

        private val isBracketSpaceDefaultEnable: LazyValue;
        private val isDisableUseNewLayout: LazyValue;
        private val isDisableUseTabletNewLayout: LazyValue;
        private val isUpgradeMaterialBlur: LazyValue;
        private val isSupportDynamicBlur: LazyValue;
        private val isSupportRecentOptimization: LazyValue;
        private val enableAddShortcutByGameCenter: LazyValue;
        private val isDisableNewWallpaperAnimation: LazyValue;
        private val disableFolderAllSuggest: LazyValue;

        private val isRecentsSwipeUpWindowSpringDisable: LazyValue;
        private val isSwipeUpOverlayEnable: LazyValue;
        private val isSwipeUpOverlayForceEnable: LazyValue;
        private val isSwipeUpOverlayForceDisable: LazyValue;
        private val isSwipeUpOverlayLightForceDisable: LazyValue;
        private val isSwipeUpOverlayLightForceEnable: LazyValue;
        private val isNotSupportBackuprestorePeriodDisableApps: LazyValue;
        private val isSupportFlexibleFloatingWindow: LazyValue;
        private val isSupportKillProgramWave: LazyValue;
        private val isSupportPocketStudio: LazyValue;
        private val isSupportPinCapsule: LazyValue;
        private val forbidInjectEventInGameMode: LazyValue;
        private val hasMultiTapMenuAppFeature:LazyValue;
        //是否支持桌面丝滑动画
        private val isAdaptiveSmoothAnim:LazyValue;
        private val isSupportPreStart2:LazyValue;

        private val isForceWidgetOptimize: LazyValue
        /**
         * This is a plain ContentObserver, not a lazy wrapper, so it exists as soon as the
         * companion object does.
         */
        private val contentObserver:ContentObserver

        private val isDefaultBySimForceReload: LazyValue;
        /**
         * isDefaultBySimBefore is a LazyHolder, while the force reload flag before it is a
         * LazyValue.
         */
        private val isDefaultBySimBefore: LazyHolder;

        private val isStackDisable: LazyValue

        private val isStackCardDisable: LazyValue

        private val isMixColorsDisable: LazyValue

        private val isStackWidgetDisable: LazyValue

        /**
         * swapAppPosition is a LazyHolder in a run of LazyValue stack and colour flags.
         */
        private val swapAppPosition: LazyHolder
        private val disableDrawerColorFilter: LazyValue;

        /**
         * Like contentObserver, the three observers from here on are held directly rather than
         * through LazyValue or LazyHolder.
         */
        private val blockAnimObserver: BlockAnimObserver

        private val recentsViewSpringRectAnimObserver: RecentsViewSpringRectAnimObserver

        private val realSimulateUpSupportedObserver: RealSimulateUpSupportedObserver

    }
}
