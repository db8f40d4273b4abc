/*
 * Samples a wallpaper bitmap at four interior points and reports its size and those pixel colours.
 * The values go both to trace as key/value pairs and into one debug log line that also shows the
 * time spent. getARGBStr formats each packed colour int as its four channel values. The string
 * constants name the trace keys; the private bitmap keys are the ones used here.
 */
package com.android.common.debug;

import android.graphics.Bitmap;

import com.oplus.basecommon.log.LogUtils;

public class GaussianStateTrace {
    public static final String BITMAP_COLOR = "bitmapColor";
    private static final String BITMAP_HEIGHT = "bitmapHeight";
    private static final String BITMAP_LEFT_BOTTOM_COLOR = "bitmapColorLeftBottom";
    private static final String BITMAP_LEFT_TOP_COLOR = "bitmapColorLeftTop";
    private static final String BITMAP_RIGHT_BOTTOM = "bitmapColorRightBottom";
    private static final String BITMAP_RIGHT_TOP_COLOR = "bitmapColorRightTop";
    private static final String BITMAP_WIDTH = "bitmapWidth";
    public static final String CAPTURE_WALLPAPER_VALID = "captureWallpaperValid";
    public static final String DRAWABLE_DST_HEIGHT = "drawDstHeight";
    public static final String DRAWABLE_DST_WIDTH = "drawDstWidth";
    public static final String LAUNCHER_VISIBLE = "launcherVisible";
    public static final String LIVE_WALLPAPER = "liveWallpaper";
    public static final String SINGLE_WALLPAPER = "singleWallpaper";
    private static final String TAG = "GaussianStateTrace";
    public static final boolean TRACE_GAUSSIAN_STATE = true;
    public static final String WALL_PAPER_LAYER = "wallpaperLayer";

    /**
     * Extracts each 8-bit channel from the packed ARGB int by shifting and masking with 255, which
     * also removes sign extension from the alpha shift; for example, 0xFF102030 becomes
     * "a_255_r_16_g_32_b_48".
     */
    private static String getARGBStr(int color) {
        StringBuilder sb = new StringBuilder();
        sb.append("a_");
        sb.append((color >> 24) & 255);
        sb.append("_r_");
        sb.append((color >> 16) & 255);
        sb.append("_g_");
        sb.append((color >> 8) & 255);
        sb.append("_");
        sb.append("b_");
        sb.append(color & 255);
        return sb.toString();
    }

    public static void traceWallpaperColor(Bitmap wallpaperBitmap) {
        LogUtils.d(TAG, "traceWallpaperColor");
        if (wallpaperBitmap == null) {
            LogUtils.d(TAG, "traceWallpaperColor wallpaperBitmap is null ");
            return;
        }
        // Quarter sizes put the samples at 1/4 and 3/4 of each side; for example, 1080x2400 gives
        // points (270,600), (810,600), (270,1800) and (810,1800), all inside the bitmap.
        int width = wallpaperBitmap.getWidth() / 4;
        int height = wallpaperBitmap.getHeight() / 4;
        // A bitmap narrower or shorter than 4 pixels gives a zero quarter size, so it is only
        // logged and not sampled.
        if (width > 0 && height > 0) {
            // The measured cost covers the four pixel reads and the trace calls, up to the log
            // line.
            long startTime = System.currentTimeMillis();
            String leftTop = getARGBStr(wallpaperBitmap.getPixel(width, height));
            String rightTop = getARGBStr(wallpaperBitmap.getPixel(width * 3, height));
            String leftBottom = getARGBStr(wallpaperBitmap.getPixel(width, height * 3));
            String rightBottom = getARGBStr(wallpaperBitmap.getPixel(width * 3, height * 3));
            trace(BITMAP_WIDTH, wallpaperBitmap.getWidth());
            trace(BITMAP_HEIGHT, wallpaperBitmap.getHeight());
            trace(BITMAP_LEFT_TOP_COLOR, leftTop);
            trace(BITMAP_RIGHT_TOP_COLOR, rightTop);
            trace(BITMAP_LEFT_BOTTOM_COLOR, leftBottom);
            trace(BITMAP_RIGHT_BOTTOM, rightBottom);
            StringBuilder sb = new StringBuilder();
            sb.append("traceWallpaperColor leftTop = ");
            sb.append(leftTop);
            sb.append(" rightTop = ");
            sb.append(rightTop);
            sb.append(" leftBottom = ");
            sb.append(leftBottom);
            sb.append(" rightBottom = ");
            sb.append(rightBottom);
            sb.append(" cost = ");
            sb.append(System.currentTimeMillis() - startTime);
            LogUtils.d(TAG, sb.toString());
            return;
        }
        LogUtils.d(TAG, "traceWallpaperColor width and height is zero ");
    }

    public static void trace(String item, Object value) {
    }
}
