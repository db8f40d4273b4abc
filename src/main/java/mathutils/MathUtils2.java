/*
 * clampInt caps only from above; withAlpha keeps the RGB bits and uses alpha's low byte, so
 * 0x80FF0000 with 255 gives 0xFFFF0000, and 300 acts as 44.
 */
package mathutils;

/** Small int and colour helpers. */
public final class MathUtils2 {
    private MathUtils2() {
    }

    /** The smaller of the two values. */
    public static int clampInt(int value, int max) {
        return Math.min(value, max);
    }

    /** The colour with its alpha replaced (0 to 255). */
    public static int withAlpha(int color, int alpha) {
        return (color & 0x00ffffff) | ((alpha & 0xff) << 24);
    }
}
