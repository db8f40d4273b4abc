/*
 * Connects card views to the card server by registering data observers, removing them and sending
 * card actions. Each of these runs on the cardServer dispatcher through a ClientProxy that the
 * shared ClientProxyManager provides for the card's entrance. Observers are stored in observeMap
 * under a key built by createCallbackKey, and that same key later finds the exact callback to stop
 * or unobserve. observeWithCallbackId registers on the normal channel and also on the super
 * channel through SuperChannelManager, and unObserveWithCallbackId undoes both. In RENDER mode
 * clientProxyManager is null, so normal-channel calls only update observeMap and log.
 */
package garsatia.app.manager

import com.google.protobuf.nano.MessageNano
import com.oplus.utrace.sdk.UTrace
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import o2.CardReporter
import org.json.JSONObject
import p7.ContextProxy
import garsatia.app.SuperChannelManager
import garsatia.app.bean.CardViewInfo
import garsatia.app.bean.Configuration
import garsatia.app.bean.Mode
import garsatia.app.bean.SuperChannelInfo
import garsatia.app.bean.loadEvent
import garsatia.app.manager.model.CardAction
import garsatia.app.manager.model.getLifecycleTrackProcessCode
import garsatia.app.manager.model.getSimpleCardAction
import garsatia.app.manager.util.CardScope
import garsatia.app.manager.util.DispatchersUtil
import garsatia.app.manager.util.toCardActionProto
import r7.GarsatiaLog
import r7.TraceSection
import t7.VHTrackerRegistry

class ServiceManagerProxy(private val contextProxy: ContextProxy, val configuration: Configuration) {
    companion object {
        const val TAG = "ServiceManagerProxy"
        const val KEY_CALLBACK = "observeWithCallback"
        /**
         * Matches the "&" that createCallbackKey and the tracker key in sendMessageToCardServer
         * build inline.
         */
        const val KEY_CONNECTOR = "&"
    }

    /**
     * Null when the context proxy has no user context.
     */
    val userId: Int?
        get() = contextProxy.userContext?.userId

    /**
     * Maps the action's life_circle parameter to a span name for CardReporter; an unknown value or
     * a null param gives "". Example: param {life_circle=hide} yields "7001".
     */
    private fun getSpanName(action: CardAction): String {
        return action.param?.let {
            when (it["life_circle"]) {
                "create" -> "1106"
                "subscribed" -> "1103"
                "update_data" -> "1107"
                "destroy" -> "7003"
                "unsubscribed" -> "7005"
                "hide" -> "7001"
                "show" -> "1109"
                else -> ""
            }
        } ?: ""
    }

    /**
     * Evaluated once, on first access. In RENDER mode it stays null for this object's lifetime;
     * otherwise it is the process singleton, so all instances share one manager and the entrance
     * of the first getInstance call.
     */
    val clientProxyManager: ClientProxyManager? by lazy {
        if (configuration.mode == Mode.RENDER) {
            GarsatiaLog.logger.i(TAG, ",clientProxyManager return null because mode = Mode.RENDER ")
            null
        } else {
            ClientProxyManager.getInstance(configuration.entrance)
        }
    }

    /**
     * Maps each callback key to the exact ByteArray callback handed to the client proxy, so stop
     * and unobserve can pass that same function back. It keeps insertion order, and a repeated key
     * overwrites the earlier callback.
     */
    val observeMap = linkedMapOf<String, (ByteArray) -> Unit>()

    /**
     * Wraps cb so each delivery first advances the UTrace intent context and logs. The wrapper is
     * stored in observeMap before any proxy is requested, so the entry exists even when no proxy
     * could be created and a later unObserve still removes it.
     */
    private suspend fun observeByByteWithObserverKey(
        observerKey: String,
        callbackId: String,
        params: ByteArray? = null,
        cb: (ByteArray) -> Unit,
        cardViewInfo: CardViewInfo,
        cardUniqueKey: String
    ) {
        withContext(DispatchersUtil.cardServer()) {
            CardReporter.report("1101", cardViewInfo) {
                val newCb = { data: ByteArray ->
                    startUTraceIntent(cardViewInfo)
                    GarsatiaLog.logger.v(
                        TAG,
                        "$cardUniqueKey,ObserverKey: $observerKey new data come by normal channel ," +
                                "byte size =${data.size}"
                    )
                    cb(data)
                }
                observeMap[observerKey] = newCb
                cardViewInfo.loadEvent.o(2)
                val clientProxy =
                    clientProxyManager?.getOrCreateClientProxyByEntrance(cardViewInfo.entrance)
                if (clientProxy == null) {
                    GarsatiaLog.logger.i(
                        TAG,
                        "$cardUniqueKey,observeByByteWithObserverKey failed," +
                                "clientProxy is null,entrance = ${cardViewInfo.entrance}"
                    )
                }
                GarsatiaLog.logger.i(
                    TAG,
                    "$cardUniqueKey,observeByByteWithObserverKey: " +
                            "callbackId = $callbackId,clientProxy = $clientProxy"
                )
                clientProxy?.observe(callbackId, params, newCb, true, cardUniqueKey)
                GarsatiaLog.logger.v(
                    TAG,
                    "$cardUniqueKey,observeByByteWithObserverKey done. callbackId," +
                            "observeResStr = $callbackId,clientProxy = $clientProxy"
                )
            }
        }
    }

