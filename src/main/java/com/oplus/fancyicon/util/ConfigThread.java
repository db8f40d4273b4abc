/*
 * Runs a Runnable on a new started thread and then, if an end listener was given, calls it on that
 * thread. When waitBeforeExecuteEnd is true, the listener call is held back until another thread
 * calls notifyExecuteEnd.
 */
package com.oplus.fancyicon.util;

public class ConfigThread extends Thread {

    private static final String TAG = "ConfigThread";
    private Object mLock;
    private Runnable mRunnable;
    private OnExecuteEndListener mOnExecuteEndListener;
    private boolean mWaitBeforeExecuteEnd;

    public interface OnExecuteEndListener {
        public void onExecuteEnd();
    }

    private ConfigThread(Runnable r, boolean waitBeforeExecuteEnd, OnExecuteEndListener l) {
        mRunnable = r;
        mWaitBeforeExecuteEnd = waitBeforeExecuteEnd;
        mOnExecuteEndListener = l;
        mLock = new Object();
    }

    public static ConfigThread execute(Runnable r) {
        return execute(r, false, null);
    }

    /**
     * Returns null and starts nothing when r is null. Otherwise the returned thread is already
     * running.
     */
    public static ConfigThread execute(Runnable r, boolean waitBeforeExecuteEnd,
             OnExecuteEndListener l) {
        if (r == null) {
            return null;
        }
        ConfigThread t = new ConfigThread(r, waitBeforeExecuteEnd, l);
        t.start();
        return t;
    }

    /**
     * Clears the flag before notifying. If this runs before run reaches its wait loop, the loop is
     * skipped, so the signal is not lost.
     */
    public void notifyExecuteEnd() {
        mWaitBeforeExecuteEnd = false;
        synchronized (mLock) {
            mLock.notify();
        }
    }

    @Override
    public void run() {
        if (mRunnable != null) {
            mRunnable.run();
            if (mOnExecuteEndListener != null) {
                synchronized (mLock) {
                    // The loop rechecks the flag after each wakeup. An interrupt while waiting
                    // ends the thread without calling the listener. With no listener, no waiting
                    // happens at all.
                    while (mWaitBeforeExecuteEnd) {
                        try {
                            mLock.wait();
                        } catch (InterruptedException e) {
                            LogUtil.d("ConfigThread", e.toString());
                            return;
                        }
                    }
                }

                mOnExecuteEndListener.onExecuteEnd();
            }
        }
    }
}
