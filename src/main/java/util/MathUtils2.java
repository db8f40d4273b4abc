/*
 * Colour helpers on packed ARGB ints: alpha replacement by bit masking, and HSL conversion through
 * ColorUtils.
 */
package util;

import androidx.core.graphics.ColorUtils;

/** Colour alpha and HSL helpers. */
public final class MathUtils2 {
    private MathUtils2() {
    }

    /** The colour with its alpha replaced (0 to 255). */
    public static int withAlpha(int color, int alpha) {
        return setAlphaComponent(color, alpha);
    }

    public static int setAlphaComponent(int color, int alpha) {
        // Keeps the low 24 RGB bits and puts the low byte of alpha on top: 0xFF336699 with alpha
        // 0x80 gives 0x80336699, and an alpha of 256 wraps to 0.
        return (color & 0x00ffffff) | ((alpha & 0xff) << 24);
    }

    /** Hue (0 to 360), saturation and lightness (0 to 1) of the colour, into hsl. */
    public static void colorToHsl(int color, float[] hsl) {
        // hsl must have at least three slots.
        ColorUtils.colorToHSL(color, hsl);
    }

    /** The opaque colour of the hue, saturation and lightness. */
    public static int hslToColor(float[] hsl) {
        return ColorUtils.HSLToColor(hsl);
    }
}
