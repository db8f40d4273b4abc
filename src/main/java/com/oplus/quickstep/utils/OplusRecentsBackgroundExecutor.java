/*
 * Supplies one process-wide executor for recents work, backed by a fixed pool of two threads. At
 * most two submitted tasks run at once and later ones queue. Each submit overload forwards
 * directly to the pool and returns its Future; the shortcut launches use the Runnable form.
 */
package com.oplus.quickstep.utils;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class OplusRecentsBackgroundExecutor {
    private static final OplusRecentsBackgroundExecutor sInstance = new OplusRecentsBackgroundExecutor();
    private final ExecutorService mExecutorService = Executors.newFixedThreadPool(2);

    public static OplusRecentsBackgroundExecutor get() {
        return sInstance;
    }

    public <T> Future<T> submit(Callable<T> callable) {
        return this.mExecutorService.submit(callable);
    }

    public Future<?> submit(Runnable runnable) {
        return this.mExecutorService.submit(runnable);
    }

    public <T> Future<T> submit(Runnable runnable, T t) {
        return this.mExecutorService.submit(runnable, t);
    }
}
