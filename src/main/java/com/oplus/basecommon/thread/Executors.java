/*
 * Static, process-wide executors created when the class loads, plus helpers that start a named
 * HandlerThread and return its looper.
 */
package com.oplus.basecommon.thread;

import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

import com.oplus.dispatch.OCDExecutorService;
import com.oplus.dispatch.QueueAttr;

import java.util.concurrent.ExecutorService;

/**
 * The launcher's shared executors.
 */
public class Executors {

    /**
     * Never fewer than 2: a single-core device still gets 2, and an 8-core one gets 8.
     */
    private static final int POOL_SIZE = Math.max(Runtime.getRuntime().availableProcessors(), 2);

    public static final OCDExecutorService THREAD_POOL_EXECUTOR = new OCDExecutorService(
            "launcher-pool", new QueueAttr.Builder().setConcurrent(true, POOL_SIZE).build(), null);

    /**
     * A standard cached pool, which starts threads as needed, reuses idle ones and has no upper
     * bound.
     */
    public static final ExecutorService CACHED_EXECUTOR = java.util.concurrent.Executors.newCachedThreadPool();

    public static final OplusLooperExecutor MAIN_EXECUTOR = new OplusLooperExecutor(Looper.getMainLooper());

    public static final LooperExecutor UI_HELPER_EXECUTOR = OplusExecutors.getUI_HELPER_EXECUTOR();

    public static final LooperExecutor MODEL_EXECUTOR = OplusExecutors.getMODEL_EXECUTOR();

    public static Looper createAndStartNewLooper(String name) {
        return createAndStartNewLooper(name, Process.THREAD_PRIORITY_DEFAULT);
    }

    public static Looper createAndStartNewLooper(String name, int priority) {
        HandlerThread thread = new HandlerThread(name, priority);
        thread.start();
        // getLooper blocks until the new thread has prepared its looper, so the returned looper is
        // ready to use; the thread keeps running until that looper is quit.
        return thread.getLooper();
    }
}
