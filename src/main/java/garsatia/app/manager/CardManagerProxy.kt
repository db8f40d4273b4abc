/*
 * Connects card views to ServiceManagerProxy for UI data and card actions. Each view is keyed by a
 * callback id built from its type, card id and host id. Create or replace stores a closure under
 * that id; the closure converts each incoming UIDataProto, caches the result in garsatiaUiDataMap
 * and passes it to the caller's cb. Stop and destroy drop the closure and the cached data, then
 * ask the service proxy to stop or unobserve. Map updates happen before each method returns, but
 * every service call runs later in a coroutine launched on CardScope.
 */
package garsatia.app.manager

import kotlinx.coroutines.launch
import org.json.JSONObject
import garsatia.app.bean.CardViewInfo
import garsatia.app.bean.GarsatiaUIData
import garsatia.app.bean.buildLogPreMsg
import garsatia.app.bean.getLoadEvent
import garsatia.app.manager.model.CardAction
import garsatia.app.manager.model.getLifecycleTrackProcessCode
import garsatia.app.manager.util.CardScope
import garsatia.app.manager.util.DispatchersUtil
import garsatia.app.manager.util.toUiData
import garsatia.app.nano.UIDataProto
import r7.CardSdkLog
import r7.f_2
import java.util.HashSet
import java.util.concurrent.ConcurrentHashMap

