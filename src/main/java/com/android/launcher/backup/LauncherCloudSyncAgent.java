/*
 * Backs up the launcher's home-screen layouts to the cloud sync service and restores them from it,
 * as an AgentService that the cloud SDK calls back. On backup, getAllData reads each launcher
 * mode's layout table through LayoutBackupHelper and converts each model to JSON under a per-mode
 * key. It adds a list of third-party apps and writes everything as one JSON string to a URI from
 * CloudUriHelper, returning that URI and its MD5. On restore, processRecoveryDataFromServer parses
 * the server data and hands the non-empty models to LayoutRestoreHelper, and onMetaDataRecoveryEnd
 * later finishes that restore. onCreate must run first, since it sets the context, the restore
 * helper and the mode-tag map that every other path uses.
 */
package com.android.launcher.backup;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.LauncherActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.android.common.debug.LogUtils;
import com.android.common.util.BooleanLogUtils;
import com.android.common.util.OplusLauncherDbUtils;
import com.android.common.util.PackageUtils;
import com.android.launcher.OplusLauncherAppsCompat;
import com.android.launcher.mode.LauncherMode;
import com.android.launcher.mode.LauncherModeManager;
import com.android.launcher3.LauncherSettings;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.stream.JsonWriter;
import com.heytap.cloud.sdk.AgentService;
import com.heytap.cloud.sdk.account.Account;
import com.heytap.cloud.sdk.order.Operation;

import java.util.ArrayList;
import java.util.List;

import clouduri.CloudUriHelper;
import jsonwriter.JsonWriterHelper;
import logging.LogHelper;
import sdklog.JsonWriterLog;

public class LauncherCloudSyncAgent extends AgentService {
    public static final String KEY_HANDLE_MSG = "handle_msg_result_msg";
    public static final String KEY_HANDLE_MSG_RESULT = "handle_msg_result";
    private static final boolean DEBUG = LogUtils.isLogOpen();
    private static final String TAG = "LauncherCloudSyncAgent";
    /**
     * Shared across instances: set from onRestoreStart in processRecoveryDataFromServer and
     * cleared in onMetaDataRecoveryEnd once onRestoreEnd has run; isCloudRestoreStarted exposes
     * it.
     */
    private static boolean sDatabaseRestoreStarted = false;
    private Context mContext;
    private LayoutRestoreHelper mLayoutRestoreHelper;
    private final Object mLock = new Object();
    /**
     * Maps each mode to its top-level key in the backup JSON; getAllData leaves out any mode that
     * has no entry here.
     */
    private final ArrayMap<LauncherMode, String> mModeTags = new ArrayMap<>();
    /**
     * Outcome of the last restoreLayout call, kept so onMetaDataRecoveryEnd can pass it to
     * onRestoreEnd.
     */
    private boolean mIsRestoreSucceed = false;

    private JsonObject getLayoutJsonObject(BackupDataModel backupDataModel) {
        return JsonGenerator.generate(mContext, backupDataModel);
    }

    /**
     * A size mismatch is only logged, so a mode added without a tag is silently missing from
     * backups rather than failing.
     */
    private void initModeTags() {
        mModeTags.put(LauncherMode.Standard, "LAYOUT");
        mModeTags.put(LauncherMode.Drawer, "LAYOUT_DRAW");
        mModeTags.put(LauncherMode.Simple, "LAYOUT_SIMPLE");
        if (mModeTags.size() != LauncherMode.values().length) {
            LogUtils.e(TAG, "tags size is not same as values length");
        }
    }

    public static boolean isCloudRestoreStarted() {
        return sDatabaseRestoreStarted;
    }

    /**
     * Lists launchable activities for the current user and keeps only those PackageUtils marks as
     * third-party; an app with several launcher activities yields one entry per activity. Returns
     * null when the query finds nothing, which makes getAllData return null; with no third-party
     * apps it returns an empty array and backup continues.
     */
    private JsonArray syncAppListData() {
        List<LauncherActivityInfo> apps = OplusLauncherAppsCompat.getInstance(mContext).getActivityList(null, Process.myUserHandle());
        if (apps == null || apps.isEmpty()) {
            LogUtils.w(TAG, "syncAppListData -- no app data!");
            return null;
        }
        JsonArray appList = new JsonArray();
        for (int i = 0; i < apps.size(); i++) {
            LauncherActivityInfo launcherActivityInfo = apps.get(i);
            if (PackageUtils.isThirdPartApp(launcherActivityInfo.getApplicationInfo())) {
                JsonObject appJson = new JsonObject();
                appJson.addProperty("app_title", launcherActivityInfo.getLabel().toString());
                appJson.addProperty("app_packageName", launcherActivityInfo.getComponentName().getPackageName());
                appList.add(appJson);
            }
        }
        if (DEBUG) {
            LogUtils.d(TAG, "syncAppListData -- app list size = " + appList.size());
        }
        return appList;
    }

