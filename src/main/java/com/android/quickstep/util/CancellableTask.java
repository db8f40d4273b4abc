/*
 * A runnable meant for a background thread: run computes the result, then posts it to the main
 * looper. There handleResult gets it unless cancel was called by then, in which case
 * cancelCallBack gets it instead. Cancelling before run starts skips the work and both callbacks.
 */
package com.android.quickstep.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Work run on a background thread whose result is handed over on the main thread, unless the
 * task was cancelled first.
 */
public abstract class CancellableTask<T> implements Runnable {

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    /**
     * Volatile, so a cancel from the main thread is seen by the background thread between steps.
     */
    private volatile boolean mCancelled = false;

    public abstract T getResultOnBg();

    public abstract void handleResult(T result);

    /** Called on the main thread instead of [handleResult] when the task was cancelled. */
    public void cancelCallBack(T result) {
    }

    @Override
    public void run() {
        if (mCancelled) {
            return;
        }
        final T result = getResultOnBg();
        // Checked again after the work and once more on the main thread, since cancel may come at
        // any moment in between.
        if (mCancelled) {
            MAIN_HANDLER.post(() -> cancelCallBack(result));
            return;
        }
        MAIN_HANDLER.post(() -> {
            if (mCancelled) {
                cancelCallBack(result);
            } else {
                handleResult(result);
            }
        });
    }

    public void cancel() {
        mCancelled = true;
    }

    public boolean isCancelled() {
        return mCancelled;
    }
}
