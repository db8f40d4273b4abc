/*
 * Debounces accessibility announcements for one view. announce stores the message and reposts
 * itself to run after 200 ms, so quick successive calls speak only the last message.
 * completeAction drops any pending message and speaks a string resource at once.
 */
package com.android.launcher3.accessibility;

import android.view.View;

/** Periodically sends accessibility events to announce ongoing state changed. */
public class DragViewStateAnnouncer implements Runnable {

    private final View mTargetView;

    private DragViewStateAnnouncer(View view) {
        mTargetView = view;
    }

    @Override
    public void run() {
        // Running before any announce call speaks nothing.
        if (mMsg != null) {
            mTargetView.announceForAccessibility(mMsg);
        }
    }

    public static DragViewStateAnnouncer createFor(View v) {
        return new DragViewStateAnnouncer(v);
    }

    private static final int TIMEOUT_SEND_ACCESSIBILITY_EVENT = 200;
    private String mMsg;

    /** Announces the message after a short delay (replacing a pending one). */
    public void announce(String msg) {
        mMsg = msg;
        // Removing the queued callback first keeps at most one announcement pending.
        cancel();
        mTargetView.postDelayed(this, TIMEOUT_SEND_ACCESSIBILITY_EVENT);
    }

    /** Ends the drag's announcements with the given completion message (a string resource). */
    public void completeAction(int announceResId) {
        cancel();
        mTargetView.announceForAccessibility(mTargetView.getContext().getText(announceResId));
    }

    /** Drops the pending announcement. */
    public void cancel() {
        mTargetView.removeCallbacks(this);
    }
}
