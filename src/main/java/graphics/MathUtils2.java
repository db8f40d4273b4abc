/*
 * Interpolates two ARGB colours linearly on each 8-bit channel, rounds each result, and packs the
 * four channels back into one int.
 */
package graphics;

/** Blends two colours channel by channel. */
public final class MathUtils2 {
    private MathUtils2() {
    }

    /** @param ratio 0 gives the first colour, 1 the second */
    public static int blendColors(int color1, int color2, float ratio) {
        float inverse = 1f - ratio;
        // The unsigned shift keeps alpha in 0..255 despite the sign bit. Ratio 0.5 between channel
        // values 0 and 255 gives 127.5, which rounds to 128.
        int a = Math.round(((color1 >>> 24) & 0xff) * inverse + ((color2 >>> 24) & 0xff) * ratio);
        int r = Math.round(((color1 >> 16) & 0xff) * inverse + ((color2 >> 16) & 0xff) * ratio);
        int g = Math.round(((color1 >> 8) & 0xff) * inverse + ((color2 >> 8) & 0xff) * ratio);
        int b = Math.round((color1 & 0xff) * inverse + (color2 & 0xff) * ratio);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }
}
