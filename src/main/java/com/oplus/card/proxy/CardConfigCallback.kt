/*
 * Wraps an IConfigServiceProxy.Callback as a function over CardConfigInfoListProto.
 */
package com.oplus.card.proxy

import com.oplus.card.config.domain.IConfigServiceProxy
import com.oplus.card.proxy.util.toListCardConfigInfo
import com.oplus.cardservice.valueobject.model.nano.CardConfigInfoListProto

internal class CardConfigCallback(
    private val cb: IConfigServiceProxy.Callback
) : (CardConfigInfoListProto) -> Unit {
    override fun invoke(it: CardConfigInfoListProto) {
        // Conversion and forwarding run on whichever thread invokes this, and nothing here
        // switches dispatchers.
        cb.onCardConfigChange(it.toListCardConfigInfo())
    }
}
