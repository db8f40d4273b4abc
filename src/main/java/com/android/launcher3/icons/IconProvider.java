/*
 * Loads activity icons from the package manager or from LauncherApps, answering null for a null
 * info; the one-argument form uses the screen's density.
 */
package com.android.launcher3.icons;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.LauncherActivityInfo;
import android.graphics.drawable.Drawable;

/** Class to handle icon loading from different packages. */
public class IconProvider {

    protected final Context mContext;

    public IconProvider(Context context) {
        mContext = context;
    }

    /** The icon of the activity, or null. */
    public Drawable getIcon(ActivityInfo info) {
        return getIcon(info, mContext.getResources().getDisplayMetrics().densityDpi);
    }

    public Drawable getIcon(ActivityInfo info, int iconDpi) {
        return info == null ? null : info.loadIcon(mContext.getPackageManager());
    }

    public Drawable getIcon(LauncherActivityInfo info, int iconDpi) {
        // LauncherActivityInfo loads the icon at the requested density.
        return info == null ? null : info.getIcon(iconDpi);
    }
}
