/*
 * Keeps one shared copy of the service list delivered by a serviceDao and hands it out, filtered
 * per entrance type, to the observers registered under each entrance. The first registration
 * subscribes mObserver with the DAO, and any unregister call that leaves no observer in any
 * entrance unsubscribes it. Data arrives by two paths: the DAO pushes through mObserver, and
 * queryAndNotify pulls on register and on user unlock. Both paths replace mRecommendList and then
 * notify observers. Filtering goes through getFilterList, which keeps items passing the subclass
 * checks isSupportEntrance and isContainValidSize, while filterStaticServiceList wraps it with
 * logging and tracker reporting. For ServiceInfo items, delivery steps also open UTrace spans that
 * chain off each item's current trace context.
 */
package garsatia.content.base

import a7.h_2
import a7.k0_2
import a7.l0
import com.oplus.utrace.sdk.UTrace
import com.oplus.utrace.sdk.UTraceContext
import com.garsatia.server.content.recommendlist.ServiceInfo
import org.json.JSONArray
import org.json.JSONObject
import garsatia.app.bean.Entrance
import garsatia.app.manager.util.DispatchersUtil
import garsatia.content.ObserverWrapper
import garsatia.content.getCardSizeListDesc
import garsatia.content.infoMsg
import garsatia.foundation.userunlock.UserUnlockManager
import r7.CardSdkLog
import t7.VHTrackerRegistry
import t7.n
import z3.f_2
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CopyOnWriteArraySet

/**
 *  UTrace span name
 *
 *  1000 表示收到静态sdk的变化
 *
 *  1001 表示分发给observer
 */
abstract class IServiceListCenter<T>(val serviceDao: IServiceDao<T>) : k0_2 , UserUnlockManager.a_2 {

    /**
     * Supplies the context that getCoroutineContext returns; queryAndNotify passes this object,
     * together with DispatchersUtil.queryInfo(), to h_2.b.
     */
    private val delegateScope = l0.b()

    /**
     * JSON key under which getFilterList stores, as a JSON array string, the service ids rejected
     * by isSupportEntrance.
     */
    private val filterEntranceKey = "inValidEntrance"

    /**
     * JSON key for the ids rejected by isContainValidSize; an id failing both checks is listed
     * under both keys.
     */
    private val filterSizeKey = "inValidSize"
    /**
     * 判断entity是否支持相关的权益类型
     */
    abstract fun isSupportEntrance(entity: T, entranceType: Int): Boolean

    /**
     * 获取entity的serviceId
     */
    abstract fun getServiceIds(list: List<T>):List<String>

    /**
     * The default keeps every entity, so unless a subclass overrides this, only isSupportEntrance
     * decides filtering. Returning true means keep, even though getFilterList stores the result in
     * a variable named isInValidSize.
     */
    open  fun     isContainValidSize(entity: T,entrance: Entrance):Boolean {
        return true
    }

    //这里对静态sdk的list进行转换存进来，保持和静态sdk的list大小一致
    val mRecommendList by lazy { CopyOnWriteArrayList<T>() }
    //多个服务观察同一个状态变化,
    //key是入口类型
    private val mObserversMap by lazy { ConcurrentHashMap<Int, CopyOnWriteArraySet<ObserverWrapper<T>>>() }

    companion object{
        const val NODE_NAME = "SeedlingSdk"
    }

    abstract fun getLogTag():String

    /**
     * Registers this instance with UserUnlockManager at construction; onUserUnlock below is the
     * callback it implements.
     */
    init {
        CardSdkLog.a.i(
            getLogTag(),
            "Decision register user unlock"
        )
        UserUnlockManager.addObserver(this)
    }

    /**
     * Returns delegateScope's context, which is the context this object carries when
     * queryAndNotify passes it as the first argument to h_2.b.
     */
    override fun getCoroutineContext(): f_2 {
       return delegateScope.coroutineContext
    }


    /**
     * Passes an unlock marker to the tracker for each entrance that currently has at least one
     * observer. It then calls queryAndNotify with no entranceType, so every such entrance is
     * queried and all observers are notified.
     */
    override fun onUserUnlock() {

        CardSdkLog.a.i(getLogTag(), "user unlock, queryAndNotify")
        for (type in getRegisteredEntrance()) {
            VHTrackerRegistry.f_3.a().c(type).h("unlock")
        }
        queryAndNotify()
    }

