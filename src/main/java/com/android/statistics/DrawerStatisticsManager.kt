package com.android.statistics

import android.content.Context
import android.os.SystemClock
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.common.LauncherApplication
import com.android.common.util.LauncherSharedPrefs
import com.android.launcher.mode.LauncherMode
import com.android.launcher.mode.LauncherModeManager
import com.android.launcher.predictedapps.PredictionAppsCommercialHelper
import com.android.launcher.settings.LauncherSettingsUtils
import com.android.launcher3.Launcher
import com.android.launcher3.LauncherState
import com.android.launcher3.OplusBubbleTextView
import com.android.launcher3.R
import com.android.launcher3.allapps.BaseAllAppsAdapter
import com.android.launcher3.allapps.OplusAlphabeticalAppsList
import com.android.launcher3.allapps.OplusLauncherAllAppsContainerView
import com.android.launcher3.allapps.TabletDrawerNewLayoutConfig
import com.android.launcher3.allapps.appcategory.CategoryType
import com.android.launcher3.allapps.colorfilter.OplusColorFilterContainerView
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.model.data.ItemInfoWithIcon
import com.google.gson.Gson
import com.oplus.basecommon.log.LogUtils
import com.oplus.launchercommon.statistics.StatisticsHelper
import com.oplus.launchercommon.statistics.StatsDailyListener
import com.oplus.systemui.GlobalSearchAdServer
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Process-wide singleton reached through the companion's instance getter; the private constructor
 * keeps every caller on that one shared set of counters.
 */
class DrawerStatisticsManager private constructor() : StatsDailyListener {
    private val mContext: Context = LauncherApplication.getAppContext()
    private val mStatistics: StatisticsHelper = StatisticsHelper.getInstance(mContext)
    
    /**
     * Maps a category short alias to its click count; compute() below gives an atomic per-key
     * increment, and the map is emptied after each daily send or when it reaches
     * MAX_FOLDER_TYPE_CLICK_SIZE keys.
     */
    private val mFolderTypeAppClick = ConcurrentHashMap<String, Int>()
    /**
     * The plain Int counters below grow from the UI event methods and are read and reset to zero
     * by the matching stat* method during the daily flush.
     */
    private var mDragListAppCount = 0
    private var mDragAppCount = 0
    private var mAddAppCount = 0
    private var mChangeFolderRangeCount = 0
    private var mEnterIndexPageCount = 0
    private var mSettingsClickCount = 0
    private var mTabClickCount = 0
    private var mTabScrollCount = 0
    private var mEnterDrawerCount = 0
    private var mColorClickCount = 0
    /**
     * Each entry holds the keys words, has_result and click_app; the list is sent as a JSON array
     * and then cleared.
     */
    private val mSearchStatus = CopyOnWriteArrayList<HashMap<String, String>>()
    /**
     * Wall-clock times (System.currentTimeMillis) of each drawer entry, reported as a list string
     * and cleared by statEnterDrawer.
     */
    private var mDrawerLaunchTimeList = CopyOnWriteArrayList<Long>()
    /**
     * Sum of uptime milliseconds spent in the drawer, added in onExitDrawer and reset after
     * enter_drawer is sent.
     */
    private var mTotalDrawerDuration = 0L
    /**
     * Uptime at the last entry, or 0 when no entry is waiting for its exit; onExitDrawer relies on
     * 0 meaning no open session.
     */
    private var mEnterDrawerTime = 0L

    /**
     * Grid slot of a clicked prediction app: row and column are 1-based, and numAllAppsColumns is
     * reported as col_cnt.
     */
    data class PositionInfo(
        val row: Int,
        val column: Int,
        val numAllAppsColumns: Int
    )

    fun addAppToDesktop() {
        mAddAppCount++
    }

    fun dragAppToDesktop() {
        mDragAppCount++
    }

    fun dragListAppToDesktop() {
        mDragListAppCount++
    }

    fun onColorClick() {
        mColorClickCount++
    }

    /**
     * Daily flush that sends every pending statistic and resets the counters that are sent.
     */
    override fun onDailyStatsUpdated() {
        // Must run before statEnterDrawer, because statEnterDrawer resets mEnterDrawerCount and
        // clears mDrawerLaunchTimeList, which this call reports; the other way round it would
        // always send 0 and an empty list.
        statIsInDrawerAndIsShowPredictionApps()
        statEnterDrawer()
        statDrawerStatus()
        statDrawerIndexPageClick()
        statDrawerFolderRangeChange()
        statDrawerFolderItemClick()
        statDrawerSearchStatus()
        statSettingClick()
        statTabClick()
        statDrawerModeSettings()
        recordAddAppCount()
        recordCategoryOrder()
    }

