/*
 * Backs up the launcher's home-screen layout into XML files under a "Layout" folder of the backup
 * root, with one file per launcher mode. The lifecycle runs create, then prepare, then backup,
 * then destroy. create builds the two helpers. prepare reads per-mode data from the launcher
 * database and starts the layout helper, plus the layout-visualization helper when that switch is
 * on. backup drives each started helper and records completion, and destroy ends each started
 * helper with its target file paths before clearing all per-run state.
 */
package com.android.launcher.backup.backrestore.backup;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.android.common.LauncherApplication;
import com.android.common.util.BrandComponentUtils;
import com.android.launcher.backup.backrestore.LauncherBRBasePlugin;
import com.android.launcher.backup.backrestore.layoutvisualization.LayoutVisualizationHelper;
import com.android.launcher.backup.mode.BackupDataModel;
import com.android.launcher.backup.mode.BackupRestoreContract;
import com.android.launcher.mode.LauncherMode;
import com.android.launcher.mode.LauncherModeManager;
import com.android.launcher.sellmode.SaleModeGenerateXmlUtils;
import com.oplus.backup.sdk.common.host.BREngineConfig;
import com.oplus.backup.sdk.common.utils.BRLog;
import com.oplus.backup.sdk.component.BRPluginHandler;
import com.oplus.basecommon.log.LogUtils;

import java.io.File;
import java.util.Iterator;

public class LauncherBackupPlugin extends LauncherBRBasePlugin {

    private static final String TAG = "BR-Launcher_LauncherBackupPlugin";

    public static final String LAUNCHER_OLD50_LAYOUT_XML   = BrandComponentUtils.getString(BrandComponentUtils.LAUNCHERBACKUPPLUGIN_LAUNCHER_OLD50_LAYOUT_XML);
    public static final String LAUNCHER_LAYOUT_XML         = "launcher_layout.xml";
    public static final String LAUNCHER_OPLUS50_LAYOUT_XML = "launcher_oplus50_layout.xml";  // backup file for Standard Mode
    public static final String LAUNCHER_LAYOUT_DRAW_XML    = "launcher_draw_layout.xml";     // backup file for Drawer Mode
    public static final String LAUNCHER_LAYOUT_SIMPLE_XML  = "launcher_simple_layout.xml";   // backup file for Simple Mode

    public static final String LAUNCHER_VISUALIZATION_LAYOUT_XML = "default_workspace.xml";          // backup file for Layout Visualization, Standard Mode
    public static final String LAUNCHER_VISUALIZATION_LAYOUT_DRAWER_XML = "default_workspace_drawer.xml";
    public static final String LAUNCHER_VISUALIZATION_LAYOUT_SIMPLE_XML = "default_workspace_simple.xml";

    public static final String LAUNCHER_LAYOUT_PARAMETERS_XML = "launcher_layout_parameters.xml";
    public static final String SDCARD_TARGET_FOLDER            = "Layout";
    public static final String LAUNCHER_PACKAGE_NAME           = "com.android.launcher";

    public static final int TYPE_LAUNCHER = 352;

    public static final int MAX_COUNT = 1;

    /**
     * Built in prepare as backup root plus separator plus "Layout"; it stays null before prepare
     * and is reset to null in destroy, and the file path maps are built from it.
     */
    protected String mSDLauncherBackupPath;

    private LayoutBackupHelper mLayoutBackupHelper;
    private LayoutVisualizationHelper mLayoutVisualizationHelper;

    /**
     * Set true when the device grid is 4 columns by 5 or 6 rows. It is passed to onBackupStart and
     * redirects the Standard-mode file to LAUNCHER_LAYOUT_XML.
     */
    private boolean mIsBackupOneXmlOnly = false;

    // determine whether backup start succeeded
    private boolean mLauncherBackupStarted = false;

    private boolean mLauncherVisualizationBackupStarted = false;  // For Layout Visualization.

    /**
     * Result of the last onBackingUp call; only a true value marks the item complete.
     */
    private boolean mIsBackupSucceed = false; // set by mLayoutBackupHelper

    @Override
    public void create(final Context context, final BRPluginHandler pluginHandler, final BREngineConfig engineConfig) {
        // prepare, backup and destroy all null-check these helpers, so skipping create leaves both
        // helper paths inactive.
        mLayoutBackupHelper = new LayoutBackupHelper();
        mLayoutVisualizationHelper = new LayoutVisualizationHelper(); // For Layout Visualization during backup.
    }

