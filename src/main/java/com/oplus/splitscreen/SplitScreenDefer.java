/*
 * Counts nested defer requests and runs a continuation only when the last request is released.
 */
package com.oplus.splitscreen;

import android.os.Debug;
import android.util.Log;

import java.util.concurrent.atomic.AtomicInteger;

public class SplitScreenDefer {
    private final AtomicInteger mDeferCount = new AtomicInteger(0);
    private String mLastCallSite;

    public void reset() {
        if (isDeferred()) {
            Log.w("SplitScreenDefer", "defer leak, Have you called continue already?, lastCallSite=" + this.mLastCallSite);
        }
        this.mDeferCount.set(0);
    }

    public void defer() {
        this.mDeferCount.incrementAndGet();
        // Keeps the caller stack so reset can report where an unreleased defer came from.
        this.mLastCallSite = Debug.getCallers(2);
    }

    /**
     * Only the call that brings the count to exactly 0 runs the continuation. After two defer
     * calls, the first goOn leaves 1 and does nothing, and the second runs it. An unmatched goOn
     * puts the count back to 0 without running anything.
     */
    public void goOn(Runnable continuation) {
        int count = this.mDeferCount.decrementAndGet();
        if (count < 0) {
            this.mDeferCount.set(0);
        } else if (count != 0) {
        } else {
            if (continuation != null) {
                continuation.run();
            }
        }
    }

    public boolean isDeferred() {
        return this.mDeferCount.get() > 0;
    }
}
