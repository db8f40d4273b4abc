/*
 * Serves one entrance. Card-config callbacks go either to a proxy or to a direct client, chosen by
 * a route flag. Fluid-cloud reads and updates run inside StaticSdk.preHandle against
 * SeedlingServiceRepository. Card-convert observers are kept per entrance type, together with
 * their last params. A single content observer is attached to the direct client when the first of
 * these observers arrives and detached when the last leaves; each change notification re-queries
 * every registered type. Strategy queries do nothing until setCardEngineVersionGetter has been
 * called.
 */
package garsatia.content

import android.database.ContentObserver
import android.os.Bundle
import android.os.RemoteException
import androidx.core.os.bundleOf
import com.garsatia.fundation.internal.track.TrackEventManager
import com.garsatia.server.content.sdk.StaticSdk
import h8.ContextProxy
import m8.GarsatiaLogger
import p8.SeedlingServiceRepository
import java.util.concurrent.ConcurrentHashMap
import garsatia.app.bean.CardConfigCallback
import garsatia.app.bean.CardConfigInfo
import garsatia.app.bean.Entrance
import garsatia.content.card.CardConfigProxy
import garsatia.decision.FluidCloudInfo

internal class ContentManagerImpl(private val contextProxy: ContextProxy, private val entrance: Entrance):
    ContentManager {

    /**
     * Resolves the entrance from its numeric type through Entrance.findByType, then delegates to
     * the primary constructor.
     */
    constructor(contextProxy: ContextProxy, entranceType: Int) : this(contextProxy, Entrance.findByType(entranceType))

    /**
     * Built on first use, so an instance that only uses direct-client routes never creates the
     * proxy.
     */
    private val mCardConfigProxy by lazy {
        CardConfigProxy(contextProxy, entrance)
    }

    /**
     * Also built lazily; destroy() reads it, so destroying an instance creates this client if
     * nothing used it before.
     */
    private val mCardConfigDirectClient by lazy {
        CardConfigDirectClient(contextProxy, entrance)
    }

    /**
     * One lazy instance is used for both registration and unregistration, so the direct client
     * sees the same observer object both times. With no Handler, onChange runs on whichever thread
     * delivers the notification.
     */
    private val cardConvertContentObserver: ContentObserver by lazy {
        object : ContentObserver(null) {
            override fun onChange(selfChange: Boolean) {
                GarsatiaLogger.i(TAG, "receive card convert change " +
                        "cardConvertObserverMap.size:${cardConvertObserverMap.size}")
                // Each type is re-queried with the params last saved for it; a type that never
                // supplied params gets null, so only the engine version and entry keys are sent.
                cardConvertObserverMap.forEach { item: Map.Entry<Int, CardConvertStrategyObserver> ->
                    queryCardConvertStrategy(item.key, cardConvertParamsMap[item.key])
                }
            }
        }
    }

    /**
     * While this is null, queryCardConvertStrategy returns without querying and no observer is
     * notified.
     */
    private var cardEngineVersionGetter: CardEngineVersionGetter? = null

    fun setCardEngineVersionGetter(cardEngineVersionGetter: CardEngineVersionGetter) {
        this.cardEngineVersionGetter = cardEngineVersionGetter
    }

    override fun registerCardConfigCallback(cb: (session: List<CardConfigInfo>)-> Unit){
        GarsatiaLogger.i(TAG, "entrance=$entrance, begin to registerCardConfigCallback")
        TrackEventManager.get().track(entrance.entranceType).registerCardConfigCallback("register")
        mCardConfigProxy.registerCardConfigCallbackV1(cb)
    }

    override fun registerCardConfigCallbackV2(callbackV2: CardConfigCallback, routeFlag: Int, extrasMap: Map<String, Any>?){
        GarsatiaLogger.i(TAG, "entrance=$entrance, begin to registerCardConfigCallbackV2" +
                ",flag = $routeFlag,extras=$extrasMap")
        TrackEventManager.get().track(entrance.entranceType).registerCardConfigCallback("register")
        // route flag 2 goes through the direct client
        if (routeFlag == 2) {
            mCardConfigDirectClient.registerCardConfigCallback(callbackV2, extrasMap)
        }else {
            // Any flag other than 2 takes this branch, and extrasMap is not passed on.
            mCardConfigProxy.registerCardConfigCallbackV2(callbackV2)
        }
    }

    override fun unregisterCardConfigCallback(cb: (session: List<CardConfigInfo>)-> Unit){
        GarsatiaLogger.i(TAG, "entrance=$entrance, begin to unregisterCardConfigCallback")
        mCardConfigProxy.unregisterCardConfigCallbackV1(cb)
    }

    override fun unregisterCardConfigCallbackV2(callbackV2: CardConfigCallback, routeFlag: Int, extrasMap: Map<String, Any>?){
        GarsatiaLogger.i(TAG, "entrance=$entrance, begin to unregisterCardConfigCallbackV2，flag = $routeFlag" +
                ",extras=$extrasMap")
        TrackEventManager.get().track(entrance.entranceType).registerCardConfigCallback("register")
        // route flag 2 goes through the direct client
        if (routeFlag == 2) {
            mCardConfigDirectClient.unregisterCardConfigCallback(callbackV2)
        }else {
            mCardConfigProxy.unregisterCardConfigCallbackV2(callbackV2)
        }
    }


    override fun getCardConfig(cardType: Int): CardConfigInfo? {
        // The also block only logs, and the proxy's result, null included, is returned unchanged.
        return mCardConfigProxy.getCardConfig(cardType).also {
            GarsatiaLogger.i(TAG, "entrance:$entrance getCardConfig,cardType = $cardType," +
                    "result cardConfig =${it?.toSimpleCardConfig()}")
        }
    }

    override fun getCardConfigsByServiceId(serviceId: String): List<CardConfigInfo> {
        return mCardConfigProxy.getCardConfigsByServiceId(serviceId)
    }

    /**
     * Unlike the single-id lookup above, this batch query goes to the direct client rather than
     * the proxy.
     */
    override fun queryCardConfigsByServiceIds(serviceIds: List<String>): MutableMap<String, MutableList<CardConfigInfo>>? {
        return mCardConfigDirectClient.queryCardConfigsByServiceIds(serviceIds)
    }

    override fun queryFluidCloud(serviceId: String): FluidCloudInfo? {
        return StaticSdk.get().preHandle {
            // A null repository result stays null; otherwise the domain object is converted to the
            // decision-layer bean.
            SeedlingServiceRepository.queryFluidCloud(contextProxy.context, serviceId)?.toSeedlingSdkBean()
        }.also {
            GarsatiaLogger.i(TAG, "entrance:$entrance queryFluidCloud, serviceId = $serviceId , fluidCloudInfo = $it")
        }
    }

    override fun queryFluidClouds(serviceIds: List<String>): List<FluidCloudInfo>? {
        return StaticSdk.get().preHandle {
            SeedlingServiceRepository.queryFluidClouds(contextProxy.context, serviceIds)?.map {
                it.toSeedlingSdkBean()
            }
        }.also {
            GarsatiaLogger.i(TAG, "entrance:$entrance, queryFluidClouds, fluidCloudList = $it")
        }
    }

    @Throws(RemoteException::class)
    override fun updateFluidCloud(serviceId: String, closeEntry: Int?, serviceSwitch: Int?): Long {
        return StaticSdk.get().preHandle {
            SeedlingServiceRepository.updateFluidCloud(serviceId, closeEntry, serviceSwitch)
        }.also {
            GarsatiaLogger.i(TAG,
                "entrance:$entrance, updateFluidCloud, serviceId = $serviceId," +
                        " closeEntry = $closeEntry, serviceSwitch = $serviceSwitch, result = $it"
            )
        }
    }

    override fun destroy() {
        mCardConfigDirectClient.destroy()
    }

    companion object {
        const val TAG = "ContentManager"
        private const val KEY_ENTRY = "entry"
        private const val KEY_INSTANT_CARD_ENGINE_VERSION = "instant_card_engine_version"
    }

    /**
     * Copies seven fields by position, so their order must follow the FluidCloudInfo constructor's
     * parameter order.
     */
    private fun com.garsatia.server.content.domail.FluidCloudInfo.toSeedlingSdkBean(): garsatia.decision.FluidCloudInfo {
        return FluidCloudInfo(
            this.serviceId, this.supportEntry, this.serviceType, this.icon, this.name, this.closeEntry, this.serviceSwitch
        )
    }

    /**
     * Keyed by entrance type, so a second registration for the same type replaces the first
     * observer. The map is read from the content observer's callback as well as by callers.
     */
    internal val cardConvertObserverMap by lazy(LazyThreadSafetyMode.SYNCHRONIZED){
        ConcurrentHashMap<Int, CardConvertStrategyObserver>()
    }

    /**
     * Holds the last non-null params per type for reuse when a change notification arrives.
     */
    internal val cardConvertParamsMap by lazy(LazyThreadSafetyMode.SYNCHRONIZED){
        ConcurrentHashMap<Int, Bundle>()
    }

    override fun registerCardConvertStrategyCallback(entrance: Entrance?, params: Bundle?,
                                                     observer: CardConvertStrategyObserver,
                                                     ) {
        // A null entrance falls back to the entrance this instance was built with.
        val entry = entrance ?: this.entrance
        GarsatiaLogger.i(TAG, "registerCardConvertStrategyCallback entrance:$entrance " +
                "params:$params cardConvertObserverMap:${cardConvertParamsMap.size}")
        val entryType = entry.entranceType
        // Checked before inserting, so only the first registration attaches the content observer.
        // For example, registering type 1 attaches it; registering type 2 afterwards does not
        // attach it again.
        if (cardConvertObserverMap.isEmpty()) {
            mCardConfigDirectClient.registerCardConvertObserver(cardConvertContentObserver)
        }
        cardConvertObserverMap[entryType] = observer
        // Queries right away, so the observer receives the current strategy without waiting for a
        // change notification.
        queryCardConvertStrategy(entryType, params)
    }

    override fun unregisterCardConvertStrategyCallback(entrance: Entrance?) {
        val entryType = (entrance ?: this.entrance).entranceType
        cardConvertObserverMap.remove(entryType)
        // Once the last type is removed, the content observer is detached; registering again
        // re-attaches it.
        if (cardConvertObserverMap.isEmpty()) {
            mCardConfigDirectClient.unregisterCardConfigConvertObserver(cardConvertContentObserver)
        }
    }

    override fun queryCardConvertStrategyStatus(
        strategyIds: List<String>,
        bundle: Bundle?,
        callback: Function1<Map<String, Boolean>, Unit>
    ) {
        // The callback receives a map from strategy id to a Boolean status.
        mCardConfigDirectClient.queryCardConfigConvertStrategyStatus(
            strategyIds,
            bundle,
            callback = callback
        )
    }

    override fun queryCardConvertStrategy(entranceType: Int, params: Bundle?) {
        cardEngineVersionGetter?.run {
            // 获取引擎版本号
            val engineVersion = getCardEngineVersion()
            // The params are merged afterwards with putAll, so any keys they share override these.
            // For example, entranceType 1 with params holding "entry"=5 sends entry 5.
            val bundle = bundleOf(KEY_INSTANT_CARD_ENGINE_VERSION to engineVersion, KEY_ENTRY to entranceType)
            if (params != null) {
                // Saved only when non-null, so a query with null params keeps the earlier saved
                // params for later change notifications.
                cardConvertParamsMap[entranceType] = params
                bundle.putAll(params)
            }
            mCardConfigDirectClient.queryCardSwitchingMapping(bundle) { it ->
                cardConvertObserverMap[entranceType]?.onCardConvertStrategyChanged(it)
            }
        }
    }
}
