// Stands in for the service decision that the seedling plugin hands the host: the card service's
// recommendations, which its server decides. No server is reachable here, so nothing is
// recommended; the statistics the host reports are kept.
package com.oplus.seedling.sdk.decision

import com.garsatia.server.content.recommendlist.ServiceInfo
import garsatia.decision.IServiceDecision
import garsatia.decision.StatisticsBean
import java.util.concurrent.CopyOnWriteArrayList

class PluginServiceDecision(val entranceType: Int) : IServiceDecision {
    val reported = CopyOnWriteArrayList<StatisticsBean>()

    override fun reportBean(bean: StatisticsBean) {
        reported += bean
    }

    override fun reportBeans(beans: List<StatisticsBean>) {
        reported += beans
    }

    override val cacheRecommendList: List<ServiceInfo> = emptyList()
    override val cacheMultiInstanceRecommendList: List<ServiceInfo> = emptyList()
}
