/*
 * Every method forwards to append, which writes into the caller's builder and returns that same
 * builder so calls can chain.
 */
package com.android.common.util;

/** Appends "value, text, value, text" (mostly float measures) to a log line being built. */
public final class FloatLogHelper {
    private FloatLogHelper() {
    }

    public static StringBuilder append(StringBuilder sb, Object v1, String s1, Object v2, String s2) {
        // Example: append(sb, 1.5f, " x ", 2f, ";") adds "1.5 x 2.0;" after whatever sb already
        // holds.
        return sb.append(v1).append(s1).append(v2).append(s2);
    }

    public static StringBuilder appendTwoFloats(StringBuilder sb, Object v1, String s1, Object v2, String s2) {
        return append(sb, v1, s1, v2, s2);
    }

    public static StringBuilder appendFloatPair(StringBuilder sb, Object v1, String s1, Object v2, String s2) {
        return append(sb, v1, s1, v2, s2);
    }

    public static StringBuilder appendFloats(StringBuilder sb, Object v1, String s1, Object v2, String s2) {
        return append(sb, v1, s1, v2, s2);
    }

    public static StringBuilder a(StringBuilder sb, Object v1, String s1, Object v2, String s2) {
        return append(sb, v1, s1, v2, s2);
    }
}
