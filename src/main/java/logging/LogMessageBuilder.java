/*
 * create returns a fresh builder on every call; a null text throws, as StringBuilder's String
 * constructor does.
 */
package logging;

/** Starts a log line that callers extend with append(...) and finish with toString(). */
public class LogMessageBuilder {
    private LogMessageBuilder() {
    }

    public static StringBuilder create(String text) {
        return new StringBuilder(text);
    }
}
