/*
 * A callback that turns each raw byte payload into UIData. It merges the bytes into a UIDataProto,
 * converts that with toUiData and calls cb on the main dispatcher. Parsing runs on whatever thread
 * invokes it, and only the conversion and the callback move to the main thread.
 */
package com.oplus.card.proxy

import com.google.protobuf.nano.MessageNano
import com.oplus.card.manager.domain.model.UIData
import com.oplus.card.proxy.util.toUiData
import com.oplus.card.util.CardScope
import com.oplus.card.util.DispatchersUtil
import garsatia.app.nano.UIDataProto
import kotlinx.coroutines.launch

/**
 * The observer a replaced subscription registers: each payload is parsed as UIDataProto on the
 * delivering thread, converted to UIData and handed to cb on the main thread.
 */
internal class ReplaceUIDataObserver(
    private val cb: (UIData) -> Unit
) : (ByteArray) -> Unit {
    override fun invoke(bytes: ByteArray) {
        // Parsing happens here, on the delivering thread. Malformed bytes throw from mergeFrom
        // before anything is launched.
        val proto = MessageNano.mergeFrom(
            CardServiceProxyImpl.getValue(UIDataProto::class.java) as MessageNano,
            bytes
        ) as UIDataProto
        // The conversion runs inside the coroutine on the main dispatcher, just before cb.
        CardScope.launch(DispatchersUtil.main()) { cb(proto.toUiData()) }
    }
}
