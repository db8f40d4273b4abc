/*
 * Fetches card configuration lists from a content provider for one entrance and pushes them to
 * registered callbacks, and also runs one-off provider queries for configs by service id and for
 * card conversion strategies. A registered callback is stored with its extras map. Once the user
 * is unlocked, one content observer is registered on the config URI and an initial query is run
 * for that callback. Each change notification re-queries on ChannelScope and delivers on the main
 * dispatcher: once for all callbacks when their extras are equal, otherwise once per callback. The
 * observer is removed when the last callback is unregistered or on destroy, while conversion
 * queries run in their own scopes and answer through lambdas.
 */
package garsatia.content

import android.content.ContentProviderClient
import android.database.ContentObserver
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.garsatia.fundation.internal.thread.DispatchersUtil
import com.garsatia.fundation.internal.userunlock.UserUnlockManager
import h8.ContextProxy
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import m8.GarsatiaLogger
import o8.TraceIdGenerator
import o8.decompress
import garsatia.app.bean.CardConfigCallback
import garsatia.app.bean.CardConfigInfo
import garsatia.app.bean.CardConfigsData
import garsatia.app.bean.CardConvertStrategy
import garsatia.app.bean.Entrance
import garsatia.app.bean.InternalCardConfigInfo
import garsatia.internal.datachannel.ChannelScope

/**
 * One instance serves one entrance. Its entranceType becomes the displayArea argument of config
 * queries, and the entrance and requestUniqueKey appear in the log lines.
 */
