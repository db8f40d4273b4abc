/*
 * A Runnable that, on every run, invalidates the dock view it was given so the dock is drawn
 * again.
 */
package com.android.launcher3;

/** Frame callback of the dock's item animation: keeps the dock laid out while items move. */
public class DockFrameCallback implements Runnable {

    private final android.view.View mDock;
    private final int mId;

    public DockFrameCallback(android.view.View dock, int id) {
        mDock = dock;
        mId = id;
    }

    @Override
    public void run() {
        mDock.invalidate();
    }
}
