/*
 * Hands out and records card ids per card type, keeping an in-memory map from type to used ids
 * that is filled from ICardIdRepository by a coroutine launched at construction. Until that load
 * finishes, allocateCardId returns -1, saveCardIds calls are queued for replay, and
 * monitorFinishInitEvent callbacks wait. Once loaded, allocateCardId, saveCardIds and useCardId
 * update the map at once and then persist the new entries in a separately launched coroutine. The
 * map and the flags are used without locking, both by callers and by the coroutine.
 */
package com.oplus.card.manager.domain

import com.android.common.LauncherApplication
import com.android.common.config.ConfigLogger
import com.android.launcher3.LauncherAppState
import com.oplus.basecommon.log.LogUtils
import com.oplus.card.di.GlobalDI
import com.oplus.card.manager.domain.model.CardIdInfo
import com.oplus.card.util.CardScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class CardIdAllocation(
    private val coroutineScope: CoroutineScope = CardScope
) {

    private val cardIdRepository by GlobalDI.injectSingle<ICardIdRepository>()
    /**
     * Type to the ids already taken. It is filled in init and grows with every allocation, save or
     * use, but no method here removes from it.
     */
    private val cardIdMap: MutableMap<Int, MutableSet<Int>> = mutableMapOf()
    private var hasInit = false
    /**
     * Holds saveCardIds calls made before loading finishes. initCardIdMap replays them once.
     */
    private val pendingAction: MutableList<Runnable> = mutableListOf()

    private val finishList = mutableListOf<() -> Unit>()

    init {
        coroutineScope.launch {
            val data = cardIdRepository.loadAllCardId()
            initCardIdMap(data)
        }
    }

    private fun addCardId(type: Int, cardId: Int) {
        cardIdMap.getOrPut(type) { mutableSetOf() }.add(cardId)
    }

    /**
     * hasInit is set before the queued saves run, so each replayed saveCardIds stores its ids
     * instead of queueing itself again. The finish callbacks run only after those saves.
     */
    private fun initCardIdMap(cardIdInfos: List<CardIdInfo>) {
        cardIdInfos.forEach { addCardId(it.type, it.cardId) }
        hasInit = true
        pendingAction.forEach { it.run() }
        pendingAction.clear()
        finishList.forEach { it() }
        finishList.clear()
    }

    fun allocateCardId(type: Int): Int {
        ConfigLogger.log("allocateCardId: ", type, "Card", TAG)
        if (!hasInit) {
            LogUtils.w("Card", TAG, "allocateCardId, cardIdMap is not init: $type")
            return -1
        }

        // the new id follows the largest one of this type, never below BASE_CARD_ID
        val max = (cardIdMap[type]?.maxOrNull() ?: BASE_CARD_ID)
            .takeIf { it >= BASE_CARD_ID } ?: BASE_CARD_ID

        // For example, ids {1000005, 3} give 1000006, ids {5, 7} give 1000001, and a type with no
        // ids also gives 1000001.
        val alloc = max + 1
        addCardId(type, alloc)

        coroutineScope.launch {
            cardIdRepository.saveCardIds(listOf(CardIdInfo(type, alloc)))
        }
        return alloc
    }

    /**
     * Only removes the entry from the launcher's card cache. The id stays in cardIdMap and the
     * repository, so it can't be allocated again.
     */
    fun deleteCardId(type: Int, cardId: Int) {
        LauncherAppState.getInstance(LauncherApplication.getAppContext()).cardCache.removeCardCache(cardId, type)
    }

    fun deleteInstantCardId(type: Int, cardId: Int) {
        LauncherAppState.getInstance(LauncherApplication.getAppContext()).cardCache.removeInstantCardCache(cardId, type)
    }

    fun monitorFinishInitEvent(finish: () -> Unit) {
        if (hasInit) {
            finish()
        } else {
            finishList.add(finish)
        }
    }

    fun saveCardIds(cardIdInfos: List<CardIdInfo>) {
        if (cardIdInfos.isEmpty()) {
            return
        }

        if (!hasInit) {
            LogUtils.w("Card", TAG, "saveCardIds, cardIdMap is not init: cardIdInfos: $cardIdInfos")
            pendingAction.add {
                saveCardIds(cardIdInfos)
            }

            return
        }

        cardIdInfos.forEach {
            val set = cardIdMap[it.type]
            if (set?.contains(it.cardId) != true) {
                addCardId(it.type, it.cardId)
            }
        }


        coroutineScope.launch {
            cardIdRepository.saveCardIds(cardIdInfos)
        }
    }

    /**
     * Unlike saveCardIds, this does not wait for loading. Before init it adds to the map and saves
     * straight away.
     */
    fun useCardId(type: Int, cardId: Int) {
        val set = cardIdMap[type]
        if (set?.contains(cardId) != true) {
            addCardId(type, cardId)
            coroutineScope.launch {
                cardIdRepository.saveCardIds(listOf(CardIdInfo(type, cardId)))
            }
        }
    }

    companion object {
        private const val TAG = "CardIdPolicy"

        private const val BASE_CARD_ID = 1_000_000
    }
}
