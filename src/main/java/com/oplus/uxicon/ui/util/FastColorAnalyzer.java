/*
 * Estimates a bitmap's dominant color. It copies every pixel into an int array and skips pixels
 * that are fully transparent or that sit where neighbouring colors differ. The remaining pixels
 * are grouped into quantized RGB buckets, and the method returns the average color of the
 * highest-scoring bucket. ColorBucket keeps each bucket's channel sums, pixel count and saturation
 * sum, and getDominantColor reads them back for scoring. When no bucket wins, or the analysis
 * throws, the primary color from WallpaperColors.fromBitmap is returned instead.
 */
package com.oplus.uxicon.ui.util;

import android.app.WallpaperColors;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import androidx.compose.ui.platform.PairLogAndPreviewMath;

import java.util.HashMap;

public class FastColorAnalyzer {

    /**
     * Each channel is truncated to a multiple of 64 (0, 64, 128 or 192), so there are at most 64
     * buckets; for example (200, 100, 30) falls into (192, 64, 0).
     */
    private static final int QUANTIZE_LEVEL = 64;          // 颜色量化级别

    private static final float SATURATION_WEIGHT = 0.15f;
    private static final float AREA_WEIGHT_BASE = 1.0f;

    // 边缘检测参数
    private static final int EDGE_DETECTION_RADIUS = 3;    // 边缘检测半径
    /**
     * A pixel counts as an edge when fewer than this share of its opaque neighbours lie within the
     * similarity distance.
     */
    private static final float EDGE_SIMILARITY_THRESHOLD = 0.85f;  // 边缘相似度阈值

    /**
     * 颜色信息类
     */
    public static class ColorBucket {
        /**
         * Sums are long because an int total of 255 per pixel would overflow beyond about 8.4
         * million pixels.
         */
        public long redSum = 0;
        public long greenSum = 0;
        public long blueSum = 0;
        public int pixelCount = 0;
        public float saturationSum = 0;

        public void accumulate(int color) {
            int r = (color >> 16) & 0xFF;
            int g = (color >> 8) & 0xFF;
            int b = color & 0xFF;

            redSum += r;
            greenSum += g;
            blueSum += b;

            // 快速计算饱和度
            int max = Math.max(r, Math.max(g, b));
            int min = Math.min(r, Math.min(g, b));
            // Saturation is (max - min) / max; for example (200, 100, 50) gives 150 / 200 = 0.75.
            // A pure black pixel adds to pixelCount but not to saturationSum, which pulls the
            // bucket's average down.
            if (max > 0) {
                float saturation = (float) (max - min) / max;
                saturationSum += saturation;
            }

            pixelCount++;
        }

        public int getPixelCount() {
            return pixelCount;
        }

        public float getScore() {
            if (pixelCount == 0) return 0f;

            // 饱和度评分
            float avgSaturation = saturationSum / pixelCount;
            // The score is PairLogAndPreviewMath.a applied to the average saturation, the two
            // weight constants and ln(pixelCount + 1), so both the bucket's saturation and its
            // size feed into it.
            float saturationScore = PairLogAndPreviewMath.a(avgSaturation, SATURATION_WEIGHT,
                    AREA_WEIGHT_BASE, (float) Math.log(pixelCount + 1));

            return saturationScore;
        }

        public int getAverageColor() {
            if (pixelCount == 0) return Color.BLACK;

            // Integer division truncates each channel mean, and Color.rgb makes the result fully
            // opaque.
            int r = (int) (redSum / pixelCount);
            int g = (int) (greenSum / pixelCount);
            int b = (int) (blueSum / pixelCount);
            return Color.rgb(r, g, b);
        }
    }

    /**
     * Returns black for a null or recycled bitmap; otherwise it returns either a bucket average or
     * the wallpaper-colors fallback.
     */
    public static int getDominantColor(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return Color.BLACK;
        }

