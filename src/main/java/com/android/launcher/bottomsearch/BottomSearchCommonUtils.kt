/*
 * Static helpers for the launcher's bottom search box widget. They build intents for the browser
 * app's dock settings screens, recognise the widget's provider, and size the box from hotseat
 * geometry. They also gate the feature on device flags, memory and launcher mode. The widget id is
 * kept in launcher shared prefs under KEY_SEARCH_APPWIDGET_ID, with DEFAULT_SEARCH_WIDGET_ID
 * meaning none is stored. getAppWidgetId reads that id, and deleteAppWidgetId frees it and resets
 * it.
 */
package com.android.launcher.bottomsearch

import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Debug
import com.android.common.config.FeatureOption
import com.android.common.util.AppFeatureUtils
import com.android.common.util.LauncherSharedPrefs
import com.android.launcher.mode.LauncherModeManager
import com.android.launcher3.Launcher
import com.android.launcher3.R
import com.android.launcher3.hotseat.animations.HotseatResizeHelper
import com.android.launcher3.search.IndicatorEntry
import com.android.launcher3.widget.LauncherAppWidgetHost
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.memory.MemoryInfoManager
import kotlin.jvm.JvmStatic

object BottomSearchCommonUtils {

    const val KEY_SEARCH_APPWIDGET_ID = "bottom_search_appwidget_id"
    /**
     * Returned by getAppWidgetId when nothing is stored; deleteAppWidgetId treats it as "nothing
     * to delete".
     */
    const val DEFAULT_SEARCH_WIDGET_ID = -1

    private const val TAG = "BOTTOM.WIDGET - Util"

    /**
     * Compared against total memory in whole GB; oplusFeatureSupport needs at least this much.
     */
    private const val MIN_MEMORY_THRESHOLD_GB = 8

    @JvmStatic
    fun getOplusBrowserSettingIntent(): Intent {
        val intent = Intent()
        val name = ComponentName.createRelative(
            "com.heytap.browser",
            "com.heytap.browser.settings.component.BottomDockSettingActivity"
        )
        intent.component = name
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        intent.action = "com.heytap.browser.action.BOTTOM_DOCK_WIDGET_SETTING"
        intent.data = Uri.parse("heytapbrowser://settings/bottomDockWidgetSetting")
        return intent
    }

    @JvmStatic
    fun getOplusBrowserSettingPreferenceIntent(): Intent {
        val intent = Intent()
        val name = ComponentName.createRelative(
            "com.heytap.browser",
            "com.heytap.browser.settings.component.BottomDockSettingActivity"
        )
        intent.component = name
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        intent.action = "com.heytap.browser.action.BOTTOM_DOCK_WIDGET_SETTING_CUSTOMIZE"
        intent.data = Uri.parse("heytapbrowser://settings/bottomDockWidgetCustomizeSetting")
        return intent
    }

    @JvmStatic
    fun getOplusBrowserOTASettingIntent(launcher: Launcher): Intent {
        val intent = Intent()
        val name = ComponentName.createRelative(
            "com.heytap.browser",
            "com.heytap.browser.settings.component.DockOTAGuideWindowActivity"
        )
        intent.component = name
        LogUtils.d(TAG, " isSearchSwitchEnable(launcher):" + IndicatorEntry.isSearchSwitchEnable(launcher))
        intent.putExtra("search_entry_value", IndicatorEntry.isSearchSwitchEnable(launcher))
        intent.action = "com.heytap.browser.action.BOTTOM_DOCK_OTA_SETTING"
        intent.data = Uri.parse("heytapbrowser:///dockWidgetOTAGuide/window")
        return intent
    }

    @JvmStatic
    fun isBottomSearchWidget(componentName: ComponentName?): Boolean {
        return componentName?.let {
            it.packageName == "com.heytap.browser" &&
                    it.className == "com.android.browser.widget.BottomDockWidgetProvider"
        } ?: false
    }

    @JvmStatic
    fun isBottomSearchWidget(appWidgetProviderInfo: AppWidgetProviderInfo?): Boolean {
        return appWidgetProviderInfo?.provider?.let {
            isBottomSearchWidget(it)
        } ?: false
    }

    @JvmStatic
    fun getHotSeatBubbleTextViewDistance(launcher: Launcher, iconCount: Int): Int {
        // Half the gap between the adaptive cell width and the icon size, using integer division.
        // For example, a cell of 201 and an icon of 140 give 30.
        return (launcher.deviceProfile.hotseat()
            .getAdaptiveHotseatCellWidth(iconCount) - HotseatResizeHelper.hotseatIconSize) / 2
    }

    @JvmStatic
    fun getBottomSearchWidth(launcher: Launcher, iconCount: Int): Int {
        var iconCount = iconCount
        val bottomSearchNumColumns: Int
        // The column count never falls below the hotseat's configured columns, so fewer icons do
        // not make the box wider.
        if (iconCount < launcher.deviceProfile.hotseat().mConfig.numColumns) {
            iconCount = launcher.deviceProfile.hotseat().mConfig.numColumns
        }
        bottomSearchNumColumns = iconCount
        val mTextViewDistance = getHotSeatBubbleTextViewDistance(launcher, bottomSearchNumColumns)
        // Screen width minus twice the sum of padding and bubble distance. For example, 1080 - (40
        // + 30) * 2 = 940.
        return launcher.deviceProfile.mConfig.widthPx - (launcher.deviceProfile.hotseat()
            .getAdaptivePaddingHor(bottomSearchNumColumns) + mTextViewDistance) * 2
    }

