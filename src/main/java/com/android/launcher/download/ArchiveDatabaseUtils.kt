/*
 * Exposes recover-item operations by delegating to DownloadDatabaseUtils with an empty string as
 * the extra argument. When loading, it narrows the download list to entries whose state is
 * recovering or waiting.
 */
package com.android.launcher.download

import android.content.Context
import kotlin.jvm.JvmStatic

object ArchiveDatabaseUtils {
    @JvmStatic
    fun addRecoverItem(context: Context, installInfo: OplusPackageInstallInfo) {
        DownloadDatabaseUtils.addDownloadItem(context, installInfo, "")
    }

    @JvmStatic
    fun deleteRecoverItem(context: Context, packageName: String) {
        DownloadDatabaseUtils.deleteDownloadItem(context, packageName, "")
    }

    @JvmStatic
    fun loadAllRecoverAppInfos(context: Context): List<OplusPackageInstallInfo>? {
        // Returns null when the underlying load returns null; otherwise returns a new mutable list
        // of the matching entries.
        return DownloadDatabaseUtils.loadAllDownloadAppInfos(context)
            ?.filter { item -> item.mState.isRecoveringOrWaitingApp() }
            ?.toMutableList()
    }

    @JvmStatic
    fun update(context: Context, installInfo: OplusPackageInstallInfo) {
        DownloadDatabaseUtils.update(context, installInfo, "")
    }
}
