/*
 * Adds messaging, loading and engine notification to Card, all abstract. load reports through the
 * given OnLoadCallback, which may be a TimeOutLoadCallback. The message callback, inner view and
 * notify callback are nullable, so both callers and implementers handle null.
 */
package garsatia.app

import android.os.Bundle
import android.view.View
import garsatia.app.instant.IInstantCardCallback
import garsatia.app.instant.InstantCardInfo

/** A card run by the instant (quick app) engine: it has an inner view and trades messages with the host. */
interface InstantCard : Card {
    fun registerCardMessageCallback(cb: IInstantCardCallback?)
    fun getInnerCardView(): View?
    fun sendMessage(code: Int, msg: String)
    fun replyMessage(code: Int, msg: String)
    fun load(bundle: Bundle, instantCardInfo: InstantCardInfo?, callback: OnLoadCallback)
    fun notifyEngine(bundle: Bundle, callback: GarsatiaNotifyCallback?)
    fun setExtras(extras: Map<String, Any?>)
    fun supportLoadData(): Boolean
    fun onLoadData()
    fun onScrollState(state: Int)
}
