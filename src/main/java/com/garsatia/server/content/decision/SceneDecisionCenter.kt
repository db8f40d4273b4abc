/*
 * Keeps one in-memory list of recommended scene services and pushes per-entrance views of it to
 * registered listeners. registerScene and unRegisterScene maintain two listener maps (regular and
 * multi-instance), attach or detach a content observer through SceneDecisionDao, and record a
 * registration flag in secure settings. Both registerScene and UmsChangeObserver start query on a
 * single dedicated thread. query loads services from the dao, or preset cards when the dao returns
 * nothing and the package check matches, refills the shared list, then filters it per entrance,
 * groups it by scene and calls onListChanged. A trace context travels from the change callback
 * through query into the filter, which reports services that do not support an entrance.
 */
package com.garsatia.server.content.decision

import android.database.ContentObserver
import android.net.Uri
import com.oplus.providers.AppSettings
import com.oplus.utrace.sdk.UTraceContext
import com.garsatia.server.content.recommendlist.SceneInfo
import com.garsatia.server.content.recommendlist.ServiceInfo
import com.garsatia.server.content.sdk.StaticSdk
import com.garsatia.server.content.utils.OSUtils
import com.garsatia.server.content.utils.SpUtils
import com.garsatia.server.content.utils.UTraceUtils
import com.garsatia.server.content.utils.WhiteEventUtils
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.newSingleThreadContext
import kotlinx.coroutines.withTimeoutOrNull
import listener.CountScaleListener
import observer.SceneChangeListener
import logging.Log
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * 场景化决策中心
 */
object SceneDecisionCenter {

    /**
     * Every coroutine this object launches runs on this one thread, so queries and settings writes
     * never run in parallel. They can still interleave where one suspends, for example while the
     * preset-card fetch waits for its timeout.
     */
    private val querySceneScope = newSingleThreadContext("#query_scene_data")

    /**
     * 场景支持观察者 map
     */
    val sceneSupportObserverMap = lazy {
        // Declared with = lazy rather than by lazy, so the property is a Lazy wrapper and callers
        // reach the map through value. Nothing in this object reads or writes it.
        ConcurrentHashMap<Int, SceneChangeListener>()
    }

    /**
     * 一般场景列表观察者 map
     */
    private val mSceneListObserverMap by lazy {
        // Keyed by entrance type. registerScene overwrites any earlier listener under the same
        // key, so each entrance has at most one regular listener.
        ConcurrentHashMap<Int, CountScaleListener>()
    }

    /**
     * 多实例场景列表观察者 map
     */
    private val mSceneMultiInstanceListObserverMap by lazy {
        // Uses the same keying and overwrite rule as the regular map. Its listeners receive lists
        // in which services sharing a serviceId are not merged.
        ConcurrentHashMap<Int, CountScaleListener>()
    }

    /**
     * 场景化推荐服务列表
     */
    private val mSceneRecommendList by lazy {
        // Filled only by query, which replaces its whole content on each run. Every filter pass
        // reads from it after that refill.
        CopyOnWriteArrayList<ServiceInfo>()
    }

    /**
     * 决策数据源dao
     */
    private val sceneDecisionDao by lazy { SceneDecisionDao() }

    /**
     * 场景化服务列表变化观察者
     */
    private val umsObserver = UmsChangeObserver()

    /**
     * 获取场景化推荐服务列表
     * @return 场景化推荐服务列表
     */
    fun getSceneRecommendList(): CopyOnWriteArrayList<ServiceInfo> {
        // Returns the live list itself, not a copy, so callers see each later refill and any
        // change they make is seen by every filter.
        return mSceneRecommendList
    }

    /**
     * 获取观察者列表
     * @return 观察者列表
     */
    fun getSceneListObserverMap(): ConcurrentHashMap<Int, CountScaleListener> {
        // Returns the live map. Removing entries here bypasses unRegisterScene, so the content
        // observer stays attached and no status 0 is written.
        return mSceneListObserverMap
    }

    /**
     * 获取多实例观察者列表
     *@return 多实例观察者列表
     */
    fun getSceneMultiInstanceListObserverMap(): ConcurrentHashMap<Int, CountScaleListener> {
        // Returns the live map, with the same caveat as the regular map: removals here skip the
        // observer detach and the status write.
        return mSceneMultiInstanceListObserverMap
    }

