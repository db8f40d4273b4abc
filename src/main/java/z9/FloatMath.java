/*
 * A non-instantiable holder of one static float minimum, delegating to Math.min.
 */
package z9;

/** The smaller of two floats. */
public final class FloatMath {
    private FloatMath() {
    }

    public static float min(float a, float b) {
        return Math.min(a, b);
    }
}
