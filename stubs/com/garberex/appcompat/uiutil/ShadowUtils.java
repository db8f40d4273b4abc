// Stand-in for the phone maker's UI widget library (not served): coloured view shadows. The
// stand-in uses the platform outline shadow (elevation and shadow colours); the light position
// arguments belong to the library's own renderer.
package com.garberex.appcompat.uiutil;

import android.os.Build;
import android.view.View;

public final class ShadowUtils {
    private ShadowUtils() {
    }

    /** Whether coloured shadows can be drawn. */
    public static boolean a() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    /**
     * Gives the view the library's shadow of the level (1 small to 3 large) as an elevation.
     *
     * @param a, b, c values of the library's renderer (unused here)
     */
    public static void e(View view, int level, int a, int b, int c) {
        view.setElevation(level * 4 * view.getResources().getDisplayMetrics().density);
    }

    /**
     * Gives the view a shadow of the given radius and colour.
     *
     * @param lightY light height of the library's renderer (unused here)
     * @param lightZ light distance of the library's renderer (unused here)
     * @param lightRadius light radius of the library's renderer (unused here)
     * @param blurRadius blur of the library's renderer (unused here)
     */
    public static void f(View view, int radius, int color, int lightY, int lightZ,
            int lightRadius, int blurRadius) {
        view.setElevation(radius);
        if (a()) {
            view.setOutlineAmbientShadowColor(color);
            view.setOutlineSpotShadowColor(color);
        }
    }
}
