/*
 * Turns per-mode launcher layout data into XML files in the backup folder, and also writes a
 * layout parameters file, a tar of the app's data directory and copies of log files. Callers set
 * the plugin and folder, then the data, then call onBackupStart to open composers, onBackingUp to
 * fill them and write the side files, and onBackupEnd to close and write the layout XMLs and reset
 * every field. One shared mIsBackupSucceed flag links the steps: once it is false, later composing
 * and XML writes are skipped and the archive is not made, while log copies still run.
 */
package com.android.launcher.backup.backup;

import android.content.Context;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.android.common.debug.LogUtils;
import com.android.launcher.backup.mode.BackupDataModel;
import com.android.launcher.backup.mode.BackupRestoreContract;
import com.android.launcher.backup.util.LayoutXMLUtils;
import com.android.launcher.backup.util.TarToolUtils;
import com.android.launcher.mode.LauncherMode;
import com.android.launcher3.logging.FileLog;
import com.oplus.backup.sdk.common.utils.BRLog;
import com.oplus.backup.sdk.common.utils.FileUtils;
import com.oplus.backup.sdk.component.plugin.AbstractPlugin;

import java.io.File;
import java.util.Iterator;

public class LayoutBackupHelper {
    private static final String TAG = "BR-Launcher_LayoutBackupHelper";

    /**
     * Per-mode data from setBackupData; only modes present here get a composer and generated
     * content.
     */
    private ArrayMap<LauncherMode, BackupDataModel> mBackupDataMap;
    /**
     * Supplies the file descriptor for every written file, so it must be set before onBackingUp
     * and onBackupEnd.
     */
    private AbstractPlugin mPlugin;
    //base path of backup file dir
    private String mSDLauncherBackupDir;
    /**
     * Holds one composer for each mode with data, filled in onBackupStart. onBackupEnd nulls this
     * map, so each backup session needs a new helper.
     */
    private ArrayMap<LauncherMode, LayoutXMLComposer> mLayoutXMLComposerMap = new ArrayMap<>();
    private boolean mIsBackupOneXmlOnly = false;

    /**
     * Starts true. Once false, it stays false until onBackupEnd resets it, because every plain
     * assignment sits inside a check that it is still true and the remaining updates use AND. It
     * is the value returned to the plugin.
     */
    private boolean mIsBackupSucceed = true;

    /**
     * Composer for the Standard layout written to LAUNCHER_LAYOUT_XML. It stays null when only one
     * XML is wanted or when an earlier header failed.
     */
    private LayoutXMLComposer mLayoutXMLComposerForOplus32;

    /**
     * The parameters file goes first, so a failure there also stops both content passes and the
     * archive. The trace and file-log copies run even after a failure and never change the
     * returned result.
     */
    public boolean onBackingUp(Context context) {
        writeLauncherLayoutParametersToXml(context);
        backupLauncherStandardLayoutContentForOplus32(context);
        backupLauncherModeLayoutContent();
        if (mIsBackupSucceed) {
            //write db to file for old launcher version
            writeDatabaseToFileForOldVersion(context);
        }
        //write trace log to file
        writeTraceLogToFile(context);
        //write file log to file
        writeFileLogToFile(context);
        return mIsBackupSucceed;
    }

    /**
     * The Standard LAUNCHER_LAYOUT_XML file is closed and written before the per-mode files, so a
     * failure there skips every mode write. After that, all fields are cleared and the flag goes
     * back to true.
     */
    public void onBackupEnd(ArrayMap<LauncherMode, String> xmlModeBackupFileMap) {
        writeLauncherStandardLayoutToXmlForOplus32();
        writeLauncherModeLayoutToXml(xmlModeBackupFileMap);
        FileLog.d(TAG, "onBackupEnd: Success: " + mIsBackupSucceed);

        mPlugin = null;
        mSDLauncherBackupDir = null;

        if (mBackupDataMap != null) {
            mBackupDataMap.clear();
            mBackupDataMap = null;
        }

        if (mLayoutXMLComposerMap != null) {
            mLayoutXMLComposerMap.clear();
            mLayoutXMLComposerMap = null;
        }
        mLayoutXMLComposerForOplus32 = null;
        mIsBackupOneXmlOnly = false;
        mIsBackupSucceed = true;
    }

