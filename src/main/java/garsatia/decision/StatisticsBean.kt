package garsatia.decision

/** One card event (expose, click, feedback) reported to the decision service's statistics. */
data class StatisticsBean(
    val exposeId: String,
    val serviceId: String,
    val timestamp: Long,
    val eventCode: Int,
    val cardType: Int,
    val exposeDuration: Long?,
    val finalRank: Int,
    val extras: Map<String, Any?>? = null
)
