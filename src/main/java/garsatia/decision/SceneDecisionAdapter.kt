/*
 * Bridges a static scene-recommendation SDK to business observers. Observers are grouped by
 * entrance type and by mode, either single-instance or multi-instance. For each entrance and mode,
 * at most one proxy StaticSceneListObserver is registered with SceneDecisionCenter. The proxy
 * turns incoming SceneInfo lists into PantaSceneInfo lists and fans them out to the outer observer
 * set. A later observer for an entrance that is already bridged gets an immediate query-and-notify
 * instead of a new SDK registration. Removing the last observer of a mode drops the map entries
 * and unregisters the entrance from the SDK, and each SDK call is preceded by
 * StaticSdk.instance.ensureInit().
 */
package garsatia.decision

import android.content.Context
import android.os.Looper
import com.oplus.utrace.sdk.UTraceContext
import com.garsatia.fundation.internal.thread.DispatchersUtil
import com.garsatia.fundation.internal.track.TrackEventManager
import com.garsatia.server.content.recommendlist.SceneInfo
import com.garsatia.server.content.sdk.StaticSdk
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArraySet
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import logger.PantanalLogger
import garsatia.app.bean.Entrance
import sceneobserver.StaticSceneListObserver

/**
 * PantaSceneListObserver适配器，将通用sdk（com.garsatia.server.content.xxx）与业务sdk打通。
 */
class SceneDecisionAdapter constructor(private val context: Context) {
    companion object {
        const val TAG = "SceneDecisionAdapter"
    }

    //外部已注册的业务观察者，按入口区分
    private val entranceToOuterCommonObservers:
            ConcurrentHashMap<Int, CopyOnWriteArraySet<PantaSceneListObserver>>
    by lazy {
        // Keyed by entrance type. Copy-on-write sets let notifyToObservers iterate a snapshot
        // while other threads register or unregister, and adding the same observer twice keeps one
        // entry.
        ConcurrentHashMap()
    }

    /**
     * Keyed by entrance type, this holds the outer observers that receive multi-instance scene
     * lists. It is the set notifyToObservers picks when supportMultiInstance is true.
     */
    private val entranceToOuterMultiInstanceObservers:
            ConcurrentHashMap<Int, CopyOnWriteArraySet<PantaSceneListObserver>>
    by lazy {
        ConcurrentHashMap()
    }

    //每个入口只注册一次到静态sdk的单实例观察者
    private val entranceToStaticCommonObserver: ConcurrentHashMap<Int, StaticSceneListObserver>
            by lazy {
                // Whether an entrance key is present decides whether registerSceneListObserver
                // registers with the SDK or only queries and notifies.
                // unregisterAllSceneCommonObserver removes the key.
                ConcurrentHashMap()
            }

    //每个入口只注册一次到静态sdk的多实例观察者
    private val entranceToStaticMultiInstanceObserver: ConcurrentHashMap<Int, StaticSceneListObserver>
            by lazy {
                ConcurrentHashMap()
            }

    /**
     * 构建代理观察者，用于注册到静态服务sdk，并由代理者分发数据出去。
     *
     * @param entranceType 入口类型
     * @param supportMultiInstance 是否支持多实例
     */
    private fun buildStaticSceneObserver(
        entranceType: Int, supportMultiInstance: Boolean
    ): StaticSceneListObserver {
        // The proxy captures entranceType and supportMultiInstance, so one callback shape routes
        // data to either outer set. The SDK gets only this object, never the outer observers.
        return object : StaticSceneListObserver {
            override fun onListChanged(originList: List<SceneInfo>, parentCtx: UTraceContext?) {

                if (supportMultiInstance) {
                    PantanalLogger.i(
                        TAG,
                        "registerSceneMultiInstanceObserver," +
                                "receive new multi instance scene data from static sdk,scene count = ${originList.size}"
                    )
                } else {
                    PantanalLogger.i(
                        TAG,
                        "registerSceneListObserver," +
                                "receive new scene data from static sdk,scene count = ${originList.size}"
                    )
                }

                // The raw list is logged before the thread decision, so it appears in the log even
                // if the later conversion is deferred to a coroutine.
                printOriginSceneList(originList, supportMultiInstance)
                // 判断当前线程为主线程
                if (Looper.getMainLooper() != Looper.myLooper()) {
                    // Off the main thread, conversion and notification run synchronously on the
                    // SDK's callback thread. On the main thread they are launched on
                    // DispatchersUtil's dispatcher, and this callback returns without waiting.
                    // Observers therefore run on whichever thread ends up doing the work.
                    parseSceneListAndNotity(entranceType, originList, supportMultiInstance)
                } else {
                    CoroutineScope(DispatchersUtil.dispatcher.value).launch{
                        parseSceneListAndNotity(
                            entranceType, originList, supportMultiInstance
                        )

                    }
                }
            }
        }
    }


