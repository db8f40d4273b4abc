/*
 * Connects launcher-side card listeners to the card service. Each public call builds a string
 * callback id from the card's type, cardId and hostId, wraps the caller's lambda or listener in a
 * service-side callback object, and stores that wrapper in callbackMap under a key built from the
 * id and the original callback. The map is only touched inside synchronized(this), while the
 * service calls are launched on the injected coroutine scope, so each call returns before the
 * service work runs. Unregister, destroy and stop must pass the same callback and card ids that
 * were used to register, or the lookup finds nothing and the launched work receives null. Seed
 * configuration comes from configGetterCallback and is sent as bytes when a channel starts
 * observing.
 */
package com.oplus.card.proxy

import com.android.launcher3.card.CardConstant
import com.oplus.card.config.domain.IConfigServiceProxy
import com.oplus.card.manager.domain.CardManager
import com.oplus.card.manager.domain.ICardManagerProxy
import com.oplus.card.manager.domain.model.CardAction
import com.oplus.card.manager.domain.model.ChangeCardEvent
import com.oplus.card.manager.domain.model.UIData
import com.oplus.card.util.CardScope
import com.oplus.card.util.LogD

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * coroutineScope defaults to CardScope, and every service call below is launched on it, so the
 * scope decides when and on which thread that work runs.
 */
