package androidx.compose.ui.node;

/**
 * String building helper.
 */
public class s0_2 {
    /**
     * Appends value, then a, b and c, to the builder.
     */
    public static void b(String a, String b, String c, StringBuilder sb, boolean value) {
        sb.append(value);
        sb.append(a);
        sb.append(b);
        sb.append(c);
    }
}
