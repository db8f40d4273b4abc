// Stand-in for the quick app card engine's card handle (the engine and its renderer live in the
// quick app platform, which is not part of this app).
package org.brivirel.card.api

import android.os.Bundle
import android.view.View

interface Card {
    val view: View?
    val isDestroyed: Boolean
    fun setRenderListener(listener: IRenderListener?)
    fun changeVisibilityManually(manually: Boolean)
    fun load(uri: String?, params: String?)
    fun registerMessageCallback(callback: CardCallback?)
    fun unregisterMessageCallback()
    fun replyMessage(code: Int, msg: String)
    fun notifyEngine(data: Bundle?, callback: NotifyCallbackListener?)
    fun onShow()
    fun onHide()
    fun destroy()
}
