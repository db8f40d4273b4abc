package garsatia.app.groupcard.plugininterface

import android.content.Context
import android.os.Bundle
import garsatia.app.groupcard.GroupCardInfo
import garsatia.app.groupcard.ICardCreator
import garsatia.app.groupcard.IContentManagerProxy
import garsatia.app.groupcard.IServiceDecisionProxy
import garsatia.foundation.utils.RequiresVersionSdk

/**
 * the plugin interface, and plugin app must init and enable this object
 */
interface IPluginGroupCard {
    /**
     * Needs SDK version 1002010 or later; the overload with extraMap needs 10030000.
     */
    @RequiresVersionSdk(version = 1002010)
    fun init(
        context: Context,
        cardCreator: ICardCreator,
        decisionProxy: IServiceDecisionProxy,
        contentManagerProxy: IContentManagerProxy
    )

    /**
     * Counterpart of init; releases what the plugin set up there.
     */
    @RequiresVersionSdk(version = 1002010)
    fun destroy(context: Context)

    /**
     * create a garsatia card
     * @param context context
     * @param groupCardInfo group card info
     * @param extraData extra data
     */
    @RequiresVersionSdk(version = 1002010)
    fun createGroupCard(context: Context, groupCardInfo: GroupCardInfo, extraData: Bundle? = null): IGroupCard?

    /**
     * extend the init method, to accept extra data
     * @param context context
     * @param cardCreator card space creator
     * @param decisionProxy service decision proxy
     * @param contentManagerProxy content manager proxy
     * @param extraMap extra data map
     */
    @RequiresVersionSdk(version = 10030000)
    fun init(
        context: Context,
        cardCreator: ICardCreator,
        decisionProxy: IServiceDecisionProxy,
        contentManagerProxy: IContentManagerProxy,
        extraMap: Map<String, Any>? = null
    )

}
