// Stand-in for the card SDK's quick app card client (the first-commit file stays excluded: it needs
// the quick app platform's card engine); only the engine version is read here.
package garsatia.app.instant.engine

import com.nearme.instant.xcard.CardClient

object InstantAppCardClient {
    fun getCardEngineVersion(): Long = CardClient.getInstance().cardEngineVersionCode
}
