/*
 * Drops the observation on the fixed id card_config_change_to_launcher and ignores a null
 * callback. It must receive the same instance that was registered.
 */
package com.oplus.card.proxy

import com.oplus.card.util.LogD
import com.oplus.cardservice.valueobject.model.nano.CardConfigInfoListProto

internal suspend fun unregisterCardConfigCallback(configCallback: ((CardConfigInfoListProto) -> Unit)?) {
    configCallback?.let {
        LogD.fileLog("CardServiceProxy,${"unregisterCardConfigCallback"}")
        CardServiceProxyImpl.unObserveWithCallbackId("card_config_change_to_launcher", it)
    }
}
