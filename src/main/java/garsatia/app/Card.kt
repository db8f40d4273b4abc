/*
 * Joins the service and lifecycle contracts into what the host calls on every card. Only
 * setAllowCardRefreshable, getInnerCard and onRenderFailed have bodies, which do nothing or return
 * null, so each card type implements every other method. The Boolean results of onDragEnd and
 * performMenuItemClickAction come from the card itself.
 */
package garsatia.app

import garsatia.app.bean.CardCategory

/** A card the SDK made for the host: a seedling, instant, app or group card. */
interface Card : IGarsatiaService, ICardLifecycle {
    fun getCardType(): CardCategory
    fun getCustomConfig(key: String): Any?
    fun exitLongPressMode()
    fun onDragStart()
    fun onDragEnd(needReplaceChannel: Boolean): Boolean
    fun onHostChange(jsonString: String)
    fun performMenuItemClickAction(action: String, extraMap: Map<String, Any>?): Boolean
    fun releaseView()
    /** Lets the card refresh its content, or holds refreshes back; cards that refresh override this. */
    fun setAllowCardRefreshable(allowRefreshable: Boolean) {}
    /** The engine-side card object behind this card (an instant engine card, a seedling), if any. */
    fun getInnerCard(): Any? = null
    /** The host could not show what the card rendered; cards that can recover override this. */
    fun onRenderFailed() {}
}
