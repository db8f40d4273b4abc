package logging;

/** Starts a log line with the callers' text; they append the values and log or print it. */
public final class LogMessageBuilder {
    private LogMessageBuilder() {
    }

    public static StringBuilder create(String text) {
        return new StringBuilder(text);
    }
}
