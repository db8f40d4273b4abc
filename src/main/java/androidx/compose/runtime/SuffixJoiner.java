/*
 * Returns the text's string form followed by the suffix; a null text gives "null" plus the suffix.
 */
package androidx.compose.runtime;

/** Joins two texts. */
public final class SuffixJoiner {
    private SuffixJoiner() {
    }

    public static String withSuffix(Object text, String suffix) {
        return text + suffix;
    }
}
