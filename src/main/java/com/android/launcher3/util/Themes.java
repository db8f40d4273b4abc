/*
 * Reads theme-related values from a context: which platform theme the launcher activity uses,
 * whether the themed-icons preference is on, and colors resolved from theme attributes.
 * getColorAccent is getAttrColor applied to the platform accent attribute.
 */
package com.android.launcher3.util;

import android.app.WallpaperColors;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;

import com.android.launcher3.Utilities;

/** Theme helpers: the activity theme, the accent color, themed icons. */
public class Themes {

    /**
     * Preference key read by isThemedIconEnabled; a preference that was never written reads as
     * false.
     */
    public static final String KEY_THEMED_ICONS = "themed_icons";

    /** The theme of the launcher activity: dark text over a light wallpaper, light otherwise. */
    public static int getActivityThemeRes(Context context) {
        boolean darkTheme = (context.getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        // Stays false when the wallpaper service or its colors are missing, which selects the dark
        // theme.
        boolean supportsDarkText = false;
        WallpaperManager wm = context.getSystemService(WallpaperManager.class);
        if (wm != null) {
            WallpaperColors colors = wm.getWallpaperColors(WallpaperManager.FLAG_SYSTEM);
            supportsDarkText = colors != null
                    && (colors.getColorHints() & WallpaperColors.HINT_SUPPORTS_DARK_TEXT) != 0;
        }
        // Night mode wins over the wallpaper: a wallpaper that supports dark text still gets the
        // dark theme under night mode.
        if (darkTheme) {
            return android.R.style.Theme_DeviceDefault_NoActionBar;
        }
        return supportsDarkText ? android.R.style.Theme_DeviceDefault_Light_NoActionBar
                : android.R.style.Theme_DeviceDefault_NoActionBar;
    }

    /** Whether the user turned on themed (monochrome) icons. */
    public static boolean isThemedIconEnabled(Context context) {
        return Utilities.getPrefs(context).getBoolean(KEY_THEMED_ICONS, false);
    }

    public static int getColorAccent(Context context) {
        return getAttrColor(context, android.R.attr.colorAccent);
    }

    public static int getAttrColor(Context context, int attr) {
        TypedArray ta = context.obtainStyledAttributes(new int[]{attr});
        // Returns 0 (transparent) when the theme does not define the attribute. The recycle call
        // returns the array to the framework pool and must come after the read.
        int colorAccent = ta.getColor(0, 0);
        ta.recycle();
        return colorAccent;
    }
}