    fun getCurListFromCache(): MutableList<T> = mRecommendList

    /**
     * Pull path: asks serviceDao for the current list and pushes it to observers. With an
     * entranceType, only that entrance is queried and notified, and tracker steps 1 and 2 bracket
     * the DAO call. With null, all entrances holding observers are queried and every observer is
     * notified. recomdType is passed through to the DAO and defaults to 3.
     */
    fun queryAndNotify(entranceType: Int?=null, recomdType: Int = 3) {
        entranceType?.also {
            VHTrackerRegistry.f_3.a().c(it).j(1)
        }
        h_2.b(this, DispatchersUtil.queryInfo()) {
            var registeredEntrances: Set<Int> = getRegisteredEntrance()
            CardSdkLog.a.i(
                getLogTag(),
                "queryAndNotify, registeredEntrances = $registeredEntrances,recomdType = $recomdType",
                isOnlyDefaultDebug = true
            )
            //指定了入口时只查询该入口
            entranceType?.also {
                // Narrows the query to the requested entrance even if it has no observers;
                // register calls this right after adding its observer.
                registeredEntrances = setOf(it)
            }
            // The result replaces mRecommendList as a whole, even when only one entrance was
            // queried, so later full notifications filter every entrance from whatever this query
            // returned.
            val originList = serviceDao.getCurrentList(registeredEntrances, recomdType)
            entranceType?.also {
                VHTrackerRegistry.f_3.a().c(it).j(2)
            }
            updateRecommendList(originList)
            // An empty result is still stored and delivered, so observers receive an empty list
            // instead of keeping old data.
            if (originList.isEmpty()) {
                CardSdkLog.a.w(getLogTag(), "list from ums is empty!")
            } else {
                CardSdkLog.a.i(
                    getLogTag(),
                    "received data from ums,size = ${originList.size},begin notify observers!",
                    isOnlyDefaultDebug = true
                )
            }
            notifyObserver(entranceType)
        }

    }

    /**
     * The DAO subscription is made only when no observer is held in any entrance, using the
     * entranceType and recommendType of that first caller. Later registrations only join the local
     * map. Every registration then queries its own entrance so the new observer gets an initial
     * list. Registering the same observer twice for one entrance adds nothing to the set, but the
     * query still runs.
     */
    fun register(entranceType: Int, observer: ObserverWrapper<T>, recommendType: Int = 3) {
            if (observerSetCount(mObserversMap) < 1) {
                serviceDao.registerObserver(entranceType,mObserver,recommendType)
            } else {
                CardSdkLog.a.w(getLogTag(),"observer cnt = ${observerSetCount(mObserversMap)} >=1,already registered!")
            }
        addObserverSet(mObserversMap, entranceType, observer)
        //保存观察者，并触发一次该入口的数据刷新
        queryAndNotify(entranceType,recommendType)
    }

    private fun addObserverSet(
        observerSetMap: MutableMap<Int, CopyOnWriteArraySet<ObserverWrapper<T>>>,
        entranceType: Int,
        observer: ObserverWrapper<T>
    ) {
        // Creates the set the first time an entrance is used. Because it is a CopyOnWriteArraySet,
        // adding an observer that is already present does nothing. The logged count is the number
        // of entrance keys, not the number of observers.
        if (observerSetMap[entranceType] == null) {
            val iterator: MutableList<ObserverWrapper<T>> = mutableListOf(observer)
            observerSetMap[entranceType] = CopyOnWriteArraySet(iterator)
        } else {
            observerSetMap[entranceType]?.add(observer)
        }
        CardSdkLog.a.i(
            getLogTag(),
            "addObserver, entranceType = $entranceType, observer count:${observerSetMap.size}"
        )
    }

    private fun observerCount(thisObserverCount: Map<Int, CopyOnWriteArrayList<ObserverWrapper<T>>>):Int {
        return thisObserverCount.values.sumOf { it.size }
    }

