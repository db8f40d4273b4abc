/*
 * Holds one saved workspace layout: per-screen data keyed by screen id, the compact-arrangement
 * flag and an optional cell XY array.
 */
package com.android.launcher.togglebar.arrange.history

import com.android.launcher.bean.WorkSpaceScreenData

data class HistoryData(
    var workSpaceScreenData: MutableMap<Int, WorkSpaceScreenData>,
    var historyCompactState: Boolean,
    var historyCellXY: IntArray?
) {
    /**
     * Each read builds a new map whose values are the copy() of each stored value, so callers can
     * change the returned map without touching the stored one.
     */
    val copyWorkSpaceScreenDatas: MutableMap<Int, WorkSpaceScreenData>
        get() {
            val newWSScreenData = mutableMapOf<Int, WorkSpaceScreenData>()
            workSpaceScreenData.forEach { (key, value) ->
                newWSScreenData[key] = value.copy()
            }
            return newWSScreenData
        }
}