    /**
     * Sends a snapshot of the current drawer settings on every daily flush, with nothing to reset;
     * each boolean setting becomes 1 or 0 and the layout is the stored column count.
     */
    fun statDrawerModeSettings() {
        val params = HashMap<String, String>()
        val addToDesktop = if (LauncherSettingsUtils.isAddAppToWorkSpaceForDrawerMode(mContext)) BOOLEAN_TRUE else BOOLEAN_FALSE
        val globalSearch = if (LauncherSettingsUtils.isDrawerAppGlobalSearch(mContext)) BOOLEAN_TRUE else BOOLEAN_FALSE
        val appAssistant = if (LauncherSettingsUtils.isShowIndicateAppIndrawerMode(mContext)) BOOLEAN_TRUE else BOOLEAN_FALSE
        val drawerLayout = LauncherSettingsUtils.getDrawerColumnsFromPrefs(mContext)
        val showAppName = if (LauncherSettingsUtils.isShowAppNameIndrawerMode(mContext)) BOOLEAN_TRUE else BOOLEAN_FALSE
        params[KEY_DRAWER_ADD_NEW_APP_TO_DESKTOP] = addToDesktop.toString()
        params[KEY_DRAWER_GLOABL_SEARCH] = globalSearch.toString()
        params[KEY_DRAWER_SHOW_APP_SUGGESTION] = appAssistant.toString()
        params[KEY_DRAWER_LAYOUT] = drawerLayout.toString()
        params[KEY_DRAWER_SHOW_APP_NAME] = showAppName.toString()
        mStatistics.onEvent("drawer_mode_settings", params, false)
    }

    /**
     * Sends to GlobalSearchAdServer instead of StatisticsHelper. The launch time list is the
     * collection's toString form, e.g. "[t1, t2]", and the count and list are read before
     * statEnterDrawer clears them.
     */
    fun statIsInDrawerAndIsShowPredictionApps() {
        val stats = HashMap<String, String>()
        val suggestedApp = if (LauncherSettingsUtils.isShowIndicateAppIndrawerMode(mContext)) BOOLEAN_TRUE_STRING else BOOLEAN_FALSE_STRING
        val drawerMode = if (LauncherModeManager.getInstance().isInDrawerMode) BOOLEAN_TRUE_STRING else BOOLEAN_FALSE_STRING
        stats[KEY_DRAWER_SA_ENABLE] = suggestedApp
        stats[KEY_DRAWER_MODE_ENABLE] = drawerMode
        stats[KEY_DRAWER_LAUNCH_CNT] = mEnterDrawerCount.toString()
        val launchList = mDrawerLaunchTimeList.toString()
        stats[KEY_DRAWER_LAUNCH_TIME_LIST] = launchList
        GlobalSearchAdServer.getsInstance().dailyUpdate(stats)
    }

    /**
     * Reports the default drawer page and the saved sort rule; the sort rule defaults to 0 when
     * the preference is missing.
     */
    fun statDrawerStatus() {
        val params = HashMap<String, String>()
        // Normalizes the stored page view: 0 stays VALUE_TYPE_ALL and any other value is reported
        // as VALUE_TYPE_CATEGORY (1).
        val pageType = if (LauncherSettingsUtils.getDrawerDefaultPageView(mContext) == VALUE_TYPE_ALL) VALUE_TYPE_ALL else VALUE_TYPE_CATEGORY
        val sortRule = LauncherSharedPrefs.getInt(mContext, "draw_app_sort_rule_key", 0)
        params[KEY_DEFAULT_PAGE] = pageType.toString()
        params[KEY_SORT_RULE] = sortRule.toString()
        mStatistics.onEvent("drawer_page_status", params, false)
    }

    /**
     * Sends the index-page click count only when it is non-zero, then resets it.
     */
    private fun statDrawerIndexPageClick() {
        if (mEnterIndexPageCount == 0) {
            return
        }
        val params = HashMap<String, String>()
        params[KEY_STATS_COUNT] = mEnterIndexPageCount.toString()
        mStatistics.onEvent("drawer_index_page_click", params, false)
        mEnterIndexPageCount = 0
    }

    private fun statDrawerFolderRangeChange() {
        if (mChangeFolderRangeCount == 0) {
            return
        }
        val params = HashMap<String, String>()
        params[KEY_STATS_COUNT] = mChangeFolderRangeCount.toString()
        mStatistics.onEvent("drawer_category_folder_range_change", params, false)
        mChangeFolderRangeCount = 0
    }

    /**
     * Sends per-category click counts from category folders as "alias-count" pairs under the fixed
     * key description "folder_type;count".
     */
    private fun statDrawerFolderItemClick() {
        if (mFolderTypeAppClick.isEmpty()) {
            return
        }
        val params = HashMap<String, String>()
        // When every entry is skipped (empty alias or count not above 0), nothing is sent and the
        // map is kept until the next flush.
        val values = buildFolderTypeClickValues()
        if (values.isNullOrEmpty()) {
            return
        }
        params[KEY_FOLDER_TYPE] = VALUES_FOLDER_TYPE
        params[KEY_VAULES] = values
        mStatistics.onEvent("drawer_click_folder_app", params, false)
        // Cleared only after a send, so a flush that returns early keeps the collected clicks.
        mFolderTypeAppClick.clear()
    }

