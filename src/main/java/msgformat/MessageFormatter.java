/*
 * Returns texts and values alternating as s1, v1, s2, v2, though the values are passed first.
 */
package msgformat;

/** Builds log lines from the pieces the callers pass and writes them to the log or a dump. */
public final class MessageFormatter {
    private MessageFormatter() {
    }

    public static String format(Object v1, Object v2, String s1, String s2) {
        return s1 + v1 + s2 + v2;
    }
}