    /**
     * 将通用sdk的卡片数据格式转换为业务sdk的卡片数据格式
     * @param staticSceneInfo 通用sdk的卡片结构
     * @return 转换后的卡片数据
     */
    private fun convertToPantaSceneBean(
        entranceType: Int,
        staticSceneInfo: SceneInfo,
        function: ((Int, String) -> Unit)? = null
    ): PantaSceneInfo {
        // The arguments are positional, so their order must match PantaSceneInfo's constructor
        // parameters one by one. The service list is converted separately; the other fields are
        // copied as they are.
        return PantaSceneInfo(
            staticSceneInfo.sceneId,
            staticSceneInfo.cardSleeveType,
            staticSceneInfo.serviceList.map {
                // Each service is converted with the entrance type and the optional error
                // callback. parseSceneListAndNotity supplies a logging callback, while
                // queryRecommendSceneList passes none.
                DecisionHelper.toDecisionServiceInfo(it, entranceType, function)
            }.toList(),
            staticSceneInfo.createTime,
            staticSceneInfo.updateTime,
            staticSceneInfo.score,
            staticSceneInfo.shouldFocus,
            staticSceneInfo.expectSceneCnt,
            staticSceneInfo.homeFlag,
            staticSceneInfo.sceneLevel,
            staticSceneInfo.focusTime,
            staticSceneInfo.combinationStrategy,
            staticSceneInfo.forceGuaranteed,
        )
    }

    /**
     * 将通用sdk的卡片数据格式列表转换为业务sdk的卡片数据格式列表
     * @param originSceneInfoList 通用sdk的卡片列表
     * @return 转换后的卡片列表
     */
    private fun convertToPantaSceneList(
        entranceType: Int,
        originSceneInfoList: List<SceneInfo>,
        function: ((Int, String) -> Unit)? = null
    ): List<PantaSceneInfo> {
        // This collects the reportSceneInfo of every converted scene, concatenated with no
        // separator. For example, three scenes give one string made of their three pieces.
        var sceneInfo = StringBuffer()
        return originSceneInfoList.map {
            val pantaSceneInfo = convertToPantaSceneBean(entranceType, it, function)
            sceneInfo.append(pantaSceneInfo.reportSceneInfo)
            return@map pantaSceneInfo
        }.toList().apply {
            // The concatenated string is reported once per conversion with code 2, and apply
            // returns the converted list unchanged. An empty input still reports, with an empty
            // string.
            TrackEventManager.instance.tracker().recorder(entranceType).reportSceneList(
                2, sceneInfo.toString(), null
            )
        }
    }

