/*
 * Forwards an event id and its parameters to the launcher's statistics instance for the
 * application context, always passing true as the third argument.
 */
package com.heytap.browser;

import java.util.Map;

import com.android.common.LauncherApplication;

/** Browser feed events, reported through the launcher's own statistics. */
public class LauncherStatistics {
    public static void statEvent(String eventId, Map<String, String> params) {
        com.android.statistics.LauncherStatistics.getInstance(LauncherApplication.getAppContext())
                .onEvent(eventId, params, true);
    }
}
