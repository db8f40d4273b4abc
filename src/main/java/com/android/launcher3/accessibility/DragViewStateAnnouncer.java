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
    }

    public static DragViewStateAnnouncer createFor(View v) {
        return new DragViewStateAnnouncer(v);
    }
}
