/*
 * Turns a mode's backup model and the device parameters into XML by driving a composer tag by tag.
 * For a mode, it writes the drawer settings when the mode is Drawer, then the mode parameters,
 * then every non-empty record list under a per-type tag. Every step returns a boolean, and the
 * first false stops generation and is returned to the caller.
 */
package com.android.launcher.backup.backrestore.backup;

import android.content.Context;
import android.util.SparseArray;

import com.android.launcher.backup.mode.BackupDataModel;
import com.android.launcher.backup.mode.BackupRestoreContract;
import com.android.launcher.mode.LauncherMode;
import com.android.launcher3.logging.FileLog;
import com.oplus.basecommon.log.LogUtils;

import java.util.ArrayList;

public class LayoutXMLGenerator {
    public static final String TAG = "BR-Launcher_LayoutXMLGenerator";

    /**
     * Returns false if the composer or the layout map is null, or if any section fails. A null
     * drawer setting or mode parameter just skips that section.
     */
    public static boolean generateBackupDataModeToXml(LayoutXMLComposer xmlComposer,
            BackupDataModel backupDataModel) {
        boolean isResultSuccess = true;
        // getMode is called before the null checks, so backupDataModel itself must not be null.
        LogUtils.toFile(TAG, "\ngenerate backup data to xml -- mode:" + backupDataModel.getMode());
        BackupRestoreContract.DrawerModeSetting drawerModeSetting = backupDataModel.getDrawerModeSetting();
        BackupRestoreContract.ModeLayoutParameter modeLayoutParameter = backupDataModel.getModeLayoutParameter();
        SparseArray<ArrayList<?>> layoutMap = backupDataModel.getLayoutMap();
        if (xmlComposer == null) {
            LogUtils.d("Backup", TAG, "generate backup data to xml failed, xmlComposer is null!");
            return false;
        }
        if (layoutMap == null) {
            LogUtils.d("Backup", TAG, "generate backup data to xml failed, layoutMap is null!");
            return false;
        }

        // Drawer settings are written only for the Drawer mode, even when another mode's model
        // carries them.
        if (drawerModeSetting != null && LauncherMode.Drawer == backupDataModel.getMode()) {
            isResultSuccess = generateDrawerModeSetting(xmlComposer, drawerModeSetting);
            if (!isResultSuccess) {
                FileLog.d(TAG, "generate backup data to xml failed, generate drawerModeSetting error!");
                return false;
            }
        }

        if (modeLayoutParameter != null) {
            isResultSuccess = generateModeLayoutParameter(xmlComposer, modeLayoutParameter, backupDataModel.getMode());
            if (!isResultSuccess) {
                FileLog.d(TAG, "generate backup data to xml failed, generate modeLayoutParameter error!");
                return false;
            }
        }

        // Reached with isResultSuccess true, because each earlier failure has already returned.
        isResultSuccess = generateModeLayoutMap(xmlComposer, layoutMap);
        if (!isResultSuccess) {
            FileLog.d(TAG, "generate backup data to xml failed, generate layoutMap error!");
            return false;
        }

        return isResultSuccess;
    }

    private static boolean generateModeLayoutParameter(LayoutXMLComposer xmlComposer,
            BackupRestoreContract.ModeLayoutParameter modeLayoutParameter, LauncherMode mode) {
        return xmlComposer.startModeLayoutParameterTag(modeLayoutParameter, mode);
    }

    private static boolean generateDrawerModeSetting(LayoutXMLComposer xmlComposer,
            BackupRestoreContract.DrawerModeSetting drawerModeSetting) {
        return xmlComposer.startDrawerModeSettingTag(drawerModeSetting);
    }

    /**
     * Keys are read by index with keyAt(), in ascending key order, so every key in the map is
     * visited. Null or empty lists get no type tag at all.
     */
    private static boolean generateModeLayoutMap(LayoutXMLComposer xmlComposer, SparseArray<ArrayList<?>> layoutMap) {
        // An empty map writes no tags and returns true.
        boolean isResultSuccess = true;
        for (int keyIndex = 0; keyIndex < layoutMap.size(); keyIndex++) {
            int mapKey = layoutMap.keyAt(keyIndex);
            ArrayList<?> layoutInfoList = layoutMap.valueAt(keyIndex);
            if (layoutInfoList == null || layoutInfoList.isEmpty()) {
                continue;
            }
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d("Backup", TAG, "generateModeLayoutMap -- mapKey = " + mapKey + ", listSize = " + layoutInfoList.size());
            }
            // Each non-empty list is wrapped in a start and end tag carrying its key, and a
            // failure in between returns without closing the tag.
            isResultSuccess = xmlComposer.startOneTypeRecordTag(mapKey);
            if (!isResultSuccess) {
                LogUtils.d("Backup", TAG, "generateModeLayoutMap failed: -- mapKey = " + mapKey + ", startOneTypeRecordTag error");
                return false;
            }
            // key 0 holds screen records, every other key holds item records
            if (mapKey == 0) {
                for (int index = 0; index < layoutInfoList.size(); index++) {
                    // The cast throws ClassCastException if a key-0 list holds anything other than
                    // ScreenInfo.
                    BackupRestoreContract.ScreenInfo screenInfo = (BackupRestoreContract.ScreenInfo) layoutInfoList.get(index);
                    isResultSuccess = xmlComposer.addOneScreenRecord(screenInfo);
                    if (!isResultSuccess) {
                        LogUtils.d("Backup", TAG, "generateModeLayoutMap failed: -- mapKey = " + mapKey + ", add one screen record error");
                        return false;
                    }
                }
            } else {
                for (int index = 0; index < layoutInfoList.size(); index++) {
                    // Items are passed with their key so the composer can record which type each
                    // one is. A non-BackupItemInfo element makes the cast throw.
                    BackupRestoreContract.BackupItemInfo itemInfo = (BackupRestoreContract.BackupItemInfo) layoutInfoList.get(index);
                    isResultSuccess = xmlComposer.addOneItemRecord(mapKey, itemInfo);
                    if (!isResultSuccess) {
                        LogUtils.d("Backup", TAG, "generateModeLayoutMap failed: -- mapKey = " + mapKey + ", add one item record error");
                        return false;
                    }
                }
            }
            isResultSuccess = xmlComposer.endOneTypeRecordTag(mapKey);
            if (!isResultSuccess) {
                LogUtils.d("Backup", TAG, "generateModeLayoutMap failed: -- mapKey = " + mapKey + ", endOneTypeRecordTag error");
                return false;
            }
        }
        return isResultSuccess;
    }

    /**
     * The end tag is written only when the start tag succeeded, so a false result means one of the
     * two composer calls failed.
     */
    public static boolean generateDeviceLayoutParameter(Context context, LayoutXMLComposer xmlComposer,
            BackupRestoreContract.DeviceLayoutParameter deviceLayoutParameter) {
        boolean isResultSuccess = xmlComposer.startDeviceLayoutParameterTag(context, deviceLayoutParameter);
        if (!isResultSuccess) {
            return isResultSuccess;
        }
        isResultSuccess = xmlComposer.endDeviceLayoutParameterTag();
        return isResultSuccess;
    }

}
