/*
 * Relays one entrance type's recommendation list from StaticSdk to registered DecisionObserver
 * callbacks. The first observer registered causes one ListObserver to be registered with
 * StaticSdk, and later registrations pull the list at once instead. Each incoming list is cached
 * raw in mRecommendList, then filtered by DecisionHelper and converted to ServiceInfo before all
 * observers receive it. When the bind-client switch is on, a non-empty list binds the UMS client
 * and an empty one schedules an unbind five minutes later, which new data cancels. Removing the
 * last observer, or all of them, drops both map entries and unregisters from StaticSdk.
 */
package garsatia.decision

import android.content.Context
import com.garsatia.fundation.internal.track.TrackEventManager
import com.garsatia.fundation.internal.track.TrackEventRecorder
import com.garsatia.fundation.internal.utils.ThreadUtils
import com.garsatia.server.content.recommendlist.ListObserver
import com.garsatia.server.content.recommendlist.ServiceInfo as StaticServiceInfo
import com.garsatia.server.content.sdk.StaticSdk
import config.LogBooleanHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import logging.PantanalLogger
import org.json.JSONObject
import garsatia.app.bean.Entrance
import java.util.ArrayList
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Every map lookup and SDK call in this class uses this adapter's own entranceType, so each
 * observer map holds at most that one key; context may be null and is handed unchanged to the
 * bind-client switch and BindClientHelper.
 */
class MultiInstanceDecisionAdapter(val entranceType: Int, val context: Context? = null) {
    companion object {
        const val TAG = "MultiInstanceDecisionAdapter"

        // 列表为空后延时5分钟再解绑UMS
        private const val DELAY_TIME = 1000L * 60 * 5
    }

    /**
     * Pending delayed unbind of the UMS client; null means none is pending, and it is cleared by
     * the coroutine's finally block or when a non-empty list arrives.
     */
    private var unbindJob: Job? = null

    // entranceType->Set<DecisionObserver>
    private val entranceToOuterObserver = ConcurrentHashMap<Int, CopyOnWriteArraySet<DecisionObserver>>()

    // entranceType->ListObserver，顶层入口需要只注册一次到StaticSdk
    private val entranceToInnerObserver = ConcurrentHashMap<Int, ListObserver>()

    /**
     * Last raw list received from StaticSdk, replaced wholesale on each notify; it stays empty
     * until the first query or callback.
     */
    private val mRecommendList: CopyOnWriteArrayList<StaticServiceInfo> by lazy {
        CopyOnWriteArrayList()
    }

    /**
     * Created only when the bind-client switch is on at registration time, so it stays null
     * otherwise.
     */
    private var bindClientHelper: BindClientHelper? = null

    /**
     * Gets or creates the set for the key; the set ignores an observer that is already present, so
     * registering the same observer twice leaves a single entry and one callback per notify.
     */
    private fun ConcurrentHashMap<Int, CopyOnWriteArraySet<DecisionObserver>>.addObserver(
        entranceType: Int,
        observer: DecisionObserver
    ) {
        val list = this[entranceType] ?: CopyOnWriteArraySet<DecisionObserver>().also {
            this[entranceType] = it
        }

        list.add(observer)
        PantanalLogger.logger.i(TAG, "addObserver, entranceType = " + entranceType + ", observer count:" + list.size)
    }

    private fun getEntranceName(): String {
        return Entrance.findByType(entranceType).toString()
    }

    /**
     * 通知该入口类型下注册的所有observer
     */
    private fun notifyObserversByEntranceType(staticServiceList: List<StaticServiceInfo>) {
        // Filtering works on this copy, so it does not depend on the caller's list.
        val localList: CopyOnWriteArrayList<StaticServiceInfo> = CopyOnWriteArrayList()
        localList.addAll(staticServiceList)
        val entrance = getEntranceName()
        PantanalLogger.logger.v(TAG, "notifyObserversByEntranceType begin, entranceType:$entrance")

        val observers = entranceToOuterObserver[entranceType]
        // Passed to the filter as an extra output; if the filter fills it, its string form goes
        // into extraList for the notify tracking event.
        val jsonArray = JSONObject()
        val filterList = DecisionHelper.filterStaticServiceList(entranceType, localList, observers?.size, jsonArray)
        val extraList = ArrayList<Any>()
        if (jsonArray.length() > 0) {
            extraList.add(jsonArray.toString())
        }

        // Built once and shared, so every observer receives the same converted list; the final log
        // reads its size, so the mapping runs even when there are no observers.
        val newListToEntrance: List<ServiceInfo> by lazy {
            filterList.map {
                it.toDecisionServiceInfo(entranceType)
            }
        }

        // With no observer set for this entrance, no callback fires and no notify event is
        // tracked; only the summary log below runs.
        observers?.let {
            it.forEach { observer ->
                observer.onListChanged(newListToEntrance)
            }

            TrackEventRecorder.trackNotify(
                TrackEventManager.getInstance().getRecorder(entranceType), extraList, it.size, 1
            )
            newListToEntrance.forEachIndexed { index, serviceInfo ->
                PantanalLogger.logger.i(
                    TAG,
                    "notifyObserversByEntranceType entranceType:" + entrance + ", finally to entrance" +
                        " serviceInfo, index:" + index + ", totalSize:" + newListToEntrance.size +
                        ", info:" + serviceInfo
                )
            }
        }

        PantanalLogger.logger.i(
            TAG,
            "notifyObserversByEntranceType done, entranceType:" + entrance +
                ",total observer count = " +
                (observers?.size ?: 0) +
                ", total service size = " +
                newListToEntrance.size
        )
    }

