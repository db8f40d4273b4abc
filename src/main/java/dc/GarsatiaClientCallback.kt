/*
 * Adapts the client to the group card's proxy: a missing decision throws NotInitException rather
 * than returning null, so callers must catch it.
 */
package dc

import garsatia.app.groupcard.IServiceDecisionProxy
import garsatia.client.GarsatiaClient
import garsatia.decision.IServiceDecision
import garsatia.exception.NotInitException

/** Hands the group card the client's service decision; there is none before the engine is ready. */
class GarsatiaClientCallback(private val client: GarsatiaClient) : IServiceDecisionProxy {
    override fun getServiceDecision(): IServiceDecision =
        client.serviceDecision ?: throw NotInitException("no service decision yet")
}
