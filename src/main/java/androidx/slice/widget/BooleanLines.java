/*
 * Builds a new builder of prefix, boolean and suffix. The second overload only swaps the parameter
 * order and delegates, so both forms of lineWithBoolean("on=", true, ";") hold "on=true;".
 */
package androidx.slice.widget;

/**
 * String building helpers.
 */
public class BooleanLines {
    /**
     * A builder holding prefix, value, suffix.
     */
    public static StringBuilder lineWithBoolean(String prefix, boolean value, String suffix) {
        StringBuilder sb = new StringBuilder(prefix);
        sb.append(value);
        sb.append(suffix);
        return sb;
    }

    /**
     * A builder holding prefix, value, suffix.
     */
    public static StringBuilder lineWithBoolean(String prefix, String suffix, boolean value) {
        return lineWithBoolean(prefix, value, suffix);
    }
}