    /**
     * Does nothing when the card has no intent context. Otherwise it opens a span from the stored
     * context, tags it, ends it at once, and replaces the stored context with the returned one, so
     * the next delivery starts from it.
     */
    internal fun startUTraceIntent(cardViewInfo: CardViewInfo) {
        cardViewInfo.uTraceIntentContext?.let {
            UTrace.start(it, null, "4000").apply {
                UTrace.addSpanTags(this, CardReporter.spanTags(cardViewInfo))
                UTrace.end(this)
                cardViewInfo.uTraceIntentContext = this
            }
        }
    }

    /**
     * Removes the normal-channel entry inside the report span, then tries the super channel
     * whenever componentName is non-null, even if the key was missing from observeMap.
     */
    internal suspend fun unObserveWithObserverKey(
        entranceType: Int,
        observerKey: String,
        cardViewInfo: CardViewInfo,
        componentName: String?,
        cardUniqueKey: String
    ) {
        withContext(DispatchersUtil.cardServer()) {
            CardReporter.report("7007", cardViewInfo) {
                if (observeMap.containsKey(observerKey)) {
                    // The removed wrapper, not a new lambda, is passed to unObserve, so the proxy
                    // receives the same function that observe registered.
                    observeMap.remove(observerKey)?.let {
                        val clientProxy =
                            clientProxyManager?.getOrCreateClientProxyByEntrance(cardViewInfo.entrance)
                        if (clientProxy == null) {
                            GarsatiaLog.logger.i(
                                TAG,
                                "$cardUniqueKey,unObserveWithObserverKey failed," +
                                        "key = $observerKey,clientProxy is null."
                            )
                        }
                        clientProxy?.unObserve(it, true)
                        GarsatiaLog.logger.i(
                            TAG,
                            "$cardUniqueKey,unObserveWithObserverKey done," +
                                    "key = $observerKey,clientProxy = $clientProxy."
                        )
                    }
                } else {
                    GarsatiaLog.logger.w(
                        TAG,
                        "$cardUniqueKey,unObserveWithObserverKey failed," +
                                "key = $observerKey,observeMap not contains key."
                    )
                }
            }
            componentName?.let {
                SuperChannelManager.unObserveBySuperChannel(
                    it, observerKey, entranceType, cardViewInfo, cardUniqueKey
                )
            }
        }
    }

    /**
     * Builds a fresh instance through the no-argument constructor, made accessible first so
     * non-public constructors work; this throws if there is none. The result is the empty target
     * that MessageNano.mergeFrom fills.
     */
    fun <T> getValue(clazz: Class<T>): T {
        val constructor = clazz.getDeclaredConstructor()
        constructor.isAccessible = true
        return constructor.newInstance()
    }

