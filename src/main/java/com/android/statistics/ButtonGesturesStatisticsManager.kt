/*
 * Sends launcher gesture, recents, drawer, search and layout usage events through
 * StatisticsHelper. Most public methods are called at the moment of an action and send the event
 * right away with true as the third argument. The daily callback instead takes a snapshot of
 * current settings, preferences and modes and sends it with false. The single instance is created
 * lazily by getInstance and captures the application context at construction. statsPullUpPage also
 * writes a shared-preference counter back to zero after reading it, so each daily report covers
 * only the opens since the previous one.
 */
package com.android.statistics

import android.content.Context
import android.provider.Settings
import com.android.common.LauncherApplication
import com.android.common.config.FeatureOption
import com.android.common.util.LauncherSharedPrefs
import com.android.launcher.AnimationLogger
import com.android.launcher.download.KeyValueMapFactory
import com.android.launcher.mode.LauncherMode
import com.android.launcher.mode.LauncherModeManager
import com.android.launcher.settings.LauncherSettingsUtils
import com.android.launcher.settings.SlideDownTypeHelper
import com.android.launcher3.pullup.PullUpOperatorManager
import com.android.launcher3.pullup.PullUpStatisticBean
import com.google.android.libraries.gsa.launcherclient.OverlayService
import com.oplus.basecommon.log.LogUtils
import com.oplus.launchercommon.statistics.StatisticsHelper
import com.oplus.launchercommon.statistics.StatsDailyListener

/**
 * The constructor is private, so instances come only from getInstance.
 */
class ButtonGesturesStatisticsManager private constructor() : StatsDailyListener {
    /**
     * It may be null; the snapshot methods check it and return early without sending.
     */
    private val mContext: Context? = LauncherApplication.getAppContext()
    private val mStatistics = StatisticsHelper.getInstance(mContext)

    /**
     * The slide-down and double-tap snapshots are always sent. The pull-up page snapshot is sent
     * only on RLM devices that support pull-up.
     */
    override fun onDailyStatsUpdated() {
        statsSlideDownToWorkSpace()
        statsDoubleTapLockScreenSwitch()
        if (FeatureOption.isRLMDevice && PullUpOperatorManager.getInstance()
                .isSupportPullUp()
        ) {
            statsPullUpPage()
        }
    }

    fun statEnterLockSettings() {
        // A null map sends the event with no parameters.
        mStatistics.onEvent("enter_lock_settings", null, true)
    }

    /**
     * 进入最近任务页
     */
    fun statEnterRecentsView() {
        mStatistics.onEvent("event_enter_enter_recents", null, true)
    }

    /**
     * 点击空白区域返回桌面
     */
    fun statClickBlackToHome() {
        mStatistics.onEvent("touch_empty_start_home", null, true)
    }

    /**
     * 点击最近任务页的全部清理按钮
     */
    fun statEventClickClearAllButton() {
        mStatistics.onEvent("event_click_clear_all_button", null, true)
    }

    fun statEventClickTaskMenuView() {
        mStatistics.onEvent("event_click_task_menu_button", null, true)
    }

    fun statClearButtonLongClick() {
        mStatistics.onEvent("clear_button_long_click", null, true)
    }

    /**
     * 手势识别失败
     */
    fun statGestureRecognitionFailed(orientation: Int, type: Int) {
        LogUtils.d(
            TAG,
            "sendGestureRecognitionFailed: orientation = $orientation, type = $type"
        )
        val map = HashMap<String, String>()
        map[KEY_GESTURE_FAILED_ORIENTATION] = orientation.toString()
        map[KEY_GESTURE_FAILED_REASON] = type.toString()
        mStatistics.onEvent("gesture_recognition_failed", map, true)
    }

    fun statUsingPageIndicatorPressDragging() {
        LogUtils.d(
            TAG,
            "sendUsingPageIndicatorPressDragging"
        )
        // The map is empty rather than null, unlike the parameterless events above.
        val map = HashMap<String, String>()
        mStatistics.onEvent("page_indicator_pressdrag_usage", map, true)
    }

