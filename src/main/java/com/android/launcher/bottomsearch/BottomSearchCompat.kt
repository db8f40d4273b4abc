/*
 * Decides whether the bottom (dock) search box is switched on, and keeps the workspace grid's row
 * count and a "dock search" alert flag consistent with that choice. initLayoutCompatDockSearch is
 * the entry point. It reads or writes a secure-settings flag, sets up the search switch once, and
 * sets the in-memory compat state. rewriteApplyDockSearchAlertFlag, needChangeLayoutRow and
 * applyLayoutCompat all depend on that state, so before initialization they act as if compat is
 * off. Separately, the click callbacks increase two counters, and dailyStatsUpdated reports those
 * counters and resets them to zero.
 */
package com.android.launcher.bottomsearch

import android.content.ComponentName
import android.content.Context
import android.provider.Settings
import com.android.common.LauncherApplication
import com.android.common.config.FeatureOption
import com.android.common.util.AppFeatureUtils
import com.android.common.util.LauncherSharedPrefs
import com.android.launcher.Launcher
import com.android.launcher.UiConfig
import com.android.launcher.mode.LauncherModeManager
import com.android.launcher.togglebar.LayoutSettingsHelper
import com.android.launcher.togglebar.WordlessDesktopHelper
import com.oplus.basecommon.log.LogUtils
import com.oplus.launchercommon.statistics.StatisticsHelper
import com.oplus.providers.AppSettings
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import kotlin.jvm.JvmStatic

object BottomSearchCompat : BottomSearchLogger {

    private const val KEY_LAUNCHER_LAYOUT_COMPAT_DOCK_SEARCH = "launcher_layout_compat_dock_search"
    private const val KEY_LAUNCHER_SUPPORT_LAYOUT_COMPAT_DOCK_SEARCH = "is_launcher_dock_position_enable"

    /**
     * Changed only by setLayoutCompatDockSearch. It stays false until initLayoutCompatDockSearch
     * finds or writes the secure flag.
     */
    private val mLayoutCompatDockSearchRef = AtomicBoolean(false)
    /**
     * In-memory copy of the last alert decision, written together with the inverted system
     * setting, so needShowAlert does not need a resolver query.
     */
    private val mShowLayoutCompatDockSearchTipRef = AtomicBoolean(false)

    /**
     * Increased by the click callbacks and read and zeroed by dailyStatsUpdated. The counters are
     * atomic so increments from other threads are not lost.
     */
    private val mQsbWidgetCustomizationSettingsClickedCountRef = AtomicInteger(0)
    private val mBottomQsbWidgetClickedCountRef = AtomicInteger(0)

    private const val GOOGLE_QSB_PROVIDER =
        "com.google.android.googlequicksearchbox/com.google.android.googlequicksearchbox.SearchWidgetProvider"

    @JvmStatic
    fun exportNeedBackupBottomSearchState(context: Context): Boolean {
        // When isExp is false this returns false whatever the device supports, so backup of the
        // bottom search state is only requested on isExp builds.
        if (!FeatureOption.isExp) {
            return false
        }
        return BottomSearchManager.oplusFeatureSupport(context)
    }

