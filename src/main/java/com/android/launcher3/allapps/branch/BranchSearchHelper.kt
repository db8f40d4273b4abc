/*
 * Decides whether the app drawer's search box should hand off to an external search app, and
 * starts that app with the drawer's search-bar geometry. The gates come from several places:
 * feature flags, a Settings.System switch, a user-notice flag, and denial and empty-search
 * counters in launcher prefs. A remote-update XML row is read on a background executor and parsed
 * on the main thread into mBranchRUSSupport. Sink-mode and default-density state are cached in
 * fields. Content observers keep those caches fresh once onActivityCreated has run, and
 * onActivityDestroyed removes the observers.
 */
package com.android.launcher3.allapps.branch

import android.content.ActivityNotFoundException
import android.content.ContentProviderClient
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.database.ContentObserver
import android.database.Cursor
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.RemoteException
import android.os.UserHandle
import android.provider.Settings
import android.view.View
import com.android.common.LauncherApplication
import com.android.common.config.Constants
import com.android.common.config.FeatureOption
import com.android.common.rus.RomUpdateUtil
import com.android.common.util.AppFeatureUtils
import com.android.common.util.BrandComponentUtils
import com.android.common.util.DisplayDensityUtils
import com.android.common.util.LauncherAnimConfig
import com.android.common.util.LauncherSharedPrefs
import com.android.common.util.PackageUtils
import com.android.launcher.Launcher
import com.android.launcher.settings.LauncherSettingsFragment
import com.android.launcher.settings.LauncherSettingsUtils
import com.android.launcher3.LauncherAppState
import com.android.launcher3.LauncherState
import com.android.launcher3.R
import com.android.launcher3.Utilities
import com.android.launcher3.allapps.ActivityAllAppsContainerView
import com.android.launcher3.allapps.OplusLauncherAllAppsContainerView
import com.android.launcher3.allapps.colorfilter.OplusColorFilterContainerView
import com.android.launcher3.allapps.search.AllAppsSearchBar
import com.android.launcher3.allapps.search.LauncherAppsSearchContainerLayout
import com.android.launcher3.anim.iconsurfacemanager.IconSurfaceManager
import com.android.quickstep.util.animation.SpringAnimConstants
import com.garberex.appcompat.searchview.COUISearchBar
import com.oplus.anim.EffectiveAnimationView
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.basecommon.thread.OplusExecutors
import com.oplus.basecommon.util.IOUtils
import com.oplus.basecommon.util.asyncRegisterContentObserverPurely
import com.oplus.basecommon.util.asyncUnregisterObserverPurely
import com.oplus.quickstep.utils.LauncherRemoteAnimUtil
import com.oplus.quickstep.utils.OplusAnimManager
import com.support.toolbar.R.id as ToolbarRId
import java.io.StringReader
import java.util.concurrent.atomic.AtomicBoolean
import java.util.function.Consumer
import libcore.io.IoUtils
import org.xmlpull.v1.XmlPullParserException
import org.xmlpull.v1.XmlPullParserFactory

/**
 * Process-wide singleton whose mutable fields hold cached settings and observer instances shared
 * by every caller.
 */
object BranchSearchHelper {
    const val BRANCH_SEARCH_SETTINGS_PREFERENCE_KEY = "global_search_setting_entrance_preference"
    const val BRANCH_SEARCH_SETTINGS_PREFERENCE_KEY_VODAFONE =
        "global_search_setting_entrance_preference_vodafone"
    const val PREF_KEY_SHOW_BRANCH_GUIDE = "show_branch_search_guide"
    const val KEY_RUS_OPLUS_BRANCH_NAVIGATOR_ENABLED = "oplus_branch_navigator_enabled_config"
    const val SEARCH_INTENT_EXTRAS_SOURCE_KEY = "source"
    const val SEARCH_INTENT_EXTRAS_SOURCE_VALUE = "drawer_search"
    /**
     * Settings value meaning the drawer switch is on; getBranchSearchValue results are compared
     * against it, and a metadata value must equal it in supportBranchSearchByMetadata.
     */
    const val SETTINGS_LAUNCHER_DRAW_ENTRANCE_OPEN = 1
    const val SETTINGS_LAUNCHER_DRAW_ENTRANCE_CLOSE = 0
    const val BRANCH_SEARCH_SETTINGS_PREFERENCE_ORDER = 35
    const val TAG: String = "BranchSearchHelper"

    /**
     * 48 hours in milliseconds, 1000*60*60*48 = 172,800,000, which still fits in an Int;
     * needOpenWhenNoticeDenied compares elapsed time against it.
     */
    private const val RE_START_BRANCH_INTERVAL_TIME = (1000 * 60 * 60 * 48)
    private const val TAG_BRANCH_SWITCH = "oplus_branch_switch"
    private const val META_DATA_SUPPORT_BRANCH_SEARCH = "launcher_draw_entrance_support"
    private const val SETTINGS_LAUNCHER_DRAW_ENTRANCE_DEFAULT = -1
    private const val SETTINGS_LAUNCHER_DRAW_ENTRANCE_SWITCH = "launcher_draw_entrance_switch"
    private const val LAST_DENIED_TIME_KEY = "last_denied_time"
    private const val DENIED_TIMES_KEY = "denied_times"
    /**
     * The only denial count at which a retry is allowed; once the stored count passes it,
     * needOpenWhenNoticeDenied stays false.
     */
    private const val DENIED_TIMES_1 = 1
    private const val START_BRANCH_SEARCH_ACTION = "com.oppo.quicksearchbox.draw.main"

