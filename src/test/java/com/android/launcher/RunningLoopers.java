/*
 * Drains the queues of the loopers that really run, for tests that work in instrumentation looper
 * mode, between steps that post work across threads.
 */
package com.android.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.shadows.ShadowLooper;

/**
 * Runs what every running looper has queued. A thread that only prepared a looper and never
 * loops (the privilin AsyncTask's worker does) would never run what idle posts to it, so it is
 * left out.
 */
public final class RunningLoopers {
    private RunningLoopers() {
    }

    public static void idle() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            // The main looper is always idled; any other looper is idled only when its thread is
            // seen inside Looper's loop.
            if (looper == Looper.getMainLooper() || loops(looper.getThread())) {
                shadowOf(looper).idle();
            }
        }
    }

    private static boolean loops(Thread thread) {
        // The stack trace is a snapshot, so a thread that has not yet entered loop is skipped in
        // this round and picked up by a later call. The "loop" substring matches loop and any
        // other Looper method whose name contains it.
        for (StackTraceElement frame : thread.getStackTrace()) {
            if ("android.os.Looper".equals(frame.getClassName()) && frame.getMethodName().contains("loop")) {
                return true;
            }
        }
        return false;
    }
}
