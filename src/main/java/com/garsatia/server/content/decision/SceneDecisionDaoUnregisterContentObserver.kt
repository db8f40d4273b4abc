/*
 * Unregisters the observer and clears observerRegistered, so the next registerContentObserver call
 * registers again. If unregistering throws, the error is logged and the flag keeps its old value.
 */
package com.garsatia.server.content.decision

import android.database.ContentObserver
import com.garsatia.server.content.sdk.StaticSdk
import logging.Logger2

internal fun SceneDecisionDao.unregisterContentObserver(observer: ContentObserver) {
    try {
        StaticSdk.getClient()
        StaticSdk.getContext().contentResolver.unregisterContentObserver(observer)
        Logger2.info("SceneDecisionDao", "get Context,call SceneDecisionDao unRegister()")
        observerRegistered.set(false)
    } catch (t: Throwable) {
        Logger2.error("SceneDecisionDao", "unregisterContentObserver error:${t.message}")
    }
}
