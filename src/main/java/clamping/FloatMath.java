/*
 * Example: clampFloat(5, 3) is 3 and clampFloat(-2, 3) is 0; a negative max always gives 0.
 */
package clamping;

/** Clamps a value into [0, max]. */
public final class FloatMath {
    private FloatMath() {
    }

    public static float clampFloat(float value, float max) {
        return Math.max(0f, Math.min(value, max));
    }
}
