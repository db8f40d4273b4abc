/*
 * Fetches card configuration lists for one entrance from a content provider, pushes them to
 * registered callbacks, and runs the card conversion queries against the same provider. Callbacks
 * are kept in a concurrent map together with their extra parameters. The first registration made
 * while the user is unlocked, or the deferred task that runs after unlock, registers one shared
 * ContentObserver, and each new registration queries for its own callback. On a provider change
 * the observer queries once for everyone when all extras match, otherwise once per callback.
 * Queries run on background dispatchers, results reach callbacks on the main dispatcher, and
 * removing the last callback unregisters the observer.
 */
package garsatia.content

import android.content.ContentObserver
import android.content.ContentProviderClient
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.UserManager
import androidx.core.os.bundleOf
import java.util.HashMap
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import garsatia.app.bean.CardConfigCallBack
import garsatia.app.bean.CardConfigInfo
import garsatia.app.bean.CardConvertStrategy
import garsatia.app.bean.Entrance
import garsatia.app.bean.InternalCardConfigInfo
import garsatia.app.manager.util.CardScope
import garsatia.app.manager.util.DispatchersUtil
import garsatia.foundation.userunlock.UserUnlockManager

/**
 * One instance serves a single Entrance, and its entranceType becomes the displayArea argument of
 * every config query.
 */
