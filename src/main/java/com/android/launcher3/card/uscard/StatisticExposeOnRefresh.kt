package com.android.launcher3.card.uscard

/**
 * Refresh exposure statistics are delegated to the container view.
 */
private class StatisticExposeOnRefresh(private val view: USCardContainerView) {
    suspend fun run() {
        view.statisticExposeDataWhenRefresh()
    }
}
