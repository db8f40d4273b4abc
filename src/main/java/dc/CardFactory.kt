/*
 * The client's one card factory: the category alone picks the implementation, and the other
 * arguments are handed on as given. Only the seedling card receives the service manager proxy.
 * Every category other than SEEDLING and INSTANT ends in a CardNotSupportException carrying the
 * category's name.
 */
package dc

import android.content.Context
import garsatia.app.Card
import garsatia.app.ICardFactory
import garsatia.app.bean.CardCategory
import garsatia.app.bean.CardViewInfo
import garsatia.app.bean.Configuration
import garsatia.app.manager.ServiceManagerProxy
import garsatia.app.instant.InstantCardImpl
import garsatia.app.seedling.SeedlingCardImpl
import garsatia.decision.IServiceDecision
import garsatia.exception.CardNotSupportException

/**
 * Makes the SDK's card of a category for the client: seedling and instant cards; a card of any
 * other category is not supported.
 */
object CardFactory : ICardFactory {
    override fun newCard(
        context: Context,
        category: CardCategory,
        cardViewInfo: CardViewInfo,
        serviceManagerProxy: ServiceManagerProxy,
        configuration: Configuration,
        serviceDecision: IServiceDecision?,
        randomKey: String
    ): Card = when (category) {
        // The two constructors order their last arguments differently: randomKey comes before
        // serviceDecision here and after it for instant.
        CardCategory.SEEDLING ->
            SeedlingCardImpl(serviceManagerProxy, context, cardViewInfo, configuration, randomKey, serviceDecision)
        CardCategory.INSTANT -> InstantCardImpl(context, cardViewInfo, configuration, serviceDecision, randomKey)
        else -> throw CardNotSupportException(category.name)
    }
}
