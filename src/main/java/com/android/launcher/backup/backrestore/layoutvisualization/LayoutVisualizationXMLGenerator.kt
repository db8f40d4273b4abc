/*
 * Turns a backup layout map into layout-visualization XML through a composer. Items under every
 * key except 0 are gathered as (key, item) pairs. When the loop reaches the last key, all pairs
 * are corrected and written in one batch. Before writing, desktop screen ids are remapped to the
 * database screen order, and widgets from a configured package list are dropped, with later
 * desktop items moved back one screen. The pairs are then sorted, and each write receives a
 * rank-sorted reference list built from keys 1 through 8.
 */
package com.android.launcher.backup.backrestore.layoutvisualization

import android.content.ComponentName
import android.util.SparseArray

import com.android.common.LauncherApplication
import com.android.launcher.backup.mode.BackupDataModel
import com.android.launcher.backup.mode.BackupRestoreContract.BackupItemInfo
import com.android.launcher.sellmode.SaleModeGenerateXmlUtils
import com.android.launcher3.LauncherModel
import com.android.launcher3.R
import com.android.launcher3.util.IntArray
import com.oplus.basecommon.log.LogUtils

import java.util.stream.Collectors
import java.util.stream.IntStream

import kotlin.jvm.JvmStatic

object LayoutVisualizationXMLGenerator {

    const val TAG = "BR-Launcher_LayoutVisualizationXMLGenerator"

    /**
     * Returns false when the composer or map is null or no items were collected; otherwise returns
     * true, even if some single writes failed. The loop reads keys 0 until size(), so it expects
     * the map's keys to run without gaps from 0.
     */
    @JvmStatic
    fun generateLayoutVisualizationDataModeToXml(layoutVisualizationXMLComposer: LayoutVisualizationXMLComposer?, backupData: BackupDataModel): Boolean {
        LogUtils.toFile(TAG, "generate layoutvisualization backup data to xml -- mode: ${backupData.mode}")

        val layoutMap = backupData.layoutMap
        if (layoutVisualizationXMLComposer == null) {
            LogUtils.d(TAG, "generate LayoutVisualization backup data to xml failed, layoutVisualizationXMLComposer is null!")
            return false
        }
        if (layoutMap == null) {
            LogUtils.d(TAG, "generate LayoutVisualization backup data to xml failed, layoutMap is null!")
            return false
        }
        // Accumulates items across all keys, so they are corrected and sorted together before the
        // single write on the last key.
        val temporaryData = mutableListOf<Pair<Int, BackupItemInfo>>()
        for (mapKey in 0 until layoutMap.size()) {
            val list = layoutMap[mapKey]
            // 列表为空时仍需检查是否已到最后一个布局列表，以便写入数据
            if (list.isNullOrEmpty()) {
                readyFinalData(temporaryData, layoutVisualizationXMLComposer, layoutMap, mapKey)
                continue
            }
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "generate layoutvisualization backup data to xml -- mapKey = $mapKey, list.size = ${list.size}")
            }
            // 键为0的列表不写入临时数据
            if (mapKey == 0) {
                continue
            }

            // The key is kept with each item and is passed as the first argument to
            // addOneItemData.
            temporaryData.addAll(
                IntStream.range(0, list.size)
                    .mapToObj { Pair(mapKey, list[it] as BackupItemInfo) }
                    .collect(Collectors.toList())
            )

