/*
 * A request runs through get. A cached response is answered at once. Otherwise the request
 * registers with UxIconDownloadManager, sends itself, waits on a one-shot latch if it is
 * asynchronous, caches the response when allowed, and always unregisters in finally. onResponse,
 * called from the delivering thread, stores the data and opens the latch. Subclasses supply the
 * sending and the conversion of a response, which may be null, into T.
 */
package com.oplus.uxicon.ui.download

import android.content.ComponentName
import android.content.Context
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * A request to the remote icon service. get() answers from RequestCache when it can; otherwise it
 * sends the request and, for an asynchronous one, waits up to requestTimeout ms for the event of
 * its type that UxIconDownloadManager hands to onResponse.
 */
abstract class AbstractUxIconRequest<T>(val type: EventType, private val requestTimeout: Long) {

    /**
     * Turns true on a cache hit, on a response and in get's finally; volatile so that the waiting
     * and the delivering threads see each other's writes.
     */
    @Volatile
    var hasFinished = false
        private set

    @Volatile
    private var response: ResponseData? = null
    /**
     * Counted down only once, so a second get on the same object never waits.
     */
    private val latch = CountDownLatch(1)

    open fun getCacheKey(): String? = null

    open fun getCacheMaxAge(resp: ResponseData): Long = 0L

    abstract fun getReferrer(): ComponentName?

    open fun isAsyncRemoteRequest(): Boolean = false

    /**
     * True keeps the response out of the cache; by default only a positive age is cached.
     */
    open fun onInterceptRequestCacheUpdate(cacheKey: String, response: ResponseData, cacheMaxAge: Long): Boolean =
        cacheMaxAge <= 0

    /**
     * True skips this response and keeps the request waiting for a later one.
     */
    open fun onInterceptResponse(data: ResponseData?): Boolean = false

    internal abstract fun sendRemoteRequest(context: Context, service: UxIconRemoteService?, referrer: ComponentName?)

    internal abstract fun getInner(service: UxIconRemoteService?, response: ResponseData?): T

    /**
     * May arrive before get starts waiting; the open latch then lets await return at once. A later
     * response overwrites the stored one.
     */
    fun onResponse(data: ResponseData) {
        response = data
        hasFinished = true
        latch.countDown()
    }

    internal fun get(context: Context, service: UxIconRemoteService?): T {
        val cacheKey = getCacheKey()
        // A cache hit returns without registering with the manager or sending anything.
        RequestCache.get(cacheKey)?.let {
            hasFinished = true
            return getInner(service, it)
        }
        val async = isAsyncRemoteRequest()
        UxIconDownloadManager.onRequestStart(this, async)
        try {
            sendRemoteRequest(context, service, getReferrer())
            if (async) {
                // The timeout result is ignored. On timeout resp stays null and getInner receives
                // null, so subclasses must handle a missing response.
                latch.await(requestTimeout, TimeUnit.MILLISECONDS)
            }
            val resp = response
            // Only a real response under a key is cached; by default maxAge must be positive,
            // because the intercept returns true for 0 or less.
            if (resp != null && cacheKey != null) {
                val maxAge = getCacheMaxAge(resp)
                if (!onInterceptRequestCacheUpdate(cacheKey, resp, maxAge)) {
                    RequestCache.put(cacheKey, resp, maxAge)
                }
            }
            return getInner(service, resp)
        } finally {
            // Runs on success and on exceptions from sending or getInner, so the manager always
            // drops the request.
            hasFinished = true
            UxIconDownloadManager.onRequestFinish(this)
        }
    }
}
