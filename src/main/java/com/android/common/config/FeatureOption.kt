/*
 * Collects device, build and installed-app capabilities into one process-wide object that the
 * launcher reads as flags and getters. Values come in three kinds: compile-time constants, lazy
 * properties that ask PackageManager.hasSystemFeature once on first read through the shared
 * packageManager, and mutable flags that keep their defaults until initFeature or a named init or
 * update method assigns them. initFeature runs once per process, guarded by sIsInited. It first
 * derives brand and region flags such as isExp and isRLMDevice, then calls the per-feature init
 * and update methods, many of which read those flags or each other's results, so their order
 * matters. Most per-feature methods read manifest meta-data of other installed apps through
 * ApplicationInfo and usually fall back to false when the package or key is missing. A few update
 * methods can be re-run later, and some work is handed to Executors.THREAD_POOL_EXECUTOR and
 * finishes after the caller returns.
 */
package com.android.common.config

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.pm.PackageManager.ApplicationInfoFlags
import android.content.pm.PackageManager.NameNotFoundException
import android.os.Process
import android.os.SystemProperties
import android.text.TextUtils

import com.android.common.LauncherApplication
import com.android.common.util.AppFeatureUtils
import com.android.common.util.BrandComponentUtils
import com.android.common.util.DisableRemoveCard
import com.android.common.util.ForbidInjectEventInGameMode
import com.android.common.util.ForbidRemovalIcon
import com.android.common.util.IsAdaptiveLowDisableIconAnim
import com.android.common.util.IsAdaptiveSmoothAnim
import com.android.common.util.IsAllAppsDisableBlur
import com.android.common.util.IsAppLaunchSAnimation
import com.android.common.util.LightItemsRipplingInitializer
import com.android.common.util.NeedToastAppInitializer
import com.android.common.util.PackagesNoAppMonoIconExceptionInitializer
import com.android.common.util.PackagesNoAppMonoIconInitializer
import com.android.common.util.PackagesToHideExceptionInitializer
import com.android.common.util.PackgesToHideInitializer
import com.android.common.util.RemoveCardInitializer
import com.android.common.util.ShortcutHiddenPackagesExceptionInitializer
import com.android.common.util.ShortcutHiddenPackagesInitializer
import com.android.common.util.SupportBottomSearchInitializer
import com.android.common.util.SupportDockerBgInitializer
import com.android.common.util.LauncherAnimConfig
import com.android.common.util.LauncherUtil
import com.android.common.util.LightOsCardFeatureUtil
import com.android.common.util.OplusLauncherDbUtils
import com.android.common.util.PackageCompatUtils
import com.android.common.util.PackageUtils
import com.android.common.util.ScreenUtils
import com.android.common.util.ThemeUtils
import com.android.launcher.bottomsearch.BottomSearchDecoupleFeature
import com.android.launcher.bottomsearch.BottomSearchManager
import com.android.launcher.breeno.DynamicBreenoSupportManager
import com.android.launcher.guide.layoutupgrade.LayoutUpgradeSwitchManager
import com.android.launcher.mode.LauncherMode
import com.android.launcher.mode.LauncherModeManager
import com.android.launcher.theme.LauncherIconConfig
import com.android.launcher.theme.OplusUIEngine
import com.android.launcher3.R
import com.android.launcher3.Utilities
import com.android.launcher3.aer.OplusSharedPreferenceHelper
import com.android.launcher3.aer.ProvisionManager
import com.android.launcher3.allapps.branch.BranchManagerInjector
import com.android.launcher3.allapps.branch.BranchSearchHelper
import com.android.launcher3.card.CardPermissionManager
import com.android.launcher3.config.FeatureFlags
import com.android.launcher3.logging.FileLog
import com.android.launcher3.search.IndicatorEntry
import com.android.launcher3.stack.utils.StackUtils
import com.android.overlay.OverlayProxy
import com.android.overlay.ShelfService
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.android.common.util.UserUtils
import com.oplus.content.OplusFeatureConfigManager
import com.oplus.multiapp.OplusMultiAppManager
import com.oplus.os.OplusBuild

import java.util.Locale

object FeatureOption {
    /**
     * A const val is inlined into every caller at compile time, so a change here only takes effect
     * once callers are recompiled, and branches guarded by it are fixed at build time.
     */
    const val FEATURE_R_BRING_UP_TEMP = true
    /** The maker framework's feature entries and versions. */
    val OPLUS_QUICKSTEP = com.oplus.os.OplusFeature("oplus_quickstep")
    val OPLUS_OSPACE = com.oplus.os.OplusFeature("oplus_ospace")
    val OPLUS_FEATURE_GOOGLE_KIDS = com.oplus.os.OplusFeature("oplus_feature_google_kids")
    val OPLUS_THEME_JANUS_VERSION = com.oplus.os.OplusVersion(0, null)
    /**
     * Evaluated once, on first read, under Kotlin's default synchronized lazy mode; a later change
     * in the feature's state is not seen by this process.
     */
    val PROP_CARRIER_PCCW_ENABLED: Boolean by lazy { com.oplus.os.OplusFeature("prop_carrier_pccw_enabled").isSupport() }
    /**
     * Names passed to PackageManager.hasSystemFeature, OplusFeatureConfigManager.hasFeature,
     * SystemProperties or Bundle meta-data lookups further down; a mistyped name never throws, the
     * lookup simply reports the feature as absent or false.
     */
    private const val LAUNCHER_SPECIAL_EFFECT_STRING = "oplus.launcher.specialeffect"
    private const val PERFECT_VERSION_STRING = "oplus.customize.function.perfect"
    private const val IS_PERSIST_VERSION_STRING = "persist.version.confidential"
    private const val LAYOUT4x4_FEATURE = "oplus.launcher.layout4x4"
    private const val LAYOUT5x4_FEATURE = "oplus.launcher.layout5x4"
    private const val LAYOUT6x5_FEATURE = "oplus.launcher.layout6x5"
    private const val APP2SD_DISABLED_STRING = "oplus.app2sd.disabled"
    private const val SELL_MODE_FEATURE_NAME = "oplus.software.pms_sellmode"
    private const val IS_ADD_PROTECT_APP_FEATURE_STRING = "oplus.customize.function.addprotectapp"
    private const val IS_ICON_FALLEN_DISABLED_STRING = "oplus.launcher.icon_fallen.disable"
    private const val WALLPAPER_ANIMATION_SIGN = "persist.sys.wallpaperanimation.enable"
    private const val PROP_SENSOR_TPYE = "persist.vendor.fingerprint.sensor_type"
    private const val SENSOR_TYPE_OPTICAL = "optical"
    private const val SENSOR_TYPE_ULTRASONIC = "ultrasonic"
    private const val SENSOR_TYPE_UNKNOW = "unknow"
    private const val DISABLE_DOWNLOAD_PROGRESS_ICON = "oplus.launcher.disable_download_progress"
    private const val OPLUS_RESOLUTION_SWITCH = "oplus.software.display.resolution_switch_support"
    private const val ALLOW_SHORTCUT = "oplus.launcher.allow.shortcut"
    private const val EXP_REGION_APP_FLAG_FEATURE = "oplus.application.flaginstall"
    private const val SUPPORT_CHANGE_STKLABLE_NEW = "com.android.stk.change_stklable"
    private const val SUPPORT_FREEZE_APP = "oplus.software.pms_app_frozen"
    private const val DRAWER_MODE_DISABLE = "oplus.launcher.drawer_mode.disable"
    private const val SIMPLE_MODE_DISABLE = "oplus.launcher.simple_mode.disable"
    private const val OPLUS_ANIMATION_ROUND_SUPPORT = "oplus.animation.round.support"
    private const val HARDWARE_LINEMOTOR_SUPPORT = "oplus.hardware.linermotor.support"
    private const val SUPPORT_TELSTRA_PAI_APPS_INTO_FOLDER = "oplus.launcher.telstra_pai_apps_into_folder"
    private const val MOVISTAR_LITE_CUSTOM = "oplus.launcher.layout.movistar_lite_custom"
    private const val AU_TELSTRA_POSTPAID_CUSTOM = "oplus.launcher.layout.au_telstra_postpaid_custom"
    private const val ICON_STYLE_DISABLE = "oplus.uxicons.disable.uxicons"
    private const val FEATURE_LAYOUT_LOW_MACHINE = "oplus.launcher.layout.china.low"
    private const val FEATURE_LAYOUT_MIDDLE_MACHINE = "oplus.launcher.layout.china.middle"
    private const val FEATURE_LAYOUT_HIGH_MACHINE = "oplus.launcher.layout.china.high"
    /**
     * isOperatorUsePubLayout appends the lowercased operator name to this prefix, so each operator
     * is checked under its own feature name.
     */
    private const val OPERATOR_USE_PUB_LAYOUT_PREFIX = "oplus.launcher.operator_use_pub_layout."
    private const val BUSINESS_CUSTOM = "oplus.business.custom"
    private const val CUSTOMIZE_WALLPAPER_EXCLUDE_PRODUCT = "com.oplus.wallpaper.customize.disable_product"
    private const val COMMON_COTA = "oplus.common.cota"
    private const val ONLY_SHOW_FIND_LIVE_WALLPAPER = "oplus.launcher.show.find.live_wallpaper"
    private const val OPLUS_VERSION_CUSTOMIZED = "oplus.business.custom"
    private const val FEATURE_LAUNCHER_APP_GUIDE_DISABLED = "oplus.launcher.app.guide.disabled"
    private const val FEATURE_IS_SUPPORT_AOD = "oplus.software.display.aod_support"
    private const val FEATURE_IS_SUPPORT_LUXUN_VIBRATOR = "oplus.software.vibrator_luxunvibrator"
    private const val FEATURE_IS_SUPPORT_TT_SATELLITE = "oplus.software.radio.tt_satellite_support"
    private const val FEATURE_IS_SOFTWARE_CONFIDENTIAL = "ro.version.softwareconfidential"
    private const val SHARE_APK_DISABLE = "oplus.launcher.share_apk.disable"
    private const val FEATURE_DISBAND_FOLDER_DISABLE = "oplus.launcher.folder.disband.disable"
    private const val FEATURE_PENDING_CARD_DISABLED = "oplus.launcher.pending_card_preview.disabled"
    private const val FEATURE_ADD_CARD_IN_STACK = "com.coloros.assistantscreen.support.add_card_in_stack"
    private const val FEATURE_IS_UNSUPPORT_LIVE_WALLPAPER = "oplus.live.wallpaper.unsupport"
    private const val FEATURE_IS_WALLPAPER_CREATE_DISABLE = "oplus.wallpapers.wallpaper_create.disable"
    private const val FEATURE_APPWIDGET_CARD_INTEGRATION = "com.coloros.assistantscreen.support_appwidget_card_integration"
    private const val SUPPORT_APPWIDGET_CARD_INTEGRATION = "com.coloros.assistantscreen.support_appwidget_card_integration"
    private const val SUPPORT_WCG_DISPLAY = "oplus.software.display.wcg_2.0_support"
    /**
     * Meta-data keys: the first two are read from the assistant-screen package by
     * initAssistantFeatures, the shelf key from the same package by updateSupportShelfAssistant,
     * and the drag-sync key from each listed card package by updateSupportCardSettingDragSync.
     */
    private const val ASSISTANT_ALPHA_ANIMATION_VERSION = "assistantAnimationVersion"
    private const val SUPPORT_ANIMATION_RATING = "supportAnimationRating"
    private const val SUPPORT_SHELF_ASSISTANT_SCREEN = "support_shelf_assistant_screen"
    private const val SUPPORT_CARD_SETTING_DRAG_SYNC = "support_card_settings_drag_sync"
    private const val TAG = "FeatureOption"

    /**
     * System property read on each call by isFindDevice and inside
     * initSupportFolderContentRecommendFeature; when unset it reads as the empty default and
     * cannot match FIND_SERIES.
     */
    private const val RO_OPLUS_PRODUCT_SERIES = "ro.oplus.product.series"
    private const val FIND_SERIES = "Find_series"
    /**
     * Compared with AppFeatureUtils.productSeries, not with the ro.oplus.product.series property,
     * when initFeature sets isGProductSeries.
     */
    private const val RM_DEVICE_G_PRODUCT_SERIES = "G"

    private const val FEATURE_QSB_AT_BOTTOM = "com.google.android.feature.qsb_at_bottom"

    /**
     * Meta-data key read from the launcher's own package, not another app, by
     * initGroupCardFeature.
     */
    private const val SUPPORT_GROUP_CARD_SCENE_ABILITY = "com.android.launcher.support.isSupportGroupCardSceneAbility"

