/*
 * Saves a history snapshot of the launcher layout for the current arrange mode into a folder of
 * its own, holding preview bitmaps, layoutParameter.xml and layout.xml. Callers set the data with
 * setBackupData, then call onBackupStart, onBackingUp and onBackEnd in that order. onBackupStart
 * clears older folders for the mode, picks or creates the target folder, and opens the root tag.
 * onBackingUp writes the bitmaps and the parameter file, and feeds the backup model into the
 * shared composer. onBackEnd closes the tag and writes layout.xml. filePath and
 * mHistoryXMLComposer carry state from the first call to the last.
 */
package com.android.launcher.backup.backrestore.HistoryLayout

import android.content.Context
import android.graphics.Bitmap
import android.text.TextUtils
import com.android.launcher.backup.backrestore.backup.LayoutXMLComposer
import com.android.launcher.backup.backrestore.backup.LayoutXMLGenerator
import com.android.launcher.backup.mode.BackupDataModel
import com.android.launcher.backup.util.LayoutXMLUtils
import com.android.launcher.togglebar.arrange.category.utils.ArrangeSPUtils
import com.android.launcher.togglebar.arrange.category.utils.PreviewDrawableHelper
import com.android.launcher.togglebar.arrange.history.HistoryDataCache
import com.android.launcher.togglebar.arrange.history.HistoryItemInfo
import com.android.launcher.togglebar.arrange.history.HistoryLayoutManager
import com.oplus.basecommon.log.LogUtils
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.nio.file.Files
import java.nio.file.Paths

class HistoryLayoutBackupHelper {
    /**
     * One composer instance is used for the whole run: onBackupStart opens its root tag,
     * onBackingUp appends the layout data, and onBackEnd closes the tag and writes it out.
     */
    private val mHistoryXMLComposer: HistoryXMLComposer = HistoryXMLComposer()
    private var mBackupData: BackupDataModel? = null
    /**
     * Empty until onBackupStart sets it, so onBackingUp and onBackEnd write under the folder
     * chosen there.
     */
    private var filePath: String = ""

    private fun writeComposedDataToXml(
        parametersXMLComposer: LayoutXMLComposer,
        path: String,
    ) {
        val xmlString = parametersXMLComposer.getXmlInputString()
        // If the composer produced no text, no file is created at all.
        if (TextUtils.isEmpty(xmlString)) return
        val file = File(path)
        try {
            // createNewFile returns false when the file already exists, so an existing file is
            // left as it is and nothing is written. A missing parent folder makes it throw
            // IOException, which is logged below.
            if (!file.createNewFile()) {
                LogUtils.e(TAG, "Failed to create file at $path")
                return
            }
            val fos = FileOutputStream(file)
            LayoutXMLUtils.writeToXml(fos.fd, xmlString!!)
            LogUtils.i(TAG, "Backup file created successfully at $path")
        } catch (e: IOException) {
            LogUtils.e(TAG, "Error creating file at $path, e: $e")
        }
    }

    private fun writeLauncherLayoutParametersToXml(
        context: Context,
        path: String,
    ) {
        val layoutParametersComposer = LayoutXMLComposer()
        // Without backup data no parameter file is written, and the method returns quietly.
        if (mBackupData == null) return
        LayoutXMLGenerator.generateDeviceLayoutParameter(
            context,
            layoutParametersComposer,
            mBackupData!!.getDeviceLayoutParameter(),
        )
        writeComposedDataToXml(layoutParametersComposer, path)
    }

    private fun deleteRecursively(fileOrDirectory: File) {
        // Children are deleted first because File.delete fails on a non-empty directory. Any
        // failed delete is ignored rather than reported.
        if (fileOrDirectory.isDirectory) {
            val files = fileOrDirectory.listFiles() ?: emptyArray()
            for (file in files) {
                deleteRecursively(file)
            }
        }
        fileOrDirectory.delete()
    }

