/*
 * A process-wide map from each card config to the last Card made for it links card creation with
 * the add task. A caller makes a card with newCard and runs initData to build its
 * LauncherCardInfo. The Callable from addCardDataRunnable then looks the card up by an equal
 * config and writes that info to the database. CardContainerInfo carries the target place, copied
 * from an existing item.
 */
package com.android.launcher

import android.content.Context
import com.android.launcher3.Launcher
import com.android.launcher3.card.LauncherCardInfo
import com.android.launcher3.model.data.ItemInfo
import com.oplus.card.config.domain.model.CardConfigInfo
import java.util.concurrent.Callable

/**
 * Turns a card config into a launcher card (its item info and span) and keeps the last card made
 * from each config, so that the add task started with the config finds the card to add.
 */
object CardAdapter {
    /** Container of a card placed on the workspace (a card with container -1 goes to the list). */
    const val CardContainer = -100

    /**
     * Keyed by the config's equals and hashCode. A later newCard for an equal config replaces the
     * earlier card, and this object never removes entries.
     */
    private val cards = HashMap<CardConfigInfo, Card>()

    /** Where a card goes: container, screen and cell, taken over from the item it replaces. */
    class CardContainerInfo {
        // NO_ID means no place was set; the add task checks the container and the screen for it.
        var container = ItemInfo.NO_ID
        var screenId = ItemInfo.NO_ID
        var cellX = ItemInfo.NO_ID
        var cellY = ItemInfo.NO_ID

        // Copies only the place, not the span, and must run before the add task reads it.
        fun convertFromDataInfo(info: ItemInfo) {
            container = info.container
            screenId = info.screenId
            cellX = info.cellX
            cellY = info.cellY
        }

        override fun toString() = "CardContainerInfo(container=$container, screen=$screenId, cell=$cellX,$cellY)"
    }

    /** A card about to be added: its config, span and, once initData ran, its item info. */
    class Card(@JvmField val mCardConfigInfo: CardConfigInfo) {
        var spanX = 0
        var spanY = 0
        @JvmField
        var mCardInfo: LauncherCardInfo? = null

        /** Creates the card's item info for the card type; false when the type has no card. */
        fun initData(cardType: Int): Boolean {
            // A type mismatch leaves mCardInfo null, so the add task later returns an error.
            if (cardType != mCardConfigInfo.type) {
                return false
            }
            val info = LauncherCardInfo.newFromCardConfigInfo(mCardConfigInfo) ?: return false
            // A span set on the Card overrides the config's span only when both values are
            // positive. For example, spanX 2 with spanY 0 keeps the span from
            // newFromCardConfigInfo.
            if (spanX > 0 && spanY > 0) {
                info.spanX = spanX
                info.spanY = spanY
            }
            mCardInfo = info
            return true
        }
    }

    /** A new card for config (remembered for the add task); null without a context. */
    fun newCard(config: CardConfigInfo, context: Context?): Card? {
        // Without a context, no card is made or remembered.
        context ?: return null
        // The card is stored before it is returned, replacing any earlier card for an equal
        // config.
        return Card(config).also { cards[config] = it }
    }

    /**
     * Returns null when no card was made for an equal config.
     */
    fun cardOf(config: CardConfigInfo): Card? = cards[config]

    /** Why adding a card failed. */
    class AddCardError(private val message: String) {
        fun getMessage(): String = message

        override fun toString() = message
    }
}

/**
 * A task that writes the card last made from config to the database at the container info's
 * place; it returns null on success, else the error. A card with no place stays out of the
 * workspace (container -1).
 */
fun addCardDataRunnable(
    launcher: Launcher,
    config: CardConfigInfo,
    containerInfo: CardAdapter.CardContainerInfo,
    callback: AppAdviceCheck.ReInstallCallback
): Callable<CardAdapter.AddCardError?> = Callable {
    // A missing card, and a card whose initData failed or never ran, both end here with an error.
    val info = CardAdapter.cardOf(config)?.mCardInfo
        ?: return@Callable CardAdapter.AddCardError("no card for type ${config.type}")
    // With no container or no screen, the info is marked as off the workspace, nothing is written,
    // and the result still counts as success.
    if (containerInfo.container == ItemInfo.NO_ID || containerInfo.screenId == ItemInfo.NO_ID) {
        info.container = ItemInfo.NO_ID
        return@Callable null
    }
    // Writes the info at the container, screen and cell taken from containerInfo.
    launcher.getModelWriter().addItemToDatabase(
        info, containerInfo.container, containerInfo.screenId, containerInfo.cellX, containerInfo.cellY
    )
    null
}
