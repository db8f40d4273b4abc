/*
 * Rounds floats half up with Math.round: 2.5 gives 3, -2.5 gives -2, and NaN gives 0. Both methods
 * are identical.
 */
package rounding;

/** Rounds a float to the nearest int. */
public final class AlphaRounder {
    private AlphaRounder() {
    }

    public static int round(float value) {
        return Math.round(value);
    }

    public static int roundToInt(float value) {
        return Math.round(value);
    }
}
