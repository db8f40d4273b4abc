// Stand-in for the sign-in SDK's start-up statistics report to its server: nothing is sent.
package com.privilin.loginplugin.stats;

import android.content.Context;

public class StatsManager {
    private static final StatsManager INSTANCE = new StatsManager();

    public static StatsManager getInstance(Context context) {
        return INSTANCE;
    }

    public void report() {
    }
}
