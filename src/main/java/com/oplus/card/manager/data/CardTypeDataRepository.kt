/*
 * Gives the card types currently shown by resolving the card manager from GlobalDI inside the
 * getter, on every read, and returning its showingTypes.
 */
package com.oplus.card.manager.data

import com.oplus.card.config.domain.ICardTypeRepository
import com.oplus.card.di.GlobalDI
import com.oplus.card.manager.domain.ICardManager

class CardTypeDataRepository : ICardTypeRepository {
    override val showingTypes: Set<Int>
        get() {
            val cardManager: ICardManager by GlobalDI.injectSingle()
            return cardManager.showingTypes
        }
}
