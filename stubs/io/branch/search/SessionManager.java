// Stands in for the branch search SDK's session manager (the SDK's core is not in the sources).
package io.branch.search;

import android.util.Log;

public class SessionManager {
    private static SessionManager sInstance;

    private final BranchConfiguration mConfig;

    public final EventTracker eventTracker = new EventTracker();

    SessionManager(BranchConfiguration config) {
        mConfig = config;
    }

    static void init(BranchConfiguration config) {
        sInstance = new SessionManager(config);
    }

    public static SessionManager getInstance() {
        return sInstance;
    }

    public BranchConfiguration getConfig() {
        return mConfig;
    }

    public void log(String where, String message) {
        Log.d("BranchSearch", where + ": " + message);
    }

    /** Whether the event was tracked: never, without the SDK's analytics service. */
    public static boolean trackEvent(AnalyticsEvent event) {
        return false;
    }
}
