/*
 * Appends s1, v1, s2 and v2 to the caller's builder in that order and leaves the logging to the
 * caller.
 */
package com.android.common.util;

/** Builds log lines from the pieces the callers pass and writes them to the log or a dump. */
public final class BoundsLogHelper {
    private BoundsLogHelper() {
    }

    public static void appendBounds(Object v1, Object v2, String s1, String s2, StringBuilder prefix) {
        prefix.append(s1).append(v1).append(s2).append(v2);
    }
}
