/*
 * Builds and runs the home-screen settings list. It inflates a preference XML, looks up each entry
 * by key, and removes or re-adds entries according to feature flags, fold state and the current
 * launcher mode. Clicks and value changes go to helpers that either store the choice or open
 * another settings screen. onCreatePreferences sets mContext, initPreferences wires the listeners,
 * and updateLauncherStateInfo copies stored state into the entries; onResume after the first visit
 * and each EventBus event between onStart and onStop repeat that refresh. Switches are flipped by
 * hand in changeStatus while onPreferenceChange returns false for them, and
 * isCompactArrangementting blocks the lock, layout and page-turn actions while the arrangement
 * switch is loading.
 */
package com.android.launcher.settings

import com.oplus.basecommon.util.ClickUtils
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.database.ContentObserver
import android.net.Uri
import android.os.HandlerThread
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import com.android.common.config.FeatureOption
import com.android.common.util.BrandComponentUtils
import com.android.common.util.OplusFoldStateHelper
import com.android.overlay.OverlayProxy
import com.garberex.appcompat.poplist.PopupListItem
import com.garberex.appcompat.preference.COUIJumpPreference
import com.garberex.appcompat.preference.COUIMenuPreference
import com.garberex.appcompat.preference.COUIRecommendedPreference
import com.garberex.appcompat.preference.COUISwitchLoadingPreference
import com.garberex.appcompat.preference.COUISwitchPreference
import com.oplus.basecommon.thread.OplusExecutors
import java.util.ArrayList
import android.content.ComponentName
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.OnClickListener
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.android.common.config.ErrorLogger2
import com.android.common.util.AppFeatureUtils
import com.android.common.util.PackageUtils
import com.android.launcher.bottomsearch.BottomSearchDecoupleFeature
import com.android.launcher.breeno.UIRefreshEvent
import com.android.launcher.mode.LauncherModeManager
import com.android.launcher3.R
import com.garberex.appcompat.toolbar.COUIToolbar
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.util.IntentUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import android.content.ContentProviderClient
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.res.Resources
import android.os.DeadObjectException
import com.android.common.LauncherApplication
import com.android.common.config.Constants
import com.android.common.config.ErrorLogger
import com.android.launcher.MinorsStateManager
import com.android.launcher3.anim.AppLaunchAnimSpeedHandler
import com.android.overlay.OverlayUtils
import com.oplus.quickstep.events.EventBus
import libcore.io.IoUtils
import android.app.ActivityOptions
import android.hardware.display.DisplayManager
import android.widget.Toast
import com.android.common.util.LauncherSharedPrefs
import com.android.launcher.bottomsearch.BottomSearchJumpUtils
import com.android.launcher.guide.tabletupgrade.TabletUpgradeNewLayoutHelper
import com.android.launcher.powersave.SuperPowerModeManager
import com.android.launcher.sellmode.SaleModeGenerateXmlUtils
import com.android.launcher3.LauncherAppState
import com.android.launcher3.allapps.AllAppsRecyclerView
import com.garberex.appcompat.preference.COUIPreference
import com.android.launcher.bottomsearch.BottomSearchManager
import com.android.launcher.custom.OplusToolUtils
import com.android.launcher.guide.layoutupgrade.LayoutUpgradeSwitchManager
import com.android.launcher3.search.IndicatorEntry
import com.android.launcher3.uioverrides.states.blurdrawable.OplusBlurProperties
import com.android.launcher3.widget.WidgetAlignUtils
import com.garberex.appcompat.couiswitch.COUISwitch
import android.os.Process
import com.android.common.debug.DebugLog2
import com.android.launcher.UiConfig
import com.android.launcher.pageindicators.OplusPageIndicator
import com.android.launcher3.allapps.branch.BranchSearchHelper
import com.android.statistics.WidgetCardStatisticsManager
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.os.Debug
import android.text.TextUtils
import com.android.launcher.layout.LayoutUtilsManager
import com.android.launcher.rotation.ScreenRotationHelper
import com.android.launcher.touch.BasePullDownContent
import com.android.launcher3.LauncherState
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder
import com.heytap.browser.LauncherStatistics
import com.oplus.basecommon.thread.Executors
import android.util.Log
import android.util.Pair
import browser.BrowserFeatureFlags
import com.android.launcher.togglebar.adapter.ToggleBarDialogLayoutAdapter
import com.android.launcher.togglebar.controller.ToggleBarLayoutUIController
import com.android.launcher.togglebar.state.ToggleBarLayoutState
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.preference.PreferenceGroup
import com.android.common.util.ScreenUtils
import com.android.launcher3.allapps.branch.BranchManager

/**
 * Serves as the change listener for every switch and menu entry that initPreferences attaches it
 * to, and as a fold-state callback that is added in onCreateView and removed in onDestroy.
 */
