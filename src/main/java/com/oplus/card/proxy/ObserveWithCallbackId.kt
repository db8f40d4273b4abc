/*
 * Subscribes to UI data updates for a callback id. Bytes from the card service are merged into a
 * UIDataProto, and cb is then invoked on the main dispatcher. The byte wrapper is kept in
 * observeMap under the callbackId and cb key before observe is called.
 */
package com.oplus.card.proxy

import android.util.Log
import com.google.protobuf.nano.MessageNano
import garsatia.app.nano.UIDataProto
import com.oplus.card.server.CardServiceProxyManager
import com.oplus.card.util.CardScope
import com.oplus.card.util.DispatchersUtil
import kotlinx.coroutines.launch

fun observeWithCallbackId(
    callbackId: String,
    cb: (UIDataProto) -> Unit,
    params: ByteArray?
) {

    val callback: (ByteArray) -> Unit = { byteArray ->
        val proto = MessageNano.mergeFrom(CardServiceProxyImpl.getValue(UIDataProto::class.java) as MessageNano, byteArray) as UIDataProto
        CardScope.launch(DispatchersUtil.main()) {
            cb.invoke(proto)
        }
    }

    val key = createCallbackKey(callbackId, cb)
    // The entry stores the wrapper rather than cb, so later lookups by callbackId and cb can
    // recover the exact function given to observe.
    CardServiceProxyImpl.observeMap[key] = callback

    Log.d("CardServiceProxy", "observeWithCallbackId: callbackId $callbackId, params.size = ${params?.size}")

    CardServiceProxyManager.cardServiceProxy?.observe(callbackId, params, callback, true)
}
