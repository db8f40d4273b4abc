package com.oplus.card.proxy

import com.oplus.card.util.DispatchersUtil
import com.oplus.card.util.LogD
import com.oplus.cardservice.valueobject.model.nano.CardConfigInfoListProto
import kotlinx.coroutines.withContext

/**
 * Marks the config callback as registered, then subscribes it under a fixed callback id on the
 * card server dispatcher.
 */
suspend fun registerCardConfigCallback(configCallback: (CardConfigInfoListProto) -> Unit) {
    LogD.fileLog("CardServiceProxy,registerCardConfigCallback")
    CardServiceProxy.mIsRegisterCardConfigCallback = true
    // The function suspends until the observe registration has finished on that dispatcher.
    withContext(DispatchersUtil.cardServer()) {
        observeCardConfigWithCallbackId("card_config_change_to_launcher", configCallback, null)
    }
}
