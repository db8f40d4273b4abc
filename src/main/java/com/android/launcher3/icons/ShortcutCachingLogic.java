/*
 * Loads a shortcut's icon from LauncherApps at a given density.
 */
package com.android.launcher3.icons;

import android.content.Context;
import android.content.pm.LauncherApps;
import android.content.pm.ShortcutInfo;
import android.graphics.drawable.Drawable;

/** Caching logic for shortcuts. */
public class ShortcutCachingLogic {

    private ShortcutCachingLogic() {
    }

    /** The icon of the shortcut at the density, or null. */
    public static Drawable getIcon(Context context, ShortcutInfo shortcutInfo, int density) {
        try {
            return context.getSystemService(LauncherApps.class)
                    .getShortcutIconDrawable(shortcutInfo, density);
        } catch (SecurityException | IllegalStateException e) {
            return null;
        }
    }
}