    fun statUsingSideGestures(origin: Int, result: Int) {
        val map = HashMap<String, String>()
        map[KEY_SIDE_GESTURES_GUIDE_ORIGIN] = origin.toString()
        map[KEY_SIDE_GESTURES_GUIDE_RESULT] = result.toString()
        // The parameter map is logged before it is sent.
        AnimationLogger.log("sendUsingSideGestures: ", map, TAG)
        mStatistics.onEvent("side_gestures_guide", map, true)
    }

    fun statsSwitchPageInPreviewState() {
        val map = HashMap<String, String>()
        mStatistics.onEvent("switch_page_in_preview_state", map, true)
    }

    fun statsSlideCrossOverPage() {
        val map = HashMap<String, String>()
        mStatistics.onEvent("slide_cross_over_page", map, true)
    }

    fun statsPullDownToSearch() {
        val map = HashMap<String, String>()
        mStatistics.onEvent("pull_down_to_search", map, true)
    }

    /**
     * 着陆页点击底部搜索图标
     */
    fun statsClickBottomSearch() {
        val map = HashMap<String, String>()
        mStatistics.onEvent("click_bottom_search", map, true)
    }

    fun statsClickEffectSetEntrance() {
        val map = HashMap<String, String>()
        mStatistics.onEvent("click_effect_set_entrance", map, true)
    }

    fun statsClickSettingSetEntrance() {
        val map = HashMap<String, String>()
        mStatistics.onEvent("click_setting_set_entrance", map, true)
    }

    /**
     * 进入抽屉的方式
     */
    fun statsEnterDrawer() {
        val map = HashMap<String, String>()
        mStatistics.onEvent("enter_drawer", map, true)
    }

    enum class DrawerOperate {
        MANAGE_BTN,
        SEARCH_BTN
    }

    /**
     * 抽屉弹出界面操作
     */
    enum class DrawerOperatePopups {
        MANAGE_SORT_BTN,  //应用排序
        MANAGE_SELECT_BTN,  //多选
        MANAGE_BLANK
    }

    /**
     * Shares the event name "launcher_allapp_operate" with statsEventClickManagePopupsAllApp.
     * Which key is present (click_icon_type or popups_click_type) tells the two actions apart.
     */
    fun statsEventClickAllAppOperate(type: Int) {
        val map = HashMap<String, String>()
        map[KEY_CLICK_ICON_TYPE] = type.toString()
        mStatistics.onEvent("launcher_allapp_operate", map, true)
    }

    /**
     * 抽屉弹出框操作
     */
    fun statsEventClickManagePopupsAllApp(type: Int) {
        val map = HashMap<String, String>()
        map[KEY_ALLAPP_POPUPS_CLICK_TYPE] = type.toString()
        mStatistics.onEvent("launcher_allapp_operate", map, true)
    }

    fun statsEventTriggerDesktopMode() {
        val map = KeyValueMapFactory.create(KEY_SINK_ICON_DESKTOP, YES)
        mStatistics.onEvent("trigger_desktop_mode", map, true)
    }

    /**
     * 全屏预览页点击事件
     */
    fun statsEventLayoutDetailspageClick(layout: String?, btnClick: Int) {
        val map = KeyValueMapFactory.create(KEY_LAYOUT_SELECT, layout)
        // The button click code is added to the map the factory returns, so the event carries both
        // the selected layout and the button.
        map[KEY_LAYOUT_DETAILSPAGE_BTNCLICK] = btnClick.toString()
        mStatistics.onEvent("layout_detailspage_click", map, true)
    }

    /**
     * 全屏预览页点击事件
     */
    fun statsEventRotateDetailspageClick(rotate: String?, btnClick: Int) {
        val map = KeyValueMapFactory.create(KEY_ROTATE_SELECT, rotate)
        // This has the same structure as the layout variant, but uses the rotate_select key and
        // the "rotate_detailspage_click" event.
        map[KEY_LAYOUT_DETAILSPAGE_BTNCLICK] = btnClick.toString()
        mStatistics.onEvent("rotate_detailspage_click", map, true)
    }

    enum class DetailspageBtnClickEnum {
        EXIT, APPLY
    }

    /**
     * 搜索图标点击次数
     */
    fun statSearchViewClickCount() {
        val map = KeyValueMapFactory.create(KEY_SEARCH_BTN_CLICK, YES)
        mStatistics.onEvent("search_btn_click", map, true)
    }

