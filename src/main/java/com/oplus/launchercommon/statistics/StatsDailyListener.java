/*
 * Callback that StatisticsHelper runs when its delayed periodic upload fires.
 */
package com.oplus.launchercommon.statistics;

public interface StatsDailyListener {
    void onDailyStatsUpdated();
}
