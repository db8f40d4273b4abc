/*
 * Keeps one entrance's decision observers in step with the static SDK's recommendation list and
 * answers direct queries for that list. A caller's first registerDecisionListCallback registers
 * one ListObserver with StaticSdk. Later registrations query the SDK and notify instead. SDK
 * pushes and those queries both run on DispatchersUtil.singleThreadDispatcher, replace the cached
 * mRecommendList, filter it for the entrance, convert each item with
 * DecisionHelper.toDecisionServiceInfo and hand the result to every registered DecisionObserver.
 * Unregistering the last observer, or calling unregisterAllDecisionListCallback, drops both maps'
 * entries and unregisters from StaticSdk, so the next registration starts over.
 */
package garsatia.decision

import androidx.core.view.ServiceInfoCursorReader
import com.garsatia.fundation.internal.thread.DispatchersUtil
import com.garsatia.fundation.internal.track.TrackEventManager
import com.garsatia.fundation.internal.track.TrackEventRecorder
import com.garsatia.server.content.decision.DecisionCenter
import com.garsatia.server.content.decision.DecisionProviderContract
import com.garsatia.server.content.recommendlist.ListObserver
import com.garsatia.server.content.recommendlist.ServiceInfo as StaticServiceInfo
import com.garsatia.server.content.sdk.StaticSdk
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logger.PantanalLogger
import logutil.Logger2
import org.json.JSONObject
import garsatia.app.bean.Entrance
import tracing.TraceUtil
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CopyOnWriteArraySet

/**
 * entranceType is the only key ever written to either map below, so each map holds at most one
 * entry. When isSupportChildThread is true, observers are called on whatever thread runs the
 * notification; otherwise delivery is posted to Dispatchers.Main.
 */
class NormalDecisionAdapter(private val entranceType: Int, private val isSupportChildThread: Boolean) {

    companion object {
        const val TAG = "NormalDecisionAdapter"
    }

    /**
     * External DecisionObserver callbacks per entrance. A copy-on-write set ignores a duplicate
     * observer and lets delivery loops iterate a snapshot while others register or unregister.
     */
    private val entranceToOuterObserver = ConcurrentHashMap<Int, CopyOnWriteArraySet<DecisionObserver>>()

    /**
     * The ListObserver registered with StaticSdk for an entrance. Whether a key is present decides
     * whether a new registration must register with the SDK or only query.
     */
    private val entranceToInnerObserver = ConcurrentHashMap<Int, ListObserver>()

    /**
     * Last list received from StaticSdk, before filtering by entrance. queryCacheRecommendList and
     * notifyObserversByEntranceType read from it.
     */
    private val mRecommendList by lazy { CopyOnWriteArrayList<StaticServiceInfo>() }

    private fun addObserver(
        map: ConcurrentHashMap<Int, CopyOnWriteArraySet<DecisionObserver>>,
        entranceType: Int,
        observer: DecisionObserver
    ) {
        // Get-or-create for the observer set. It is not atomic, so two first registrations racing
        // on one key could each create a set.
        val list = map[entranceType] ?: CopyOnWriteArraySet<DecisionObserver>().also {
            map[entranceType] = it
        }
        list.add(observer)
        PantanalLogger.i(TAG, "addObserver, entranceType = $entranceType, observer count:${list.size}")
    }

    private fun getEntranceName(): String {
        // Used only for log text; findByType resolves the numeric entrance type to its Entrance
        // value.
        return Entrance.findByType(entranceType).toString()
    }

    private fun getRegisteredEntrance(): Set<Int> {
        val entranceSet = mutableSetOf<Int>()
        // ConcurrentHashMap cannot hold null values, so every key present is returned.
        entranceToInnerObserver.keys.forEach {
            if (entranceToInnerObserver[it] != null) {
                entranceSet.add(it)
            }
        }
        return entranceSet
    }

    private fun launchSingleThread(block: () -> Unit) {
        // Each call creates a new scope that nothing keeps or cancels, so the block runs to
        // completion even after observers unregister.
        CoroutineScope(DispatchersUtil.singleThreadDispatcher).launch {
            block.invoke()
        }
    }