    /**
     * The returned flag becomes mLauncherBackupStarted in the plugin. With an unset or empty data
     * map no mode composer is made, and the result is true unless the Standard header fails.
     */
    public boolean onBackupStart(boolean isOneXmlOnly) {
        mIsBackupOneXmlOnly = isOneXmlOnly;
        backupLauncherModeLayoutHeader();
        backupLauncherStandardLayoutHeaderForOplus32();
        LogUtils.i("Backup", TAG, "onBackupStart: mIsBackupSucceed: " + mIsBackupSucceed);
        return mIsBackupSucceed;
    }

    /**
     * Skips the write and returns false when the flag is already false or the composed XML is
     * empty. A failed write passes the target path to LayoutXMLUtils.deleteXmlFile.
     */
    private boolean writeComposedDataToXml(LayoutXMLComposer targetLayoutXMLComposer, String targetXmlFileName) {
        if (mIsBackupSucceed) {
            String xml = targetLayoutXMLComposer.getXmlInputString();
            if (!TextUtils.isEmpty(xml)) {
                mIsBackupSucceed = LayoutXMLUtils.writeToXml(mPlugin.getFileDescriptor(targetXmlFileName), xml);
                // if write composer data to xml filed, delete xml file.
                if (!mIsBackupSucceed) {
                    LayoutXMLUtils.deleteXmlFile(targetXmlFileName);
                }
            } else {
                LogUtils.d("Backup", TAG, "onBackupEnd: write composed data to xml failed, no composer inputString");
                mIsBackupSucceed = false;
            }
        } else {
            LogUtils.d("Backup", TAG, "onBackupEnd: write composed data to xml failed, mIsBackupSucceed is false");
        }
        return mIsBackupSucceed;
    }

    /**
     * Skipped under the one-XML flag because the Standard mode composer then writes
     * LAUNCHER_LAYOUT_XML itself, as mapped by the plugin's path map.
     */
    private void backupLauncherStandardLayoutContentForOplus32(Context context) {
        if (mIsBackupSucceed && !mIsBackupOneXmlOnly) {
            // parse backup launcher standard layout data to xml composer for oplus32
            mIsBackupSucceed = LayoutXMLGeneratorForOplus32.generateBackupDataStandardToXml(context, mLayoutXMLComposerForOplus32);
            FileLog.d(TAG, "onBackingUp: backupLauncherStandardLayoutContentForOplus32 " + mIsBackupSucceed);
        }
    }

    /**
     * Walks the modes in enum order and fills only those with data, returning at the first failure
     * so later modes keep header-only composers. setMode is still applied to a mode whose
     * generation is skipped because the flag was already false.
     */
    private void backupLauncherModeLayoutContent() {
        for (LauncherMode launcherMode:LauncherMode.values()) {
            if (mBackupDataMap != null && !mBackupDataMap.isEmpty()) {
                BackupDataModel backupData = mBackupDataMap.get(launcherMode);
                if (backupData != null) {
                    backupData.setMode(launcherMode);
                    LayoutXMLComposer layoutXMLComposer = mLayoutXMLComposerMap.get(launcherMode);
                    if (mIsBackupSucceed) {
                        //parse backup backupData data to xml composer
                        mIsBackupSucceed = LayoutXMLGenerator.generateBackupDataModeToXml(layoutXMLComposer, backupData);
                    }
                    if (!mIsBackupSucceed) {
                        FileLog.d(TAG, "onBackingUp: generate data to xml filed: mode:"
                                + launcherMode + ", mIsBackupSucceed: " + mIsBackupSucceed);
                        return;
                    }
                }
            }
        }
        FileLog.d(TAG, "onBackingUp: backupLauncherModeLayoutContent " + mIsBackupSucceed);
    }

    /**
     * The footer result replaces the flag, which is known to be true on entry because of the check
     * above. writeComposedDataToXml then skips the write if closing the footer failed.
     */
    private void writeLauncherStandardLayoutToXmlForOplus32() {
        if (mIsBackupSucceed && !mIsBackupOneXmlOnly) {
            String backupLayoutXmlFile = mSDLauncherBackupDir + File.separator
                    + LauncherBackupPlugin.LAUNCHER_LAYOUT_XML;
            if (mLayoutXMLComposerForOplus32 != null) {
                // add launcher standard layout footer info to composer for oplus 32
                mIsBackupSucceed = mLayoutXMLComposerForOplus32.endHeaderLayoutInfoTag();
                // write launcher standard layout composer data to xml for oplus32
                writeComposedDataToXml(mLayoutXMLComposerForOplus32, backupLayoutXmlFile);
                FileLog.d(TAG, "onBackupEnd: write composed standard layout for oplus32 to "
                        + BRLog.getModifiedPath(backupLayoutXmlFile) + " " + mIsBackupSucceed);
            }
        }
    }