    private const val GLOBAL_SEARCH_PACKAGE_NAME = "com.heytap.quicksearchbox"
    private const val GLOBAL_SEARCH_CLASS_NAME =
        "com.heytap.quicksearchbox.ui.activity.SearchHomeActivity"
    private const val GLOBAL_SEARCH_URI_DOMESTIC =
        "content://com.heytap.quicksearchbox.GlobalSearchProvider"
    private const val GLOBAL_SEARCH_URI_EXPORT =
        "content://com.oppo.quicksearchbox.GlobalSearchProvider"
    private const val GLOBAL_SEARCH_SHOW_DIALOG_METHOD = "shouldShowDialog"
    private const val DRAWER_PAGE_DISMISS = "drawer_page_dismiss"
    private const val GLOBAL_SEARCH_SINK_MODE = "drawer_global_search_sink_mode"
    private const val GLOBAL_SEARCH_SUPPORT_SINK_MODE = "drawer_global_search_support_sink"
    private const val USER_NOTICE_PASS_KEY = "global_search_user_notice_pass_key"
    /**
     * Matches the default passed to getInt in branchSearchUserNoticeDenied, so an unset key is
     * read as denied.
     */
    private const val USER_NOTICE_DENIED = 0
    private const val KEY_EMPTY_SEARCH_TIMES = "empty_search_times"
    /**
     * The empty-search tip fires when the stored counter equals exactly one of these three values.
     */
    private const val EMPTY_SEARCH_TIMES_10 = 10
    private const val EMPTY_SEARCH_TIMES_20 = 20
    private const val EMPTY_SEARCH_TIMES_30 = 30

    /**
     * Extra keys written by putSearchExtras onto the launch intent.
     */
    private const val DRAWER_SEARCH_BAR_RECT = "drawer_search_bar_rect"
    private const val DRAWER_SEARCH_ICON_RECT = "drawer_search_icon_rect"
    private const val DRAWER_SEARCH_BAR_RECT_RADIUS = "drawer_search_bar_rect_radius"
    const val DRAWER_SEARCH_BAR_RECT_RADIUS_VALUE = 20
    private const val DRAWER_SEARCH_HINT_WORD_RECT = "drawer_search_hint_word_rect"
    private const val DRAWER_SEARCH_HINT_TEXT = "drawer_search_hint_text"
    private const val DRAWER_SEARCH_HINT_TEXT_COLOR = "drawer_search_hint_text_color"
    private const val DRAWER_SEARCH_SUPPORT_SEAMLESS_ANIMATION = "drawer_search_support_seamless_animation"
    private const val DRAWER_SEARCH_COLOR_SUPPORT = "drawer_search_color_support"
    private const val DRAWER_SEARCH_COLOR_ICON_RECT = "drawer_search_color_icon_rect"
    private const val DRAWER_SEARCH_COLOR_BACKGROUND_RECT = "drawer_search_color_background_rect"
    private const val DRAWER_SEARCH_COLOR_BACKGROUND_COLOR = "drawer_search_color_background_color"
    private const val DRAWER_SEARCH_SINK_MODE = "drawer_search_sink_mode"
    /**
     * Three-state cache value for mIsSupportGlobalSearchSink; NOT_INIT (-1) makes
     * isGlobalSearchWantSinkMode read Settings again on its next call.
     */
    private const val GLOBAL_SEARCH_SINK_MODE_VALUE_SUPPORT = 1

    private const val GLOBAL_SEARCH_SINK_MODE_VALUE_NOT_SUPPORT = 0
    private const val GLOBAL_SEARCH_SINK_MODE_VALUE_NOT_INIT = -1

    /**
     * Resolved once when the object initializes and may be null; getEmptySearchMarketIntent tries
     * this package before mPlayStorePackage.
     */
    private val mOplusMarketPackage: String? =
        BrandComponentUtils.getString(BrandComponentUtils.PACKAGE_OPLUS_MARKET)
    private val mPlayStorePackage: String? =
        BrandComponentUtils.getString(BrandComponentUtils.PACKAGE_GOOGLE_PLAY_STORE)
    /**
     * Starts true; updateBranchRUS overwrites it on the main thread after each remote-update read.
     */
    var mBranchRUSSupport: AtomicBoolean = AtomicBoolean(true)
    private var mIsSupportGlobalSearchSink: Int = GLOBAL_SEARCH_SINK_MODE_VALUE_NOT_INIT
    private var mIsSupportGlobalSearchSinkObserver: SupportGlobalSearchSinkObserver? = null
    /**
     * Assumed true until setIsDefaultDensity runs; isGlobalSearchSupportSeamlessAnim reads it.
     */
    private var mIsDefaultDensity: Boolean = true
    private var mIsDefaultDensityObserver: DefaultDensityObserver? = null

    /**
     * Returns the text of the first oplus_branch_switch start tag; null or blank input, a missing
     * tag, or an XmlPullParserException all give "". Example:
     * "<c><oplus_branch_switch>0</oplus_branch_switch></c>" returns "0".
     */
    private fun getRusString(branchRUSXml: String?): String {
        if (null != branchRUSXml && !branchRUSXml.isBlank()) {
            try {
                val xmlPullParserFactory = XmlPullParserFactory.newInstance()
                val xmlPullParser = xmlPullParserFactory.newPullParser()
                val inputStream = StringReader(branchRUSXml)
                xmlPullParser.setInput(inputStream)
                // Moves to the first start tag, so the loop begins on an element rather than on
                // the document start.
                xmlPullParser.nextTag()
                var eventType = xmlPullParser.eventType
                // 1 = END_DOCUMENT, 2 = START_TAG
                while (eventType != 1) {
                    if (eventType == 2 && TAG_BRANCH_SWITCH == xmlPullParser.name) {
                        return xmlPullParser.nextText()
                    }
                    eventType = xmlPullParser.next()
                }
            } catch (e: XmlPullParserException) {
                LogUtils.e(TAG, "failed parsing $e")
            }
        }
        return ""
    }

