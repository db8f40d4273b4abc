/*
 * A static helper that returns the lesser of two floats through Math.min.
 */
package z9;

public class SizeMath {

    /** The smaller of two sizes. */
    public static float smallerOf(float a, float b) {
        return Math.min(a, b);
    }
}
