package androidx.appcompat.app;

/**
 * String joining helper.
 */
public class j_2 {
    public static String a(String a, String b, String c, String d, String e) {
        return a + b + c + d + e;
    }
}
