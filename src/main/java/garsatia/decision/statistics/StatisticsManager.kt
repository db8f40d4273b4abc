/*
 * Forwards decision-layer statistics beans to the static SDK's statistics manager through one
 * lazily created shared instance. Each report launches a coroutine on the IO dispatcher and
 * returns at once. Inside it, the SDK readiness check runs first, then the beans are converted and
 * passed on.
 */
package garsatia.decision.statistics

import com.garsatia.fundation.internal.thread.DispatchersUtil
import com.garsatia.server.content.dot.StatisticsBean as GarsatiaStatisticsBean
import com.garsatia.server.content.dot.StatisticsManager as StaticSdkStatistics

import com.garsatia.server.content.sdk.StaticSdk

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import garsatia.decision.StatisticsBean

import r8.Logger2

class StatisticsManager private constructor() : IStatistics {

    /**
     * Eight fields are passed by position, so this order must match GarsatiaStatisticsBean's
     * constructor.
     */
    private fun StatisticsBean.toStaticSdkBean(): GarsatiaStatisticsBean {
        return GarsatiaStatisticsBean(
            exposeId, serviceId, timestamp, eventCode, cardType, exposeDuration, finalRank, extras
        )
    }

    companion object {
        /**
         * SYNCHRONIZED lazy builds the single instance once, even when first accessed from several
         * threads.
         */
        val sInstance: StatisticsManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            StatisticsManager()
        }
    }

    override fun reportStatistics(entryType: Long, statisticsBean: StatisticsBean) {
        // A new scope is created on each call and tied to no lifecycle, so the caller gets no
        // completion or error signal.
        CoroutineScope(DispatchersUtil.getIO()).launch {
            StaticSdk.checkSdkReady()
            val sdkStatisticsBean = statisticsBean.toStaticSdkBean()
            Logger2.e("StaticSdk", "reportStatistics")
            StaticSdkStatistics.instance.reportStatistics(entryType, sdkStatisticsBean)
        }
    }

    override fun reportStatistics(entryType: Long, statisticsList: MutableList<StatisticsBean>) {
        CoroutineScope(DispatchersUtil.getIO()).launch {
            StaticSdk.checkSdkReady()
            // The whole list is converted first, and the SDK then receives it in one batch call.
            val sdkStatisticsBeans = statisticsList.map {
                it.toStaticSdkBean()
            }
            Logger2.e("StaticSdk", "reportStatistics")
            StaticSdkStatistics.instance.reportStatistics(entryType, sdkStatisticsBeans)
        }
    }
}
