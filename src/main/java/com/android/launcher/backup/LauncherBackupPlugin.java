/*
 * Backs up the launcher's home-screen layout as a plugin that the backup engine drives through its
 * lifecycle callbacks. onCreate builds one LayoutBackupHelper per LauncherMode. onPrepare fixes
 * the output folder and, through prepare, records which modes have an item table and opens an XML
 * composer for each mode that is ready. onBackup archives the app data directory, asks each helper
 * for a BackupDataModel and writes its screens, items and settings into that mode's composer,
 * filling a missing Standard or Drawer layout from the other; onDestroy then finishes each
 * composer and writes its XML to a per-mode file. Every step shares the mIsBackupSucceed flag, and
 * mCompletedCount, set in onBackup only while that flag is still true, decides the result
 * onDestroy reports.
 */
package com.android.launcher.backup;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.media.LogLineStarter;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.SparseArray;

import com.android.common.debug.LogUtils;
import com.android.common.util.BrandComponentUtils;
import com.android.common.util.OplusLauncherDbUtils;
import com.android.common.util.BooleanLogUtils;
import com.android.launcher.R;
import com.android.launcher.mode.LauncherMode;
import com.android.launcher.mode.LauncherModeManager;
import com.android.launcher.backup.util.TarToolUtils;
import com.android.launcher3.util.IOUtils;
import com.oplus.backup.sdk.common.host.BREngineConfig;
import com.oplus.backup.sdk.common.utils.FileUtils;
import com.oplus.backup.sdk.compat.DataSizeUtils;
import com.oplus.backup.sdk.component.BRPluginHandler;
import com.oplus.backup.sdk.component.plugin.BackupPlugin;
import com.oplus.backup.sdk.host.listener.ProgressHelper;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Set;

import logging.FlagLogUtils;
import logging.IntLogUtils;
import logging.ExceptionLogUtils;

/**
 * The callbacks depend on their order: onBackup reads mHasItemTableMap filled by prepare, and
 * onEnd builds paths from the folder set in onPrepare.
 */
public class LauncherBackupPlugin extends BackupPlugin {
    /**
     * Passed with a count of 1 to DataSizeUtils.estimateSize to give the preview size.
     */
    public static final int TYPE_LAUNCHER = 352;
    /**
     * The whole backup counts as one unit of progress, so the completed count is either 0 or 1.
     */
    public static final int MAX_COUNT = 1;
    private static final String TAG = "LauncherBackupPlugin";
    private static final String LAUNCHER_PACKAGE_NAME = "com.android.launcher";
    public static final String LAUNCHER_OLD50_LAYOUT_XML = BrandComponentUtils.getString(
            R.string.LauncherBackupPlugin_LAUNCHER_OLD50_LAYOUT_XML);
    public static final String LAUNCHER_OPLUS50_LAYOUT_XML = "launcher_oplus50_layout.xml";
    public static final String LAUNCHER_LAYOUT_XML = "launcher_layout.xml";
    public static final String LAUNCHER_LAYOUT_DRAW_XML = "launcher_draw_layout.xml";
    public static final String LAUNCHER_LAYOUT_SIMPLE_XML = "launcher_simple_layout.xml";
    public static final String SDCARD_TARGET_FOLDER = "Layout";
    public Context mContext = null;
    public String mSDLauncherBackupPath = null;
    /**
     * Starts true and is only cleared or ANDed with step results, so one failure in composing or
     * writing lasts for the rest of the run and makes later XML steps return early.
     */
    public boolean mIsBackupSucceed = true; // no error happen, it is true, else it is set to false
    /**
     * When true, the Standard composer is written to launcher_layout.xml instead of its mapped
     * file name.
     */
    public boolean mIsBackupOneXmlOnly = false; // backup only one xml
    /**
     * Set to 1 at the end of onBackup only if no step had failed so far; onDestroy turns it into
     * the result code.
     */
    private int mCompletedCount = 0;
    private String mLauncherDataDir;
    /**
     * Filled in onCreate with one helper for every LauncherMode value.
     */
    private ArrayMap<LauncherMode, LayoutBackupHelper> mLayoutBackupHelperMaps = new ArrayMap<>();
    // LayoutXMLComposer is responsible to generate the layout xml of each mode
    private ArrayMap<LauncherMode, LayoutXMLComposer> mLayoutXMLComposerMaps = new ArrayMap<>();
    /**
     * Filled in prepare for every mode; onBackup unboxes each entry, so prepare must run before
     * onBackup.
     */
    private ArrayMap<LauncherMode, Boolean> mHasItemTableMap = new ArrayMap<>();
    /**
     * Maps each mode to its output file name, filled by initLayoutFileName; a mode with no entry
     * is written to the bare folder path in onEnd.
     */
    private ArrayMap<LauncherMode, String> mLayoutFileNameMaps = new ArrayMap<>();

