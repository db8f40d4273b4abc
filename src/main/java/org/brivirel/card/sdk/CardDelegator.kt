/*
 * Wraps a card made by a CardService in a FrameLayout, so the host keeps one stable view and Card
 * object while the card underneath can be replaced. The created card is itself wrapped in a
 * dynamic proxy. Calls here forward to the current instance, most of them logging through
 * warningNotInit when it is missing. Setters also record their values in config. When
 * setCardService gets a different service, onCardServiceChange builds a new card, loads the same
 * uri and replays the recorded callbacks once it renders. destroy ends the delegation, clears the
 * recorded callbacks and load parameters, and tells the DestroyListener.
 */
package org.brivirel.card.sdk

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import com.android.launcher.DebugLogger
import com.nearme.instant.xcard.BlurInterface
import com.nearme.instant.xcard.IRenderListener
import com.nearme.instant.xcard.IRenderListenerV1
import com.nearme.instant.xcard.InstantCard
import com.nearme.instant.xcard.statitics.StatFieldConfig
import java.lang.reflect.Proxy
import org.brivirel.card.api.Card
import org.brivirel.card.api.CardCallback
import org.brivirel.card.api.CardLifecycleCallback
import org.brivirel.card.api.CardMessageCallback
import org.brivirel.card.api.CardService
import org.brivirel.card.api.NotifyCallbackListener
import org.brivirel.card.api.PackageListener
import org.json.JSONObject

