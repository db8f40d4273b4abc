/*
 * Suspends while the action, card type, card id and host id are sent to CardServer.
 */
package com.oplus.card.proxy

import com.oplus.card.manager.domain.model.CardAction

internal suspend fun requestCardAction(action: CardAction, type: Int, cardId: Int, hostId: Int) {
    CardServiceProxyImpl.sendMessageToCardServer(action, type, cardId, hostId)
}
