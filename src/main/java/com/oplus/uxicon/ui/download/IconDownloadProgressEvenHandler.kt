/*
 * Handles DOWNLOAD_STATES_CHANGE events. It forwards the response's item list unchanged, progress
 * items included, to every progress listener on the download manager, with each call posted to the
 * main thread.
 */
package com.oplus.uxicon.ui.download

import android.os.Handler
import android.os.Looper
import com.oplus.uxicon.ui.util.UxLogger

internal class IconDownloadProgressEvenHandler: AbstractIconEventHandler() {

    private val mainHandler = Handler(Looper.getMainLooper())

    override fun getInterestedEvents(): List<EventType> {
        return listOf(EventType.DOWNLOAD_STATES_CHANGE)
    }

    override fun onResponse(
        downloadManager: UxIconDownloadManager,
        event: Int,
        data: ResponseData
    ) {
        val listenerList = downloadManager.iconDownloadProgressListeners
        val itemList = data.itemList
        // An empty list is logged and dropped, so listeners never receive an empty change list.
        if (itemList.isEmpty()) {
            UxLogger.warn(LOG_TAG, "Pkg name is empty! event:$event")
            return
        }

        UxLogger.debug(LOG_TAG, "Download state changed:$itemList")
        // All listeners get the same itemList object. The calls run asynchronously on the main
        // looper after onResponse returns.
        listenerList.forEach { listener ->
            mainHandler.post { listener.onDownloadStateChange(itemList) }
        }
    }

    companion object {
        private const val LOG_TAG = "UxIconDownload_IDPEH"
    }
}
