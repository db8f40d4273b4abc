package androidx.compose.ui.platform;

/**
 * Weighted sum of two terms.
 */
public class v0_2 {
    /** a * b + c * d, e.g. a value and its weight plus a base and its factor. */
    public static float a(float a, float b, float c, float d) {
        return a * b + c * d;
    }
}