    /**
     * 通知业务观察者
     * @param supportMultiInstance 是否支持多实例，true：向这个 entranceType 对应的外部支持多实例的观察者发数据，
     * false：向这个 entranceType 对应的外部支持单实例的观察者发数据
     */
    private fun notifyToObservers(
        entranceType: Int, resultSceneList: List<PantaSceneInfo>, supportMultiInstance: Boolean
    ) {
        //根据是否支持多实例分别处理观察者
        val observes = if (supportMultiInstance) {
            // The set is chosen by mode. An entrance with no set falls back to an empty set, so
            // the logs and the tracking report zero observers and no callback is made.
            entranceToOuterMultiInstanceObservers[entranceType]
        } else {
            entranceToOuterCommonObservers[entranceType]
        } ?: emptySet()

        PantanalLogger.i(
            TAG,
            "notifyToObservers begin,supportMultiInstance =${supportMultiInstance}," +
                    "finally to entrance scene list size = ${resultSceneList.size}," +
                    "total observer count = ${observes.size}"
        )
        printPantaSceneList(resultSceneList)
        // The observer count is tracked before any callback runs, so it reflects the snapshot
        // about to be notified.
        TrackEventManager.instance.tracker().recorder(entranceType)
            .reportObservers(sceneSize = observes.size)
        // Callbacks run one after another on the current thread. The copy-on-write set iterates a
        // snapshot, so observers added or removed during this loop are not affected in this round.
        observes.forEach {
            it.onSceneListChanged(resultSceneList)
        }
        PantanalLogger.i(
            TAG,
            "notifyToObservers done,total observer count = ${observes.size}"
        )
    }


    /**
     * This is the path taken by the proxy on each SDK push. Service conversion errors are only
     * logged, with their code and message, and the scenes are still delivered to observers.
     */
    internal fun parseSceneListAndNotity(
        entranceType: Int,
        originList: List<SceneInfo>,
        supportMultiInstance: Boolean
    ) {
        val pantaSceneList = convertToPantaSceneList(entranceType, originList) { i, s ->
            PantanalLogger.i(TAG, "parseSceneListAndNotity errorCallback errorCode:$i, errorInfo:$s")
        }
        notifyToObservers(entranceType, pantaSceneList, supportMultiInstance)
    }

    /**
     * Builds one log line for the raw SDK list. Sensitive service details are gathered separately
     * and passed as the sensitize argument rather than in the main message.
     */
    internal fun printOriginSceneList(originList: List<SceneInfo>, supportMultiInstance: Boolean) {
        //过滤敏感权限流转数据
        val originSceneListDetail = StringBuilder(
            "printOriginSceneList" +
                    " scene count = ${originList.size},supportMultiInstance=${supportMultiInstance}," +
                    "scene detail:\n"
        )
        val sensitiveServicesDetail = StringBuilder()
        originList.forEach { sceneInfo ->
            val sensitiveMessageOfServiceList =
                DecisionHelper.getSensitiveMessageOfServiceList(sceneInfo.serviceList)
            // Only non-empty sensitive messages are kept, each ending with a newline. A list with
            // no sensitive services yields an empty sensitize string.
            if (sensitiveMessageOfServiceList.isNotEmpty()) {
                sensitiveServicesDetail.append(sensitiveMessageOfServiceList + "\n")
            }

            // The logged scene is a data-class copy whose service list is replaced by the
            // simplified one, so the SceneInfo itself is not changed.
            val simplifyServiceList = DecisionHelper.getSimplifyServiceList(sceneInfo.serviceList)
            originSceneListDetail.append(
                "scene:${sceneInfo.sceneId}," +
                        "service count = ${sceneInfo.serviceList.size}," +
                        "full data= ${sceneInfo.copy(serviceList = simplifyServiceList)}\n"
            )
        }
        //打印隐私敏感权限数据
        PantanalLogger.i(
            TAG, originSceneListDetail.toString(), sensitize = sensitiveServicesDetail.toString()
        )

    }


    /**
     * Logs the converted scenes with their full toString output. It runs inside notifyToObservers,
     * so each notification writes one such block.
     */
    private fun printPantaSceneList(resultSceneList: List<PantaSceneInfo>) {
        val resultSceneListDetail = StringBuilder(
            "notifyToObservers begin,printPantaSceneList" +
                    " scene count = ${resultSceneList.size}," +
                    "scene detail:\n"
        )
        resultSceneList.forEach {
            resultSceneListDetail.append(
                "scene:${it.sceneID}," +
                        "service count = ${it.serviceList.size}," +
                        "full data= ${it}\n"
            )
        }
        PantanalLogger.i(
            TAG, resultSceneListDetail.toString()
        )
    }

