package androidx.compose.runtime;

/**
 * String joining helper.
 */
public class p_2 {
    public static String a(String a, String b, String c) {
        return a + b + c;
    }
}
