/*
 * Starts a mutable builder holding s1, value and s2 joined, ready for the caller to keep
 * appending.
 */
package com.android.common.util;

/** Builds log lines from the pieces the callers pass and writes them to the log or a dump. */
public final class FloatLabelBuilder {
    private FloatLabelBuilder() {
    }

    public static StringBuilder a(String s1, Object value, String s2) {
        return new StringBuilder(s1 + value + s2);
    }
}
