/*
 * Passes the callback held in the reference, if one is set, to unObserveWithCallbackId for this
 * callbackId.
 */
package com.oplus.card.proxy

import garsatia.app.nano.UIDataProto
import kotlin.jvm.internal.Ref

suspend fun destroyUIDataChannel(uiDataCallback: Ref.ObjectRef<((UIDataProto) -> Unit)?>, callbackId: String) {
    uiDataCallback.element?.let {
        CardServiceProxyImpl.unObserveWithCallbackId(callbackId, it)
    }
}
