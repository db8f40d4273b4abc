/*
 * Wraps content resolver registration for ShelfDecisionDao.URI. Any exception from either call is
 * logged at debug level and swallowed, so callers get no sign of failure.
 */
package com.garsatia.server.content.decision.cardsupport.shelf

import android.database.ContentObserver
import com.garsatia.server.content.sdk.StaticSdk
import logging.Logger2

private const val TAG = "ShelfDecisionDao"

internal fun registerContentObserver(contentObserver: ContentObserver) {
    try {
        // With notifyForDescendants set to false, only changes to this exact URI trigger the
        // observer.
        StaticSdk.getContext().contentResolver.registerContentObserver(
            ShelfDecisionDao.URI, false, contentObserver
        )
    } catch (exception: Exception) {
        Logger2.d(TAG, "registerContentObserver error", exception)
    }
}

internal fun unregisterContentObserver(contentObserver: ContentObserver) {
    try {
        StaticSdk.getContext().contentResolver.unregisterContentObserver(contentObserver)
    } catch (exception: Exception) {
        Logger2.d(TAG, "unregisterContentObserver error", exception)
    }
}
