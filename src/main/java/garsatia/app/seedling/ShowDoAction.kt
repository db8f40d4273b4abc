/*
 * Show callback for one card key: it logs, asks the card manager to perform the show action for
 * this card's view, then tells the engine the card is visible.
 */
package garsatia.app.seedling

import logging.PantanalLogger

import garsatia.internal.datachannel.CardAction

internal class ShowDoAction(private val cardUniqueKeyWithSubKey: String,
                            private val impl: SeedlingCardImpl)
    : () -> Unit? {
    override fun invoke(): Unit? {
        PantanalLogger.v(
            "SeedlingCard",
            "$cardUniqueKeyWithSubKey, launch onShow,do action ,cardTag:${impl.cardTag}," +
                "cardViewInfo = ${impl.cardViewInfo}")
        // With ?. a null cardManager means no request is sent, yet the engine call below still
        // runs.
        impl.cardManager?.requestCardAction(
            impl.packCardAction(CardAction.ACTION_SHOW),
            impl.cardViewInfo,
            cardUniqueKeyWithSubKey)
        // Yields null when engine is null, otherwise the Unit returned by onVisible.
        return impl.engine?.onVisible()
    }
}
