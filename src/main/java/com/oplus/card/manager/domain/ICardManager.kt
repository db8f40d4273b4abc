/*
 * Declares the card manager contract, which covers allocating card ids, creating and destroying
 * cards for a host, init-finished notification, change-event callbacks and saving id records.
 */
package com.oplus.card.manager.domain

import android.content.Context
import com.android.launcher3.card.LauncherCardInfo
import com.android.launcher3.card.seed.SeedParams
import com.android.launcher3.model.data.ItemInfo
import com.oplus.card.manager.domain.model.CardIdInfo
import com.oplus.card.manager.domain.model.CardModel
import com.oplus.card.manager.domain.model.ChangeCardEvent

/**
 * Has the same value that CardIdAllocation.allocateCardId returns before its ids are loaded.
 */
const val INVALID_CARD_ID = -1

interface ICardManager {

    fun allocateCardId(type: Int, ): Int

    fun deleteCardId(type: Int, cardId: Int, hostId: Int)

    fun monitorFinishInitEvent(finish: () -> Unit)

    /**
     * A callback is added by reference, so unregistering needs the same lambda instance.
     */
    fun registerChangeCardEventCallback(cb: (ChangeCardEvent) -> Boolean)

    fun unregisterChangeCardEventCallback(cb: (ChangeCardEvent) -> Boolean)

    fun createCard(type: Int,
                   cardId: Int,
                   hostId: Int,
                   seedParams: SeedParams?,
                   info: ItemInfo? = null,
                   context: Context? = null,
                   reuseTask: (CardModel, Boolean) -> Unit): CardModel

    fun createCard(info: LauncherCardInfo,
        context: Context?,
        isGroupCard: Boolean,
        reuseTask: (CardModel, Boolean) -> Unit): CardModel


    /**
     * The result is nullable, so callers must handle a null set as well as an empty one.
     */
    fun getShowingTypes(): Set<Int>?

    fun destroyCard(type: Int, cardId: Int, hostId: Int)

    fun saveCardInfos(cardIdInfos: List<CardIdInfo>)
}
