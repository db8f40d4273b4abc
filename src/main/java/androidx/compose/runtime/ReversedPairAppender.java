/*
 * Appends to the caller's builder in the order last, s1, first, s2; e.g. first 1, last 2, s1 "/",
 * s2 "" give "2/1".
 */
package androidx.compose.runtime;

/** Appends "last value, s1, first value, s2" to a log line being built. */
public final class ReversedPairAppender {
    private ReversedPairAppender() {
    }

    public static void appendReversedPair(Object first, String s1, String s2, StringBuilder sb, Object last) {
        sb.append(last).append(s1).append(first).append(s2);
    }
}
