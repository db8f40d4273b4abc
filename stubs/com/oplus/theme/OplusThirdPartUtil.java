// Stand-in for the phone maker's theme helper: no theme is installed here, so every user has the
// default theme.
package com.oplus.theme;

public class OplusThirdPartUtil {
    /** The name of the launcher's theme file under the theme folder (the icons have "icons"). */
    public static final String ZIPLAUNCHER = "com.android.launcher";

    public static boolean getDefaultTheme(int userId) {
        return true;
    }

    /** The launcher drawable {@code name} of the user's theme; null while the default theme is on. */
    public static android.graphics.drawable.Drawable getLauncherDrawableByNameForUser(
            android.content.res.Resources res, String name, int userId) {
        return null;
    }

    /** The drawable {@code name} in the theme folder {@code folder} of the user's theme; null while the default theme is on. */
    public static android.graphics.drawable.Drawable getDrawableByNameForUser(
            android.content.res.Resources res, String name, String folder, int userId) {
        return null;
    }
}