    /**
     * 查询推荐数据
     * 并通知到对应的业务观察者
     */
    private fun queryAndNotify(
        recmdType: Int, entranceType: Int, supportMultiInstance: Boolean,
    ) {
        // Used only when an entrance is already bridged. It reports start code 1, queries
        // synchronously (the query itself reports code 2), then pushes the result to every
        // observer of that mode, not just the newly added one.
        PantanalLogger.i(
            TAG, "queryAndNotify,begin entrance = ${Entrance.findByType(entranceType)}"
        )
        TrackEventManager.instance.tracker().recorder(entranceType)
            .reportStart(1)
        val resultSceneList =
            queryRecommendSceneList(entranceType, recmdType, supportMultiInstance)
        notifyToObservers(entranceType, resultSceneList, supportMultiInstance)
    }

    /**
     * 与通用sdk打通，只有在通用sdk被初始化（StaticSdk.ensureInit）后，才能和多实例SceneListObserver建立关联
     */
    private fun registSceneMultiInstanceObserverToStaticSdk(entranceType: Int) {
        //构造代理观察者对象，并将该对象注册到静态sdk去。
        val observer = buildStaticSceneObserver(entranceType, true)
        // Per the method's contract, the SDK must be initialised before registerScene can link the
        // proxy.
        StaticSdk.instance.ensureInit()
        com.garsatia.server.content.decision.SceneDecisionCenter.instance.registerScene(
            entranceType,
            true,
            observer
        )
        // The proxy is recorded only after registerScene returns. From then on,
        // registerSceneMultiInstanceObserver takes the query-and-notify branch for this entrance.
        entranceToStaticMultiInstanceObserver[entranceType] = observer
        PantanalLogger.i(
            TAG,
            "registSceneMultiInstanceObserverToStaticSdk done," +
                    "entrance=${Entrance.findByType(entranceType)}"
        )
    }

    /**
     * 与通用sdk打通，只有在通用sdk被初始化（StaticSdk.ensureInit）后，才能和非多实例SceneListObserver建立关联
     */
    private fun registerSceneCommonObserverToStaticSdk(entranceType: Int) {
        //构造代理观察者对象，并将该对象注册到静态sdk去。
        val observer = buildStaticSceneObserver(entranceType, false)
        // Initialisation again precedes registration. Here `false` selects the single-instance
        // scenes of this entrance.
        StaticSdk.instance.ensureInit()
        com.garsatia.server.content.decision.SceneDecisionCenter.instance.registerScene(
            entranceType,
            false,
            observer
        )
        TrackEventManager.instance.tracker().recorder(entranceType)
            .reportRegister(11)
        // Once recorded, later single-instance registrations for this entrance skip the SDK. Only
        // unregisterAllSceneCommonObserver clears this entry.
        entranceToStaticCommonObserver[entranceType] = observer
        PantanalLogger.i(
            TAG,
            "registerSceneObserverToStaticSdk done," +
                    "entrance=${Entrance.findByType(entranceType)}"
        )
    }


