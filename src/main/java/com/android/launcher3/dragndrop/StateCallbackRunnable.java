/*
 * Wraps a Kotlin no-argument function as a Runnable. run invokes the action and discards whatever
 * it returns.
 */
package com.android.launcher3.dragndrop;

/** Runs a gesture-started action of a swipe handler once the gesture state is reached. */
public class StateCallbackRunnable implements Runnable {

    private final kotlin.jvm.functions.Function0<?> mAction;
    private final Object mHandler;
    private final Object mTargets;
    private final int mId;

    public StateCallbackRunnable(kotlin.jvm.functions.Function0<?> action, Object handler,
            Object targets, int id) {
        mAction = action;
        mHandler = handler;
        mTargets = targets;
        mId = id;
    }

    @Override
    public void run() {
        mAction.invoke();
    }
}
