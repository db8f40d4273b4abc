/*
 * Keeps one entrance's cache of card configuration entries and hands them to registered listeners.
 * Construction checks whether the user is unlocked; once unlocked, a coroutine subscribes to
 * pushes from the card service through a client proxy and also sends a one-off request for the
 * full list. Each pushed payload is decompressed and parsed as a protobuf list. The result fills a
 * list, a type-keyed map and a shared data object, sets the initData flag and posts the update to
 * both callback styles on the main dispatcher. Callbacks registered after the first parse get the
 * cached data at once. Callbacks registered before it start another fetch round. Tracking timings
 * and counters are recorded at each stage.
 */
package garsatia.content.card

import android.content.Context
import com.google.protobuf.nano.MessageNano
import com.garsatia.fundation.internal.track.TrackEventManager
import com.garsatia.fundation.internal.userunlock.UserUnlockManager
import context.ContextProxy
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logger.PantanalLogger
import maps.MapFactory
import org.json.JSONObject
import garsatia.app.bean.CardConfigCallback
import garsatia.app.bean.CardConfigInfo
import garsatia.app.bean.CardConfigsData
import garsatia.app.bean.Entrance
import garsatia.content.nano.CardConfigInfoListProto
import garsatia.internal.datachannel.CardAction
import garsatia.internal.datachannel.ChannelScope
import garsatia.app.manager.ClientProxyManager
import garsatia.internal.datachannel.UIDataConverter
import utils.DataCompressor
import utils.StringEncoder
import utils.TraceIdGenerator
import utils.TraceUtil
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Constructing an instance starts the unlock check through init, so creating the proxy is enough
 * to start fetching.
 */
class CardConfigProxy(contextProxy: ContextProxy,val entrance: Entrance){
    companion object{
        private const val TAG = "CardConfigProxy"

        /**
         * Maps the entrance type to the observer id shared by observe and the full request.
         * Several types share one id. An unmatched type logs a warning and yields an empty string,
         * which callers use without checking.
         */
        private fun getCardConfigCallbackId(entranceType:Int):String{
            return when (entranceType) {
                1 -> "card_config_change"
                2 -> "card_config_change_to_launcher"
                4,8,
                16,64
                -> "card_config_change_to_launcher_system_ui"
                128 -> "card_config_change_to_ums_headset"
                256, 512
                -> "card_config_change_to_seedling_secondaryhome"
                2048 -> "card_config_change_to_health"
                4096 -> "card_config_change_to_car_launcher"
                8192 -> "card_config_change_to_calendar"
                1073741824 -> "card_config_change_to_host_app"
                65536 -> "card_config_change_to_ums_ai_flow"
                262144 -> "card_config_change_to_poi"
                32768 -> "card_config_change_to_full_search"
                16384 -> "card_config_change_to_speech_assistant"
                else -> {
                    PantanalLogger.w(TAG,"invalid entrance $entranceType")
                    ""
                }
            }
        }

        private const val UUID_LEN = 6
        /**
         * Used as a JSON key in getCardParams and as a map key, with the string value "true", in
         * requestToPublishAllConfig.
         */
        private const val SUPPORT_DATA_COMPRESS = "support_data_compress"
    }
    /**
     * One manager per entrance; both observe and request fetch their client proxy through it.
     */
    private val clientProxyManager: ClientProxyManager = ClientProxyManager.getInstance(entrance)
    //cardConfig的缓存
    private val cardConfigMap = ConcurrentHashMap<Int, CardConfigInfo>()
    /**
     * Replaced in place on every successful parse; the same list object is passed to resetData and
     * to immediate v1 replies.
     */
    private var cardConfigDataList = CopyOnWriteArrayList<CardConfigInfo>()
    /**
     * V2 callbacks always receive this one object, which resetData refreshes in place, rather than
     * a snapshot.
     */
    internal var cardConfigsData: CardConfigsData = CardConfigsData(CopyOnWriteArrayList(), 0)
    /**
     * Copy-on-write sets let notify iterate while callbacks are registered or removed, and
     * contains() blocks duplicate registration.
     */
    private val callbackV1Set: CopyOnWriteArraySet<(List<CardConfigInfo>) -> Unit> by lazy { CopyOnWriteArraySet() }
    private val callbackV2Set: CopyOnWriteArraySet<CardConfigCallback> by lazy { CopyOnWriteArraySet() }
    /**
     * Set true once after the first successful parse, and nothing here sets it back to false;
     * registration uses it to choose between an immediate reply and a new fetch.
     */
    private val initData: AtomicBoolean = AtomicBoolean(false)

