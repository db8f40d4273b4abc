package util;

/** Colour alpha helpers. */
public final class MathUtils2 {
    private MathUtils2() {
    }

    /** The colour with its alpha replaced (0 to 255). */
    public static int withAlpha(int color, int alpha) {
        return setAlphaComponent(color, alpha);
    }

    public static int setAlphaComponent(int color, int alpha) {
        return (color & 0x00ffffff) | ((alpha & 0xff) << 24);
    }
}
