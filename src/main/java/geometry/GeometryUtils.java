/*
 * The two methods give the same result and differ only in argument order and in taking size as a
 * float or an int.
 */
package geometry;

/** Offsets of a scaled span. */
public final class GeometryUtils {
    private GeometryUtils() {
    }

    /**
     * The start of a span moved by a share of its scaled size: start + size * scale / divisor
     * (with divisor 2 and scale 1 - s, the offset of a span scaled by s around its centre).
     */
    public static float calcScaledOffset(float size, float scale, float divisor, float start) {
        return start + size * scale / divisor;
    }

    /** Same as {@link #calcScaledOffset}, with the scale first: start + scale * size / divisor. */
    public static float computeScaledOffset(float scale, int size, float divisor, float start) {
        // The int size is widened in the product. Scale 0.5, size 100, divisor 2 and start 10 give
        // 35.
        return start + scale * size / divisor;
    }
}
