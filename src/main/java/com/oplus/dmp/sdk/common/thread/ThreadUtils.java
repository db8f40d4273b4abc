/*
 * Runs the SDK's background work on one shared thread, one task at a time in submission order.
 */
package com.oplus.dmp.sdk.common.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The background thread of the SDK's own work.
 */
public final class ThreadUtils {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private ThreadUtils() {
    }

    public static void execute(Runnable runnable) {
        // A long-running task delays every task queued after it.
        EXECUTOR.execute(runnable);
    }
}
