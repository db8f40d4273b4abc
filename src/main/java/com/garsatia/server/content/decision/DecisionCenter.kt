/*
 * Keeps one shared list of recommended services and pushes a per-entrance slice of it to
 * registered ListObserver callbacks. register2 stores an observer under its entrance type in one
 * of two maps, chosen by whether it accepts several instances of a service, then starts a query.
 * query runs on a dedicated single thread, reads the services for every registered entrance
 * through DecisionDao, and then calls notifyObservers on that thread or on Main, depending on
 * StaticSdk.isSupportChildThread. notifyObservers replaces recommendList and gives each observer
 * the result of getListByEntranceType. A change reported to contentObserver starts a query with no
 * entrance, which notifies every observer.
 */
package com.garsatia.server.content.decision

import android.database.ContentObserver
import android.net.Uri
import com.oplus.utrace.sdk.UTraceContext
import com.garsatia.server.content.recommendlist.ListObserver
import com.garsatia.server.content.recommendlist.ServiceInfo
import com.garsatia.server.content.sdk.StaticSdk
import com.garsatia.server.content.utils.UTraceUtils
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.newSingleThreadContext
import kotlinx.coroutines.withContext
import org.json.JSONArray
import log.Logger2
import observer.MultiInstanceChangeListener

object DecisionCenter : CoroutineScope {
    private const val TAG = "DecisionCenter"

    /**
     * MainScope supplies a SupervisorJob with Dispatchers.Main, so coroutines launched on this
     * object run on the main thread.
     */
    override val coroutineContext: CoroutineContext = MainScope().coroutineContext

    private val decisionDao by lazy { DecisionDao() }

    /**
     * Observers of entrances that take one instance per service, keyed by entrance type;
     * Int.MIN_VALUE is the key that asks for all data.
     */
    private val observersMap by lazy { ConcurrentHashMap<Int, ListObserver>() }

    /**
     * Observers of entrances that keep every instance of a service; query merges these keys with
     * those of observersMap.
     */
    private val multiInstanceObserversMap by lazy { ConcurrentHashMap<Int, ListObserver>() }

    /**
     * add does not check for an existing entry, so registering an entrance twice stores it twice.
     * remove drops only one copy, and notifyObservers walks every copy.
     */
    private val registeredEntrances = CopyOnWriteArrayList<Int>()

    /**
     * getListByEntranceType reads this flag; an entrance with no entry counts as single-instance.
     */
    private val entranceMultiSupportMap by lazy { ConcurrentHashMap<Int, Boolean>() }

    /** The hosts' listeners for whether several instances of a service are supported, by entrance type. */
    val multiInstanceSupportObserverMap = lazy { ConcurrentHashMap<Int, MultiInstanceChangeListener>() }

    /**
     * Every query runs on this one thread, so DAO reads and their notifications happen one after
     * another rather than overlapping.
     */
    private val queryScope = newSingleThreadContext("#query_data")

    fun register2(entranceType: Int, isSupportMultiInstance: Boolean, listObserver: ListObserver) {
        Logger2.verbose(
            TAG,
            "entrance:$entranceType call register()," +
                "registered entrance:${observersMap.keys}"
        )
        // The observer is stored before query is called below, so the notification that query
        // sends can find it.
        registeredEntrances.add(entranceType)
        if (isSupportMultiInstance) {
            multiInstanceObserversMap[entranceType] = listObserver
        } else {
            observersMap[entranceType] = listObserver
        }
        entranceMultiSupportMap[entranceType] = isSupportMultiInstance
        // The size is checked after insertion, so 1 means this is the first observer across both
        // maps. Re-registering an entrance while it is the only one calls registerContentObserver
        // again.
        if (observersMap.size + multiInstanceObserversMap.size == 1) {
            decisionDao.registerContentObserver(contentObserver)
        }
        // The DAO read covers all registered entrances and refills recommendList, but only this
        // entrance's observers are notified.
        query(entranceType)
    }

