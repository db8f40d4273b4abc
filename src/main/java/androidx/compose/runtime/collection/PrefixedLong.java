/*
 * Returns the prefix followed by the long in decimal, e.g. "id=" and -5L give "id=-5".
 */
package androidx.compose.runtime.collection;

/**
 * String joining helper.
 */
public class PrefixedLong {
    /**
     * The prefix followed by the value.
     */
    public static String withPrefix(long value, String prefix) {
        return prefix + value;
    }
}
