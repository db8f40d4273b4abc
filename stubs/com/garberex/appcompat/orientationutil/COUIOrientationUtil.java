// Stand-in for the phone maker's UI widget library (not served): screen orientation.
package com.garberex.appcompat.orientationutil;

import android.content.Context;

public class COUIOrientationUtil {
    public static int getOrientation(Context context) {
        return context.getResources().getConfiguration().orientation;
    }
}
