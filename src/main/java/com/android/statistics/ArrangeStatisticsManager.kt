/*
 * Keeps arrange-usage counters in shared mutable fields and reports them once per daily stats
 * callback as two events: "edit_manage_click" and "edit_manage_layout". Callers bump the counters
 * directly or through recordEditManageLayoutApply. onDailyStatsUpdated formats the current values,
 * sends both events, and then zeroes every counter, so each report covers the period since the
 * previous callback.
 */
package com.android.statistics

import android.content.Context
import com.android.common.LauncherApplication
import com.android.launcher.togglebar.controller.ArrangeState
import com.oplus.launchercommon.statistics.StatisticsHelper
import com.oplus.launchercommon.statistics.StatsDailyListener

/**
 * As a Kotlin object it is a single process-wide instance, so all callers share these counters; no
 * locking is applied to them.
 */
object ArrangeStatisticsManager : StatsDailyListener {

    private const val KEY_CLASSIFY = "classify"
    private const val KEY_CLICK_CNT = "clickcnt"
    private const val KEY_COLOR = "color"
    private const val KEY_ENTRY_CNT = "entrycnt"
    private const val KEY_HISTORY = "history"
    private const val KEY_EDIT_CNT = "edit_cnt"
    private const val KEY_BREENO_CNT = "breeno_cnt"
    private const val KEY_TYPE = "type"

    var entryCnt = 0
    /**
     * The three slots are reported as positions 1, 2 and 3 in the click event.
     */
    var clickCnt = intArrayOf(0,0,0)
    /**
     * Each two-slot array is reported as "slot0-slot1"; recordEditManageLayoutApply increments
     * slot 1.
     */
    var classify = intArrayOf(0,0)
    var color = intArrayOf(0,0)
    var history = intArrayOf(0,0)
    var editCnt = 0
    var breenoCnt = intArrayOf(0,0)

    /**
     * Assigns fresh arrays instead of zeroing in place, so an array reference taken earlier keeps
     * its old counts.
     */
    private fun reset() {
        entryCnt = 0
        clickCnt = intArrayOf(0,0,0)
        classify = intArrayOf(0,0)
        color = intArrayOf(0,0)
        history = intArrayOf(0,0)
        editCnt = 0
        breenoCnt = intArrayOf(0,0)
    }

    private fun statsEditManageClick() {
        val context: Context = LauncherApplication.getAppContext()
        val statistics = StatisticsHelper.getInstance(context)
        val map = HashMap<String, String>()
        map[KEY_ENTRY_CNT] = entryCnt.toString()
        val first = "${clickCnt[0]};"
        val second = "${clickCnt[1]};"
        val third = "${clickCnt[2]};"
        // Example: clickCnt {2, 0, 5} gives "1-2;2-0;3-5;".
        map[KEY_CLICK_CNT] = "1-$first" + "2-$second" + "3-$third"
        statistics.onEvent("edit_manage_click", map, false)
    }

    private fun statsEditManageLayout() {
        val context: Context = LauncherApplication.getAppContext()
        val statistics = StatisticsHelper.getInstance(context)
        val map = HashMap<String, String>()
        // Example: classify {0, 3} gives "0-3".
        map.put(KEY_CLASSIFY, "${classify[0]}-${classify[1]}")
        map.put(KEY_COLOR, "${color[0]}-${color[1]}")
        map.put(KEY_HISTORY, "${history[0]}-${history[1]}")
        statistics.onEvent("edit_manage_layout", map, false)
    }

    /**
     * Both events read the counters before reset runs; calling reset first would report zeros.
     */
    override fun onDailyStatsUpdated() {
        statsEditManageClick()
        statsEditManageLayout()
        reset()
    }

    /**
     * Any state other than Category, Color or History is ignored.
     */
    fun recordEditManageLayoutApply(state: ArrangeState) {
        when (state) {
           ArrangeState.Category -> {
                classify[1]++
            }
           ArrangeState.Color -> {
                color[1]++
            }
           ArrangeState.History -> {
                history[1]++
            }
           else -> {}
        }
    }
}
