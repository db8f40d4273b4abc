/*
 * Waits for the final download outcome of one package. It sends nothing itself and relies on
 * DOWNLOAD_STATES_CHANGE responses pushed by the service. A response is intercepted until it
 * carries a success or failed item for targetPkg, and getInner then returns that item or null.
 */
package com.oplus.uxicon.ui.download

import android.content.ComponentName
import android.content.Context
import com.oplus.uxicon.ui.util.UxLogger

/**
 * Get icon download result from remote service.
 */
class GetIconDownloadResult(
    private val targetPkg: String,
    private val requestTimeout: Long = 3000L
):
    AbstractUxIconRequest<DownloadItem?>(EventType.DOWNLOAD_STATES_CHANGE, requestTimeout) {

    override fun getReferrer(): ComponentName? {
        return null
    }

    override fun isAsyncRemoteRequest(): Boolean {
        return true
    }

    override fun onInterceptResponse(data: ResponseData?): Boolean {
        // Returns true while no finished item for targetPkg is present, for example when the
        // response holds only progress updates or only other packages.
        return findTargetDownloadItem(data) == null
    }

    override fun sendRemoteRequest(
        context: Context,
        service: UxIconRemoteService?,
        referrer: ComponentName?
    ) {
        // Right now, event DOWNLOAD_STATES_CHANGE is sent automatically, no need to send remote request
    }

    override fun getInner(service: UxIconRemoteService?, response: ResponseData?): DownloadItem? {
        val targetDownloadItem = findTargetDownloadItem(response)
        UxLogger.debug(LOG_TAG, "Got targetDownloadItem:$targetDownloadItem")
        return targetDownloadItem
    }

    private fun findTargetDownloadItem(response: ResponseData?): DownloadItem? {
        // Takes the first item for targetPkg whose state is SUCCESS (0) or FAILED (1).
        // PROGRESS_CHANGE (2) items are skipped. A null response or a null itemList yields null.
        return response?.itemList?.firstOrNull {
            it.packageName == targetPkg &&
                    (it.downloadState == DownloadItem.DOWNLOAD_STATE_FAILED ||
                            it.downloadState == DownloadItem.DOWNLOAD_STATE_SUCCESS)
        }
    }

    companion object {
        private const val LOG_TAG = "UxIconDownload_GIDR"
    }
}