class CardManagerProxy(
    internal val serviceManagerProxy: ServiceManagerProxy
) {
    companion object {
        /**
         * Start of every callback id; the id's parts are joined with SPLIT.
         */
        const val CARD_PREFIX = "card:"
        const val CARD_CONNECTOR = "&"
        const val SPLIT = "&"
        const val TAG = "CardManagerProxy"
    }

    private val coroutineScope = CardScope

    /**
     * Holds each registered closure under its callback key, so stop and destroy can hand the same
     * instance back to the service proxy.
     */
    private val callbackMap = mutableMapOf<String, Any>()
    private val callbackIdSet = HashSet<String>()
    /**
     * Latest converted UI data per callback id, read by getCurrentUIData; callback closures write
     * it as data arrives.
     */
    internal val garsatiaUiDataMap: ConcurrentHashMap<String, GarsatiaUIData> = ConcurrentHashMap()

    /**
     * 获取卡片面板统一接口方法
     */
    fun createUIDataChannel(
        cb: (GarsatiaUIData) -> Unit, cardViewInfo: CardViewInfo,
        params: JSONObject?, proxy: ServiceManagerProxy? = null, cardUniqueKey: String, isSeedlingCard: Boolean = false
    ) {
        val callBackId = convertToCallbackId(cardViewInfo)
        val callBackKey = createUICallbackKey(callBackId)
        CardSdkLog.i(TAG, "$cardUniqueKey createUIDataChannel: callbackId = $callBackId, params=$params")

        // Seedling cards receive cb on whatever thread delivers the data. Other cards get cb on
        // the main dispatcher, so their delivery is asynchronous and can run after later calls
        // return.
        val callback: (UIDataProto) -> Unit = { it: UIDataProto ->
            CardSdkLog.i(TAG, "$cardUniqueKey received data, shouldParseSeedlingUIData:${serviceManagerProxy.configuration.shouldParseSeedlingUIData}", extra = "UIDataProto:$it")
            it.apply {
                toUiData(this, cardViewInfo.entrance, cardViewInfo.type, serviceManagerProxy.configuration.shouldParseSeedlingUIData) { uiData ->
                    garsatiaUiDataMap[callBackId] = uiData
                    if (isSeedlingCard) {
                        cb.invoke(uiData)
                    } else {
                        coroutineScope.launch(DispatchersUtil.main()) {
                            f_2.a("panta:sdk:CardManagerProxy.UIDataCb")
                            cb.invoke(uiData)
                            f_2.b()
                        }
                    }
                }
            }
        }
        // A second create for the same card view overwrites the earlier closure here, so only the
        // newest one can be stopped or unobserved later.
        callbackMap[callBackKey] = callback
        callbackIdSet.add(callBackId)
        getLoadEvent(cardViewInfo).o(0)
        // The observe call runs after this method returns, but the closure is already in
        // callbackMap, so an immediate stop or destroy can still find it.
        coroutineScope.launch {
            serviceManagerProxy.observeWithCallbackId(
                callBackId, UIDataProto::class.java,
                callback, params, cardViewInfo, proxy, cardUniqueKey
            )
        }
    }

    fun replaceUIDataChannel(
        cb: (GarsatiaUIData) -> Unit, cardViewInfo: CardViewInfo,
        params: JSONObject?, proxy: ServiceManagerProxy?, cardUniqueKey: String, isSeedlingCard: Boolean = false
    ) {
        val callBackId = convertToCallbackId(cardViewInfo)
        val callBackKey = createUICallbackKey(callBackId)
        val logMsg = buildLogPreMsg(cardViewInfo)
        CardSdkLog.i(TAG, "$cardUniqueKey,replaceUIDataChannel: callbackId = $callBackId")

        // 1.注册观察回调，观察对端回包
        val callback: (UIDataProto) -> Unit = { it: UIDataProto ->
            CardSdkLog.i(TAG, "$cardUniqueKey received data, shouldParseSeedlingUIData:${serviceManagerProxy.configuration.shouldParseSeedlingUIData}", extra = "UIDataProto:$it")
            it.apply {
                toUiData(this, cardViewInfo.entrance, cardViewInfo.type, serviceManagerProxy.configuration.shouldParseSeedlingUIData) { uiData ->
                    garsatiaUiDataMap[callBackId] = uiData
                    if (isSeedlingCard) {
                        cb.invoke(uiData)
                    } else {
                        coroutineScope.launch(DispatchersUtil.main()) {
                            f_2.a("panta:sdk:CardManagerProxy.UIDataCb")
                            cb.invoke(uiData)
                            f_2.b()
                        }
                    }
                }
            }
        }
        // Overwrites any closure stored by create; callbackIdSet is not changed, so the id stays
        // recorded from the earlier create.
        callbackMap[callBackKey] = callback

        // 2.使用replaceObserve替换已有观察
        val bizType = 800
        getLoadEvent(cardViewInfo).a(bizType, 40, false)
        coroutineScope.launch {
            serviceManagerProxy.replaceObserveWithCallbackId(
                callBackId, UIDataProto::class.java,
                callback, params, cardViewInfo, cardUniqueKey
            )
        }
    }

    fun stopObserveUIDataChannel(
        cb: (GarsatiaUIData) -> Unit, cardViewInfo: CardViewInfo,
        cardUniqueKey: String
    ) {
        val callBackId = convertToCallbackId(cardViewInfo)
        val logMsg = buildLogPreMsg(cardViewInfo)
        CardSdkLog.i(TAG, "${logMsg}stopObserveUIDataChannel: callbackId = $callBackId")
        val callBackKey = createUICallbackKey(callBackId)
        getLoadEvent(cardViewInfo).a(1100, 36, false)
        // When nothing was registered, the cast yields null and the service proxy is not called.
        // Unlike destroy, the id stays in callbackIdSet.
        val callback = callbackMap.remove(callBackKey) as? ((UIDataProto) -> Unit)

        coroutineScope.launch {
            callback?.let {
                serviceManagerProxy.stopObserveWithCallbackId(
                    callBackId, cardViewInfo, it, cardUniqueKey
                )
            }
        }

        // Runs before the launched stop call, so getCurrentUIData returns null immediately even if
        // more data may still arrive and refill the cache.
        garsatiaUiDataMap.remove(callBackId)
    }

    fun destroyUIDataChannel(
        cb: (GarsatiaUIData) -> Unit,
        cardViewInfo: CardViewInfo,
        cardUniqueKey: String
    ) {
        val callBackId = convertToCallbackId(cardViewInfo)
        CardSdkLog.i(TAG, "$cardUniqueKey,destroyUIDataChannel: callbackId = $callBackId")
        val callBackKey = createUICallbackKey(callBackId)
        // Removing the closure first means a second destroy finds null and makes no service call.
        val callback = callbackMap.remove(callBackKey) as? ((UIDataProto) -> Unit)
        callbackIdSet.remove(callBackId)
        getLoadEvent(cardViewInfo).a(1100, 31, false)
        coroutineScope.launch {
            if (callback != null) {
                serviceManagerProxy.unObserveWithCallbackId(
                    callBackId, callback, cardViewInfo, cardUniqueKey
                )
            }
        }
        garsatiaUiDataMap.remove(callBackId)
    }

    /**
     * Returns null if no data has arrived yet, or after stop or destroy for this card view.
     */
    fun getCurrentUIData(cardViewInfo: CardViewInfo): GarsatiaUIData? {
        val callBackId = convertToCallbackId(cardViewInfo)
        return garsatiaUiDataMap[callBackId]
    }

    fun requestCardAction(
        action: CardAction,
        cardViewInfo: CardViewInfo,
        cardUniqueKeyWithSubKey: String
    ) {
        CardSdkLog.i(TAG, "$cardUniqueKeyWithSubKey,requestCardAction: action = $action,")
        // Only action 2 records load-event tracking. Every action is still sent to the card server
        // below.
        if (action.action == 2) {
            // bizType是配置对应在什么阶段
            val bizType = if (action.param?.get("life_circle") == "update_data") 21 else 11
            val loadEvent = getLoadEvent(cardViewInfo)
            val bizCode = getLifecycleTrackProcessCode(action)
            // A code of 0 records nothing.
            if (bizCode != 0) {
                loadEvent.a(bizCode, bizType, false)
            }
        }
        coroutineScope.launch {
            serviceManagerProxy.sendMessageToCardServer(action, cardViewInfo, cardUniqueKeyWithSubKey)
        }

    }

    /**
     * The key equals the callback id, so callbackMap and garsatiaUiDataMap share one key per card
     * view.
     */
    private fun createUICallbackKey(callbackId: String) = "$callbackId"
    /**
     * For example, type 3, cardId 7 and hostId 12 give "card:3&7&12". Views that agree on all
     * three fields share the same channel, cache and closure.
     */
    private fun convertToCallbackId(cardViewInfo: CardViewInfo): String {
        val callBackId = CARD_PREFIX +
                "${cardViewInfo.type}$SPLIT" +
                "${cardViewInfo.cardId}$SPLIT" +
                cardViewInfo.hostId
        return callBackId
    }

    /**
     * With no cardViewInfo, builds a tag from the numbers; for example, 3, 7 and 12 give
     * "[DEBUG_3&7&12]".
     */
    private fun buildPreLogMsg(type: Int, cardId: Int, hostId: Int, cardViewInfo: CardViewInfo? = null) = if(cardViewInfo==null) "[DEBUG_${type}&$cardId&$hostId]" else buildLogPreMsg(cardViewInfo)

}