    @Override
    public void destroy(final Bundle bundle) {
        LogUtils.d(TAG, "destroy mIsBackupSucceed = " + mIsBackupSucceed);
        // The path map is built from mSDLauncherBackupPath, so onBackupEnd must run before that
        // field is cleared below.
        if (mLauncherBackupStarted && mLayoutBackupHelper != null) {
            mLayoutBackupHelper.onBackupEnd(getXmlBackupFilePathMap());
        } else {
            LogUtils.d(TAG, "destroy, can't backup from db, db query error, just return!");
        }
        if (mLauncherVisualizationBackupStarted && mLayoutVisualizationHelper != null) {
            mLayoutVisualizationHelper.onBackupEnd();
        } else {
            LogUtils.d("Backup", TAG, "destroy, can't backup Visualization data from db, db query error, just return!");
        }
        // Clears per-run state so a later prepare starts fresh; the helpers are gone, though, so
        // create must run again before another backup.
        mLayoutBackupHelper = null;
        mLayoutVisualizationHelper = null;
        mSDLauncherBackupPath = null;
        mIsBackupOneXmlOnly = false;
        mLauncherBackupStarted = false;
        mLauncherVisualizationBackupStarted = false;
    }

    @Override
    public void backup(final Bundle bundle) {
        LogUtils.d("Backup", TAG, "backup mLauncherBackupStarted = " + mLauncherBackupStarted
                + "; mLauncherVisualizationBackupStarted = " + mLauncherVisualizationBackupStarted
                + "; switch status = " + LayoutVisualizationHelper.isTurnOnLayoutVisualization());
        // True only if prepare reached onBackupStart and it reported success; an empty database
        // result leaves this false.
        if (mLauncherBackupStarted) {
            if (mLayoutBackupHelper != null) {
                mIsBackupSucceed = mLayoutBackupHelper.onBackingUp(mContext);
            }
            if(mIsBackupSucceed) {
                // The plugin reports its whole layout as one completed item.
                mCompletedCount = 1;
            }
        }
        if (mLauncherVisualizationBackupStarted && mLayoutVisualizationHelper != null) {
            mLayoutVisualizationHelper.onBackingUp();
        }
    }

    @Override
    public void prepare(final Bundle bundle) {
        // For example, a root of "/root" gives "/root/Layout".
        mSDLauncherBackupPath = getBREngineConfig().getBackupRootPath() + File.separator + SDCARD_TARGET_FOLDER;
        LogUtils.d(TAG, "prepare backupPath = " + BRLog.getModifiedPath(mSDLauncherBackupPath));

        ArrayMap<LauncherMode, BackupDataModel> backupDataModeMap = getBackupDataModeMapFromDB();
        // Returning here leaves both started flags false, so backup does no work and destroy only
        // logs.
        if (backupDataModeMap.isEmpty()) {
            LogUtils.d(TAG, "prepare backupDataMode failed, backupDataModelMap is empty");
            return;
        }

        if (mLayoutBackupHelper != null) {
            mLayoutBackupHelper.setBackupFilePath(this, mSDLauncherBackupPath);
            mLayoutBackupHelper.setBackupData(backupDataModeMap);
            // The one-xml flag was already set while reading the database above, so the helper
            // starts with the final file choice.
            mLauncherBackupStarted = mLayoutBackupHelper.onBackupStart(mIsBackupOneXmlOnly);
        }

        // Visualization backup depends on its own switch and is independent of whether the layout
        // backup started.
        if (LayoutVisualizationHelper.isTurnOnLayoutVisualization() && mLayoutVisualizationHelper != null) {
            mLayoutVisualizationHelper.setBackupFilePath(this);
            mLayoutVisualizationHelper.setBackupData(backupDataModeMap, getXmlBackupLayoutVisualizationFilePathMap());
            mLauncherVisualizationBackupStarted = mLayoutVisualizationHelper.onBackupStart();
        }
    }

    private ArrayMap<LauncherMode, BackupDataModel> getBackupDataModeMapFromDB() {
        // Falls back to the application context when no plugin context is set yet.
        ArrayMap<LauncherMode, BackupDataModel> backupDataModelMap = LauncherDBParser.getBackupDataModeMapFromDB(mContext != null ? mContext : LauncherApplication.getAppContext());

        Iterator<BackupDataModel> backupDataModelIterator = backupDataModelMap.values().iterator();
        // Only the first value in the map's iteration order is checked, since the device grid is
        // the same for every mode.
        if(backupDataModelIterator.hasNext()) {
            BackupRestoreContract.ModeLayoutParameter layoutParameter = backupDataModelIterator.next().getDeviceLayoutParameter();
            int curLauncherCellCountX = layoutParameter.mCellXCount;
            int curLauncherCellCountY = layoutParameter.mCellYCount;
            // For example, 4x6 or 4x5 sets the flag, while 5x6 or 4x7 leaves it as it was; nothing
            // here sets it back to false, only destroy does.
            if (curLauncherCellCountX == 4 && (curLauncherCellCountY == 6 || curLauncherCellCountY == 5)) {
                LogUtils.d(TAG, "getBackupDataFromDB，only need backup LAUNCHER_LAYOUT_XML for all phone.");
                mIsBackupOneXmlOnly = true;
            }
        }
        return backupDataModelMap;
    }

