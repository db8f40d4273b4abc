// Stand-in for the phone maker's UI library theme overlay manager
// com.garberex.appcompat.theme.COUIThemeOverlay (d() gives the instance, a() applies the overlays to
// a context, f() tells whether a context has overlays to apply). This host has no theme overlays
// to apply.
package com.garberex.appcompat.theme;

import android.content.Context;

public class COUIThemeOverlay {
    private static final COUIThemeOverlay sInstance = new COUIThemeOverlay();

    public static COUIThemeOverlay d() {
        return sInstance;
    }

    public void a(Context context) {
    }

    public static boolean f(Context context) {
        return false;
    }
}
