/*
 * Implements the card id repository by running each DAO call inside withContext on the
 * DispatchersUtil.model() dispatcher, so the blocking SQLite work runs there and not in the
 * caller's context.
 */
package com.oplus.card.manager.data

import com.oplus.card.manager.domain.ICardIdRepository
import com.oplus.card.manager.domain.model.CardIdInfo
import com.oplus.card.util.DispatchersUtil
import kotlinx.coroutines.withContext

class CardIdDataRepository : ICardIdRepository {
    private val cardIdDao: CardIdDao by lazy { CardIdDao() }

    override suspend fun loadAllCardId() = withContext(DispatchersUtil.model()) {
        cardIdDao.loadAllCardId()
    }

    override suspend fun saveCardIds(list: List<CardIdInfo>) {
        withContext(DispatchersUtil.model()) {
            cardIdDao.saveCardIds(list)
        }
    }

    override suspend fun deleteCardIds(list: List<CardIdInfo>) {
        withContext(DispatchersUtil.model()) {
            cardIdDao.deleteCardIds(list)
        }
    }
}
