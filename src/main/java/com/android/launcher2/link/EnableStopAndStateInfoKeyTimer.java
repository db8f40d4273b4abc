/*
 * Broadcasts requests that make receivers reject or stop rejecting the stop and state-info keys.
 * Both kinds of request run on one shared worker thread, so they go out in the order they were
 * posted. disable posts the reject broadcast at once and records a new id. enable posts the accept
 * broadcast, optionally 2000 ms later, and sends it only if no disable came after the enable call.
 * Both methods lock the class, so the id and runnable updates stay paired.
 */
package com.android.launcher2.link;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

/**
 * Broadcasts requests to reject or accept the stop and state info keys,
 * re-enabling them only if no newer disable request has been made.
 */
final class EnableStopAndStateInfoKeyTimer {
    private static final String TAG = "Launcher:" + EnableStopAndStateInfoKeyTimer.class.getSimpleName();
    private static final HandlerThread sEnableKeyWorkerThread = new HandlerThread("enable-key");
    static {
        sEnableKeyWorkerThread.start();
    }
    private static final Handler sEnableKeyWorker = new Handler(sEnableKeyWorkerThread.getLooper());
    private static Runnable sSetRunnable;
    private static Runnable sResetRunnable;
    private static final int TIMEOUT = 2000;
    /**
     * Increments once per disable; the enable runnable compares it with the value it captured.
     */
    private static int id = 0;
    private static int disableId = 0;

    public static final String ACTION_ENABLE_KEY_REJECT = "jp.co.ricoh.advop.legacy.ENABLE_KEY_REJECT";

    private static void enableStopAndStateInfoKey(Context context, boolean enable) {
        Log.i(TAG, "enableStopAndStateInfoKey enalbe=" + enable);
        Intent enableIntent = new Intent(ACTION_ENABLE_KEY_REJECT);
        enableIntent.putExtra("enabled", !enable); // true: reject the keys
        context.sendBroadcast(enableIntent);
    }

    public synchronized static void disable(final Context context) {
        Log.i(TAG, "disable");
        if (sSetRunnable != null) {
            // Drops a reject broadcast that has not run yet, so back-to-back disables send a
            // single broadcast.
            sEnableKeyWorker.removeCallbacks(sSetRunnable);
        }
        id++;
        disableId = id;
        sSetRunnable = new Runnable() {
            @Override
            public void run() {
                enableStopAndStateInfoKey(context, false);
            }
        };
        sEnableKeyWorker.post(sSetRunnable);
    }

    public synchronized static void enable(final Context context, boolean needTimer) {
        Log.i(TAG, "enable");
        // Captured at call time. Example: disable sets id 1, enable(ctx, true) captures 1, a
        // second disable within 2000 ms sets id 2, so the delayed runnable sees 1 != 2 and sends
        // nothing.
        final int tmpId = disableId;
        if (sResetRunnable != null) {
            // Only the latest enable stays queued; a repeat call restarts the delay.
            sEnableKeyWorker.removeCallbacks(sResetRunnable);
        }
        sResetRunnable = new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "enable run id=" + id + ",diableId=" + disableId + ",tmpId=" + tmpId);
                if (tmpId == id) {
                    enableStopAndStateInfoKey(context, true);
                }
            }
        };
        // With needTimer false the accept broadcast is queued with no delay, behind any work
        // already on the worker.
        int time = needTimer ? TIMEOUT : 0;
        sEnableKeyWorker.postDelayed(sResetRunnable, time);
    }
}