    // The checks behind AppFeatureUtils' SystemPropertyFeature and carrier list delegates.
    @JvmField
    val FT_APP_LAUNCH_S_ANIMATION: () -> Boolean = IsAppLaunchSAnimation
    @JvmField
    val FT_LIGHT_ITEMS_RIPPLING: () -> Boolean = LightItemsRipplingInitializer
    @JvmField
    val FT_ADAPTIVE_LOW_DISABLE_ICON_ANIM: () -> Boolean = IsAdaptiveLowDisableIconAnim
    @JvmField
    val ALL_APPS_DISABLE_BLUR: () -> Boolean = IsAllAppsDisableBlur
    /**
     * Each FT_ field holds a function object rather than a value, so callers invoke it, for
     * example FT_APPS_HIDDEN(), and receive whatever its initializer returns at that call; several
     * list-valued entries have an FT_EXCEPTION_ counterpart.
     */
    @JvmField
    val FT_NEED_TOAST_FOR_RECENTS: () -> List<String> = NeedToastAppInitializer
    @JvmField
    val FT_FORBIDDEN_APPS_REMOVED_ICON: () -> List<String> = ForbidRemovalIcon
    @JvmField
    val FT_SHORTCUT_HIDDEN_PACKAGES: () -> List<String> = ShortcutHiddenPackagesInitializer
    @JvmField
    val FT_EXCEPTION_SHORTCUT_HIDDEN_PACKAGES: () -> List<String> = ShortcutHiddenPackagesExceptionInitializer
    @JvmField
    val FT_REMOVE_CARD: () -> List<String> = RemoveCardInitializer
    @JvmField
    val FT_EXCEPTION_REMOVE_CARD: () -> List<String> = DisableRemoveCard
    @JvmField
    val FT_SUPPORT_DOCKER_BG: () -> Boolean = SupportDockerBgInitializer
    @JvmField
    val FT_APPS_HIDDEN: () -> List<String> = PackgesToHideInitializer
    @JvmField
    val FT_EXCEPTION_APPS_HIDDEN: () -> List<String> = PackagesToHideExceptionInitializer
    @JvmField
    val FT_APPS_NO_APPMONOICON: () -> List<String> = PackagesNoAppMonoIconInitializer
    @JvmField
    val FT_EXCEPTION_APPS_NO_APPMONOICON: () -> List<String> = PackagesNoAppMonoIconExceptionInitializer
    @JvmField
    val OPLUS_BOTTOM_SEARCHBOX_ENABLED: () -> Boolean = SupportBottomSearchInitializer
    /**
     * Invokes the function field on every call instead of storing a result, so any caching is up
     * to SupportBottomSearchInitializer.
     */
    @JvmStatic
    fun isSupportBottomSearchBox(): Boolean = OPLUS_BOTTOM_SEARCHBOX_ENABLED()
    @JvmField
    val FOBIDDEN_INJECT_EVENT_GAME_MODE: () -> Boolean = ForbidInjectEventInGameMode
    @JvmField
    val FT_ADAPTIVE_SMOOTH_ANIM: () -> Boolean = IsAdaptiveSmoothAnim

    /**
     * Read from the system UI package by initSystemUiClearGestureAreaFeature and from the
     * bracket-space package by initTaskViewRemoteAnimationFeature; each method falls back to false
     * when the package, Bundle or key is missing.
     */
    private const val SUPPORT_CLEAR_BOTTOM_GESTURE_AREA = "com.android.systemui.support.clear_bottom_gesture_area"
    private const val SUPPORT_TASKVIEW_REMOTE_ANIMATION = "com.oplus.bracketspace.support.taskview_remote_animation"

    /**
     * Looked up in the assistant-screen package by initSwipeToAssistantOptimizeFeature, which
     * skips the lookup entirely when isSupportGoogleAssistant() is true.
     */
    private const val SUPPORT_SWIPE_TO_ASSISTANT_OPTIMIZE = "remote_animation_up_slide_optimize"

    /**
     * Looked up in the ASSIST_PACKAGE meta-data by initSupportInterceptSwipeUpGesture.
     */
    private const val SUPPORT_INTERCEPT_SWIPE_UP_GESTURE = "com.coloros.assistantscreen.support.intercept_swipe_up_gesture"

    /**
     * System feature names behind isSupportCircleToSearch, isSupportGemini, isRsa3PremierTier and
     * isSupportCircleToSearchNavbarHidden; each is queried once, on first read of its lazy
     * property.
     */
    private const val FEATURE_CIRCLE_TO_SEARCH = "com.google.android.feature.CONTEXTUAL_SEARCH"

    private const val FEATURE_GEMINI = "com.google.android.feature.GEMINI_EXPERIENCE"

    private const val FEATURE_RSA3_PREMIER_TIER = "com.google.android.feature.PREMIER_TIER"

    private const val FEATURE_CIRCLE_TO_SEARCH_NAVBAR_HIDDEN = "oplus.software.navbar_hidden_contextual_search"

    /**
     * Compile-time constants like FEATURE_R_BRING_UP_TEMP: callers get the literal inlined, so
     * code guarded by them cannot change at run time.
     */
    const val isSupport2DegreesPai = false
    const val isSupportCircularQsb = true
    /** The launcher has the app update dot switch (AppUpdateDotManager). */
    const val isSupportAppUpdateDotSwitch = true

    /**
     * The mutable flags below hold these declared defaults until initFeature or their own init or
     * update method assigns them, so a read before initialization returns false, except -1 for
     * sAssistantAlphaAnimationVersion and true for isSupportIconFallen.
     */
    @JvmField
    var isAutonameFolderDisabled: Boolean = false
    /**
     * initFeature sets this as the negation of AppFeatureUtils.isDefaultCNVersion() before
     * anything else, because most later init steps and several getters branch on it.
     */
    @JvmField
    var isExp: Boolean = false
    /**
     * Assigned in initFeature after initSupportPullUpFeature and before
     * initSupportFolderContentRecommendFeature, the method here that reads it.
     */
    @JvmField
    var isGProductSeries: Boolean = false
    /**
     * The brand flags come from a case-insensitive match on the ro.oplus.image.system_ext.brand
     * property; isRLMDevice can also become true through AppFeatureUtils.isRLMDevice() even when
     * the property does not match.
     */
    @JvmField
    var isOPDevice: Boolean = false
    @JvmField
    var isOPExpDevice: Boolean = false
    @JvmField
    var isOPPODevice: Boolean = false
    /**
     * Set in initFeature to isRLMDevice && isExp, so it is true only on export RLM builds.
     */
    @JvmField
    var isOplusExpLockPkgSupport: Boolean = false
    @JvmField
    var isRLMDevice: Boolean = false
    @JvmField
    var isRLMExpDevice: Boolean = false
    /**
     * initSupportFolderContentRecommendFeature checks this first and turns the recommendation off
     * when it is set; initFeature assigns it well before that call.
     */
    @JvmField
    var isSellMode: Boolean = false
    @JvmField
    var isSupporNewWallpaperAnimation: Boolean = false
    @JvmField
    var isSupportAnimSpeedQuickDefault: Boolean = false
    /** The drawer offers the switch that shows the input method on opening (RLM devices). */
    @JvmField
    var isSupportShowInputInDrawer: Boolean = false
    /**
     * Java-facing accessor. The property's getter is renamed isSupportAodProp because its default
     * JVM name would be isSupportAod, clashing with this function's signature; the same pairing
     * repeats for the other is...Prop properties.
     */
    @JvmStatic
    fun isSupportAod(): Boolean = isSupportAod

    @JvmStatic
    @get:JvmName("isSupportAodProp")
    var isSupportAod: Boolean = false
    @JvmField
    var isSupportCardAndWidgetCombine = false
    @JvmField
    var isSupportChangeStklableNew: Boolean = false
    @JvmField
    var isSupportFreezeApp: Boolean = false
    @JvmField
    var isSupportIconShimmer: Boolean = false
    @JvmField
    var isSupportMultiApp: Boolean = false
    /**
     * Computed by initSupportPullUpFeature; it starts from RLM, non-tablet conditions and is then
     * narrowed by the browser checks.
     */
    @JvmField
    var isSupportRmPullUp: Boolean = false
    @JvmField
    var isSupportWorkProfile: Boolean = false
    @JvmField
    var sExportGlobalSearchMateData: Boolean = false
    @JvmField
    var sFilemanagerMateData: Boolean = false
    @JvmField
    var sGlobalSearchMateData: Boolean = false
    /**
     * Refreshed by updateAssistScreenInstall, which initFeature calls once; it tracks whether the
     * overlay package named by OverlayProxy is installed.
     */
    @JvmStatic
    var sIsAssistantScreenPackageInstalled: Boolean = false
    @JvmField
    var sIsAssistantSupportAddCardInStack: Boolean = false
    @JvmField
    var sIsConfidentialVersion: Boolean = false
    /**
     * Written from a THREAD_POOL_EXECUTOR task in updateDomesticMarketSupportRecommendOnTablet, so
     * it can still hold its previous value right after initFeature returns.
     */
    @JvmStatic
    var sIsDomesticMarketSupportRecommendOnTablet = false
    var sIsGlobalSearchPackageInstalled: Boolean = false
    @JvmField
    var sIsGlobalSearchSupportSinkMode: Boolean = false
    /**
     * The explicit getter takes the Java name getSIsHiAssistantPullDownSupport, so the property's
     * own getter is renamed with a Value suffix to avoid a duplicate JVM signature; the same
     * get...Value pattern repeats for the other properties below.
     */
    @JvmStatic
    fun getSIsHiAssistantPullDownSupport(): Boolean = sIsHiAssistantPullDownSupport

    @JvmStatic
    @get:JvmName("getSIsHiAssistantPullDownSupportValue")
    var sIsHiAssistantPullDownSupport: Boolean = false
    /**
     * Set in initFeature after the brand and region flags but before the remaining init calls, so
     * a second initFeature call returns early even if a later step of the first call threw.
     */
    private var sIsInited = false
    @JvmField
    var sIsLauncherSupportAddWidgetInStack = false
    @JvmField
    var sIsLinearVibratorSupport = false
    /**
     * Copied from AppFeatureUtils.isLightWeightOS() in initFeature; isLiveWallpaperDisabled ORs it
     * with the live-wallpaper entry flag on every call.
     */
    private var sIsLiveWallpaperDisabled: Boolean = false
    @JvmField
    var sIsOnScreenFingerPrintSupport: Boolean = false
    /**
     * Assigned inside a background task started by updateSearchRepeatStartSupport, so it may still
     * be false for a short time after initFeature returns.
     */
    @JvmStatic
    var sIsSearchRepeatStartSupport: Boolean = false
    @JvmStatic
    fun getSIsShelfSupport() = sIsShelfSupport

    /**
     * Assigned by updateShelfSupport; isSlideStatusBarAsDefault reads it, so that getter can
     * answer differently before and after the update runs.
     */
    @JvmStatic
    @get:JvmName("getSIsShelfSupportValue")
    var sIsShelfSupport = false
    @JvmStatic
    var sIsSoftwareConfidential: Boolean = false
    @JvmField
    var sIsSupportAppwidgetCardIntegration: Boolean = false
    @JvmStatic
    var sIsSupportAssistantSwipeUp: Boolean = false
    @JvmStatic
    fun getSIsSupportBranchSearch(): Boolean = sIsSupportBranchSearch

    @JvmStatic
    @get:JvmName("getSIsSupportBranchSearchValue")
    var sIsSupportBranchSearch: Boolean = false
    @JvmStatic
    fun getSIsSupportBreenoEntry(): Boolean = sIsSupportBreenoEntry

    @JvmStatic
    @get:JvmName("getSIsSupportBreenoEntryValue")
    var sIsSupportBreenoEntry: Boolean = false
    @JvmStatic
    fun getSIsSupportCard(): Boolean = sIsSupportCard

    @JvmStatic
    @get:JvmName("getSIsSupportCardValue")
    var sIsSupportCard: Boolean = false
    @JvmStatic
    fun getSIsSupportCardGlobalDrag(): Boolean = sIsSupportCardGlobalDrag

    @JvmStatic
    @get:JvmName("getSIsSupportCardGlobalDragValue")
    var sIsSupportCardGlobalDrag: Boolean = false
    @JvmField
    var sIsSupportChangeStklableNew: Boolean = false
    @JvmStatic
    fun getSIsSupportDockerExpandDevice(): Boolean = sIsSupportDockerExpandDevice

    @JvmStatic
    @get:JvmName("getSIsSupportDockerExpandDeviceValue")
    var sIsSupportDockerExpandDevice: Boolean = false
    @JvmStatic
    fun getSIsSupportDockerExpandShowAppConnect(): Boolean = sIsSupportDockerExpandShowAppConnect

    @JvmStatic
    @get:JvmName("getSIsSupportDockerExpandShowAppConnectValue")
    var sIsSupportDockerExpandShowAppConnect: Boolean = false
    @JvmStatic
    fun getSIsSupportDockerExpandShowMultiRecommendApp(): Boolean = sIsSupportDockerExpandShowMultiRecommendApp

    @JvmStatic
    @get:JvmName("getSIsSupportDockerExpandShowMultiRecommendAppValue")
    var sIsSupportDockerExpandShowMultiRecommendApp: Boolean = false
    @JvmField
    var sIsSupportDynamicDeepShortcut: Boolean = false
    /**
     * Explicit Java setter and getter; the property's own getter and setter are renamed with a
     * Value suffix so the four JVM methods do not collide. A value written here is overwritten
     * whenever initSupportFolderContentRecommendFeature runs again and reaches one of its
     * assignments.
     */
    @JvmStatic
    fun setSIsSupportFolderContentRecommend(value: Boolean) {
        sIsSupportFolderContentRecommend = value
    }

    @JvmStatic
    fun getSIsSupportFolderContentRecommend(): Boolean = sIsSupportFolderContentRecommend

    @set:JvmName("setSIsSupportFolderContentRecommendValue")
    @JvmStatic
    @get:JvmName("getSIsSupportFolderContentRecommendValue")
    var sIsSupportFolderContentRecommend: Boolean = false
    /**
     * Assigned by initGroupCardFeature and read through isSupportGroupCardSceneAbility().
     */
    @JvmStatic
    var sIsSupportGroupCardSceneAbility: Boolean = false
    @JvmStatic
    fun getSIsSupportInterceptSwipeUpGesture(): Boolean = sIsSupportInterceptSwipeUpGesture