    fun unregister2(entranceType: Int, isSupportMultiInstance: Boolean) {
        Logger2.verbose(
            TAG,
            "entrance:$entranceType" +
                " call unregister() isSupportMultiInstance:$isSupportMultiInstance" +
                ",registered entrance:${observersMap.keys}" +
                ",registered multiInstance entrance:${multiInstanceObserversMap.keys}"
        )
        // An exception from any step, including the DAO call, is logged and swallowed, and the
        // steps after the failing one are skipped.
        kotlin.runCatching {
            // The flag picks the map to clear. With the wrong flag the observer stays, although
            // the entrance is still dropped from registeredEntrances and entranceMultiSupportMap.
            if (isSupportMultiInstance) {
                if (multiInstanceObserversMap.containsKey(entranceType)) {
                    multiInstanceObserversMap.remove(entranceType)
                } else {
                    Logger2.notice(TAG, "entrance:$entranceType not register multiInstanceObservers...")
                }
            } else {
                if (observersMap.containsKey(entranceType)) {
                    observersMap.remove(entranceType)
                } else {
                    Logger2.notice(TAG, "entrance:$entranceType not register...")
                }
            }

            // The content observer is released only when neither map holds an observer.
            if (observersMap.isEmpty() && multiInstanceObserversMap.isEmpty()) {
                decisionDao.unregisterContentObserver(contentObserver)
            }
            registeredEntrances.remove(entranceType)
            entranceMultiSupportMap.remove(entranceType)
        }.onFailure {
            Logger2.notice(TAG, "unregister failed isSupportMultiInstance:$isSupportMultiInstance...")
        }
    }

    /**
     * Holds the most recent full query result; notifyObservers replaces it and
     * getListByEntranceType reads it.
     */
    private val recommendList by lazy { CopyOnWriteArrayList<ServiceInfo>() }

    fun getVersionByServiceId(serviceId: String): Long? {
        Logger2.warn(
            TAG,
            "getVersionByServiceId serviceId:$serviceId, mRecommendList.size = :${recommendList.size}"
        )
        // Returns the first match in query order, or null when no record has the id or no query
        // has finished yet.
        val result = recommendList.firstOrNull { item ->
            item.serviceId == serviceId
        }?.versionCode
        Logger2.debug(
            TAG,
            "getVersionByServiceId serviceId:$serviceId result:$result"
        )
        return result
    }

    fun query(entranceType: Int? = null, ctx: UTraceContext? = null) {
        // The entranceType argument only chooses who gets notified; null notifies every observer.
        GlobalScope.launch(queryScope) {
            // 若已注册Int.MIN_VALUE入口则查询全部数据（传null），否则合并所有已注册入口一次查询
            val queryEntranceType =
                if (!observersMap.containsKey(Int.MIN_VALUE)) {
                    // The set drops an entrance that sits in both maps. For example, keys {1} and
                    // {2, 1} give {1, 2}.
                    val batchEntranceTypeSet = LinkedHashSet<Int>()
                    if (observersMap.isNotEmpty()) {
                        observersMap.keys.forEach {
                            batchEntranceTypeSet.add(it)
                        }
                    }
                    if (multiInstanceObserversMap.isNotEmpty()) {
                        multiInstanceObserversMap.keys.forEach {
                            batchEntranceTypeSet.add(it)
                        }
                    }
                    // With no observers the DAO is asked with null, the same request as for a
                    // registered Int.MIN_VALUE. Only observersMap is checked for Int.MIN_VALUE.
                    if (batchEntranceTypeSet.isNotEmpty()) batchEntranceTypeSet else null
                } else {
                    null
                }

            // 已注册入口的服务数据集合（queryEntranceType为null时为全部数据）
            val queryList = decisionDao.queryServiceList(queryEntranceType, ctx)

            // The ids become a JSON array text such as ["a","b"] and are attached to the trace.
            val serviceIdList = JSONArray().apply {
                for (i in queryList) {
                    put(i.serviceId)
                }
            }.toString()

            UTraceUtils.addParams(ctx, mapOf("service_id" to serviceIdList))

            // When child-thread delivery is not supported, observers are called on the main
            // thread.
            if (StaticSdk.isSupportChildThread) {
                Logger2.debug(TAG, "isSupportChildThread true")
                notifyObservers(queryList, ctx, entranceType)
            } else {
                Logger2.debug(TAG, "isSupportChildThread false")
                withContext(Dispatchers.Main) {
                    notifyObservers(queryList, ctx, entranceType)
                }
            }
        }
    }

