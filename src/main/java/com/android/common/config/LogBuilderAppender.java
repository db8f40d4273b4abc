/*
 * Appends onto the caller's builder and returns that same builder, so it changes in place and
 * calls can chain.
 */
package com.android.common.config;

/** Appends "value, text, value, text" to a log line the caller is building. */
public final class LogBuilderAppender {
    private LogBuilderAppender() {
    }

    public static StringBuilder append(StringBuilder sb, Object v1, String s1, Object v2, String s2) {
        return sb.append(v1).append(s1).append(v2).append(s2);
    }

    /**
     * Booleans are boxed to reach append, printing as "true" or "false".
     */
    public static StringBuilder appendBooleans(StringBuilder sb, boolean v1, String s1, boolean v2, String s2) {
        return append(sb, v1, s1, v2, s2);
    }

    public static StringBuilder appendPairs(StringBuilder sb, Object v1, String s1, Object v2, String s2) {
        return append(sb, v1, s1, v2, s2);
    }
}