    /**
     * Sums the observers across all entrances, and an emptied set counts as zero. The register and
     * unregister methods use this total to decide when to subscribe or unsubscribe mObserver.
     */
    private fun observerSetCount(thisObserverSetCount: Map<Int, CopyOnWriteArraySet<ObserverWrapper<T>>>):Int {
        return thisObserverSetCount.values.sumOf { it.size }
    }

    /**
     * Removes one observer. mObserver is unsubscribed from the DAO, with microId passed through,
     * only when no observer remains anywhere. Removing an unknown observer still runs the check.
     * The entrance key stays in the map even when its set becomes empty.
     */
    fun unregister(entranceType: Int, observer: ObserverWrapper<T>,microId :Int =3) {
        mObserversMap[entranceType]?.remove(observer)
        if(observerSetCount(mObserversMap) < 1) {
            serviceDao.unregisterObserver(mObserver,microId)
        }else{
            CardSdkLog.a.w(getLogTag(),"ServiceDecision unregister,remain observer cnt = ${observerSetCount(mObserversMap)} >= 1,do noting!")
        }
        // The tracker receives the map's key count, which still includes entrances whose sets are
        // empty.
        VHTrackerRegistry.f_3.a().c(entranceType).o(mObserversMap.size, microId, "unregister")
    }

    open fun unregisterAll(entranceType: Int,microId :Int =3) {
        // Unlike unregister, this drops the whole entrance key, so notifyAllObservers and
        // setUTraceIntent no longer see that entrance.
        mObserversMap.remove(entranceType)
                if(observerSetCount(mObserversMap) < 1){
                    serviceDao.unregisterObserver(mObserver,microId)
                    CardSdkLog.a.w(getLogTag(),"ServiceDecision unregisterAll,remain observer cnt = ${observerSetCount(mObserversMap)} < 1,serviceDao.unregisterObserver")
                }else{
                    CardSdkLog.a.w(getLogTag(),"ServiceDecision unregisterAll,remain observer cnt = ${observerSetCount(mObserversMap)} >= 1,do noting!")
                }
            VHTrackerRegistry.f_3.a().c(entranceType).o(mObserversMap.size, microId, "unregister")
    }

    fun unregisterByEntrance(entranceType: Int) {
        CardSdkLog.a.i(getLogTag(), "unregisterByEntrance entrance = $entranceType!")
        // Empties the entrance's set but keeps its key, so notifyAllObservers still filters and
        // traces that entrance with no one to deliver to. The DAO is unsubscribed without a
        // microId argument.
        mObserversMap[entranceType]?.clear()
        if (observerSetCount(mObserversMap) < 1) {
            serviceDao.unregisterObserver(mObserver)
        }
    }



    /**
     * Push path handed to serviceDao.registerObserver. For each new list, it opens span 922008
     * under the DAO's trace context, stores that child context in every ServiceInfo's extras (null
     * when there is no context), and opens and closes a 1000 span per item. It then replaces
     * mRecommendList, notifies all observers, and ends the 922008 span. Without a DAO trace
     * context, the list is still stored and delivered.
     */
    private val mObserver: (List<T>) -> Unit = { newList ->


        val context = serviceDao.getUtraceContext()
        var childContext: UTraceContext? = null
        context?.let {
            //链路开始
            CardSdkLog.a.d(getLogTag(), "mObserver parentCtx = $context")
            // childContext stays null when getUtraceContext returns null or the start fails; every
            // later UTrace call on it is then skipped.
            childContext = UTrace.start(it, spanName = "922008")
            childContext?.apply {

                    UTrace.addTraceTags(
                        this,
                        mapOf(
                            "seedling_sdk_ver" to "${CardSdkLog.d ?: ""}",
                            "panta_client_ver" to CardSdkLog.b()
                        )
                    )
                    // This hard cast requires every element to be a ServiceInfo whenever a trace
                    // context exists. Elsewhere in this class, other item types are passed over
                    // with as?.
                    UTrace.addSpanTags(
                        this, mapOf(
                            "app_ver" to CardSdkLog.i,
                            "service_ids" to JSONArray(newList.map { item -> (item as ServiceInfo).serviceId }).toString()
                        )
                    )
                }

        }

        if(newList.isEmpty()){
            CardSdkLog.a.d(getLogTag(), "service list is null, upload error")
            // An empty list is reported as an error on the span but still flows on, so observers
            // receive the empty list.
            childContext?.also { UTrace.error(it,9220081,"service list is null") }
        }

        newList.forEach {

            (it as? ServiceInfo)?.extras?.put("SecondTermTraceContext", childContext)

        }
        setUTraceIntent(newList, "1000", null)
        CardSdkLog.a.i(
            getLogTag(),
            "receive onChange event from static sdk,step1,origin data size = ${newList.size}"
        )
        updateRecommendList(newList)
        notifyAllObservers()
        if (newList.isEmpty()) {
            CardSdkLog.a.w(getLogTag(), "list from static sdk is empty!")
        }
        childContext?.run {
            // The span is ended only after notifyAllObservers returns, so it encloses the
            // onListChanged calls made there.
            UTrace.end(this)
        }

    }



