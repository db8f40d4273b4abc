/*
 * Returns a new builder holding s1, value and s2, appended in that order.
 */
package com.android.common.util;

/** Starts a log line from the pieces the callers pass. */
public final class TextBuilder {
    private TextBuilder() {
    }

    public static StringBuilder build(String s1, Object value, String s2) {
        return new StringBuilder(s1).append(value).append(s2);
    }
}
