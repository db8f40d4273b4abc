package com.android.launcher.settings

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
import com.android.launcher.WidgetFilterSettingsTask
import com.android.overlay.OverlayProxy
import com.garberex.appcompat.poplist.PopupListItem
import com.garberex.appcompat.preference.COUIJumpPreference
import com.garberex.appcompat.preference.COUIMenuPreference
import com.garberex.appcompat.preference.COUIRecommendedPreference
import com.garberex.appcompat.preference.COUISwitchLoadingPreference
import com.garberex.appcompat.preference.COUISwitchPreference
import com.oplus.basecommon.thread.OplusExecutors
import java.util.ArrayList

class LauncherSettingsFragment : BaseSettingsFragment(), Preference.OnPreferenceClickListener,
    OplusFoldStateHelper.OnFoldStateChangeCallback {
    /**
     * Reacts to changes of the assistant screen type in secure settings. Runs on the UI helper
     * executor's handler, so onChange is not called on the main thread.
     */
    private val mAssistScreenSwitchObserver: ContentObserver = object : ContentObserver(
        OplusExecutors.getUI_HELPER_EXECUTOR().handler
    ) {
        override fun onChange(selfChange: Boolean) {
            val contentResolver = mContext.contentResolver
            // Falls back to OverlayProxy's current assist screen type when the secure setting has
            // never been written. This means a missing key reads as the live overlay type, not as
            // zero.
            val currentAssistantType = Settings.Secure.getInt(
                contentResolver, KEY_ASSISTANT_SCREEN_TYPE,
                OverlayProxy.getAssistScreenType()
            )
            // Type 2 only forces a reset when the shelf assistant feature is supported and
            // enabled. Without the feature, a type 2 change leaves slide-down type 4 untouched.
            if (FeatureOption.getSSupportAndEnableShelfAssistant()) {
                // The slide-down type is read afresh for each check rather than cached. A reset
                // done by the first branch is therefore seen by the second.
                if ((SlideDownTypeHelper.getSlideDownTypeWithCheck(mContext)
                        == 4) && (currentAssistantType == 2)
                ) {
                    // A slide-down type 4 that no longer matches the assistant type is reset. Type
                    // 2 passes false here, while type 1 below passes true.
                    resetSlideDownState(false)
                }
            }
            // This check runs whether or not the shelf feature is on. For type 1 the reset is
            // applied on every device.
            if (SlideDownTypeHelper.getSlideDownTypeWithCheck(mContext)
                == 4 && currentAssistantType == 1
            ) {
                resetSlideDownState(true)
            }
        }
    }

    /**
     * Fires when shelf assistant availability changes. Any change at all resets a slide-down type
     * 4, whatever the new value is.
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

    private var mBranchPreferenceForRLM: COUISwitchPreference? = null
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
    private var mCurLauncherMode = 0
    lateinit var mContext: Context

    /**
     * Created and started lazily on first access. The thread runs until something quits it, so
     * every path that touches it should also end it.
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
    private var mLauncherBottomButtonItemList = ArrayList<PopupListItem?>()
    private var mLaucherSlideListPreference: COUIMenuPreference? = null
    private var mIsFirstOnResume = true
    private var mFromMainPage = false
    /**
     * A WidgetFilterSettingsTask bound to this fragment with argument 1, held so it can be posted
     * and removed again. The field is nullable, so a null value means nothing is scheduled.
     */
    private var mHighLightRunnable: Runnable? = WidgetFilterSettingsTask(this, 1)
    private var isCompactArrangementting = false
    private var mLauncherArrangementModeSwitch: COUISwitchLoadingPreference? = null
    var mSlideDownItemList = ArrayList<PopupListItem?>()
    private var mSlideUpItemList = ArrayList<PopupListItem?>()
    var mLauncherIndicatorEntryMenu: COUIMenuPreference? = null
    /**
     * Keeps the branch preference title and visibility in step with the pager label strategy. This
     * does nothing until mBranchPreferenceForRLM has been set.
     */
    private val mCompatStrategyChangeListener = object : OnStrategyChangeListener {
        override fun onStrategyChange(strategy: PagerLabelStrategy?) {
            // The property is copied to a local first because a mutable var cannot be smart-cast.
            // The null check then guards both calls below.
            val preference = mBranchPreferenceForRLM
            if (preference != null) {
                setTitle(preference)
                updateBranchPreferenceShow(preference)
            }
        }
    }
    private var mAodSupport = false
    private var mFrom: String? = null
    private var mResetPullDownHintDialog: AlertDialog? = null
    private var mShowingDialog: Dialog? = null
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
        private val VALUE_WALLPAPER_SETTING =
                com.android.common.util.BrandComponentUtils.getString(com.android.common.util.BrandComponentUtils.LAUNCHERSETTINGSFRAGMENT_VALUE_WALLPAPER_SETTING)

        /**
         * These are companion-level fields, so their values are shared by every instance of this
         * fragment and outlive any single one.
         */
        private var mIsShelfAppEnable = true
        private var mIsHiAssistantAppEnable = true

        private const val BOTTOM_RECOMMEND_KEY = "bottom_recommended"
        /**
         * The delay, in milliseconds, before the highlight check runs. A value of 300 gives 300
         * ms.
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

        /**
         * V1 and V2 differ only in the case of "Paper", so a lookup has to try both class names.
         */
        private const val ACTIVITY_CAROUSEL_WALLPAPER_V1 = "com.heytap.pictorial.wallpaper.WallpaperActivity"
        private const val ACTIVITY_CAROUSEL_WALLPAPER_V2 = "com.heytap.pictorial.wallpaper.WallPaperActivity"

        private const val ACTION_CAROUSEL_WALLPAPER = Intent.ACTION_VIEW
        private const val PACKAGE_CAROUSEL_WALLPAPER = "com.heytap.pictorial"
        private val URI_CAROUSEL_WALLPAPER = Uri.parse("pictorial://wallpaper")

        private const val EXP_ACTION_CAROUSEL_WALLPAPER = "com.heytap.pictorial.wallpaper.ui.GUIDE_ACTION"
        private const val EXP_ACTIVITY_CAROUSEL_WALLPAPER = "com.heytap.pictorial.activities.CarouselWallpapersActivity"

        private const val INTENT_EXTRA_BACK_ACTION = "back_action"
        private const val KEY_CAROUSEL_WALLPAPER_OPEN_FROM = "wallpaper_open_from_key"
        private const val VALUE_CAROUSEL_WALLPAPER_OPEN_FROM = 0

        const val ACTION_LAUNCHER_SETTINGS_HOTSEAT_BG: String = "com.android.launcher.action.LAUNCHER_SETTINGS_HOTSEAT_BG"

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
         * A loading delay, assumed to be in milliseconds, giving 1000 ms for the switch loading
         * state.
         */
        private const val COLOR_SWITH_LODING_DELAY = 1000
        /**
         * Used as a prefix on log messages when startActivity fails.
         */
        private const val ERROR_TITLE = "startActivity E: "
    }
}
