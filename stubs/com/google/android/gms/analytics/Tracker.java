// Stand-in for the Google Analytics SDK's tracker (an outside service): keeps the hits it is sent.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Tracker {
    public final List<Map<String, String>> hits = new ArrayList<>();
    private String mScreenName;

    public void send(Map<String, String> hit) {
        // Hits are only kept here; the real tracker sends them on.
        hits.add(hit);
    }

    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
    }
}