class CardConfigHelper(
    private val contextProxy: ContextProxy,
    private val entrance: Entrance,
) {
    companion object {
        private const val TAG = "CardConfigHelper"
        private const val CARD_CONFIG_PATH: String = "card_config"
        private const val CARD_CONFIG_AUTHORITY: String =
            "com.oplus.garsatia.ums.card.configuration.provider"
        /**
         * Timeout in milliseconds for calls made through queryCardConfigConvertProvider, so 10000
         * means 10 seconds.
         */
        private const val QUERY_CARD_CONFIG_TIMEOUT = 10000L
        /**
         * Only this exact URI is observed for config changes, because the observer is registered
         * without descendants.
         */
        private val cardConfigUri: Uri = Uri.parse(
            "content://$CARD_CONFIG_AUTHORITY/$CARD_CONFIG_PATH"
        )
        /**
         * Number of leading characters of a random UUID kept in requestUniqueKey; a UUID starting
         * "3f2a9c1e-" contributes "3f2a9c".
         */
        private const val UUID_LEN = 6

        private const val METHOD_GET_CARD_CONFIG_DATA = "getCardConfigsWithEntrance"
        private const val DISPLAY_AREA: String = "displayArea"
        private const val DISTRIBUTE_TYPE: String = "distributeType"
        private const val PARAM_STATE: String = "status"
        /**
         * The same key holds compressed config bytes in the config reply and a JSON string in the
         * conversion replies.
         */
        private const val KEY_DATA: String = "data"
        private const val PARAM_EXTRA_MAP: String = "extra_map"

        //卡片迁移策略
        private const val METHOD_CARD_SWITCHING_MAPPING = "card_switching_mapping"
        //卡片迁移状态查询
        private const val METHOD_CARD_SWITCHING_CONFIRM = "card_switching_confirm"
        /**
         * Key under which the strategy ids are sent to the switching confirm method.
         */
        private const val KEY_IDS = "ids"
        /**
         * Boolean in the mapping reply that must be true before its data is parsed.
         */
        private const val KEY_RESULT = "result"
    }

    /**
     * Set before the shared observer is registered, so concurrent registrations register it only
     * once. Cleared on registration failure or unregistration, so a later registration tries
     * again.
     */
    private val isRegisteredContentObserver = AtomicBoolean(false)

    /**
     * Log correlation tag that is replaced on every registerCardConfigCallback call.
     * Observer-triggered queries therefore carry the tag of the most recent registration.
     */
    private var requestUniqueKey = ""

    /**
     * Renders a bundle for logging as "key:K-value:V|" per entry, so {a=1} becomes
     * "key:a-value:1|"; a null bundle gives an empty string.
     */
    private fun bundleToString(bundle: Bundle?): String {
        val stringBuilder = StringBuilder()

        bundle?.keySet()?.forEach { key ->
            stringBuilder.append("key:").
            append(key).append("-value:").
            append(bundle.get(key)).append("|")
        }

        return stringBuilder.toString()
    }

    /**
     * 解析ums返回的卡片配置数据
     */
    private fun dealWithJsonCardConfig(bundle: Bundle): List<CardConfigInfo> {
        val zipBytes = bundle.getByteArray(KEY_DATA)

        if (zipBytes == null || zipBytes.isEmpty()) {
            log.w(TAG, "$requestUniqueKey, dealWithJsonCardConfig cardConfigBytes is null or empty")
            return emptyList()
        }

        // unzip runs outside the try below, so a decompression failure reaches the catch in
        // getCardConfigList, which also yields an empty list.
        val unzipBytes = zipBytes.unzip()
        val jsonString = String(unzipBytes, Charsets.UTF_8)

        if (jsonString.isEmpty()) {
            log.w(TAG, "$requestUniqueKey, dealWithJsonCardConfig jsonString is empty")
            return emptyList()
        }

        log.i(TAG, "$requestUniqueKey, dealWithJsonCardConfig jsonString.length:${jsonString.length}")
        //ums json反序列化
        return try {
            val internalConfigInfos: List<InternalCardConfigInfo> =
                parseJsonStringToList<InternalCardConfigInfo>(jsonString)
            // 转换为 CardConfigInfo
            internalConfigInfos.map { InternalCardConfigInfo.toCardConfigInfo(it) }
        } catch (t: Throwable) {
            log.e(TAG, "$requestUniqueKey, dealWithJsonCardConfig error:${t.message}")
            emptyList()
        }
    }

    /**
     * 获取卡片配置列表
     */
    internal fun getCardConfigList(requestUniqueKey: String, extraMap:Map<String,String>?): List<CardConfigInfo> {
        // Every failure path returns an empty list, so callers cannot tell a failed query apart
        // from a provider that has no cards.
        try {
            // An unstable client is used so that the provider process dying does not take this
            // process down with it.
            val providerClient: ContentProviderClient? = contextProxy.context.contentResolver
                .acquireUnstableContentProviderClient(CARD_CONFIG_AUTHORITY)
            if (providerClient == null) {
                log.e(TAG, "$requestUniqueKey getCardConfigList error, card config providerClient is null")
                return emptyList()
            }
            val bundle: Bundle = Bundle().apply {
                putString(DISPLAY_AREA, entrance.entranceType.toString())
                putString(DISTRIBUTE_TYPE, "2")
                if (!extraMap.isNullOrEmpty()) {
                    // The map is copied into a HashMap because putSerializable needs a
                    // Serializable value. Null and empty extras are both left out, so they behave
                    // the same.
                    putSerializable(PARAM_EXTRA_MAP,HashMap(extraMap))
                }
            }
            log.i(TAG,"$requestUniqueKey, getCardConfigList entranceType=${entrance.entranceType},extraMap.size=${extraMap?.size}, providerClient=$providerClient")

            // use closes the client after the single call, so each query acquires a fresh client.
            val resultBundle: Bundle? = providerClient.use {
                it.call(METHOD_GET_CARD_CONFIG_DATA, null, bundle)
            }
            if (resultBundle == null) {
                log.e(
                    TAG,
                    "$requestUniqueKey getCardConfigList error, resultBundle is null"
                )
            }
            resultBundle?.let { resultBundle ->
                val state = resultBundle.getInt(PARAM_STATE)
                val cardConfigList = dealWithJsonCardConfig(resultBundle)
                log.i(TAG, "$requestUniqueKey getCardConfigList state: = $state; cardConfigList size: ${cardConfigList.size}")
                return cardConfigList
            }
        } catch (t: Throwable) {
            log.e(TAG, "$requestUniqueKey, getCardConfigList error:${t.message}")
            t.printStackTrace()
        }
        return emptyList()
    }

    /**
     * Maps each registered callback to the extras it registered with, or to an empty map when none
     * were given. It is concurrent because the observer, main-dispatcher coroutines and
     * registration calls all read it.
     */
    private val cardCallbackExtrasMap: ConcurrentHashMap<CardConfigCallBack, Map<String, String>> by lazy {
        ConcurrentHashMap()
    }
    // 辅助函数：判断 Map 内的所有值是否相同
    private fun isAllExtrasSame(): Boolean {
        val values = cardCallbackExtrasMap.values
        return values.size<=1 || values.all { it == values.first() }
    }

    private val cardConfigContentObserver: ContentObserver = object : ContentObserver(null) {
        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)
            log.i(TAG, "$requestUniqueKey, receive card config list onChange event from ums,callback size=${cardCallbackExtrasMap.size} for $entrance")
            // If callbacks were removed between the change event and this check, an empty map
            // passes isAllExtrasSame and values.firstOrNull() gives null; notifyAllObservers
            // then finds no callback to notify.
            if (isAllExtrasSame()) {
                // When all extras match, the first entry's extras stand for every callback, so one
                // provider call serves them all.
                queryAndNotifyAll(requestUniqueKey, cardCallbackExtrasMap.values.firstOrNull())
            } else {
                // Each callback is queried with its own extras in a separate coroutine and
                // receives only its own result.
                cardCallbackExtrasMap.forEach { (cardConfigCallBack, extrasMap) ->
                    queryAndNotify(requestUniqueKey, cardConfigCallBack, extrasMap)
                }
            }
        }
    }

    /**
     * Delivers one list to every callback that is present when the main-dispatcher coroutine runs,
     * not when it was launched. If the map is empty at call time, nothing is launched.
     */
    internal fun notifyAllObservers(cardConfigList: List<CardConfigInfo>, requestUniqueKey: String) {
        if (cardCallbackExtrasMap.isEmpty()) {
            log.w(TAG, "$requestUniqueKey, notifyAllObservers,callback list is empty.")
            return
        }
        CardScope.launch(DispatchersUtil.main()) {
            cardCallbackExtrasMap.forEach { (cardConfigCallBack, extrasMap) ->
                log.i(
                    TAG,
                    "$requestUniqueKey,notifyAllObservers config size:${cardConfigList.size}, for $entrance,callback: $cardConfigCallBack"
                )
                cardConfigCallBack.onCardConfigListChanged(cardConfigList)
            }
        }
    }

    /**
     * Switches to the main dispatcher so that onCardConfigListChanged runs there, for this
     * callback only.
     */
    internal fun notifyObserver(cardConfigCallBack: CardConfigCallBack, cardConfigList: List<CardConfigInfo>, requestUniqueKey: String) {
        CardScope.launch(DispatchersUtil.main()) {
            log.i(TAG, "$requestUniqueKey, notifyObserver config size:${cardConfigList.size}, for $entrance, callBack: $cardConfigCallBack")
            cardConfigCallBack.onCardConfigListChanged(cardConfigList)
        }
    }

    /**
     * Runs the blocking provider query on the cardServer dispatcher in a fresh scope that is not
     * kept, so this class cannot cancel the job. The result then goes to notifyObserver for
     * delivery on the main dispatcher.
     */
    private fun queryAndNotify(requestUniqueKey: String, cardConfigCallBack: CardConfigCallBack, extrasMap:Map<String, String>?) {
        CoroutineScope(DispatchersUtil.cardServer()).launch {
            try {
                log.i(TAG, "$requestUniqueKey,queryAndNotify try get and notify card config data.")
                notifyObserver(cardConfigCallBack, getCardConfigList(requestUniqueKey,extrasMap), requestUniqueKey)
            } catch (t: Throwable) {
                log.i(TAG, "queryAndNotify error:${t.message}")
            }
        }
    }


    /**
     * Like queryAndNotify, but the single result goes to all callbacks through notifyAllObservers.
     */
    private fun queryAndNotifyAll(requestUniqueKey: String, extrasMap:Map<String, String>?) {
        CoroutineScope(DispatchersUtil.cardServer()).launch {
            try {
                log.i(TAG, "$requestUniqueKey,queryAndNotifyAll try get and notify card config data.")
                notifyAllObservers(getCardConfigList(requestUniqueKey,extrasMap), requestUniqueKey)
            } catch (t: Throwable) {
                log.i(TAG, "queryAndNotifyAll error:${t.message}")
            }
        }
    }


    /**
     * Calls the given provider method with params and returns its reply. Returns null when no
     * client can be acquired or anything in the call throws.
     */
    internal suspend fun queryCardConfigConvertProvider(method: String, params: Bundle?) : Bundle? {
        var result : Bundle? = null
        try {
            val providerClient =  contextProxy.context.contentResolver
                .acquireUnstableContentProviderClient(CARD_CONFIG_AUTHORITY)
            if (providerClient == null) {
                log.e(TAG, "queryCardConfigConvertProvider providerClient is null")
                return null
            }
            // result is assigned inside the use block, so the client is already closed when the
            // reply is logged and returned.
            providerClient.use {
                // 设置超时处理
                result = withTimeout(QUERY_CARD_CONFIG_TIMEOUT) {
                    it.call(method,null,params)
                }
            }
            log.i(TAG, "queryCardConfigConvertProvider params：${bundleToString(params)} method : $method" +
                    "  result:${bundleToString(result)}")
        }  catch (t: Throwable) {
            log.e(TAG, "queryCardConfigConvertProvider fail message:${t.message}")
        }
        return result
    }

    /**
     * 注册ContentObserver
     */
    private fun registerContentObserver(requestUniqueKey: String) {
        // Callers invoke this only after winning compareAndSet(false, true) on
        // isRegisteredContentObserver.
        log.i(TAG, "$requestUniqueKey, registerContentObserver for $entrance")

        try {
            contextProxy.context.contentResolver.registerContentObserver(
                cardConfigUri,
                false,
                cardConfigContentObserver
            )
        } catch (t: Throwable) {
            // Clearing the flag lets the next registration attempt register the observer again.
            isRegisteredContentObserver.set(false)
            log.e(
                TAG,
                "$requestUniqueKey,registerContentObserver for $entrance error:${t.message}"
            )
        }
    }

    /**
     * 取消注册contentObserver
     */
    private fun unregisterContentObserver() {
        // Called only when the last callback has been removed.
        log.i(TAG, "$requestUniqueKey,unregisterContentObserver for $entrance")
        try {
            // The flag is cleared first, so a later registration re-registers the observer even if
            // unregistering throws.
            isRegisteredContentObserver.set(false)
            contextProxy.context.contentResolver.unregisterContentObserver(cardConfigContentObserver)
        } catch (t: Throwable) {
            log.e(TAG, "$requestUniqueKey, unregisterContentObserver for $entrance error:${t.message}")
        }
    }

    fun getEntrance(): Entrance {
        return entrance
    }

    /**
     * Sends strategyIds to the switching confirm method and passes the callback a map parsed from
     * the reply's data string. A null reply, a null parse result or a thrown exception each give
     * an empty map. The callback runs on the queryInfo dispatcher, not on main.
     */
    fun queryCardConfigConvertStrategyStatus(strategyIds: List<String>, bundle: Bundle?, callback: (Map<String, Boolean>) -> Unit) {
        CoroutineScope(DispatchersUtil.queryInfo()).launch {
            val params = bundleOf(KEY_IDS to strategyIds)
            if (bundle != null) {
                // The caller's extras are merged after the ids, so an "ids" key in the bundle
                // replaces strategyIds.
                params.putAll(bundle)
            }
            val result = queryCardConfigConvertProvider(
                METHOD_CARD_SWITCHING_CONFIRM,
                params
            )
            result?.let {
                val data = result.getString(KEY_DATA, "")
                try {
                    val mapObject: Map<String, Boolean>? = fromMapString(data)
                    callback.invoke(mapObject?: emptyMap())
                } catch (t: Throwable) {
                    log.e(TAG, "queryCardConfigConvertStrategyStatus parse and callback fail ${t.message}")
                    callback.invoke(emptyMap())
                }
            } ?: callback.invoke(emptyMap())
        }
    }

    /**
     * Fetches conversion strategies on the cardConvert dispatcher, and the callback runs off the
     * main thread. A null reply or a false result flag gives an empty list, while a null parse
     * result or a parse exception leaves the callback uncalled.
     */
    fun queryCardSwitchingMapping(params : Bundle, callback: (List<CardConvertStrategy>) -> Unit) : Unit {
        log.i(TAG, "queryCardSwitchingMapping params:${bundleToString(params)}")
        CoroutineScope(DispatchersUtil.cardConvert()).launch {
            val result = queryCardConfigConvertProvider(
                METHOD_CARD_SWITCHING_MAPPING,
                params
            )

            if (result != null && result.getBoolean(KEY_RESULT)) {
                val data = result.getString(KEY_DATA, "")
                //把json string转成实体类
                try {
                    val list: List<CardConvertStrategy>? = fromJsonString(data)
                    if (list != null) {
                        log.i(TAG, "queryCardSwitchingMapping list-->${list.size}")
                        callback.invoke(list)
                    }
                } catch (t: Throwable) {
                    log.e(TAG, "queryCardSwitchingMapping parse and callback fail ${t.message}")
                }
            } else {
                callback.invoke(emptyList())
            }
        }
    }

    fun registerCardConfigCallback(callBack: CardConfigCallBack, cardConfigUrlExtraMap:Map<String, String>?) {
        // With host "h" and entranceType 1 this gives "host=h-1_rk=3f2a9c". The key is regenerated
        // even for a callback that is already registered.
        requestUniqueKey = "host=${entrance.host}-${entrance.entranceType}_rk=" + UUID.randomUUID().toString().take(UUID_LEN)
        // A repeated registration neither updates the stored extras nor triggers a new query.
        if (cardCallbackExtrasMap.containsKey(callBack)) {
            log.i(TAG, "$requestUniqueKey,Already Registered CardConfig Callback called for $entrance")
        } else {
            val userManager =  contextProxy.context.getSystemService(Context.USER_SERVICE) as? UserManager
            // If the UserManager service is unavailable, the user is treated as locked and the
            // query is deferred.
            val isUserUnlocked = userManager?.isUserUnlocked ?: false
            log.i(
                TAG, "$requestUniqueKey,registerCardConfigCallback called for $entrance" +
                        ", cardConfigCallBack size:${cardCallbackExtrasMap.size}" +
                        ", isUnlocked:$isUserUnlocked" +
                        ", isRegisteredContentObserver=${isRegisteredContentObserver.get()}"
            )

            // The callback is stored before the observer is registered, so a change event arriving
            // right afterwards already includes it.
            cardCallbackExtrasMap.put(callBack, cardConfigUrlExtraMap?: emptyMap())
            if (isUserUnlocked) {
                log.i(TAG, "$requestUniqueKey,User unlocked is true, try query and observe config data.")
                if (isRegisteredContentObserver.compareAndSet(false, true)) {
                    registerContentObserver(requestUniqueKey)
                }
                // Only the new callback gets a fresh list here; existing callbacks are not
                // re-notified.
                queryAndNotify(requestUniqueKey, callBack, cardConfigUrlExtraMap)
            } else {
                log.i(TAG, "User unlocked is false, request card config data later.")
                // 用户解锁后再查询并注册监听
                UserUnlockManager.tempTaskCompleted.value.add {
                    log.i(TAG, "$requestUniqueKey,User unlocked changed to true, try query config data")
                    // Skips the deferred work if the callback was unregistered before the user
                    // unlocked.
                    if (!cardCallbackExtrasMap.containsKey(callBack)) return@add
                    if (isRegisteredContentObserver.compareAndSet(false, true)) {
                        registerContentObserver(requestUniqueKey)
                    }
                    queryAndNotify(requestUniqueKey, callBack, cardConfigUrlExtraMap)
                }
            }
        }
    }

    /**
     * Watches the switching mapping URI including descendants, unlike the config observer. The
     * caller owns this observer and must remove it with unregisterCardConfigConvertObserver,
     * because this class does not track it.
     */
    fun registerCardConvertObserver(observer: ContentObserver) {
        val authorityUri: Uri = Uri.parse("content://$CARD_CONFIG_AUTHORITY/$METHOD_CARD_SWITCHING_MAPPING")
        try {
            log.i(TAG, "registerCardConvertObserver uri:$authorityUri")
            contextProxy.context.contentResolver?.registerContentObserver(
                authorityUri,
                true,
                observer
            )
        } catch (t: Throwable) {
            log.e(TAG, "registerContentObserver error:${t.message}")
        }

    }

    /**
     * Removing an unknown callback changes nothing. Once the map is empty, the shared observer is
     * unregistered and its flag is reset, so the next registration registers it again.
     */
    fun unregisterCardConfigCallback(callBack: CardConfigCallBack) {
        cardCallbackExtrasMap.remove(callBack)
        log.i(
            TAG, "$requestUniqueKey,unregisterCardConfigCallback called for $entrance" +
                    ", after remove callback size: ${cardCallbackExtrasMap.size}"
        )
        if (cardCallbackExtrasMap.isEmpty()) {
            unregisterContentObserver()
        }
    }
    /**
     * Unlike registerCardConvertObserver, this does not catch exceptions thrown while
     * unregistering.
     */
    fun unregisterCardConfigConvertObserver(observer: ContentObserver) {
        log.i(TAG, "entrance=$entrance, begin to registerCardConfigConvertMappingCallback")
        contextProxy.context.contentResolver?.unregisterContentObserver(observer)
    }
}