    /**
     * The unlock listener is added in both branches, so getAndObserveData can run once from this
     * call and again each time the listener fires.
     */
    private fun waitingOnUserUnlocked(context: Context) {
        val isUnlocked = UserUnlockManager.isNowUnlocked(context)
        if (isUnlocked) {
            // The log key is built from "-1&-1&" plus the host, "NA" and the current sk parameter,
            // matching the format used in the register methods.
            val logHead = TraceIdGenerator.generateRequestUniqueKey(
                "-1&-1&${entrance.host}",
                "NA", TraceIdGenerator.getSkParam())
            PantanalLogger.i(TAG,"$logHead,User unlocked = true, try get and observe data.")
            getAndObserveData(logHead)
        } else {
            PantanalLogger.i(TAG,"User unlocked = false, request card config data later.")
        }
        UserUnlockManager.addUserUnlockedListener {
            val trackEventHandler = TrackEventManager.getInstance().getTrackEventHandler(entrance.entranceType)
            // Starts the "unlock" timing here so that getAndObserveData finds a pending timing and
            // flushes it.
            trackEventHandler.logTimeConsumeStart("unlock")
            val logHead = TraceIdGenerator.generateRequestUniqueKey(
                "-1&-1&${entrance.host}",
                "NA", TraceIdGenerator.getSkParam())
            PantanalLogger.i(TAG,"$logHead,User unlocked changed to true, try get and observe data")
            getAndObserveData(logHead)
        }
    }

    /**
     * Runs off the caller's thread on ChannelScope. runCatching logs any exception thrown by
     * observe or request instead of letting it escape the coroutine.
     */
    private fun getAndObserveData(requestUniqueKey: String) {
        ChannelScope.launch {
            runCatching {
                PantanalLogger.i(TAG,"$requestUniqueKey,getAndObserveData Try get and observe data.")

                val trackEventHandler = TrackEventManager.getInstance().getTrackEventHandler(entrance.entranceType)
                // Pending timings exist only when an earlier stage, such as the unlock listener,
                // started one; only then is a timing logged and the batch flushed.
                if(!trackEventHandler.timeConsumeLogs.isEmpty()){
                    //填充UNLOCK阶段耗时
                    trackEventHandler.logTimeConsume(20)
                    trackEventHandler.flush()//把埋点发出去
                }

                // Observe comes first and the explicit full request second, so a reply to the
                // request can reach a subscription that is already in place.
                observeCardConfigChanged(requestUniqueKey)
                //兜底主动请求
                requestToPublishAllConfig(requestUniqueKey)
            }.onFailure {
                PantanalLogger.i(TAG, "getAndObserveData error:${it.message}")
            }
        }
    }

    /**
     * 设定Provider是否以压缩后的数据进行响应，这里恒为开启
     */
    private fun getCardParams(): JSONObject {
        val params = JSONObject()
        // The JSON object is serialized to a string and then to bytes in observeCardConfigChanged.
        params.put(SUPPORT_DATA_COMPRESS, true)
        return params
    }

