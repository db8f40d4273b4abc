/*
 * Adapts a UIData callback to accept UIDataProto, converting each proto with toUiData before
 * calling it.
 */
package com.oplus.card.proxy

import com.oplus.card.manager.domain.model.UIData
import garsatia.app.nano.UIDataProto
import com.oplus.card.proxy.util.toUiData

class CreateUIDataChannelUiDataCallback(private val cb: (UIData) -> Unit) :  (UIDataProto) -> Unit {
    override fun invoke(it: UIDataProto) {
        cb(it.toUiData())
    }
}