    @JvmStatic
    private fun branchSearchUserNoticeDenied(context: Context): Boolean {
        val denied =
            Settings.System.getInt(context.contentResolver, USER_NOTICE_PASS_KEY, 0) == USER_NOTICE_DENIED
        return denied
    }

    /**
     * On UI_HELPER_EXECUTOR, queries the RomUpdateUtil provider for the row filtered by this
     * feature's key and hands the first row's xml column to con. The consumer runs on that
     * background thread.
     */
    private fun getBranchRUSXml(context: Context, con: Consumer<String>) {
        OplusExecutors.UI_HELPER_EXECUTOR.execute {
            LogUtils.d("AllApps", TAG, "getBranchRUSXml()")
            val cr = context.contentResolver
            val projection = arrayOf("version", "xml")
            var branchRUSXml = ""
            var cursor: Cursor? = null
            var reqClient: ContentProviderClient? = null
            try {
                val selection = "filtername='" + KEY_RUS_OPLUS_BRANCH_NAVIGATOR_ENABLED + "'"
                // An unstable client lets a provider crash surface as an exception here instead of
                // taking this process down with it.
                reqClient = cr.acquireUnstableContentProviderClient(RomUpdateUtil.CONTENT_URI)
                if (reqClient != null) {
                    cursor = reqClient.query(
                        RomUpdateUtil.CONTENT_URI, projection, selection, null,
                        null
                    )
                }
                if (cursor != null && cursor.moveToFirst()) {
                    val versionIndex = cursor.getColumnIndex("version")
                    // Only the first row is used; the version column index is read just for the
                    // log.
                    branchRUSXml = cursor.getString(cursor.getColumnIndex("xml"))
                    LogUtils.d("AllApps", TAG, "updateBranchRUS versionIndex = $versionIndex")
                }
            } catch (e: Exception) {
                LogUtils.w(TAG, "updateBranchRUS, Exception = $e")
            } finally {
                // Both the cursor and the client are closed in finally, whether the query
                // succeeded or threw.
                IOUtils.closeSilently(cursor)
                IoUtils.closeQuietly(reqClient)
            }
            // Runs after finally, so con is always called exactly once; it receives "" if there
            // was no client, no row, or an exception.
            con.accept(branchRUSXml)
        }
    }

    @JvmStatic
    fun getBranchSearchValue(context: Context): Int {
        val defValue = if (FeatureOption.sExportGlobalSearchMateData) -1 else 1
        val value = Settings.System.getInt(
            context.contentResolver,
            SETTINGS_LAUNCHER_DRAW_ENTRANCE_SWITCH, defValue
        )
        return value
    }

    @JvmStatic
    fun getEmptySearchMarketIntent(context: Context): Intent? {
        var marketIntent: Intent? = null
        if (mOplusMarketPackage != null && PackageUtils.isPackageEnabled(context, mOplusMarketPackage)) {
            marketIntent =
                context.packageManager.getLaunchIntentForPackage(mOplusMarketPackage)
        } else if (mPlayStorePackage != null && PackageUtils.isPackageEnabled(
                context,
                mPlayStorePackage
            )
        ) {
            marketIntent =
                context.packageManager.getLaunchIntentForPackage(mPlayStorePackage)
        }
        return marketIntent
    }

    @JvmStatic
    fun getEmptySearchMarketString(context: Context, packageName: String): String? {
        var marketString: String? = null
        if (mOplusMarketPackage.equals(packageName, false)) {
            marketString = context.getString(R.string.smart_search_no_result_market)
        } else if (mPlayStorePackage.equals(packageName, false)) {
            marketString = context.getString(R.string.smart_search_no_result_playstore)
        }
        return marketString
    }

    @JvmStatic
    fun handleBranchSearchPermissionDenied(context: Context) {
        val app = LauncherAppState.getInstanceNoCreate() ?: return
        val launcher = app.model.launcher ?: return
        if (!launcher.isInState(LauncherState.ALL_APPS)) {
            return
        }
        val prefs = Utilities.getPrefs(context)
        val deniedTimes = prefs.getInt(DENIED_TIMES_KEY, 0)
        LogUtils.d("AllApps", TAG, "deniedTimes=$deniedTimes")
        // Example: a stored 0 becomes 1 and, through the next check, also stamps
        // LAST_DENIED_TIME_KEY. A stored 1 becomes 2 without a new timestamp, after which
        // needOpenWhenNoticeDenied returns false.
        prefs.edit().putInt(DENIED_TIMES_KEY, deniedTimes + 1).apply()
        if (deniedTimes + 1 == DENIED_TIMES_1) {
            prefs.edit().putLong(LAST_DENIED_TIME_KEY, System.currentTimeMillis()).apply()
        }
        // The counter and timestamp are already written even if there is no appsView to update.
        val container: ActivityAllAppsContainerView<*> = launcher.appsView ?: return
        if (container is OplusLauncherAllAppsContainerView) {
            // The view work runs on the main executor because showKeyboard and resetQueryHint
            // touch views.
            Executors.MAIN_EXECUTOR.execute {
                val baseAllAppsContainerView =
                    (container as OplusLauncherAllAppsContainerView).colorAppsSearchContainerLayout
                baseAllAppsContainerView.showKeyboard()
                if (baseAllAppsContainerView is LauncherAppsSearchContainerLayout) {
                    baseAllAppsContainerView.resetQueryHint()
                }
            }
        }
    }

    @JvmStatic
    fun needOpenWhenNoticeDenied(context: Context): Boolean {
        val prefs = Utilities.getPrefs(context)
        val lastClosedTime = prefs.getLong(LAST_DENIED_TIME_KEY, 0)
        val deniedTimes = prefs.getInt(DENIED_TIMES_KEY, 0)
        val curTime = System.currentTimeMillis()
        if (deniedTimes == 0) {
            return true
        }
        if (deniedTimes == DENIED_TIMES_1) {
            if (curTime - lastClosedTime > RE_START_BRANCH_INTERVAL_TIME) {
                return true
            }
        }
        return false
    }