        try {
            long startTime = System.currentTimeMillis();
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            HashMap<Integer, ColorBucket> colorMap = new HashMap<>();
            // All pixels are copied in one getPixels call, so the neighbour scans read from the
            // array instead of calling getPixel for each sample.
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            boolean[][] isEdge = new boolean[height][width];

            // 收集颜色信息（使用快速方法）
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    int index = y * width + x;
                    int color = pixels[index];
                    int a = (color >> 24) & 0xFF;
                    if (a == 0) continue;

                    // 快速边缘检测
                    if (isEdgePixelFast(pixels, x, y, width, height)) {
                        isEdge[y][x] = true;
                        continue;
                    }

                    // 使用快速量化方法
                    color = color | 0xFF000000;
                    int quantized = quantizeColorFast(color);
                    ColorBucket bucket = colorMap.get(quantized);
                    if (bucket == null) {
                        bucket = new ColorBucket();
                        colorMap.put(quantized, bucket);
                    }

                    bucket.accumulate(color);
                }
            }

            // 找到最优颜色桶
            ColorBucket bestBucket = null;
            // Because the best score starts at 0, only a bucket with a positive score can be
            // chosen. If none has one, or no pixel reached any bucket, the fallback below runs.
            float bestScore = 0f;

            for (ColorBucket bucket : colorMap.values()) {
                float score = bucket.getScore();
                if (score > bestScore) {
                    bestScore = score;
                    bestBucket = bucket;
                }
            }
            long cost = System.currentTimeMillis() - startTime;
            int result;
            if (bestBucket != null && bestBucket.getPixelCount() > 0) {
                result = bestBucket.getAverageColor();
                Log.d("getDominantColor", "getDominantColor[COST]: " +cost + " ms");
                return result;
            }

            Log.d("getDominantColor", "getDominantColor[COST]: " + cost + " ms");
            // 最后尝试系统方法
            WallpaperColors colors = WallpaperColors.fromBitmap(bitmap);
            return colors.getPrimaryColor().toArgb();
        } catch (Exception e) {
            Log.w("getDominantColor", "getDominantColor failed: " + e);
            // Any exception raised during the analysis also falls back to the primary color from
            // WallpaperColors.
            WallpaperColors colors = WallpaperColors.fromBitmap(bitmap);
            return colors.getPrimaryColor().toArgb();
        }
    }

    /**
     * 色系辨别
     */
    private static boolean isColorSimilar(int color1, int color2) {
        int r1 = Color.red(color1);
        int g1 = Color.green(color1);
        int b1 = Color.blue(color1);

        int r2 = Color.red(color2);
        int g2 = Color.green(color2);
        int b2 = Color.blue(color2);

        double distance = Math.sqrt(
                Math.pow(r1 - r2, 2) +
                        Math.pow(g1 - g2, 2) +
                        Math.pow(b1 - b2, 2)
        );

        return distance < 44;
    }

    /**
     * Compares the squared RGB distance with 44² to avoid a square root; for example, differences
     * of (30, 30, 10) give 900 + 900 + 100 = 1900, which counts as similar.
     */
    private static boolean isColorSimilarFast(int color1, int color2) {
        int dr = ((color1 >> 16) & 0xFF) - ((color2 >> 16) & 0xFF);
        int dg = ((color1 >> 8) & 0xFF) - ((color2 >> 8) & 0xFF);
        int db = (color1 & 0xFF) - (color2 & 0xFF);
        return (dr * dr + dg * dg + db * db) < 1936; // 44²
    }

    /**
     * 像素区域色系检测
     */
    private static boolean isEdgePixel(Bitmap bitmap, int x, int y, int width, int height) {
        int centerColor = bitmap.getPixel(x, y);
        int centerAlpha = Color.alpha(centerColor);
        if (centerAlpha == 0) return false;

        int similarCount = 0;
        int totalCount = 0;

        for (int dy = -EDGE_DETECTION_RADIUS; dy <= EDGE_DETECTION_RADIUS; dy++) {
            for (int dx = -EDGE_DETECTION_RADIUS; dx <= EDGE_DETECTION_RADIUS; dx++) {
                if (dx == 0 && dy == 0) continue;

                int nx = x + dx;
                int ny = y + dy;
                if (nx < 0 || nx >= width || ny < 0 || ny >= height) continue;

                int neighborColor = bitmap.getPixel(nx, ny);
                if (Color.alpha(neighborColor) > 0) {
                    totalCount++;
                    if (isColorSimilar(centerColor, neighborColor)) {
                        similarCount++;
                    }
                }
            }
        }

        if (totalCount == 0) return false;
        float similarity = (float) similarCount / totalCount;
        return similarity < EDGE_SIMILARITY_THRESHOLD;
    }

    /**
     * Scans the 7×7 window around (x, y), which holds up to 48 neighbours, and skips positions
     * outside the bitmap and fully transparent pixels. With 48 opaque neighbours, 40 similar gives
     * 0.833 and marks an edge, while 41 gives 0.854 and does not. A pixel with no opaque neighbour
     * is not an edge, so an isolated pixel still reaches a bucket.
     */
    private static boolean isEdgePixelFast(int[] pixels, int x, int y, int width, int height) {
        int centerColor = pixels[y * width + x];
        int centerAlpha = (centerColor >> 24) & 0xFF;
        if (centerAlpha == 0) return false;

        int similarCount = 0;
        int totalCount = 0;

        for (int dy = -EDGE_DETECTION_RADIUS; dy <= EDGE_DETECTION_RADIUS; dy++) {
            for (int dx = -EDGE_DETECTION_RADIUS; dx <= EDGE_DETECTION_RADIUS; dx++) {
                if (dx == 0 && dy == 0) continue;

                int nx = x + dx;
                int ny = y + dy;
                if (nx < 0 || nx >= width || ny < 0 || ny >= height) continue;

                int neighborColor = pixels[ny * width + nx];
                if (((neighborColor >> 24) & 0xFF) > 0) {
                    totalCount++;
                    if (isColorSimilarFast(centerColor, neighborColor)) {
                        similarCount++;
                    }
                }
            }
        }

        if (totalCount == 0) return false;
        return (float) similarCount / totalCount < EDGE_SIMILARITY_THRESHOLD;
    }

    private static int quantizeColor(int color) {
        int r = Color.red(color) / QUANTIZE_LEVEL * QUANTIZE_LEVEL;
        int g = Color.green(color) / QUANTIZE_LEVEL * QUANTIZE_LEVEL;
        int b = Color.blue(color) / QUANTIZE_LEVEL * QUANTIZE_LEVEL;

        return Color.rgb(r, g, b);
    }

    /**
     * Builds the same value as quantizeColor using shifts and full alpha, so pixels with equal
     * truncated channels map to one HashMap key.
     */
    private static int quantizeColorFast(int color) {
        int r = ((color >> 16) & 0xFF) / QUANTIZE_LEVEL * QUANTIZE_LEVEL;
        int g = ((color >> 8) & 0xFF) / QUANTIZE_LEVEL * QUANTIZE_LEVEL;
        int b = (color & 0xFF) / QUANTIZE_LEVEL * QUANTIZE_LEVEL;
        return (0xFF << 24) | (r << 16) | (g << 8) | b;
    }

    private static float calculateSaturation(int color) {
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        int max = Math.max(r, Math.max(g, b));
        int min = Math.min(r, Math.min(g, b));
        if (max == 0) return 0;
        return (float) (max - min) / max;
    }

    /**
     * Computes the same saturation as ColorBucket.accumulate; black returns 0 instead of dividing
     * by zero.
     */
    private static float calculateSaturationFast(int color) {
        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = color & 0xFF;

        int max = Math.max(r, Math.max(g, b));
        int min = Math.min(r, Math.min(g, b));

        if (max == 0) return 0f;
        return (float) (max - min) / max;
    }
}
