package com.android.launcher3.testing;

/** Utility class for recording events for tests. */
public final class TestLogging {

    private TestLogging() {
    }
}
