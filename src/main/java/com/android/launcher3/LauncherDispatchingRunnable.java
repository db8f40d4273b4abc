/*
 * Holds a target object and an integer id as a Runnable; its run method has an empty body.
 */
package com.android.launcher3;

/** Posts a step of a helper object to the main thread after a launch animation started. */
public class LauncherDispatchingRunnable implements Runnable {

    private final Object mTarget;
    private final int mId;

    public LauncherDispatchingRunnable(Object target, int id) {
        mTarget = target;
        mId = id;
    }

    @Override
    public void run() {
    }
}