    /**
     * Serializes all recorded searches with Gson into one JSON array string, e.g.
     * [{"words":"abc","has_result":"1","click_app":"0"}], and sends it as values.
     */
    private fun statDrawerSearchStatus() {
        if (mSearchStatus.isEmpty()) {
            return
        }
        val params = HashMap<String, String>()
        // The list is kept when serialization yields nothing, and cleared only after onEvent.
        val json = Gson().toJson(mSearchStatus)
        if (json.isNullOrEmpty()) {
            return
        }
        params[KEY_VAULES] = json
        mStatistics.onEvent("drawer_search_result_status", params, false)
        mSearchStatus.clear()
    }

    fun statSettingClick() {
        if (mSettingsClickCount <= 0) {
            return
        }
        val params = HashMap<String, String>()
        params[KEY_STATS_COUNT] = mSettingsClickCount.toString()
        LogUtils.d(TAG, "statSettingClick: $params")
        mStatistics.onEvent("drawer_setting_click", params, false)
        mSettingsClickCount = 0
    }

    /**
     * Unlike the other counters this event is sent on every flush, even when all three counts are
     * 0.
     */
    fun statTabClick() {
        val params = HashMap<String, String>()
        // Format: 1-<scroll count>;2-<tab click count>;4-<color click count>
        val typeCount = "${START_TYPE_ALL_APPS}-$mTabScrollCount$SEPARATOR_SEMICOLON${START_TYPE_CLUSTER}-$mTabClickCount$SEPARATOR_SEMICOLON${START_TYPE_CATEGORY}-$mColorClickCount"
        params[KEY_DRAWER_TAB_CLICK] = typeCount
        LogUtils.d(TAG, "statTabClick: $params")
        mStatistics.onEvent("drawer_page_scroll_click", params, false)
        // All three counters are reset together because they share one event string.
        mTabClickCount = 0
        mTabScrollCount = 0
        mColorClickCount = 0
    }

    /**
     * Sends the drawer entry count with the total time spent; with no entries it returns without
     * touching the time list or duration.
     */
    fun statEnterDrawer() {
        if (mEnterDrawerCount <= 0) {
            return
        }
        val params = HashMap<String, String>()
        params[KEY_STATS_COUNT] = mEnterDrawerCount.toString()
        params["duration"] = mTotalDrawerDuration.toString()
        LogUtils.d(TAG, "statEnterDrawer: $params")
        mStatistics.onEvent("enter_drawer", params, false)
        // Resets the data shared with statIsInDrawerAndIsShowPredictionApps, which has already
        // read it during the same flush.
        mEnterDrawerCount = 0
        mDrawerLaunchTimeList.clear()
        mTotalDrawerDuration = 0L
    }

    /**
     * Sends how apps reached the desktop from the drawer; way codes are 1 for dragAppToDesktop, 2
     * for addAppToDesktop and 3 for dragListAppToDesktop.
     */
    fun recordAddAppCount() {
        if (mDragAppCount == 0 && mAddAppCount == 0 && mDragListAppCount == 0) {
            return
        }

        val params = HashMap<String, String>()
        params[KEY_STATS_ADD_COUNT] = KEY_ADD_COUNT_VALUES
        val values = buildAddAppCountValues()

        if (values.isNullOrEmpty()) {
            return
        }
        params[KEY_VAULES] = values
        LogUtils.d(TAG, "recordAddAppCount: $params")
        mStatistics.onEvent("add_app_to_desktop", params, false)
        mAddAppCount = 0
        mDragAppCount = 0
        mDragListAppCount = 0
    }

    /**
     * Joins the non-zero counters as "way-count" pairs with ";". Example: drag 2, add 0, list drag
     * 1 gives "1-2;3-1". It returns null when all are 0.
     */
    private fun buildAddAppCountValues(): String? {
        val values = StringBuilder()

        if (mDragAppCount > 0) {
            values.append("1").append(SEPARATOR_HYPHEN).append(mDragAppCount)
        }

        if (mAddAppCount > 0) {
            if (values.isNotEmpty()) {
                values.append(SEPARATOR_SEMICOLON)
            }
            values.append(2).append(SEPARATOR_HYPHEN).append(mAddAppCount)
        }

        if (mDragListAppCount > 0) {
            if (values.isNotEmpty()) {
                values.append(SEPARATOR_SEMICOLON)
            }
            values.append(3).append(SEPARATOR_HYPHEN).append(mDragListAppCount)
        }

        return if (values.isNotEmpty()) values.toString() else null
    }

    /**
     * Builds "alias-count;alias-count" from mFolderTypeAppClick; pair order follows the
     * ConcurrentHashMap iteration order, which is not sorted.
     */
    private fun buildFolderTypeClickValues(): String? {
        if (mFolderTypeAppClick.isEmpty()) {
            return null
        }

        val values = StringBuilder()
        // Entries with an empty alias or a non-positive count are skipped and get no separator.
        for ((folderType, count) in mFolderTypeAppClick) {
            val clickCount = count.toInt()
            if (folderType.isEmpty() || clickCount <= 0) {
                continue
            }

            if (values.isNotEmpty()) {
                values.append(SEPARATOR_SEMICOLON)
            }
            values.append(folderType).append(SEPARATOR_HYPHEN).append(clickCount)
        }
        return if (values.isNotEmpty()) values.toString() else null
    }

