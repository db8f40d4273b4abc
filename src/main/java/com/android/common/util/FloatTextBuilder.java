/*
 * Joins s1, value and s2 into an immutable String, rather than returning a builder.
 */
package com.android.common.util;

/** Builds log lines from the pieces the callers pass and writes them to the log or a dump. */
public final class FloatTextBuilder {
    private FloatTextBuilder() {
    }

    public static String start(String s1, Object value, String s2) {
        return s1 + value + s2;
    }
}
