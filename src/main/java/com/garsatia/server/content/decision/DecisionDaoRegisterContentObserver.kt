/*
 * Registers the observer for changes to exactly this DecisionDao's uri, not its descendants, after
 * calling StaticSdk.getClient(). Any exception is logged and not rethrown.
 */
package com.garsatia.server.content.decision

import android.database.ContentObserver
import com.garsatia.server.content.sdk.StaticSdk
import logging.Logger2

fun DecisionDao.registerContentObserver(observer: ContentObserver) {
    try {
        StaticSdk.getClient()
        StaticSdk.getContext().contentResolver.registerContentObserver(uri, false, observer)
        Logger2.notice("DecisionDao", "get Context,call DecisionDao register()")
    } catch (e: Exception) {
        Logger2.error("DecisionDao", "registerContentObserver error," + e.message)
    }
}
