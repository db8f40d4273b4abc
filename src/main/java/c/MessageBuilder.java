/*
 * create starts a new builder holding the text, for callers to append to.
 */
package c;

/** Builds log lines from the pieces the callers pass and writes them to the log or a dump. */
public final class MessageBuilder {
    private MessageBuilder() {
    }

    public static StringBuilder create(String text) {
        return new StringBuilder(text);
    }
}
