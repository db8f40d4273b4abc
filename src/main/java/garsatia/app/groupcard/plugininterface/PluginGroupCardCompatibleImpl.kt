/*
 * Gives a fallback implementation of IPluginGroupCard in which each interface method writes one
 * warning through PantanalLogger and does nothing else. Because the class is open, a subclass can
 * override only the methods it supports and inherit the warning for the rest.
 */
package garsatia.app.groupcard.plugininterface

import android.content.Context
import android.os.Bundle
import logging.PantanalLogger
import garsatia.app.groupcard.GroupCardInfo
import garsatia.app.groupcard.ICardCreator
import garsatia.app.groupcard.IContentManagerProxy
import garsatia.app.groupcard.IServiceDecisionProxy

/**
 * the compatible impl, every call only logs a warning
 */
open class PluginGroupCardCompatibleImpl : IPluginGroupCard {
    companion object {
        private const val TAG = "PluginGroupCardCompatibleImpl"
    }

    /**
     * Puts the method name in the warning so the log shows which entry point had no override; the
     * two init overloads log "init" and "init with extra" so they can be told apart.
     */
    private fun defaultLog(methodName: String) {
        PantanalLogger.logger.w(
            TAG,
            "warning, default impl! maybe version is not compatible, methodName:$methodName"
        )
    }

    override fun init(
        context: Context,
        cardCreator: ICardCreator,
        decisionProxy: IServiceDecisionProxy,
        contentManagerProxy: IContentManagerProxy
    ) {
        defaultLog("init")
    }

    override fun destroy(context: Context) {
        defaultLog("destroy")
    }

    override fun createGroupCard(
        context: Context,
        groupCardInfo: GroupCardInfo,
        extraData: Bundle?
    ): IGroupCard? {
        defaultLog("createGroupCard")
        // No card is built, so the caller always gets null from this default.
        return null
    }

    override fun init(
        context: Context,
        cardCreator: ICardCreator,
        decisionProxy: IServiceDecisionProxy,
        contentManagerProxy: IContentManagerProxy,
        extraMap: Map<String, Any>?
    ) {
        defaultLog("init with extra")
    }
}
