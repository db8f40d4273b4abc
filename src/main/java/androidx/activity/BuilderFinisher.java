/*
 * Appends two strings to a caller's builder and returns its whole text; the builder stays changed
 * afterwards.
 */
package androidx.activity;

/**
 * String building helper.
 */
public class BuilderFinisher {
    /**
     * The builder's text followed by first and second.
     */
    public static String finishWith(String first, String second, StringBuilder sb) {
        sb.append(first);
        sb.append(second);
        return sb.toString();
    }
}
