/*
 * A bounded pool of views of one layout. The constructor can queue up to initialSize inflations on
 * an executor, and each result is posted to the main looper before it joins the pool. getView
 * takes a pooled view or inflates one on the calling thread. recycle calls onRecycle and puts the
 * view back unless the pool already holds maxSize views. Pre-inflated views reach the pool through
 * the main handler, so getView and recycle are meant to run on the main thread too.
 */
package com.oplus.basecommon.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

/**
 * A pool of views inflated from one layout: taken views are reused after they are recycled, and a
 * few are inflated ahead of time on a background executor.
 *
 * @param <T> the pooled view type
 */
public class ViewPool<T extends View & ViewPool.Reusable> {

    /** A view that can be reused; it is told when it comes back to the pool. */
    public interface Reusable {
        void onRecycle();
    }

    /**
     * Built once from the constructor's context and reused for every inflation, on both the
     * executor and the caller's thread.
     */
    private final LayoutInflater mInflater;
    private final ViewGroup mParent;
    private final int mLayoutId;
    private final int mMaxSize;
    private final ArrayDeque<T> mPool = new ArrayDeque<>();
    /**
     * Pre-inflated views are handed to the pool through this handler, so the deque is only filled
     * on the main thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public ViewPool(Context context, ViewGroup parent, int layoutId, int maxSize, int initialSize,
            Executor executor) {
        mInflater = LayoutInflater.from(context);
        mParent = parent;
        mLayoutId = layoutId;
        mMaxSize = maxSize;
        if (initialSize > 0 && executor != null) {
            // Never pre-inflates more than the pool can hold. For example, initialSize 8 with
            // maxSize 5 inflates 5.
            int count = Math.min(initialSize, maxSize);
            executor.execute(() -> {
                for (int i = 0; i < count; i++) {
                    T view = inflate();
                    // Each view is posted as soon as it is ready, so getView may already find some
                    // views before the whole batch is done.
                    mMainHandler.post(() -> addToPool(view));
                }
            });
        }
    }

    /** A view from the pool, or a newly inflated one. */
    public T getView() {
        // poll returns null on an empty deque, which leads to a fresh inflation.
        T view = mPool.poll();
        return view != null ? view : inflate();
    }

    /** Gives the view back for reuse. */
    public void recycle(T view) {
        // onRecycle runs even when the pool is full and the view is then dropped.
        view.onRecycle();
        addToPool(view);
    }

    private void addToPool(T view) {
        if (mPool.size() < mMaxSize) {
            // push adds at the head and poll takes from the head, so the most recently recycled
            // view is reused first.
            mPool.push(view);
        }
    }

    @SuppressWarnings("unchecked")
    private T inflate() {
        return (T) mInflater.inflate(mLayoutId, mParent, false);
    }
}
