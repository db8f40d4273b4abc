/*
 * Joins two strings; a null part shows as "null" in the result.
 */
package androidx.transition;

/**
 * String joining helper.
 */
public class TextConcat {
    public static String concat(String first, String second) {
        return first + second;
    }
}
