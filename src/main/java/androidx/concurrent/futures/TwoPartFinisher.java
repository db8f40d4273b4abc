/*
 * Appends two strings to the caller's builder, which stays changed, and returns the builder's
 * whole text.
 */
package androidx.concurrent.futures;

/**
 * String building helper.
 */
public class TwoPartFinisher {
    /**
     * The builder's text followed by first and second.
     */
    public static String finishWith(StringBuilder sb, String first, String second) {
        sb.append(first);
        sb.append(second);
        return sb.toString();
    }
}
