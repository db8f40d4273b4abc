// Stand-in for a card that the quick app card engine runs. The engine (in the quick app platform)
// renders the quick app card at the uri it loads into the card's view; here the view is a plain
// one, rendered on the main thread once a uri is loaded. The card keeps what the host sets on it;
// no quick app runs in it, so the messages the host sends it go nowhere and it sends none of its own.
package com.nearme.instant.xcard

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import org.brivirel.card.api.Card
import org.brivirel.card.api.CardCallback
import org.brivirel.card.api.IRenderListener
import org.brivirel.card.api.NotifyCallbackListener
import org.json.JSONObject

class EngineCard(context: Context) : Card {
    companion object {
        const val CODE_NO_URI = 1
    }

    override val view: View = View(context)
    override var isDestroyed = false
        private set
    private var renderListener: IRenderListener? = null
    private var messageCallback: CardCallback? = null

    /** The card's quick app uri and the load params (card session, container size...), as last loaded. */
    var uri: String? = null
        private set
    var params: JSONObject? = null
        private set
    var isShown = false
        private set
    var isSubscribed = false
        private set
    var visibilityManually = false
        private set
    var refreshable = true
        private set
    var scrollState = 0
        private set
    var blurInterface: BlurInterface? = null
        private set
    var extras: Map<String, Any?> = emptyMap()
        private set

    override fun setRenderListener(listener: IRenderListener?) { renderListener = listener }

    override fun changeVisibilityManually(manually: Boolean) { visibilityManually = manually }

    /** The card renders on the main thread after the call; a card without a uri fails to render. */
    override fun load(uri: String?, params: String?) {
        if (isDestroyed) return
        this.uri = uri
        this.params = params?.let { JSONObject(it) }
        Handler(Looper.getMainLooper()).post {
            if (isDestroyed) return@post
            if (uri.isNullOrEmpty()) renderListener?.onRenderFailed(CODE_NO_URI, "no card uri") else renderListener?.onRenderSuccess()
        }
    }

    override fun registerMessageCallback(callback: CardCallback?) { messageCallback = callback }

    override fun unregisterMessageCallback() { messageCallback = null }

    override fun sendMessage(code: Int, msg: String) {}

    override fun replyMessage(code: Int, msg: String) {}

    override fun notifyEngine(data: Bundle?, callback: NotifyCallbackListener?) {}

    override fun setCardBlurHandler(blurInterface: BlurInterface?) { this.blurInterface = blurInterface }

    override fun setScrollState(state: Int) { scrollState = state }

    override fun setExtras(extras: Map<String, Any?>) { this.extras = extras }

    override fun setRefreshable(refreshable: Boolean) { this.refreshable = refreshable }

    /** No quick app declares a config here. */
    override fun getCustomConfig(key: String): Any? = null

    /** The card loads no data of its own. */
    override fun supportLoadData(): Boolean = false

    override fun onLoadData() {}

    override fun onSubscribe() { isSubscribed = true }

    override fun onUnsubscribe() { isSubscribed = false }

    override fun onShow() { isShown = true }

    override fun onHide() { isShown = false }

    override fun destroy() {
        isDestroyed = true
        renderListener = null
        messageCallback = null
    }
}
