// Stand-in for the phone maker's icon-style service: with no system icon style installed, the
// icon is returned as given.
package com.oplus.icon;

import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

public class OplusUxIconManager {
    public static Drawable getUxIconDrawable(PackageManager pm, String packageName, Drawable icon, boolean isForeign) {
        return icon;
    }

    /** With no system icon style there is no styled icon cached for the activity to drop. */
    public static void clearCachedIconForActivity(PackageManager pm, android.content.ComponentName component) {
    }
}