    /**
     * Starts a drawer session by bumping the count, logging the wall-clock entry time and saving
     * uptime for the duration.
     */
    fun onEnterDrawer() {
        LogUtils.d(TAG, "onEnterDrawer")
        mEnterDrawerCount++
        mDrawerLaunchTimeList.add(System.currentTimeMillis())
        // Uptime is used for the duration so that wall-clock changes do not distort it; the list
        // above keeps wall-clock time for reporting.
        mEnterDrawerTime = SystemClock.uptimeMillis()
    }

    /**
     * Ends a session started by onEnterDrawer; an exit with no pending entry, or a repeated exit,
     * is ignored because mEnterDrawerTime is then 0.
     */
    fun onExitDrawer() {
        // The duration is added only when it is positive, and the start time is cleared either way
        // so the same session cannot be counted twice.
        if (mEnterDrawerTime > 0) {
            val duration = SystemClock.uptimeMillis() - mEnterDrawerTime
            if (duration > 0) {
                mTotalDrawerDuration += duration
            }
            mEnterDrawerTime = 0L
        }
    }

    fun onTabScroll() {
        mTabScrollCount++
    }

    fun onTabClick() {
        mTabClickCount++
    }

    fun onSettingClick() {
        mSettingsClickCount++
    }

    /**
     * Counts a click on an app shown inside a category folder, keyed by the short alias of its
     * category.
     */
    fun recordDrawerFolderItemClick(v: View?) {
        if (v == null) {
            return
        }
        // Caps memory use: at MAX_FOLDER_TYPE_CLICK_SIZE (500) distinct keys the whole map is
        // dropped before the new click is added.
        if (mFolderTypeAppClick.size >= MAX_FOLDER_TYPE_CLICK_SIZE) {
            LogUtils.w(TAG, "recordDrawerFolderItemClick: folderTypeAppClick size exceeds limit, clearing old data")
            mFolderTypeAppClick.clear()
        }

        val bubbleTextView = v as? OplusBubbleTextView ?: return
        val btvExt = bubbleTextView.mOPlusBtvExtV2 ?: return
        val itemInfo = bubbleTextView.mInfo ?: return
        // Only views whose iconDisplay is 11 are counted; calculateStartType treats the same value
        // as START_TYPE_CATEGORY.
        if (btvExt.iconDisplay != 11) {
            return
        }
        val enumCategoryType = itemInfo.realEnumCategoryType
        if (!enumCategoryType.isNullOrEmpty()) {
            val shortAlias = CategoryType.getShortAliasName(enumCategoryType)
            if (!shortAlias.isNullOrEmpty()) {
                // compute() reads and increments the count for one key as a single map operation;
                // a missing key starts from 0, so the first click stores 1.
                mFolderTypeAppClick.compute(shortAlias.toString()) { _, count ->
                    (count ?: 0) + 1
                }
            }
        }
    }

    /**
     * Queues one search outcome for the daily drawer_search_result_status event; null or empty
     * words are ignored.
     */
    fun recordDrawerSearchStatus(searchWords: String?, hasResult: Boolean, isClickApp: Boolean) {
        if (searchWords.isNullOrEmpty()) {
            return
        }
        // When the queue reaches MAX_SEARCH_STATUS_SIZE (1000) entries, all earlier entries are
        // dropped instead of only the oldest.
        if (mSearchStatus.size >= MAX_SEARCH_STATUS_SIZE) {
            LogUtils.w(TAG, "recordDrawerSearchStatus: searchStatus size exceeds limit, clearing old data")
            mSearchStatus.clear()
        }
        val hashMap = HashMap<String, String>()
        // Keeps at most the first MAX_SEARCH_WORDS_LENGTH (20) chars; a 25-char query is stored as
        // its first 20 chars.
        val truncatedWords = if (searchWords.length > MAX_SEARCH_WORDS_LENGTH) {
            searchWords.substring(0, MAX_SEARCH_WORDS_LENGTH)
        } else {
            searchWords
        }
        hashMap["words"] = truncatedWords
        hashMap["has_result"] = if (hasResult) BOOLEAN_TRUE_STRING else BOOLEAN_FALSE_STRING
        hashMap["click_app"] = if (isClickApp) BOOLEAN_TRUE_STRING else BOOLEAN_FALSE_STRING
        mSearchStatus.add(hashMap)
    }

    fun recordDrawerIndexPageClick() {
        mEnterIndexPageCount++
    }

    fun recordCategoryFolderRangeChanged() {
        mChangeFolderRangeCount++
    }

