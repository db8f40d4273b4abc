/*
 * Starts a new builder from s1 and appends the rest in order, so startLine(1, 2, "a=", " b=", ";")
 * holds "a=1 b=2;".
 */
package androidx.recyclerview.widget;

/** Starts a log line "s1 v1 s2 v2 s3" that the caller may go on appending to. */
public final class TwoValueLineStarter {
    private TwoValueLineStarter() {
    }

    public static StringBuilder startLine(Object v1, Object v2, String s1, String s2, String s3) {
        return new StringBuilder(s1).append(v1).append(s2).append(v2).append(s3);
    }
}
