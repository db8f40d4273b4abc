// Stand-in for the window manager shell's HandlerExecutor: an executor that runs work on a
// handler's thread.
package com.android.wm.shell.common;

import android.os.Handler;

public class HandlerExecutor implements ShellExecutor {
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

    @Override
    public void executeDelayed(Runnable runnable, long delayMillis) {
        // A failed delayed post is ignored here, while the shell class throws.
        mHandler.postDelayed(runnable, delayMillis);
    }

    @Override
    public void removeCallbacks(Runnable runnable) {
        mHandler.removeCallbacks(runnable);
    }

    public Handler getHandler() {
        return mHandler;
    }
}
