/*
 * Helpers for the sale-mode custom layout: a feature check, an in-place ordering of backup items,
 * a UTF-8 file writer, and a check that blocks dragging and removing certain widgets. The widget
 * check first requires the feature check to pass. It then matches the widget's provider package
 * against a string array from resources.
 */
package com.android.launcher.sellmode

import android.content.ComponentName
import android.content.Context
import android.os.Debug
import android.text.TextUtils

import com.android.common.LauncherApplication
import com.android.common.config.FeatureOption
import com.android.launcher.backup.mode.BackupRestoreContract.BackupItemInfo
import com.android.launcher3.R
import com.android.launcher3.model.data.LauncherAppWidgetInfo
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.util.IOUtils

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.nio.charset.StandardCharsets

import kotlin.jvm.JvmStatic

object SaleModeGenerateXmlUtils {

    const val TAG = "SaleModeGenerateXmlUtils"

    @JvmStatic
    fun isSupportSaleModeCustomLayout(): Boolean {
        // True only when the sell-mode flag is set and the RLM device flag is off.
        return FeatureOption.isSellMode && !FeatureOption.isRLMDevice
    }

    /**
     * Orders items by chained comparators, where each one compares its own field only when all
     * earlier fields tie. The Int in each pair plays no part in the order. For example, a
     * container of 5 comes before 3. Within one container, screen 0 comes before screen 1. Within
     * one screen, cellY 1 comes before cellY 2, and then cellX decides.
     */
    @JvmStatic
    fun sort(items: MutableList<Pair<Int, BackupItemInfo>>) {
        // container descending, then screen, cellY and cellX ascending
        val comparatorByContainer =
            Comparator<Pair<Int, BackupItemInfo>> { o1, o2 ->
                val container = o1.second.container
                val otherContainer = o2.second.container
                // The arguments are swapped compared with the later comparators, which gives a
                // descending order for container.
                return@Comparator compareValues(otherContainer, container)
            }

        val comparatorScreen = Comparator<Pair<Int, BackupItemInfo>> { o1, o2 ->
            val result = comparatorByContainer.compare(o1, o2)
            if (result == 0) {
                val screenInfo = o1.second.screenId
                val otherPageInfo = o2.second.screenId
                compareValues(screenInfo, otherPageInfo)
            } else {
                result
            }
        }

        val comparatorY = Comparator<Pair<Int, BackupItemInfo>> { o1, o2 ->
            val result = comparatorScreen.compare(o1, o2)
            if (result == 0) {
                val cellY = o1.second.cellY
                val otherCellY = o2.second.cellY
                compareValues(cellY, otherCellY)
            } else {
                result
            }
        }

        val comparatorX = Comparator<Pair<Int, BackupItemInfo>> { o1, o2 ->
            val result = comparatorY.compare(o1, o2)
            if (result == 0) {
                val cellX = o1.second.cellX
                val otherCellX = o2.second.cellX
                compareValues(cellX, otherCellX)
            } else {
                result
            }
        }
        // sortedWith returns a new list and is stable, so items that tie on all four fields keep
        // their original relative order.
        val sortedList = items.sortedWith(comparatorX)

        // The caller's list is cleared and refilled so that it ends up sorted in place, since the
        // sorted copy is not returned.
        items.clear()
        items.addAll(sortedList)
    }

    @JvmStatic
    fun writeToXmlForSaleMode(path: String, inputString: String): Boolean {
        // TextUtils.isEmpty returns true for both a null and a zero-length path.
        if (TextUtils.isEmpty(path)) {
            LogUtils.d(TAG, "getFileDescriptorForSaleMode, path is null")
            return false
        }
        var isSuccess = false
        val file = File(path)
        if (!file.exists()) {
            file.createNewFile()
        }
        var fos: FileOutputStream? = null
        try {
            val bytes: ByteArray = inputString.toByteArray(StandardCharsets.UTF_8)
            // Opening without append mode truncates the file, so any earlier XML content is
            // replaced rather than extended.
            fos = FileOutputStream(file)
            fos.write(bytes)
            // Set only after the full byte array is written, so any exception caught below leaves
            // the result false.
            isSuccess = true
        } catch (fileException: FileNotFoundException) {
            LogUtils.e(TAG, "getFileDescriptorForSaleMode FileNotFoundException = $fileException")
        } catch (ioException: IOException) {
            LogUtils.e(TAG, "getFileDescriptorForSaleMode IOException = $ioException")
        } finally {
            // The stream is closed on every path, including after a failed write.
            IOUtils.closeSilently(fos)
        }

        return isSuccess
    }

    @JvmStatic
    fun isDisableDragAndRemoveForSaleWidget(item: Any?): Boolean {
        if (item == null) {
            return false
        }

        if (!isSupportSaleModeCustomLayout()) {
            return false
        }

        // Only app widget items can be blocked; any other item type falls through and returns
        // false.
        if (item is LauncherAppWidgetInfo) {
            val appContext: Context = LauncherApplication.getAppContext()
            val optionalWidgetPkgs: Array<String> =
                appContext.resources.getStringArray(R.array.hide_shortcuts_sell_mode_pkgs)
            val providerName: ComponentName? = item.providerName
            // A null provider name yields a null package, which matches no entry in the array, so
            // such a widget is not blocked.
            if (optionalWidgetPkgs.contains(providerName?.packageName)) {
                if (LogUtils.isLoggableDebug()) {
                    // The stack of up to 10 callers is collected only when debug logging is
                    // enabled, so the cost is not paid otherwise.
                    val caller = Debug.getCallers(10)
                    LogUtils.d(
                        TAG, "isDisableDragAndRemoveForSaleWidget. " +
                                "saleWidget not support drag and remove. widgetInfo = $item. caller = $caller"
                    )
                }
                return true
            }
        }
        return false
    }
}
