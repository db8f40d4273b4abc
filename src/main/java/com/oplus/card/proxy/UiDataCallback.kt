/*
 * Adapts a UIDataProto callback to a UIData callback. Each received message is logged with the
 * card name as a prefix, converted, and then passed on.
 */
package com.oplus.card.proxy

import com.oplus.card.manager.domain.model.UIData
import garsatia.app.nano.UIDataProto
import com.oplus.card.proxy.util.toUiData
import com.oplus.card.util.LogD

internal class UiDataCallback(
    private val cardName: String,
    private val cb: (UIData) -> Unit
) : (UIDataProto) -> Unit{

    override fun invoke(it: UIDataProto) {
        LogD.log("${cardName}replaceUIDataChannel: received data")
        cb.invoke(it.toUiData())
    }

}
