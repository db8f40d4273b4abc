// Blurs a bitmap: three box blur passes in each direction come close to a Gaussian blur.
package com.oplus.launcher.graphic;

import android.graphics.Bitmap;

/**
 * A single shared instance; no state is kept between calls, as all buffers are local.
 */
public class GaussianBlur {
    private static final GaussianBlur INSTANCE = new GaussianBlur();

    public static GaussianBlur getInstance() {
        return INSTANCE;
    }

    /** A blurred copy of src scaled by scale; src is recycled when recycleSrc is set. */
    public Bitmap generateGaussianBitmap(Bitmap src, int radius, float scale, boolean recycleSrc) {
        // At least one pixel each way, e.g. a width of 3 at scale 0.1 rounds to 0 and becomes 1.
        int w = Math.max(1, Math.round(src.getWidth() * scale));
        int h = Math.max(1, Math.round(src.getHeight() * scale));
        // The scaled bitmap is copied into a mutable ARGB_8888 bitmap so that setPixels can write
        // into it.
        Bitmap out = Bitmap.createScaledBitmap(src, w, h, true).copy(Bitmap.Config.ARGB_8888, true);
        if (recycleSrc && out != src) {
            src.recycle();
        }
        int[] px = new int[w * h];
        int[] tmp = new int[w * h];
        out.getPixels(px, 0, w, 0, 0, w, h);
        // Three box passes stand in for one blur of the given radius, so each gets a third of the
        // scaled radius, e.g. radius 24 at scale 0.25 gives 2; an r of 0 skips the blur.
        int r = Math.max(0, Math.round(radius * scale / 3f));
        for (int pass = 0; pass < 3 && r > 0; pass++) {
            boxBlur(px, tmp, w, h, r, 1, w);
            // The second call swaps the roles: columns of length h, a pixel step of w and a line
            // step of 1, reading tmp back into px.
            boxBlur(tmp, px, h, w, r, w, 1);
        }
        out.setPixels(px, 0, w, 0, 0, w, h);
        return out;
    }

    /** Averages each pixel with r pixels on both sides along lines of length len. */
    private static void boxBlur(int[] in, int[] out, int len, int lines, int r, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            int a = 0, red = 0, green = 0, blue = 0, n = 0;
            // Preloads the window for i = 0, pixels 0 to r, cut short on lines shorter than r + 1.
            for (int k = 0; k <= Math.min(len - 1, r); k++) {
                int c = in[base + k * step];
                a += c >>> 24; red += (c >> 16) & 0xff; green += (c >> 8) & 0xff; blue += c & 0xff;
                n++;
            }
            for (int i = 0; i < len; i++) {
                // Each channel is averaged over the n pixels now in the window; near the ends the
                // window is cut, not padded, so fewer pixels count.
                out[base + i * step] = (a / n) << 24 | (red / n) << 16 | (green / n) << 8 | (blue / n);
                // Slides the window one pixel: add pixel i + r + 1 and drop i - r, e.g. with r 2
                // the window 0..2 becomes 0..3, then 0..4, then 1..5.
                if (i + r + 1 < len) {
                    int c = in[base + (i + r + 1) * step];
                    a += c >>> 24; red += (c >> 16) & 0xff; green += (c >> 8) & 0xff; blue += c & 0xff;
                    n++;
                }
                if (i - r >= 0) {
                    int c = in[base + (i - r) * step];
                    a -= c >>> 24; red -= (c >> 16) & 0xff; green -= (c >> 8) & 0xff; blue -= c & 0xff;
                    n--;
                }
            }
        }
    }
}