    /**
     * 不允许搜索次数
     */
    fun statSearchDenyAuthorizationClickCount() {
        val map = KeyValueMapFactory.create(KEY_SEARCH_DENY_AUTHORIZATION, YES)
        mStatistics.onEvent("search_deny_authorization", map, true)
    }

    /**
     * 区分双击锁屏开关是否打开
     */
    fun statsDoubleTapLockScreenSwitch() {
        // With no context the switch state cannot be read, so nothing is sent.
        if(mContext == null){
            return
        }
        val map = HashMap<String?, String>()
        // String concatenation with a Boolean gives "true" or "false", not the "1"/"0" of YES/NO
        // used by the other snapshots.
        map[KEY_EVENT_DT_SCREEN_LOCK_SWITCH] =
            "" + LauncherSettingsUtils.isDoubleClickLock(mContext)
        mStatistics.onEvent(
            "event_double_tap_screen_lock_switch",
            map, false
        )
    }

    /**
     * 悬浮球侧滑向下回到桌面
     */
    fun statsSlideDownToWorkSpace() {
        if (mContext == null) {
            return
        }
        val map = HashMap<String, String>()
        // The slide type is sent as its decimal integer text.
        val slideType: Int = SlideDownTypeHelper.getSlideDownTypeWithCheck(mContext)
        map[KEY_SLIDE_DOWN_TO_DESKTOP_TYPE] = slideType.toString()
        // When OverlayService has no client, the safe call yields null and the state falls back to
        // false, reported as NO.
        val assistScreenEnable: Boolean = OverlayService.getInstance(mContext).getClient()?.isAssistScreenEnable(mContext) ?: false
        // Compares by identity with the enum constant; only Drawer mode reports drawer_state as
        // YES.
        val startAllApp = LauncherModeManager.getInstance().getCurLauncherMode() === LauncherMode.Drawer
        // True exactly when the secure setting equals 1, including when it is absent, because the
        // default is 1. Any other value reports NO and writes a log line.
        val browserNewsOn: Boolean =
            Settings.Secure.getInt(mContext.contentResolver, "disable_browser_news", 1) == 1
        if (!browserNewsOn) {
            LogUtils.i("SupportBrowserNewsHelper", "getBrowserNewsSwitch, switch not open")
        }
        map[KEY_QUICK_OVERVIEW_STATE] = if (assistScreenEnable) YES else NO
        map[KEY_DRAWER_STATE] = if (startAllApp) YES else NO
        map[KEY_INFORMATION_FLOW_STATE] = if (browserNewsOn) YES else NO
        LogUtils.d(
            TAG,
            "statsSlideDownToWorkSpace info:$map"
        )
        mStatistics.onEvent("set_slide_down_to_desktop", map, false)
    }

    /**
     * 上划页面
     * open：是否开启上划
     */
    fun statsPullUpPage() {
        if (mContext == null) {
            LogUtils.w(
                TAG,
                "context is null, stat gsearch times failed"
            )
            return
        }
        // mContext was checked above, so this non-null assertion cannot fail here.
        val context = mContext!!
        // The exp branch always sends three 0/1 fields. The other branch sends only the open flag,
        // and only in standard mode.
        if (FeatureOption.isExp) {
            val isStandardMode: Int = if (LauncherModeManager.getInstance().isStandardMode) 1 else 0 //开启状态
            val swipeOn: Int = PullUpOperatorManager.getInstance().getPullUpSwitch(context)
            val opt = "open_google_search_times"
            // Example: a stored count of 4 gives swipe_feeds "1", and the count is then written
            // back to 0. The next report then shows "0" unless new opens are recorded in between.
            val gSearchOpenTimes: Int = LauncherSharedPrefs.getInt(context, opt, 0)
            val hasFeedsFlow: Int = if (gSearchOpenTimes > 0) 1 else 0
            val map = HashMap<String, String>()
            map[KEY_SWIPE_AVAILABLE] = isStandardMode.toString()
            map[KEY_SWIPE_ON] = swipeOn.toString()
            map[KEY_SWIPE_FEEDS] = hasFeedsFlow.toString()
            if (gSearchOpenTimes > 0) {
                // The write is skipped when the count is already 0.
                LauncherSharedPrefs.putInt(context, opt, 0)
            }
            mStatistics.onEvent("event_pull_up_page_exp", map, false)
        } else {
            // Outside standard mode this branch sends nothing.
            if (LauncherModeManager.getInstance().isStandardMode) {
                // If the preference is absent, the default true makes the report "1".
                val isPullUpGsearch: Boolean = LauncherSharedPrefs.getBoolean(
                    context,
                    "is_pull_up_gsearch",
                    true
                )
                // This yields "1" when isPullUpGsearch is true and "0" otherwise.
                val opened = StringBuilder().append("").append(if (isPullUpGsearch) "1" else "0").toString()
                val map = HashMap<String, String>()
                map[KEY_IS_PULL_UP_MODE] = opened
                mStatistics.onEvent("event_pull_up_page", map, false)
            }
        }
    }

