// Stand-in for the cyjh util library (com.cyjh.util), not served by a registry.
package com.cyjh.util;

import android.content.Context;
import android.content.res.Configuration;

public class ScreenUtil {
    public static boolean isOrientationLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