class LauncherSettingsFragment : BaseSettingsFragment(), Preference.OnPreferenceChangeListener,
    OplusFoldStateHelper.OnFoldStateChangeCallback {
    /**
     * Registered only on exp builds in onCreatePreferences and unregistered under the same flag in
     * onDestroy. Its callbacks run on the UI helper executor's handler, not on the main thread. It
     * watches the assistant screen type so that a stored slide-down choice of type 4 can be reset
     * when that screen changes.
     */
    private val mAssistScreenSwitchObserver: ContentObserver = object : ContentObserver(
        OplusExecutors.getUI_HELPER_EXECUTOR().handler
    ) {
        override fun onChange(selfChange: Boolean) {
            val contentResolver = mContext.contentResolver
            // Falls back to OverlayProxy.getAssistScreenType() when the secure key is absent, so a
            // device that never wrote the key is judged by the overlay's own value.
            val currentAssistantType = Settings.Secure.getInt(
                contentResolver, KEY_ASSISTANT_SCREEN_TYPE,
                OverlayProxy.getAssistScreenType()
            )
            // There are two cases. When the shelf assistant feature is supported and enabled, type
            // 4 with assistant type 2 calls resetSlideDownState(false), which shows no dialog. On
            // any build, type 4 with assistant type 1 calls resetSlideDownState(true), which may
            // post the reset hint dialog. Example: stored type 4 with setting 1 skips the first
            // branch and reaches the second.
            if (FeatureOption.getSSupportAndEnableShelfAssistant()) {
                if ((SlideDownTypeHelper.getSlideDownTypeWithCheck(mContext)
                        == 4) && (currentAssistantType == 2)
                ) {
                    resetSlideDownState(false)
                }
            }
            if (SlideDownTypeHelper.getSlideDownTypeWithCheck(mContext)
                == 4 && currentAssistantType == 1
            ) {
                resetSlideDownState(true)
            }
        }
    }

    /**
     * Also registered and unregistered only on exp builds. It reacts to changes of the secure key
     * assistant_screen_type_left_enable and does nothing unless the current slide-down type is 4.
     */
    private val mShelfAssistScreenEnableObserver: ContentObserver = object : ContentObserver(
        OplusExecutors.getUI_HELPER_EXECUTOR().handler
    ) {
        override fun onChange(selfChange: Boolean) {
            // The slide-down type 4 entry depends on the shelf assistant being available
            if (SlideDownTypeHelper.getSlideDownTypeWithCheck(mContext) == 4) {
                resetSlideDownState(false)
            }
        }
    }

    /**
     * Created lazily by generateBranchPreference and kept across refreshes, so the same switch
     * object can be removed and added again when the launcher mode changes.
     */
    private var mBranchPreferenceForRLM: COUISwitchPreference? = null
    /**
     * Set only when updateBranchSearchPreference removes the XML entry outside mode 2. It is the
     * cached instance that is added back once the mode returns to 2.
     */
    private var mBranchSearchSettingPreference: Preference? = null
    private var mTabletLayoutUpgradeGuidePreference: Preference? = null
    private var mLauncherDockExpandEntry: COUIJumpPreference? = null
    private var mLauncherIconFallenEntry: COUIJumpPreference? = null
    private var mAppStartupSpeedPreference: COUIJumpPreference? = null
    private var mPageTurnSettingJump: COUIJumpPreference? = null
    private var mSystemMaterialBlurSettingJump: COUIJumpPreference? = null
    private var mDockSearchBoxForQSB: COUIJumpPreference? = null
    var mLauncherSearchEntryEnableSwitch: COUISwitchPreference? = null
    var mLauncherBreenoEntryEnableSwitch: COUISwitchPreference? = null
    var mOpenBottomSearchBoxEntry: COUIJumpPreference? = null
    private var mRecommendedPreference: COUIRecommendedPreference? = null
    private var mDockerBGPreference: COUIJumpPreference? = null
    private var mBrowserNewsSwitch: COUIMenuPreference? = null
    /**
     * The launcher mode type from LauncherModeManager, written by updateLauncherMode; it stays 0
     * until the first updateLauncherStateInfo call. Mode 3 hides the mode, layout and icon-fallen
     * entries, and mode 2 is the only mode that shows the branch search entries.
     */
    private var mCurLauncherMode = 0
    /**
     * Set to the host activity in onCreatePreferences before initPreferences runs. Nearly every
     * helper reads it, so no helper may run before that point.
     */
    lateinit var mContext: Context

    /**
     * Lazy, so the thread is created and started only on first access, with TAG as its name.
     */
    private val handlerThread by lazy {
        HandlerThread(TAG).apply { start() }
    }
    private var mLauncherLockedSwitch: COUISwitchPreference? = null
    private var mLauncherDoubleClickLockSwitch: COUISwitchPreference? = null
    private var mLauncherWidgetOptimizeSwitch: COUISwitchPreference? = null
    var mLauncherCategory: PreferenceCategory? = null
    private var mLauncherGestureCategory: PreferenceCategory? = null
    private var mLauncherMoreCategory: PreferenceCategory? = null
    private var mLayoutUpgradeGuidePreference: Preference? = null
    private var mLauncherModelEntry: COUIJumpPreference? = null
    private var mLauncherLayoutEntry: COUIJumpPreference? = null
    private var mLauncherFingerClearDotSwitch: COUISwitchPreference? = null
    /**
     * Filled by initIndicatorEntryMenu with the labels for types 2, 1 and 0, in that order,
     * matching the label array handed to the indicator menu.
     */
    private var mLauncherBottomButtonItemList = ArrayList<PopupListItem>()
    private var mLaucherSlideListPreference: COUIMenuPreference? = null
    /**
     * True until the first onResume finishes. onCreatePreferences has already refreshed the state,
     * so the first resume skips the repeat refresh.
     */
    private var mIsFirstOnResume = true
    /**
     * Read from the :settings:oplus_from_main_page intent extra in onCreateView. It selects the
     * root back animation of the host activity and is reported as 1 or 0 in the browser news
     * statistics event.
     */
    private var mFromMainPage = false
    /**
     * The delayed highlight check of this fragment, held so it can be posted
     * and removed again. The field is nullable, so a null value means nothing is scheduled.
     */
    private var mHighLightRunnable: Runnable? = Runnable { runHighlightCheck(this) }
    /**
     * True from the arrangement switch's onStartLoading until onStopLoading or the delayed
     * stopLoading task runs. While it is true, the lock switch ignores changes and the layout and
     * page-turn click handlers return early.
     */
    private var isCompactArrangementting = false
    private var mLauncherArrangementModeSwitch: COUISwitchLoadingPreference? = null
    /**
     * Rebuilt by initSlideDownState from getSlideDownItemList. Its order decides which item sits
     * at index 0, and onClickSlideDownPopMenuList checks that item.
     */
    var mSlideDownItemList = ArrayList<PopupListItem>()
    /**
     * Filled by initBrowserNewsSwitch with two items: index 0 is the news label and index 1 is the
     * second option. updateBrowserNewsSwitch and onClickSlideUpPopMenuList depend on that order.
     */
    private var mSlideUpItemList = ArrayList<PopupListItem>()
    var mLauncherIndicatorEntryMenu: COUIMenuPreference? = null
    /**
     * On non-exp builds, initPreferences hands it the current compat strategy and then registers
     * it with BottomSearchDecoupleFeature; onDestroy removes it.
     */
    private val mCompatStrategyChangeListener = LauncherCompatStrategyChangeListener(this)
    /**
     * Refreshes the branch switch title and shows the switch only when generateBranchPreference's
     * conditions hold. It does nothing until that switch has been created.
     */
    private val mStrategyChangeListener = object : OnStrategyChangeListener {
        override fun onStrategyChange(strategy: PagerLabelStrategy?) {
            val preference = mBranchPreferenceForRLM
            if (preference != null) {
                setTitle(preference)
                updateBranchPreferenceShow(preference)
            }
        }
    }
    private var mAodSupport = false
    /**
     * The key_from extra. startActivitySafely adds FLAG_ACTIVITY_CLEAR_TASK when it equals
     * VALUE_WALLPAPER_SETTING.
     */
    private var mFrom: String? = null
    /**
     * Held so that onDestroy can dismiss the reset hint dialog posted by resetSlideDownState.
     */
    private var mResetPullDownHintDialog: AlertDialog? = null
    private var mShowingDialog: Dialog? = null
    /**
     * Created in initPreferences. Its create, resume, stop and destroy hooks are called from the
     * matching lifecycle methods, and each call is guarded so that a failure is only logged.
     */
    private var mDynamicController: LauncherSettingsDynamicController? = null


    companion object {

        private const val TAG = "LauncherSettingsFragment"

        const val EXTRA_LAUNCHER_MODE = "launcher_mode"

        private const val ACTION_ICON = "com.oplus.uxdesign.icon.ACTION_UX_GUIDE_ACTIVITY"
        private const val PACKAGE_ICON_SETTING = "com.oplus.uxdesign"
        private const val ACTION_ICON_ACTIVITY = "com.oplus.uxdesign.icon.UxIconStyleActivity"

        private const val ACTION_NAVIGATION_BAR_SETTINGS = "oplus.intent.action.NAVIGATION_BAR_SETTINGS"
        private const val PACKAGE_NAVIGATION_BAR = "com.android.settings"
        private const val ACTION_NAVIGATION_BAR_ACTIVITY = "com.oplus.settings.OplusSettingsActivity\$NavigationBarSettingsActivity"

        private const val ACTION_NEW_DOUBLE_TAP = "com.oplus.action.oplusGestureGuide"
        private const val PACKAGE_NEW_DOUBLE_TAP_SETTING = "com.oplus.gesture"
        private const val ACTION_NEW_DOUBLE_TAP_ACTIVITY = "com.oplus.gesture.guide.GestureMainActivity"

        private const val ACTION_LOCK = "oplus.keyguard.action.KEYGUARD_SETTING"
        private const val PACKAGE_LOCK_SETTING = "com.oplus.notificationmanager"
        private const val ACTION_LOCK_ACTIVITY = "com.oplus.keyguard.keyguardsettings.KeyguardLauncherSettingsActivity"

        private const val ACTION_TASKBAR_SETTING_SETTING =
                "com.android.settings.MANUFACTURER_APPLICATION_SETTING"
        private const val PACKAGE_TASKBAR_SETTING = "com.android.launcher"
        private const val ACTION_TASKBAR_SETTING_TABLE_ACTIVITY =
                "com.android.launcher.settings.LauncherTabletTaskbarSettingActivity"
        private const val ACTION_TASKBAR_SETTING_ACTIVITY =
                "com.android.launcher.settings.LauncherTaskbarSettingActivity"

        private const val KEY_WALLPAPER_SETTING = "key_from"
        /**
         * Resolved once when the companion initializes. startActivitySafely compares it with mFrom
         * and ignores it when it is empty.
         */
        private val VALUE_WALLPAPER_SETTING =
                com.android.common.util.BrandComponentUtils.getString(com.android.common.util.BrandComponentUtils.LAUNCHERSETTINGSFRAGMENT_VALUE_WALLPAPER_SETTING)

        /**
         * These flags belong to the companion, so every instance shares them. getSlideDownItemList
         * overwrites both from each app's enabled state, and updateSlideDownState reads them to
         * decide whether types 4 and 7 keep their own labels. Both start true until the list is
         * first built.
         */
        private var mIsShelfAppEnable = true
        private var mIsHiAssistantAppEnable = true

        private const val BOTTOM_RECOMMEND_KEY = "bottom_recommended"
        /**
         * Same 300 ms value that checkHighlightDelayIfNeed passes to postDelayed.
         */
        private const val CHECK_HIGH_LIGHT_DELAY: Long = 300
        const val KEY_APP_UPDATE_DOT: String = "app_update_dot"
        const val KEY_LAUNCHER_CATEGORY: String = "category_launcher_layout"
        const val KEY_LAUNCHER_MORE: String = "category_launcher_vfx"
        const val KEY_TABLET_LAYOUT_UPGRADE_GUIDE_SETTINGS: String =
                "launcher_tablet_layout_upgrade_guide_settings"
        const val KEY_LAYOUT_UPGRADE_GUIDE_SETTINGS: String =
                "launcher_layout_upgrade_guide_settings"

        /**
         * 负一屏双击锁屏
         */
        const val KEY_LAUNCHER_DOUBLE_CLICK_LOCK: String = "launcher_double_click_lock"
        const val KEY_PAGE_TURN_JUMP = "page_turn_jump"
        const val KEY_SYSTEM_MATERIAL_BLUR_JUMP = "system_material_blur_jump"

        /** 负一屏锁定 */
        const val KEY_LAUNCHER_LOCKED: String = "launcher_locked"

        /**
         * 负一屏桌面布局
         */
        const val KEY_LAUNCHER_LAYOUT: String = "launcher_layout"

        /**
         * 负一屏自定义布局设置
         */
        const val KEY_LAUNCHER_PAGE: String = "launcher_page"

        const val KEY_LAUNCHER_MODE: String = "launcher_mode"

        /**
         * 最近任务卡片管理
         */
        const val KEY_LAUNCHER_RECENT_MANAGE: String = "launcher_recent_manage"

        const val KEY_LAUNCHER_INDICATOR_ENTRY = "launcher_indicator_entry"

        /**
         * 手势引导
         */
        const val KEY_LAUNCHER_GESTURE: String = "category_launcher_gesture"

        /**
         * 清除通知圆点
         */
        const val KEY_LAUNCHER_FINGER_CLEAR_DOT: String = "launcher_finger_clear_dot"

        /**
         * 下滑入口
         */
        const val KEY_LAUNCHER_SLIDE_DOWN = "launcher_slide_down"

        const val KEY_DOCK_EXPAND = "key_dock_expand"

        const val KEY_ICON_FALLEN = "key_icon_fallen"

        /**
         * 负一屏搜索条
         */
        const val KEY_LAUNCHER_IS_SHOW_SEARCH_BOX: String = "launcher_is_show_search_box"
        const val KEY_DOCK_SEARCH_FOR_QSB = "launcher_dock_search_for_qsb"
        const val KEY_ASSISTANT_SCREEN_TYPE = "assistant_screen_type"
        const val KEY_LAUNCHER_SEARCH_ENTRY_ENABLE = "launcher_search_entry_enable"
        const val KEY_LAUNCHER_BREENO_ENTRY_ENABLE = "launcher_breeno_entry_enable"

        /**
         * 负一屏列表切换（单排&双排模式）
         */
        const val KEY_LAUNCHER_IS_COMPACT_ARRANGEMENT: String = "launcher_is_compact_arrangement"

        /**
         * 负一屏跳转到浏览器的新闻开关
         */
        const val KEY_LAUNCHER_BROWSER_NEWS: String = "browser_news_switch"

        /**
         * DockerBG 设置
         */
        const val KEY_DOCKER_BG_SWITCH: String = "key_docker_bg_switch"
        const val KEY_DOCKER_BG_SWITCH_RED_DOT: String = "key_docker_bg_switch_red_dot"

        /**
         * 文件夹背景
         */
        const val KEY_FOLDER_BG_SWITCH: String = "key_folder_bg_switch"

        /**
         * 订阅服务入口
         */
        const val KEY_SET_SUBSCRIPTION: String = "entry_subscription"

        /**
         * 启动动效
         */
        const val KEY_SET_APP_STARTUP_ANIM_SPEED: String = "app_startup_anim_speed"

        /**
         * 系统材质模糊开关
         */
        const val KEY_SYS_MATERIAL_BLUR_SWITCH: String = "key_material_blur_switch_pref"

        /**
         * 个性化图标样式
         */
        const val KEY_PERSONALITY_ICON_STYLE: String = "personality_icon_style"

        /**
         * 个性化桌面布局
         */
        const val KEY_PERSONALITY_LAUNCHER_LAYOUT: String = "personality_launcher_layout"

        /**
         * 桌面模式设置页面
         */
        const val LAUNCHER_MODE_CLS: String = "com.android.launcher.settings.LauncherModeSettingActivity"
        const val ACTION_LAUNCHER_MODE_SETTINGS: String =
                "com.android.launcher.action.LAUNCHER_MODE_SETTINGS"

        const val LAUNCHER_MODE_DRAWER: Int = 2
        const val LAUNCHER_MODE_SIMPLE: Int = 3

        const val LAUNCHER_DOCK_EXPAND_CLS: String =
                "com.android.launcher.settings.LauncherDockExpandSettingActivity"
        const val ACTION_LAUNCHER_DOCK_EXPAND: String =
                "com.android.launcher.action.LAUNCHER_DOCK_EXPAND"

        /**
         * 滚落图标
         */
        const val LAUNCHER_ICON_FALLEN_CLS: String =
                "com.android.launcher.settings.LauncherIconFallenSettingActivity"
        const val ACTION_LAUNCHER_ICON_FALLEN: String =
                "com.android.launcher.action.LAUNCHER_ICON_FALLEN"

        /**
         * 系统材质模糊详细设置页面
         */
        const val SYSTEM_MATERIAL_BLUR_SETTING_CLS: String =
                "com.oplus.uxdesign.blurSettings.MaterialBlurSettingsActivity"
        const val ACTION_JUMP_TO_MATERIAL_BLUR_SETTING: String =
                "com.oplus.uxdesign.action.JUMP_TO_MATERIAL_BLUR_SETTING"

        const val PERSONALITY_PACKAGE_NAME = "com.oplus.uxdesign"

        /**
         * 搜索条设置入口
         */
        const val ACTION_LAUNCHER_QSB_SETTINGS: String = "com.android.launcher.action.LAUNCHER_QSB_SETTINGS"
        const val LAUNCHER_QSB_SETTINGS_CLS: String = ("com.android.launcher.settings.LauncherQsbSettingsActivity")

        /**
         * 启动速度设置
         */
        const val ACTION_LAUNCHER_START_UP_SPEED_SETTING: String =
                "com.android.launcher.action.LAUNCHER_START_UP_SPEED"

        private const val ACTIVITY_CAROUSEL_WALLPAPER_V1 = "com.heytap.pictorial.wallpaper.WallpaperActivity"
        private const val ACTIVITY_CAROUSEL_WALLPAPER_V2 = "com.heytap.pictorial.wallpaper.WallPaperActivity"

        private const val ACTION_CAROUSEL_WALLPAPER = Intent.ACTION_VIEW
        private const val PACKAGE_CAROUSEL_WALLPAPER = "com.heytap.pictorial"
        /**
         * Set as the data URI of the carousel wallpaper intent in initRecommended, on both build
         * types.
         */
        private val URI_CAROUSEL_WALLPAPER = Uri.parse("pictorial://wallpaper")

        private const val EXP_ACTION_CAROUSEL_WALLPAPER = "com.heytap.pictorial.wallpaper.ui.GUIDE_ACTION"
        private const val EXP_ACTIVITY_CAROUSEL_WALLPAPER = "com.heytap.pictorial.activities.CarouselWallpapersActivity"

        private const val INTENT_EXTRA_BACK_ACTION = "back_action"
        private const val KEY_CAROUSEL_WALLPAPER_OPEN_FROM = "wallpaper_open_from_key"
        private const val VALUE_CAROUSEL_WALLPAPER_OPEN_FROM = 0

        const val ACTION_LAUNCHER_SETTINGS_HOTSEAT_BG: String = "com.android.launcher.action.LAUNCHER_SETTINGS_HOTSEAT_BG"
        // The dock background entry opens the same hotseat background screen.
        const val ACTION_DOCKER_BG_SETTING: String = ACTION_LAUNCHER_SETTINGS_HOTSEAT_BG

        private const val IS_IN_SIMPLE_MODE: String = "is_in_simple_mode"

        private const val METHOD_IS_IN_SIMPLE_MODE: String = "METHOD_IS_IN_SIMPLE_MODE"

        /**从负一屏进入负一屏一级设置页*/
        const val METHOD_GET_LAUNCHER_MODE_SETTINGS = "getLauncherModeSettings"

        private const val KEY_SLIDE_VIEW_TO_SETTING = "is_slide_view_to_setting_key"

        private const val BRANCH_SEARCH_URI = "content://com.oppo.quicksearchbox.FeatureProvider"
        const val BRANCH_SEARCH_SETTINGS_PREFERENCE_KEY = "smart_search_settings_title"

        /**
         * 负一屏搜索框样式设置entry
         */
        const val KEY_SEARCH_STYLE_SETTING_ENTRY: String = "launcher_search_style_setting_entry"

        /**
         * 负一屏小部件服务优化设置entry
         */
        const val KEY_WIDGET_OPTIMIZE_SETTING_ENTRY: String = "launcher_widget_optimize_setting_entry"

        /**
         * Same 1000 ms value that stopLoading waits before it finishes the loading state.
         */
        private const val COLOR_SWITH_LODING_DELAY = 1000
        private const val ERROR_TITLE = "startActivity E: "

        private val PULL_DOWN_SETTING_KEY = "launcher_slide_down"

        private val LOCKED_SETTING_KEY = "is_launcher_layout_locked"
        private val DOUBLE_CLICK_LOCKED_SETTING_KEY = "is_double_click_lock"
        private val FINGER_CLEAR_DOT_KEY = "is_finger_clear_dot"
        private val SEARCH_ENTRY_SETTING_KEY = "is_search_entry_enable"
        private val BREENO_ENTRY_SETTING_KEY = "is_breeno_entry_enable"

        private val BROWSER_NEWS_SWITCH_KEY = "browser_news_switch"

        private val FINGER_CLEAR_DOT = "launcher_finger_clear_dot"

        private val INDICATE_ENTRY = "launcher_indicator_entry"
        private val APP_STARTUP_ANIM_SPEED = "app_startup_anim_speed"

        private const val BRANCH_SEARCH_SETTING_KEY = "global_search_setting_entrance_preference"


        /**
         * aodSupport true selects launcher_settings_title; false selects launcher_setting.
         * getTitle always passes false.
         */
        fun getActionbarTitle(aodSupport: Boolean): String {
            if (aodSupport) {
                return LauncherApplication.getAppContext().resources.getString(
                    R.string.launcher_settings_title
                )
            } else {
                return LauncherApplication.getAppContext().resources.getString(
                    R.string.launcher_setting
                )
            }
        }

        /**
         * Checks the first search package and, only if it is missing or disabled, the second one.
         * A missing package is logged and counted as absent, and a null context yields false.
         * Example: with the first package disabled and the second enabled, the result is true.
         */
        private fun globalsearchEnable(context: Context?): Boolean {
            var applicationInfo: ApplicationInfo? = null
            var fallbackApplicationInfo: ApplicationInfo? = null
            try {
                applicationInfo = context?.packageManager?.getApplicationInfo(
                        "com.heytap.quicksearchbox", 0)
            } catch (e: PackageManager.NameNotFoundException) {
                ErrorLogger.logException("NameNotFoundException", e, TAG)
            }
            if (applicationInfo != null && applicationInfo.enabled) {
                return true
            }
            try {
                fallbackApplicationInfo = context?.packageManager?.getApplicationInfo(
                    "com.oppo.quicksearchbox", 0)
            } catch (e: PackageManager.NameNotFoundException) {
                ErrorLogger.logException("NameNotFoundException", e, TAG)
            }
            return fallbackApplicationInfo != null && fallbackApplicationInfo.enabled
        }

        /**
         * Builds the slide-down menu in a fixed order. The assistant item comes first if that
         * pull-down is supported; the shelf item follows if shelf is supported and the overlay
         * allows it. The global search item is added if a search package is enabled, and the
         * notification and control center item is always last. Example: with no assistant, no
         * shelf and no search package, the list holds only the notification item. As a side
         * effect, it refreshes the two companion enable flags.
         */
        @JvmStatic
        fun getSlideDownItemList(context: Context): ArrayList<PopupListItem>{
            val list = ArrayList<PopupListItem>()
            val slideDownResourse = context.resources
            if (FeatureOption.getSIsHiAssistantPullDownSupport()) {
                // The enabled state is stored in the companion flag and passed as the item's
                // fourth argument. updateSlideDownState later shows the global search label for
                // type 7 when this flag is false.
                mIsHiAssistantAppEnable = PackageUtils.isApplicationEnabled(
                    PackageUtils.getApplicationEnabledSetting(
                        context,
                        "com.oplus.leftscreen"
                    )
                )
                list.add(
                    PopupListItem(

slideDownResourse.getString(R.string.pull_down_dialog_hiassistant),
                        0, false, mIsHiAssistantAppEnable))
            }
            if (FeatureOption.getSIsShelfSupport() && OverlayUtils.shouldShowSwipeDownShelfItem()) {
                mIsShelfAppEnable = PackageUtils.isApplicationEnabled(
                    PackageUtils.getApplicationEnabledSetting(
                        context,
                        "com.coloros.assistantscreen"
                    )
                )
                list.add(
                    PopupListItem(

slideDownResourse.getString(R.string.pull_down_dialog_shelf),
                        0, false, mIsShelfAppEnable))
            }
            if (globalsearchEnable(context)) {
                list.add(PopupListItem(slideDownResourse.getString(R.string.search_global), 0, false, true))
            }

            list.add(PopupListItem(slideDownResourse.getString(R.string.notification_and_control_center), 0, false, true))
            return list
        }

        /**
         * Returns null at once when the export flag is off. Otherwise it acquires an unstable
         * client for the provider, calls the method named by
         * Constants.Packages.KEY_EXPORT_GLOBAL_SEARCH on the provider's authority, and returns the
         * Bundle from that call. An IllegalArgumentException or DeadObjectException is logged and
         * yields null, and the client is closed in finally on every path.
         */
        @JvmStatic
        fun getExportGlobalSearchData(context: Context): Bundle? {
            var client: ContentProviderClient? = null
            var bundle: Bundle? = null
            if (!FeatureOption.sExportGlobalSearchMateData) {
                return null
            }
            try {
                client = context.contentResolver.acquireUnstableContentProviderClient(
                    Uri.parse(
                        "content://com.oppo.quicksearchbox.FeatureProvider"
                    )
                )
                val uri = Uri.parse("content://com.oppo.quicksearchbox.FeatureProvider")
                val authority = uri.authority
                if (authority != null) {
                    // When the method-name constant is null, the call is skipped and null is
                    // returned. A null client likewise leaves the bundle null, because the safe
                    // call skips the provider call.
                    Constants.Packages.KEY_EXPORT_GLOBAL_SEARCH?.let { method ->
                        bundle = client?.call(
                            authority,
                            method, null, null
                        )
                    }
                }

            } catch (e: IllegalArgumentException) {
                LogUtils.e("BranchSearchHelper", "$e")
            } catch (e: DeadObjectException) {
                LogUtils.e("BranchSearchHelper", "deadObjectException:$e")
            } finally {
                IoUtils.closeQuietly(client)
            }
            return bundle
        }
        private const val ACTION_LAUNCHER_START_UP_SPEED = "com.android.launcher.action.LAUNCHER_START_UP_SPEED"

        /**
         * Static entry point to onIconFallenClick, which starts the icon-fallen screen and returns
         * false.
         */
        @JvmStatic
        fun openIconFallenSettings(fragment: LauncherSettingsFragment, preference: Preference): Boolean {
            return fragment.onIconFallenClick(fragment, preference)
        }

        /**
         * Static entry point to the private onLayoutUpgradeGuideClick; it always returns true
         * because that method does.
         */
        @JvmStatic
        fun openTabletLayoutUpgradeGuide(fragment: LauncherSettingsFragment, preference: Preference): Boolean {
            return fragment.onLayoutUpgradeGuideClick(preference)
        }
    }


    /**
     * Instance copy of the companion TAG; both hold the same value.
     */
    private val TAG = "LauncherSettingsFragment"

    /**
     * Returns before loading any preferences when there is no activity or no intent, which leaves
     * the screen empty. mContext must be set before initPreferences because the init steps read
     * it. mIsFirstOnResume is reset to true so that the first onResume skips the refresh that
     * updateLauncherStateInfo performs here.
     */
    override fun onCreatePreferences(
        savedInstanceState: Bundle?,
        rootKey: String?
    ) {
        val activity = activity
        if (activity == null) {
            LogUtils.i(TAG, "onCreate activity == null")
            return
        }
        mContext = activity
        val intent = activity.intent
        if (intent == null) {
            LogUtils.i(TAG, "onCreate intent == null")
            return
        }
        mAodSupport = FeatureOption.isSupportAod()
        // Every entry looked up later by key comes from this XML tree, so a key missing from
        // R.xml.launcher_settings leaves its field null. Each later use of such a field is a safe
        // call that does nothing.
        addPreferencesFromResource(R.xml.launcher_settings)
        initPreferences()
        // Both observers are registered only on exp builds. onDestroy unregisters them under the
        // same flag, so registration and removal stay paired.
        if (FeatureOption.isExp) {
            activity.contentResolver.registerContentObserver(
                Settings.Secure.getUriFor(
                    "assistant_screen_type"
                ), false,
                mAssistScreenSwitchObserver
            )
            activity.contentResolver.registerContentObserver(
                Settings.Secure.getUriFor(
                    "assistant_screen_type_left_enable"
                ), false,
                mShelfAssistScreenEnableObserver
            )
        }
        mFrom = intent.getStringExtra("key_from")
        mIsFirstOnResume = true
        updateLauncherStateInfo()
    }

    /**
     * The base class view is force-unwrapped, so a null view throws. When the view has no toolbar,
     * the method returns early and skips the from-main-page flag, the back arrow and the
     * fold-state callback registration.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = super.onCreateView(inflater, container, savedInstanceState)!!
        val toolbar = view.findViewById<COUIToolbar>(R.id.toolbar) ?: return view
        LogUtils.d(TAG, "savedInstanceState:$savedInstanceState")
        // Passes the from-main-page flag to the host activity, so its root view back animation
        // matches how the screen was opened.
        if (activity != null) {
            mFromMainPage = IntentUtils.getBooleanExtra(
                activity!!.intent!!,
                ":settings:oplus_from_main_page",
                false
            )
            LogUtils.d(TAG, "fromMainPage:$mFromMainPage")
            if ((activity is LauncherSettingsActivity)) {
                (activity as LauncherSettingsActivity).enableRootViewBackAnim(
                    mFromMainPage
                )
            }
        }
        // Sets the back arrow only when the toolbar has no navigation icon, so an icon supplied by
        // the layout or the base class is kept.
        if (toolbar.navigationIcon == null) {
            toolbar.setNavigationIcon(R.drawable.coui_back_arrow)
        }
        // Paired with removeCallback in onDestroy. onFoldStateChange then refreshes the
        // icon-fallen and page-turn entries.
        val foldStateHelper = OplusFoldStateHelper.getInstance()
        if (foldStateHelper != null) {
            foldStateHelper.addCallBack(this)
        }
        return view
    }

    /**
     * Removes the item animator, so entries added or removed by the refresh methods appear without
     * RecyclerView item animations.
     */
    override fun onCreateRecyclerView(
        inflater: LayoutInflater,
        parent: ViewGroup,
        savedInstanceState: Bundle?
    ): RecyclerView {
        val recyclerView =
            super.onCreateRecyclerView(inflater, parent, savedInstanceState)
        recyclerView.setItemAnimator(null)
        return recyclerView
    }

    /**
     * Fills the recommended preference at the bottom of the list with shortcuts to other settings
     * screens. The work runs inside lifecycleScope, so the carousel check can switch to
     * Dispatchers.IO and then return. Each shortcut except the navigation bar one is added only
     * when isActivityDisplay finds an activity for its intent. The preference is shown with the
     * finished list, or hidden when the list is empty.
     */
    fun initRecommended() {
        mRecommendedPreference =
            preferenceScreen.findPreference<COUIRecommendedPreference>("bottom_recommended")
        if (mRecommendedPreference != null) {
            lifecycleScope.launch {
                val entityList =
                    ArrayList<COUIRecommendedPreference.RecommendedEntity>()
                val intentIcon = Intent()
                intentIcon.component = ComponentName(
                    "com.oplus.notificationmanager",
                    "com.oplus.keyguard.keyguardsettings.KeyguardLauncherSettingsActivity"
                )
                intentIcon.action = "oplus.keyguard.action.KEYGUARD_SETTING"
                // Resolving the intent first keeps shortcuts to screens that the device lacks out
                // of the list. Each click still catches any Throwable from startActivity and logs
                // it.
                val iconActivityValid = isActivityDisplay(intentIcon)
                if (iconActivityValid) {
                    val entity1 =
                        COUIRecommendedPreference.RecommendedEntity(
                            getString(R.string.launcher_lock_setting_search),
                            OnClickListener {
                                try {
                                    startActivity(intentIcon)
                                } catch (e: Throwable) {
                                    ErrorLogger2.log("startActivity E: ", e.message, TAG)
                                }
                            }
                        )
                    entityList.add(entity1)
                }
                val intentUxIcon = Intent()
                intentUxIcon.component = ComponentName(
                    "com.oplus.uxdesign",
                    "com.oplus.uxdesign.icon.UxIconStyleActivity"
                )
                intentUxIcon.action =
                    "com.oplus.uxdesign.icon.ACTION_UX_GUIDE_ACTIVITY"
                val activityValid = isActivityDisplay(intentUxIcon)
                if (activityValid) {
                    val entity2 =
                        COUIRecommendedPreference.RecommendedEntity(
                            getString(R.string.launcher_icon_setting_search),
                            OnClickListener {
                                try {
                                    startActivity(intentUxIcon)
                                } catch (e: Throwable) {
                                    ErrorLogger2.log("startActivity E: ", e.message, TAG)
                                }
                            }
                        )
                    entityList.add(entity2)
                }
                if (LauncherSettingsUtils.isGestureNewDoubleClickLockSupport()) {
                    val intentScreenOff = Intent()
                    intentScreenOff.component = ComponentName(
                        "com.oplus.gesture",
                        "com.oplus.gesture.guide.GestureMainActivity"
                    )
                    intentScreenOff.action = "com.oplus.action.oplusGestureGuide"
                    val screenOffValid = isActivityDisplay(intentScreenOff)
                    if (screenOffValid) {
                        val entity3 =
                            COUIRecommendedPreference.RecommendedEntity(
                                getString(R.string.double_click_screen_off_title),
                                OnClickListener {
                                    try {
                                        startActivity(intentScreenOff)
                                    } catch (e: Throwable) {
                                        ErrorLogger2.log("startActivity E: ", e.message, TAG)
                                    }
                                }
                            )
                        entityList.add(entity3)
                    }
                }

                val intentNavigationBar = Intent()
                intentNavigationBar.component = ComponentName(
                    "com.android.settings",
                    "com.oplus.settings.OplusSettingsActivity\$NavigationBarSettingsActivity"
                )
                intentNavigationBar.action = "oplus.intent.action.NAVIGATION_BAR_SETTINGS"

                // Added without an isActivityDisplay check, unlike the other shortcuts, so it is
                // present whenever this coroutine reaches its end.
                val entity5 =
                    COUIRecommendedPreference.RecommendedEntity(
                        getString(R.string.system_navigation_method),
                        OnClickListener {
                            try {
                                startActivity(intentNavigationBar)
                            } catch (e: Throwable) {
                                ErrorLogger2.log("startActivity E: ", e.message, TAG)
                            }
                        }
                    )
                entityList.add(entity5)

                // The taskbar shortcut needs both the OTA version update flag and taskbar support.
                // Tablets target the tablet taskbar activity and other devices target the phone
                // one, with the same action.
                if (LauncherModeManager.isOtaVersionUpdate() && FeatureOption.getSIsSupportTaskBar()) {
                    val intentRecentTaskBar = Intent()
                    if (AppFeatureUtils.isTablet()) {
                        intentRecentTaskBar.component = ComponentName(
                            "com.android.launcher",
                            "com.android.launcher.settings.LauncherTabletTaskbarSettingActivity"
                        )
                    } else {
                        intentRecentTaskBar.component = ComponentName(
                            "com.android.launcher",
                            "com.android.launcher.settings.LauncherTaskbarSettingActivity"
                        )
                    }
                    intentRecentTaskBar.action = "com.android.settings.MANUFACTURER_APPLICATION_SETTING"
                    val entityDock =
                        COUIRecommendedPreference.RecommendedEntity(
                            getString(R.string.launcher_dock_expand_title),
                            OnClickListener {
                                try {
                                    startActivity(intentRecentTaskBar)
                                } catch (e: Throwable) {
                                    ErrorLogger2.log("startActivity E: ", e.message, TAG)
                                }
                            }
                        )
                    entityList.add(entityDock)
                }

                // The package must handle either the view action or the guide action before
                // supportCarouselWallpaperCache runs on Dispatchers.IO. The coroutine suspends
                // there and resumes on the scope's dispatcher to build the shortcut.
                if (PackageUtils.isExist(
                        mContext,
                        "android.intent.action.VIEW",
                        "com.heytap.pictorial"
                    )
                    || PackageUtils.isExist(
                        mContext,
                        "com.heytap.pictorial.wallpaper.ui.GUIDE_ACTION",
                        "com.heytap.pictorial"
                    )
                ) {
                    val supportCarouselWallpaper: Boolean = withContext(Dispatchers.IO) {
                        supportCarouselWallpaperCache()
                    }
                    if (supportCarouselWallpaper) {
                        val intentPictorial = Intent()
                        // Exp builds use the carousel activity with the guide action; other builds
                        // use the wallpaper activity with ACTION_VIEW. Both get open-from value 0,
                        // the slide-view flag set to true and the carousel URI as data.
                        if (FeatureOption.isExp) {
                            intentPictorial.component = ComponentName(
                                "com.heytap.pictorial",
                                "com.heytap.pictorial.activities.CarouselWallpapersActivity"
                            )
                            intentPictorial.action = "com.heytap.pictorial.wallpaper.ui.GUIDE_ACTION"
                        } else {
                            intentPictorial.component = ComponentName(
                                "com.heytap.pictorial",
                                "com.heytap.pictorial.wallpaper.WallPaperActivity"
                            )
                            intentPictorial.action = "android.intent.action.VIEW"
                        }
                        intentPictorial.putExtra("wallpaper_open_from_key", 0)
                        intentPictorial.putExtra("is_slide_view_to_setting_key", true)
                        intentPictorial.setData(URI_CAROUSEL_WALLPAPER)
                        val entityCarouselWallpaper =
                            COUIRecommendedPreference.RecommendedEntity(
                                getString(R.string.lockscreen_carousel_wallpaper),
                                OnClickListener {
                                    try {
                                        startActivity(intentPictorial)
                                    } catch (e: Throwable) {
                                        ErrorLogger2.log("startActivity E: ", e.message, TAG)
                                        // On non-exp builds, a failed launch is retried once with
                                        // a class name that differs from the first try only in the
                                        // letter case of its last word. A second failure is logged
                                        // as well.
                                        if (!FeatureOption.isExp) {
                                            try {
                                                intentPictorial.component = ComponentName(
                                                    "com.heytap.pictorial",
                                                    "com.heytap.pictorial.wallpaper.WallpaperActivity"
                                                )
                                                startActivity(intentPictorial)
                                            } catch (e1: Throwable) {
                                                ErrorLogger2.log("startActivity E: ", e1.message, TAG)
                                            }
                                        }
                                    }
                                }
                            )
                        entityList.add(entityCarouselWallpaper)
                    }
                }
                // Sets the list on the preference and then calls notifyChanged, so a view that is
                // already bound redraws with the new shortcuts.
                if (mRecommendedPreference != null) {
                    if (entityList.isNotEmpty()) {
                        mRecommendedPreference!!.setVisible(true)
                        mRecommendedPreference!!.a = entityList
                        mRecommendedPreference!!.notifyChanged()
                    } else {
                        mRecommendedPreference!!.setVisible(false)
                    }
                }
            }
        }
    }


    /**
     * Returns false when the fragment is detached (no context), when there is no package manager,
     * or when queryIntentActivities finds no match. True means that at least one activity resolves
     * the intent.
     */
    fun isActivityDisplay(intent: Intent): Boolean {
        val context = context ?: return false
        val packageManager = context.packageManager ?: return false
        val resolveInfos = packageManager.queryIntentActivities(intent, 0)
        return !resolveInfos.isNullOrEmpty()
    }




    /**
     * Schedules the delayed highlight check after the preferences are bound, because
     * runHighlightCheck needs the list adapter that binding creates.
     */
    override fun onBindPreferences() {
        super.onBindPreferences()
        checkHighlightDelayIfNeed()
    }




    /**
     * Delivered only while the fragment is started, because onStart registers with EventBus and
     * onStop unregisters. It runs the same refresh as onResume after the first visit.
     */
    fun onBusEvent(event: UIRefreshEvent) {
        updateLauncherStateInfo()
        checkPreferenceEnable()
    }


    /**
     * Tears down in this order: the dynamic controller (a failure is only logged), the handler
     * thread's queued messages and the thread itself, the two exp observers, any open dialogs, the
     * fold callback and finally the compat strategy listener.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            if (mDynamicController != null) {
                mDynamicController!!.onDestroyPreference()
            }
        } catch (e: Throwable) {
            ErrorLogger2.log("onDestroy: exception: ", e.message, TAG)
        }
        handlerThread.getThreadHandler().removeCallbacksAndMessages(null)
        handlerThread.quit()
        if (FeatureOption.isExp) {
            if (mContext != null && mContext.contentResolver != null) {
                mContext.contentResolver.unregisterContentObserver(
                    mAssistScreenSwitchObserver
                )
                mContext.contentResolver.unregisterContentObserver(
                    mShelfAssistScreenEnableObserver
                )
            }
        }
        // Both dialogs are dismissed so they do not outlive the activity window. mShowingDialog is
        // then cleared, while mResetPullDownHintDialog keeps its reference.
        if (mShowingDialog != null) {
            mShowingDialog!!.dismiss()
        }


        if (null != mResetPullDownHintDialog) {
            mResetPullDownHintDialog!!.dismiss()
        }
        mShowingDialog = null
        val foldStateHelper = OplusFoldStateHelper.getInstance()
        if (foldStateHelper != null) {
            foldStateHelper.removeCallback(this)
        }
        BottomSearchDecoupleFeature.removeCompatStrategyChangeListener(mCompatStrategyChangeListener)
    }


    /**
     * Cancels the pending highlight check once the list view is gone. The runnable is also set to
     * null, so later binds schedule nothing.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        rmCheckHighlightDelayIfNeed()
    }

    /**
     * Both entries depend on fold state. updatePageTurnEntry hides the page-turn entry while a
     * fold screen is expanded, and updateIconFallenEntry re-evaluates its entry and the visibility
     * of the gesture category.
     */
    override fun onFoldStateChange(isFold: Boolean) {
        updateIconFallenEntry()
        updatePageTurnEntry()
    }

    /**
     * Returning false tells the preference not to store newValue; the switches instead flip
     * themselves in changeStatus. The slide-down, indicator and browser news menus return their
     * own handler's result, so an accepted label is kept. Example: choosing the notification label
     * in the slide-down menu reaches onClickSlideDownPopMenuList, which stores type 6 and returns
     * true.
     */
    override fun onPreferenceChange(preference: Preference, newValue: Any): Boolean {
        val key = preference.key
        LogUtils.i(TAG, "onPreferenceChange, key: $key")
        if ("launcher_locked" == key) {
            // While the arrangement switch is loading, lock changes are ignored, and returning
            // false leaves the lock switch unchanged.
            if (!isCompactArrangementting) {
                changeStatus(LOCKED_SETTING_KEY, null)
                checkPreferenceEnable()
            }
            return false
        } else if (APP_STARTUP_ANIM_SPEED == key) {
            // parseSpeedLevel with false turns the new value into an index into
            // app_startup_anim_speed_settings for the displayed text. The raw value string is what
            // gets written to the secure setting setting_app_startup_anim_speed.
            val start = AppLaunchAnimSpeedHandler.parseSpeedLevel(mContext, newValue.toString(), false)
            val thumbValue = getAppStartupAnimSpeedStatusText(start)
            mAppStartupSpeedPreference?.assignment = thumbValue
            val resolver = mContext.contentResolver
            Settings.Secure.putString(resolver, "setting_app_startup_anim_speed", newValue.toString())
        } else if (PULL_DOWN_SETTING_KEY == key) {
            return onClickSlideDownPopMenuList(newValue.toString())
        } else if ("launcher_double_click_lock" == key) {
            changeStatus(DOUBLE_CLICK_LOCKED_SETTING_KEY, null)
        } else if (FINGER_CLEAR_DOT == key) {
            changeStatus(FINGER_CLEAR_DOT_KEY, null)
        } else if ("launcher_search_entry_enable" == key) {
            changeStatus(SEARCH_ENTRY_SETTING_KEY, null)
        } else if ("launcher_breeno_entry_enable" == key) {
            changeStatus(BREENO_ENTRY_SETTING_KEY, null)
        } else if (INDICATE_ENTRY == key) {
            return onClickIndicatorEntryMenu(newValue.toString())
        } else if ("launcher_widget_optimize_setting_entry" == key) {
            changeStatus("is_optimize_widget", null)
        } else if (BROWSER_NEWS_SWITCH_KEY == key) {
            return onClickSlideUpPopMenuList(newValue.toString())
        }
        return false
    }

    /**
     * The controller resume runs on every resume. Later resumes also refresh the state and the
     * enable rules, and refresh the branch search entry when branch search is supported, because
     * another screen may have changed them. mIsFirstOnResume is cleared only after those checks.
     */
    override fun onResume() {
        super.onResume()
        runCatching{
            mDynamicController?.onResumePreference()
        }.onFailure {
            ErrorLogger2.logMessage("onResume: exception: ", it.message, TAG)
        }
        if (!mIsFirstOnResume) {
            updateLauncherStateInfo()
            checkPreferenceEnable()
        }
        if (!mIsFirstOnResume && FeatureOption.getSIsSupportBranchSearch()) {
            updateBranchSearchPreference()
        }

        mIsFirstOnResume = false
        // In launcher mode 3 the launcher mode entry is not shown.
        if (mCurLauncherMode == 3
            && mLauncherModelEntry != null) {
            LogUtils.i(TAG, " onResume removePreference.")
            mLauncherCategory?.removePreference(mLauncherModelEntry)
        }
        // Both upgrade guides are re-checked on each resume, so the guide entry can appear or
        // disappear after the user returns from a layout change.
        if (AppFeatureUtils.isSurpportLayoutUpgrade()) {
            initLayoutUpgradeGuide()
        }

        if (AppFeatureUtils.isTablet()) {
            initTabletLayoutUpgradeGuide()
        }
    }
    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        runCatching{
            mDynamicController?.onStopPreference()
        }.onFailure {
            ErrorLogger2.logMessage("onStop: exception: ", it.message, TAG)
        }
        EventBus.getDefault().unregister(this)
    }

    /**
     * Shows the branch search entry in launcher mode 2 and removes it in the other modes.
     */
    fun updateBranchSearchPreference() {
            // In mode 2, the cached entry is added back only when the category holds no entry with
            // that key, so repeated resumes never add a duplicate. Outside mode 2, the entry is
            // found, cached and removed. Example: the first resume in mode 1 removes and caches
            // the XML entry, and a later resume in mode 2 adds the same object back.
            if (mCurLauncherMode == 2) {
                mBranchSearchSettingPreference?.let { branchSearchEntrance ->
                    val findBranchSearchPreference =
                        mLauncherCategory?.findPreference<Preference>(BRANCH_SEARCH_SETTING_KEY)
                    if (findBranchSearchPreference == null) {
                        mLauncherCategory?.addPreference(branchSearchEntrance)
                    }
                }
            }
            if (mCurLauncherMode != 2) {
                val findBranchSearchPreference =
                    mLauncherCategory?.findPreference<Preference>(BRANCH_SEARCH_SETTING_KEY)
                findBranchSearchPreference?.let { preference ->
                    LogUtils.i(TAG, " updateBranchSearchPreference remove branch setting preference")
                    mBranchSearchSettingPreference = preference
                    mLauncherCategory?.removePreference(preference)
                }
        }
    }

    /**
     * Initialize Browser news switch
     */
    private fun initBrowserNewsSwitch() {
        // Runs only while the fragment is attached. The first menu label comes from the browser
        // package's own string resource app_feeds_slide_up_name. A null package name, a missing
        // package, a missing resource or an empty string all fall back to
        // browser_news_defaulet_name. With no activity, the first label is an empty string.
        context?.let {
            mBrowserNewsSwitch = findPreference<COUIMenuPreference>(BROWSER_NEWS_SWITCH_KEY)
            mBrowserNewsSwitch?.setOnPreferenceChangeListener(this)
            val activity = activity
            var sliceUpName : String? = null
            if (activity != null) {
                try {
                    val browserPackage = BrandComponentUtils.getString(BrandComponentUtils.PACKAGE_HEYTAP_BROWSER)
                    browserPackage?.let {
                        val browserContext = activity.packageManager.getResourcesForApplication(it)
                        // getIdentifier returns 0 when the name is absent. getString(0) then
                        // throws Resources.NotFoundException, and the catch below leaves the
                        // default label to the finally block.
                        val resId = browserContext.getIdentifier("app_feeds_slide_up_name", "string",
                            it)
                        val resName = browserContext.getString(resId)
                        sliceUpName = resName
                    }
                }catch(e: PackageManager.NameNotFoundException) {
                    LogUtils.w("BrowserUtils","getBrowserNewsResource NameNotFoundException$e")
                }catch(e: Resources.NotFoundException) {
                    LogUtils.w("BrowserUtils","getBrowserNewsResource NotFoundException$e")
                }finally {
                    if(sliceUpName == null || sliceUpName!!.isEmpty()) {
                        sliceUpName = activity.getString(R.string.browser_news_defaulet_name)
                    }
                }
            }
            mSlideUpItemList.add(PopupListItem(sliceUpName ?: "", 0, false, true))
            val widgetText = it.getString(R.string.browser_news_switch_select_two)
            mSlideUpItemList.add(PopupListItem(widgetText, 0, false, true))
            // The array is built from each item's k in list order and handed to the menu together
            // with the item list, so positions 0 and 1 line up between the two.
            val sliceUpEntries = Array(mSlideUpItemList.size) {
                mSlideUpItemList[it].k
            }
            mBrowserNewsSwitch?.d(sliceUpEntries)
            mBrowserNewsSwitch?.e(sliceUpEntries)
            mBrowserNewsSwitch?.f(mSlideUpItemList)

            // In minors mode the menu is disabled but not hidden; updateBrowserNewsSwitch decides
            // its visibility separately.
            if(MinorsStateManager.INSTANCE.isMinorsModeEnable()) {
                mBrowserNewsSwitch?.isEnabled = false
            }
        }
    }

    /**
     * Returns true (handled, nothing opened) in super power mode or while the arrangement switch
     * is loading. On a device with more than one display, it starts the page-turn intent on
     * display 0 and returns true. Otherwise it returns false.
     */
    private fun onPageTurnSettingsClick(
        fragment: LauncherSettingsFragment,
        state: LauncherAppState?,
        preference: Preference
    ): Boolean {
        if (SuperPowerModeManager.getInstance(mContext).isInSuperPowerMode()) {
            LogUtils.i(TAG, "super power mode not support change layout when page turn")
            return true
        }
        if (isCompactArrangementting) {
            LogUtils.i(TAG, "switching icon auto fill when page turn, please wait...")
            return true
        }
        // When the screen was opened from the main settings page, the page-turn intent gets
        // back_action set to the category settings action.
        activity?.intent?.extras?.let { extras ->
            if (extras.getBoolean(":settings:oplus_from_main_page")) {
                mPageTurnSettingJump?.intent?.let { intent ->
                    intent.putExtra(
                        "back_action",
                        "com.android.launcher.action.CATEGORY_SETTINGS"
                    )
                }
            }
        }

        val displayManager = context?.getSystemService(Context.DISPLAY_SERVICE) as? DisplayManager
        val displays = displayManager?.getDisplays()
        // Any active search in the all-apps view is reset before the page-turn screen opens.
        val allAppsRecyclerView: AllAppsRecyclerView? =
            state?.getModel()?.getLauncher()?.getAppsView()?.activeSearchRecyclerView
        if (allAppsRecyclerView != null) {
            LogUtils.d(TAG, "reset search before open turn settings.")
            state?.getModel()?.getLauncher()?.getAppsView()?.getSearchUiManager()?.resetSearch()
        }
        // With two or more displays, the first two display ids are logged, and ActivityOptions
        // forces the launch onto display 0.
        if (displays != null && displays.size > 1) {
            LogUtils.d(
                TAG,
                "LauncherSettingsFragment displays0 : " + displays[0].displayId + " , displays1 : " + displays[1].displayId
            )
            val options = ActivityOptions.makeBasic()
            options.setLaunchDisplayId(0)
            startActivity(mPageTurnSettingJump?.getIntent(), options.toBundle())
            return true
        }
        return false
    }

    /**
     * Adds source set to systemSetting to the browser settings intent. A null intent is logged and
     * skipped by startActivitySafely. The method applies the slide-in transition and returns
     * false.
     */
    internal fun onBrowserSettingsClick(fragment: LauncherSettingsFragment, preference: Preference): Boolean {
        val intent = BottomSearchJumpUtils.getOplusBrowserSettingIntent()
        intent?.putExtra("source", "systemSetting")
        fragment.startActivitySafely(intent)
        activity?.overridePendingTransition(R.anim.coui_open_slide_enter, R.anim.coui_open_slide_exit)
        return false
    }

    /**
     * Clears the red dot in the view and commits false under key_docker_bg_switch_red_dot, so
     * initPreferences shows no dot on later visits. It then opens the hotseat background action.
     */
    private fun onDockerBgClick(fragment: LauncherSettingsFragment, preference: Preference): Boolean {
        mDockerBGPreference?.setEndRedDotMode(0)
        mDockerBGPreference?.dismissEndRedDot()
        LauncherSharedPrefs.putBooleanCommit(fragment.requireActivity(), "key_docker_bg_switch_red_dot", false)
        val intent = Intent(ACTION_LAUNCHER_SETTINGS_HOTSEAT_BG)
        fragment.startActivitySafely(intent)
        activity?.overridePendingTransition(R.anim.coui_open_slide_enter, R.anim.coui_open_slide_exit)
        return false
    }

    internal fun onQsbSettingsClick(fragment: LauncherSettingsFragment, preference: Preference): Boolean {
        val intent = Intent(ACTION_LAUNCHER_QSB_SETTINGS)
        fragment.startActivitySafely(intent)
        activity?.overridePendingTransition(R.anim.coui_open_slide_enter, R.anim.coui_open_slide_exit)
        return false
    }

    /**
     * A locked layout shows a toast inside checkLauncherLockedAndToast and returns true without
     * opening the mode screen.
     */
    private fun onLauncherModeClick(fragment: LauncherSettingsFragment, preference: Preference): Boolean {
        if(LauncherSettingsUtils.checkLauncherLockedAndToast(fragment.context)){
            return true
        }
        val intent = Intent(ACTION_LAUNCHER_MODE_SETTINGS)
        fragment.startActivitySafely(intent)
        activity?.overridePendingTransition(R.anim.coui_open_slide_enter, R.anim.coui_open_slide_exit)
        return false
    }

    internal fun onIconFallenClick(fragment: LauncherSettingsFragment, preference: Preference): Boolean {
        val intent = Intent(ACTION_LAUNCHER_ICON_FALLEN)
        fragment.startActivitySafely(intent)
        activity?.overridePendingTransition(R.anim.coui_open_slide_enter, R.anim.coui_open_slide_exit)
        return false
    }

    private fun onDockExpandClick(fragment: LauncherSettingsFragment, preference: Preference): Boolean {
        val intent = Intent(ACTION_LAUNCHER_DOCK_EXPAND)
        fragment.startActivitySafely(intent)
        activity?.overridePendingTransition(R.anim.coui_open_slide_enter, R.anim.coui_open_slide_exit)
        return false
    }

    /**
     * The guards run in order, and each returns true without opening anything: sale-mode custom
     * layout (with a toast), locked layout (with a toast), super power mode, then a loading
     * arrangement switch. After those checks, it behaves like onPageTurnSettingsClick: back_action
     * is set when the screen came from the main page, and on multiple displays the layout intent
     * starts on display 0.
     */
    private fun onLayoutSettingsClick(fragment: LauncherSettingsFragment, preference: Preference): Boolean {
        //销售模式下不支持更改桌面布局
        if (SaleModeGenerateXmlUtils.isSupportSaleModeCustomLayout()) {
            Toast.makeText(
                fragment.context,
                R.string.sell_mode_not_support_this_function, Toast.LENGTH_SHORT).show()
            LogUtils.i(TAG, "saleMode not support change layout.")
            return true
        }
        if (LauncherSettingsUtils.checkLauncherLockedAndToast(fragment.context)) {
            LogUtils.i(TAG, "The desktop is locked and toasted.")
            return true
        }
        if (SuperPowerModeManager.getInstance(mContext).isInSuperPowerMode()) {
            LogUtils.i(TAG, "super power mode not support change layout")
            return true
        }
        if (isCompactArrangementting) {
            LogUtils.i(TAG, "switching icon auto fill, please wait...")
            return true
        }
        activity?.intent?.extras?.let { extras ->
            if (extras.getBoolean(":settings:oplus_from_main_page")) {
                mLauncherLayoutEntry?.getIntent()?.let { intent ->
                    intent.putExtra(
                        "back_action",
                        "com.android.launcher.action.CATEGORY_SETTINGS"
                    )
                }
            }
        }
        val displayManager = context?.getSystemService(Context.DISPLAY_SERVICE) as? DisplayManager
        val displays = displayManager?.getDisplays()
        if (displays != null && displays.size > 1) {
            LogUtils.d(
                TAG, "initPreferences : LauncherSettingsFragment displays0 : " + displays[0].displayId + " , displays1 : " + displays[1].displayId)
            val options = ActivityOptions.makeBasic()
            options.setLaunchDisplayId(0)
            startActivity(mLauncherLayoutEntry?.getIntent(), options.toBundle())
            return true
        }
        return false
    }

    /**
     * Starts the private start-up speed action, which has the same value as the public
     * ACTION_LAUNCHER_START_UP_SPEED_SETTING.
     */
    internal fun onStartUpSpeedClick(fragment: LauncherSettingsFragment, preference: Preference): Boolean {
        val intent = Intent(ACTION_LAUNCHER_START_UP_SPEED)
        fragment.startActivitySafely(intent)
        activity?.overridePendingTransition(R.anim.coui_open_slide_enter, R.anim.coui_open_slide_exit)
        return false
    }

    internal fun onMaterialBlurClick(fragment: LauncherSettingsFragment, preference: Preference): Boolean {
        val intent = Intent(ACTION_JUMP_TO_MATERIAL_BLUR_SETTING)
        fragment.startActivitySafely(intent)
        activity?.overridePendingTransition(R.anim.coui_open_slide_enter, R.anim.coui_open_slide_exit)
        return false
    }

    /**
     * Pushes the current slide-down item list into the menu preference and drops a stored global
     * search choice when no search package is enabled. It then applies customization. The menu is
     * removed when both search and the notification center are customized away, or when the status
     * bar slide is the default. When only the notification center is removed, the menu is
     * disabled, shows the global search label, and type 5 is stored.
     */
    internal fun initSlideDownState(context: Context) {
        mSlideDownItemList = getSlideDownItemList(mContext)
        val mark =
            arrayOfNulls<CharSequence>(mSlideDownItemList.size)
        for (i in mSlideDownItemList.indices) {
            mSlideDownItemList[i].k.let { mark[i] = it }
        }
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "entryArray:" + mark.contentToString())
        }
        mLaucherSlideListPreference?.let {
            it.d(mark)
        }
        mLaucherSlideListPreference?.let {
            it.e(mark)
        }
        mLaucherSlideListPreference?.let {
            it.f(mSlideDownItemList)
        }
        resetPrefIfGlobalSearchDisabled()
        //是否去除搜索和通知中心下拉
        val searchDisabled = LauncherSettingsUtils.isCustomSearchGlobalDisabled(context)
        val notificationDisabled = LauncherSettingsUtils.isCustomNotificationCenterDisabled(context)
        // Example: search disabled with the notification center allowed matches neither branch, so
        // the menu stays as built.
        if ((searchDisabled && notificationDisabled) || FeatureOption.isSlideStatusBarAsDefault()) {
            LogUtils.i(TAG, "customize both search and notification disabled ")
            mLauncherGestureCategory?.removePreference(mLaucherSlideListPreference)
        } else if (notificationDisabled) { //只去除通知中心，显示disable通知中心
            LogUtils.i(TAG, "customize notification disabled ")
            if (mLaucherSlideListPreference != null) {
                mLaucherSlideListPreference!!.isEnabled = false
            }
            // The preference is disabled and pinned to the global search label, and type 5 is
            // stored so the stored value matches what is shown.
            mLaucherSlideListPreference?.setAssignment(mContext.resources.getString(R.string.search_global))
            LauncherSharedPrefs.putInt(mContext,
                   "launcher_slide_down_type", 5)
        }
    }

    /**
     * When no guide entry exists and the helper says the guide is needed, it adds a new entry at
     * order 1 and returns. When an entry is present and the new layout is in use, removal goes
     * through the stored reference, so only an entry that this instance added is removed.
     */
    private fun initTabletLayoutUpgradeGuide() {
        val isGuideAdded = preferenceScreen.findPreference<Preference>("launcher_tablet_layout_upgrade_guide_settings") != null
        if (!isGuideAdded && TabletUpgradeNewLayoutHelper.isNeedShowUpgradeGuide()) {
            mTabletLayoutUpgradeGuidePreference = COUIPreference(mContext).apply {
                setBackgroundAnimationEnabled(false)
            }

            mTabletLayoutUpgradeGuidePreference?.key =
                "launcher_tablet_layout_upgrade_guide_settings"
            mTabletLayoutUpgradeGuidePreference?.layoutResource =
                R.layout.pref_tablet_layout_upgrade_settings
            mTabletLayoutUpgradeGuidePreference?.order = 1
            preferenceScreen.addPreference(mTabletLayoutUpgradeGuidePreference)
            return
        }
        if (!isGuideAdded) return

        if (TabletUpgradeNewLayoutHelper.isNewLayout() && mTabletLayoutUpgradeGuidePreference != null) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "remove tablet layout upgrade guide preference")
            }
            preferenceScreen.removePreference(mTabletLayoutUpgradeGuidePreference)
        }
    }

    /**
     * Calls highlightPreferenceIfNeeded only when the list adapter is a
     * HighlightablePreferenceGroupAdapter whose needHighlight returns true. Any other adapter, or
     * no adapter, does nothing.
     */
    private fun runHighlightCheck(fragment: LauncherSettingsFragment) {
        val adapter = fragment.listView?.adapter
        val adapterWrapper = (adapter as? HighlightablePreferenceGroupAdapter)?.takeIf { it.needHighlight() }
        if (adapterWrapper != null) {
            LogUtils.d(TAG, "checkHighlightDelayIfNeed execute task")
            fragment.highlightPreferenceIfNeeded()
        }
    }

    /**
     * Order matters here: the three categories are looked up before any entry is removed from
     * them. initSlideDownState, initRecommended and checkPreferenceEnable run last because they
     * read the fields set above. A failing dynamic controller is logged, and the rest of the setup
     * still runs.
     */
    private fun initPreferences() {
        runCatching {
            mDynamicController = LauncherSettingsDynamicController(
                context, OplusExecutors.getUI_HELPER_EXECUTOR().getHandler()
            ).also {
                it.onCreatePreference(preferenceScreen)
            }
        }.onFailure {
            ErrorLogger2.logError("initPreferences error = ", it.message, "LauncherClient-ShelfService")
        }
        mLauncherCategory =
            preferenceScreen.findPreference("category_launcher_layout") as PreferenceCategory?
        mLauncherGestureCategory =
            preferenceScreen.findPreference("category_launcher_gesture") as PreferenceCategory?
        mLauncherMoreCategory =
            preferenceScreen.findPreference("category_launcher_vfx") as PreferenceCategory?
        mLauncherModelEntry =
            findPreference("launcher_mode") as COUIJumpPreference?
        if (mLauncherModelEntry != null) {
            // ClickUtils.isFastClick filters repeated taps. The listener returns true either way,
            // so the preference's own intent is never started as well.
            mLauncherModelEntry!!.onPreferenceClickListener =
                Preference.OnPreferenceClickListener {
                    if (!ClickUtils.isFastClick()) {
                        ClickUtils.jumpToLauncherMode(
                            context
                        )
                    }
                    true
                }
        }
        mLauncherIconFallenEntry = findPreference("key_icon_fallen") as COUIJumpPreference?
        mLauncherIconFallenEntry?.onPreferenceClickListener = IconFallenClickListener(this)

        mLauncherDockExpandEntry = findPreference("key_dock_expand") as COUIJumpPreference?
        mLauncherDockExpandEntry?.run {
            onPreferenceClickListener = Preference.OnPreferenceClickListener {
                if (!ClickUtils.isFastClick()) {
                    startActivity(Intent("com.android.launcher.action.LAUNCHER_DOCK_EXPAND").apply {
                        setPackage(ClickUtils.getLauncherPkgName(context))
                    })
                }
                return@OnPreferenceClickListener true
            }
        }
        // The loading listener drives the compact arrangement switch. On a locked layout,
        // onStartLoading shows the toast, calls f on the switch's view and stops. Otherwise it
        // marks the switch busy, syncs the arrangement and schedules stopLoading. onStopLoading
        // toggles the checked state back when the lock switch is on, then clears the busy flag.
        mLauncherArrangementModeSwitch =
            findPreference("launcher_is_compact_arrangement") as COUISwitchLoadingPreference?
        mLauncherArrangementModeSwitch?.b(object : COUISwitch.OnLoadingStateChangedListener {
            override fun onStartLoading() {
                if (LauncherSettingsUtils.checkLauncherLockedAndToast(context)) {
                    (mLauncherArrangementModeSwitch?.d as? COUISwitch)?.f()
                    return
                }
                isCompactArrangementting = true
                syncLauncherArrangementModeStatus()
                stopLoading(mLauncherArrangementModeSwitch)
            }

            override fun onStopLoading() {
                if (mLauncherLockedSwitch?.isChecked == true) {
                    val b = mLauncherArrangementModeSwitch?.isChecked ?: false
                    mLauncherArrangementModeSwitch?.isChecked = !b
                }
                isCompactArrangementting = false
            }
        })
        // The layout entry starts Constants.ACTION_LAUNCHER_LAYOUT restricted to the launcher
        // package and consumes the click.
        mLauncherLayoutEntry = findPreference("launcher_layout") as COUIJumpPreference?
        mLauncherLayoutEntry?.onPreferenceClickListener =
            Preference.OnPreferenceClickListener {
                val intent = Intent(Constants.ACTION_LAUNCHER_LAYOUT)
                intent.`package` = ClickUtils.getLauncherPkgName(context)
                startActivity(intent)
                true
            }
        initBrowserNewsSwitch()
        mLauncherLockedSwitch =
            findPreference("launcher_locked") as COUISwitchPreference?
        mLauncherLockedSwitch?.onPreferenceChangeListener = this
        // The widget optimize switch is removed here when the option is not offered.
        // updateWidgetOptimizeEntry repeats the same check on every refresh and can add the switch
        // back.
        mLauncherWidgetOptimizeSwitch =
            findPreference("launcher_widget_optimize_setting_entry") as COUISwitchPreference?
        if (!WidgetAlignUtils.shouldShowWidgetOptimizeOption()) {
            mLauncherMoreCategory?.removePreference(mLauncherWidgetOptimizeSwitch)
        }
        mLauncherWidgetOptimizeSwitch?.onPreferenceChangeListener = this
        mLaucherSlideListPreference =
            preferenceManager.findPreference("launcher_slide_down") as COUIMenuPreference?
        if (mLaucherSlideListPreference != null) {
            mLaucherSlideListPreference?.onPreferenceChangeListener = this
        }
        mAppStartupSpeedPreference = preferenceScreen.findPreference("app_startup_anim_speed") as COUIJumpPreference?
        if (AppFeatureUtils.isHummingEnabled()) {
            // With humming enabled, the start-up speed entry shows the humming preview title and
            // summary instead of the XML text.
            mAppStartupSpeedPreference?.title = context?.getString(R.string.humming_anim_preview)
            mAppStartupSpeedPreference?.summary = context?.getString(R.string.humming_anim_summary)
        }
        mAppStartupSpeedPreference?.onPreferenceChangeListener = this
        mAppStartupSpeedPreference?.onPreferenceClickListener = StartupSpeedClickListener(this)
        // Same rule as updateLauncherModeRelatedView except for the mode check, which runs later
        // once mCurLauncherMode is known.
        if (FeatureOption.isLayout5x4() || LayoutUpgradeSwitchManager.isRemoveLayoutSettings()) {
            mLauncherCategory?.removePreference(mLauncherLayoutEntry)
        }
        mLauncherSearchEntryEnableSwitch =
            findPreference("launcher_search_entry_enable") as COUISwitchPreference?
        mLauncherBreenoEntryEnableSwitch =
            findPreference("launcher_breeno_entry_enable") as COUISwitchPreference?

        mLauncherIndicatorEntryMenu = findPreference("launcher_indicator_entry") as COUIMenuPreference?
        val indicatorEntryState = IndicatorEntry.getIndicatorEntryState()
        // Exactly one of the three bottom-button controls remains. The indicator menu remains when
        // supported. Otherwise the matching entry switch remains when IndicatorEntry reports that
        // entry state. In all other cases the search switch remains, and it too is removed when
        // the indicator entry is not supported. Only the remaining control gets this fragment as
        // its change listener.
        if (IndicatorEntry.isSupportIndicatorEntryMenu()) {
            // Support IndicatorEntryMenu
            initIndicatorEntryMenu()
            updateIndicatorEntryMenuState()
            mLauncherCategory?.removePreference(mLauncherSearchEntryEnableSwitch)
            mLauncherCategory?.removePreference(mLauncherBreenoEntryEnableSwitch)
            mLauncherIndicatorEntryMenu?.onPreferenceChangeListener = this
        } else if (indicatorEntryState == IndicatorEntry.EntryState.BREENO){
            // Not support IndicatorEntryMenu but EntryState is BREENO
            mLauncherCategory?.removePreference(mLauncherSearchEntryEnableSwitch)
            mLauncherCategory?.removePreference(mLauncherIndicatorEntryMenu)
            mLauncherBreenoEntryEnableSwitch?.onPreferenceChangeListener = this
        } else {
            // All other cases
            mLauncherCategory?.removePreference(mLauncherBreenoEntryEnableSwitch)
            mLauncherCategory?.removePreference(mLauncherIndicatorEntryMenu)
            if (!IndicatorEntry.isSupportIndicatorEntry()) {
                mLauncherCategory?.removePreference(mLauncherSearchEntryEnableSwitch)
            }
            mLauncherSearchEntryEnableSwitch?.onPreferenceChangeListener = this
        }

        mSystemMaterialBlurSettingJump = findPreference("system_material_blur_jump") as COUIJumpPreference?
        mSystemMaterialBlurSettingJump?.onPreferenceClickListener = MaterialBlurJumpClickListener(this)
        // The material blur jump needs both the jump support flag and the no-vision blur switch;
        // if either is missing, the jump is removed.
        if (!OplusBlurProperties.isMaterialBlurJumpSupported || !OplusBlurProperties.noVisionBlurSwitchExists) {
            mLauncherMoreCategory?.removePreference(mSystemMaterialBlurSettingJump)
        }

        mPageTurnSettingJump = findPreference("page_turn_jump") as COUIJumpPreference?
        val launcherAppState = LauncherAppState.getInstanceNoCreate()
        // Starts the page-turn action inside the launcher package. In global safe mode it also
        // passes the page-turn grid of the current launcher as portrait_rows (the pair's first
        // value) and portrait_columns (its second). launcherAppState is captured once, when the
        // preferences are built.
        mPageTurnSettingJump?.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            startActivity(Intent(Constants.ACTION_LAUNCHER_PAGE_TURN_SETTING).apply {
                ClickUtils.getLauncherPkgName(context)?.let {
                    setPackage(it)
                }
                if (LauncherSettingsUtils.isGlobalSafeMode()) {
                    val grid = launcherAppState.invariantDeviceProfile!!
                        .getGridForPageTurn(LauncherSettingsUtils.getCurrentLauncherName())
                    putExtra("portrait_rows", grid.first)
                    putExtra("portrait_columns", grid.second)
                }
            })
            true
        }
        mLauncherDoubleClickLockSwitch =
            findPreference("launcher_double_click_lock") as COUISwitchPreference?
        mLauncherDoubleClickLockSwitch?.onPreferenceChangeListener = this
        // On devices with the new gesture double-tap lock, this switch is removed. Under the same
        // condition, initRecommended offers a shortcut to the gesture screen.
        if (LauncherSettingsUtils.isGestureNewDoubleClickLockSupport()) {
            if (mLauncherGestureCategory != null) {
                mLauncherGestureCategory!!.removePreference(mLauncherDoubleClickLockSwitch)
            }
        }
        mLauncherFingerClearDotSwitch =
            findPreference("launcher_finger_clear_dot") as COUISwitchPreference?
        mLauncherFingerClearDotSwitch?.onPreferenceChangeListener = this

        mOpenBottomSearchBoxEntry = findPreference("launcher_search_style_setting_entry") as COUIJumpPreference?
        mOpenBottomSearchBoxEntry?.onPreferenceClickListener = SearchStyleClickListener(this)

        mDockerBGPreference = findPreference("key_docker_bg_switch") as COUIJumpPreference?
        if (FeatureOption.isRLMDevice && AppFeatureUtils.getSupportDockerBg()) {
            // Reached only on RLM devices with dock background support. The red dot flag defaults
            // to true, so the dot shows until the first click stores false.
            mDockerBGPreference?.title = context?.getString(OplusToolUtils.getStringId(context, 1))
            mLauncherMoreCategory?.addPreference(mDockerBGPreference)
            if (LauncherSharedPrefs.getBoolean(requireActivity(), "key_docker_bg_switch_red_dot", true)) {
                mDockerBGPreference?.setEndRedDotMode(1)
                mDockerBGPreference?.showEndRedDot()
            } else {
                mDockerBGPreference?.setEndRedDotMode(0)
                mDockerBGPreference?.dismissEndRedDot()
            }
            // Unlike onDockerBgClick, this listener stores the flag with putBoolean rather than
            // putBooleanCommit and starts the action in the current launcher's package.
            mDockerBGPreference?.onPreferenceClickListener = Preference.OnPreferenceClickListener {
                startActivity(Intent(ACTION_DOCKER_BG_SETTING).apply {
                    val launcherName = LauncherSettingsUtils.getCurrentLauncherName()
                    setPackage(launcherName)
                })
                mDockerBGPreference?.setEndRedDotMode(0)
                mDockerBGPreference?.dismissEndRedDot()
                LauncherSharedPrefs.putBoolean(requireActivity(), "key_docker_bg_switch_red_dot", false)
                return@OnPreferenceClickListener true
            }
        } else {
            mLauncherMoreCategory?.removePreference(mDockerBGPreference)
        }

        mDockSearchBoxForQSB =
            findPreference("launcher_dock_search_for_qsb") as COUIJumpPreference?
        mDockSearchBoxForQSB?.onPreferenceClickListener = DockSearchQsbClickListener(this)
        // Exp builds drop the search style entry and keep the dock QSB entry only when
        // BottomSearchManager reports support. Other builds drop the dock QSB entry, refresh the
        // compat strategy and pass it to the listener at once, then register the listener, so the
        // first state is applied before any change arrives.
        if (FeatureOption.isExp) {
            mLauncherCategory?.removePreference(mOpenBottomSearchBoxEntry)
            if (!BottomSearchManager.oplusFeatureSupport(context)) {
                mLauncherCategory?.removePreference(mDockSearchBoxForQSB)
            }
        } else {
            mLauncherCategory?.removePreference(mDockSearchBoxForQSB)
            val searchFeature = BottomSearchDecoupleFeature
            searchFeature.updateCompatStrategy(true)
            mCompatStrategyChangeListener.onCompatStrategyChanged(
                searchFeature.compatStrategy
            )
            searchFeature.addCompatStrategyChangeListener(
                mCompatStrategyChangeListener
            )
        }

        initSlideDownState(requireContext())
        initRecommended()
        checkPreferenceEnable()
        LogUtils.printContextLocal(context, "\u8bbe\u7f6e")
    }

    /**
     * Lazily creates and starts a background-priority HandlerThread named settings_handler_thread
     * on first access.
     */
    private val handlerThreadDelegate: Lazy<HandlerThread> = lazy({
        val handlerThread = HandlerThread("settings_handler_thread",
            Process.THREAD_PRIORITY_BACKGROUND)
        handlerThread.start()
        handlerThread
    })

    // Flips the switch that belongs to the given key and stores or applies its new state.
    private fun changeStatus(spKey: String, newValue: String?): Unit = run {
        try {
            // Each branch reads the switch's current state, treating a missing switch as
            // unchecked, sets the opposite state and then stores or applies it. Example: an
            // unchecked double-click lock switch becomes checked, true is saved under
            // is_double_click_lock, and true is passed to the gesture setting. Any Throwable is
            // logged, and the steps after it in that branch are skipped.
            when (spKey) {
                "is_double_click_lock" -> {
                    val tempDoubleLockState: Boolean =
                        !(mLauncherDoubleClickLockSwitch?.isChecked() ?: false)
                    mLauncherDoubleClickLockSwitch?.setChecked(tempDoubleLockState)
                    LauncherSharedPrefs.putBoolean(mContext, spKey, tempDoubleLockState)
                    LauncherSettingsUtils.setOplusCustomizeGestureDoubleTouchOffLauncher(
                        tempDoubleLockState
                    )
                }

                "is_search_entry_enable" -> {
                    val searchEntryEnabled: Boolean =
                        !(mLauncherSearchEntryEnableSwitch?.isChecked() ?: false)
                    mLauncherSearchEntryEnableSwitch?.setChecked(searchEntryEnabled)
                    val instanceNoCreate = LauncherAppState.getInstanceNoCreate()
                    // The indicator entry comes from the running launcher's page indicator. With
                    // no launcher instance the chain yields null, and null is passed on.
                    IndicatorEntry.setSearchSwitchEnable(
                        mContext,
                        searchEntryEnabled,
                        (instanceNoCreate?.getModel()?.getLauncher()
                            ?.getWorkspace()?.getPageIndicator() as OplusPageIndicator?)?.getIndicatorEntry()
                    )
                    WidgetCardStatisticsManager.getInstance()
                        .statsClickSearchEntrySwitch(searchEntryEnabled)
                }

                "is_finger_clear_dot" -> {
                    val fingerClearDotEnabled: Boolean =
                        !(mLauncherFingerClearDotSwitch?.isChecked() ?: false)
                    mLauncherFingerClearDotSwitch?.setChecked(fingerClearDotEnabled)
                    LauncherSharedPrefs.putBoolean(
                        mContext,
                        spKey,
                        fingerClearDotEnabled
                    )
                }

                "is_breeno_entry_enable" -> {
                    val breenoEntryEnabled: Boolean =
                        !(mLauncherBreenoEntryEnableSwitch?.isChecked() ?: false)
                    mLauncherBreenoEntryEnableSwitch?.setChecked(breenoEntryEnabled)
                    val instanceNoCreate = LauncherAppState.getInstanceNoCreate()
                    IndicatorEntry.setBreenoSwitchEnable(
                        mContext,
                        breenoEntryEnabled,
                        (instanceNoCreate?.getModel()?.getLauncher()
                            ?.getWorkspace()?.getPageIndicator() as OplusPageIndicator?)?.getIndicatorEntry()
                    )
                    WidgetCardStatisticsManager.getInstance()
                        .statsClickIndicatorBreenoEntrySwitch(breenoEntryEnabled)
                }

                "is_optimize_widget" -> {
                    val b: Boolean = !(mLauncherWidgetOptimizeSwitch?.isChecked() ?: false)
                    mLauncherWidgetOptimizeSwitch?.setChecked(b)
                    if (LogUtils.isLoggableDebug()) {
                        LogUtils.d("LauncherSettingsFragment", "changeStatus b :" + b)
                    }
                    LauncherSharedPrefs.putBoolean(mContext, spKey, b)
                    // The new value is saved before WidgetAlignUtils.onOptimizeWidget applies it,
                    // so the stored flag and the applied state match even if applying fails.
                    WidgetAlignUtils.onOptimizeWidget(b)
                }

                "is_launcher_layout_locked" -> {
                    // The lock state goes through LauncherSettingsUtils rather than straight into
                    // shared preferences. syncStatus later reads it back from
                    // is_launcher_layout_locked.
                    val layoutLocked: Boolean = !(mLauncherLockedSwitch?.isChecked() ?: false)
                    mLauncherLockedSwitch?.setChecked(layoutLocked)
                    LauncherSettingsUtils.setLauncherLayoutLocked(
                        mContext,
                        layoutLocked
                    )
                }

                else -> {
                }
            }
        } catch (e: Throwable) {
            DebugLog2.logError("setButtonStatus :", "LauncherSettingsFragment", e)
        }
    }

    /**
     * Does nothing once rmCheckHighlightDelayIfNeed has set the runnable to null, so a bind after
     * the view is destroyed schedules nothing. The delay is 300 ms on the activity's main thread
     * handler.
     */
    private fun checkHighlightDelayIfNeed(): Unit = run {
        val highLightRunnable = mHighLightRunnable
        if (highLightRunnable != null) {
            LogUtils.d("LauncherSettingsFragment", "checkHighlightDelayIfNeed start")
            activity?.getMainThreadHandler()?.postDelayed(highLightRunnable, 300L)
        }
    }

    /**
     * A locked layout disables the arrangement switch, the layout entry and the mode entry, and
     * marks the arrangement switch selectable. Unlocking enables all three again. It runs after
     * lock changes, after EventBus events and on later resumes.
     */
    private fun checkPreferenceEnable(): Unit = run {
        if (LauncherSettingsUtils.isLauncherLayoutLocked(
                mContext
            )
        ) {
            LogUtils.i(
                "LauncherSettingsFragment",
                " checkPreferenceEnable, the system desktop is locked."
            )
            mLauncherArrangementModeSwitch?.setEnabled(false)
            mLauncherArrangementModeSwitch?.setSelectable(true)
            mLauncherLayoutEntry?.setEnabled(false)
            mLauncherModelEntry?.setEnabled(false)
        } else {
            mLauncherArrangementModeSwitch?.setEnabled(true)
            mLauncherLayoutEntry?.setEnabled(true)
            mLauncherModelEntry?.setEnabled(true)
        }
    }

    // Called when the branch search entry switch changes; the switch state is flipped by hand.
    private fun onBranchEntryPreferenceChange(
        switchPreference: COUISwitchPreference,
        preference: Preference?,
        newValue: Any?
    ): Boolean = run {
        // The switch is flipped here, and false is returned so the preference does not apply the
        // same change again. The stored value is 1 when checked and 0 otherwise, the same value
        // generateBranchPreference compares against.
        switchPreference.setChecked(!switchPreference.isChecked())
        BranchSearchHelper.setBranchSearchValue(
            mContext,
            if (switchPreference.isChecked()) 1 else 0
        )
        false
    }

    /**
     * Returns null when the index is past the end of the array. Example: with three entries, index
     * 2 gives the last text and index 3 gives null.
     */
    private fun getAppStartupAnimSpeedStatusText(index: Int): String? {
        val stringArray: Array<String> =
            mContext.getResources().getStringArray(R.array.app_startup_anim_speed_settings)
        return if (stringArray.size > index) stringArray[index] else null
    }

    /**
     * The labels for types 2, 1 and 0 are loaded in that order and given both to the menu and to
     * mLauncherBottomButtonItemList. The current type's label is then set as the displayed
     * assignment.
     */
    private fun initIndicatorEntryMenu(): Unit = run {
        val entries: Array<Int> = arrayOf(
            R.string.launcher_bottom_button_breeno,
            R.string.launcher_bottom_button_search,
            R.string.launcher_bottom_button_none
        )
        val items = arrayOfNulls<String>(entries.size)
        for (i in entries.indices) {
            val similarOptionsName: String = getString(entries[i])
            mLauncherBottomButtonItemList.add(PopupListItem(similarOptionsName, 0, false, true))
            items[i] = similarOptionsName
        }
        mLauncherIndicatorEntryMenu?.d(items)
        mLauncherIndicatorEntryMenu?.e(items)
        mLauncherIndicatorEntryMenu?.f(mLauncherBottomButtonItemList)
        val type = getIndicatorEntryTitle()
        mLauncherIndicatorEntryMenu?.setAssignment(type)
    }

    /**
     * Maps 0 to the none label, 1 to the search label, and 2 or any other value to the type 2
     * label. onClickIndicatorEntryMenu does the reverse mapping.
     */
    private fun getIndicatorEntryTitle(): String {
        val entryType: Int = IndicatorEntry.getIndicatorEntryType(
            mContext
        )
        val title: String?
        title = when (entryType) {
            0 -> {
                getString(R.string.launcher_bottom_button_none)
            }

            1 -> {
                getString(R.string.launcher_bottom_button_search)
            }

            2 -> {
                getString(R.string.launcher_bottom_button_breeno)
            }

            else -> {
                getString(R.string.launcher_bottom_button_breeno)
            }
        }
        return title!!
    }

    /**
     * Fills only the first two slots, x then y, each defaulting to UiConfig's default value. Any
     * further slots of a longer default stay 0.
     */
    private fun getLayoutFromSharedPrefs(): IntArray {
        val defaultLayout: IntArray = UiConfig.getDefaultLayout()
        val layout = IntArray(defaultLayout.size)
        layout[0] = LauncherSharedPrefs.getInt(mContext, "layout_cellcount_x", defaultLayout[0])
        layout[1] = LauncherSharedPrefs.getInt(mContext, "layout_cellcount_y", defaultLayout[1])
        return layout
    }

    // Opens the layout upgrade guide page when its entry is clicked.
    private fun onLayoutUpgradeGuideClick(
        preference: Preference?
    ): Boolean = run {
        LayoutUpgradeSwitchManager.showLayoutUpgradeGuidePage(mContext, true)
        true
    }

    /**
     * Compares the chosen label with the three strings; an unknown label falls back to 2, matching
     * getIndicatorEntryTitle's fallback. Example: choosing the search label stores type 1 and
     * reports 1 to statistics. It returns true so the menu keeps the label.
     */
    private fun onClickIndicatorEntryMenu(
        newValue: String
    ): Boolean {
        val indicatorEntryType = when (newValue) {
            getString(R.string.launcher_bottom_button_breeno) -> 2
            getString(R.string.launcher_bottom_button_search) -> 1
            getString(R.string.launcher_bottom_button_none) -> 0
            else -> 2
        }
        mLauncherIndicatorEntryMenu?.setAssignment(newValue)
        val launcherAppState = LauncherAppState.getInstanceNoCreate()
        val oplusPageIndicator = launcherAppState?.model?.launcher?.workspace?.pageIndicator as OplusPageIndicator?
        val indicatorEntry = oplusPageIndicator?.indicatorEntry
        IndicatorEntry.setIndicatorEntryType(mContext, indicatorEntryType, indicatorEntry)
        WidgetCardStatisticsManager.getInstance().statsClickIndicatorEntrySwitch(indicatorEntryType)
        return true
    }

    /**
     * Rejects an assistant or shelf choice by returning false when the first list item's o is
     * false. Otherwise it maps notification center to 6, shelf to 4, assistant to 7 and anything
     * else, such as global search, to 5. The type is stored under the simple-mode key in simple
     * mode and under the normal key otherwise. Example: choosing shelf outside simple mode writes
     * 4 to launcher_slide_down_type.
     */
    private fun onClickSlideDownPopMenuList(newValue: String): Boolean {
        val hiAssistantStr = mContext.resources.getString(R.string.pull_down_dialog_hiassistant)
        if (hiAssistantStr == newValue && !mSlideDownItemList[0].o) {
            return false
        }
        val pullDownDialogShelfStr = mContext.resources.getString(R.string.pull_down_dialog_shelf)
        if (pullDownDialogShelfStr == newValue && !mSlideDownItemList[0].o) {
            return false
        }
        val slideDownType = when (newValue) {
            mContext.resources.getString(R.string.notification_and_control_center) -> 6
            pullDownDialogShelfStr -> 4
            hiAssistantStr -> 7
            else -> 5
        }
        mLaucherSlideListPreference?.setAssignment(newValue)
        val currentSlideDownTypeName: String =
            if (LauncherModeManager.getInstance().isInSimpleMode) {
                "launcher_slide_down_type_simple"
            } else {
                "launcher_slide_down_type"
            }
        LauncherSharedPrefs.putInt(mContext, currentSlideDownTypeName, slideDownType)
        return true
    }

    /**
     * Any label other than the second option counts as turning the news feed on. It writes 1 or 0
     * through BrowserFeatureFlags and sends a statistics event with that value and the
     * from-main-page flag. updateBrowserNewsSwitch then re-reads the flag to set the displayed
     * label. It returns true even when the fragment is detached.
     */
    private fun onClickSlideUpPopMenuList(newValue: String): Boolean {
        context?.let {
            val open = !TextUtils.equals(it.getString(R.string.browser_news_switch_select_two), newValue)
            val openValue = if (open) 1 else 0
            LogUtils.i(TAG, "onClickSlideUpPopMenuList selected:$open")
            BrowserFeatureFlags.setNewsSwitch(openValue)
            val from = if (mFromMainPage) 1 else 0
            LogUtils.d("LauncherStatistics", "statEventBrowserNewsSwitch isOpen:$open form:$from")
            val map = HashMap<String, String>()
            map["event_browser_news_switch"] = openValue.toString()
            map["event_browser_news_switch_from"] = from.toString()
            LauncherStatistics.statEvent("event_id_browser_news_switch", map)
            updateBrowserNewsSwitch()
        }
        return true
    }

    /**
     * Returns at once when either search package is enabled. Otherwise a stored type 5 is removed
     * from launcher_slide_down_type; the simple-mode key is not touched.
     */
    private fun resetPrefIfGlobalSearchDisabled() {
        if (PackageUtils.isPackageEnabled(
                mContext,
                Constants.Packages.CONSTANTS_PACKAGE_GLOBAL_SEARCH
            ) || PackageUtils.isPackageEnabled(
                mContext,
                Constants.Packages.CONSTANTS_PACKAGE_QUICK_SEARCH
            )
        ) {
            LogUtils.i(
                TAG,
                " resetPrefIfGlobalSearchDisabled, the global search or quick search package is enabled, so return."
            )
            return
        }
        if (SlideDownTypeHelper.getSlideDownTypeWithCheck(mContext) == 5) {
            LogUtils.i(TAG, "remove global search pref.")
            LauncherSharedPrefs.getLauncherPrefs(mContext).edit()
                .remove("launcher_slide_down_type").apply()
        }
    }

    /**
     * Acts only when showShowDialog is true and global search is not customized away. It marks the
     * dialog as shown, sets BasePullDownContent's first-pull flag, and posts the dialog build to
     * the main executor, because the observers that call this method run on the UI helper handler.
     */
    private fun resetSlideDownState(showShowDialog: Boolean) {
        if (!LauncherSettingsUtils.isCustomSearchGlobalDisabled(mContext.applicationContext) && showShowDialog) {
            SlideDownTypeHelper.setSlideDownDialogHasShowed(mContext, true)
            BasePullDownContent.sIsFirstPullInExpVersion = true
            Executors.MAIN_EXECUTOR.post {
                mResetPullDownHintDialog = COUIAlertDialogBuilder(mContext)
                    .setTitle(getString(R.string.reset_pull_down_content))
                    .setPositiveButton(
                        getString(R.string.reset_pull_down_content_ok),
                        DialogInterface.OnClickListener { dialog, _ ->
                            dialog.dismiss()
                        })
                    .create()
                mResetPullDownHintDialog?.show()
            }
        }
    }

    /**
     * Removes the posted runnable from the main thread handler if there is one, and always sets
     * the field to null, so checkHighlightDelayIfNeed posts nothing afterwards.
     */
    private fun rmCheckHighlightDelayIfNeed() {
        if (mHighLightRunnable != null) {
            LogUtils.d(TAG, "rmCheckHighlightDelayIfNeed")
            getActivity()?.mainThreadHandler?.removeCallbacks(mHighLightRunnable!!)
        }
        mHighLightRunnable = null
    }

    /**
     * A null intent is logged and ignored. When the screen was opened with key_from equal to the
     * non-empty wallpaper value, FLAG_ACTIVITY_CLEAR_TASK is added. Only ActivityNotFoundException
     * is caught; it shows the activity_not_found toast and logs the intent.
     */
    private fun startActivitySafely(intent: Intent?) {
        if (intent == null) {
            LogUtils.i(TAG, "startActivitySafely: intent == null..")
            return
        }
        try {
            if (!TextUtils.isEmpty(VALUE_WALLPAPER_SETTING)
                && TextUtils.equals(VALUE_WALLPAPER_SETTING, mFrom)
            ) {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            }
            startActivity(intent)
        } catch (activityNotFoundException: ActivityNotFoundException) {
            Toast.makeText(context, R.string.activity_not_found, Toast.LENGTH_SHORT).show()
            LogUtils.e(
                TAG,
                "startActivitySafely:Unable to launch. ActivityNotFoundException intent= $intent"
            )
        }
    }

    /**
     * Acts only when the switch's d view is a COUISwitch whose d is true. In that case, after 1000
     * ms it calls f on that view and clears isCompactArrangementting.
     */
    private fun stopLoading(switchPreference: COUISwitchLoadingPreference?) {
        val view = switchPreference?.d
        if (view is COUISwitch) {
            val loading = view
            if (loading.d) {
                loading.postDelayed({
                    loading.f()
                    isCompactArrangementting = false
                }, 1000)
            }
        }
    }

    /**
     * isArrangement is the opposite of the checked state read when loading starts. Turning
     * arrangement on clears the rotation helper and runs AutoFillTask; turning it off only saves
     * compact as false. Example: an unchecked switch gives isArrangement true and starts the
     * auto-fill task. Any failure is logged.
     */
    private fun syncLauncherArrangementModeStatus() {
        runCatching {
            val isArrangement = !(mLauncherArrangementModeSwitch?.isChecked ?: false)
            LauncherAppState.getInstanceNoCreate()?.run {
                // The launcher is cast to com.android.launcher3.Launcher to reach its state
                // manager. The move back to NORMAL is posted to the main executor and is not run
                // inline.
                if (this.model.launcher != null) {
                    val launcher = this.model.launcher as com.android.launcher3.Launcher
                    Executors.MAIN_EXECUTOR.execute {
                        if (!launcher.isInState(LauncherState.NORMAL)) {
                            LogUtils.i(
                                TAG,
                                "syncLauncherArrangementModeStatus, the launcher's status is synchronized to NORMAL."
                            )
                            launcher.stateManager.goToState(LauncherState.NORMAL)
                        }
                    }
                }
            }
            if (isArrangement) {
                ScreenRotationHelper.getInstance().clear(Debug.getCallers(3))
                LayoutUtilsManager.AutoFillTask(LauncherApplication.getAppContext()).execute()
            } else {
                LayoutUtilsManager.saveIsCompact(context, false)
            }
            LogUtils.i(
                TAG,
                "syncLauncherArrangementModeStatus isArrangement = $isArrangement"
            )
        }.onFailure { e ->
            DebugLog2.logException(
                "syncLauncherArrangementModeStatus,Exception :",
                TAG,
                e
            )
        }
    }

    // Refreshes the preference bound to the given shared-preference key.
    private fun syncStatus(spKey: String) {
        // Each branch copies stored state into its entry. Stored booleans default to false except
        // is_optimize_widget, which defaults to true. Keys without a branch change nothing, and
        // exceptions are logged instead of thrown.
        kotlin.runCatching {
            when (spKey) {
                "is_launcher_layout_locked" -> {
                    mLauncherLockedSwitch?.isChecked =
                        LauncherSharedPrefs.getBoolean(mContext, spKey, false)
                }

                "is_double_click_lock" -> {
                    mLauncherDoubleClickLockSwitch?.isChecked =
                        LauncherSharedPrefs.getBoolean(mContext, spKey, false)
                }

                "layout" -> {
                    // Builds the layout entry text in one of three forms. Wordless-only devices
                    // get the standard or no-word label. Non-fold tablets, or devices whose used
                    // layout is 3, get the column count followed by the column label. All others
                    // get x, a separator, the multiple sign and y. Example: a 4 by 6 layout on a
                    // phone gives 4, the separator, the sign, then 6.
                    val launcher = LauncherAppState.getInstanceNoCreate()?.model?.launcher
                    val layoutValues = getLayoutFromSharedPrefs()
                    val layout = Pair(layoutValues[0], layoutValues[1])
                    val sb: StringBuilder = StringBuilder()
                    if (ToggleBarDialogLayoutAdapter.isWordlessOnlyDevice) {
                        val topState = launcher?.toggleBarManager?.topState
                        // When the toggle bar's top state is a layout state with that controller,
                        // wordless mode is true if either of the temporary state's two switch
                        // flags is set. Otherwise the device profile's text-free flag decides, and
                        // false is used when there is no launcher.
                        val isWordlessMode = if (topState is ToggleBarLayoutState && (topState.uiController is ToggleBarLayoutUIController)) {
                            val temporaryWordlessDesktopState = (topState.uiController as ToggleBarLayoutUIController).temporaryWordlessDesktopState
                            temporaryWordlessDesktopState.switchStateFromUX || temporaryWordlessDesktopState.switchStateFromLauncher
                        } else {
                            launcher?.deviceProfile?.config()?.isTextFreeMode ?: false
                        }
                        sb.append(resources.getString(if (isWordlessMode) R.string.no_word_desktop else R.string.standard_desktop))
                    } else if (!AppFeatureUtils.isFoldScreen() && (AppFeatureUtils.isTablet() || LauncherModeManager.getInstance().getShouldUsedLayout() == 3)) {
                        sb.append(layout.first)
                        sb.append("\u200E\u00A0")
                        sb.append(resources.getString(R.string.toggle_bar_settings_column))
                    } else {
                        sb.append(layout.first)
                        sb.append("\u200E")
                        sb.append(context?.getString(R.string.layout_name_multiple_sign))
                        sb.append(layout.second)
                    }

                    val description = sb.toString()
                    if (!TextUtils.isEmpty(description)) {
                        mLauncherLayoutEntry?.assignment = description
                    }
                }

                "layout_is_compact" -> {
                    mLauncherArrangementModeSwitch?.isChecked =
                        LauncherSharedPrefs.getBoolean(mContext, spKey, false)
                }

                "is_optimize_widget" -> {
                    mLauncherWidgetOptimizeSwitch?.isChecked =
                        LauncherSharedPrefs.getBoolean(mContext, spKey, true)
                    if (LogUtils.isLoggableDebug()) {
                        LogUtils.d("LauncherSettingsFragment","syncStatus mLauncherWidgetOptimizeSwitch?.isChecked :${mLauncherWidgetOptimizeSwitch?.isChecked}")
                    }
                }

                "is_finger_clear_dot" -> {
                    mLauncherFingerClearDotSwitch?.isChecked =
                        LauncherSharedPrefs.getBoolean(mContext, spKey, false)
                }

                "key_indicator_entry_type" -> {
                    updateIndicatorEntryMenuState()
                }

                "is_search_entry_enable" -> {
                    mLauncherSearchEntryEnableSwitch?.isChecked =
                        IndicatorEntry.isSearchSwitchEnable(mContext)
                }

                "is_breeno_entry_enable" -> {
                    mLauncherBreenoEntryEnableSwitch?.isChecked =
                        IndicatorEntry.isBreenoSwitchEnable(mContext)
                }

                "launcher_slide_down_type","launcher_slide_down_type_simple" -> {
                    // Both slide-down keys lead to the same redraw through updateSlideDownState.
                    updateSlideDownState(mContext)
                }
            }
        }.exceptionOrNull()?.let {
            Log.e("LauncherSettingsFragment", "syncShowDousyncButtonStatuson :$it")
        }
    }

    /**
     * Reads the raw secure value and parses it with true, while onPreferenceChange passes false. A
     * level past the end of the string array leaves the entry without text.
     */
    private fun updateAnimSpeed() {
        val appStartupAnimSpeed = Settings.Secure.getString(mContext.contentResolver, "setting_app_startup_anim_speed")
        val position = AppLaunchAnimSpeedHandler.parseSpeedLevel(mContext, appStartupAnimSpeed, true)
        mAppStartupSpeedPreference?.assignment = getAppStartupAnimSpeedStatusText(position)
    }

    /**
     * The menu is visible only when the browser supports news and both items exist. The displayed
     * label is item 0 when news is enabled and item 1 otherwise; it is set as the default value,
     * passed to g and set as the assignment. A detached fragment returns early.
     */
    private fun updateBrowserNewsSwitch() {
        val ctx = context ?: return
        if (BrowserFeatureFlags.isBrowserNewsSupported(ctx) && mSlideUpItemList.size > 1) {
            mBrowserNewsSwitch?.isVisible = true
            val key = mSlideUpItemList[if (BrowserFeatureFlags.isBrowserNewsEnabled(ctx)) 0 else 1].k
            mBrowserNewsSwitch?.defaultValue = key
            mBrowserNewsSwitch?.g(key)
            mBrowserNewsSwitch?.assignment = key
            LogUtils.d("LauncherSettingsFragment","updateBrowserNewsSwitch content:$key")
        } else {
            mBrowserNewsSwitch?.isVisible = false
        }
    }

    /**
     * The dock expand entry is added only when the device supports dock expand and has no taskbar;
     * otherwise it is removed.
     */
    private fun updateExpandDockEntry() {
        LogUtils.d("LauncherSettingsFragment", "updateExpandDockEntry ")
        if (FeatureOption.sIsSupportDockerExpandDevice && !FeatureOption.sIsSupportTaskBar) {
            mLauncherCategory?.addPreference(mLauncherDockExpandEntry)
        } else {
            LogUtils.i("LauncherSettingsFragment", " updateExpandDockEntry removePreference.")
            mLauncherCategory?.removePreference(mLauncherDockExpandEntry)
        }
    }

    /**
     * Mode 3, or no icon-fallen support, removes the entry. The gesture category is then hidden
     * whenever it has no entries left, and shown again once one is added.
     */
    private fun updateIconFallenEntry() {
        LogUtils.d("LauncherSettingsFragment", "updateIconFallenEntry ")
        if (mCurLauncherMode != 3 && FeatureOption.isSupportIconFallen) {
            mLauncherGestureCategory?.addPreference(mLauncherIconFallenEntry)
        } else {
            LogUtils.i("LauncherSettingsFragment", " updateIconFallenEntry removePreference.")
            mLauncherGestureCategory?.removePreference(mLauncherIconFallenEntry)
        }
        mLauncherGestureCategory?.let {
            it.isVisible = !(it.preferenceCount == 0)
        }
    }

    /**
     * The current type's label is set as the default value, passed to g and set as the assignment,
     * so the menu's stored value and displayed text agree.
     */
    private fun updateIndicatorEntryMenuState() {
        val title = getIndicatorEntryTitle()
        mLauncherIndicatorEntryMenu?.defaultValue = title
        mLauncherIndicatorEntryMenu?.g(title)
        mLauncherIndicatorEntryMenu?.assignment = title
    }

    /**
     * Must run before the other refresh steps, because they read the mCurLauncherMode value it
     * sets. An empty description leaves the previous text in place.
     */
    private fun updateLauncherMode() {
        val description = LauncherModeManager.getInstance().getLauncherModeForString()
        mCurLauncherMode = LauncherModeManager.getInstance().getCurrentLauncherModeType()
        if (!TextUtils.isEmpty(description)) {
            mLauncherModelEntry?.assignment = description
        }
        LogUtils.d("LauncherSettingsFragment", "updateLauncherStateInfo onPostExecute mCurLauncherMode = $mCurLauncherMode")
    }

    /**
     * Mode 3, a 5x4 layout, or LayoutUpgradeSwitchManager removing layout settings hides the
     * layout entry; otherwise the entry is added back.
     */
    private fun updateLauncherModeRelatedView() {
        LogUtils.d("LauncherSettingsFragment", "updateLauncherModeRelatedView")
        if ( mCurLauncherMode!= 3 && !FeatureOption.isLayout5x4() && !LayoutUpgradeSwitchManager.isRemoveLayoutSettings()) {
            mLauncherCategory?.addPreference(mLauncherLayoutEntry)
        } else {
            LogUtils.i("LauncherSettingsFragment", " updateLauncherModeRelatedView removePreference.")
            mLauncherCategory?.removePreference(mLauncherLayoutEntry)
        }
    }

    /**
     * Returns CreationExtras.Empty, so view models created through this fragment get no extras
     * from it.
     */
    override fun getDefaultViewModelCreationExtras(): CreationExtras = CreationExtras.Empty

    /**
     * Always returns the non-AOD title, whatever mAodSupport holds.
     */
    override fun getTitle() = getActionbarTitle(false)

    /**
     * The central refresh, run from onCreatePreferences, from onResume after the first visit and
     * on each UIRefreshEvent. updateLauncherMode comes first because later steps read the mode it
     * sets. The slide-down key passed to syncStatus depends on simple mode, and the branch switch
     * and browser news menu are refreshed last.
     */
    private fun updateLauncherStateInfo() {
        updateLauncherMode()
        updateLauncherModeRelatedView()
        updateIconFallenEntry()
        updatePageTurnEntry()
        updateWidgetOptimizeEntry()
        updateExpandDockEntry()
        updateAnimSpeed()
        syncStatus("layout")
        syncStatus("layout_is_compact")
        syncStatus("is_launcher_layout_locked")
        syncStatus("is_show_indicated_app_for_drawer_mode")
        syncStatus("is_add_app_to_workspace_for_drawer_mode")
        syncStatus("is_drawer_app_global_search")
        syncStatus("is_double_click_lock")
        syncStatus("is_finger_clear_dot")
        syncStatus("is_optimize_widget")
        syncStatus("is_search_entry_enable")
        syncStatus("is_breeno_entry_enable")
        syncStatus("key_indicator_entry_type")
        syncStatus("is_show_bottom_search_box")
        syncStatus(
            if (LauncherModeManager.getInstance().isInSimpleMode()) "launcher_slide_down_type_simple"
            else "launcher_slide_down_type"
        )
        generateBranchPreference()
        updateBrowserNewsSwitch()
    }

    /**
     * Hides the page-turn entry while a fold screen is expanded and adds it back otherwise. The
     * more category is then hidden whenever it has no entries left.
     */
    private fun updatePageTurnEntry() {
        LogUtils.d("LauncherSettingsFragment", "updatePageTurnEntry ")
        if (ScreenUtils.isFoldScreenExpanded()) {
            LogUtils.i("LauncherSettingsFragment", "updatePageTurnEntry removePreference.")
            mLauncherMoreCategory?.removePreference(mPageTurnSettingJump)
        } else {
            mLauncherMoreCategory?.addPreference(mPageTurnSettingJump)
        }
        mLauncherMoreCategory?.isVisible = !(mLauncherMoreCategory != null &&
                mLauncherMoreCategory!!.preferenceCount == 0)
    }

    /**
     * Maps the stored type to a label: 5 and unknown types show global search, and 6 shows
     * notification center. Types 4 and 7 show the shelf or assistant label only when that feature
     * is supported and the companion flag from the last getSlideDownItemList run is true;
     * otherwise they show global search. Example: type 7 with the assistant app disabled shows the
     * global search label.
     */
    internal fun updateSlideDownState(context: Context) {
        val customizeTitle: String
        val res = mContext.resources
        when (SlideDownTypeHelper.getSlideDownTypeWithCheck(mContext)) {
            5 -> customizeTitle =
                res.getString(R.string.search_global)

            6 -> customizeTitle =
                res.getString(R.string.notification_and_control_center)
            4 -> customizeTitle =
                if (FeatureOption.getSIsShelfSupport() && mIsShelfAppEnable &&
                    OverlayUtils.shouldShowSwipeDownShelfItem()
                ) {
                    res.getString(R.string.pull_down_dialog_shelf)
                } else {
                    res.getString(R.string.search_global)
                }
            7 ->
                customizeTitle =
                    if (FeatureOption.getSIsHiAssistantPullDownSupport() && mIsHiAssistantAppEnable) {
                        res.getString(R.string.pull_down_dialog_hiassistant)
                    } else {
                        res.getString(R.string.search_global)
                    }

            else -> customizeTitle =
                res.getString(R.string.search_global)
        }
        LogUtils.d("LauncherSettingsFragment", "dev, customize notification:$customizeTitle")
        mLaucherSlideListPreference?.setDefaultValue(customizeTitle)
        mLaucherSlideListPreference?.g(customizeTitle)
        mLaucherSlideListPreference?.setAssignment(customizeTitle)
    }

    /**
     * Applies the same add-or-remove rule as initPreferences, then hides the more category when it
     * has no entries left.
     */
    private fun updateWidgetOptimizeEntry() {
        LogUtils.d("LauncherSettingsFragment", "updateWidgetOptimizeEntry ")
        if (!WidgetAlignUtils.shouldShowWidgetOptimizeOption()) {
            LogUtils.i("LauncherSettingsFragment", " updateWidgetOptimizeEntry removePreference.")
            mLauncherMoreCategory?.removePreference(mLauncherWidgetOptimizeSwitch)
        } else {
            mLauncherMoreCategory?.addPreference(mLauncherWidgetOptimizeSwitch)
        }
        mLauncherMoreCategory?.isVisible = !(mLauncherMoreCategory != null &&
                mLauncherMoreCategory!!.preferenceCount == 0)
    }

    /**
     * Reloads the title from smart_search_settings_title each time the strategy listener fires.
     */
    private fun setTitle(preference: COUISwitchPreference) {
        preference.title = getString(R.string.smart_search_settings_title)
    }

    /** The branch switch shows under the same conditions generateBranchPreference adds it. */
    private fun updateBranchPreferenceShow(preference: COUISwitchPreference) {
        preference.isVisible = FeatureOption.isRLMDevice && BranchManager.isVodafoneChannel && mCurLauncherMode == 2
    }

    /**
     * The switch is shown only on RLM devices in mode 2 when BranchManager's channel flag is set.
     * It is created once, at order 35 with its own key, checked when BranchSearchHelper reports 1,
     * and added to the layout category. When the conditions fail, an existing switch is removed
     * but kept for reuse.
     */
    fun generateBranchPreference() {
        if (FeatureOption.isRLMDevice && BranchManager.isVodafoneChannel && mCurLauncherMode == 2) {
            if (mBranchPreferenceForRLM == null) {
                LogUtils.i("LauncherSettingsFragment", " generateBranchPreference mBranchPreferenceForRLM == null")
                val switchPreference = COUISwitchPreference(activity)
                switchPreference.order = 35
                switchPreference.title = getString(R.string.smart_search_settings_title)
                switchPreference.key = "global_search_setting_entrance_preference_vodafone"
                switchPreference.isChecked =
                    BranchSearchHelper.getBranchSearchValue(mContext) == 1
                switchPreference.setOnPreferenceChangeListener { preference, o ->
                    onBranchEntryPreferenceChange(
                        switchPreference,
                        preference,
                        o
                    )
                }
                mBranchPreferenceForRLM = switchPreference
            }
            val group: PreferenceGroup? = mLauncherCategory
            group?.addPreference(mBranchPreferenceForRLM)
        } else {
            if (mBranchPreferenceForRLM != null) {
                val group: PreferenceGroup? = mLauncherCategory
                group?.removePreference(mBranchPreferenceForRLM)
            }
        }
    }

    /**
     * Adds the guide entry at order 1 when the old layout is in use and no guide entry is shown,
     * creating it only once with a tablet or phone message. It removes the entry when the new
     * layout is in use and an entry is shown. Clicks open the guide page through
     * onLayoutUpgradeGuideClick.
     */
    fun initLayoutUpgradeGuide() {
        val isShowGuidePreference =
            preferenceScreen.findPreference<Preference>("launcher_layout_upgrade_guide_settings") != null

        if (LayoutUpgradeSwitchManager.isUsingOldLayout() && !isShowGuidePreference) {
            if (mLayoutUpgradeGuidePreference == null) {
                val layoutUpgradeGuidePref = COUIPreference(mContext)
                mLayoutUpgradeGuidePreference = layoutUpgradeGuidePref
                layoutUpgradeGuidePref.key = "launcher_layout_upgrade_guide_settings"
                layoutUpgradeGuidePref.layoutResource = R.layout.pref_layout_upgrade_settings
                layoutUpgradeGuidePref.order = 1
                val messageStr =  if (AppFeatureUtils.isTablet()) {
                    this.getString(R.string.layout_upgrade_guide_settings_message_pad)
                } else {
                    this.getString(R.string.two_panel_guide_settings_message)
                }
                layoutUpgradeGuidePref.summary = messageStr
                val clickListener = Preference.OnPreferenceClickListener { preference ->
                    onLayoutUpgradeGuideClick(preference)
                }
                layoutUpgradeGuidePref.onPreferenceClickListener = clickListener
            }
            preferenceScreen.addPreference(mLayoutUpgradeGuidePreference as Preference)
        } else if (!LayoutUpgradeSwitchManager.isUsingOldLayout() && isShowGuidePreference) {
            LogUtils.i("LauncherSettingsFragment", "remove layout upgrade guide preference")
            if (mLayoutUpgradeGuidePreference != null) {
                preferenceScreen.removePreference(mLayoutUpgradeGuidePreference as Preference)
            }
        }
    }

}