    /**
     * 查询基线推荐数据
     * @param supportMultiInstance 是否支持多实例（默认是不支持多实例）,
     * true:表示需要该 entranceType 对应类型的所有场景返回，
     * false:表示需要该 entranceType 对应类型的单实例场景返回
     * summary 该方法通过静态服务sdk方法，查询推荐数据
     */
    fun queryRecommendSceneList(
        entranceType: Int,
        recmdType: Int,
        supportMultiInstance: Boolean = false
    ): List<PantaSceneInfo> {
        PantanalLogger.i(
            TAG,
            "queryRecommendSceneList begin,entrance = ${Entrance.findByType(entranceType)}"
        )
        // The query is synchronous and needs the SDK initialised. The caller's thread blocks until
        // querySceneRecommendList returns.
        StaticSdk.instance.ensureInit()
        // With supportMultiInstance false (the default), only the entrance's single-instance
        // scenes are requested. With true, all of its scenes are requested.
        val originList: List<SceneInfo> =
            com.garsatia.server.content.decision.SceneDecisionCenter.instance
                .querySceneRecommendList(entranceType, supportMultiInstance)
        TrackEventManager.instance.tracker().recorder(entranceType)
            .reportStart(2)
        // The conversion passes no error callback, unlike the proxy path, and still reports the
        // scene string with code 2.
        val resultList = convertToPantaSceneList(entranceType, originList)
        PantanalLogger.i(
            TAG,
            "queryRecommendSceneList end,entrance = ${Entrance.findByType(entranceType)}," +
                    "supportMultiInstance = $supportMultiInstance," +
                    "originList size = ${originList.size},resultList size = ${resultList.size}"
        )
        return resultList
    }


    /**
     * 注册观察者，并由 [SceneDecisionAdapter] 收集管理，与这个对象的生命周期保持一致。
     *
     * summary: 该方法注册普通单实例观察者
     * @param recmdType 推荐类型
     */
    fun registerSceneListObserver(
        recmdType: Int, entranceType: Int, sceneListObserver: PantaSceneListObserver
    ) {
        PantanalLogger.i(
            TAG, "registSceneListObserver begin,entrance=${Entrance.findByType(entranceType)}"
        )
        // The first registration for an entrance creates the set and stores it in the map. Later
        // registrations reuse the stored set.
        val observers = entranceToOuterCommonObservers[entranceType]
            ?: CopyOnWriteArraySet<PantaSceneListObserver>().apply {
                entranceToOuterCommonObservers[entranceType] = this
            }
        // add returns false for an observer that is already present. The set stays the same, but
        // the flow continues, so a duplicate on a bridged entrance still triggers queryAndNotify.
        observers.add(sceneListObserver)
        TrackEventManager.instance.tracker().recorder(entranceType).reportObserver(
            observers.size,
            recmdType,
            "register"
        )
        //注册到静态服务sdk永远只注册一次，其它观察者注册进来都是放到代理者的观察者列表中，因此，只要判断这个entranceType的第一次的要注册就可以了
        if (!entranceToStaticCommonObserver.containsKey(entranceType)) {
            // The first registration only bridges to the SDK. No query is made here, so the
            // observer receives data when the SDK calls the proxy.
            registerSceneCommonObserverToStaticSdk(entranceType)
        } else {
            PantanalLogger.i(
                TAG,
                "registerSceneListObserver,already register to staticSdk,entrance=${
                    Entrance.findByType(
                        entranceType
                    )
                }," +
                        "no more do it again."
            )
            // On a bridged entrance, the current list is fetched now. For example, with two
            // observers already registered and a third added, all three receive it.
            queryAndNotify(recmdType, entranceType, false)
        }

