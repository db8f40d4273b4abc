/*
 * Runs a supplier on the thread that calls run, normally after being posted to the worker handler,
 * and hands the result to the callback on the callback executor. cancel and the delivery task both
 * end in onEnd on the callback executor. Whichever comes first sets mEnded, so a later call does
 * not run the end runnable again.
 */
package com.android.launcher3.icons.cache;

import android.os.Handler;

import java.util.concurrent.Executor;
import java.util.function.Consumer;
import java.util.function.Supplier;

/** A runnable that runs a task on a handler and posts its result to a callback executor. */
public class HandlerRunnable<T> implements Runnable {

    private final Handler mWorkerHandler;
    private final Supplier<T> mTask;
    private final Executor mCallbackExecutor;
    private final Consumer<T> mCallback;
    private final Runnable mEndRunnable;
    private boolean mEnded;

    public HandlerRunnable(Handler workerHandler, Supplier<T> task, Executor callbackExecutor,
            Consumer<T> callback) {
        this(workerHandler, task, callbackExecutor, callback, () -> { });
    }

    /** endRunnable runs once on the callback executor, after the callback or after cancel. */
    public HandlerRunnable(Handler workerHandler, Supplier<T> task, Executor callbackExecutor,
            Consumer<T> callback, Runnable endRunnable) {
        mWorkerHandler = workerHandler;
        mTask = task;
        mCallbackExecutor = callbackExecutor;
        mCallback = callback;
        mEndRunnable = endRunnable;
    }

    @Override
    public void run() {
        // The task was canceled before the worker reached it, so the supplier is skipped; cancel
        // has already queued onEnd.
        if (mCanceled) {
            return;
        }
        T result = mTask.get();
        mCallbackExecutor.execute(() -> {
            // This is checked again on the callback executor, because cancel may come after the
            // task finished but before delivery. Then the result is dropped, but onEnd still runs.
            if (!mCanceled) {
                mCallback.accept(result);
            }
            onEnd();
        });
    }

    private void onEnd() {
        if (!mEnded) {
            mEnded = true;
            mEndRunnable.run();
        }
    }

    /**
     * The flag is volatile so that a cancel from another thread is seen by the worker thread
     * inside run.
     */
    private volatile boolean mCanceled;

    /** Cancels the task: it does not run, or its result is not delivered. */
    public void cancel() {
        mCanceled = true;
        // If this runnable is still queued on the worker handler, it is taken out so it never
        // starts.
        mWorkerHandler.removeCallbacks(this);
        mCallbackExecutor.execute(this::onEnd);
    }

    public boolean isCanceled() {
        return mCanceled;
    }
}
