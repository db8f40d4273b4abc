/*
 * Builds one layout visualization XML file per launcher mode during a backup, in three phases that
 * share one success flag. The caller first hands over per-mode backup data and target file names
 * through setBackupData, plus the plugin through setBackupFilePath. Then onBackupStart creates a
 * composer per mode and opens its header tag, onBackingUp fills each composer from the mode's data
 * model, and onBackupEnd closes the tag, writes the file and drops all per-backup state. Once the
 * flag turns false, the generation and file-writing steps skip their work, so a failure in one
 * phase makes the later phases fail too.
 */
package com.android.launcher.backup.backrestore.layoutvisualization;

import logging.DebugLogger;

import android.os.UserHandle;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.android.launcher.backup.mode.BackupDataModel;
import com.android.launcher.backup.util.LayoutXMLUtils;
import com.android.launcher.mode.LauncherMode;
import com.android.launcher.sellmode.SaleModeGenerateXmlUtils;
import com.oplus.backup.sdk.common.utils.BRLog;
import com.oplus.backup.sdk.component.plugin.AbstractPlugin;
import com.oplus.basecommon.log.LogUtils;

import formatting.MessageFormatter;

public class LayoutVisualizationHelper {
    private static final String TAG = "BR-Launcher_LayoutVisualizationHelper";

    /**
     * Filled only by the header phase, one composer per mode that has backup data; the content and
     * tail phases look composers up here, so calling them before onBackupStart finds none.
     */
    private final ArrayMap<LauncherMode, LayoutVisualizationXMLComposer>
        mLayoutVisualizationXMLComposerMap = new ArrayMap<>();

    private ArrayMap<LauncherMode, BackupDataModel> mBackupDataMap = new ArrayMap<>();

    private AbstractPlugin mPlugin;

    private boolean mIsLayoutVisualizationBackupSucceed = true;

    /**
     * Its keys decide which modes every phase visits; a mode listed here but absent from
     * mBackupDataMap gets no composer and is skipped throughout.
     */
    private ArrayMap<LauncherMode, String> mXmlModeVisualizationFileMap = new ArrayMap<>();

    public static boolean isTurnOnLayoutVisualization() {
        // Only for the primary user (id 0) with debug logging enabled
        return UserHandle.myUserId() == 0 && LogUtils.isLoggableDebug();
    }

    private boolean writeComposedDataToXml(LayoutVisualizationXMLComposer composer, String fileName) {
        if (!mIsLayoutVisualizationBackupSucceed) {
            LogUtils.d(TAG, "writeComposedDataToXml: write composed data to xml failed, mIsLayoutVisualizationBackupSucceed is false");
            return false;
        }
        String inputString = composer.getXmlInputString();
        if (TextUtils.isEmpty(inputString)) {
            LogUtils.d(TAG, "writeComposedDataToXml: write composed data to xml failed, no composer inputString");
            return false;
        }
        boolean writeSuccess;
        // With sale-mode custom layouts supported and no plugin set, the file goes through the
        // sale-mode writer by name; otherwise it is written through the plugin's file descriptor
        // for that name.
        if (SaleModeGenerateXmlUtils.isSupportSaleModeCustomLayout() && mPlugin == null) {
            writeSuccess = SaleModeGenerateXmlUtils.writeToXmlForSaleMode(fileName, inputString);
        } else {
            writeSuccess = LayoutXMLUtils.writeToXml(mPlugin.getFileDescriptor(fileName), inputString);
        }
        if (LogUtils.isLoggableDebug()) {
            StringBuilder sb = MessageFormatter.format("writeComposedDataToXml: writeSuccess = ", ", mPlugin = ", writeSuccess);
            sb.append(mPlugin).append(", isSupportSaleModeCustomLayout() = ").append(SaleModeGenerateXmlUtils.isSupportSaleModeCustomLayout());
            LogUtils.d(TAG, sb.toString());
        }
        if (!writeSuccess) {
            // Removes the file after a failed write so that no partial XML is left behind.
            LayoutXMLUtils.deleteXmlFile(fileName);
        }
        return writeSuccess;
    }

