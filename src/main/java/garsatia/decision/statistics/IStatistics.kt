/*
 * Reports statistics beans under an entry type, either singly or as a batch.
 */
package garsatia.decision.statistics

import garsatia.decision.StatisticsBean

interface IStatistics {
    fun reportStatistics(entryType: Long, statisticsBean: StatisticsBean)

    fun reportStatistics(entryType: Long, statisticsList: MutableList<StatisticsBean>)
}
