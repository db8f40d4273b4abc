/*
 * Connects this module with an external icon service. downloadIcon sends an explicit service
 * intent carrying the package, theme and referrer, and onProviderEvent turns incoming event
 * strings into ResponseData and forwards them to the bound manager. The manager reference, set by
 * bind and cleared by unbind, is the only shared state: while it is null, downloadIcon refuses and
 * events are dropped.
 */
package com.oplus.uxicon.ui.download

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import com.oplus.uxicon.ui.util.UxLogger

internal object UxIconRemoteService {

    private const val LOG_TAG = "UxIconDownload_Srv"

    private const val EXTRA_REFERRER = "android.intent.extra.REFERRER_NAME"
    private val EXTRA_KEY_PACKAGES = "android.intent.extra.PACKAGES"
    private const val EXTRA_KEY_PACKAGE_NAME = Intent.EXTRA_PACKAGE_NAME
    private const val EXTRA_KEY_THEME = "icon_theme"
    private const val LAUNCHER_ICON_SERVICE_ACTION = "com.oplus.uxdesign.action.ICON_LAUNCH"
    private val LAUNCHER_ICON_SERVICE_COMPONENT = ComponentName(
        "com.oplus.uxdesign",
        "com.oplus.uxdesign.icon.service.LaunchIconService"
    )

    const val EXTRA_EVENT_ID = "even_id"
    const val EXTRA_DATA = "data"

    private var downloadManager: UxIconDownloadManager? = null

    fun bind(downloadManager: UxIconDownloadManager) {
        this.downloadManager = downloadManager
    }

    fun downloadIcon(context: Context?, pkgName: String, iconConfigTheme: Int, referrer: ComponentName?) {
        // Needs bind first, and with no manager or no context it only logs an error.
        if (downloadManager == null || context == null) {
            UxLogger.logger.e(
                LOG_TAG, "Failed to call 'downloadIcon'! pkg:"
                        + pkgName + ", theme:" + iconConfigTheme
                        + ", downloadManager is null or context is null"
            )
            return
        }
        runCatching {
            val startIntent = Intent(LAUNCHER_ICON_SERVICE_ACTION)
            // The explicit component sends the intent to that one service class only.
            startIntent.component = LAUNCHER_ICON_SERVICE_COMPONENT
            // The single package is wrapped in a one-element list.
            startIntent.putStringArrayListExtra(EXTRA_KEY_PACKAGES, arrayListOf(pkgName))
            startIntent.putExtra(EXTRA_KEY_THEME, iconConfigTheme)
            // A null referrer puts a null value under this extra.
            startIntent.putExtra(EXTRA_REFERRER, referrer?.flattenToShortString())
            // Exceptions from startService are caught by runCatching and logged below.
            context.startService(startIntent)
        }.onFailure { err ->
            UxLogger.logger.e(
                LOG_TAG, "Failed to call 'downloadIcon'! pkg:"
                        + pkgName + ", theme:" + iconConfigTheme + ", err: " + err
            )
        }
    }

    fun onProviderEvent(eventId: Int, data: String?) {
        // Parsed even when no manager is bound; null, empty or malformed data still yields a
        // ResponseData, which counts as failed unless a code was read.
        val responseData = ResponseData(data)
        downloadManager?.onEvent(eventId, responseData)
    }

    fun unbind() {
        downloadManager = null
    }

    /**
     * A single-method callback, so a lambda can implement it.
     */
    fun interface EventCallback {
        fun onEvent(eventId: Int, data: ResponseData)
    }

}
