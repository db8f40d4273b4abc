/*
 * Queues runnables and runs them all at once after the attached view draws. attachTo listens for
 * attach events and, if the view is already attached, for draw events. The first onDraw posts this
 * object to the view; run then calls markCompleted, which runs the queued tasks and unregisters
 * both listeners. markCompleted may also be called directly to run the tasks without waiting for a
 * draw.
 */
package com.android.launcher3.util;

import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.concurrent.Executor;

/**
 * Runs tasks once the attached view has drawn its next frame.
 */
public class ViewOnDrawExecutor implements Executor, ViewTreeObserver.OnDrawListener,
        View.OnAttachStateChangeListener, Runnable {

    /**
     * Only appended to until completion; execute never runs a task itself.
     */
    private final ArrayList<Runnable> mTasks = new ArrayList<>();
    private View mAttachedView;
    private boolean mCompleted;
    private boolean mFirstDrawCompleted;

    public void attachTo(View view) {
        mAttachedView = view;
        mAttachedView.addOnAttachStateChangeListener(this);
        if (mAttachedView.isAttachedToWindow()) {
            mAttachedView.getViewTreeObserver().addOnDrawListener(this);
        }
    }

    @Override
    public void execute(Runnable command) {
        mTasks.add(command);
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        mAttachedView.getViewTreeObserver().addOnDrawListener(this);
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
    }

    @Override
    public void onDraw() {
        mFirstDrawCompleted = true;
        if (mAttachedView != null) {
            // Posting moves the tasks, and the removal of this draw listener, out of the draw
            // callback to after the current draw pass.
            mAttachedView.post(this);
        }
    }

    @Override
    public void run() {
        // Post the pending tasks after both onDraw and onLoadFinished are called.
        if (mFirstDrawCompleted && !mCompleted) {
            markCompleted();
        }
    }

    /** Runs the tasks now and detaches. */
    public void markCompleted() {
        // A second call does nothing, for example a direct call followed by the posted run, so
        // each queued task runs at most once.
        if (mCompleted) {
            return;
        }
        mCompleted = true;
        // Iterating a copy lets a running task call execute without a
        // ConcurrentModificationException.
        ArrayList<Runnable> tasks = new ArrayList<>(mTasks);
        mTasks.clear();
        for (Runnable task : tasks) {
            task.run();
        }
        if (mAttachedView != null) {
            mAttachedView.getViewTreeObserver().removeOnDrawListener(this);
            mAttachedView.removeOnAttachStateChangeListener(this);
        }
    }

    public boolean isCompleted() {
        return mCompleted;
    }
}
