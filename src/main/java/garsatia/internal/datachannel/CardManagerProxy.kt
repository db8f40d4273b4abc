/*
 * Manages per-card data subscriptions on a ServiceManagerProxy, each keyed by an id built from the
 * card's type, card id and host id. Creating or replacing a channel wraps the caller's listener in
 * a callback that converts each incoming UIDataProto through UIDataConverter and passes the result
 * to the listener. Only channels from createUIDataChannel also record that result in latestUiData.
 * The wrapper is stored in callbacks before the service call is launched in ChannelScope, and
 * destroy and stop ask the service to unsubscribe only when a wrapper was stored for that id. Card
 * actions may be tracked on the card's load event and are always forwarded with their start time.
 */
package garsatia.internal.datachannel

import garsatia.app.manager.ServiceManagerProxy
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import log.PantanalLogger
import org.json.JSONObject
import garsatia.app.bean.CardViewInfo
import garsatia.app.bean.GarsatiaUIData
import garsatia.app.bean.buildLogPreMsg
import garsatia.app.bean.loadEvent
import garsatia.app.nano.UIDataProto
import trace.TraceUtil
import java.util.concurrent.ConcurrentHashMap

/**
 * 卡片管理类，封装针对卡片的一些操作
 */
internal class CardManagerProxy(private val serviceManagerProxy: ServiceManagerProxy) {

    companion object {
        private const val TAG = "CardManagerProxy"
        /**
         * Cards with equal type, cardId and hostId get the same id, so a second create overwrites
         * the first stored wrapper. For example, type 3, cardId 7 and hostId 1 give "card:3&7&1".
         */
        internal fun buildCallbackId(cardViewInfo: CardViewInfo): String =
            "card:${cardViewInfo.type}&${cardViewInfo.cardId}&${cardViewInfo.hostId}"
    }

    private val scope = ChannelScope

    // 记录传入的回调
    private val callbacks = mutableMapOf<String, Any>()

    // 记录已经订阅过的callbackId
    private val observedKeys = HashSet<String>()

    //记录最新的ui data
    internal val latestUiData = ConcurrentHashMap<String, GarsatiaUIData>()

    /**
     * 创建一个数据渠道，用于接收卡片数据刷新（消息）
     *
     * @param cb 用于接收数据刷新的回调
     * @param cardViewInfo 需要接收刷新的卡片相关信息
     */
    internal fun createUIDataChannel(
        cb: (GarsatiaUIData) -> Unit,
        cardViewInfo: CardViewInfo,
        params: JSONObject?,
        fromClient: ServiceManagerProxy? = null,
        cardUniqueKey: String,
        isSeedlingCard: Boolean = false
    ) {
        val callbackId = buildCallbackId(cardViewInfo)
        PantanalLogger.i(
            TAG,
            "$cardUniqueKey createUIDataChannel: callbackId = $callbackId, params=$params"
        )

        // Runs every time the service delivers data for this id, for as long as the wrapper stays
        // subscribed.
        val uiDataCallback: (UIDataProto) -> Unit = { uiData: UIDataProto ->
            PantanalLogger.i(
                TAG,
                "$cardUniqueKey received data, shouldParseSeedlingUIData:${serviceManagerProxy.configuration.shouldParseSeedlingUIData}",
                false,
                "UIDataProto:$uiData"
            )

            val onData: (GarsatiaUIData) -> Unit = {
                latestUiData[callbackId] = it
                if (isSeedlingCard) {
                    // Seedling cards get the listener called directly on whatever thread the
                    // converter delivers on, with no thread switch.
                    TraceUtil.beginSection("panta:sdk:CardManagerProxy.UIDataCb $callbackId")
                    cb(it)
                    TraceUtil.endSection()
                } else {
                    // All other cards have the listener posted to the main dispatcher. The
                    // listener therefore runs on the main thread after this callback has returned.
                    scope.launch(Dispatchers.Main) {
                        TraceUtil.beginSection("panta:sdk:CardManagerProxy.UIDataCb $callbackId")
                        cb(it)
                        TraceUtil.endSection()
                    }
                }
            }

            UIDataConverter.convert(
                uiData,
                cardViewInfo.entrance,
                cardViewInfo.type,
                serviceManagerProxy.configuration.shouldParseSeedlingUIData,
                onData
            )
        }

        // The wrapper is stored before the subscribe coroutine starts, so a destroy that follows
        // right away still finds it and sends the unsubscribe.
        callbacks[callbackId] = uiDataCallback
        observedKeys.add(callbackId)

        cardViewInfo.loadEvent.markStep(0)
        // Subscribing is asynchronous, so createUIDataChannel returns before observeWithCallbackId
        // has run.
        scope.launch {
            serviceManagerProxy.observeWithCallbackId(
                callbackId,
                uiDataCallback,
                params,
                cardViewInfo,
                fromClient,
                cardUniqueKey
            )
        }
    }


    /**
     * 销毁数据渠道
     */
    internal fun destroyUIDataChannel(
        cb: (GarsatiaUIData) -> Unit,
        cardViewInfo: CardViewInfo,
        cardUniqueKey: String
    ) {
        val callbackId = buildCallbackId(cardViewInfo)

        PantanalLogger.i(TAG, "$cardUniqueKey,destroyUIDataChannel: callbackId = $callbackId")

        // 从缓存的回调中，获取和当前回调的计算的一致的回调
        val uiDataCallback = callbacks.remove(callbackId) as? (UIDataProto) -> Unit
        observedKeys.remove(callbackId)

        cardViewInfo.loadEvent.trackStep(1100, 31, false)
        scope.launch {
            // The wrapper is read synchronously before the launch. If no create or replace stored
            // one, for example on a second destroy, only the local state is cleared.
            if (uiDataCallback != null) {
                serviceManagerProxy.unObserveWithCallbackId(
                    callbackId,
                    cardViewInfo,
                    cardUniqueKey
                )
            }
        }
        // The cached data is dropped at once, without waiting for the launched unsubscribe to run.
        latestUiData.remove(callbackId)
    }