    @Override
    public void cancel(Account account) {
        LogUtils.d(TAG, "cancel! ");
    }

    @Override
    public boolean getAppAuthorizationStatus(boolean z) {
        return false;
    }

    /**
     * Rebuilds the whole backup on every call; getDirtyData also lands here. Returns null when no
     * mode has data, the output URI cannot be opened, the app list is null or the write fails.
     */
    @Override
    public Bundle getAllData(Account account) {
        if (DEBUG) {
            LogUtils.d(TAG, "getAllData -- begin!  ");
        }
        ArrayMap<LauncherMode, BackupDataModel> parseModel = new ArrayMap<>();
        for (LauncherMode launcherMode : LauncherMode.values()) {
            Uri layoutUri = LauncherModeManager.getItemContentUri(mContext, launcherMode);
            boolean dbExist = OplusLauncherDbUtils.isTableExist(mContext, layoutUri);
            LayoutBackupHelper helper = new LayoutBackupHelper(mContext, launcherMode);
            // Modes whose table does not exist or whose onStartBackup returns false are skipped,
            // and a null model from createBackupData is dropped too.
            if (dbExist && helper.onStartBackup(mContext)) {
                BackupDataModel result = helper.createBackupData(mContext);
                if (result != null) {
                    result.setMode(launcherMode);
                    parseModel.put(launcherMode, result);
                }
            }
        }
        if (parseModel.isEmpty()) {
            LogUtils.e(TAG, "No data found to backup!");
            return null;
        }
        JsonWriterHelper jsonWriterHelper = new JsonWriterHelper(mContext, 1);
        Uri layoutUri = CloudUriHelper.createUri(getModuleName(), "backup", "add", false);
        // Stops before any JSON is built if the cloud URI cannot be created or opened.
        if (layoutUri == null || !jsonWriterHelper.open(layoutUri)) {
            LogUtils.e(TAG, "getAllData open addDataUri failed, addDataUri = " + layoutUri);
            return null;
        }
        // Standard and Drawer layouts stand in for each other when one of them is missing
        if (parseModel.get(LauncherMode.Standard) == null && parseModel.get(LauncherMode.Drawer) != null) {
            // After this step, for example with only Drawer data, both keys hold the same
            // BackupDataModel object.
            parseModel.put(LauncherMode.Standard, parseModel.get(LauncherMode.Drawer));
        }
        if (parseModel.get(LauncherMode.Drawer) == null && parseModel.get(LauncherMode.Standard) != null) {
            parseModel.put(LauncherMode.Drawer, parseModel.get(LauncherMode.Standard));
        }
        ArrayMap arrayMapJson = new ArrayMap();
        for (LauncherMode key : parseModel.keySet()) {
            BackupDataModel value = parseModel.get(key);
            // Needed because one model can sit under both Standard and Drawer: the mode is reset
            // to the current key right before generating its JSON, so each copy is generated with
            // its own mode even though the object is shared.
            value.setMode(key);
            arrayMapJson.put(key, getLayoutJsonObject(value));
        }
        JsonArray appList = syncAppListData();
        // The size check always passes; in practice this branch depends only on the app list being
        // non-null.
        if (arrayMapJson.size() >= 0 && appList != null) {
            JsonObject totalJson = new JsonObject();
            // Walks the enum rather than the map, so keys are added in enum order and a mode
            // missing either JSON or a tag is omitted.
            for (LauncherMode mode : LauncherMode.values()) {
                JsonObject json = (JsonObject) arrayMapJson.get(mode);
                String tag = mModeTags.get(mode);
                if (json != null && !TextUtils.isEmpty(tag)) {
                    totalJson.add(tag, json);
                }
            }
            totalJson.add("app_list", appList);
            totalJson.addProperty("itemId", (Number) 1);
            // Append the whole layout as one JSON string value to the backup file
            JsonWriter jsonWriter = jsonWriterHelper.mJsonWriter;
            boolean written = false;
            if (jsonWriter == null) {
                JsonWriterLog.error("JsonWriterHelper",
                        "appendJsonObjectToFile mJsonWriter is null, uri = " + jsonWriterHelper.mUri);
            } else {
                try {
                    // The whole object goes out as a single JSON string value, not as nested JSON,
                    // and is flushed right away.
                    jsonWriter.value(totalJson.toString());
                    jsonWriterHelper.mJsonWriter.flush();
                    written = true;
                } catch (Exception e) {
                    JsonWriterLog.error("JsonWriterHelper",
                            "appendJsonObjectToFile e = " + e + ", uri = " + jsonWriterHelper.mUri);
                }
            }
            // Runs whether or not the write succeeded, so the writer is released before the early
            // return below.
            jsonWriterHelper.close();
            // An empty or truncated file is not handed on as a backup.
            if (!written) {
                LogUtils.e(TAG, "getAllData write failed, uri = " + layoutUri);
                return null;
            }
            Bundle backupBundle = new Bundle();
            // Taken after close so the hash covers the flushed file. If it comes back empty, the
            // bundle is returned without the URI and MD5 keys rather than as null.
            String md5 = CloudUriHelper.getMd5(mContext, layoutUri);
            if (!TextUtils.isEmpty(md5)) {
                backupBundle.putString("add_metadata_uri", layoutUri.toString());
                backupBundle.putString("add_metadata_md5", md5);
            }
            LogUtils.d(TAG, "backupBundle:" + backupBundle + ", size:" + backupBundle.getSize());
            return backupBundle;
        }
        return null;
    }