    @JvmStatic
    fun getBottomSearchHeight(context: Context): Int {
        return context.resources.getDimensionPixelOffset(R.dimen.bottom_search_box_view_height)
    }

    /**
     * 底部搜索框的开关
     */
    @JvmStatic
    fun isBottomEnable(context: Context): Boolean {
        // Reads false if the preference was never written.
        return LauncherSharedPrefs.getBoolean(context, "key_is_show_search_box", false)
    }

    /**
     * 获取底部搜索框对应的id
     */
    @JvmStatic
    fun getAppWidgetId(context: Context): Int {
        return LauncherSharedPrefs.getInt(
            context,
            KEY_SEARCH_APPWIDGET_ID,
            DEFAULT_SEARCH_WIDGET_ID
        )
    }

    /**
     * 删除底部搜索框
     */
    @JvmStatic
    fun deleteAppWidgetId(context: Context) {
        LogUtils.d(TAG, "deleteAppWidgetId")
        val appWidgetId = getAppWidgetId(context)
        // With no stored id there is no host id to free, so the method stops here.
        if (appWidgetId == DEFAULT_SEARCH_WIDGET_ID) {
            return
        }

        val appWidgetHost = LauncherAppWidgetHost(context)
        appWidgetHost.deleteAppWidgetId(appWidgetId)

        // Resetting the pref makes a repeated call a no-op, and getAppWidgetId then reports no
        // widget.
        LauncherSharedPrefs.putInt(context, KEY_SEARCH_APPWIDGET_ID, DEFAULT_SEARCH_WIDGET_ID)
    }

    /**
     * 是否支持底部搜索框
     */
    @JvmStatic
    fun featureSupport(): Boolean {
        // True only for RLM, non-exp devices where the app feature flag is on and the search entry
        // removal flag is off.
        return AppFeatureUtils.supportBottomSearch
                && FeatureOption.isRLMDevice
                && !FeatureOption.isExp
                && !AppFeatureUtils.isRmSearchEntrySupport()
    }


    @JvmStatic
    fun oplusFeatureSupport(context: Context): Boolean {
        // Uses the cached answer when the cache flag is set; otherwise it queries with the
        // context.
        val isOplusSupportBottomSearch = if (BottomSearchUtils.sGetOplusSupportBottomSearchValue) {
            BottomSearchUtils.sisOplusSupportBottomSearch
        } else {
            BottomSearchUtils.isOplusSupportBottomSearch(context)
        }
        // Every condition must hold: not RLM, not exp, box enabled, browser support, a supported
        // series, and total memory of at least MIN_MEMORY_THRESHOLD_GB.
        return !FeatureOption.isRLMDevice
                && !FeatureOption.isExp
                && AppFeatureUtils.isBottomSearchBoxEnable()
                && isOplusSupportBottomSearch
                && DomesticBottomSearch.isSupportSeries()
                && MemoryInfoManager.getTotalProcMemInfoGB() >= MIN_MEMORY_THRESHOLD_GB
    }

    @JvmStatic
    fun launcherSupport(launcher: Launcher?): Boolean {
        if (launcher == null) {
            return false
        }
        // An oplus launcher in landscape never shows the box. Otherwise only drawer or standard
        // mode qualifies.
        if (launcher.isOplusLauncher() && launcher.deviceProfile.config().isLandscape) {
            return false
        }
        return LauncherModeManager.getInstance().isInDrawerMode() || LauncherModeManager
            .getInstance().isStandardMode()
    }

    @JvmStatic
    fun updateBottomSearchWidth(launcher: Launcher) {
        val params = BottomSearchManager.bottomView?.layoutParams
        // When there is no bottom view, nothing changes. The width uses the hotseat's current icon
        // count, and assigning the params again makes the view apply it.
        params?.width =
            getBottomSearchWidth(launcher, HotseatResizeHelper.mIconCount)
        BottomSearchManager.bottomView?.layoutParams = params
    }

    @JvmStatic
    fun noNeedAddOrDeleteBottomWidget(): Boolean {
        // True for RLM or exp devices, when the box is disabled, or when the series is
        // unsupported. These are the device checks of oplusFeatureSupport without the
        // browser-support and memory checks. The log includes ten caller frames.
        if (FeatureOption.isRLMDevice || FeatureOption.isExp || !AppFeatureUtils.isBottomSearchBoxEnable()
            || !DomesticBottomSearch.isSupportSeries()
        ) {
            LogUtils.i(
                TAG,
                "oplusAddOrDeleteBottomWidget isRLMDevice:" + FeatureOption.isRLMDevice + "isExp:" + FeatureOption.isExp
                        + " isBottomSearchBoxEnable:" + AppFeatureUtils.isBottomSearchBoxEnable() + " isSupportSeries():" + DomesticBottomSearch.isSupportSeries()
                        + Debug.getCallers(10)
            )
            return true
        }
        return false
    }
}
