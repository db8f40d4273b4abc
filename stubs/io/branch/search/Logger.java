// Stands in for the branch search SDK's logger (the SDK's core is not in the sources).: it writes to the system log.
package io.branch.search;

import android.util.Log;

public final class Logger {
    private static final String TAG = "BranchSearch";

    private Logger() {
    }

    static void log(String where, Exception e) {
        Log.d(TAG, where, e);
    }

    public static void error(String where, Exception e) {
        Log.e(TAG, where, e);
    }

    static void logError(String where, String message) {
        Log.e(TAG, where + ": " + message);
    }

    static void logError(String where, String message, Exception e) {
        Log.e(TAG, where + ": " + message, e);
    }

    static void logException(String where, Exception e) {
        Log.e(TAG, where, e);
    }

    static void logException(String where, String message, Exception e) {
        Log.e(TAG, where + ": " + message, e);
    }
}
