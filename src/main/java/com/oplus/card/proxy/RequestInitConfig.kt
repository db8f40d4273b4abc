/*
 * Asks CardServer to publish its configuration list by sending action 5 with card type and card id
 * set to -1 and host id 1.
 */
package com.oplus.card.proxy

import com.oplus.card.manager.domain.model.CardAction
import com.oplus.card.util.LogD

internal suspend fun requestInitConfig() {
    LogD.fileLog("CardServiceProxy,${"requestInitConfig"}")
    val cardAction = CardAction(
        5,
        mapOf("configuration_list_key" to "publish_configuration_list")
    )
    CardServiceProxyImpl.sendMessageToCardServer(cardAction, -1, -1, 1)
}