    @JvmStatic
    @get:JvmName("sIsSupportInterceptSwipeUpGestureProp")
    var sIsSupportInterceptSwipeUpGesture: Boolean = false
    @JvmStatic
    fun getSIsSupportLuxunVirbrator(): Boolean = sIsSupportLuxunVirbrator

    @JvmStatic
    @get:JvmName("getSIsSupportLuxunVirbratorValue")
    var sIsSupportLuxunVirbrator: Boolean = false
    @JvmStatic
    var sIsSupportOnePutt: Boolean = false
    @JvmStatic
    var sIsSupportOplusAssistantKeepAlive: Boolean = false
    /**
     * Only initGoogleOverlayFeature assigns it, and only ever to true; isSupportGoogleAssistant
     * combines it with AppFeatureUtils.isSupportGoogleOverlay().
     */
    private var sIsSupportOverlayGoogleAssistant: Boolean = false
    @JvmStatic
    var sIsSupportPocketStudio: Boolean = false
    @JvmStatic
    fun getSIsSupportRecentExpendDevice(): Boolean = sIsSupportRecentExpendDevice

    @JvmStatic
    @get:JvmName("getSIsSupportRecentExpendDeviceValue")
    var sIsSupportRecentExpendDevice: Boolean = false
    @JvmStatic
    fun getSIsSupportSearchEntry(): Boolean = sIsSupportSearchEntry

    @JvmStatic
    @get:JvmName("getSIsSupportSearchEntryValue")
    var sIsSupportSearchEntry: Boolean = false
    @JvmStatic
    fun getSIsSupportSwipeUpToAssistantAnimationOptimize(): Boolean = sIsSupportSwipeUpToAssistantAnimationOptimize

    @JvmStatic
    @get:JvmName("getSIsSupportSwipeUpToAssistantAnimationOptimizeValue")
    var sIsSupportSwipeUpToAssistantAnimationOptimize: Boolean = false
    @JvmStatic
    fun getSIsSupportTaskBar(): Boolean = sIsSupportTaskBar

    @JvmStatic
    @get:JvmName("sIsSupportTaskBarProp")
    var sIsSupportTaskBar: Boolean = false
    @JvmStatic
    fun getSIsSupportTaskViewRemoteAnimation(): Boolean = sIsSupportTaskViewRemoteAnimation

    @JvmStatic
    @get:JvmName("getSIsSupportTaskViewRemoteAnimationValue")
    var sIsSupportTaskViewRemoteAnimation: Boolean = false
    @JvmStatic
    var sIsSupportUserDefinedFolderContentRecommend: Boolean = false
    @JvmStatic
    var sIsSupportZoomOut: Boolean = false
    @JvmStatic
    var sIsSystemUiSupportClearBottomGestureArea: Boolean = false
    /**
     * Stores the flag only: sSupportAndEnableShelfAssistant is not recomputed until
     * updateSupportShelfAssistant runs again.
     */
    @JvmStatic
    fun setSShelfAssistantEnable(value: Boolean) {
        sShelfAssistantEnable = value
    }

    @JvmStatic
    fun getSShelfAssistantEnable() = sShelfAssistantEnable

    @set:JvmName("setSShelfAssistantEnableValue")
    @JvmStatic
    @get:JvmName("getSShelfAssistantEnableValue")
    var sShelfAssistantEnable = false
    /**
     * Derived in updateSupportShelfAssistant as isExp && sShelfAssistantEnable &&
     * sSupportShelfAssistant; never assign it directly or it drifts from its inputs.
     */
    @JvmStatic
    fun getSSupportAndEnableShelfAssistant() = sSupportAndEnableShelfAssistant

    @JvmStatic
    @get:JvmName("getSSupportAndEnableShelfAssistantValue")
    var sSupportAndEnableShelfAssistant = false
    @JvmStatic
    var sSupportNotUnbindAssistantKeepAliveService: Boolean = false
    @JvmStatic
    var sSupportShelfAssistant = false
    @JvmStatic
    fun getSTaskbarDefaultEnable(): Boolean = sTaskbarDefaultEnable

    /**
     * Never true unless sIsSupportTaskBar is true, since initTaskbarFeature computes both together
     * and ANDs this one with the taskbar flag.
     */
    @JvmStatic
    @get:JvmName("getSTaskbarDefaultEnableValue")
    var sTaskbarDefaultEnable: Boolean = false

    /**
     * Read once when the object is first initialized, not in initFeature; an unset property yields
     * SENSOR_TYPE_UNKNOW, which matches neither sensor type, leaving the feature-config check in
     * initFeature as the only way to report on-screen fingerprint support.
     */
    private val mSensorType: String = SystemProperties.get(PROP_SENSOR_TPYE, SENSOR_TYPE_UNKNOW)

    /**
     * True when either system feature exists; it repeats the literal names of
     * PERFECT_VERSION_STRING and IS_ADD_PROTECT_APP_FEATURE_STRING instead of using those
     * constants, so renaming a constant does not change this check.
     */
    @JvmStatic
    val sIsCustomizedVersion: Boolean by lazy {
        packageManager.hasSystemFeature("oplus.customize.function.perfect") || packageManager.hasSystemFeature("oplus.customize.function.addprotectapp")
    }

    /**
     * Cached on first read via lazyBooleanFeature; the same feature name is queried separately by
     * sIsCustomizedVersion.
     */
    val sIsAddProtectAppSupport: Boolean by lazyBooleanFeature(IS_ADD_PROTECT_APP_FEATURE_STRING)

    /**
     * Both names are resolved eagerly when the object initializes; a null or empty result makes
     * initGoogleOverlayFeature skip the matching hasSystemFeature call instead of querying an
     * empty name.
     */
    private val FEATURE_LIGHT_WEIGHT_OS: String? =
        BrandComponentUtils.getString(BrandComponentUtils.FEATUREOPTION_FEATURE_LIGHT_WEIGHT_OS)
    private val FEATURE_LAUNCHER_OVERLAY_GOOGLE_ASSISTANT: String? =
        BrandComponentUtils.getString(BrandComponentUtils.FEATUREOPTION_FEATURE_LAUNCHER_OVERLAY_GOOGLE_ASSISTANT)

    /**
     * Starts true and is replaced by updateSupportIconFallen, which initFeature calls; readers
     * before that see true.
     */
    @JvmField
    var isSupportIconFallen: Boolean = true

    @JvmStatic
    fun isSupportResolutionSwitch(): Boolean = isSupportResolutionSwitch

    /**
     * Evaluated once on first read through the shared packageManager, which is bound to
     * LauncherApplication's context, so the first read must come after that context exists.
     */
    @get:JvmStatic
    @get:JvmName("isSupportResolutionSwitchProp")
    val isSupportResolutionSwitch: Boolean by lazy {
        packageManager.hasSystemFeature(OPLUS_RESOLUTION_SWITCH)
    }
    @JvmStatic
    fun isSupportDrawerModeLauncher(): Boolean = isSupportDrawerModeLauncher

    /**
     * Negative check: true unless DRAWER_MODE_DISABLE is declared as a system feature.
     */
    @get:JvmName("isSupportDrawerModeLauncherProp")
    val isSupportDrawerModeLauncher: Boolean by lazyBooleanNegativeFeature(DRAWER_MODE_DISABLE)
    /**
     * Each delegate below asks hasSystemFeature for its name only on first read and keeps the
     * answer for the process; a lazyBooleanNegativeFeature delegate reports the inverse, so a
     * declared disable feature makes its property false.
     */
    val isApp2SdDisabled: Boolean by lazyBooleanFeature(APP2SD_DISABLED_STRING)
    val isLauncherSpecialEffect: Boolean by lazyBooleanFeature(LAUNCHER_SPECIAL_EFFECT_STRING)
    val isPerfectVersion: Boolean by lazyBooleanFeature(PERFECT_VERSION_STRING)
    val isDisableDownloadProgress: Boolean by lazyBooleanFeature(DISABLE_DOWNLOAD_PROGRESS_ICON)
    val isAllowShortcut: Boolean by lazyBooleanFeature(ALLOW_SHORTCUT)
    /**
     * Also feeds isSmallTabDevice3X4, and through it isNewTabletNotCompactDocker.
     */
    val isLayout4x4: Boolean by lazyBooleanFeature(LAYOUT4x4_FEATURE)
    @JvmStatic
    fun isLayout5x4(): Boolean = isLayout5x4

    /**
     * Renamed getter avoids a clash between the property's default isLayout5x4 getter and the
     * explicit isLayout5x4() function above.
     */
    @get:JvmName("isLayout5x4Lazy")
    val isLayout5x4: Boolean by lazyBooleanFeature(LAYOUT5x4_FEATURE)
    val isLayout6x5: Boolean by lazyBooleanFeature(LAYOUT6x5_FEATURE)
    val isExpRegionAppFlag: Boolean by lazyBooleanFeature(EXP_REGION_APP_FLAG_FEATURE)

    /**
     * Same result as sIsSupportTabletAdaptive and isSupportNewTabletLayout: each caches
     * AppFeatureUtils.isTablet() separately at its own first read.
     */
    @JvmStatic
    val isSupportAreaWidgetTransform: Boolean by lazy {
        AppFeatureUtils.isTablet()
    }
    val isSupportAnimationRound: Boolean by lazyBooleanFeature(OPLUS_ANIMATION_ROUND_SUPPORT)
    val isIsSupportLinermotor: Boolean by lazyBooleanFeature(HARDWARE_LINEMOTOR_SUPPORT)
    val isSupportTelstraPaiAppsIntoFolder: Boolean by lazyBooleanFeature(SUPPORT_TELSTRA_PAI_APPS_INTO_FOLDER)
    val isMovistarLiteCustom: Boolean by lazyBooleanFeature(MOVISTAR_LITE_CUSTOM)
    val isAuTelstraPostPaidCustom: Boolean by lazyBooleanFeature(AU_TELSTRA_POSTPAID_CUSTOM)
    @JvmStatic
    fun isSupportIconStyle(): Boolean = isSupportIconStyle

    /**
     * Negative check: true unless ICON_STYLE_DISABLE is declared.
     */
    @get:JvmName("isSupportIconStyleProp")
    val isSupportIconStyle: Boolean by lazyBooleanNegativeFeature(ICON_STYLE_DISABLE)
    val isDefaultLayoutLowMachine: Boolean by lazyBooleanFeature(FEATURE_LAYOUT_LOW_MACHINE)
    val isDefaultLayoutMiddleMachine: Boolean by lazyBooleanFeature(FEATURE_LAYOUT_MIDDLE_MACHINE)
    val isDefaultLayoutHighMachine: Boolean by lazyBooleanFeature(FEATURE_LAYOUT_HIGH_MACHINE)
    @JvmStatic
    fun isBusinessCustom(): Boolean = isBusinessCustom

    @get:JvmName("isBusinessCustomProp")
    val isBusinessCustom: Boolean by lazyBooleanFeature(BUSINESS_CUSTOM)
    val isCustomizeWallpaperExcludeProduct: Boolean by lazyBooleanFeature(CUSTOMIZE_WALLPAPER_EXCLUDE_PRODUCT)
    /**
     * Cached feature flag; isCommonCota() adds a system-property check on every call.
     */
    private val sIsCommonCota: Boolean by lazyBooleanFeature(COMMON_COTA)

    @JvmStatic
    val isSupportTTSatelliteDevice: Boolean by lazy {
        packageManager.hasSystemFeature(FEATURE_IS_SUPPORT_TT_SATELLITE)
    }
    val isShowFindLiveWallpaper: Boolean by lazyBooleanFeature(ONLY_SHOW_FIND_LIVE_WALLPAPER)

    @JvmStatic
    fun isSupportSimpleModeLauncher(): Boolean = isSupportSimpleModeLauncher

    /**
     * Negates hasSystemFeature directly instead of using lazyBooleanNegativeFeature; the result is
     * the same, true unless SIMPLE_MODE_DISABLE is declared.
     */
    @JvmStatic
    @get:JvmName("isSupportSimpleModeLauncherProp")
    val isSupportSimpleModeLauncher: Boolean by lazy {
        !packageManager.hasSystemFeature(SIMPLE_MODE_DISABLE)
    }

    @JvmStatic
    fun isSupportRealmeHiAssistant(): Boolean = isSupportRealmeHiAssistant

    /**
     * Captures isRLMDevice && isExp at its first read and keeps that value; if anything reads it
     * before initFeature sets those flags, it stays false for the whole process.
     */
    @JvmStatic
    @get:JvmName("isSupportRealmeHiAssistantProp")
    val isSupportRealmeHiAssistant: Boolean by lazy {
        isRLMDevice && isExp
    }
    val isRsa3PremierTier: Boolean by lazyBooleanFeature(FEATURE_RSA3_PREMIER_TIER)
    val isSupportAppGuide: Boolean by lazyBooleanNegativeFeature(FEATURE_LAUNCHER_APP_GUIDE_DISABLED)
    val isSupportShareApk: Boolean by lazyBooleanNegativeFeature(SHARE_APK_DISABLE)
    val isSupportDisbandFolder: Boolean by lazyBooleanNegativeFeature(FEATURE_DISBAND_FOLDER_DISABLE)
    val isSupportLiveSupport: Boolean by lazyBooleanNegativeFeature(FEATURE_IS_UNSUPPORT_LIVE_WALLPAPER)
    val isWallpaperCreateDisable: Boolean by lazyBooleanFeature(FEATURE_IS_WALLPAPER_CREATE_DISABLE)
    @JvmStatic
    fun isSupportWcgFeature(): Boolean = isSupportWcgFeature