    @JvmStatic
    fun needShowBranchEmptySearchTips(context: Context, isSearchResult: Boolean): Boolean {
        if (!FeatureOption.sIsSupportBranchSearch) {
            LogUtils.d("AllApps", TAG, "not support branch search,return")
            return false
        } // 判断是否打开了全局搜索的开关
        if (getBranchSearchValue(context) != SETTINGS_LAUNCHER_DRAW_ENTRANCE_OPEN) {
            return false
        }
        if (!branchSearchUserNoticeDenied(context)) {
            return false
        }
        val prefs = Utilities.getPrefs(context)
        var times = prefs.getInt(KEY_EMPTY_SEARCH_TIMES, 0)
        // Once the counter reaches 31 it is never incremented again, so the tips stop for good.
        // Trace: a stored 30 with isSearchResult true is saved as 31 and returns false, and every
        // later call returns false here.
        if (times > EMPTY_SEARCH_TIMES_30) {
            return false
        }
        // Without a search result the counter stays put, so a stored 10 keeps returning true on
        // every such call.
        if (isSearchResult) {
            times++
            prefs.edit().putInt(KEY_EMPTY_SEARCH_TIMES, times).apply()
        }
        return (times == EMPTY_SEARCH_TIMES_10 || times == EMPTY_SEARCH_TIMES_20 || times == EMPTY_SEARCH_TIMES_30)
    }

    @JvmStatic
    fun needShowBranchSearchGuide(context: Context): Boolean {
        // On RLM devices with the BranchManager channel flag off, this check and the matching one
        // in needStartBranchSearch together make the result false whatever supportGlobalSearch
        // returns.
        if (FeatureOption.isRLMDevice) {
            val branchManager = BranchManager
            if (!branchManager.isVodafoneChannel && branchManager.supportGlobalSearch()) {
                return false
            }
        }
        if (!needStartBranchSearch(context)) return false
        return Utilities.getPrefs(context).getBoolean(PREF_KEY_SHOW_BRANCH_GUIDE, true)
    }