    /**
     * Archives the whole app data directory into com.android.launcher.tar inside the backup
     * folder. Returns false if the directory is missing or archiving throws; in the second case
     * any partly written tar is deleted so no truncated archive stays in the backup. onBackup only
     * logs the result; it does not touch mIsBackupSucceed.
     */
    private boolean backupOldDatabase() {
        File file = new File(mLauncherDataDir);
        if (!file.exists()) {
            LogUtils.w(TAG, LogLineStarter.startLine("backupOldDatabase ").append(mLauncherDataDir)
                    .append(" not exists, so return").toString());
            return false;
        }

        boolean result = false;
        String launcherTarPath = mSDLauncherBackupPath + File.separator + "com.android.launcher.tar";
        try {
            TarToolUtils.archive(this, mLauncherDataDir, launcherTarPath);
            result = true;
        } catch (Exception e) {
            LogUtils.w(TAG, "backupOldDatabase TarToolUtils.archive e = " + e);
            File nativeFile = new File(launcherTarPath);
            if (nativeFile.exists()) {
                FileUtils.deleteFileOrFolder(nativeFile);
            }
        }
        return result;
    }

    /**
     * Copies the trace files from the app files directory to the backup folder. Index 0 uses the
     * bare name and indices 1 to maxCount-1 go through IndexedFileNames.withIndex. Each copy is
     * tried on its own, so a failure is logged and the loop moves on; copyFile skips a missing
     * source.
     */
    private void backupLauncherTraceFiles(String fileName, int maxCount) {
        String sourcePath = mContext.getApplicationContext().getFilesDir().getAbsolutePath()
                + File.separator;
        String targetPath = mSDLauncherBackupPath + File.separator;

        for (int i = 0; i < maxCount; i++) {
            // the first trace file has no index suffix
            String name = (i == 0) ? fileName : android.support.v4.media.IndexedFileNames.withIndex(fileName, i);
            String source = sourcePath + name;
            String target = targetPath + name;
            try {
                copyFile(source, target);
            } catch (Exception e) {
                ExceptionLogUtils.log("backupLauncherTraceFiles -- copy file failed, e: ", e, TAG);
            }
        }
    }

    /**
     * Unlike the trace copy, every name here, index 0 included, goes through withIndex; onBackup
     * passes 2, so indices 0 and 1 are tried.
     */
    private void backupLauncherFileLog(String logFile, int maxCount) {
        String targetPath = mSDLauncherBackupPath + File.separator;
        String sourcePath = mContext.getApplicationContext().getFilesDir().getAbsolutePath()
                + File.separator;
        for (int i = 0; i < maxCount; i++) {
            String name = android.support.v4.media.IndexedFileNames.withIndex(logFile, i);
            String source = sourcePath + name;
            String target = targetPath + name;
            try {
                copyFile(source, target);
            } catch (Exception e) {
                ExceptionLogUtils.log("backupLauncherTraceFiles -- copy file failed, e: ", e, TAG);
            }
        }
    }

