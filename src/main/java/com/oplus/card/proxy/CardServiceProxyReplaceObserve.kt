/*
 * Follows the same wrap, store and subscribe steps as the change-card-event registration, but for
 * UIDataProto and through replaceObserve. It runs on the caller's thread instead of switching
 * dispatchers.
 */
package com.oplus.card.proxy

import com.google.protobuf.nano.MessageNano
import garsatia.app.nano.UIDataProto
import com.oplus.card.server.CardServiceProxyManager
import com.oplus.card.util.CardScope
import com.oplus.card.util.DispatchersUtil
import com.oplus.card.util.LogD
import kotlinx.coroutines.launch

/**
 * 功能说明：替换 callbackId 对应的订阅，收到的数据解析为 UIDataProto 后在主线程回调 cb。
 */
internal fun replaceObserveWithCallbackId(
    callbackId: String,
    cb: (UIDataProto) -> Unit,
    params: ByteArray?
) {
    // Decoding runs on whatever thread the service delivers on.
    val observeCallback: (ByteArray) -> Unit = {
        val proto = MessageNano.mergeFrom(
            CardServiceProxyImpl.getValue(UIDataProto::class.java) as MessageNano,
            it
        ) as UIDataProto
        CardScope.launch(DispatchersUtil.main()) { cb(proto) }
    }
    // 保存 cb 对应的 observeCallback
    val callBackKey = createCallbackKey(callbackId, cb)
    // The wrapper is recorded before the service call, so it stays in observeMap even when
    // cardServiceProxy is null.
    CardServiceProxyImpl.observeMap[callBackKey] = observeCallback
    LogD.log("replaceObserveWithCallbackId: callbackId = $callbackId")
    CardServiceProxyManager.cardServiceProxy?.replaceObserve(
        callbackId = callbackId,
        params = params,
        callback = observeCallback,
        invoke = true
    )
}
