/*
 * Decides whether the launcher's bottom search box can work alongside an external browser widget
 * and an indicator entry, and seeds the bottom search settings once. isBrowserSupported reads a
 * version flag from the browser package's manifest meta-data and caches the answer in two public
 * flags. updateCompatStrategy combines that answer with IndicatorEntry.isSupportBreenoEntry into a
 * CompatStrategy and notifies listeners only when the value changes. initBottomSearchSettings runs
 * when both checks pass and either the system "initiated" marker or the saved search switch is
 * missing; it picks a switch value, writes the widget-override pref, resets the search style, sets
 * the marker and saves the switch. checkSearchSwitchBeforeOta records the prior indicator switch
 * that the OTA decision later reads.
 */
package com.android.launcher.bottomsearch

import android.content.ComponentName
import android.content.ContentProviderClient
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Debug
import android.provider.Settings
import com.android.common.LauncherApplication
import com.android.common.config.ConfigLogUtils
import com.android.common.util.AppFeatureUtils
import com.android.common.util.DebugLogUtils
import com.android.common.util.LauncherSharedPrefs
import com.android.launcher.mode.LauncherModeManager
import com.android.launcher3.LauncherAppState
import com.android.launcher3.logging.FileLog
import com.android.launcher3.search.IndicatorEntry
import com.oplus.basecommon.log.LogUtils
import com.oplus.providers.AppSettings

object BottomSearchDecoupleFeature : BottomSearchLogger {
    /**
     * The launcher's own settings provider; checkWidgetInfo sends it a provider call by method
     * name.
     */
    private val LAUNCHER_PROVIDER_URI: Uri = Uri.parse("content://com.android.launcher.settings")
    override fun getLogTag() = "BottomSearchDecoupleFeature"
    /**
     * Screen ids below this count as early screens. A desktop search widget on screen 0, 1 or 2
     * stops the bottom search box from being added after an OTA update.
     */
    private const val FOURTH_SCREEN_ID = 3
    /**
     * Lowest meta-data value that counts as support. Any value of 1 or more passes; a missing
     * bundle or key reads as 0 and fails.
     */
    private const val FLAG_OPLUS_SUPPORT_BOTTOM_SEARCH_STYLE6_V1 = 1

    /**
     * Settings.System key that stays unset (-1) until initBottomSearchSettings finishes its
     * one-time setup and writes 1.
     */
    const val IS_BOTTOM_DECOUPLE_INITIATED = "com.android.launcher.bottom_search_decouple_initiated"
    /**
     * Shared-pref key holding the switch value chosen at setup, or -1 when an older bottom search
     * pref already existed.
     */
    const val IS_WIDGET_OVERRIDE_BY_BOTTOM_SEARCH = "isWidgetOverrideByBottomSearch"
    const val APP_SETTINGS_SYSTEM_SUPPORT_BREENO = "indicator_entry_support_breeno"
    const val APP_SETTINGS_SYSTEM_SUPPORT_BREENO_ON = 1
    const val APP_SETTINGS_SYSTEM_SUPPORT_BREENO_OFF = 0

    @JvmStatic
    val BROWSER_WIDGET_STYLE6_PROVIDER = "com.android.browser.widget.WidgetStyle6Provider"
    @JvmStatic
    val OPLUS_STYLE6_WIDGET_SETTINGS_CLASS_NAME = "com.heytap.browser.settings.component.Style6AppearanceSettingActivity"

    @JvmStatic
    val OPLUS_SUPPORT_BOTTOM_SEARCH_STYLE6 = "browser_support_bottom_dock_and_style6_widget_version"

    /**
     * Set to true after the first lookup, so later calls without forceUpdate reuse
     * sIsOplusSupportDecoupleFeature, including a cached false.
     */
    var sGetOplusSupportDecoupleFeature = false
    var sIsOplusSupportDecoupleFeature = false
    /**
     * Starts as LAUNCHER, so a first update that also computes LAUNCHER notifies no listener.
     */
    var compatStrategy = CompatStrategy.LAUNCHER
        private set
    /**
     * A set, so registering the same listener twice has no effect; mutableSetOf keeps insertion
     * order for notification.
     */
    private val mCompatStrategyChangeListeners: MutableSet<CompatStrategyChangeListener> = mutableSetOf()
    /**
     * Tri-state: -1 means not recorded, 1 means on and 0 means off. checkSearchSwitchBeforeOta
     * writes it and shouldAddBottomDockSearchForOta reads it.
     */
    var isSearchSwitchOpenBefore = -1

    enum class CompatStrategy {
        LAUNCHER, LAUNCHER_BREENO_BROWSER, LAUNCHER_BREENO, LAUNCHER_BROWSER
    }

    interface CompatStrategyChangeListener {
        fun onCompatStrategyChanged(compatStrategy: CompatStrategy)
    }

