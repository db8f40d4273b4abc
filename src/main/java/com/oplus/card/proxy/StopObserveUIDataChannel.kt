/*
 * Stops the UI-data observation for callbackId; a null callback makes this do nothing.
 */
package com.oplus.card.proxy

import garsatia.app.nano.UIDataProto

internal suspend fun stopObserveUIDataChannel(uiDataCallback: ((UIDataProto) -> Unit)?, callbackId: String) {
    uiDataCallback?.let {
        CardServiceProxyImpl.stopObserveWithCallbackId(callbackId, it)
    }
}