internal class CardDelegator(context: Context, private val resContext: Context, private var cardService: CardService,
                             private var destroyListener: DestroyListener?, cardUrl: String? = null)
    : FrameLayout(context), Card {
    companion object {
        internal const val TAG = "CardImpl"

        /**
         * Set only by init, when initCardProxy returns null; warningNotInit then logs that the
         * card was never set up.
         */
        internal const val STATE_INIT_FAIL = -1
        /**
         * Set by destroy after the forwarded destroy has run; isDestroyed falls back to this once
         * the card reference is cleared.
         */
        internal const val STATE_DESTROYED = -2
        internal const val STATE_INIT_SUCCESS = 0
    }

    /**
     * Told from destroy that this wrapper has torn down its card; the reference is dropped right
     * after, so a later destroy call does not notify again.
     */
    interface DestroyListener {
        fun onCardDestroy(card: CardDelegator)
    }

    /**
     * Current card that calls are forwarded to. It is null after failed creation or after destroy,
     * and onCardServiceChange switches it to the new card before that card has rendered.
     */
    private var mCardProxy: Card?
    private var mState = STATE_INIT_SUCCESS

    /**
     * Properties initialise in declaration order, so this runs before config exists and
     * initCardProxy must not read config.
     */
    init {
        mCardProxy = initCardProxy(context, resContext, cardUrl)
        if (mCardProxy == null) {
            mState = STATE_INIT_FAIL
        }
    }

    /**
     * Values recorded by the setters and load overloads, kept so a card built after a service
     * change can be given the same callbacks and load parameters.
     */
    internal class CardConfig {
        var mMessageCallback: CardCallback? = null
        var mCardMessageCallback: CardMessageCallback? = null
        var mBlurInterface: BlurInterface? = null
        var mAutoDestroy: Boolean? = null
        var mLifecycleCallback: CardLifecycleCallback? = null
        var mChangeVisibilityManually: Boolean? = null
        var mPackageListener: PackageListener? = null
        /**
         * Read by isRefreshable only when no card exists.
         */
        var refreshable: Boolean? = null
        /**
         * Used by onCardServiceChange, only when params is null, as the update field of the reload
         * JSON.
         */
        var update: Boolean? = null
        var params: String? = null
    }

    internal val config = CardConfig()

    /**
     * Injects resources first when the service is a CardServiceDelegator that asks for it, then
     * creates a card with or without cardUrl. The card is hidden behind a java.lang.reflect.Proxy
     * exposing only the Card interface, whose calls go to ProxyHandler. Returns null, after a
     * warning, when the service creates no card.
     */
    private fun initCardProxy(ctx: Context, resContext: Context, cardUrl: String?): Card? {
        cardService.let {
            if (it is CardServiceDelegator) {
                if (it.needInjectResource()) {
                    it.injectResource(ctx, resContext)
                }
            }
            val proxy: Card? = if (cardUrl == null) it.createCard(ctx) else it.createCard(ctx, cardUrl)
            proxy?.let {
                return Proxy.newProxyInstance(CardDelegator::class.java.classLoader, arrayOf<Class<*>>(Card::class.java), ProxyHandler(proxy)) as Card
            }
        }
        Log.w(TAG, "create Card failed")
        return null
    }

    // Creates a card on the new service and swaps it in for the old one once it has rendered.
    private fun onCardServiceChange() {
        // Nothing is swapped when there is no current card or it has no uri, since the new card
        // must load that same uri.
        val oldProxy = mCardProxy ?: return
        val uri = oldProxy.uri ?: return
        // The new card is created without cardUrl; its content comes only from the load call at
        // the end of this block.
        initCardProxy(context, resContext, null)?.apply {
            // Inside this listener, unqualified Card calls such as setRenderListener and the
            // replays below resolve to the new card as the apply receiver, not to this wrapper, so
            // they do not rewrite config.
            setRenderListener(object : IRenderListener {
                override fun onRouter(pageInfo: String?) {
                    DebugLogger.log("onRouter ", pageInfo, TAG)
                }

                override fun onRenderProgress(): Boolean {
                    return true
                }

                override fun onRenderSuccess() {
                    Log.d(TAG, "card reload success")
                    // The view swap happens only after success, so the old card stays on screen
                    // while the new one loads.
                    oldProxy.view?.let { removeView(it) }
                    addView(this@apply.view)
                    oldProxy.destroy()
                    // Clearing the listener stops a later render of this card from repeating the
                    // swap; the recorded callbacks are then applied straight to the new card.
                    setRenderListener(null)
                    config.mMessageCallback?.let { registerMessageCallback(it) }
                    config.mCardMessageCallback?.let { setMessageCallback(it) }
                    config.mBlurInterface?.let { setCardBlurHandler(it) }
                    config.mAutoDestroy?.let { setAutoDestroy(it) }
                    config.mLifecycleCallback?.let { setLifecycleCallback(it) }
                    config.mChangeVisibilityManually?.let { changeVisibilityManually(it) }
                    config.mPackageListener?.let { setPackageListener(it) }
                }

                override fun onRenderFailed(errorCode: Int, msg: String?): Boolean {
                    Log.w(TAG, "card reload fail $errorCode , $msg")
                    // On failure the listener is cleared, calls go back to the old card that is
                    // still shown, and the failed card is destroyed.
                    setRenderListener(null)
                    // Identity check: the old card is restored only if no later switch has already
                    // replaced mCardProxy with yet another card.
                    if (mCardProxy === this@apply) {
                        mCardProxy = oldProxy
                    }
                    this@apply.destroy()
                    return true
                }

                override fun onRenderException(errorCode: Int, msg: String?) {
                    Log.w(TAG, "card reload exception $errorCode , $msg")
                }

            })

            // Recorded params win when they parse. For example, params {"a":1} give
            // {"a":1,"engine_change":true}, and unparsable params give just
            // {"engine_change":true}. With no params and update true, the result is
            // {"update":true,"engine_change":true}.
            val json = if (config.params != null) {
                try {
                    JSONObject(config.params)
                } catch (e: Throwable) {
                    null
                } ?: JSONObject()
            } else if (config.update != null) {
                JSONObject().apply {
                    put("update", config.update)
                }
            } else {
                JSONObject()
            }
            json.put("engine_change", true)
            // From here, calls made while the new card loads already go to it, even though the old
            // card's view is still shown.
            mCardProxy = this
            load(uri, json.toString())
        }
    }

    /**
     * Passes value through unchanged so it can end an elvis chain as the method's fallback result;
     * it logs only in the failed or destroyed state.
     */
    private fun <T> warningNotInit(value: T): T {
        when (mState) {
            STATE_INIT_FAIL -> Log.w(TAG, "card proxy not init.")
            STATE_DESTROYED -> Log.w(TAG, "card proxy has destroy.")
        }
        return value
    }

    override fun load(url: String?) {
        // Forwarded Unit-returning calls give a non-null result, so the elvis branch runs only
        // when there is no card.
        mCardProxy?.load(url) ?: warningNotInit(Unit)
    }

    override fun load(url: String?, isUpdate: Boolean) {
        // Recorded before forwarding, so a later service change reloads with the same update flag
        // even if no card exists now.
        config.update = isUpdate
        (mCardProxy as InstantCard?)?.load(url, isUpdate) ?: warningNotInit(Unit)
    }

    override fun load(url: String?, param: String?) {
        config.params = param
        mCardProxy?.load(url, param) ?: warningNotInit(Unit)
    }

    override fun getUri(): String {
        // Returns an empty string both when there is no card and when the card has no uri.
        return mCardProxy?.let { it.uri ?: "" } ?: warningNotInit("")
    }

    override fun load() {
        mCardProxy?.load() ?: warningNotInit(Unit)
    }

    override fun onLoadData() {
        mCardProxy?.onLoadData() ?: warningNotInit(Unit)
    }

    override fun supportLoadData(): Boolean {
        // Reports false without logging when no card exists.
        return mCardProxy?.supportLoadData() ?: false
    }

    override fun changeVisibilityManually(isManual: Boolean) {
        mCardProxy?.changeVisibilityManually(isManual) ?: warningNotInit(Unit)
        // Recorded even when no card exists, for replay after a service change.
        config.mChangeVisibilityManually = isManual
    }

    override fun registerMessageCallback(callback: CardCallback?) {
        (mCardProxy as InstantCard?)?.registerMessageCallback(callback) ?: warningNotInit(Unit)
        config.mMessageCallback = callback
    }

    override fun replyMessage(resultCode: Int, message: String?) {
        (mCardProxy as InstantCard?)?.replyMessage(resultCode, message) ?: warningNotInit(Unit)
    }

    override fun unregisterMessageCallback() {
        (mCardProxy as InstantCard?)?.unregisterMessageCallback() ?: warningNotInit(Unit)
        // Cleared so the callback is not re-registered on a card built after a service change.
        config.mMessageCallback = null
    }

    override fun fold(needFold: Boolean) {
        mCardProxy?.fold(needFold) ?: warningNotInit(Unit)
    }

    override fun setCardBlurHandler(blurInterface: BlurInterface?) {
        (mCardProxy as InstantCard?)?.setCardBlurHandler(blurInterface) ?: warningNotInit(Unit)
        config.mBlurInterface = blurInterface
    }

    override fun getCustomConfig(key: String?): Any? {
        // A null from the card and a missing card both give null; a log appears only in the failed
        // or destroyed state.
        return mCardProxy?.getCustomConfig(key) ?: warningNotInit(null)
    }

    override fun sendMessage(resultCode: Int, message: String?) {
        mCardProxy?.sendMessage(resultCode, message) ?: warningNotInit(Unit)
    }

    override fun setVisible(visible: Boolean) {
        mCardProxy?.setVisible(visible) ?: warningNotInit(Unit)
    }

    override fun getCardState(): Int {
        // Returns 0 when no card exists.
        return mCardProxy?.cardState ?: warningNotInit(0)
    }

    override fun setStatFieldConfig(statFieldConfig: StatFieldConfig?) {
        (mCardProxy as InstantCard?)?.setStatFieldConfig(statFieldConfig) ?: warningNotInit(Unit)
    }

    override fun setRefreshable(refreshable: Boolean) {
        mCardProxy?.setRefreshable(refreshable) ?: warningNotInit(Unit)
        config.refreshable = refreshable
    }

    override fun isRefreshable(): Boolean {
        // With no card, falls back to the last recorded setRefreshable value, then to true.
        return mCardProxy?.isRefreshable ?: config.refreshable ?: true
    }

    override fun getCardViewSnapshot(): Bitmap? {
        return (mCardProxy as InstantCard?)?.cardViewSnapshot ?: warningNotInit(null)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>?, grantResults: IntArray?) {
        (mCardProxy as InstantCard?)?.onRequestPermissionsResult(requestCode, permissions, grantResults) ?: warningNotInit(Unit)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        (mCardProxy as InstantCard?)?.onActivityResult(requestCode, resultCode, data) ?: warningNotInit(Unit)
    }

    override fun setScrollState(state: Int) {
        (mCardProxy as InstantCard?)?.setScrollState(state) ?: warningNotInit(Unit)
    }

    override fun setRenderListener(renderListener: IRenderListener?) {
        mCardProxy?.setRenderListener(renderListener) ?: warningNotInit(Unit)
    }

    override fun setRenderListenerV1(renderListener: IRenderListenerV1?) {
        // Unlike most forwards, this and several methods below skip warningNotInit and do nothing
        // silently when there is no card.
        mCardProxy?.setRenderListenerV1(renderListener)
    }

    override fun getView(): View {
        // The card's view is attached only while this layout has no children, so repeated calls do
        // not add it twice. Callers always receive this wrapper, never the card's own view.
        mCardProxy?.view?.let {
            if (childCount <= 0) {
                addView(it)
            }
        }
        return this
    }

    override fun isDestroyed(): Boolean {
        // After a failed init, neither the card nor the destroyed state applies, so this reports
        // false.
        return mCardProxy?.isDestroyed ?: (mState == STATE_DESTROYED)
    }

    override fun onSubscribe() {
        mCardProxy?.onSubscribe()
    }

    override fun onUnsubscribe() {
        mCardProxy?.onUnsubscribe()
    }

    override fun notifyEngine(bundle: Bundle?, callback: NotifyCallbackListener?) {
        mCardProxy?.notifyEngine(bundle, callback)
    }

    fun setCardService(newService: CardService) {
        // Services are compared with equals: passing the same service does nothing, while a
        // different one rebuilds the card on it.
        if (cardService != newService) {
            cardService = newService
            onCardServiceChange()
        }
    }

    override fun setPackageListener(listener: PackageListener?) {
        mCardProxy?.setPackageListener(listener) ?: warningNotInit(Unit)
        config.mPackageListener = listener

    }

    override fun setAutoDestroy(isAutoDestroy: Boolean) {
        mCardProxy?.setAutoDestroy(isAutoDestroy) ?: warningNotInit(Unit)
        config.mAutoDestroy = isAutoDestroy
    }

    override fun updateViewAlpha(alpha: Float) {
        mCardProxy?.updateViewAlpha(alpha)
    }

    override fun setLifecycleCallback(callback: CardLifecycleCallback?) {
        mCardProxy?.setLifecycleCallback(callback) ?: warningNotInit(Unit)
        config.mLifecycleCallback = callback
    }

    override fun setMessageCallback(callback: CardMessageCallback?) {
        mCardProxy?.setMessageCallback(callback) ?: warningNotInit(Unit)
        config.mCardMessageCallback = callback
    }

    override fun onHide() {
        mCardProxy?.onHide() ?: warningNotInit(Unit)
    }

    override fun onShow() {
        mCardProxy?.onShow() ?: warningNotInit(Unit)
    }

    override fun onDestroy() {
        (mCardProxy as InstantCard?)?.onDestroy() ?: warningNotInit(Unit)
    }

    override fun setLoadingPlaceHolder(loadingView: View?) {
        mCardProxy?.setLoadingPlaceHolder(loadingView)
    }

    override fun setErrorPlaceHolder(errorView: View?) {
        mCardProxy?.setErrorPlaceHolder(errorView)
    }

    override fun setLoadingPlaceHolder(loadPageStyle: Int) {
        mCardProxy?.setLoadingPlaceHolder(loadPageStyle)
    }

    override fun setErrorPlaceHolder(errorPageStyle: Int) {
        mCardProxy?.setErrorPlaceHolder(errorPageStyle)
    }

    override fun setExtras(extras: MutableMap<String, Any>?) {
        mCardProxy?.setExtras(extras)
    }

    override fun destroy() {
        // The forwarded destroy returns Unit, so this block runs whenever a card exists; with no
        // card, only the warning is logged.
        mCardProxy?.destroy()?.let {
            mCardProxy = null
            // The listener is told and then dropped; the card reference is already null, so a
            // second destroy only logs.
            destroyListener?.onCardDestroy(this)
            destroyListener = null
            config.mMessageCallback = null
            config.mCardMessageCallback = null
            config.mBlurInterface = null
            config.mAutoDestroy = null
            config.mLifecycleCallback = null
            config.mChangeVisibilityManually = null
            config.mPackageListener = null
            config.update = null
            config.params = null
            mState = STATE_DESTROYED
        } ?: warningNotInit(Unit)
    }
}
