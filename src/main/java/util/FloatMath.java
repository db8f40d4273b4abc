/*
 * Caps value at max, so clamp(1f, 1.5f) gives 1; there is no lower bound.
 */
package util;

/** Caps a value at a maximum. */
public final class FloatMath {
    private FloatMath() {
    }

    public static float clamp(float max, float value) {
        return Math.min(max, value);
    }
}
