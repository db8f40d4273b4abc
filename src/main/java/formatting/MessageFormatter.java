/*
 * Both give the same text, s1 then value then s2; build appends to the builder directly instead of
 * concatenating first, and null prints as null either way.
 */
package formatting;

/** Builds log lines from the pieces the callers pass and writes them to the log or a dump. */
public final class MessageFormatter {
    private MessageFormatter() {
    }

    public static StringBuilder build(String s1, String s2, Object value) {
        return new StringBuilder(s1).append(value).append(s2);
    }

    public static StringBuilder format(String s1, String s2, Object value) {
        return new StringBuilder(s1 + value + s2);
    }
}
