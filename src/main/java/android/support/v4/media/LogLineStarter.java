/*
 * Returns a new builder seeded with the text, for callers to append the rest of a log line.
 */
package android.support.v4.media;

/** Starts a log line with the given text. */
public final class LogLineStarter {
    private LogLineStarter() {
    }

    public static StringBuilder startLine(String text) {
        return new StringBuilder(text);
    }
}
