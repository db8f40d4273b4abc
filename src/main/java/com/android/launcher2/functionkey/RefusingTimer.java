/*
 * Keeps one process-wide flag that setRefusing(true) raises and a background thread lowers 5000 ms
 * later, unless a newer raise has replaced it. All state is static and read or written only under
 * LOCK, so isRefusing sees a consistent value from any thread.
 */
package com.android.launcher2.functionkey;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

/**
 * Holds a "refusing" flag that clears itself after a timeout
 * unless it has been set again in the meantime.
 */
final class RefusingTimer {
    /**
     * A single static worker thread, started once in the static block, runs the delayed clears
     * away from the caller's thread.
     */
    private static final HandlerThread sWorkerThread = new HandlerThread(
            "refusing_timer");
    static {
        sWorkerThread.start();
    }
    private static final Handler sWorker = new Handler(sWorkerThread.getLooper());

    private static final int TIMEOUT = 5000;
    private static final Object LOCK = new Object();
    private static Runnable sRunnable;
    /**
     * Counts raises; each timeout runnable keeps the value it was given, so a later raise makes
     * older runnables stale.
     */
    private static int sId = 0;
    private static boolean sIsRefusing = false;

    public static void setRefusing(boolean isRefusing) {
        synchronized (LOCK) {
            sIsRefusing = isRefusing;
            if (sRunnable != null) {
                // Cancels the pending clear, so an earlier timeout cannot cut a new raise short;
                // after setRefusing(false) no clear stays pending.
                sWorker.removeCallbacks(sRunnable);
            }
            if (sIsRefusing) {
                // Example: raise at 0 s gets id 1, raise at 3 s gets id 2 and cancels id 1, so the
                // flag clears at 8 s.
                final int refusingId = ++sId;
                sRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // A runnable already dequeued and waiting for LOCK cannot be removed by
                        // removeCallbacks, so the id check is still needed.
                        synchronized (LOCK) {
                            Log.i("Launcher.FunctionKeyService",
                                    "refusingTimer timeout. id=" + sId + ",refusingId="
                                            + refusingId);
                            // Only the most recent request may clear the flag
                            if (sId == refusingId) {
                                sIsRefusing = false;
                            }
                        }
                    }
                };
                sWorker.postDelayed(sRunnable, TIMEOUT);
            }
        }
    }

    public static boolean isRefusing() {
        synchronized (LOCK) {
            return sIsRefusing;
        }
    }
}
