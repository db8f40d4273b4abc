/*
 * Joins three strings, and appends two ints with their labels to a caller's builder, each int
 * before its label.
 */
package androidx.compose.runtime;

/**
 * String joining helper.
 */
public class JoinAndIntPairAppender {
    public static String join(String a, String b, String c) {
        return a + b + c;
    }

    /**
     * Appends the first int, the first label, the second int and the second label to the builder.
     */
    public static void appendIntPair(int first, int second, String label1, String label2, StringBuilder sb) {
        // E.g. first 3, second 4, label1 "x", label2 " px" appends "3x4 px".
        sb.append(first);
        sb.append(label1);
        sb.append(second);
        sb.append(label2);
    }
}
