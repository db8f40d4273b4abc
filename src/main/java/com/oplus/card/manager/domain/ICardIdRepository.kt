/*
 * Suspend-based storage for card type and id pairs, loaded all at once and saved or deleted in
 * batches.
 */
package com.oplus.card.manager.domain

import com.oplus.card.manager.domain.model.CardIdInfo

interface ICardIdRepository {

    suspend fun loadAllCardId(): List<CardIdInfo>

    suspend fun saveCardIds(cardIdInfos: List<CardIdInfo>)

    suspend fun deleteCardIds(cardIdInfos: List<CardIdInfo>)
}
