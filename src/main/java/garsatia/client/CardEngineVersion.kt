/*
 * Supplies the card engine version to content code by asking the quick app card client each time
 * it is read.
 */
package garsatia.client

import garsatia.app.instant.engine.InstantAppCardClient
import garsatia.content.CardEngineVersionGetter

/** The card description version of the quick app card engine, which the card service converts cards for. */
class CardEngineVersion : CardEngineVersionGetter {
    override fun getCardEngineVersion(): Long = InstantAppCardClient.getCardEngineVersion()
}
