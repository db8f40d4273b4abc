/*
 * Log-line helpers; three share the overloaded name a and are told apart by argument types, and
 * two delegate to LineAndLogHelper and LineBuildersAndCentering in this package.
 */
package androidx.fragment.app;

import com.oplus.basecommon.log.LogUtils;

/**
 * String building and debug log helpers.
 */
public class BuilderLogHelpers {
    /**
     * The builder's text followed by the three parts.
     */
    public static String a(StringBuilder sb, String a, String b, String c) {
        sb.append(a);
        sb.append(b);
        sb.append(c);
        return sb.toString();
    }

    /**
     * Debug log of the builder's text followed by the value.
     */
    public static void a(StringBuilder sb, Object value, String tag) {
        // Mutates the caller's builder before logging, so reusing it carries this value along.
        sb.append(value);
        LogUtils.d(tag, sb.toString());
    }

    /**
     * A builder holding s1, first, s2, second, s3.
     */
    public static StringBuilder a(String s1, Object first, String s2, Object second, String s3) {
        return LineAndLogHelper.lineWithTwoValues(s1, first, s2, second, s3);
    }

    /**
     * Debug log of the builder's text followed by first, text and second.
     */
    public static void logIntPair(int first, int second, String text, String tag, StringBuilder sb) {
        // The builder gets first, text and second appended, e.g. 3, 4 and "x" add "3x4", then its
        // whole text goes to LogUtils.d.
        LogUtils.d(tag, LineBuildersAndCentering.a(sb, first, second, text));
    }
}
