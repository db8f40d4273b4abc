/*
 * Handles ICON_DISUSED events. It gathers the package names from the response items and hands that
 * list to every disused listener registered on the download manager, with each callback run on the
 * main thread.
 */
package com.oplus.uxicon.ui.download

import android.os.Handler
import android.os.Looper
import com.oplus.uxicon.ui.util.UxLogger

internal class IconDisusedEventHandler: AbstractIconEventHandler() {

    private val mainHandler = Handler(Looper.getMainLooper())

    override fun getInterestedEvents(): List<EventType> {
        return listOf(EventType.ICON_DISUSED)
    }

    override fun onResponse(
        downloadManager: UxIconDownloadManager,
        event: Int,
        data: ResponseData
    ) {
        val listenerList = downloadManager.iconDisusedListeners
        val itemList = data.itemList
        // An empty item list only logs a warning, and no listener is called.
        if (itemList.isEmpty()) {
            UxLogger.warn(LOG_TAG, "Pkg name is empty! event:$event")
            return
        }

        // Null items and items without a package name are dropped. So the list passed to listeners
        // can be empty even when itemList was not.
        val disusedList = ArrayList<String>().apply {
            itemList.forEach {
                it?.packageName?.run { add(this) }
            }
        }

        UxLogger.debug(LOG_TAG, "On icons disused:$itemList")
        // Each listener gets its own post to the main looper, so callbacks run later. They all
        // share one disusedList instance.
        listenerList.forEach { listener ->
            mainHandler.post { listener.onIconDisused(disusedList) }
        }
    }

    companion object {
        private const val LOG_TAG = "UxIconDownload_IDEH"
    }
}
