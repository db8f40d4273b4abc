/*
 * Appends a value's string form to text, so concat("k", 2) gives "k2".
 */
package texthelper;

/** Builds log lines from the pieces the callers pass and writes them to the log or a dump. */
public final class IconKeys {
    private IconKeys() {
    }

    public static String concat(String text, Object value) {
        return text + value;
    }
}
