/*
 * Keeps the bottom search switch, style, widget id and related flags in persistent storage, with
 * in-memory caches in front of the switch and the style. The switch lives in launcher shared
 * preferences on export builds and in AppSettings.System otherwise, while the style always lives
 * in AppSettings.System. Getters return the cached value unless it still holds its unloaded
 * marker, and the FromStore methods read storage and overwrite the cache. Savers update the cache
 * first and skip writing when the value is unchanged, so the caches must stay in step with storage
 * for saves to happen.
 */
package com.android.launcher.bottomsearch

import android.content.Context
import android.provider.Settings
import com.android.common.config.ConfigLogUtils
import com.android.common.config.FeatureOption
import com.android.common.util.DisplayDensityLogger
import com.android.common.util.LauncherSharedPrefs
import com.android.launcher.Launcher
import com.android.launcher3.logging.FileLog
import com.android.launcher3.taskbar.TaskbarUtils
import com.oplus.basecommon.log.LogUtils
import com.oplus.providers.AppSettings
import com.oplus.wrapper.os.Debug
import java.util.concurrent.atomic.AtomicInteger

/**
 * Some public methods for bottom search.
 */
object BottomSearchUtils : BottomSearchLogger {
    /**
     * Search style: indicator
     */
    const val FLAG_SEARCH_STYLE_INDICATOR = 0
    /**
     * Search style: bottom
     */
    const val FLAG_SEARCH_STYLE_BOTTOM = 1

    /**
     * invalid
     */
    const val FLAG_SEARCH_STYLE_INVALID = -1

    /**
     * 底部搜索开关开启
     */
    const val FLAG_OPLUS_BOTTOM_SEARCH_SWITCH_ON = 1

    /**
     * 底部搜索开关关闭
     */
    const val FLAG_OPLUS_BOTTOM_SEARCH_SWITCH_OFF = 0

    /**
     * 底部搜索开关未知
     */
    const val FLAG_OPLUS_BOTTOM_SEARCH_SWITCH_UNKNOWN = -1

    /**
     * Cache for the switch. UNKNOWN doubles as the not-loaded marker, so a stored UNKNOWN is read
     * from storage again on every getSearchSwitch call.
     */
    private val sLocalSearchSwitchRef = AtomicInteger(FLAG_OPLUS_BOTTOM_SEARCH_SWITCH_UNKNOWN)
    /**
     * Int.MAX_VALUE marks the style as not loaded, because INVALID (-1) is itself a value that
     * storage can return. Once a -1 is read, it is cached and not read again.
     */
    private val sLocalSearchStyleRef = AtomicInteger(Int.MAX_VALUE)

    const val BOTTOM_SEARCH_STYLE = "dock_bottom_setting_widget_style"

    /** Whether the maker's bottom search support was read yet, and the value read. */
    @JvmField
    var sGetOplusSupportBottomSearchValue = false
    @JvmField
    var sisOplusSupportBottomSearch = false

    fun isOplusSupportBottomSearch(context: Context): Boolean {
        // Always re-reads the app feature flag, records that it was read, and keeps the result in
        // the two fields above.
        sisOplusSupportBottomSearch = com.android.common.util.AppFeatureUtils.supportBottomSearch
        sGetOplusSupportBottomSearchValue = true
        return sisOplusSupportBottomSearch
    }
    const val LAUNCHER_SEARCH_SWITCH = "dock_bottom_setting_search_is_enable"
    const val LAUNCHER_EXPORT_SEARCH_SWITCH = "export_dock_bottom_setting_search_is_enable"
    /**
     * Shared-preferences key for the widget id. getAppWidgetId returns -1 when no id was saved.
     */
    private const val KEY_SEARCH_APPWIDGET_ID = "bottom_search_appwidget_id"
    private const val OPEN_BOTTOM_SEARCH_BOX_OTA_ACTIVITY_NUM = "bottom_search_box_ota_activity_num"

    @JvmStatic
    fun saveSearchSwitch(context: Context, value: Int) {
        // Defaults to refreshing the launcher layout at once on export builds.
        saveSearchSwitch(context, value, true)
    }

    @JvmStatic
    fun saveSearchSwitch(context: Context, value: Int, refreshLayoutNow: Boolean) {
        // An equal cached value skips both the storage write and the layout refresh, so callers
        // cannot force a rewrite of the same value.
        if (sLocalSearchSwitchRef.get() == value) {
            return
        }
        // The cache is set before storage is written.
        sLocalSearchSwitchRef.set(value)
        FileLog.d(getUnifiedTag(), "putInt LAUNCHER_SEARCH_SWITCH value: $value, caller=${Debug.getCallers(5)}")
        if (FeatureOption.isExp) {
            LauncherSharedPrefs.putIntCommit(context, LAUNCHER_EXPORT_SEARCH_SWITCH, value)

            //刷新launcher布局
            if (refreshLayoutNow) {
                // The refresh happens only when a launcher instance is available. Otherwise it is
                // skipped and logged at info level.
                val launcher: Launcher? = TaskbarUtils.getOplusLauncher()
                if (null != launcher) {
                    ExportBottomSearch.refreshLauncherLayout(launcher)
                } else if (LogUtils.isLoggableInfo()) {
                    LogUtils.i(getUnifiedTag(), "TaskbarUtils.getOplusLauncher()=null, process bottom search failed")
                }
            }

        } else {
            // Domestic builds store the switch in AppSettings.System, and no layout refresh
            // happens here.
            AppSettings.System.putInt(context.contentResolver, LAUNCHER_SEARCH_SWITCH, value)
        }
    }

    @JvmStatic
    fun getAppWidgetId(context: Context) = LauncherSharedPrefs.getInt(context, KEY_SEARCH_APPWIDGET_ID, -1)