    //清空配置缓存的回调
    private val observeCallback: (ByteArray) -> Unit = { cardConfigsByteArray ->
        PantanalLogger.i(TAG,"received card config change from CardService," +
                "CardConfigChange Callback called for $entrance" +
                ",old size = ${cardConfigDataList.size}")

        val trackEventHandler = TrackEventManager.getInstance().getTrackEventHandler(entrance.entranceType)
        val oldConfigSize = cardConfigDataList.size
        if (trackEventHandler.timeConsumeLogs.isEmpty()) {
            // A push that arrives with no timing in progress starts its own "ums_notify" timing.
            // After this, the type map is cleared before parsing, so types absent from the new
            // payload no longer resolve in getCardConfig.
            trackEventHandler.logTimeConsumeStart("ums_notify")
        }
        trackEventHandler.logMsgMap?.put("old_config_size", oldConfigSize)
        trackEventHandler.logTimeConsume(50)

        cardConfigMap.clear()
        // 服务端下发的是压缩数据，先解压再解析
        parseDataAndNotify(DataCompressor.decompress(cardConfigsByteArray))
    }

    /**
     * Placed after the property declarations so that observeCallback and the collections are
     * already initialized when the launched coroutine uses them.
     */
    init{
        //注册状态监听
        waitingOnUserUnlocked(contextProxy.context)
    }

    //通知所有的监听者，配置变化了
    private fun notifyAllObservers(){
        val trackEventManager = TrackEventManager.getInstance()
        val trackEventHandler = trackEventManager.getTrackEventHandler(entrance.entranceType)
        val callbackSize = callbackV1Set.size
        trackEventHandler.logTimeConsume(52)
        trackEventHandler.logMsgMap?.put("callback_size", callbackSize)
        val context = trackEventManager.context
        // The tracking event is reported only when TrackEventManager holds a context.
        if(context != null){
            trackEventHandler.reportEvent(context)
        }
        PantanalLogger.i(TAG,"notifyAllObservers,cnt of v1 observers = ${callbackV1Set.size}" +
                ",cnt of v2 observers = ${callbackV2Set.size}")

        // V1 callbacks get this copy, so a later in-place refill of cardConfigDataList does not
        // change what already-posted callbacks receive.
        val cardConfigs = arrayListOf<CardConfigInfo>()
        cardConfigs.addAll(cardConfigDataList)
        // Each callback is posted as its own coroutine on Dispatchers.Main, so the notify call
        // returns before any callback runs.
        callbackV1Set.forEach { callback ->
            ChannelScope.launch(Dispatchers.Main) {
                PantanalLogger.i(
                    TAG,
                    "dispatchCardChangeEvent,Call CardConfigChangeCallback v1 $callback for $entrance" +
                            ", config size:${cardConfigs.size}"
                )
                TraceUtil.beginSection("panta:sdk:CardConfigProxy.callback.invoke v1")
                callback.invoke(cardConfigs)
                TraceUtil.endSection()
            }
        }
        // Unlike v1, v2 callbacks read the shared cardConfigsData when they run, so they see
        // whatever the latest parse left there.
        callbackV2Set.forEach { callbackV2 ->
            ChannelScope.launch(Dispatchers.Main) {
                PantanalLogger.i(
                    TAG,
                    "notifyAllObservers,Call CardConfigChangeCallback v2 $callbackV2 for $entrance" +
                            ", config size:${cardConfigsData.cardConfigSize}"
                )
                TraceUtil.beginSection("panta:sdk:CardConfigProxy.callback.invoke v2")
                callbackV2.onCardConfigChanged(cardConfigsData)
                TraceUtil.endSection()
            }
        }
    }

