// Stand-in for the phone maker's UI widget library (not served): colour and size helpers.
package com.garberex.appcompat.uiutil;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;

public class UIUtil {
    /** The colour's red, green, blue and alpha, each from 0 to 1. */
    public static float[] a(int color) {
        return new float[] {Color.red(color) / 255f, Color.green(color) / 255f,
                Color.blue(color) / 255f, Color.alpha(color) / 255f};
    }

    /** The colour state list of a colour resource. */
    public static ColorStateList g(int colorRes, Context context) {
        return context.getColorStateList(colorRes);
    }

    /** The value at progress (0 to 1) from start to end. */
    public static float h(float start, float end, float progress) {
        return start + (end - start) * progress;
    }

    /** The window height in pixels. */
    public static int i(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getWindowWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
