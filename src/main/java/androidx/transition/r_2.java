package androidx.transition;

/**
 * String joining helper.
 */
public class r_2 {
    public static String b(String first, String second) {
        return first + second;
    }
}
