package androidx.compose.runtime;

/**
 * String joining helper.
 */
public class p_2 {
    public static String a(String a, String b, String c) {
        return a + b + c;
    }

    /**
     * Appends the first int, the first label, the second int and the second label to the builder.
     */
    public static void b(int first, int second, String label1, String label2, StringBuilder sb) {
        sb.append(first);
        sb.append(label1);
        sb.append(second);
        sb.append(label2);
    }
}
