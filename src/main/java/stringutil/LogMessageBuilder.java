/*
 * Starts a StringBuilder seeded with the given text; a null text makes the constructor throw.
 */
package stringutil;

/** Starts a log line that callers extend with append(...) and finish with toString(). */
public final class LogMessageBuilder {
    private LogMessageBuilder() {
    }

    public static StringBuilder newBuilder(String text) {
        return new StringBuilder(text);
    }
}
