/*
 * Connects raw byte updates from the card service to a typed change-card-event listener. It builds
 * a wrapper, stores it in CardServiceProxyImpl.observeMap under a key derived from the listener,
 * and then hands it to the service's observe call.
 */
package com.oplus.card.proxy

import android.util.Log
import com.google.protobuf.nano.MessageNano
import com.oplus.card.manager.domain.model.nano.ChangeCardEventProto
import com.oplus.card.server.CardServiceProxyManager
import com.oplus.card.util.CardScope
import com.oplus.card.util.DispatchersUtil
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Registers the change-card-event callback with the card service on the card server dispatcher.
 * 收到的数据解析为 ChangeCardEventProto 后在主线程回调。
 */
internal suspend fun registerChangeCardEventCallbackSuspend(
    changeCardEventCallback: (ChangeCardEventProto) -> Unit
) {
    withContext(DispatchersUtil.cardServer()) {
        // The id is fixed and does not depend on the listener being registered.
        val callbackId = "change_card_event_to_launcher"
        val params: ByteArray? = null
        // Each payload is merged into the instance returned by CardServiceProxyImpl.getValue, so
        // decoding runs on the delivering thread and only the listener call moves to main.
        val observeCallback: (ByteArray) -> Unit = {
            val proto = MessageNano.mergeFrom(
                CardServiceProxyImpl.getValue(ChangeCardEventProto::class.java) as MessageNano,
                it
            ) as ChangeCardEventProto
            CardScope.launch(DispatchersUtil.main()) { changeCardEventCallback(proto) }
        }
        // 保存 changeCardEventCallback 对应的 observeCallback
        val callBackKey = createCallbackKey(callbackId, changeCardEventCallback)
        CardServiceProxyImpl.observeMap[callBackKey] = observeCallback
        Log.d("CardServiceProxy", "observeWithCallbackId: callbackId $callbackId, params.size = ${params?.size}")
        // If no proxy is connected the call is skipped, but the wrapper stays in observeMap.
        CardServiceProxyManager.cardServiceProxy?.observe(
            callbackId = callbackId,
            params = params,
            callback = observeCallback,
            invoke = true
        )
    }
}