    /**
     * On a null proxy the method records the failure, reports it and returns without subscribing.
     * getAndObserveData still goes on to send the full request.
     */
    internal fun observeCardConfigChanged(requestUniqueKey: String) {
        PantanalLogger.i(TAG,"$requestUniqueKey,observeCardConfigChanged," +
                "Try observe data from CardService start")
        TrackEventManager.getInstance().getTrackEventHandler(entrance.entranceType).logTimeConsume(30)

        val clientProxy = clientProxyManager.getOrCreateClientProxyByEntrance(entrance)
        if(clientProxy == null){
            val logContent = "$requestUniqueKey,observeCardConfigChanged,observe failed,clientProxy is null."
            PantanalLogger.w(TAG,logContent)
            val trackEventHandler = TrackEventManager.getInstance().getTrackEventHandler(entrance.entranceType)
            trackEventHandler.logTimeConsume(31)
            trackEventHandler.logMsgMap?.put("configs",logContent)
            val context = TrackEventManager.getInstance().context
            if(context != null){
                trackEventHandler.reportEvent(context)
            }
            return
        }

        val cardConfigCallbackId = getCardConfigCallbackId(entrance.entranceType)
        // Sends the JSON text {"support_data_compress":true} encoded as bytes with Kotlin's
        // default UTF-8.
        val dataParams: ByteArray = getCardParams().toString().toByteArray()
        // Registers observeCallback under the entrance's observer id. Every payload delivered
        // there goes through decompress and then parseDataAndNotify.
        clientProxy.observe(
            cardConfigCallbackId,
            dataParams,
            observeCallback, true,requestUniqueKey
        )
        PantanalLogger.i(TAG,"$requestUniqueKey,observeCardConfigChanged," +
                "Try observe data from CardService end, observe callbackId = ${getCardConfigCallbackId(entrance.entranceType)}")
    }

    /**
     * Any exception in parsing, conversion or notification is only logged. Observers are then not
     * called and initData stays as it was.
     */
    private fun parseDataAndNotify(cardConfigsByteArray: ByteArray){
        runCatching {
            val recordTypeList = arrayListOf<Int>()

            val cardConfigInfoListProto = CardConfigInfoListProto()
            // mergeFrom returns the filled message. This local shadows the cardConfigsData field,
            // which is why the field is later written through this.
            val cardConfigsData = MessageNano.mergeFrom(cardConfigInfoListProto, cardConfigsByteArray)
            cardConfigDataList.clear()
            cardConfigDataList.addAll(
                cardConfigsData.list.map {
                    val result = CardConfigInfo.fromProto(it)
                    // Collects every type in payload order, duplicates included, so config_size
                    // counts entries rather than distinct types.
                    recordTypeList.add(result.type)
                    result
                }
            )
            var index = 0
            val cardConfigTagList = arrayListOf<String>()
            // Fills the type map from the new list. When two entries share a type, the later one
            // overwrites the earlier. Example: types [3, 3, 7] leave two map keys, and the 3 key
            // holds the second entry.
            for (cardConfig in cardConfigDataList) {
                index++
                cardConfigMap[cardConfig.type] = cardConfig
                cardConfigTagList.add("sid:${cardConfig.serviceId}-type:${cardConfig.type}")
            }

            val trackEventHandler = TrackEventManager.getInstance().getTrackEventHandler(entrance.entranceType)
            trackEventHandler.logTimeConsume(51)
            trackEventHandler.logMsgMap?.put("config_size",recordTypeList.size)
            // The type list's toString form, such as "[3, 7]", goes through StringEncoder before
            // it is stored in the tracking map.
            trackEventHandler.logMsgMap?.put("configs",StringEncoder.encode(recordTypeList.toString()))
            PantanalLogger.i(TAG,"Notify card change to entrance:$entrance" +
                    ",total size:${cardConfigDataList.size}" +
                    ",cardConfigResultStatus = ${cardConfigsData.cardConfigResultStatus}" +
                    ",cardConfigs:${cardConfigTagList}")

            // Refreshes the shared v2 object from the new list and the payload's result status
            // before observers are told.
            this.cardConfigsData.resetData(cardConfigDataList,cardConfigsData.cardConfigResultStatus)

            //过一道cas
            initData.compareAndSet(false,true)
            // initData is already true here, so a callback that registers during or after this
            // notify gets an immediate reply instead of starting another fetch.
            notifyAllObservers()
        }.onFailure { e ->
            PantanalLogger.w(TAG,"parse card config data failed,msg = ${e.message}")
        }
    }

