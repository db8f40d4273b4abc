/*
 * An ExecutorService over one Handler: execute runs a task inline when called on the looper's
 * thread and posts it otherwise, while post always queues. The inherited submit and invokeAll
 * build their futures and pass them to execute, so on the looper's thread they run inline as well.
 * Shutdown is not supported: the shutdown calls throw, and the state queries always report
 * running.
 */
package com.oplus.basecommon.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Executor that runs tasks on a looper's thread, at once when called from that thread.
 */
public class LooperExecutor extends AbstractExecutorService {

    private final Handler mHandler;

    public LooperExecutor(Looper looper) {
        mHandler = new Handler(looper);
    }

    public Handler getHandler() {
        return mHandler;
    }

    @Override
    public void execute(Runnable runnable) {
        if (mHandler.getLooper() == Looper.myLooper()) {
            // Running inline lets this task go ahead of tasks already queued for the thread.
            runnable.run();
        } else {
            mHandler.post(runnable);
        }
    }

    public void post(Runnable runnable) {
        mHandler.post(runnable);
    }

    public void removeCallbacks(Runnable runnable) {
        mHandler.removeCallbacks(runnable);
    }

    /** Drops every task and message still queued on the executor's thread. */
    public void removeAllCallbacks() {
        // Only messages sent through this executor's own handler are removed; work posted to the
        // same looper by other handlers stays queued.
        getHandler().removeCallbacksAndMessages(null);
    }

    public Looper getLooper() {
        return mHandler.getLooper();
    }

    public Thread getThread() {
        return mHandler.getLooper().getThread();
    }

    @Override
    public void shutdown() {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<Runnable> shutdownNow() {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isShutdown() {
        return false;
    }

    @Override
    public boolean isTerminated() {
        return false;
    }

    @Override
    public boolean awaitTermination(long timeout, TimeUnit unit) {
        throw new UnsupportedOperationException();
    }
}
