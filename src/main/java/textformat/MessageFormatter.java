/*
 * Joins text around a value: format and formatWithBoolean give s1, value, s2 as a String, and
 * builder gives the same text in a StringBuilder.
 */
package textformat;

/** Builds log lines from the pieces the callers pass and writes them to the log or a dump. */
public final class MessageFormatter {
    private MessageFormatter() {
    }

    /**
     * builder("x=", ";", true) holds "x=true;", and a null value prints as "null".
     */
    public static StringBuilder builder(String s1, String s2, Object value) {
        return new StringBuilder(s1).append(value).append(s2);
    }

    public static String format(String s1, String s2, Object value) {
        return s1 + value + s2;
    }

    public static String formatWithBoolean(String s1, String s2, Object value) {
        return s1 + value + s2;
    }
}
