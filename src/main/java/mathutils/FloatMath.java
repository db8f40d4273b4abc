/*
 * calc returns value until it passes limit, then limit, so calc(0.8f, 0.5f) is 0.5.
 */
package mathutils;

/** An animated value held back by a second, slower-growing limit. */
public final class FloatMath {
    private FloatMath() {
    }

    public static float calc(float value, float limit) {
        return Math.min(value, limit);
    }
}
