/*
 * Restores launcher home-screen layouts from backup XML files kept in the "Layout" folder under
 * the restore root, working through the backup framework's plugin lifecycle. create builds the
 * injector and the LayoutRestoreHelper and marks the layout restore as started. prepare sets the
 * restore path, parses per-mode layout files and the shared device layout parameters into
 * BackupDataModel entries, and passes them to the helper. restore and destroy drive the helper
 * only if preparation succeeded, tracked in mIsStartSucceed. The calls must come in the order
 * create, prepare, restore, destroy, since later steps use the objects and path set by earlier
 * ones.
 */
package com.android.launcher.backup.restore;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.android.common.debug.LogUtils;
import com.android.common.util.LauncherSharedPrefs;
import com.android.launcher.backup.LauncherBRBasePlugin;
import com.android.launcher.backup.OplusCustomLauncherRestorePluginInjector;
import com.android.launcher.backup.backup.LauncherBackupPlugin;
import com.android.launcher.backup.mode.BackupDataModel;
import com.android.launcher.backup.mode.BackupRestoreContract;
import com.android.launcher.backup.restore.guardian.LayoutRestoreGuardian;
import com.android.launcher.backup.statistics.BRShortStatistics;
import com.android.launcher.backup.util.LayoutXMLUtils;
import com.android.launcher.backup.util.RestoreStateHelper;
import com.android.launcher.mode.LauncherMode;
import com.android.launcher3.logging.FileLog;
import com.android.launcher3.pullup.PullUpOperatorManager;
import com.oplus.backup.sdk.common.host.BREngineConfig;
import com.oplus.backup.sdk.common.utils.BRLog;
import com.oplus.backup.sdk.component.BRPluginHandler;

import java.io.File;
import java.util.List;

public class LauncherRestorePlugin extends LauncherBRBasePlugin {
    private static final String TAG = "BR-Launcher_LauncherRestorePlugin";

    private LayoutRestoreHelper mLauncherRestoreHelper;
    private String mSDLauncherRestorePath;
    private boolean mOnlyHasStandardData = false;

    public boolean mIsStartSucceed = false;
    public boolean mIsRestoreSucceed = false;

    public OplusCustomLauncherRestorePluginInjector mLauncherRestorePluginInjector;

    /**
     * Maps each mode from initModeRestoreLayoutFileName to a file descriptor for its resolved XML
     * path and lets LayoutXMLParser build the models. Example: if only a Standard model comes
     * back, a Drawer model is built from its drawer setting, layout parameter and layout map, so
     * the list grows to two and mOnlyHasStandardData becomes true.
     */
    private List<BackupDataModel> getRestoreDataModeListFromXml() {
        ArrayMap modeRestorePathMap = new ArrayMap<>();
        ArrayMap<LauncherMode, String> modeRestoreLayoutFileName = initModeRestoreLayoutFileName();
        for (LauncherMode launcherMode : LauncherMode.values()) {
            String modeRestoreFilePathStr = getXmlModeRestoreFilePathCompact(launcherMode, this.mSDLauncherRestorePath + File.separator + modeRestoreLayoutFileName.get(launcherMode));
            modeRestorePathMap.put(launcherMode, getFileDescriptor(modeRestoreFilePathStr));
        }
        List<BackupDataModel> restoreDataModeList = LayoutXMLParser.getRestoreModeDataList(modeRestorePathMap);
        // Reset on every parse so a result from an earlier call cannot carry over.
        this.mOnlyHasStandardData = false;
        if (restoreDataModeList.size() == 1) {
            BackupDataModel standardModel = restoreDataModeList.get(0);
            if (LauncherMode.Standard == standardModel.getMode()) {
                FileLog.d(TAG, "getRestoreDataFromXml，No drawer table, use standard table data as drawer data.");
                BackupDataModel drawerModel = new BackupDataModel();
                drawerModel.setMode(LauncherMode.Drawer);
                drawerModel.setDrawerModeSetting(standardModel.getDrawerModeSetting());
                drawerModel.setModeLayoutParameter(standardModel.getModeLayoutParameter());
                drawerModel.setLayoutMap(standardModel.getLayoutMap());
                restoreDataModeList.add(drawerModel);
                this.mOnlyHasStandardData = true;
            }
        }
        // The device layout parameters come from one shared file, parsed once and attached to
        // every model, including a Drawer model copied from Standard.
        BackupRestoreContract.DeviceLayoutParameter deviceLayoutparameter = LayoutXMLParser.parseDeviceLayoutParameter(this.mContext, getFileDescriptor(this.mSDLauncherRestorePath + File.separator + "launcher_layout_parameters.xml"), this.mLauncherRestorePluginInjector);
        for (BackupDataModel backupDataModel : restoreDataModeList) {
            backupDataModel.setDeviceLayoutParameter(deviceLayoutparameter);
        }
        return restoreDataModeList;
    }

