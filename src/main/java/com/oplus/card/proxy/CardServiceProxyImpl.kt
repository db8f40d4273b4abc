/*
 * Bridges typed protobuf-nano messages to the card service proxy, which only handles raw byte
 * arrays. The observe and replace calls wrap the caller's typed callback in a byte consumer. That
 * consumer parses bytes into T and delivers the result on the main dispatcher. It is recorded in
 * observeMap under a key built from the callback id and the callback, then handed to the proxy.
 * Stop and unobserve rebuild that key, remove the consumer and pass the same consumer back to the
 * proxy, so they need the callback instance used when observing. Requests serialize a CardAction
 * and send it with a readable tag; every suspend member first switches to the cardServer
 * dispatcher.
 */
package com.oplus.card.proxy

import android.util.Log
import com.google.protobuf.nano.MessageNano
import com.oplus.card.manager.domain.model.CardAction
import com.oplus.card.proxy.util.toCardActionProto
import com.oplus.card.server.CardServiceProxyManager
import com.oplus.card.util.CardScope
import com.oplus.card.util.DispatchersUtil
import com.oplus.card.util.LogD
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Key is callbackId, then "&", then the callback's toString() result; the function-typed overload
 * at the bottom uses hashCode instead.
 */
fun createCallbackKey(callbackId: String, callback: Any): String {
    return "${callbackId}&${callback}"
}

object CardServiceProxyImpl {
    // 存储的callback，用于stopObserve传递ByteArrayConsumer
    val observeMap = mutableMapOf<String, (ByteArray) -> Unit>()
    const val KEY_CONNECTOR = "&"

    /**
     * Builds an empty T through its no-arg constructor, made accessible so a non-public
     * constructor also works; it throws if T has no such constructor.
     */
    fun <T> getValue(clazz: Class<T>): T {
        val constructor = clazz.getDeclaredConstructor()
        return constructor.apply { isAccessible = true }.newInstance()
    }

    /**
     * 能力内部callback不切换线程，
     * 外部callback是在主线程
     */
    suspend inline fun <reified T: MessageNano> observeWithCallbackId(
        callbackId: String,
        params: ByteArray?,
        noinline callback: (T) -> Unit
    ): Unit = withContext(DispatchersUtil.cardServer()) {
        // Each payload is merged into a fresh T, so no fields carry over between messages; parsing
        // runs on whichever thread the proxy invokes this on, and only the callback is posted to
        // main.
        val byteArrayConsumer: (ByteArray) -> Unit = { bytes: ByteArray ->
            val protoMessage = MessageNano.mergeFrom(getValue(T::class.java), bytes)
            CardScope.launch(DispatchersUtil.main()) {
                callback(protoMessage)
            }
        }
        // Stored before registering so that a later stop call can find it; a repeat call with the
        // same id and callback overwrites the earlier entry.
        observeMap[createCallbackKey(callbackId, callback)] = byteArrayConsumer
        Log.d("CardServiceProxy", "observeWithCallbackId: callbackId ${callbackId}, params.size = ${params?.size}")
        CardServiceProxyManager.cardServiceProxy?.observe(
            callbackId,
            params,
            byteArrayConsumer,
            true
        )
    }

    /** The same observation with the callback before the parameters. */
    suspend inline fun <reified T: MessageNano> observeWithCallbackId(
        callbackId: String,
        noinline callback: (T) -> Unit,
        params: ByteArray?
    ) = observeWithCallbackId(callbackId, params, callback)

    /**
     * 不带参数的监听
     */
    suspend inline fun <reified T: MessageNano> observeWithCallbackId(
        callbackId: String,
        noinline callback: (T) -> Unit
    ) = observeWithCallbackId(callbackId, null, callback)

    suspend inline fun <reified T: MessageNano> replaceObserveWithCallbackId(
        callbackId: String,
        params: ByteArray?,
        noinline callback: (T) -> Unit
    ): Unit = withContext(DispatchersUtil.cardServer()) {
        val byteArrayConsumer: (ByteArray) -> Unit = { bytes: ByteArray ->
            val protoMessage = MessageNano.mergeFrom(getValue(T::class.java), bytes)
            CardScope.launch(DispatchersUtil.main()) {
                callback(protoMessage)
            }
        }

        observeMap[createCallbackKey(callbackId, callback)] = byteArrayConsumer
        LogD.log("replaceObserveWithCallbackId: callbackId = ${callbackId}")
        CardServiceProxyManager.cardServiceProxy?.replaceObserve(
            callbackId,
            params,
            byteArrayConsumer,
            true
        )
    }

    /**
     * 不带参数的替换监听
     */
    suspend inline fun <reified T: MessageNano> replaceObserveWithCallbackId(
        callbackId: String,
        noinline callback: (T) -> Unit
    ) = replaceObserveWithCallbackId(callbackId, null, callback)

    /**
     * 在cardServer线程上移除回调并停止监听
     */
    suspend fun <T: MessageNano> stopObserveWithCallbackId(
        callbackId: String,
        callback: (T) -> Unit
    ) = withContext(DispatchersUtil.cardServer()) {
        // Only a consumer recorded here is passed on; an unknown id or a different callback
        // instance leaves the proxy untouched.
        if (observeMap.containsKey(createCallbackKey(callbackId, callback))) {
            observeMap.remove(
                createCallbackKey(callbackId, callback)
            )?.also {
                LogD.log("stopObserveWithCallbackId: callbackId = ${callbackId}")
                // The proxy receives the stored consumer rather than the id, so it matches the
                // object passed to observe.
                CardServiceProxyManager.cardServiceProxy?.stopObserve(it, true)
            }
        }
    }

    /**
     * 在cardServer线程上移除回调并取消监听
     */
    suspend fun <T: MessageNano> unObserveWithCallbackId(
        callbackId: String,
        callback: (T) -> Unit
    ) = withContext(DispatchersUtil.cardServer()) {
        if (observeMap.containsKey(createCallbackKey(callbackId, callback))) {
            observeMap.remove(createCallbackKey(callbackId, callback))
                ?.also {
                    CardServiceProxyManager.cardServiceProxy?.unObserve(it, true)
                }
        }
    }

    /**
     * 将Card动作信息发送到CardServer
     */
    suspend fun sendMessageToCardServer(
        action: CardAction,
        cardType: Int,
        cardId: Int,
        hostId: Int
    ) = withContext(DispatchersUtil.cardServer()) {
        // For example, cardType 2, cardId 10 and hostId 1 give "[cardType = 2, cardId = 10, hostId
        // = 1, action = …]", ending with the action's toString.
        val businessTag =
            "[cardType = $cardType, " +
            "cardId = $cardId, " +
            "hostId = $hostId, " +
            "action = $action]"
        LogD.log("requestCardAction: businessTag =$businessTag")
        // Returns the proxy's reply, or null when no proxy is set.
        return@withContext CardServiceProxyManager.cardServiceProxy?.request(
            MessageNano.toByteArray(
                action.toCardActionProto(cardType, cardId, hostId)
            ),
            true,
            businessTag
        )
    }
}

fun <T> createCallbackKey(
    callbackId: String,
    callback: (T) -> Unit
): String {
    // For id "weather" and a callback whose hashCode is 42, this yields "weather&42".
    return callbackId + CardServiceProxyImpl.KEY_CONNECTOR + callback.hashCode()
}
