/*
 * Detects desktop items whose stored cell region is not marked occupied on their workspace screen,
 * and writes a diagnostic report to the log file. The check reads the live launcher activity, its
 * screen grid and its drag state, so it only acts while that activity exists. It never changes the
 * grid; the only thing it modifies is a one-shot skip flag on the item.
 */
package com.android.launcher3.model

import android.app.AppGlobals
import android.os.Debug
import android.text.TextUtils
import com.android.common.config.VersionInfo
import com.android.launcher3.DropTarget
import com.android.launcher3.Launcher
import com.android.launcher3.LauncherSettings
import com.android.launcher3.LauncherState
import com.android.launcher3.model.data.ItemInfo
import com.oplus.basecommon.log.LogUtils

object ModelTracker {

    const val TAG = "ModelTracker"

    @JvmStatic
    fun checkUpdateItemLocationAndSize(item: ItemInfo, callers: String) {
        // A one-shot skip: the flag is cleared, so only this call is ignored and the next update
        // is checked again.
        if (item.mIsIgnoreCheckOccupied) {
            item.mIsIgnoreCheckOccupied = false
            return
        }
        // Only items placed directly on the desktop are checked; items in any other container
        // return at once.
        if (LauncherSettings.Favorites.CONTAINER_DESKTOP != item.container) {
            return
        }
        // Returns quietly when no created activity exists, when it is not this launcher subclass,
        // or when the workspace or the screen for item.screenId is missing.
        val launcher =
            Launcher.ACTIVITY_TRACKER.createdActivity as? com.android.launcher.Launcher ?: return
        val screen = launcher.workspace?.getScreenWithId(item.screenId) ?: return
        // Logs a warning when the item's cells are not marked as occupied
        if (screen.mOccupied.isRegionVacant(
                item.cellX,
                item.cellY,
                item.spanX,
                item.spanY
            )
        ) {
            val infoStr = item.dumpProperties()
            var curCallers = callers
            if (TextUtils.isEmpty(curCallers)) {
                // With no caller text given, the call chain is taken from up to ten frames of the
                // current stack.
                curCallers = Debug.getCallers(10)
            }
            val state: LauncherState? = launcher.stateManager?.state
            val dragObject: DropTarget.DragObject? = launcher.dragController?.dragObject
            val dragInfo: ItemInfo? = dragObject?.dragInfo
            // Hash codes of mOccupied and mTmpOccupied are logged beside their contents, so the
            // report shows which grid instances were inspected.
            val occHsCode = "${screen.mOccupied.hashCode()}"
            val occupied = "${screen.mOccupied}"
            val cphsCode = "${screen.mTmpOccupied.hashCode()}"
            val copied = "${screen.mTmpOccupied}"
            val context = AppGlobals.getInitialApplication().applicationContext
            val launcherVersionString = VersionInfo.getLauncherVersionString(context)
            val stringBuffer = StringBuffer()
            stringBuffer.append("checkUpdateItemLocationAndSize,RegionVacant Warning: ")
            stringBuffer.append("\ninfo: ")
            stringBuffer.append(infoStr)
            stringBuffer.append(",\nCaller=")
            stringBuffer.append(curCallers)
            stringBuffer.append("\nState=")
            stringBuffer.append(state)
            stringBuffer.append("\nDragObject=")
            stringBuffer.append(dragInfo)
            stringBuffer.append("\nmOccupied: ")
            stringBuffer.append(occHsCode)
            stringBuffer.append(" ")
            stringBuffer.append(occupied)
            stringBuffer.append("\nmTmpOccupied: ")
            stringBuffer.append(cphsCode)
            stringBuffer.append(" ")
            stringBuffer.append(copied)
            stringBuffer.append("\nLauncher VersionInfo (VersionName_CommitId_Date): ")
            stringBuffer.append(launcherVersionString)
            // The report goes to the file log under TAG; state and drag info print as null when
            // absent.
            LogUtils.toFile(TAG, stringBuffer.toString())
        }
    }
}
