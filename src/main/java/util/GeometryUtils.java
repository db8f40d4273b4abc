/*
 * Shifts a position by a share of the space that scaling frees.
 */
package util;

/**
 * Offsets used to keep a scaled surface or view centred.
 */
public final class GeometryUtils {
    private GeometryUtils() {
    }

    /** The position moved by the part of size lost to scaling, split by divisor (2 centres it). */
    public static float computeCenteredOffset(float size, float scaleLoss, float divisor, float position) {
        // With size 100, scaleLoss 0.2, divisor 2 and position 10, the result is 10 + 100 × 0.2 /
        // 2 = 20.
        return position + size * scaleLoss / divisor;
    }
}