    /**
     * Matches by the "<ordinal>_" prefix, so the ordinal "1" matches "1_..." but not "11_..." or
     * names that contain "1" only in the timestamp.
     */
    private fun deleteMatchingFiles(oldFilePath: String) {
        // Only the top level of the history folder is scanned. A failure on one entry is logged
        // and the loop moves on to the next.
        val folder = File(HistoryLayoutManager.getFilePath())
        if (folder.exists() && folder.isDirectory) {
            val files: Array<File>? = folder.listFiles()
            for (file in files ?: emptyArray()) {
                val fileName = file.name
                if (fileName.startsWith("${oldFilePath}_")) {
                    try {
                        if (file.isDirectory) {
                            deleteRecursively(file)
                        } else {
                            // Files.delete throws instead of returning false, so a failure to
                            // delete a plain file reaches the catch and is logged.
                            Files.delete(Paths.get(file.path))
                        }
                    } catch (e: Exception) {
                        LogUtils.e(TAG, "deleteMatchingFiles: e = $e")
                    }
                }
            }
        } else {
            LogUtils.e(TAG, "Directory does not exist or is not a directory: ${folder.absolutePath}")
        }
    }

    fun onBackingUp(
        context: Context,
        launcherBitmaps: ArrayList<Bitmap>?,
    ) {
        // Needs setBackupData first. Bitmaps are written as previewBitmap_0, previewBitmap_1 and
        // so on inside the folder chosen by onBackupStart.
        if (mBackupData == null) return
        launcherBitmaps?.forEach { bitmap ->
            PreviewDrawableHelper.saveCellLayoutToBitmap(
                bitmap,
                "${filePath}/previewBitmap_${launcherBitmaps.indexOf(bitmap)}",
            )
        }
        writeLauncherLayoutParametersToXml(
            context,
            "$filePath/layoutParameter.xml",
        )
        // This only appends to the composer; the text reaches disk when onBackEnd calls
        // writeComposedDataToXml.
        mBackupData?.let {
            LayoutXMLGenerator.generateBackupDataModeToXml(
                mHistoryXMLComposer,
                it,
            )
        }
    }

    fun onBackupStart(
        context: Context,
        launcherBitmaps: ArrayList<Bitmap>?,
    ): Boolean {
        val mode = ArrangeSPUtils.getCurrentArrangeMode(context)
        val currentModeOrdinal = mode.ordinal
        // Removes every entry whose name starts with the mode ordinal and an underscore. For
        // ordinal 2 this removes "2_1700000000000", which keeps one snapshot folder per mode.
        deleteMatchingFiles(currentModeOrdinal.toString())
        val historyItemInfoCache = HistoryDataCache.getHistoryItemInfoCache()
        // The cache is keyed by the mode's history title; a hit reuses that entry's folder path.
        val oldHistoryItemInfo =
            historyItemInfoCache[
                HistoryLayoutManager.getHistoryTitle(context, currentModeOrdinal),
            ]
        filePath = oldHistoryItemInfo?.filePath.orEmpty()
        // With no cached entry, a new folder named "<ordinal>_<millis>" is used, for example
        // "2_1700000000000" under HistoryLayoutManager.getFilePath().
        if (TextUtils.isEmpty(filePath)) {
            val timeStamp = System.currentTimeMillis()
            filePath = "${HistoryLayoutManager.getFilePath()}/$currentModeOrdinal" + "_$timeStamp"
            // A new folder is registered in HistoryDataCache only when bitmaps are given, because
            // the entry needs the preview built from them. Without bitmaps the folder is still
            // written but no cache entry is added.
            if (launcherBitmaps != null) {
                val newBitmap = PreviewDrawableHelper.buildIconWithWallpaper(context, launcherBitmaps)
                HistoryDataCache.addHistoryItemInfo(
                    HistoryItemInfo(
                        HistoryLayoutManager.getHistoryTitle(context, currentModeOrdinal),
                        timeStamp,
                        newBitmap,
                        filePath,
                    ),
                )
            }
        }
        val dir = File(filePath)
        // A failure to create the folder is only logged. The method goes on, and the later file
        // writes then fail and log their own errors.
        if (!dir.exists() && !dir.mkdirs()) {
            LogUtils.e(TAG, "Failed to create directory at $filePath")
        }
        // The result tells the caller whether the XML header and root tag were opened.
        return mHistoryXMLComposer.startHeaderLayoutInfoTag()
    }

    fun onBackEnd() {
        // Closes the LAYOUT tag opened in onBackupStart before the text is taken from the
        // composer.
        mHistoryXMLComposer.endHeaderLayoutInfoTag()
        writeComposedDataToXml(mHistoryXMLComposer, "$filePath/layout.xml")
    }

    fun setBackupData(backupData: BackupDataModel) {
        mBackupData = backupData
    }

    companion object {
        private const val TAG = "HistoryLayoutBackupHelper"
    }
}
