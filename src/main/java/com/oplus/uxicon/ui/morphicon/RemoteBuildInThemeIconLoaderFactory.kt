/*
 * Extends the built-in theme loader so that, when the parent finds no drawable, it asks
 * UxIconDownloadManager whether the package's icon is downloading, waits for that download, and
 * runs the parent's assembly a second time. Each of the two waits is limited by
 * iconFormat.iconDownloadTimeout and becomes a TimeoutException once it takes that long.
 */
package com.oplus.uxicon.ui.morphicon

import android.content.ComponentName
import android.content.Context
import android.graphics.drawable.Drawable

import com.oplus.uxicon.helper.IconConfig
import com.oplus.uxicon.ui.download.UxIconDownloadManager
import com.oplus.uxicon.ui.util.UxIconLoaderUtil
import com.oplus.uxicon.ui.util.UxLogger

import java.util.concurrent.TimeoutException

/**
 * Waits for a remote icon download when no local theme icon is found, then assembles again.
 */
class RemoteBuildInThemeIconLoaderFactory : BuildInThemeIconLoaderFactory() {

    override fun getName(): String {
        return LOG_TAG
    }

    /**
     * Each phase is timed on its own, so the total wait can approach twice the timeout. With a
     * 3000 ms timeout, a 1200 ms check followed by a 2000 ms wait passes, while a check taking
     * exactly 3000 ms throws even if it returned a result.
     */
    @Throws(TimeoutException::class)
    override fun assembleDrawable(
        context: Context,
        cn: ComponentName,
        iconFormat: IconFormat,
        iconConfig: IconConfig,
        uxIconLoaderUtil: UxIconLoaderUtil
    ): Drawable? {
        val drawable = super.assembleDrawable(context, cn, iconFormat, iconConfig, uxIconLoaderUtil)
        // A drawable found locally skips the download path entirely.
        val iconDownloading = if (drawable == null) {
            val checkDownloadTime = System.currentTimeMillis()
            UxLogger.d(LOG_TAG, "Local resources not found, waiting remote request...")
            var iconDownloading = UxIconDownloadManager.checkIconDownloadingLocked(
                context,
                cn.packageName,
                iconConfig,
                iconFormat.iconDownloadTimeout
            )
            val cost = System.currentTimeMillis() - checkDownloadTime
            UxLogger.d(LOG_TAG, "checkIconDownloadingLocked:$iconDownloading, cost:$cost ms")
            if (cost >= iconFormat.iconDownloadTimeout) {
                throw TimeoutException("check Download icon timeout $cost ms")
            }
            iconDownloading
        } else {
            false
        }

        if (iconDownloading) {
            val downloadTime = System.currentTimeMillis()
            UxLogger.d(LOG_TAG, "Pkg:${cn.packageName} is downloading, waiting finish...")
            // The result is only logged; the second assembly below decides what is returned.
            val downloadItem = UxIconDownloadManager.getDownloadResultLocked(
                context,
                cn.packageName,
                iconFormat.iconDownloadTimeout
            )
            val cost = System.currentTimeMillis() - downloadTime
            UxLogger.d(LOG_TAG, "getDownloadResultLocked:$downloadItem, cost:$cost ms")
            if (cost >= iconFormat.iconDownloadTimeout) {
                throw TimeoutException("get Download icon timeout $cost ms")
            }
        }

        // After a download, the first null result is discarded and the parent assembles again,
        // which can still yield null; otherwise the first result, possibly null, is returned.
        return if (iconDownloading) {
            super.assembleDrawable(context, cn, iconFormat, iconConfig, uxIconLoaderUtil)
        } else{
            drawable
        }
    }

    companion object {
        private const val LOG_TAG = "MorphIcon_RemoteBuildIn"
    }
}
