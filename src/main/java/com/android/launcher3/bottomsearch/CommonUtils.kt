/*
 * Groups static helpers for the bottom search widget: recognizing the browser's widget providers,
 * deciding whether the launcher mode and device features allow the widget, keeping its app widget
 * id in launcher preferences, and building the browser setting intent. showSettingPopup asks a
 * browser content provider for a dynamic menu on a background executor. It then hands the parsed
 * list to a caller-supplied callback on the main thread, with a timed fallback so the popup
 * appears even if the provider is slow. The stored widget id uses DEFAULT_SEARCH_WIDGET_ID as the
 * "no widget" marker: getAppWidgetId returns it when nothing is stored, and deleteAppWidgetId
 * writes it back.
 */
package com.android.launcher3.bottomsearch

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle

import com.android.common.config.FeatureOption
import com.android.common.config.VersionInfo
import com.android.common.util.AppFeatureUtils
import com.android.common.util.LauncherSharedPrefs
import com.android.launcher.Launcher
import com.android.launcher.bottomsearch.DynamicMenuBean
import com.android.launcher.mode.LauncherModeManager
import com.android.launcher3.R
import com.android.launcher3.Utilities
import com.android.launcher3.popup.SystemShortcut
import com.android.launcher3.widget.LauncherAppWidgetHost
import com.android.statistics.WidgetCardStatisticsManager
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.basecommon.thread.OplusExecutors
import com.android.common.util.UserUtils

import kotlin.jvm.JvmStatic

object CommonUtils {
    private const val TAG = "BOTTOM.WIDGET - Util"

    /**
     * Marker kept under KEY_SEARCH_APPWIDGET_ID when no search widget id is held; a stored id is
     * compared against it before any host call.
     */
    const val DEFAULT_SEARCH_WIDGET_ID = -1

    const val KEY_SEARCH_APPWIDGET_ID = "search_appwidget_id"
    private const val URI_GET_WIDGET_MENU = "content://com.heytap.browser.widget.setting"
    private const val METHOD_GET_WIDGET_MENU = "getWidgetMenuInfo"
    private const val KEY_IS_NIGHT_MODE = "isNightMode"
    private const val KEY_BUNDLE_MENU = "menuInfo"
    private const val KEY_SETTING_BUNDLE = "openSource"
    private const val VALUE_START_FROM_LAUNCHER = "bottomWidget"
    private const val VALUE_START_FROM_LAUNCHER_SETTING = "setting"

    /**
     * Milliseconds the settings popup waits for the browser menu before it is shown with whatever
     * has been parsed so far.
     */
    private const val SHOW_DELAY_LIMITED = 100L

    @JvmStatic
    fun isBrowserWidget(cn: ComponentName): Boolean {
        // Accepts either of the two provider classes in the browser package, while
        // isBottomSearchWidget accepts only the default one.
        return cn.packageName == "com.heytap.browser" && (cn.className == "com.android.browser.widget.DefaultSearchWidgetProvider" ||
                cn.className == "com.android.browser.widget.NaviSearchWidgetProvider")
    }

    @JvmStatic
    fun isBottomSearchWidget(name: ComponentName?): Boolean {
        return name != null && name.packageName == "com.heytap.browser" &&
                name.className == "com.android.browser.widget.DefaultSearchWidgetProvider"
    }

    @JvmStatic
    fun isBottomSearchWidget(provider: String?): Boolean {
        // A null string, or one that ComponentName.unflattenFromString cannot parse, yields false.
        return provider?.run { isBottomSearchWidget(ComponentName.unflattenFromString(provider)) } ?: false
    }

    @JvmStatic
    fun launcherSupport(context: com.android.launcher3.Launcher?): Boolean {
        // A null launcher gives false, and so does the isOplusLauncher variant in landscape;
        // otherwise the widget is allowed only in drawer or standard mode.
        context ?: return false
        return if (context.isOplusLauncher && context.deviceProfile.config().isLandscape) {
            false
        } else {
            LauncherModeManager.getInstance().isInDrawerMode || LauncherModeManager.getInstance().isStandardMode
        }
    }

    @JvmStatic
    fun featureSupport() = AppFeatureUtils.supportBottomSearch && FeatureOption.isRLMDevice &&
            !FeatureOption.isExp && !AppFeatureUtils.isRmSearchEntrySupport()


    @JvmStatic
    fun isBottomEnable(context: Context): Boolean {
        // Defaults to false when the preference was never written.
        return LauncherSharedPrefs.getBoolean(context, "key_is_show_search_box", false)
    }

    @JvmStatic
    fun getAppWidgetId(context: Context): Int {
        return LauncherSharedPrefs.getInt(context, KEY_SEARCH_APPWIDGET_ID, DEFAULT_SEARCH_WIDGET_ID)
    }

