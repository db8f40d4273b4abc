/*
 * Follows Math.max and Math.min, so a NaN argument gives NaN and -0f counts as below 0f.
 */
package mathutil;

/** The larger or the smaller of two floats. */
public final class FloatMath {
    private FloatMath() {
    }

    public static float max(float a, float b) {
        return Math.max(a, b);
    }

    public static float min(float a, float b) {
        return Math.min(a, b);
    }
}
