package androidx.compose.ui.platform;

/**
 * String building helper.
 */
public class n_2 {
    /**
     * A builder holding the five parts in order.
     */
    public static StringBuilder c(String a, String b, String c, String d, String e) {
        StringBuilder sb = new StringBuilder(a);
        sb.append(b);
        sb.append(c);
        sb.append(d);
        sb.append(e);
        return sb;
    }

    /**
     * The layout direction of the context's current configuration.
     */
    public static int a(android.content.Context context) {
        return context.getResources().getConfiguration().getLayoutDirection();
    }
}