    //主动请求全量配置
    internal fun requestToPublishAllConfig(requestUniqueKey: String) {
        // The log head appends "_sk=" and the sk parameter to the given key and travels with the
        // request.
        val skParam = TraceIdGenerator.getSkParam()
        val logHead = "${requestUniqueKey}_sk=${skParam}"
        PantanalLogger.i(TAG,"$logHead,Try get all data from CardService start")
        // The parameter map carries the same observer id that observeCardConfigChanged subscribes
        // with, and asks for compression with the string "true".
        val params = CardAction(
            5, MapFactory.concurrentHashMapOf(
                "configuration_list_key" to "publish_configuration_list",
                "configuration_observer_id" to getCardConfigCallbackId(entrance.entranceType),
                SUPPORT_DATA_COMPRESS to "true"
            )
        )
        val packageName = entrance.host
        val trackEventHandler = TrackEventManager.getInstance().getTrackEventHandler(entrance.entranceType)
        trackEventHandler.logTimeConsume(40)

        // A null proxy only logs a warning and returns. Unlike the observe path, no tracking event
        // is reported.
        val clientProxy = clientProxyManager.getOrCreateClientProxyByEntrance(entrance)
        if(clientProxy == null){
            PantanalLogger.w(TAG,"$requestUniqueKey,requestToPublishAllConfig,send requet failed,clientProxy is null.")
            return
        }
        // The action is wrapped by UIDataConverter.convertToSyn with -1, -1, the host package
        // name, a null argument and the log head, then serialized with MessageNano.toByteArray.
        clientProxy.request(
            MessageNano.toByteArray(
                UIDataConverter.convertToSyn(
                    params,
                    -1,
                    -1,
                    packageName,
                    null,
                    logHead
                )
            ),
            true,
            logHead
        )
        PantanalLogger.i(TAG, "${logHead},Try get all data from CardService end.")
    }

    /**
     * Returns null for an unknown type. It also returns null before the first parse and in the
     * window after a push clears the map but before the new payload is parsed.
     */
    fun getCardConfig(cardType: Int): CardConfigInfo? {
        return cardConfigMap[cardType]
    }

    /**
     * Linear scan of the cached list that returns a new list, which is empty when the cache is
     * empty or nothing matches.
     */
    fun getCardConfigsByServiceId(serviceId: String): List<CardConfigInfo> {
        val cardConfigs = arrayListOf<CardConfigInfo>()
        if (cardConfigDataList.isNullOrEmpty()) {
            PantanalLogger.i(
                TAG,
                "getCardConfigsByServiceId return empty,because cache data is empty."
            )
            return cardConfigs
        }
        // Compares serviceId by equals. An entry whose serviceId is null never matches, because
        // the parameter is non-null.
        cardConfigDataList.forEach { cardConfigInfo ->
            if (serviceId == cardConfigInfo?.serviceId) {
                cardConfigs.add(cardConfigInfo)
            }
        }
        PantanalLogger.i(
            TAG,
            "getCardConfigsByServiceId serviceId = $serviceId,configSize = ${cardConfigs.size},list = $cardConfigs"
        )
        return cardConfigs
    }

