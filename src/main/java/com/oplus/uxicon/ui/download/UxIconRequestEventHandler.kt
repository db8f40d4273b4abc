/*
 * Handles every event and passes the response to each pending request whose type id equals the
 * event id.
 */
package com.oplus.uxicon.ui.download

internal class UxIconRequestEventHandler : AbstractIconEventHandler() {

    override fun getInterestedEvents() = listOf(EventType.ALL_EVENTS)
    override fun onResponse(downloadManager: UxIconDownloadManager, event: Int, data: ResponseData) {
        val targetRequests = ArrayList<AbstractUxIconRequest<*>>()
        for (request in downloadManager.pendingRequests) {
            if (request.type.id == event) {
                targetRequests.add(request)
            }
        }
        for (request in targetRequests) {
            // onResponse runs only when onInterceptResponse returns false.
            if (!request.onInterceptResponse(data)) {
                request.onResponse(data)
            }
        }
    }

}
