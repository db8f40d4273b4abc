/*
 * Concatenates five strings in order; a null part appears as "null".
 */
package androidx.appcompat.app;

/**
 * String joining helper.
 */
public class FivePartJoiner {
    public static String join(String a, String b, String c, String d, String e) {
        return a + b + c + d + e;
    }
}
