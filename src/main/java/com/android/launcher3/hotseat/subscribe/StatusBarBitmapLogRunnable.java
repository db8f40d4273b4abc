/*
 * Stores a consumer and a boolean result when built and, when run, passes both unchanged to the
 * activity manager wrapper's notifyConsumer, so that call happens on whichever thread runs it.
 */
package com.android.launcher3.hotseat.subscribe;

import com.oplus.systemui.shared.system.OplusBaseActivityManagerWrapper;

import java.util.function.Consumer;

/**
 * Posted task: hands a recents launch result to the caller's consumer.
 */
public final class StatusBarBitmapLogRunnable implements Runnable {
    private final Consumer mConsumer;
    private final boolean mResult;

    public StatusBarBitmapLogRunnable(Consumer consumer, boolean result) {
        mConsumer = consumer;
        mResult = result;
    }

    @Override
    public void run() {
        OplusBaseActivityManagerWrapper.notifyConsumer(mConsumer, mResult);
    }
}