    private fun notifyAllObservers(staticServiceList: List<StaticServiceInfo>) {
        val newList = CopyOnWriteArrayList<StaticServiceInfo>()
        newList.addAll(staticServiceList)
        PantanalLogger.i(TAG, "notifyAllObservers, receive changed from static sdk,step2,observers = $entranceToInnerObserver")
        val filterMap = mutableMapOf<Entrance, String>()
        // Builds a per-entrance summary of the service ids that filterStaticServiceList keeps,
        // sized by that entrance's observer count.
        entranceToInnerObserver.keys.forEach { entrance ->
            val entranceEnum = Entrance.findByType(entrance)
            val observers = entranceToOuterObserver[entrance]
            val finalNewList = DecisionHelper.filterStaticServiceList(entrance, newList, observers?.size)
            filterMap[entranceEnum] = "${DecisionHelper.getServiceIds(finalNewList)}"
        }
        // Given the key rule above, this loop runs at most once. It filters by entrance, records
        // the filter's log entries if any, and passes them to notifyOutObserver as tracking data.
        entranceToInnerObserver.keys.forEach { entrance ->
            val logMap = JSONObject()
            val finalNewList = DecisionHelper.filterStaticServiceListByEntrance(newList, entrance, logMap)
            val serviceIds = mutableListOf<String>()
            if (logMap.length() > 0) {
                serviceIds.add(logMap.toString())
            }

            notifyOutObserver(finalNewList, serviceIds)
        }
    }

    internal fun notifyObserver(staticServiceList: List<StaticServiceInfo>) {
        // Any exception from caching or notifying is swallowed here without a log. An empty list
        // still replaces the cache and goes through notification, so observers can receive an
        // empty list.
        runCatching {
            updateRecommendList(staticServiceList)
            notifyAllObservers(staticServiceList)
        }
        if (staticServiceList.isEmpty()) {
            PantanalLogger.w(TAG, "list from static sdk is empty!")
        }
    }

    private fun notifyObserversByEntranceType(entranceType: Int) {
        val entrance = Entrance.findByType(entranceType)
        PantanalLogger.i(TAG, "notifyObserversByEntranceType entrance:$entrance begin")
        val observers = entranceToOuterObserver[entranceType]
        // Unlike the SDK push path, this reads the cache and uses the observer-count-aware filter
        // rather than filterStaticServiceListByEntrance.
        val finalNewList = DecisionHelper.filterStaticServiceList(entranceType, mRecommendList, observers?.size)
        notifyOutObserver(finalNewList)
    }

    private fun notifyOutMainThreadObserverList(observers: CopyOnWriteArraySet<DecisionObserver>, dataList: List<ServiceInfo>) {
        // The loop runs later on the main thread over the set as it is then, so an observer
        // removed in between is not called.
        CoroutineScope(Dispatchers.Main).launch {
            TraceUtil.beginSection("panta:sdk:DecisionCenter.notifyObservers")
            for (observer in observers) {
                observer.onListChanged(dataList)
            }
            TraceUtil.endSection()
        }
    }

    private fun notifyOutObserver(
        staticServiceList: List<StaticServiceInfo>, serviceIdsSetByFilter: List<String>? = null
    ) {
        val entranceList = staticServiceList

        // Each item is converted with this adapter's entranceType, whatever entrance the list was
        // filtered for.
        val finalList = entranceList.map {
            val info = DecisionHelper.toDecisionServiceInfo(it, this.entranceType)
            info
        }

        val entranceName = getEntranceName()

        val observers = entranceToOuterObserver[entranceType]
        // With no observer set, nothing is tracked or delivered, and only the closing log line
        // runs.
        if (observers != null) {
            // Records one notification with the filter's ids and the current observer count for
            // this entrance's tracking recorder.
            TrackEventRecorder.trackNotify(
                TrackEventManager.getInstance().getRecorder(entranceType), serviceIdsSetByFilter, observers.size, 1
            )

            finalList.forEachIndexed { index, serviceInfo ->
                PantanalLogger.i(
                    TAG,
                    "notifyOutObserver entranceType:$entranceName, finally to entrance serviceInfo, " +
                            "index:$index, totalSize:${finalList.size}, info:$serviceInfo"
                )
            }

            // The direct path calls observers on the current thread. For SDK pushes and
            // queryAndNotify, that is the singleThreadDispatcher coroutine.
            if (isSupportChildThread) {
                for (observer in observers) {
                    observer.onListChanged(finalList)
                }
            } else {
                notifyOutMainThreadObserverList(observers, finalList)
            }
        }
        PantanalLogger.i(
            TAG,
            "notifyOutObserver done, entranceType:$entranceType," +
                    "total observer count = ${observers?.size ?: 0}, total service size = ${staticServiceList.size}"
        )
    }