    /**
     * Registers one callbackId twice. The normal channel gets a wrapper that parses bytes into T,
     * and the super channel gets the typed cb with a SuperChannelInfo holding this proxy and the
     * server business (null without a manager). params is sent as its toString bytes, so a null
     * JSONObject becomes the text "null".
     */
    suspend fun <T : MessageNano> observeWithCallbackId(
        callbackId: String,
        clazz: Class<T>,
        cb: (T) -> Unit,
        params: JSONObject? = null,
        cardViewInfo: CardViewInfo,
        proxy: ServiceManagerProxy,
        cardUniqueKey: String
    ) {
        withContext(DispatchersUtil.cardServer()) {
            GarsatiaLog.logger.v(TAG, "$cardUniqueKey,observeWithCallbackId ==== $callbackId")
            cardViewInfo.loadEvent.o(1)

            val callbackKey = createCallbackKey(callbackId, KEY_CALLBACK)
            // 普通通道数据回调：反序列化后交给业务回调
            val cb1 = { data: ByteArray ->
                val defaultInstance = getValue(clazz)
                val value = MessageNano.mergeFrom(defaultInstance, data)
                GarsatiaLog.logger.v(
                    TAG, "$cardUniqueKey, receive data  from UIDateChannel", false, value.toString()
                )
                cb(value)
            }

            // 普通通道监听。
            val businessParams = params.toString().encodeToByteArray()
            observeByByteWithObserverKey(
                callbackKey,
                callbackId,
                businessParams,
                cb1,
                cardViewInfo,
                cardUniqueKey
            )

            val superChannelInfo = SuperChannelInfo(
                cardViewInfo, proxy, params, clientProxyManager?.getChannelServerBusiness()
            )
            SuperChannelManager.observeBySuperChannel(
                callbackId, callbackKey, cb, superChannelInfo, cardUniqueKey
            )
        }
    }

    /**
     * Inline and reified so T's class is available to getValue. The wrapper parses the bytes where
     * it is invoked and posts cb to the main dispatcher through CardScope. It overwrites any
     * existing observeMap entry for the key, and unlike observeWithCallbackId it touches only the
     * normal channel.
     */
    suspend inline fun <reified T : MessageNano> replaceObserveWithCallbackId(
        callbackId: String,
        noinline cb: (T) -> Unit,
        params: JSONObject?,
        cardViewInfo: CardViewInfo,
        cardUniqueKey: String
    ) {
        withContext(DispatchersUtil.cardServer()) {
            // 反序列化后切到主线程回调
            val wrapperCb: (ByteArray) -> Unit = { data: ByteArray ->
                val defaultInstance = getValue(T::class.java)
                val value = MessageNano.mergeFrom(defaultInstance, data)
                CardScope.launch(DispatchersUtil.main()) {
                    TraceSection.begin("panta:sdk:ServiceManagerProxy.callback.invoke")
                    cb(value)
                    TraceSection.end()
                }
            }
            val key = createCallbackKey(callbackId, KEY_CALLBACK)
            observeMap[key] = wrapperCb
            GarsatiaLog.logger.i(
                TAG, "$cardUniqueKey,replaceObserveWithCallbackId: callbackId = $callbackId"
            )
            // Reports progress on the tracker for this callbackId, creating the tracker when it is
            // missing.
            VHTrackerRegistry.getInstance().getOrCreateVHTracker(callbackId)?.reportProcess(800, 32, false)
            val cp = clientProxyManager?.getOrCreateClientProxyByEntrance(cardViewInfo.entrance)
            if (cp == null) {
                GarsatiaLog.logger.w(
                    TAG,
                    "$cardUniqueKey,replaceObserveWithCallbackId failed," +
                            "clientProxy is null,callbackId = $callbackId"
                )
            }
            cp?.replaceObserve(
                callbackId, params.toString().encodeToByteArray(), wrapperCb, true
            )
        }
    }

