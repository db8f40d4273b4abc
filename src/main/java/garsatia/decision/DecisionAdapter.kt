/*
 * Bridges scene recommendations from StaticSdkService to PantaSceneListObserver callers, grouped
 * by entrance type. For each entrance, callers' observers live in one set, while a single
 * StaticSceneListener is registered with the SDK. SDK callbacks and on-demand queries both convert
 * SceneInfo lists into PantaSceneInfo lists and send them to every observer in that set. The first
 * observer for an entrance registers the inner listener; later observers trigger an immediate
 * query and notify instead. The entrance is unregistered from the SDK once its set is empty, or on
 * an explicit unregister-all.
 */
package garsatia.decision

import c8.GarsatiaLogger
import com.oplus.utrace.sdk.UTraceContext
import com.garsatia.server.content.recommendlist.SceneInfo
import com.garsatia.server.content.sdk.IStaticSdk
import f3.StaticSceneListener
import g3.StaticSdkService
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArraySet
import garsatia.app.bean.Entrance

class DecisionAdapter {

    /**
     * Caller observers per entrance type; CopyOnWriteArraySet ignores duplicate adds and lets
     * notification iterate a snapshot while observers are added or removed.
     */
    var entranceToOuterObserver = ConcurrentHashMap<Int, CopyOnWriteArraySet<PantaSceneListObserver>>()
    /**
     * One SDK-side listener per entrance type; a present key is what marks the entrance as already
     * registered with the static SDK.
     */
    var entranceToInnerObserver = ConcurrentHashMap<Int, StaticSceneListener>()

    companion object {
        const val TAG = "DecisionAdapter"
    }