    /**
     * The cache is updated before observers are called, so an observer that reads
     * getCacheMultiInstanceRecommendList inside onListChanged already sees the new list.
     */
    private fun notifyToObservers(staticServiceList: List<StaticServiceInfo>) {
        updateRecommendList(staticServiceList)
        notifyObserversByEntranceType(staticServiceList)
    }

    /**
     * 同步拉取推荐列表.
     * 1、从UMS拉取数据；2、再通知给各个observer
     */
    private fun queryAndNotify(recomdType: Int) {
        PantanalLogger.logger.i(TAG, "queryAndNotify,begin entrance = ${getEntranceName()}")
        TrackEventManager.getInstance().getRecorder(entranceType).recordQueryStep(1)
        // An empty result is still passed on, so observers receive an empty list rather than
        // keeping stale entries.
        val resultList = queryMultiInstanceRecListToStaticSdk(recomdType)
        if (resultList.isEmpty()) {
            PantanalLogger.logger.w(TAG, "queryAndNotify, list from ums is empty!")
        } else {
            PantanalLogger.logger.i(
                TAG,
                "queryAndNotify, received data from ums,size = " + resultList.size +
                    ",begin notify observers!",
                true
            )
        }
        notifyToObservers(resultList)
    }

    /**
     * 从StaticSdk同步拉取结果
     */
    private fun queryMultiInstanceRecListToStaticSdk(recomdType: Int): List<StaticServiceInfo> {
        // A blocking query for just this entrance; query step 1 is recorded before the call and
        // step 2 after it returns.
        val result = StaticSdk.getInstance().queryRecommendList(setOf(entranceType), recomdType, true)
        TrackEventManager.getInstance().getRecorder(entranceType).recordQueryStep(2)
        PantanalLogger.logger.i(
            TAG, "queryMultiInstanceRecListToStaticSdk from static sdk end," +
                "recomdType = " + recomdType + ",list size = " + result.size +
                ",entranceType=" + entranceType,
            true
        )
        return result
    }

