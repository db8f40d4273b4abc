// Stand-in for the system UI shared library's InteractionJankMonitorWrapper: marks the start and
// end of interactions (by cuj id) whose frames are checked for jank.
package com.android.systemui.shared.system;

import android.os.SystemClock;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;

/**
 * Only times each cuj and logs its length on end, unlike system UI's wrapper, which has the
 * platform jank monitor track its frames.
 */
public final class InteractionJankMonitorWrapper {
    private static final String TAG = "InteractionJankMonitor";
    private static final SparseArray<Long> sStarts = new SparseArray<>();

    private InteractionJankMonitorWrapper() { }

    public static void begin(View v, int cujType) {
        begin(v, cujType, null);
    }

    public static void begin(View v, int cujType, String tag) {
        synchronized (sStarts) {
            sStarts.put(cujType, SystemClock.uptimeMillis());
        }
    }

    /** Ends the interaction [cujType]; it is logged with its length. */
    public static void end(int cujType) {
        Long start;
        synchronized (sStarts) {
            start = sStarts.get(cujType);
            sStarts.remove(cujType);
        }
        if (start != null) {
            Log.d(TAG, "cuj " + cujType + " took " + (SystemClock.uptimeMillis() - start) + "ms");
        }
    }

    public static void cancel(int cujType) {
        synchronized (sStarts) {
            sStarts.remove(cujType);
        }
    }
}
