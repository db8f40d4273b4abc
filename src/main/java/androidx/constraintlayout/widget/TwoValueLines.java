/*
 * Starts and extends log lines on a StringBuilder that the caller shares, appends more to and
 * logs.
 */
package androidx.constraintlayout.widget;

/** Starts a log line "s1 v1 s2 v2 s3" that the caller goes on appending to. */
public final class TwoValueLines {
    private TwoValueLines() {
    }

    public static StringBuilder startLine(Object v1, Object v2, String s1, String s2, String s3) {
        // E.g. v1 2, v2 5, s1 "a=", s2 " b=", s3 ";" starts "a=2 b=5;".
        return new StringBuilder(s1).append(v1).append(s2).append(v2).append(s3);
    }

    /** Goes on with a log line: appends "v2 s1 v1 s2" to the builder (the second value first). */
    public static void appendReversedPair(float v1, int v2, String s1, String s2, StringBuilder builder) {
        // E.g. v1 1.5f, v2 3, s1 "x", s2 ";" appends "3x1.5;".
        builder.append(v2).append(s1).append(v1).append(s2);
    }
}