    @JvmStatic
    fun isBrowserAndBreenoSupported(context: Context): Boolean = isBrowserAndBreenoSupported(context, false)

    @JvmStatic
    fun isBrowserAndBreenoSupported(context: Context, forceUpdate: Boolean): Boolean {
        return isBrowserSupported(context, forceUpdate) && IndicatorEntry.isSupportBreenoEntry()
    }

    @JvmStatic
    fun isBrowserSupported(context: Context): Boolean = isBrowserSupported(context, false)

    @JvmStatic
    fun isBrowserSupported(context: Context, forceUpdate: Boolean): Boolean {
        // A cached answer is returned unless the caller forces a fresh package lookup.
        if (sGetOplusSupportDecoupleFeature && !forceUpdate) {
            return sIsOplusSupportDecoupleFeature
        }
        try {
            val browserContext = context.applicationContext
                .createPackageContext("com.heytap.browser", Context.CONTEXT_IGNORE_SECURITY)
            val styleKey = browserContext.packageManager.getApplicationInfo(
                "com.heytap.browser", PackageManager.GET_META_DATA
            )
                .metaData?.getInt(OPLUS_SUPPORT_BOTTOM_SEARCH_STYLE6, 0) ?: 0
            sIsOplusSupportDecoupleFeature =
                styleKey >= FLAG_OPLUS_SUPPORT_BOTTOM_SEARCH_STYLE6_V1
        } catch (e: PackageManager.NameNotFoundException) {
            sIsOplusSupportDecoupleFeature = false
            LogUtils.e(unifiedTag, "isBrowserSupported: createPackageContext error", null as Throwable?)
        }
        // Set after the try/catch so a failed lookup is cached too, until a forced update.
        sGetOplusSupportDecoupleFeature = true

        if (LogUtils.isLoggableInfo()) {
            DebugLogUtils.logBooleanValue(
                "isBrowserSupported: sIsOplusSupportDecoupleFeature=",
                unifiedTag,
                sIsOplusSupportDecoupleFeature
            )
        }
        return sIsOplusSupportDecoupleFeature
    }

    /**
     * Within this object it is used only for the log line in updateCompatStrategy. It reads the
     * key that enableBreenoSupportAppSettings writes, and defaults to off.
     */
    private fun breenoSupportedAppSettings(): Boolean {
        val appContext = LauncherApplication.getAppContext()
        val breenoSupported = AppSettings.System.getInt(
            appContext.contentResolver, APP_SETTINGS_SYSTEM_SUPPORT_BREENO, APP_SETTINGS_SYSTEM_SUPPORT_BREENO_OFF
        ) == APP_SETTINGS_SYSTEM_SUPPORT_BREENO_ON
        return breenoSupported
    }

    @JvmStatic
    fun getBrowserStyle6AppearanceSettingsIntent(): Intent = Intent().apply {
        component = ComponentName.createRelative("com.heytap.browser", OPLUS_STYLE6_WIDGET_SETTINGS_CLASS_NAME)
        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
    }

    @JvmStatic
    fun isBrowserStyle6Widget(cn: ComponentName?): Boolean {
        return cn != null && cn.packageName == "com.heytap.browser"
            && cn.className == BROWSER_WIDGET_STYLE6_PROVIDER
    }

    @JvmStatic
    fun initBottomSearchSettings(context: Context): Int {
        if (!isBrowserAndBreenoSupported(context)) {
            FileLog.d(unifiedTag, "initBottomSearchSettings: isBrowserAndBreenoSupported=false")
            return -1
        }
        val searchSwitch = BottomSearchUtils.getSearchSwitch(context)
        val isInitiated = Settings.System.getInt(context.contentResolver, IS_BOTTOM_DECOUPLE_INITIATED, -1)
        // Either value being missing starts setup, so clearing only the saved switch runs it
        // again.
        if (isInitiated == -1 || searchSwitch == -1) {
            // Without the app state nothing is written, and the unchanged (possibly -1) switch is
            // returned, so a later call retries.
            if (LauncherAppState.getInstanceNoCreate() == null) return searchSwitch
            FileLog.d(unifiedTag, "initBottomSearchSettings: " +
                    "LauncherAppState is null?${LauncherAppState.getInstanceNoCreate() == null}" +
                    ", launcherSearch=$searchSwitch, isInitiated=$isInitiated" +
                    ", callers: ${Debug.getCallers(10)}"
            )
            // for ota version
            val shouldAdd = if (LauncherModeManager.isOtaVersionUpdate()) {
                shouldAddBottomDockSearchForOta(context)
            } else {
                // not an OTA update: follow the bottom search box feature
                FileLog.d(
                    unifiedTag,
                    "initBottomSearchSettings: isOtaVersionUpdate=false, " +
                            "feature isBottomSearchBoxOff=${AppFeatureUtils.isBottomSearchBoxOff()}") // just log.
                !AppFeatureUtils.isBottomSearchBoxOff()
            }
            // An existing switch is kept; shouldAdd only fills in a missing one.
            val realSearchSwitch = if (searchSwitch == -1) {
                if (shouldAdd) 1 else 0
            } else {
                searchSwitch
            }

            // Only the presence of the old pref is tested, not its value.
            if (isSupportBottomSearchBefore(context)) {
                // bottom search existed before: no widget override value
                setWidgetOverrideByBottomSearch(context, -1)
            } else {
                setWidgetOverrideByBottomSearch(context, realSearchSwitch)
            }

            // reset the saved search style
            BottomSearchUtils.saveSearchStyle(context, -1)

            // The marker and the switch must both be saved, or the check above would run setup
            // again on the next call.
            Settings.System.putInt(context.contentResolver, IS_BOTTOM_DECOUPLE_INITIATED, 1)

            BottomSearchUtils.saveSearchSwitch(context, realSearchSwitch)

            FileLog.d(unifiedTag, "initBottomSearchSettings: shouldAdd=$shouldAdd, valueToSave=$realSearchSwitch")
            return realSearchSwitch
        }
        return searchSwitch
    }

