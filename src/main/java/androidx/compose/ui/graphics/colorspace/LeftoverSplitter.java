/*
 * Splits the space left after fixed-size items evenly among parts.
 */
package androidx.compose.ui.graphics.colorspace;

/** Arithmetic helper. */
public class LeftoverSplitter {
    /** What is left of {@code total} after {@code count} items of {@code size}, split into {@code parts}. */
    public static float leftoverPerPart(float size, float count, float total, float parts) {
        // E.g. size 10, count 3, total 50, parts 4 gives (50 - 30) / 4 = 5; parts 0 gives infinity
        // or NaN, not an exception.
        return (total - size * count) / parts;
    }
}
