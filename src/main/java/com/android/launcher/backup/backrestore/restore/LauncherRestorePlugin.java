/*
 * Restores the launcher's home-screen layouts from XML files in a "Layout" folder under the
 * engine's restore root. The calls must come in order: create, then prepare, then restore. create
 * builds the injector and LayoutRestoreHelper and opens the restore-state phases. prepare parses
 * one layout file per mode plus the shared device layout parameters into BackupDataModel objects,
 * then starts the helper. restore runs the helper's steps only if that start succeeded, then
 * closes the layout phase and drops the helper and path; destroy resets the flags.
 */
package com.android.launcher.backup.backrestore.restore;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.android.launcher.backup.OplusCustomLauncherRestorePluginInjector;
import com.android.launcher.backup.backrestore.LauncherBRBasePlugin;
import com.android.launcher.backup.backrestore.backup.LauncherBackupPlugin;
import com.android.launcher.backup.mode.BackupDataModel;
import com.android.launcher.backup.mode.BackupRestoreContract;
import com.android.launcher.backup.statistics.BRShortStatistics;
import com.android.launcher.backup.util.LayoutXMLUtils;
import com.android.launcher.backup.util.RestoreStateHelper;
import com.android.launcher.mode.LauncherMode;
import com.android.launcher3.logging.FileLog;
import com.android.launcher3.ota.AddCardManager;
import com.android.launcher3.pullup.PullUpOperatorManager;
import com.oplus.backup.sdk.common.host.BREngineConfig;
import com.oplus.backup.sdk.common.utils.BRLog;
import com.oplus.backup.sdk.component.BRPluginHandler;
import com.oplus.basecommon.log.LogUtils;

import java.io.File;
import java.io.FileDescriptor;
import java.util.List;

public class LauncherRestorePlugin extends LauncherBRBasePlugin {

    private static final String TAG = "BR-Launcher_LauncherRestorePlugin";
 
    private LayoutRestoreHelper mLauncherRestoreHelper;
    private String mSDLauncherRestorePath;
    /**
     * Set only when parsing yields Standard data alone and a Drawer model is built from it;
     * prepare passes it to the helper's onRestoreStart.
     */
    private boolean mOnlyHasStandardData = false;
    /**
     * Written in prepare from the helper's onRestoreStart; restore reads it to choose between
     * running the helper and only ending the recover state. It stays set until destroy.
     */
    protected boolean mIsStartSucceed = false;
    /**
     * Result of the helper's onRestoring; it decides whether mCompletedCount is set or a failure
     * is reported.
     */
    protected boolean mIsRestoreSucceed = false;

    protected OplusCustomLauncherRestorePluginInjector mLauncherRestorePluginInjector;

    /**
     * Opens a descriptor for each mode's layout file and parses them together. If the result is
     * only a Standard model, it adds a Drawer model built from it. It then sets the same device
     * layout parameters on every model, the added Drawer model included.
     */
    private List<BackupDataModel> getRestoreDataModeListFromXml() {
        ArrayMap<LauncherMode, FileDescriptor> modeFileArrayMap = new ArrayMap<>();
        ArrayMap<LauncherMode, String> modeFileNameMap = initModeRestoreLayoutFileName();
        for (LauncherMode mode : LauncherMode.values()) {
            // For example, with root "/r", prepare sets the base to "/r/Layout", so Drawer reads
            // "/r/Layout/launcher_draw_layout.xml". Standard's path may be swapped by
            // getXmlModeRestoreFilePathCompact.
            String path = mSDLauncherRestorePath + File.separator + modeFileNameMap.get(mode);
            modeFileArrayMap.put(mode, getFileDescriptor(getXmlModeRestoreFilePathCompact(mode, path)));
        }
        // Failed add-card info is cleared before parsing; when Drawer is derived from Standard
        // below, Standard's entries are copied to Drawer.
        AddCardManager.clearFailedAddCardInfo();
        List<BackupDataModel> restoreDataModeList = LayoutXMLParser.getRestoreModeDataList(modeFileArrayMap);
        // Reset on each call because the field outlives a single run.
        mOnlyHasStandardData = false;
        // Applies only to a one-element list holding Standard. [Standard] becomes [Standard,
        // Drawer], while [Drawer] alone or any two-mode list is left as parsed.
        if (restoreDataModeList.size() == 1) {
            BackupDataModel backupMode = restoreDataModeList.get(0);
            if (LauncherMode.Standard == backupMode.getMode()) {
                FileLog.d(TAG, "getRestoreDataFromXml，No drawer table, use standard table data as drawer data.");
                BackupDataModel newModel = new BackupDataModel();
                newModel.setMode(LauncherMode.Drawer);
                newModel.setDrawerModeSetting(backupMode.getDrawerModeSetting());
                newModel.setModeLayoutParameter(backupMode.getModeLayoutParameter());
                newModel.setLayoutMap(backupMode.getLayoutMap());
                restoreDataModeList.add(newModel);
                AddCardManager.copyModeFailedAddCard(LauncherMode.Standard, LauncherMode.Drawer);
                mOnlyHasStandardData = true;
            }
        }

        // The device parameters are parsed once and shared, so every mode model receives the same
        // object.
        String path = mSDLauncherRestorePath + File.separator + "launcher_layout_parameters.xml";
        BackupRestoreContract.DeviceLayoutParameter deviceLayoutParameter = LayoutXMLParser.parseDeviceLayoutParameter(mContext, getFileDescriptor(path),
                mLauncherRestorePluginInjector);
        for (BackupDataModel model : restoreDataModeList) {
            model.setDeviceLayoutParameter(deviceLayoutParameter);
        }
        return restoreDataModeList;
    }

