/*
 * Turns a BackupDataModel into backup XML by driving a LayoutXMLComposer, which owns the actual
 * output. generateBackupDataModeToXml checks its inputs and then writes sections in a fixed order:
 * the drawer setting (Drawer mode only), then the mode layout parameter, then one start tag,
 * record list and end tag for each non-empty key of the layout map. Each step reports success as a
 * boolean, and the first false stops the whole run. The device layout parameter is written
 * separately through generateDeviceLayoutParameter.
 */
package com.android.launcher.backup.backup;

import android.content.Context;
import android.util.SparseArray;

import com.android.common.debug.LogUtils;
import com.android.common.debug.OplusFileLog;
import com.android.launcher.backup.mode.BackupDataModel;
import com.android.launcher.backup.mode.BackupRestoreContract;
import com.android.launcher.mode.LauncherMode;
import com.android.launcher3.logging.FileLog;

import java.util.ArrayList;

public class LayoutXMLGenerator {
    public static final String TAG = "BR-Launcher_LayoutXMLGenerator";

    /**
     * Returns true only when every section it attempts is accepted by the composer. A null
     * composer or a null layout map fails before anything is written, while a null drawer setting
     * or mode layout parameter just skips that section.
     */
    public static boolean generateBackupDataModeToXml(LayoutXMLComposer xmlComposer, BackupDataModel backupData) {
        // backupData must not be null, because getMode() and the getters below run before any
        // check.
        OplusFileLog.d(TAG, "\ngenerate backup data to xml -- mode:" + backupData.getMode());
        BackupRestoreContract.DrawerModeSetting drawerModeSetting = backupData.getDrawerModeSetting();
        BackupRestoreContract.ModeLayoutParameter modeLayoutParameter = backupData.getModeLayoutParameter();
        SparseArray<ArrayList<?>> layoutMap = backupData.getLayoutMap();
        if (xmlComposer == null) {
            LogUtils.d("Backup", TAG, "generate backup data to xml failed, xmlComposer is null!");
            return false;
        } else if (layoutMap == null) {
            LogUtils.d("Backup", TAG, "generate backup data to xml failed, layoutMap is null!");
            return false;
        } else if (drawerModeSetting != null && LauncherMode.Drawer == backupData.getMode() && !generateDrawerModeSetting(xmlComposer, drawerModeSetting)) {
            FileLog.d(TAG, "generate backup data to xml failed, generate drawerModeSetting error!");
            return false;
        } else if (modeLayoutParameter != null && !generateModeLayoutParameter(xmlComposer, modeLayoutParameter, backupData.getMode())) {
            FileLog.d(TAG, "generate backup data to xml failed, generate modeLayoutParameter error!");
            return false;
        } else if (generateModeLayoutMap(xmlComposer, layoutMap)) {
            return true;
        } else {
            FileLog.d(TAG, "generate backup data to xml failed, generate layoutMap error!");
            return false;
        }
    }

    /**
     * The && short-circuits, so the end tag is not requested when the start tag fails.
     */
    public static boolean generateDeviceLayoutParameter(Context context, LayoutXMLComposer xmlComposer, BackupRestoreContract.DeviceLayoutParameter deviceLayoutParameter) {
        return xmlComposer.startDeviceLayoutParameterTag(context, deviceLayoutParameter) && xmlComposer.endDeviceLayoutParameterTag();
    }

    /**
     * Only the start tag is requested for the drawer setting, and the composer's result is
     * returned as is.
     */
    private static boolean generateDrawerModeSetting(LayoutXMLComposer xmlComposer, BackupRestoreContract.DrawerModeSetting drawerModeSetting) {
        return xmlComposer.startDrawerModeSettingTag(drawerModeSetting);
    }

    /**
     * Keys are walked in ascending order through keyAt(), so a map holding keys 0,1,2,3,4,6
     * reaches every key, including 6.
     */
    private static boolean generateModeLayoutMap(LayoutXMLComposer xmlComposer, SparseArray<ArrayList<?>> layoutMap) {
        for (int i = 0; i < layoutMap.size(); i++) {
            int mapKey = layoutMap.keyAt(i);
            ArrayList<?> listObject = layoutMap.valueAt(i);
            // A null or empty list produces no tag at all, so its key is left out of the XML.
            if (!(listObject == null || listObject.isEmpty())) {
                if (LogUtils.isLogOpen()) {
                    LogUtils.d("Backup", TAG, "generateModeLayoutMap -- mapKey = " + mapKey + ", listSize = " + listObject.size());
                }
                if (!xmlComposer.startOneTypeRecordTag(mapKey)) {
                    LogUtils.d("Backup", TAG, "generateModeLayoutMap failed: -- mapKey = " + mapKey + ", startOneTypeRecordTag error");
                    return false;
                }
                // Key 0 holds screens, every other key holds items of one type
                if (mapKey == 0) {
                    // Each value under key 0 is cast to ScreenInfo; a value of another type throws
                    // ClassCastException out of this method.
                    for (int index = 0; index < listObject.size(); index++) {
                        if (!xmlComposer.addOneScreenRecord((BackupRestoreContract.ScreenInfo) listObject.get(index))) {
                            LogUtils.d("Backup", TAG, "generateModeLayoutMap failed: -- mapKey = " + mapKey + ", add one screen record error");
                            return false;
                        }
                    }
                } else {
                    for (int index = 0; index < listObject.size(); index++) {
                        if (!xmlComposer.addOneItemRecord(mapKey, (BackupRestoreContract.BackupItemInfo) listObject.get(index))) {
                            LogUtils.d("Backup", TAG, "generateModeLayoutMap failed: -- mapKey = " + mapKey + ", add one item record error");
                            return false;
                        }
                    }
                }
                // Each written key gets start tag, records, end tag in that order. Any failure
                // returns false at once, and keys later in the walk are not written.
                if (!xmlComposer.endOneTypeRecordTag(mapKey)) {
                    LogUtils.d("Backup", TAG, "generateModeLayoutMap failed: -- mapKey = " + mapKey + ", endOneTypeRecordTag error");
                    return false;
                }
            }
        }
        return true;
    }

    private static boolean generateModeLayoutParameter(LayoutXMLComposer xmlComposer, BackupRestoreContract.ModeLayoutParameter modeLayoutParameter, LauncherMode mode) {
        return xmlComposer.startModeLayoutParameterTag(modeLayoutParameter, mode);
    }
}
