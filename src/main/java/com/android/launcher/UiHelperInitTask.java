/*
 * A Runnable whose action is fixed by the number passed at construction; run checks that number
 * each time it runs.
 */
package com.android.launcher;

import com.coloros.operationmanual.sdk.OperationManualHelper;

/**
 * A task that its caller picks by number: 2 releases the operation manual service's binding.
 */
public final class UiHelperInitTask implements Runnable {
    private final int mTask;

    public UiHelperInitTask(int task) {
        mTask = task;
    }

    @Override
    public void run() {
        // Any number other than 2 makes run do nothing.
        if (mTask == 2) {
            OperationManualHelper.INSTANCE.releaseBinding();
        }
    }
}
