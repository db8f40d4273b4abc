/*
 * Writes a launcher layout backup into a backup directory through a backup plugin, in a fixed
 * order of calls. First give it the per-mode data and the plugin with its directory. onBackupStart
 * then opens one XML composer per mode, plus a standard one unless only one XML is wanted.
 * onBackingUp writes the device parameters file and fills the composers, then archives the data
 * directory and copies log files. onBackupEnd closes and writes each composer, then clears all
 * state so the helper can be reused. The shared flag mIsBackupSucceed carries the result from step
 * to step, and once it turns false most later steps skip themselves.
 */
package com.android.launcher.backup.backrestore.backup;

import android.content.Context;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.android.launcher.backup.mode.BackupDataModel;
import com.android.launcher.backup.mode.BackupRestoreContract;
import com.android.launcher.backup.util.LayoutXMLUtils;
import com.android.launcher.backup.util.TarToolUtils;
import com.android.launcher.mode.LauncherMode;
import com.android.launcher3.logging.FileLog;
import com.oplus.backup.sdk.common.utils.BRLog;
import com.oplus.backup.sdk.common.utils.FileUtils;
import com.oplus.backup.sdk.component.plugin.AbstractPlugin;
import com.oplus.basecommon.log.LogUtils;

import java.io.File;

public class LayoutBackupHelper {
    private static final String TAG = "BR-Launcher_LayoutBackupHelper";
    private AbstractPlugin mPlugin;

    /**
     * Per-mode input data, set by setBackupData; null or empty means no per-mode files are
     * produced.
     */
    private ArrayMap<LauncherMode, BackupDataModel> mBackupDataMap;
    /**
     * Composers opened in onBackupStart and closed in onBackupEnd, keyed by the modes present in
     * mBackupDataMap.
     */
    private ArrayMap<LauncherMode, LayoutXMLComposer> mLayoutXMLComposerMap = new ArrayMap<>();
    private LayoutXMLComposer mLayoutXMLComposerForOplus32;
    private String mSDLauncherBackupDir;
    private boolean mIsBackupOneXmlOnly = false;
    /**
     * Starts true and is reset to true only by onBackupEnd, so a failure carries into every later
     * step of the same run.
     */
    private boolean mIsBackupSucceed = true;

    /**
     * Tars the whole app data directory into com.android.launcher.tar. The result is only logged
     * and never touches mIsBackupSucceed.
     */
    private void writeDatabaseToFileForOldVersion(final Context context) {
        String databasePath = context.getDataDir().getAbsolutePath();
        String destPath = mSDLauncherBackupDir + File.separator + "com.android.launcher.tar";
        if (!new File(databasePath).exists()) {
            LogUtils.i("Backup", TAG, "onBackingUp: writeDatabaseToFileForOldVersion "
                    + BRLog.getModifiedPath(databasePath) + " not exists, so return");
            return;
        }
        boolean tarResult;
        try {
            TarToolUtils.archive(mPlugin, databasePath, destPath);
            tarResult = true;
        } catch (Exception e) {
            LogUtils.e(TAG, "onBackingUp: writeDatabaseToFileForOldVersion -- tar archive file failed, e: " + e);
            File copyFile = new File(destPath);
            if (copyFile.exists()) {
                FileUtils.deleteFileOrFolder(copyFile);
            }
            tarResult = false;
        }
        LogUtils.d("Backup", TAG, "onBackingUp: writeDatabaseToFileForOldVersion result: " + tarResult);
    }

    /**
     * Copies log-0 and log-1 from the files directory. Copy failures are logged but never change
     * mIsBackupSucceed.
     */
    private void writeFileLogToFile(final Context context) {
        boolean copyResult = true;
        String localPath = context.getApplicationContext().getFilesDir().getAbsolutePath() + File.separator;
        String sdBackupDir = mSDLauncherBackupDir + File.separator;
        for (int i = 0; i < 2; i++) {
            String localLogDbName = "log-" + i;
            // copyResult is overwritten on each pass, so the final log line reports only the last
            // file (log-1).
            copyResult = LayoutXMLUtils.copyFile(localPath + localLogDbName, mPlugin.getFileDescriptor(sdBackupDir + localLogDbName));
            if (!copyResult) {
                LogUtils.d("Backup", TAG, "onBackingUp: writeFileLogToFile -- copy to file failed");
            }
        }
        LogUtils.d("Backup", TAG, "onBackingUp: writeFileLogToFile result: " + copyResult);
    }

    /**
     * Copies five trace files: layout_trace, then layout_trace1 through layout_trace4. Failures
     * never affect the backup result.
     */
    private void writeTraceLogToFile(final Context context) {
        boolean copyResult = true;
        String localPath = context.getApplicationContext().getFilesDir().getAbsolutePath() + File.separator;
        String sdBackupDir = mSDLauncherBackupDir + File.separator;
        for (int i = 0; i < 5; i++) {
            String localFileName = "layout_trace";
            if(i != 0) {
                localFileName = "layout_trace" + i;
            }
            copyResult = LayoutXMLUtils.copyFile(localPath + localFileName, mPlugin.getFileDescriptor(sdBackupDir + localFileName));
            if (!copyResult) {
                LogUtils.d("Backup", TAG, "onBackingUp: writeTraceLogToFile -- copy to file failed");
            }
        }
        LogUtils.d("Backup", TAG, "onBackingUp: writeTraceLogToFile result: " + copyResult);
    }

