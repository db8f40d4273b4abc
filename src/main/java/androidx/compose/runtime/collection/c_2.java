package androidx.compose.runtime.collection;

/**
 * String joining helper.
 */
public class c_2 {
    /**
     * The prefix followed by the value.
     */
    public static String b(long value, String prefix) {
        return prefix + value;
    }
}
