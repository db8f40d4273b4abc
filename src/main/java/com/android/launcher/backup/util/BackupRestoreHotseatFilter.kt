/*
 * Adapts BackupRestoreUtils.hotseatNormalNumOverItem into a function object, so it can be passed
 * wherever a BackupItemInfo predicate is expected.
 */
package com.android.launcher.backup.util

import com.android.launcher.backup.mode.BackupRestoreContract

internal object BackupRestoreHotseatFilter : (BackupRestoreContract.BackupItemInfo) -> Boolean {
    override fun invoke(item: BackupRestoreContract.BackupItemInfo): Boolean {
        return BackupRestoreUtils.hotseatNormalNumOverItem(item)
    }
}
