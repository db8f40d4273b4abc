/*
 * Base for handlers of remote icon-service events. Subclasses supply the event types they accept
 * and an onResponse callback, and isInterestedEvent checks an event id against those types.
 */
package com.oplus.uxicon.ui.download

internal abstract class AbstractIconEventHandler {

    private var hasSetInterestedEvents = false
    private var interestedEvents: List<EventType>? = null

    abstract fun getInterestedEvents(): List<EventType>

    abstract fun onResponse(downloadManager: UxIconDownloadManager, event: Int, data: ResponseData)

    fun isInterestedEvent(event: Int): Boolean {
        // getInterestedEvents runs only on the first check, and its result is reused after that. A
        // list holding ALL_EVENTS matches every id.
        if (!hasSetInterestedEvents) {
            hasSetInterestedEvents = true
            interestedEvents = getInterestedEvents()
        }
        val interestedEvents = interestedEvents ?: return false
        return if (interestedEvents.contains(EventType.ALL_EVENTS)) {
            true
        } else {
            interestedEvents.any { event == it.id}
        }
    }
}