    fun notifyObservers(queryList: List<ServiceInfo>, ctx: UTraceContext?, key: Int?) {
        // Replacing the list first means every getListByEntranceType call below works on this
        // query's result.
        recommendList.clear()
        recommendList.addAll(queryList)
        val allList = queryList.map {
            "${it.serviceId}&${it.serviceInstanceId}&${it.isSupportMultiInstance()}"
        }
        Logger2.info(TAG, "[updateRecommendList] all list:$allList")
        // An entrance that has an observer in both maps is notified by each.
        key?.also { entranceType ->
            observersMap[entranceType]?.also { listObserver ->
                listObserver.onListChanged(
                    getListByEntranceType(entranceType, ctx),
                    ctx
                )
            }
            multiInstanceObserversMap[entranceType]?.also { listObserver ->
                listObserver.onListChanged(
                    getListByEntranceType(entranceType, ctx),
                    ctx
                )
            }
        } ?: run {
            Logger2.warn(TAG, "receive changed from ums, notifyAllObservers")
            if (observersMap.isNotEmpty()) {
                // registeredEntrances is walked when it has entries, and entrances with no
                // observer in this map are skipped by the safe call. The map keys are used only
                // when that list is empty.
                if (registeredEntrances.isNotEmpty()) {
                    registeredEntrances.forEach {
                        observersMap[it]?.onListChanged(getListByEntranceType(it, ctx), ctx)
                        Logger2.debug(
                            TAG, "notifyAllObservers key = $it"
                        )
                    }
                } else {
                    observersMap.keys.forEach { key ->
                        observersMap[key]?.onListChanged(
                            getListByEntranceType(
                                key,
                                ctx
                            ), ctx
                        )
                        Logger2.debug(
                            TAG,
                            "notifyAllObservers key = $key"
                        )
                    }
                }
            } else {
                // Logged even when only multi-instance observers exist.
                Logger2.error(TAG, "register error,please check register...")
            }
            if (multiInstanceObserversMap.isNotEmpty()) {
                if (registeredEntrances.isNotEmpty()) {
                    registeredEntrances.forEach {
                        multiInstanceObserversMap[it]?.onListChanged(
                            getListByEntranceType(it, ctx), ctx
                        )
                        Logger2.debug(
                            TAG, "notifyAllMultiInstanceObservers key = $it"
                        )
                    }
                } else {
                    multiInstanceObserversMap.keys.forEach { key ->
                        multiInstanceObserversMap[key]?.onListChanged(
                            getListByEntranceType(
                                key, ctx
                            ), ctx
                        )
                        Logger2.debug(
                            TAG,
                            "notifyAllMultiInstanceObservers key = $key"
                        )
                    }
                }
            } else {
                Logger2.notice(
                    TAG,
                    "mMultiInstanceObserversMap is empty..."
                )
            }
        }
        UTraceUtils.endTrace(ctx)
    }

    /**
     * With a null Handler, Android delivers onChange on a binder thread; query then moves the work
     * onto its own thread.
     */
    private val contentObserver = object : ContentObserver(null) {
        override fun onChange(selfChange: Boolean, uri: Uri?) {
            super.onChange(selfChange, uri)
            // Each change starts a fresh trace context built from the changed uri.
            val ctx = UTraceUtils.createContext("931000", UTraceUtils.parseUri(uri))
            UTraceUtils.addStartParams(ctx, mapOf("static_sdk_ver" to "1.1.47-beta73e423d-SNAPSHOT"))
            Logger2.verbose(TAG, "receive onChange event from ums,call DecisionCenter onChange()")
            // With no entrance given, notifyObservers goes down its notify-all branch.
            query(ctx = ctx)
        }
    }

    /**
     * 过滤多实例
     */
    fun filterMultiInstance(filterList: List<ServiceInfo>?): List<ServiceInfo> {
        Logger2.verbose(
            TAG,
            "[filterMultiInstance] start"
        )
        // Null or empty input gives an empty list instead of an error.
        if (filterList.isNullOrEmpty()) {
            Logger2.notice(
                TAG,
                "[filterMultiInstance] filter list is null or empty."
            )
            return emptyList()
        }
        val mList = mutableListOf<ServiceInfo>()
        // groupBy keeps the order in which each serviceId first appears, so the output follows
        // that order.
        filterList.groupBy { item ->
            item.serviceId
        }.forEach { (serviceId, list) ->
            if (list.isNotEmpty()) {
                if (list.size == 1) {
                    // A copy of the record is blanked, so the caller's list items keep their
                    // serviceInstanceId.
                    list[0].copy().apply {
                        serviceInstanceId = ""
                    }.also {
                        mList.add(it)
                    }
                } else {
                    // maxByOrNull returns the first record with the highest timeStamp. For
                    // example, times 5, 9, 9 keep the first record with 9, as a copy with a blank
                    // instance id.
                    list.maxByOrNull { item ->
                        item.timeStamp
                    }?.copy()?.also { maxItem ->
                        maxItem.apply {
                            serviceInstanceId = ""
                        }
                        mList.add(maxItem)
                    }
                    Logger2.info(
                        TAG,
                        "[filterMultiInstance] serviceId: $serviceId has ${list.size} records, " +
                            "remain last time:${list.maxByOrNull { item -> item.timeStamp }?.timeStamp}"
                    )
                }
            }
        }
        Logger2.verbose(
            TAG,
            "[filterMultiInstance] end"
        )
        return mList
    }

