// Stand-in for the phone maker's compat SDK (com.oplus.compat.content.pm.PackageManagerNative):
// the theme engine's icon styling. This host has no theme engine, so the icon stays as given.
package com.oplus.compat.content.pm;

import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

public class PackageManagerNative {
    /** The icon drawn in the current theme's icon style; here the icon itself. */
    @Deprecated
    public static Drawable getUxIconDrawable(PackageManager pm, String packageName, Drawable icon,
            boolean isConvert) {
        return icon;
    }
}
