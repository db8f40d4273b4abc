/*
 * Subscribes to card config updates for a callback id. The card service delivers raw bytes, which
 * are parsed into a CardConfigInfoListProto and handed to cb on the main dispatcher. The
 * byte-level wrapper is stored in observeMap under a key built from callbackId and cb, and only
 * then passed to the service's observe call.
 */
package com.oplus.card.proxy

import android.util.Log
import com.google.protobuf.nano.MessageNano
import com.oplus.card.server.CardServiceProxyManager
import com.oplus.card.util.CardScope
import com.oplus.card.util.DispatchersUtil
import com.oplus.cardservice.valueobject.model.nano.CardConfigInfoListProto
import kotlinx.coroutines.launch

fun observeCardConfigWithCallbackId(
    callbackId: String,
    cb: (CardConfigInfoListProto) -> Unit,
    params: ByteArray?
) {

    // Each payload is merged into the object returned by getValue for the proto class, and cb runs
    // in a coroutine launched on CardScope with the main dispatcher.
    val callback: (ByteArray) -> Unit = { byteArray ->
        val proto = MessageNano.mergeFrom(CardServiceProxyImpl.getValue(CardConfigInfoListProto::class.java) as MessageNano, byteArray) as CardConfigInfoListProto
        CardScope.launch(DispatchersUtil.main()) {
            cb.invoke(proto)
        }
    }

    val key = createCallbackKey(callbackId, cb)
    CardServiceProxyImpl.observeMap[key] = callback

    Log.d("CardServiceProxy", "observeWithCallbackId: callbackId $callbackId, params.size = ${params?.size}")

    // When cardServiceProxy is null no observe call happens, but the map entry stored above
    // remains.
    CardServiceProxyManager.cardServiceProxy?.observe(callbackId, params, callback, true)
}