    private fun getListByEntranceType(entranceType: Int, ctx: UTraceContext?): ArrayList<ServiceInfo> {
        // Int.MIN_VALUE gets every service in recommendList collapsed to one record each, whether
        // or not it supports the entrance and whatever the multi-instance flag says.
        if (entranceType == Int.MIN_VALUE) {
            Logger2.verbose(
                TAG,
                "[getAllServiceWithoutMulti] start"
            )
            val queryList = arrayListOf<ServiceInfo>()
            if (recommendList.isNotEmpty()) {
                val serviceList = filterMultiInstance(recommendList)
                queryList.addAll(serviceList)
                val allList = queryList.map {
                    "${it.serviceId}&${it.serviceInstanceId}&${it.timeStamp}${it.isSupportMultiInstance()}"
                }.also {
                    Logger2.info(
                        TAG,
                        "[getListByEntranceType] serviceList:$it"
                    )
                }
            } else {
                Logger2.verbose(
                    TAG,
                    "[getAllServiceWithoutMulti] mRecommendList is null or empty."
                )
            }
            return queryList
        }

        val queryList = arrayListOf<ServiceInfo>()
        // A missing flag reads as null, so == true makes it false.
        val isMulti = entranceMultiSupportMap[entranceType] == true
        Logger2.info(
            TAG,
            "[getListByEntranceType] entranceType:$entranceType, isSupportMultiInstance:$isMulti"
        )
        // 查询该场景的所有服务优化卡
        val currentEntranceList = recommendList.toList().filter { item ->
            item.isSupportEntrance(entranceType)
        }

        currentEntranceList.groupBy { item ->
            item.serviceId
        }.forEach { (serviceId, list) ->
            if (list.isNotEmpty()) {
                // For example, a single-instance entrance with records of service A at times 1, 4
                // and 2 gets one copy with time 4. A multi-instance entrance gets all three, with
                // their instance ids.
                if (list.size != 1 && !isMulti) {
                    // 单实例取最新的，多实例保留全部
                    list.maxByOrNull { item ->
                        item.timeStamp
                    }?.copy()?.also { maxItem ->
                        maxItem.apply {
                            // A copy of the chosen record has its serviceInstanceId blanked, so
                            // the record in recommendList keeps its id.
                            serviceInstanceId = ""
                        }
                        queryList.add(maxItem)
                    }
                } else {
                    // A single-instance entrance with one record still gets a copy with its
                    // serviceInstanceId cleared, so single-instance observers never see instance
                    // ids.
                    if (!isMulti) {
                        queryList.add(list[0].copy().apply {
                            serviceInstanceId = ""
                        })
                    } else {
                        queryList.addAll(list)
                    }
                }
            }
        }
        // Errors are reported only for traced calls. The filter runs over the whole recommendList,
        // so it also includes records that were fetched for other registered entrances.
        if (ctx != null) {
            // 查询该场景下的错误服务优化卡
            val errorList = recommendList.toList().filter { item ->
                !item.isSupportEntrance(entranceType)
            }
            // 上报错误卡片
            if (errorList.isNotEmpty()) {
                UTraceUtils.reportError(
                    ctx,
                    UTraceUtils.ErrorType.PROCEDURE,
                    "service notSupportEntrance:${errorList.map { it.serviceId }}",
                    9310003
                )
                Logger2.info(
                    TAG,
                    "[uploadNotSupportEntranceError] notSupportServices:${errorList.map { item ->
                        "sceneId:${item.sceneId} serviceId:${item.serviceId} policy:${item.policy}" +
                        "supportEntrance:${item.supportEntrance}"
                    }} "
                )
            }
        }

        // Each entry is written as serviceId&instanceId&timeStamp&multi so the log shows what the
        // observer receives.
        val queryAfterList = queryList.map {
            "${it.serviceId}&${it.serviceInstanceId}&${it.timeStamp}&${it.isSupportMultiInstance()}"
        }
        Logger2.info(
            TAG,
            "[getListByEntranceType] entranceType:$entranceType, isSupportMultiInstance:$isMulti, " +
                "serviceList:$queryAfterList"
        )
        return queryList
    }
}
