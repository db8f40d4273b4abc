/*
 * Backs up the launcher's home-screen layout through the backup plugin lifecycle. create builds a
 * LayoutBackupHelper and a LayoutVisualizationHelper. prepare points them at the backup root plus
 * the Layout folder and hands them the per-mode data read from the launcher database. backup runs
 * the content steps, and destroy has the started helpers write their XML files before dropping all
 * per-session state. The calls must come in this order, since destroy nulls both helpers and only
 * create allocates them. The file name used for Standard mode depends on a grid-size flag set in
 * prepare.
 */
package com.android.launcher.backup.backup;

import android.content.Context;
import android.os.Bundle;
import android.util.ArrayMap;

import androidx.annotation.VisibleForTesting;

import com.android.common.debug.LogUtils;
import com.android.common.util.BrandComponentUtils;
import com.android.launcher.R;
import com.android.launcher.backup.LauncherBRBasePlugin;
import com.android.launcher.backup.backup.layoutvisualization.LayoutVisualizationHelper;
import com.android.launcher.backup.mode.BackupDataModel;
import com.android.launcher.backup.mode.BackupRestoreContract;
import com.android.launcher.mode.LauncherMode;
import com.android.launcher3.logging.FileLog;
import com.oplus.backup.sdk.common.host.BREngineConfig;
import com.oplus.backup.sdk.common.utils.BRLog;
import com.oplus.backup.sdk.component.BRPluginHandler;

import java.io.File;

public class LauncherBackupPlugin extends LauncherBRBasePlugin {
    private static final String TAG = "BR-Launcher_LauncherBackupPlugin";

    public static final int TYPE_LAUNCHER = 352;

    /**
     * Created in create and set to null in destroy; prepare, backup and destroy use it in between.
     */
    private LayoutBackupHelper mLayoutBackupHelper;

    /**
     * Folder that receives every file this backup writes: the engine's backup root plus
     * SDCARD_TARGET_FOLDER. It is set in prepare and cleared in destroy.
     */
    @VisibleForTesting
    public String mSDLauncherBackupPath;

    /**
     * Set when the first data model's grid is 4 columns by 5 or 6 rows. The Standard layout then
     * goes to LAUNCHER_LAYOUT_XML, and the helper skips its separate composer for that file, so
     * only one writer targets it.
     */
    private boolean mIsBackupOneXmlOnly = false;
    /**
     * Result of the helper's onBackupStart; backup and destroy run the layout helper only when it
     * is true.
     */
    private boolean mLauncherBackupStarted = false;
    private boolean mLauncherVisualizationBackupStarted = false;

    @VisibleForTesting
    private boolean mIsBackupSucceed = false;
    private LayoutVisualizationHelper mLayoutVisualizationHelper;
    public static final String LAUNCHER_PACKAGE_NAME = "com.android.launcher";
    public static final String LAUNCHER_LAYOUT_XML = "launcher_layout.xml";
    public static final String LAUNCHER_OPLUS50_LAYOUT_XML = "launcher_oplus50_layout.xml";
    public static final String LAUNCHER_OLD50_LAYOUT_XML = BrandComponentUtils.getString(R.string.LauncherBackupPlugin_LAUNCHER_OLD50_LAYOUT_XML);
    public static final String LAUNCHER_LAYOUT_DRAW_XML = "launcher_draw_layout.xml";
    public static final String LAUNCHER_LAYOUT_SIMPLE_XML = "launcher_simple_layout.xml";
    public static final String LAUNCHER_LAYOUT_PARAMETERS_XML = "launcher_layout_parameters.xml";
    public static final String LAUNCHER_VISUALIZATION_LAYOUT_XML = "default_workspace.xml";
    public static final String LAUNCHER_VISUALIZATION_LAYOUT_DRAWER_XML = "default_workspace_drawer.xml";
    public static final String LAUNCHER_VISUALIZATION_LAYOUT_SIMPLE_XML = "default_workspace_simple.xml";
    public static final String SDCARD_TARGET_FOLDER = "Layout";
    public static final int MAX_COUNT = 1;

