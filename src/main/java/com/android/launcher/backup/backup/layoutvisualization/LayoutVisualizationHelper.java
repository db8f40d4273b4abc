/*
 * Writes a per-launcher-mode XML dump of the home screen layout during backup. setBackupData
 * supplies each mode's data and output path and setBackupFilePath supplies the plugin that opens
 * file descriptors. After that, onBackupStart, onBackingUp and onBackupEnd must run in that order:
 * start opens one composer per mode that has data, backing-up fills each composer through the
 * generator, and end closes each document and writes it to the mode's file. A single success flag
 * is shared by all three steps; once it is false, later writing is skipped, and onBackupEnd resets
 * all state for the next round.
 */
package com.android.launcher.backup.backup.layoutvisualization;

import android.os.UserHandle;
import android.text.TextUtils;
import android.util.ArrayMap;

import c.MessageBuilder;

import com.android.common.config.DebugLogger;
import com.android.common.debug.LogUtils;
import com.android.common.util.TextBuilder;
import com.android.launcher.backup.mode.BackupDataModel;
import com.android.launcher.backup.util.LayoutXMLUtils;
import com.android.launcher.mode.LauncherMode;
import com.oplus.backup.sdk.common.utils.BRLog;
import com.oplus.backup.sdk.component.plugin.AbstractPlugin;

import java.util.Iterator;

public class LayoutVisualizationHelper {
    private static final String TAG = "BR-Launcher_LayoutVisualizationHelper";
    /**
     * Filled only by the start step and read by the later steps; a mode with no backup data never
     * gets a composer.
     */
    private final ArrayMap<LauncherMode, LayoutVisualizationXMLComposer> mLayoutVisualizationXMLComposerMap = new ArrayMap<>();
    private ArrayMap<LauncherMode, BackupDataModel> mBackupDataMap = new ArrayMap<>();
    /**
     * Starts true and is set back to true by onBackupEnd.
     */
    private boolean mIsLayoutVisualizationBackupSucceed = true;
    private AbstractPlugin mPlugin;
    /**
     * Maps each mode to its output path; its keys drive the loops of all three steps.
     */
    private ArrayMap<LauncherMode, String> mXmlModeVisualizationFileMap = new ArrayMap<>();

    /**
     * Needs mPlugin to be set, since the file descriptor comes from it. On a failed write the file
     * is deleted, so no partial file is left behind.
     */
    private boolean writeComposedDataToXml(LayoutVisualizationXMLComposer composer, String filePath) {
        if (!this.mIsLayoutVisualizationBackupSucceed) {
            LogUtils.d(TAG, "onLayoutVisualizationBackupEnd: write composed data to xml failed, mIsLayoutVisualizationBackupSucceed is false");
            return false;
        }
        String xmlInputString = composer.getXmlInputString();
        // Empty when the composer's document never produced output, for example when its header
        // failed to start.
        if (TextUtils.isEmpty(xmlInputString)) {
            LogUtils.d(TAG, "onLayoutVisualizationBackupEnd: write composed data to xml failed, no composer inputString");
            return false;
        }
        boolean writeToXml = LayoutXMLUtils.writeToXml(this.mPlugin.getFileDescriptor(filePath), xmlInputString);
        if (!writeToXml) {
            LayoutXMLUtils.deleteXmlFile(filePath);
        }
        return writeToXml;
    }

    private void writeLauncherVisualizationLayoutContent() {
        // Modes without backup data are skipped. The first failure returns at once, so the
        // remaining modes are not generated and the summary log is not written.
        for (LauncherMode launcherMode : this.mXmlModeVisualizationFileMap.keySet()) {
            BackupDataModel backupDataModel = this.mBackupDataMap.get(launcherMode);
            if (backupDataModel != null) {
                // Stamps the mode onto the model before generation, since the generator logs the
                // model's mode.
                backupDataModel.setMode(launcherMode);
                boolean succeeded = this.mIsLayoutVisualizationBackupSucceed;
                if (succeeded) {
                    this.mIsLayoutVisualizationBackupSucceed = succeeded & LayoutVisualizationXMLGenerator.generateLayoutVisualizationDataModeToXml(this.mLayoutVisualizationXMLComposerMap.get(launcherMode), backupDataModel);
                }
                if (!this.mIsLayoutVisualizationBackupSucceed) {
                    LogUtils.d(TAG, "onBackingUp: generate data to xml filed: mode:" + launcherMode + ", mIsLayoutVisualizationBackupSucceed: false");
                    return;
                }
            }
        }
        DebugLogger.log(MessageBuilder.create("onLayoutVisualizationBackingUp: mIsLayoutVisualizationBackupSucceed "), this.mIsLayoutVisualizationBackupSucceed, TAG);
    }