    /**
     * Marks query stage 1 before the coroutine starts and stage 2 once the SDK has answered.
     */
    private fun queryAndNotify(recomdType: Int = 3) {
        TrackEventManager.getInstance().getRecorder(entranceType).setQueryStage(1)
        launchSingleThread {
            val entranceSet = getRegisteredEntrance()
            PantanalLogger.i(
                TAG,
                "queryAndNotify, registeredEntrances = $entranceSet," +
                        "recomdType = $recomdType", true
            )
            val queryEntranceSet = setOf(entranceType)
            Logger2.info("StaticSdk", "getCurRecommendList $recomdType")
            // A blocking fetch limited to this entrance. The result replaces the cache before
            // observers are notified from it.
            val staticServiceList = StaticSdk.getInstance().getRecommendList(queryEntranceSet, recomdType, false)
            PantanalLogger.i(
                TAG,
                "queryAndNotify from static sdk end,recomdType = $recomdType," +
                        "list size = ${staticServiceList.size},entranceSet=$queryEntranceSet", true
            )
            TrackEventManager.getInstance().getRecorder(entranceType).setQueryStage(2)
            updateRecommendList(staticServiceList)
            notifyObserversByEntranceType(entranceType)
        }
    }

    private fun registerInstanceObserverToStaticSdk(recomdType: Int) {
        val entranceName = getEntranceName()
        TrackEventManager.getInstance().getRecorder(entranceType).setRegisterStage(11)
        PantanalLogger.i(
            TAG,
            "registerInstanceObserverToStaticSdk, " +
                    "recomdType = $recomdType,entrance = $entranceType", true
        )
        // Runs whenever StaticSdk pushes a new list for this entrance. It only logs and tracks
        // here, and moves the cache update and delivery onto the single-thread dispatcher.
        val listObserver = ListObserver { newList, _ ->
            val containAppIds = DecisionHelper.getSensitiveMessageOfServiceList(newList)
            val containAppNames = DecisionHelper.getSimplifyServiceList(newList)
            PantanalLogger.i(
                TAG,
                "registerInstanceObserverToStaticSdk, $entranceName " +
                        "receive new list from staic sdk,list  = $containAppNames",
                true,
                containAppIds
            )
            val trackRecorder = TrackEventManager.getInstance().getRecorder(entranceType)
            // 埋点列表为空时，补记 ums_notity
            if (trackRecorder.trackList.isEmpty()) {
                trackRecorder.stop("ums_notity")
            }
            trackRecorder.setRegisterStage(31)
            launchSingleThread {
                notifyObserver(newList)
            }
        }
        StaticSdk.getInstance().registerListObserver(entranceType, recomdType, false, listObserver)
        // Stored after the SDK registration call. Later registrations check this entry to decide
        // whether to re-register.
        entranceToInnerObserver[entranceType] = listObserver
        PantanalLogger.i(TAG, "registerInstanceObserverToStaticSdk done,entrance=$entranceName")
    }

    private fun updateRecommendList(list: List<StaticServiceInfo>) {
        // Clear then addAll replaces the whole cache. A reader between the two calls can see an
        // empty list.
        mRecommendList.clear()
        mRecommendList.addAll(list)
    }

    fun queryCacheRecommendList(): List<ServiceInfo> {
        // Serves only the cached list filtered by entrance, with no SDK call. It stays empty until
        // a push or queryAndNotify has filled the cache.
        return queryCacheEntranceList().map {
            DecisionHelper.toDecisionServiceInfo(it, entranceType)
        }
    }

    fun queryCurRecommendList(recomdType: Int): List<ServiceInfo> {
        // Queries StaticSdk synchronously on the caller's thread and does not touch the cache or
        // notify observers.
        return queryCurrentEntranceList(recomdType).map {
            DecisionHelper.toDecisionServiceInfo(it, entranceType)
        }
    }


    fun queryDecisionAllData(): List<ServiceInfo> {
        PantanalLogger.i(TAG, "getAllList begin", true)
        StaticSdk.getInstance()
        DecisionCenter.getDao()
        // 直接从决策 ContentProvider 查询全部数据
        val list = ArrayList<StaticServiceInfo>()
        runCatching {
            val uri = DecisionProviderContract.URI
            // use closes the provider client after the query returns. A null client leaves cursor
            // null.
            val cursor = StaticSdk.getContext().contentResolver.acquireUnstableContentProviderClient(uri)?.use { client ->
                Logger2.info("DecisionDao", "getAllDecisionData query.")
                client.query(uri, null, null, null, null)
            }
            // cursor?.use yields Unit when a cursor existed and null when it did not, which the
            // null check below uses to log the missing cursor.
            val result = cursor?.use {
                while (it.moveToNext()) {
                    // A row that fails to parse is logged and skipped, so one bad row does not
                    // discard the others.
                    runCatching {
                        val info = ServiceInfoCursorReader.fromCursor(it)
                        Logger2.debug("DecisionDao", "[queryAll] serviceInfo:$info")
                        list.add(info)
                    }.onFailure { e ->
                        Logger2.error("DecisionDao", "queryAll: get item from cursor error, abandon this item", e)
                    }
                }
            }
            if (result == null) {
                Logger2.warn("DecisionDao", "queryAll: the cursor is null")
            }
            Logger2.debug("DecisionDao", "queryAll finished, list size\uff1a ${list.size}")
            Logger2.info("DecisionDao", "queryAll from ums, serviceInfo: ${list.map { it.serviceId }}")
        }.onFailure {
            Logger2.warn("DecisionDao", "queryAll error: $it")
        }
        PantanalLogger.i(TAG, "getAllList from static sdk end,list size = ${list.size}", true)
        val entranceList = list
        // All provider rows are returned without an entrance filter, each converted with this
        // adapter's entranceType.
        val finalList = entranceList.map {
            val info = DecisionHelper.toDecisionServiceInfo(it, entranceType)
            info
        }
        PantanalLogger.i(TAG, "queryDecisionAllData, list size = ${finalList.size}", true)
        return finalList
    }

