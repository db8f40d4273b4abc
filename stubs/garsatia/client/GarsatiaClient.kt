// Stand-in for the card SDK client (src/main/java/garsatia/client/GarsatiaClient.kt stays excluded:
// it needs the SDK's decision, plugin and content-service layers). The client talks to the card
// services of other apps; none is reachable here, so every engine reports failure, no card is made
// and no content manager is handed out.
package garsatia.client

import android.content.Context
import android.os.Bundle
import dc.PantaSdkInitCallBack
import garsatia.app.Card
import garsatia.app.bean.CardViewInfo
import garsatia.app.bean.Configuration
import garsatia.app.bean.PantaCardEngineType
import garsatia.app.groupcard.GroupCardInfo
import garsatia.app.groupcard.plugininterface.IGroupCard
import garsatia.content.ContentManager
import garsatia.decision.IServiceDecision

class GarsatiaClient {
    companion object {
        const val ERROR_SERVICE_UNAVAILABLE = -1
    }

    var initContext: Context? = null
        private set
    var configuration: Configuration? = null
        private set
    private var initCallBack: PantaSdkInitCallBack? = null

    fun init(context: Context, configuration: Configuration, callBack: PantaSdkInitCallBack?) {
        initContext = context
        this.configuration = configuration
        initCallBack = callBack
        callBack?.onFailed(PantaCardEngineType.SEEDLING, ERROR_SERVICE_UNAVAILABLE, "seedling card service unavailable")
    }

    fun loadInstantEngine(callBack: PantaSdkInitCallBack?) {
        callBack?.onFailed(PantaCardEngineType.INSTANT, ERROR_SERVICE_UNAVAILABLE, "instant card engine unavailable")
    }

    fun createCard(context: Context, cardViewInfo: CardViewInfo, bundle: Bundle?): Card? = null

    fun createGroupCard(context: Context, groupCardInfo: GroupCardInfo, bundle: Bundle?): IGroupCard? = null

    fun notifyInterruptLoadingCard(enableInterrupt: Boolean) {
    }

    fun getServiceDecision(): IServiceDecision? = null

    fun getContentManager(context: Context?): ContentManager? = null
}