    /**
     * 按照入口分类的场景列表
     * @param entranceType 入口类型
     * @param context  未使用，始终以 null 过滤
     * @return 指定入口类型的场景列表
     */
    fun getSceneListByEntrance2(
        entranceType: Int,
        recommendedSceneList: List<ServiceInfo>,
        isSupportMultiInstance: Boolean = false,
        context: UTraceContext? = null,
    ): ArrayList<SceneInfo> {
        // Passing null instead of context means the filter never produces its unsupported-entrance
        // report on this path. query's single-entrance branch uses this method, so only its
        // notify-all branch yields that report.
        return filterSceneListByEntrance(
            entranceType,
            recommendedSceneList,
            isSupportMultiInstance,
            null
        )
    }

    /**
     * 决策数据变化响应方法
     * @param entranceType 通知指定入口的观察者
     * @param context 用于埋点上报的 UTraceContext
     */
    private fun onUmsChanged(
        entranceType: Int? = null,
        context: UTraceContext? = null,
    ) {
        // Returns at once and the work runs on the query thread. A null entranceType makes query
        // notify every listener in both maps; a value limits notification to that key.
        GlobalScope.launch(querySceneScope) {
            query(context, entranceType)
        }
    }

    /**
     * 场景化观察者反注册方法
     * @param entranceType 指定入口类型
     * @param isSupportMultiInstance 是否支持多实例
     */
    fun unRegisterScene(entranceType: Int, isSupportMultiInstance: Boolean) {
        Log.i(
            "SceneDecisionCenter",
            "unRegisterScene entranceType:$entranceType isSupportMultiInstance:$isSupportMultiInstance"
        )
        // Only the map matching the flag loses its entry. A listener registered for the same
        // entrance in the other map stays.
        if (isSupportMultiInstance) {
            mSceneMultiInstanceListObserverMap.remove(entranceType)
        } else {
            mSceneListObserverMap.remove(entranceType)
        }
        // The content observer is detached only when both maps are empty, so data changes keep
        // triggering queries while any listener remains.
        if (mSceneListObserverMap.isEmpty() && mSceneMultiInstanceListObserverMap.isEmpty()) {
            Log.i(
                "SceneDecisionCenter",
                "unRegisterScene mSceneListObserverMap and mSceneMultiInstanceListObserverMap is empty unregisterContentObserver"
            )
            // 取消注册对应 uri 的内容观察者
            sceneDecisionDao.unregisterContentObserver(umsObserver)
        }
        //反注册时的逻辑
        Log.i(
            "SceneDecisionCenter",
            "unRegisterScene isSupportMultiInstance:$isSupportMultiInstance putInt group_card_registration_status: 0"
        )
        // Status 0 is written on every unregister, even when other listeners are still registered.
        GlobalScope.launch(querySceneScope) {
            saveGroupCardRegistrationStatus(0)
        }
    }


    /**
     * 场景化观察者注册方法
     * @param entranceType 需要通知的入口
     * @param isSupportMultiInstance 是否支持多实例
     * @param observer 场景化数据观察者
     */
    fun registerScene(
        entranceType: Int,
        isSupportMultiInstance: Boolean,
        observer: CountScaleListener,
    ) {
        Log.i(
            "SceneDecisionCenter",
            "registerScene entranceType:$entranceType isSupportMultiInstance:$isSupportMultiInstance"
        )
        if (isSupportMultiInstance) {
            mSceneMultiInstanceListObserverMap[entranceType] = observer
        } else {
            mSceneListObserverMap[entranceType] = observer
        }
        // 注册对应 uri 的内容观察者
        sceneDecisionDao.registerContentObserver(umsObserver)
        //注册时的逻辑
        Log.i(
            "SceneDecisionCenter",
            "registerScene isSupportMultiInstance:$isSupportMultiInstance putInt group_card_registration_status: 1"
        )
        // Runs a first query limited to this entrance so the new listener gets a list without
        // waiting for a data change. It is launched before the status write, and both run on the
        // same thread.
        onUmsChanged(entranceType)
        GlobalScope.launch(querySceneScope) {
            saveGroupCardRegistrationStatus(1)
        }
    }

