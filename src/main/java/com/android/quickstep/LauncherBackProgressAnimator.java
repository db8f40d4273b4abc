/*
 * Keeps the last back event and forwards each progress update to a single callback between
 * onBackStarted and reset. The starting motion is converted and forwarded as the first progress
 * update.
 */
package com.android.quickstep;

import android.window.BackEvent;

import androidx.annotation.Nullable;

/**
 * Passes the progress of a back gesture to the launcher's back animation, from the start of the
 * gesture until it is reset.
 */
public class LauncherBackProgressAnimator {

    @Nullable
    private ProgressCallback mCallback;
    @Nullable
    private BackEvent mLastEvent;

    /** Starts following a back gesture; the callback hears every progress from now on. */
    public void onBackStarted(android.window.BackMotionEvent event, ProgressCallback callback) {
        mCallback = callback;
        onBackProgressed(event);
    }

    /** Takes the new progress of the gesture (as the system sends it) and passes it on. */
    public void onBackProgressed(android.window.BackMotionEvent motionEvent) {
        // Every system motion event is converted and stored even when no callback is set. After
        // reset, getLastEvent stays null only until new progress arrives.
        BackEvent event = BackEvent.fromBackMotionEvent(motionEvent);
        mLastEvent = event;
        if (mCallback != null) {
            mCallback.onProgressUpdate(event);
        }
    }

    /** The last event passed on, or null before the gesture started. */
    @Nullable
    public BackEvent getLastEvent() {
        return mLastEvent;
    }

    /** Stops following the gesture. */
    public void reset() {
        // With the callback cleared, later progress is still stored but no longer forwarded.
        mCallback = null;
        mLastEvent = null;
    }

    /** Hears the progress of the back gesture. */
    public interface ProgressCallback {
        void onProgressUpdate(BackEvent event);
    }
}