    @get:JvmName("isSupportWcgFeatureProp")
    val isSupportWcgFeature: Boolean by lazyBooleanFeature(SUPPORT_WCG_DISPLAY)
    /**
     * Negative check feeding updateSupportIconFallen: true unless IS_ICON_FALLEN_DISABLED_STRING
     * is declared.
     */
    private val supportIconFallenFeature: Boolean by lazyBooleanNegativeFeature(IS_ICON_FALLEN_DISABLED_STRING)

    @JvmStatic
    fun getSAssistantAlphaAnimationVersion(): Int = sAssistantAlphaAnimationVersion

    /**
     * -1 means no value has been read; initAssistantFeatures keeps -1 only when the assistant
     * package or its Bundle is missing.
     */
    @JvmStatic
    @get:JvmName("sAssistantAlphaAnimationVersionProp")
    var sAssistantAlphaAnimationVersion = -1

    /**
     * Caches isFindDevice() once, whereas isFindDevice() itself rereads the system property on
     * every call.
     */
    @JvmStatic
    val sIsFindDevice: Boolean by lazy {
        isFindDevice()
    }

    @JvmStatic
    val sIsSupportTabletAdaptive: Boolean by lazy {
        AppFeatureUtils.isTablet()
    }

    /**
     * True on either a tablet or a fold screen, cached at first read.
     */
    @JvmStatic
    val sIsAdaptiveLayoutSupport: Boolean by lazy {
        AppFeatureUtils.isTablet() || AppFeatureUtils.isFoldScreen()
    }

    @JvmStatic
    fun isSupportCircleToSearch(): Boolean = isSupportCircleToSearch

    @JvmStatic
    @get:JvmName("isSupportCircleToSearchProp")
    val isSupportCircleToSearch: Boolean by lazyBooleanFeature(FEATURE_CIRCLE_TO_SEARCH)

    @JvmStatic
    fun isSupportGemini(): Boolean = isSupportGemini

    @JvmStatic
    @get:JvmName("isSupportGeminiProp")
    val isSupportGemini: Boolean by lazyBooleanFeature(FEATURE_GEMINI)

    @JvmStatic
    fun getHasQsbAtBottomFeature(): Boolean = hasQsbAtBottomFeature

    /**
     * Renamed with a Lazy suffix so the property getter does not collide with
     * getHasQsbAtBottomFeature() above.
     */
    @JvmStatic
    @get:JvmName("getHasQsbAtBottomFeatureLazy")
    val hasQsbAtBottomFeature: Boolean by lazyBooleanFeature(FEATURE_QSB_AT_BOTTOM)

    @JvmStatic
    fun isSupportCircleToSearchNavbarHidden(): Boolean = isSupportCircleToSearchNavbarHidden

    @JvmStatic
    @get:JvmName("isSupportCircleToSearchNavbarHiddenProp")
    val isSupportCircleToSearchNavbarHidden: Boolean by lazy {
        packageManager.hasSystemFeature(FEATURE_CIRCLE_TO_SEARCH_NAVBAR_HIDDEN)
    }

    /**
     * Maps package name to its SUPPORT_CARD_SETTING_DRAG_SYNC meta-data value; only packages in
     * cardSettingPackeNameArray get entries, and a package whose meta-data Bundle is null gets
     * none.
     */
    @JvmStatic
    val appSupportCardSettingDragSyncMap = HashMap<String, Boolean>()
    /**
     * Allow-list loaded from R.array.support_card_setting_drag_sync;
     * updateSupportCardSettingDragSync ignores any package not in it.
     */
    var cardSettingPackeNameArray: Array<String> = emptyArray<String>()

    /**
     * Shared by every lazy feature check; it comes from LauncherApplication.getAppContext() on
     * first use, not from the Context passed to initFeature.
     */
    internal val packageManager: PackageManager by lazy {
        LauncherApplication.getAppContext().packageManager
    }

    @JvmStatic
    fun isNewTabletNotCompactDocker(): Boolean = isNewTabletNotCompactDocker

    /**
     * Reduces to tablet && !isLayout4x4, because isSmallTabDevice3X4 is tablet && isLayout4x4: a
     * tablet with the 4x4 feature gives true && !(true && true) = false, a tablet without it gives
     * true, and a phone always gives false.
     */
    @JvmStatic
    @get:JvmName("isNewTabletNotCompactDockerProp")
    val isNewTabletNotCompactDocker: Boolean by lazy {
        isSupportNewTabletLayout && !isSmallTabDevice3X4
    }

    @JvmStatic
    val isSmallTabDevice3X4: Boolean by lazy {
        AppFeatureUtils.isTablet() && isLayout4x4
    }

    /**
     * Checks profile management once and caches it, unlike isNeedShowDrawerCategory and
     * isSupportColorFilter, which ask ProvisionManager on every call.
     */
    @JvmStatic
    val isSupportDrawerSort: Boolean by lazy {
        !ProvisionManager.getInstance().isProfileManage()
    }

    @JvmStatic
    val isSupportNewTabletLayout: Boolean by lazy {
        AppFeatureUtils.isTablet()
    }

    @JvmStatic
    fun isSupportNewTabletLayoutUpgrade(): Boolean = isSupportNewTabletLayoutUpgrade

    /**
     * Requires a tablet and the system user as seen at first read; the user check is not repeated
     * afterwards.
     */
    @JvmStatic
    @get:JvmName("isSupportNewTabletLayoutUpgradeProp")
    val isSupportNewTabletLayoutUpgrade: Boolean by lazy {
        isSupportNewTabletLayout && UserUtils.isSystemUser(LauncherApplication.getAppContext())
    }

    /**
     * isColorOs16OrHigher() is only consulted at first read, then the answer is cached with the
     * tablet check.
     */
    val isOS16NewTablet: Boolean by lazy {
        isColorOs16OrHigher() && isSupportNewTabletLayout
    }

    /**
     * Reads the assistant-screen package's meta-data once through getAppInfo and fills the
     * assistant flags. The ?: fallbacks apply only when the package or its Bundle is missing; when
     * the Bundle exists but lacks the version key, Bundle.getInt returns 0, so the version reads 0
     * rather than -1. The stack-widget flag reads isSupportCard(), so initCardFeature must already
     * have run, as initFeature arranges.
     */
    @JvmStatic
    fun initAssistantFeatures(context: Context) {
        val appInfo = getAppInfo(context)
        sIsSupportAssistantSwipeUp = appInfo?.metaData?.getBoolean(SUPPORT_ANIMATION_RATING) ?: false
        sAssistantAlphaAnimationVersion = appInfo?.metaData?.getInt(ASSISTANT_ALPHA_ANIMATION_VERSION) ?: -1
        // With card support on, this is false regardless of StackUtils; widgets are allowed into
        // stacks only when stacks support them and cards are off.
        sIsLauncherSupportAddWidgetInStack = StackUtils.Func.isStackSupportWidget() && !isSupportCard()
        // Comparing with == true turns the null from a missing package or Bundle into false; a
        // present Bundle without the key also gives false from getBoolean.
        sIsAssistantSupportAddCardInStack = appInfo?.metaData?.getBoolean(FEATURE_ADD_CARD_IN_STACK) == true
        sIsSupportAppwidgetCardIntegration =
            appInfo?.metaData?.getBoolean(SUPPORT_APPWIDGET_CARD_INTEGRATION) == true
        LogUtils.toFile(
            TAG,
            "initAssistantFeatures: sIsLauncherSupportAddWidgetInStack:$sIsLauncherSupportAddWidgetInStack" +
                    ", sIsAssistantSupportAddCardInStack: $sIsAssistantSupportAddCardInStack" +
                    ", sIsSupportAppwidgetCardIntegration: $sIsSupportAppwidgetCardIntegration"
        )
    }

    /**
     * Enables branch search only when every gate passes, in order: export build and not a fold
     * screen, then the RUS switch refreshed by updateBranchRUS, then an installed quick-search
     * package in its default enabled state, and finally that package's meta-data. Each failed gate
     * writes false and returns, so a later call can also turn the feature off.
     */
    @JvmStatic
    fun initBranchSearchFeature(context: Context) {
        if (!isExp || AppFeatureUtils.isFoldScreen()
        ) {
            sIsSupportBranchSearch = false
            LogUtils.i(TAG, "rlm device or not exp version,not support branch search")
            return
        }
        // Must run before the next check, since mBranchRUSSupport is read immediately after this
        // refresh.
        BranchSearchHelper.updateBranchRUS(context)
        if (!BranchSearchHelper.mBranchRUSSupport.get()) {
            LogUtils.i(TAG, "rus disabled branch search")
            sIsSupportBranchSearch = false
            return
        }
        val packageName = BrandComponentUtils.getString(BrandComponentUtils.PACKAGE_QUICK_SEARCH_BOX)
        // Any enabled state other than COMPONENT_ENABLED_STATE_DEFAULT fails here, including an
        // explicit ENABLED as well as every DISABLED value.
        if (TextUtils.isEmpty(packageName) || !PackageUtils.isPackageInstalled(
                context,
                packageName,
                Process.myUserHandle()
            )
            || (PackageUtils.getApplicationEnabledSetting(context, packageName)
                    != PackageManager.COMPONENT_ENABLED_STATE_DEFAULT)
        ) {
            sIsSupportBranchSearch = false
            LogUtils.d(TAG, "quick search not installed")
            return
        }
        sIsSupportBranchSearch = BranchSearchHelper.supportBranchSearchByMetadata(context)
        LogUtils.d(TAG, "sIsSupportBranchSearch = $sIsSupportBranchSearch")
    }

    /**
     * Sets sExportGlobalSearchMateData only on export builds whose quick-search app is enabled and
     * declares GSSupportEntranceConfigure equal to 1. On NameNotFoundException only a log is
     * written and the previous value stays.
     */
    @JvmStatic
    fun initBranchSearchMateData(context: Context) {
        try {
            if (!isExp) {
                sExportGlobalSearchMateData = false
                return
            }
            val pkg = Constants.Packages.CONSTANTS_PACKAGE_QUICK_SEARCH
            if (!PackageUtils.isPackageEnabled(context, pkg)) {
                sExportGlobalSearchMateData = false
                return
            }
            val applicationInfo = if (pkg != null) {
                context.packageManager.getApplicationInfo(
                    pkg,
                    PackageManager.GET_META_DATA
                )
            } else {
                null
            }
            val globalSearchConfiguration = applicationInfo?.metaData
                ?.getInt("GSSupportEntranceConfigure")
            // A missing key reads 0 from Bundle.getInt, and a missing Bundle gives null; both end
            // up false, only exactly 1 gives true.
            sExportGlobalSearchMateData = (globalSearchConfiguration != null) && (globalSearchConfiguration == 1)
            LogUtils.d(TAG, "sBranchSearchMateData:$sExportGlobalSearchMateData")
        } catch (e: NameNotFoundException) {
            LogUtils.e(TAG, e.toString())
        }
    }

    /**
     * Decides card support and global card drag. Both turn off when cards are disabled by both
     * AppFeatureUtils and isCardFeatureDisabled, or when a fold screen still uses the old layout;
     * && binds tighter than || in that condition. Otherwise card support equals whether the
     * assistant-screen package is installed for the current user, and global drag comes from that
     * package's meta-data independently of the card result.
     */
    @JvmStatic
    fun initCardFeature(context: Context) {
        if ((AppFeatureUtils.isCardDisabled() && isCardFeatureDisabled())
            || AppFeatureUtils.isFoldScreen() && LayoutUpgradeSwitchManager.isUsingOldLayout()
        ) {
            sIsSupportCard = false
            sIsSupportCardGlobalDrag = false
            LogUtils.d("Card", TAG, "card disabled")
            return
        }

        val pkg = CardPermissionManager.PACKAGE_ASSISTANT_SCREEN
        // An empty package name short-circuits to false without asking PackageUtils.
        sIsSupportCard = if (TextUtils.isEmpty(pkg)) {
            false
        } else {
            PackageUtils.isPackageInstalled(context, pkg, Process.myUserHandle())
        }

        sIsSupportCardGlobalDrag = supportGlobalCardDragByMetadata(context)

        LogUtils.d(
            "Card", TAG,
            "sIsSupportCard = $sIsSupportCard,sIsSupportCardGlobalDrag = $sIsSupportCardGlobalDrag"
        )
    }

    /**
     * Chooses one of two file manager packages by isOPExpDevice, so isExp and isOPDevice must
     * already be set. The flag is true only when that package is enabled and its meta-data holds a
     * true color.support.filemanager.filebag; a missing key reads false. A NameNotFoundException
     * leaves the previous value in place.
     */
    @JvmStatic
    fun initFilemanagerMateData(context: Context) {
        try {
            val pkg: String
            if (isOPExpDevice) {
                pkg = "com.oneplus.filemanager"
            } else {
                pkg = "com.coloros.filemanager"
            }
            if (!PackageUtils.isPackageEnabled(context, pkg)) {
                sFilemanagerMateData = false
                return
            }
            val applicationInfo = context.packageManager.getApplicationInfo(
                pkg,
                PackageManager.GET_META_DATA
            )
            sFilemanagerMateData = applicationInfo.metaData != null
                    && applicationInfo.metaData.getBoolean("color.support.filemanager.filebag")
        } catch (e: NameNotFoundException) {
            LogUtils.e(TAG, e.toString())
        }
    }

