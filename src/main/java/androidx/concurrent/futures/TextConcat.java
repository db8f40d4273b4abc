/*
 * Concatenates three strings in order with no separators; null parts appear as "null".
 */
package androidx.concurrent.futures;

/** Joins the pieces of a text in order. */
public final class TextConcat {
    private TextConcat() {
    }

    public static String concat(String first, String second, String third) {
        return first + second + third;
    }
}