    /**
     * Collects only entrances whose observer set is non-empty, so entrances emptied by unregister
     * or unregisterByEntrance are left out of unlock tracking and full queries.
     */
    private fun getRegisteredEntrance():MutableSet<Int> {

        val observerSet = mutableSetOf<Int>()
        mObserversMap.keys.forEach {
            val theEntrance = it.toInt()
            if (!mObserversMap[theEntrance].isNullOrEmpty()) {
                observerSet.add(theEntrance)
            }
        }
        return observerSet
    }

    private fun notifyObserver(entranceType: Int?= null) {
        CardSdkLog.a.i(
            getLogTag(),
            "begin to notifyObserver entranceType = $entranceType",
            isOnlyDefaultDebug = true
        )
        // Null means a full refresh of every entrance; a given type notifies only that entrance's
        // observers.
        entranceType ?.also {
            notifyObserversByEntranceType(it)
        } ?: kotlin.run {
            notifyAllObservers()
        }

    }

    /**
     * 根据入口类型，过滤静态服务列表
     * @param entranceType 入口类型
     * @param recommendList 静态服务列表
     * @param observerCount 观察者数量,不传不会打日志
     */
    fun filterStaticServiceList(
        entranceType: Int,
        recommendList: CopyOnWriteArrayList<T>,
        observerCount: Int?,
        notValidJSONObject: JSONObject? = null
    ): List<T> {
        //获取过滤前的服务ID
        val entrance = Entrance.findByType(entranceType)
        // Example: ids before [a, b, c] and after [a, c] give filtered {b}. subtract works on
        // sets, so duplicate ids collapse and the order follows the before-list.
        val serviceIdsBeforeFilter = getServiceIds(recommendList)
        //获取过滤后的服务列表
        val resultList = getFilterList(recommendList, entranceType, notValidJSONObject)
        //获取过滤后的服务ID
        val resultServiceIds = getServiceIds(resultList)
        //获取过滤掉的服务ID
        val filterServiceIds = serviceIdsBeforeFilter.subtract(resultServiceIds.toSet())

        // Concatenates the card size descriptions of kept ServiceInfo items with no separator;
        // other item types add nothing. The string and the filtered ids go to the entrance's
        // tracker.
        var desc = StringBuilder()
        resultList.forEachIndexed { index, cardServiceInfo ->
            run {
                desc.append((cardServiceInfo as? ServiceInfo)?.getCardSizeListDesc() ?: "")
            }

            CardSdkLog.a.i(
                getLogTag(),
                "filterStaticServiceList entrance:${entrance}, receive from static sdk after filter, index:$index, Info:${(cardServiceInfo as? ServiceInfo)?.infoMsg()}"
            )
        }

        VHTrackerRegistry.f_3.a().c(entranceType).i(desc.toString(), filterServiceIds.toList())

        // The summary log is written only when a count is given. Both notify methods pass the
        // observer set size, which is null for an entrance with no set.
        observerCount?.run {
            CardSdkLog.a.i(
                getLogTag(),
                "filterStaticServiceList observers count = $this, entrance:${entrance}, " +
                        "after filter finally to entrance list size = ${resultList.size}, serviceIds:$resultServiceIds, " +
                        "serviceIdsBeforeFilter size:${serviceIdsBeforeFilter.size}, serviceIds:$serviceIdsBeforeFilter, " +
                        "filtered serviceIds:$filterServiceIds"
            )
        }
        return resultList
    }
    /**
     *
     *筛选当前入口的权益，根据entrance 判断
     *
     * @param originalList 总权益列表
     * @param entranceType 本地微件入口类型
     * @param notValidJSONObject 传该参数会保存被过滤的入口和尺寸数据
     * @return 本入口权益列表
     */
    fun getFilterList(originalList: List<T>,entranceType: Int,notValidJSONObject: JSONObject?= null) : List<T>{

        // The collection lists exist only when a JSON object was passed; otherwise they stay null
        // and nothing is recorded.
        val needCollectInValid = notValidJSONObject != null
        var inValialBrandSet: ArrayList<String>? = if(needCollectInValid){ArrayList<String>()} else null
        var inValialSizeSet: ArrayList<String>? = if (needCollectInValid){ArrayList<String>()}else null
        val entrance = Entrance.findByType(entranceType)
        // An item is kept only if both checks pass. Example: s1 fails isSupportEntrance and s2
        // fails only isContainValidSize. With a JSON object passed, it ends up holding
        // inValidEntrance as ["s1"] and inValidSize as ["s2"], each stored as a JSON array string.
        val resultList = originalList.filter {
            val isSupportThisEntrance = isSupportEntrance(it,entranceType)
            val isInValidSize = isContainValidSize(it,Entrance.findByType(entranceType))
            //入口要支持，size 不能过滤
            val isSupport = isSupportThisEntrance && isInValidSize
            if (!isSupport) {
                CardSdkLog.a.i(
                    getLogTag(),
                    "getFilterList, entrance:$entrance isSupported:$isSupportThisEntrance, isContainValidSize:$isInValidSize info:${(it as? ServiceInfo)?.infoMsg()}"
                )
                //被过滤的要记录下来
                if (needCollectInValid && it is ServiceInfo){
                    if (!isSupportThisEntrance){
                        inValialBrandSet?.add(it.serviceId)
                    }
                    if (!isInValidSize){
                        inValialSizeSet?.add(it.serviceId)
                    }
                }
            }
            isSupport

        }

        // A key is written only when something was rejected for that reason, so any existing value
        // under that key is otherwise left as it was.
        if (needCollectInValid){
            if (!inValialBrandSet.isNullOrEmpty()){
                notValidJSONObject?.put(filterEntranceKey,JSONArray(inValialBrandSet).toString())
            }
            if (!inValialSizeSet.isNullOrEmpty()){
                notValidJSONObject?.put(filterSizeKey,JSONArray(inValialSizeSet).toString())
            }
        }

        return resultList

    }

