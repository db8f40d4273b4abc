/*
 * Seeds a builder with five strings for the caller to extend, and reads the current layout
 * direction.
 */
package androidx.compose.ui.platform;

/**
 * String building helper.
 */
public class FivePartLineAndLayoutDirection {
    /**
     * A builder holding the five parts in order.
     */
    public static StringBuilder startLineOfFive(String a, String b, String c, String d, String e) {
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
    public static int layoutDirectionOf(android.content.Context context) {
        // The value is View.LAYOUT_DIRECTION_LTR or LAYOUT_DIRECTION_RTL, read from the resources'
        // configuration at call time, so it follows configuration changes.
        return context.getResources().getConfiguration().getLayoutDirection();
    }
}
