/*
 * Asks the remote icon service whether a package needs a new icon for a given theme, and turns the
 * answer into a Boolean. The request is tied to the CHECK_UPDATE event and runs asynchronously.
 * Responses are cached under a key built from the package and the theme, and they are kept for one
 * minute whether the check succeeded or failed. getInner reads the package's requireDownload flag
 * from a successful response.
 */
package com.oplus.uxicon.ui.download

import android.content.ComponentName
import android.content.Context
import com.oplus.uxicon.ui.util.UxLogger
import java.util.Locale

/**
 * Check icon update data from remote service. After check is finished, you can find download result
 * by dispatch response which {@link UxIconDownloadManager} has been created.
 * @param pkgName Package name which want to check update
 * @param iconConfigTheme Theme type
 * @param requestTimeout Timeout of request.
 * @return A boolean value represents download is starting(true or false).
 */
class CheckIconUpdateRequest(
    private val pkgName: String,
    private val iconConfigTheme: Int,
    private val requestTimeout: Long = 3000L
): AbstractUxIconRequest<Boolean>(EventType.CHECK_UPDATE, requestTimeout) {

    /**
     * The key depends only on pkgName and iconConfigTheme. Repeated checks for the same pair share
     * a cache entry.
     */
    override fun getCacheKey(): String {
        return getCacheKey(pkgName, iconConfigTheme)
    }

    /**
     * Both cases currently give 60,000 ms. They are split so that success and failure can be tuned
     * on their own.
     */
    override fun getCacheMaxAge(resp: ResponseData): Long {
        return if (resp.isSuccess()) {
            CACHE_MAX_AGE_WHEN_SUCCESS
        } else {
            CACHE_MAX_AGE_WHEN_FAILED
        }
    }

    override fun getReferrer(): ComponentName? {
        // The referrer is built from a constant string. The non-null assertion means a string that
        // does not parse would throw here.
        return ComponentName.unflattenFromString(MY_REFERRER)!!
    }

    override fun isAsyncRemoteRequest(): Boolean {
        return true
    }

    override fun onInterceptRequestCacheUpdate(
        cacheKey: String,
        response: ResponseData,
        cacheMaxAge: Long
    ): Boolean {
        // A successful response with no item for pkgName returns true. When the item is present,
        // the result is the superclass result OR requireDownload being exactly true. The
        // superclass is consulted in both cases because `or` does not short-circuit. A failed
        // response defers wholly to the superclass.
        return if (response.isSuccess()) {
            response.findItemByPkgName(pkgName)?.run {
                super.onInterceptRequestCacheUpdate(cacheKey, response, cacheMaxAge) or
                        (requireDownload == true)
            } ?: true
        } else {
            super.onInterceptRequestCacheUpdate(cacheKey, response, cacheMaxAge)
        }
    }

    override fun sendRemoteRequest(
        context: Context,
        service: UxIconRemoteService?,
        referrer: ComponentName?
    ) {
        UxLogger.debug(LOG_TAG, "sendRemoteRequest[CHECK_UPDATE], pkg:" +
                "${pkgName}, iconConfigTheme:${iconConfigTheme}")
        // With no service, nothing is sent. The result then relies only on whatever response
        // arrives or on the timeout.
        service?.run {
            downloadIcon(context, pkgName, iconConfigTheme, referrer)
        }
    }

    override fun getInner(service: UxIconRemoteService?, response: ResponseData?): Boolean {
        UxLogger.debug(LOG_TAG, "getInner[CHECK_UPDATE]. $response")
        // Returns false when the response is null or unsuccessful, when it has no item for
        // pkgName, or when requireDownload is null.
        val itemResult = if (response?.isSuccess() == true) {
            response.findItemByPkgName(pkgName)
        } else {
            null}
        return itemResult?.requireDownload ?: false

    }

    companion object {
        private const val LOG_TAG = "UxIconDownload_CIUR"
        private const val MY_REFERRER = "morphicon/check_update"
        private const val CACHE_KEY_FORMAT = "check_icon_update_%s_%d"
        private const val CACHE_MAX_AGE_WHEN_SUCCESS = 60 * 1000L
        private const val CACHE_MAX_AGE_WHEN_FAILED = 60 * 1000L

        fun getCacheKey(pkgName: String, iconConfigTheme: Int): String {
            // Locale.US keeps the theme digits in ASCII. For example, ("com.example", 2) gives
            // "check_icon_update_com.example_2".
            return String.format(Locale.US, CACHE_KEY_FORMAT, pkgName, iconConfigTheme)
        }
    }
}