    /**
     * Filtering and its tracker report run even when the entrance has no observers, and delivery
     * then does nothing. Every observer of the entrance receives the same result list instance.
     */
    private fun notifyObserversByEntranceType(entranceType: Int) {
        val entrance = Entrance.findByType(entranceType)
        CardSdkLog.a.i(
            getLogTag(),
            "notifyObserversByEntranceType entrance:${entrance} begin"
        )
        //对观察者列表进行分发
        val observers = mObserversMap[entranceType]

        val resultList = filterStaticServiceList(entranceType, mRecommendList,observers?.size)
        observers?.let {

            VHTrackerRegistry.f_3.a().c(entranceType).n( observers.size)
            it.forEach { observer ->
                observer.onListChanged(resultList)
            }
        }
    }

    /**
     * Makes two passes over the entrance keys. The first filters each entrance through
     * filterStaticServiceList to log and to build the entrance-to-ids map tagged on the 1001
     * spans. The second filters again with getFilterList and delivers the result.
     */
    private fun notifyAllObservers() {
            CardSdkLog.a.i(
                getLogTag(),
                "notifyAllObservers, receive changed from static sdk,step2,observers = $mObserversMap"
            )

            //获取分发本地微窗的service id
            val serviceIdsMap = mutableMapOf<Entrance, String>()
            mObserversMap.keys.forEach {
                val entranceType = it.toInt()
                val entrance = Entrance.findByType(entranceType)
                val observers = mObserversMap[entranceType]
                val resultList = filterStaticServiceList(entranceType, mRecommendList,observers?.size)
                serviceIdsMap[entrance] = getServiceIds(resultList).toString()
            }
            // When reached from mObserver, each item's utraceContext is already its 1000 span, so
            // the 1001 spans become children of it.
            setUTraceIntent(mRecommendList, "1001", mapOf("entranceReceiveServiceIdList" to serviceIdsMap.toString()))




        // Iterating ConcurrentHashMap keys tolerates concurrent registration. An entrance whose
        // key is removed between reading the key and reading its set takes the warning branch.
        mObserversMap.keys.forEach {
            val entranceType = it.toInt()
            val  list = getFilterList(mRecommendList,entranceType)
            val observers = mObserversMap[entranceType]
            observers?.also {

                VHTrackerRegistry.f_3.a().c(entranceType).n( observers.size)
                observers.forEach { observer ->
                    observer.onListChanged(list)
                }
            } ?: kotlin.run {
                CardSdkLog.a.w(
                    getLogTag(),
                    "notifyAllObservers, entrance of $entranceType has no observer,just return."
                )
            }
        }
    }