    /**
     * Sends an open_app event at once for an app launched from the drawer, but only in drawer mode
     * while the ALL_APPS state is shown and the apps view is the Oplus container with a category
     * tab view.
     */
    fun recordDrawerAppClick(launcher: Launcher, v: View?) {
        if (!isInDrawerMode(launcher)) {
            return
        }
        if (launcher.appsView == null) {
            return
        }
        if (launcher.appsView !is OplusLauncherAllAppsContainerView) {
            return
        }
        val appContainerView = launcher.appsView as OplusLauncherAllAppsContainerView
        if (v == null) {
            return
        }
        if (appContainerView.categoryTabView == null) {
            return
        }
        val bubbleTextView = v as? OplusBubbleTextView ?: return
        val itemInfoWithIcon = bubbleTextView.mInfo as? ItemInfoWithIcon ?: return
        val startType = calculateStartType(appContainerView, bubbleTextView)
        val params = HashMap<String, String>()
        // The tab index is 0-based and is reported 1-based: index 0 becomes page_type 1.
        params[KEY_DRAWER_SELECT_TAB] = (appContainerView.categoryTabView.getCurrentIndex() + DEFAULT_PAGE_TYPE_OFFSET).toString()
        params[KEY_DRAWER_START_APP_TYPE] = startType.toString()
        // badge_count is always sent as BADGE_COUNT_DEFAULT (0) here.
        params[KEY_DRAWER_BADGE_COUNT] = BADGE_COUNT_DEFAULT.toString()
        mStatistics.onEvent("open_app", params, true)
        LogUtils.d(TAG, "recordDrawerAppClick: startType = $startType, logMap = $params")
    }

    companion object {
        private const val TAG = "DrawerStatisticsManager"
        private const val KEY_SORT_RULE = "sort_rule"
        private const val KEY_DRAWER_LAUNCH_CNT = "drawer_launch_cnt"
        private const val KEY_DRAWER_LAUNCH_TIME_LIST = "drawer_launch_time_list"
        private const val KEY_DRAWER_ADD_NEW_APP_TO_DESKTOP = "drawer_add_new_app_to_desktop"
        private const val KEY_DRAWER_GLOABL_SEARCH = "drawer_gloabl_search"
        private const val KEY_DRAWER_LAYOUT = "drawer_layout"
        private const val KEY_DRAWER_SHOW_APP_SUGGESTION = "drawer_show_app_suggestion"
        private const val KEY_DRAWER_SHOW_APP_NAME = "drawer_show_app_name"
        private const val KEY_DEFAULT_PAGE = "default_page"
        private const val KEY_STATS_COUNT = "count"
        private const val KEY_ADD_COUNT_VALUES = "way-count"
        private const val VALUES_FOLDER_TYPE = "folder_type;count"
        private const val KEY_STATS_ADD_COUNT = "key"
        private const val KEY_SETTINGS_DRAWER = "count"
        private const val KEY_FOLDER_TYPE = "keys"
        private const val KEY_VAULES = "values"
        private const val KEY_ENTER_DRAWER = "count"
        private const val KEY_DRAWER_TAB_CLICK = "changetype_cnt"
        private const val KEY_CATEGORY_ORDER = "order"
        private const val KEY_DRAWER_SA_ENABLE = "drawer_sa_enable"
        private const val KEY_DRAWER_MODE_ENABLE = "drawer_mode_enable"
        private const val KEY_DRAWER_SELECT_TAB = "page_type"
        private const val KEY_DRAWER_START_APP_TYPE = "way"
        private const val KEY_DRAWER_BADGE_COUNT = "badge_count"
        private const val SEPARATOR_HYPHEN = "-"
        private const val SEPARATOR_SEMICOLON = ";"
        private const val BOOLEAN_TRUE = 1
        private const val BOOLEAN_FALSE = 0
        private const val BOOLEAN_TRUE_STRING = "1"
        private const val BOOLEAN_FALSE_STRING = "0"
        /**
         * Limits for search word length, queued searches and folder-type keys, used by the record
         * methods above.
         */
        private const val MAX_SEARCH_WORDS_LENGTH = 20
        private const val MAX_SEARCH_STATUS_SIZE = 1000
        private const val MAX_FOLDER_TYPE_CLICK_SIZE = 500
        const val TARGET_TO_ALL_APPS = 0
        const val TARGET_TO_CATEGORY = 1

        private const val DEFAULT_PAGE_TYPE_OFFSET = 1
        private const val PAGE_TYPE_ALL_APPS = 1

        @Volatile
        private var sInstance: DrawerStatisticsManager? = null

        /**
         * Double-checked lazy creation: the unlocked check skips synchronization once created, and
         * the second check inside the lock stops two threads from both constructing.
         */
        @JvmStatic
        val instance: DrawerStatisticsManager
            get() {
                if (sInstance == null) {
                    synchronized(DrawerStatisticsManager::class.java) {
                        if (sInstance == null) {
                            sInstance = DrawerStatisticsManager()
                        }
                    }
                }
                return sInstance ?: throw IllegalArgumentException("DrawerStatisticsManager instance is null")
            }

        private const val VALUE_TYPE_ALL = 0
        private const val VALUE_TYPE_CATEGORY = 1

        private const val START_TYPE_ALL_APPS = 1
        private const val START_TYPE_CLUSTER = 2
        private const val START_TYPE_SEARCH = 3
        private const val START_TYPE_CATEGORY = 4
        private const val START_TYPE_COLOR_FILTER = 5
        private const val BADGE_COUNT_DEFAULT = 0

        private const val IS_AD_YES = 1
        private const val IS_AD_NO = 0

        private const val SEPARATOR_COLON = ":"

        private const val EMPTY_STRING = ""
    }