    /**
     * Reads one BackupDataModel per launcher mode from the database and, as a side effect, sets
     * mIsBackupOneXmlOnly. For example, a 4 x 6 or 4 x 5 grid sets the flag, while 5 x 6 or 4 x 4
     * leaves it false.
     */
    private ArrayMap<LauncherMode, BackupDataModel> getBackupDataModeMapFromDB() {
        ArrayMap<LauncherMode, BackupDataModel> backupDataMap = LauncherDBParser.getBackupDataModeMapFromDB(mContext);
        // only the first data model is checked for the grid size
        for (BackupDataModel dataModel:backupDataMap.values()) {
            BackupRestoreContract.ModeLayoutParameter deviceLayoutParameter = dataModel.getDeviceLayoutParameter();
            int mCellCountX = deviceLayoutParameter.mCellXCount;
            int mCellCountY = deviceLayoutParameter.mCellYCount;
            if (mCellCountX == 4 && (mCellCountY == 6 || mCellCountY == 5)) {
                FileLog.d(TAG, "getBackupDataFromDB，only need backup LAUNCHER_LAYOUT_XML for all phone.");
                mIsBackupOneXmlOnly = true;
            }
            break;
        }
        return backupDataMap;
    }

    /**
     * Builds the final XML path for every LauncherMode value from initXmlModeBackupFileNames under
     * the backup folder, then lets getXmlModeBackupFilePathCompact swap the Standard name. destroy
     * passes this map to the helper, which looks up paths only for modes that have a composer.
     */
    private ArrayMap<LauncherMode, String> getXmlBackupFilePathMap() {
        ArrayMap<LauncherMode, String> backupFileMap = new ArrayMap<>();

        ArrayMap<LauncherMode, String> targetXmlFileName = initXmlModeBackupFileNames();
        for (LauncherMode mode:LauncherMode.values()) {
            String backupFileName = targetXmlFileName.get(mode);
            String backupFile = mSDLauncherBackupPath + File.separator + backupFileName;
            backupFile = getXmlModeBackupFilePathCompact(mode, backupFile);
            backupFileMap.put(mode, backupFile);
        }
        return backupFileMap;
    }

    /**
     * Maps each mode listed by initXmlModeBackupLayoutVisualizationFileNames, which holds only
     * Standard, to its path under the backup folder.
     */
    private ArrayMap<LauncherMode, String> getXmlBackupLayoutVisualizationFilePathMap() {
        ArrayMap<LauncherMode, String> backupVisualizationFileMap = new ArrayMap<>();

        ArrayMap<LauncherMode, String> targetFileName = initXmlModeBackupLayoutVisualizationFileNames();
        for (LauncherMode mode:targetFileName.keySet()) {
            String backupFileName = targetFileName.get(mode);
            String backupFile = mSDLauncherBackupPath
                    + File.separator + backupFileName;
            backupVisualizationFileMap.put(mode, backupFile);
        }
        return backupVisualizationFileMap;
    }


    /**
     * Example: with a backup root of /r and the one-XML flag set, Standard changes from
     * /r/Layout/launcher_oplus50_layout.xml to /r/Layout/launcher_layout.xml. Other modes, or an
     * unset flag, keep the path unchanged.
     */
    private String getXmlModeBackupFilePathCompact(LauncherMode mode, String backupFile) {
        if (mode == LauncherMode.Standard && mIsBackupOneXmlOnly) {
            backupFile = mSDLauncherBackupPath + File.separator + LAUNCHER_LAYOUT_XML;
            FileLog.d(TAG, "getXmlModeBackupFilePathCompact, mode:" + mode
                    + " backupXmlFile: " + BRLog.getModifiedPath(backupFile));
        }
        return backupFile;
    }

