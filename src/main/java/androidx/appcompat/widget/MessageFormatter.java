/*
 * Returns s1, the value's string form, then s2, with null pieces printed as "null".
 */
package androidx.appcompat.widget;

/** Builds log lines from the pieces the callers pass and writes them to the log or a dump. */
public final class MessageFormatter {
    private MessageFormatter() {
    }

    public static String format(String s1, Object value, String s2) {
        return s1 + value + s2;
    }
}
