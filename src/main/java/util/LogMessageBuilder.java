/*
 * Starts a StringBuilder holding the given text for callers to append to.
 */
package util;

/** Builds log lines from the pieces the callers pass and writes them to the log or a dump. */
public final class LogMessageBuilder {
    private LogMessageBuilder() {
    }

    public static StringBuilder begin(String text) {
        return new StringBuilder(text);
    }
}