    @Override
    public void prepare(Bundle bundle) {
        mSDLauncherBackupPath = getBREngineConfig().getBackupRootPath() + File.separator + SDCARD_TARGET_FOLDER;
        FileLog.d(TAG, "prepare backupPath = " + BRLog.getModifiedPath(mSDLauncherBackupPath));
        // This call sets mIsBackupOneXmlOnly, so it must run before onBackupStart below, which
        // receives that flag.
        ArrayMap<LauncherMode, BackupDataModel> backupDataModelMap = getBackupDataModeMapFromDB();
        // An empty map leaves both started flags false, so backup writes nothing and destroy only
        // logs.
        if (!backupDataModelMap.isEmpty()) {
            // set plugin, backup file path and backup data model before backup start
            mLayoutBackupHelper.setBackupFilePath(this, mSDLauncherBackupPath);
            mLayoutBackupHelper.setBackupData(backupDataModelMap);

            // check back up state;
            mLauncherBackupStarted = mLayoutBackupHelper.onBackupStart(mIsBackupOneXmlOnly);
            // prepare launcher Visualization
            if (LayoutVisualizationHelper.isTurnOnLayoutVisualization()) {
                // Visualization is prepared only if its switch is on at this moment. After that,
                // backup and destroy act on mLauncherVisualizationBackupStarted and do not
                // re-check the switch.
                mLayoutVisualizationHelper.setBackupFilePath(this);
                mLayoutVisualizationHelper
                        .setBackupData(backupDataModelMap, getXmlBackupLayoutVisualizationFilePathMap());
                mLauncherVisualizationBackupStarted = mLayoutVisualizationHelper.onBackupStart();
            }
        } else {
            FileLog.d(TAG, "prepare backupDataMode failed, backupDataModelMap is empty");
        }
    }

    @Override
    public void backup(Bundle bundle) {
        LogUtils.d("Backup", TAG, "backup mLauncherBackupStarted = "
                + mLauncherBackupStarted
                + "; mLauncherVisualizationBackupStarted = " + mLauncherVisualizationBackupStarted
                + "; switch status = " + LayoutVisualizationHelper.isTurnOnLayoutVisualization());
        // launcher
        if (mLauncherBackupStarted) {
            // The helper's result sets mCompletedCount to 1 only on success; a failure leaves
            // mCompletedCount unchanged.
            mIsBackupSucceed = mLayoutBackupHelper.onBackingUp(mContext);
            if (mIsBackupSucceed) {
                mCompletedCount = 1;
            }
        }

        // Visualization launcher
        if (mLauncherVisualizationBackupStarted) {
            // The visualization result is not checked.
            mLayoutVisualizationHelper.onBackingUp();
        }
    }

    @Override
    public void destroy(Bundle bundle) {
        FileLog.d(TAG, "destroy mIsBackupSucceed = " + mIsBackupSucceed);
        // onBackupEnd is where the composed Standard and per-mode layout XML files get written, so
        // when start failed none of them are produced.
        if (mLauncherBackupStarted) {
            mLayoutBackupHelper.onBackupEnd(getXmlBackupFilePathMap());
        } else {
            FileLog.d(TAG, "destroy, can't backup from db, db query error, just return!");
        }
        // Visualization launcher
        if (mLauncherVisualizationBackupStarted) {
            mLayoutVisualizationHelper.onBackupEnd();
        } else {
            LogUtils.d("Backup", TAG, "destroy, can't backup Visualization data from db, db query error, just return!");
        }

        // Every field except mIsBackupSucceed is reset here; create must rebuild the helpers
        // before another prepare.
        mLayoutBackupHelper = null;
        mLayoutVisualizationHelper = null;
        mSDLauncherBackupPath = null;
        mIsBackupOneXmlOnly = false;
        mLauncherBackupStarted = false;
        mLauncherVisualizationBackupStarted = false;
    }

    @Override
    public void create(Context context, BRPluginHandler handler, BREngineConfig config) {
        // Only the helpers are made here; the backup folder and data arrive later in prepare.
        mLayoutBackupHelper = new LayoutBackupHelper();
        mLayoutVisualizationHelper = new LayoutVisualizationHelper();
    }

    @VisibleForTesting
    public ArrayMap<LauncherMode, String> initXmlModeBackupFileNames() {
        ArrayMap<LauncherMode, String> backupFileMap = new ArrayMap<>();
        backupFileMap.put(LauncherMode.Standard, LAUNCHER_OPLUS50_LAYOUT_XML);
        backupFileMap.put(LauncherMode.Drawer, LAUNCHER_LAYOUT_DRAW_XML);
        backupFileMap.put(LauncherMode.Simple, LAUNCHER_LAYOUT_SIMPLE_XML);
        return backupFileMap;
    }

    @VisibleForTesting
    public ArrayMap<LauncherMode, String> initXmlModeBackupLayoutVisualizationFileNames() {
        ArrayMap<LauncherMode, String> backupVisualizationFileMap = new ArrayMap<>();
        backupVisualizationFileMap.put(LauncherMode.Standard, LAUNCHER_VISUALIZATION_LAYOUT_XML);
        return backupVisualizationFileMap;
    }
}
