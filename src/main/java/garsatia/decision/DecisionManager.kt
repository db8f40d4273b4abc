/*
 * Serves as the per-entrance front door of the decision data layer. A companion registry hands out
 * one DecisionManager per entrance type, and each manager routes IServiceDecision calls to one of
 * three lazily built adapters: plain service lists and their observers go to
 * NormalDecisionAdapter, multi-instance lists to MultiInstanceDecisionAdapter, and scene lists to
 * SceneDecisionAdapter. Service lookups and sub-domain disabling go straight to
 * SeedlingServiceHelper, and statistics go straight to StatisticsManager. The entrance type fixed
 * at construction is either baked into an adapter or passed on each call, so a manager only acts
 * for its own entrance.
 */
package garsatia.decision

import android.content.Context
import android.util.SparseArray
import encoding.StringEncoder
import logging.PantanalLogger
import garsatia.app.bean.Entrance
import garsatia.decision.service.SeedlingServiceHelper
import garsatia.decision.statistics.StatisticsManager

/**
 * 数据层对外接口类
 */
class DecisionManager private constructor(
    private val entranceType: Int,
    private val context: Context?,
    private val isSupportChildThread: Boolean,
    private val isFromSeedlingPlugin: Boolean,
    private val extrasInfo: Map<String, Any>,
) : IServiceDecision {
    /**
     * Built on first use under Kotlin's default synchronized lazy mode, so a manager that never
     * touches multi-instance lists never creates this adapter; it keeps the entrance type and the
     * context from the call that created this manager.
     */
    private val multiInstanceDecisionAdapter by lazy {
        MultiInstanceDecisionAdapter(entranceType, context)
    }

    /**
     * Same one-time lazy build as the other adapters, with the synchronized mode written out;
     * isSupportChildThread is handed to this adapter and is read nowhere else in this class.
     */
    private val normalDecisionAdapter by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        NormalDecisionAdapter(entranceType, isSupportChildThread)
    }

    /**
     * Gets only the context; unlike the other two adapters, it receives the entrance type on every
     * call rather than at construction.
     */
    private val sceneDecisionAdapter by lazy {
        SceneDecisionAdapter(context)
    }


    /**
     * Runs once per manager, which means once per entrance type, because getInstance caches each
     * instance it builds.
     */
    init {
        if (isFromSeedlingPlugin) {
            // The version log and tag prefixes are set before the init log line below, so that
            // line is written after the prefixes are reset.
            PantanalLogger.addAppVersionLog("1.3.160", "10030160", "16ef4dc")
            PantanalLogger.resetLogTagPrefix("Panta_SDP")
            val entrance = Entrance.findByType(entranceType)
            val subTag = entrance.shortName + "_P"  // '_P'代表service_decision的逻辑走了插件的逻辑
            PantanalLogger.resetLogTagSecondaryPrefix(subTag)
        }
        PantanalLogger.i(TAG, "DecisionManager init,isFromSeedlingPlugin =${isFromSeedlingPlugin}.")

        // 在这里主动加载类DecisionManager,执行注册方法
        StringEncoder.register(DecisionManager::class.java)
        PantanalLogger.i(TAG, "DecisionManager init,extrasInfo =${extrasInfo}")
    }

    /**
     * Resolves the name through Entrance.findByType on every call; the logging in the list getters
     * calls it once per line, including once per list item.
     */
    private fun getEntranceName(): String {
        return Entrance.findByType(entranceType).toString()
    }

    /**
     * Parses a fixed string literal rather than reading a stored number; if parsing throws, the
     * message is logged and 0L is returned, so no exception leaves this method.
     */
    override fun getCurrentServiceDecisionVersion(): Long {
        return try {
            "10030160".toLong()
        } catch (e: Exception) {
            PantanalLogger.e(TAG, "getCurrentServiceDecisionVersion error msg = ${e.message}")
            0L
        }
    }

    /**
     * Does not depend on the entrance: the sub-domain goes straight to SeedlingServiceHelper and
     * its Boolean is returned unchanged, with entranceType used only in the log.
     */
    override fun disableSubDomain(subDomain: String): Boolean {
        val result = SeedlingServiceHelper.disableSubDomain(subDomain)
        PantanalLogger.i(TAG, "disableSubDomain subDomain:$subDomain, entranceType:$entranceType, result:$result")
        return result
    }

    /**
     * Returns the adapter's own mutable list after logging its size and then each element.
     */
    override fun getCacheMultiInstanceRecommendList(): MutableList<ServiceInfo> {
        PantanalLogger.i(TAG, "entrance = ${getEntranceName()} begin to getCacheMultiInstanceRecommendList")
        val list = multiInstanceDecisionAdapter.getCacheMultiInstanceRecommendList()
        PantanalLogger.i(TAG, "entrance = ${getEntranceName()} getCacheMultiInstanceRecommendList,final list size = ${list.size}")
        // Writes one line per element, each repeating the total; two items give lines idx=0 and
        // idx=1, both showing size 2. An empty list produces only the size line.
        list.forEachIndexed { index, serviceInfo ->
            PantanalLogger.i(TAG, "entrance = ${getEntranceName()} getCacheMultiInstanceRecommendList," +
                    "final list size = ${list.size},idx=$index info:$serviceInfo")
        }
        return list
    }

    /**
     * Unlike the other list getters, only the start is logged; the adapter's list is returned with
     * no size or item lines.
     */
    override fun getCacheRecommendList(): MutableList<ServiceInfo> {

        PantanalLogger.i(TAG, "entrance = ${getEntranceName()} begin to getCacheRecommendList")
        return normalDecisionAdapter.queryCacheRecommendList()
    }

    override fun getCurMultiInstanceRecommendList(recmdType: Int): MutableList<ServiceInfo> {
        PantanalLogger
            .i(TAG, "entrance = ${getEntranceName()} begin to getCurMultiInstanceRecommendList,recmdType = $recmdType")

        val list = multiInstanceDecisionAdapter.getCurMultiInstanceRecommendList(recmdType)
        // The size line here uses verbose level v, while the per-item lines and the other getters
        // log at i.
        PantanalLogger.v(
            TAG,
            "entrance = ${getEntranceName()} getCurMultiInstanceRecommendList,final list size = ${list.size}"
        )
        list.forEachIndexed { index, serviceInfo ->
            PantanalLogger.i(TAG, "entrance = ${getEntranceName()} getCurMultiInstanceRecommendList," +
                    "final list size = ${list.size},idx=$index info:$serviceInfo")
        }
        return list
    }


    /**
     * Reads the current, not cached, plain list for the given type; the normal adapter performs
     * the query and this method only logs around it.
     */
    override fun getCurrentRecommendList(recmdType: Int): MutableList<ServiceInfo> {
        PantanalLogger.i(TAG, "entrance = ${getEntranceName()} begin to getCurrentRecommendList,recmdType = $recmdType")
        val list = normalDecisionAdapter.queryCurRecommendList(recmdType)
        PantanalLogger.i(TAG, "entrance = ${getEntranceName()} getCurrentRecommendList,final list size = ${list.size}")
        list.forEachIndexed { index, serviceInfo ->
            PantanalLogger.i(TAG, "entrance = ${getEntranceName()} getCurrentRecommendList," +
                    "final list size = ${list.size},idx=$index info:$serviceInfo")
        }
        return list
    }

    /**
     * Declared to return a read-only List, unlike the MutableList getters, but its items are
     * logged the same way.
     */
    override fun getDecisionAllData(): List<ServiceInfo> {
        PantanalLogger.i(TAG, "entrance = ${getEntranceName()} begin to getDecisionAllData")
        val list = normalDecisionAdapter.queryDecisionAllData()
        PantanalLogger.i(TAG, "entrance = ${getEntranceName()} getDecisionAllData,final list size = ${list.size}")
        list.forEachIndexed { index, serviceInfo ->
            PantanalLogger.i(TAG, "entrance = ${getEntranceName()} getDecisionAllData," +
                    "final list size = ${list.size},idx=$index info:$serviceInfo")
        }
        return list
    }

    /**
     * The trailing false selects the common scene list; queryRecommendSceneMultiInstanceist calls
     * the same adapter method with true to get the multi-instance list.
     */
    override fun queryRecommendSceneList(recmdType: Int): MutableList<PantaSceneInfo> {
        return sceneDecisionAdapter.queryRecommendSceneList(entranceType, recmdType, false)
    }

    override fun queryRecommendSceneMultiInstanceist(recmdType: Int): MutableList<PantaSceneInfo> {
        return sceneDecisionAdapter.queryRecommendSceneList(entranceType, recmdType, true)
    }

    /**
     * The nullable result from SeedlingServiceHelper is logged and returned as it is, so a null
     * from the helper reaches the caller.
     */
    override fun queryServiceInfo(serviceId: String): SeedlingServiceInfo? {
        val seedlingServiceInfo = SeedlingServiceHelper.queryServiceInfo(serviceId)
        PantanalLogger.i(TAG, "queryServiceInfo serviceId:$serviceId, entranceType:$entranceType"
                + ", seedlingServiceInfo:$seedlingServiceInfo")
        return seedlingServiceInfo
    }

    /**
     * Registration, single removal and removal of all observers for a type all go to the normal
     * adapter with recmdType passed through unchanged; extrasInfo appears only in the log.
     */
    override fun registerDecisionListCallback(cb: DecisionObserver, recmdType: Int) {
        PantanalLogger
            .i(
                TAG,
                "entrance = ${getEntranceName()} begin to registerDecisionListCallback,recmdType = $recmdType,extras=$extrasInfo"
            )
        normalDecisionAdapter.registerDecisionListCallback(cb, recmdType)
    }

    /**
     * The scene adapter is not tied to an entrance, so entranceType travels with every register
     * and unregister call, always after recmdType.
     */
    override fun registerDecisionSceneListCallback(recmdType: Int, sceneListObserver: PantaSceneListObserver) {
        PantanalLogger.i(
            TAG,
            "entrance = ${getEntranceName()} begin to registerDecisionSceneListCallback,recomdType = $recmdType," +
                    "extras=$extrasInfo" + "observer = $sceneListObserver"

        )
        sceneDecisionAdapter.registerSceneListObserver(recmdType, entranceType, sceneListObserver)
    }

    /**
     * Mirrors the plain-list registration but targets the multi-instance adapter, which already
     * holds the entrance type.
     */
    override fun registerMultiInstanceDecisionListCallBack(cb: DecisionObserver, recomdType: Int) {
        PantanalLogger.i(
            TAG,
            "entrance = ${getEntranceName()} begin to registerMultiInstanceDecisionListCallBack,recomdType = $recomdType," +
                    "extras= $extrasInfo"
        )
        multiInstanceDecisionAdapter.registerMultiInstanceDecisionListCallBack(cb, recomdType)
    }

    override fun registerSceneMultiInstanceCallback(recmdType: Int, sceneMultiInstanceObserver: PantaSceneListObserver) {
        PantanalLogger.i(
            TAG,
            "entrance = ${getEntranceName()} begin to registerSceneMultiInstanceCallback,recomdType = $recmdType," +
                    "extras=$extrasInfo" + "observer = $sceneMultiInstanceObserver"

        )
        sceneDecisionAdapter.registerSceneMultiInstanceObserver(recmdType, entranceType, sceneMultiInstanceObserver)
    }

    /**
     * Tags the bean with this manager's entrance type and forwards it to the shared
     * StatisticsManager.sInstance.
     */
    override fun reportStatistics(statisticsBean: StatisticsBean) {
        PantanalLogger
            .i(TAG, "entrance = ${getEntranceName()} begin to reportStatistics," + "statisticsBean = $statisticsBean ")
        StatisticsManager.sInstance.reportStatistics(entranceType, statisticsBean)
    }

    /**
     * A list goes to a different reportStatistics overload from the single bean; both methods log
     * under the name reportStatistics.
     */
    override fun reportStatisticsList(statisticsList: MutableList<StatisticsBean>) {
        PantanalLogger
            .i(TAG, "entrance = ${getEntranceName()} begin to reportStatistics," + "statisticsList = $statisticsList")
        StatisticsManager.sInstance.reportStatistics(entranceType, statisticsList)
    }

    /**
     * Drops every plain-list observer for one recommend type, so no observer argument is needed.
     */
    override fun unregisterAllDecisionListCallback(recmdType: Int) {
        PantanalLogger.i(
            TAG,
            "entrance = ${getEntranceName()} begin to unregisterAllDecisionListCallback,recomdType = $recmdType,extras=$extrasInfo"
        )
        normalDecisionAdapter.unregisterAllDecisionListCallback(recmdType)
    }

    override fun unregisterAllMultiInstanceListCallback(recmdType: Int) {
        PantanalLogger.i(
            TAG,
            "entrance = ${getEntranceName()} begin to unregisterAllMultiInstanceListCallback,recomdType = $recmdType "
        )
        multiInstanceDecisionAdapter.unregisterAllMultiInstanceListCallback(recmdType)
    }

    override fun unregisterAllSceneListCallback(recmdType: Int) {
        PantanalLogger.i(
            TAG,
            "entrance = ${getEntranceName()} begin to unregisterAllSceneListCallback,recomdType = $recmdType,extras = $extrasInfo"
        )
        sceneDecisionAdapter.unregisterAllSceneCommonObserver(recmdType, entranceType)
    }

    override fun unregisterAllSceneMultiInstanceCallback(recmdType: Int) {
        PantanalLogger.i(
            TAG,
            "entrance = ${getEntranceName()} begin to unregisterAllSceneMultiInstanceCallback,recomdType = $recmdType," +
                    "extras=$extrasInfo"
        )
        sceneDecisionAdapter.unregisterAllSceneMultiInstanceObserver(recmdType, entranceType)
    }

    override fun unregisterDecisionListCallback(cb: DecisionObserver, recomdType: Int) {
        PantanalLogger
            .i(
                TAG,
                "entrance = ${getEntranceName()} begin to unregisterDecisionListCallback,recomdType = $recomdType,extras=$extrasInfo"
            )
        normalDecisionAdapter.unregisterDecisionListCallback(cb, recomdType)
    }

    override fun unregisterDecisionSceneListCallback(recmdType: Int, sceneListObserver: PantaSceneListObserver) {
        PantanalLogger.i(
            TAG,
            "entrance = ${getEntranceName()} begin to unregisterDecisionSceneListCallback,recomdType = $recmdType,extras=$extrasInfo" +
                    "cb = $sceneListObserver"
        )
        sceneDecisionAdapter.unregisterSceneListObserver(recmdType, entranceType, sceneListObserver)
    }

    override fun unregisterMultiInstanceListCallback(cb: DecisionObserver, recomdType: Int) {
        PantanalLogger.i(
            TAG,
            "entrance = ${getEntranceName()} begin to unregisterMultiInstanceListCallback,recomdType = $recomdType,extras=$extrasInfo"
        )
        multiInstanceDecisionAdapter.unregisterMultiInstanceListCallback(cb, recomdType)
    }

    override fun unregisterSceneMultiInstanceCallback(recmdType: Int, sceneMultiInstanceObserver: PantaSceneListObserver) {
        PantanalLogger.i(
            TAG,
            "entrance = ${getEntranceName()} begin to unregisterSceneMultiInstanceCallback,recomdType = $recmdType,extras=$extrasInfo" +
                    "cb = $sceneMultiInstanceObserver"
        )
        sceneDecisionAdapter.unregisterSceneMultiInstanceObserver(recmdType, entranceType, sceneMultiInstanceObserver)
    }


    companion object {
        private const val TAG = "DecisionManager"
        /**
         * Holds one manager per Int entrance type. getInstance adds entries, and nothing in this
         * class removes them.
         */
        private val mManagerInstances = SparseArray<IServiceDecision>();

        /**
         * 单实例
         * @param isSupportChildThread:是否支持在子线程调用
         * @param context:获取上下文
         */
        @JvmStatic
        fun getInstance(
            entranceType: Int,
            context: Context? = null,
            isSupportChildThread: Boolean,
            isFromSeedlingPlugin: Boolean,
            extrasInfo: Map<String, Any>
        ): IServiceDecision {
            // Only the first call for an entrance type builds a manager; later calls return the
            // cached one and ignore their context, isSupportChildThread, isFromSeedlingPlugin and
            // extrasInfo. For example, a call with type 3 and plugin true, followed by a call with
            // type 3 and plugin false, returns the same plugin-mode manager both times.
            var instance = mManagerInstances[entranceType]
            if (instance == null) {
                // The constructor is private, so this line is the only place a manager is created.
                instance = DecisionManager(entranceType, context, isSupportChildThread, isFromSeedlingPlugin, extrasInfo)
                PantanalLogger.i(TAG, "getInstance, new Instance entranceType: $entranceType")
                mManagerInstances.set(entranceType, instance)
            }
            return instance
        }

    }

}