internal class CardConfigDirectClient(
    private val contextProxy: ContextProxy,
    val entrance: Entrance
) {
    companion object {
        private const val TAG = "CardConfigDirectClient"
        private const val CARD_CONFIG_AUTHORITY =
            "com.oplus.garsatia.ums.card.configuration.provider"
        private const val QUERY_CARD_CONFIG_PATH = "queryCardConfig"
        private const val CARD_CONFIG_PATH = "card_config"
        private const val DISPLAY_AREA = "displayArea"
        private const val DISTRIBUTE_TYPE = "distributeType"
        private const val METHOD_GET_CARD_CONFIG_DATA = "getCardConfigsWithEntrance"
        private const val KEY_RESULT = "result"
        private const val KEY_DATA = "data"
        /**
         * The config observer watches exactly this URI. Registration passes
         * notifyForDescendants=false, so notifications on child URIs of it do not trigger a
         * re-query.
         */
        private val cardConfigUri =
            Uri.parse("content://$CARD_CONFIG_AUTHORITY/$CARD_CONFIG_PATH")
        private const val UUID_LEN = 6
        private const val PARAM_EXTRA_MAP = "extra_map"
        private const val KEY_IDS = "ids"
        /**
         * Ten seconds, applied only through withTimeout around conversion provider calls in
         * queryCardConfigConvertProvider. The config list query in queryAndParseCardConfigData
         * does not use it.
         */
        private const val QUERY_CARD_CONFIG_TIMEOUT = 10 * 1000L
        private const val PARAM_STATUS = "status"
        private const val METHOD_CARD_SWITCHING_MAPPING = "card_switching_mapping"
        private const val METHOD_CARD_SWITCHING_CONFIRM = "card_switching_confirm"
    }

    /**
     * Rewritten on every registerCardConfigCallback call, duplicates included. Log lines from
     * later observer-driven queries therefore carry the key of the most recent registration.
     */
    private var requestUniqueKey: String? = null
    /**
     * Maps each callback to the extras it registered with. Callers add and remove entries while
     * ChannelScope coroutines and main-dispatcher notifications iterate it, and a concurrent map
     * allows that iteration without ConcurrentModificationException.
     */
    private val cardCallbackExtrasMap by lazy {
        ConcurrentHashMap<CardConfigCallback, Map<String, Any>>()
    }
    /**
     * Gates observer registration so that the immediate path and deferred unlock listeners
     * register at most one observer between unregistrations. It is reset when registration throws
     * and when the observer is unregistered, so a later caller can try again.
     */
    private val isRegisteredContentObserver = AtomicBoolean(false)
    /**
     * Null whenever no observer is registered with the resolver. It is set in
     * registerContentObserver and cleared after a successful unregister.
     */
    private var cardConfigContentObserver: SafeContentObserver? = null

    fun registerCardConfigCallback(
        callBack: CardConfigCallback,
        extraMap: Map<String, Any>?
    ) {
        // Built as "host=<host>-<entranceType>_rk=<trace id>". A fresh trace id separates the log
        // lines of each registration attempt.
        requestUniqueKey = "host=${entrance.host}-${entrance.entranceType}_rk=${TraceIdGenerator.generate()}"
        // A callback that is already present returns before anything is stored or queried. It
        // keeps its first extras and gets no new initial result.
        if (cardCallbackExtrasMap.containsKey(callBack)) {
            GarsatiaLogger.i(
                TAG,
                "$requestUniqueKey,Already Registered CardConfig Callback " +
                    "called for $entrance"
            )
            return
        }
        val isUnlocked = UserUnlockManager.getIsUserUnlocked(contextProxy.context)
        GarsatiaLogger.i(
            TAG,
            "$requestUniqueKey,registerCardConfigCallback called for $entrance," +
                " cardConfigCallBack size:${cardCallbackExtrasMap.size}," +
                " isUnlocked:$isUnlocked," +
                " isRegisteredContentObserver=${isRegisteredContentObserver.get()}"
        )
        // The callback is stored before the unlock check so the deferred listener's containsKey
        // test can find it. Null extras become an empty map because ConcurrentHashMap rejects null
        // values.
        cardCallbackExtrasMap[callBack] = extraMap ?: emptyMap()
        if (isUnlocked) {
            GarsatiaLogger.i(
                TAG,
                "$requestUniqueKey,User unlocked is true, try query and observe config " +
                    "data."
            )
            // Only the registration that flips the flag from false to true registers the observer.
            // Every registration still gets its own initial query below.
            if (isRegisteredContentObserver.compareAndSet(false, true)) {
                registerContentObserver(requestUniqueKey)
            }
            // 查询并回调
            queryAndNotify(requestUniqueKey, callBack, extraMap)
        } else {
            GarsatiaLogger.i(
                TAG,
                "User unlocked is false, request card config data later."
            )
            // 用户解锁之后再注册监听并查询
            val cardConfigUserUnLockListener = UserUnlockManager.UserUnlockListener {
                GarsatiaLogger.i(
                    TAG,
                    "$requestUniqueKey,User unlocked changed to true, try query " +
                        "config data"
                )
                // If the callback was unregistered or destroy ran before the user unlocked, the
                // listener does nothing. No observer is registered and no query is made.
                if (!cardCallbackExtrasMap.containsKey(callBack)) return@UserUnlockListener
                if (isRegisteredContentObserver.compareAndSet(false, true)) {
                    registerContentObserver(requestUniqueKey)
                }
                // This passes the original extraMap, which may be null, rather than the stored
                // empty map. queryAndParseCardConfigData checks isNullOrEmpty, so both cases send
                // no extra_map argument.
                queryAndNotify(requestUniqueKey, callBack, extraMap)
            }
            UserUnlockManager.addUserUnlockListener(cardConfigUserUnLockListener)
        }
    }

    /**
     * When removal empties the map, the observer is unregistered and the flag is cleared. A later
     * registerCardConfigCallback then registers a new observer.
     */
    fun unregisterCardConfigCallback(callBack: CardConfigCallback) {
        cardCallbackExtrasMap.remove(callBack)
        GarsatiaLogger.i(
            TAG,
            "$requestUniqueKey,unregisterCardConfigCallback called for $entrance," +
                " after remove callback size: ${cardCallbackExtrasMap.size}"
        )
        if (cardCallbackExtrasMap.isEmpty()) {
            unregisterContentObserver()
        }
    }

    /**
     * The parameter shadows the field of the same name and is used only for logging. If
     * registration throws, the flag is reset so the next registration retries instead of assuming
     * an observer exists.
     */
    private fun registerContentObserver(requestUniqueKey: String?) {
        GarsatiaLogger.i(
            TAG,
            "$requestUniqueKey, registerContentObserver for $entrance"
        )
        try {
            // An existing observer instance is reused. A new one is created only after
            // unregisterContentObserver has nulled the field.
            if (cardConfigContentObserver == null) {
                // The observer holds the client only through a WeakReference, so registration with
                // the resolver does not keep the client reachable. Once the client has been
                // collected, onChange returns without doing anything.
                cardConfigContentObserver = SafeContentObserver(WeakReference(this))
            }
            cardConfigContentObserver?.let { observer ->
                contextProxy.context.contentResolver.registerContentObserver(
                    cardConfigUri,
                    false,
                    observer
                )
            }
        } catch (e: Throwable) {
            isRegisteredContentObserver.set(false)
            GarsatiaLogger.e(
                TAG,
                "$requestUniqueKey,registerContentObserver for $entrance" +
                    " error:${e.message}"
            )
        }
    }

    private fun unregisterContentObserver() {
        GarsatiaLogger.i(
            TAG,
            "$requestUniqueKey,unregisterContentObserver for $entrance"
        )
        try {
            // The flag is cleared before the resolver call, so it is reset even if unregistering
            // throws.
            isRegisteredContentObserver.set(false)
            cardConfigContentObserver?.let { observer ->
                contextProxy.context.contentResolver.unregisterContentObserver(observer)
                // The field is nulled only after the resolver call returns. If that call throws,
                // the same observer instance is kept for reuse.
                cardConfigContentObserver = null
            }
        } catch (e: Throwable) {
            GarsatiaLogger.e(
                TAG,
                "$requestUniqueKey, unregisterContentObserver for $entrance" +
                    " error:${e.message}"
            )
        }
    }

    class SafeContentObserver(private val clientRef: WeakReference<CardConfigDirectClient>) :
        ContentObserver(null) {
        override fun onChange(selfChange: Boolean) {
            val client = clientRef.get() ?: return
            client.handleConfigChange()
        }
    }

    /**
     * Decides how many provider calls a change costs. With two callbacks whose extras are {} and
     * {}, one query runs and both callbacks get its result. With {} and {"k"=1}, two queries run
     * and each result goes only to its own callback.
     */
    private fun handleConfigChange() {
        GarsatiaLogger.i(
            TAG,
            "$requestUniqueKey, receive card config list" +
                " onChange event from ums,callback size=${cardCallbackExtrasMap.size}" +
                " for $entrance"
        )
        if (isAllExtrasSame()) {
            // The elvis return covers an empty map, for which isAllExtrasSame also answers true.
            queryAndNotifyAll(requestUniqueKey, cardCallbackExtrasMap.values.firstOrNull() ?: return)
        } else {
            cardCallbackExtrasMap.forEach { (callBack, extras) ->
                queryAndNotify(requestUniqueKey, callBack, extras)
            }
        }
    }

    /**
     * True for zero or one registered callback as well, which is why the caller takes
     * firstOrNull() and returns when the map is empty.
     */
    private fun isAllExtrasSame(): Boolean {
        val extrasList = cardCallbackExtrasMap.values
        val size = extrasList.size
        if (size <= 1) {
            // 0,1的情况肯定都是true
            return true
        }
        val first = extrasList.first()
        // This compares with Map.equals, so it checks the entries, not the instances. Distinct
        // maps holding the same entries count as the same.
        return extrasList.all { it == first }
    }

    /**
     * Makes one provider call with the shared extras and hands the single result to
     * notifyAllObservers.
     */
    private fun queryAndNotifyAll(requestUniqueKey: String?, extraMap: Map<String, Any>?) {
        ChannelScope.launch {
            val cardConfigsData = queryAndParseCardConfigData(requestUniqueKey, extraMap)
            notifyAllObservers(cardConfigsData, requestUniqueKey)
        }
    }

    private fun notifyAllObservers(
        cardConfigsData: CardConfigsData,
        requestUniqueKey: String?
    ) {
        // This check and the loop below both read the map when they run, not when the query
        // started. A callback registered during the query also receives this result, and one
        // removed before delivery does not.
        if (cardCallbackExtrasMap.isEmpty()) {
            GarsatiaLogger.w(
                TAG,
                "$requestUniqueKey, notifyAllObservers,callback list is empty."
            )
            return
        }
        // Callbacks are always invoked on the main dispatcher, after the blocking provider call
        // has finished on ChannelScope.
        ChannelScope.launch(
            context = Dispatchers.Main
        ) {
            cardCallbackExtrasMap.forEach { (callback, _) ->
                GarsatiaLogger.i(
                    TAG,
                    "$requestUniqueKey,notifyAllObservers config size:" +
                        "${cardConfigsData.cardConfigList.size}, for $entrance," +
                        "callback: $callback"
                )
                callback.onCardConfigChanged(cardConfigsData)
            }
        }
    }

    /**
     * 仅向特定callBack在通知
     */
    private fun queryAndNotify(
        requestUniqueKey: String?,
        callBack: CardConfigCallback,
        extraMap: Map<String, Any>?
    ) {
        // The provider call runs in ChannelScope's own context. Delivery is then re-posted to Main
        // by notifyObserver.
        ChannelScope.launch {
            val cardConfigsData = queryAndParseCardConfigData(requestUniqueKey, extraMap)
            notifyObserver(callBack, cardConfigsData, requestUniqueKey)
        }
    }

    private fun notifyObserver(
        callBack: CardConfigCallback,
        cardConfigsData: CardConfigsData,
        requestUniqueKey: String?
    ) {
        ChannelScope.launch(
            context = Dispatchers.Main
        ) {
            GarsatiaLogger.i(
                TAG,
                "$requestUniqueKey,notifyAllObservers config size:" +
                    "${cardConfigsData.cardConfigList.size}, for $entrance," +
                    "callback: $callBack"
            )
            callBack.onCardConfigChanged(cardConfigsData)
        }
    }

    /**
     * Always returns a CardConfigsData. When the provider is missing, returns a null bundle or
     * anything throws, the result is an empty list with status 0. Callers still deliver that empty
     * result to their callbacks.
     */
    private fun queryAndParseCardConfigData(
        requestUniqueKey: String?,
        extraMap: Map<String, Any>?
    ): CardConfigsData {
        val cardConfigsData = CardConfigsData(
            emptyList(),
            0
        )
        try {
            // An unstable client makes the death of the provider process surface as an exception
            // in this call, instead of taking this process down with it.
            val providerClient: ContentProviderClient? =
                contextProxy.context.contentResolver.acquireUnstableContentProviderClient(
                    CARD_CONFIG_AUTHORITY
                )
            if (providerClient == null) {
                GarsatiaLogger.e(
                    TAG,
                    "$requestUniqueKey getCardConfigList error, " +
                        "card config providerClient is null"
                )
            } else {
                val argsData = Bundle()
                // 入口类型262144按Launcher的展示区域查询
                if (entrance.entranceType == 262144) {
                    argsData.putString(
                        DISPLAY_AREA,
                        "${Entrance.LAUNCHER.entranceType}"
                    )
                } else {
                    argsData.putString(
                        DISPLAY_AREA,
                        "${entrance.entranceType}"
                    )
                }

                argsData.putString(DISTRIBUTE_TYPE, "1,2")
                if (!extraMap.isNullOrEmpty()) {
                    // The map is copied into a HashMap because putSerializable needs a
                    // Serializable. If any value in it cannot be serialized, the call fails and
                    // the outer catch returns the empty result.
                    argsData.putSerializable(PARAM_EXTRA_MAP, HashMap(extraMap))
                }

                GarsatiaLogger.i(
                    TAG,
                    "$requestUniqueKey," +
                        " getCardConfigList entranceType=${entrance.entranceType}," +
                        "extraMap.size=${extraMap?.size}, providerClient=$providerClient"
                )
                // use closes the client as soon as the call returns, so each query acquires a
                // fresh client.
                val resultBundle = providerClient.use {
                    providerClient.call(
                        METHOD_GET_CARD_CONFIG_DATA,
                        null,
                        argsData
                    )
                }
                if (resultBundle == null) {
                    GarsatiaLogger.e(
                        TAG,
                        "$requestUniqueKey getCardConfigList error, resultBundle is null"
                    )
                }
                resultBundle?.let { bundle ->
                    val resultStatus = bundle.getInt(PARAM_STATUS)
                    val cardConfigList = dealWithJsonCardConfig(resultBundle)
                    GarsatiaLogger.i(
                        TAG,
                        "$requestUniqueKey getCardConfigList resultStatus: = $resultStatus;" +
                            " cardConfigList size: ${cardConfigList.size}"
                    )
                    cardConfigsData.resetData(cardConfigList, resultStatus)
                    cardConfigsData.setOriginBundle(resultBundle)
                }
            }
        } catch (e: Throwable) {
            GarsatiaLogger.e(TAG, "$requestUniqueKey, getCardConfigList error:${e.message}")
            e.printStackTrace()
        }
        return cardConfigsData
    }

    /**
     * The provider's data arrives compressed under KEY_DATA. It is decompressed, decoded as UTF-8,
     * parsed by Gson into InternalCardConfigInfo items and converted to CardConfigInfo. Missing
     * bytes, an empty string or a parse or conversion failure yields an empty list.
     */
    private fun dealWithJsonCardConfig(result: Bundle): List<CardConfigInfo> {
        val emptyList = emptyList<CardConfigInfo>()
        val cardConfigBytes = result.getByteArray(KEY_DATA)
        if (cardConfigBytes.isNullOrEmpty()) {
            GarsatiaLogger.w(
                TAG,
                "$requestUniqueKey, dealWithJsonCardConfig cardConfigBytes is null or empty"
            )
            return emptyList
        }
        // An exception from decompress is not caught in this method. It reaches the catch in
        // queryAndParseCardConfigData, which returns the empty result.
        val jsonString = String(cardConfigBytes.decompress(), Charsets.UTF_8)
        if (jsonString.isEmpty()) {
            GarsatiaLogger.w(
                TAG,
                "$requestUniqueKey, dealWithJsonCardConfig jsonString is empty"
            )
            return emptyList
        }
        GarsatiaLogger.i(
            TAG,
            "$requestUniqueKey, dealWithJsonCardConfig jsonString.length:${jsonString.length}"
        )
        try {
            val internalCardConfigInfo: List<InternalCardConfigInfo> = try {
                // Generic types are erased at runtime, so the List<InternalCardConfigInfo> type is
                // built explicitly for Gson. Without it Gson would produce untyped maps.
                val type = TypeToken.getParameterized(
                    List::class.java,
                    InternalCardConfigInfo::class.java
                ).type
                val parsed: List<InternalCardConfigInfo> = Gson().fromJson(jsonString, type)
                parsed
            } catch (e: Throwable) {
                GarsatiaLogger.i("JsonUtils", "parseJsonStringToList failed,msg = ${e.message}")
                ArrayList()
            }
            return internalCardConfigInfo.map {
                InternalCardConfigInfo.toCardConfigInfo(it)
            }
        } catch (e: Throwable) {
            GarsatiaLogger.e(
                TAG,
                "$requestUniqueKey, dealWithJsonCardConfig error:${e.message}"
            )
        }
        return emptyList
    }

    /**
     * Reads the current cursor row. getColumnIndexOrThrow throws when a column is missing, so any
     * absent column makes this return null for the row. supportSuperChannel is true only when the
     * stored integer equals 1.
     */
    private fun parseCardConfigFromCursor(cursor: Cursor): CardConfigInfo? {
        try {
            val serviceId = cursor.getString(cursor.getColumnIndexOrThrow("serviceId"))
            val appId = cursor.getString(cursor.getColumnIndexOrThrow("packageName"))
            val title = cursor.getString(cursor.getColumnIndexOrThrow("name"))
            val type = cursor.getInt(cursor.getColumnIndexOrThrow("type"))
            val description = cursor.getString(cursor.getColumnIndexOrThrow("desc"))
            val size = cursor.getInt(cursor.getColumnIndexOrThrow("size"))
            val iconId = cursor.getString(cursor.getColumnIndexOrThrow("componentName"))
            val category = cursor.getInt(cursor.getColumnIndexOrThrow("category"))
            return CardConfigInfo(
                type,
                appId = appId,
                title = title,
                description = description,
                size = size,
                iconId = iconId,
                category = category,
                serviceId = serviceId
            ).apply {
                instantCardUrl =
                    cursor.getString(cursor.getColumnIndexOrThrow("instantCardUrl"))
                supportSuperChannel =
                    cursor.getInt(cursor.getColumnIndexOrThrow("supportSuperChannel")) == 1
            }
        } catch (e: Throwable) {
            GarsatiaLogger.e(
                TAG,
                "parseCardConfigFromCursor failed",
                throwable = e
            )
            return null
        }
    }

    /**
     * Returns null for an empty id list or when the query throws, and an empty map when the cursor
     * is null or has no rows. The ids go in as selectionArgs with a null selection. Rows that fail
     * to parse or lack a serviceId are skipped. Example: ids [a, b] with rows a, a, b give {a: 2
     * items, b: 1 item}.
     */
    fun queryCardConfigsByServiceIds(serviceIds: List<String>): MutableMap<String, MutableList<CardConfigInfo>>? {
        GarsatiaLogger.i(TAG, "queryCardConfigsByServiceIds serviceIds-->$serviceIds")
        if (serviceIds.isEmpty()) return null
        val queryUri = Uri.parse("content://$CARD_CONFIG_AUTHORITY/$QUERY_CARD_CONFIG_PATH")
        val cardConfigMap = mutableMapOf<String, MutableList<CardConfigInfo>>()
        try {
            contextProxy.context.contentResolver
                ?.query(queryUri, null, null, serviceIds.toTypedArray(), null)
                ?.use { cursor ->
                    GarsatiaLogger.d(TAG, "queryCardConfigsByServiceIds size-->${cursor.count}")
                    while (cursor.moveToNext()) {
                        val cardConfigInfo = parseCardConfigFromCursor(cursor)
                        if (cardConfigInfo?.serviceId != null) {
                            cardConfigMap.computeIfAbsent(cardConfigInfo.serviceId!!) {
                                mutableListOf()
                            }.add(cardConfigInfo)
                        }
                    }
                }
        } catch (e: Throwable) {
            GarsatiaLogger.e(TAG, "queryCardConfigsByServiceIds failed", throwable = e)
            return null
        }
        return cardConfigMap
    }

    // 注册转卡策略查询回调
    fun registerCardConvertObserver(
        observer: ContentObserver
    ) {
        // Unlike the config observer, this one passes notifyForDescendants=true, so changes on
        // URIs below the mapping path also notify. The caller owns the observer and no
        // registration state is kept here.
        val uri: Uri =
            Uri.parse("content://${CARD_CONFIG_AUTHORITY}/${METHOD_CARD_SWITCHING_MAPPING}")
        try {
            GarsatiaLogger.i(
                TAG,
                "registerCardConvertObserver uri:$uri"
            )
            contextProxy.context.contentResolver?.registerContentObserver(uri, true, observer)
        } catch (e: Throwable) {
            GarsatiaLogger.e(TAG, "registerContentObserver error:${e.message}")
        }
    }

    fun unregisterCardConfigConvertObserver(observer: ContentObserver) {
        GarsatiaLogger.i(
            TAG,
            "entrance=$entrance, begin to " +
                "registerCardConfigConvertMappingCallback"
        )
        // This call has no try, so an exception from the resolver reaches the caller.
        contextProxy.context.contentResolver?.unregisterContentObserver(observer)
    }

    /**
     * Each call runs in a new scope on the lazy dispatcher, and the callback runs on that
     * dispatcher. It is invoked only when the provider reports result=true and the JSON parses. On
     * every other outcome it is never called.
     */
    fun queryCardConfigConvertStrategyStatus(
        strategyIds: List<String>,
        bundle: Bundle?,
        callback: (Map<String, Boolean>) -> Unit
    ) {
        CoroutineScope(DispatchersUtil.lazyDispatcher.value).launch {
            // When the caller passes a bundle, the ids are written into that same bundle object.
            val queryParams: Bundle = bundle.let {
                it ?: Bundle()
            }
            queryParams.putStringArrayList(KEY_IDS, ArrayList(strategyIds))
            val resultBundle = queryCardConfigConvertProvider(METHOD_CARD_SWITCHING_CONFIRM, queryParams)
            resultBundle?.let {
                if (it.getBoolean(KEY_RESULT)) {
                    val jsonStrategyStatus = it.getString(KEY_DATA, "")
                    try {
                        val type = object : TypeToken<Map<String, Boolean>>() {}.type
                        val strategyStatus: Map<String, Boolean> =
                            Gson().fromJson(jsonStrategyStatus, type)
                        GarsatiaLogger.i(TAG, "queryCardConfigConvertStrategyStatus success")
                        callback(strategyStatus)
                    } catch (e: Throwable) {
                        GarsatiaLogger.e(
                            TAG,
                            "queryCardConfigConvertStrategyStatus parse fail $jsonStrategyStatus"
                        )
                    }
                }
            }
            GarsatiaLogger.i(
                TAG,
                "queryCardConfigConvertStrategyStatus bundle:${bundleToString(queryParams)}" +
                    ", resultBundle:${bundleToString(resultBundle)}"
            )
        }
    }

    /**
     * A null bundle or result=false gives the callback an empty list. When fromJsonList yields
     * null or throws, the callback is not called.
     */
    fun queryCardSwitchingMapping(
        params: Bundle,
        callback: (List<CardConvertStrategy>) -> Unit
    ) {
        GarsatiaLogger.i(
            TAG,
            "queryCardSwitchingMapping params:${bundleToString(params)}"
        )
        CoroutineScope(DispatchersUtil.lazyDispatcher.value).launch {
            val resultBundle = queryCardConfigConvertProvider(
                METHOD_CARD_SWITCHING_MAPPING,
                params = params
            )
            // getBoolean returns false when the key is absent, so a bundle without a result flag
            // is handled as a failure.
            if (resultBundle == null || resultBundle.getBoolean(KEY_RESULT) == false) {
                callback(emptyList())
            } else {
                val jsonStrategyStatus = resultBundle.getString(KEY_DATA, "")
                try {
                    jsonStrategyStatus.fromJsonList<CardConvertStrategy>()
                        ?.let { strategies ->
                            GarsatiaLogger.i(
                                TAG,
                                "queryCardSwitchingMapping list-->${strategies.size}"
                            )
                            callback(strategies)
                        }
                } catch (e: Throwable) {
                    GarsatiaLogger.e(
                        TAG,
                        "queryCardSwitchingMapping parse and callback fail ${e.message}"
                    )
                }
            }
        }
    }

    /**
     * Returns null when no client can be acquired or when anything in the call throws. The client
     * is closed by use after each call.
     */
    private suspend fun queryCardConfigConvertProvider(method: String, params: Bundle): Bundle? {
        var resultBundle: Bundle? = null
        try {
            val providerClient: ContentProviderClient? =
                contextProxy.context.contentResolver.acquireUnstableContentProviderClient(
                    CARD_CONFIG_AUTHORITY
                )
            if (providerClient == null) {
                GarsatiaLogger.e(
                    TAG,
                    "queryCardConfigConvertProvider providerClient is null"
                )
            } else {
                resultBundle = providerClient.use {
                    withTimeout(QUERY_CARD_CONFIG_TIMEOUT) {
                        providerClient.call(method, null, params)
                    }
                }
                GarsatiaLogger.i(
                    TAG,
                    "queryCardConfigConvertProvider params：${bundleToString(params)}" +
                        " method : $method  result:${bundleToString(resultBundle)}"
                )
            }
        } catch (e: Throwable) {
            GarsatiaLogger.e(
                TAG,
                "queryCardConfigConvertProvider fail message:${e.message}"
            )
        }
        return resultBundle
    }

    /**
     * Produces "key:K-value:V|" for each key, or an empty string for a null bundle. For example, a
     * bundle holding ids=[a] gives "key:ids-value:[a]|".
     */
    private fun bundleToString(bundle: Bundle?): String {
        val sb = StringBuilder()
        bundle?.let {
            bundle.keySet()?.forEach { key ->
                sb.append("key:" + key + "-value:" + bundle.get(key) + "|")
            }
        }
        return sb.toString()
    }

    fun destroy() {
        GarsatiaLogger.i(TAG, "destroy entrance=$entrance")
        // This unregisters the observer from the resolver, drops the reference to it and clears
        // the registration flag.
        unregisterContentObserver()
        // After clearing, pending unlock listeners become no-ops and notifyAllObservers finds no
        // one to notify. notifyObserver keeps its callback directly, so a single-callback delivery
        // already in flight still reaches it.
        cardCallbackExtrasMap.clear()
    }
}
