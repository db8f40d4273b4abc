/*
 * The single listener instance reads the secure setting disable_browser_news through the
 * application context on each daily statistics callback, and an absent value counts as 1. It then
 * reports the event browser_news_switch with state "1" when the value is exactly 1, and "0" for
 * any other value, such as 0 or 2.
 */
package com.heytap.browser;

import android.content.Context;
import android.provider.Settings;

import com.android.common.LauncherApplication;
import com.oplus.launchercommon.statistics.StatsDailyListener;

import java.util.HashMap;
import java.util.Map;

/** Reports once a day whether the browser news feed is on (the setting is absent: on). */
public class DailyStatsReporter implements StatsDailyListener {
    public static final DailyStatsReporter INSTANCE = new DailyStatsReporter();

    private DailyStatsReporter() {
    }

    @Override
    public void onDailyStatsUpdated() {
        Context context = LauncherApplication.getAppContext();
        boolean newsOn = Settings.Secure.getInt(context.getContentResolver(),
                "disable_browser_news", 1) == 1;
        Map<String, String> params = new HashMap<>();
        params.put("state", newsOn ? "1" : "0");
        LauncherStatistics.statEvent("browser_news_switch", params);
    }
}
