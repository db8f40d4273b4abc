/*
 * Chooses white or the BLACK constant as a text colour for a rectangle of a bitmap, using
 * per-channel statistics computed by a native library loaded when the class initialises. Arguments
 * are checked in Java first, and an invalid bitmap or rectangle yields -1, the same value as
 * WHITE.
 */
package com.oplus.wallpaper.sdk;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;

public final class ImageProcess {
    public static final int BLACK = -13619152;
    public static final int BRIGHT_WALLPAPER_BRIGHTNESS = 600;
    public static final int POSITION_B = 2;
    public static final int POSITION_G = 1;
    public static final int POSITION_R = 0;
    private static final String TAG = "WS.ImageProcess";
    private static final int VALIDITY_B = 180;
    private static final int VALIDITY_G = 180;
    private static final int VALIDITY_R = 180;
    public static final int WHITE = -1;
    private static final boolean DEBUG = LogUtils.DEBUG;

    private static native int[] calculateTextColorNative(Bitmap bitmap, int i, int i2, int i3, int i4, int i5);

    public static native int getBitmapBrightnessValue(Bitmap bitmap);

    public static native int getBitmapBrightnessValue(Bitmap bitmap, int i, int i2, int i3, int i4);

    public static native int getBitmapBrightnessValue(int[] iArr, int i, int i2, int i3, int i4, int i5, int i6);

    public static native boolean saveBitmap(Bitmap bitmap, String str);

    static {
        // If the library is missing, class initialisation fails with UnsatisfiedLinkError before
        // any native method can run.
        System.loadLibrary("oplus_image_process");
    }

    private static boolean checkArguments(Bitmap bitmap, Rect rect) {
        boolean result = true;
        if (bitmap == null || bitmap.isRecycled() || rect == null) {
            result = false;
            if (DEBUG) {
                Log.w(TAG, "Arguments illegal, bitmap or rect useless.");
            }
        } else if (!new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()).contains(rect)) {
            result = false;
            if (DEBUG) {
                Log.w(TAG, "Arguments illegal, rect isn't in bitmap's region.");
            }
        }
        if (!result && DEBUG) {
            Log.w(TAG, "Arguments illegal, do nothing about calculate, we will return Default Color.");
        }
        return result;
    }

    // True when the region is dark enough that white text should be used.
    private static boolean checkWhite(int[] stat) {
        // Indexes 0, 1 and 2 follow POSITION_R, POSITION_G and POSITION_B. {170,175,250} is white
        // by the first test and {190,150,200} by its sum of 540, while {200,210,220} sums to 630
        // and gives black.
        return (stat[0] < VALIDITY_R && stat[1] < 180) || stat[0] + stat[1] + stat[2] < 600;
    }

    public static int calculateTextColor(Bitmap bitmap, Rect rect, int method) {
        if (!checkArguments(bitmap, rect)) {
            return -1;
        }
        // The method value reaches the native code unchanged, and checkWhite reads the first three
        // entries of the returned array.
        int[] stat = calculateTextColorNative(bitmap, rect.left, rect.top, rect.right, rect.bottom, method);
        if (checkWhite(stat)) {
            return -1;
        }
        return BLACK;
    }
}
