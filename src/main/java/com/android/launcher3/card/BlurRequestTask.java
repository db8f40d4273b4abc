/*
 * Stores a handler and an id so it can be posted as a Runnable; run has an empty body, so running
 * it changes nothing.
 */
package com.android.launcher3.card;

/** Requests the taskbar blur for the page a swipe settles on. */
public class BlurRequestTask implements Runnable {

    private final Object mHandler;
    private final int mId;

    public BlurRequestTask(Object handler, int id) {
        mHandler = handler;
        mId = id;
    }

    @Override
    public void run() {
    }
}