    /**
     * Only Standard can be redirected, and later checks override earlier ones. The old-50 file,
     * when its name is non-empty and its XML is available, wins over the oplus50 file, which wins
     * over the given path. Other modes return the given path unchanged.
     */
    private String getXmlModeRestoreFilePathCompact(LauncherMode mode, String restoreXmlFile) {
        if (mode == LauncherMode.Standard) {
            String oplus50LayoutXmlPath = mSDLauncherRestorePath + File.separator + "launcher_oplus50_layout.xml";
            if (LayoutXMLUtils.isXmlAvailable(getFileDescriptor(oplus50LayoutXmlPath))) {
                restoreXmlFile = oplus50LayoutXmlPath;
            } else {
                LogUtils.d("Backup", TAG, "getXmlModeRestoreFilePathCompact, Oplus 50 layout xml not found");
            }

            String old50LayoutXml = LauncherBackupPlugin.LAUNCHER_OLD50_LAYOUT_XML;
            if (!TextUtils.isEmpty(old50LayoutXml)) {
                String oldOplus50LayoutXmlPath = mSDLauncherRestorePath + File.separator + old50LayoutXml;
                if (LayoutXMLUtils.isXmlAvailable(getFileDescriptor(oldOplus50LayoutXmlPath))) {
                    restoreXmlFile = oldOplus50LayoutXmlPath;
                } else {
                    LogUtils.d("Backup", TAG, "getXmlModeRestoreFilePathCompact, Old 50 layout xml not found");
                }
            }
            FileLog.d(TAG, "getXmlModeRestoreFilePathCompact, mode:standard"
                + " restoreXmlFile: " + BRLog.getModifiedPath(restoreXmlFile));
        } else {
            FileLog.d(TAG, "getXmlModeRestoreFilePathCompact, mode:" + mode + " restoreXmlFile: " + BRLog.getModifiedPath(restoreXmlFile));
        }
        return restoreXmlFile;
    }

    private ArrayMap<LauncherMode, String> initModeRestoreLayoutFileName() {
        ArrayMap<LauncherMode, String> modeFileNameMap = new ArrayMap<>();
        modeFileNameMap.put(LauncherMode.Standard, "launcher_layout.xml");
        modeFileNameMap.put(LauncherMode.Drawer, "launcher_draw_layout.xml");
        modeFileNameMap.put(LauncherMode.Simple, "launcher_simple_layout.xml");
        return modeFileNameMap;
    }

    @Override
    public void create(Context context, BRPluginHandler handler, BREngineConfig config) {
        // Pairs with onLayoutRestoreEnd at the end of restore and with the onRecoverEnd paths
        // there.
        RestoreStateHelper.onLayoutRestoreStart();
        RestoreStateHelper.onRecoverStart();
        // The injector is created first; its hook runs before the plugin's own work in prepare,
        // restore and destroy.
        mLauncherRestorePluginInjector = new OplusCustomLauncherRestorePluginInjector();
        mLauncherRestorePluginInjector.onCreate(context, handler, config, LauncherRestorePlugin.this);
        mLauncherRestoreHelper = new LayoutRestoreHelper();
    }