    public void setBackupData(ArrayMap<LauncherMode, BackupDataModel> backupDataMap) {
        // A null map is ignored, so any earlier map stays in use.
        if (backupDataMap != null) {
            mBackupDataMap = backupDataMap;
        }
    }

    public void setBackupFilePath(AbstractPlugin plugin, String launcherBackupDir) {
        mPlugin = plugin;
        mSDLauncherBackupDir = launcherBackupDir;
    }

    /**
     * 备份文件头
     */
    public boolean onBackupStart(boolean isBackupOneXmlOnly) {
        mIsBackupOneXmlOnly = isBackupOneXmlOnly;
        backupLauncherModeLayoutHeader();
        backupLauncherStandardLayoutHeaderForOplus32();
        LogUtils.d("Backup", TAG, "onBackupStart: mIsBackupSucceed: " + mIsBackupSucceed);
        return mIsBackupSucceed;
    }

    /**
     * 备份桌面信息
     */
    public boolean onBackingUp(Context context) {
        String file = mSDLauncherBackupDir + File.separator + "launcher_layout_parameters.xml";
        writeLauncherLayoutParametersToXml(context, file);
        backupLauncherStandardLayoutContentForOplus32(context);
        backupLauncherModeLayoutContent();
        if (mIsBackupSucceed) {
            writeDatabaseToFileForOldVersion(context);
        }
        writeTraceLogToFile(context);
        writeFileLogToFile(context);
        return mIsBackupSucceed;
    }

    /**
     * 备份文件尾，为备份文件添加尾部
     */
    public void onBackupEnd(ArrayMap<LauncherMode, String> backupFileNameMap) {
        writeLauncherStandardLayoutToXmlForOplus32();
        writeLauncherModeLayoutToXml(backupFileNameMap);
        FileLog.d(TAG, "onBackupEnd: Success: " + mIsBackupSucceed);
        mPlugin = null;
        mSDLauncherBackupDir = null;
        if (mBackupDataMap != null) {
            mBackupDataMap.clear();
            mBackupDataMap = null;
        }
        if (mLayoutXMLComposerMap != null) {
            mLayoutXMLComposerMap.clear();
            mLayoutXMLComposerMap = new ArrayMap<>();
        }
        mLayoutXMLComposerForOplus32 = null;
        mIsBackupOneXmlOnly = false;
        mIsBackupSucceed = true;
    }

    /**
     * Writes the device parameters to their own file, using its own composer rather than the
     * per-mode ones.
     */
    public void writeLauncherLayoutParametersToXml(Context context, String layoutParametersFileName) {
        if (!mIsBackupSucceed) {
            return;
        }
        LayoutXMLComposer layoutXMLComposer = new LayoutXMLComposer();
        BackupRestoreContract.DeviceLayoutParameter deviceLayoutParameter = null;
        // With no per-mode data, the parameters are read from the launcher database instead.
        if (mBackupDataMap == null || mBackupDataMap.isEmpty()) {
            deviceLayoutParameter = LauncherDBParser.parseDeviceLayoutParameter(context);
        } else {
            // only the first model's device parameter is used
            for (BackupDataModel backupDataModel : mBackupDataMap.values()) {
                deviceLayoutParameter = backupDataModel.getDeviceLayoutParameter();
                break;
            }
        }
        mIsBackupSucceed = LayoutXMLGenerator.generateDeviceLayoutParameter(context, layoutXMLComposer, deviceLayoutParameter);
        // This overwrites the result of the generate step, but writeComposedDataToXml returns
        // false while the flag is false, so a generate failure still ends as false.
        mIsBackupSucceed = writeComposedDataToXml(layoutXMLComposer, layoutParametersFileName);
        FileLog.d(TAG, "onBackingUp: write composed layout parameters to "
                + BRLog.getModifiedPath(layoutParametersFileName) + " " + mIsBackupSucceed);
    }

    private void backupLauncherStandardLayoutHeaderForOplus32() {
        if (!mIsBackupSucceed || mIsBackupOneXmlOnly) {
            return;
        }
        // Skipped when only one XML is wanted, so the later content and write steps also find
        // nothing to do for this composer.
        mLayoutXMLComposerForOplus32 = new LayoutXMLComposer();
        mIsBackupSucceed = mLayoutXMLComposerForOplus32.startHeaderLayoutInfoTag();
        LogUtils.d("Backup", TAG, "onBackupStart: add backup standard info for oplus32, mIsBackupSucceed: " + mIsBackupSucceed);
    }

    private void backupLauncherStandardLayoutContentForOplus32(Context context) {
        if (!mIsBackupSucceed || mIsBackupOneXmlOnly) {
            return;
        }
        mIsBackupSucceed = LayoutXMLGeneratorForOplus32.generateBackupDataStandardToXml(context, mLayoutXMLComposerForOplus32);
        FileLog.d(TAG, "onBackingUp: backupLauncherStandardLayoutContentForOplus32 " + mIsBackupSucceed);
    }

