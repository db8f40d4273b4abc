/*
 * build, or its alias b, starts the line, and a finishes it into a String.
 */
package com.android.common.util;

/** Starts a log line "s1 v1 s2 v2 s3" that the caller goes on appending to. */
public final class LogMessageBuilder {
    private LogMessageBuilder() {
    }

    public static StringBuilder build(String s1, String s2, String s3, Object v1, Object v2) {
        // Example: build("x=", ", y=", "; ", 1, 2) holds "x=1, y=2; ", and a(that, 3, "/", 4)
        // returns "x=1, y=2; 3/4".
        return new StringBuilder(s1).append(v1).append(s2).append(v2).append(s3);
    }

    /** Ends a started line with "v1 s v2". */
    public static String a(StringBuilder start, Object v1, String s, Object v2) {
        return start.append(v1).append(s).append(v2).toString();
    }

    public static StringBuilder b(String s1, String s2, String s3, Object v1, Object v2) {
        return build(s1, s2, s3, v1, v2);
    }
}
