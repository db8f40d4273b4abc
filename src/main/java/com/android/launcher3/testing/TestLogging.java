/*
 * Writes test events to the debug log under one tag, only while TestProtocol.sDebugTracing is set;
 * each entry is the sequence name followed by colon-separated details.
 */
package com.android.launcher3.testing;

import android.util.Log;
import android.view.MotionEvent;

/** Utility class for recording events for tests (only when debug tracing is on). */
public final class TestLogging {

    private static final String TAG = "TestLogging";

    private TestLogging() {
    }

    public static void recordEvent(String sequence, String event) {
        if (TestProtocol.sDebugTracing) {
            Log.d(TAG, sequence + ": " + event);
        }
    }

    public static void recordEvent(String sequence, String message, Object parameter) {
        if (TestProtocol.sDebugTracing) {
            Log.d(TAG, sequence + ": " + message + ": " + parameter);
        }
    }

    public static void recordMotionEvent(String sequence, String message, MotionEvent event) {
        // ACTION_MOVE is skipped, so a drag logs only its discrete actions such as down and up;
        // getAction is compared whole, so pointer-indexed actions still log.
        if (TestProtocol.sDebugTracing && event.getAction() != MotionEvent.ACTION_MOVE) {
            Log.d(TAG, sequence + ": " + message + ": " + MotionEvent.actionToString(event.getAction()));
        }
    }
}
