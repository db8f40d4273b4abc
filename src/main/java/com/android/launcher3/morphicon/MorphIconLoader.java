/*
 * Computes a value with a supplied task and hands the result to a callback on a separate executor.
 * The callback runs only if the load was not canceled, the item's span still equals the target
 * span, and the matching icon cache returns a drawable for that span. Whether a result is
 * delivered or canceled, the end runnable runs once on the callback executor.
 */
package com.android.launcher3.morphicon;

import android.os.Handler;
import android.util.Log;

import com.android.launcher3.model.data.ItemInfoWithIcon;
import com.android.launcher3.model.data.ShortcutContainerInfo;

import java.util.concurrent.Executor;
import java.util.function.Consumer;
import java.util.function.Supplier;

public class MorphIconLoader<T> implements Runnable {
    private static final String TAG = "MorphIconLoader";
    /**
     * Set by the first onEnd call, so the end runnable runs at most once even if both onResult and
     * cancel reach onEnd.
     */
    private boolean mEnded;
    private final Handler mWorkerHandler;
    private final Supplier<T> mTask;
    private final Executor mCallbackExecutor;
    private final Consumer<T> mCallback;
    private final Runnable mEndRunnable;
    private boolean mCanceled;
    private int mTargetSpanX;
    private int mTargetSpanY;
    private ItemInfoWithIcon mInfo;

    public MorphIconLoader(Handler workerHandler, Supplier<T> task, Executor callbackExecutor,
            Consumer<T> callback, ItemInfoWithIcon itemInfo) {
        this(workerHandler, task, callbackExecutor, callback, () -> { }, itemInfo);
    }

    public MorphIconLoader(Handler workerHandler, Supplier<T> task, Executor callbackExecutor,
            Consumer<T> callback, Runnable endRunnable, ItemInfoWithIcon itemInfo) {
        mEnded = false;
        mCanceled = false;

        mTargetSpanX = -1;
        mTargetSpanY = -1;

        mWorkerHandler = workerHandler;
        mTask = task;
        mCallbackExecutor = callbackExecutor;
        mCallback = callback;
        mEndRunnable = endRunnable;
        // The target starts as the item's span at construction, so a 2x2 item later resized to 4x2
        // fails spanMatch and gets no callback.
        mTargetSpanX = itemInfo.getSpanX();
        mTargetSpanY = itemInfo.getSpanY();
        mInfo = itemInfo;
    }

    @Override
    public void run() {
        T result = mTask.get();
        // The task runs on the calling thread, and only the result moves to the callback executor.
        mCallbackExecutor.execute(() -> {
            onResult(result);
        });
    }

    private void onResult(T result) {
        boolean spanMatch = mInfo.getSpanX() == mTargetSpanX && mInfo.getSpanY() == mTargetSpanY;
        boolean loadDrawableSuccess;
        // A shortcut container uses its cluster cache, a fancy icon uses the fancy morph cache,
        // and any other item uses the plain morph cache.
        if (mInfo instanceof ShortcutContainerInfo) {
            loadDrawableSuccess = ((ShortcutContainerInfo) mInfo).loadClusterIconFromCache(mTargetSpanX, mTargetSpanY) != null;
        } else if (mInfo.mIsFancyIcon) {
            loadDrawableSuccess = mInfo.loadFromFancyMorphIconCache(mTargetSpanX, mTargetSpanY) != null;
        } else {
            loadDrawableSuccess = mInfo.loadFromMorphIconCache(mTargetSpanX, mTargetSpanY) != null;
        }
        Log.i(TAG, "MorphIconLoader should spanMatch: " + spanMatch + ", loadDrawableSuccess: " + loadDrawableSuccess);
        if (!mCanceled && spanMatch && loadDrawableSuccess) {
            mCallback.accept(result);
        }
        onEnd();
    }

    private void onEnd() {
        if (!mEnded) {
            mEnded = true;
            // -1 marks that no target is pending any more.
            mTargetSpanX = -1;
            mTargetSpanY = -1;
            mEndRunnable.run();
        }
    }

    public void cancel() {
        // This drops a run that has not started yet; a run already in progress is stopped from
        // delivering by mCanceled.
        mWorkerHandler.removeCallbacks(this);
        mCanceled = true;
        // onEnd is posted to the same executor as onResult, so whichever runs second does nothing.
        mCallbackExecutor.execute(() -> onEnd());
        mTargetSpanX = -1;
        mTargetSpanY = -1;
    }

    public int getTargetSpanX() {
        return mTargetSpanX;
    }

    public void setTargetSpanX(int targetSpanX) {
        mTargetSpanX = targetSpanX;
    }

    public int getTargetSpanY() {
        return mTargetSpanY;
    }

    public void setTargetSpanY(int targetSpanY) {
        mTargetSpanY = targetSpanY;
    }
}
