package androidx.appcompat.view;

/**
 * String building helper.
 */
public class a_2 {
    /**
     * first followed by second.
     */
    public static String a(String first, String second) {
        return first + second;
    }
}
