// Stand-in for the window manager shell's HandlerExecutor: an executor that runs work on a
// handler's thread.
package com.android.wm.shell.common;

import android.os.Handler;

import java.util.concurrent.Executor;

public class HandlerExecutor implements Executor {
    private final Handler mHandler;

    public HandlerExecutor(Handler handler) {
        mHandler = handler;
    }

    @Override
    public void execute(Runnable command) {
        if (!mHandler.post(command)) {
            throw new java.util.concurrent.RejectedExecutionException(mHandler + " is shutting down");
        }
    }

    public Handler getHandler() {
        return mHandler;
    }
}