    /**
     * Reports the grid position of a clicked app in the prediction rows of the first tab. Each
     * step returns early on failure: drawer state, inputs and suggestion setting, tab index, then
     * the position calculation.
     */
    fun recordAllAppsItemPositionAndInfo(launcher: Launcher, v: View?, item: ItemInfo?) {
        if (!isInDrawerMode(launcher)) {
            return
        }
        if (!validateRecordParams(launcher, v, item)) {
            return
        }

        val appsView = (launcher.appsView as? OplusLauncherAllAppsContainerView) ?: return
        if (!isValidPageType(appsView)) {
            return
        }
        val positionInfo = calculateItemPosition(launcher, appsView, v) ?: return
        recordAppPositionInfoAsync(item, positionInfo)
    }

    private fun getPkgNameByItemInfo(itemInfo: ItemInfo?): String {
        if (itemInfo == null) {
            return ""
        }
        return itemInfo.targetComponent?.packageName ?: ""
    }

    /**
     * True only when the launcher exists, the launcher mode is Drawer and the state manager is in
     * LauncherState.ALL_APPS.
     */
    private fun isInDrawerMode(launcher: Launcher?): Boolean {
        if (launcher == null) {
            return false
        }
        if (LauncherModeManager.getInstance().curLauncherMode != LauncherMode.Drawer) {
            return false
        }
        return launcher.stateManager.state == LauncherState.ALL_APPS
    }

    /**
     * Requires an Oplus apps container, the in-drawer app suggestion setting turned on, non-null
     * view and item, and a category tab view and alphabetical list.
     */
    private fun validateRecordParams(launcher: Launcher?, v: View?, item: ItemInfo?): Boolean {
        if (launcher?.appsView == null) {
            return false
        }
        val appsView = launcher.appsView as? OplusLauncherAllAppsContainerView ?: return false
        if (!LauncherSettingsUtils.isShowIndicateAppIndrawerMode(launcher)) {
            return false
        }
        if (v == null || item == null) {
            return false
        }
        val categoryTabView = appsView.categoryTabView ?: return false
        val alphabeticalAppsList = launcher.appsView.alphabeticalAppsList ?: return false
        return true
    }

    /**
     * Passes only when the tab index plus 1 is at most TARGET_TO_CATEGORY (1), so only tab index 0
     * or lower is accepted; a null view or tab view gives false.
     */
    private fun isValidPageType(appsView: OplusLauncherAllAppsContainerView?): Boolean {
        return appsView?.let {
            val categoryTabView = it.categoryTabView
            categoryTabView != null &&
                (categoryTabView.getCurrentIndex() + DEFAULT_PAGE_TYPE_OFFSET) <= TARGET_TO_CATEGORY
        } ?: false
    }

    /**
     * Maps the view's adapter position to a 1-based row and column within the prediction rows, and
     * returns null for positions past the prediction area or for any missing layout piece.
     */
    private fun calculateItemPosition(launcher: Launcher?, appsView: OplusLauncherAllAppsContainerView?, v: View?): PositionInfo? {
        if (launcher == null || v == null) {
            return null
        }
        val recyclerView = appsView?.activeRecyclerView ?: return null
        val viewHolder = recyclerView.findContainingViewHolder(v) ?: return null
        val deviceProfile = launcher.deviceProfile ?: return null
        val allappsParam = deviceProfile.allapps() ?: return null

        val position = viewHolder.adapterPosition
        if (position == RecyclerView.NO_POSITION || position < 0) {
            return null
        }
        val layoutManager = recyclerView.layoutManager as? GridLayoutManager ?: return null
        val alphabeticalAppsList = launcher.appsView?.alphabeticalAppsList as? OplusAlphabeticalAppsList<*> ?: return null
        val predictionAppsNum =  alphabeticalAppsList.predictedAppsRowNum
        val numAllAppsColumns = allappsParam.getNumAllAppsColumns(launcher)
        if (numAllAppsColumns <= 0) {
            return null
        }

        // Positions above predictedAppsRowNum times the column count are not in the prediction
        // rows; with 1 row of 5 columns, positions up to 5 pass.
        if (position > predictionAppsNum * numAllAppsColumns) {
            return null
        }

        // The offset of 1 shifts from adapter position to a 0-based slot before dividing. Example:
        // 5 columns and position 7 give offset 6, row 6/5+1 = 2 and column 6%5+1 = 2.
        val offset = position - DEFAULT_PAGE_TYPE_OFFSET
        val row = offset / numAllAppsColumns + DEFAULT_PAGE_TYPE_OFFSET
        val column = offset % numAllAppsColumns + DEFAULT_PAGE_TYPE_OFFSET
        return PositionInfo(row, column, numAllAppsColumns)
    }

