/*
 * Declares a factory that builds a Card from its category, view info, service proxy, configuration
 * and an optional decision.
 */
package garsatia.app

import android.content.Context

import garsatia.app.bean.CardCategory
import garsatia.app.bean.CardViewInfo
import garsatia.app.bean.Configuration
import garsatia.decision.IServiceDecision
import garsatia.app.manager.ServiceManagerProxy

interface ICardFactory{
    /**
     * serviceDecision may be null, but a non-null Card must always be returned.
     */
    fun newCard(
        context: Context,
        category: CardCategory,
        cardViewInfo: CardViewInfo,
        serviceManagerProxy: ServiceManagerProxy,
        configuration: Configuration,
        serviceDecision: IServiceDecision?,
        randomKey: String
    ): Card
}
