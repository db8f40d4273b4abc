/*
 * Concatenates prefix, decimal index and property with no separator, e.g. index 2, prefix
 * "spring", property "x" give "spring2x".
 */
package androidx.compose.runtime;

/** Builds the tag of a preview spring: prefix, index, property. */
public final class PreviewSpringTags {
    private PreviewSpringTags() {
    }

    public static String tagOf(int index, String prefix, Object property) {
        return prefix + index + property;
    }
}