    /**
     * 场景化数据查询方法
     * @param context 用于埋点上报的 UTraceContext
     * @param entranceType 通知指定入口的观察者
     */
    private suspend fun query(context: UTraceContext?, entranceType: Int?) {
        // context is null when the query comes from registerScene and holds a started trace when
        // it comes from the change observer.
        var serviceInfoListFromUMS: MutableList<ServiceInfo> = SceneDecisionDao.queryAll(context)
        WhiteEventUtils.logServiceList(
            "SceneDecisionCenter",
            "query",
            "serviceInfoListFromUMS",
            serviceInfoListFromUMS
        )
        //这里当数据来自launcher的breeno进程&&UMS查询的serviceInfoList数据为空，表示新手机首次开机，需要从本地加载预置卡片
        if (serviceInfoListFromUMS.isEmpty() && isLauncherBreenoEntry()) {
            // Reached only when the dao list is empty and the package check passes. A timeout
            // yields an empty list, and the listeners then get no scenes.
            val presetCardList = fetchPresetCardWithTimeout()
            WhiteEventUtils.logServiceList("SceneDecisionCenter", "query", "presetCardList", presetCardList)
            // An empty preset result is turned into a new mutable list; a non-empty one is used as
            // it is.
            serviceInfoListFromUMS = if (presetCardList.isEmpty()) {
                presetCardList.toMutableList()
            } else {
                presetCardList as MutableList<ServiceInfo>
            }
        } else {
            Log.i("SceneDecisionCenter", "get decision from ums")
            // Runs whenever the first branch was not taken. It looks for one fixed serviceId and
            // does nothing if that service is absent.
            serviceInfoListFromUMS.find { serviceInfo ->
                serviceInfo.serviceId == "536877566"
            }?.let {
                Log.i("SceneDecisionCenter", "call updateOsVersion if needed")
                val appContext = StaticSdk.getApplicationContext()
                // The stored value has the form "<millis>,<OS version code>", built the same way
                // as the current value on the next line.
                val spTimeAndOSVersion =
                    SpUtils.getValue(appContext, "OS_SERVICE_TIME_VERSION", "") as String?
                val currentTimeAndOSVersion =
                    "${System.currentTimeMillis()},${OSUtils.getOSVersionCode()}"
                Log.i("SceneDecisionCenter", "update os version")
                Log.i("SceneDecisionCenter", "shouldUpdateVersion sp info:$spTimeAndOSVersion")
                var shouldUpdateVersion = true
                // Only the part after the comma is compared. Example: with a stored "100,34" and a
                // current code of 34, nothing is written; a code of 35 rewrites the value with the
                // current time. A stored value without a comma throws on index 1, is caught, and
                // is rewritten.
                if (!spTimeAndOSVersion.isNullOrEmpty()) {
                    try {
                        if (spTimeAndOSVersion.split(",")[1].toInt() == OSUtils.getOSVersionCode()) {
                            shouldUpdateVersion = false
                        }
                    } catch (e: Exception) {
                        // 解析失败时重新写入
                    }
                }
                if (shouldUpdateVersion) {
                    Log.i("SceneDecisionCenter", "shouldUpdateVersion store sp")
                    SpUtils.putValue(appContext, "OS_SERVICE_TIME_VERSION", currentTimeAndOSVersion, 8, true)
                }
            }
        }
        // These are three parallel arrays in list order, so index i of each describes the same
        // service. They go into the trace params as JSON strings.
        val openIdJsonArray = org.json.JSONArray()
        val branchJsonArray = org.json.JSONArray()
        val uuidJsonArray = org.json.JSONArray()
        for (item in serviceInfoListFromUMS) {
            openIdJsonArray.put(item.serviceId)
            branchJsonArray.put(item.sceneId)
            uuidJsonArray.put(item.serviceInstanceId)

        }
        // 使用 map 存储相关数据
        val serviceDataMap = mapOf(
            "service_id" to openIdJsonArray.toString(),
            "scene_id" to branchJsonArray.toString(),
            "service_instance_id" to uuidJsonArray.toString()
        )
        Log.i("SceneDecisionCenter", "scene query : $serviceDataMap")
        UTraceUtils.addParams(context, serviceDataMap)
        // The content is replaced in place rather than by swapping the list object, so references
        // handed out earlier by getSceneRecommendList stay current.
        mSceneRecommendList.apply {
            clear()
            addAll(serviceInfoListFromUMS)
        }
        // null comes from the content observer; a value comes from registerScene.
        if (entranceType == null) {
            // 当前一般场景列表观察者不为空,通知一般场景列表
            if (mSceneListObserverMap.isNotEmpty()) {
                // Each listener gets its own filter pass with the trace context, so the
                // unsupported-entrance report can be produced once per listener.
                mSceneListObserverMap.forEach { entry ->
                    // 获取当前场景列表
                    entry.value.onListChanged(
                        filterSceneListByEntrance(
                            entry.key,
                            mSceneRecommendList,
                            false,
                            context
                        ), context
                    )
                }
            } else {
                Log.w("SceneDecisionCenter", "[notifyAllObservers] register entrance is null!")
            }
            // 当前多实例场景列表观察者不为空,通知多实例场景列表
            if (mSceneMultiInstanceListObserverMap.isNotEmpty()) {
                mSceneMultiInstanceListObserverMap.forEach { entry ->
                    // 获取当前场景列表
                    entry.value.onListChanged(
                        filterSceneListByEntrance(
                            entry.key,
                            mSceneRecommendList,
                            true,
                            context
                        ), context
                    )
                }
            } else {
                Log.w(
                    "SceneDecisionCenter",
                    "[notifyAllObservers] multi instance register entrance is null!"
                )
            }
        } else {
            // 当前一般场景列表观察者不为空,通知一般场景列表
            if (mSceneListObserverMap.isNotEmpty() && mSceneListObserverMap[entranceType] != null) {
                // This goes through getSceneListByEntrance2, which drops the context, so no
                // unsupported-entrance report is made for this entrance.
                val refreshSceneList = getSceneListByEntrance2(entranceType, mSceneRecommendList)
                refreshSceneList.forEach {
                    val sceneServiceList = it.serviceList
                    Log.v(
                        "SceneDecisionCenter",
                        "notifyObserversByEntrance($entranceType), sceneId:${it.sceneId}, serviceList size:${sceneServiceList.size}, serviceList:${
                            sceneServiceList.map { service ->
                                "${service.sceneId}|${service.serviceId}|${service.supportEntrance}"
                            }
                        }"
                    )
                }
                // 通知指定入口的观察者
                mSceneListObserverMap[entranceType]?.onListChanged(refreshSceneList, context)
            } else {
                Log.w(
                    "SceneDecisionCenter",
                    "[notifyObserversByEntranceType] entrance($entranceType) can not found!"
                )
            }
            // 当前多实例场景列表观察者不为空,通知多实例场景列表
            if (mSceneMultiInstanceListObserverMap.isNotEmpty()
                && mSceneMultiInstanceListObserverMap[entranceType] != null
            ) {
                val refreshMultiInstanceSceneList =
                    getSceneListByEntrance2(entranceType, mSceneRecommendList, true)
                refreshMultiInstanceSceneList.forEach {
                    val sceneServiceList = it.serviceList
                    Log.v(
                        "SceneDecisionCenter",
                        "notifyObserversByEntrance multi instance($entranceType), sceneId:${it.sceneId}, serviceList size:${sceneServiceList.size}, serviceList:${
                            sceneServiceList.map { service ->
                                "${service.sceneId}|${service.serviceId}|${service.supportEntrance}"
                            }
                        }"
                    )
                }
                // 通知指定入口的观察者
                mSceneMultiInstanceListObserverMap[entranceType]?.onListChanged(
                    refreshMultiInstanceSceneList,
                    context
                )
            } else {
                // Reached whenever the multi-instance map lacks this entrance, which includes
                // registering it only as a regular listener. The matching case for the regular map
                // only logs.
                Log.w(
                    "SceneDecisionCenter",
                    "[notifyObserversByEntranceType] multi instance entrance($entranceType) can not found!"
                )
                UTraceUtils.reportError(
                    context,
                    UTraceUtils.ErrorType.PROCEDURE,
                    "multi instance entrance($entranceType) can not found!",
                    9310024
                )
            }
        }
        // end 决策埋点
        UTraceUtils.endTrace(context)
    }

    /**
     * 当前进程是否为 launcher 进程
     */
    private fun isLauncherBreenoEntry(): Boolean {
        return try {
            // Compares the application's package name, not the running process name, with a fixed
            // string. Any exception counts as no match.
            val currentProcessName = StaticSdk.getApplicationContext().packageName
            Log.d("SceneDecisionCenter", "isLauncherBreenoEntry: currentProcessName:$currentProcessName")
            currentProcessName == "com.android.launcher"
        } catch (e: Exception) {
            Log.e("SceneDecisionCenter", "isLauncherBreenoEntry: e.msg:${e.message}")
            false
        }
    }

    /**
     * 保存当前群卡注册状态到 Secure 设置
     * @param status 群卡流程方式 1注册 0反注册
     */
    private suspend fun saveGroupCardRegistrationStatus(status: Int) {
        val context = StaticSdk.getApplicationContext()
        val resolver = context.contentResolver
        // A thrown exception is logged and turned into false, so a failed settings write never
        // propagates out of the coroutine. The result is only logged.
        val result = runCatching {
            AppSettings.Secure.putInt(
                resolver, "group_card_registration_status", status
            )
        }.getOrElse { e ->
            Log.e("ServiceInfoUtil", "putSecureInt error : $e")
            false // 操作失败，返回 false
        }
        Log.d("ServiceInfoUtil", "putSecureInt result : $result")
        Log.i(
            "SceneDecisionCenter",
            "saveGroupCardRegistrationStatus, status=$status, timestamp=${System.currentTimeMillis()}"
        )
    }

    /**
     * 根据入口获取场景列表
     * @param entranceType 指定入口类型
     * @param isSupportMultiInstance 是否支持多实例
     * @param context 用于埋点上报的 UTraceContext
     * @return 指定入口类型的场景列表
     */
    private fun filterSceneListByEntrance(
        entranceType: Int,
        sceneList: List<ServiceInfo>?,
        isSupportMultiInstance: Boolean,
        context: UTraceContext?,
    ): ArrayList<SceneInfo> {
        val filterSceneInfoList = arrayListOf<ServiceInfo>()
        // Null or empty input returns an empty list before any trace report, so the listener then
        // receives no scenes.
        if (sceneList.isNullOrEmpty()) {
            Log.w(
                "SceneDecisionCenter",
                "getSceneListByEntrance($entranceType) service list is null or empty!"
            )
            return arrayListOf()
        }
        Log.i(
            "SceneDecisionCenter",
            "entranceType($entranceType), filter before:${sceneList.map { service ->
                "${service.sceneId}|${service.serviceId}|${service.supportEntrance}|${service.supportCardSizes}|${service.serviceInstanceId}"
            }}"
        )
        // Services that do not support this entrance are dropped here. They are examined again
        // below only for reporting.
        val sceneServiceList = sceneList.filter { sceneService ->
            sceneService.isSupportEntrance(entranceType)
        }
        // 支持多实例时保留全部记录
        if (isSupportMultiInstance) {
            // Multi-instance lists keep duplicates and the original objects, serviceInstanceId
            // included.
            filterSceneInfoList.addAll(sceneServiceList)
        } else {
            /**
             * 不支持多实例时去重：
             * 同一个serviceId只保留时间戳最新的记录，并清空其serviceInstanceId
             */
            sceneServiceList.forEach { service ->
                val findRepeatService =
                    filterSceneInfoList.firstOrNull { it.serviceId == service.serviceId }
                if (findRepeatService == null) {
                    // This clears serviceInstanceId on a copy, not on the ServiceInfo object that
                    // mSceneRecommendList holds, so later readers of that list, including a
                    // multi-instance filter, keep the id.
                    filterSceneInfoList.add(service.copy(serviceInstanceId = ""))
                } else {
                    // Only a strictly newer timeStamp replaces the kept record, so on a tie the
                    // first one in list order stays. The replacement is appended at the end, which
                    // moves that service behind the others. Example: A@5, B@3, A@9 gives B, then
                    // A@9.
                    if (service.timeStamp > findRepeatService.timeStamp) {
                        filterSceneInfoList.remove(findRepeatService)
                        filterSceneInfoList.add(service.copy(serviceInstanceId = ""))
                        Log.v(
                            "SceneDecisionCenter",
                            "[getSceneListByEntrance] serviceId: ${service.serviceId} has multi records, remain time:${service.timeStamp}, abandon time:${findRepeatService.timeStamp}"
                        )
                    } else {
                        Log.v(
                            "SceneDecisionCenter",
                            "[getSceneListByEntrance] serviceId: ${service.serviceId} has multi records, remain time:${findRepeatService.timeStamp}, abandon time:${service.timeStamp}"
                        )
                    }
                }
            }
        }
        // 用于决策埋点
        if (context != null) {
            // Runs only with a non-null context and reports the serviceIds of all unsupported
            // services as one procedure error.
            val notSupportServices = sceneList.filter { service ->
                !(service.isSupportEntrance(entranceType))
            }
            if (notSupportServices.isNotEmpty()) {
                UTraceUtils.reportError(
                    context,
                    UTraceUtils.ErrorType.PROCEDURE,
                    "service notSupportEntrance:${notSupportServices.map { it.serviceId }}",
                    9310023
                )
                Log.v(
                    "SceneDecisionCenter",
                    "[getSceneListByEntrance] notSupportServices:${
                        notSupportServices.map { service ->
                            "sceneId:${service.sceneId} serviceId:${service.serviceId} supportEntrance:${service.supportEntrance}"
                        }
                    } "
                )
            }
        }
        Log.i(
            "SceneDecisionCenter",
            "entranceType($entranceType), filter after:${filterSceneInfoList.map { service ->
                "${service.sceneId}|${service.serviceId}|${service.supportEntrance}|${service.supportCardSizes}|${service.serviceInstanceId}|${service.timeStamp}"
            }}"
        )
        // 返回该入口下的场景服务列表
        return buildSceneInfoList(filterSceneInfoList)
    }

    /**
     * 处理基于scene维度的场景化推荐数据列表的呈现
     * @param sceneList 场景化推荐的服务列表
     * @return ArrayList<SceneInfo> 按scene维度返回的列表信息
     */
    private fun buildSceneInfoList(
        sceneList: ArrayList<ServiceInfo>,
    ): ArrayList<SceneInfo> {
        val sceneInfoList = arrayListOf<SceneInfo>()
        //根据场景分组
        val groupedByScene = sceneList.groupBy { it.sceneId }
        groupedByScene.forEach { entry ->
            val sceneId = entry.key
            val serviceList = entry.value
            if (!serviceList.isNullOrEmpty()) {
                // Scene-level fields come from the first service in each group. If services of one
                // scene carry different values, the others are ignored.
                val serviceSample: ServiceInfo = serviceList.first()
                sceneInfoList.add(
                    SceneInfo(
                        sceneId = sceneId,
                        sceneType = serviceSample.cardSleeveType,
                        serviceList = serviceList,
                        createTime = serviceSample.sceneCreateTime,
                        updateTime = serviceSample.sceneUpdateTime,
                        weight = serviceSample.sceneWeight,
                        status = serviceSample.sceneStatus,
                        score = serviceSample.sceneScore,
                        shouldFocus = serviceSample.sceneShouldFocus,
                        focusTime = serviceSample.focusTime,
                        expectSceneCnt = serviceSample.expectSceneCnt,
                        combinationStrategy = serviceSample.combinationStrategy,
                        homeFlag = serviceSample.homeFlag,
                        sceneLevel = serviceSample.sceneLevel,
                        forceGuaranteed = serviceSample.forceGuaranteed
                    )
                )
            } else {
                Log.w("SceneDecisionCenter", "sceneId($sceneId), service list is null or empty!")
            }
        }
        return sceneInfoList
    }

    /**
     * 场景化服务列表变化观察者
     */
    class UmsChangeObserver : ContentObserver(null) {

        /**
         * Registered with a null Handler, so onChange runs on whatever thread delivers the
         * notification. It only starts a trace and hands the work to the query thread.
         */
        override fun onChange(selfChange: Boolean, uri: Uri?) {
            Log.i(
                "SceneDecisionCenter",
                "receive change($selfChange) from ums, call SceneDecisionCenter onChange()"
            )
            // The trace context created here passes through query into the filters and is ended at
            // the close of query.
            val context = UTraceUtils.startTrace(
                "931002",
                UTraceUtils.getTraceInfo(uri)
            )
            UTraceUtils.addCommonParams(
                context, mapOf(
                    Pair(
                        "static_sdk_ver",
                        "1.1.47-beta73e423d-SNAPSHOT"
                    )
                )
            )
            // No entranceType is given, so every registered listener in both maps is refreshed.
            onUmsChanged(context = context)
        }
    }

    /**
     * 获取本地预置卡片列表，最多2秒超时
     * @return 预置卡片列表，超时返回空列表
     */
    suspend fun fetchPresetCardWithTimeout(): List<ServiceInfo> {
        // Returns null if the block does not finish within 2000 ms, and the block is cancelled at
        // that point.
        val presetCardList = withTimeoutOrNull(2000L) {
            SendNewPhoneSceneHelper.obtainNewPhoneSceneDecisionData(StaticSdk.getApplicationContext())
        }
        if (presetCardList == null) {
            Log.e(
                "SceneDecisionCenter",
                "query: Timeout while obtaining preset new phone scene service list"
            )
            // A timeout becomes an empty list, so query continues with no services instead of
            // failing.
            return emptyList()
        }
        return presetCardList
    }

}