    private void writeLauncherVisualizationLayoutContent() {
        for (LauncherMode launcherMode : mXmlModeVisualizationFileMap.keySet()) {
            BackupDataModel backupDataModel = mBackupDataMap.get(launcherMode);
            if (backupDataModel == null) {
                continue;
            }
            // The model is tagged with its map key before generation, so the generator sees which
            // mode it is rendering.
            backupDataModel.setMode(launcherMode);
            if (mIsLayoutVisualizationBackupSucceed) {
                mIsLayoutVisualizationBackupSucceed = LayoutVisualizationXMLGenerator
                    .generateLayoutVisualizationDataModeToXml(
                        mLayoutVisualizationXMLComposerMap.get(launcherMode),
                        backupDataModel);
            }
            // The first failing mode ends the loop, so later modes are not generated and the
            // summary log below is not reached.
            if (!mIsLayoutVisualizationBackupSucceed) {
                LogUtils.d(TAG, "writeLauncherVisualizationLayoutContent: generate data to xml filed: mode:" + launcherMode + ", mIsLayoutVisualizationBackupSucceed: false");
                return;
            }
        }
        DebugLogger.log(TAG, new StringBuilder("writeLauncherVisualizationLayoutContent: mIsLayoutVisualizationBackupSucceed "), mIsLayoutVisualizationBackupSucceed);
    }

    private void writeLauncherVisualizationLayoutHeader() {
        for (LauncherMode launcherMode : mXmlModeVisualizationFileMap.keySet()) {
            BackupDataModel backupDataModel = mBackupDataMap.get(launcherMode);
            if (backupDataModel == null) {
                continue;
            }
            LayoutVisualizationXMLComposer composer = new LayoutVisualizationXMLComposer();
            mLayoutVisualizationXMLComposerMap.put(launcherMode, composer);
            // The &= keeps a header failure from any earlier mode, even when a later mode's header
            // succeeds.
            mIsLayoutVisualizationBackupSucceed &= composer.startHeaderLayoutVisualizationInfoTag();
            DebugLogger.log(TAG,
                new StringBuilder("writeLauncherVisualizationLayoutHeader: add backup standard info for LayoutVisualization, mIsLayoutVisualizationBackupSucceed: "),
                mIsLayoutVisualizationBackupSucceed);
        }
    }

    private void writeLauncherVisualizationLayoutTailAndXml() {
        for (LauncherMode launcherMode : mXmlModeVisualizationFileMap.keySet()) {
            LayoutVisualizationXMLComposer composer = mLayoutVisualizationXMLComposerMap.get(launcherMode);
            if (composer == null) {
                continue;
            }
            // The && skips the file write if closing the tag fails. The write also checks the
            // flag, which still holds its earlier value at that point, so an earlier failure makes
            // this false. Each mode's result then overwrites the flag.
            mIsLayoutVisualizationBackupSucceed = composer.endHeaderLayoutInfoTag()
                && writeComposedDataToXml(composer, mXmlModeVisualizationFileMap.get(launcherMode));
            DebugLogger.log(TAG,
                new StringBuilder("writeLauncherVisualizationLayoutTailAndXml: write composed ").append(launcherMode)
                    .append(" layout to ").append(BRLog.getModifiedPath(mXmlModeVisualizationFileMap.get(launcherMode)))
                    .append(" "),
                mIsLayoutVisualizationBackupSucceed);
        }
    }

    public boolean onBackingUp() {
        writeLauncherVisualizationLayoutContent();
        return mIsLayoutVisualizationBackupSucceed;
    }

    public boolean onBackupEnd() {
        writeLauncherVisualizationLayoutTailAndXml();
        DebugLogger.log(TAG, new StringBuilder("onLayoutVisualizationBackupEnd: Success: "), mIsLayoutVisualizationBackupSucceed);
        // The plugin and every map are emptied so that the next backup must supply them again.
        mPlugin = null;
        mBackupDataMap.clear();
        mLayoutVisualizationXMLComposerMap.clear();
        mXmlModeVisualizationFileMap.clear();
        return mIsLayoutVisualizationBackupSucceed;
    }

    public boolean onBackupStart() {
        writeLauncherVisualizationLayoutHeader();
        DebugLogger.log(TAG, new StringBuilder("onLayoutVisualizationBackupStart: mIsLayoutVisualizationBackupSucceed: "), mIsLayoutVisualizationBackupSucceed);
        return mIsLayoutVisualizationBackupSucceed;
    }

    /**
     * The old maps are emptied before the new ones are stored. The new maps are kept by reference,
     * so the clear calls in onBackupEnd also empty the maps the caller passed in.
     */
    public void setBackupData(ArrayMap<LauncherMode, BackupDataModel> backupDataMap, ArrayMap<LauncherMode, String> xmlModeVisualizationFileMap) {
        mBackupDataMap.clear();
        mXmlModeVisualizationFileMap.clear();
        mBackupDataMap = backupDataMap;
        mXmlModeVisualizationFileMap = xmlModeVisualizationFileMap;
    }

    public void setBackupFilePath(AbstractPlugin plugin) {
        mPlugin = plugin;
    }
}