    @JvmStatic
    fun deleteAppWidgetId(context: Context) {
        // Returns early when nothing is stored. Otherwise the host-side delete runs only for an
        // unlocked user, but the stored id is reset to the marker in both cases, so after a call
        // while locked the preference no longer refers to that id.
        val mSearchWidgetId: Int = getAppWidgetId(context)
        LogUtils.d(TAG, "deleteAppWidgetId $mSearchWidgetId")
        if (mSearchWidgetId == DEFAULT_SEARCH_WIDGET_ID) {
            return
        }
        if (UserUtils.isUserUnlocked(context)) {
            LogUtils.d(TAG, "deleteAppWidgetId unlock")
            LauncherAppWidgetHost(context).deleteAppWidgetId(mSearchWidgetId)
        }
        LauncherSharedPrefs.putInt(context, KEY_SEARCH_APPWIDGET_ID, DEFAULT_SEARCH_WIDGET_ID)
    }

    @JvmStatic
    fun getSettingShortcut(): SystemShortcut.Factory<Launcher> {
        // Each popup built through this factory gets a fresh IconWidgetSettings bound to the
        // pressed item and view; that shortcut decides in isEnabled whether it is offered.
        return SystemShortcut.Factory<Launcher> { activity, itemInfo, originalView ->
            IconWidgetSettings<Launcher>(activity, itemInfo, originalView)
        }
    }

    @JvmStatic
    fun getBottomSearchHeight(context: Context): Int {
        // Export builds other than the Russian version use bottom_chrome_search_height; every
        // other build uses the search_box_height dimension.
        return if (FeatureOption.isExp && !VersionInfo.isRussianVersion()) {
            context.resources.getDimensionPixelOffset(R.dimen.bottom_chrome_search_height)
        } else {
            context.resources.getDimensionPixelOffset(R.dimen.search_box_height)
        }
    }


    @JvmStatic
    fun getBrowserSettingIntent(isComesFromSetting: Boolean, context: Context): Intent {
        // NEW_TASK lets the intent be started from any Context. The openSource extra tells the
        // browser whether the request came from launcher settings ("setting") or from the bottom
        // widget ("bottomWidget").
        val intent = Intent().apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            action = "com.heytap.browser.action.WIDGET_SETTING"
            putExtra(KEY_SETTING_BUNDLE, if (isComesFromSetting) VALUE_START_FROM_LAUNCHER_SETTING else VALUE_START_FROM_LAUNCHER)
        }
        // A click statistic is recorded every time the intent is built, whether or not the
        // activity later starts.
        WidgetCardStatisticsManager.getInstance().statsClickWidgetSetting(isComesFromSetting)
        return intent
    }

    @JvmStatic
    fun showSettingPopup(context: Context, showPopup: (MutableList<DynamicMenuBean>) -> Unit) {
        // The provider query runs on the UI helper executor so the main thread is not blocked;
        // both the fallback and the final step show the popup on the main thread.
        OplusExecutors.UI_HELPER_EXECUTOR.execute {
            val settingBeans = mutableListOf<DynamicMenuBean>()
            var hasShowPopup = false
            // The delayed fallback and the final step share settingBeans and hasShowPopup; the
            // flag tells the final step whether the fallback already showed the popup.
            val showPopupRunnable = Runnable {
                showPopup(settingBeans)
                hasShowPopup = true
            }
            // Show the popup anyway if the browser is slow to return the menu
            Executors.MAIN_EXECUTOR.handler.postDelayed(showPopupRunnable, SHOW_DELAY_LIMITED)
            try {
                val extras = Bundle()
                extras.putBoolean(KEY_IS_NIGHT_MODE, Utilities.isDarkTheme(context))
                // Passes the current dark-theme state as isNightMode; a null bundle or a missing
                // menuInfo string leaves the list empty.
                val bundle = context.contentResolver.call(Uri.parse(URI_GET_WIDGET_MENU), METHOD_GET_WIDGET_MENU,
                        null, extras)
                val listString = bundle?.getString(KEY_BUNDLE_MENU)
                LogUtils.d(TAG, "getSettingList listString : $listString")
                if (listString?.isNotEmpty() == true) {
                    val gson = Gson()
                    val element: JsonElement = JsonParser().parse(listString)
                    // Only a top-level JSON array is read, and each element becomes one
                    // DynamicMenuBean. A reply like [{...},{...}] gives two menu entries; any
                    // other JSON shape gives an empty list.
                    if (element.isJsonArray) {
                        val elements: JsonArray = element.asJsonArray
                        for (ele in elements) {
                            val range: DynamicMenuBean = gson.fromJson(ele, DynamicMenuBean::class.java)
                            settingBeans.add(range)
                        }
                    }
                }
            } catch (e: Exception) {
                // A failure in the provider call or in JSON parsing is only logged; the popup
                // still appears with the entries parsed before the failure.
                LogUtils.d(TAG, "e  : ${e.message}")
            }

            // Show the popup now unless the delayed fallback already did
            Executors.MAIN_EXECUTOR.apply {
                // Example: if the provider answers in 30 ms, the pending fallback is removed and
                // the popup shows once with the full list. If it takes 150 ms, the fallback has
                // already shown the popup and this step does nothing.
                if (!hasShowPopup) {
                    handler.removeCallbacks(showPopupRunnable)
                    execute(showPopupRunnable)
                }
            }
        }

    }
}