        PantanalLogger.i(
            TAG,
            "entrance=${
                Entrance.findByType(entranceType)
            } registerSceneListObserver done,total observer size = ${observers.size}"
        )
    }

    /**
     * 注册观察者，并由 [SceneDecisionAdapter] 收集管理，与这个对象的生命周期保持一致。
     *
     * summary: 该方法注册多实例观察者
     * @param recmdType 推荐类型
     */
    fun registerSceneMultiInstanceObserver(
        recmdType: Int, entranceType: Int, sceneMultiInstanceObserver: PantaSceneListObserver
    ) {
        PantanalLogger.i(
            TAG,
            "registerSceneMultiInstanceObserver begin,entrance=${
                Entrance.findByType(entranceType)
            }"
        )
        val observers = entranceToOuterMultiInstanceObservers[entranceType]
            ?: CopyOnWriteArraySet<PantaSceneListObserver>().apply {
                entranceToOuterMultiInstanceObservers[entranceType] = this
            }
        // Same get-or-create pattern as the single-instance path, kept in the multi-instance map.
        observers.add(sceneMultiInstanceObserver)

        TrackEventManager.instance.tracker().recorder(entranceType).reportObserver(
            recmdType, observers.size, "register_multi_instance"
        )
        //注册到静态服务sdk永远只注册一次，其它观察者注册进来都是放到代理者的观察者列表中，因此，只要判断这个entranceType的第一次的要注册就可以了
        if (!entranceToStaticMultiInstanceObserver.containsKey(entranceType)) {
            // After the first bridge the method returns early, so the final "done" log is written
            // only on the query-and-notify path.
            registSceneMultiInstanceObserverToStaticSdk(entranceType)
            return
        } else {
            PantanalLogger.i(
                TAG,
                "registerSceneMultiInstanceObserver," +
                        "already register to staticSdk,entrance=${
                            Entrance.findByType(
                                entranceType
                            )
                        },no more do it again."
            )
            // Pushes the current full scene list to every multi-instance observer of this
            // entrance.
            queryAndNotify(recmdType, entranceType, true)
        }

        PantanalLogger.i(
            TAG,
            "entrance=${
                Entrance.findByType(entranceType)
            } registerSceneMultiInstanceObserver done,total observer size = ${observers.size}"
        )
    }

    /**
     * 解注册当前入口的所有观察者，并通知静态sdk销毁相关的入口。<br/>
     * 该解绑定行为生效的前提，是调用了 [registerSceneListObserver] 进行注册过。<br/>
     * Summary 该方法解注册普通单实例观察者
     *
     * @param recmdType 推荐类型
     */
    fun unregisterAllSceneCommonObserver(recmdType: Int,entranceType: Int) {
        PantanalLogger.i(TAG, "unregisterAllSceneListObserverOfCurEntrance begin,entrance = ${Entrance.findByType(entranceType)}")
        // Dropping the proxy record first means the next registration for this entrance registers
        // with the SDK again.
        entranceToStaticCommonObserver.remove(entranceType)
        val remove = entranceToOuterCommonObservers[entranceType]
        // The set is cleared and then unmapped. A notification already iterating it keeps its own
        // snapshot and finishes.
        remove?.clear()

        entranceToOuterCommonObservers.remove(entranceType)
        StaticSdk.instance.ensureInit()
        // The SDK is asked to unregister even if this entrance was never registered. It is called
        // directly from unregisterSceneListObserver when no set exists.
        com.garsatia.server.content.decision.SceneDecisionCenter.instance.unRegisterScene(
            entranceType,
            false
        )
        // sceneSize here is the number of entrances that still hold single-instance sets, not a
        // count of observers.
        TrackEventManager.instance.tracker().recorder(entranceType)
            .reportUnregister(sceneSize = entranceToOuterCommonObservers.size, optType = "unregister", recmdType = recmdType)
    }

    /**
     * 解注册当前入口的所有观察者，并通知静态sdk销毁相关的入口。<br/>
     * 该解绑定行为生效的前提，是调用了 [registerSceneMultiInstanceObserver] 进行注册过。<br/>
     * Summary 该方法解注册多实例观察者
     *
     * @param recmdType 推荐类型
     */
    fun unregisterAllSceneMultiInstanceObserver(recmdType: Int,entranceType: Int) {
        PantanalLogger.i(TAG, "unregisterAllSceneMultiInstanceObserver begin,entrance = ${Entrance.findByType(entranceType)}")
        entranceToStaticMultiInstanceObserver.remove(entranceType)
        val remove = entranceToOuterMultiInstanceObservers[entranceType]
        remove?.clear()
        entranceToOuterMultiInstanceObservers.remove(entranceType)

        StaticSdk.instance.ensureInit()
        com.garsatia.server.content.decision.SceneDecisionCenter.instance.unRegisterScene(
            entranceType,
            true
        )
        // As in the single-instance version, sceneSize counts entrances left in the multi-instance
        // map.
        TrackEventManager.instance.tracker().recorder(entranceType)
            .reportUnregister(sceneSize = entranceToOuterMultiInstanceObservers.size, optType = "unregister_multi_instance", recmdType = recmdType)
    }

    /**
     * 解注册单实例观察者，取消后，会判断当前维护的集合是否含有成员，<br/>
     * 如果没有任何成员，则会去调用 [unregisterAllSceneCommonObserver] 从底层注销注册<br/>
     * 该方法解注册普通单实例观察者
     * @param recmdType 推荐类型
     */
    fun unregisterSceneListObserver(recmdType: Int,entranceType: Int, sceneListObserver: PantaSceneListObserver) {
        val remove: MutableSet<PantaSceneListObserver>? =
            entranceToOuterCommonObservers[entranceType]
        // removeResult is null when the entrance has no set and false when the observer was not a
        // member. Either way, the emptiness check below still runs.
        val removeResult = remove?.remove(sceneListObserver)
        PantanalLogger.i(
            TAG,
            "unregisterSceneListObserver begin,entrance= ${Entrance.findByType(entranceType)}," +
                    "remain observer count = ${remove?.size},removeResult = $removeResult"
        )
        // True both when there is no set and when this removal emptied it. For example, with two
        // observers, the first removal leaves one and does nothing more, while the second triggers
        // the full teardown.
        if (remove.isNullOrEmpty()) {
            unregisterAllSceneCommonObserver(recmdType,entranceType)
            // By this point unregisterAll has cleared the set, so the logged count is 0, or null
            // if no set existed.
            PantanalLogger.i(
                TAG,
                "unregisterSceneListObserver to static sdk," +
                        "entrance= ${Entrance.findByType(entranceType)}," +
                        "total observer count = ${remove?.size}"
            )

        } else {
            // Other observers remain, so the proxy stays registered and keeps serving them.
            PantanalLogger.i(
                TAG, "unregisterSceneListObserver do nothing,remain observer count = ${remove.size}"
            )
        }
    }

    /**
     * 解注册多实例观察者，取消后，会判断当前维护的集合是否含有成员，<br/>
     * 如果没有任何成员，则会去调用 [unregisterAllSceneMultiInstanceObserver] 从底层注销注册<br/>
     * 该方法解注册多实例观察者
     * @param recmdType 推荐类型
     */
    fun unregisterSceneMultiInstanceObserver(
        recmdType: Int, entranceType: Int, sceneListObserver: PantaSceneListObserver
    ) {
        val remove: MutableSet<PantaSceneListObserver>? =
            entranceToOuterMultiInstanceObservers[entranceType]
        // Same semantics as the single-instance version: null means there is no set, and false
        // means the observer was not present.
        val removeResult = remove?.remove(sceneListObserver)
        PantanalLogger.i(
            TAG,
            "unregisterSceneMultiInstanceObserver begin,entrance= ${Entrance.findByType(entranceType)}," +
                    "remain observer count = ${remove?.size}," +
                    "removeResult = $removeResult"
        )
        // An empty or missing set tears down the multi-instance bridge for this entrance,
        // including the SDK unregistration.
        if (remove.isNullOrEmpty()) {
            unregisterAllSceneMultiInstanceObserver(recmdType,entranceType)
            PantanalLogger.i(
                TAG,
                "unregisterSceneMultiInstanceObserver to static sdk," +
                        "entrance= ${Entrance.findByType(entranceType)}," +
                        "total observer count = ${remove?.size}"
            )
            // unregisterAll has already reported once, so this records a second unregister event.
            // Its sceneSize is 0, or null when no set existed.
            TrackEventManager.instance.tracker().recorder(entranceType)
                .reportUnregister(sceneSize = remove?.size, optType = "unregister_multi_instance", recmdType = recmdType)
        } else {
            PantanalLogger.i(
                TAG, "unregisterSceneMultiInstanceObserver do nothing,remain observer count = ${remove.size}"
            )
        }
    }
}