    /**
     * Composers exist only for modes that had data, so the plugin's path map is read only for
     * those modes. After one mode's write fails, the remaining modes log but write nothing.
     */
    private void writeLauncherModeLayoutToXml(ArrayMap<LauncherMode, String> xmlBackupFileMap) {
        for (LauncherMode mode:LauncherMode.values()) {
            LayoutXMLComposer layoutXMLComposer = mLayoutXMLComposerMap.get(mode);
            if (layoutXMLComposer != null) {
                String backupDataXmlFileName = xmlBackupFileMap.get(mode);
                // The footer result is combined with mIsBackupSucceed, so an earlier failure stays
                // false here before the write check runs.
                mIsBackupSucceed &= layoutXMLComposer.endHeaderLayoutInfoTag();
                // write launcher all mode layout composer data to xml
                writeComposedDataToXml(layoutXMLComposer, backupDataXmlFileName);
                FileLog.d(TAG, "onBackupEnd: write composed " + mode + " layout to "
                        + BRLog.getModifiedPath(backupDataXmlFileName) + " " + mIsBackupSucceed);
            }
        }
    }

    /**
     * Parameters come from the first data model when data is set, and otherwise straight from the
     * database. The generator's result replaces the flag, so a failed generation skips the write.
     * Example: a backup folder of /r/Layout gives /r/Layout/launcher_layout_parameters.xml.
     */
    private void writeLauncherLayoutParametersToXml(Context context) {
        if (mIsBackupSucceed) {
            String backupLayoutParametersXmlFile = mSDLauncherBackupDir + File.separator
                    + LauncherBackupPlugin.LAUNCHER_LAYOUT_PARAMETERS_XML;
            LayoutXMLComposer layoutXMLComposer = new LayoutXMLComposer();
            BackupRestoreContract.DeviceLayoutParameter deviceLayoutParameter = null;
            if (mBackupDataMap != null && !mBackupDataMap.isEmpty()) {
                Iterator<BackupDataModel> backupDataModelIterator = mBackupDataMap.values().iterator();
                if (backupDataModelIterator.hasNext()) {
                    BackupDataModel backupDataModel = backupDataModelIterator.next();
                    deviceLayoutParameter = backupDataModel.getDeviceLayoutParameter();
                }
            } else {
                deviceLayoutParameter = LauncherDBParser.parseDeviceLayoutParameter(context);
            }
            // parse backup launcher layout parameters data to xml composer
            mIsBackupSucceed = LayoutXMLGenerator.generateDeviceLayoutParameter(context,
                    layoutXMLComposer, deviceLayoutParameter);
            writeComposedDataToXml(layoutXMLComposer, backupLayoutParametersXmlFile);
            FileLog.d(TAG, "onBackingUp: write composed layout parameters to "
                    + BRLog.getModifiedPath(backupLayoutParametersXmlFile) + " " + mIsBackupSucceed);
        }
    }

    /**
     * The composer is created only when this step is allowed, so mLayoutXMLComposerForOplus32
     * stays null otherwise, and the write step checks for that.
     */
    private void backupLauncherStandardLayoutHeaderForOplus32() {
        if (mIsBackupSucceed && !mIsBackupOneXmlOnly) {
            mLayoutXMLComposerForOplus32 = new LayoutXMLComposer();
            // add header info for launcher standard layout for oplus 32
            mIsBackupSucceed = mLayoutXMLComposerForOplus32.startHeaderLayoutInfoTag();
            LogUtils.i("Backup", TAG, "onBackupStart: add backup standard info for oplus32"
                    + ", mIsBackupSucceed: " + mIsBackupSucceed);
        }
    }

    private void backupLauncherModeLayoutHeader() {
        for (LauncherMode launcherMode:LauncherMode.values()) {
            if (mBackupDataMap != null && !mBackupDataMap.isEmpty()) {
                BackupDataModel backupDataModel = mBackupDataMap.get(launcherMode);
                if (backupDataModel != null) {
                    LayoutXMLComposer layoutXMLComposer = new LayoutXMLComposer();
                    mLayoutXMLComposerMap.put(launcherMode, layoutXMLComposer);
                    // This uses AND, so one mode's failed header stays false even when later modes
                    // succeed. A map with no matching modes leaves the flag unchanged.
                    mIsBackupSucceed &= layoutXMLComposer.startHeaderLayoutInfoTag();
                    LogUtils.i("Backup", TAG, "onBackupStart: add backup " + launcherMode
                            + " info, mIsBackupSucceed: " + mIsBackupSucceed);
                }
            }
        }
    }