    @Override
    public Bundle getDirtyData(Account account) {
        // Same full backup as getAllData, so every sync uploads the complete layout.
        return getAllData(account);
    }

    @Override
    public Bundle getManifestConfig(String str) {
        return null;
    }

    @Override
    public String getMetaDataCount(Account account) {
        return null;
    }

    @Override
    public String getMetaDataVersion(Account account) {
        return null;
    }

    @Override
    public String getModuleName() {
        return "app_layout";
    }

    @Override
    public int getNotSyncMetaDataCount(Account account) {
        return 0;
    }

    @Override
    public Bundle getSupportModule() {
        return null;
    }

    @Override
    public Bundle getUrlAndVersion(Account account, Bundle bundle) {
        return null;
    }

    @Override
    public boolean hasDirtyData(Account account) {
        // Always true, so the SDK is told there is always data to upload.
        return true;
    }

    @Override
    public int isCanCloseSyncSwitch(Account account) {
        return 0;
    }

    @Override
    public boolean isLocalDataClear() {
        return false;
    }

    @Override
    public void onAccountLogin(Account account) {
    }

    @Override
    public void onAccountLogout(boolean z, Account account) {
    }

    @Override
    public boolean onConfigInfo(Account account, String str) {
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Application context is kept so later callbacks do not hold this service's own context.
        mContext = getApplicationContext();
        mLayoutRestoreHelper = new LayoutRestoreHelper();
        initModeTags();
    }

    @Override
    public ArrayList<Operation> onGetSqence(Account account, String str, int i) {
        return null;
    }

    @Override
    public void onMetaDataBackupEnd(Bundle bundle, Account account) {
        // Reads the same keys as KEY_HANDLE_MSG_RESULT and KEY_HANDLE_MSG; a missing result reads
        // as false.
        if (bundle != null) {
            boolean result = bundle.getBoolean("handle_msg_result");
            LogUtils.d(TAG, "onMetaDataBackupEnd -- result = " + result);
            // The message is only fetched and logged when logging is on.
            if (LogUtils.isLogOpen()) {
                String msg = bundle.getString("handle_msg_result_msg");
                LogHelper.log("onMetaDataBackupEnd -- msg = ", msg, TAG);
            }
        }
    }

    @Override
    public void onMetaDataBackupStart(Bundle bundle, Account account) {
    }