    private fun registerMultiInstanceObserverToStaticSdk(recomdType: Int) {
        val entrance = getEntranceName()
        TrackEventManager.getInstance().getRecorder(entranceType).recordStage(11)
        PantanalLogger.logger.i(
            TAG,
            "registerMultiInstanceObserverToStaticSdk, recomdType = $recomdType,entrance = $entranceType",
            true
        )

        // 判断是否开启绑定ums进程的功能开关
        val needLoad = LogBooleanHelper.isBindClientEnabled(context)
        if (needLoad && bindClientHelper == null) {
            bindClientHelper = BindClientHelper(context)
        }

        // Runs on each list pushed by StaticSdk; the second callback argument is ignored.
        val listObserver = ListObserver { newList, _ ->
            val dataList = DecisionHelper.getSimplifyServiceList(newList)
            PantanalLogger.logger.i(
                TAG,
                "onListChanged, initData size = ${newList.firstOrNull()?.initData?.length} $entrance receive new list from staic sdk,list size = $dataList"
            )
            val instance = TrackEventManager.getInstance().getRecorder(entranceType)
            // Marks the trigger only when none is set, so an earlier trigger for this recorder is
            // kept.
            if (instance.trigger.isEmpty()) {
                instance.markTrigger("ums_notity")
            }
            instance.recordStage(31)
            // Exceptions from filtering or from observers are swallowed, so the bind and unbind
            // handling below still runs.
            kotlin.runCatching {
                notifyToObservers(newList)
            }

            if (needLoad) {
                //判断是否需要绑定并延迟解绑ums进程
                bindClientHelper?.setListSize(newList.size)

                // Data is back, so any pending unbind is cancelled; binding runs through
                // ThreadUtils.execute, and only when the helper exists and reports it is not
                // bound, because a null helper makes the comparison false.
                if (newList.isNotEmpty()) {
                    unbindJob?.cancel()
                    unbindJob = null
                    PantanalLogger.logger.i(
                        TAG,
                        "registerMultiInstanceObserverToStaticSdk" +
                            ", start bind ums client isBound=" + bindClientHelper?.isBound()
                    )
                    if (bindClientHelper?.isBound() == false) {
                        ThreadUtils.execute {
                            bindClientHelper?.bindUmsClient(context)
                        }
                    }
                } else if (unbindJob == null) {
                    unbindJob = CoroutineScope(Dispatchers.Main).launch {
                        try {
                            delay(DELAY_TIME)
                            PantanalLogger.logger.i(
                                TAG,
                                "registerMultiInstanceObserverToStaticSdk, start unbind ums client"
                            )
                            bindClientHelper?.unbindUmsClient(context)
                        } catch (e: CancellationException) {
                            PantanalLogger.logger.i(
                                TAG,
                                "has canceled unbind job!"
                            )
                        } finally {
                            // Clearing the reference lets the next empty list schedule a new
                            // unbind.
                            unbindJob = null
                        }
                    }
                }
            }
            if (newList.isEmpty()) {
                PantanalLogger.logger.w(TAG, "list from static sdk is empty!")
            }
        }
        // The inner map entry is what registerMultiInstanceDecisionListCallBack checks, so it is
        // set once the listener has been registered.
        StaticSdk.getInstance().registerListObserver(entranceType, recomdType, true, listObserver)
        entranceToInnerObserver[entranceType] = listObserver
        PantanalLogger.logger.i(TAG, "registerMultiInstanceObserverToStaticSdk done,entrance=$entrance")
    }

    /**
     * Passes recomdType through with the same true flag used at registration.
     */
    private fun unregisterEntranceTypeInStaticSdkObserver(entranceType: Int, recomdType: Int) {
        StaticSdk.getInstance().unregisterListObserver(entranceType, recomdType, true)
    }

    private fun updateRecommendList(list: List<StaticServiceInfo>) {
        mRecommendList.clear()
        mRecommendList.addAll(list)
    }

    /**
     * 只是拿到缓存的多实例入口的推荐列表
     */
    fun getCacheMultiInstanceRecommendList(): List<ServiceInfo> {
        // Reads only the cache and makes no SDK call; it filters by entrance with
        // filterStaticServiceListByEntrance, not the observer-aware filter used for notifying.
        return DecisionHelper.filterStaticServiceListByEntrance(mRecommendList, entranceType).map {
            it.toDecisionServiceInfo(entranceType)
        }
    }

    /**
     * 获取当前多实例入口的推荐列表
     */
    fun getCurMultiInstanceRecommendList(recomdType: Int): List<ServiceInfo> {
        val entrance = getEntranceName()
        PantanalLogger.logger.i(TAG, "getCurMultiInstanceRecommendList begin, entrance = $entrance")
        // A fresh blocking query whose result is neither cached nor sent to observers.
        val originList = queryMultiInstanceRecListToStaticSdk(recomdType)
        val newList: List<ServiceInfo> =
            DecisionHelper.filterStaticServiceListByEntrance(originList, entranceType).map {
                it.toDecisionServiceInfo(entranceType)
            }
        PantanalLogger.logger.i(
            TAG,
            "getCurMultiInstanceRecommendList end,entrance = $entrance" +
                ",originList size = " +
                originList.size +
                ",resultList size = " +
                newList.size
        )
        return newList
    }

