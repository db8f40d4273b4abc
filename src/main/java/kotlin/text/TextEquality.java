/*
 * Forwards to the Kotlin stdlib equals, which accepts null for either string.
 */
package kotlin.text;

public final class TextEquality {
    /** Whether two strings are equal, optionally ignoring case. */
    public static boolean areEqual(String a, String b, boolean ignoreCase) {
        return StringsKt.equals(a, b, ignoreCase);
    }
}
