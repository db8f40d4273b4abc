/*
 * Collects restored shortcut records per launcher mode and later re-pins them all in one pass.
 * While restoring, callers record entries into a map that is created lazily. Once restore
 * finishes, a single call to tryRePinnedRestoreShortcut re-pins every entry, then clears the map
 * and drops it, so any record made afterwards starts a new map.
 */
package com.android.launcher.backup.restore.guardian

import android.content.Context
import com.android.common.debug.LogUtils
import com.android.launcher.backup.mode.BackupRestoreContract.BackupItemInfo
import com.android.launcher.backup.util.BackupRestoreUtils
import com.android.launcher.mode.LauncherMode

/**
 * Shortcut restore guardian, it contains re-pinned the deep shortcuts which be restored.
 */
object ShortcutRestoreGuardian {

    private const val TAG = "ShortcutRestoreGuardian"

    /**
     * Null until the first record and set back to null after each re-pin pass, so a null value
     * means nothing is waiting to be re-pinned.
     */
    private var mModeShortcutInfoList: HashMap<LauncherMode,
            ArrayList<BackupItemInfo>>? = null

    /**
     * Request re-pinned a {@code shortcutInfo} for {@code mode} from cache
     * when restore finish
     */
    @JvmStatic
    fun recordRePinnedRestoreShortcut(mode: LauncherMode, shortcutInfo: BackupItemInfo) {
        // If the map exists, the entry is appended to that mode's list, and the list is created on
        // first use for that mode. Otherwise the elvis branch builds a new map holding only this
        // entry. For example, two records for the same mode with no map yield one map with a
        // two-item list.
        mModeShortcutInfoList?.let {
            val modeShortcutInfoList = it[mode]
            if (modeShortcutInfoList != null) {
                modeShortcutInfoList.add(shortcutInfo)
            } else {
                it[mode] = arrayListOf(shortcutInfo)
            }
        } ?: HashMap<LauncherMode, ArrayList<BackupItemInfo>>()
                .let {
                    val newList = ArrayList<BackupItemInfo>()
                    newList.add(shortcutInfo)
                    it[mode] = newList
                    mModeShortcutInfoList = it
                }
    }

    /**
     * Try to re-pinned all the shortcuts which be restored
     */
    @JvmStatic
    fun tryRePinnedRestoreShortcut(context: Context) {
        mModeShortcutInfoList?.values?.forEach { modeList ->
            modeList.forEach { deepShortcut ->
                LogUtils.d(TAG, "tryRePinnedRestoreShortcut, deepShortcut: $deepShortcut")
                BackupRestoreUtils.rePinnedShortcutForRestore(context, deepShortcut)
            }
        }
        // Clearing and then nulling means the next record call builds a fresh map instead of
        // re-pinning entries that were already handled.
        mModeShortcutInfoList?.clear()
        mModeShortcutInfoList = null
    }

}
