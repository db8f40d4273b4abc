/*
 * Adapts a ChangeCardEvent listener to accept ChangeCardEventProto, converting each proto through
 * toChangeCardEvent on the calling thread.
 */
package com.oplus.card.proxy

import com.oplus.card.manager.domain.model.ChangeCardEvent
import com.oplus.card.manager.domain.model.nano.ChangeCardEventProto
import com.oplus.card.proxy.util.toChangeCardEvent

internal class ChangeCardEventCallback(
    private val cb: (ChangeCardEvent) -> Unit
) : (ChangeCardEventProto) -> Unit {
    override fun invoke(it: ChangeCardEventProto) {
        cb(it.toChangeCardEvent())
    }
}