    /**
     * Runs inside a CardReporter span named by getSpanName, so an action without a known
     * life_circle is reported under the empty name.
     */
    suspend fun sendMessageToCardServer(
        action: CardAction, cardViewInfo: CardViewInfo, cardUniqueKeyWithSubKey: String
    ) {
        withContext(DispatchersUtil.cardServer()) {
            val spanName = getSpanName(action)
            CardReporter.report(spanName, cardViewInfo) {
                val cardType = cardViewInfo.type
                val cardId = cardViewInfo.cardId
                val hostId = cardViewInfo.hostId
                val businessTag = "[cardUniqueKey=$cardUniqueKeyWithSubKey, action=${getSimpleCardAction(
                    action
                )}]"
                // Only action code 2 reports to a tracker that already exists, looked up by
                // "type&cardId&hostId", with report type 12, or 22 for update_data. Example: type
                // 5, id 7, host 3 looks up "5&7&3"; a missing tracker or a zero process code
                // reports nothing.
                if (action.action == 2) {
                    var reportType = 12
                    action.param?.let {
                        if (it["life_circle"] == "update_data") {
                            reportType = 22
                        }
                    }
                    // 只取已存在的追踪器，不新建
                    VHTrackerRegistry.getInstance().vhTrackerMap.value["$cardType&$cardId&$hostId"]?.apply {
                        val processCode = getLifecycleTrackProcessCode(action)
                        if (processCode != 0) {
                            reportProcess(processCode, reportType, false)
                        }
                    }
                }
                if (clientProxyManager == null) {
                    GarsatiaLog.logger.w(
                        TAG,
                        "$cardUniqueKeyWithSubKey," +
                                "requestCardAction failed,clientProxyManager = null.businessTag =$businessTag "
                    )
                    // return@report leaves only the reporting lambda; the enclosing coroutine then
                    // finishes normally.
                    return@report
                }
                val cardServiceProxy =
                    clientProxyManager?.getOrCreateClientProxyByEntrance(cardViewInfo.entrance)
                if (cardServiceProxy == null) {
                    GarsatiaLog.logger.w(
                        TAG, "$cardUniqueKeyWithSubKey,requestCardAction failed," +
                                "cardServiceProxy = null,entrance = ${cardViewInfo.entrance}." +
                                "businessTag = $businessTag"
                    )
                    return@report
                }
                GarsatiaLog.logger.i(
                    TAG, "$cardUniqueKeyWithSubKey,requestCardAction: " +
                            "businessTag = $businessTag, clientProxy = $cardServiceProxy"
                )
                // The action is serialized to protobuf bytes with the card identity and key
                // attached, then sent with its forceFetch and notify flags; businessTag is passed
                // along as a label.
                val cardActionProto = action.toCardActionProto(
                    cardType, cardId, hostId, cardViewInfo, cardUniqueKeyWithSubKey
                )
                val params = MessageNano.toByteArray(cardActionProto)
                cardServiceProxy.request(
                    params, action.shouldForceFetch, businessTag, action.shouldNotify
                )
                GarsatiaLog.logger.v(
                    TAG,
                    "$cardUniqueKeyWithSubKey," +
                            "requestCardAction request done,bussinessTag = $businessTag," +
                            "clientProxy = $cardServiceProxy"
                )
            }
        }
    }

    /**
     * Calls stopObserve rather than unObserve and acts only on the normal channel; the stored
     * wrapper found under the derived key identifies the observer.
     */
    suspend fun <T : MessageNano> stopObserveWithCallbackId(
        callbackId: String,
        cardViewInfo: CardViewInfo,
        cb: (T) -> Unit,
        cardUniqueKey: String
    ) {
        withContext(DispatchersUtil.cardServer()) {
            val key = createCallbackKey(callbackId, KEY_CALLBACK)
            if (observeMap.containsKey(key)) {
                observeMap.remove(key)?.let {
                    val clientProxy =
                        clientProxyManager?.getOrCreateClientProxyByEntrance(cardViewInfo.entrance)
                    GarsatiaLog.logger.i(
                        TAG,
                        "$cardUniqueKey,stopObserveWithCallbackId: " +
                                "callbackId = $callbackId,clientProxy = $clientProxy," +
                                "cardViewInfo = $cardViewInfo"
                    )
                    clientProxy?.stopObserve(it, true)
                }
            } else {
                GarsatiaLog.logger.w(
                    TAG,
                    "$cardUniqueKey,stopObserveWithCallbackId: " +
                            "callbackId = $callbackId failed,map not contains key."
                )
            }
        }
    }

    /**
     * Derives the same key that observeWithCallbackId used and delegates, so the normal-channel
     * observer is removed, and so is the super-channel one when the card has a componentName.
     */
    suspend fun <T : MessageNano> unObserveWithCallbackId(
        callbackId: String, cb: (T) -> Unit, cardViewInfo: CardViewInfo, cardUniqueKey: String
    ) {
        val entranceType = cardViewInfo.entrance.entranceType
        val componentName = cardViewInfo.componentName
        GarsatiaLog.logger.i(
            TAG,
            "$cardUniqueKey,unObserveWithCallbackId for super and normal channel,callbackId = $callbackId" + "componentName:  $componentName"
        )
        withContext(DispatchersUtil.cardServer()) {
            val callbackKey = createCallbackKey(callbackId, KEY_CALLBACK)
            // 按照callbackKey解绑普通通道与超级通道
            unObserveWithObserverKey(
                entranceType, callbackKey, cardViewInfo, componentName, cardUniqueKey
            )
        }
    }
}

/**
 * Joins the parts with "&", using the second argument's toString: createCallbackKey("c1",
 * KEY_CALLBACK) gives "c1&observeWithCallback".
 */
fun createCallbackKey(callbackId: String, callback: Any): String {
    return "$callbackId&$callback"
}
