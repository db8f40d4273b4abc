/*
 * Concatenates two strings; a null part is written as "null", never skipped.
 */
package androidx.appcompat.view;

/**
 * String building helper.
 */
public class TwoPartJoiner {
    /**
     * first followed by second.
     */
    public static String join(String first, String second) {
        return first + second;
    }
}
