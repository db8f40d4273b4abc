/*
 * Connects launcher layout backup and restore to the cloud sync agent callbacks. For backup,
 * getAllData reads per-mode layout data from the launcher database, writes it as JSON through
 * CloudDataGenerator and returns the resulting URI with its MD5 in a Bundle. Restore needs its
 * callbacks in order: onMetaDataRecoveryStart creates the LayoutRestoreHelper and tells the
 * launcher settings provider that a restore has started. processRecoveryDataFromServer then parses
 * the first JSON object and drives the helper through its restore steps. onMetaDataRecoveryEnd
 * finishes the helper, resets the shared fields and signals the end. The helper and three boolean
 * flags are the state carried across these calls.
 */
package com.android.launcher.backup.cloudsync;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.ArrayMap;

import androidx.compose.ui.platform.UriDigest;

import com.android.common.debug.DebugLogHelper;
import com.android.launcher.backup.backrestore.backup.LauncherDBParser;
import com.android.launcher.backup.backrestore.restore.LayoutRestoreHelper;
import com.android.launcher.backup.mode.BackupDataModel;
import com.android.launcher.backup.statistics.BRShortStatistics;
import com.android.launcher.backup.util.RestoreStateHelper;
import com.android.launcher.mode.LauncherMode;
import com.android.launcher3.LauncherSettings;
import com.android.launcher3.logging.FileLog;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.heytap.cloud.sdk.account.Account;
import com.oplus.basecommon.log.LogUtils;

import java.util.List;

public class LauncherCloudSyncAgent extends LauncherCloudSyncService {
    /**
     * Bundle keys read by the end callbacks: the boolean result under KEY_HANDLE_MSG_RESULT and,
     * only when debug logging is on, the message under the same string as KEY_HANDLE_MSG.
     */
    public static final String KEY_HANDLE_MSG = "handle_msg_result_msg";
    public static final String KEY_HANDLE_MSG_RESULT = "handle_msg_result";
    private static final String TAG = "BR-Launcher_LauncherCloudSyncAgent";

    private Context mContext;
    /**
     * Created fresh in onMetaDataRecoveryStart, used by processRecoveryDataFromServer and set to
     * null in onMetaDataRecoveryEnd, so it is non-null only between those two callbacks.
     */
    private LayoutRestoreHelper mLauncherRestoreHelper;
    // only has standard table and no drawer table
    private boolean mOnlyHasStandardData = false;
    // restore started
    private boolean mIsStartSucceed = false;
    // restore result
    private boolean mIsRestoreSucceed = false;

    /**
     * Only logs; the restore helper and flags are left as they are.
     */
    @Override
    public void cancel(Account account) {
        LogUtils.d("Backup", TAG, "cancel! " );
    }

