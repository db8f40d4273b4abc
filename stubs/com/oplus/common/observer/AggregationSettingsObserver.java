// Stand-in for the system UI's shared com.oplus.common.observer.AggregationSettingsObserver, which
// follows the settings that limit windows (power save, kids and do-not-disturb modes): keeps the
// context it observes for.
package com.oplus.common.observer;

import android.content.Context;

public class AggregationSettingsObserver {
    private static final AggregationSettingsObserver sInstance = new AggregationSettingsObserver();
    private Context mContext;

    public static AggregationSettingsObserver getInstance() {
        return sInstance;
    }

    public void observe(Context context) {
        mContext = context;
    }
}