    private void writeLauncherVisualizationLayoutHeader() {
        Iterator<LauncherMode> it = this.mXmlModeVisualizationFileMap.keySet().iterator();
        while (it.hasNext()) {
            LauncherMode next = it.next();
            if (this.mBackupDataMap.get(next) != null) {
                LayoutVisualizationXMLComposer layoutVisualizationXMLComposer = new LayoutVisualizationXMLComposer();
                this.mLayoutVisualizationXMLComposerMap.put(next, layoutVisualizationXMLComposer);
                // This ANDs with the current flag, so one mode's failed header start stays false.
                this.mIsLayoutVisualizationBackupSucceed &= layoutVisualizationXMLComposer.startHeaderLayoutVisualizationInfoTag();
                DebugLogger.log(MessageBuilder.create("onLayoutVisualizationBackupStart: add backup standard info for LayoutVisualization, mIsLayoutVisualizationBackupSucceed: "), this.mIsLayoutVisualizationBackupSucceed, TAG);
            }
        }
    }

    private void writeLauncherVisualizationLayoutTailAndXml() {
        for (LauncherMode launcherMode : this.mXmlModeVisualizationFileMap.keySet()) {
            LayoutVisualizationXMLComposer layoutVisualizationXMLComposer = this.mLayoutVisualizationXMLComposerMap.get(launcherMode);
            if (layoutVisualizationXMLComposer != null) {
                // The root tag is closed first, and because of && the file is written only if
                // closing succeeded. writeComposedDataToXml refuses to write while the flag is
                // false, so once one mode fails, every later mode in this loop also ends false
                // without writing.
                this.mIsLayoutVisualizationBackupSucceed = layoutVisualizationXMLComposer.endHeaderLayoutInfoTag() && writeComposedDataToXml(layoutVisualizationXMLComposer, this.mXmlModeVisualizationFileMap.get(launcherMode));
                DebugLogger.log(TextBuilder.build("onLayoutVisualizationBackupEnd: write composed ", launcherMode, " layout to ").append(BRLog.getModifiedPath(this.mXmlModeVisualizationFileMap.get(launcherMode))).append(" "), this.mIsLayoutVisualizationBackupSucceed, TAG);
            }
        }
    }

    public boolean onBackingUp() {
        writeLauncherVisualizationLayoutContent();
        return this.mIsLayoutVisualizationBackupSucceed;
    }

    public void onBackupEnd() {
        writeLauncherVisualizationLayoutTailAndXml();
        DebugLogger.log(MessageBuilder.create("onLayoutVisualizationBackupEnd: Success: "), this.mIsLayoutVisualizationBackupSucceed, TAG);
        // Clearing the plugin means setBackupFilePath must be called again before the next round.
        this.mPlugin = null;
        // These maps are the ones passed to setBackupData, held by reference, so clear() also
        // empties the caller's maps.
        this.mBackupDataMap.clear();
        this.mLayoutVisualizationXMLComposerMap.clear();
        this.mXmlModeVisualizationFileMap.clear();
        this.mIsLayoutVisualizationBackupSucceed = true;
    }

    public boolean onBackupStart() {
        writeLauncherVisualizationLayoutHeader();
        DebugLogger.log(MessageBuilder.create("onLayoutVisualizationBackupStart: mIsLayoutVisualizationBackupSucceed: "), this.mIsLayoutVisualizationBackupSucceed, TAG);
        return this.mIsLayoutVisualizationBackupSucceed;
    }

    /**
     * The maps are held by reference, not copied; the previously held maps are emptied before they
     * are replaced.
     */
    public void setBackupData(ArrayMap<LauncherMode, BackupDataModel> backupDataMap, ArrayMap<LauncherMode, String> xmlModeVisualizationFileMap) {
        this.mBackupDataMap.clear();
        this.mXmlModeVisualizationFileMap.clear();
        this.mBackupDataMap = backupDataMap;
        this.mXmlModeVisualizationFileMap = xmlModeVisualizationFileMap;
    }

    public void setBackupFilePath(AbstractPlugin abstractPlugin) {
        this.mPlugin = abstractPlugin;
    }

    public static boolean isTurnOnLayoutVisualization() {
        // Enabled only for user 0 and only while logging is on.
        return UserHandle.myUserId() == 0 && LogUtils.isLogOpen();
    }
}