    private fun isSupportBottomSearchBefore(context: Context): Boolean {
        return LauncherSharedPrefs.hasValue(context, "is_show_bottom_search_box")
    }

    private fun setWidgetOverrideByBottomSearch(context: Context, value: Int) {
        if (LogUtils.isLoggableDebug()) {
            ConfigLogUtils.logIntValue(
                value,
                "setWidgetOverrideByBottomSearch: value=",
                unifiedTag
            )
        }
        LauncherSharedPrefs.putInt(context, IS_WIDGET_OVERRIDE_BY_BOTTOM_SEARCH, value)
    }

    @JvmStatic
    fun getWidgetOverrideByBottomSearch() : Int {
        // Gives -1 when setup never stored a value or when an older bottom search pref existed.
        return LauncherSharedPrefs.getInt(LauncherApplication.getAppContext(), IS_WIDGET_OVERRIDE_BY_BOTTOM_SEARCH, -1)
    }

    /**
     * Decides after an OTA update whether the bottom search box should be added. It uses the saved
     * switch and style when an older bottom search pref exists; otherwise it uses the widget
     * placement and the indicator search switch.
     */
    private fun shouldAddBottomDockSearchForOta(context: Context): Boolean {
        var shouldAddBottomDockSearch = true
        val launcherSearch = BottomSearchUtils.getSearchSwitch(context)
        val searchType = BottomSearchUtils.getSearchStyle(context)
        val isA5 = isSupportBottomSearchBefore(context)
        val log0 = "shouldAddBottomDockSearchForOta: isA5=$isA5, " +
                "launcherSearch=$launcherSearch, searchType=$searchType"
        FileLog.d(unifiedTag, log0)
        // With the older pref and a saved switch: 0 means no; otherwise any style except 0 means
        // yes. For example, style -1 gives true.
        if (isA5 && launcherSearch != -1) {
            if (launcherSearch == 0) {
                // bottom search was switched off before
                shouldAddBottomDockSearch = false
            } else {
                FileLog.d(unifiedTag, "A5 check searchType: $searchType")
                shouldAddBottomDockSearch = searchType != 0
            }
            return shouldAddBottomDockSearch
        }

        // -1 means no prior value was recorded, so the live indicator setting is read with its
        // default.
        val enableSearchSwitch = when (isSearchSwitchOpenBefore) {
            -1 -> {
                IndicatorEntry.isSearchSwitchEnable(
                    context,
                    IndicatorEntry.getSearchSwitchDefaultValue()
                )
            }
            1 -> {
                true
            }
            else -> {
                false
            }
        }
        // where the desktop search widget is placed, if at all
        val checkedWidgetInfo = checkWidgetInfo(
            context,
            "com.heytap.quicksearchbox/com.heytap.quicksearchbox.ui.appwidgets.DesktopSearchWidgetProvider"
        )
        // Example: widget on screen 1 means 1<3 and 1>=0, so nothing is added. Widget absent (-1)
        // with the switch enabled means -1>=0 is false and !true is false, so the box is added.
        // Widget absent with the switch disabled means no box. Widget on screen 3 or later means
        // the box is added.
        shouldAddBottomDockSearch = !(checkedWidgetInfo.screenId < FOURTH_SCREEN_ID
                && (checkedWidgetInfo.screenId >= 0 || !enableSearchSwitch))

        FileLog.d(
            unifiedTag,
            "shouldAddBottomDockSearchForOta: A/K checkWidgetInfo=$checkedWidgetInfo" +
                    ", isSearchSwitchOpenBefore=$isSearchSwitchOpenBefore" +
                    ", isIndicatorSearchEnabled=$enableSearchSwitch" +
                    ", shouldAdd=$shouldAddBottomDockSearch"
        )
        return shouldAddBottomDockSearch
    }

