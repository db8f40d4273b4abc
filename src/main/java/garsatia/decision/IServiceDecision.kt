/*
 * reportStatistics is a default that forwards to reportBean, so implementers supply only
 * reportBean and reportBeans. The cached lists hold the server's ServiceInfo type, not the one in
 * this package.
 */
package garsatia.decision

/** The decision side of the card SDK as the host uses it: it takes the host's statistics on the cards it recommended. */
interface IServiceDecision {
    fun reportBean(bean: StatisticsBean)
    fun reportBeans(beans: List<StatisticsBean>)
    fun reportStatistics(statisticsBean: StatisticsBean) = reportBean(statisticsBean)
    /** The recommend list last fetched; null before the first fetch. */
    val cacheRecommendList: List<com.garsatia.server.content.recommendlist.ServiceInfo>?
    /** The same for the entrances that show several instances of a service. */
    val cacheMultiInstanceRecommendList: List<com.garsatia.server.content.recommendlist.ServiceInfo>?
}