    @Override
    public boolean onMetaDataRecoveryEnd(Bundle bundle, Account account) {
        if (bundle != null) {
            boolean result = bundle.getBoolean("handle_msg_result");
            BooleanLogUtils.log("onMetaDataRecoveryEnd -- result = ", result, TAG);
        }
        // Only finishes a restore that processRecoveryDataFromServer actually started; clearing
        // the flag keeps a repeated end callback from calling onRestoreEnd twice.
        if (sDatabaseRestoreStarted) {
            mLayoutRestoreHelper.onRestoreEnd(mContext, mIsRestoreSucceed, true);
            sDatabaseRestoreStarted = false;
        }
        ContentResolver resolver = mContext.getContentResolver();
        Bundle statusExtras = new Bundle();
        // The launcher settings provider is told the restore has stopped whatever the outcome,
        // matching the true sent by onMetaDataRecoveryStart.
        statusExtras.putBoolean("restore_started", false);
        LauncherSettings.Settings.call(resolver, "cloudRecoveryStatusChanged", statusExtras);
        // Always reports the end as handled, even when no restore was running.
        return true;
    }

    @Override
    public void onMetaDataRecoveryStart(Bundle bundle, Account account) {
        if (DEBUG) {
            LogUtils.d(TAG, "onMetaDataRecoveryStart");
        }
        ContentResolver resolver = mContext.getContentResolver();
        Bundle statusExtras = new Bundle();
        // Signals the launcher settings provider that a cloud restore is beginning, before any
        // data arrives in processRecoveryDataFromServer.
        statusExtras.putBoolean("restore_started", true);
        LauncherSettings.Settings.call(resolver, "cloudRecoveryStatusChanged", statusExtras);
    }

    @Override
    public void onSyncSwitchStatusChange(boolean z) {
    }

    @Override
    public void processBackupResultFromServer(String opType, JsonArray jsonArray, Account account) {
        if (DEBUG) {
            LogHelper.log("processBackupResultFromServer, opType:", opType, TAG);
        }
    }

    @Override
    public JsonArray processRecoveryDataFromServer(String opType, JsonArray jsonArray, Account account) {
        if (DEBUG) {
            LogUtils.d(TAG, "processRecoveryDataFromServer -- begin!");
        }
        if (jsonArray == null || jsonArray.size() == 0) {
            LogUtils.w(TAG, "processRecoveryDataFromServer -- jsonArray is null!");
            return null;
        }
        // Only the first element is read; any later elements are ignored.
        JsonObject layout = (JsonObject) jsonArray.get(0);
        if (layout == null) {
            LogUtils.w(TAG, "processRecoveryDataFromServer -- appLayoutData is null!");
            return null;
        }
        CloudDataParser cloudDataParser = new CloudDataParser(layout, mContext);
        // Parsing must happen before getBackupDataModel, which reads per-mode models from the
        // parsed result.
        cloudDataParser.parseAppLayoutData();
        ArrayList<BackupDataModel> modelList = new ArrayList<>();
        for (LauncherMode launcherMode : LauncherMode.values()) {
            BackupDataModel backupDataModel = cloudDataParser.getBackupDataModel(launcherMode);
            // Modes whose model checkEmpty reports as empty are left out, so a backup holding only
            // Standard data restores only that mode.
            if (!BackupDataModel.checkEmpty(backupDataModel)) {
                backupDataModel.setMode(launcherMode);
                modelList.add(backupDataModel);
            }
        }
        if (modelList.size() <= 0) {
            LogUtils.d(TAG, "restore mode data list is empty, and return");
            return null;
        }
        mLayoutRestoreHelper.setRestoreData(modelList);
        // Set before restoreLayout runs, so a started restore is still finished in
        // onMetaDataRecoveryEnd even if restoreLayout fails; that failure reaches onRestoreEnd
        // through mIsRestoreSucceed.
        sDatabaseRestoreStarted = mLayoutRestoreHelper.onRestoreStart(mContext);
        if (sDatabaseRestoreStarted) {
            boolean restoreIsSuccessed = mLayoutRestoreHelper.restoreLayout(mContext);
            mIsRestoreSucceed = restoreIsSuccessed;
            if (restoreIsSuccessed) {
                // The input array is handed back only on success; every failure path returns null.
                return jsonArray;
            }
        }
        return null;
    }
}
