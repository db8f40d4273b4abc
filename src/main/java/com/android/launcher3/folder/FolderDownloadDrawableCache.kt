/*
 * Keeps one process-wide map from workspace items to their download progress preview drawables,
 * shared by every caller through this singleton object. An add is ignored when the item is already
 * mapped, so the first drawable stored for an item stays until it is removed or the cache is
 * cleared. Lookups, existence checks and removal all go through the same ConcurrentHashMap.
 * getDownloadDrawables hands out that live map itself rather than a copy, so changes made through
 * it change the cache.
 */
package com.android.launcher3.folder

import android.os.Debug
import com.android.launcher.download.DownloadProgressPreviewDrawable
import com.android.launcher3.model.data.WorkspaceItemInfo
import com.oplus.basecommon.log.LogUtils
import java.util.concurrent.ConcurrentHashMap
import kotlin.jvm.JvmStatic

/**
 * 文件夹内图标下载状态缓存
 */
object FolderDownloadDrawableCache {
    const val TAG = "FolderDownloadDrawableCache"
    private var mDownloadDrawables =
        ConcurrentHashMap<WorkspaceItemInfo, DownloadProgressPreviewDrawable>()

    @JvmStatic
    fun addDownloadDrawable(
        itemInfo: WorkspaceItemInfo,
        drawable: DownloadProgressPreviewDrawable
    ) {
        // A duplicate add returns early and keeps the drawable already stored for the item.
        if (isExist(itemInfo)) {
            LogUtils.d(
                TAG,
                "addDownloadDrawable: itemInfo = ${itemInfo.title}, item already exist!!!"
            )
            return
        }
        // The caller trace is only built when debug logging is enabled, so normal adds skip that
        // work.
        if (LogUtils.isLoggableDebug()) {
            val caller = Debug.getCallers(5)
            LogUtils.d(
                TAG,
                "addDownloadDrawable: itemInfo = ${itemInfo.title}, caller = ${caller}"
            )
        }
        mDownloadDrawables[itemInfo] = drawable
    }

    fun clearCache() {
        mDownloadDrawables.clear()
    }

    @JvmStatic
    fun getDownloadDrawable(workspaceItemInfo: WorkspaceItemInfo): DownloadProgressPreviewDrawable? {
        return mDownloadDrawables[workspaceItemInfo]
    }

    @JvmStatic
    fun getDownloadDrawables(): ConcurrentHashMap<WorkspaceItemInfo, DownloadProgressPreviewDrawable> {
        return mDownloadDrawables
    }

    @JvmStatic
    fun isExist(itemInfo: WorkspaceItemInfo): Boolean {
        return mDownloadDrawables.containsKey(itemInfo)
    }

    @JvmStatic
    fun removeDownloadDrawable(workspaceItemInfo: WorkspaceItemInfo): Boolean {
        // Returns false when the item was not mapped. Otherwise it returns true only if remove
        // really found an entry, which can differ when another thread removed it after the check.
        if (!isExist(workspaceItemInfo)) {
            return false
        }
        LogUtils.d(
            TAG,
            "removeDownloadDrawable: removeItem = ${workspaceItemInfo.title}"
        )
        return mDownloadDrawables.remove(workspaceItemInfo) != null
    }
}