    @Override
    public void destroy(Bundle bundle) {
        if (mLauncherRestorePluginInjector != null) {
            mLauncherRestorePluginInjector.onDestroy(bundle, LauncherRestorePlugin.this, mContext);
        }
        // With the injector null, later prepare and restore calls skip their hooks.
        mLauncherRestorePluginInjector = null;
        mOnlyHasStandardData = false;
        mIsStartSucceed = false;
        mIsRestoreSucceed = false;
    }

    @Override
    public BREngineConfig getBREngineConfig() {
        return super.getBREngineConfig();
    }

    @Override
    public void prepare(Bundle bundle) {
        if (mLauncherRestorePluginInjector != null) {
            mLauncherRestorePluginInjector.onPrepare(bundle, LauncherRestorePlugin.this, mContext);
        }

        // Must be set before getRestoreDataModeListFromXml, which builds every file path from it.
        mSDLauncherRestorePath = getBREngineConfig().getRestoreRootPath() + File.separator + "Layout";
        FileLog.d(TAG, "prepare restorePath = " + BRLog.getModifiedPath(mSDLauncherRestorePath));
        List<BackupDataModel> restoreDataModeList = getRestoreDataModeListFromXml();
        // Returning here leaves mIsStartSucceed false, so restore takes its failure branch and
        // reports a parse error.
        if (restoreDataModeList.isEmpty()) {
            FileLog.d(TAG, "prepare restoreDataMode failed, restoreDataModeList is empty");
            BRShortStatistics.INSTANCE.recordRestoreLog(TAG, "prepare restoreDataMode failed, restoreDataModeList is empty");
            return;
        }
        RestoreStateHelper.onRestoreBeforeWhenEndParser(restoreDataModeList);
        // The helper is null if create was not called or a previous restore already cleared it;
        // mIsStartSucceed is then not updated.
        if (mLauncherRestoreHelper != null) {
            mLauncherRestoreHelper.setRestoreData(restoreDataModeList);
            mIsStartSucceed = mLauncherRestoreHelper.onRestoreStart(mContext, mOnlyHasStandardData);
        }
    }

    @Override
    public void restore(Bundle bundle) {
        if (mLauncherRestorePluginInjector != null) {
            mLauncherRestorePluginInjector.onRestore(bundle, LauncherRestorePlugin.this, mContext);
        }
        LogUtils.d("Backup", TAG,"restore mIsStartSucceed = " + mIsStartSucceed);
        // On a failed or skipped start, only the recover state is ended and a parse failure is
        // reported.
        if (mIsStartSucceed) {
            if (mLauncherRestoreHelper != null) {
                mLauncherRestoreHelper.onRestoringReady(mContext);
                // Ready, restoring and complete run in that order, and only the restoring step's
                // result is kept.
                mIsRestoreSucceed = mLauncherRestoreHelper.onRestoring(mContext);
                mLauncherRestoreHelper.onRestoringComplete(mContext);
            }
            if (mIsRestoreSucceed) {
                // Set to 1 only on success; on failure mCompletedCount is left as it was.
                mCompletedCount = 1;
            } else {
                BRShortStatistics.INSTANCE.restoreEndToReportOBUS(null, "failed to restore the database of all modes on the backup machine.", false);
            }
            FileLog.d(TAG, "restore, mIsRestoreSucceed = " + mIsRestoreSucceed);

            // The helper's onRestoreEnd gets the success flag. Without a helper, the recover state
            // is ended directly so it is not left open.
            if (mLauncherRestoreHelper != null) {
                mLauncherRestoreHelper.onRestoreEnd(mContext, mIsRestoreSucceed, false);
            } else {
                RestoreStateHelper.onRecoverEnd();
            }

            // The pull-up open state is refreshed after the layout restore, and only where pull-up
            // is supported.
            if (PullUpOperatorManager.getInstance().isSupportPullUp() ) {
                PullUpOperatorManager.getInstance().refreshPullUpOpenState();
            }
        } else {
            RestoreStateHelper.onRecoverEnd();
            BRShortStatistics.INSTANCE.restoreEndToReportOBUS(null, "can't restore from xml file, xml file parse error.", false);
            FileLog.d(TAG, "restore, can't restore from xml file, xml file parse error, just return!");
        }

        // The helper and path are cleared in both branches, so each restore needs a new create and
        // prepare. The start and success flags remain until destroy.
        mLauncherRestoreHelper = null;
        mSDLauncherRestorePath = null;
        // Runs on every path through restore, closing the phase opened in create.
        RestoreStateHelper.onLayoutRestoreEnd();
    }
}