    private void writeLauncherStandardLayoutToXmlForOplus32() {
        if (!mIsBackupSucceed || mIsBackupOneXmlOnly) {
            return;
        }
        String backupFileName = mSDLauncherBackupDir + File.separator + "launcher_layout.xml";
        // The null check covers a run where the header step was skipped because the flag was
        // already false.
        if (mLayoutXMLComposerForOplus32 != null) {
            // If closing the tag fails, the next call sees the false flag and writes nothing.
            mIsBackupSucceed = mLayoutXMLComposerForOplus32.endHeaderLayoutInfoTag();
            mIsBackupSucceed = writeComposedDataToXml(mLayoutXMLComposerForOplus32, backupFileName);
            FileLog.d(TAG, "onBackupEnd: write composed standard layout for oplus32 to "
                    + BRLog.getModifiedPath(backupFileName) + " " + mIsBackupSucceed);
        }
    }

    /**
     * Returns false without writing when the flag is already false or the composer produced an
     * empty string. A failed write deletes the target file, so no partial XML is left behind.
     */
    private boolean writeComposedDataToXml(LayoutXMLComposer layoutXMLComposer, String fileName) {
        if (!mIsBackupSucceed) {
            LogUtils.d("Backup", TAG, "onBackupEnd: write composed data to xml failed, mIsBackupSucceed is false");
            return false;
        }
        String xmlInputString = layoutXMLComposer.getXmlInputString();
        if (!TextUtils.isEmpty(xmlInputString)) {
            boolean writeToXml = LayoutXMLUtils.writeToXml(mPlugin.getFileDescriptor(fileName), xmlInputString);
            if (!writeToXml) {
                LayoutXMLUtils.deleteXmlFile(fileName);
            }
            return writeToXml;
        } else {
            LogUtils.d("Backup", TAG, "onBackupEnd: write composed data to xml failed, no composer inputString");
            return false;
        }
    }

    private void backupLauncherModeLayoutHeader() {
        // Modes without data get no composer. That absence is what makes the content and end steps
        // skip them.
        for (final LauncherMode mode : LauncherMode.values()) {
            if (mBackupDataMap == null || mBackupDataMap.isEmpty()) {
                continue;
            }
            BackupDataModel backupDataModel = mBackupDataMap.get(mode);
            if (backupDataModel == null) {
                continue;
            }
            LayoutXMLComposer layoutXMLComposer = new LayoutXMLComposer();
            if (mLayoutXMLComposerMap != null) {
                mLayoutXMLComposerMap.put(mode, layoutXMLComposer);
            }
            // Uses &= so one failed header keeps the flag false while the loop still opens
            // composers for the remaining modes.
            mIsBackupSucceed &= layoutXMLComposer.startHeaderLayoutInfoTag();
            LogUtils.d("Backup", TAG, "onBackupStart: add backup " + mode + " info, mIsBackupSucceed: " + mIsBackupSucceed);
        }
    }

    private void backupLauncherModeLayoutContent() {
        for (LauncherMode mode : LauncherMode.values()) {
            if (mBackupDataMap == null || mBackupDataMap.isEmpty()) {
                continue;
            }
            BackupDataModel backupDataModel = mBackupDataMap.get(mode);
            if (backupDataModel == null) {
                continue;
            }
            // The mode is stored on the model before generation, because the generator reads it
            // back to choose the drawer-only section.
            backupDataModel.setMode(mode);
            if (mIsBackupSucceed && mLayoutXMLComposerMap != null) {
                mIsBackupSucceed = LayoutXMLGenerator.generateBackupDataModeToXml(mLayoutXMLComposerMap.get(mode), backupDataModel);
            }
            if (!mIsBackupSucceed) {
                FileLog.d(TAG, "onBackingUp: generate data to xml filed: mode:" + mode + ", mIsBackupSucceed: " + false);
                // Stops at the first failing mode, so later modes keep only their header.
                return;
            }
        }
        FileLog.d(TAG, "onBackingUp: backupLauncherModeLayoutContent " + mIsBackupSucceed);
    }

    private void writeLauncherModeLayoutToXml(ArrayMap<LauncherMode, String> backupFileNameMap) {
        for (LauncherMode mode : LauncherMode.values()) {
            LayoutXMLComposer layoutXMLComposer = null;
            if (mLayoutXMLComposerMap != null) {
                layoutXMLComposer = mLayoutXMLComposerMap.get(mode);
            }
            if (layoutXMLComposer == null) {
                continue;
            }
            // With &= and then plain assignment, once any mode fails, every later mode's write
            // also returns false.
            mIsBackupSucceed &= layoutXMLComposer.endHeaderLayoutInfoTag();
            mIsBackupSucceed = writeComposedDataToXml(layoutXMLComposer, backupFileNameMap.get(mode));
            FileLog.d(TAG, "onBackupEnd: write composed " + mode
                    + " layout to " + BRLog.getModifiedPath(backupFileNameMap.get(mode)) + " " + mIsBackupSucceed);
        }
    }
}
