/*
 * Starts home from the recents view, then records the statClickBlackToHome statistic only if the
 * view has more than one child.
 */
package com.android.quickstep.views

import com.android.statistics.ButtonGesturesStatisticsManager

internal class StartHomeAction constructor(private val recentsView: OplusRecentsViewImpl<*, *>) :
    () -> Unit {
    override fun invoke() {
        recentsView.startHomeFromRecents()
        if (recentsView.childCount > 1) {
            ButtonGesturesStatisticsManager.getInstance().statClickBlackToHome()
        }
    }
}