    // For the standard mode, an available 50 layout file replaces the default path; the old one takes precedence.
    private String getXmlModeRestoreFilePathCompact(LauncherMode mode, String modeRestoreFilePathStr) {
        // Only Standard falls back through alternative files, each check overwriting the path only
        // if that XML is available. Example: with both 50 files present the old one is returned;
        // with neither, the caller's launcher_layout.xml path comes back unchanged.
        if (mode == LauncherMode.Standard) {
            String oplus50LayoutXmlFilePath = this.mSDLauncherRestorePath + File.separator + "launcher_oplus50_layout.xml";
            if (LayoutXMLUtils.isXmlAvailable(getFileDescriptor(oplus50LayoutXmlFilePath))) {
                modeRestoreFilePathStr = oplus50LayoutXmlFilePath;
            } else {
                LogUtils.d("Backup", TAG, "getXmlModeRestoreFilePathCompact, Oplus 50 layout xml not found");
            }
            String layout50XmlName = LauncherBackupPlugin.LAUNCHER_OLD50_LAYOUT_XML;
            // An empty old-file name skips the second check, leaving the result of the first.
            if (!TextUtils.isEmpty(layout50XmlName)) {
                String oplus50OldLayoutXmlFilePath = this.mSDLauncherRestorePath + File.separator + layout50XmlName;
                if (LayoutXMLUtils.isXmlAvailable(getFileDescriptor(oplus50OldLayoutXmlFilePath))) {
                    modeRestoreFilePathStr = oplus50OldLayoutXmlFilePath;
                } else {
                    LogUtils.d("Backup", TAG, "getXmlModeRestoreFilePathCompact, Old 50 layout xml not found");
                }
            }
            FileLog.d(TAG, "getXmlModeRestoreFilePathCompact, mode:standard restoreXmlFile: " + BRLog.getModifiedPath(modeRestoreFilePathStr));
        } else {
            FileLog.d(TAG, "getXmlModeRestoreFilePathCompact, mode:" + mode + " restoreXmlFile: " + BRLog.getModifiedPath(modeRestoreFilePathStr));
        }
        return modeRestoreFilePathStr;
    }

    /**
     * The default file name per mode, joined to the restore path by the caller; Standard's entry
     * may be replaced later.
     */
    private ArrayMap<LauncherMode, String> initModeRestoreLayoutFileName() {
        ArrayMap<LauncherMode, String> modeRestoreLayoutFileName = new ArrayMap<>();
        modeRestoreLayoutFileName.put(LauncherMode.Standard, "launcher_layout.xml");
        modeRestoreLayoutFileName.put(LauncherMode.Drawer, "launcher_draw_layout.xml");
        modeRestoreLayoutFileName.put(LauncherMode.Simple, "launcher_simple_layout.xml");
        return modeRestoreLayoutFileName;
    }

    /**
     * Marks the start of a layout restore before any other work; destroy makes the matching end
     * call.
     */
    @Override
    public void create(Context context, BRPluginHandler pluginHandler, BREngineConfig engineConfig) {
        RestoreStateHelper.onLayoutRestoreStart();
        this.mLauncherRestorePluginInjector = new OplusCustomLauncherRestorePluginInjector();
        this.mLauncherRestorePluginInjector.onCreate(context, pluginHandler, engineConfig, this);
        this.mLauncherRestoreHelper = new LayoutRestoreHelper();
    }

