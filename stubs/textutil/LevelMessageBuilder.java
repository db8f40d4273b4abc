// Stands in for the phone maker's log message helper (outside code): joins the parts of a message.
package textutil;

public final class LevelMessageBuilder {
    private LevelMessageBuilder() {
    }

    public static String build(Object... parts) {
        return concat(parts);
    }

    public static String concat(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            sb.append(part);
        }
        return sb.toString();
    }
}
