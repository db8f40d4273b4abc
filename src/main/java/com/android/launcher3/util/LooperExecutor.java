/*
 * Runs tasks on the given looper; all behaviour is inherited, and the constructor only passes the
 * looper up.
 */
package com.android.launcher3.util;

import android.os.Looper;

/**
 * Executor which executes on a provided looper: the one that basecommon's thread pools use.
 */
public class LooperExecutor extends com.oplus.basecommon.thread.LooperExecutor {

    public LooperExecutor(Looper looper) {
        super(looper);
    }
}