    @Override
    public void destroy(Bundle extras) {
        this.mLauncherRestorePluginInjector.onDestroy(extras, this, this.mContext);
        FileLog.d(TAG, "destroy mIsRestoreSucceed = " + this.mIsRestoreSucceed);
        // onRestoreEnd runs only when prepare succeeded, with the outcome from restore; a failed
        // parse skips it entirely.
        if (this.mIsStartSucceed) {
            this.mLauncherRestoreHelper.onRestoreEnd(this.mContext, this.mIsRestoreSucceed, false);
            if (PullUpOperatorManager.getInstance().isSupportPullUp()) {
                PullUpOperatorManager.getInstance().refreshPullUpOpenState();
            }
        } else {
            FileLog.d(TAG, "destroy, can't restore from xml file, xml file parse error, just return!");
        }
        // Clears all per-run state, so a later run on this instance begins as if newly prepared.
        this.mLauncherRestorePluginInjector = null;
        this.mLauncherRestoreHelper = null;
        this.mSDLauncherRestorePath = null;
        this.mOnlyHasStandardData = false;
        this.mIsStartSucceed = false;
        this.mIsRestoreSucceed = false;
        // Ends the restore state last, after the helper has finished.
        RestoreStateHelper.onLayoutRestoreEnd();
    }

    @Override
    public BREngineConfig getBREngineConfig() {
        return super.getBREngineConfig();
    }

    @Override
    public void prepare(Bundle extras) {
        this.mLauncherRestorePluginInjector.onPrepare(extras, this, this.mContext);
        // Must be set before parsing, since getRestoreDataModeListFromXml and
        // getXmlModeRestoreFilePathCompact build every file path from it.
        this.mSDLauncherRestorePath = getBREngineConfig().getRestoreRootPath() + File.separator + "Layout";
        FileLog.d(TAG, "prepare restorePath = " + BRLog.getModifiedPath(this.mSDLauncherRestorePath));
        List<BackupDataModel> restoreDataModeList = getRestoreDataModeListFromXml();
        // Returning here leaves mIsStartSucceed false, so restore does nothing and destroy skips
        // onRestoreEnd.
        if (restoreDataModeList.isEmpty()) {
            FileLog.d(TAG, "prepare restoreDataMode failed, restoreDataModeList is empty");
            BRShortStatistics.INSTANCE.recordRestoreLog(TAG, "prepare restoreDataMode failed, restoreDataModeList is empty");
            return;
        }
        RestoreStateHelper.onRestoreBeforeWhenEndParser(restoreDataModeList);
        // The stored compact flag, false if never saved, is given to both the guardian and the
        // helper so they start from the same value.
        boolean isCompact = LauncherSharedPrefs.getBoolean(this.mContext, "layout_is_compact", false);
        LayoutRestoreGuardian.initOriginCurrentCompact(isCompact);
        this.mLauncherRestoreHelper.setRestoreData(restoreDataModeList);
        // Whether the helper accepted the start decides if restore and destroy act at all.
        this.mIsStartSucceed = this.mLauncherRestoreHelper.onRestoreStart(this.mContext, this.mOnlyHasStandardData, isCompact);
    }

    @Override
    public void restore(Bundle extras) {
        this.mLauncherRestorePluginInjector.onRestore(extras, this, this.mContext);
        LogUtils.d("Backup", TAG, "restore mIsStartSucceed = " + this.mIsStartSucceed);
        // The helper's three restoring steps run only after a successful prepare, in this order.
        if (this.mIsStartSucceed) {
            this.mLauncherRestoreHelper.onRestoringReady(this.mContext);
            this.mIsRestoreSucceed = this.mLauncherRestoreHelper.onRestoring(this.mContext);
            // Completion runs whether onRestoring succeeded or failed.
            this.mLauncherRestoreHelper.onRestoringComplete(this.mContext);
            if (this.mIsRestoreSucceed) {
                // The completed count is set only on success; a failed restore leaves it
                // unchanged.
                this.mCompletedCount = 1;
            }
        }
    }
}