    /**
     * 注册监听多实例入口列表数据变化的回调
     */
    fun registerMultiInstanceDecisionListCallBack(
        observer: DecisionObserver,
        recomdType: Int
    ) {
        val entrance = getEntranceName()
        PantanalLogger.logger.i(
            TAG,
            "registerMultiInstanceDecisionListCallBack begin," +
                "entrance=$entrance"
        )

        //放到观察者列表中
        entranceToOuterObserver.addObserver(entranceType, observer)

        TrackEventManager.getInstance().getRecorder(entranceType).trackRegister(
            entranceToOuterObserver.size,
            recomdType,
            "register_multi_instance"
        )

        // On first registration the data arrives later through the listener; when a listener
        // already exists, the list is queried now and sent to every registered observer, not only
        // the new one.
        if (!entranceToInnerObserver.containsKey(entranceType)) {
            // 尚未注册到StaticSdk时先注册
            registerMultiInstanceObserverToStaticSdk(recomdType)
        } else {
            //已注册过，实时拉取一次并通知
            queryAndNotify(recomdType)
            PantanalLogger.logger.i(
                TAG,
                "registerMultiInstanceDecisionListCallBack,already register to staticSdk," +
                    "entrance=$entrance" +
                    ",no more do it again."
            )
        }
        PantanalLogger.logger.i(
            TAG,
            "registerMultiInstanceDecisionListCallBack done," +
                "entrance=$entrance"
        )
    }

    /**
     * 取消注册该入口类型所有的observer
     */
    fun unregisterAllMultiInstanceListCallback(recomdType: Int) {
        // No observer set exists, but a listener may still be registered, so the inner entry is
        // dropped and StaticSdk is told to unregister anyway.
        if (!entranceToOuterObserver.containsKey(entranceType)) {
            PantanalLogger.logger.i(
                TAG, "unregisterAllMultiInstanceListCallback ," +
                    "entrance= " + getEntranceName() + ",unregister entranceType = " + entranceType +
                    " in StaticSdk、entranceToOuterObserver and entranceToInnerObserver"
            )
            entranceToInnerObserver.remove(entranceType)
            unregisterEntranceTypeInStaticSdkObserver(entranceType, recomdType)
        } else {
            // Observers exist without a listener, so only the observer set is dropped and
            // StaticSdk is not called.
            if (!entranceToInnerObserver.containsKey(entranceType)) {
                entranceToOuterObserver.remove(entranceType)
                PantanalLogger.logger.i(
                    TAG, "unregisterAllMultiInstanceListCallback ," +
                        "entrance= ${getEntranceName()},not register")
                return
            }
            // Kept only so the log below can report how many observers were removed.
            val remainObserver = entranceToOuterObserver[entranceType]
            unregisterEntranceTypeInStaticSdkObserver(entranceType, recomdType)
            entranceToInnerObserver.remove(entranceType)
            entranceToOuterObserver.remove(entranceType)
            // The remaining observer count is tracked as 0 because the whole set has just been
            // removed.
            TrackEventManager.getInstance().getRecorder(entranceType).trackUnregister(
                0,
                "unregister_multi_instance",
                recomdType
            )
            PantanalLogger.logger.i(
                TAG, "unregisterAllMultiInstanceListCallback " +
                    "entrance= ${getEntranceName()}" +
                    ",remove " +
                    entranceType +
                    " observer size = " +
                    remainObserver?.size
            )
        }
    }

    /**
     * 取消注册监听多实例入口列表数据变化的回调
     */
    fun unregisterMultiInstanceListCallback(
        observer: DecisionObserver,
        recomdType: Int
    ) {
        val remainObserver: CopyOnWriteArraySet<DecisionObserver>? =
            entranceToOuterObserver[entranceType]
        // removeResult is null when no set exists and false when the observer was not in the set.
        val removeResult: Boolean? = remainObserver?.remove(observer)
        PantanalLogger.logger.i(
            TAG,
            "unregisterMultiInstanceListCallback begin,entrance= " + getEntranceName() +
                ",remain observer count = " +
                remainObserver?.size +
                ",removeResult = " +
                removeResult
        )
        // A missing set or one left empty by this removal unregisters from StaticSdk and drops
        // both map entries; otherwise the listener stays for the remaining observers.
        if (remainObserver == null || remainObserver.isEmpty()) {
            unregisterEntranceTypeInStaticSdkObserver(entranceType, recomdType)
            entranceToInnerObserver.remove(entranceType)
            entranceToOuterObserver.remove(entranceType)
            PantanalLogger.logger.i(
                TAG, "unregisterMultiInstanceListCallback to static sdk," +
                    "entrance= ${getEntranceName()}" +
                    ",total observer count = ${remainObserver?.size}"
            )
        } else {
            PantanalLogger.logger.i(
                TAG, "unregisterMultiInstanceListCallback do nothing," +
                    "remain observer count = ${remainObserver.size}"
            )
        }
        // Tracked on both paths with the remaining count, which is null when no set existed.
        TrackEventManager.getInstance().getRecorder(entranceType).trackUnregister(
            remainObserver?.size,
            "unregister_multi_instance",
            recomdType
        )
    }
}