    /**
     * True only when the global search package is enabled and declares SupportDrawerSearch as
     * true; a null package name yields a null ApplicationInfo and thus false, while a
     * NameNotFoundException leaves the previous value.
     */
    @JvmStatic
    fun initGlobalSearchMateData(context: Context) {
        try {
            val pkg = Constants.Packages.CONSTANTS_PACKAGE_GLOBAL_SEARCH
            if (!PackageUtils.isPackageEnabled(context, pkg)) {
                sGlobalSearchMateData = false
                return
            }
            val applicationInfo = if (pkg != null) {
                context.packageManager.getApplicationInfo(
                    pkg,
                    PackageManager.GET_META_DATA
                )
            } else {
                null
            }
            sGlobalSearchMateData = (applicationInfo != null
                    && applicationInfo.metaData != null
                    && applicationInfo.metaData.getBoolean("SupportDrawerSearch"))
        } catch (e: NameNotFoundException) {
            LogUtils.e(TAG, e.toString())
        }
    }

    @JvmStatic
    fun initGlobalSearchSupportSinkMode(context: Context) {
        sIsGlobalSearchSupportSinkMode = BranchSearchHelper.initGlobalSearchSupportSinkMode(context)
    }

    /**
     * Only ever sets sIsSupportOverlayGoogleAssistant to true, never back to false, so it relies
     * on initFeature's single run. A dedicated system feature wins outright; otherwise the
     * lightweight-OS feature or AppFeatureUtils.isOverlayDisabled() stops the check with the flag
     * unchanged; failing both, an export build with the hard-coded search app installed for the
     * current user turns it on. It must precede initOplusOverlayKeepAliveFeature and
     * initSwipeToAssistantOptimizeFeature, which read isSupportGoogleAssistant().
     */
    private fun initGoogleOverlayFeature(context: Context) {
        val pm = context.packageManager
        if (FEATURE_LAUNCHER_OVERLAY_GOOGLE_ASSISTANT != null
            && !TextUtils.isEmpty(FEATURE_LAUNCHER_OVERLAY_GOOGLE_ASSISTANT) && pm.hasSystemFeature(
                FEATURE_LAUNCHER_OVERLAY_GOOGLE_ASSISTANT
            )
        ) {
            sIsSupportOverlayGoogleAssistant = true
            return
        }
        // Returning here leaves the flag false only because nothing set it earlier in this method
        // or before initFeature.
        if ((FEATURE_LIGHT_WEIGHT_OS != null && !TextUtils.isEmpty(FEATURE_LIGHT_WEIGHT_OS) && pm.hasSystemFeature(
                FEATURE_LIGHT_WEIGHT_OS
            ))
            || AppFeatureUtils.isOverlayDisabled()
        ) {
            return
        }
        val pkg = "com.google.android.googlequicksearchbox"
        val googleQsbInstalled = !TextUtils.isEmpty(pkg) && PackageUtils.isPackageInstalled(
            context,
            pkg,
            Process.myUserHandle()
        )

        if (isExp && googleQsbInstalled) {
            sIsSupportOverlayGoogleAssistant = true
        }
    }

    /**
     * Reads the flag from the launcher's own manifest through context.packageName; a null Bundle
     * or missing key gives false, as does the unlikely NameNotFoundException.
     */
    @JvmStatic
    private fun initGroupCardFeature(context: Context) {
        try {
            val applicationInfo = context.packageManager.getApplicationInfo(
                context.packageName,
                PackageManager.GET_META_DATA
            )
            sIsSupportGroupCardSceneAbility = (applicationInfo.metaData?.getBoolean(SUPPORT_GROUP_CARD_SCENE_ABILITY)
                ?: false)
        } catch (e: NameNotFoundException) {
            LogUtils.e(TAG, "NameNotFoundException: $e")
            sIsSupportGroupCardSceneAbility = false
        }
    }

    /**
     * Equals whether the assistant-screen package is installed for the current user, the same test
     * initCardFeature uses for sIsSupportCard, but without the card-disable gates.
     */
    private fun initOnePuttFeature(context: Context) {
        val pkg = CardPermissionManager.PACKAGE_ASSISTANT_SCREEN
        sIsSupportOnePutt = if (TextUtils.isEmpty(pkg)) {
            false
        } else {
            PackageUtils.isPackageInstalled(context, pkg, Process.myUserHandle())
        }
        LogUtils.d(TAG, "initOnePuttFeature: sIsSupportOnePutt = $sIsSupportOnePutt")
    }

