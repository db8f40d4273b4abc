/*
 * Keeps process-wide caches in two ConcurrentHashMaps keyed by history title: one holds layout
 * snapshots (HistoryData), the other holds display entries (HistoryItemInfo). buildHistoryItemInfo
 * creates an entry for the current arrange mode. The first buildWorkSpaceScreenDataCache overload
 * stores a snapshot together with a given entry. The second stores only a snapshot, under the
 * title for the current mode. getCacheData looks snapshots up by an entry's title, so entries and
 * snapshots match only when their titles are equal.
 */
package com.android.launcher.togglebar.arrange.history

import android.content.Context
import android.graphics.Bitmap

import com.android.launcher.bean.WorkSpaceScreenData
import com.android.launcher.layout.LayoutUtilsManager
import com.android.launcher.togglebar.arrange.category.utils.ArrangeSPUtils
import com.android.launcher.togglebar.arrange.category.utils.PreviewDrawableHelper
import com.oplus.basecommon.log.LogUtils

import java.util.concurrent.ConcurrentHashMap

object HistoryDataCache {
    private val mHistoryData = ConcurrentHashMap<String, HistoryData>()

    private val mHistoryInfoCache = ConcurrentHashMap<String, HistoryItemInfo>()

    fun getHistoryItemInfoCache() = mHistoryInfoCache

    fun addHistoryItemInfo(historyItemInfo: HistoryItemInfo) {
        // The title is the key, so a later entry with the same title replaces the earlier one.
        mHistoryInfoCache[historyItemInfo.title] = historyItemInfo
    }

    fun buildHistoryItemInfo(context: Context, bitmaps: ArrayList<Bitmap>) {
        val mode = ArrangeSPUtils.getCurrentArrangeMode(context)
        val timestamp = System.currentTimeMillis()
        // For example, mode ordinal 2 and timestamp 12345 give "<dir>/2_12345". Only the path
        // string is built here; nothing is written to it.
        val filePath = HistoryLayoutManager.getFilePath() + "/" + mode.ordinal + "_" + timestamp
        val previewIcons = PreviewDrawableHelper.buildIconWithWallpaper(context, bitmaps)
        val historyItemInfo = HistoryItemInfo(
            HistoryLayoutManager.getHistoryTitle(context, mode.ordinal),
            timestamp,
            previewIcons,
            filePath
        )
        addHistoryItemInfo(historyItemInfo)
    }

    fun buildWorkSpaceScreenDataCache(
        historyItemInfo: HistoryItemInfo,
        workSpaceScreenDatas: Map<Int, WorkSpaceScreenData>,
        historyCompactState: Boolean,
        historyCellXY: IntArray?
    ) {
        val title = historyItemInfo.title
        val newWSScreenData = mutableMapOf<Int, WorkSpaceScreenData>()
        // The stored map is a new map holding copies, not the caller's map.
        workSpaceScreenDatas.forEach { (key, value) ->
            newWSScreenData[key] = value.copy()
        }
        // Both caches are written under the same title, so getCacheData(historyItemInfo) finds
        // this snapshot.
        mHistoryData[title] = HistoryData(newWSScreenData, historyCompactState, historyCellXY)
        mHistoryInfoCache[title] = historyItemInfo
    }

    /***
     * Save a collection of layout data for the current scene
     */
    fun buildWorkSpaceScreenDataCache(
        context: Context,
        workSpaceScreenDatas: MutableMap<Int, WorkSpaceScreenData>, originCellXY: IntArray?
    ) {
        // On empty input nothing is stored, and any snapshot already under this title stays.
        if (workSpaceScreenDatas.isEmpty()) {
            LogUtils.i(
                "Arrange_Layout",
                "buildWorkSpaceScreenDataCache: fail workSpaceScreenData is empty!!!"
            )
            return
        }
        val mode = ArrangeSPUtils.getCurrentArrangeMode(context)
        val title = HistoryLayoutManager.getHistoryTitle(context, mode.ordinal)
        workSpaceScreenDatas.forEach { (screenId, data) ->
            data.getAllItems().forEach {
                LogUtils.i(
                    "Arrange_Layout",
                    "buildWorkSpaceScreenDataCache-back up history data: screenId = $screenId, itemInfo = $it"
                )
            }
        }
        // The caller's map is stored as it is, without copying, so later changes to it show up in
        // the cache. Only mHistoryData is written, and the compact flag is read at call time.
        mHistoryData[title] = HistoryData(
            workSpaceScreenDatas, LayoutUtilsManager.isCompactArrangement(), originCellXY
        )
    }

    fun clear() {
        mHistoryData.clear()
        mHistoryInfoCache.clear()
    }

    fun getCacheData(historyItemInfo: HistoryItemInfo): HistoryData? {
        // Returns null if no snapshot was stored for this title, or if it was cleared or removed.
        val historyData = mHistoryData[historyItemInfo.title]
        return historyData
    }

    /**
     * Removes only the snapshot; an entry under the same title stays in mHistoryInfoCache.
     */
    fun removeCacheData(title: String) {
        if (mHistoryData.containsKey(title)) {
            mHistoryData.remove(title)
        }
    }
}