    /**
     * Builds the click_prediction_app map from the item and position and hands it to onEvent
     * within this call; the map is never empty once built, so the emptiness check does not return.
     */
    private fun recordAppPositionInfoAsync(item: ItemInfo?, positionInfo: PositionInfo?) {
        if (item == null || positionInfo == null) {
            return
        }

        val packageName = item.targetPackage
        val logMap = buildPositionInfoLogMap(
            extractAppName(item, packageName),
            packageName,
            positionInfo,
            checkIfAdApp(packageName)
        )
        if (logMap.isEmpty()) {
            return
        }
        LogUtils.d(TAG, "recordAppPositionInfoAsync: $logMap")
        mStatistics.onEvent("click_prediction_app", logMap, true)
    }

    /**
     * Uses the item title, then the package name, then "" as the reported app name.
     */
    private fun extractAppName(item: ItemInfo, packageName: String?): String {
        return item.title?.toString() ?: packageName ?: ""
    }

    /**
     * Returns IS_AD_YES (1) when PredictionAppsCommercialHelper reports the package as a
     * commercial app, else IS_AD_NO (0), including for a null or empty package.
     */
    private fun checkIfAdApp(packageName: String?): Int {
        if (packageName.isNullOrEmpty()) {
            return IS_AD_NO
        }
        return if (PredictionAppsCommercialHelper.isClickCommercialApp(packageName)) {
            IS_AD_YES
        } else {
            IS_AD_NO
        }
    }

    private fun buildPositionInfoLogMap(
        appName: String,
        packageName: String?,
        positionInfo: PositionInfo,
        isAd: Int
    ): Map<String, String> {
        return HashMap<String, String>().apply {
            put("app_name", appName)
            put("pack_name", packageName ?: "")
            put("app_rank_row", positionInfo.row.toString())
            put("app_rank_col", positionInfo.column.toString())
            put("col_cnt", positionInfo.numAllAppsColumns.toString())
            put("is_ad", isAd.toString())
        }
    }

    /**
     * Picks the launch source in priority order: an expanded color filter gives 5, an active
     * search list gives 3, then iconDisplay 11 gives 4 and 13 gives 2; any other case, or a null
     * argument, gives 1.
     */
    private fun calculateStartType(appContainerView: OplusLauncherAllAppsContainerView?, bubbleTextView: OplusBubbleTextView?): Int {
        val container = appContainerView ?: return START_TYPE_ALL_APPS
        val btv = bubbleTextView ?: return START_TYPE_ALL_APPS

        // Checked before search, so a launch while the color filter panel is expanded counts as
        // color filter even if a search list exists.
        val colorFilterContainerView = container.findViewById<OplusColorFilterContainerView>(R.id.color_filter_container_view)
        if (colorFilterContainerView != null &&
            colorFilterContainerView.currentColorFilterState == OplusColorFilterContainerView.ColorFilterState.EXPANDED) {
            return START_TYPE_COLOR_FILTER
        }

        if (container.activeSearchRecyclerView != null) {
            return START_TYPE_SEARCH
        }
        return when (btv.mOPlusBtvExtV2?.iconDisplay) {
            11 -> START_TYPE_CATEGORY
            13 -> START_TYPE_CLUSTER
            else -> START_TYPE_ALL_APPS
        }
    }

    /**
     * Sends the current order of non-empty categories as laid out in the drawer, found through the
     * launcher activity tracked by Launcher.ACTIVITY_TRACKER.
     */
    fun recordCategoryOrder() {
        val launcher = Launcher.ACTIVITY_TRACKER.createdActivity as? Launcher
        if (launcher == null || launcher.appsView == null) {
            LogUtils.d(TAG, "recordCategoryOrder: launcher or appsView is null")
            return
        }

        // Only an OplusAlphabeticalAppsList exposes the category adapter items read below; any
        // other list type stops the report.
        val allAppsList = launcher.appsView.appsForCategory
        if (allAppsList !is OplusAlphabeticalAppsList<*>) {
            LogUtils.d(TAG, "recordCategoryOrder: BaseAllAppsContainerView is null or not OplusAlphabeticalAppsList")
            return
        }

        val categoryOrder = recordCategoryAdapterItems(allAppsList)
        if (categoryOrder.isNullOrEmpty()) {
            return
        }

        val params = HashMap<String, String>()
        params[KEY_CATEGORY_ORDER] = categoryOrder
        LogUtils.d(TAG, "recordCategoryOrder: $params")
        mStatistics.onEvent("category", params, false)
    }

