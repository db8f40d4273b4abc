/*
 * A class form of the byte-array observer: each payload is merged into the UIDataProto instance
 * from CardServiceProxyImpl.getValue on the delivering thread, then cb runs on main through
 * CardScope.
 */
package com.oplus.card.proxy

import com.google.protobuf.nano.MessageNano
import garsatia.app.nano.UIDataProto
import com.oplus.card.util.CardScope
import com.oplus.card.util.DispatchersUtil
import kotlinx.coroutines.launch

internal class UIDataCallback(
    private val cb: (UIDataProto) -> Unit
) : (ByteArray) -> Unit {
    override fun invoke(it: ByteArray) {
        val proto = MessageNano.mergeFrom(
            CardServiceProxyImpl.getValue(UIDataProto::class.java) as MessageNano,
            it
        ) as UIDataProto
        CardScope.launch(DispatchersUtil.main()) { cb(proto) }
    }
}