    /**
     * Returns true without creating the target when the source is missing or is a directory. An
     * IOException is rethrown to the caller, while any other exception is logged and gives false;
     * both streams are closed in finally on every path.
     */
    private boolean copyFile(String sourcePath, String targetPath) throws IOException {
        boolean result = true;
        FileInputStream input = null;
        FileOutputStream output = null;

        try {
            File sourceFile = new File(sourcePath);
            if (!sourceFile.exists() || !sourceFile.isFile()) {
                // nothing to copy
                return true;
            }
            input = new FileInputStream(sourceFile);
            FileDescriptor fd = getFileDescriptor(targetPath);
            output = new FileOutputStream(fd);
            // Copies in 32 KB chunks until read returns -1 at end of file.
            final byte[] buffer = new byte[32768];
            for (int readLength = input.read(buffer); readLength != -1; readLength = input.read(buffer)) {
                output.write(buffer, 0, readLength);
            }
            output.flush();
            FileDescriptor targetFd = output.getFD();
            targetFd.sync(); // sync the copied data to file, sync ret is void type
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            result = false;
            LogUtils.e(TAG, "failed to copy file e=" + e);
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (Exception e) {
                    LogUtils.e(TAG, "Error occur while close out stream");
                }
            }
            if (input != null) {
                try {
                    input.close();
                } catch (Exception e) {
                    LogUtils.e(TAG, "Error occur while close in stream");
                }
            }
        }