            readyFinalData(temporaryData, layoutVisualizationXMLComposer, layoutMap, mapKey)
        }

        if (temporaryData.isEmpty()) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "generate LayoutVisualization backup data to xml failed. temporaryData.isEmpty()")
            }
            return false
        }

        return true
    }

    @Suppress("UNCHECKED_CAST")
    private fun readyFinalData(temporaryData: MutableList<Pair<Int, BackupItemInfo>>, layoutVisualizationXMLComposer: LayoutVisualizationXMLComposer, layoutMap: SparseArray<ArrayList<*>>, mapKey: Int) {
        // Only the last key triggers writing, so a map of size 1 writes nothing. Screen correction
        // runs before widget deletion, so the vacant-seat shift compares screen ids that have
        // already been remapped.
        if (mapKey == layoutMap.size() - 1 && mapKey != 0) {
            correctScreenData(temporaryData)
            deleteSaleWidgetAndCorrectVacantSeat(temporaryData)
            SaleModeGenerateXmlUtils.sort(temporaryData)
            // The reference list joins keys 1, 2, 3, 4, 6, 5, 8 and 7 in that order, each sorted
            // by rank. Every one of these keys must hold a list, or the cast fails.
            val desktopData = ArrayList((layoutMap[1] as MutableList<BackupItemInfo>).sortedBy { it.rank })
            val dockData = ArrayList((layoutMap[2] as MutableList<BackupItemInfo>).sortedBy { it.rank })
            val at1 = ArrayList((layoutMap[3] as MutableList<BackupItemInfo>).sortedBy { it.rank })
            val at2 = ArrayList((layoutMap[4] as MutableList<BackupItemInfo>).sortedBy { it.rank })
            val at3 = ArrayList((layoutMap[6] as MutableList<BackupItemInfo>).sortedBy { it.rank })
            val at4 = ArrayList((layoutMap[5] as MutableList<BackupItemInfo>).sortedBy { it.rank })
            val at5 = ArrayList((layoutMap[8] as MutableList<BackupItemInfo>).sortedBy { it.rank })
            val at6 = ArrayList((layoutMap[7] as MutableList<BackupItemInfo>).sortedBy { it.rank })
            val allData = ArrayList<BackupItemInfo>().apply {
                addAll(desktopData)
                addAll(dockData)
                addAll(at1)
                addAll(at2)
                addAll(at3)
                addAll(at4)
                addAll(at5)
                addAll(at6)
            }
            // A failed write is only logged. The loop goes on, and the method's result does not
            // change.
            temporaryData.forEach { item ->
                if (!layoutVisualizationXMLComposer.addOneItemData(item.first, item.second, allData)) {
                    LogUtils.d(TAG, "writeXmlData. add item failed: -- mapKey = $mapKey, item = ${item.second}")
                }
            }
        }
    }

    private fun correctScreenData(temporaryData: MutableList<Pair<Int, BackupItemInfo>>) {
        val context = LauncherApplication.getAppContext()
        // 按数据库中的屏幕顺序修正桌面项的 screenId
        val realScreenIds: IntArray = LauncherModel.loadWorkspaceScreensDb(context)
        // Screen ids are copied before any change, so an item already moved to a new id is not
        // matched again later. Indexes line up because nothing is removed in this method.
        val originalScreenIds = temporaryData.map { it.second.screenId }
        // Example: database order [0, 3, 5] moves desktop items (container -100) from screen 3 to
        // 1 and from screen 5 to 2. Position 0 already matches, so it is skipped.
        for (i in 0 until realScreenIds.size()) {
            val oldScreenId = realScreenIds.get(i)
            if (i != oldScreenId) {
                temporaryData.forEachIndexed { index, item ->
                    if (originalScreenIds[index] == oldScreenId && item.second.container == -100) {
                        if (LogUtils.isLoggableDebug()) {
                            LogUtils.d(TAG, "writeXmlData. oldScreenId = $oldScreenId. targetScreenId = $i")
                        }
                        item.second.screenId = i
                    }
                }
            }
        }
    }

    private fun deleteSaleWidgetAndCorrectVacantSeat(temporaryData: MutableList<Pair<Int, BackupItemInfo>>) {
        if (!SaleModeGenerateXmlUtils.isSupportSaleModeCustomLayout()) {
            return
        }
        val context = LauncherApplication.getAppContext()
        val emptySeatPkgs = context.resources.getStringArray(R.array.hide_shortcuts_sell_mode_pkgs)
        if (!emptySeatPkgs.isNullOrEmpty()) {
            // The explicit iterator allows matched items to be removed during the walk.
            val iterator = temporaryData.iterator()
            while (iterator.hasNext()) {
                val item = iterator.next()
                val componentName = item.second.appWidgetProvider
                if (componentName != null) {
                    // A provider string that fails to parse gives a null package, which never
                    // matches the list.
                    val pkgName = ComponentName.unflattenFromString(componentName)?.packageName
                    if (emptySeatPkgs.contains(pkgName)) {
                        if (LogUtils.isLoggableDebug()) {
                            LogUtils.d(TAG, "writeXmlData. delete widget provider = ${item.second.appWidgetProvider}.")
                        }
                        // The shift only changes fields and removes nothing, so the open iterator
                        // stays valid.
                        correctVacantSeatData(temporaryData, item)
                        iterator.remove()
                    }
                }
            }
        }
    }

    private fun correctVacantSeatData(temporaryData: MutableList<Pair<Int, BackupItemInfo>>, curWidgetData: Pair<Int, BackupItemInfo>) {
        // Example: for a widget on screen 1 with spanY 2, a desktop item at screen 3, cellY 1
        // moves to screen 2. An item at cellY 2 or on screen 1 stays. The widget itself never
        // matches, since its screen is not greater than its own.
        temporaryData.forEach { item ->
            // 删除小部件后，将其后续屏幕上位于该小部件高度范围内的桌面项前移一屏
            if (item.second.container == -100 && item.second.cellY < curWidgetData.second.spanY
                && item.second.screenId > curWidgetData.second.screenId) {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "writeXmlData. modify screenId after deleting the widget.  item need to modify = ${item.second}.")
                }
                item.second.screenId--
            }
        }
    }
}