    private fun queryCacheEntranceList(): List<StaticServiceInfo> {
        return DecisionHelper.filterStaticServiceListByEntrance(mRecommendList, entranceType)
    }

    private fun queryCurrentEntranceList(recomdType: Int): List<StaticServiceInfo> {
        val queryEntranceSet = setOf(entranceType)
        Logger2.info("StaticSdk", "getCurRecommendList $recomdType")
        val staticServiceList = StaticSdk.getInstance().getRecommendList(queryEntranceSet, recomdType, false)
        PantanalLogger.i(TAG, "getCurrentList from static sdk end,recomdType = $recomdType,list size = ${staticServiceList.size},entranceSet= $queryEntranceSet", true)
        val entranceList = DecisionHelper.filterStaticServiceListByEntrance(staticServiceList, entranceType)
        return entranceList
    }

    fun registerDecisionListCallback(observer: DecisionObserver, recomdType: Int) {
        val entranceName = getEntranceName()
        PantanalLogger.i(TAG, "registerDecisionListCallback begin,entrance=$entranceName")
        addObserver(entranceToOuterObserver, entranceType, observer)
        // entranceToOuterObserver.size counts map entries, which is 0 or 1 here, not observers.
        TrackEventManager.getInstance().getRecorder(entranceType).trackRegister(
            entranceToOuterObserver.size, recomdType, "register"
        )
        // For example, the first observer for an entrance registers the SDK ListObserver. A second
        // one finds the key and triggers queryAndNotify, so it gets a list without waiting for the
        // next push.
        if (!entranceToInnerObserver.containsKey(entranceType)) {
            registerInstanceObserverToStaticSdk(recomdType)
        } else {
            // 该入口已注册过内部观察者，无需重复注册，直接查询并通知
            queryAndNotify(recomdType)
            PantanalLogger.i(TAG, "registerDecisionListCallback,already register to staticSdk,entrance=$entranceName,no more do it again.")
        }
        val size = entranceToOuterObserver[entranceType]?.size
        PantanalLogger.i(TAG, "registerDecisionListCallback,entrance=$entranceName,register size = $size")
        PantanalLogger.i(TAG, "registerDecisionListCallback done,entrance=$entranceName")
    }


    fun unregisterAllDecisionListCallback(recmdType: Int) {
        val size = entranceToOuterObserver[entranceType]?.size
        PantanalLogger.w(TAG, "unregisterAllDecisionListCallback, entranceType= $entranceType " +
                "，" + " recmdType= $recmdType" + "," + "entranceToOuterObserver size = $size")
        // Removes all observers and the SDK registration at once. The SDK unregister call is made
        // even if nothing was registered.
        entranceToOuterObserver.remove(entranceType)
        entranceToInnerObserver.remove(entranceType)
        StaticSdk.getInstance().unregisterListObserver(entranceType, recmdType, false)
    }


    fun unregisterDecisionListCallback(observer: DecisionObserver, recmdType: Int) {
        PantanalLogger.w(TAG, "unregisterDecisionListCallback begin,entranceType = $entranceType " +
                ",observer size= ${entranceToOuterObserver.size}")
        // Removing an unknown observer changes nothing, but the emptiness check below still runs.
        entranceToOuterObserver[entranceType]?.remove(observer)

        val findObservers = entranceToOuterObserver[entranceType]
        // 没有外部观察者时，同时注销内部观察者
        if (findObservers.isNullOrEmpty()) {
            entranceToInnerObserver.remove(entranceType)
            entranceToOuterObserver.remove(entranceType)
            StaticSdk.getInstance().unregisterListObserver(entranceType, recmdType, false)
        }
        PantanalLogger.w(TAG, "unregisterDecisionListCallback end,entranceType = $entranceType " +
                ",observer size= ${entranceToOuterObserver.size}")

        // Reports the inner map's size after any removal: 0 once the last observer is gone,
        // otherwise 1.
        TrackEventManager.getInstance().getRecorder(entranceType).trackUnregister(
            entranceToInnerObserver.size, "unregister", recmdType
        )
    }
}