    /**
     * For each ServiceInfo with a trace context, opens a child span named spanName and tags it
     * with spanMap, or with default version, item and entrance tags when spanMap is null. The span
     * is then ended immediately. Items with no context are only logged as errors.
     */
    private fun setUTraceIntent(
        list: List<T>,
        spanName: String,
        spanMap: Map<String, String>?
    ) {
        for (service in list) {
            (service as? ServiceInfo)?.apply {

                this.utraceContext?.let { parentCtx ->
                    CardSdkLog.a.i(
                        getLogTag(),
                        "setUTraceIntent,serviceId:${this.serviceId},UTrace.start spanName:${spanName},GarsatiaCardSdk get intent_trace from static manager sdk is $utraceContext"
                    )

                    val spanContext = UTrace.start(parentCtx, spanName = spanName)
                    // The item's context is replaced by the new span, so successive calls chain,
                    // with the 1000 span becoming the parent of the 1001 span. If UTrace.start
                    // returns null, the context becomes null and later calls for this item take
                    // the error branch.
                    this.utraceContext = spanContext
                    spanContext?.let { ctx ->
                        spanMap?.apply {
                            UTrace.addSpanTags(ctx, this)
                        } ?: kotlin.run {
                            UTrace.addSpanTags(
                                ctx, mapOf(
                                    "sdkVersion" to CardSdkLog.b(),
                                    "pluginVersion" to (CardSdkLog.d ?: ""),
                                    "serviceInfoList" to (service as ServiceInfo).infoMsg(),
                                    "observeEntrance" to mObserversMap.keys.map {
                                        Entrance.findByType(it.toInt())
                                    }.toString()
                                )
                            )
                        }
                        UTrace.end(ctx)
                    }
                } ?: run {
                    CardSdkLog.a.e(
                        getLogTag(),
                        "setUTraceIntent,serviceId:${this.serviceId},GarsatiaCardSdk get intent_trace from static manager sdk is null,context is wrong!"
                    )
                }
            }

        }

    }
    private fun addObserver(
        observerMap: MutableMap<Int, CopyOnWriteArrayList<ObserverWrapper<T>>>,
        entranceType: Int,
        observer: ObserverWrapper<T>
    ) {
        if (observerMap[entranceType] == null) {
            observerMap[entranceType] = CopyOnWriteArrayList(mutableListOf(observer))
        } else {
            observerMap[entranceType]?.add(observer)
        }
        CardSdkLog.a.i(
            getLogTag(),
            "addObserver, entranceType = $entranceType, observer count:${observerMap.size}"
        )
    }



    private fun updateRecommendList(newList: List<T>) {
        // Replaces the contents in place rather than swapping the list, so holders of
        // mRecommendList or of getCurListFromCache's result see the new items.
        mRecommendList.clear()
        mRecommendList.addAll(newList)
    }







}
