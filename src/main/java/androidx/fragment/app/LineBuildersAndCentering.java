/*
 * Builds log lines, mostly by forwarding to LineAndLogHelper.lineWithTwoValues with the arguments
 * reordered, and holds a float centring formula.
 */
package androidx.fragment.app;

/**
 * String building helpers, and the start offset of a span centred in a width.
 */
public class LineBuildersAndCentering {
    /**
     * The builder's text followed by first, text and second.
     */
    public static String a(StringBuilder sb, int first, int second, String text) {
        // Mutates the caller's builder; e.g. 3, 4 and "x" append "3x4".
        sb.append(first);
        sb.append(text);
        sb.append(second);
        return sb.toString();
    }

    /**
     * The start of a span of the given size centred in width, shifted by start:
     * (width - size) / divisor + start.
     */
    public static float a(int width, int size, int divisor, int start) {
        // The cast makes the division float, so halves are kept: width 11, size 4, divisor 2,
        // start 1 gives 3.5 + 1 = 4.5; divisor 0 gives infinity or NaN rather than throwing.
        return ((width - size) / (float) divisor) + start;
    }

    /**
     * A builder holding s1, first, s2, second, s3.
     */
    public static StringBuilder lineWithBooleanAndFloat(float second, String s1, String s2, String s3, boolean first) {
        // The boolean comes first in the line although it is the last parameter: 0.5f, "a=", "
        // b=", "", true gives "a=true b=0.5".
        return LineAndLogHelper.lineWithTwoValues(s1, first, s2, second, s3);
    }

    /**
     * A builder holding prefix, value, suffix.
     */
    public static StringBuilder lineWithValue(String prefix, Object value, String suffix) {
        StringBuilder sb = new StringBuilder(prefix);
        sb.append(value);
        sb.append(suffix);
        return sb;
    }

    /**
     * A builder holding s1, first, s2, second, s3.
     */
    public static StringBuilder lineWithValueAndBoolean(String s1, Object first, boolean second, String s2, String s3) {
        // The value comes first, then s2 and the boolean, e.g. "n=", 3, false, " ok=", "" gives
        // "n=3 ok=false".
        return LineAndLogHelper.lineWithTwoValues(s1, first, s2, second, s3);
    }
}