    /**
     * Packs the whole app data directory into com.android.launcher.tar in the backup folder. An
     * exception deletes any partly written archive. The outcome is only logged and never touches
     * mIsBackupSucceed.
     */
    private void writeDatabaseToFileForOldVersion(Context context) {
        String launcherDbPath = context.getDataDir().getAbsolutePath();
        File launcherDbFile = new File(launcherDbPath);
        String backupLauncherDbFile = mSDLauncherBackupDir + File.separator
                + LauncherBackupPlugin.LAUNCHER_PACKAGE_NAME + ".tar";
        boolean result = true;
        if (launcherDbFile.exists()) {
            try {
                TarToolUtils.archive(mPlugin, launcherDbPath, backupLauncherDbFile);
            } catch (Exception e) {
                LogUtils.e(TAG, "onBackingUp: writeDatabaseToFileForOldVersion "
                        + "-- tar archive file failed, e: " + e);
                File file = new File(backupLauncherDbFile);
                if (file.exists()) {
                    FileUtils.deleteFileOrFolder(file);
                }
                result = false;
            }
        } else {
            LogUtils.i("Backup", TAG, "onBackingUp: writeDatabaseToFileForOldVersion "
                    + BRLog.getModifiedPath(launcherDbPath) + " not exists, so return");
            return;
        }
        LogUtils.i("Backup", TAG, "onBackingUp: writeDatabaseToFileForOldVersion result: "
                + result);
    }

    /**
     * Copies layout_trace and then layout_trace1 through layout_trace4 from the app files
     * directory; i = 0 uses the bare name, and i = 3 gives layout_trace3. Every copy is tried even
     * after one fails, and the final log shows only the last copy's result.
     */
    private void writeTraceLogToFile(Context context) {
        boolean result = true;
        final String absolutePath = context.getApplicationContext().getFilesDir().getAbsolutePath() + File.separator;
        final String targetFilePath = mSDLauncherBackupDir + File.separator;
        String logPurposeAndOperation = "layout_trace";
        String logName = "";
        for (int i = 0; i < 5; i++) {
            logName = (i == 0) ? logPurposeAndOperation : (logPurposeAndOperation + i);
            // copy file to backup
            result = LayoutXMLUtils.copyFile(absolutePath + logName,
                    mPlugin.getFileDescriptor(targetFilePath + logName));
            if (!result) {
                LogUtils.d("Backup", TAG, "onBackingUp: writeTraceLogToFile -- copy to file failed");
            }
        }
        LogUtils.i("Backup", TAG, "onBackingUp: writeTraceLogToFile result: " + result);
    }

    /**
     * Same pattern for log-0 and log-1: both copies are attempted, failures are only logged, and
     * the final result reflects log-1 alone.
     */
    private void writeFileLogToFile(Context context) {
        boolean result = true;
        final String absolutePath = context.getApplicationContext().getFilesDir().getAbsolutePath() + File.separator;
        final String targetFilePath = mSDLauncherBackupDir + File.separator;
        String logPurpose = "log-";
        String logName = "";
        for (int i = 0; i < 2; i++) {
            logName = logPurpose + i;
            // copy file to backup
            result = LayoutXMLUtils.copyFile(absolutePath + logName,
                    mPlugin.getFileDescriptor(targetFilePath + logName));
            if (!result) {
                LogUtils.d("Backup", TAG, "onBackingUp: writeFileLogToFile -- copy to file failed");
            }
        }
        LogUtils.i("Backup", TAG, "onBackingUp: writeFileLogToFile result: " + result);
    }

    /**
     * A null map is ignored, keeping whatever map was set before.
     */
    public void setBackupData(ArrayMap<LauncherMode, BackupDataModel> backupMap) {
        if (backupMap != null) {
            mBackupDataMap = backupMap;
        }
    }

    /**
     * Must be called before onBackingUp and onBackupEnd, which build every path from this folder
     * and open every file through the plugin.
     */
    public void setBackupFilePath(AbstractPlugin plugin, String launcherBackupPath) {
        mPlugin = plugin;
        //base path of backup file dir
        mSDLauncherBackupDir = launcherBackupPath;
    }
}