    @JvmStatic
    fun getSearchSwitch(context: Context): Int {
        val cacheValue = sLocalSearchSwitchRef.get()
        if (cacheValue == FLAG_OPLUS_BOTTOM_SEARCH_SWITCH_UNKNOWN) {
            return getSearchSwitchFromStore(context)
        }
        return cacheValue
    }

    @JvmStatic
    fun getSearchSwitchFromStore(context: Context): Int {
        // A missing entry reads as UNKNOWN (-1), which BottomSearchManager.getMainSearchSwitch
        // then seeds with a default and saves.
        val searchProvider =
            if (FeatureOption.isExp) {
                LauncherSharedPrefs.getInt(context, LAUNCHER_EXPORT_SEARCH_SWITCH,
                    FLAG_OPLUS_BOTTOM_SEARCH_SWITCH_UNKNOWN)
            } else {
                AppSettings.System.getInt(context.contentResolver, LAUNCHER_SEARCH_SWITCH,
                    FLAG_OPLUS_BOTTOM_SEARCH_SWITCH_UNKNOWN)
            }
        if (LogUtils.isLoggableInfo()) {
            DisplayDensityLogger.logInfo(searchProvider, "getInt LAUNCHER_SEARCH_SWITCH value: ", getUnifiedTag())
        }

        // Whatever was read, including UNKNOWN, replaces the cache.
        sLocalSearchSwitchRef.set(searchProvider)

        return searchProvider
    }

    @JvmStatic
    fun getBottomSearchBoxShow(context: Context) =
        LauncherSharedPrefs.getBoolean(context, "key_is_show_search_box", false)

    @JvmStatic
    fun getBottomSearchBoxOTAActivityNum(context: Context) = Settings.Secure.getInt(context.contentResolver, OPEN_BOTTOM_SEARCH_BOX_OTA_ACTIVITY_NUM, 0)

    /**
     * Only ON counts, so OFF and UNKNOWN both give false.
     */
    @JvmStatic
    fun isSearchSwitchOn(context: Context): Boolean = getSearchSwitch(context) == FLAG_OPLUS_BOTTOM_SEARCH_SWITCH_ON

    @JvmStatic
    fun saveBottomSearchBoxShow(context: Context, value: Boolean) {
        LauncherSharedPrefs.putBoolean(context, "key_is_show_search_box", value)
    }

    @JvmStatic
    fun saveBottomSearchBoxOTAActivityNum(context: Context, num: Int) {
        // Stored in Settings.Secure rather than the launcher's own preferences; reads default to
        // 0.
        Settings.Secure.putInt(context.contentResolver, OPEN_BOTTOM_SEARCH_BOX_OTA_ACTIVITY_NUM, num)
    }

    @JvmStatic
    fun getSearchStyle(context: Context): Int {
        val cacheValue = sLocalSearchStyleRef.get()
        if (cacheValue == Int.MAX_VALUE) {
            return getSearchStyleFromStore(context)
        }
        return cacheValue
    }

    @JvmStatic
    fun getSearchStyleFromStore(context : Context):Int {
        // A missing entry reads as FLAG_SEARCH_STYLE_INVALID (-1). This is the same number as the
        // switch's UNKNOWN flag, which BottomSearchManager.getDockSearchSwitch compares the style
        // against.
        val searchStyle: Int = AppSettings.System.getInt(context.contentResolver, BOTTOM_SEARCH_STYLE, FLAG_SEARCH_STYLE_INVALID)
        if (LogUtils.isLoggableDebug()) {
            ConfigLogUtils.logDebug(searchStyle, "getInt BOTTOM_SEARCH_STYLE value: ", getUnifiedTag())
        }
        sLocalSearchStyleRef.set(searchStyle)
        return searchStyle
    }

    @JvmStatic
    fun refreshSearchSwitchAndStyleCache(context: Context) {
        // 强制从存储重新读取一次数据并刷新缓存
        getSearchStyleFromStore(context)
        getSearchSwitchFromStore(context)
    }

    @JvmStatic
    fun saveSearchStyle(context: Context, value: Int) {
        // Follows the same skip-on-equal rule as saveSearchSwitch, but a style change never
        // triggers a layout refresh.
        if (sLocalSearchStyleRef.get() == value) {
            return
        }
        sLocalSearchStyleRef.set(value)
        FileLog.d(getUnifiedTag(), "putInt BOTTOM_SEARCH_STYLE value: $value, caller=${Debug.getCallers(5)}")

        AppSettings.System.putInt(
            context.contentResolver, BOTTOM_SEARCH_STYLE, value
        )
    }

    @JvmStatic
    fun updateAppWidgetId(context: Context, appWidgetId: Int) {
        if (LogUtils.isLoggableInfo()) {
            DisplayDensityLogger.logInfo(appWidgetId, "save bottom search widget id to ", getUnifiedTag())
        }
        // Overwrites any previously saved id without checking it.
        LauncherSharedPrefs.putInt(context, KEY_SEARCH_APPWIDGET_ID, appWidgetId)
    }


    override fun getLogTag(): String {
        return "BottomSearchUtils"
    }

    @Retention(AnnotationRetention.SOURCE)
    annotation class LauncherSearchSwitchState

    @Retention(AnnotationRetention.SOURCE)
    annotation class SearchStyleType

    /** The box sits flush on a navigation bar, else lifted by the profile's bottom margin. */
    fun getBottomSearchBoxBottomMargin(context: Context): Int =
        if (com.android.launcher3.util.DisplayController.hasNavigationBar()) 0
        else com.android.launcher3.LauncherAppState.getIDP(context).mBottomSearchWidgetBottomMarginPx
}
