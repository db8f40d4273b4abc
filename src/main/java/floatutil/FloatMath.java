/*
 * Uses Math.min: ratios 4 and 2.5 give 2.5, and a NaN ratio gives NaN.
 */
package floatutil;

/** Picks the sampling ratio of a bitmap decode: the smaller of the two side ratios. */
public final class FloatMath {
    private FloatMath() {
    }

    public static float selectRatio(float heightRatio, float widthRatio) {
        return Math.min(heightRatio, widthRatio);
    }
}