    @JvmStatic
    fun exportRestoreBottomSearchState(context: Context, switchValue: Int) {
        // A restore is ignored unless isExp is true and the feature is supported. Only then is the
        // restored switch value stored.
        if (!FeatureOption.isExp) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(unifiedTag, "exportRestoreBottomSearchState: export restore to domestic, return")
            }
            return
        }
        if (!BottomSearchManager.oplusFeatureSupport(context)) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(unifiedTag, "exportRestoreBottomSearchState: oplusFeatureSupport=false, return")
            }
            return
        }
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(unifiedTag, "exportRestoreBottomSearchState: launcher qsb switch is $switchValue")
        }
        BottomSearchUtils.saveSearchSwitch(context, switchValue, false)
    }

    private fun initDomesticBottomSearchSwitch(context: Context, isOtaUpdate: Boolean) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(unifiedTag, "initDomesticBottomSearchSwitch: isBottomSearchBoxOff=${AppFeatureUtils.isBottomSearchBoxOff()}")
        }
        // Only a fresh, non-OTA init with the box-off feature sets both switch and style to 0.
        // After an OTA, or when the box is not off, stored values are left alone.
        if (!isOtaUpdate && AppFeatureUtils.isBottomSearchBoxOff()) {
            BottomSearchUtils.saveSearchSwitch(context, 0)
            BottomSearchUtils.saveSearchStyle(context, 0)
        }
    }

    private fun initExportBottomSearchSwitch(context: Context, isOtaUpdate: Boolean) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(unifiedTag,
                "initExportBottomSearchSwitch: isExportBottomSearchBoxOff=${AppFeatureUtils.isExportBottomSearchBoxOff()}")
        }
        // Unlike the domestic path, this always writes a value. An OTA update or the box-off
        // feature gives 0, otherwise 1. So an upgraded device gets search off and a fresh one gets
        // it on.
        if (isOtaUpdate || AppFeatureUtils.isExportBottomSearchBoxOff()) {
            BottomSearchUtils.saveSearchSwitch(context, 0)
        } else {
            BottomSearchUtils.saveSearchSwitch(context, 1)
        }
    }

    @JvmStatic
    fun initLayoutCompatDockSearch(context: Context, isOtaUpdate: Boolean) {
        val isExp = FeatureOption.isExp
        // Returns without touching any state when the platform's bottom search feature is missing,
        // which leaves mLayoutCompatDockSearchRef false.
        if ((isExp && !FeatureOption.getHasQsbAtBottomFeature()) ||
            (!isExp && !AppFeatureUtils.isBottomSearchBoxEnable())) {
            return
        }
        runCatching {
            val flag = Settings.Secure.getInt(
                context.contentResolver,
                KEY_LAUNCHER_LAYOUT_COMPAT_DOCK_SEARCH,
                -1
            )
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(unifiedTag,
                    "initLayoutCompatDockSearch: layout compat dock search flag->$flag, isOta->$isOtaUpdate")
            }
            // -1 is the default returned when the key was never written. Any stored value means an
            // earlier run already decided, and only 1 turns compat on.
            if (flag != -1) {
                setLayoutCompatDockSearch(context, flag == 1)
                // The switch has never been stored yet, so initialize it once
                if (isExp && !LauncherSharedPrefs.hasValue(context, "export_dock_bottom_setting_search_is_enable")) {
                    initExportBottomSearchSwitch(context, isOtaUpdate)
                }
                return
            }
            val isLayoutCompatDockSearch: Boolean
            // On the first run, isExp always gets compat. Domestic gets compat only when the run
            // is not an OTA and the box is not off. For example, a domestic OTA stores 0 and
            // clears the alert flag.
            if (isExp) {
                initExportBottomSearchSwitch(context, isOtaUpdate)
                isLayoutCompatDockSearch = true
            } else {
                initDomesticBottomSearchSwitch(context, isOtaUpdate)
                isLayoutCompatDockSearch =
                    !isOtaUpdate && !AppFeatureUtils.isBottomSearchBoxOff()
            }
            val value = if (isLayoutCompatDockSearch) 1 else 0
            // Storing the key first means later calls take the flag != -1 branch and do not
            // reinitialize the switches.
            Settings.Secure.putInt(
                context.contentResolver,
                KEY_LAUNCHER_LAYOUT_COMPAT_DOCK_SEARCH,
                value
            )
            setLayoutCompatDockSearch(context, isLayoutCompatDockSearch)
        }.onFailure {
            LogUtils.e(unifiedTag, "initLayoutCompatDockSearch: error->$it", null as Throwable?)
        }
    }

    /**
     * With compat on, the current layout must supply at least [cellX, cellY]. If it does not,
     * nothing is written and the previous alert flag stays. With compat off, the alert is always
     * cleared.
     */
    private fun setLayoutCompatDockSearch(context: Context, compat: Boolean) {
        mLayoutCompatDockSearchRef.set(compat)
        if (compat) {
            val layoutSettings = UiConfig.getCurrentLayoutSettings(context)
            if (layoutSettings == null || layoutSettings.size < 2) {
                return
            }
            processApplyDockSearchAlertFlag(context, layoutSettings[0], layoutSettings[1])
        } else {
            writeApplyDockSearchAlertFlag(context, false)
        }
    }

    /**
     * Called with a grid size. The size is re-checked for the alert only while compat is on;
     * otherwise the alert is cleared.
     */
    fun rewriteApplyDockSearchAlertFlag(context: Context, cellX: Int, cellY: Int) {
        if (mLayoutCompatDockSearchRef.get()) {
            processApplyDockSearchAlertFlag(context, cellX, cellY)
        } else {
            writeApplyDockSearchAlertFlag(context, false)
        }
    }

    fun needShowAlert() : Boolean {
        return mShowLayoutCompatDockSearchTipRef.get()
    }

    /**
     * With search enabled, the alert sizes are the outputs of getCompatLayoutRow. With search
     * disabled, they are its inputs. For example, with WordlessDesktopHelper.isOpened false and
     * search enabled, a 5x6 grid gives true and 5x7 gives false.
     */
    private fun processApplyDockSearchAlertFlag(context: Context, cellX: Int, cellY: Int) {
        val isEnableSearch = BottomSearchManager.isBottomSearchEnabled(context)
        val needShowAlert =
            if (WordlessDesktopHelper.isOpened) {
                if (isEnableSearch) {
                    (cellX == 4 && cellY == 6) || (cellX == 5 && cellY == 8)
                } else {
                    (cellX == 4 && cellY == 7) || (cellX == 5 && cellY == 9)
                }
            } else {
                if (isEnableSearch) {
                    cellX == 5 && cellY == 6
                } else {
                    cellX == 5 && cellY == 7
                }
            }
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(unifiedTag,"processApplyDockSearchAlertFlag: cellX=$cellX, cellY=$cellY, " +
                "needShowAlert=$needShowAlert")
        }
        writeApplyDockSearchAlertFlag(context, needShowAlert)
    }

    /**
     * The system setting stores the inverse of the alert: 0 when the alert should show and 1
     * otherwise.
     */
    private fun writeApplyDockSearchAlertFlag(context: Context, isShow: Boolean) {
        mShowLayoutCompatDockSearchTipRef.set(isShow)
        AppSettings.System.putInt(
            context.contentResolver,
            KEY_LAUNCHER_SUPPORT_LAYOUT_COMPAT_DOCK_SEARCH,
            if (isShow) 0 else 1
        )
    }

    /**
     * Runs the same switch rule as the first init, using the current OTA state, so the switch
     * follows a change of the box-off feature.
     */
    @JvmStatic
    fun updateExportBottomSearchSwitch(context: Context) {
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(unifiedTag,
                "updateExportBottomSearchSwitch: isExportBottomSearchBoxOff changed, update switch")
        }
        initExportBottomSearchSwitch(context, LauncherModeManager.isOtaVersionUpdate())
    }

    /**
     * The context is cast to Launcher, so callers must pass one. If the switch is 1, the row count
     * is reduced through getCompatLayoutRow. If the switch is not 1 but a box is present, the row
     * count goes back through getRevertLayoutRow.
     */
    fun applyLayoutCompat(context: Context) {
        if (!needChangeLayoutRow(context)) {
            return
        }
        val layoutSettings = UiConfig.getCurrentLayoutSettings(context)
        if (layoutSettings != null && layoutSettings.size >= 2) {
            val cellX = layoutSettings[0]
            var cellY = layoutSettings[1]
            if (BottomSearchUtils.getSearchSwitch(context) == 1) {
                cellY = getCompatLayoutRow(cellX, cellY)
            } else if (BottomSearchManager.isHasBottomSearchBox(context)) {
                cellY = getRevertLayoutRow(cellX, cellY)
            }
            LayoutSettingsHelper.applyLayoutSettings(context as Launcher, cellX, cellY, true)
        }
    }

    fun needChangeLayoutRow(context: Context): Boolean {
        return mLayoutCompatDockSearchRef.get() && BottomSearchManager.oplusFeatureSupport(context)
    }

    /**
     * Maps grid rows only for certain sizes. When WordlessDesktopHelper.isOpened is true, 5x9
     * becomes 5x8 and 4x7 becomes 4x6. Otherwise only 5x7 becomes 5x6. Any other size keeps its
     * row.
     */
    fun getCompatLayoutRow(cellX: Int, cellY: Int): Int {
        val isWLDEnable = WordlessDesktopHelper.isOpened
        val compatCellY = if (isWLDEnable) {
            when (cellY) {
                9 -> if (cellX == 5) 8 else cellY
                7 -> if (cellX == 4) 6 else cellY
                else -> cellY
            }
        } else {
            if (cellY == 7 && cellX == 5) {
                6
            } else {
                cellY
            }
        }
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(unifiedTag, "getCompatLayoutRow: cellX->$cellX, cellY->$cellY, compatCellY->$compatCellY")
        }
        return compatCellY
    }

    /**
     * The inverse of getCompatLayoutRow: 5x8 becomes 9 and 4x6 becomes 7, or 5x6 becomes 7 when
     * WordlessDesktopHelper.isOpened is false. So reverting a compat row gives back the original
     * for the mapped sizes.
     */
    fun getRevertLayoutRow(cellX: Int, cellY: Int): Int {
        val isWLDEnable = WordlessDesktopHelper.isOpened
        val revertCellY = if (isWLDEnable) {
            when (cellY) {
                8 -> if (cellX == 5) 9 else cellY
                6 -> if (cellX == 4) 7 else cellY
                else -> cellY
            }
        } else {
            if (cellY == 6 && cellX == 5) 7 else cellY
        }
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(unifiedTag, "getRevertLayoutRow: cellX->$cellX, cellY->$cellY, revertCellY->$revertCellY")
        }
        return revertCellY
    }

    @JvmStatic
    fun shouldSkipInsertQsbWidget(componentName: ComponentName?): Boolean {
        // A null component, or isExp false, never skips the insert.
        if (componentName != null && FeatureOption.isExp) {
            val provider = componentName.flattenToString()
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(unifiedTag, "shouldSkipInsertQsbWidget: provider=$provider")
            }
            // Skips only on an exact match of the flattened provider, with the feature supported
            // and the export box not switched off, because the bottom box then takes the widget's
            // place.
            if (GOOGLE_QSB_PROVIDER == provider
                && BottomSearchManager.oplusFeatureSupport(LauncherApplication.getAppContext())
                && !AppFeatureUtils.isExportBottomSearchBoxOff()) {
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i(unifiedTag, "shouldSkipInsertQsbWidget: bottom search is enable, skip insert qsb widget to workspace")
                }
                return true
            }
        }
        return false
    }

    fun onQsbWidgetCustomizationSettingsClicked() {
        mQsbWidgetCustomizationSettingsClickedCountRef.incrementAndGet()
    }

    fun onBottomQsbWidgetClicked() {
        mBottomQsbWidgetClickedCountRef.incrementAndGet()
    }

    /**
     * Both blocks return false, which is passed on as isDailyUpdate. Both counters are reset after
     * the two events are sent, so each report covers the clicks since the previous call.
     */
    fun dailyStatsUpdated(statisticsHelper: StatisticsHelper) {
        if (!FeatureOption.isExp) {
            return
        }
        track(statisticsHelper, "launcher_setting_status") {
            val context = LauncherApplication.getAppContext()
            it["qsb_switch_state"] = (BottomSearchUtils.getSearchSwitch(context)).toString()
            false
        }
        track(statisticsHelper, "launcher_qsb_click") {
            it["setting_cnt"] = "${mQsbWidgetCustomizationSettingsClickedCountRef.get()}"
            it["launcher_cnt"] = "${mBottomQsbWidgetClickedCountRef.get()}"
            false
        }
        mQsbWidgetCustomizationSettingsClickedCountRef.set(0)
        mBottomQsbWidgetClickedCountRef.set(0)
    }

    private fun track(
        statisticsHelper: StatisticsHelper,
        event: String,
        block: (MutableMap<String, String>) -> Boolean
    ) {
        val map = hashMapOf<String, String>()
        // Every event carries this source entry, chosen by FeatureOption.isRLMDevice, before the
        // block adds its own keys.
        map["bottom_search_box_source"] = if (FeatureOption.isRLMDevice) "realme" else "oppo"
        // The block fills the shared map, and its Boolean result becomes the third argument of
        // onEvent.
        val isDailyUpdate = block.invoke(map)
        statisticsHelper.onEvent(event, map, isDailyUpdate)
    }

    override fun getLogTag(): String = "BottomSearchCompat"
}