    /**
     * Must run before the OTA path in initBottomSearchSettings to have any effect. It updates the
     * value only when the old entry pref exists; otherwise the previous value, -1 by default, is
     * kept.
     */
    fun checkSearchSwitchBeforeOta(context: Context) {
        if (LauncherSharedPrefs.hasValue(context, "is_search_entry_enable")) {
            isSearchSwitchOpenBefore = if (IndicatorEntry.isSearchSwitchEnable(context,
                    IndicatorEntry.getSearchSwitchDefaultValue()
                )
            ) 1 else 0
        }
        FileLog.d(unifiedTag, "checkSearchSwitchBeforeOta: isSearchSwitchOpenBefore=$isSearchSwitchOpenBefore")
    }

    fun enableBreenoSupportAppSettings(context: Context, enabled: Boolean) {
        AppSettings.System.putInt(
            context.contentResolver,
            APP_SETTINGS_SYSTEM_SUPPORT_BREENO,
            if (enabled) APP_SETTINGS_SYSTEM_SUPPORT_BREENO_ON else APP_SETTINGS_SYSTEM_SUPPORT_BREENO_OFF
        )
    }

    fun addCompatStrategyChangeListener(listener: CompatStrategyChangeListener) {
        mCompatStrategyChangeListeners.add(listener)
    }

    fun removeCompatStrategyChangeListener(listener: CompatStrategyChangeListener) {
        mCompatStrategyChangeListeners.remove(listener)
    }

    /**
     * Without forceUpdate the cached browser answer is reused. Both true gives
     * LAUNCHER_BREENO_BROWSER, only browser gives LAUNCHER_BROWSER, only the entry check gives
     * LAUNCHER_BREENO, and neither gives LAUNCHER.
     */
    fun updateCompatStrategy(forceUpdate: Boolean = false) {
        val targetContext = LauncherApplication.getAppContext()
        val isBrowserSupported = isBrowserSupported(targetContext, forceUpdate)
        val isBreenoSupported = IndicatorEntry.isSupportBreenoEntry()
        var strategy: CompatStrategy
        strategy = if (isBrowserSupported && isBreenoSupported) {
            CompatStrategy.LAUNCHER_BREENO_BROWSER
        } else if (isBrowserSupported) {
            CompatStrategy.LAUNCHER_BROWSER
        } else if (isBreenoSupported) {
            CompatStrategy.LAUNCHER_BREENO
        } else {
            CompatStrategy.LAUNCHER
        }

        val logMsg = "updateCompatStrategy: isBrowserSupported=$isBrowserSupported" +
                ", breenoSupportedAppSettings=${breenoSupportedAppSettings()}" +
                ", isBreenoSupported: ${strategy}"
        FileLog.d(unifiedTag, logMsg)

        // notify listeners
        if ( compatStrategy != strategy) {
            // Assigned before the loop, so a listener that reads compatStrategy sees the new
            // value. An unchanged strategy produces no callbacks.
            compatStrategy = strategy
            for (listener in mCompatStrategyChangeListeners) {
                listener.onCompatStrategyChanged(strategy)
            }
        }
    }

    /**
     * Asks the launcher provider whether the given widget provider is added and on which screen.
     */
    @JvmStatic
    private fun checkWidgetInfo(context: Context?, theWidgetProvider: String): CheckedWidgetInfo {
        val checkedWidgetInfo = CheckedWidgetInfo()
        var unstableContentProviderClient: ContentProviderClient? = null

        runCatching {
            // The method name and the result keys must match what the launcher provider returns.
            unstableContentProviderClient = context?.contentResolver?.acquireUnstableContentProviderClient(LAUNCHER_PROVIDER_URI)
            val result = unstableContentProviderClient?.call("isWidgetAddedInLauncher", theWidgetProvider, null)
            if (result != null) {
                checkedWidgetInfo.isAdded = result.getBoolean("widget_is_added", false)
                checkedWidgetInfo.screenId = result.getInt("widget_screen_id", -1)
            }
        }.onFailure { error ->
            unstableContentProviderClient?.close()
            LogUtils.e(unifiedTag, "checkWidgetInfo: onFailure, $error", null as Throwable?)
        }
        return checkedWidgetInfo
    }

    /**
     * Mutable result holder; screenId -1 means no screen was reported.
     */
    class CheckedWidgetInfo {
        var isAdded = false
        var screenId = -1

        override fun toString(): String {
            return "CheckedWidgetInfo{ isAdded= $isAdded, screenId= $screenId }"
        }
    }
}
