// Stand-in for the quick app card engine's card handle (the engine and its renderer live in the
// quick app platform, which is not part of this app).
package org.brivirel.card.api

import android.os.Bundle
import android.view.View
import com.nearme.instant.xcard.BlurInterface

interface Card {
    val view: View?
    val isDestroyed: Boolean
    fun setRenderListener(listener: IRenderListener?)
    fun changeVisibilityManually(manually: Boolean)
    fun load(uri: String?, params: String?)
    fun registerMessageCallback(callback: CardCallback?)
    fun unregisterMessageCallback()
    fun sendMessage(code: Int, msg: String)
    fun replyMessage(code: Int, msg: String)
    fun notifyEngine(data: Bundle?, callback: NotifyCallbackListener?)
    fun setCardBlurHandler(blurInterface: BlurInterface?)
    fun setScrollState(state: Int)
    fun setExtras(extras: Map<String, Any?>)
    fun setRefreshable(refreshable: Boolean)
    fun getCustomConfig(key: String): Any?
    fun supportLoadData(): Boolean
    fun onLoadData()
    fun onSubscribe()
    fun onUnsubscribe()
    fun onShow()
    fun onHide()
    fun destroy()
}