    /**
     * 上划启动事件
     * @param bean
     */
    fun statsSlideStart(bean: PullUpStatisticBean) {
        val map = HashMap<String, String>()
        // The trace id is copied as is; start time and result are converted with toString.
        map[KEY_TRACE_ID] = bean.traceId
        map[KEY_START_TIME] = bean.startTime.toString()
        map[KEY_START_RESULT] = bean.startResult.toString()
        mStatistics.onEvent("slide_start", map, true)
    }

    companion object {
        private const val TAG = "ButtonGesturesStatistic"

        private const val YES = "1"
        private const val NO = "0"
        private const val KEY_GESTURE_FAILED_ORIENTATION = "gesture_failed_orientation"
        private const val KEY_GESTURE_FAILED_REASON = "gesture_failed_reason"
        private const val KEY_CLICK_ICON_TYPE = "click_icon_type"
        private const val KEY_IS_PULL_UP_MODE = "open"
        private const val KEY_OPEN_COUNT = "count"
        private const val KEY_ALLAPP_POPUPS_CLICK_TYPE = "popups_click_type"
        private const val KEY_SINK_ICON_DESKTOP = "sink_icon_desktop"
        private const val KEY_LAYOUT_SELECT = "layout_select"
        private const val KEY_ROTATE_SELECT = "rotate_select"
        private const val KEY_LAYOUT_DETAILSPAGE_BTNCLICK = "layout_detailspage_btnclick"
        private const val KEY_SEARCH_BTN_CLICK = "search_btn_click"
        private const val KEY_SEARCH_DENY_AUTHORIZATION = "search_deny_authorization"

        /**
         * 悬浮球侧滑功能
         */
        private const val KEY_SLIDE_DOWN_TO_DESKTOP_TYPE = "slide_down_to_desktop_type"
        private const val KEY_QUICK_OVERVIEW_STATE = "quick_overview_state"
        private const val KEY_DRAWER_STATE = "drawer_state"
        private const val KEY_INFORMATION_FLOW_STATE = "information_flow_state"

        private const val KEY_SIDE_GESTURES_GUIDE_ORIGIN = "side_gestures_guide_origin"
        private const val KEY_SIDE_GESTURES_GUIDE_RESULT = "side_gestures_guide_result"

        /**
         * 双击锁屏统计信息key
         */
        private const val KEY_EVENT_DT_SCREEN_LOCK_SWITCH = "event_double_tap_screen_lock_switch_state"

        /**
         * 上划统计信息key
         */
        private const val KEY_SWIPE_AVAILABLE = "swipe_available"
        private const val KEY_SWIPE_ON = "swipe_on"
        private const val KEY_SWIPE_FEEDS = "swipe_feeds"
        private const val KEY_TRACE_ID = "traceId"
        private const val KEY_START_TIME = "startTime"
        private const val KEY_START_RESULT = "startResult"
        /**
         * Volatile lets the unsynchronized first check in getInstance see a fully published
         * instance written by another thread.
         */
        @Volatile
        private var sInstance: ButtonGesturesStatisticsManager? = null

        @JvmStatic
        fun getInstance(): ButtonGesturesStatisticsManager {
            // The outer check skips the lock once the instance exists. The inner check inside the
            // lock stops two racing threads from each creating one.
            if (sInstance == null) {
                synchronized(ButtonGesturesStatisticsManager::class.java) {
                    if (sInstance == null) {
                        sInstance = ButtonGesturesStatisticsManager()
                    }
                }
            }
            // It is non-null here because the block above assigns it whenever it was null.
            return sInstance!!
        }
    }
}
