// Stand-in for the Google Analytics SDK (an outside service): hands out trackers that keep their hits.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

public class GoogleAnalytics {
    private static final GoogleAnalytics INSTANCE = new GoogleAnalytics();

    public static GoogleAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public Tracker newTracker(int configResId) {
        // Ignores the config resource, which the real SDK reads.
        return new Tracker();
    }

    public void reportActivityStop(Activity activity) {
    }
}
