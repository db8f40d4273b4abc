/*
 * Drives a composer through one mode's layout. It checks the composer and the model's layout map,
 * then walks the map's lists and hands each item to the composer, with the list's key as the item
 * type. Per-item failures are only logged, so a mode fails only when the composer or the map is
 * missing.
 */
package com.android.launcher.backup.backup.layoutvisualization;

import android.util.SparseArray;

import androidx.appcompat.widget.MessageFormatter;

import com.android.common.debug.LogUtils;
import com.android.common.debug.OplusFileLog;
import com.android.launcher.LauncherListLogger;
import com.android.launcher.backup.mode.BackupDataModel;
import com.android.launcher.backup.mode.BackupRestoreContract;

import java.util.ArrayList;

public class LayoutVisualizationXMLGenerator {

    public static final String TAG = "BR-Launcher_LayoutVisualizationXMLGenerator";

    /**
     * The mode is logged before any null check, so the model must be non-null; the helper calls
     * this only with a non-null model. Returns false for a missing composer or layout map.
     */
    public static boolean generateLayoutVisualizationDataModeToXml(LayoutVisualizationXMLComposer layoutVisualizationXMLComposer, BackupDataModel backupDataModel) {
        OplusFileLog.d(TAG, "generate layoutvisualization backup data to xml -- mode:" + backupDataModel.getMode());
        SparseArray<ArrayList<?>> layoutMap = backupDataModel.getLayoutMap();
        if (layoutVisualizationXMLComposer == null) {
            LogUtils.d(TAG, "generate LayoutVisualization backup data to xml failed, layoutVisualizationXMLComposer is null!");
            return false;
        } else if (layoutMap == null) {
            LogUtils.d(TAG, "generate LayoutVisualization backup data to xml failed, layoutMap is null!");
            return false;
        } else if (!generateModeLayoutVisualizationMap(layoutVisualizationXMLComposer, layoutMap)) {
            LogUtils.d(TAG, "generate layoutvisualization backup data to xml failed, generate layoutMap error!");
            return false;
        } else {
            return true;
        }
    }

    /**
     * i is both the key looked up and the item type passed to the composer. Null or empty lists
     * are skipped, and this method always returns true.
     */
    private static boolean generateModeLayoutVisualizationMap(LayoutVisualizationXMLComposer layoutVisualizationXMLComposer, SparseArray<ArrayList<?>> sparseArray) {
        for (int i = 0; i < sparseArray.size(); i++) {
            int nextIndex = 0;
            ArrayList arrayList = sparseArray.get(i);
            if (arrayList != null && !arrayList.isEmpty()) {
                if (LogUtils.isLogOpen()) {
                    LauncherListLogger.log(arrayList, MessageFormatter.format("generateModeLayoutVisualizationMap -- mapKey = ", i, ", listSize = "), TAG);
                }
                // The list under key 0 may be logged but is never written.
                if (i != 0) {
                    while (true) {
                        // The index restarts at 0 for each key's list, and every item is tried
                        // even after an earlier one fails.
                        int index = nextIndex;
                        if (index >= arrayList.size()) {
                            break;
                        }
                        // Key 1 holds the plain items, which folders look up as their children
                        if (!layoutVisualizationXMLComposer.addOneItemData(i, (BackupRestoreContract.BackupItemInfo) arrayList.get(index), (ArrayList<BackupRestoreContract.BackupItemInfo>) sparseArray.get(1))) {
                            LogUtils.d(TAG, "generateModeLayoutVisualizationMap failed: -- mapKey = " + i + ", add one item record error");
                        }
                        nextIndex = index + 1;
                    }
                }
            }
        }
        return true;
    }
}
