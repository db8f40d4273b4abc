/*
 * Holds the process-wide executors, all created once when the class is first loaded. A fixed pool
 * serves unordered background work, and one looper executor runs on the main thread. A
 * foreground-priority helper thread is started here, while the model and icon executors reuse
 * loopers from a shared executor holder instead of starting their own threads.
 * createAndStartNewLooper starts a HandlerThread and returns its looper, and nothing in this class
 * ever quits those threads.
 */
package com.android.launcher3.util;

import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Various different executors used in Launcher
 */
public class Executors {

    /**
     * Takes at least two threads even on a single-core device, and the pool is built with this as
     * both core and maximum size, so it never grows past it.
     */
    private static final int POOL_SIZE =
            Math.max(Runtime.getRuntime().availableProcessors(), 2);
    /**
     * Passed as the pool's idle keep-alive, read in seconds by the TimeUnit that follows it.
     */
    private static final int KEEP_ALIVE = 1;

    /**
     * An {@link ThreadPoolExecutor} to be used with async task with no limit on the queue size.
     */
    public static final ThreadPoolExecutor THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(
            POOL_SIZE, POOL_SIZE, KEEP_ALIVE, TimeUnit.SECONDS, new LinkedBlockingQueue<>());

    /**
     * An {@link LooperExecutor} to be used with async task where order is important.
     */
    public static final LooperExecutor MAIN_EXECUTOR = new LooperExecutor(Looper.getMainLooper());

    /**
     * A background executor for using time sensitive actions where user is waiting for response.
     */
    public static final LooperExecutor UI_HELPER_EXECUTOR = new LooperExecutor(
            createAndStartNewLooper("UiThreadHelper", Process.THREAD_PRIORITY_FOREGROUND));

    /**
     * Executor used for running Launcher model related tasks (eg loading icons or updated db),
     * on the loader thread of OplusExecutors (the model's checks expect that looper).
     */
    public static final LooperExecutor MODEL_EXECUTOR = new LooperExecutor(
            com.oplus.basecommon.thread.OplusExecutors.INSTANCE.getMODEL_EXECUTOR().getLooper());

    /** The launcher's icon fetching thread (the same executor as OplusExecutors'). */
    public static final com.oplus.basecommon.thread.LooperExecutor FETCH_ICON_EXECUTOR =
            com.oplus.basecommon.thread.OplusExecutors.INSTANCE.getFETCH_ICON_EXECUTOR();

    /**
     * Utility method to get a started handler thread statically
     */
    public static Looper createAndStartNewLooper(String name) {
        // Default priority; the UI helper thread instead asks for foreground priority through the
        // overload.
        return createAndStartNewLooper(name, Process.THREAD_PRIORITY_DEFAULT);
    }

    /**
     * Utility method to get a started handler thread statically with the provided priority
     */
    public static Looper createAndStartNewLooper(String name, int priority) {
        HandlerThread thread = new HandlerThread(name, priority);
        // Must come before getLooper, which returns null for a thread that has not been started.
        thread.start();
        // On a started thread, getLooper waits until the thread has created its looper, so the
        // result here is ready to use.
        return thread.getLooper();
    }
}
