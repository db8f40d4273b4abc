/*
 * No separators are inserted: s1 "a=", v1 1, s2 ", b=" and v2 2 give "a=1, b=2". The StringBuilder
 * overload lets callers append more.
 */
package logformat;

/** Starts log lines the callers go on appending to. */
public final class MessageFormatter {
    private MessageFormatter() {
    }

    /** "s1 v1 s2 v2". */
    public static String buildMessage(Object v1, Object v2, String s1, String s2) {
        return s1 + v1 + s2 + v2;
    }

    /** "s1 value s2", open for more. */
    public static StringBuilder buildMessage(String s1, String s2, Object value) {
        return new StringBuilder(s1).append(value).append(s2);
    }
}