    /**
     * 替换数据渠道
     *
     * @param cb 用于接收数据刷新的回调
     * @param cardViewInfo 需要接收刷新的卡片相关信息
     */
    internal fun replaceUIDataChannel(
        cb: (GarsatiaUIData) -> Unit,
        cardViewInfo: CardViewInfo,
        params: JSONObject?,
        cardUniqueKey: String,
        isSeedlingCard: Boolean = false
    ) {
        val callbackId = buildCallbackId(cardViewInfo)
        cardViewInfo.buildLogPreMsg()

        PantanalLogger.i(TAG, "$cardUniqueKey,replaceUIDataChannel: callbackId = $callbackId")

        // Unlike the create wrapper, this one does not update latestUiData, and its trace section
        // has no id. Storing it overwrites any earlier wrapper for the same id, so a later destroy
        // or stop still finds one and unsubscribes.
        val uiDataCallback: (UIDataProto) -> Unit = { uiData: UIDataProto ->
            PantanalLogger.i(
                TAG,
                "$cardUniqueKey received data, shouldParseSeedlingUIData:${serviceManagerProxy.configuration.shouldParseSeedlingUIData}",
                false,
                "UIDataProto:$uiData"
            )

            UIDataConverter.convert(
                uiData,
                cardViewInfo.entrance,
                cardViewInfo.type,
                serviceManagerProxy.configuration.shouldParseSeedlingUIData
            ) {
                if (isSeedlingCard) {
                    cb(it)
                } else {
                    scope.launch(Dispatchers.Main) {
                        TraceUtil.beginSection("panta:sdk:CardManagerProxy.UIDataCb")
                        cb(it)
                        TraceUtil.endSection()
                    }
                }
            }

        }

        // 缓存到Map中，取消时使用
        callbacks[callbackId] = uiDataCallback

        cardViewInfo.loadEvent.trackStep(800, 40, false)
        // Sends replaceObserveWithCallbackId rather than observeWithCallbackId, passing the new
        // wrapper for the existing id.
        scope.launch {
            serviceManagerProxy.replaceObserveWithCallbackId(
                callbackId,
                uiDataCallback,
                params,
                cardViewInfo,
                cardUniqueKey
            )
        }
    }

    /**
     * 请求卡片操作
     *
     *  @param action 卡片操作
     *  @param cardUniqueKeyWithSubKey 子卡片+卡片的唯一key，用于统计
     */
    internal fun requestCardAction(
        action: CardAction,
        cardViewInfo: CardViewInfo,
        cardUniqueKeyWithSubKey: String
    ) {
        // The time is captured before logging and launching, so the forwarded start time includes
        // the wait in ChannelScope.
        val startTime = System.currentTimeMillis()
        PantanalLogger.i(
            TAG,
            "$cardUniqueKeyWithSubKey,requestCardAction: life_circle:${action.param?.get("life_circle")}",
            false,
            "action:$action"
        )
        // Only action code 2 is tracked. Its load step is 11, or 21 when life_circle is
        // "update_data".
        if (action.action == 2) {
            var loadStep = 11
            if (action.param?.get("life_circle") == "update_data") {
                loadStep = 21
            }
            val loadEvent = cardViewInfo.loadEvent
            val trackCode = action.trackCodeBy()
            // a track code of 0 means the action is not tracked
            if (trackCode != 0) {
                loadEvent.trackStep(trackCode, loadStep, false)
            }
        }
        // The action is forwarded whether or not it was tracked above.
        scope.launch {
            serviceManagerProxy.requestCardAction(
                action,
                cardViewInfo,
                cardUniqueKeyWithSubKey,
                startTime
            )
        }
    }

    /**
     * 停止订阅数据渠道
     */
    internal fun stopObserveUIDataChannel(
        cb: (GarsatiaUIData) -> Unit,
        cardViewInfo: CardViewInfo,
        cardUniqueKey: String
    ) {
        val callbackId = buildCallbackId(cardViewInfo)

        PantanalLogger.i(TAG, "${cardViewInfo.buildLogPreMsg()}stopObserveUIDataChannel: callbackId = $callbackId")

        // The step is tracked even when no wrapper is stored for this id.
        cardViewInfo.loadEvent.trackStep(1100, 36, false)
        // 从缓存的回调中，获取和当前回调的计算的一致的回调
        val uiDataCallback = callbacks.remove(callbackId) as? (UIDataProto) -> Unit
        // Unlike destroy, a missing wrapper is logged as a warning here, and observedKeys keeps
        // the id.
        if (uiDataCallback != null) {
            scope.launch {
                serviceManagerProxy.stopObserveWithCallbackId(
                    callbackId,
                    cardViewInfo,
                    cardUniqueKey
                )
            }
        } else {
            PantanalLogger.w(TAG, "${cardViewInfo.buildLogPreMsg()} uiDataCallback is null")
        }
        latestUiData.remove(callbackId)
    }
}
