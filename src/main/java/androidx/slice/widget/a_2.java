package androidx.slice.widget;

/**
 * String building helpers.
 */
public class a_2 {
    /**
     * A builder holding prefix, value, suffix.
     */
    public static StringBuilder a(String prefix, boolean value, String suffix) {
        StringBuilder sb = new StringBuilder(prefix);
        sb.append(value);
        sb.append(suffix);
        return sb;
    }

    /**
     * A builder holding prefix, value, suffix.
     */
    public static StringBuilder a(String prefix, String suffix, boolean value) {
        return a(prefix, value, suffix);
    }
}