        return result;
    }

    /**
     * Sets the model's mode to the target mode before writing, so when one mode's data is reused
     * for another, checkAndWriteLayoutData sees the target mode. Drawer data built as Standard
     * skips the drawer setting tag, and Standard data built as Drawer gets one from its
     * getDrawerModeSetting. The composer opened in prepare is reused; if there is none, a new one
     * is opened and its startCompose result is ANDed into mIsBackupSucceed.
     */
    private void buildLayoutData(BackupDataModel backupDataModel, LauncherMode launcherMode) {
        LogUtils.d(TAG, "buildLayoutData, mode:" + launcherMode);
        backupDataModel.setMode(launcherMode);
        LayoutXMLComposer composer = mLayoutXMLComposerMaps.get(launcherMode);
        if (composer == null) {
            // layout.xml
            composer = new LayoutXMLComposer();
            mIsBackupSucceed &= composer.startCompose();
            mLayoutXMLComposerMaps.put(launcherMode, composer);
        }
        checkAndWriteLayoutData(composer, backupDataModel);
    }

    /**
     * For Drawer mode the drawer setting tag is written first, then the layout records.
     * mIsBackupSucceed is checked before each part so nothing is appended to a composer after an
     * earlier failure, and any failed write clears the flag.
     */
    private void checkAndWriteLayoutData(LayoutXMLComposer composer,
            BackupDataModel backupDataModel) {
        LogUtils.d(TAG, "checkAndWriteLayoutData");
        if (!mIsBackupSucceed) {
            LogUtils.e(TAG, "checkAndWriteLayoutData: 0 - mIsBackupSucceed false!");
            return;
        }
        LauncherMode launcherMode = backupDataModel.getMode();
        if (LauncherMode.Drawer == launcherMode) {
            if (!writeDrawerSettingDataTOXML(composer, backupDataModel.getDrawerModeSetting())) {
                mIsBackupSucceed = false;
            }
        }

        if (!mIsBackupSucceed) {
            LogUtils.e(TAG, "checkAndWriteLayoutData: 1 - mIsBackupSucceed false!");
            return;
        }

        if (!writeLayoutDBToXML(composer, backupDataModel.getLayoutMap(),
                backupDataModel.getLayoutParameter())) {
            mIsBackupSucceed = false;
        }
    }

    private boolean writeDrawerSettingDataTOXML(LayoutXMLComposer composer,
            BackupRestoreContract.DrawerModeSetting drawerModeSetting) {
        return composer.startDrawerModeSettingTag(drawerModeSetting);
    }

    /**
     * @param sourceArray item record,each row data
     * @param composer layout composer
     * @return backup result
     */
    public boolean writeLayoutDBToXML(LayoutXMLComposer composer,
            SparseArray<ArrayList<?>> sourceArray,
            BackupRestoreContract.LayoutParameter parameter) {
        // A null composer or array fails the whole write. When a mode parameter is given, its tag
        // is written before any record.
        if (composer == null) {
            LogUtils.w(TAG, "writeLayoutDBToXML -- mStandardLayoutXMLComposer is null!");
            return false;
        }

        if (sourceArray == null) {
            LogUtils.w(TAG, "writeLayoutDBToXML -- layoutMap is null!");
            return false;
        }

        if (parameter != null) {
            if (!composer.startModeParameterTag(parameter)) {
                return false;
            }
        }
        // SparseArray.get looks up by key, not by position, so the loop expects keys 0 to
        // size()-1. For example, with keys 0, 1 and 3, size() is 3 and key 3 is never visited.
        int mapSize = sourceArray.size();

        // write actual data to layout.xml
        for (int mapKey = 0; mapKey < mapSize; mapKey++) {
            final ArrayList data = sourceArray.get(mapKey);
            if (data != null) {
                int listSize = data.size();
                IntLogUtils.log("writeLayoutDBToXML -- mapKey = ", mapKey, ", listSize = ",
                        listSize, TAG);
                // A null or empty list writes no tags; a non-empty list is wrapped in a start and
                // an end tag for its key.
                if (listSize > 0) {
                    if (!composer.startOneTypeLayoutRecordTag(mapKey)) {
                        LogUtils.e(TAG, "writeLayoutDBToXML --startOneTypeLayoutRecordTag1 error");
                        return false;
                    }
                    // Key 0 holds ScreenInfo rows. Every other key holds BackupItemInfo rows of
                    // that type, and each row is passed together with its key.
                    if (mapKey == 0) {
                        // store the screen index
                        for (int i = 0; i < listSize; i++) {
                            boolean ret = composer.addOneScreenRecord(
                                    (BackupRestoreContract.ScreenInfo) data.get(i));
                            // The first failed record stops the write and returns false with the
                            // type tag still open; the caller then clears mIsBackupSucceed, so
                            // this composer is never finished or saved.
                            if (!ret) {
                                LogUtils.e(TAG, "writeLayoutDBToXML -- add one screen record error,"
                                        + " stop write!");
                                return false;
                            }
                        }
                    } else {
                        // store the item data
                        for (int i = 0; i < listSize; i++) {
                            boolean ret = composer.addOneItemRecord(mapKey,
                                    (BackupRestoreContract.BackupItemInfo) data.get(i));
                            if (!ret) {
                                LogUtils.e(TAG,
                                        "writeLayoutDBToXML -- add one item record error, stop write!");
                                return false;
                            }
                        }
                    }
                    boolean ret = composer.endOneTypeLayoutRecordTag(mapKey);
                    if (!ret) {
                        LogUtils.e(TAG, "writeLayoutDBToXML -- end tag error, stop write!");
                        return false;
                    }
                }
            }
        }

        return true;
    }

    /**
     * Relies on mContext already being set, because each helper is built with it.
     */
    private void initBackupHelper() {
        for (LauncherMode mode : LauncherMode.values()) {
            LayoutBackupHelper helper = new LayoutBackupHelper(mContext, mode);
            mLayoutBackupHelperMaps.put(mode, helper);
        }
    }

    /**
     * Standard maps to the oplus50 file name; launcher_layout.xml is used only when
     * mIsBackupOneXmlOnly is set.
     */
    private void initLayoutFileName() {
        mLayoutFileNameMaps.put(LauncherMode.Standard, LAUNCHER_OPLUS50_LAYOUT_XML);
        mLayoutFileNameMaps.put(LauncherMode.Drawer, LAUNCHER_LAYOUT_DRAW_XML);
        mLayoutFileNameMaps.put(LauncherMode.Simple, LAUNCHER_LAYOUT_SIMPLE_XML);
        LogUtils.d(TAG, "initLayoutFileName, mLayoutFileNames:" + mLayoutFileNameMaps.toString());
    }

    /**
     * Writes the string as UTF-8 through the descriptor from getFileDescriptor, flushing and
     * syncing before it returns true. An empty text or path returns false without touching any
     * file. Any exception is logged and gives false, and the stream is closed quietly in every
     * case.
     */
    public boolean writeToFile(String filePath, String inputString) {
        if (TextUtils.isEmpty(inputString) || TextUtils.isEmpty(filePath)) {
            LogUtils.e(TAG, "writeToFile fileName " + filePath);
            return false;
        }

        final byte[] data = inputString.getBytes(StandardCharsets.UTF_8);
        FileOutputStream output = null;
        try {
            FileDescriptor targetFd = getFileDescriptor(filePath);
            output = new FileOutputStream(targetFd);
            output.write(data, 0, data.length);
            output.flush();
            targetFd = output.getFD();
            targetFd.sync(); // sync the written data to file, sync ret is void type
            return true;
        } catch (Exception e) {
            LogUtils.e(TAG, "writeToFile -- write error, e: " + e);
            return false;
        } finally {
            IOUtils.closeSilently(output);
        }
    }

    /**
     * Removes the file on a best-effort basis: a null or empty path does nothing, and a failed
     * delete or an exception is only logged. writeLayoutDataToFile relies on the null case to skip
     * deletion when no file was written.
     */
    public static void deleteBackupXmlFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        LogUtils.w(TAG, "deleteBackupXmlFile");
        try {
            File xmlFile = new File(filePath);
            if (xmlFile.exists()) {
                if (!xmlFile.delete()) {
                    LogUtils.w(TAG, "deleteBackupXmlFile xmlFile.delete failed. xmlFile = "
                            + xmlFile);
                }
            }
        } catch (Exception e) {
            ExceptionLogUtils.log("deleteBackupXmlFile e = ", e, TAG);
        }
    }

    @Override
    public void onCreate(final Context context, final BRPluginHandler pluginHandler,
                         final BREngineConfig brEngineConfig) {
        LogUtils.d(TAG, "onCreate");
        // mContext is assigned before initBackupHelper because the helpers are built with it; the
        // data directory is read after super.onCreate.
        mContext = context;
        initBackupHelper();
        super.onCreate(context, pluginHandler, brEngineConfig);
        mLauncherDataDir = context.getDataDir().getAbsolutePath();
    }

    @Override
    public void onPause(Bundle bundle) {

    }

    @Override
    public void onCancel(Bundle bundle) {

    }

    @Override
    public void onContinue(Bundle bundle) {

    }

    /**
     * Reports one unit of work, sets the output folder from the engine's backup root, the
     * separator and SDCARD_TARGET_FOLDER, and then runs prepare. onBackup and onEnd build every
     * file path from mSDLauncherBackupPath, so it must be set here.
     */
    @Override
    public Bundle onPrepare(Bundle inParam) {
        Bundle outParam = new Bundle();
        ProgressHelper.putMaxCount(outParam, MAX_COUNT);
        BREngineConfig brEngineConfig = getBREngineConfig();
        mSDLauncherBackupPath = androidx.concurrent.futures.TwoPartFinisher.finishWith(new StringBuilder()
                .append(brEngineConfig.getBackupRootPath()), File.separator, SDCARD_TARGET_FOLDER);
        LogUtils.d(TAG, LogLineStarter.startLine("onPrepare path: ").append(mSDLauncherBackupPath).toString());
        prepare();
        return outParam;
    }

    /**
     * Gives only a size estimate for a single launcher item and reads no layout data.
     */
    @Override
    public Bundle onPreview(Bundle inParam) {
        LogUtils.d(TAG, "onPreview");
        Bundle outParam = new Bundle();
        ProgressHelper.putMaxCount(outParam, MAX_COUNT);
        ProgressHelper.putPreviewDataSize(outParam, DataSizeUtils.estimateSize(TYPE_LAUNCHER, 1));
        return outParam;
    }

    @Override
    public void onBackup(Bundle bundle) {
        LogUtils.d(TAG, "onBackup");
        // The tar archive is skipped if prepare already failed to open a composer.
        if (mIsBackupSucceed) {
            boolean result = backupOldDatabase();
            BooleanLogUtils.log("backupOldDatabase result: ", result, TAG);
        }

        ArrayMap<LauncherMode, BackupDataModel> backupDataMap = new ArrayMap<>();
        BackupDataModel backupData;
        for (LauncherMode launcherMode : LauncherMode.values()) {
            backupData = null;
            // Unboxing needs a prepare entry for every mode; a missing entry would throw
            // NullPointerException here.
            boolean hasTable = mHasItemTableMap.get(launcherMode);
            final LayoutBackupHelper backupHelper = mLayoutBackupHelperMaps.get(launcherMode);
            LogUtils.d(TAG, androidx.slice.widget.BooleanLines.lineWithBoolean("onBackup, hasTable:", hasTable, ", helper:")
                    .append(backupHelper != null).append(", mode:").append(launcherMode).toString());
            if (backupHelper != null) {
                // createBackupData is called only for modes whose item table exists. A null model
                // leaves the mode out of backupDataMap, so nothing is written for it.
                if (hasTable) {
                    backupData = backupHelper.createBackupData(mContext);
                }
            } else {
                LogUtils.d(TAG, "LauncherBackupPlugin, onBackup, helper is null");
            }
            if (backupData != null) {
                backupDataMap.put(launcherMode, backupData);
                buildLayoutData(backupData, launcherMode);
            }
        }

        // When no mode produced data, the method returns before the trace and log copies and the
        // progress update; mCompletedCount stays 0, so onDestroy reports result 2.
        if (backupDataMap.isEmpty()) {
            LogUtils.e(TAG, "No data found to backup!");
            return;
        }
        LogUtils.d(TAG, LogLineStarter.startLine("onBackUp, data size:").append(backupDataMap.size()).toString());

        // if no standard table, use drawer table as standard table
        if (backupDataMap.get(LauncherMode.Standard) == null
                && backupDataMap.get(LauncherMode.Drawer) != null) {
            LogUtils.w(TAG, "No standard table, use drawer table data as standard data.");
            buildLayoutData(backupDataMap.get(LauncherMode.Drawer), LauncherMode.Standard);
        }

        // if no drawer table, use standard table as drawer table
        if (backupDataMap.get(LauncherMode.Drawer) == null
                && backupDataMap.get(LauncherMode.Standard) != null) {
            buildLayoutData(backupDataMap.get(LauncherMode.Standard), LauncherMode.Drawer);
        }
        // These copies run whatever the state of mIsBackupSucceed, and they never change it.
        backupLauncherTraceFiles("layout_trace", 5);
        backupLauncherFileLog("log-", 2);

        if (mIsBackupSucceed) {
            // The completed count is fixed here; failures later in onEnd change mIsBackupSucceed
            // but not mCompletedCount.
            mCompletedCount = 1;
        }
        Bundle outParam = new Bundle();
        ProgressHelper.putMaxCount(outParam, MAX_COUNT);
        ProgressHelper.putCompletedCount(outParam, mCompletedCount);
        getPluginHandler().updateProgress(outParam);
    }

    @Override
    public Bundle onDestroy(Bundle bundle) {
        // onEnd writes the XML files first; after that the result is 1 when mCompletedCount
        // reached 1 and 2 otherwise.
        onEnd();
        Bundle outParam = new Bundle();
        ProgressHelper.putBRResult(outParam, mCompletedCount < 1 ? 2 : 1);
        ProgressHelper.putMaxCount(outParam, MAX_COUNT);
        ProgressHelper.putCompletedCount(outParam, mCompletedCount);
        LogUtils.d(TAG, "onDestroy =" + outParam);
        return outParam;
    }

    public void onEnd() {
        LogUtils.d(TAG, "onEnd");
        // Covers every mode that has a composer, including composers created only by the fallbacks
        // in onBackup.
        Set<LauncherMode> keySets = mLayoutXMLComposerMaps.keySet();
        for (LauncherMode launcherMode : keySets) {
            // The path is rebuilt on each pass so one mode's file name never carries over to the
            // next.
            String backupPath = mSDLauncherBackupPath + File.separator;
            final LayoutXMLComposer composer = mLayoutXMLComposerMaps.get(launcherMode);
            if (composer != null) {
                String file = mLayoutFileNameMaps.get(launcherMode);
                if (launcherMode == LauncherMode.Standard && mIsBackupOneXmlOnly) {
                    backupPath = androidx.appcompat.view.TwoPartJoiner.join(backupPath, LAUNCHER_LAYOUT_XML);
                } else if (!TextUtils.isEmpty(file)) {
                    backupPath = androidx.appcompat.view.TwoPartJoiner.join(backupPath, file);
                }
                LogUtils.d(TAG, "onEnd, mode:" + launcherMode + ", file:" + backupPath);
                writeLayoutDataToFile(backupPath, composer);
            }
        }
    }

    /**
     * Does nothing once mIsBackupSucceed is false, so after the first failing mode the remaining
     * composers are neither finished nor written. Otherwise endCompose closes the document and its
     * XML string is written, with the flag taking the result of each step.
     */
    private void writeLayoutDataToFile(String backupPath, LayoutXMLComposer composer) {
        if (!mIsBackupSucceed) {
            return;
        }

        if (composer != null) {
            String saveFileString = backupPath;
            mIsBackupSucceed = composer.endCompose();
            if (mIsBackupSucceed) {
                String inputString = composer.getXmlInputString();
                if (!TextUtils.isEmpty(inputString)) {
                    mIsBackupSucceed = writeToFile(saveFileString, inputString);
                } else {
                    // The path is cleared so deleteBackupXmlFile below returns at once, because
                    // nothing was written.
                    saveFileString = null;
                    mIsBackupSucceed = false;
                    LogUtils.w(TAG, "onEnd() inputString = null");
                }
            } else {
                saveFileString = null;
                LogUtils.w(TAG, "onEnd() -- end compose error, backup failed!");
            }
            // Only a failed writeToFile reaches this point with a path still set, so only a partly
            // written file is removed.
            if (!mIsBackupSucceed) {
                deleteBackupXmlFile(saveFileString);
            }
        }
    }

    /**
     * Fills mLayoutFileNameMaps and mHasItemTableMap for every mode. A composer is opened only
     * when the item table exists and the helper's onStartBackup succeeds. A failed startCompose
     * clears mIsBackupSucceed, which also stops the tar step and all layout writing in onBackup.
     */
    public void prepare() {
        LogUtils.d(TAG, "prepare()");
        initLayoutFileName();
        for (LauncherMode launcherMode : LauncherMode.values()) {
            // check whether the item table of this mode exists
            Uri itemUri = LauncherModeManager.getItemContentUri(mContext, launcherMode);
            boolean hasTable = OplusLauncherDbUtils.isTableExist(mContext, itemUri);
            FlagLogUtils.log(new StringBuilder().append("prepare, itemUri:").append(itemUri)
                    .append(", mode:").append(launcherMode).append(", hasTable:"), hasTable, TAG);
            mHasItemTableMap.put(launcherMode, hasTable);

            LayoutBackupHelper helper = mLayoutBackupHelperMaps.get(launcherMode);
            // With no table, no composer is opened here, and onBackup skips this mode unless a
            // fallback fills it from the other mode.
            if (hasTable && helper != null) {
                boolean prepareResult = helper.onStartBackup(mContext);
                if (prepareResult) {
                    LayoutXMLComposer composer = new LayoutXMLComposer();
                    mLayoutXMLComposerMaps.put(launcherMode, composer);
                    // layout.xml
                    mIsBackupSucceed &= composer.startCompose();
                }
            }
        }
    }
}