    /**
     * Synchronously fetches the recommend list for the entrance and converts it one-to-one;
     * recType is not forwarded to the SDK and no trace context is attached.
     */
    fun queryRecommendSceneList(entranceType: Int, recType: Int): List<PantaSceneInfo> {
        GarsatiaLogger.i(
            TAG,
            "queryRecommendSceneList begin,entrance = ${
                Entrance.findByType(
                    entranceType
                )
            }"
        )
        // The static sdk is always queried with the default recommend type
        val originList: List<SceneInfo> =
            StaticSdkService.instance.getRecommendList(entranceType, IStaticSdk.RecommendType.DEFAULT)
        val resultList = convertToPantaSceneList(entranceType, originList, null)
        val entrance = Entrance.findByType(entranceType)
        val originSize = originList.size
        val resultSize = resultList.size
        GarsatiaLogger.i(
            TAG,
            "queryRecommendSceneList end,entrance = $entrance,originList size = $originSize,resultList size = $resultSize"
        )
        return resultList
    }

    fun registerSceneListObserver(
        recType: Int,
        entranceType: Int,
        sceneListObserver: PantaSceneListObserver,
    ) {
        GarsatiaLogger.i(
            TAG,
            "registSceneListObserver begin,entrance=${
                Entrance.findByType(
                    entranceType
                )
            }"
        )
        // Get-or-create the observer set for this entrance; adding the same observer twice leaves
        // a single entry.
        var observers = entranceToOuterObserver[entranceType]
        if (observers == null) {
            observers = CopyOnWriteArraySet<PantaSceneListObserver>()
            entranceToOuterObserver[entranceType] = observers
        }
        observers.add(sceneListObserver)
        // Example: registering A then B for entrance 5. A creates the set and the SDK listener; B
        // finds the listener present and triggers queryAndNotify, which delivers the fresh list to
        // both A and B because notification goes to the whole set.
        if (!entranceToInnerObserver.containsKey(entranceType)) {
            registerSceneObserverToStaticSdk(entranceType)
        } else {
            GarsatiaLogger.i(
                TAG,
                "registerSceneListObserver,already register to staticSdk,entrance=${Entrance.findByType(entranceType)}" + ",no more do it again."
            )
            queryAndNotify(recType, entranceType)
        }
        GarsatiaLogger.i(
            TAG,
            "entrance=${Entrance.findByType(entranceType)} registerSceneListObserver done,total observer size = ${observers.size}"
        )
    }

    fun unregisterSceneListObserver(
        recType: Int,
        entranceType: Int,
        sceneListObserver: PantaSceneListObserver,
    ) {
        val observers = entranceToOuterObserver[entranceType]
        // flag is null when the entrance has no set, and false when the observer was not in it.
        val flag = observers?.remove(sceneListObserver)
        GarsatiaLogger.i(
            TAG,
            "unregisterSceneListObserver begin,entrance= ${
                Entrance.findByType(
                    entranceType
                )
            },remain observer count = ${observers?.size},removeResult = $flag"
        )
        // Teardown also runs when no set exists, so the SDK is asked to unregister even an unknown
        // entrance. Continuing the example above, removing A leaves {B} and does nothing, while
        // removing B empties the set and unregisters.
        if (observers.isNullOrEmpty()) {
            StaticSdkService.instance.unregister(entranceType)
            entranceToInnerObserver.remove(entranceType)
            entranceToOuterObserver.remove(entranceType)
            GarsatiaLogger.i(
                TAG,
                "unregisterSceneListObserver to static sdk,entrance= ${
                    Entrance.findByType(
                        entranceType
                    )
                },total observer count = ${observers?.size}"
            )
        } else {
            GarsatiaLogger.i(
                TAG,
                "unregisterSceneListObserver do nothing,remain observer count = ${observers.size}"
            )
        }
    }

    /**
     * 取消注册观察者
     */
    fun unregisterAllSceneListObserverOfCurEntrance(recType: Int, entranceType: Int) {
        GarsatiaLogger.i(
            TAG,
            "unregisterAllSceneListObserverOfCurEntrance begin,entrance = ${
                Entrance.findByType(
                    entranceType
                )
            }"
        )
        // Drops the SDK listener entry and empties the set before removing it, so a reference to
        // that set fetched earlier holds no observers afterwards. The SDK is unregistered whether
        // or not the entrance had observers.
        entranceToInnerObserver.remove(entranceType)
        entranceToOuterObserver[entranceType]?.clear()
        entranceToOuterObserver.remove(entranceType)
        StaticSdkService.instance.unregister(entranceType)
    }

    /**
     * Used when an observer joins after the SDK listener exists, so it gets a list without waiting
     * for the next SDK callback; the recType passed in does not change the query.
     */
    private fun queryAndNotify(recType: Int, entranceType: Int) {
        GarsatiaLogger.i(
            TAG,
            "queryAndNotify,begin entrance = ${Entrance.findByType(entranceType)}"
        )
        val sceneList: List<PantaSceneInfo> =
            queryRecommendSceneList(entranceType, recType)
        notifyToObservers(entranceType, sceneList)
    }

    private fun registerSceneObserverToStaticSdk(entranceType: Int) {

        val innerObserver = object : StaticSceneListener {
            // Captures entranceType, so each entrance gets its own listener instance; it converts
            // with the SDK's trace context and notifies the entrance's current observer set.
            override fun onListChanged(originList: List<SceneInfo>, utraceContext: UTraceContext?) {
                GarsatiaLogger.i(
                    TAG,
                    "registerSceneListObserver,receive new scene data from static sdk,scene count = ${originList.size}"
                )
                printOriginSceneList(originList)
                val resultList = convertToPantaSceneList(entranceType, originList, utraceContext)
                notifyToObservers(entranceType, resultList)
            }
        }
        // The map entry is written only after the SDK registration call returns.
        StaticSdkService.instance.registerSceneListObserver(entranceType, innerObserver)
        entranceToInnerObserver[entranceType] = innerObserver
        GarsatiaLogger.i(
            TAG,
            "registerSceneObserverToStaticSdk done,entrance=${Entrance.findByType(entranceType)}"
        )
    }

    private fun notifyToObservers(
        entranceType: Int,
        resultList: List<PantaSceneInfo>,
    ) {
        // A missing entrance, for example after unregistering, yields an empty set and no
        // callbacks. Iteration runs over a snapshot, so observers registering or unregistering
        // inside onSceneListChanged do not affect this pass.
        val outerObservers: Set<PantaSceneListObserver> =
            entranceToOuterObserver[entranceType] ?: emptySet()
        GarsatiaLogger.i(
            TAG,
            "notifyToObservers begin,finally to entrance scene list size = ${resultList.size},total observer count = ${outerObservers.size}"
        )
        printPantaSceneList(resultList)
        outerObservers.forEach {
            it.onSceneListChanged(resultList)
        }
        GarsatiaLogger.i(TAG, "notifyToObservers done,total observer count = ${outerObservers.size}")
    }

    private fun printPantaSceneList(resultList: List<PantaSceneInfo>) {
        // Builds all scene details into one string so the whole list is logged as a single entry.
        val builder = StringBuilder(
            "notifyToObservers begin,printPantaSceneList scene count = ${resultList.size}" + ",scene detail:\n"
        )
        resultList.forEach {
            builder.append("scene:${it.sceneID},service count = ${it.serviceList.size}" + ",full data= $it" + "\n")
        }
        GarsatiaLogger.i(TAG, builder.toString())
    }

    private fun printOriginSceneList(originList: List<SceneInfo>) {
        val builder = StringBuilder(
            "printOriginSceneList scene count = ${originList.size}" + ",scene detail:\n"
        )
        originList.forEach {
            builder.append("scene:${it.sceneId},service count = ${it.serviceList.size}" + ",full data= $it" + "\n")
        }
        GarsatiaLogger.i(TAG, builder.toString())
    }

    /**
     * Preserves order and size: an empty origin list gives an empty result, which is still
     * delivered to observers. The returned list is a read-only copy of the builder.
     */
    private fun convertToPantaSceneList(
        entranceType: Int,
        originList: List<SceneInfo>,
        utraceContext: UTraceContext?,
    ) = mutableListOf<PantaSceneInfo>().apply {
        originList.forEach { sceneInfo ->
            this.add(convertToPantaSceneBean(entranceType, sceneInfo))
        }
    }.toList()

    private fun convertToPantaSceneBean(
        entranceType: Int,
        sceneInfo: SceneInfo,
    ): PantaSceneInfo {
        // Arguments are positional, so their order must match the PantaSceneInfo constructor; each
        // service is mapped together with the entrance type.
        return PantaSceneInfo(
            sceneInfo.sceneId,
            sceneInfo.cardSleeveType,
            sceneInfo.serviceList.map {
                it.toDecisionServiceInfo(entranceType)
            }.toList(),
            sceneInfo.createTime,
            sceneInfo.updateTime,
            sceneInfo.score,
            sceneInfo.shouldFocus
        )
    }

}
