/*
 * Plain concatenation with no separator added, so the prefix must already end with one, such as #.
 */
package f1;

/** Log tag helpers. */
public final class IconKeys {

    private IconKeys() {
    }

    /** The module prefix joined with the sub-module's tag, e.g. "BottomSearch#BottomSearchImpl". */
    public static String concatTag(String prefix, String tag) {
        return prefix + tag;
    }
}
