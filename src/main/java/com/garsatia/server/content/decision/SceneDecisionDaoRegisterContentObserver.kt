/*
 * Registers the observer on SCENE_DECISION_URI only while observerRegistered is false. The check
 * and the registration run under the instance lock, so two concurrent callers cannot both
 * register. A failure leaves the flag false, so a later call tries again.
 */
package com.garsatia.server.content.decision

import android.database.ContentObserver
import com.garsatia.server.content.sdk.StaticSdk
import logging.Logger2

internal fun SceneDecisionDao.registerContentObserver(observer: ContentObserver) {
    synchronized(this) {
        if (!observerRegistered.get()) {
            try {
                StaticSdk.getClient()
                StaticSdk.getContext().contentResolver.registerContentObserver(SceneDecisionDao.SCENE_DECISION_URI, false, observer)
                Logger2.info("SceneDecisionDao", "get Context,call DecisionDao register()")
                observerRegistered.set(true)
            } catch (e: Throwable) {
                Logger2.error("SceneDecisionDao", "registerContentObserver error:${e.message}")
                observerRegistered.set(false)
            }
        }
    }
}
