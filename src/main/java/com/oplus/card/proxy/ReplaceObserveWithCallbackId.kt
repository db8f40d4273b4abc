/*
 * Registers a replacing UI-data observation without suspending. It wraps cb in
 * ReplaceUIDataObserver and stores it in observeMap under the callback key so it can be stopped
 * later. It then calls replaceObserve.
 */
package com.oplus.card.proxy

import com.oplus.card.manager.domain.model.UIData
import com.oplus.card.server.CardServiceProxyManager
import com.oplus.card.util.LogD

internal  fun replaceObserveWithCallbackId(callbackId: String, cb: (UIData) -> Unit, params: ByteArray) {
    //创建代理类实例
    val observer = ReplaceUIDataObserver(cb)

    //创建一个key用于存储observer
    val key = createCallbackKey(callbackId, cb)
    CardServiceProxyImpl.observeMap[key] = observer

    LogD.log("replaceObserveWithCallbackId: callbackId = $callbackId")

    //调用replaceObserve
    CardServiceProxyManager.cardServiceProxy?.replaceObserve(callbackId, params, observer, true)
}
