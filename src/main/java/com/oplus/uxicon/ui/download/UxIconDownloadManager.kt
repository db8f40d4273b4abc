/*
 * Sits between callers and the remote service. init registers this object as the service's event
 * callback, and each event is posted to a dedicated event thread and passed to every handler whose
 * isInterestedEvent accepts its id. Async remote requests are tracked in pendingRequests through
 * onRequestStart and onRequestFinish, and the request event handler matches incoming events
 * against that list. The blocking checks run on the caller's thread, while the async check posts
 * to a separate request thread. resetToInitState, called by both init and destroy, answers
 * unfinished pending requests with a failed empty response, drops queued work and clears all
 * listeners.
 */
package com.oplus.uxicon.ui.download

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import com.oplus.uxicon.helper.IconConfig
import com.oplus.uxicon.ui.rus.RusManager
import com.oplus.uxicon.ui.util.UxLogger
import java.util.concurrent.CopyOnWriteArrayList

internal object UxIconDownloadManager : UxIconRemoteService.EventCallback {

    /**
     * Started when the object is first used, and events run one after another on its looper in
     * post order.
     */
    private val eventHandlerThread = HandlerThread("UxIconDownloadEvent").also { it.start() }
    private val eventHandler = Handler(eventHandlerThread.looper)

    /**
     * A separate looper, so async checks do not queue behind event dispatch.
     */
    private val requestThread = HandlerThread("UxIconDownloadRequest").also { it.start() }
    private val requestHandler = Handler(requestThread.looper)

    /**
     * For an event that several handlers accept, they run in this list order.
     */
    private val iconEventHandlers: List<AbstractIconEventHandler> = listOf(
        UxIconRequestEventHandler(),
        IconDownloadProgressEvenHandler(),
        IconDisusedEventHandler()
    )

    /**
     * Null before init and after destroy, and it is passed to requests as it stands.
     */
    private var iconRemoteService: UxIconRemoteService? = null

    /**
     * These copy-on-write lists let the event thread iterate over a snapshot while other threads
     * add or remove entries.
     */
    internal val pendingRequests = CopyOnWriteArrayList<AbstractUxIconRequest<*>>()
    internal val iconDownloadProgressListeners = CopyOnWriteArrayList<IIconDownloadProgressListener>()
    internal val iconDisusedListeners = CopyOnWriteArrayList<IIconDisusedListener>()


    private fun resetToInitState() {
        for (request in pendingRequests) {
            if (!request.hasFinished) {
                // ResponseData() has code CODE_FAILED and an empty list, so each unfinished
                // request gets a failure result.
                request.onResponse(ResponseData())
            }
        }
        // Removes queued runnables only; a runnable that is already running still completes.
        requestHandler.removeCallbacksAndMessages(null)
        eventHandler.removeCallbacksAndMessages(null)
        pendingRequests.clear()
        // Passing null clears every listener.
        removeIconDownloadProgressListener(null)
        removeIconDisusedListener(null)
    }


    fun getDownloadResultLocked(
        context: Context?,
        targetPkg: String,
        requestTimeout: Long = 3000L
    ): DownloadItem? {
        // With a null context, no request is made and the result is null.
        if (context == null) {
            return null
        }
        return GetIconDownloadResult(targetPkg, requestTimeout).get(context, iconRemoteService)
    }

    fun addIconDisusedListener(listener: IIconDisusedListener?) {
        if (listener == null) {
            return
        }
        iconDisusedListeners.add(listener)
    }

    fun addIconDownloadProgressListener(listener: IIconDownloadProgressListener?) {
        if (listener == null) {
            return
        }
        iconDownloadProgressListeners.add(listener)
    }

    /**
     * Checks for an icon update on the request thread; the result is only logged.
     */
    fun checkIconDownloadingAsync(
        context: Context?,
        pkgName: String,
        iconConfig: IconConfig,
        requestTimeout: Long = 3000L
    ) {
        if (context == null) {
            return
        }
        requestHandler.post {
            val hasUpdate = CheckIconUpdateRequest(pkgName, iconConfig.theme, requestTimeout)
                .get(context, iconRemoteService)
            UxLogger.logger.i(LOG_TAG, "checkIconDownloadingAsync, hasUpdate:$hasUpdate")
        }
    }

    /**
     * Check if the icon is updated
     * This is a blocking approach
     */
    fun checkIconDownloadingLocked(
        context: Context?,
        pkgName: String,
        iconConfig: IconConfig,
        requestTimeout: Long = 3000L
    ): Boolean {
        if (context == null) {
            UxLogger.logger.w(LOG_TAG, "check block, context is null.")
            return false
        }
        // A null result from get becomes false, so false covers both no update and no answer.
        return CheckIconUpdateRequest(pkgName, iconConfig.theme, requestTimeout)
            .get(context, iconRemoteService) ?: false
    }

    fun init(context: Context) {
        // Binds first, then resets, so requests and listeners left from an earlier session are
        // settled before RusManager starts.
        UxIconRemoteService.bind(this)
        iconRemoteService = UxIconRemoteService
        resetToInitState()
        RusManager.getInstance().init(context)
    }

    fun destroy(context: Context) {
        // The reset runs while the service is still set, and the unbind comes after it.
        resetToInitState()
        iconRemoteService?.unbind()
        iconRemoteService = null
        RusManager.getInstance().destroy(context)
    }

    internal fun onRequestStart(request: AbstractUxIconRequest<*>, asyncRemoteRequest: Boolean) {
        // Only async remote requests are tracked, so only they can receive events or the reset's
        // failure response.
        if (asyncRemoteRequest) {
            pendingRequests.add(request)
        }
    }

    internal fun onRequestFinish(request: AbstractUxIconRequest<*>) {
        pendingRequests.remove(request)
    }

    /**
     * Null clears all listeners, which is how resetToInitState empties the list.
     */
    fun removeIconDisusedListener(listener: IIconDisusedListener?) {
        if (listener == null) {
            iconDisusedListeners.clear()
            return
        }
        iconDisusedListeners.remove(listener)
    }

    fun removeIconDownloadProgressListener(listener: IIconDownloadProgressListener?) {
        if (listener == null) {
            iconDownloadProgressListeners.clear()
            return
        }
        iconDownloadProgressListeners.remove(listener)
    }

    override fun onEvent(eventId: Int, data: ResponseData) {
        // Posting moves the dispatch off the service's calling thread onto the event thread.
        eventHandler.post {
            // A failed code is only logged; the data is still sent on, so handlers also see
            // failures.
            if (!data.isSuccess()) {
                UxLogger.logger.e(LOG_TAG, "Response err. code:${data.code}, eventId:$eventId")
            }
            // The interested handlers are collected first and then called in iconEventHandlers
            // order.
            val interestedEventHandlers = mutableListOf<AbstractIconEventHandler>()
            for (eventHandler in iconEventHandlers) {
                if (eventHandler.isInterestedEvent(eventId)) {
                    interestedEventHandlers.add(eventHandler)
                }
            }
            for (eventHandler in interestedEventHandlers) {
                eventHandler.onResponse(this, eventId, data)
            }
        }
    }

    private const val LOG_TAG = "UxIconDownload_Mgr"

}
