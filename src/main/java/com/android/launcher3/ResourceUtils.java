/*
 * Stateless static helpers turn dp sizes into pixels and read dimension resources, either of the
 * app scaled to another density or of the system by name.
 */
package com.android.launcher3;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/** Resource lookups by name and unit conversions. */
public class ResourceUtils {

    private ResourceUtils() {
    }

    public static int pxFromDp(float size, DisplayMetrics metrics) {
        return pxFromDp(size, metrics, 1f);
    }

    public static int pxFromDp(int size, DisplayMetrics metrics) {
        return pxFromDp((float) size, metrics, 1f);
    }

    public static int pxFromDp(float size, DisplayMetrics metrics, float scale) {
        // A negative size gives -1. Otherwise dp times the display density times the scale is
        // rounded, so 8 dp at density 2 with scale 1.5 gives 24.
        return size < 0 ? -1 : Math.round(scale * TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, size, metrics));
    }

    /** A dimension of the app for another screen density (dpi). */
    public static int getDimensionPx(Context context, int resId, int densityDpi) {
        Resources res = context.getResources();
        float px = res.getDimension(resId);
        int currentDpi = res.getDisplayMetrics().densityDpi;
        // An unknown density on either side keeps the unscaled value.
        if (densityDpi <= 0 || currentDpi <= 0) {
            return Math.round(px);
        }
        // Scales by target over current dpi, so 30 px at 480 dpi asked for 320 dpi gives 20.
        return Math.round(px * densityDpi / currentDpi);
    }

    /** A dimension of the system resources found by name, for the given density; 0 if absent. */
    public static int getOplusDimenByName(String resName, float density) {
        Resources system = Resources.getSystem();
        int id = system.getIdentifier(resName, "dimen", "android");
        if (id == 0) {
            return 0;
        }
        // Converts back to dp with the system density, then out with the given one: 48 px at
        // density 3 is 16 dp, which becomes 32 at density 2.
        float dp = system.getDimension(id) / system.getDisplayMetrics().density;
        return Math.round(dp * density);
    }

    public static int getNavbarSize(String resName, Resources res) {
        int id = res.getIdentifier(resName, "dimen", "android");
        return id != 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
