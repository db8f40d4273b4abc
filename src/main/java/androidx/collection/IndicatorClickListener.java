/*
 * Returns the prefix followed by the hash code in decimal, e.g. "tag@" and 42 give "tag@42".
 */
package androidx.collection;

/** Builds a per-instance log tag: prefix and hash code. */
public final class IndicatorClickListener {
    private IndicatorClickListener() {
    }

    public static String tagFor(int hashCode, String prefix) {
        return prefix + hashCode;
    }
}
