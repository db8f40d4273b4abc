/*
 * Keeps a flag that blocks flings. blockFling sets it and stamps the time, and unblockFling clears
 * it. onEvent clears it once 200 ms have passed since the block, and callers read isBlocked when
 * the gesture ends.
 */
package com.android.launcher3.util;

import android.os.SystemClock;

/**
 * Blocks a fling right after the drag changed its target state, until the finger has stayed
 * on it (or moved) for a moment, so that a quick release does not fling back.
 */
public class FlingBlockCheck {

    // Allow flinging to a new state after waiting this many milliseconds.
    private static final long UNBLOCK_FLING_PAUSE_DURATION = 200;

    private boolean mBlockFling;
    private long mBlockFlingTime;

    public void blockFling() {
        mBlockFling = true;
        mBlockFlingTime = SystemClock.uptimeMillis();
    }

    public void unblockFling() {
        mBlockFling = false;
        // A zero stamp makes any later onEvent clear the flag at once.
        mBlockFlingTime = 0;
    }

    public void onEvent() {
        // We prevent flinging after passing a state, but allow it if the user pauses briefly.
        if (SystemClock.uptimeMillis() - mBlockFlingTime >= UNBLOCK_FLING_PAUSE_DURATION) {
            mBlockFling = false;
        }
    }

    public boolean isBlocked() {
        return mBlockFling;
    }
}
