// Stand-in for the phone maker's UI widget library (not served): the system's smooth rounded
// corners. This machine's system has none, so corners stay plain (type 0).
package com.garberex.appcompat.roundcorner;

import android.content.Context;

public class RoundCornerUtil {
    private static int sCornerType;

    public static void init() {
        sCornerType = 0;
    }

    /** Whether smooth corners apply. */
    public static boolean f() {
        return isSmoothCornerSupported() && isSmoothCornerEnabled();
    }

    public static int getCornerType() {
        return sCornerType;
    }

    public static int getRoundCornerType() {
        return sCornerType;
    }

    public static int getSmoothCornerMode() {
        return sCornerType;
    }

    public static boolean isSmoothCornerSupported() {
        return sCornerType != 0;
    }

    public static boolean isSmoothCornerEnabled() {
        return sCornerType != 0;
    }

    /** The smooth radius for a plain radius: the same radius, where corners are plain. */
    public static float getSmoothRadius(int radius, Context context) {
        return radius;
    }
}
