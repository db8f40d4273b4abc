package androidx.activity;

/**
 * String building helper.
 */
public class i_2 {
    /**
     * The builder's text followed by first and second.
     */
    public static String b(String first, String second, StringBuilder sb) {
        sb.append(first);
        sb.append(second);
        return sb.toString();
    }
}
