package com.oplus.dmp.sdk.search.bean

@Suppress("unused")
class RecallStrategyScoreSorter(defaultRecallStrategy: DefaultRecallStrategy, allRecallStrategy: List<RecallStrategy>) : Sorter() {
    // index of the default strategy among all strategies
    val field = allRecallStrategy.indexOf(defaultRecallStrategy).toString()
}
