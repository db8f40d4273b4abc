/*
 * The limit comes first: bound(1f, 1.4f) is 1 and bound(1f, -0.2f) is 0.
 */
package mathutil;

/** Keeps a value within [0, max]. */
public final class MathUtil {
    private MathUtil() {
    }

    public static float bound(float max, float value) {
        return Math.max(0f, Math.min(max, value));
    }
}
