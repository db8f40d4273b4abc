/*
 * Keeps a handler and an id; its run method has an empty body, so running it changes no state.
 */
package com.android.launcher3;

/** Starts the new task of a swipe once its screenshot was captured. */
public class StartNewTaskRunnable implements Runnable {

    private final Object mHandler;
    private final int mId;

    public StartNewTaskRunnable(Object handler, int id) {
        mHandler = handler;
        mId = id;
    }

    @Override
    public void run() {
    }
}