    /**
     * Registering an equal callback a second time only logs. Otherwise the callback is stored for
     * future notifications and may also get an immediate reply.
     */
    fun registerCardConfigCallbackV1(cb: (List<CardConfigInfo>) -> Unit) {
        val logHead = TraceIdGenerator.generateRequestUniqueKey("-1&-1&${entrance.host}", "NA", TraceIdGenerator.getSkParam())
        if (callbackV1Set.contains(cb)) {
            PantanalLogger.i(TAG,"$logHead,registerCardConfigCallbackV1," +
                    "Already Registered CardConfigChange Callback called for $entrance")
            return
        }
        PantanalLogger.i(TAG,"$logHead,registerCardConfigCallbackV1," +
                "Register CardConfigChange Callback called for $entrance" +
                ", configCallback size:${callbackV1Set.size}, initData:${initData.get()}, config size:${cardConfigDataList.size} ")
        callbackV1Set.add(cb)

        val trackEventHandler = TrackEventManager.getInstance().getTrackEventHandler(entrance.entranceType)
        trackEventHandler.logTimeConsume(10)
        trackEventHandler.logMsgMap?.put("callback_size", callbackV1Set.size)

        // Before the first parse, each new registration launches a full observe-and-request round,
        // even if one is already running.
        if (initData.get()) {
            PantanalLogger.i(TAG,"$logHead,registerCardConfigCallbackV1," +
                    "initData is true, just reply config to entrance:$entrance" +
                    ", config size:${cardConfigDataList.size}")
            TrackEventManager.getInstance().getTrackEventHandler(entrance.entranceType).logConfigReply(cardConfigDataList.size)
            // The immediate reply runs synchronously on the caller's thread and receives the live
            // list rather than a copy.
            cb.invoke(cardConfigDataList)
        } else {
            PantanalLogger.w(TAG,"$logHead,Waiting for init data.")
            getAndObserveData(logHead)
        }
    }

    /**
     * Same flow as the v1 method, but the immediate reply passes the shared cardConfigsData
     * object.
     */
    fun registerCardConfigCallbackV2(callbackV2: CardConfigCallback) {
        val logHead = TraceIdGenerator.generateRequestUniqueKey("-1&-1&${entrance.host}", "NA", TraceIdGenerator.getSkParam())
        if (callbackV2Set.contains(callbackV2)) {
            PantanalLogger.i(TAG,"$logHead,registerCardConfigCallbackV2," +
                    "Already Registered CardConfigChange Callback called for $entrance")
            return
        }
        PantanalLogger.i(TAG,"$logHead,registerCardConfigCallbackV2," +
                "Register CardConfigChange Callback called for $entrance" +
                ", configCallback size:${callbackV2Set.size}, initData:${initData.get()}, config size:${cardConfigsData.cardConfigSize} ")
        callbackV2Set.add(callbackV2)

        val trackEventHandler = TrackEventManager.getInstance().getTrackEventHandler(entrance.entranceType)
        trackEventHandler.logTimeConsume(10)
        trackEventHandler.logMsgMap?.put("callback_size", callbackV2Set.size)

        if (initData.get()) {
            PantanalLogger.i(TAG,"$logHead,registerCardConfigCallbackV2," +
                    "initData is true,just reply config to entrance:$entrance" +
                    ", config size:${cardConfigsData.cardConfigSize}")
            TrackEventManager.getInstance().getTrackEventHandler(entrance.entranceType).logConfigReply(cardConfigsData.cardConfigSize)
            // Runs on the caller's thread; later updates to this same object arrive through
            // notifyAllObservers on Main.
            callbackV2.onCardConfigChanged(cardConfigsData)
        } else {
            PantanalLogger.w(TAG,"$logHead,Waiting for init data.")
            getAndObserveData(logHead)
        }
    }

    /**
     * Removing a callback that was never registered changes nothing. The remaining count still
     * goes to tracking.
     */
    fun unregisterCardConfigCallbackV1(cb: (List<CardConfigInfo>) -> Unit) {
        callbackV1Set.remove(cb)
        PantanalLogger.i(TAG,"unregisterCardConfigCallbackV1 remain observers cnt = $callbackV1Set ")
        TrackEventManager.getInstance().getTrackEventHandler(entrance.entranceType).logCallbackRemoved(callbackV1Set.size)
    }

    /**
     * Mirrors the v1 removal for the v2 set and reports the v2 set's remaining size.
     */
    fun unregisterCardConfigCallbackV2(callbackV2: CardConfigCallback) {
        callbackV2Set.remove(callbackV2)
        PantanalLogger.i(TAG,"unregisterCardConfigCallbackV2 remain observers cnt = $callbackV2Set ")
        TrackEventManager.getInstance().getTrackEventHandler(entrance.entranceType).logCallbackRemoved(callbackV2Set.size)
    }
}
