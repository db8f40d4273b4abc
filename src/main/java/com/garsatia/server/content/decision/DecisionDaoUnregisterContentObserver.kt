/*
 * Unregisters the given observer from the context's content resolver after calling
 * StaticSdk.getClient(). Any exception is logged with its stack trace and not rethrown.
 */
package com.garsatia.server.content.decision

import android.database.ContentObserver
import com.garsatia.server.content.sdk.StaticSdk
import logging.Logger2

fun DecisionDao.unregisterContentObserver(observer: ContentObserver) {
    try {
        StaticSdk.getClient()
        StaticSdk.getContext().contentResolver.unregisterContentObserver(observer)
        Logger2.notice("DecisionDao", "get Context,call DecisionDao unRegister()")
    } catch (e: Exception) {
        Logger2.errorWithThrowable("DecisionDao", "unregisterContentObserver error", e)
    }
}