    @Override
    public Bundle getAllData(Account account) {
        try {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d("Backup", TAG, "getAllData -- begin!");
            }
            // An empty map means the database held nothing to back up, and null is returned
            // instead of a bundle.
            ArrayMap<LauncherMode, BackupDataModel> modeDataMap = getBackupDataModeMapFromDB();
            if (modeDataMap.isEmpty()) {
                FileLog.e(TAG, "getAllData -- end! No data found to backup!");
                return null;
            }
            CloudDataGenerator cloudDataGenerator = new CloudDataGenerator(mContext);
            // The JSON is tagged with getModuleName(), which is "app_layout" in the base class; a
            // null URI means writing the JSON failed.
            Uri bodyUri = cloudDataGenerator.generatorAppLayoutToJson(modeDataMap, getModuleName());
            if (bodyUri == null) {
                FileLog.d(TAG, "getAllData -- end! GeneratorAppLayoutJsonData failed!");
                return null;
            }
            Bundle backupBundle = new Bundle();
            String md5 = UriDigest.md5Of(mContext, bodyUri);
            // If no digest could be computed, an empty but non-null Bundle is returned, with
            // neither the URI key nor the MD5 key.
            if (!TextUtils.isEmpty(md5)) {
                backupBundle.putString("add_metadata_uri", bodyUri.toString());
                backupBundle.putString("add_metadata_md5", md5);
            }
            LogUtils.d("Backup", TAG, "getAllData -- end! backupBundle:" + backupBundle
                    + ", size:" + backupBundle.getSize());
            return backupBundle;
        } catch (Exception e) {
            LogUtils.toFile(TAG, "getAllData -- failed! e:" + e);
        }
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Every other callback uses mContext, so they all rely on onCreate having run first.
        mContext = getApplicationContext();
    }

    @Override
    public void onMetaDataBackupEnd(Bundle bundle, Account account) {
        try {
            if (bundle != null) {
                // getBoolean yields false when the key is absent, so a bundle without the result
                // logs false.
                boolean backupResult = bundle.getBoolean(KEY_HANDLE_MSG_RESULT);
                LogUtils.d("Backup", TAG, "onMetaDataBackupEnd -- result = " + backupResult);
                if (LogUtils.isLoggableDebug()) {
                    String msg = bundle.getString("handle_msg_result_msg");
                    LogUtils.d("Backup", TAG, "onMetaDataBackupEnd -- msg = " + msg);
                }
            } else {
                LogUtils.d("Backup", TAG, "onMetaDataBackupEnd -- result = false");
            }
        } catch (Exception e) {
            LogUtils.toFile(TAG, "onMetaDataBackupEnd failed! e:" + e);
        }
    }

    @Override
    public void onMetaDataBackupStart(Bundle bundle, Account account) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d("Backup", TAG, "onMetaDataBackupStart");
        }
    }

    @Override
    public boolean onMetaDataRecoveryEnd(Bundle bundle, Account account) {
        try {
            if (bundle != null) {
                boolean recoveryResult = bundle.getBoolean(KEY_HANDLE_MSG_RESULT);
                LogUtils.d("Backup", TAG, "onMetaDataRecoveryEnd -- result = " + recoveryResult);
            } else {
                LogUtils.d("Backup", TAG, "onMetaDataRecoveryEnd -- result = false");
            }
            // The helper's onRestoreEnd gets the restore outcome only when onRestoreStart
            // succeeded. Otherwise only the recover state is ended, and a null helper is never
            // dereferenced here.
            if (mIsStartSucceed) {
                mLauncherRestoreHelper.onRestoreEnd(mContext, mIsRestoreSucceed, true);
            } else {
                RestoreStateHelper.onRecoverEnd();
            }
            // Resetting the helper and the flags lets the next recovery start from a clean state
            // instead of reusing the last outcome.
            mLauncherRestoreHelper = null;
            mOnlyHasStandardData = false;
            mIsStartSucceed = false;
            mIsRestoreSucceed = false;
            ContentResolver contentResolver = mContext.getContentResolver();
            Bundle extras = new Bundle();
            // Mirrors the call in onMetaDataRecoveryStart, now with restore_started false, so the
            // provider sees the restore as finished.
            extras.putBoolean("restore_started", false);
            LauncherSettings.Settings.call(contentResolver, "cloudRecoveryStatusChanged", extras);
            RestoreStateHelper.onCloudRestoreEnd();
            if (bundle == null) {
                BRShortStatistics.INSTANCE.recordRestoreLog(TAG, "failed, bundle is null");
            }
        } catch (Throwable t) {
            LogUtils.toFile(TAG, "onMetaDataRecoveryEnd failed! t: " + t, true);
            // Returns false only when something was thrown; a null bundle still returns true once
            // it has been logged.
            return false;
        } finally {
            // Runs on success and on failure, with a label naming this callback as the caller.
            RestoreStateHelper.ensureRecoverEnd("LauncherCloudSyncAgent.onMetaDataRecoveryEnd");
        }
        return true;
    }

    private ArrayMap<LauncherMode, BackupDataModel> getBackupDataModeMapFromDB() {
        return LauncherDBParser.getBackupDataModeMapFromDB(mContext);
    }

    @Override
    public void processBackupResultFromServer(String opType, JsonArray jsonArray,
                                              Account account) {
        if (LogUtils.isLoggableDebug()) {
            DebugLogHelper.logConcat("processBackupResultFromServer, opType:", opType, "Backup", TAG);
        }
    }

    @Override
    public JsonArray processRecoveryDataFromServer(String s, JsonArray jsonArray, Account account) {
        try {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d("Backup", TAG, "processRecoveryDataFromServer -- begin!");
            }
            if (jsonArray == null || jsonArray.size() == 0) {
                LogUtils.toFile(TAG, "processRecoveryDataFromServer -- end! jsonArray is null!", true);
                BRShortStatistics.INSTANCE.recordRestoreLog(TAG, "failed, jsonArray is null");
                return null;
            }
            // Only the first element is read. A non-object element makes the cast throw, and the
            // catch below handles it.
            JsonObject appLayoutData = (JsonObject) jsonArray.get(0);
            if (appLayoutData == null) {
                LogUtils.toFile(TAG, "processRecoveryDataFromServer -- end! appLayoutData is null!", true);
                BRShortStatistics.INSTANCE.recordRestoreLog(TAG, "failed, appLayoutData is null");
                return null;
            }
            List<BackupDataModel> restoreDataModeList = getRestoreDataModeListFromJson(appLayoutData);
            if (restoreDataModeList.size() <= 0) {
                FileLog.d(TAG, "processRecoveryDataFromServer -- end! restore mode data list is empty!");
                BRShortStatistics.INSTANCE.recordRestoreLog(TAG, "failed, mode data is empty");
                return null;
            }
            // The helper must receive the data before onRestoreStart, which also gets
            // mOnlyHasStandardData as set by getRestoreDataModeListFromJson just above.
            mLauncherRestoreHelper.setRestoreData(restoreDataModeList);

            mIsStartSucceed = mLauncherRestoreHelper.onRestoreStart(mContext, mOnlyHasStandardData);
            if (mIsStartSucceed) {
                mLauncherRestoreHelper.onRestoringReady(mContext);
                mIsRestoreSucceed = mLauncherRestoreHelper.onRestoring(mContext);
                // onRestoringComplete runs whether onRestoring succeeded or not, once the start
                // has succeeded.
                mLauncherRestoreHelper.onRestoringComplete(mContext);
                if (mIsRestoreSucceed) {
                    LogUtils.d("Backup", TAG, "processRecoveryDataFromServer -- end! mIsRestoreSucceed true!");
                    return jsonArray;
                }
            }
            // Reached when the start or the restore failed. Both flags keep their values, so
            // onMetaDataRecoveryEnd still knows whether to call the helper's onRestoreEnd.
            BRShortStatistics.INSTANCE.recordRestoreLog(TAG, "failed, start restore: "
                    + mIsStartSucceed + " " + mIsRestoreSucceed);
        } catch (Throwable t) {
            LogUtils.toFile(TAG, "processRecoveryDataFromServer -- end! t: " + t, true);
            BRShortStatistics.INSTANCE.recordRestoreLog(TAG, "failed, " + t);
            // A Throwable ends the recover state here as well, because onMetaDataRecoveryEnd might
            // not follow.
            RestoreStateHelper.ensureRecoverEnd("LauncherCloudSyncAgent.processRecoveryDataFromServer.throwable");
        }

        FileLog.d(TAG, "processRecoveryDataFromServer -- end! mIsRestoreSucceed false!");
        return null;
    }

    /**
     * Parses the server JSON into per-mode models. When the result is exactly one Standard model,
     * a Drawer model is appended with the same device layout, drawer setting, mode layout and
     * layout map. For example, [Standard] becomes [Standard, Drawer] with mOnlyHasStandardData
     * true. Any other list comes back unchanged with the flag false. The appended model requires
     * the parser's list to accept add.
     */
    private List<BackupDataModel> getRestoreDataModeListFromJson(JsonObject appLayoutData) {
        CloudDataParser cloudDataParser = new CloudDataParser(appLayoutData, mContext);
        List<BackupDataModel> restoreModeDataList = cloudDataParser.getRestoreModeDataList();
        // Cleared before the check, so a value left by an earlier parse cannot carry over into
        // this restore.
        mOnlyHasStandardData = false;
        if (restoreModeDataList.size() == 1) {
            BackupDataModel backupDataModel = restoreModeDataList.get(0);
            if (LauncherMode.Standard == backupDataModel.getMode()) {
                // must have drawer data when take this edge case.
                FileLog.d(TAG, "getRestoreDataFromJson，No drawer table, "
                        + "use standard table data as drawer data.");
                BackupDataModel backupDataModelNew = new BackupDataModel();
                backupDataModelNew.setMode(LauncherMode.Drawer);
                backupDataModelNew.setDeviceLayoutParameter(backupDataModel.getDeviceLayoutParameter());
                backupDataModelNew.setDrawerModeSetting(backupDataModel.getDrawerModeSetting());
                backupDataModelNew.setModeLayoutParameter(backupDataModel.getModeLayoutParameter());
                backupDataModelNew.setLayoutMap(backupDataModel.getLayoutMap());
                restoreModeDataList.add(backupDataModelNew);
                mOnlyHasStandardData = true;
            }
        }
        return restoreModeDataList;
    }

    @Override
    public void onMetaDataRecoveryStart(Bundle bundle, Account account) {
        try {
            // Both restore states are started before anything else. If anything below throws,
            // ensureRecoverEnd closes the recover state again.
            RestoreStateHelper.onCloudRestoreStart();
            RestoreStateHelper.onRecoverStart();
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d("Backup", TAG, "onMetaDataRecoveryStart");
            }
            // Each recovery gets a new helper, so no restore data from an earlier run is reused.
            mLauncherRestoreHelper = new LayoutRestoreHelper();
            ContentResolver contentResolver = mContext.getContentResolver();
            Bundle extras = new Bundle();
            extras.putBoolean("restore_started", true);
            LauncherSettings.Settings.call(contentResolver, "cloudRecoveryStatusChanged", extras);
        } catch (Throwable t) {
            LogUtils.toFile(TAG, "onMetaDataRecoveryStart failed! t: " + t, true);
            RestoreStateHelper.ensureRecoverEnd("LauncherCloudSyncAgent.onMetaDataRecoveryStart.throwable");
        }
    }
}