    @JvmStatic
    fun needStartBranchSearch(context: Context): Boolean {
        if (!FeatureOption.sIsSupportBranchSearch) {
            LogUtils.d("AllApps", TAG, "not support branch search,return")
            return false
        }
        if (FeatureOption.isRLMDevice) {
            val branchManager = BranchManager
            if (!branchManager.isVodafoneChannel && !branchManager.supportGlobalSearch()) {
                LogUtils.d("AllApps", TAG, "rl not support branch search,return")
                return false
            }
        }
        // 判断是否打开了全局搜索的开关
        if (getBranchSearchValue(context) != SETTINGS_LAUNCHER_DRAW_ENTRANCE_OPEN) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d("AllApps", TAG, "BranchSearchValue is not open,return ")
            }
            return false
        }
        // A denied notice hands the decision to needOpenWhenNoticeDenied's retry policy; a notice
        // that is not denied always allows the start.
        if (branchSearchUserNoticeDenied(context)) {
            if (needOpenWhenNoticeDenied(context)) {
                LogUtils.d("AllApps", TAG, "need start branch search")
                return true
            }
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d("AllApps", TAG, "branchSearchUserNoticeDenied and !needOpenWhenNoticeDenied,return")
            }
            return false
        }
        LogUtils.d("AllApps", TAG, "need start branch search")
        return true
    }

    /**
     * Copies the drawer search geometry and styling from searchBoundsInfo into intent extras. A
     * null hint becomes "". The background color comes from resources, and the sink-mode flag is
     * evaluated now, which can trigger a lazy Settings read.
     */
    private fun putSearchExtras(
        intent: Intent,
        context: Context,
        searchBoundsInfo: SearchBoundsInfo
    ) {
        intent.putExtra(SEARCH_INTENT_EXTRAS_SOURCE_KEY, SEARCH_INTENT_EXTRAS_SOURCE_VALUE)
        intent.putExtra(DRAWER_SEARCH_BAR_RECT, searchBoundsInfo.searchBarBounds)
        intent.putExtra(DRAWER_SEARCH_ICON_RECT, searchBoundsInfo.searchIconBounds)
        intent.putExtra(DRAWER_SEARCH_HINT_WORD_RECT, searchBoundsInfo.hintWordBounds)
        intent.putExtra(DRAWER_SEARCH_BAR_RECT_RADIUS, DRAWER_SEARCH_BAR_RECT_RADIUS_VALUE)
        intent.putExtra(
            DRAWER_SEARCH_HINT_TEXT,
            searchBoundsInfo.hintText ?: ""
        )
        intent.putExtra(DRAWER_SEARCH_HINT_TEXT_COLOR, searchBoundsInfo.hintTextColor)
        intent.putExtra(
            DRAWER_SEARCH_SUPPORT_SEAMLESS_ANIMATION,
            searchBoundsInfo.supportSeamlessAnimation
        )
        intent.putExtra(
            DRAWER_SEARCH_COLOR_SUPPORT,
            searchBoundsInfo.supportColorFilter
        )
        intent.putExtra(
            DRAWER_SEARCH_COLOR_ICON_RECT,
            searchBoundsInfo.colorFilterIconBounds
        )
        intent.putExtra(
            DRAWER_SEARCH_COLOR_BACKGROUND_RECT,
            searchBoundsInfo.colorFilterBackgroundBounds
        )
        intent.putExtra(
            DRAWER_SEARCH_COLOR_BACKGROUND_COLOR,
            context.getColor(R.color.drawer_search_default_bg_color)
        )
        intent.putExtra(DRAWER_SEARCH_SINK_MODE, isGlobalSearchSinkMode())
    }

    @JvmStatic
    fun setBranchSearchValue(context: Context, enable: Int) {
        Settings.System.putInt(
            context.contentResolver,
            SETTINGS_LAUNCHER_DRAW_ENTRANCE_SWITCH,
            enable
        )
    }

    @JvmStatic
    fun showEmptySearchMarketTips(animationView: EffectiveAnimationView) {
        val container: ActivityAllAppsContainerView<*> =
            LauncherAppState.getInstanceNoCreate()?.model?.launcher?.appsView ?: return
        if (container is OplusLauncherAllAppsContainerView) {
            if (container.colorAppsSearchContainerLayout is LauncherAppsSearchContainerLayout) {
                Executors.MAIN_EXECUTOR.execute {
                    val colorAppsSearchContainerLayout =
                        (container as OplusLauncherAllAppsContainerView).colorAppsSearchContainerLayout
                    (colorAppsSearchContainerLayout as LauncherAppsSearchContainerLayout).showBranchSearchMarketTips(
                        animationView
                    )
                }
            }
        }
    }

    @JvmStatic
    fun startBranchSearch(context: Context, launcher: com.android.launcher3.Launcher) {
        val searchBoundsInfo = getSearchBoundsInfo(context, launcher)
        val intent = Intent()
        intent.setPackage(
            BrandComponentUtils.getString(BrandComponentUtils.PACKAGE_QUICK_SEARCH_BOX)
        )
        intent.action = START_BRANCH_SEARCH_ACTION
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        putSearchExtras(intent, context, searchBoundsInfo)
        // Deferred so it can be run now or passed as a callback once the recents transition
        // finishes.
        val startBranchSearchRunnable: () -> Unit = {
            try {
                // In integration mode, the as? cast yields null when launcher is not the
                // com.android.launcher.Launcher subtype, and then nothing is started.
                if (AppFeatureUtils.isSupportSearchBoxIntegration()) {
                    (launcher as? Launcher)?.getIntegrationUIManager()
                        ?.startGlobalSearchByAutoAnim(launcher as Launcher, intent, true)
                } else {
                    context.startActivity(intent)
                    // The fade override is applied only when seamless animation is off, leaving
                    // the seamless case to the launched app.
                    if (!searchBoundsInfo.supportSeamlessAnimation) {
                        launcher.overridePendingTransition(
                            R.anim.activity_alpha_in,
                            R.anim.start_branch_search_anim_out
                        )
                    }
                }
            } catch (e: ActivityNotFoundException) {
                LogUtils.w(TAG, "start branch search exception:$e")
            }
        }
        // Only a true result from delayStartActivityIfNeed skips the direct call below; the
        // endAppTransition branch leaves this flag false.
        var ensureCallBack = false
        val app = LauncherAppState.getInstanceNoCreate()
        val quickstepLauncher = app?.model?.launcher
        if (quickstepLauncher != null) {
            if (LauncherRemoteAnimUtil.isShellTransitionRecentAnimRunning(quickstepLauncher)) {
                if (OplusAnimManager.supportInterruption()) {
                    ensureCallBack = OplusAnimManager.getAnimController().delayStartActivityIfNeed(context, intent, null) { startBranchSearchRunnable() }
                } else {
                    quickstepLauncher.appTransitionManager.endAppTransition(SpringAnimConstants.ReasonEndTransition.START_NEW_APP, false) { startBranchSearchRunnable() }
                }
            }
        }
        if (ensureCallBack) {
            return
        }
        startBranchSearchRunnable()
    }

    @JvmStatic
    fun startGlobSearch(context: Context) {
        val app = LauncherAppState.getInstanceNoCreate()
        val launcher: Launcher? = app?.model?.launcher
        val searchBoundsInfo = getSearchBoundsInfo(context, launcher)
        val intent = Intent()
        if (launcher != null) {
            // Releases all icon surfaces on the drag layer before leaving the launcher for the
            // search app.
            launcher.dragLayer?.let {
                IconSurfaceManager.INSTANCE.get().forceReleaseAllIconSurface(launcher, it, true, true)
            }
        }
        intent.setPackage(GLOBAL_SEARCH_PACKAGE_NAME)
        // Targets the search activity by explicit class name rather than by action as
        // startBranchSearch does.
        intent.setClassName(GLOBAL_SEARCH_PACKAGE_NAME, GLOBAL_SEARCH_CLASS_NAME)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        putSearchExtras(intent, context, searchBoundsInfo)
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        val startGlobalSearchRunnable: () -> Unit = {
            try {
                if (AppFeatureUtils.isSupportSearchBoxIntegration()) {
                    if (launcher != null) {
                        launcher.getIntegrationUIManager()
                            ?.startGlobalSearchByAutoAnim(launcher, intent, true)
                    }
                } else {
                    context.startActivity(intent)
                }
            } catch (e: ActivityNotFoundException) {
                LogUtils.e(
                    TAG,
                    "start glob search exception:$e"
                )
            }
        }
        // Same deferral rule as startBranchSearch: only a true result from
        // delayStartActivityIfNeed prevents the immediate start.
        var ensureCallBack = false
        if (launcher != null) {
            if (LauncherRemoteAnimUtil.isShellTransitionRecentAnimRunning(launcher)) {
                if (OplusAnimManager.supportInterruption()) {
                    ensureCallBack = OplusAnimManager.getAnimController().delayStartActivityIfNeed(context, intent, null) { startGlobalSearchRunnable() }
                } else {
                    launcher.appTransitionManager.endAppTransition(SpringAnimConstants.ReasonEndTransition.START_NEW_APP, false) { startGlobalSearchRunnable() }
                }
            }
        }
        if (ensureCallBack) {
            return
        }
        startGlobalSearchRunnable()
    }

    @JvmStatic
    fun supportBranchSearchByMetadata(context: Context): Boolean {
        var metadataValue: Int? = null
        try {
            val appInfo =
                BrandComponentUtils.getString(BrandComponentUtils.PACKAGE_QUICK_SEARCH_BOX)
            val app: ApplicationInfo? =
                appInfo?.let {
                    context.packageManager.getApplicationInfo(
                        it,
                        PackageManager.GET_META_DATA
                    )
                }
            metadataValue = app?.metaData?.getInt(META_DATA_SUPPORT_BRANCH_SEARCH)
        } catch (e: PackageManager.NameNotFoundException) {
            LogUtils.e(TAG, "NameNotFoundException$e")
            return false
        }
        LogUtils.d(
            "AllApps",
            TAG,
            "supportBranchSearchByMetadata = $metadataValue"
        )
        return metadataValue != null && metadataValue == SETTINGS_LAUNCHER_DRAW_ENTRANCE_OPEN
    }

    @JvmStatic
    fun updateBranchRUS(context: Context) {
        LogUtils.d("AllApps", TAG, "updateBranchRUS()")
        getBranchRUSXml(context) { branchRUSXml ->
            Executors.MAIN_EXECUTOR.execute {
                val value: String = getRusString(branchRUSXml)
                LogUtils.d("AllApps", TAG, "updateBranchRUS value = $value")
                val newState: Boolean = value.isBlank() || value == "1"
                mBranchRUSSupport.set(newState)
            }
        }
    }

    @JvmStatic
    fun updateGlobalSearchSwitchValue(context: Context) {
        if (FeatureOption.sIsSupportBranchSearch && FeatureOption.sExportGlobalSearchMateData && getBranchSearchValue(
                context
            ) == -1
        ) {
            val drawerSwitchDefaultValue: Int? =
                LauncherSettingsFragment.Companion.getExportGlobalSearchData(context)?.getInt("DrawerSwitch")

            if (drawerSwitchDefaultValue != null) {
                LogUtils.d(
                    TAG,
                    "drawerSwitchDefaultValue:$drawerSwitchDefaultValue"
                )
                setBranchSearchValue(context, drawerSwitchDefaultValue)
            }
        }
    }

    /**
     * Asks the domestic search provider's shouldShowDialog method for a Bundle. Returns null when
     * the flag is off, no client is acquired, the call returns null, or anything throws.
     */
    fun getGlobalSearchData(context: Context): Bundle? {
        LogUtils.d("sGlobalSearchMateData", "sGlobalSearchMateData:${FeatureOption.sGlobalSearchMateData}")
        if (FeatureOption.sGlobalSearchMateData) {
            var reqClient: ContentProviderClient? = null
            try {
                reqClient = context.contentResolver.acquireUnstableContentProviderClient(
                    Uri.parse(
                        GLOBAL_SEARCH_URI_DOMESTIC
                    )
                )
                if (reqClient == null) {
                    return null
                }

                var res: Bundle? = null
                Uri.parse(GLOBAL_SEARCH_URI_DOMESTIC).authority?.let {
                    res = reqClient.call(it, GLOBAL_SEARCH_SHOW_DIALOG_METHOD, null, null)
                }
                if (res == null) {
                    return null
                }
                LogUtils.d(
                    "LauncherAppsSearchContainerLayout",
                    res.toString()
                )
                return res
            } catch (e: Exception) {
                LogUtils.e("BranchSearchHelper", e.toString())
            } finally {
                // The client is released on every path, including the early returns inside try.
                IoUtils.closeQuietly(reqClient)
            }
        }
        return null
    }

    fun getGlobalSearchPackageName(): String {
        // The package name depends on whether this is an export build.
        return if (FeatureOption.isExp) Constants.Packages.CONSTANTS_PACKAGE_QUICK_SEARCH else Constants.Packages.CONSTANTS_PACKAGE_GLOBAL_SEARCH
    }

    /**
     * Defaults to supported (1) on export builds and unsupported (0) otherwise. A read failure
     * returns NOT_INIT (-1), which leaves the cache uninitialized so the next
     * isGlobalSearchWantSinkMode call reads again.
     */
    fun getGlobalSearchSinkStatusFromSettings(): Int {
        val context = LauncherApplication.getAppContext()
        val result = kotlin.runCatching {
            Settings.System.getInt(
                context.contentResolver,
                GLOBAL_SEARCH_SINK_MODE,
                if (FeatureOption.isExp) GLOBAL_SEARCH_SINK_MODE_VALUE_SUPPORT else GLOBAL_SEARCH_SINK_MODE_VALUE_NOT_SUPPORT
            )
        }
        result.exceptionOrNull()?.let { ex ->
            LogUtils.e(TAG, "isGlobalSearchSinkMode error = ${ex.message}")
        }
        return result.getOrDefault(GLOBAL_SEARCH_SINK_MODE_VALUE_NOT_INIT)
    }

    /**
     * True only when the search package is enabled and its metadata sets the support flag. A
     * missing package, or null metaData (which throws when getBoolean is called), ends in
     * runCatching and gives false.
     */
    fun initGlobalSearchSupportSinkMode(context: Context): Boolean {
        val packageName = getGlobalSearchPackageName()
        if (packageName.isNullOrEmpty()) return false
        val result = kotlin.runCatching {
            val info = context.packageManager.getApplicationInfo(
                packageName,
                PackageManager.GET_META_DATA
            )
            info.enabled && info.metaData.getBoolean(
                GLOBAL_SEARCH_SUPPORT_SINK_MODE
            )
        }
        return result.getOrElse { ex ->
            LogUtils.e(TAG, "isGlobalSearchSupportSinkMode error = ${ex.message}")
            false
        }
    }

    /**
     * Every condition must hold, including a saved font scale of exactly 1.0f; the current
     * configuration's fontScale is only the default when nothing was saved.
     */
    fun isGlobalSearchSupportSeamlessAnim(context: Context): Boolean {
        return isGlobalSearchSinkMode() && LauncherAnimConfig.isLevelA && FeatureOption.isExp && AppFeatureUtils.isSupportSearchBoxIntegration()
            && mIsDefaultDensity && LauncherSharedPrefs.getFloat(context, "last_launcher_system_font_scale", context.resources.configuration.fontScale) == 1.0f
    }

    /**
     * Reads Settings lazily on first use; afterwards the value comes from the cache, which
     * updateGlobalSearchSinkStatus refreshes.
     */
    fun isGlobalSearchWantSinkMode(): Boolean {
        if (mIsSupportGlobalSearchSink == GLOBAL_SEARCH_SINK_MODE_VALUE_NOT_INIT) {
            mIsSupportGlobalSearchSink = getGlobalSearchSinkStatusFromSettings()
        }
        return mIsSupportGlobalSearchSink == GLOBAL_SEARCH_SINK_MODE_VALUE_SUPPORT
    }

    /**
     * The wish read from Settings is combined with the feature flag
     * FeatureOption.sIsGlobalSearchSupportSinkMode.
     */
    private fun isGlobalSearchSinkMode(): Boolean {
        return isGlobalSearchWantSinkMode() && FeatureOption.sIsGlobalSearchSupportSinkMode
    }

    /**
     * A null bundle or a missing key both give false.
     */
    fun isShouldShowDialog(context: Context): Boolean {
        val data = getGlobalSearchData(context)
        return data?.getBoolean("shouldShowDialog") ?: false
    }

    /**
     * Tells the search provider through the DRAWER_PAGE_DISMISS method that the drawer page went
     * away, but only when starting search from the drawer is possible. Only RemoteException is
     * caught.
     */
    fun notifyGlobalSearchExistDrawer(context: Context) {
        val supportStartSearchFromDrawer = ((LauncherSettingsUtils.isDrawerAppGlobalSearch(context) && FeatureOption.sGlobalSearchMateData) || needStartBranchSearch(context))
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "notifyGlobalSearchExistDrawer, sGlobalSearchMateData:${FeatureOption.sGlobalSearchMateData}, supportStartSearchFromDrawer=$supportStartSearchFromDrawer")
        }
        if (supportStartSearchFromDrawer) {
            var reqClient: ContentProviderClient? = null
            try {
                // Export builds use the export provider authority; other builds use the domestic
                // one.
                val uriString = if (FeatureOption.isExp) GLOBAL_SEARCH_URI_EXPORT else GLOBAL_SEARCH_URI_DOMESTIC
                reqClient = context.contentResolver?.acquireUnstableContentProviderClient(Uri.parse(uriString))
                if (reqClient == null) {
                    return
                }
                Uri.parse(uriString).authority?.let {
                    reqClient.call(it, DRAWER_PAGE_DISMISS, null, null)
                }
            } catch (e: RemoteException) {
                LogUtils.e(TAG, e.toString())
            } finally {
                IoUtils.closeQuietly(reqClient)
            }
        }
    }

    /**
     * Collects on-screen rects for the drawer search bar, icon, hint text and color filter. Any
     * view that is missing leaves its rect empty.
     */
    private fun getSearchBoundsInfo(context: Context, launcher: com.android.launcher3.Launcher?): SearchBoundsInfo {
        val defaultSearchBar =
            launcher?.appsView?.findViewById<COUISearchBar>(R.id.search_box_input)
        val defaultSearchIcon =
            launcher?.appsView?.findViewById<View>(ToolbarRId.animated_search_icon)
        val searchEditText = defaultSearchBar?.getSearchEditText()
        val colorFilterContainerView =
            launcher?.appsView?.findViewById<OplusColorFilterContainerView>(R.id.color_filter_container_view)
        val supportSeamlessAnimation = defaultSearchBar != null && defaultSearchIcon != null && isGlobalSearchSupportSeamlessAnim(context)
        val colorFilterContainerViewSupport = colorFilterContainerView != null && FeatureOption.isSupportColorFilter()
        val defaultSearchBarRect = Rect()
        defaultSearchBar?.getGlobalVisibleRect(defaultSearchBarRect)
        val defaultSearchIconRect = Rect()
        defaultSearchIcon?.getGlobalVisibleRect(defaultSearchIconRect)
        val iconPadding = defaultSearchIcon?.paddingStart ?: 0
        // Shrinks the icon rect by its start padding on every side. An empty rect with zero
        // padding stays empty.
        defaultSearchIconRect.inset(iconPadding, iconPadding, iconPadding, iconPadding)
        val defaultSearchHintStrRect = Rect()
        searchEditText?.getGlobalVisibleRect(defaultSearchHintStrRect)
        val searchBarPadding = (defaultSearchBar as? AllAppsSearchBar)?.getPaddingForGlobalSearch() ?: 0
        // Narrows the bar horizontally and matches it vertically to the hint text. Example: bar
        // (0,100,1000,200), padding 40, hint (80,130,900,170) gives (40,130,960,170).
        if (!defaultSearchBarRect.isEmpty) {
            if (searchBarPadding != 0) {
                defaultSearchBarRect.left += searchBarPadding
                defaultSearchBarRect.right -= searchBarPadding
            }
            if (!defaultSearchHintStrRect.isEmpty) {
                defaultSearchBarRect.top = defaultSearchHintStrRect.top
                defaultSearchBarRect.bottom = defaultSearchHintStrRect.bottom
            }
        }
        // A missing color-filter view yields empty rects rather than null.
        val colorFilterIconRect = colorFilterContainerView?.getColorFilterIconBounds() ?: Rect()
        val colorFilterBackgroundContainerRect =
            colorFilterContainerView?.getBackgroundContainerBounds() ?: Rect()
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                TAG,
                "searchBarBounds $defaultSearchBarRect, searchIconBounds $defaultSearchIconRect, hintWordBounds $defaultSearchHintStrRect, hint ${searchEditText?.hint}, colorFilterIconBounds $colorFilterIconRect, colorFilterBackgroundBounds $colorFilterBackgroundContainerRect, supportSeamlessAnimation $supportSeamlessAnimation, supportColorFilter $colorFilterContainerViewSupport"
            )
        }
        return SearchBoundsInfo(
            defaultSearchBarRect,
            defaultSearchIconRect,
            defaultSearchHintStrRect,
            colorFilterIconRect,
            colorFilterBackgroundContainerRect,
            searchEditText?.hint,
            searchEditText?.currentHintTextColor ?: 0,
            supportSeamlessAnimation,
            colorFilterContainerViewSupport
        )
    }

    /**
     * Must be paired with onActivityDestroyed so the observers registered here are removed.
     */
    fun onActivityCreated() {
        registerGlobalSearchSinkSupportStatusObserver()
        registerDensityChangeObserver()
    }

    fun onActivityDestroyed() {
        unregisterGlobalSearchSinkSupportStatusObserver()
        unregisterDensityChangeObserver()
    }

    /**
     * Creates the observer once and registers it for forced-density changes for the current user.
     * Its main-thread handler delivers onChange on the main thread.
     */
    fun registerDensityChangeObserver() {
        val app = LauncherApplication.getAppContext()
        if (mIsDefaultDensityObserver == null) {
            mIsDefaultDensityObserver = DefaultDensityObserver(Executors.MAIN_EXECUTOR.handler)
        }
        mIsDefaultDensityObserver?.let {
            app.contentResolver?.asyncRegisterContentObserverPurely(
                Settings.Secure.getUriFor(Settings.Secure.DISPLAY_DENSITY_FORCED),
                true,
                it,
                UserHandle.USER_CURRENT
            ) {
                setIsDefaultDensity()
            }
        }
    }

    /**
     * Same pattern as registerDensityChangeObserver, watching the sink-mode setting and refreshing
     * the cached status.
     */
    fun registerGlobalSearchSinkSupportStatusObserver() {
        val app = LauncherApplication.getAppContext()
        if (mIsSupportGlobalSearchSinkObserver == null) {
            mIsSupportGlobalSearchSinkObserver = SupportGlobalSearchSinkObserver(Executors.MAIN_EXECUTOR.handler)
        }
        mIsSupportGlobalSearchSinkObserver?.let {
            app.contentResolver?.asyncRegisterContentObserverPurely(
                Settings.System.getUriFor(
                    GLOBAL_SEARCH_SINK_MODE
                ),
                true,
                it,
                UserHandle.USER_CURRENT
            ) {
                updateGlobalSearchSinkStatus()
            }
        }
    }

    /**
     * An unset or empty forced density counts as default; otherwise the parsed value must equal
     * the default density. Example: "480" against a default of 420 gives false, and text that does
     * not parse gives false.
     */
    fun setIsDefaultDensity() {
        val app = LauncherApplication.getAppContext()
        val density = kotlin.runCatching {
            Settings.Secure.getStringForUser(
                app.contentResolver,
                Settings.Secure.DISPLAY_DENSITY_FORCED,
                UserHandle.USER_CURRENT
            )
        }
        density.exceptionOrNull()?.let { ex ->
            LogUtils.e(TAG, "setIsDefaultDensity error = ${ex.message}")
        }
        // A read failure falls back to "", which counts as default density.
        val densityStr = density.getOrDefault("")
        val defaultDensity =
            DisplayDensityUtils.getDefaultDisplayDensity(app)
        mIsDefaultDensity =
            if (densityStr.isNullOrEmpty()) true else densityStr.toIntOrNull() == defaultDensity
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                TAG,
                "setIsDefaultDensity, mIsDefaultDensity=$mIsDefaultDensity, density=$densityStr, defaultDensity=$defaultDensity"
            )
        }
    }

    /**
     * Clears the field after unregistering, so the next register call builds a fresh observer.
     */
    fun unregisterDensityChangeObserver() {
        val app = LauncherApplication.getAppContext()
        mIsDefaultDensityObserver?.let {
            app.contentResolver?.asyncUnregisterObserverPurely(it)
        }
        mIsDefaultDensityObserver = null
    }

    fun unregisterGlobalSearchSinkSupportStatusObserver() {
        val app = LauncherApplication.getAppContext()
        mIsSupportGlobalSearchSinkObserver?.let {
            app.contentResolver?.asyncUnregisterObserverPurely(it)
        }
        mIsSupportGlobalSearchSinkObserver = null
    }

    /**
     * Forces a re-read of Settings; a failed read stores -1, which causes another lazy read later.
     */
    fun updateGlobalSearchSinkStatus() {
        mIsSupportGlobalSearchSink = getGlobalSearchSinkStatusFromSettings()
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                TAG,
                "updateGlobalSearchSinkStatus, mIsSupportGlobalSearchSink=$mIsSupportGlobalSearchSink"
            )
        }
    }

    /**
     * Recomputes mIsDefaultDensity whenever the forced-density setting changes.
     */
    class DefaultDensityObserver(handler: Handler) : ContentObserver(handler) {
        override fun onChange(selfChange: Boolean) {
            BranchSearchHelper.setIsDefaultDensity()
        }
    }

    /**
     * Refreshes the cached sink-mode status whenever its Settings.System key changes.
     */
    class SupportGlobalSearchSinkObserver(handler: Handler) : ContentObserver(handler) {
        override fun onChange(selfChange: Boolean) {
            BranchSearchHelper.updateGlobalSearchSinkStatus()
        }
    }
}
