/*
 * Throws IllegalArgumentException unless the uri has the content scheme and its authority starts
 * with the service package name.
 */
package com.garsatia.server.content.utils

import android.net.Uri

/** The uris the static SDK queries: only the card service's own providers. */
object UriUtils {
    fun checkUri(uri: Uri) {
        require(uri.scheme == "content" && uri.authority?.startsWith(PackageSupportUtil.STATIC_SERVICE_PACKAGE) == true) {
            "not a card service uri: $uri"
        }
    }
}
