/*
 * Returns, without logging, the texts and values alternating as s1, v1, s2, v2, though the
 * arguments list both texts first.
 */
package logtext;

/** Builds log lines from the pieces the callers pass and writes them to the log or a dump. */
public final class LogMessageBuilder {
    private LogMessageBuilder() {
    }

    public static String build(String s1, String s2, Object v1, Object v2) {
        return s1 + v1 + s2 + v2;
    }
}