    /**
     * Derives two keep-alive flags from ASSIST_PACKAGE meta-data. When launcher.keepalive.strategy
     * has bit 0 set, both become true; otherwise isSupportGoogleAssistant() forces both false, and
     * failing that, keep-alive follows processPriorityStrategy. Worked values: strategy 3 gives 3
     * and 1 = 1, both true; strategy 2 gives 0 and falls through; no Bundle gives null, and null
     * == 1 is false.
     */
    @JvmStatic
    fun initOplusOverlayKeepAliveFeature(context: Context) {
        var supportKeepAlive = false
        var applicationInfo: ApplicationInfo?
        try {
            val assistPackage = Constants.Packages.ASSIST_PACKAGE
            applicationInfo = if (assistPackage != null) {
                context.packageManager.getApplicationInfo(
                    assistPackage,
                    PackageManager.GET_META_DATA
                )
            } else {
                null
            }
        } catch (e: NameNotFoundException) {
            LogUtils.e(TAG, "NameNotFoundException$e")
            sIsSupportOplusAssistantKeepAlive = false
            sSupportNotUnbindAssistantKeepAliveService = false
            return
        }
        // Bit 0 of the strategy keeps the assistant alive without unbinding its service
        sSupportNotUnbindAssistantKeepAliveService = applicationInfo?.metaData
            ?.getInt("launcher.keepalive.strategy")
            ?.let { it and 1 } == 1
        if (sSupportNotUnbindAssistantKeepAliveService) {
            supportKeepAlive = true
        } else {
            if (isSupportGoogleAssistant()) {
                sIsSupportOplusAssistantKeepAlive = false
                sSupportNotUnbindAssistantKeepAliveService = false
                return
            }
            // Bundle.get returns the raw stored object, and equality with the String "1" holds
            // only for a String value of "1"; null from a missing package or key gives false.
            supportKeepAlive = "1" == applicationInfo?.metaData?.get("processPriorityStrategy")
        }
        sIsSupportOplusAssistantKeepAlive = (supportKeepAlive)
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                TAG, "supportOplusOverlayKeepAliveFeature sIsSupportOplusAssistantKeepAlive= " + sIsSupportOplusAssistantKeepAlive +
                        "  ,sSupportNotUnbindKeepAliveService= " + sSupportNotUnbindAssistantKeepAliveService
            )
        }
    }

    /**
     * Walks a chain of gates, each writing false and returning on failure: the dynamic RUS switch,
     * the AppFeatureUtils enable and disable flags, a domestic build, the hard-coded assistant
     * package being enabled, then its support_desktop_search_entrance meta-data. When bottom
     * search is supported, the browser must also support the decoupled settings. Only after every
     * gate passes does it enable the app settings on THREAD_POOL_EXECUTOR, so that write completes
     * after this method returns.
     */
    @JvmStatic
    fun initSupportBreenoEntryFeature(context: Context) {
        if (DynamicBreenoSupportManager.getInstance().disableDynamicBreenoIndicatorEntry) {
            sIsSupportBreenoEntry = false
            FileLog.d(TAG, "initSupportBreenoEntryFeature: RUS Control Breeno Entry not enable, sIsSupportBreenoEntry = false")
            return
        }
        if (!AppFeatureUtils.isBreenoEntryEnable()) {
            sIsSupportBreenoEntry = false
            FileLog.d(TAG, "initSupportBreenoEntryFeature: Breeno Entry not enable, sIsSupportBreenoEntry = false")
            return
        }
        if (AppFeatureUtils.isBreenoEntryDisable()) {
            sIsSupportBreenoEntry = false
            FileLog.d(TAG, "initSupportBreenoEntryFeature: Breeno Entry disable, sIsSupportBreenoEntry = false")
            return
        }
        if (isExp) {
            sIsSupportBreenoEntry = false
            FileLog.d(TAG, "initSupportBreenoEntryFeature: Export, sIsSupportBreenoEntry = false")
            return
        }
        val breenoPackageName = "com.heytap.speechassist"
        if (!PackageUtils.isPackageEnabled(context, breenoPackageName)) {
            sIsSupportBreenoEntry = false
            FileLog.d(TAG, "initSupportBreenoEntryFeature: Breeno package not enable, sIsSupportBreenoEntry = false")
            return
        }
        try {
            val applicationInfo: ApplicationInfo = context.packageManager.getApplicationInfo(
                breenoPackageName, ApplicationInfoFlags.of(PackageManager.GET_META_DATA.toLong()))
            sIsSupportBreenoEntry = applicationInfo.metaData?.getBoolean("support_desktop_search_entrance") ?: false
            FileLog.d(TAG, "initSupportBreenoEntryFeature: load Breeno metadata, sIsSupportBreenoEntry = $sIsSupportBreenoEntry")
        } catch (e: NameNotFoundException) {
            LogUtils.e(TAG, "initSupportBreenoEntryFeature not found app: $e")
            sIsSupportBreenoEntry = false
        }
        // Reached with false when the meta-data lookup failed or the key was false; the
        // bottom-search check and the background task are then skipped.
        if (!sIsSupportBreenoEntry) {
            return
        }
        // Without bottom search support this block is skipped and the flag keeps its meta-data
        // value.
        if (BottomSearchManager.oplusFeatureSupport(context)) {
            if (!BottomSearchDecoupleFeature.isBrowserAndBreenoSupported(context)) {
                LogUtils.d(
                    TAG,
                    "initSupportBreenoEntryFeature: Bottom search is supported, but browser doesn't support" +
                            " new bottom dock search settings, sIsSupportBreenoEntry = false"
                )
                sIsSupportBreenoEntry = false
                return
            }
        }
        if (sIsSupportBreenoEntry) {
            Executors.THREAD_POOL_EXECUTOR.execute {
                BottomSearchDecoupleFeature.enableBreenoSupportAppSettings(context, true)
            }
        }
    }

    /**
     * Rebuilds the drag-sync map from scratch: clears it, loads the allow-list, then queries each
     * enabled package. A package that is disabled at this moment gets no entry, so
     * isSupportCardSettingDragSync reports false for it until updateSupportCardSettingDragSync is
     * called for it.
     */
    @JvmStatic
    fun initSupportCardSettingDragSync(context: Context) {
        appSupportCardSettingDragSyncMap.clear()
        cardSettingPackeNameArray = emptyArray<String>()

        // Must be assigned before the loop, because updateSupportCardSettingDragSync returns at
        // once for packages not in this array.
        cardSettingPackeNameArray = context.getResources()
            .getStringArray(R.array.support_card_setting_drag_sync)
        for (packageName in cardSettingPackeNameArray) {
            if (PackageUtils.isPackageEnabled(context, packageName)) {
                updateSupportCardSettingDragSync(context, packageName)
            }
        }
    }

    /**
     * Decides folder content recommendation. Sell mode, excluded devices (isRLMExpDevice with
     * isGProductSeries, isOPDevice, a fold or flip device, or FIND_SERIES), a user other than the
     * system user, or the AppFeatureUtils disable flag turn it off at once. After that, the market
     * package's meta-data decides, with extra export gates; any exception during the lookups turns
     * it off.
     */
    @JvmStatic
    fun initSupportFolderContentRecommendFeature(context: Context) {
        if (isSellMode) {
            sIsSupportFolderContentRecommend = false
            return;
        }
        val supportFolderRecommendByUser = UserUtils.isSystemUser(context);
        val series = SystemProperties.get(RO_OPLUS_PRODUCT_SERIES, "")
        val disableDevice = ((isRLMExpDevice && isGProductSeries)
                || isOPDevice || AppFeatureUtils.isFoldScreen()
                || AppFeatureUtils.isFlipDevice()
                || series == FIND_SERIES
                );
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                TAG, "initSupportFolderContentRecommendFeature:" +
                        "OplusBuild.getOplusOSVERSION():" + OplusBuild.getOplusOSVERSION()
                        + ", disableDevice:" + disableDevice + ", disableUser:" +
                        !supportFolderRecommendByUser + "series:" + series +
                        ", AppFeatureUtils.isFolderContentRecommendDisable = " +
                        AppFeatureUtils.isFolderContentRecommendDisable()
            )
        }
        if (disableDevice
            || (!supportFolderRecommendByUser)
            || AppFeatureUtils.isFolderContentRecommendDisable()
        ) {
            sIsSupportFolderContentRecommend = false
            return
        }

        var marketApplicationInfo: ApplicationInfo?
        try {
            val marketPackage = BrandComponentUtils.getString(BrandComponentUtils.PACKAGE_OPLUS_MARKET)
            marketApplicationInfo = if (marketPackage != null) {
                context.packageManager.getApplicationInfo(
                    marketPackage,
                    ApplicationInfoFlags.of(PackageManager.GET_META_DATA.toLong())
                )
            } else {
                null
            }

            // Export builds require the market to be in COMPONENT_ENABLED_STATE_DEFAULT; an
            // explicit ENABLED state fails too.
            if (isExp) {
                if (PackageUtils.getApplicationEnabledSetting(context, marketPackage)
                    != PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) {
                    sIsSupportFolderContentRecommend = false
                    LogUtils.d(TAG, "initSupportFolderContentRecommendFeature: rm exp market is disable")
                    return
                }

                // Non-RLM export devices also gate on stored preferences. The installed market
                // versionCode is compared with exp_store_version: equal or newer saves it and lets
                // exp_store_content_recommend_enable (default false) decide; older turns
                // recommendation off. Example: stored 0, installed 120 saves 120 and reads the
                // pref; later installed 110 against stored 120 gives false without touching either
                // pref.
                if (!isRLMDevice) {
                    val preferencesHelper: OplusSharedPreferenceHelper =
                        OplusSharedPreferenceHelper.getInstance(context)
                    var versionCode = 0
                    if (marketPackage != null) {
                        versionCode = context.packageManager.getPackageInfo(
                            marketPackage,
                            0
                        )
                            ?.versionCode ?: 0
                    }
                    val oldVersionCode: Int = preferencesHelper.getIntPref(
                        "exp_store_version",
                        0
                    )
                    // Note the stored pref, not the market meta-data, decides here; the meta-data
                    // is still read afterwards when this gate passes.
                    val storeEnable = if (versionCode >= oldVersionCode) {
                        preferencesHelper.putIntPref(
                            "exp_store_version", versionCode
                        )
                        preferencesHelper.getBooleanPref(
                            "exp_store_content_recommend_enable", false
                        )
                    } else false
                    LogUtils.d(TAG,
                        "initSupportFolderContentRecommendFeature: versionCode = $versionCode, " +
                                "oldVersionCode = $oldVersionCode, storeEnable = $storeEnable")
                    if (!storeEnable) {
                        sIsSupportFolderContentRecommend = false
                        return
                    }
                }
            }
        } catch (e: Exception) {
            // Catches Exception rather than only NameNotFoundException, so failures from
            // preference access or version lookup also end here with the feature off.
            sIsSupportFolderContentRecommend = false
            LogUtils.e(TAG, "initSupportFolderContentRecommendFeature not found app")
            return
        }

        // With a null market package name nothing is assigned here, so the flag keeps its previous
        // value; otherwise a missing Bundle or key gives false.
        if (marketApplicationInfo != null) {
            sIsSupportFolderContentRecommend = marketApplicationInfo.metaData?.getBoolean(
                "launcher.folder.content.app.recommend.enable"
            ) ?: false
            LogUtils.toFile(
                TAG,
                "initSupportFolderContentRecommendFeature, " +
                        "sIsSupportFolderContentRecommend = $sIsSupportFolderContentRecommend"
            )
        }
    }

    /**
     * True only when ASSIST_PACKAGE declares the intercept key as true; a null package name skips
     * the lookup and yields false.
     */
    private fun initSupportInterceptSwipeUpGesture(context: Context) {
        val applicationInfo: ApplicationInfo?
        try {
            val assistPackage = Constants.Packages.ASSIST_PACKAGE
            applicationInfo = if (assistPackage != null) {
                context.packageManager.getApplicationInfo(
                    assistPackage,
                    PackageManager.GET_META_DATA
                )
            } else {
                null
            }
        } catch (e: NameNotFoundException) {
            LogUtils.e(TAG, "NameNotFoundException$e")
            sIsSupportInterceptSwipeUpGesture = false
            return
        }
        sIsSupportInterceptSwipeUpGesture = (applicationInfo?.metaData?.getBoolean(SUPPORT_INTERCEPT_SWIPE_UP_GESTURE)
            ?: false)
        LogUtils.d(
            TAG,
            "initSupportInterceptSwipeUpGesture = $sIsSupportInterceptSwipeUpGesture"
        )
    }

    /**
     * Starts from RLM, non-tablet and not pull-up-disabled, with export builds also needing
     * !isNoPullUpGSearch. It then requires a usable browser: domestic builds need the branded
     * browser package installed and enabled, while export builds accept a hard-coded fallback
     * browser when the branded one is missing or disabled. An empty browser package name turns it
     * off on both.
     */
    @JvmStatic
    fun initSupportPullUpFeature(context: Context) {
        isSupportRmPullUp = isRLMDevice && !AppFeatureUtils.isTablet() && !AppFeatureUtils.isPullUpDisable()
        if (isExp) {
            isSupportRmPullUp = isSupportRmPullUp && !AppFeatureUtils.isNoPullUpGSearch()
        }
        if (isSupportRmPullUp) {
            if (isExp) {
                val browserPackage: String? = BrandComponentUtils.getString(BrandComponentUtils.PACKAGE_HEYTAP_BROWSER)
                if (TextUtils.isEmpty(browserPackage)) {
                    isSupportRmPullUp = false
                    LogUtils.d(TAG, "isSupportPullUpFeature: packageName null")
                    return
                } else {
                    if (!PackageUtils.isPackageInstalled(
                            context,
                            browserPackage,
                            Process.myUserHandle()
                        ) || (PackageUtils.isApplicationEnabled(
                            PackageUtils.getApplicationEnabledSetting(context, browserPackage)
                        ) == false)
                    ) {
                        LogUtils.d(TAG, "isSupportPullUpFeature: browser is disable")
                        // Export fallback: pull-up stays on if this second package is installed
                        // and enabled, and turns off only when it is also missing or disabled.
                        if (!PackageUtils.isPackageInstalled(context, "com.android.chrome", Process.myUserHandle())
                            || !PackageUtils.isApplicationEnabled(
                                PackageUtils.getApplicationEnabledSetting(context, "com.android.chrome"))) {
                            isSupportRmPullUp = false
                            LogUtils.d(TAG, "isSupportPullUpFeature: browser is disable")
                            return
                        }
                    }
                }
            } else {
                val browserPackage: String? = BrandComponentUtils.getString(BrandComponentUtils.PACKAGE_HEYTAP_BROWSER)
                if (TextUtils.isEmpty(browserPackage)) {
                    isSupportRmPullUp = false
                    LogUtils.d(TAG, "isSupportPullUpFeature: packageName null")
                    return
                } else {
                    if (!PackageUtils.isPackageInstalled(
                            context,
                            browserPackage,
                            Process.myUserHandle()
                        ) || (PackageUtils.isApplicationEnabled(
                            PackageUtils.getApplicationEnabledSetting(context, browserPackage)
                        ) == false)
                    ) {
                        isSupportRmPullUp = false
                        LogUtils.d(TAG, "isSupportPullUpFeature: browser is disable")
                        return
                    }
                }
            }
        }

        LogUtils.d(
            TAG,
            "initSupportPullUpFeature: isSupportRmPullUp: $isSupportRmPullUp"
        )
    }

    /**
     * Search entry needs the AppFeatureUtils disable flag off, on RLM devices the RLM support
     * flag, and the search app named by IndicatorEntry with SupportDockSearch true and an enabled
     * state. A null package name gives a null ApplicationInfo, so the result is false.
     */
    @JvmStatic
    fun initSupportSearchEntryFeature(context: Context) {
        if (AppFeatureUtils.isSearchEntryDisable()) {
            sIsSupportSearchEntry = false
            FileLog.d(TAG, "initSupportSearchEntryFeature: search entry disable, sIsSupportSearchEntry = false")
            return
        }

        if (isRLMDevice && !AppFeatureUtils.isRmSearchEntrySupport()) {
            sIsSupportSearchEntry = false
            return;
        }

        val searchPackageName: String?
        var applicationInfo: ApplicationInfo?
        try {
            searchPackageName = IndicatorEntry.getSearchAppPackageName()
            applicationInfo = if (searchPackageName != null) {
                context.packageManager
                    .getApplicationInfo(
                        searchPackageName,
                        ApplicationInfoFlags.of(PackageManager.GET_META_DATA.toLong())
                    )
            } else {
                null
            }

            // The enabled state here comes from OplusLauncherDbUtils, not PackageUtils as in the
            // other checks; both results must be true for the entry.
            val applicationEnabledSetting = OplusLauncherDbUtils.getApplicationEnabledSetting(
                context, searchPackageName
            )
            val supportByPackageSetting =
                PackageUtils.isApplicationEnabled(applicationEnabledSetting)
            sIsSupportSearchEntry =
                (applicationInfo?.metaData
                    ?.getBoolean("SupportDockSearch") == true
                        && supportByPackageSetting)
            FileLog.d(
                TAG, "initSupportSearchEntryFeature, sIsSupportSearchEntry = $sIsSupportSearchEntry" +
                        ", appEnable=$supportByPackageSetting"
            )

        } catch (e: NameNotFoundException) {
            sIsSupportSearchEntry = false
            FileLog.e(TAG, "initSupportSearchEntryFeature not found app")
            return
        }
    }

    /**
     * Off whenever isSupportGoogleAssistant() is true, so it depends on initGoogleOverlayFeature
     * having run; otherwise the assistant-screen package's SUPPORT_SWIPE_TO_ASSISTANT_OPTIMIZE
     * meta-data decides, false when missing.
     */
    private fun initSwipeToAssistantOptimizeFeature(context: Context) {
        if (isSupportGoogleAssistant()) {
            sIsSupportSwipeUpToAssistantAnimationOptimize = false
            return
        }
        var applicationInfo: ApplicationInfo?
        try {
            applicationInfo = context.packageManager.getApplicationInfo(
                CardPermissionManager.PACKAGE_ASSISTANT_SCREEN,
                PackageManager.GET_META_DATA
            )
        } catch (e: NameNotFoundException) {
            LogUtils.e(TAG, "NameNotFoundException$e")
            sIsSupportSwipeUpToAssistantAnimationOptimize = false
            return
        }

        sIsSupportSwipeUpToAssistantAnimationOptimize = applicationInfo?.metaData
            ?.getBoolean(SUPPORT_SWIPE_TO_ASSISTANT_OPTIMIZE)
            ?: false
        LogUtils.d(
            TAG,
            "initSwipeToAssistantOptimizeFeature = $sIsSupportSwipeUpToAssistantAnimationOptimize"
        )
    }

    /**
     * Looks up the system UI package named by BrandComponentUtils; a null name skips the lookup
     * and, like a missing package, Bundle or key, leaves the flag false.
     */
    private fun initSystemUiClearGestureAreaFeature(context: Context) {
        val systemUIPackage: String? = BrandComponentUtils.getString(BrandComponentUtils.PACKAGE_SYSTEMUI)
        LogUtils.d(TAG, "initSystemUiClearGestureAreaFeature: pkg = $systemUIPackage")
        var applicationInfo: ApplicationInfo?
        try {
            applicationInfo = if (null != systemUIPackage) {
                context.packageManager.getApplicationInfo(systemUIPackage, PackageManager.GET_META_DATA)
            } else {
                null
            }
        } catch (e: NameNotFoundException) {
            LogUtils.e(TAG, "NameNotFoundException$e")
            sIsSystemUiSupportClearBottomGestureArea = false
            return
        }
        sIsSystemUiSupportClearBottomGestureArea = applicationInfo?.metaData
            ?.getBoolean(SUPPORT_CLEAR_BOTTOM_GESTURE_AREA)
            ?: false
        LogUtils.d(
            TAG,
            "initSystemUiClearGestureAreaFeature = $sIsSystemUiSupportClearBottomGestureArea"
        )
    }

    /**
     * Same pattern for the bracket-space package: a null name, missing package, missing Bundle or
     * missing key all produce false.
     */
    private fun initTaskViewRemoteAnimationFeature(context: Context) {
        val bsPackage: String? = BrandComponentUtils.getString(BrandComponentUtils.PACKAGE_BRACKET_SPACE)
        LogUtils.d(TAG, "initTaskViewRemoteAnimationFeature: pkg = $bsPackage")
        var applicationInfo: ApplicationInfo?
        try {
            applicationInfo = if (null != bsPackage) {
                context.packageManager.getApplicationInfo(bsPackage, PackageManager.GET_META_DATA)
            } else {
                null
            }
        } catch (e: NameNotFoundException) {
            LogUtils.e(TAG, "NameNotFoundException$e")
            sIsSupportTaskViewRemoteAnimation = false
            return
        }
        sIsSupportTaskViewRemoteAnimation = applicationInfo?.metaData
            ?.getBoolean(SUPPORT_TASKVIEW_REMOTE_ANIMATION)
            ?: false
        LogUtils.d(TAG, "initTaskViewRemoteAnimationFeature = $sIsSupportTaskViewRemoteAnimation")
    }

    /**
     * Public so it can be run again; sIsSupportTaskBar is computed before sTaskbarDefaultEnable,
     * which ANDs with it, and FeatureFlags.updateTaskbarFlag() is called only after both hold
     * their new values.
     */
    @JvmStatic
    fun initTaskbarFeature() {
        sIsSupportTaskBar = AppFeatureUtils.isTaskbarSupport()
                && !LayoutUpgradeSwitchManager.isUsingOldLayout()
        sTaskbarDefaultEnable =
            sIsSupportTaskBar && AppFeatureUtils.isTaskbarDefaultEnable()
        FeatureFlags.updateTaskbarFlag()
    }

    @JvmStatic
    fun isAllSupportNumBadge(): Boolean {
        return isExp
    }

    /**
     * With lite card meta-data on a domestic build, a lightweight OS disables cards only when
     * has8GMemoryOrMore() is false; otherwise a lightweight OS alone disables them. Example:
     * lightweight OS, domestic, lite meta-data and has8GMemoryOrMore() true give true && false =
     * false, so cards stay available.
     */
    @JvmStatic
    private fun isCardFeatureDisabled(): Boolean {
        return if (LightOsCardFeatureUtil.sIsSupportLiteCardMetaData && !isExp) {
            AppFeatureUtils.isLightWeightOS() && !LightOsCardFeatureUtil.has8GMemoryOrMore()
        } else {
            AppFeatureUtils.isLightWeightOS()
        }
    }

    /**
     * Strictly greater than 36: an SDK_VERSION of 36 gives false here, while
     * isSupportDrawerCategory accepts 36 with >=.
     */
    @JvmStatic
    fun isColorOs16OrHigher(): Boolean {
        return OplusBuild.VERSION.SDK_VERSION > 36
    }

    /**
     * The feature half is cached, but sys.cotaimg.verify is read on every call and counts only
     * when it equals 1; an unset property reads 0.
     */
    @JvmStatic
    fun isCommonCota(): Boolean {
        return sIsCommonCota || SystemProperties.getInt("sys.cotaimg.verify", 0) == 1
    }

    @JvmStatic
    fun isDockerMax5(): Boolean {
        return !AppFeatureUtils.isTablet()
    }

    @JvmStatic
    fun isDrawerSupportColumnSwitch(): Boolean {
        return !AppFeatureUtils.isTablet() && !AppFeatureUtils.isFoldScreen()
    }

    @JvmStatic
    fun isDrawerSupportGlobalSearch(): Boolean {
        val supportGlobalSearch = !AppFeatureUtils.isTablet() && !isExp && !AppFeatureUtils.isFoldScreen()

        return supportGlobalSearch
    }

    @JvmStatic
    fun isExpTablet(): Boolean {
        return AppFeatureUtils.isTablet() && isExp
    }

    /**
     * Both properties must match exactly; an unset property reads as the empty default, so the
     * method returns false.
     */
    @JvmStatic
    fun isFBEEnable(): Boolean {
        return (("file" == SystemProperties.get("ro.crypto.type", "")
                && "encrypted" == SystemProperties.get("ro.crypto.state", "")))
    }

    /**
     * Rereads the system property on every call; sIsFindDevice caches the first answer.
     */
    @JvmStatic
    fun isFindDevice(): Boolean {
        val series = SystemProperties.get(RO_OPLUS_PRODUCT_SERIES, "")
        return series == FIND_SERIES
    }

    @JvmStatic
    fun isLiveWallpaperDisabled(): Boolean {
        return sIsLiveWallpaperDisabled || AppFeatureUtils.isLiveWallpaperEntryDisabled()
    }

    @JvmStatic
    fun isNeedShowDrawerCategory(): Boolean {
        return isSupportDrawerCategory() && !ProvisionManager.getInstance().isProfileManage()
    }

    /**
     * Returns false for a null context or empty operator name without touching PackageManager.
     * Example: operator "Abc" checks the feature OPERATOR_USE_PUB_LAYOUT_PREFIX + "abc".
     */
    @JvmStatic
    fun isOperatorUsePubLayout(context: Context?, operatorName: String): Boolean {
        if (context == null) {
            LogUtils.w(TAG, "isOperatorUsePubLayout. The context is null!")
            return false
        }

        if (TextUtils.isEmpty(operatorName)) {
            LogUtils.w(TAG, "isOperatorUsePubLayout. operatorName = $operatorName")
            return false
        }

        // Lowercases with Locale.getDefault(), so the feature name depends on the device's default
        // locale.
        return context.packageManager.hasSystemFeature(
            OPERATOR_USE_PUB_LAYOUT_PREFIX + operatorName.lowercase(Locale.getDefault())
        )
    }

    @JvmStatic
    fun isRLMDevice(): Boolean {
        return isRLMDevice
    }

    @JvmStatic
    fun isRLMDomesticLightOS(): Boolean {
        return isRLMDevice() && AppFeatureUtils.isLightWeightOS() && !isExp
    }

    @JvmStatic
    fun isSlideSlipGestureAsDefault(): Boolean {
        return true
    }

    /**
     * Only export tablets without shelf support qualify; since sIsShelfSupport is set by
     * updateShelfSupport, the answer can change once that runs.
     */
    @JvmStatic
    fun isSlideStatusBarAsDefault(): Boolean {
        return isExp && AppFeatureUtils.isTablet() && !sIsShelfSupport
    }

    @JvmStatic
    fun isSupportCard(): Boolean {
        return sIsSupportCard
    }

    /**
     * A package absent from the map yields null, and null == true is false, so unlisted, disabled
     * or meta-data-less packages all report false.
     */
    @JvmStatic
    fun isSupportCardSettingDragSync(packageName: String): Boolean {
        return !appSupportCardSettingDragSyncMap.isEmpty()
                && appSupportCardSettingDragSyncMap[packageName] == true
    }

    @JvmStatic
    fun isSupportColorFilter(): Boolean {
        return (!AppFeatureUtils.disableDrawerColorFilter
                && !ProvisionManager.getInstance().isProfileManage())
    }

    /**
     * Every condition is read at call time: the base color filter, the default theme, the
     * LauncherIconConfig theme outside 3 and 5, and neither night icons nor dark icon mode for the
     * app context.
     */
    @JvmStatic
    fun isSupportColorFilterForTheme(): Boolean {
        val context = LauncherApplication.getAppContext()
        return (isSupportColorFilter()
                && OplusUIEngine.isDefaultTheme()
                && LauncherIconConfig.getInstance().getTheme() != 3 &&
                LauncherIconConfig.getInstance().theme != 5 &&
                !OplusUIEngine.isNightIcon() && !ThemeUtils.isDarkIconMode(context))
    }

    @JvmStatic
    fun isSupportDrawerCategory(): Boolean {
        return OplusBuild.VERSION.SDK_VERSION >= 36
    }

    @JvmStatic
    fun isSupportFullEnterDrawerAnim(): Boolean {
        return LauncherAnimConfig.isLevelBPlusOrHigher()
    }

    /**
     * On a domestic tablet both sources must be true; everywhere else either suffices. Example:
     * overlay flag false and AppFeatureUtils.isSupportGoogleOverlay() true gives false on a
     * domestic tablet but true on a phone or an export tablet.
     */
    @JvmStatic
    fun isSupportGoogleAssistant(): Boolean {
        return if (AppFeatureUtils.isTablet() && !isExp) {
            sIsSupportOverlayGoogleAssistant && AppFeatureUtils.isSupportGoogleOverlay()
        } else sIsSupportOverlayGoogleAssistant || AppFeatureUtils.isSupportGoogleOverlay()
    }

    @JvmStatic
    fun isSupportGroupCardSceneAbility(): Boolean {
        return sIsSupportGroupCardSceneAbility
    }

    @JvmStatic
    fun isSupportRecommendApp(): Boolean {
        val curLauncherMode = LauncherModeManager.getInstance().curLauncherMode
        return isSupportRecommendApp(curLauncherMode)
    }

    /**
     * Needs both the cached WCG system feature and Configuration.isScreenWideColorGamut from the
     * passed context; when the feature is absent the configuration is never read.
     */
    @JvmStatic
    fun isSupportWCG(context: Context): Boolean {
        val ret = isSupportWcgFeature
        var wcgEnable = false
        if (ret) {
            val resources = context.resources
            val configuration = resources?.configuration
            wcgEnable = configuration != null && configuration.isScreenWideColorGamut
        }
        return wcgEnable
    }

    @JvmStatic
    fun isSupportWhiteListControl(): Boolean {
        return !isExp
    }

    /**
     * Each call builds a new Lazy, so two delegates for the same name query PackageManager
     * separately; the query runs on the first read of the delegated property, under Kotlin's
     * default synchronized lazy mode.
     */
    @JvmStatic
    fun lazyBooleanFeature(featureName: String): Lazy<Boolean> {
        return lazy {
            packageManager.hasSystemFeature(
                featureName
            )
        }
    }

    /**
     * Same as lazyBooleanFeature but inverted, so an absent disable feature reads as supported.
     */
    @JvmStatic
    fun lazyBooleanNegativeFeature(featureName: String): Lazy<Boolean> {
        return lazy {
            !packageManager.hasSystemFeature(
                featureName
            )
        }
    }

    /**
     * Reading the lazy properties here forces their evaluation on debug devices during
     * initFeature; it runs after the mutable flags it prints are assigned, so the log shows
     * initialized values.
     */
    private fun printFeatures() {
        LogUtils.d(
            TAG, "Features:\n" +
                    "\tisLayout4x4: ${this.isLayout4x4}\n" +
                    "\tisLayout5x4: ${this.isLayout5x4}\n" +
                    "\tisLayout6x5: ${this.isLayout6x5}\n" +
                    "\tisApp2SdDisabled: ${this.isApp2SdDisabled}\n" +
                    "\tisLauncherSpecialEffect: ${this.isLauncherSpecialEffect}\n" +
                    "\tisSupportMultiApp: ${this.isSupportMultiApp}\n" +
                    "\tisExp: ${this.isExp}\n" +
                    "\tisSupportChangeStklableNew: ${this.isSupportChangeStklableNew}\n" +
                    "\tisSupportFreezeApp: ${this.isSupportFreezeApp}\n" +
                    "\tisDisableDownloadProgress: ${this.isDisableDownloadProgress}\n" +
                    "\tisAllowShortcut: ${this.isAllowShortcut}\n" +
                    "\tisExpRegionAppFlag: ${this.isExpRegionAppFlag}\n" +
                    "\tisSupportAnimationRound: ${this.isSupportAnimationRound}\n" +
                    "\tisSellMode: ${this.isSellMode}\n" +
                    "\tisSupportDrawerModeLauncher: ${this.isSupportDrawerModeLauncher}\n" +
                    "\tisSupportSimpleModeLauncher: ${this.isSupportSimpleModeLauncher}\n" +
                    "\tisLightWeightOS: ${AppFeatureUtils.isLightWeightOS()}\n" +
                    "\t"
        )
    }

    @JvmStatic
    fun sIsSupportUserDefinedFolderContentRecommend(): Boolean {
        return sIsSupportUserDefinedFolderContentRecommend
    }

    /**
     * The package checked is whatever OverlayProxy.getOverlayPackageName() returns; a
     * NameNotFoundException from the check sets the flag false.
     */
    @JvmStatic
    fun updateAssistScreenInstall(context: Context) {
        try {
            sIsAssistantScreenPackageInstalled =
                PackageUtils.isPackageInstalled(context, OverlayProxy.getOverlayPackageName())
            LogUtils.i(
                TAG,
                "updateAssistScreenInstall sIsAssistantScreenPackageInstalled = $sIsAssistantScreenPackageInstalled"
            )
        } catch (e: NameNotFoundException) {
            LogUtils.e(TAG, "updateAssistScreenInstall NameNotFoundException$e")
            sIsAssistantScreenPackageInstalled = false
        }
    }

    /**
     * Posts the work to THREAD_POOL_EXECUTOR and returns at once; the flag holds its previous
     * value until the task completes, and export builds short-circuit to false without a meta-data
     * lookup.
     */
    @JvmStatic
    fun updateDomesticMarketSupportRecommendOnTablet() {
        Executors.THREAD_POOL_EXECUTOR.execute {
            sIsDomesticMarketSupportRecommendOnTablet = !isExp && LauncherUtil.isAppHasTargetMetaData(
                LauncherApplication.getAppContext(),
                PackageCompatUtils.getMarketPackage(),
                "launcher.folder.content.app.recommend.for.tablet.enable"
            )
        }
    }

    /**
     * True when either the global search or the quick search package is enabled; the second is
     * only checked when the first is not.
     */
    @JvmStatic
    fun updateGlobalSearchInstall(context: Context) {
        try {
            sIsGlobalSearchPackageInstalled = PackageUtils.isPackageEnabled(
                context,
                Constants.Packages.CONSTANTS_PACKAGE_GLOBAL_SEARCH
            )
                    || PackageUtils.isPackageEnabled(
                context,
                Constants.Packages.CONSTANTS_PACKAGE_QUICK_SEARCH
            )

            LogUtils.i(
                TAG,
                "updateGlobalSearchInstall sIsGlobalSearchPackageInstalled = $sIsGlobalSearchPackageInstalled"
            )
        } catch (e: NameNotFoundException) {
            LogUtils.e(TAG, "updateGlobalSearchInstall NameNotFoundException$e")
            sIsGlobalSearchPackageInstalled = false
        }
    }

    /**
     * The && chain short-circuits, so the meta-data lookup in the left-screen package happens only
     * on export RLM devices with pull-down not disabled by AppFeatureUtils.
     */
    @JvmStatic
    fun updateHiAssistantPullDownSupport() {
        sIsHiAssistantPullDownSupport = !AppFeatureUtils.disableHiAssistantPullDown
                && isRLMDevice
                && isExp
                && LauncherUtil.isAppHasTargetMetaData(
            LauncherApplication.getAppContext(),
            "com.oplus.leftscreen",
            "com.oplus.leftscreen.is_support_pull_down"
        )
    }

    /**
     * Runs on THREAD_POOL_EXECUTOR like the market update; export builds short-circuit to false
     * before the global search meta-data is read.
     */
    @JvmStatic
    fun updateSearchRepeatStartSupport() {
        Executors.THREAD_POOL_EXECUTOR.execute {
            sIsSearchRepeatStartSupport = !isExp && LauncherUtil.isAppHasTargetMetaData(
                LauncherApplication.getAppContext(),
                Constants.Packages.CONSTANTS_PACKAGE_GLOBAL_SEARCH,
                "SupportRepeatStart"
            )
        }
    }

    /**
     * Export-only and skipped when ShelfService.disableShelfSlideDown is set; otherwise the
     * assistant-screen package's export_shelf meta-data decides.
     */
    @JvmStatic
    fun updateShelfSupport() {
        sIsShelfSupport =
            isExp && !ShelfService.disableShelfSlideDown && LauncherUtil.isAppHasTargetMetaData(
                LauncherApplication.getAppContext(),
                "com.coloros.assistantscreen",
                "com.oplus.assistantscreen.support.export_shelf"
            )
    }

    /**
     * Only packages in cardSettingPackeNameArray are queried, so it does nothing before
     * initSupportCardSettingDragSync has loaded the array. A present Bundle stores getBoolean's
     * value, false when the key is missing; a null Bundle or NameNotFoundException leaves any
     * existing entry unchanged.
     */
    @JvmStatic
    fun updateSupportCardSettingDragSync(context: Context, packageName: String) {
        if (!(packageName in cardSettingPackeNameArray)) {
            return
        }
        try {
            val applicationInfo = context.getPackageManager().getApplicationInfo(
                packageName, PackageManager.GET_META_DATA
            )
            val metaData = applicationInfo.metaData
            if (metaData != null) {
                val metaDataValue = metaData.getBoolean(SUPPORT_CARD_SETTING_DRAG_SYNC)

                appSupportCardSettingDragSyncMap[packageName] = metaDataValue
                LogUtils.i(
                    TAG,
                    "updateSupportCardSettingDragSync: packageName:" + packageName +
                            ", metaDataValue:" + metaDataValue
                )
            }
        } catch (e: NameNotFoundException) {
            LogUtils.e(TAG, "NameNotFoundException$e")
        }
    }

    /**
     * Recomputed on each call from the cached icon-fallen feature, the tablet check and the
     * current fold-expanded state, so the result reflects the screen state at call time. Example:
     * feature present on an expanded fold screen gives false; the same device folded gives true.
     */
    @JvmStatic
    fun updateSupportIconFallen() {
        isSupportIconFallen = supportIconFallenFeature && !AppFeatureUtils.isTablet()
                && !ScreenUtils.isFoldScreenExpanded()
    }

    /**
     * Refreshes sSupportShelfAssistant from meta-data, then recomputes the combined flag; it must
     * run after any change to sShelfAssistantEnable for the combined flag to follow.
     */
    @JvmStatic
    fun updateSupportShelfAssistant() {
        sSupportShelfAssistant = LauncherUtil.isAppHasTargetMetaData(
            LauncherApplication.getAppContext(),
            "com.coloros.assistantscreen", SUPPORT_SHELF_ASSISTANT_SCREEN
        )
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                TAG, "updateSupportShelfAssistant isExp: " + isExp +
                        " sShelfAssistantEnable " + sShelfAssistantEnable +
                        " sSupportShelfAssistant " + sSupportShelfAssistant
            )
        }
        // All three must hold: an export build, the enable switch set through
        // setSShelfAssistantEnable, and the assistant-screen meta-data.
        sSupportAndEnableShelfAssistant = isExp && sShelfAssistantEnable
                && sSupportShelfAssistant
    }

    /**
     * When docker expand is disabled nothing is written and earlier values stay. Otherwise the
     * three docker flags become tablet || fold, and recent expand is the opposite of tablet, so a
     * fold screen gets all four true while a tablet gets recent expand false.
     */
    fun initDockerExpandFeature() {
        if (!AppFeatureUtils.isDockerExpandDisabled()) {
            sIsSupportDockerExpandDevice = AppFeatureUtils.isTablet() || AppFeatureUtils.isFoldScreen()
            sIsSupportDockerExpandShowMultiRecommendApp = AppFeatureUtils.isFoldScreen()
                    || AppFeatureUtils.isTablet()
            sIsSupportDockerExpandShowAppConnect = AppFeatureUtils.isTablet()
                    || AppFeatureUtils.isFoldScreen()
            // True on phones and fold screens alike, since only the tablet check matters here.
            sIsSupportRecentExpendDevice = !AppFeatureUtils.isTablet()
        }
    }

    /**
     * Returns false when the assistant-screen package is missing, when its Bundle is null (null ==
     * true is false) or when the key is absent or false.
     */
    fun supportGlobalCardDragByMetadata(context: Context): Boolean {
        val applicationInfo: ApplicationInfo
        try {
            applicationInfo = context.packageManager
                .getApplicationInfo(
                    CardPermissionManager.PACKAGE_ASSISTANT_SCREEN,
                    PackageManager.GET_META_DATA
                )
        } catch (e: NameNotFoundException) {
            LogUtils.e(TAG, "NameNotFoundException$e")
            return false
        }
        val supportGlobalCardDrag = applicationInfo.metaData
            ?.getBoolean("com.oplus.assistantscreen.support.card_global_drag")
        LogUtils.d("Card", TAG, "supportGlobalCardDragByMetadata = $supportGlobalCardDrag")
        return supportGlobalCardDrag == true
    }

    /**
     * Returns null when BrandComponentUtils has no assistant package name or the package is not
     * installed; initAssistantFeatures turns null into false flags and version -1.
     */
    private fun getAppInfo(context: Context): ApplicationInfo? {
        var info: ApplicationInfo? = null
        try {
            val assistantPackage = BrandComponentUtils.getString(BrandComponentUtils.PKG_ASSISTANT_SCREEN)
            if (assistantPackage != null) {
                info = context.packageManager.getApplicationInfo(assistantPackage, PackageManager.GET_META_DATA)
            }
        } catch (e: NameNotFoundException) {
            LogUtils.w(TAG, "isSupportAssistantSwipeUp NameNotFoundException$e")
        }
        return info
    }

    /**
     * Only the Standard and Drawer modes allow recommendations; any other LauncherMode returns
     * false.
     */
    @JvmStatic
    fun isSupportRecommendApp(targetMode: LauncherMode): Boolean {
        return ((targetMode == LauncherMode.Standard)
                || (targetMode == LauncherMode.Drawer)
                )
    }

    /**
     * Runs once per process. Brand and region flags come first because nearly every later step
     * reads isExp, isRLMDevice or isOPDevice. The remaining calls follow their dependencies:
     * lite-card state before initCardFeature, initCardFeature before initAssistantFeatures,
     * initGoogleOverlayFeature before the keep-alive and swipe-optimize checks, and
     * isGProductSeries before the folder recommendation.
     */
    @JvmStatic
    fun initFeature(context: Context) {
        // Returning here happens before sIsInited is set, so a later call can still run the full
        // initialization.
        if (context.packageManager == null) {
            LogUtils.w(TAG, "initFeature. The pm is null!")
            return
        }

        if (sIsInited) {
            LogUtils.i(TAG, "feature already init!")
            return
        }

        // SystemProperties.get without a default returns an empty string when unset; then no brand
        // comparison matches and only AppFeatureUtils.isRLMDevice() can set isRLMDevice.
        val brand: String = SystemProperties.get("ro.oplus.image.system_ext.brand")
        val defaultCNVersion = AppFeatureUtils.isDefaultCNVersion()
        isExp = !defaultCNVersion
        isSupportCardAndWidgetCombine = defaultCNVersion
        isOPDevice = "oneplus".equals(brand, ignoreCase = true)
        isOPPODevice = "oppo".equals(brand, ignoreCase = true)
        isOPExpDevice = this.isExp && isOPDevice
        isRLMDevice = "realme".equals(brand, ignoreCase = true) || AppFeatureUtils.isRLMDevice()
        isRLMExpDevice = isRLMDevice && isExp
        isSupportAnimSpeedQuickDefault = isRLMDevice
        isSupportShowInputInDrawer = isRLMDevice
        isSupportMultiApp = OplusMultiAppManager.getInstance().isMultiAppSupport
        LogUtils.d(TAG, "IS_EXP_VERSION:$isExp")

        isSupportWorkProfile = true
        isSupportChangeStklableNew = isExp
        isSupportFreezeApp = OplusFeatureConfigManager.getInstance().hasFeature(SUPPORT_FREEZE_APP)
        isSupportAod = OplusFeatureConfigManager.getInstance().hasFeature(FEATURE_IS_SUPPORT_AOD)
        isSellMode = OplusFeatureConfigManager.getInstance().hasFeature(SELL_MODE_FEATURE_NAME)
        isAutonameFolderDisabled = AppFeatureUtils.isAutoNameFolderDisabled()
        sIsLiveWallpaperDisabled = AppFeatureUtils.isLightWeightOS()
        updateSupportIconFallen()

        if (Utilities.IS_DEBUG_DEVICE) printFeatures()
        // Set before the remaining init calls, so re-entry during them returns early instead of
        // repeating work.
        sIsInited = true
        initGoogleOverlayFeature(context)

        LightOsCardFeatureUtil.initSupportLightOsCard(context);
        initCardFeature(context)
        initGroupCardFeature(context)

        initBranchSearchFeature(context)
        initDockerExpandFeature()

        sIsSoftwareConfidential = SystemProperties.getBoolean(FEATURE_IS_SOFTWARE_CONFIDENTIAL, false)
        // updateSupportShelfAssistant reads sShelfAssistantEnable, which is still false here
        // unless its setter ran before initFeature, so the combined shelf flag starts false in
        // that case.
        updateShelfSupport()
        updateSupportShelfAssistant()
        updateHiAssistantPullDownSupport()
        updateSearchRepeatStartSupport()
        isSupportIconShimmer = true
        sIsLinearVibratorSupport =
            OplusFeatureConfigManager.getInstance().hasFeature("oplus.software.vibrator_lmvibrator")
        isSupporNewWallpaperAnimation = SystemProperties.getBoolean(WALLPAPER_ANIMATION_SIGN, false)
        sIsConfidentialVersion = SystemProperties.getBoolean(IS_PERSIST_VERSION_STRING, false)

        // When the optical-enabled feature is declared, on-screen fingerprint support is true
        // regardless of the sensor property; otherwise only an optical or ultrasonic mSensorType
        // gives true.
        if (!OplusFeatureConfigManager.getInstance()
                .hasFeature("oplus.software.fingeprint_optical_enabled")
        ) {
            sIsOnScreenFingerPrintSupport = mSensorType == SENSOR_TYPE_OPTICAL ||
                    mSensorType == SENSOR_TYPE_ULTRASONIC
        } else {
            sIsOnScreenFingerPrintSupport = true
        }
        isOplusExpLockPkgSupport = isRLMDevice && isExp

        sIsSupportChangeStklableNew = isExp

        initSupportPullUpFeature(context)

        // Must precede initSupportFolderContentRecommendFeature, whose device exclusion reads
        // isGProductSeries together with isRLMExpDevice.
        isGProductSeries = RM_DEVICE_G_PRODUCT_SERIES == AppFeatureUtils.productSeries

        updateAssistScreenInstall(context)
        updateGlobalSearchInstall(context)
        initOplusOverlayKeepAliveFeature(context)
        initSupportSearchEntryFeature(context)
        initSupportBreenoEntryFeature(context)

        initAssistantFeatures(context)
        sIsSupportDynamicDeepShortcut = AppFeatureUtils.isSupportDynamicDeepShortcut()
        initSwipeToAssistantOptimizeFeature(context)
        initGlobalSearchMateData(context)
        initFilemanagerMateData(context)
        initBranchSearchMateData(context)
        initGlobalSearchSupportSinkMode(context)
        sIsSupportLuxunVirbrator =
            OplusFeatureConfigManager.getInstance().hasFeature(FEATURE_IS_SUPPORT_LUXUN_VIBRATOR)
        sIsSupportPocketStudio =
            OplusFeatureConfigManager.getInstance().hasFeature("oplus.software.pocketstudio.support")
        initOnePuttFeature(context)
        initTaskViewRemoteAnimationFeature(context)
        initSystemUiClearGestureAreaFeature(context)
        // Starts a background task and returns; the folder recommendation step that follows does
        // not wait for it.
        updateDomesticMarketSupportRecommendOnTablet()
        initSupportFolderContentRecommendFeature(context)
        initSupportInterceptSwipeUpGesture(context)
        initSupportCardSettingDragSync(context)
        if (LogUtils.isLoggableVerbose()) {
            LogUtils.v(
                TAG,
                "loadFeatureOptions: sIsCustomizedVersion = " + sIsCustomizedVersion +
                        ", sIsLinearVibratorSupport = " + sIsLinearVibratorSupport +
                        ", sIsConfidentialVersion = " + sIsConfidentialVersion +
                        ", sIsOnScreenFingerPrintSupport = " + sIsOnScreenFingerPrintSupport +
                        ", sIsSupportLuxunVirbrator = " + sIsSupportLuxunVirbrator +
                        ", sIsSupportTaskViewRemoteAnimation = " + sIsSupportTaskViewRemoteAnimation +
                        ", sIsSystemUiSupportClearBottomGestureArea = " + sIsSystemUiSupportClearBottomGestureArea +
                        ", sIsSupportFolderContentRecommend = " + sIsSupportFolderContentRecommend +
                        ", sIsSupportInterceptSwipeUpGesture = " + sIsSupportInterceptSwipeUpGesture
            )
        }

        // Runs late so FeatureFlags.updateTaskbarFlag() sees the taskbar fields computed after
        // every other flag here.
        initTaskbarFeature()
        sIsSupportUserDefinedFolderContentRecommend = AppFeatureUtils.isSupportUserDefinedFolderRecommend()
                && isExp
        // The branch manager's options are set up only on export RLM devices; other devices never
        // call it from here.
        if (isRLMDevice && isExp) {
            BranchManagerInjector.initFeatureOptions(context)
        }
    }
}
