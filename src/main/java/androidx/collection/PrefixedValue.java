/*
 * Returns the prefix then the value's string form; a null on either side shows as "null".
 */
package androidx.collection;

/** Joins a label and a value. */
public final class PrefixedValue {
    private PrefixedValue() {
    }

    public static String withPrefix(Object value, String prefix) {
        return prefix + value;
    }
}
