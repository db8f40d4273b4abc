/*
 * Subtracts the scaled share of the height from the centre: height 200, scale 0.5, half 2 and
 * centre 300 give 250.
 */
package helper;

/** Geometry of the app launch animation. */
public final class InterpolatorChain {
    private InterpolatorChain() {
    }

    /** Top of a box of the given height, scaled, centred on centerY (half is the divisor 2). */
    public static float a(float boundHeight, float scale, float half, float centerY) {
        return centerY - boundHeight * scale / half;
    }
}