class CardServiceProxy(private val coroutineScope: CoroutineScope = CardScope) :
    IConfigServiceProxy,
    ICardManagerProxy {

    companion object {
        const val CALLBACK_ID_CARD_CONFIG_CHANGE = "card_config_change_to_launcher"
        const val CARD_PREFIX = "card:"
        const val CARD_CONNECTOR = "&"
        /**
         * Matches the default hostId of 1 in convertToCallbackId.
         */
        const val HOST_ID_LAUNCHER = "1"
        const val CALLBACK_ID_CHANGE_CARD_EVENT = "change_card_event_to_launcher"
        var mIsRegisterCardConfigCallback = false
        const val TAG = "CardServiceProxy"
    }

    /**
     * Values are UiDataCallback, ConfigCallback or ChangeCardEventCallback, so removals use as?
     * and get null when the key is absent or holds another wrapper type. Guarded by this.
     */
    private val callbackMap = mutableMapOf<String, Any>()

    /**
     * For example, type 3, cardId 7 and hostId 1 give "card:3&7&1".
     */
    private fun convertToCallbackId(type: Int, cardId: Int, hostId: Int = 1): String {
        return "$CARD_PREFIX$type$CARD_CONNECTOR$cardId$CARD_CONNECTOR$hostId"
    }

    override fun createUIDataChannel(
        cb: (UIData) -> Unit,
        type: Int,
        cardId: Int,
        hostId: Int
    ) {
        val callbackId = convertToCallbackId(type = type, cardId = cardId, hostId = hostId)
        val callbackKey = createCallbackKey(callbackId, cb)
        val cardName = CardConstant.logCardTag(type, cardId, hostId)
        LogD.log("createUIDataChannel cardName = $cardName")
        // The wrapper gets an empty card name, unlike the one built in replaceUIDataChannel.
        val uiDataCallback: UiDataCallback = uiDataCallbackWrapper(cb)
        // The wrapper is stored synchronously, before the launched observe runs, so a later
        // destroy or stop call on the caller's thread can already find it.
        synchronized(this) {
            callbackMap[callbackKey] = uiDataCallback
        }
        coroutineScope.launch {
            // The getter is read inside the coroutine, so a configGetterCallback set after this
            // call but before the coroutine runs is still used. With no getter or no seed,
            // observation starts with a null seed.
            val seedConfig = configGetterCallback?.getSeedConfig(type, cardId, hostId)
            if (seedConfig != null) {
                CardServiceProxyImpl.observeWithCallbackId(
                    callbackId,
                    uiDataCallback,
                    seedConfig.toByteArray()
                )
            } else {
                CardServiceProxyImpl.observeWithCallbackId(
                    callbackId,
                    uiDataCallback,
                    null
                )
            }
        }
    }

    override fun destroyUIDataChannel(
        cb: (UIData) -> Unit,
        type: Int,
        cardId: Int,
        hostId: Int
    ) {
        val callbackId = convertToCallbackId(type = type, cardId = cardId, hostId = hostId)
        val cardName = CardConstant.logCardTag(type, cardId, hostId)
        LogD.log("CardServiceProxy, destroyUIDataChannel $cardName")
        val callbackKey = createCallbackKey(callbackId, cb)
        var callbackWrapper: UiDataCallback? = null

        synchronized(this) {
            // A missing entry leaves callbackWrapper null, and destroyUIDataChannelWork then skips
            // unobserving.
            callbackWrapper = callbackMap.remove(callbackKey) as? UiDataCallback
        }

        // The wrapper is taken out of the map before launching, so the coroutine only sees the
        // value removed here.
        coroutineScope.launch {
            destroyUIDataChannelWork(callbackWrapper, callbackId)
        }

    }

    override fun registerCardConfigCallback(cb: IConfigServiceProxy.Callback) {
        LogD.log("CardServiceProxy,registerCardConfigCallback")
        val configCallback: ConfigCallback = configCallbackWrapper(cb)
        // The fixed id means the key depends only on the callback, so registering the same
        // listener twice replaces its wrapper in the map.
        val callbackKey = createCallbackKey(CALLBACK_ID_CARD_CONFIG_CHANGE, cb)
        synchronized(this) {
            callbackMap[callbackKey] = configCallback
        }
        coroutineScope.launch {
            registerConfigCallbackWork(configCallback)
        }
    }

    override fun registerChangeCardEventCallback(cb: (ChangeCardEvent) -> Unit) {
        val callbackKey = createCallbackKey(CALLBACK_ID_CHANGE_CARD_EVENT, cb)
        val changeCardEventCallback: ChangeCardEventCallback = changeCardEventCallbackWrapper(cb)
        // The wrapper is stored under a key made from the fixed event id and cb, so unregistering
        // needs the same cb instance.
        synchronized(this) {
            callbackMap[callbackKey] = changeCardEventCallback
        }
        coroutineScope.launch {
            registerChangeCardEventWork(changeCardEventCallback)
        }
    }

    override fun replaceUIDataChannel(
        cb: (UIData) -> Unit,
        type: Int,
        cardId: Int,
        hostId: Int
    ) {
        val callbackId = convertToCallbackId(type = type, cardId = cardId, hostId = hostId)
        val callbackKey = createCallbackKey(callbackId, cb)
        val cardName = CardConstant.logCardTag(type, cardId, hostId)
        LogD.log("${cardName}replaceUIDataChannel: callbackId = $callbackId")
        // This uses the same key as createUIDataChannel. For the same cb and card, it overwrites
        // the stored wrapper, which then can no longer be reached through callbackMap.
        val uiDataCallback: UiDataCallback = replaceUiDataCallbackWrapper(cardName, cb)
        synchronized(this) {
            callbackMap[callbackKey] = uiDataCallback
        }
        coroutineScope.launch {
            val seedConfig = configGetterCallback?.getSeedConfig(type, cardId, hostId)
            if (seedConfig != null) {
                CardServiceProxyImpl.observeWithCallbackId(
                    callbackId,
                    uiDataCallback,
                    seedConfig.toByteArray()
                )
            } else {
                CardServiceProxyImpl.observeWithCallbackId(callbackId, uiDataCallback, null)
            }
        }
    }

    /**
     * Keeps no map entry; the action is only forwarded to the card server.
     */
    override fun requestCardAction(action: CardAction, type: Int, cardId: Int, hostId: Int) {
        coroutineScope.launch {
            requestCardActionWork(action, type, cardId, hostId)
        }
    }

    override fun requestInitConfig() {
        coroutineScope.launch {
            requestInitConfigWork()
        }
    }


    /**
     * A plain var, not guarded by the lock. The launched channel coroutines read it.
     */
    var configGetterCallback: CardManager.ConfigGetterCallback? = null

    override fun setupConfigGetterCallback(configGetterCallback: CardManager.ConfigGetterCallback) {
        this.configGetterCallback = configGetterCallback
    }

    override fun stopObserveUIDataChannel(
        cb: (UIData) -> Unit,
        type: Int,
        cardId: Int,
        hostId: Int
    ) {
        val callbackId = convertToCallbackId(type = type, cardId = cardId, hostId = hostId)
        val cardName = CardConstant.logCardTag(type, cardId, hostId)
        LogD.log("${cardName}stopObserveUIDataChannel: callbackId = $callbackId")
        val callbackKey = createCallbackKey(callbackId, cb)

        var callbackWrapper: UiDataCallback? = null

        synchronized(this) {
            // Removal happens the same way as in destroy, but the found wrapper, or null, is
            // passed on to the stop work without a null check here.
            callbackWrapper = callbackMap.remove(callbackKey) as? UiDataCallback
        }

        coroutineScope.launch {
            stopObserveUIDataChannelWork(callbackWrapper, callbackId)
        }
    }

    override fun unregisterCardConfigCallback(cb: IConfigServiceProxy.Callback) {
        LogD.log("CardServiceProxy,unregisterCardConfigCallback")
        val callbackKey = createCallbackKey(CALLBACK_ID_CARD_CONFIG_CHANGE, cb)
        var callbackWrapper: ConfigCallback? = null
        synchronized(this) {
            // Uses the same fixed-id key as registerCardConfigCallback, so only the listener
            // instance that was registered is found.
            callbackWrapper = callbackMap.remove(callbackKey) as? ConfigCallback
        }

        coroutineScope.launch {
            unregisterCardConfigCallbackWork(callbackWrapper)
        }
    }

    override fun unregisterChangeCardEventCallback(cb: (ChangeCardEvent) -> Unit) {
        val callbackKey = createCallbackKey(CALLBACK_ID_CHANGE_CARD_EVENT, cb)
        var callbackWrapper: ChangeCardEventCallback? = null
        synchronized(this) {
            callbackWrapper = callbackMap.remove(callbackKey) as? ChangeCardEventCallback
        }

        coroutineScope.launch {
            unregisterChangeCardEventWork(callbackWrapper)
        }
    }

    // The wrappers and the work done on the card service, each kept apart so that the public
    // calls above only store and look up the wrappers.
    private fun uiDataCallbackWrapper(cb: (UIData) -> Unit): UiDataCallback = UiDataCallback("", cb)

    private fun replaceUiDataCallbackWrapper(cardName: String, cb: (UIData) -> Unit): UiDataCallback =
        UiDataCallback(cardName, cb)

    private fun configCallbackWrapper(cb: IConfigServiceProxy.Callback): ConfigCallback = CardConfigCallback(cb)

    private fun changeCardEventCallbackWrapper(cb: (ChangeCardEvent) -> Unit): ChangeCardEventCallback =
        ChangeCardEventCallback(cb)

    private suspend fun destroyUIDataChannelWork(callback: UiDataCallback?, callbackId: String) {
        // Unobserves only when a wrapper was found for the key.
        callback?.let { CardServiceProxyImpl.unObserveWithCallbackId(callbackId, it) }
    }

    private suspend fun stopObserveUIDataChannelWork(callback: UiDataCallback?, callbackId: String) {
        // Qualified with the package so that it resolves to the top-level function and not this
        // class's override of the same name. The wrapper may be null.
        com.oplus.card.proxy.stopObserveUIDataChannel(callback, callbackId)
    }

    private suspend fun registerConfigCallbackWork(callback: ConfigCallback) {
        // Package-qualified for the same reason, to reach the top-level function instead of the
        // member override.
        com.oplus.card.proxy.registerCardConfigCallback(callback)
    }

    private suspend fun unregisterCardConfigCallbackWork(callback: ConfigCallback?) {
        com.oplus.card.proxy.unregisterCardConfigCallback(callback)
    }

    private suspend fun registerChangeCardEventWork(callback: ChangeCardEventCallback) {
        // Forwards to the suspending top-level registration with the wrapper already stored in
        // callbackMap.
        com.oplus.card.proxy.registerChangeCardEventCallbackSuspend(callback)
    }

    private suspend fun unregisterChangeCardEventWork(callback: ChangeCardEventCallback?) {
        // The wrapper may be null when no matching registration was found.
        com.oplus.card.proxy.unregisterChangeCardEventCallback(callback)
    }

    private suspend fun requestCardActionWork(action: CardAction, type: Int, cardId: Int, hostId: Int) {
        // Sends the action with the raw card ids; no callback id or map entry is involved.
        CardServiceProxyImpl.sendMessageToCardServer(action, type, cardId, hostId)
    }

    private suspend fun requestInitConfigWork() {
        // Package-qualified so it calls the top-level requestInitConfig and not this class's own
        // requestInitConfig.
        com.oplus.card.proxy.requestInitConfig()
    }
}

/** The wrapper stored for a card configuration listener. */
internal typealias ConfigCallback = CardConfigCallback
