/*
 * Supplies default answers for every AgentService callback so that LauncherCloudSyncAgent
 * overrides only what it needs. Most methods do nothing or return null, false or 0. The exceptions
 * are getModuleName returning "app_layout", hasDirtyData always returning true,
 * onMetaDataRecoveryEnd returning true and getDirtyData returning whatever getAllData returns.
 */
package com.android.launcher.backup.cloudsync;

import android.os.Bundle;

import com.google.gson.JsonArray;
import com.heytap.cloud.sdk.AgentService;
import com.heytap.cloud.sdk.account.Account;
import com.heytap.cloud.sdk.order.Operation;

import java.util.ArrayList;

public class LauncherCloudSyncService extends AgentService {

    @Override
    public void cancel(Account account) {}

    @Override
    public Bundle getAllData(Account account) {
        return null;
    }

    @Override
    public boolean getAppAuthorizationStatus(boolean b) {
        return false;
    }

    @Override
    public Bundle getDirtyData(Account account) {
        // Delegates to getAllData, so a subclass that overrides getAllData also supplies the dirty
        // data, which is its full backup bundle.
        return getAllData(account);
    }

    @Override
    public Bundle getManifestConfig(String name) {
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
        // Module name that LauncherCloudSyncAgent passes to CloudDataGenerator when it writes the
        // backup JSON.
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
        // Always true, so every check reports dirty data, and with getDirtyData delegating, each
        // such sync gets the full data.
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
    public void onAccountLogin(Account account) {}

    @Override
    public void onAccountLogout(boolean b, Account account) {}

    @Override
    public boolean onConfigInfo(Account account, String configKey) {
        return false;
    }

    @Override
    public ArrayList<Operation> onGetSqence(Account account, String opType, int index) {
        return null;
    }

    @Override
    public void onMetaDataBackupEnd(Bundle bundle, Account account) {}

    @Override
    public void onMetaDataBackupStart(Bundle bundle, Account account) {}

    @Override
    public boolean onMetaDataRecoveryEnd(Bundle bundle, Account account) {
        return true;
    }

    @Override
    public void onMetaDataRecoveryStart(Bundle bundle, Account account) {}

    @Override
    public void onSyncSwitchStatusChange(boolean enabled) {
    }

    @Override
    public void processBackupResultFromServer(String opType, JsonArray jsonArray,
                                              Account account) {
    }

    @Override
    public JsonArray processRecoveryDataFromServer(String opType, JsonArray jsonArray,
                                                   Account account) {
        return null;
    }
}
