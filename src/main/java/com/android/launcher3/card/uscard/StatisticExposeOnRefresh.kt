package com.android.launcher3.card.uscard

/**
 * Refresh exposure statistics are delegated to the container view.
 */
private class StatisticExposeOnRefresh(private val view: USCardContainerView) {
    suspend fun run() {
        view.statisticExposeDataWhenRefresh()
    }
}

/**
 * After a refresh brought [contentResult] on screen: the container reports the exposure of the
 * cards it shows.
 */
internal suspend fun USCardContainerView.onRefreshResult(
    @Suppress("UNUSED_PARAMETER") contentResult: com.android.launcher3.card.seed.SeedContentResult,
) {
    StatisticExposeOnRefresh(this).run()
}
