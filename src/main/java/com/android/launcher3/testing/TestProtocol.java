package com.android.launcher3.testing;

/** Protocol for custom accessibility events for communication with UI Automation tests. */
public final class TestProtocol {

    public static boolean sDebugTracing = false;

    private TestProtocol() {
    }
}