    /**
     * Turns the category adapter items into a layout string such as "A;B-C;D", or returns null
     * when there is no adapter, no items or no non-empty category.
     */
    fun recordCategoryAdapterItems(categoryAppsList: OplusAlphabeticalAppsList<*>?): String? {
        if (categoryAppsList == null) {
            return null
        }

        val adapter = categoryAppsList.adapter ?: return null
        val categoryAdapterItems = categoryAppsList.categoryAdapterItems
        if (categoryAdapterItems.isNullOrEmpty()) {
            return null
        }

        // Works on copies with new itemInfoList ArrayLists, so later changes to the source lists
        // do not alter the items being read.
        val copiedItems = copyCategoryItems(categoryAdapterItems)
        if (copiedItems.isEmpty()) {
            return null
        }

        // Returns the enum types in display order for categories that still hold apps.
        val enumTypeArray = extractEnumTypes(categoryAppsList, copiedItems)
        if (enumTypeArray.isEmpty()) {
            return null
        }

        val resources = mContext.getResources()
        // The folder column count decides where rows break in the formatted string.
        val folderColumn = TabletDrawerNewLayoutConfig.getCategoryFolderColumn(resources)
        return formatCategoryAdapterItemsLayout(enumTypeArray, folderColumn)
    }

    /**
     * Skips null items and copies view type, enum type, folder order and a new list holding the
     * same ItemInfo references.
     */
    private fun copyCategoryItems(categoryAdapterItems: List<BaseAllAppsAdapter.CategoryAdapterItem?>): List<BaseAllAppsAdapter.CategoryAdapterItem> {
        val copiedItems = ArrayList<BaseAllAppsAdapter.CategoryAdapterItem>()
        for (item in categoryAdapterItems) {
            if (item == null) {
                continue
            }
            val copyItem = BaseAllAppsAdapter.CategoryAdapterItem(item.viewType, item.enumType).apply {
                categoryFolderOrder = item.categoryFolderOrder
                if (item.itemInfoList != null) {
                    itemInfoList = ArrayList(item.itemInfoList!!)
                }
            }
            copiedItems.add(copyItem)
        }
        return copiedItems
    }

    /**
     * Walks no further than both the adapter's itemCount and the copied list size, so an index
     * past either is never read.
     */
    private fun extractEnumTypes(categoryAppsList: OplusAlphabeticalAppsList<*>, copiedItems: List<BaseAllAppsAdapter.CategoryAdapterItem>): ArrayList<String> {
        val enumTypeArray = ArrayList<String>()
        val adapter = categoryAppsList.adapter
        val maxIndex = minOf(adapter?.itemCount ?: 0, copiedItems.size)

        for (i in 0 until maxIndex) {
            val item = copiedItems[i]
            // Categories with no apps or no enum type are left out, so the string lists only
            // filled categories.
            if (item != null && !item.itemInfoList.isNullOrEmpty()) {
                item.enumType?.let { enumType ->
                    enumTypeArray.add(enumType)
                }
            }
        }
        return enumTypeArray
    }

    /**
     * Returns "" for an empty list or a non-positive column count, which also guards the modulo in
     * both formatters; otherwise chooses the tablet or phone row layout.
     */
    private fun formatCategoryAdapterItemsLayout(enumTypeArray: ArrayList<String>?, folderColumn: Int): String {
        if (enumTypeArray.isNullOrEmpty() || folderColumn <= 0) {
            return EMPTY_STRING
        }

        val layout = StringBuilder()
        val isTablet = TabletDrawerNewLayoutConfig.isEnabled()
        if (isTablet) {
            formatTabletLayout(layout, enumTypeArray, folderColumn)
        } else {
            formatPhoneLayout(layout, enumTypeArray, folderColumn)
        }
        return layout.toString()
    }

    /**
     * Tablet layout fills rows of folderColumn from the first item, with "-" between columns and
     * ";" before each new row. Example: A..E with 2 columns gives "A-B;C-D;E".
     */
    private fun formatTabletLayout(layout: StringBuilder, enumTypeArray: ArrayList<String>, folderColumn: Int) {
        for (i in enumTypeArray.indices) {
            val categoryAlias = enumTypeArray[i]
            if (categoryAlias.isEmpty()) {
                continue
            }

            // The separator depends on the index i, so a skipped empty alias still takes up a
            // column slot.
            if (i > 0) {
                if (i % folderColumn == 0) {
                    layout.append(SEPARATOR_SEMICOLON)
                } else {
                    layout.append(SEPARATOR_HYPHEN)
                }
            }
            layout.append(categoryAlias)
        }
    }

    /**
     * Phone layout puts the first category on a row of its own, then fills rows of folderColumn.
     * Example: A..E with 2 columns gives "A;B-C;D-E".
     */
    private fun formatPhoneLayout(layout: StringBuilder, enumTypeArray: ArrayList<String>, folderColumn: Int) {
        if (enumTypeArray.isNotEmpty() && enumTypeArray[0] != null) {
            layout.append(enumTypeArray[0])
        }

        for (i in 1 until enumTypeArray.size) {
            val categoryAlias = enumTypeArray[i]
            if (categoryAlias.isEmpty()) {
                continue
            }

            // Subtracting 1 starts the column count after the lone first item: i = 1 gives column
            // 0, so a ";" comes before it.
            val columnIndex = (i - 1) % folderColumn

            if (columnIndex == 0) {
                layout.append(SEPARATOR_SEMICOLON)
            } else {
                layout.append(SEPARATOR_HYPHEN)
            }
            layout.append(categoryAlias)
        }
    }
}