    public ArrayMap<LauncherMode, BackupDataModel> getBackupDataModeMapFromDB(Context mContext) {
        // Replaces the plugin's context as a side effect, so later calls use this one; it may also
        // set the one-xml flag.
        this.mContext = mContext;
        return getBackupDataModeMapFromDB();
    }

    private ArrayMap<LauncherMode, String> getXmlBackupFilePathMap() {
        ArrayMap<LauncherMode, String> backupFilePathMap = new ArrayMap<>();
        ArrayMap<LauncherMode, String> backupFileNamesMap = initXmlModeBackupFileNames();
        // Builds one entry per LauncherMode value by joining the backup folder with that mode's
        // file name.
        for (LauncherMode mode : LauncherMode.values()) {
            backupFilePathMap.put(mode, getXmlModeBackupFilePathCompact(mode, mSDLauncherBackupPath + File.separator + backupFileNamesMap.get(mode)));
        }
        return backupFilePathMap;
    }

    /**
     * Get backup file path for a mode; Standard mode uses the single layout file when only one xml is backed up.
     */
    private String getXmlModeBackupFilePathCompact(LauncherMode curMode, String modeBackupFilePath) {
        String backupXmlFile = modeBackupFilePath;
        // For example, with the flag set, Standard resolves to "…/Layout/launcher_layout.xml"
        // instead of "…/Layout/launcher_oplus50_layout.xml"; Drawer and Simple keep their own
        // files.
        if (curMode == LauncherMode.Standard && mIsBackupOneXmlOnly) {
            backupXmlFile = mSDLauncherBackupPath + File.separator + LAUNCHER_LAYOUT_XML;
            LogUtils.d(TAG, "getXmlModeBackupFilePathCompact, mode:" + curMode + " backupXmlFile: " + BRLog.getModifiedPath(backupXmlFile));
        }
        return backupXmlFile;
    }

    /**
     * Returns a new map on each call, covering Standard, Drawer and Simple.
     */
    public ArrayMap<LauncherMode, String> initXmlModeBackupFileNames() {
        ArrayMap<LauncherMode, String> backupFileNames = new ArrayMap<>();
        backupFileNames.put(LauncherMode.Standard, LAUNCHER_OPLUS50_LAYOUT_XML);
        backupFileNames.put(LauncherMode.Drawer,   LAUNCHER_LAYOUT_DRAW_XML);
        backupFileNames.put(LauncherMode.Simple,   LAUNCHER_LAYOUT_SIMPLE_XML);
        return backupFileNames;
    }

    public ArrayMap<LauncherMode, String> getXmlBackupLayoutVisualizationFilePathMap() {
        ArrayMap<LauncherMode, String> backupLayoutVisualizationFilePathMap = new ArrayMap<>();
        final ArrayMap<LauncherMode, String> backupLayoutVisualizationFileNamesMap = initXmlModeBackupLayoutVisualizationFileNames();
        // The sale-mode branch applies only while the backup path is empty, meaning before prepare
        // or after destroy. It then yields a single entry for the current mode, pointing at a
        // fixed local file instead of the backup folder.
        if (SaleModeGenerateXmlUtils.isSupportSaleModeCustomLayout() && TextUtils.isEmpty(mSDLauncherBackupPath)) {
            LauncherMode curLauncherMode = LauncherModeManager.getInstance().getCurLauncherMode();
            final String fileLocalPath = "/data/oplus/common/default_workspace_sale.xml";
            backupLayoutVisualizationFilePathMap.put(curLauncherMode, fileLocalPath);
        } else {
            // Otherwise there is one entry per visualization file name, each under the backup
            // folder.
            for (LauncherMode mode : backupLayoutVisualizationFileNamesMap.keySet()) {
                backupLayoutVisualizationFilePathMap.put(mode, mSDLauncherBackupPath + File.separator + backupLayoutVisualizationFileNamesMap.get(mode));
            }
        }
        return backupLayoutVisualizationFilePathMap;
    }

    /**
     * Only Standard mode has a visualization file, so Drawer and Simple get no visualization path.
     */
    public ArrayMap<LauncherMode, String> initXmlModeBackupLayoutVisualizationFileNames() {
        ArrayMap<LauncherMode, String> backupLayoutVisualizationFileNames = new ArrayMap<>();
        backupLayoutVisualizationFileNames.put(LauncherMode.Standard, LAUNCHER_VISUALIZATION_LAYOUT_XML);
        return backupLayoutVisualizationFileNames;
    }
}
