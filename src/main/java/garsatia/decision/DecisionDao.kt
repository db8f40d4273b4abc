/*
 * Supplies service lists to the decision center, either read on demand or pushed through a
 * per-entrance observer callback. Each pushed list is logged twice: once in a form with payloads
 * replaced by their lengths, and once as a separate sensitive message carrying the raw initData
 * and extras. The callback also records the latest parent trace context for getUtraceContext.
 */
package garsatia.decision

import android.util.ArrayMap
import androidx.annotation.WorkerThread
import com.oplus.utrace.sdk.UTraceContext
import com.garsatia.server.content.recommendlist.ServiceInfo
import com.garsatia.server.content.sdk.a_2
import garsatia.content.base.IServiceDao
import r7.CardSdkLog
import t7.VHTrackerRegistry

internal class DecisionDao: IServiceDao<ServiceInfo>() {

    /**
     * Holds the parent trace context from the most recent observer callback of any entrance; it is
     * null until one arrives.
     */
    private var mUtraceContext: UTraceContext? = null

    companion object {
        private const val TAG = "DecisionDao"
    }

    @WorkerThread
    override fun getAllList(): List<ServiceInfo> {
        CardSdkLog.i(TAG, "getAllList begin", true)
        // The list is returned as received, with only its size logged.
        val localList = a_2.c().c()
        CardSdkLog.i(TAG, "getAllList from static sdk end,list size = ${localList.size}", true)
        return localList
    }

    @WorkerThread
    override fun getCurrentList(entranceTypeSet: Set<Int>, recomdType: Int): List<ServiceInfo> {
        CardSdkLog.i(TAG, "getCurrentList begin,recomdType = $recomdType,entranceSet=$entranceTypeSet", true)
        val localList = a_2.c().a(entranceTypeSet, recomdType)
        CardSdkLog.i(TAG, "getCurrentList from static sdk end,recomdType = $recomdType,list size = ${localList.size}" +
                ",entranceSet=$entranceTypeSet", true)
        return localList
    }

    override fun registerObserver(entrance: Int, observer: (List<ServiceInfo>) -> Unit, recomdType: Int) {
        VHTrackerRegistry.a().c(entrance).a(1300,
                11, true)
        CardSdkLog.i(TAG, "registerObserver,recomdType = $recomdType,entrance = $entrance", true)
        a_2.c().g(entrance, recomdType, false) { list, parentCtx ->
            val sensitiveMsg = getSenstiveMsg(list)
            // The list is logged with lengths in place of payloads, while the raw initData and
            // extras go in the separate sensitive-message argument.
            val listToString = getFilterServiceList(list)
            CardSdkLog.i(TAG, "registerObserver, receive new list from staic sdk,list size = " +
                    "$listToString,parentCtx=$parentCtx", true, sensitiveMsg)
            VHTrackerRegistry.a().c(entrance).k()
            // Stored before observer runs, so a getUtraceContext call made inside the observer
            // already returns this list's context.
            mUtraceContext = parentCtx
            observer.invoke(list)
        }
    }

    private fun getSenstiveMsg(newList: List<ServiceInfo>): String {
        val stringBuilder = StringBuilder()
        // associate keeps the last entry for a repeated serviceId. An empty list yields an empty
        // string, while any non-empty list appends both maps, even if every value is null.
        val initDataMap = newList.associate {
            it.serviceId to it.initData
        }
        if (initDataMap.isNotEmpty()) {
            stringBuilder.append("initDataMap:$initDataMap")
        }
        val extrasMap = newList.associate {
            it.serviceId to it.extras
        }
        if (extrasMap.isNotEmpty()) {
            stringBuilder.append("extrasMap:$extrasMap")
        }
        return stringBuilder.toString()
    }

    // Replaces initData and extras values with their lengths so the list can be logged
    private fun getFilterServiceList(newList: List<ServiceInfo>) : List<ServiceInfo> {
        // A null initData becomes 0, and a null extras value becomes 0, whose string has length 1.
        // Example: extras {k=abc} with initData hello become {k=3} and 5. Records without extras
        // only have initData replaced.
        return newList.map { serviceInfo ->
            val initDataMap = (serviceInfo.initData?.length ?: 0).toString()
            serviceInfo.extras?.let {
                serviceInfo.copy(
                        initData = initDataMap,
                        extras = it.entries.associateTo(ArrayMap()) { entry ->
                            entry.key to (entry.value ?: 0).toString().length
                        })
            } ?: serviceInfo.copy(initData = initDataMap)
        }
    }

    override fun unregisterObserver(observer: (List<ServiceInfo>) -> Unit, recomdType: Int) {
        // Logs the type, which is then the only value passed on.
        CardSdkLog.i(TAG, "unregisterObserver ,recomdType = $recomdType", true)
        a_2.c().a(recomdType)
    }

    override fun getLogTag(): String {
        return TAG
    }

    override fun getUtraceContext(): UTraceContext? {
        return mUtraceContext
    }

    fun queryRecommendSceneList(entranceType: Int, recmdType: Int): List<ServiceInfo> {
        CardSdkLog.i(TAG, "queryRecommendSceneList to staticSdk begin,recmdType = $recmdType,entranceType=$entranceType", true)
        return emptyList()
    }

    fun registerSceneListObserver(recmdType: Int, sceneListObserver: PantaSceneListObserver) {
        CardSdkLog.i(TAG, "registerSceneListObserver to staticSdk begin,recomdType = $recmdType,sceneListObserver=$sceneListObserver", true)
    }

    fun unregisterSceneListObserver(recmdType: Int, sceneListObserver: PantaSceneListObserver) {
        CardSdkLog.i(TAG, "unregisterSceneListObserver to staticSdk begin,recmdType = $recmdType,sceneListObserver=$sceneListObserver", true)
    }
}
